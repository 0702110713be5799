import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The calls GameMIDlet makes into the game: one step of play, painting, input, and the moment
 * control comes back from a framework screen.
 */
public interface GameCallback {
    /**
     * Control is back from a framework screen; SaveStore.getResult() says why.
     */
    void onShow();

    void update(int delta, int time);

    void paintFrame(Graphics graphics, boolean full);

    void keyPressed(int keyCode, int gameAction);

    void keyReleased(int keyCode, int gameAction);

    void commandAction(Command command);

    void processPendingAction();

    /**
     * Per high-score table: {columns shown, entries kept}.
     */
    int[][] getKeyTable();

    String formatScore(int table, int rank, int score);
}
