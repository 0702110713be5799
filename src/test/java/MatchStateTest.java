/*
 * Runs a match first through Driver, which drives the game loop with time and queued keys, then
 * drives MatchState's own methods directly. The helpers share the fields d and m. quickMatch
 * writes 2 or 0 into teamUnlocks[3] before starting and keeps the new match in m. only zeroes
 * every player and revives the listed ones, put places a player, and holder hands the ball to home
 * player 1. steps and hold advance update in 40 ms ticks. Player indexes 0-3 are home and 4-7
 * away, as p maps them, so each test calls quickMatch or only before any helper that reads m.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A match played through the game's loop, then the rules under it driven on the match
 * directly (update in 40 ms steps, keys as mapKey directions).
 */
public class MatchStateTest {
    private Driver d;
    private MatchState m;

    /**
     * A quick match; with stage3Won the referee watches it and whistles fouls.
     */
    private void quickMatch(boolean stage3Won) {
        d = new Driver();
        d.toGameList();
        ((int[]) d.field("teamUnlocks"))[3] = stage3Won ? 2 : 0;
        d.startQuickMatch();
        // m is read only after the match has started, so every helper below works on this new
        // match.
        m = d.game.match;
        assertEquals(1, StreetSoccerII.gameState);
    }

    /**
     * A quick match with only the named players left in it (others out of the match).
     */
    private void only(int[] keep) {
        quickMatch(true);
        // Every player on both teams gets energy, hurt and tackle cleared, so nothing from kickoff
        // carries into the test.
        for (int i = 0; i < 8; i++) {
            p(i).energy = 0;
            p(i).hurt = 0;
            p(i).tackle = 0;
        }
        for (int k = 0; k < keep.length; k++) {
            p(keep[k]).energy = 1000;
        }
    }

    private Player p(int i) {
        // Indexes 0-3 give homePlayers and 4-7 give awayPlayers, e.g. p(5) is awayPlayers[1]; the
        // tackle test asserts through both forms.
        return i < 4 ? m.homePlayers[i] : m.awayPlayers[i - 4];
    }

    private void put(int i, int x, int y, int dir) {
        p(i).x = x;
        p(i).y = y;
        p(i).dir = dir;
    }

    private void untilPlay() {
        // Each round runs 900 ms and then presses 5; if state 1 is still not reached after ten
        // rounds, the assertion fails.
        for (int i = 0; i < 10 && StreetSoccerII.gameState != 1; i++) {
            d.run(900);
            d.press(Canvas.KEY_NUM5);
        }
        assertEquals(1, StreetSoccerII.gameState);
    }

    private void steps(int n) {
        for (int k = 0; k < n; k++) {
            // Each call advances 40 ms, so steps(62) is 2480 ms of play.
            m.update(40);
        }
    }

    /**
     * Home player 1 holds the ball at x, y facing dir.
     */
    private void holder(int x, int y, int dir) {
        put(1, x, y, dir);
        m.activePlayer = 1;
        m.ballHolder = 1;
        m.ball.setHolder(1);
        // One tick lets the match act on the new holder, and the assert checks that player 1 still
        // has the ball afterwards.
        steps(1);
        assertEquals(1, m.ballHolder);
    }

    private void hold(int key, int ms) {
        m.keyPressed(key, 1);
        // The key stays down for ms / 40 ticks: hold(8, 1200) is 30 ticks and hold(8, 40) is one.
        steps(ms / 40);
        m.keyReleased(key, 1);
    }

