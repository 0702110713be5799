/*
 * Tests the duel in two ways. Loop tests build a Driver, start a quick match or campaign stage,
 * choose MatchState.duelists and raise pendingState 1 so the loop opens a duel. They then play it
 * with queued keys and check lastState, gameState, the duelists' energies and score fields. Rule
 * tests build a bare MatchState, start the duel directly and advance updateDuel in 40 ms steps.
 * They set private AI fields by reflection so the away duelist's choices are fixed while numbers
 * are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Duels, knockouts and sudden death played through the game's loop, then the duel's rules.
 */
public class DuelTest {
    /**
     * A quick match in open play, with a duel between home player h and away player a called the
     * way a tackle calls it, its message paged away.
     */
    private static Driver duel(int h, int a) {
        Driver d = new Driver();
        d.toGameList();
        d.startQuickMatch();
        return duel(d, h, a);
    }

    /**
     * The same in the running match of d.
     */
    private static Driver duel(Driver d, int h, int a) {
        assertEquals(1, StreetSoccerII.gameState);
        // Stadium 1 is fixed before the duel opens, matching what bare() uses.
        d.game.match.stadium = 1;
        d.game.match.duelists[0] = h;
        d.game.match.duelists[1] = a;
        // Raising pendingState 1 opens a duel the same way a tackle does. After 200 ms the duel
        // message (lastState 1) is shown, and paging it away must reach gameState 2.
        StreetSoccerII.pendingState = 1;
        d.run(200);
        assertEquals(1, StreetSoccerII.lastState);
        confirm(d);
        assertEquals(2, StreetSoccerII.gameState);
        return d;
    }

    /**
     * Pages the shown match message away.
     */
    private static void confirm(Driver d) {
        // Paging continues only while play is still stopped (gameState 0), the same message is
        // shown and the game stays in mode 2. It ends on a new message, on resumed play, on a mode
        // change, or after 10 pages.
        int shown = StreetSoccerII.lastState;
        for (int i = 0; i < 10 && StreetSoccerII.gameState == 0 && StreetSoccerII.lastState == shown
                && d.intField("gameMode") == 2; i++) {
            d.run(900);
            d.press(Canvas.KEY_NUM5);
            d.run(120);
        }
    }

    /**
     * Holds 6 (toward) and punches with 2 until the away duelist is out, at most 20 s.
     */
    private static void fight(Driver d) {
        // Key 6 stays held for the whole loop while 2 is pressed and released each round. press
        // takes 80 ms and run adds 400, which is the 480 ms counted against the 20 s limit.
        d.game.queueKey(true, Canvas.KEY_NUM6);
        for (int t = 0; t < 20000 && d.game.match.duelPower[1] > 0; t += 480) {
            d.press(Canvas.KEY_NUM2);
            d.run(400);
        }
        d.game.queueKey(false, Canvas.KEY_NUM6);
    }

    /**
     * Writes a private MatchState field by reflection, as Driver.setField does for the game.
     */
    private static void set(MatchState m, String name, Object value) throws Exception {
        java.lang.reflect.Field field = MatchState.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(m, value);
    }

    /**
     * A bare duel between home 1 and away 1 on stadium 1, with the away duelist's choices held
     * off for a minute.
     */
    private static MatchState bare() throws Exception {
        MatchState m = new MatchState(176, 208);
        m.stadium = 1;
        m.duelists[0] = 1;
        m.duelists[1] = 1;
        m.startDuel();
        set(m, "duelAiTimer", Integer.valueOf(60000));
        return m;
    }

    private static void step(MatchState m, int ms) {
        // One update per started 40 ms, so step(m, 120) runs 3 updates and step(m, 130) would run
        // 4.
        for (int t = 0; t < ms; t += 40) {
            m.updateDuel(40);
        }
    }

    @Test
    public void duelByKeysEndsInKnockoutStretcherAndKickoff() {
        Driver d = duel(1, 2);
        MatchState m = d.game.match;
        // Away power starts at 300 so a few landed punches end the duel quickly.
        m.duelPower[1] = 300;
        // Left alone, the away duelist walks in and strikes: the home bar moves.
        for (int t = 0; t < 10000 && m.duelPower[0] == 1000; t += 200) {
            d.run(200);
        }
        assertTrue(m.duelPower[0] < 1000);
        fight(d);
        assertEquals(0, m.duelPower[1]);
        assertTrue(m.skillPoints > 0);
        // Once the knockout lands, 3.2 s bring message 2. The knocked-out away player 2 is left at
        // 0 energy and home player 1 keeps the duel power left as energy.
        d.run(3200);
        assertEquals(2, StreetSoccerII.lastState);
        assertEquals(0, m.awayPlayers[2].energy);
        assertEquals(m.duelPower[0], m.homePlayers[1].energy);
        assertTrue(StreetSoccerII.suddenDeathWon);
        confirm(d);
        assertEquals(3, StreetSoccerII.gameState);
        // A knockout win gives 300 bonus points, and the celebration starts at the match's
        // celebrationStartX.
        assertEquals(300, m.bonusPoints);
        assertEquals(m.celebrationStartX, StreetSoccerII.celebrationX);
        // After 8.5 s of celebration the kickoff message 5 appears, the same message a stage opens
        // with.
        d.run(8500);
        assertEquals(5, StreetSoccerII.lastState);
        confirm(d);
        assertEquals(1, StreetSoccerII.gameState);
    }

