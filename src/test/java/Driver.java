import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts MicroEmulator headless once (with a MIDlet that does nothing, to get its
 * device and record store), then builds the game in that context and drives the loop's own step
 * and paint with a simulated clock.
 */
public class Driver {
    public static class Boot extends MIDlet {
        static Boot instance;

        public Boot() {
            instance = this;
        }

        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static final int STEP = 40;
    final StreetSoccerII game;
    final Image screen;
    int now;

    /**
     * A new game as after a fresh install: record stores emptied, shared state cleared.
     */
    Driver() {
        this(true);
    }

    /**
     * A new game; without wipe the record stores stay, as after closing and starting the program.
     */
    Driver(boolean wipe) {
        emulator();
        if (wipe) {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                } catch (Exception e) {
                }
            }
        }
        SaveStore.settings = null;
        SaveStore.screen = 0;
        SaveStore.previousScreen = 0;
        SaveStore.result = 0;
        SaveStore.onlineAvailable = false;
        StreetSoccerII.pendingState = 0;
        StreetSoccerII.gameState = 0;
        StreetSoccerII.resetDelay = 0;
        game = new StreetSoccerII();
        // The game's dice start from one seed, so each test plays the same match every run.
        setField("random", new java.util.Random(2));
        game.begin();
        screen = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    private static synchronized void emulator() {
        if (Boot.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Driver$Boot"});
        }
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(Boot.instance));
    }

    /**
     * Runs the loop for ms milliseconds of simulated time, painting every step.
     */
    void run(int ms) {
        for (int t = 0; t < ms; t += STEP) {
            now += STEP;
            game.step(STEP, now);
            Graphics graphics = screen.getGraphics();
            game.paint(graphics);
        }
    }

    /**
     * A private field of the game, read for assertions.
     */
    Object field(String name) {
        try {
            java.lang.reflect.Field field = StreetSoccerII.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void setField(String name, Object value) {
        try {
            java.lang.reflect.Field field = StreetSoccerII.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(game, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int intField(String name) {
        return ((Number) field(name)).intValue();
    }

    void press(int keyCode) {
        game.queueKey(true, keyCode);
        run(STEP);
        game.queueKey(false, keyCode);
        run(STEP);
    }

    /**
     * Presses a key, then lets the screen slide settle.
     */
    void pick(int keyCode) {
        press(keyCode);
        run(1500);
    }

    /**
     * From the game's list: the quick match started, its kickoff message paged away.
     */
    void startQuickMatch() {
        press(Canvas.KEY_NUM8);
        pick(Canvas.KEY_NUM5);
        pageKickoff();
    }

    /**
     * Pages the kickoff message with fire until play starts, at most 10 pages.
     */
    void pageKickoff() {
        for (int i = 0; i < 10 && StreetSoccerII.gameState == 0; i++) {
            run(1000);
            press(Canvas.KEY_NUM5);
            run(400);
        }
    }

    /**
     * Pages with fire until the game reaches the mode and menu screen, at most 20 pages.
     */
    void pageTo(int gameMode, int menuState) {
        for (int i = 0; i < 20 && (intField("gameMode") != gameMode || intField("menuState") != menuState); i++) {
            run(900);
            press(Canvas.KEY_NUM5);
            run(1500);
        }
    }

    /**
     * From the start: both splash stages skipped, the main menu shown.
     */
    void toMainMenu() {
        run(STEP);
        press(Canvas.KEY_NUM5);
        run(STEP);
        press(Canvas.KEY_NUM5);
        run(STEP);
    }

    /**
     * From the start: Play picked in the main menu, the game's list shown.
     */
    void toGameList() {
        toMainMenu();
        press(Canvas.KEY_NUM5);
        run(1500);
    }

    /**
     * From the game's list: the campaign's selected stage played up to its kickoff.
     */
    void startCampaignStage() {
        pick(Canvas.KEY_NUM5);
        while (intField("mapPhase") == 1) {
            run(900);
            press(Canvas.KEY_NUM5);
        }
        pick(Canvas.KEY_NUM5);
        pageTo(2, 4);
        pageKickoff();
    }

    /**
     * From the game's list: every stage but the last won, the last one played and won, its
     * results paged to the ending.
     */
    void winLastStage() {
        int[] unlocks = (int[]) field("teamUnlocks");
        for (int i = 0; i < 8; i++) {
            unlocks[i] = 2;
        }
        unlocks[8] = 1;
        StreetSoccerII.selectedTeam = 8;
        startCampaignStage();
        winMatch();
        pageTo(1, 11);
    }

    /**
     * In a match: home leads 1-0 when extra time runs out; the results page follows.
     */
    void winMatch() {
        MatchState.scores[0] = 1;
        MatchState.scores[1] = 0;
        game.extraTime = true;
        setField("matchTime", Integer.valueOf(90001));
        run(1000);
        pageTo(1, 8);
    }
}