    @Test
    public void quickMatchRunsDribblesShootsAndTheOpponentPlays() {
        quickMatch(false);
        Player me = m.homePlayers[m.activePlayer];
        assertEquals(m.activePlayer, m.ballHolder);
        int y = me.y;
        // Key 8 stays down through the dribble and the charge, and is released only with the shot
        // below.
        d.game.queueKey(true, Canvas.KEY_NUM8);
        d.run(400);
        // In 400 ms the runner must gain more than 500 in y while keeping the ball at or past his
        // own y.
        assertTrue(me.y > y + 500);
        assertEquals(m.activePlayer, m.ballHolder);
        assertTrue(m.ball.posY >= me.y);
        // Pressing 5 while holding the ball starts a charge, which the power bar shows.
        d.game.queueKey(true, Canvas.KEY_NUM5);
        d.run(200);
        assertTrue(m.powerBarVisible);
        d.game.queueKey(false, Canvas.KEY_NUM5);
        d.game.queueKey(false, Canvas.KEY_NUM8);
        d.run(80);
        // Releasing 5 and 8 kicks: ballHolder -1 means nobody holds the ball, and it has travelled
        // more than 100 past the kicker.
        assertEquals(-1, m.ballHolder);
        assertTrue(m.ball.posY > me.y + 100);
        boolean awayHad = false;
        // Up to 300 runs of 80 ms (24 s) for any away player (index 4 or above) to win the ball.
        for (int t = 0; t < 300 && !awayHad; t++) {
            d.run(80);
            awayHad = m.ballHolder >= 4;
        }
        assertTrue(awayHad);
        assertTrue(d.intField("matchTime") > 1000);
    }

    @Test
    public void topGoalScoresPlaysTheSceneAndAwayKicksOff() {
        quickMatch(false);
        // Away players 5-7 are moved to the far end, away from the shot toward small y.
        for (int i = 5; i < 8; i++) {
            put(i, 1000, m.fieldLength - 400, 6);
        }
        // The active player stands at mid width, 1800 from the top, facing 2.
        put(m.activePlayer, m.runLimit / 2, 1800, 2);
        // 1100 ms of charge, then 1500 ms of flight for the ball to reach the goal.
        d.game.queueKey(true, Canvas.KEY_NUM5);
        d.run(1100);
        d.game.queueKey(false, Canvas.KEY_NUM5);
        d.run(1500);
        assertEquals(1, MatchState.scores[0]);
        assertEquals(4, StreetSoccerII.gameState);
        // After 5200 ms more the game has moved on to lastState 5, and an away player from index 5
        // up holds the kickoff.
        d.run(5200);
        assertEquals(5, StreetSoccerII.lastState);
        assertFalse(m.homeKickoff);
        assertTrue(m.ballHolder >= 5);
        assertEquals(0, MatchState.scores[1]);
    }

    @Test
    public void pickupGivesItsStatusAndIcon() {
        quickMatch(false);
        Player me = m.homePlayers[m.activePlayer];
        // fx slot 0 becomes a type 1 item at the active player's feet; 160 ms of play collects it,
        // which frees the slot (-1) and sets slowed above 4000.
        m.fxType[0] = 1;
        m.fxX[0] = me.x;
        m.fxY[0] = me.y;
        d.run(160);
        assertEquals(-1, m.fxType[0]);
        assertTrue(me.slowed > 4000);
        d.run(1000);
        // After another 1000 ms, slowed must be below 4200, so the timer runs down with play.
        assertTrue(me.slowed < 4200);
    }

    /**
     * Away kicks off; home player 1 slides into an away player without the ball, by the fire key.
     * Returns that player.
     */
    private int slideIntoAPlayerWithoutTheBall() {
        int w = m.runLimit;
        int l = m.fieldLength;
        // resetPositions is called once more after homeKickoff is cleared, and the kicker is then
        // read from ballHolder.
        m.resetPositions();
        m.homeKickoff = false;
        m.resetPositions();
        put(m.ballHolder, w / 2, l / 2, 6);
        // Home player 1 stands 1000 to the right of the kicker facing 0, while home players 2 and
        // 3 are sent to a far corner.
        put(1, w / 2 + 1000, l / 2, 0);
        put(2, 1000, l - 1000, 2);
        put(3, 1000, l - 1000, 2);
        // Picks 6 when 5 kicks off and 7 otherwise.
        int victim = m.ballHolder == 5 ? 6 : 7;
        // The victim stands 250 past player 1 in the line of his facing-0 slide.
        put(victim, w / 2 + 1250, l / 2, 4);
        m.activePlayer = 1;
        // The fire key without the ball makes player 1 slide.
        d.press(Canvas.KEY_NUM5);
        d.run(200);
        return victim;
    }