    @Test
    public void duelLeftAloneTimesOutAndKicksOff() {
        Driver d = duel(2, 3);
        MatchState m = d.game.match;
        // With no keys the duel ends in message 4 after 20.5 s. A second later, both duel powers
        // have become the two duelists' energies.
        d.run(20500);
        assertEquals(4, StreetSoccerII.lastState);
        d.run(1000);
        assertEquals(0, StreetSoccerII.gameState);
        assertTrue(m.homePlayers[2].energy > 0);
        assertEquals(m.duelPower[0], m.homePlayers[2].energy);
        assertEquals(m.duelPower[1], m.awayPlayers[3].energy);
        confirm(d);
        assertEquals(5, StreetSoccerII.lastState);
        confirm(d);
        assertEquals(1, StreetSoccerII.gameState);
        // The next duel draws the kick gauge again: its empty part is black.
        duel(d, 1, 1);
        int[] pixel = new int[1];
        // The sampled pixel is 40 px right of centre and 20 px above the bottom edge. Only the low
        // 24 bits are compared, since getRGB puts alpha in the top byte.
        d.screen.getRGB(pixel, 0, 1, (GameMIDlet.screenWidth >> 1) + 40, GameMIDlet.screenHeight - 20, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void levelExtraTimeGoesToSuddenDeathAndItsWinnerWins() {
        Driver d = new Driver();
        d.toGameList();
        d.startQuickMatch();
        MatchState m = d.game.match;
        m.stadium = 1;
        // Extra time with matchTime past 90000 ends the match level, which brings message 11.
        d.game.extraTime = true;
        m.homePlayers[2].energy = 600;
        m.awayPlayers[3].energy = 500;
        d.setField("matchTime", Integer.valueOf(90001));
        d.run(200);
        assertEquals(11, StreetSoccerII.lastState);
        // Home 2 and away 3 were lowered, so player 1 of each side is picked.
        assertEquals(1, m.duelists[0]);
        assertEquals(1, m.duelists[1]);
        confirm(d);
        assertEquals(1, StreetSoccerII.lastState);
        confirm(d);
        assertEquals(2, StreetSoccerII.gameState);
        m.duelPower[1] = 200;
        fight(d);
        d.run(3200);
        assertEquals(2, StreetSoccerII.lastState);
        confirm(d);
        assertEquals(1, d.intField("gameMode"));
        // Winning the sudden-death duel ends the match in mode 1 with string 76 as the first
        // message argument, as the team knockout test below also shows.
        assertEquals(ResourceLoader.getString(76), ((String[]) d.field("messageArgs"))[0]);
    }

    @Test
    public void knockingOutTheWholeAwayTeamWinsTheMatch() {
        Driver d = duel(1, 2);
        MatchState m = d.game.match;
        // Away players 1 and 3 are already out, so knocking out player 2 leaves the away side with
        // nobody. Message 13 then replaces the kickoff message 5.
        m.awayPlayers[1].energy = 0;
        m.awayPlayers[3].energy = 0;
        m.duelPower[1] = 100;
        fight(d);
        d.run(3200);
        confirm(d);
        assertEquals(3, StreetSoccerII.gameState);
        d.run(8500);
        assertEquals(13, StreetSoccerII.lastState);
        confirm(d);
        assertEquals(1, d.intField("gameMode"));
        assertEquals(ResourceLoader.getString(76), ((String[]) d.field("messageArgs"))[0]);
    }

    @Test
    public void aPunchLandsOnlyInReachAndABlockTakesMostOfIt() throws Exception {
        MatchState m = bare();
        set(m, "duelAiSawStrike", Boolean.TRUE);
        m.keyPressed(2, 2);
        // Out of reach the punch shows its trail but no impact, and the away power stays 1000.
        step(m, 120);
        assertEquals(1000, m.duelPower[1]);
        assertTrue(m.duelTrail[0]);
        assertFalse(m.duelImpact[0]);
        step(m, 280);
        // After 600 ms of key 0 the same punch lands, taking 1000 - 920 = 80 power and giving 20
        // skill points and a 1000 ms popup.
        m.keyPressed(0, 2);
        step(m, 600);
        m.keyReleased(0, 2);
        set(m, "duelAiSawStrike", Boolean.TRUE);
        m.keyPressed(2, 2);
        m.keyReleased(2, 2);
        step(m, 120);
        assertEquals(920, m.duelPower[1]);
        assertTrue(m.duelImpact[0]);
        assertEquals(20, m.skillPoints);
        assertEquals(1000, m.popupTimer);
        // The home duelist blocks the away duelist's strikes: an eighth gets through.
        m = bare();
        set(m, "duelAiTimer", Integer.valueOf(0));
        m.keyPressed(6, 2);
        for (int t = 0; t < 20000 && !m.duelBlocked[1]; t += 40) {
            m.updateDuel(40);
        }
        assertTrue(m.duelBlocked[1]);
        assertEquals(5, m.duelAction[0]);
        // One blocked 80-point strike at an eighth costs 10, so the home power stays at 990 or
        // above.
        assertTrue(m.duelPower[0] >= 990);
    }

    @Test
    public void aHitMakesTheOtherRecoilAndAChargeHitsHarder() throws Exception {
        // Stage 0 won: the charge is unlocked.
        StreetSoccerII.unlockFlags = new int[]{0, 1, 1};
        MatchState m = bare();
        m.keyPressed(0, 2);
        step(m, 600);
        m.keyReleased(0, 2);
        int offset = m.duelOffset[1];
        m.keyPressed(8, 2);
        // Key 8 is held for 1600 ms but duelChargeTime reads 1500, so the charge stops growing at
        // 1500 ms.
        step(m, 1600);
        assertEquals(1, m.duelAction[0]);
        assertEquals(1500, m.duelChargeTime[0]);
        assertEquals(16, m.particleCount[0]);
        set(m, "duelAiSawStrike", Boolean.TRUE);
        m.keyReleased(8, 2);
        step(m, 440);
        // The charged hit takes 260 power, puts the away duelist in action 2 with pose 5, and
        // pushes its offset 750 back while the recoil counts down.
        assertEquals(1000 - 260, m.duelPower[1]);
        assertEquals(2, m.duelAction[1]);
        assertEquals(5, m.duelPose[1]);
        assertEquals(offset + 750, m.duelOffset[1]);
        assertTrue(m.duelRecoil[1] < 1500);
        step(m, 600);
        // 600 ms later the recoil is over: action 0 and the offset back where it started.
        assertEquals(0, m.duelAction[1]);
        assertEquals(offset, m.duelOffset[1]);
    }

    @Test
    public void fireChargesOnlyOnceTheFirstStageIsWon() {
        Driver d = duel(1, 1);
        // A fresh quick match has team 0 selected with no stage won, so fire gives action 4
        // instead of a charge.
        assertEquals(0, StreetSoccerII.selectedTeam);
        d.game.queueKey(true, Canvas.KEY_NUM5);
        d.run(120);
        assertEquals(4, d.game.match.duelAction[0]);
        d = new Driver();
        d.toGameList();
        int[] unlocks = (int[]) d.field("teamUnlocks");
        // Stage 0 marked won and team 1 playable: the same fire press now charges (action 1).
        unlocks[0] = 2;
        unlocks[1] = 1;
        StreetSoccerII.selectedTeam = 1;
        d.startCampaignStage();
        duel(d, 1, 1);
        d.game.queueKey(true, Canvas.KEY_NUM5);
        d.run(400);
        assertEquals(1, d.game.match.duelAction[0]);
        assertTrue(d.game.match.duelChargeTime[0] > 200);
    }

    @Test
    public void aDoubleKnockoutGoesToHome() {
        Driver d = duel(3, 1);
        MatchState m = d.game.match;
        m.duelPower[0] = 0;
        m.duelPower[1] = 0;
        // Both duelists fall together: home player 3 is kept at energy 1 and away player 1 ends at
        // 0.
        d.run(3400);
        assertEquals(2, StreetSoccerII.lastState);
        assertEquals(1, m.homePlayers[3].energy);
        assertEquals(0, m.awayPlayers[1].energy);
    }

    @Test
    public void aTimeoutKeepsBothAndAsksForNoWinner() throws Exception {
        MatchState m = bare();
        StreetSoccerII.pendingState = 0;
        StreetSoccerII.duelTime = 0;
        m.duelPower[0] = 600;
        m.duelPower[1] = 700;
        // finishDuel runs a second time with home power changed to 100, yet the energies still
        // read 600 and 700. So only the first call writes them back, and no follow-up state is
        // requested.
        m.finishDuel();
        m.duelPower[0] = 100;
        m.finishDuel();
        assertEquals(600, m.homePlayers[1].energy);
        assertEquals(700, m.awayPlayers[1].energy);
        assertFalse(StreetSoccerII.suddenDeathWon);
        assertEquals(0, StreetSoccerII.pendingState);
    }

    @Test
    public void suddenDeathPicksTheFittestOfEachSide() {
        Driver d = new Driver();
        d.toGameList();
        d.startQuickMatch();
        MatchState m = d.game.match;
        m.homePlayers[1].energy = 500;
        m.homePlayers[2].energy = 700;
        m.homePlayers[3].energy = 900;
        m.awayPlayers[1].energy = 800;
        m.awayPlayers[2].energy = 300;
        m.awayPlayers[3].energy = 800;
        // Home 3 has the most energy (900). Away 1 and away 3 tie at 800 and away 1 is picked, so
        // a tie goes to the lower index.
        StreetSoccerII.pendingState = 11;
        d.run(200);
        assertEquals(3, m.duelists[0]);
        assertEquals(1, m.duelists[1]);
    }
}
