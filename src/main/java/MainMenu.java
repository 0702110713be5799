/*
 * Keeps the framework's main menu as a list of entry ids that show rebuilds, and the loop routes
 * key presses to keyPressed and painting to paint while SaveStore.screen is 1. Three modes share
 * one selection: the entries, the language list and the reset question. rows gives the current
 * mode's strings both for wrap-around navigation and for painting. Play or Resume stores the
 * selection in SaveStore.choice and closes with result 9, a confirmed reset closes with 12, and
 * scores and score submission open screens 2 and 6 instead.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The framework's main menu, drawn over the game's background: Resume (while a match can be
 * resumed), Play, the score submission (while a score server is named), sound, language, high
 * scores, reset progress and Exit. Its entries are string ids.
 */
public class MainMenu {
    /**
     * Each entry id is also its string id for ResourceLoader.getString, except that the SOUND row
     * shows string 14 while setting 3 is nonzero.
     */
    static final int RESUME = 11;
    static final int PLAY = 12;
    static final int SOUND = 13;
    static final int LANGUAGE = 15;
    static final int SCORES = 16;
    static final int RESET = 17;
    static final int EXIT = 18;
    static final int SUBMIT = 22;

    public int selection;
    private final GameMIDlet midlet;
    /**
     * Eight slots hold the full list when both Resume and the score submission are present.
     */
    private final int[] entries = new int[8];
    private int count;
    /**
     * 0 the entries, 1 the language list, 2 the reset question.
     */
    private int mode;

    MainMenu(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * 1 keeps the selection, 2 starts on the first entry.
     */
    public void show(int how) {
        if (how == 2) {
            selection = 0;
        }
        mode = 0;
        count = 0;
        // Setting 7 is 0 only while a match can be resumed; begin writes 1 at start.
        if (SaveStore.getSetting(7) == 0) {
            entries[count++] = RESUME;
        }
        entries[count++] = PLAY;
        if (SaveStore.onlineAvailable) {
            entries[count++] = SUBMIT;
        }
        entries[count++] = SOUND;
        entries[count++] = LANGUAGE;
        entries[count++] = SCORES;
        entries[count++] = RESET;
        entries[count++] = EXIT;
        // A selection kept by show(1) can point past a shorter list, e.g. 7 once Resume drops out
        // and 7 entries remain, so it falls back to the first row.
        if (selection >= count) {
            selection = 0;
        }
        SaveStore.openScreen(1);
        // With no previous screen, closeScreen hands control back to the game with its result
        // instead of returning to another screen.
        SaveStore.previousScreen = 0;
        midlet.resetToMenu();
    }

    private String[] rows() {
        if (mode == 1) {
            return ResourceLoader.getLocaleNames();
        }
        if (mode == 2) {
            return new String[]{ResourceLoader.getString(20), ResourceLoader.getString(21)};
        }
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            int id = entries[i];
            if (id == SOUND && SaveStore.getSetting(3) != 0) {
                id = 14;
            }
            rows[i] = ResourceLoader.getString(id);
        }
        return rows;
    }