    @Test
    public void foulStopsPlayAndPlayResumes() {
        quickMatch(true);
        int victim = slideIntoAPlayerWithoutTheBall();
        // With the referee on, the slide is whistled: lastState 12, gameState 0, and the fouled
        // player gets the ball.
        assertEquals(12, StreetSoccerII.lastState);
        assertEquals(0, StreetSoccerII.gameState);
        assertEquals(victim, m.ballHolder);
        assertTrue(m.refereeActive);
        untilPlay();
        assertFalse(m.refereeActive);
    }

    @Test
    public void withoutTheRefereeNoFoulIsCalled() {
        quickMatch(false);
        int victim = slideIntoAPlayerWithoutTheBall();
        assertEquals(1, StreetSoccerII.gameState);
        // Without the referee the slide still costs the victim 80 energy (1000 to 920), but play
        // goes on and he is not given the ball.
        assertEquals(920, p(victim).energy);
        assertTrue(m.ballHolder != victim);
        assertFalse(m.refereeActive);
    }

    @Test
    public void openPlayAnimatesTheRunnerAndDrawsByDepth() {
        quickMatch(false);
        Player me = m.homePlayers[m.activePlayer];
        int kickoffFrame = me.frame;
        boolean stepped = false;
        // Key 2 stays down for the whole 1200 ms, 30 ticks of 40 ms.
        d.game.queueKey(true, Canvas.KEY_NUM2);
        for (int t = 0; t < 1200; t += 40) {
            d.run(40);
            stepped |= me.frame != kickoffFrame;
            // On every tick, drawOrder must list the players by ascending y, so players lower on
            // the field are drawn later.
            for (int k = 1; k < 8; k++) {
                assertTrue(p(m.drawOrder[k - 1]).y <= p(m.drawOrder[k]).y);
            }
        }
        assertTrue(stepped);
    }

    @Test
    public void fireBallBurnsOutAfter2500MsOfFreePlay() {
        only(new int[]{1});
        holder(m.runLimit / 2, m.fieldLength / 2, 0);
        // With boost, the full 30-tick charge below gives a shot with fireTime 2500.
        m.homePlayers[1].boosted = 5000;
        hold(8, 1200);
        assertEquals(2500, m.ball.fireTime);
        // Taking player 1 out leaves nobody to catch the ball, so the fire runs its full time.
        m.homePlayers[1].energy = 0;
        // 62 ticks is 2480 ms, leaving 20; the 63rd tick passes 2500 and fireTime reaches 0 with
        // the ball still free.
        steps(62);
        assertTrue(m.ball.fireTime > 0);
        steps(1);
        assertEquals(0, m.ball.fireTime);
        assertEquals(-1, m.ballHolder);
    }

    @Test
    public void fullTimeExtraTimeThenResults() {
        quickMatch(false);
        // Player 2 is set to 400 energy, so the check after extra time shows energy restored to
        // 1000.
        m.homePlayers[2].energy = 400;
        // 50 ms short of 90000, so the 200 ms run crosses it.
        d.setField("matchTime", Integer.valueOf(89950));
        d.run(200);
        assertEquals(7, StreetSoccerII.lastState);
        untilPlay();
        assertTrue(d.game.extraTime);
        assertEquals(1000, m.homePlayers[2].energy);
        // With home now ahead, crossing the same time again leads to lastState 9 instead of 7.
        MatchState.scores[0] = 2;
        d.setField("matchTime", Integer.valueOf(89950));
        d.run(200);
        assertEquals(9, StreetSoccerII.lastState);
        d.pageTo(1, 8);
        assertEquals(8, d.intField("menuState"));
    }

    @Test
    public void kickerCannotRetakeAtOnceAndATeammateReceivesThePass() {
        only(new int[]{1, 2});
        holder(4000, 5000, 0);
        // A single-tick press and release kicks softly toward +x, and one more tick shows the ball
        // is still free beside the kicker.
        hold(8, 40);
        steps(1);
        assertEquals(-1, m.ballHolder);
        assertTrue(m.ball.posX > 4000);
        // Player 2 stands 200 ahead of the ball on its line, facing 4, back toward it.
        put(2, m.ball.posX + 200, 5000, 4);
        int points = m.skillPoints;
        // Within 20 ticks (800 ms) player 2 receives the pass, becomes the active player and earns
        // 50 skill points.
        steps(20);
        assertEquals(2, m.ballHolder);
        assertEquals(2, m.activePlayer);
        assertEquals(points + 50, m.skillPoints);
    }

