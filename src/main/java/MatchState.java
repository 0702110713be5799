/**
 * The match: pitch, players, ball, referee, pickups and the duel. StreetSoccerII drives it with
 * update, advance and animate, and asks for phases through StreetSoccerII.pendingState.
 */
public class MatchState {
    public static int[] scores = new int[2];

    public Ball ball;
    public Player[] homePlayers = new Player[4];
    public Player[] awayPlayers = new Player[4];
    public int activePlayer = 1;
    public int ballHolder = -1;
    public int cameraX;
    public int cameraY;
    public int pitchWidth;
    public int pitchHeight;
    public int fieldLength;
    public int runLimit;
    public int stadium = 1;
    public int[] drawOrder = new int[8];
    public boolean homeKickoff = true;
    public int skillPoints;
    public int bonusPoints;
    public int powerValue;
    public boolean powerBarVisible;
    public int popupX;
    public int popupY;
    public int popupTimer;
    public int popupValue;
    public int celebrationStartX;
    public int[] propType = new int[8];
    public int[] propX = new int[8];
    public int[] propY = new int[8];
    public int[] fxType = new int[4];
    public int[] fxX = new int[4];
    public int[] fxY = new int[4];
    public int[] fxTime = new int[4];
    public int refereeX;
    public int refereeY;
    public int refereeDir = 1;
    public boolean refereeActive;
    public int refereeTimer;
    public int refereeAnim;
    /**
     * Set by the game before setup: the referee watches (and fouls are whistled) once stage 3 is
     * won, the condition under which StreetSoccerII.paintReferee draws him.
     */
    public boolean refereeWatches;

    public int[] duelists = new int[2];
    public int[] duelPower = new int[2];
    public int[] duelAction = new int[2];
    public int[] duelPose = new int[2];
    public int[] duelOffset = new int[2];
    public int[] duelShift = new int[2];
    public int[] duelRecoil = new int[2];
    public int[] duelKickTime = new int[2];
    public int[] duelChargeTime = new int[2];
    public int[] duelSwingTime = new int[2];
    public int[] duelActionTime = new int[2];
    public int duelClock;
    public boolean[] duelBlocked = new boolean[2];
    public boolean[] duelImpact = new boolean[2];
    public boolean[] duelTrail = new boolean[2];
    public int[][] particleX = new int[2][16];
    public int[][] particleY = new int[2][16];
    public int[][] particleVx = new int[2][16];
    public int[][] particleVy = new int[2][16];
    public int[][] particleLife = new int[2][16];
    public int[][] particleType = new int[2][16];
    public int[] particleCount = new int[2];
    // Duel bookkeeping. duelHeld holds the home keys down: 1 toward, 2 away, 4 block, 8 fire.
    // duelPunchKey and duelFireKey remember presses until the next updateDuel. duelStrikeCharge
    // is the charge (0..1500 ms) that went into the running strike. duelAiTimer counts down to
    // the away duelist's next choice, duelAiMove is its step (-1 toward, 1 away, 0 none), and
    // duelAiSawStrike makes it answer each home strike once. duelFinish: 0 running, 1 energy
    // written back, 2 result phase requested.
    private int duelHeld;
    private boolean duelPunchKey;
    private boolean duelFireKey;
    private int[] duelStrikeCharge = new int[2];
    private int duelAiTimer;
    private int duelAiMove;
    private boolean duelAiSawStrike;
    private int duelFinish;

    private int screenWidth;
    private int screenHeight;

    /**
     * Props per stadium: two ground props along the touchlines and one on the top wall row.
     */
    private static final int[][] PROPS = {{10, 11, 16}, {12, 14, 17}, {15, 20, 18}};
    /**
     * The match that Ball's goal calls reach.
     */
    private static MatchState current;
    private int stage;
    private int heldDir = -1;
    private boolean charging;
    private int lastTouch = -1;
    private boolean goal;
    private int keeperTime;
    private int fxSpawn;
    private int wonTackles;
    private int foulX;

    public MatchState(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        for (int i = 0; i < 4; i++) {
            homePlayers[i] = new Player();
            awayPlayers[i] = new Player();
        }
        homePlayers[0].keeper = true;
        awayPlayers[0].keeper = true;
        current = this;
    }

    /**
     * Sine of a (tenths of a degree, any int), in thousandths, from StreetSoccerII.sinTable.
     */
    public static int sin(int a) {
        a %= 3600;
        if (a < 0) {
            a += 3600;
        }
        // The table's first quarter, mirrored, keeps sin(0) = sin(1800) = 0 and sin(900) = 1000.
        if (a >= 1800) {
            return -sin(a - 1800);
        }
        if (a > 900) {
            a = 1800 - a;
        }
        return StreetSoccerII.sinTable[a * 64 / 900];
    }

