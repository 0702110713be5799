import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound blobs (ids 103..110) that ResourceLoader holds. A machine without an audio
 * device only stays silent.
 */
public class Sound {
    private Player player;
    private boolean enabled = true;
    /**
     * The blob id of the clip asked to play, -1 when none; kept when the device cannot play it.
     */
    int current = -1;

    /**
     * loops -1 repeats forever.
     */
    public void play(int id, int loops) {
        stop();
        if (!enabled) {
            return;
        }
        current = id;
        try {
            byte[] data = ResourceLoader.getBytes(id);
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    public void stop() {
        current = -1;
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
            }
            player = null;
        }
    }

    public void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stop();
        }
    }
}