    void keyPressed(int keyCode, int action) {
        // Counting the current mode's rows makes up and down wrap: with 7 rows, up from 0 gives (0
        // + 7 - 1) % 7 = 6.
        int rows = rows().length;
        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            selection = (selection + rows - 1) % rows;
        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            selection = (selection + 1) % rows;
        } else if (keyCode == GameMIDlet.SOFT_RIGHT && mode != 0) {
            mode = 0;
            selection = 0;
        } else if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == GameMIDlet.SOFT_LEFT) {
            select();
        }
        // Any key, handled or not, forces a full repaint.
        SaveStore.forceRepaint = true;
    }

    private void select() {
        if (mode == 1) {
            SaveStore.storeSetting(2, selection);
            // Loading the locale at once lets the next paint show the title and rows in the new
            // language.
            ResourceLoader.loadLocale(selection);
            mode = 0;
            selection = 0;
            return;
        }
        if (mode == 2) {
            mode = 0;
            // Row 0 confirms the reset and row 1 only returns; the question opens on row 1 so a
            // single fire press does not confirm.
            if (selection == 0) {
                midlet.closeScreen(12);
            }
            selection = 0;
            return;
        }
        switch (entries[selection]) {
            case RESUME:
            case PLAY:
                // Play's index is 1 when Resume is listed and 0 otherwise, and the game tells them
                // apart from this choice once onShow reads result 9.
                SaveStore.choice = selection;
                midlet.closeScreen(9);
                break;
            case SUBMIT:
                submitScore();
                break;
            case SOUND:
                SaveStore.storeSetting(3, SaveStore.getSetting(3) == 0 ? 1 : 0);
                midlet.updateSound();
                break;
            case LANGUAGE:
                mode = 1;
                selection = SaveStore.getSetting(2);
                break;
            case SCORES:
                SaveStore.openScreen(2);
                break;
            case RESET:
                mode = 2;
                selection = 1;
                break;
            // EXIT is the only entry that reaches this case.
            default:
                midlet.exit();
                break;
        }
    }

    /**
     * Sends the best total to the score server and shows its answer in the info screen.
     */
    private void submitScore() {
        String answer;
        try {
            // The first value of table 0's top entry; it is 0 when the table is empty because
            // getScores then returns zeros.
            int best = midlet.highScores.getScores(0, 0)[0];
            HttpConnection connection = (HttpConnection) Connector.open(
                    SaveStore.scoreServer + "?score=" + best);
            InputStream in = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0) {
                // Each byte becomes one char, with no charset decoding.
                text.append((char) c);
            }
            in.close();
            connection.close();
            answer = ResourceLoader.getFormattedString(23, new String[]{text.toString().trim()});
        } catch (Exception e) {
            // Any failure, from the connection or the read, shows string 24 instead.
            answer = ResourceLoader.getString(24);
        }
        midlet.infoScreen.text = answer;
        SaveStore.openScreen(6);
    }

    void paint(Graphics graphics) {
        // String 19 titles the reset question, LANGUAGE's string the language list, and 25 the
        // entries.
        String title = ResourceLoader.getString(mode == 2 ? 19 : mode == 1 ? LANGUAGE : 25);
        paintPanel(graphics, MenuView.wrap(title, GameMIDlet.screenWidth - 8, SoftKeys.FONT), rows(), selection);
        SoftKeys.paintLabel(graphics, ResourceLoader.getString(27), true);
        if (mode != 0) {
            // The right label appears only in the sub-modes, where the right soft key backs out.
            SoftKeys.paintLabel(graphics, ResourceLoader.getString(26), false);
        }
    }

    /**
     * A framework screen: title lines on a bar, then rows, the selected one highlighted.
     */
    static void paintPanel(Graphics graphics, String[] title, String[] rows, int selected) {
        int width = GameMIDlet.screenWidth;
        Font font = SoftKeys.FONT;
        int lineHeight = font.getHeight() + 4;
        graphics.setFont(font);
        graphics.setColor(0x1e2a5a);
        // The title bar is as tall as the title lines plus 6 px, and each row is the font height
        // plus 4.
        graphics.fillRect(0, 0, width, title.length * font.getHeight() + 6);
        graphics.setColor(0xffffff);
        int y = 3;
        for (int i = 0; i < title.length; i++) {
            graphics.drawString(title[i], width / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += font.getHeight();
        }
        y += 8;
        for (int i = 0; i < rows.length; i++) {
            // A selected value of -1, as HighScores and InfoScreen pass, highlights no row.
            graphics.setColor(i == selected ? 0x2e66ba : 0x000000);
            graphics.fillRect(8, y, width - 16, lineHeight);
            graphics.setColor(0xffffff);
            graphics.drawString(rows[i], width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
            y += lineHeight;
        }
    }
}