    public static int cos(int a) {
        return sin(a + 900);
    }

    /**
     * A goal: the top goal is home's. The side that conceded kicks off next, and ballHolder names
     * the scorer (the last to touch the ball) while the goal scene plays.
     */
    public static void handleOutOfBounds(boolean top) {
        scores[top ? 0 : 1]++;
        current.homeKickoff = !top;
        current.goal = true;
        current.ballHolder = current.lastTouch;
    }

    /**
     * A pitch 1.5 screens wide and 2.5 screens tall. The opponent runs at 1.4 + stage / 10 units a
     * ms (home 2), tackles more often and shoots straighter on later stages.
     */
    public void setup(int stage) {
        current = this;
        this.stage = stage;
        pitchWidth = screenWidth * 3 / 2;
        pitchHeight = screenHeight * 5 / 2;
        fieldLength = pitchHeight * 20;
        runLimit = pitchWidth * 20;
        ball = new Ball(runLimit, fieldLength);
        stadium = 1 + stage / 3;
        StreetSoccerII.duelOverlay = stage % 3 == 1 ? 1 : 0;
        for (int i = 0; i < 8; i++) {
            propType[i] = i < 6 ? PROPS[stadium - 1][i % 3] : 0;
            propX[i] = i % 2 == 0 ? 12 : pitchWidth - 12;
            propY[i] = pitchHeight * (i + 1) / 7;
            if (propType[i] >= 16) {
                propX[i] = pitchWidth * (i + 1) / 7;
            }
        }
        for (int i = 0; i < 4; i++) {
            fxType[i] = -1;
        }
        for (int i = 0; i < 8; i++) {
            Player p = player(i);
            p.energy = 1000;
            p.dizzy = p.slowed = p.boosted = p.charge = 0;
        }
        fxSpawn = 0;
        wonTackles = 0;
        refereeActive = false;
        refereeTimer = 3001;
        homeKickoff = true;
        resetPositions();
    }

    /**
     * Kickoff: home in the bottom half, away in the top half, the kicking side's first fit
     * outfield player on the centre spot with the ball. Players out of the match stand off the
     * pitch.
     */
    public void resetPositions() {
        int w = runLimit;
        int l = fieldLength;
        for (int i = 0; i < 8; i++) {
            Player p = player(i);
            int k = i & 3;
            p.baseX = k < 2 ? w / 2 : w * (k == 2 ? 1 : 3) / 4;
            p.baseY = l / 2 + (i < 4 ? 1 : -1) * (k == 0 ? l / 2 - 200 : k == 1 ? 500 : l / 4);
            p.x = p.energy < 1 ? -4000 : p.baseX;
            p.y = p.baseY;
            p.dir = i < 4 ? 2 : 6;
            p.moving = false;
            p.tackle = 0;
            p.hurt = 0;
            p.state = 0;
            p.resetPose();
        }
        int kicker = kicker(homeKickoff ? 0 : 4);
        player(kicker).x = w / 2;
        player(kicker).y = l / 2 + (homeKickoff ? 200 : 0);
        activePlayer = kicker(0);
        goal = false;
        charging = false;
        powerBarVisible = false;
        heldDir = -1;
        StreetSoccerII.resetDelay = 0;
        ball.holder = -1;
        take(kicker);
        hold(0);
        camera();
        animate(0);
    }

