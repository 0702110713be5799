import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Exit ends the MIDlet; alone in its class, since the emulator then shows its launcher.
 */
public class ExitTest {
    @Test
    public void exitStoresThatNoMatchCanBeResumed() {
        Driver d = new Driver();
        d.toGameList();
        d.startQuickMatch();
        d.press(GameMIDlet.SOFT_RIGHT);
        d.run(200);
        assertEquals(0, SaveStore.getSetting(7));
        d.press(Canvas.KEY_NUM2);
        d.press(Canvas.KEY_NUM5);
        SaveStore.settings = null;
        assertEquals(1, SaveStore.getSetting(7));
    }
}
