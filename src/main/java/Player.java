/**
 * One player of the match. Positions are in 1/20 px; y is the goal-to-goal axis.
 */
public class Player {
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

    public final int screenX() {
        return x / 20;
    }

    public final int screenY() {
        return y / 20;
    }

    public void resetPose() {
    }
}
