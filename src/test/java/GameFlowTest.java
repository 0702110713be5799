/*
 * Plays the game with a Driver through the splash, main menu, game list, campaign map and match
 * pause. It checks private fields by reflection along with the screen and settings that SaveStore
 * keeps. One test reloads ResourceLoader under a class loader that returns short reads. It then
 * checks that every image id 0..102 loads and that blobs 103..110 match the slices of resource r0
 * between consecutive table offsets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The start, the menus and the campaign map, driven through the loop as a player would.
 */
public class GameFlowTest {
    @Test
    public void startShowsSplashThenMainMenu() {
        Driver d = new Driver();
        d.run(1000);
        // A second with no keys leaves the first splash stage. Each fire press moves one stage on,
        // and -1 means done, leaving screen 1, the main menu, open.
        assertEquals(0, d.intField("splashState"));
        d.press(Canvas.KEY_NUM5);
        assertEquals(1, d.intField("splashState"));
        d.press(Canvas.KEY_NUM5);
        assertEquals(-1, d.intField("splashState"));
        assertEquals(1, SaveStore.screen);
    }

    /**
     * The start reads every resource entry whole even from a stream that hands out a few bytes a
     * call, as a stream from a compressed jar may: ResourceLoader is loaded anew by a class loader
     * whose resource streams read at most 5 bytes at a time.
     */
    @Test
    public void startLoadsWholeEntriesFromShortReads() throws Exception {
        // The Driver is built only so the emulator runs and its context is bound to this thread
        // before the reloaded ResourceLoader reads anything.
        new Driver();
        ClassLoader shortReads = new ClassLoader(GameFlowTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // All classes except ResourceLoader come from the parent. ResourceLoader is
                // defined here from the parent's class file, so its resource reads go through this
                // loader's getResourceAsStream.
                if (!name.equals("ResourceLoader")) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each call returns at most 5 bytes, so a loader that expects one read to
                        // fill its buffer would get short entries.
                        return super.read(b, off, Math.min(len, 5));
                    }
                };
            }
        };
        Class<?> loader = shortReads.loadClass("ResourceLoader");
        loader.getMethod("load").invoke(null);
        // r0 is read whole as the reference, and its first 112 ints are read as offsets. Blob i
        // spans offsets[i] to offsets[i + 1], so blob 110 needs offsets[111].
        byte[] r0 = Files.readAllBytes(Paths.get(GameFlowTest.class.getResource("r0").toURI()));
        DataInputStream table = new DataInputStream(GameFlowTest.class.getResourceAsStream("r0"));
        int[] offsets = new int[112];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = table.readInt();
        }
        for (int i = 0; i < 103; i++) {
            assertNotNull("image " + i, loader.getMethod("getImage", int.class).invoke(null, i));
        }
        for (int i = 103; i < 111; i++) {
            assertArrayEquals("blob " + i, Arrays.copyOfRange(r0, offsets[i], offsets[i + 1]),
                    (byte[]) loader.getMethod("getBytes", int.class).invoke(null, i));
        }
    }

    @Test
    public void playOpensTheGameListWhichTakesKeys() {
        Driver d = new Driver();
        d.toGameList();
        assertEquals(0, SaveStore.screen);
        assertEquals(1, d.intField("gameMode"));
        assertEquals(0, d.intField("menuState"));
        // From entry 0, two presses of 8 reach entry 2, and one press of 2 goes back to entry 1.
        d.press(Canvas.KEY_NUM8);
        d.press(Canvas.KEY_NUM8);
        assertEquals(2, d.intField("menuIndex"));
        d.press(Canvas.KEY_NUM2);
        assertEquals(1, d.intField("menuIndex"));
    }

    @Test
    public void campaignMapRefusesLockedStageAndStartsTheFirst() {
        Driver d = new Driver();
        d.toGameList();
        d.pick(Canvas.KEY_NUM5);
        assertEquals(3, d.intField("menuState"));
        // Picking the campaign opens the map (menuState 3) in phase 1, which fire pages to phase
        // 0.
        assertEquals(1, d.intField("mapPhase"));
        for (int i = 0; i < 10 && d.intField("mapPhase") == 1; i++) {
            d.run(800);
            d.press(Canvas.KEY_NUM5);
        }
        assertEquals(0, d.intField("mapPhase"));
        d.press(Canvas.KEY_NUM6);
        assertEquals(1, StreetSoccerII.selectedTeam);
        // Team 1 is still locked after a fresh install, so fire leaves the map open. Key 4 goes
        // back to team 0, whose fire press reaches menuState 4.
        d.pick(Canvas.KEY_NUM5);
        assertEquals(3, d.intField("menuState"));
        d.press(Canvas.KEY_NUM4);
        d.pick(Canvas.KEY_NUM5);
        assertEquals(4, d.intField("menuState"));
        for (int i = 0; i < 10 && d.intField("gameMode") == 1; i++) {
            d.run(800);
            d.press(Canvas.KEY_NUM5);
        }
        d.run(1000);
        assertEquals(2, d.intField("gameMode"));
        assertEquals(0, StreetSoccerII.gameState);
        assertEquals(5, StreetSoccerII.lastState);
        // Loading is complete once loadingStep has reached loadingSteps.
        assertTrue(d.intField("loadingStep") >= d.intField("loadingSteps"));
    }

    @Test
    public void menuKeyPausesTheMatchAndResumeReturns() {
        Driver d = new Driver();
        d.toGameList();
        d.startQuickMatch();
        assertEquals(1, StreetSoccerII.gameState);
        d.press(GameMIDlet.SOFT_RIGHT);
        d.run(200);
        assertEquals(1, SaveStore.screen);
        // Pausing a running match stores setting 7 as 0, marking the match as resumable.
        assertEquals(0, SaveStore.getSetting(7));
        d.press(Canvas.KEY_NUM5);
        d.run(200);
        assertEquals(0, SaveStore.screen);
        assertEquals(2, d.intField("gameMode"));
        assertEquals(1, StreetSoccerII.gameState);
        // pauseApp also opens the main menu, the same as the right soft key.
        d.game.pauseApp();
        d.run(200);
        assertEquals(1, SaveStore.screen);
    }
}