    /**
     * One step of open play, then its animation: the game calls only update while play runs.
     */
    public void update(int delta) {
        if (StreetSoccerII.resetDelay > 0) {
            if (--StreetSoccerII.resetDelay == 0) {
                StreetSoccerII.pendingState = 8;
            }
            advance(delta);
            animate(delta);
            return;
        }
        // Once play resumes after a foul the referee walks off for 3000 ms.
        if (refereeActive) {
            refereeActive = false;
            refereeTimer = 0;
        }
        if (refereeTimer <= 3000) {
            refereeTimer += delta;
            refereeX -= refereeDir * delta;
        }
        for (int i = 0; i < 8; i++) {
            Player p = player(i);
            p.dizzy = Math.max(0, p.dizzy - delta);
            p.slowed = Math.max(0, p.slowed - delta);
            p.boosted = Math.max(0, p.boosted - delta);
            if (p.hurt > 0) {
                p.hurt -= delta;
                if (p.hurt <= 0) {
                    p.state = 0;
                }
            }
            p.moving = false;
        }
        if ((ballHolder < 0 || ballHolder > 3) && homePlayers[activePlayer].tackle <= 0) {
            activePlayer = nearest(0, ball.posX, ball.posY, -1);
        }
        if (charging) {
            powerValue = Math.min(2000, powerValue + delta * 2);
            charging = powerBarVisible = ballHolder == activePlayer;
        }
        int chaser = ballHolder > 3 ? -1 : nearest(4, ball.posX, ball.posY, -1);
        int shiftX = (ball.posX - runLimit / 2) / 3;
        int shiftY = (ball.posY - fieldLength / 2) / 2;
        for (int i = 0; i < 8; i++) {
            Player p = player(i);
            if (p.energy < 1 || p.hurt > 0) {
                continue;
            }
            if (p.keeper) {
                keeper(i, delta);
            } else if (p.tackle > 0) {
                p.tackle -= delta;
                run(p, p.dir, delta, 45);
                tackle(i);
            } else if (i == activePlayer) {
                if (heldDir >= 0) {
                    run(p, steer(p, heldDir), delta, 20);
                }
            } else if (i == ballHolder) {
                // The away holder dribbles at the bottom goal and shoots from its last quarter.
                if (p.y > fieldLength * 3 / 4) {
                    int error = 80 + (8 - stage) * 40;
                    kick(i, angleTo(runLimit / 2 - p.x, fieldLength - p.y) + random(error), 1400 + stage * 60);
                } else {
                    seek(p, runLimit / 2, fieldLength, delta, 14 + stage);
                }
            } else if (i == chaser) {
                seek(p, ball.posX, ball.posY, delta, 14 + stage);
                if (ballHolder > 0 && ballHolder < 4 && ball.cooldown <= 0 && near(p, homePlayers[ballHolder], 500)
                        && StreetSoccerII.nextRandom() % 100 < 4 + stage) {
                    p.dir = dirTo(homePlayers[ballHolder].x - p.x, homePlayers[ballHolder].y - p.y);
                    p.tackle = 400;
                }
            } else {
                seek(p, p.baseX + shiftX, p.baseY + shiftY, delta, i < 4 ? 16 : 12 + stage);
            }
        }
        if (!goal) {
            if (ballHolder >= 0) {
                hold(delta);
            } else {
                // Holding left bends a home kick to the left: Ball's spinRight turns its angle up.
                ball.spinRight = lastTouch < 4 && heldDir >= 3 && heldDir <= 5;
                ball.spinLeft = lastTouch < 4 && (heldDir == 0 || heldDir == 1 || heldDir == 7);
                ball.tick(delta);
                // A fire ball burns for 2500 ms of free play.
                ball.fireTime = Math.max(0, ball.fireTime - delta);
                if (!goal) {
                    loose();
                }
            }
        }
        pickups(delta);
        camera();
        animate(delta);
    }

    /**
     * While the goal scene plays: a free ball still rolls, and the camera follows it.
     */
    public void advance(int delta) {
        if (!goal && ballHolder < 0) {
            ball.tick(delta);
        }
        camera();
    }

    public void animate(int delta) {
        for (int i = 0; i < 4; i++) {
            fxTime[i] += delta;
        }
        // The referee runs to a foul while its message shows and stops 30 px short of it.
        if (refereeActive && (foulX - refereeX) * refereeDir > 600) {
            refereeX += refereeDir * delta * 3;
            refereeAnim += delta;
        } else if (!refereeActive && refereeTimer <= 3000) {
            refereeAnim += delta;
        }
        // The goal scene and the celebration pose the players themselves.
        boolean scene = StreetSoccerII.gameState == 3 || StreetSoccerII.gameState == 4;
        for (int i = 0; i < 8; i++) {
            Player p = player(i);
            if (p.moving) {
                p.anim += delta;
            }
            if (!scene) {
                p.pose();
                if (p.keeper && i == ballHolder) {
                    p.frame = 3;
                }
            }
        }
        for (int k = 0; k < 8; k++) {
            drawOrder[k] = k;
            for (int j = k; j > 0 && player(drawOrder[j - 1]).y > player(k).y; j--) {
                drawOrder[j] = drawOrder[j - 1];
                drawOrder[j - 1] = k;
            }
        }
    }

    private Player player(int i) {
        return i < 4 ? homePlayers[i] : awayPlayers[i - 4];
    }

    /**
     * The first outfield player of the side (base 0 home, 4 away) who is still in the match.
     */
    private int kicker(int base) {
        for (int k = 1; k < 4; k++) {
            if (player(base + k).energy >= 1) {
                return base + k;
            }
        }
        return base + 1;
    }