    @Test
    public void chargeSetsPowerAndFacingSetsDirection() {
        only(new int[]{1});
        holder(m.runLimit / 2, m.fieldLength / 2, 3);
        m.keyPressed(8, 1);
        // 30 ticks (1200 ms) of charge give powerValue 2000, and the release kicks at that speed.
        steps(30);
        assertEquals(2000, m.powerValue);
        assertTrue(m.powerBarVisible);
        m.keyReleased(8, 1);
        assertFalse(m.powerBarVisible);
        assertEquals(2000, m.ball.speed);
        // The test expects angle 1350 for facing 3, and the next ticks move the ball more than 300
        // toward smaller x and y.
        assertEquals(1350, m.ball.angle);
        int x = m.ball.posX;
        int y = m.ball.posY;
        steps(3);
        assertTrue(m.ball.posX < x - 300 && m.ball.posY < y - 300);
        // Without boost the shot carries no fire.
        assertEquals(0, m.ball.fireTime);
    }

    @Test
    public void sideWallMirrorsTheBall() {
        only(new int[]{1});
        // The holder stands 1500 inside the right edge facing 0, so the full-power shot reaches
        // the wall.
        holder(m.runLimit - 1500, m.fieldLength / 2, 0);
        hold(8, 800);
        steps(10);
        assertTrue(m.ball.posX <= m.runLimit);
        // The ball never passes runLimit; angle 1800 and x falling over the next two ticks show it
        // now travels back.
        assertEquals(1800, m.ball.angle);
        int x = m.ball.posX;
        steps(2);
        assertTrue(m.ball.posX < x);
    }

    @Test
    public void goalOnlyBetweenThePosts() {
        only(new int[]{1});
        // A shot facing 2 from 400 inside the right edge misses the posts: no goal, resetDelay
        // stays 0 and the angle has turned past 1800.
        holder(m.runLimit - 400, 1500, 2);
        hold(8, 1200);
        steps(10);
        assertEquals(0, MatchState.scores[0]);
        assertEquals(0, StreetSoccerII.resetDelay);
        assertTrue(m.ball.angle > 1800);
        // From 600 right of centre the same shot scores within 7 ticks and hands the kickoff to
        // away.
        holder(m.runLimit / 2 + 600, 1500, 2);
        hold(8, 1200);
        steps(7);
        assertEquals(1, MatchState.scores[0]);
        assertFalse(m.homeKickoff);
        assertEquals(1, m.ballHolder);
        steps(8);
        assertEquals(8, StreetSoccerII.pendingState);
        // Calling the static handler with false counts a goal for away (scores[1] becomes 1) and
        // gives the kickoff back to home.
        MatchState.handleOutOfBounds(false);
        assertEquals(1, MatchState.scores[1]);
        assertTrue(m.homeKickoff);
    }

