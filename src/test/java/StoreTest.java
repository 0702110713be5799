/*
 * Checks the store layer directly. HighScores.submit returns the 1-based place a total takes in a
 * three-row table, or 0 when it does not enter. A fresh start writes an 11-byte progress record
 * named ssiisav, and getSetting gives defaults until storeSetting writes a value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The record rules that settings, progress and high scores rest on.
 */
public class StoreTest {
    @Test
    public void tableKeepsTheBestThreeHighestFirstAcrossRestarts() {
        Driver d = new Driver();
        HighScores scores = d.game.highScores;
        assertEquals(0, scores.getScores(0, 0)[0]);
        // 500 takes place 1, 900 goes above it, a second 500 ranks below the equal one at 3, 100
        // misses the full table (900, 500, 500), and 700 takes place 2, pushing one 500 out.
        assertEquals(1, scores.submit(0, new int[]{500}, ""));
        assertEquals(1, scores.submit(0, new int[]{900}, ""));
        assertEquals(3, scores.submit(0, new int[]{500}, ""));
        assertEquals(0, scores.submit(0, new int[]{100}, ""));
        assertEquals(2, scores.submit(0, new int[]{700}, ""));
        HighScores reloaded = new Driver(false).game.highScores;
        assertEquals(900, reloaded.getScores(0, 0)[0]);
        assertEquals(700, reloaded.getScores(0, 1)[0]);
        assertEquals(500, reloaded.getScores(0, 2)[0]);
        // The fourth row reads 0.
        assertEquals(0, reloaded.getScores(0, 3)[0]);
    }

    @Test
    public void missingSaveStartsFreshProgressAndWritesItsElevenBytes() throws Exception {
        Driver d = new Driver();
        // A record that was never written opens as null.
        assertNull(SaveStore.openInput("nothing"));
        DataInputStream in = SaveStore.openInput("ssiisav");
        byte[] record = new byte[11];
        in.readFully(record);
        assertEquals(-1, in.read());
        // The first nine bytes equal the teamUnlocks array below.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, record);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0}, (int[]) d.field("teamUnlocks"));
    }

    @Test
    public void settingsDefaultThenKeepWhatWasStored() {
        new Driver();
        assertEquals(0, SaveStore.getSetting(3));
        assertEquals(1, SaveStore.getSetting(7));
        SaveStore.storeSetting(3, 1);
        // With the in-memory settings dropped, getSetting must read the stored 1 back.
        SaveStore.settings = null;
        assertEquals(1, SaveStore.getSetting(3));
    }
}
