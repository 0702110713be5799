import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(0, d.intField("splashState"));
        d.press(Canvas.KEY_NUM5);
        assertEquals(1, d.intField("splashState"));
        d.press(Canvas.KEY_NUM5);
        assertEquals(-1, d.intField("splashState"));
        assertEquals(1, SaveStore.screen);
    }

    @Test
    public void playOpensTheGameListWhichTakesKeys() {
        Driver d = new Driver();
        d.toGameList();
        assertEquals(0, SaveStore.screen);
        assertEquals(1, d.intField("gameMode"));
        assertEquals(0, d.intField("menuState"));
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
        assertEquals(1, d.intField("mapPhase"));
        for (int i = 0; i < 10 && d.intField("mapPhase") == 1; i++) {
            d.run(800);
            d.press(Canvas.KEY_NUM5);
        }
        assertEquals(0, d.intField("mapPhase"));
        d.press(Canvas.KEY_NUM6);
        assertEquals(1, StreetSoccerII.selectedTeam);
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
        assertEquals(0, SaveStore.getSetting(7));
        d.press(Canvas.KEY_NUM5);
        d.run(200);
        assertEquals(0, SaveStore.screen);
        assertEquals(2, d.intField("gameMode"));
        assertEquals(1, StreetSoccerII.gameState);
        d.game.pauseApp();
        d.run(200);
        assertEquals(1, SaveStore.screen);
    }
}
