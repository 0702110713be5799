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

    private int screenWidth;
    private int screenHeight;

    public MatchState(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        for (int i = 0; i < 4; i++) {
            homePlayers[i] = new Player();
            awayPlayers[i] = new Player();
        }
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

    public static void handleOutOfBounds(boolean top) {
    }

    public void setup(int stage) {
    }

    public void resetPositions() {
    }

    public void update(int delta) {
    }

    public void advance(int delta) {
    }

    public void animate(int delta) {
    }

    public void keyPressed(int key, int gameState) {
        if (gameState == 2) {
            duelKey(key, true);
            return;
        }
    }

    public void keyReleased(int key, int gameState) {
        if (gameState == 2) {
            duelKey(key, false);
            return;
        }
    }

    /**
     * A key of the home duelist: mapKey direction 0..8, pressed or released.
     */
    private void duelKey(int key, boolean pressed) {
    }

    public void startDuel() {
    }

    public void updateDuel(int delta) {
    }

    public void finishDuel() {
    }

    public void spawnParticle(int side, int p) {
    }
}
