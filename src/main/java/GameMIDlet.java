import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The framework the game plugs into: owns the full-screen canvas, the loop thread and the host's
 * lifecycle, and runs the splash, the framework screens (main menu, high scores, info screen) and
 * the game's own steps through GameCallback.
 */
public abstract class GameMIDlet extends MIDlet implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Key codes of the left and right soft keys.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    public Sound sound;
    public HighScores highScores;
    public MainMenu mainMenu;
    public InfoScreen infoScreen;
    public SoftKeys softKeys;

    final Canvas canvas;
    private final GameCallback game;
    private volatile boolean running;
    private boolean started;
    private boolean splash = true;
    private boolean showPending;
    private long startTime;
    private long lastTime;
    /**
     * Key events queued by the host's event thread, run by the loop thread: pairs of pressed
     * (1 or 0) and key code.
     */
    private final int[] events = new int[64];
    private int eventCount;

    protected GameMIDlet() {
        canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        ResourceLoader.load();
        SaveStore.scoreServer = getAppProperty("Score-Server");
        SaveStore.onlineAvailable = SaveStore.scoreServer != null;
        game = (GameCallback) this;
        sound = new Sound();
        highScores = new HighScores(game);
        mainMenu = new MainMenu(this);
        infoScreen = new InfoScreen(this);
        softKeys = new SoftKeys();
        startTime = System.currentTimeMillis();
    }

    protected abstract void onStart();

    protected abstract void onPause();

    protected abstract void onDestroy();

    protected abstract void loadGame();

    protected abstract void saveGame();

    protected abstract void resetToMenu();

    protected abstract boolean updateSplash(int delta, int now);

    protected abstract void paintSplash(Graphics graphics);

    protected abstract void updateSound();

    protected abstract void updateBackground(int delta, int time);

    protected abstract void paintBackground(Graphics graphics);

    protected void startApp() {
        begin();
        Display.getDisplay(this).setCurrent(canvas);
        if (!running) {
            running = true;
            resetClock();
            new Thread(this).start();
        }
    }

    /**
     * The first start's part of startApp, without the loop thread.
     */
    final void begin() {
        if (!started) {
            started = true;
            // No match can be resumed when the program starts.
            SaveStore.storeSetting(7, 1);
            onStart();
        }
    }

    protected void pauseApp() {
        running = false;
        onPause();
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        sound.stop();
        saveGame();
        onDestroy();
    }

    /**
     * Ends the MIDlet as the main menu's Exit does.
     */
    final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            int delta = (int) (now - lastTime);
            lastTime = now;
            step(delta, (int) (now - startTime));
            flushPaint();
            long spent = System.currentTimeMillis() - now;
            try {
                Thread.sleep(Math.max(5, 40 - spent));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One turn of the loop: queued keys, then the splash, the open framework screen or the game.
     */
    final void step(int delta, int now) {
        runEvents();
        if (splash) {
            if (!updateSplash(delta, now)) {
                splash = false;
                // The splash cleared the game's sound flag, so this starts the menu music.
                updateSound();
                mainMenu.show(2);
            }
        } else if (SaveStore.screen != 0) {
            updateBackground(delta, now);
        } else {
            if (showPending) {
                showPending = false;
                game.onShow();
            }
            game.update(delta, now);
            game.processPendingAction();
        }
    }

    /**
     * Closes the open framework screen: back to the screen it was opened from, or to the game with
     * the given result, which onShow then reads.
     */
    final void closeScreen(int result) {
        if (SaveStore.previousScreen != 0) {
            SaveStore.screen = SaveStore.previousScreen;
            SaveStore.previousScreen = 0;
        } else {
            SaveStore.result = result;
            SaveStore.screen = 0;
            showPending = true;
        }
        SaveStore.forceRepaint = true;
    }

    /**
     * Paints now, while loading blocks the loop.
     */
    public final void flushPaint() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * The next step's delta starts now.
     */
    public final void resetClock() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * Fire, 5 or either soft key: what closes the high-score and info screens.
     */
    static boolean isCloseKey(int keyCode, int action) {
        return keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT;
    }

    final void queueKey(boolean pressed, int keyCode) {
        synchronized (events) {
            if (eventCount < events.length) {
                events[eventCount++] = pressed ? 1 : 0;
                events[eventCount++] = keyCode;
            }
        }
    }

    private void runEvents() {
        int[] copy;
        int count;
        synchronized (events) {
            count = eventCount;
            copy = new int[count];
            System.arraycopy(events, 0, copy, 0, count);
            eventCount = 0;
        }
        for (int i = 0; i < count; i += 2) {
            boolean pressed = copy[i] == 1;
            int keyCode = copy[i + 1];
            int action = 0;
            try {
                action = canvas.getGameAction(keyCode);
            } catch (Exception e) {
            }
            if (splash) {
                if (pressed) {
                    game.keyPressed(keyCode, action);
                }
            } else if (SaveStore.screen == 1) {
                if (pressed) {
                    mainMenu.keyPressed(keyCode, action);
                }
            } else if (SaveStore.screen == 2) {
                if (pressed) {
                    highScores.keyPressed(this, keyCode, action);
                }
            } else if (SaveStore.screen == 6) {
                if (pressed) {
                    infoScreen.keyPressed(keyCode, action);
                }
            } else if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
                Command command = softKeys.get(keyCode == SOFT_LEFT);
                if (pressed && command != null) {
                    game.commandAction(command);
                }
            } else if (pressed) {
                game.keyPressed(keyCode, action);
            } else {
                game.keyReleased(keyCode, action);
            }
        }
    }

    final void paint(Graphics graphics) {
        if (splash) {
            paintSplash(graphics);
            return;
        }
        boolean full = SaveStore.forceRepaint;
        SaveStore.forceRepaint = false;
        if (SaveStore.screen != 0) {
            paintBackground(graphics);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (SaveStore.screen == 1) {
                mainMenu.paint(graphics);
            } else if (SaveStore.screen == 2) {
                highScores.paint(graphics);
            } else if (SaveStore.screen == 6) {
                infoScreen.paint(graphics);
            }
            return;
        }
        game.paintFrame(graphics, full);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        softKeys.paint(graphics);
    }

    private final class GameCanvas extends Canvas {
        protected void paint(Graphics graphics) {
            GameMIDlet.this.paint(graphics);
        }

        protected void keyPressed(int keyCode) {
            queueKey(true, keyCode);
        }

        protected void keyReleased(int keyCode) {
            queueKey(false, keyCode);
        }

        protected void showNotify() {
            SaveStore.forceRepaint = true;
        }
    }
}
