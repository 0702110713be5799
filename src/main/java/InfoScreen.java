import javax.microedition.lcdui.Graphics;

/**
 * The framework's info screen: a text over the game's background, closed by fire or a soft key.
 */
public class InfoScreen {
    public String text = "";
    /**
     * The result that closing the screen restores before onShow runs.
     */
    public int returnState;
    private final GameMIDlet midlet;

    InfoScreen(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    void keyPressed(int keyCode, int action) {
        if (GameMIDlet.isCloseKey(keyCode, action)) {
            midlet.closeScreen(returnState);
        }
    }

    void paint(Graphics graphics) {
        MainMenu.paintPanel(graphics, new String[]{ResourceLoader.getString(103)},
                MenuView.wrap(text, GameMIDlet.screenWidth - 20, SoftKeys.FONT), -1);
        SoftKeys.paintLabel(graphics, ResourceLoader.getString(26), false);
    }
}
