import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameFlowTest {
    @Test
    public void startShowsSplashThenMainMenu() {
        Driver d = new Driver();
        d.run(1000);
        assertEquals(0, d.intField("splashState"));
        d.press(Canvas.KEY_NUM5);
        assertEquals(1, d.intField("splashState"));
        d.press(Canvas.KEY_NUM5);
        assertEquals(1, SaveStore.screen);
    }
}
