/**
 * One player of the match. Positions are in 1/20 px; y is the goal-to-goal axis.
 */
public class Player {
    /**
     * Sheet row per facing direction 0..7 (5 frames a row): 0 up, 1 up-right, 2 right, 3 down,
     * 4 down-right; the left-facing directions 3, 4 and 5 use the right-facing rows flipped.
     * Frames 25 (tackle) and 31 (standing, as the goal scene uses it) come from the rows below.
     */
    private static final int[] ROWS = {2, 1, 0, 1, 2, 4, 3, 4};
    private static final int[] STEPS = {0, 2, 0, 3};

    public int x;
    public int y;
    public int frame;
    public boolean flipped;
    public int energy = 1000;
    public int state;
    public int charge;
    public int dizzy;
    public int slowed;
    public int boosted;
    public boolean keeper;
    public int dir;
    public boolean moving;
    public int anim;
    public int tackle;
    public int hurt;
    public int baseX;
    public int baseY;

    public final int screenX() {
        return x / 20;
    }

    public final int screenY() {
        return y / 20;
    }

    public void resetPose() {
        frame = keeper ? 0 : ROWS[dir] * 5;
        flipped = dir >= 3 && dir <= 5;
    }

    /**
     * The frame for the current movement: a tackle slide, a running step every 150 ms, or standing.
     * A keeper uses frames 1 and 2 to shuffle and 0 to stand.
     */
    public void pose() {
        resetPose();
        if (keeper) {
            if (moving) {
                frame = 1 + anim / 150 % 2;
            }
        } else if (tackle > 0) {
            frame = 25;
        } else if (moving && hurt <= 0) {
            frame += STEPS[anim / 150 % 4];
        }
    }
}
