import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The paged text box: word wrap, an area, a text cut into pages, and paging by scroll.
 */
public final class MenuView {
    static final Font FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    /**
     * 0 left-aligned lines, 1 centred.
     */
    private static int align;
    private static int margin = 4;
    /**
     * Text, shadow and background colour; -1 draws no shadow or background.
     */
    private static int[] colours = {0xffffff, -1, -1};
    private static String[] lines = new String[0];
    private static int page;

    private MenuView() {
    }

    /**
     * Splits text into lines no wider than width; '\n' breaks a line, and a word wider than the
     * line is cut.
     */
    public static String[] wrap(String text, int width, Font font) {
        Vector result = new Vector();
        if (text == null) {
            text = "";
        }
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), width, font, result);
            start = end + 1;
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    private static void wrapParagraph(String text, int width, Font font, Vector result) {
        String line = "";
        int i = 0;
        while (i < text.length()) {
            int next = text.indexOf(' ', i);
            if (next < 0) {
                next = text.length();
            }
            String word = text.substring(i, next);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(joined) <= width) {
                line = joined;
            } else if (line.length() > 0) {
                result.addElement(line);
                line = "";
                continue;
            } else {
                int cut = word.length() - 1;
                while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                result.addElement(word.substring(0, cut));
                i += cut;
                continue;
            }
            i = next + 1;
        }
        result.addElement(line);
    }

    /**
     * The box: area, alignment (0 left, 1 centred), inner margin in px, and colours {text,
     * shadow, background} with -1 for none.
     */
    public static void setArea(int x, int y, int width, int height, int alignment, int marginUnits, int[] colourSet) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        align = alignment;
        margin = 4 * marginUnits;
        colours = colourSet;
    }

    /**
     * The same box with a picture and title, neither of which the box draws yet.
     */
    public static void setup(Image image, String title, int alignment, int x, int y, int width, int height, int[] colourSet) {
        setArea(x, y, width, height, alignment, 1, colourSet == null ? new int[]{0xffffff, -1, -1} : colourSet);
    }

    public static void setText(String text) {
        lines = wrap(text, areaWidth - 2 * margin, FONT);
        page = 0;
    }

    public static void reset() {
        lines = new String[0];
        page = 0;
    }

    private static int linesPerPage() {
        return Math.max(1, (areaHeight - 2 * margin) / FONT.getHeight());
    }

    /**
     * -1 one page back, 1 one page on, 0 keeps the page within the text.
     */
    public static void scroll(int direction) {
        int pages = (lines.length + linesPerPage() - 1) / linesPerPage();
        page = Math.max(0, Math.min(page + direction, pages - 1));
    }

    public static boolean isAtEnd() {
        return (page + 1) * linesPerPage() >= lines.length;
    }

    public static void paint(Graphics graphics) {
        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
        if (colours[2] != -1) {
            graphics.setColor(colours[2]);
            graphics.fillRect(areaX, areaY, areaWidth, areaHeight);
        }
        graphics.setFont(FONT);
        int perPage = linesPerPage();
        int y = areaY + margin;
        int x = align == 1 ? areaX + areaWidth / 2 : areaX + margin;
        int anchor = (align == 1 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP;
        for (int i = page * perPage; i < lines.length && i < (page + 1) * perPage; i++) {
            if (colours[1] != -1) {
                graphics.setColor(colours[1]);
                graphics.drawString(lines[i], x + 1, y + 1, anchor);
            }
            graphics.setColor(colours[0]);
            graphics.drawString(lines[i], x, y, anchor);
            y += FONT.getHeight();
        }
    }
}