    @Test
    public void pickupsSlowBoostAndAreGatedByUnlocks() {
        only(new int[]{1, 2});
        holder(4000, 5000, 2);
        m.homePlayers[1].boosted = 3000;
        // With boosted 3000, the full charge kicks at 2400 rather than 2000, and with fireTime
        // 2500.
        hold(8, 1200);
        assertEquals(2400, m.ball.speed);
        assertEquals(2500, m.ball.fireTime);
        Player p = m.homePlayers[2];
        // Player 1 is taken out, so only player 2 remains for the running trials.
        m.homePlayers[1].energy = 0;
        put(2, 4000, 8000, 2);
        hold(2, 400);
        // normal is how far player 2 runs up from y 8000 in 400 ms with key 2.
        int normal = 8000 - p.y;
        p.slowed = 3000;
        put(2, 4000, 8000, 2);
        hold(2, 400);
        // slowed halves that distance, within 20.
        assertEquals(normal / 2, 8000 - p.y, 20);
        p.slowed = 0;
        p.dizzy = 3000;
        put(2, 4000, 8000, 2);
        hold(2, 400);
        // dizzy reverses the run: he ends normal below 8000 instead of above it.
        assertEquals(8000 + normal, p.y, 20);
        put(2, 200, 8000, 2);
        int[] seen = new int[3];
        // For unlockFlags[0] 0 and 1, 30 rounds each clear all four fx slots and run 130 ticks
        // (5200 ms), and slot 0 must then hold an item. A type 2 seen under flag 0 adds 100, so
        // the final check (all three types seen, seen[2] below 100) means type 2 appears only with
        // the flag set.
        for (int flag = 0; flag < 2; flag++) {
            StreetSoccerII.unlockFlags[0] = flag;
            for (int k = 0; k < 30; k++) {
                m.fxType[0] = m.fxType[1] = m.fxType[2] = m.fxType[3] = -1;
                steps(130);
                assertTrue(m.fxType[0] >= 0);
                seen[m.fxType[0]] += flag == 0 && m.fxType[0] == 2 ? 100 : 1;
            }
        }
        assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] > 0 && seen[2] < 100);
    }

    @Test
    public void tacklesWinTheBallFoulAndStartDuels() {
        only(new int[]{1, 5, 6});
        m.activePlayer = 1;
        for (int n = 0; n < 3; n++) {
            p(5).hurt = 0;
            put(5, 4000, 5000, 6);
            m.ballHolder = 5;
            m.ball.setHolder(5);
            // cooldown is cleared in each round so that the tackle can take the ball in the same
            // tick.
            m.ball.cooldown = 0;
            put(1, 3700, 5000, 0);
            put(6, 8000, 2000, 6);
            // Cleared before each round, so the value checked after the loop comes from the third
            // tackle.
            StreetSoccerII.pendingState = 0;
            m.keyPressed(8, 1);
            steps(1);
            assertEquals(1, m.ballHolder);
            // Each tackle costs awayPlayers[1] (p(5)) 80 energy from its starting 1000: 920, 840,
            // 760.
            assertEquals(920 - 80 * n, m.awayPlayers[1].energy);
            assertEquals(3, m.awayPlayers[1].state);
        }
        assertEquals(1, StreetSoccerII.pendingState);
        // Both entries are 1, matching home player 1 and awayPlayers[1].
        assertEquals(1, m.duelists[0]);
        assertEquals(1, m.duelists[1]);
        StreetSoccerII.pendingState = 0;
        // Now the holder 5 is far off and 6 stands without the ball in player 1's path, so the
        // slide is a foul that gives 6 the ball.
        put(5, 4000, 8000, 6);
        m.ballHolder = 5;
        m.ball.setHolder(5);
        put(1, 3700, 5000, 0);
        put(6, 4000, 5000, 4);
        m.keyPressed(8, 1);
        steps(1);
        assertEquals(12, StreetSoccerII.pendingState);
        assertEquals(6, m.ballHolder);
        assertEquals(920, m.awayPlayers[2].energy);
        assertTrue(m.refereeActive);
        int spot = p(6).x;
        int far = Math.abs(m.refereeX - spot);
        // animate moves the referee toward the foul spot, and after 5 more ticks he is inactive
        // and moving away again.
        m.animate(200);
        int close = Math.abs(m.refereeX - spot);
        assertTrue(close < far);
        steps(5);
        assertFalse(m.refereeActive);
        assertTrue(Math.abs(m.refereeX - spot) > close);
    }

    @Test
    public void resetPositionsGivesTheKickoffToEitherSide() {
        quickMatch(false);
        int l = m.fieldLength;
        for (int side = 0; side < 2; side++) {
            // For each side, the test sets homeKickoff and resets twice. The kicker must be 1 for
            // home or 5 for away, the ball must sit at the centre, and home players must be in the
            // lower half and away players in the upper half.
            m.homeKickoff = side == 0;
            m.resetPositions();
            m.resetPositions();
            assertEquals(side == 0 ? 1 : 5, m.ballHolder);
            assertEquals(m.runLimit / 2, m.ball.posX);
            assertEquals(l / 2, m.ball.posY);
            for (int i = 0; i < 4; i++) {
                assertTrue(m.homePlayers[i].y > l / 2 && m.awayPlayers[i].y <= l / 2);
            }
        }
    }
}
