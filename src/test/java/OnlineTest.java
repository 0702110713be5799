/*
 * Checks online score submission against a ScoreServer run on its own thread. Port 0 lets the
 * system pick a free port, which getPort reports. online builds a Driver whose SaveStore points at
 * that server and stores a best total in high-score table 0 for the main-menu entry to send. The
 * first test submits two totals, checks the ranks the server answers, then closes the server and
 * checks the failure text; the second test reaches the submit entry from the prompt after the
 * ending.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import scoreserver.ScoreServer;

/**
 * The best total sent from the main menu to the stand-in score server on this machine.
 */
public class OnlineTest {
    private static Driver online(ScoreServer server, int best) {
        Driver d = new Driver();
        // scoreServer is static, so it stays set for every Driver built later in the same run.
        SaveStore.scoreServer = "http://localhost:" + server.getPort() + "/score";
        SaveStore.onlineAvailable = true;
        d.game.highScores.submit(0, new int[]{best}, "");
        return d;
    }

    @Test
    public void submitShowsTheRankAndAFailureWhenTheServerIsGone() throws Exception {
        ScoreServer server = new ScoreServer(0);
        Thread serving = new Thread(server);
        serving.start();
        Driver d = online(server, 1950);
        d.toMainMenu();
        // Moving down once and pressing fire opens the submit entry on screen 6, whose text is
        // string 23 filled with the server's reply.
        d.press(Canvas.KEY_NUM8);
        d.press(Canvas.KEY_NUM5);
        assertEquals(6, SaveStore.screen);
        assertEquals(ResourceLoader.getFormattedString(23, new String[]{"rank 1 of 1"}), d.game.infoScreen.text);
        d.press(GameMIDlet.SOFT_RIGHT);
        assertEquals(1, SaveStore.screen);

        // A second Driver sends 900 to the same server; 1950 is higher, so 900 takes rank 2 of 2.
        Driver lower = online(server, 900);
        lower.toMainMenu();
        lower.press(Canvas.KEY_NUM8);
        lower.press(Canvas.KEY_NUM5);
        assertEquals(ResourceLoader.getFormattedString(23, new String[]{"rank 2 of 2"}), lower.game.infoScreen.text);

        // Once the server is closed and its thread has ended, the same entry shows string 24
        // instead.
        server.close();
        serving.join();
        lower.press(GameMIDlet.SOFT_RIGHT);
        lower.press(Canvas.KEY_NUM5);
        assertEquals(ResourceLoader.getString(24), lower.game.infoScreen.text);
        lower.press(GameMIDlet.SOFT_RIGHT);
        lower.press(Canvas.KEY_NUM8);
        assertEquals(1, SaveStore.screen);
        assertEquals(2, lower.game.mainMenu.selection);
    }

    @Test
    public void acceptingThePromptAfterTheEndingOpensTheSubmitEntry() {
        Driver d = new Driver();
        SaveStore.onlineAvailable = true;
        d.toGameList();
        d.winLastStage();
        d.pageTo(1, 12);
        assertEquals(12, d.intField("menuState"));
        d.run(900);
        d.press(Canvas.KEY_NUM5);
        d.run(1500);
        assertEquals(1, SaveStore.screen);
        assertEquals(1, d.game.mainMenu.selection);
        d.press(Canvas.KEY_NUM5);
        assertEquals(6, SaveStore.screen);
        // The entry opens with string 24, the same text the first test shows once the server is
        // gone.
        assertEquals(ResourceLoader.getString(24), d.game.infoScreen.text);
    }
}
