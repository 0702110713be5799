/*
 * Keeps up to two soft-key commands, one slot per side, each with an optional image, and draws
 * them in the bottom corners. The command type chooses the slot in add. remove empties any slot
 * that holds the command, and get hands a slot back for key handling. paint draws the image when
 * one was given and otherwise falls back to the command's label through paintLabel, which is
 * static and needs no instance.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The two soft keys: an OK-type command on the left, any other on the right, drawn with their
 * label or image at the bottom of the screen.
 */
public class SoftKeys {
    static final Font FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private final Command[] commands = new Command[2];
    private final Image[] images = new Image[2];

    public void add(Command command, Image image) {
        // An OK command takes slot 0 (left) and every other type takes slot 1, so a second command
        // of the same kind replaces the first along with its image.
        int side = command.getCommandType() == Command.OK ? 0 : 1;
        commands[side] = command;
        images[side] = image;
    }

    public void remove(Command command) {
        // Both slots are compared by identity, so the command is cleared from whichever side holds
        // it.
        for (int side = 0; side < 2; side++) {
            if (commands[side] == command) {
                commands[side] = null;
                images[side] = null;
            }
        }
    }

    Command get(boolean left) {
        return commands[left ? 0 : 1];
    }

    void paint(Graphics graphics) {
        for (int side = 0; side < 2; side++) {
            if (images[side] != null) {
                // Side 0 anchors its image at the bottom-left corner (0, screenHeight); side 1
                // anchors it at the bottom-right corner, x = screenWidth.
                graphics.drawImage(images[side], side == 0 ? 0 : GameMIDlet.screenWidth,
                        GameMIDlet.screenHeight, side == 0 ? Graphics.LEFT | Graphics.BOTTOM : Graphics.RIGHT | Graphics.BOTTOM);
            } else if (commands[side] != null) {
                paintLabel(graphics, commands[side].getLabel(), side == 0);
            }
        }
    }

    /**
     * A soft-key label in the bottom corner, white with a black outline.
     */
    static void paintLabel(Graphics graphics, String label, boolean left) {
        int x = left ? 2 : GameMIDlet.screenWidth - 2;
        int anchor = (left ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM;
        int y = GameMIDlet.screenHeight - 1;
        graphics.setFont(FONT);
        graphics.setColor(0);
        // Three black copies, shifted one pixel right, left and up, make the outline; the white
        // copy is drawn last so it sits on top.
        graphics.drawString(label, x + 1, y, anchor);
        graphics.drawString(label, x - 1, y, anchor);
        graphics.drawString(label, x, y - 1, anchor);
        graphics.setColor(0xffffff);
        graphics.drawString(label, x, y, anchor);
    }
}
