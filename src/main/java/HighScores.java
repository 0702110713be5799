import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The high-score tables, kept in the record store "scores", and their screen. The game's key
 * table gives each table's shape: {columns shown, entries kept}; entries are ordered by their
 * first value, highest first.
 */
public class HighScores {
    /**
     * The result that closing the screen restores before onShow runs.
     */
    public int returnState;
    private final GameCallback game;
    private String[][] names;
    private int[][][] values;

    HighScores(GameCallback game) {
        this.game = game;
    }

    private void load() {
        if (names != null) {
            return;
        }
        int tables = game.getKeyTable().length;
        names = new String[tables][0];
        values = new int[tables][0][];
        try {
            DataInputStream in = SaveStore.openInput("scores");
            if (in != null) {
                for (int t = 0; t < tables; t++) {
                    int count = in.readInt();
                    names[t] = new String[count];
                    values[t] = new int[count][];
                    for (int i = 0; i < count; i++) {
                        names[t][i] = in.readUTF();
                        values[t][i] = new int[in.readInt()];
                        for (int v = 0; v < values[t][i].length; v++) {
                            values[t][i][v] = in.readInt();
                        }
                    }
                }
                in.close();
            }
        } catch (Exception e) {
        }
    }

    private void save() {
        try {
            DataOutputStream out = SaveStore.openOutput("scores");
            for (int t = 0; t < names.length; t++) {
                out.writeInt(names[t].length);
                for (int i = 0; i < names[t].length; i++) {
                    out.writeUTF(names[t][i]);
                    out.writeInt(values[t][i].length);
                    for (int v = 0; v < values[t][i].length; v++) {
                        out.writeInt(values[t][i][v]);
                    }
                }
            }
            SaveStore.close();
        } catch (Exception e) {
        }
    }

    /**
     * Enters the values and returns the 1-based rank they take, or 0 when they take none. An
     * equal earlier entry keeps the higher rank.
     */
    public int submit(int table, int[] entry, String name) {
        load();
        int kept = game.getKeyTable()[table][1];
        int count = names[table].length;
        int rank = 0;
        while (rank < count && values[table][rank][0] >= entry[0]) {
            rank++;
        }
        if (rank >= kept) {
            return 0;
        }
        int size = Math.min(count + 1, kept);
        String[] newNames = new String[size];
        int[][] newValues = new int[size][];
        for (int i = 0, from = 0; i < size; i++) {
            if (i == rank) {
                newNames[i] = name;
                newValues[i] = entry;
            } else {
                newNames[i] = names[table][from];
                newValues[i] = values[table][from++];
            }
        }
        names[table] = newNames;
        values[table] = newValues;
        save();
        return rank + 1;
    }

    /**
     * The values of the entry at 0-based position rank; zeros when there is none.
     */
    public int[] getScores(int table, int rank) {
        load();
        if (rank < values[table].length) {
            return values[table][rank];
        }
        return new int[1];
    }

    void keyPressed(GameMIDlet midlet, int keyCode, int action) {
        if (GameMIDlet.isCloseKey(keyCode, action)) {
            midlet.closeScreen(returnState);
        }
    }

    void paint(Graphics graphics) {
        load();
        boolean ranks = game.getKeyTable()[0][0] > 1;
        String[] rows = new String[Math.max(1, values[0].length)];
        rows[0] = ResourceLoader.getString(28);
        for (int i = 0; i < values[0].length; i++) {
            rows[i] = (ranks ? (i + 1) + ".  " : "") + game.formatScore(0, i, values[0][i][0]);
        }
        MainMenu.paintPanel(graphics, new String[]{ResourceLoader.getString(16)}, rows, -1);
        SoftKeys.paintLabel(graphics, ResourceLoader.getString(26), false);
    }
}