    /**
     * The fit outfield player of the side nearest to x, y, leaving out skip.
     */
    private int nearest(int base, int x, int y, int skip) {
        int best = kicker(base);
        int bestDistance = Integer.MAX_VALUE;
        for (int k = base + 1; k < base + 4; k++) {
            Player p = player(k);
            int distance = Math.abs(p.x - x) + Math.abs(p.y - y);
            if (k != skip && p.energy >= 1 && p.hurt <= 0 && distance < bestDistance) {
                best = k;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean near(Player a, Player b, int reach) {
        return Math.abs(a.x - b.x) < reach && Math.abs(a.y - b.y) < reach * 3 / 4;
    }

    /**
     * A number in -range..range.
     */
    private static int random(int range) {
        return StreetSoccerII.nextRandom() % (2 * range + 1) - range;
    }

    /**
     * The key direction 0..7 nearest to the world offset dx, dy (y down).
     */
    private static int dirTo(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax > 2 * ay) {
            return dx > 0 ? 0 : 4;
        }
        if (ay > 2 * ax) {
            return dy < 0 ? 2 : 6;
        }
        if (dy < 0) {
            return dx > 0 ? 1 : 3;
        }
        return dx > 0 ? 7 : 5;
    }

    /**
     * The angle (tenths of a degree, steps of 2.5 degrees) that points along dx, dy (y down).
     */
    private static int angleTo(int dx, int dy) {
        int best = 0;
        long top = Long.MIN_VALUE;
        for (int a = 0; a < 3600; a += 25) {
            long dot = (long) cos(a) * dx - (long) sin(a) * dy;
            if (dot > top) {
                top = dot;
                best = a;
            }
        }
        return best;
    }

    /**
     * A dizzy player runs the other way.
     */
    private static int steer(Player p, int dir) {
        return p.dizzy > 0 ? (dir + 4) & 7 : dir;
    }

    /**
     * Runs p along dir at speed tenths of a unit a ms (halved when slowed, 1.5 times when
     * boosted), facing that way, within the walls.
     */
    private void run(Player p, int dir, int delta, int speed) {
        if (p.slowed > 0) {
            speed >>= 1;
        }
        if (p.boosted > 0) {
            speed = speed * 3 / 2;
        }
        int distance = delta * speed / 10;
        p.x = Math.max(200, Math.min(runLimit - 200, p.x + cos(dir * 450) * distance / 1000));
        p.y = Math.max(100, Math.min(fieldLength - 100, p.y - sin(dir * 450) * distance / 1000));
        p.dir = dir;
        p.moving = true;
    }

    private void seek(Player p, int x, int y, int delta, int speed) {
        if (Math.abs(x - p.x) + Math.abs(y - p.y) > 150) {
            run(p, steer(p, dirTo(x - p.x, y - p.y)), delta, speed);
        }
    }

    /**
     * A keeper keeps to his line, following the ball across the goal mouth, and clears a caught
     * ball upfield after 700 ms.
     */
    private void keeper(int i, int delta) {
        Player p = player(i);
        p.dir = i == 0 ? 2 : 6;
        if (ballHolder == i) {
            keeperTime += delta;
            if (keeperTime > 700) {
                kick(i, (i == 0 ? 900 : 2700) + random(300), 1500);
            }
            return;
        }
        int x = Math.max(runLimit / 2 - 1100, Math.min(runLimit / 2 + 1100, ball.posX));
        if (Math.abs(x - p.x) > 100) {
            p.x += (x > p.x ? 1 : -1) * delta * (i == 0 ? 12 : 10 + stage) / 10;
            p.moving = true;
            p.dir = x > p.x ? 0 : 4;
        }
    }

    private void take(int i) {
        ball.setHolder(i);
        ballHolder = i;
        lastTouch = i;
        keeperTime = 0;
        if (i > 0 && i < 4) {
            activePlayer = i;
        }
    }

    /**
     * Keeps the ball at its holder's feet, swinging ahead of him while he runs.
     */
    private void hold(int delta) {
        Player p = player(ballHolder);
        int a = p.dir * 450;
        ball.syncState(delta, a, p.moving ? a : a + 1, p.x, p.y);
    }

    /**
     * Kicks the held ball; a boosted player kicks 1.2 times as hard, so a full kick burns.
     */
    private void kick(int i, int angle, int force) {
        if (player(i).boosted > 0) {
            force = force * 6 / 5;
        }
        ball.kick(angle, force);
        ballHolder = -1;
        lastTouch = i;
    }

    /**
     * The home kick on fire's release, at least a short pass. A shot from the top half whose line
     * meets the top goal mouth scores 100 skill points.
     */
    private void shoot() {
        int a = homePlayers[activePlayer].dir * 450;
        kick(activePlayer, a, Math.max(600, powerValue));
        int s = sin(a);
        if (s > 0 && ball.posY < fieldLength / 2 && powerValue >= 1000
                && Math.abs(ball.posX + cos(a) * ball.posY / s - runLimit / 2) < 1000) {
            award(100, homePlayers[activePlayer]);
        }
    }

    private void award(int points, Player p) {
        skillPoints += points;
        popupValue = points;
        popupX = p.screenX();
        popupY = p.screenY();
        popupTimer = 1500;
    }

    /**
     * A free ball goes to the nearest player who reaches it: outfield players reach 15 px of a low
     * ball, keepers 22 px of any ball slow enough for them. The kicker waits for ball.cooldown.
     * A home player taking a teammate's kick has received a pass: 50 skill points.
     */
    private void loose() {
        int best = -1;
        int bestDistance = 0;
        for (int i = 0; i < 8; i++) {
            Player p = player(i);
            int reach = p.keeper ? 450 : 300;
            int dx = Math.abs(p.x - ball.posX);
            int dy = Math.abs(p.y - ball.posY);
            boolean reachable = p.keeper ? ball.speed < (i == 0 ? 1300 : 900 + stage * 100) : ball.altitude < 100;
            if (p.energy >= 1 && p.hurt <= 0 && reachable && dx < reach && dy < reach
                    && (i != lastTouch || ball.cooldown <= 0) && (best < 0 || dx + dy < bestDistance)) {
                best = i;
                bestDistance = dx + dy;
            }
        }
        if (best >= 0) {
            int from = lastTouch;
            take(best);
            if (best > 0 && best < 4 && from >= 0 && from < 4 && from != best) {
                award(50, homePlayers[best]);
            }
        }
    }

    /**
     * A sliding player hits the first opposing outfield player within reach. Taking the ball
     * off its holder wins it (100 skill points for home), and every third ball won this way
     * starts a duel between the two. Hitting a player without the ball is a foul while the
     * referee watches: the fouled player's side gets the ball and the referee comes over.
     * Either way the tackled player loses 80 energy, though a tackle never puts him out of the
     * match. A fresh holder (ball cooldown still running) cannot be tackled.
     */
    private void tackle(int t) {
        Player p = player(t);
        int base = t < 4 ? 4 : 0;
        for (int v = base + 1; v < base + 4; v++) {
            Player victim = player(v);
            if (victim.energy >= 1 && victim.hurt <= 0 && near(p, victim, 350)
                    && (v != ballHolder || ball.cooldown <= 0)) {
                p.tackle = 0;
                victim.energy = Math.max(1, victim.energy - 80);
                if (v == ballHolder) {
                    victim.hurt = 800;
                    victim.state = 3;
                    take(t);
                    if (t < 4) {
                        award(100, p);
                    }
                    if (++wonTackles % 3 == 0 && StreetSoccerII.pendingState == 0) {
                        duelists[0] = t < 4 ? t : v;
                        duelists[1] = (t < 4 ? v : t) - 4;
                        stop(1);
                    }
                } else if (refereeWatches) {
                    take(v);
                    refereeActive = true;
                    refereeY = victim.y;
                    foulX = victim.x;
                    refereeDir = foulX < runLimit / 2 ? 1 : -1;
                    refereeX = refereeDir == 1 ? -400 : runLimit + 400;
                    refereeAnim = 0;
                    stop(12);
                }
                return;
            }
        }
    }

    /**
     * Asks for a phase that stops open play; keys held now are released under its message.
     */
    private void stop(int phase) {
        StreetSoccerII.pendingState = phase;
        heldDir = -1;
        charging = false;
        powerBarVisible = false;
    }

    /**
     * Every 5 s a pickup appears in a free slot: type 0 dizzy or 1 slowed at any time, type 2
     * boosted only once stage 2 is won (unlockFlags[0], the new power-up). An outfield player who
     * runs over one has that status for 5 s.
     */
    private void pickups(int delta) {
        fxSpawn += delta;
        for (int i = 0; i < 4; i++) {
            if (fxSpawn > 5000 && fxType[i] < 0) {
                fxSpawn = 0;
                fxType[i] = StreetSoccerII.nextRandom() % (StreetSoccerII.unlockFlags[0] != 0 ? 3 : 2);
                fxX[i] = 1000 + StreetSoccerII.nextRandom() % (runLimit - 2000);
                fxY[i] = 2000 + StreetSoccerII.nextRandom() % (fieldLength - 4000);
                fxTime[i] = 0;
            }
            for (int k = 0; k < 8 && fxType[i] >= 0; k++) {
                Player p = player(k);
                if (!p.keeper && p.energy >= 1 && Math.abs(p.x - fxX[i]) < 300 && Math.abs(p.y - fxY[i]) < 300) {
                    if (fxType[i] == 0) {
                        p.dizzy = 5000;
                    } else if (fxType[i] == 1) {
                        p.slowed = 5000;
                    } else {
                        p.boosted = 5000;
                    }
                    fxType[i] = -1;
                }
            }
        }
    }

    /**
     * The camera centres on the ball, within the walls: 16 px beside the side lines, the top wall
     * row above the top goal, and the net below the bottom one.
     */
    private void camera() {
        cameraX = Math.max(-16, Math.min(pitchWidth + 16 - screenWidth, ball.posX / 20 - screenWidth / 2));
        cameraY = Math.max(-96, Math.min(pitchHeight + 48 - screenHeight, ball.posY / 20 - screenHeight / 2));
    }

    public void keyPressed(int key, int gameState) {
        if (gameState == 2) {
            duelKey(key, true);
            return;
        }
        // Fire charges a kick with the ball and slides into a tackle without it.
        Player p = homePlayers[activePlayer];
        if (key == 8 && ballHolder == activePlayer) {
            charging = true;
            powerValue = 0;
            powerBarVisible = true;
        } else if (key == 8 && ballHolder != activePlayer && p.tackle <= 0 && p.hurt <= 0) {
            p.tackle = 400;
        } else if (key >= 0 && key < 8) {
            heldDir = key;
        }
    }

    public void keyReleased(int key, int gameState) {
        if (gameState == 2) {
            duelKey(key, false);
            return;
        }
        if (key == 8 && charging) {
            charging = false;
            powerBarVisible = false;
            if (ballHolder == activePlayer) {
                shoot();
            }
        } else if (key == heldDir) {
            heldDir = -1;
        }
    }

    /**
     * A key of the home duelist: mapKey direction 0..8, pressed or released. Right (6, or 3 and 9)
     * held steps toward the opponent and left (4, or 1 and 7) held steps away; up (2) punches;
     * down (8) held blocks; fire (5) kicks at once, or, once winning stage 0 has unlocked the
     * charge (unlockFlags[2]), held charges and its release kicks. A punch thrown while charging
     * takes the charge instead.
     */
    private void duelKey(int key, boolean pressed) {
        int bit = 0;
        if (key == 0 || key == 1 || key == 7) {
            bit = 1;
        } else if (key == 3 || key == 4 || key == 5) {
            bit = 2;
        } else if (key == 6) {
            bit = 4;
        } else if (key == 8) {
            bit = 8;
            duelFireKey |= pressed;
        } else if (key == 2) {
            duelPunchKey |= pressed;
        }
        if (pressed) {
            duelHeld |= bit;
        } else {
            duelHeld &= ~bit;
        }
    }

    public void startDuel() {
        StreetSoccerII.duelDecided = false;
        duelPower[0] = homePlayers[duelists[0]].energy;
        duelPower[1] = awayPlayers[duelists[1]].energy;
        duelClock = 0;
        for (int side = 0; side < 2; side++) {
            startAction(side, 0);
            duelOffset[side] = 0;
            duelShift[side] = 0;
            duelChargeTime[side] = 0;
            duelStrikeCharge[side] = 0;
            particleCount[side] = 0;
        }
        duelHeld = 0;
        duelPunchKey = false;
        duelFireKey = false;
        duelAiTimer = 1000;
        duelAiMove = 0;
        duelAiSawStrike = false;
        duelFinish = 0;
        // The stretcher scene is drawn around the middle of the view the duel was called in.
        celebrationStartX = (cameraX + (screenWidth >> 1)) * 20;
    }

    /**
     * One duel step. duelOffset is in thousandths of a reach, larger is farther back; the gap
     * between the two duelists' fronts is 2000 + duelOffset[0] + duelOffset[1]. A punch lands
     * within a gap of 700 and a kick within 1100.
     */
    public void updateDuel(int delta) {
        duelClock += delta;
        int action = duelAction[0];
        if (duelPunchKey && (action == 0 || action == 1 || action == 5)) {
            startStrike(0, 3);
        } else if (action == 1 && (duelHeld & 8) == 0) {
            startStrike(0, 4);
        } else if (action == 0 && duelFireKey && StreetSoccerII.unlockFlags[2] == 0) {
            startStrike(0, 4);
        } else if (action == 0 && ((duelHeld & 8) != 0 || duelFireKey) && StreetSoccerII.unlockFlags[2] != 0) {
            startAction(0, 1);
        } else if (action == 0 && (duelHeld & 4) != 0) {
            startAction(0, 5);
        } else if (action == 5 && (duelHeld & 4) == 0) {
            startAction(0, 0);
        }
        duelPunchKey = false;
        duelFireKey = false;
        if (duelAction[0] == 0) {
            if ((duelHeld & 1) != 0) {
                stepDuelist(0, -3 * delta);
            } else if ((duelHeld & 2) != 0) {
                stepDuelist(0, 3 * delta);
            }
        }
        updateAway(delta);
        for (int side = 0; side < 2; side++) {
            switch (duelAction[side]) {
                case 1:
                    duelActionTime[side] += delta;
                    duelChargeTime[side] = Math.min(1500, duelChargeTime[side] + delta);
                    break;
                // The recoil runs duelRecoil from 1500 down to 0 in 500 ms while the body glides
                // back from the quarter reach the hit pushed it.
                case 2:
                    duelRecoil[side] -= 3 * delta;
                    if (duelRecoil[side] <= 0) {
                        duelOffset[side] -= 750;
                        startAction(side, 0);
                    }
                    break;
                // A punch shows pose 6 for 200 ms, then pose 4; it strikes at 100 ms and ends
                // at 400 ms.
                case 3:
                    duelActionTime[side] += delta;
                    duelSwingTime[side] += delta;
                    if (duelActionTime[side] > 200) {
                        duelPose[side] = 4;
                    }
                    if (duelSwingTime[side] >= 100 && duelSwingTime[side] - delta < 100) {
                        strike(side, 700, 80);
                    }
                    if (duelSwingTime[side] >= 400) {
                        startAction(side, 0);
                    }
                    break;
                // A kick strikes at 400 ms and ends at 800 ms.
                case 4:
                    duelActionTime[side] += delta;
                    duelKickTime[side] += delta;
                    if (duelKickTime[side] >= 400 && duelKickTime[side] - delta < 400) {
                        strike(side, 1100, 130);
                    }
                    if (duelKickTime[side] >= 800) {
                        startAction(side, 0);
                    }
                    break;
                case 5:
                    duelActionTime[side] += delta;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The away duelist. It answers each home strike once with a block, with a chance of 10 + 15 *
     * stadium percent, and otherwise chooses every 1000 + 400 * (3 - stadium) ms plus up to 399 ms:
     * farther than a kick it walks in, else it steps back (2 in 10), punches when in punch reach (4
     * in 10) or kicks. From stadium 2 it charges 300 * (stadium - 1) ms before a kick, and its hits
     * do (1 + stadium) / 4 of the home ones' harm.
     */
    private void updateAway(int delta) {
        int action = duelAction[1];
        int gap = 2000 + duelOffset[0] + duelOffset[1];
        boolean striking = duelAction[0] == 3 || duelAction[0] == 4;
        if (!striking) {
            duelAiSawStrike = false;
        } else if (!duelAiSawStrike) {
            duelAiSawStrike = true;
            if (action == 0 && StreetSoccerII.nextRandom() % 100 < 10 + 15 * stadium) {
                startAction(1, 5);
                duelAiTimer = 600;
                return;
            }
        }
        duelAiTimer -= delta;
        if (action == 1) {
            if (duelChargeTime[1] >= 300 * (stadium - 1)) {
                startStrike(1, 4);
            }
            return;
        }
        if (action == 5 && duelAiTimer <= 0) {
            startAction(1, 0);
            duelAiTimer = 200;
        }
        if (action != 0) {
            return;
        }
        if (duelAiMove < 0 && gap <= 600) {
            duelAiMove = 0;
        }
        stepDuelist(1, duelAiMove * 3 * delta);
        if (duelAiTimer > 0) {
            return;
        }
        duelAiTimer = 1000 + 400 * (3 - stadium) + StreetSoccerII.nextRandom() % 400;
        duelAiMove = 0;
        int roll = StreetSoccerII.nextRandom() % 10;
        if (gap > 1100) {
            duelAiMove = -1;
        } else if (roll < 2) {
            duelAiMove = 1;
        } else if (gap <= 700 && roll < 6) {
            startStrike(1, 3);
        } else if (stadium > 1) {
            startAction(1, 1);
        } else {
            startStrike(1, 4);
        }
    }

    /**
     * Starts an action: 0 stand (pose 0), 1 charge (pose 2), 2 recoil (pose 5), 3 punch (pose 6,
     * then 4), 4 kick (pose 3), 5 block (pose 1).
     */
    private void startAction(int side, int action) {
        duelAction[side] = action;
        duelActionTime[side] = 0;
        duelSwingTime[side] = 0;
        duelKickTime[side] = 0;
        duelRecoil[side] = 0;
        duelBlocked[side] = false;
        duelImpact[side] = false;
        duelTrail[side] = false;
        if (action == 0) {
            duelPose[side] = 0;
        } else if (action == 1) {
            duelPose[side] = 2;
            duelChargeTime[side] = 0;
            // The particles wait dead; StreetSoccerII respawns them after 200 ms of charge.
            particleCount[side] = particleLife[side].length;
            for (int p = 0; p < particleCount[side]; p++) {
                particleLife[side][p] = -1;
            }
        } else if (action == 2) {
            duelPose[side] = 5;
            duelRecoil[side] = 1500;
        } else if (action == 3) {
            duelPose[side] = 6;
        } else if (action == 4) {
            duelPose[side] = 3;
        } else {
            duelPose[side] = 1;
        }
    }

    /**
     * A punch (3) or kick (4) that takes the charge of a running charge with it.
     */
    private void startStrike(int side, int action) {
        duelStrikeCharge[side] = 0;
        if (duelAction[side] == 1) {
            duelStrikeCharge[side] = duelChargeTime[side];
        }
        startAction(side, action);
        duelChargeTime[side] = 0;
    }

    /**
     * A strike of side lands when the gap is within range. A full charge doubles its harm. A block
     * lets an eighth through; a hit pushes the other side back a quarter reach into its recoil and
     * gives a home striker a quarter of the harm as points.
     */
    private void strike(int side, int range, int harm) {
        int other = side ^ 1;
        duelTrail[side] = true;
        if (2000 + duelOffset[0] + duelOffset[1] > range) {
            return;
        }
        harm = harm * (1500 + duelStrikeCharge[side]) / 1500;
        if (side == 1) {
            harm = harm * (1 + stadium) / 4;
        }
        if (duelAction[other] == 5) {
            duelBlocked[side] = true;
            duelTrail[side] = false;
            harm >>= 3;
        } else {
            duelImpact[side] = true;
            if (duelAction[other] != 2) {
                duelOffset[other] += 750;
            }
            startAction(other, 2);
            duelChargeTime[other] = 0;
            if (side == 0) {
                popupValue = harm >> 2;
                popupTimer = 1000;
                popupX = cameraX + (screenWidth >> 1);
                popupY = cameraY + (screenHeight >> 1);
                skillPoints += popupValue;
            }
        }
        duelPower[other] = Math.max(0, duelPower[other] - harm);
    }

    /**
     * Moves a duelist by amount thousandths of a reach: at most 500 back (a recoil's 750 more
     * stays in the box) and in until the fronts meet or it reaches the middle.
     */
    private void stepDuelist(int side, int amount) {
        int other = duelOffset[side ^ 1];
        if (duelAction[side ^ 1] == 2) {
            other -= 750;
        }
        int least = Math.max(-2000, -2000 - other);
        duelOffset[side] = Math.max(least, Math.min(500, duelOffset[side] + amount));
    }

    /**
     * Called every step once a side's power is 0, and once after a timeout. The first call writes
     * the powers back as the duelists' energy (the loser's 0 puts it out); once the 3000 ms
     * knockout animation is over it asks for 2 (home won: text 94) or 3 (home lost: text 93).
     */
    public void finishDuel() {
        if (duelFinish == 0) {
            duelFinish = 1;
            homePlayers[duelists[0]].energy = duelPower[0];
            awayPlayers[duelists[1]].energy = duelPower[1];
            StreetSoccerII.suddenDeathWon = duelPower[1] <= 0;
        }
        if (duelFinish == 1 && StreetSoccerII.duelTime > 3000 && (duelPower[0] <= 0 || duelPower[1] <= 0)) {
            duelFinish = 2;
            if (duelPower[1] <= 0) {
                StreetSoccerII.pendingState = 2;
            } else {
                StreetSoccerII.pendingState = 3;
            }
        }
    }

    /**
     * A charge particle from the strike point: drifting forward at 16 to 62 px a second and mostly
     * up, living 500 to 999 ms; larger ones come as the charge grows.
     */
    public void spawnParticle(int side, int p) {
        particleX[side][p] = 0;
        particleY[side][p] = 0;
        particleVx[side][p] = 256 + StreetSoccerII.nextRandom() % 768;
        particleVy[side][p] = 256 - StreetSoccerII.nextRandom() % 1024;
        particleLife[side][p] = 500 + StreetSoccerII.nextRandom() % 500;
        particleType[side][p] = StreetSoccerII.nextRandom() % (1 + Math.min(2, duelChargeTime[side] / 500));
    }
}
