/*
 * Checks settings, stage progress and high scores as a player reaches them through the menus. The
 * restart tests begin with new Driver() and read values back through new Driver(false), which the
 * assertions show keeps what was stored. Reflection through Driver.field and intField reads the
 * game's private state, such as teamUnlocks, menuState and messageArgs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Settings, saved progress and high scores, through the main menu and the game's own screens.
 */
public class SettingsTest {
    @Test
    public void soundEntryTogglesMenuMusicAndSurvivesRestart() {
        Driver d = new Driver();
        d.toMainMenu();
        // Menu music plays as 103, and -1 means nothing is playing.
        assertEquals(103, d.game.sound.current);
        d.press(Canvas.KEY_NUM8);
        // The second entry toggles setting 3 to 1 and stops the music.
        d.press(Canvas.KEY_NUM5);
        assertEquals(1, SaveStore.getSetting(3));
        assertEquals(-1, d.game.sound.current);
        d.press(Canvas.KEY_NUM5);
        assertEquals(103, d.game.sound.current);
        // The second press turns the music back on and the third turns it off again, so the
        // restart must find setting 3 at 1 and no music.
        d.press(Canvas.KEY_NUM5);
        Driver again = new Driver(false);
        assertEquals(1, SaveStore.getSetting(3));
        again.toMainMenu();
        assertEquals(-1, again.game.sound.current);
    }

    @Test
    public void languageListShowsEveryLocaleAndTheChoiceIsKept() {
        Driver d = new Driver();
        d.toMainMenu();
        d.press(Canvas.KEY_NUM8);
        d.press(Canvas.KEY_NUM8);
        d.press(Canvas.KEY_NUM5);
        String[] names = ResourceLoader.getLocaleNames();
        // The sum reduces to selection == setting 2, so the list opens on the stored locale.
        assertEquals(names.length, d.game.mainMenu.selection + names.length - SaveStore.getSetting(2));
        // Choosing the highlighted entry keeps index 0, which the restart confirms is "en".
        d.press(Canvas.KEY_NUM5);
        new Driver(false);
        assertEquals(0, SaveStore.getSetting(2));
        assertEquals("en", ResourceLoader.getLocaleCodes()[SaveStore.getSetting(2)]);
    }

    @Test
    public void resultsShowTheTotalAndANewBestLeadsTheTable() {
        Driver d = new Driver();
        d.toGameList();
        d.startCampaignStage();
        d.winMatch();
        String[] args = (String[]) d.field("messageArgs");
        // 1 goal on stage 0: 500 points, 20 % stage bonus.
        assertEquals("600", args[6]);
        assertEquals(ResourceLoader.getString(78), args[7]);
        assertEquals(ResourceLoader.getString(76), args[0]);
        // The same total heads row 0 of table 0.
        assertEquals(600, d.game.highScores.getScores(0, 0)[0]);
    }

    @Test
    public void bestScoreEntryShowsTheBestTotalAndBackReturns() {
        Driver d = new Driver();
        // The best total is stored before the game list is reached; the third entry then shows
        // string 102 with "1950".
        d.game.highScores.submit(0, new int[]{1950}, "");
        d.toGameList();
        d.press(Canvas.KEY_NUM8);
        d.press(Canvas.KEY_NUM8);
        d.pick(Canvas.KEY_NUM5);
        assertEquals(6, SaveStore.screen);
        assertEquals(ResourceLoader.getFormattedString(102, new String[]{"1950"}), d.game.infoScreen.text);
        // Back leads, after 1500 ms, to screen 0 with gameMode 1 and menuState 0.
        d.press(GameMIDlet.SOFT_RIGHT);
        d.run(1500);
        assertEquals(0, SaveStore.screen);
        assertEquals(1, d.intField("gameMode"));
        assertEquals(0, d.intField("menuState"));
    }

    @Test
    public void wonStageOpensTheNextOneAcrossRestartsUntilReset() {
        Driver d = new Driver();
        d.toGameList();
        d.startCampaignStage();
        d.winMatch();
        d.pageTo(1, 3);
        // Compared with the fresh array {1, 0, ...}, winning stage 0 raises teamUnlocks[0] to 2
        // and opens stage 1 with 1.
        assertArrayEquals(new int[]{2, 1, 0, 0, 0, 0, 0, 0, 0}, (int[]) d.field("teamUnlocks"));
        Driver again = new Driver(false);
        // A restart reads the same array back.
        assertArrayEquals(new int[]{2, 1, 0, 0, 0, 0, 0, 0, 0}, (int[]) again.field("teamUnlocks"));
        again.toMainMenu();
        // The fifth main-menu entry leads to screen 1, where up and fire return progress to the
        // fresh array, and the next restart confirms it was stored.
        for (int i = 0; i < 4; i++) {
            again.press(Canvas.KEY_NUM8);
        }
        again.press(Canvas.KEY_NUM5);
        assertEquals(1, SaveStore.screen);
        again.press(Canvas.KEY_NUM2);
        again.press(Canvas.KEY_NUM5);
        again.run(200);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0}, (int[]) again.field("teamUnlocks"));
        assertEquals(1, SaveStore.screen);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0}, (int[]) new Driver(false).field("teamUnlocks"));
    }

    @Test
    public void firstWinOfTheLastStagePlaysTheEndingOnce() {
        Driver d = new Driver();
        d.toGameList();
        d.winLastStage();
        // The first win of the last stage reaches menuState 11 with sound 109; after paging,
        // screen 1 is shown and endingSeen is stored as 1.
        assertEquals(11, d.intField("menuState"));
        assertEquals(109, d.game.sound.current);
        d.pageTo(3, 11);
        d.run(500);
        assertEquals(1, SaveStore.screen);
        assertEquals(1, d.intField("endingSeen"));
    }
}
