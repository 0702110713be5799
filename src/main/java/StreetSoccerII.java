/*
 * Runs a street-football game: a timed splash, menus with a campaign map, paged text boxes and an
 * ending, a loading bar, and the match with duels, goal and celebration scenes. gameMode picks the
 * layer, and menuState, gameState and scrollDir pick the screen within it. A match scene is
 * requested through pendingState, applied on the next update and copied to lastState; when the
 * player pages past its message, commandAction sets stateReady and confirmState picks the next
 * scene. Progress lives in teamUnlocks (0 locked, 1 open, 2 won), saved with two one-time flags in
 * an 11-byte record.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StreetSoccerII extends GameMIDlet implements GameCallback {
    /**
     * Set by onPause and cleared by updateSound and at the start of startMatch. While it is set,
     * the loading screen is filled black and the splash leaves soundEnabled as it is.
     */
    private boolean paused = false;
    /**
     * Milliseconds the goal scene runs before update resumes play on its own with a kick-off.
     */
    public static final int SCENE_TIMEOUT = 5000;
    /**
     * Returned unchanged by getKeyTable.
     */
    static final int[][] KEY_TABLE = new int[][]{{2, 3}};
    /**
     * paintHud redraws the top bar only when this reaches 500 and then zeroes it, so the clock and
     * score refresh about twice a second. Code that changes what the bar shows sets it to 500 or
     * 501 to force the next redraw.
     */
    private int hudRefreshTimer = 501;
    /**
     * Clock digits derived in paintHud from the time left in the period.
     */
    private int clockSeconds;
    private int clockMinutes;
    /**
     * Match and menu text boxes ignore page presses until textTimer passes this many milliseconds.
     * Half of it is the opening time used by paintTextBox and the wait before a queued voice
     * plays.
     */
    public static final int TEXT_DELAY = 800;
    /**
     * Paging sets textTimer to this value, so the next page press is accepted after roughly
     * another 400 ms rather than the full delay.
     */
    public static final int TEXT_STEP_DELAY = 400;
    /**
     * -1 means no splash is running and also tells keyPressed that normal input is live; 0 shows
     * the first image and 1 the title over the animated background.
     */
    private int splashState = -1;
    /**
     * Absolute time, in the clock passed to updateSplash, at which the current splash step ends.
     */
    private int splashTimer = -1;
    /**
     * Any key during the splash sets this, cutting the current step short.
     */
    private boolean skipRequested = false;
    private Image introImage;
    private Image titleImage;
    /**
     * Tracks whether setting 3 was 0 when updateSound last ran; updateSound restarts sound 103
     * when this turns from false to true.
     */
    private boolean soundEnabled = true;
    private boolean introActive = false;
    /**
     * Request handled by processPendingAction: 1 and 2 show mainMenu with that argument, 3 the
     * score screen, 5 the info screen with the best score, 0 nothing. paintFrame skips redrawing
     * menu content while it is 5.
     */
    private int pendingAction = 0;
    private Command menuCommand;
    private Command backCommand;
    private Command selectCommand;
    private Command settingsCommand;
    private Command okCommand;
    private Command bestScoreCommand;
    private Command exitCommand;
    private Command continueCommand;
    private Image menuImage;
    /**
     * Menu screen: 0 main menu, 3 map, 4 stage intro text, 8 results, 9 a text screen with its own
     * key rules, 11 the ending, 12 a prompt that acts only while SaveStore.onlineAvailable is set.
     */
    private int menuState;
    /**
     * Top-level layer: 1 menus, 2 match, 4 loading bar. Values 3 and 0 leave update and paintFrame
     * idle; they are set before handing over to another screen and by onStart.
     */
    private int gameMode;
    /**
     * Layer that was active before beginLoading; the loading screen paints the match behind its
     * bar only when this is 2.
     */
    private int previousMode;
    /**
     * Match phase: 0 a message box over the animating field, 1 live play, 2 a duel, 3 the
     * celebration scene, 4 the goal scene.
     */
    public static int gameState;
    private int menuIndex;
    /**
     * True for a campaign match started from the map, false for a quick match; only campaign
     * matches change teamUnlocks or lead back to the map.
     */
    private boolean newGame;
    /**
     * 1 until the map help text has been shown once; saved with progress and set again by
     * resetProgress.
     */
    private byte mapHelpPending;
    private static Font titleFont;
    private static Font bodyFont;
    private static Font bigFont;
    /**
     * Height of the menu title bar, fixed by initMetrics.
     */
    private static int titleBarHeight;
    private static int titleFontHeight;
    private static int bodyFontHeight;
    /**
     * Text box rectangle computed by showText and shared by MenuView and paintTextBox.
     */
    private static int textBoxX;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxHeight;
    /**
     * Arguments filled into the formatted strings that showText loads; showResults uses nine slots
     * and the knockout message one.
     */
    private String[] messageArgs;
    /**
     * Width of one cell in the five-column player sheets.
     */
    private int cellWidth;
    /**
     * Height of one cell in the player sheets, also used as the distance score popups rise.
     */
    public static int cellHeight;
    private static String[] optionNames;
    private static String[] teamNames;
    /**
     * Wrapped lines of each menu item; the array has room for nine items.
     */
    private String[][] wrappedItems;
    /**
     * Item count and the most wrapped lines of any item, which sets the row height in paintMenu.
     */
    private int itemCount;
    private int maxItemLines;
    /**
     * Set when the menu or match message needs a full redraw; the painters clear it after drawing
     * the static parts.
     */
    boolean repaintNeeded;
    /**
     * Direction and fire flags set by keyPressed for menus and message boxes; handleMenuCommand
     * and commandAction read them and clear them so each press acts once.
     */
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyLeft;
    private boolean keyRight;
    private boolean keyFire;
    /**
     * One flag per asset group for loadAssets; groups 0, 3 and 4 check it, while groups 6 and 7
     * load again on every call.
     */
    private boolean[] assetsLoaded = new boolean[10];
    private Image runnerSheet;
    private Image bannerImage;
    private Image boardImage;
    private Image scrollArrowsImage;
    private Image stadiumImage;
    private Image waveImage;
    private Image waterImage;
    private Image mapCursorImage;
    private Image homeSheet;
    private Image homeHurtSheet;
    private Image awaySheetA;
    private Image awayHurtSheetA;
    private Image awaySheetB;
    private Image awayHurtSheetB;
    private Image awaySheetC;
    private Image awayHurtSheetC;
    private Image speakerImage;
    private Image victoryImage;
    private Image keeperSheet;
    private Image refereeSheet;
    private Image particleImageSmall;
    private Image particleImageMedium;
    private Image particleImageLarge;
    private Image kickEffectImage;
    private Image tackleEffectImage;
    private Image impactImage;
    private Image trailImage;
    private Image trailLongImage;
    private Image smallDigitsImage;
    private Image bigDigitsImage;
    private Image hudBarImage;
    private Image shadowImage;
    private Image enemyShadowImage;
    private Image textureImage;
    private Image[] duelBodyImages;
    private Image[] awayArmAltImages;
    private Image[] homeArmImages;
    private Image[] awayArmImages;
    private Image[] homeArmAltImages;
    private Image[] duelOverlayImages;
    private Image powerBarImage;
    private Image crowdImage;
    private Image[] ballFrames;
    private Image sparkImage;
    private Image markerImage;
    private Image groundTileA;
    private Image groundTileB;
    private Image groundTileC;
    private Image sideTileA;
    private Image sideTileB;
    private Image sideTileC;
    private Image wallImageA;
    private Image wallImageB;
    private Image wallImageC;
    private Image leftWallA;
    private Image leftWallB;
    private Image leftWallC;
    private Image rightWallA;
    private Image rightWallB;
    private Image rightWallC;
    private Image goalNetImage;
    private Image goalImage;
    private Image goalPostImage;
    private Image propImage20;
    private Image propImage15;
    private Image propImage14;
    private Image propImage10;
    private Image propImage11;
    private Image propImage12;
    private Image propImage16;
    private Image propImage17;
    private Image propImage18;
    /**
     * Effect sprite sheet cut into three columns of frames and three rows, one row per effect
     * type.
     */
    public static Image fxSheet;
    private Image statusIcons;
    private Image centerCircleImage;
    /**
     * Set once loadMatchAssets has run, after which it returns at once and startMatch plans eight
     * fewer loading steps.
     */
    private boolean matchAssetsLoaded = false;
    /**
     * Milliseconds of live play in the current period; a period ends after 90000.
     */
    private int matchTime;
    /**
     * Milliseconds on the ending screen, driving its fade-in and glow.
     */
    private int endingTimer;
    /**
     * Milliseconds since the celebration scene began; the scene changes behaviour at 2000, 3000
     * and 8000.
     */
    private int celebrationTime;
    /**
     * Celebration start position in twentieths of a pixel, which paintMatch divides back by 20.
     */
    public static int celebrationX;
    /**
     * Milliseconds of running after the celebration's third second; paintMatch turns it into
     * pixels by dividing by 20.
     */
    public static int celebrationRun;
    /**
     * Milliseconds since the goal scene began.
     */
    private int goalTime;
    /**
     * Collects frame times in match mode so the match only steps once more than 50 ms have built
     * up.
     */
    private int frameAccumulator;
    /**
     * Title split into lines that fit 90% of the screen width; with more than one line the title
     * scrolls through them.
     */
    private String[] titleLines;
    /**
     * Milliseconds into the title cycle, 1000 per line; paintTitle holds a line for the first half
     * of its second and scrolls during the second half.
     */
    private int titleScroll;
    /**
     * Menu slide direction: 0 idle, 1 forward, 2 back, 4 a slide started by showMainMenu or
     * onShow. Any value other than 0 blocks menu input and runs the transition in updateMenu.
     */
    private int scrollDir;
    /**
     * Set to 1 by commandAction when the last page of a match message is passed; confirmState acts
     * on it once and clears it.
     */
    private int stateReady;
    /**
     * Scene requested for the next match update, 0 for none; update applies it, copies it to
     * lastState and clears it.
     */
    public static int pendingState;
    /**
     * Match steps left after the ball crossed a goal line before the goal scene is requested.
     */
    public static int resetDelay;
    /**
     * Last scene applied; confirmState reads it to pick what follows the message just closed, and
     * paintMatch reads it to tell duel messages apart.
     */
    public static int lastState;
    private boolean textBoxHidden;
    /**
     * Menu slide state: the position runs from 0 past 512 and back, 512 meaning the content is
     * fully out of view. The fixed value carries 15 fraction bits, so 16777216 is position 512.
     */
    private boolean transitionClosing;
    private int transitionPos;
    private int transitionPosFixed;
    private int transitionAccel;
    private int transitionVelocity;
    /**
     * Map node positions for the nine stages, both axes taken as percentages of the board width.
     */
    private static int[] mapNodeX;
    private static int[] mapNodeY;
    /**
     * Current stage, 0 to 8; it picks the map node, the opponent sheet and the kick-off voice.
     */
    public static int selectedTeam;
    /**
     * True while a match is in progress, including while another screen is shown over it.
     */
    private boolean matchRunning;
    /**
     * Milliseconds of the map's win animation, capped at 1536; paintMap waits 512 of them and then
     * grows the new path over 1024.
     */
    private int pathProgress;
    /**
     * Grows to 512 once the win animation is over; paintMap shrinks the cursor ring and lifts the
     * arrows as it rises.
     */
    private int cursorPulse;
    /**
     * Cycles from 0 to 512 and drives the bounce of the map cursor arrows.
     */
    private int cursorBounce;
    private int blinkTimer;
    /**
     * When set, drawPath draws only the fraction pathProgress/1024 of a segment.
     */
    private boolean animatePath;
    /**
     * True after a campaign win that opened a new stage; it blocks map selection until the path
     * animation ends.
     */
    private boolean justWon;
    /**
     * Loading bar progress: advanceLoading counts loadingStep up towards loadingSteps.
     */
    private int loadingStep;
    private int loadingSteps;
    /**
     * Arm frame and offsets produced by setArmPose for the duel figure being drawn.
     */
    private int armFrame;
    private int armOffsetX;
    private int armOffsetY;
    /**
     * Height of the match HUD strip; match drawing is clipped to start below it.
     */
    private static int hudTop;
    /**
     * Flags recomputed by updateUnlocks before each match; showResults shows an unlock notice only
     * while the matching flag is 0.
     */
    public static int[] unlockFlags;
    /**
     * When set, match messages skip sound 108 and beginLoading keeps the soft keys; set when a
     * match resumes and cleared when live play or a new match starts.
     */
    private boolean quietMessages;
    /**
     * Last match message id, shown again when a match resumes.
     */
    private int messageId;
    /**
     * Per-stage progress: 0 locked, 1 open, 2 won; saved as the first nine bytes of the record.
     */
    private int[] teamUnlocks;
    /**
     * 1 while the help text covers the map, 0 when the map itself takes input.
     */
    private byte mapPhase;
    /**
     * 1 once the ending has played; saved so it plays only once.
     */
    private byte endingSeen;
    /**
     * Set in onStart; until then loadGame and saveGame do nothing.
     */
    private boolean storageReady;
    private static Random random;
    /**
     * Sine over 256 steps of a full turn, scaled to about ±1000; filled by initMetrics.
     */
    public static int[] sinTable;
    /**
     * Width of the first duel body frame, used for duel spacing.
     */
    public static int duelBodyWidth;
    private int duelArmWidth;
    /**
     * Milliseconds since the duel was decided, driving the knockback, the spinning fan and the
     * closing of the panel.
     */
    public static int duelTime;
    public boolean celebrationStarted;
    /**
     * True until the first kick-off message of a match has been shown.
     */
    private boolean firstKickoff;
    /**
     * Set when a match ends level after extra time and goes to a deciding duel.
     */
    private boolean suddenDeath;
    public static boolean suddenDeathWon;
    /**
     * Space reserved at the bottom of menus for the soft key labels.
     */
    private int commandBarHeight;
    public MatchState match;
    public boolean extraTime;
    /**
     * Camera position saved when a duel starts, restored to draw the duel and celebration
     * backdrops.
     */
    private int savedCameraY;
    private int savedCameraX;
    /**
     * One-shot flag that makes showMatchMessage keep textTimer, so a message shown again on resume
     * does not replay its opening.
     */
    private boolean keepTextTimer;
    /**
     * Milliseconds the current text box has been shown, also used to delay queued voices.
     */
    private int textTimer;
    /**
     * Loading steps of a first match besides the first: five more advances in startMatch plus the
     * eight in loadMatchAssets.
     */
    private int loadingStepsBase;
    /**
     * Set once a duel has a loser, which stops the duel timeout.
     */
    public static boolean duelDecided;
    /**
     * Top-left of the crowd picture, centred on the screen by loadMatchAssets.
     */
    private int crowdX;
    private int crowdY;
    /**
     * Set when leaving for the score screen from menu state 9, so onShow finishes the match on
     * return.
     */
    private boolean returnFromScores;
    /**
     * paintMatch draws nothing until update has run in match mode.
     */
    private boolean matchVisible;
    /**
     * Time since the speaker face last changed; paintTextBox picks a new random face every 200 ms.
     */
    private int speakerTimer;
    /**
     * Five moving sprites for the menu background, positions in 16.16 fixed point with speeds per
     * millisecond.
     */
    private int[] cloudX;
    private int[] cloudY;
    private int[] cloudVx;
    private int[] cloudVy;
    private int[] cloudAngle;
    /**
     * Milliseconds of background animation, driving the stadium scroll and the wobble of the
     * sprites.
     */
    private int scrollTime;
    /**
     * Voice waiting to play once textTimer reaches half of TEXT_DELAY: 1 the kick-off voice for
     * the stage's group, 2 the duel voice, 0 none.
     */
    private int pendingVoice;
    /**
     * Voice last queued, queued again when a match resumes.
     */
    private int lastVoice;
    /**
     * pendingAction value handled last; onShow checks it to recognise a return from the info
     * screen.
     */
    private int lastAction;
    private boolean endingStarted;
    /**
     * Milliseconds into the outro of a timed-out duel.
     */
    public static int duelOutroTime;
    /**
     * Duels announced so far; the first three get text 91 and later ones 92.
     */
    private int duelCount;
    /**
     * Speaker face frame, one of four in a two-by-two sheet; speakerTime restarts with each text
     * so the face rests after five seconds.
     */
    private int speakerFrame;
    private int speakerTime;
    /**
     * When 1, an extra overlay is drawn over side 1 in the duel.
     */
    public static int duelOverlay;
    private boolean textsLoaded;
    /**
     * Set when the ending leads to the prompt, so a return from another screen can show the prompt
     * again.
     */
    private boolean onlinePending;
    private boolean endingSoundPlayed = false;
    /**
     * The loading screen paints its backdrop once and then only redraws the bar.
     */
    private boolean loadingBackdropDrawn;
    /**
     * False when string 104 is "n"; the goal scene then shows crowdText instead of the crowd
     * sprites.
     */
    private boolean crowdGraphics;
    private String crowdText;

    static {
        buildCrcTable();
        // One generator shared by nextRandom and so by every random choice in the class.
        random = new Random();
    }

    public StreetSoccerII() {
        // The match model is sized to the screen before any assets load.
        match = new MatchState(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // Group 7 must load before initMetrics because it creates the fonts and the sine table
        // that initMetrics fills; group 0 creates wrappedItems, which setMenuItems later writes
        // into.
        loadAssets(6);
        loadAssets(7);
        loadAssets(1);
        loadAssets(0);
        initMetrics();
        menuImage = ResourceLoader.getImage(2);
    }

    /**
     * Stores 1 in setting 7, the same value processPendingAction stores whenever no match is
     * running.
     */
    protected final void onDestroy() {
        SaveStore.storeSetting(7, 1);
    }

    /**
     * Stops sound and queues pendingAction 2 so the next processPendingAction shows the main menu
     * screen; paused makes the next updateSound skip restarting sound 103.
     */
    protected final void onPause() {
        paused = true;
        sound.stop();
        pendingAction = 2;
    }

    /**
     * Reads the 11-byte save: nine stage states, then mapHelpPending, then endingSeen, in the same
     * order saveGame writes them. A missing record resets progress, and resetProgress writes a
     * fresh record. Any exception is swallowed, and values read before it stay in place.
     */
    protected final void loadGame() {
        if (storageReady) {
            try {
                DataInputStream stream;
                if ((stream = SaveStore.openInput("ssiisav")) == null) {
                    resetProgress();
                } else {
                    for (int i = 0; i < 9; i++) {
                        teamUnlocks[i] = stream.readByte();
                    }
                    mapHelpPending = stream.readByte();
                    endingSeen = stream.readByte();
                    stream.close();
                    SaveStore.close();
                }
                return;
            } catch (Exception e1) {
                return;
            }
        }
    }

    /**
     * Writes the same 11 bytes loadGame reads, in the same order: nine stage states, the help
     * flag, the ending flag. It does nothing before onStart, and an exception ends the write
     * silently.
     */
    protected final void saveGame() {
        if (storageReady) {
            try {
                DataOutputStream stream = SaveStore.openOutput("ssiisav");
                for (int i = 0; i < 9; i++) {
                    stream.writeByte(teamUnlocks[i]);
                }
                stream.writeByte(mapHelpPending);
                stream.writeByte(endingSeen);
                stream.close();
                SaveStore.close();
                return;
            } catch (Exception e1) {
                return;
            }
        }
    }

    /**
     * Marks the menu layer as the previous mode, so a following loading screen paints the plain
     * background behind its bar.
     */
    protected final void resetToMenu() {
        previousMode = 3;
    }

    /**
     * storageReady must be set before loadGame, which otherwise returns without reading.
     */
    protected final void onStart() {
        storageReady = true;
        loadGame();
        gameMode = 3;
    }

    /**
     * Advances the splash and returns false once it is over. The first call arms a 2000 ms
     * deadline for the first image; when it passes or a key is pressed, the title step runs for
     * 5000 ms over the animated background, then the state returns to -1. With now = 1000 the
     * first image stays until 3000 and the title until 8000, unless keys cut either short.
     */
    protected final boolean updateSplash(int delta, int now) {
        boolean running = true;
        if (splashState == -1) {
            splashTimer = now + 2000;
            splashState = 0;
            introActive = true;
        }
        if (splashState == 0) {
            if (splashTimer < now || skipRequested) {
                splashTimer = now + 5000;
                splashState = 1;
                skipRequested = false;
                // When sound is on in the settings, soundEnabled is cleared here so the next
                // updateSound sees it switch on and starts sound 103.
                if (SaveStore.getSetting(3) == 0 && !paused) {
                    soundEnabled = false;
                }
            }
            introActive = true;
        }
        if (splashState == 1) {
            updateBackground(delta, now);
            if (splashTimer < now || skipRequested) {
                splashState = -1;
                running = false;
                skipRequested = false;
            }
        }
        return running;
    }

    /**
     * The first step fills the screen white with the first image centred; the title step draws the
     * background and then the title image or, without one, string 103 with a "2" below it in
     * outlined text.
     */
    protected final void paintSplash(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (introActive) {
            if (splashState == 0) {
                graphics.setColor(-1);
                graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                if (introImage != null) {
                    graphics.drawImage(introImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (splashState == 1) {
                paintBackground(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (titleImage != null) {
                    graphics.drawImage(titleImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.setColor(16777215);
                    graphics.setFont(titleFont);
                    drawOutlinedText(graphics, ResourceLoader.getString(103), screenWidth >> 1,
                            (screenHeight >> 1) - titleFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                    drawOutlinedText(graphics, "2", screenWidth >> 1,
                            (screenHeight >> 1) - titleFont.getHeight() + titleFont.getHeight() * 4 / 3,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
            introActive = true;
        }
    }

    /**
     * Loads one group of images by resource id and sets up the arrays and sizes that depend on
     * them.
     */
    private void loadAssets(int group) {
        switch (group) {
            case 0:
                if (!assetsLoaded[0]) {
                    boardImage = ResourceLoader.getImage(6);
                    mapCursorImage = ResourceLoader.getImage(10);
                    victoryImage = ResourceLoader.getImage(75);
                    wrappedItems = new String[9][];
                    assetsLoaded[0] = true;
                    return;
                }
                break;
            case 3:
                if (!assetsLoaded[3]) {
                    homeSheet = ResourceLoader.getImage(12);
                    awaySheetA = ResourceLoader.getImage(14);
                    homeHurtSheet = ResourceLoader.getImage(13);
                    awayHurtSheetA = ResourceLoader.getImage(15);
                    awaySheetC = ResourceLoader.getImage(18);
                    awayHurtSheetC = ResourceLoader.getImage(19);
                    awaySheetB = ResourceLoader.getImage(16);
                    awayHurtSheetB = ResourceLoader.getImage(17);
                    // Player sheets hold five frames per row, so cellWidth is a fifth of the sheet
                    // width.
                    cellWidth = homeSheet.getWidth() / 5;
                    // The row height is a seventh of the sheet, so frames 0 to 34 are addressable.
                    cellHeight = homeSheet.getHeight() / 7;
                    keeperSheet = ResourceLoader.getImage(20);
                    shadowImage = ResourceLoader.getImage(57);
                    enemyShadowImage = ResourceLoader.getImage(67);
                    runnerSheet = ResourceLoader.getImage(65);
                    bannerImage = ResourceLoader.getImage(68);
                    assetsLoaded[3] = true;
                    return;
                }
                break;
            case 4:
                if (!assetsLoaded[4]) {
                    homeArmImages = new Image[2];
                    homeArmImages[0] = ResourceLoader.getImage(42);
                    homeArmImages[1] = ResourceLoader.getImage(43);
                    awayArmImages = new Image[2];
                    awayArmImages[0] = ResourceLoader.getImage(44);
                    awayArmImages[1] = ResourceLoader.getImage(45);
                    awayArmAltImages = new Image[2];
                    awayArmAltImages[0] = ResourceLoader.getImage(40);
                    awayArmAltImages[1] = ResourceLoader.getImage(41);
                    homeArmAltImages = new Image[2];
                    homeArmAltImages[0] = ResourceLoader.getImage(46);
                    homeArmAltImages[1] = ResourceLoader.getImage(47);
                    duelBodyImages = new Image[7];
                    duelBodyImages[0] = ResourceLoader.getImage(33);
                    duelBodyImages[1] = ResourceLoader.getImage(34);
                    duelBodyImages[2] = ResourceLoader.getImage(35);
                    duelBodyImages[3] = ResourceLoader.getImage(36);
                    duelBodyImages[4] = ResourceLoader.getImage(37);
                    duelBodyImages[5] = ResourceLoader.getImage(38);
                    duelBodyImages[6] = ResourceLoader.getImage(39);
                    duelOverlayImages = new Image[7];
                    duelOverlayImages[0] = ResourceLoader.getImage(48);
                    duelOverlayImages[1] = ResourceLoader.getImage(49);
                    duelOverlayImages[2] = ResourceLoader.getImage(50);
                    duelOverlayImages[3] = ResourceLoader.getImage(51);
                    duelOverlayImages[4] = ResourceLoader.getImage(52);
                    duelOverlayImages[5] = ResourceLoader.getImage(53);
                    duelOverlayImages[6] = ResourceLoader.getImage(54);
                    // Duel spacing is derived from the first body frame, and duelArmWidth is half
                    // the width of frame 2.
                    duelBodyWidth = duelBodyImages[0].getWidth();
                    duelArmWidth = duelBodyImages[2].getWidth() / 2;
                }
                // Both blocks test the flag before it is set below, so both run on the first call
                // and neither on later ones.
                if (!assetsLoaded[4]) {
                    particleImageSmall = ResourceLoader.getImage(27);
                    trailImage = ResourceLoader.getImage(25);
                    particleImageMedium = ResourceLoader.getImage(28);
                    particleImageLarge = ResourceLoader.getImage(29);
                    kickEffectImage = ResourceLoader.getImage(30);
                    tackleEffectImage = ResourceLoader.getImage(31);
                    impactImage = ResourceLoader.getImage(32);
                    trailLongImage = ResourceLoader.getImage(26);
                }
                assetsLoaded[4] = true;
                return;
            case 6:
                introImage = ResourceLoader.getImage(3);
                titleImage = ResourceLoader.getImage(5);
                return;
            case 7:
                // Group 7 replaces the progress arrays on every call; the constructor runs it
                // before loadGame fills them.
                unlockFlags = new int[3];
                teamUnlocks = new int[9];
                titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                bodyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                scrollArrowsImage = ResourceLoader.getImage(1);
                stadiumImage = ResourceLoader.getImage(7);
                textureImage = ResourceLoader.getImage(58);
                speakerImage = ResourceLoader.getImage(76);
                waveImage = ResourceLoader.getImage(9);
                waterImage = ResourceLoader.getImage(8);
                cloudX = new int[5];
                cloudY = new int[5];
                cloudVx = new int[5];
                cloudVy = new int[5];
                cloudAngle = new int[5];
                // Allocated here and filled by initMetrics.
                sinTable = new int[256];
                break;
            default:
                break;
        }
    }

    /**
     * Derives layout sizes from the fonts and the stadium image, and fills the sine table.
     */
    private void initMetrics() {
        titleFontHeight = titleFont.getHeight();
        // The title bar is a fifth of the stadium image height but at least the font height plus
        // 2: an image 100 high with a 16-pixel font gives 20, with a 19-pixel font 21.
        if (stadiumImage == null) {
            titleBarHeight = titleFontHeight * 2;
        } else {
            titleBarHeight = stadiumImage.getHeight() / 5;
            if (titleBarHeight < titleFontHeight + 2) {
                titleBarHeight = titleFontHeight + 2;
            }
        }
        // Font.getSize returns the size constant rather than pixels, so this is SIZE_SMALL, which
        // is 8, plus 16, giving 24.
        commandBarHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getSize() + 16;
        bodyFontHeight = bodyFont.getHeight();
        int sine = 0;
        int cosine = 32768;
        // sine table built by rotating a fixed-point vector in 256 steps
        for (int i = 0; i < 256; i++) {
            // Each entry is stored before the vector turns, so entry i holds the sine of i/256 of
            // a turn, the 32768 unit scaled to 1000: entry 0 is 0 and entry 64 about 1000. The
            // step 804/32768 is close to 2π/256, so 256 steps make one turn.
            sinTable[i] = (sine << 1) * 1000 >> 16;
            cosine -= sine * 804 >> 15;
            sine += cosine * 804 >> 15;
        }
        loadingStepsBase = 13;
    }

    /**
     * Plays a sound only when setting 3 is 0, stopping the current one first so sounds never
     * overlap; the clock is reset even when nothing plays.
     */
    private void playSound(int id, int mode) {
        if (SaveStore.getSetting(3) == 0) {
            sound.stop();
            sound.play(id, mode);
        }
        resetClock();
    }

    /**
     * Scores the finished match, decides the verdict, records the score, advances campaign
     * progress and opens the results text.
     */
    public final void showResults() {
        loadAssets(0);
        matchRunning = false;
        matchTime = 0;
        menuState = 8;
        setTitle(ResourceLoader.getString(42));
        // Total = (500 per home goal + skill and bonus points) raised by a stage bonus of 20% plus
        // 10% per stage. Two goals and 300 points on stage 3 give (1000 + 300) × 150 / 100 = 1950.
        int goalPoints = MatchState.scores[0] * 500;
        int skillPoints = match.skillPoints + match.bonusPoints;
        int stageBonus = 20 + selectedTeam * 10;
        int total = (goalPoints + skillPoints) * (100 + stageBonus) / 100;
        messageArgs = new String[9];
        messageArgs[1] = String.valueOf(MatchState.scores[0]);
        messageArgs[2] = String.valueOf(MatchState.scores[1]);
        messageArgs[3] = String.valueOf(goalPoints);
        messageArgs[4] = String.valueOf(skillPoints);
        messageArgs[5] = String.valueOf(stageBonus);
        messageArgs[6] = String.valueOf(total);
        // A return of 1 from the score table puts string 78 in slot 7; any other result leaves it
        // empty.
        if (highScores.submit(0, new int[]{total}, "") == 1) {
            messageArgs[7] = ResourceLoader.getString(78);
        } else {
            messageArgs[7] = "";
        }
        justWon = false;
        // The verdict is checked in order: a sudden-death result, then all three away outfield
        // players out of energy, then all three home ones, then goals; a level score gets text 77
        // like a loss.
        if (suddenDeath) {
            if (suddenDeathWon) {
                justWon = true;
                messageArgs[0] = ResourceLoader.getString(76);
            } else {
                messageArgs[0] = ResourceLoader.getString(77);
            }
        } else if (match.awayPlayers[1].energy < 1 && match.awayPlayers[2].energy < 1
                && match.awayPlayers[3].energy < 1) {
            justWon = true;
            messageArgs[0] = ResourceLoader.getString(76);
        } else if (match.homePlayers[1].energy < 1 && match.homePlayers[2].energy < 1
                && match.homePlayers[3].energy < 1) {
            messageArgs[0] = ResourceLoader.getString(77);
        } else if (MatchState.scores[0] > MatchState.scores[1]) {
            justWon = true;
            messageArgs[0] = ResourceLoader.getString(76);
        } else {
            messageArgs[0] = ResourceLoader.getString(77);
        }
        messageArgs[8] = "";
        // Progress moves only in campaign play and only when the stage was open but not yet won;
        // winning a stage already won clears justWon, so the map plays no path animation.
        if (newGame) {
            if (justWon) {
                if (teamUnlocks[selectedTeam] == 1) {
                    // Winning stage 0 or 2 adds an unlock notice when the matching flag from
                    // updateUnlocks is still 0.
                    if (selectedTeam == 0 && unlockFlags[2] == 0) {
                        messageArgs[8] = new StringBuffer().append(ResourceLoader.getString(79))
                                .append(ResourceLoader.getString(80)).toString();
                    } else if (selectedTeam == 2 && unlockFlags[0] == 0) {
                        messageArgs[8] = new StringBuffer().append(ResourceLoader.getString(79))
                                .append(ResourceLoader.getString(81)).toString();
                    }
                    teamUnlocks[selectedTeam] = 2;
                    // The stage is marked won and the cursor moves to the next stage, opening it
                    // if it was locked; stage 8 has no next stage.
                    if (selectedTeam != 8) {
                        selectedTeam++;
                        if (teamUnlocks[selectedTeam] == 0) {
                            teamUnlocks[selectedTeam] = 1;
                        }
                    }
                } else {
                    justWon = false;
                }
                // Progress is saved only after a campaign win.
                saveGame();
            }
        } else {
            justWon = false;
        }
        // Switches to the menu layer with the results text and its soft keys, and plays sound 103.
        gameMode = 1;
        scrollDir = 1;
        showText(75);
        removeCommand(menuCommand);
        setCommands(selectCommand, null, bestScoreCommand, null);
        playSound(103, -1);
    }

    /**
     * Chooses the next scene once the player closes a match message, acting only when stateReady
     * is 1. In gameState 0 the message just closed, lastState, decides: a duel announcement starts
     * the duel, a kick-off resumes play, end of regular time starts extra time, a sudden-death
     * announcement requests the duel, a duel timeout requests a kick-off, and a knockout or full
     * time shows the results.
     */
    public final void confirmState() {
        if (stateReady == 1) {
            switch (gameState) {
                case 0:
                    // Entering the duel keeps the field camera so paintMatch can draw the same
                    // view behind the duel panel.
                    if (lastState == 1) {
                        gameState = 2;
                        savedCameraY = match.cameraY;
                        savedCameraX = match.cameraX;
                        break;
                    }
                    if (lastState == 5) {
                        gameState = 1;
                        resetClock();
                        break;
                    }
                    // Extra time restores every player's energy before the kick-off is requested.
                    if (lastState == 7) {
                        startExtraTime();
                        queueVoice(1);
                        pendingState = 5;
                        break;
                    }
                    if (lastState != 10 && lastState != 9) {
                        if (lastState == 11) {
                            pendingState = 1;
                            break;
                        }
                        if (lastState == 4) {
                            pendingState = 5;
                            queueVoice(1);
                            break;
                        }
                        if (lastState == 12) {
                            gameState = 1;
                            break;
                        }
                        if (lastState == 13) {
                            showResults();
                            break;
                        }
                        // After a duel result message, a normal match goes to the celebration
                        // scene while a sudden-death match ends.
                        if (lastState != 3 && lastState != 2) {
                            break;
                        }
                        if (!suddenDeath) {
                            pendingState = 6;
                            break;
                        }
                        showResults();
                        break;
                    }
                    showResults();
                    break;
                case 3:
                    // Closing the celebration early gives the outcome update gives it after 8000
                    // ms: the knockout message if a whole side is out of energy, otherwise a
                    // kick-off.
                    if (!suddenDeath) {
                        if (match.awayPlayers[1].energy < 1 && match.awayPlayers[2].energy < 1
                                && match.awayPlayers[3].energy < 1) {
                            pendingState = 13;
                            break;
                        }
                        if (match.homePlayers[1].energy < 1 && match.homePlayers[2].energy < 1
                                && match.homePlayers[3].energy < 1) {
                            pendingState = 13;
                            break;
                        }
                        queueVoice(1);
                        pendingState = 5;
                    }
                    break;
                case 4:
                    // The goal scene cannot be closed in its first 1500 ms; returning before
                    // stateReady is cleared keeps the request, so it is retried on later updates.
                    if (goalTime < 1500) {
                        return;
                    }
                    // A goal with the ball in the upper half takes the kick-off away from the home
                    // side before the players are placed again.
                    if (match.ball.posY < match.fieldLength >> 1) {
                        match.homeKickoff = false;
                    }
                    match.resetPositions();
                    textTimer = 0;
                    pendingState = 5;
                    break;
                default:
                    break;
            }
            repaintNeeded = true;
            stateReady = 0;
        }
    }

    /**
     * Queues a voice and restarts textTimer, so the voice plays once the new message has been open
     * for half of TEXT_DELAY.
     */
    public final void queueVoice(int voice) {
        this.pendingVoice = voice;
        textTimer = 0;
        lastVoice = voice;
    }

    /**
     * Advances the current layer by delta milliseconds. In match mode it applies any requested
     * scene, calls confirmState and then steps the phase in gameState; in menu mode it hands over
     * to updateMenu.
     */
    public final void update(int delta, int time) {
        speakerTimer += delta;
        speakerTime += delta;
        frameAccumulator += delta;
        // Match steps run only once more than 50 ms have built up, and one step takes at most 200
        // ms: three 20 ms frames give one 60 ms step, and a 500 ms stall becomes a 200 ms step.
        // Match calls in between return at once.
        if (frameAccumulator > 50 && gameMode == 2) {
            frameAccumulator = Math.min(200, frameAccumulator);
            delta = frameAccumulator;
            frameAccumulator = 0;
        } else if (gameMode == 2) {
            return;
        }
        if (gameMode == 2) {
            if (pendingVoice == 1 && textTimer >= TEXT_DELAY >> 1) {
                pendingVoice = 0;
                // The kick-off voice depends on the stage group: stages 0–2 use 104, 3–5 use 105,
                // 6–8 use 106.
                if (selectedTeam >= 3) {
                    if (selectedTeam < 6) {
                        playSound(105, -1);
                    } else if (selectedTeam < 9) {
                        playSound(106, -1);
                    }
                } else {
                    playSound(104, -1);
                }
            }
            if (pendingVoice == 2 && textTimer >= TEXT_DELAY >> 1) {
                pendingVoice = 0;
                playSound(107, -1);
            }
        }
        if (gameMode == 2) {
            matchRunning = true;
            matchVisible = true;
            // Each requested scene sets gameState and usually opens its message; lastState keeps
            // the request for confirmState and paintMatch.
            if (pendingState != 0) {
                lastState = pendingState;
                switch (pendingState) {
                    // A new duel resets its animation and timeout clocks and forces a HUD redraw
                    // before the duel message.
                    case 1:
                        match.startDuel();
                        duelTime = 0;
                        duelOutroTime = 0;
                        hudRefreshTimer = 500;
                        queueVoice(2);
                        gameState = 0;
                        showMatchMessage(3);
                        break;
                    case 2:
                        gameState = 0;
                        showMatchMessage(9);
                        break;
                    case 3:
                        gameState = 0;
                        showMatchMessage(8);
                        break;
                    // A kick-off puts the players back; the first one of a match shows message 0
                    // and later ones message 1.
                    case 5:
                        match.resetPositions();
                        gameState = 0;
                        if (firstKickoff) {
                            firstKickoff = false;
                            showMatchMessage(0);
                        } else {
                            showMatchMessage(1);
                        }
                        hudRefreshTimer = 500;
                        break;
                    // The celebration awards 300 bonus points and starts its clock and runner
                    // position from the match's values.
                    case 6:
                        celebrationStarted = false;
                        match.popupTimer = 0;
                        match.popupValue = 300;
                        match.bonusPoints += match.popupValue;
                        celebrationX = match.celebrationStartX;
                        celebrationRun = 0;
                        hudRefreshTimer = 500;
                        celebrationTime = 0;
                        textTimer = 0;
                        gameState = 3;
                        resetClock();
                        break;
                    case 7:
                        gameState = 0;
                        showMatchMessage(4);
                        break;
                    // With the ball in the upper half a 500 popup is placed at the active home
                    // player; the scene runs over the field with no message.
                    case 8:
                        if (match.ball.posY < match.fieldLength >> 1) {
                            for (int i = 1; i < 4; i++) {
                                if (i == match.activePlayer || match.homePlayers[i].energy <= 0) {
                                    match.popupX = match.homePlayers[match.activePlayer].screenX();
                                    match.popupY = match.homePlayers[match.activePlayer].screenY();
                                }
                            }
                            match.popupTimer = 1500;
                            match.popupValue = 500;
                        }
                        goalTime = 0;
                        gameState = 4;
                        hudRefreshTimer = 500;
                        break;
                    case 9:
                    case 10:
                        gameState = 0;
                        showMatchMessage(5);
                        break;
                    // Sudden death pits the fittest of players 1 to 3 on each side. Each player is
                    // compared with the best so far, and ties stay with the lower number.
                    case 11:
                        {
                            suddenDeath = true;
                            int homeBest = match.homePlayers[1].energy;
                            match.duelists[0] = 1;
                            if (match.homePlayers[2].energy > homeBest) {
                                match.duelists[0] = 2;
                                homeBest = match.homePlayers[2].energy;
                            }
                            if (match.homePlayers[3].energy > homeBest) {
                                match.duelists[0] = 3;
                            }
                            int awayBest = match.awayPlayers[1].energy;
                            match.duelists[1] = 1;
                            if (match.awayPlayers[2].energy > awayBest) {
                                match.duelists[1] = 2;
                                awayBest = match.awayPlayers[2].energy;
                            }
                            if (match.awayPlayers[3].energy > awayBest) {
                                match.duelists[1] = 3;
                            }
                            gameState = 0;
                            showMatchMessage(6);
                            break;
                        }
                    case 12:
                        gameState = 0;
                        showMatchMessage(11);
                        break;
                    // The knockout message names the result through messageArgs, choosing by
                    // whether all home outfield players are out of energy.
                    case 13:
                        gameState = 0;
                        messageArgs = new String[1];
                        if (match.homePlayers[1].energy < 1 && match.homePlayers[2].energy < 1
                                && match.homePlayers[3].energy < 1) {
                            messageArgs[0] = ResourceLoader.getString(98);
                        } else {
                            messageArgs[0] = ResourceLoader.getString(97);
                        }
                        showMatchMessage(13);
                        break;
                    default:
                        break;
                }
                repaintNeeded = true;
                pendingState = 0;
            }
            confirmState();
        }
        if (gameMode == 2) {
            // Phase step: 0 only animates the field and times the message, 1 runs play and the
            // period clock, 2 the duel, 3 the celebration, 4 the goal scene.
            switch (gameState) {
                case 0:
                    match.animate(delta);
                    textTimer += delta;
                    return;
                case 1:
                    quietMessages = false;
                    match.update(delta);
                    // The score popup counts down to 0 and stays there.
                    if (match.popupTimer > 0) {
                        match.popupTimer -= delta;
                        if (match.popupTimer < 0) {
                            match.popupTimer = 0;
                        }
                    }
                    matchTime += delta;
                    hudRefreshTimer += delta;
                    // At 90000 ms regular time goes to extra time (7), and extra time ends with a
                    // home win (9), an away win (10) or, when level, sudden death (11).
                    if (matchTime > 90000) {
                        hudRefreshTimer = 500;
                        if (!extraTime) {
                            pendingState = 7;
                            return;
                        }
                        if (MatchState.scores[0] > MatchState.scores[1]) {
                            pendingState = 9;
                            return;
                        }
                        if (MatchState.scores[0] < MatchState.scores[1]) {
                            pendingState = 10;
                            return;
                        }
                        pendingState = 11;
                        return;
                    }
                    break;
                case 2:
                    if (lastState == 1) {
                        if (match.popupTimer > 0) {
                            match.popupTimer -= delta;
                            if (match.popupTimer < 0) {
                                match.popupTimer = 0;
                            }
                        }
                        // The duel only steps while both sides have power, and updateDuel is given
                        // steps of at most 99 ms.
                        if (match.duelPower[1] > 0 && match.duelPower[0] > 0 && lastState != 4) {
                            match.updateDuel(Math.min(delta, 99));
                        }
                        // Side 0 adds its particle x velocity and side 1 subtracts it, mirroring
                        // the two fighters, at four units per velocity unit per millisecond; an
                        // expired particle is respawned while its side holds action 1 for more
                        // than 200 ms.
                        for (int side = 0; side < 2; side++) {
                            for (int p = 0; p < match.particleCount[side]; p++) {
                                if (side == 0) {
                                    match.particleX[side][p] += match.particleVx[side][p] * delta << 2;
                                } else {
                                    match.particleX[side][p] -= match.particleVx[side][p] * delta << 2;
                                }
                                match.particleY[side][p] += match.particleVy[side][p] * delta << 2;
                                match.particleLife[side][p] -= delta;
                                if (match.duelAction[side] == 1 && match.duelActionTime[side] > 200
                                        && match.particleLife[side][p] < 0) {
                                    match.spawnParticle(side, p);
                                }
                            }
                        }
                        // When both sides run out together, side 0 is given one point of power so
                        // side 1 is the loser.
                        if (match.duelPower[0] <= 0 && match.duelPower[1] <= 0) {
                            match.duelPower[0] = 1;
                        }
                        // Once a side has no power the result is fixed and duelTime starts
                        // counting; finishDuel is called on every step after that.
                        if (match.duelPower[1] <= 0 || match.duelPower[0] <= 0) {
                            duelTime += delta;
                            duelDecided = true;
                            match.finishDuel();
                        }
                        // A duel still open after 20000 ms on the duel clock times out, except in
                        // sudden death, which has no limit.
                        if (match.duelClock > 20000 && !suddenDeath && !duelDecided) {
                            pendingState = 4;
                            duelOutroTime = 0;
                            return;
                        }
                        break;
                    }
                    // A timed-out duel closes its panel over 750 ms, then shows message 10 and
                    // ends the duel.
                    if (lastState == 4) {
                        duelOutroTime += delta;
                        if (duelOutroTime > 750) {
                            gameState = 0;
                            showMatchMessage(10);
                            match.finishDuel();
                            return;
                        }
                    }
                    break;
                case 3:
                    // The celebration runs its first 3000 ms without a popup; at 3000 a 1000 ms
                    // popup starts and celebrationRun counts the milliseconds since then.
                    celebrationTime += delta;
                    textTimer += delta;
                    if (celebrationTime >= 3000) {
                        if (!celebrationStarted) {
                            match.popupTimer = 1000;
                            celebrationStarted = true;
                        } else {
                            match.popupTimer -= delta;
                        }
                        celebrationRun = 2000 * (celebrationTime - 3000) / 2000;
                    }
                    match.animate(delta);
                    // After 8000 ms a normal match moves on by itself; in sudden death the scene
                    // waits for the player.
                    if (celebrationTime > 8000 && !suddenDeath) {
                        if (match.awayPlayers[1].energy < 1 && match.awayPlayers[2].energy < 1
                                && match.awayPlayers[3].energy < 1) {
                            pendingState = 13;
                            return;
                        }
                        if (match.homePlayers[1].energy < 1 && match.homePlayers[2].energy < 1
                                && match.homePlayers[3].energy < 1) {
                            pendingState = 13;
                            return;
                        }
                        queueVoice(1);
                        pendingState = 5;
                        return;
                    }
                    break;
                case 4:
                    {
                        // The goal scene poses the players while it runs. With the ball in the
                        // upper half the home ball holder runs down and to the right until three
                        // quarters of runLimit within 3000 ms and the other home players stand in
                        // frame 31; otherwise the home side stands in frame 10 and the away holder
                        // takes frame 26.
                        goalTime += delta;
                        match.popupTimer -= delta;
                        match.refereeActive = false;
                        match.homePlayers[0].resetPose();
                        match.awayPlayers[0].resetPose();
                        if (match.ball.posY < match.fieldLength >> 1) {
                            for (int k = 1; k < 4; k++) {
                                match.homePlayers[k].flipped = false;
                                match.awayPlayers[k].flipped = false;
                                if (k != match.ballHolder && match.homePlayers[k].energy > 0) {
                                    match.homePlayers[k].frame = 31;
                                } else if (match.homePlayers[k].energy > 0) {
                                    // Within each 1200 ms: past 800 the step is undone and the
                                    // player rests in frame 31, 600 to 800 adds 3 to the frame,
                                    // 200 to 400 adds 2. At goalTime 1000, 1000 % 1200 is 1000, so
                                    // the player rests.
                                    if (match.homePlayers[k].x < 3 * match.runLimit / 4 && goalTime < 3000) {
                                        match.homePlayers[k].x += delta >> 1;
                                        match.homePlayers[k].y += delta >> 2;
                                        match.homePlayers[k].frame = 20;
                                        if (goalTime % 1200 > 800) {
                                            match.homePlayers[k].frame = 31;
                                            match.homePlayers[k].x -= delta >> 1;
                                            match.homePlayers[k].y -= delta >> 2;
                                        } else if (goalTime % 1200 > 600) {
                                            match.homePlayers[k].frame += 3;
                                        } else if (goalTime % 1200 < 400 && goalTime % 1200 > 200) {
                                            match.homePlayers[k].frame += 2;
                                        }
                                    } else if (match.homePlayers[k].x > 3 * match.runLimit / 4 && goalTime < 3000) {
                                        match.homePlayers[k].y += delta >> 1;
                                        match.homePlayers[k].frame = 15;
                                        if (goalTime % 1200 > 800) {
                                            match.homePlayers[k].frame = 31;
                                            match.homePlayers[k].y -= delta >> 1;
                                        } else if (goalTime % 1200 > 600) {
                                            match.homePlayers[k].frame += 3;
                                        } else if (goalTime % 1200 < 400 && goalTime % 1200 > 200) {
                                            match.homePlayers[k].frame += 2;
                                        }
                                    } else if (goalTime > 3000) {
                                        match.homePlayers[k].frame = 26;
                                    }
                                }
                                if (match.awayPlayers[k].energy > 1) {
                                    match.awayPlayers[k].frame = 15;
                                }
                            }
                            match.advance(delta >> 1);
                            match.animate(delta >> 2);
                        } else {
                            for (int k = 1; k < 4; k++) {
                                match.homePlayers[k].flipped = false;
                                match.awayPlayers[k].flipped = false;
                                if (match.homePlayers[k].energy > 0) {
                                    match.homePlayers[k].frame = 10;
                                }
                                if (k != match.ballHolder - 4 && match.awayPlayers[k].energy > 0) {
                                    match.awayPlayers[k].frame = 31;
                                } else if (match.awayPlayers[k].energy > 0) {
                                    match.awayPlayers[k].frame = 26;
                                }
                            }
                            match.animate(delta >> 1);
                        }
                        // Five crowd particles fall and sway; x is the stored base plus a swing
                        // from the remaining life. An expired one restarts at the top with 1000 to
                        // 1999 ms of life, a random base within the crowd picture's width and a
                        // fall speed of 2048 to 4095 per millisecond in 16.16, about 1.5 to 3
                        // pixels per 50 ms.
                        for (int k = 0; k < 5; k++) {
                            match.particleY[0][k] += match.particleVy[0][k] * delta;
                            match.particleLife[0][k] -= delta;
                            match.particleX[0][k] = match.particleVx[0][k]
                                    + MatchState.sin(match.particleLife[0][k] << 1) * 1000;
                            if (match.particleLife[0][k] < 0) {
                                match.particleY[0][k] = 0;
                                match.particleLife[0][k] = nextRandom() % 1000 + 1000;
                                match.particleVx[0][k] = nextRandom() % crowdImage.getWidth() << 16;
                                match.particleVy[0][k] = (nextRandom() & 0xffff) + 65536 >> 5;
                            }
                        }
                        // After SCENE_TIMEOUT the goal scene ends by itself with a kick-off, using
                        // the same kick-off side rule as confirmState.
                        if (goalTime > SCENE_TIMEOUT) {
                            if (match.ball.posY < match.fieldLength >> 1) {
                                match.homeKickoff = false;
                            }
                            match.resetPositions();
                            textTimer = 0;
                            pendingState = 5;
                            goalTime = 0;
                        }
                        match.animate(delta);
                        return;
                    }
                default:
                    return;
            }
        } else if (gameMode == 1) {
            updateMenu(delta);
        }
    }

    /**
     * Advances menu timers, the background and the slide transition. A slide runs in two halves:
     * it speeds outwards until transitionPos passes 512, runs the action for menuState and
     * scrollDir once at that point, then comes back until the position drops below 0 and scrollDir
     * returns to 0.
     */
    private void updateMenu(int delta) {
        repaintNeeded = true;
        updateBackground(delta, 0);
        // The win path animation only advances on the map once the help text is gone; at 1536 it
        // stops and the cursor pulse restarts.
        if (justWon && mapPhase == 0 && menuState == 3) {
            pathProgress += delta;
        }
        if (pathProgress > 1536) {
            justWon = false;
            pathProgress = 1536;
            cursorPulse = 0;
        }
        if (!justWon) {
            cursorPulse += delta;
            if (cursorPulse > 512) {
                cursorPulse = 512;
            }
        }
        if (menuState == 11) {
            endingTimer += delta;
        }
        cursorBounce += delta;
        blinkTimer += delta;
        if (cursorBounce > 512) {
            cursorBounce = 0;
        }
        if (blinkTimer > 768) {
            blinkTimer = 0;
        }
        // A multi-line title cycles over 1000 ms per line less 500, so a two-line title restarts
        // at 1500.
        if (titleLines.length > 1) {
            titleScroll += delta;
            if (titleScroll > 1000 * titleLines.length - 500) {
                titleScroll = 0;
            }
        }
        if (scrollDir != 0) {
            if (!transitionClosing) {
                if (transitionPos > 512) {
                    transitionClosing = true;
                    transitionAccel = 0;
                    transitionVelocity = 0;
                    // This switch runs once per slide, while the old content is fully out of view.
                    switch (menuState) {
                        case 0:
                            if (scrollDir == 1) {
                                // Item 0 opens the campaign map, 1 plays a quick match on a random
                                // open stage, 2 opens the info screen; sliding back leaves for the
                                // main menu screen.
                                if (menuIndex == 0) {
                                    newGame = true;
                                    showMap();
                                    break;
                                }
                                if (menuIndex == 1) {
                                    newGame = false;
                                    quietMessages = false;
                                    // Draws until an open stage comes up; resetProgress always
                                    // leaves stage 0 open, so the loop ends.
                                    do {
                                        selectedTeam = nextRandom() % 9;
                                    } while (teamUnlocks[selectedTeam] == 0);
                                    startMatch();
                                    break;
                                }
                                if (menuIndex == 2) {
                                    pendingAction = 5;
                                }
                                break;
                            }
                            if (scrollDir == 2) {
                                gameMode = 3;
                                pendingAction = 2;
                            }
                            break;
                        case 3:
                            if (scrollDir == 1) {
                                setTitle(ResourceLoader.getString(41));
                                menuState = 4;
                                // The stage intro texts are 66 to 74, one per stage, with the
                                // stage name as argument.
                                messageArgs = new String[]{teamNames[selectedTeam]};
                                if (selectedTeam == 0) {
                                    showText(66);
                                } else if (selectedTeam == 1) {
                                    showText(67);
                                } else if (selectedTeam == 2) {
                                    showText(68);
                                } else if (selectedTeam == 3) {
                                    showText(69);
                                } else if (selectedTeam == 4) {
                                    showText(70);
                                } else if (selectedTeam == 5) {
                                    showText(71);
                                } else if (selectedTeam == 6) {
                                    showText(72);
                                } else if (selectedTeam == 7) {
                                    showText(73);
                                } else if (selectedTeam == 8) {
                                    showText(74);
                                }
                                setCommands(selectCommand, null, backCommand, null);
                                break;
                            }
                            if (scrollDir == 2) {
                                gameMode = 3;
                                pendingAction = 2;
                            }
                            break;
                        case 4:
                            if (scrollDir == 1) {
                                quietMessages = false;
                                startMatch();
                                break;
                            }
                            if (scrollDir == 2) {
                                showMap();
                            }
                            break;
                        // From the results a forward slide finishes the match and a back slide
                        // opens the info screen; scrollDir is cleared there so no return slide
                        // runs.
                        case 8:
                            if (scrollDir == 1) {
                                finishMatch();
                                break;
                            }
                            if (scrollDir == 2) {
                                pendingAction = 5;
                                scrollDir = 0;
                            }
                            break;
                        case 9:
                            // Forward leaves for the score screen, marking returnFromScores so
                            // onShow finishes the match on return; back shows the prompt if one is
                            // pending and available, otherwise finishes the match.
                            if (scrollDir == 1) {
                                returnFromScores = true;
                                SaveStore.storeSetting(7, 0);
                                pendingAction = 3;
                                break;
                            }
                            if (scrollDir == 2) {
                                if (onlinePending && SaveStore.onlineAvailable) {
                                    menuState = 12;
                                    showText(83);
                                    setTitle(ResourceLoader.getString(37));
                                    setCommands(selectCommand, null, continueCommand, null);
                                    onlinePending = false;
                                    break;
                                }
                                finishMatch();
                            }
                            break;
                        // On the ending, the first forward slide starts the picture sequence when
                        // both images exist; a later one plays sound 103 once and goes to the
                        // prompt or, without it, to the main menu screen.
                        case 11:
                            if (scrollDir == 1) {
                                if (!endingStarted && victoryImage != null && stadiumImage != null) {
                                    endingStarted = true;
                                    endingTimer = 0;
                                    break;
                                }
                                if (!endingSoundPlayed) {
                                    endingSoundPlayed = true;
                                    playSound(103, -1);
                                }
                                if (SaveStore.onlineAvailable) {
                                    menuState = 12;
                                    showText(83);
                                    setTitle(ResourceLoader.getString(37));
                                    setCommands(selectCommand, null, continueCommand, null);
                                    onlinePending = true;
                                    break;
                                }
                                gameMode = 3;
                                pendingAction = 2;
                            }
                            break;
                        // The prompt acts only while SaveStore.onlineAvailable is set: forward
                        // shows mainMenu with selection 1 through pendingAction 1, back leaves for
                        // the main menu screen.
                        case 12:
                            if (SaveStore.onlineAvailable) {
                                onlinePending = false;
                                if (scrollDir == 1) {
                                    mainMenu.selection = 1;
                                    SaveStore.storeSetting(7, 1);
                                    pendingAction = 1;
                                    break;
                                }
                                if (scrollDir == 2) {
                                    gameMode = 3;
                                    pendingAction = 2;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Fixed-point motion: acceleration grows by delta each frame and the position
                // keeps 15 fraction bits. At 50 ms frames the position reads 3, 15, 38, 76, 133,
                // 213, 320, 457 and then 629, so the outward half takes about nine frames.
                transitionAccel += delta;
                transitionVelocity += transitionAccel * delta;
                transitionPosFixed += transitionVelocity * delta;
                transitionPos = transitionPosFixed >> 15;
            } else {
                // On the way back the acceleration turns negative from zero, so the position falls
                // ever faster; once it drops below 0 everything is zeroed and the slide ends.
                transitionAccel -= delta;
                transitionVelocity += transitionAccel * delta;
                transitionPosFixed += transitionVelocity * delta;
                transitionPos = transitionPosFixed >> 15;
                if (transitionPos < 0) {
                    transitionAccel = 0;
                    transitionVelocity = 0;
                    transitionPos = 0;
                    transitionPosFixed = 0;
                    scrollDir = 0;
                    transitionClosing = false;
                }
            }
            repaintNeeded = true;
        }
        textTimer += delta;
    }

    /**
     * Handles a soft key or a key flag on the current menu screen. Input is ignored while a slide
     * runs, and all key flags are cleared afterwards so each press is used once.
     */
    public final void handleMenuCommand(Command command) {
        if (scrollDir == 0) {
            transitionClosing = false;
            switch (menuState) {
                case 0:
                    // The exit soft key or fire slides forward with the highlighted item; up and
                    // down move within the items, and back slides back.
                    if (command != exitCommand && !keyFire) {
                        if (keyDown) {
                            if (menuIndex < optionNames.length - 1) {
                                menuIndex++;
                            }
                            break;
                        }
                        if (keyUp) {
                            if (menuIndex > 0) {
                                menuIndex--;
                            }
                            break;
                        }
                        if (command == backCommand) {
                            scrollDir = 2;
                        }
                        break;
                    }
                    scrollDir = 1;
                    break;
                case 3:
                    {
                        // showingHelp is taken before the press is handled, so the press that
                        // closes the help does not also move the cursor.
                        boolean showingHelp = mapPhase == 1;
                        // Select or fire with no help and no win animation slides forward, but
                        // only onto an open stage. During the help, select, fire or down after
                        // TEXT_DELAY pages on or closes it; the continue soft key slides back.
                        if (command != selectCommand && !keyFire || mapPhase != 0 || justWon) {
                            if (command != selectCommand && !keyFire && !keyDown || mapPhase != 1
                                    || textTimer <= TEXT_DELAY) {
                                if (command == continueCommand) {
                                    scrollDir = 2;
                                }
                            } else if (MenuView.isAtEnd()) {
                                mapPhase = 0;
                            } else {
                                textTimer = TEXT_STEP_DELAY;
                                MenuView.scroll(1);
                            }
                        } else if (teamUnlocks[selectedTeam] != 0) {
                            scrollDir = 1;
                        }
                        if (showingHelp && keyUp) {
                            textTimer = TEXT_STEP_DELAY;
                            MenuView.scroll(-1);
                        }
                        // Up or left moves the cursor to the previous stage and down or right to
                        // the next, within 0 to 8, locked stages included.
                        if (!showingHelp) {
                            if (!keyUp && !keyLeft) {
                                if (!keyDown && !keyRight || selectedTeam >= 8) {
                                    break;
                                }
                                selectedTeam++;
                                break;
                            }
                            if (selectedTeam > 0) {
                                selectedTeam--;
                            }
                        }
                        break;
                    }
                case 4:
                case 8:
                case 12:
                    // Text screens: after TEXT_DELAY, select, fire or down shows the next page or
                    // slides forward from the last one; up shows the previous page; back,
                    // best-score and, when available, continue slide back.
                    if (textTimer > TEXT_DELAY && (command == selectCommand || keyFire || keyDown)) {
                        if (MenuView.isAtEnd()) {
                            scrollDir = 1;
                            break;
                        }
                        textTimer = TEXT_STEP_DELAY;
                        MenuView.scroll(1);
                        break;
                    }
                    if (keyUp) {
                        textTimer = TEXT_STEP_DELAY;
                        MenuView.scroll(-1);
                        break;
                    }
                    if (command == backCommand) {
                        scrollDir = 2;
                        break;
                    }
                    if (command == bestScoreCommand) {
                        scrollDir = 2;
                        break;
                    }
                    if (command == continueCommand && SaveStore.onlineAvailable) {
                        scrollDir = 2;
                    }
                    break;
                case 9:
                    // Screen 9 pages forward with the settings key or fire after TEXT_DELAY and
                    // slides forward from the last page; down and up page at any time, and ok or
                    // continue slide back.
                    if (command != settingsCommand && !keyFire || textTimer <= TEXT_DELAY) {
                        if (keyDown) {
                            MenuView.scroll(1);
                            textTimer = TEXT_STEP_DELAY;
                            break;
                        }
                        if (keyUp) {
                            MenuView.scroll(-1);
                            textTimer = TEXT_STEP_DELAY;
                            break;
                        }
                        if (command != okCommand && command != continueCommand) {
                            break;
                        }
                        scrollDir = 2;
                        break;
                    }
                    if (MenuView.isAtEnd()) {
                        scrollDir = 1;
                        break;
                    }
                    MenuView.scroll(1);
                    textTimer = TEXT_STEP_DELAY;
                    break;
                case 11:
                    // Before the ending pictures start the text is paged like the other screens;
                    // after that, select or fire slides forward again.
                    if (!endingStarted) {
                        if (command != selectCommand && !keyFire && !keyDown) {
                            if (keyUp) {
                                MenuView.scroll(-1);
                                textTimer = TEXT_STEP_DELAY;
                            }
                            break;
                        }
                        if (MenuView.isAtEnd()) {
                            scrollDir = 1;
                            break;
                        }
                        MenuView.scroll(1);
                        textTimer = TEXT_STEP_DELAY;
                        break;
                    }
                    if (command != selectCommand && !keyFire) {
                        break;
                    }
                    scrollDir = 1;
                    break;
                default:
                    break;
            }
            keyUp = false;
            keyDown = false;
            keyLeft = false;
            keyRight = false;
            MenuView.scroll(0);
            keyFire = false;
            repaintNeeded = true;
        }
    }

    /**
     * Maps a match message id to its text and side effects. Ids 4, 5, 6 and 13 play sound 108
     * unless quietMessages is set, and queueVoice(0) drops any waiting voice and restarts
     * textTimer; id 3 counts duels; 13 picks text 98 when all home outfield players are out of
     * energy, else 97.
     */
    private void showMatchMessage(int messageId) {
        if (!keepTextTimer) {
            textTimer = 0;
        }
        keepTextTimer = false;
        this.messageId = messageId;
        if (messageId == 0) {
            showText(85);
            return;
        }
        if (messageId == 1) {
            showText(86);
            return;
        }
        if (messageId == 3) {
            duelCount++;
            if (duelCount <= 3) {
                showText(91);
                return;
            }
            showText(92);
            return;
        }
        if (messageId == 5) {
            if (!quietMessages) {
                playSound(108, 1);
            }
            queueVoice(0);
            showText(90);
            return;
        }
        if (messageId == 4) {
            if (!quietMessages) {
                playSound(108, 1);
            }
            queueVoice(0);
            showText(87);
            return;
        }
        if (messageId == 9) {
            showText(94);
            return;
        }
        if (messageId == 8) {
            showText(93);
            return;
        }
        if (messageId == 10) {
            showText(95);
            return;
        }
        if (messageId == 6) {
            if (!quietMessages) {
                playSound(108, 1);
            }
            queueVoice(0);
            showText(89);
            return;
        }
        if (messageId == 11) {
            showText(96);
            return;
        }
        if (messageId == 13) {
            if (!quietMessages) {
                playSound(108, 1);
            }
            queueVoice(0);
            if (match.homePlayers[1].energy <= 0 && match.homePlayers[2].energy <= 0
                    && match.homePlayers[3].energy <= 0) {
                showText(98);
                return;
            }
            showText(97);
        }
    }

    /**
     * The first map visit after a reset shows help text 65 over the map (mapPhase 1).
     * mapHelpPending is then cleared and saved, so the text shows only once.
     */
    private void showMap() {
        mapPhase = 0;
        if (mapHelpPending == 1) {
            showText(65);
            mapPhase = 1;
            mapHelpPending = 0;
            saveGame();
        }
        setTitle(ResourceLoader.getString(40));
        setCommands(selectCommand, null, continueCommand, null);
        menuState = 3;
        pathProgress = 0;
    }

    /**
     * The first time stage 8 is won, the ending plays; endingSeen is saved so it never repeats. A
     * later win with stage 8 selected returns to the main menu. Other campaign results go back to
     * the map. Quick play returns to the main menu.
     */
    private void finishMatch() {
        if (newGame) {
            if (teamUnlocks[8] == 2 && endingSeen == 0) {
                endingSeen = 1;
                MenuView.reset();
                showText(82);
                sound.play(109, -1);
                setTitle(ResourceLoader.getString(44));
                removeCommand(backCommand);
                setCommands(selectCommand, null, null, null);
                menuState = 11;
                justWon = false;
                endingStarted = false;
                endingSoundPlayed = false;
                saveGame();
                return;
            }
            if (selectedTeam == 8 && teamUnlocks[8] == 2 && endingSeen == 1) {
                gameMode = 3;
                pendingAction = 2;
                return;
            }
            showMap();
            return;
        }
        gameMode = 3;
        pendingAction = 2;
    }

    /**
     * Loads what a match needs behind a loading bar, sets up the stage and requests the first
     * kick-off.
     */
    private void startMatch() {
        paused = false;
        // The bar gets one step per advanceLoading call: 14 on a first match (six here and eight
        // in loadMatchAssets) and 6 once the match assets are loaded.
        int steps = loadingStepsBase;
        if (matchAssetsLoaded) {
            steps -= 8;
        }
        beginLoading(steps + 1);
        advanceLoading();
        matchVisible = false;
        sound.stop();
        advanceLoading();
        loadAssets(3);
        advanceLoading();
        loadAssets(4);
        advanceLoading();
        matchTime = 0;
        frameAccumulator = 0;
        // loadMatchAssets sets hudTop, which showText and the match painters read.
        loadMatchAssets();
        // updateUnlocks runs before setup so unlockFlags already hold this match's values.
        updateUnlocks();
        advanceLoading();
        // The referee takes part once stage 3 has been won.
        match.refereeWatches = teamUnlocks[3] == 2;
        match.setup(selectedTeam);
        advanceLoading();
        // The first update in match mode applies this kick-off request, and firstKickoff selects
        // the opening message.
        pendingState = 5;
        firstKickoff = true;
        extraTime = false;
        suddenDeath = false;
        textTimer = 0;
        repaintNeeded = true;
        MatchState.scores[0] = 0;
        MatchState.scores[1] = 0;
        match.skillPoints = 0;
        match.bonusPoints = 0;
        match.powerValue = 0;
        hudRefreshTimer = 501;
        gameMode = 2;
        repaintNeeded = true;
        queueVoice(1);
        resetClock();
        // A pause that arrived during loading removes the soft keys instead and marks the match
        // running.
        if (!paused) {
            setCommands(null, null, menuCommand, menuImage);
            return;
        }
        removeCommand(selectCommand);
        removeCommand(backCommand);
        removeCommand(exitCommand);
        matchRunning = true;
    }

    /**
     * Rebuilds the main menu behind a nine-step loading bar, one step per advanceLoading call, and
     * leaves the menu at slide position 512 so updateMenu brings it in.
     */
    private void showMainMenu() {
        gameMode = 3;
        beginLoading(9);
        advanceLoading();
        advanceLoading();
        advanceLoading();
        loadAssets(0);
        advanceLoading();
        advanceLoading();
        scrollDir = 4;
        advanceLoading();
        // 16777216 >> 15 is 512, fully out of view; with transitionClosing set only the return
        // half runs and no menu action fires.
        transitionPosFixed = 16777216;
        transitionPos = transitionPosFixed >> 15;
        transitionClosing = true;
        setTitle(ResourceLoader.getString(39));
        advanceLoading();
        setMenuItems(optionNames);
        advanceLoading();
        advanceLoading();
        setCommands(exitCommand, null, backCommand, null);
        gameMode = 1;
        menuState = 0;
        matchRunning = false;
        justWon = false;
        resetClock();
    }

    /**
     * Starts extra time: the clock and HUD restart and every player, keepers included, gets 1000
     * energy.
     */
    private void startExtraTime() {
        matchTime = 0;
        hudRefreshTimer = 501;
        match.resetPositions();
        extraTime = true;
        for (int i = 0; i < 4; i++) {
            match.homePlayers[i].energy = 1000;
            match.awayPlayers[i].energy = 1000;
        }
    }

    /**
     * Switches to the loading layer, remembering the previous one for the backdrop; the soft keys
     * are removed unless quietMessages is set.
     */
    private void beginLoading(int loadingSteps) {
        if (!quietMessages) {
            removeCommand(exitCommand);
            removeCommand(selectCommand);
            removeCommand(backCommand);
        }
        previousMode = gameMode;
        gameMode = 4;
        loadingStep = 0;
        this.loadingSteps = loadingSteps;
        repaintNeeded = true;
        loadingBackdropDrawn = false;
    }

    /**
     * Counts a step and calls flushPaint so the bar can show progress between loads; outside the
     * loading layer it does nothing.
     */
    private void advanceLoading() {
        if (gameMode == 4) {
            loadingStep++;
            flushPaint();
        }
    }

    /**
     * Wraps each item to the screen width less 16 into wrappedItems, which has nine slots, and
     * records the most lines any item needs for the row height.
     */
    private void setMenuItems(String[] items) {
        int width = GameMIDlet.screenWidth - 16;
        itemCount = items.length;
        maxItemLines = 1;
        for (int i = 0; i < itemCount; i++) {
            wrappedItems[i] = MenuView.wrap(items[i], width, bodyFont);
            if (wrappedItems[i].length > maxItemLines) {
                maxItemLines = wrappedItems[i].length;
            }
        }
    }

    /**
     * Wraps the title to 90% of the screen width and restarts its scroll.
     */
    private void setTitle(String text) {
        titleScroll = 0;
        titleLines = MenuView.wrap(text, GameMIDlet.screenWidth * 9 / 10, titleFont);
    }

    /**
     * Setting 3 equal to 0 means sound on, as in playSound. Turning sound on restarts sound 103
     * unless a pause came just before; the pause flag is cleared either way.
     */
    protected final void updateSound() {
        boolean wasEnabled = soundEnabled;
        if (SaveStore.getSetting(3) == 0) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        sound.setEnabled(soundEnabled);
        if (!wasEnabled && soundEnabled && !paused) {
            playSound(103, -1);
        }
        paused = false;
    }

    /**
     * Runs when the game screen is shown. The first time it builds the soft keys, the map node
     * positions and the menu and stage names; then it reacts to SaveStore.getResult, where 9
     * returns from another screen and 12 resets progress.
     */
    public final void onShow() {
        if (!textsLoaded) {
            menuCommand = new Command(ResourceLoader.getString(6), Command.BACK, 1);
            backCommand = new Command(ResourceLoader.getString(7), Command.BACK, 1);
            selectCommand = new Command(ResourceLoader.getString(5), Command.OK, 1);
            exitCommand = new Command(ResourceLoader.getString(4), Command.OK, 1);
            bestScoreCommand = new Command(ResourceLoader.getString(51), Command.BACK, 1);
            continueCommand = new Command(ResourceLoader.getString(6), Command.BACK, 1);
            settingsCommand = new Command(ResourceLoader.getString(9), Command.OK, 1);
            okCommand = new Command(ResourceLoader.getString(10), Command.BACK, 1);
            if (ResourceLoader.getString(104).equals("n")) {
                crowdGraphics = false;
            } else {
                crowdGraphics = true;
            }
            crowdText = ResourceLoader.getString(99);
            // Node positions are percentages of the board width on both axes: a board 200 wide
            // puts stage 0 at (18, 28) and stage 8 at (170, 136).
            int boardWidth = boardImage.getWidth();
            mapNodeX = new int[]{9 * boardWidth / 100, 33 * boardWidth / 100, 33 * boardWidth / 100,
                    51 * boardWidth / 100, 51 * boardWidth / 100, 51 * boardWidth / 100, 67 * boardWidth / 100,
                    85 * boardWidth / 100, 85 * boardWidth / 100};
            mapNodeY = new int[]{14 * boardWidth / 100, 14 * boardWidth / 100, 34 * boardWidth / 100,
                    34 * boardWidth / 100, 47 * boardWidth / 100, 57 * boardWidth / 100, 57 * boardWidth / 100,
                    57 * boardWidth / 100, 68 * boardWidth / 100};
            optionNames = new String[]{ResourceLoader.getString(45), ResourceLoader.getString(46),
                    ResourceLoader.getString(47)};
            teamNames = new String[]{ResourceLoader.getString(56), ResourceLoader.getString(57),
                    ResourceLoader.getString(58), ResourceLoader.getString(59), ResourceLoader.getString(60),
                    ResourceLoader.getString(61), ResourceLoader.getString(62), ResourceLoader.getString(63),
                    ResourceLoader.getString(64)};
            textsLoaded = true;
        }
        pendingAction = 0;
        switch (SaveStore.getResult()) {
            case 9:
                // Returning from anything but the info screen: a pending prompt is shown first;
                // otherwise SaveStore.choice is compared with the exit entry, index 1 while a
                // match runs and 0 otherwise.
                if (lastAction != 5) {
                    if (onlinePending && SaveStore.onlineAvailable) {
                        menuState = 12;
                        showText(83);
                        setTitle(ResourceLoader.getString(37));
                        setCommands(selectCommand, null, continueCommand, null);
                        onlinePending = false;
                        returnFromScores = false;
                        return;
                    }
                    if (!returnFromScores) {
                        int exitChoice = 0;
                        if (matchRunning) {
                            exitChoice++;
                        }
                        if (SaveStore.choice == exitChoice) {
                            showMainMenu();
                            return;
                        }
                        // Choice 0 during a match resumes it: the message is shown again without
                        // restarting its timer, sounds are muted for it, the HUD is redrawn, the
                        // last voice is queued and textTimer set to 400 so the box is fully open
                        // at once.
                        if (matchRunning && SaveStore.choice == 0) {
                            gameMode = 2;
                            setCommands(null, null, menuCommand, menuImage);
                            if (gameState == 0) {
                                keepTextTimer = true;
                                showMatchMessage(messageId);
                            }
                            quietMessages = true;
                            repaintNeeded = true;
                            hudRefreshTimer = 500;
                            sound.stop();
                            queueVoice(lastVoice);
                            textTimer = TEXT_DELAY >> 1;
                            return;
                        }
                        break;
                    }
                    returnFromScores = false;
                    finishMatch();
                    return;
                }
                // Back from the info screen the main menu is rebuilt if it was showing; otherwise
                // the results text is reopened with a slide starting from 512.
                if (menuState == 0) {
                    showMainMenu();
                    return;
                }
                pendingAction = 0;
                transitionPosFixed = 16777216;
                transitionPos = transitionPosFixed >> 15;
                transitionClosing = false;
                scrollDir = 4;
                showText(75);
                setCommands(selectCommand, null, bestScoreCommand, null);
                break;
            case 12:
                // Result 12 clears progress and queues pendingAction 1 for the main menu screen.
                gameMode = 0;
                resetProgress();
                pendingAction = 1;
                return;
            default:
                break;
        }
    }

    /**
     * Flag 1 is always set; flag 2 while stage 0 is won and a later stage is played; flag 0 while
     * stage 2 is won and a later stage is played. A match on stage 0 itself therefore sees flag 2
     * at 0, so its win shows the notice.
     */
    private void updateUnlocks() {
        unlockFlags[1] = 1;
        if (teamUnlocks[0] == 2 && selectedTeam > 0) {
            unlockFlags[2] = 1;
        } else {
            unlockFlags[2] = 0;
        }
        if (teamUnlocks[2] == 2 && selectedTeam > 2) {
            unlockFlags[0] = 1;
            return;
        }
        unlockFlags[0] = 0;
    }

    /**
     * Opens only stage 0, re-arms the map help, clears the ending flag and saves at once.
     */
    private void resetProgress() {
        teamUnlocks[0] = 1;
        for (int i = 1; i < 9; i++) {
            teamUnlocks[i] = 0;
        }
        mapHelpPending = 1;
        selectedTeam = 0;
        endingSeen = 0;
        saveGame();
        matchRunning = false;
        previousMode = 3;
    }

    /**
     * Masks to 24 bits so the value is never negative: x % n is then 0 to n−1, and nextRandom() %
     * 10 − 5 gives −5 to 4.
     */
    public static final int nextRandom() {
        return random.nextInt() & 0xffffff;
    }

    /**
     * Resets MenuView, sizes the text box and loads textId formatted with messageArgs. In a match,
     * except after a duel announcement, the box fills the upper half below the HUD; elsewhere the
     * space between title and command bars. Margins are a sixteenth: on a 176×208 screen with a
     * 20-pixel HUD the space is 84, so the box is 11 in, 154 wide, starts at 25 and is 74 high
     * before room for the speaker face is taken.
     */
    private void showText(int textId) {
        MenuView.reset();
        speakerTime = 0;
        if (gameMode == 2 && lastState != 1) {
            textBoxX = screenWidth >> 4;
            int space;
            textBoxY = (space = (GameMIDlet.screenHeight >> 1) - hudTop) >> 4;
            textBoxWidth = GameMIDlet.screenWidth - (textBoxX << 1);
            textBoxHeight = space - (textBoxY << 1);
            textBoxY += hudTop;
            textBoxY += speakerImage.getHeight() / 2;
            textBoxHeight -= speakerImage.getHeight() / 2;
        } else {
            textBoxX = screenWidth >> 4;
            int space;
            textBoxY = (space = screenHeight - titleBarHeight - commandBarHeight) >> 4;
            textBoxWidth = GameMIDlet.screenWidth - (textBoxX << 1);
            textBoxHeight = space - (textBoxY << 1);
            textBoxY += titleBarHeight;
            textBoxY += speakerImage.getHeight() / 2;
            textBoxHeight -= speakerImage.getHeight() / 2;
        }
        if (gameMode == 1 && menuState == 9) {
            MenuView.setup(null, "", 1, textBoxX, textBoxY, textBoxWidth, textBoxHeight, null);
        } else {
            MenuView.setArea(textBoxX, textBoxY, textBoxWidth, textBoxHeight, 0, 1, new int[]{16777215, -1, -1});
        }
        // The quick-match first kick-off text is assembled from strings 55, 100 and 85 and the
        // stage name, joined by string 101.
        if (textId == 85 && !newGame) {
            MenuView.setText(new StringBuffer().append(ResourceLoader.getString(55))
                    .append(ResourceLoader.getString(101)).append(ResourceLoader.getString(100))
                    .append(ResourceLoader.getString(101)).append(teamNames[selectedTeam])
                    .append(ResourceLoader.getString(101)).append(ResourceLoader.getString(85)).toString());
            return;
        }
        MenuView.setText(ResourceLoader.getFormattedString(textId, messageArgs));
    }

    /**
     * Adds up to two soft keys; a null command is skipped.
     */
    private void setCommands(Command leftCommand, Image leftImage, Command rightCommand, Image rightImage) {
        if (leftCommand != null) {
            softKeys.add(leftCommand, leftImage);
        }
        if (rightCommand != null) {
            softKeys.add(rightCommand, rightImage);
        }
    }

    private void removeCommand(Command command) {
        softKeys.remove(command);
    }

    /**
     * Routes a soft key or a key press (command null) to the menu handler when no slide runs, or
     * to the match.
     */
    public final void commandAction(Command command) {
        if (gameMode == 1) {
            if (scrollDir == 0) {
                handleMenuCommand(command);
                return;
            }
        } else if (gameMode == 2) {
            // The menu key leaves for the main menu screen through pendingAction 2; matchRunning
            // stays true, so onShow can resume the match.
            if (command == menuCommand) {
                gameMode = 3;
                pendingAction = 2;
                if (SaveStore.getSetting(3) == 0) {
                    playSound(103, -1);
                }
            }
            // Message boxes page like menu text; past the last page the goal scene asks for the
            // kick-off at once, while other messages set stateReady for confirmState.
            if (gameState == 0 || gameState == 4 || gameState == 3) {
                if (textTimer > TEXT_DELAY && (command == selectCommand || keyFire || keyDown)) {
                    if (MenuView.isAtEnd()) {
                        textTimer = 0;
                        if (gameState == 4) {
                            pendingState = 5;
                            stateReady = 0;
                        } else {
                            stateReady = 1;
                        }
                    } else {
                        textTimer = TEXT_STEP_DELAY;
                        MenuView.scroll(1);
                        stateReady = 0;
                    }
                } else if (keyUp) {
                    textTimer = TEXT_STEP_DELAY;
                    MenuView.scroll(-1);
                }
            }
            keyUp = false;
            keyDown = false;
            keyFire = false;
            repaintNeeded = true;
        }
    }

    /**
     * Stores setting 7 as 0 while a match runs and 1 otherwise, remembers the action for onShow,
     * then opens the requested screen.
     */
    public final void processPendingAction() {
        if (matchRunning) {
            SaveStore.storeSetting(7, 0);
        } else {
            SaveStore.storeSetting(7, 1);
        }
        lastAction = pendingAction;
        switch (pendingAction) {
            case 1:
                mainMenu.show(1);
                break;
            case 2:
                mainMenu.show(2);
                break;
            case 3:
                highScores.returnState = SaveStore.getResult();
                SaveStore.openScreen(2);
                break;
            case 5:
                {
                    // The info text shows the first entry of score table 0.
                    int[] best = highScores.getScores(0, 0);
                    infoScreen.text = ResourceLoader.getFormattedString(102,
                            new String[]{String.valueOf(best[0])});
                    infoScreen.returnState = SaveStore.getResult();
                    SaveStore.openScreen(6);
                    break;
                }
            default:
                break;
        }
        pendingAction = 0;
    }

    /**
     * Draws one of two layers: the back one (ground, top wall, markings, props, optional effects,
     * top goal, optional players) or the front one (side walls, bottom goal, HUD), so walls and
     * the near goal cover the players.
     */
    public final void paintPitch(Graphics graphics, boolean withPlayers, boolean withEffects, boolean foreground) {
        if (!foreground) {
            paintGround(graphics);
            paintTopWall(graphics);
            paintMarkings(graphics);
            paintProps(graphics);
            if (withEffects) {
                paintEffects(graphics);
            }
            paintTopGoal(graphics);
            if (withPlayers) {
                paintPlayers(graphics);
                return;
            }
        } else {
            paintSideWalls(graphics);
            paintBottomGoal(graphics);
            paintHud(graphics);
        }
    }

    /**
     * Draws the match for the current phase. Live play, the goal scene and messages other than
     * duel results and timeouts use the scrolling field; the celebration draws the runners over a
     * still field; duels and their messages draw the duel panel over the saved view. The goal
     * scene then adds the crowd or the goal text, and a message box goes on top.
     */
    public final void paintMatch(Graphics graphics) {
        if (matchVisible) {
            boolean drawTextBox = repaintNeeded && gameState == 0;
            // Duel result and timeout messages always show their box over the duel panel.
            boolean duelMessage = lastState == 3 || lastState == 2 || lastState == 4;
            boolean drawField = gameState == 1 || gameState == 4 || drawTextBox && !duelMessage;
            if (lastState == 2 || lastState == 3 || lastState == 4) {
                drawTextBox = true;
            }
            if (drawField) {
                int cameraY = match.cameraY;
                // In the goal scene, with the ball in the lower half or without crowd sprites, the
                // camera shakes by −5 to 4 pixels between 900 and 1400 ms; the saved value is put
                // back after drawing.
                if (gameState == 4 && (match.ball.posY > match.fieldLength >> 1 || !crowdGraphics)) {
                    // screen shake right after the goal
                    if (goalTime > 900 && goalTime < 1400) {
                        match.cameraY += nextRandom() % 10 - 5;
                    }
                }
                graphics.setClip(0, hudTop, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                paintPitch(graphics, true, true, false);
                paintPitch(graphics, true, true, true);
                // The popup climbs by cellHeight as popupTimer runs down, per 1000 ms in the goal
                // scene and over 1500 ms otherwise.
                if (match.popupTimer > 0) {
                    if (gameState == 4) {
                        drawNumber(graphics, match.popupValue, match.popupX - match.cameraX,
                                match.popupY - match.cameraY - (1000 - match.popupTimer) * cellHeight / 1000 - cellHeight,
                                true);
                    } else {
                        drawNumber(graphics, match.popupValue, match.popupX - match.cameraX,
                                match.popupY - match.cameraY - (1500 - match.popupTimer) * cellHeight / 1500, true);
                    }
                }
                if (match.powerBarVisible) {
                    drawPowerBar(graphics, match.powerValue, 2000);
                }
                match.cameraY = cameraY;
            } else if (gameState != 2 && (!drawTextBox || !duelMessage)) {
                if (gameState == 3 || drawTextBox && !duelMessage) {
                    graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    match.cameraY = savedCameraY;
                    paintPitch(graphics, false, false, false);
                    // The runner sheet has three frames; (time >> 7) % 4 with 3 folded to 0 gives
                    // 0, 1, 2, 0 every 128 ms.
                    int frameWidth = runnerSheet.getWidth() / 3;
                    int frame;
                    if ((frame = (celebrationTime >> 7) % 4) == 3) {
                        frame = 0;
                    }
                    int top = GameMIDlet.screenHeight * 2 / 3 - runnerSheet.getHeight();
                    int runnerX;
                    // Runners enter from three frames off the left and reach their mark at 2000
                    // ms, stand still until 3000, then move right one pixel per 20 ms of
                    // celebrationRun.
                    if (celebrationTime < 2000) {
                        runnerX = -frameWidth * 3 + ((screenWidth >> 1) + frameWidth) * celebrationTime / 2000;
                    } else if (celebrationTime < 3000) {
                        frame = 0;
                        runnerX = -frameWidth * 2 + (screenWidth >> 1);
                    } else {
                        runnerX = -frameWidth * 2 + (screenWidth >> 1) + celebrationRun / 20;
                    }
                    // Two runners are drawn spacing apart, joined by a rope and, after 3000 ms, a
                    // banner; drawing stops 38 pixels short of the right edge.
                    int spacing = frameWidth + bannerImage.getWidth();
                    int worldX;
                    int drawX = (worldX = runnerX + (celebrationX / 20 - (screenWidth >> 1))) - match.cameraX;
                    // Before 3000 ms the duel winner stands in the middle: the home duelist, or
                    // the away duelist when suddenDeathWon is set.
                    if (celebrationTime < 3000) {
                        if (!suddenDeathWon) {
                            int index = match.duelists[0];
                            drawPlayer(graphics, match.homePlayers[index].frame, GameMIDlet.screenWidth >> 1,
                                    top + runnerSheet.getHeight(), match.homePlayers[index].flipped, 1,
                                    match.homePlayers[index].energy, true, index > 1);
                        } else {
                            int index = match.duelists[1];
                            drawPlayer(graphics, match.awayPlayers[index].frame, GameMIDlet.screenWidth >> 1,
                                    top + runnerSheet.getHeight(), match.awayPlayers[index].flipped, 2,
                                    match.awayPlayers[index].energy, true,
                                    index > 2 || index == 2 && match.awayPlayers[2].charge > 64);
                        }
                    }
                    int clipRight = screenWidth - 38;
                    int ropeY = top + (runnerSheet.getHeight() >> 1);
                    graphics.setClip(0, 0, clipRight, screenHeight);
                    graphics.setColor(8947848);
                    graphics.fillRect(drawX + (frameWidth >> 1), ropeY - 4, spacing, 4);
                    graphics.setColor(0);
                    graphics.fillRect(drawX + (frameWidth >> 1), ropeY - 5, spacing, 1);
                    int runnerTop = ropeY - (runnerSheet.getHeight() >> 1);
                    for (int k = 0; k < 2; k++) {
                        int clipW = frameWidth;
                        int clipX = drawX;
                        // Each runner is clipped to one frame of the sheet, trimmed at the left
                        // edge and at the right limit.
                        if (drawX + frameWidth > clipRight) {
                            clipW = clipRight - drawX;
                        }
                        if (drawX < 0) {
                            clipX = 0;
                            clipW = frameWidth + drawX;
                        }
                        if (drawX < clipRight && drawX + frameWidth > 0) {
                            graphics.setClip(0, hudTop, clipRight, screenHeight - hudTop);
                            graphics.drawImage(shadowImage, drawX + (frameWidth >> 1),
                                    runnerTop + runnerSheet.getHeight() - (shadowImage.getHeight() >> 1),
                                    Graphics.HCENTER | Graphics.TOP);
                            graphics.setClip(clipX, runnerTop, clipW, runnerSheet.getHeight());
                            graphics.drawImage(runnerSheet, drawX - frame * frameWidth, runnerTop,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        drawX += spacing;
                    }
                    int firstX = drawX - spacing * 2;
                    int lineY = runnerTop + (runnerSheet.getHeight() >> 1);
                    graphics.setClip(0, 0, clipRight, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(firstX + (frameWidth >> 1), lineY, spacing, 2);
                    // After 3000 ms the banner hangs 5 pixels below the line, showing the top or
                    // the bottom half of its image in alternate 200 ms spans.
                    if (celebrationTime >= 3000) {
                        lineY += 5;
                        int bannerY = lineY - bannerImage.getHeight() / 2;
                        graphics.setClip(0, bannerY, clipRight, bannerImage.getHeight() / 2);
                        graphics.drawImage(bannerImage, firstX + frameWidth,
                                bannerY - celebrationTime / 200 % 2 * bannerImage.getHeight() / 2,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    // With suddenDeathWon the popup rises from the screen centre.
                    if (suddenDeathWon && match.popupTimer > 0) {
                        drawNumber(graphics, match.popupValue, screenWidth >> 1,
                                (screenHeight >> 1) - (1000 - match.popupTimer) * cellHeight / 1000, true);
                    }
                    hudRefreshTimer = 500;
                    paintPitch(graphics, false, false, true);
                    repaintNeeded = false;
                }
            } else {
                // Duel view: the saved camera is restored, the field drawn still, the panel drawn
                // over it, and while the duel is open the home side's kick or charge timer fills
                // the power bar.
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                match.cameraX = savedCameraX;
                match.cameraY = savedCameraY;
                hudRefreshTimer = 500;
                paintPitch(graphics, false, false, false);
                paintPitch(graphics, false, false, true);
                paintDuel(graphics);
                if (duelTime < 2250 && duelOutroTime <= 0) {
                    if (match.duelAction[0] == 4) {
                        drawPowerBar(graphics, match.duelKickTime[0], 400);
                    } else {
                        drawPowerBar(graphics, match.duelChargeTime[0], 1500);
                    }
                }
            }
            if (gameState == 4) {
                repaintNeeded = false;
                if (crowdGraphics) {
                    graphics.setClip(0, hudTop, screenWidth, screenHeight - hudTop);
                    // Wave sprites appear after 900 ms for the lower half or 1500 ms for the upper
                    // half, each only below the HUD, its frame taken from the remaining life every
                    // 40 ms.
                    if (match.ball.posY > match.fieldLength >> 1 && goalTime > 900
                            || match.ball.posY < match.fieldLength >> 1 && goalTime > 1500) {
                        int frameWidth = waterImage.getWidth() / 4;
                        for (int k = 0; k < 5; k++) {
                            int px = crowdX + (match.particleX[0][k] >> 16);
                            int py;
                            if ((py = crowdY + (match.particleY[0][k] >> 16)) > hudTop) {
                                int frame = match.particleLife[0][k] / 40 % 4;
                                graphics.setClip(px, py, frameWidth, particleImageSmall.getHeight());
                                graphics.drawImage(waveImage, px - frame * frameWidth, py,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                    int left = crowdX;
                    int top = crowdY;
                    // The crowd picture is drawn as four slices 23, 23, 22 and 40 pixels wide at
                    // 0, 22, 44 and 66, each moved on its own. For the upper half each slice jumps
                    // 200 ms after the one before and then bobs; for the lower half all jump
                    // together and then shake by −3 to 2 pixels until 1400 ms.
                    for (int member = 0; member < 4; member++) {
                        int startX = left;
                        int bounce = 0;
                        if (match.ball.posY < match.fieldLength >> 1) {
                            int phase;
                            if ((phase = -member * 200 + goalTime) < 0) {
                                phase = 0;
                            }
                            if (goalTime < 900 + member * 200) {
                                bounce = -MatchState.cos(phase) * screenHeight * 5 / 4000;
                            } else {
                                bounce = MatchState.cos(goalTime * 3 - member * 200) * 30 / 1000;
                            }
                        }
                        int clipX;
                        int clipW;
                        if (member == 0) {
                            clipX = left;
                            clipW = 23;
                        } else if (member == 1) {
                            clipX = left + 22;
                            clipW = 23;
                        } else if (member == 2) {
                            clipX = left + 44;
                            clipW = 22;
                        } else {
                            clipX = left + 66;
                            clipW = 40;
                        }
                        if (left < startX) {
                            left = startX;
                        }
                        if (match.ball.posY > match.fieldLength >> 1) {
                            bounce += -MatchState.cos(goalTime) * screenHeight * 5 / 4000;
                            if (match.ball.posY > match.fieldLength >> 1 && goalTime > 900) {
                                if (goalTime < 1400) {
                                    bounce = nextRandom() % 6 - 3;
                                } else {
                                    bounce = 0;
                                }
                            }
                        }
                        int drawY;
                        // A slice is skipped when it is fully above the HUD, and trimmed to start
                        // below it otherwise.
                        if ((drawY = top + bounce) + crowdImage.getHeight() >= hudTop) {
                            int clipY = drawY;
                            int height = crowdImage.getHeight();
                            if (drawY < hudTop) {
                                height -= hudTop - drawY;
                                clipY = hudTop;
                            }
                            graphics.setClip(clipX, clipY, clipW, height);
                            graphics.drawImage(crowdImage, left, drawY, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } else {
                    // Without crowd sprites crowdText drops into the centre during the first 900
                    // ms, shakes until 1400 ms, and is drawn white with a one-pixel black outline.
                    graphics.setClip(0, hudTop, screenWidth, screenHeight - hudTop);
                    graphics.setFont(bigFont);
                    int textX = screenWidth >> 1;
                    int textY = (screenHeight >> 1) - (bigFont.getHeight() >> 1);
                    if (goalTime <= 900) {
                        textY += -MatchState.cos(goalTime) * screenHeight * 3 / 4000;
                    }
                    if (goalTime > 900 && goalTime < 1400) {
                        textY += nextRandom() % 6 - 3;
                    }
                    graphics.setColor(0);
                    graphics.drawString(crowdText, textX - 1, textY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(crowdText, textX + 1, textY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(crowdText, textX, textY - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(crowdText, textX, textY + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(16777215);
                    graphics.drawString(crowdText, textX, textY, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // The message box is never drawn over the loading screen; when no field was drawn
            // under it, repaintNeeded is cleared.
            if (drawTextBox && gameMode != 4) {
                paintTextBox(graphics);
                if (!drawField) {
                    repaintNeeded = false;
                }
            }
        }
    }

    /**
     * Sets the arm frame and offsets for a duel pose: poses 3 to 5 use arm frame 1, which side 1
     * moves one pixel right and side 2 one pixel left. paintDuel passes 1 or 3 for the home figure
     * and 2 or 0 for the away one.
     */
    private void setArmPose(int side, int pose) {
        armFrame = 0;
        if (pose == 3 || pose == 4 || pose == 5) {
            armFrame = 1;
        }
        switch (pose) {
            case 0:
                armOffsetX = 17;
                armOffsetY = 6;
                break;
            case 1:
                armOffsetX = 20;
                armOffsetY = 0;
                break;
            case 2:
                armOffsetX = 31;
                armOffsetY = 1;
                break;
            case 3:
                armOffsetX = 14;
                armOffsetY = 2;
                break;
            case 4:
                armOffsetX = 30;
                armOffsetY = 0;
                break;
            case 5:
                armOffsetX = 5;
                armOffsetY = 0;
                break;
            case 6:
                armOffsetX = 24;
                armOffsetY = 0;
                break;
            default:
                break;
        }
        if (side == 1 && armFrame == 1) {
            armOffsetX++;
        }
        if (side == 2 && armFrame == 1) {
            armOffsetX--;
        }
    }

    /**
     * X of a duel figure: each stands reach (one and a half body widths) from the centre, side 0
     * to the left and side 1 to the right, and offset adds to that distance.
     */
    private int getDuelX(int side) {
        int reach = duelBodyImages[0].getWidth() * 3 / 2;
        int centerX = GameMIDlet.screenWidth >> 1;
        int offset;
        // A side without power is pushed by ((duelTime − 1500) × duelTime × 8) / 3000, zero before
        // 1500 ms, taken as thousandths of 3000 of reach; at 2000 ms this is 2666, about 0.89 of
        // reach.
        if (match.duelPower[side] <= 0) {
            int knockback;
            if ((knockback = ((duelTime - 1500) * duelTime << 3) / 3000) < 0) {
                knockback = 0;
            }
            offset = knockback * reach / 3000;
        } else {
            // A fighter with power uses its own offset, comes in by up to a quarter of reach while
            // action 2 recovers, goes out by up to a quarter of reach in the first 200 ms of a
            // kick and back over the next 200, and comes in by a fifth of a body for action 5.
            offset = match.duelOffset[side] * reach / 3000;
            if (match.duelAction[side] == 2) {
                offset -= ((1500 - match.duelRecoil[side]) * reach >> 2) / 1500;
            }
            if (match.duelAction[side] == 4 && match.duelKickTime[side] < 400) {
                if (match.duelKickTime[side] < 200) {
                    offset += match.duelKickTime[side] * reach / 400 >> 1;
                } else {
                    offset += (reach >> 1) - (match.duelKickTime[side] - 200) * duelBodyWidth / 400 >> 1;
                }
            }
            if (match.duelAction[side] == 5) {
                offset -= duelBodyWidth / 5;
            }
        }
        // When the other side has lost, this one is pushed by an eighth of that knockback.
        if (match.duelPower[side ^ 1] <= 0) {
            int push;
            if ((push = ((duelTime - 1500) * duelTime << 3) / 3000) < 0) {
                push = 0;
            }
            offset -= (push * reach >> 3) / 3000;
        }
        if (match.duelPose[side] == 1) {
            offset -= duelBodyImages[1].getWidth() / 4;
        }
        int x;
        if (side == 0) {
            x = centerX - (reach - match.duelShift[side] + offset);
        } else {
            x = centerX + (reach - match.duelShift[side] + offset);
        }
        return x;
    }

    private int getDuelY(int side) {
        // Feet rest 52 pixels below the screen centre, the bottom of the duel panel, plus
        // duelShift.
        return (GameMIDlet.screenHeight >> 1) + 52 + match.duelShift[side];
    }

    /**
     * Draws the duel panel: a 176×104 box centred on screen with the stadium picture or black, a
     * spinning fan once the duel is decided, the countdown, both power bars with small portraits,
     * both fighters with arms and overlay, then strike effects and particles. It shrinks away
     * between 2250 and 3000 ms of duelTime, or of the outro after a timeout.
     */
    public final void paintDuel(Graphics graphics) {
        int bodyHeight = duelBodyImages[0].getHeight();
        int boxX = (GameMIDlet.screenWidth >> 1) - 88;
        int boxY = (GameMIDlet.screenHeight >> 1) - 52;
        int clipX = boxX + 3;
        int clipY = boxY + 3;
        int clipW = 170;
        int clipH = 98;
        int time = StreetSoccerII.duelTime;
        if (lastState == 4) {
            time = duelOutroTime + 2250;
        }
        // At time 2625, 375 ms remain, so the clip is 85 × 49 around the centre.
        if (time > 2250) {
            int remaining = 3000 - time;
            clipW = 170 * remaining / 750;
            clipH = 98 * remaining / 750;
            clipX = (GameMIDlet.screenWidth >> 1) - (clipW >> 1);
            clipY = (GameMIDlet.screenHeight >> 1) - (clipH >> 1);
        }
        int barY = 10 + boxY;
        if (time < 3000) {
            graphics.setClip(clipX - 3, clipY - 3, clipW + 6, clipH + 6);
            if (stadiumImage != null) {
                graphics.drawImage(stadiumImage, boxX, boxY, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setColor(0);
                graphics.fillRect(clipX - 3, clipY - 3, clipW + 6, clipH + 6);
            }
            graphics.setColor(0);
            graphics.drawRect(clipX - 3, clipY - 3, clipW + 5, clipH + 5);
            graphics.setColor(8785);
            graphics.drawRect(clipX - 2, clipY - 2, clipW + 3, clipH + 3);
            graphics.drawRect(clipX - 1, clipY - 1, clipW + 1, clipH + 1);
        }
        if (match.popupTimer > 0 && time < 2250) {
            int popupX = getDuelX(1) - duelBodyImages[0].getWidth() * 4 / 5;
            int centerY = GameMIDlet.screenHeight >> 1;
            drawNumber(graphics, match.popupValue, popupX,
                    centerY - bodyHeight / 3 - (1000 - match.popupTimer) * 22 / 1000, false);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Four alternating quarter arcs grow with duelTime to a screen width by 3000 ms and turn a
        // full circle over the same time; before the duel is decided duelTime is 0 and they have
        // no size.
        for (int quarter = 0; quarter < 4; quarter++) {
            if ((quarter & 1) == 0) {
                graphics.setColor(539013);
            } else {
                graphics.setColor(27837);
            }
            int radius = StreetSoccerII.duelTime * screenWidth / 3000;
            graphics.fillArc((screenWidth >> 1) - radius, (screenHeight >> 1) - radius, radius << 1, radius << 1,
                    quarter * 90 + StreetSoccerII.duelTime * 360 / 3000, 90);
        }
        if (!suddenDeath && time < 2250) {
            // The countdown shows (20999 − duelClock) / 1000: 20 at the start and 0 in the last
            // second before the 20000 ms timeout.
            drawNumber(graphics, (20999 - match.duelClock) / 1000, GameMIDlet.screenWidth >> 1, barY + 3, true);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Side 1 is drawn first so side 0 overlaps it.
        for (int side = 1; side >= 0; side--) {
            int barX = 22 + boxX;
            if (side == 1) {
                barX = boxX + 176 - 22 - 54;
            }
            graphics.setColor(0);
            graphics.fillRect(barX - 1, barY - 1, 56, 8);
            // The power bar is 54 pixels for 1000 power, red under 333, yellow under 666, green
            // above; side 1 fills from the right.
            if (match.duelPower[side] < 333) {
                graphics.setColor(16711680);
            } else if (match.duelPower[side] < 666) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(65280);
            }
            if (time < 2250) {
                if (side == 0) {
                    boolean stunned = match.homePlayers[match.duelists[0]].state == 3;
                    boolean hurt = match.homePlayers[match.duelists[0]].state == 2;
                    drawPlayer(graphics, 20, barX - 7, barY + cellHeight / 2 - 5, false, 1, 0, true, stunned | hurt);
                } else {
                    boolean hurt = match.awayPlayers[match.duelists[1]].state == 3
                            | match.awayPlayers[match.duelists[1]].state == 2;
                    drawPlayer(graphics, 24, barX + 54 + 7, barY + cellHeight / 2 - 5, true, 2, 0, false, hurt);
                }
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            if (side == 0) {
                graphics.fillRect(barX, barY, match.duelPower[side] * 54 / 1000, 6);
            } else {
                graphics.fillRect(barX + 54 - match.duelPower[side] * 54 / 1000, barY,
                        match.duelPower[side] * 54 / 1000, 6);
            }
            int duelX = getDuelX(side);
            int duelY = getDuelY(side);
            int pose = match.duelPose[side];
            boolean altArms = false;
            // Fighters in state 2 or 3 use the alternate arm images and arm offsets.
            if (side == 0) {
                if (match.homePlayers[match.duelists[0]].state == 3 || match.homePlayers[match.duelists[0]].state == 2) {
                    altArms = true;
                }
                if (altArms) {
                    setArmPose(3, pose);
                } else {
                    setArmPose(1, pose);
                }
            } else {
                if (match.awayPlayers[match.duelists[1]].state == 3 || match.awayPlayers[match.duelists[1]].state == 2) {
                    altArms = true;
                }
                if (altArms) {
                    setArmPose(0, pose);
                } else {
                    setArmPose(2, pose);
                }
            }
            // Side 1 is mirrored, so its arm offset is negated and its arm anchored on the right.
            if (side == 1) {
                armOffsetX = -armOffsetX;
            }
            if (side == 0) {
                Image image;
                if (altArms) {
                    image = homeArmAltImages[armFrame];
                } else {
                    image = homeArmImages[armFrame];
                }
                graphics.drawImage(image, duelX + armOffsetX, duelY - duelBodyImages[pose].getHeight() + armOffsetY,
                        Graphics.LEFT | Graphics.BOTTOM);
            } else if (side == 1) {
                Image image;
                if (altArms) {
                    image = awayArmAltImages[armFrame];
                } else {
                    image = awayArmImages[armFrame];
                }
                graphics.drawImage(image, duelX + armOffsetX, duelY - duelBodyImages[pose].getHeight() + armOffsetY,
                        Graphics.RIGHT | Graphics.BOTTOM);
            }
            if (side == 0) {
                graphics.drawImage(duelBodyImages[pose], duelX, duelY, Graphics.LEFT | Graphics.BOTTOM);
            } else if (side == 1) {
                // Side 1 body frames are the side 0 art mirrored.
                DirectUtils.getDirectGraphics(graphics).drawImage(duelBodyImages[pose], duelX, duelY,
                        Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
            }
            // Overlay offsets per pose, placed against the body's top right corner.
            if (side == 1 && duelOverlay == 1) {
                int overlayX = duelX;
                int overlayY = duelY;
                switch (pose) {
                    case 0:
                        overlayX -= 16;
                        overlayY += 7;
                        break;
                    case 1:
                        overlayX -= 17;
                        overlayY += 0;
                        break;
                    case 2:
                        overlayX -= 30;
                        overlayY--;
                        break;
                    case 3:
                        overlayX -= 13;
                        overlayY++;
                        break;
                    case 4:
                        overlayX -= 31;
                        overlayY += 0;
                        break;
                    case 5:
                        overlayX -= 6;
                        overlayY--;
                        break;
                    case 6:
                        overlayX -= 22;
                        overlayY -= 2;
                        break;
                    default:
                        break;
                }
                graphics.drawImage(duelOverlayImages[pose], overlayX, overlayY - duelBodyImages[pose].getHeight(),
                        Graphics.RIGHT | Graphics.TOP);
            }
        }
        // Second pass for effects, so they cover both fighters. The effect point sits in front of
        // the fighter at a reach and height taken from the body frames for actions 3, 4 and 1.
        for (int side = 1; side >= 0; side--) {
            int duelX = getDuelX(side);
            int effectY = getDuelY(side);
            int reach = 0;
            if (match.duelAction[side] == 3) {
                if (match.duelActionTime[side] <= 200) {
                    reach = duelBodyImages[6].getWidth();
                    effectY -= duelBodyImages[6].getHeight() * 5 / 6;
                } else {
                    int shrink = duelBodyImages[4].getWidth() - duelArmWidth;
                    reach = duelBodyImages[4].getWidth();
                    effectY -= duelBodyImages[2].getHeight() * 5 / 6;
                    if (match.duelSwingTime[side] < 100) {
                        reach -= (100 - match.duelSwingTime[side]) * shrink / 100;
                    }
                }
            }
            if (match.duelAction[side] == 4) {
                reach += duelBodyImages[3].getWidth() * 7 / 8;
                effectY -= duelBodyImages[3].getHeight() * 4 / 5;
            }
            if (match.duelAction[side] == 1) {
                reach += duelArmWidth;
                effectY -= duelBodyImages[2].getHeight() * 6 / 7;
            }
            int effectX;
            if (side == 0) {
                effectX = duelX + reach;
            } else {
                effectX = duelX - reach;
            }
            // Strike effects show only during the first 1500 ms of duelTime, for a swing of at
            // least 100 ms that was not blocked or a kick past 400 ms; poses 6 and 3 use the kick
            // spark and pose 4 the tackle spark.
            if ((match.duelAction[side] == 3 && !match.duelBlocked[side] && match.duelSwingTime[side] >= 100
                    || match.duelAction[side] == 4 && match.duelKickTime[side] >= 400)
                    && StreetSoccerII.duelTime <= 1500) {
                if (match.duelPose[side] != 6 && match.duelPose[side] != 3) {
                    if (match.duelPose[side] == 4) {
                        if (side == 0) {
                            graphics.drawImage(tackleEffectImage, effectX, effectY, Graphics.RIGHT | Graphics.VCENTER);
                        } else if (side == 1) {
                            DirectUtils.getDirectGraphics(graphics).drawImage(tackleEffectImage, effectX, effectY,
                                    Graphics.LEFT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
                        }
                    }
                } else if (side == 0) {
                    graphics.drawImage(kickEffectImage, effectX, effectY, Graphics.RIGHT | Graphics.TOP);
                } else if (side == 1) {
                    DirectUtils.getDirectGraphics(graphics).drawImage(kickEffectImage, effectX, effectY,
                            Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                }
                if (match.duelAction[side] != 1 && (match.duelAction[side] != 3 || match.duelActionTime[side] <= 200
                        || match.duelSwingTime[side] >= 100)) {
                    if (match.duelImpact[side]) {
                        graphics.drawImage(impactImage, effectX, effectY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // The trail follows the strike: for a swing the short trail moves out two
                    // fifths of the long trail's width between 100 and 250 ms and the long one
                    // three fifths over the next 150 ms; for a kick the short trail holds until
                    // 600 ms and the long one then moves out over 200 ms.
                    if (match.duelTrail[side]) {
                        if (match.duelAction[side] == 3) {
                            if (match.duelSwingTime[side] >= 100 && match.duelSwingTime[side] < 250) {
                                int trailOffset = (match.duelSwingTime[side] - 100) * trailLongImage.getWidth() * 2 / 5 / 150;
                                if (side == 0) {
                                    graphics.drawImage(trailImage, trailOffset + effectX, effectY,
                                            Graphics.LEFT | Graphics.BOTTOM);
                                } else {
                                    DirectUtils.getDirectGraphics(graphics).drawImage(trailImage,
                                            -trailOffset + effectX, effectY, Graphics.RIGHT | Graphics.BOTTOM,
                                            DirectGraphics.FLIP_HORIZONTAL);
                                }
                            } else {
                                int trailOffset = (match.duelSwingTime[side] - 250) * trailLongImage.getWidth() * 3 / 5 / 150;
                                if (side == 0) {
                                    graphics.drawImage(trailLongImage, trailOffset + effectX,
                                            effectY - (trailImage.getHeight() >> 1), Graphics.LEFT | Graphics.BOTTOM);
                                } else {
                                    DirectUtils.getDirectGraphics(graphics).drawImage(trailLongImage,
                                            -trailOffset + effectX, effectY - (trailImage.getHeight() >> 1),
                                            Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
                                }
                            }
                        } else if (match.duelKickTime[side] < 600) {
                            if (side == 0) {
                                graphics.drawImage(trailImage, effectX, effectY, Graphics.LEFT | Graphics.BOTTOM);
                            } else {
                                DirectUtils.getDirectGraphics(graphics).drawImage(trailImage, effectX, effectY,
                                        Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        } else {
                            int trailOffset = (match.duelKickTime[side] - 600) * trailLongImage.getWidth() * 3 / 5 / 200;
                            if (side == 0) {
                                graphics.drawImage(trailLongImage, trailOffset + effectX,
                                        effectY - (trailImage.getHeight() >> 1), Graphics.LEFT | Graphics.BOTTOM);
                            } else {
                                DirectUtils.getDirectGraphics(graphics).drawImage(trailLongImage,
                                        -trailOffset + effectX, effectY - (trailImage.getHeight() >> 1),
                                        Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }
                    }
                }
                // Particles are drawn only while this side has power, only when still alive and
                // only when the checked box lies inside the panel clip.
                if (match.duelPower[side] > 0) {
                    for (int p = 0; p < match.particleCount[side]; p++) {
                        int px = effectX + (match.particleX[side][p] >> 16);
                        int py = effectY + (match.particleY[side][p] >> 16);
                        Image particle;
                        if (match.particleType[side][p] == 0) {
                            particle = particleImageSmall;
                        } else if (match.particleType[side][p] == 1) {
                            particle = particleImageMedium;
                        } else {
                            particle = particleImageLarge;
                        }
                        int width = particle.getWidth();
                        int height = particle.getHeight();
                        if (px < clipX + clipW && px - width >= clipX && py < clipY + clipH && py - height >= clipY
                                && match.particleLife[side][p] > 0) {
                            graphics.drawImage(particle, px, py, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a number centred on (x, y) from a digit strip: ten frames for small digits, twelve for
     * big ones, whose frames 10 and 11 are the dash and colon used by paintHud. Up to six digits
     * are counted; 305 gives limit 1000, three digits and divisor 100, drawn as 3, 0, 5. The whole
     * number is skipped when it would reach the HUD or leave the screen.
     */
    public final void drawNumber(Graphics graphics, int value, int x, int y, boolean big) {
        Image image;
        int digitWidth;
        if (!big) {
            digitWidth = (image = smallDigitsImage).getWidth() / 10;
        } else {
            digitWidth = (image = bigDigitsImage).getWidth() / 12;
        }
        int height = image.getHeight();
        int digits = 1;
        int limit = 10;
        int n = 0;
        for (; n < 5 && value >= limit; limit *= 10, n++) {
            digits++;
        }
        int divisor = limit / 10;
        int left = x - (digits * digitWidth >> 1);
        int top;
        if ((top = y - (height >> 1)) > hudTop && top + height <= screenHeight && left >= 0
                && left + digitWidth * digits <= screenWidth) {
            int drawX = left;
            for (int k = 0; k < digits; k++) {
                if (drawX < GameMIDlet.screenWidth) {
                    int digit = value / divisor % 10;
                    graphics.setClip(drawX, top, digitWidth, height);
                    graphics.drawImage(image, drawX - digit * digitWidth, top, Graphics.LEFT | Graphics.TOP);
                }
                divisor /= 10;
                drawX += digitWidth;
            }
            return;
        }
    }

    /**
     * Tiles the ground from 80 pixels above and 38 left of the pitch origin, every other row
     * starting 19 pixels further left; side strips are added near the left and top edges, then the
     * centre line and pitch edges.
     */
    public final void paintGround(Graphics graphics) {
        Image tile;
        Image sideTile;
        if (match.stadium == 1) {
            tile = groundTileA;
            sideTile = sideTileA;
        } else if (match.stadium == 2) {
            tile = groundTileB;
            sideTile = sideTileB;
        } else {
            tile = groundTileC;
            sideTile = sideTileC;
        }
        // Tiling starts at the row and column under the camera, so only visible tiles are drawn,
        // and row parity keeps the offset pattern fixed as the camera moves.
        int row = (80 + match.cameraY) / tile.getHeight();
        int y = -80 + row * tile.getHeight();
        int parity = row & 1;
        int column = (38 + match.cameraX) / tile.getWidth();
        for (; y < match.cameraY + screenHeight; y += tile.getHeight()) {
            parity ^= 1;
            for (int x = (2 + parity) * -19 + column * tile.getWidth(); x < match.cameraX + screenWidth;
                    x += tile.getWidth()) {
                graphics.drawImage(tile, x - match.cameraX, y - match.cameraY, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (match.cameraX < sideTile.getWidth()) {
            for (int sideY = -80; sideY < 160 + match.pitchHeight; sideY += sideTile.getHeight()) {
                graphics.drawImage(sideTile, -leftWallA.getWidth() / 2 - match.cameraX, sideY - match.cameraY,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        if (match.cameraY < 35) {
            for (int sideX = -(leftWallA.getWidth() >> 1); sideX < 76 + match.pitchWidth; sideX += sideTile.getWidth()) {
                graphics.drawImage(sideTile, sideX - match.cameraX, 0 - match.cameraY, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        graphics.setColor(13684944);
        graphics.fillRect(2 - match.cameraX, match.pitchHeight / 2 - match.cameraY - 1, match.pitchWidth - 4, 3);
        graphics.drawRect(2 - match.cameraX, 0 - match.cameraY - 1, match.pitchWidth - 1 - 4, match.pitchHeight + 1);
        graphics.setColor(9474192);
        graphics.fillRect(2 - match.cameraX, match.pitchHeight / 2 - match.cameraY - 1,
                sideTile.getWidth() - leftWallA.getWidth() / 2 - 2, 3);
        graphics.fillRect(2 - match.cameraX, -1 - match.cameraY, 1, match.pitchHeight + 1);
        graphics.fillRect(2 - match.cameraX, -1 - match.cameraY, sideTile.getWidth() - leftWallA.getWidth() / 2 - 2, 1);
        graphics.fillRect(2 - match.cameraX, match.pitchHeight - match.cameraY,
                sideTile.getWidth() - leftWallA.getWidth() / 2 - 2, 1);
    }

    /**
     * The top wall is drawn only while the camera is within its height of the −80 line; tiles snap
     * to a grid from −38, and screen width / tile width + 2 tiles cover partial tiles at both
     * ends.
     */
    public final void paintTopWall(Graphics graphics) {
        if (match.cameraY > -80 + wallImageA.getHeight()) {
            return;
        }
        Image image;
        if (match.stadium == 1) {
            image = wallImageA;
        } else if (match.stadium == 2) {
            image = wallImageB;
        } else {
            image = wallImageC;
        }
        int width = image.getWidth();
        int x = -38 + (match.cameraX + 38) / width * width;
        int count = screenWidth / width + 2;
        for (int i = 0; i < count; i++) {
            graphics.drawImage(image, x - match.cameraX, -80 - match.cameraY, Graphics.LEFT | Graphics.TOP);
            x += width;
        }
    }

    /**
     * Boxes (pitch width + goal width) / 2 wide and a sixth of the pitch high are drawn centred at
     * top and bottom: a pitch 240 wide with a 60-pixel goal gives a 150-wide box from x 45.
     */
    public final void paintMarkings(Graphics graphics) {
        graphics.setColor(13684944);
        int halfBox = match.pitchWidth + goalImage.getWidth() >> 2;
        int boxX = (match.pitchWidth >> 1) - halfBox - match.cameraX;
        int boxHeight = match.pitchHeight / 6;
        int boxWidth = halfBox << 1;
        int topY = 0 - match.cameraY;
        int bottomY = 5 * match.pitchHeight / 6 - match.cameraY;
        if (topY + boxHeight >= 0) {
            graphics.drawRect(boxX, topY - 1, boxWidth, boxHeight);
            graphics.drawRect(boxX + 1, topY, boxWidth - 2, boxHeight - 2);
        }
        if (bottomY < screenHeight) {
            graphics.drawRect(boxX, bottomY, boxWidth, boxHeight);
            graphics.drawRect(boxX + 1, bottomY + 1, boxWidth - 2, boxHeight - 2);
        }
        if (centerCircleImage != null) {
            graphics.drawImage(centerCircleImage, (match.pitchWidth >> 1) - match.cameraX,
                    (match.pitchHeight >> 1) - match.cameraY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws up to eight props by type; types 16 to 18 are pinned against the top wall, their y
     * rewritten each frame from the image height, and any prop off-screen is skipped.
     */
    public final void paintProps(Graphics graphics) {
        for (int i = 0; i < 8; i++) {
            Image image;
            switch (match.propType[i]) {
                case 10:
                    image = propImage10;
                    break;
                case 11:
                    image = propImage11;
                    break;
                case 12:
                    image = propImage12;
                    break;
                case 14:
                    image = propImage14;
                    break;
                case 15:
                    image = propImage15;
                    break;
                case 16:
                    image = propImage16;
                    match.propY[i] = -80 + image.getHeight() / 2 + 3;
                    break;
                case 17:
                    image = propImage17;
                    match.propY[i] = -80 + image.getHeight() / 2 + 3;
                    break;
                case 18:
                    image = propImage18;
                    match.propY[i] = -80 + image.getHeight() / 2 + 3;
                    break;
                case 20:
                    image = propImage20;
                    break;
                default:
                    image = null;
                    break;
            }
            if (image != null && match.propX[i] - match.cameraX + (image.getWidth() >> 1) >= 0
                    && match.propX[i] - match.cameraX - (image.getWidth() >> 1) < GameMIDlet.screenWidth
                    && match.propY[i] - match.cameraY + (image.getHeight() >> 1) >= 0
                    && match.propY[i] - match.cameraY - (image.getHeight() >> 1) < GameMIDlet.screenHeight) {
                graphics.drawImage(image, match.propX[i] - match.cameraX, match.propY[i] - match.cameraY,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Draws up to four effects (type −1 marks an empty slot) at positions stored in twentieths of
     * a pixel, with a shadow under each. The sheet row is the type; type 1 cycles two frames and
     * the others three, 200 ms each, all clipped below the HUD.
     */
    public final void paintEffects(Graphics graphics) {
        int frameWidth = fxSheet.getWidth() / 3;
        int frameHeight = fxSheet.getHeight() / 3;
        for (int i = 0; i < 4; i++) {
            if (match.fxType[i] != -1) {
                int x = match.fxX[i] / 20 - match.cameraX - (frameWidth >> 1);
                int y = match.fxY[i] / 20 - match.cameraY - (frameHeight >> 1);
                if (x + frameWidth >= 0 && x <= screenWidth && y + frameHeight >= hudTop && y <= screenHeight) {
                    graphics.setClip(0, hudTop, screenWidth, screenHeight);
                    graphics.drawImage(shadowImage, x, y + (frameHeight >> 1), Graphics.LEFT | Graphics.TOP);
                    int top = y - (frameHeight >> 1);
                    int clipX = x;
                    int clipY = top;
                    int clipW = frameWidth;
                    int clipH = frameHeight;
                    if (x < 0) {
                        clipW = frameWidth + x;
                        clipX = 0;
                    } else if (x + frameWidth > screenWidth) {
                        clipW = screenWidth - x;
                    }
                    if (top < hudTop) {
                        clipH = frameHeight - hudTop + top;
                        clipY = hudTop;
                    } else if (top + frameHeight > screenHeight) {
                        clipH = screenHeight - top;
                    }
                    int frame;
                    if (match.fxType[i] == 1) {
                        frame = match.fxTime[i] / 200 % 2;
                    } else if (match.fxType[i] == 0) {
                        frame = match.fxTime[i] / 200 % 3;
                    } else {
                        frame = match.fxTime[i] / 200 % 3;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(fxSheet, x - frame * frameWidth, top - match.fxType[i] * frameHeight,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * The top goal is drawn only while the camera is at or above the pitch top; net tiles repeat
     * outwards from both sides of the goal until the edge is covered, and posts are drawn at the
     * goal and both corners.
     */
    public final void paintTopGoal(Graphics graphics) {
        if (match.cameraY > 0) {
            return;
        }
        graphics.setClip(0 - match.cameraX, hudTop, match.pitchWidth, screenHeight);
        int netWidth = goalNetImage.getWidth();
        int goalX = (match.pitchWidth >> 1) - (goalImage.getWidth() >> 1);
        graphics.drawImage(goalImage, goalX - match.cameraX, 2 - match.cameraY - goalNetImage.getHeight(),
                Graphics.LEFT | Graphics.TOP);
        int rightStart = goalImage.getWidth() - match.cameraX;
        for (int offset = 0; goalX - offset > 0; offset += netWidth) {
            graphics.drawImage(goalNetImage, goalX + offset + rightStart, 0 - match.cameraY,
                    Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawImage(goalNetImage, goalX - offset - match.cameraX, 0 - match.cameraY,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
        graphics.setClip(0, hudTop, screenWidth, screenHeight);
        graphics.drawImage(goalPostImage, goalX + 1 - match.cameraX, 0 - match.cameraY,
                Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(goalPostImage, -1 - match.cameraX, 0 - match.cameraY, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawImage(goalPostImage, match.pitchWidth - match.cameraX, 0 - match.cameraY,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws a player cell centred at x with feet at y: frame f is column f % 5 and row f / 5, so
     * frame 23 is column 3, row 4. Team 2 uses one of three away sheets by selectedTeam % 3, hurt
     * picks the matching hurt sheet, and the cell is clipped to the screen below the HUD. A player
     * with energy gets a shadow, chosen by ownShadow, and an energy bar.
     */
    public final void drawPlayer(Graphics graphics, int frame, int x, int y, boolean flip, int team, int energy,
            boolean ownShadow, boolean hurt) {
        int left = x - (cellWidth >> 1);
        int top = y - StreetSoccerII.cellHeight;
        if (left + cellWidth >= 0 && top + StreetSoccerII.cellHeight >= 0 && left < GameMIDlet.screenWidth
                && top < GameMIDlet.screenHeight) {
            int srcX = frame % 5 * cellWidth;
            int srcY = frame / 5 * StreetSoccerII.cellHeight;
            int clipX = left;
            int clipY = top;
            int clipW = cellWidth;
            int clipH = StreetSoccerII.cellHeight;
            if (left + cellWidth > GameMIDlet.screenWidth) {
                clipW = screenWidth - left;
            }
            if (top + StreetSoccerII.cellHeight > GameMIDlet.screenHeight) {
                clipH = screenHeight - top;
            }
            if (left < 0) {
                clipX = 0;
                clipW = cellWidth + left;
            }
            if (top < hudTop) {
                clipY = hudTop;
                clipH = StreetSoccerII.cellHeight + top - hudTop;
            }
            Image sheet = homeSheet;
            if (hurt) {
                sheet = homeHurtSheet;
            }
            if (team == 2) {
                sheet = awaySheetA;
                if (hurt) {
                    sheet = awayHurtSheetA;
                }
                if (selectedTeam % 3 == 1) {
                    sheet = awaySheetB;
                    if (hurt) {
                        sheet = awayHurtSheetB;
                    }
                }
                if (selectedTeam % 3 == 2) {
                    sheet = awaySheetC;
                    if (hurt) {
                        sheet = awayHurtSheetC;
                    }
                }
            }
            if (energy > 0) {
                if (!ownShadow) {
                    graphics.setClip(0, hudTop, screenWidth, screenHeight - hudTop);
                    graphics.drawImage(enemyShadowImage, left + (cellWidth >> 1),
                            top + StreetSoccerII.cellHeight - (enemyShadowImage.getHeight() >> 1),
                            Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.setClip(0, hudTop, screenWidth, screenHeight - hudTop);
                    graphics.drawImage(shadowImage, left + (cellWidth >> 1),
                            top + StreetSoccerII.cellHeight - (shadowImage.getHeight() >> 1),
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            if (flip) {
                DirectUtils.getDirectGraphics(graphics).drawImage(sheet, left - srcX, top - srcY,
                        Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
            } else {
                graphics.drawImage(sheet, left - srcX, top - srcY, Graphics.LEFT | Graphics.TOP);
            }
            // The bar sits a quarter cell below the feet and is half a cell wide; its fill is
            // energy × (width + 1) / 1000, so a 24-pixel cell at 500 energy fills 6 pixels.
            if (energy > 0) {
                int barX = left + (cellWidth >> 2);
                int barY = top + (StreetSoccerII.cellHeight * 5 >> 2);
                int barH = 2;
                int barW = cellWidth >> 1;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(65280);
                if (barY + 2 >= hudTop && barY < screenHeight) {
                    if (barY < hudTop) {
                        barH = hudTop - barY;
                        barY = hudTop;
                    }
                    graphics.fillRect(barX, barY, energy * (barW + 1) / 1000, barH);
                    graphics.setColor(0);
                    graphics.drawRect(barX - 1, barY - 1, barW + 1, barH + 1);
                }
            }
            return;
        }
    }

    /**
     * Draws a keeper frame from a three-column sheet whose frame height is about a quarter of the
     * sheet height, anchored like drawPlayer, with a shadow but no energy bar.
     */
    public final void drawKeeper(Graphics graphics, int frame, int x, int y, boolean flip, int team) {
        int frameWidth = keeperSheet.getWidth() / 3;
        int frameHeight = (keeperSheet.getHeight() >> 1) * 2 / 4;
        int left = x - frameWidth / 2;
        int top = y - frameHeight;
        if (left + frameWidth >= 0 && top + frameHeight >= 0 && left < GameMIDlet.screenWidth
                && top < GameMIDlet.screenHeight) {
            int srcX = frame % 3 * frameWidth;
            int srcY = frame / 3 * frameHeight;
            int clipX = left;
            int clipY = top;
            int clipW = frameWidth;
            int clipH = frameHeight;
            if (left + frameWidth > GameMIDlet.screenWidth) {
                clipW = screenWidth - left;
            }
            if (top + frameHeight > GameMIDlet.screenHeight) {
                clipH = screenHeight - top;
            }
            if (left < 0) {
                clipX = 0;
                clipW = frameWidth + left;
            }
            if (top < hudTop) {
                clipY = hudTop;
                clipH = frameHeight + top - hudTop;
            }
            graphics.setClip(0, hudTop, screenWidth, screenHeight - hudTop);
            graphics.drawImage(shadowImage, left + (frameWidth >> 1), top + frameHeight - (shadowImage.getHeight() >> 1),
                    Graphics.HCENTER | Graphics.TOP);
            graphics.setClip(clipX, clipY, clipW, clipH);
            if (flip) {
                DirectUtils.getDirectGraphics(graphics).drawImage(keeperSheet, left - srcX, top - srcY,
                        Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                return;
            }
            graphics.drawImage(keeperSheet, left - srcX, top - srcY, Graphics.LEFT | Graphics.TOP);
            return;
        }
    }

    /**
     * Draws the eight figures in drawOrder (0–3 home, 4–7 away, each side's index 0 drawn as a
     * keeper); the ball and the referee are each drawn just before the first figure whose y lies
     * below theirs, or at the end. Outfield players get status icons, and an edge marker points at
     * the active home player when off-screen.
     */
    public final void paintPlayers(Graphics graphics) {
        boolean ballDrawn = false;
        boolean refereeDrawn = false;
        for (int k = 0; k < 8; k++) {
            int index;
            if ((index = match.drawOrder[k]) < 4) {
                if (!ballDrawn && match.ball.posY < match.homePlayers[index].y) {
                    paintBall(graphics);
                    ballDrawn = true;
                }
                if (!refereeDrawn && match.refereeY < match.homePlayers[index].y) {
                    paintReferee(graphics);
                    refereeDrawn = true;
                }
                if (index == 0) {
                    drawKeeper(graphics, match.homePlayers[index].frame,
                            match.homePlayers[index].screenX() - match.cameraX,
                            match.homePlayers[index].screenY() - match.cameraY, match.homePlayers[index].flipped, 1);
                } else {
                    boolean hurt = false;
                    if (match.homePlayers[index].state == 3 || match.homePlayers[index].state == 2) {
                        hurt = true;
                    }
                    // The active home player is drawn with enemyShadowImage and the others with
                    // shadowImage.
                    drawPlayer(graphics, match.homePlayers[index].frame,
                            match.homePlayers[index].screenX() - match.cameraX,
                            match.homePlayers[index].screenY() - match.cameraY, match.homePlayers[index].flipped, 1,
                            match.homePlayers[index].energy, match.activePlayer != index, hurt);
                    // Up to three status icons stack upwards above the head: column 1 of the icon
                    // sheet while dizzy, column 0 while slowed, column 2 while boosted; each drawn
                    // icon raises the next by one icon height.
                    int iconW = statusIcons.getWidth() / 3;
                    int iconX = match.homePlayers[index].screenX() - match.cameraX - (iconW >> 1);
                    int iconH = statusIcons.getHeight();
                    int iconY = match.homePlayers[index].screenY() - match.cameraY - cellHeight - iconH * 3 / 2;
                    for (int slot = 0; slot < 3; slot++) {
                        int clipX = iconX;
                        int clipY = iconY;
                        int clipW = iconW;
                        int clipH = iconH;
                        if (iconX + iconW > GameMIDlet.screenWidth) {
                            clipW = screenWidth - iconX;
                        }
                        if (iconY + iconH > GameMIDlet.screenHeight) {
                            clipH = screenHeight - iconY;
                        }
                        if (iconX < 0) {
                            clipX = 0;
                            clipW = iconW + iconX;
                        }
                        if (iconY < hudTop) {
                            clipY = hudTop;
                            clipH = iconH + iconY - hudTop;
                        }
                        graphics.setClip(clipX, clipY, clipW, clipH);
                        if (slot == 0 && match.homePlayers[index].dizzy > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW, iconY, Graphics.LEFT | Graphics.TOP);
                            iconY -= iconH;
                        }
                        if (slot == 1 && match.homePlayers[index].slowed > 0) {
                            graphics.drawImage(statusIcons, iconX, iconY, Graphics.LEFT | Graphics.TOP);
                            iconY -= iconH;
                        }
                        if (slot == 2 && match.homePlayers[index].boosted > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW * 2, iconY, Graphics.LEFT | Graphics.TOP);
                            iconY -= iconH;
                        }
                    }
                }
            } else {
                index -= 4;
                if (!ballDrawn && match.ball.posY < match.awayPlayers[index].y) {
                    paintBall(graphics);
                    ballDrawn = true;
                }
                if (!refereeDrawn && match.refereeY < match.awayPlayers[index].y) {
                    paintReferee(graphics);
                    refereeDrawn = true;
                }
                if (index != 0) {
                    boolean hurt = false;
                    // Away players count as hurt in state 3, or in state 2 only with charge above
                    // 64.
                    if (match.awayPlayers[index].state == 3
                            || match.awayPlayers[index].state == 2 && match.awayPlayers[index].charge > 64) {
                        hurt = true;
                    }
                    drawPlayer(graphics, match.awayPlayers[index].frame,
                            match.awayPlayers[index].screenX() - match.cameraX,
                            match.awayPlayers[index].screenY() - match.cameraY, match.awayPlayers[index].flipped, 2,
                            match.awayPlayers[index].energy, true, hurt);
                    int iconW = statusIcons.getWidth() / 3;
                    int iconX = match.awayPlayers[index].screenX() - match.cameraX - (iconW >> 1);
                    int iconH = statusIcons.getHeight();
                    int iconY = match.awayPlayers[index].screenY() - match.cameraY - cellHeight - iconH * 3 / 2;
                    for (int slot = 0; slot < 3; slot++) {
                        int clipX = iconX;
                        int clipY = iconY;
                        int clipW = iconW;
                        int clipH = iconH;
                        if (iconX + iconW > GameMIDlet.screenWidth) {
                            clipW = screenWidth - iconX;
                        }
                        if (iconY + iconH > GameMIDlet.screenHeight) {
                            clipH = screenHeight - iconY;
                        }
                        if (iconX < 0) {
                            clipX = 0;
                            clipW = iconW + iconX;
                        }
                        if (iconY < hudTop) {
                            clipY = hudTop;
                            clipH = iconH + iconY - hudTop;
                        }
                        graphics.setClip(clipX, clipY, clipW, clipH);
                        if (slot == 0 && match.awayPlayers[index].dizzy > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW, iconY, Graphics.LEFT | Graphics.TOP);
                            iconY -= iconH;
                        }
                        if (slot == 1 && match.awayPlayers[index].slowed > 0) {
                            graphics.drawImage(statusIcons, iconX, iconY, Graphics.LEFT | Graphics.TOP);
                            iconY -= iconH;
                        }
                        if (slot == 2 && match.awayPlayers[index].boosted > 0) {
                            graphics.drawImage(statusIcons, iconX - iconW * 2, iconY, Graphics.LEFT | Graphics.TOP);
                            iconY -= iconH;
                        }
                    }
                } else {
                    drawKeeper(graphics, match.awayPlayers[index].frame,
                            match.awayPlayers[index].screenX() - match.cameraX,
                            match.awayPlayers[index].screenY() - match.cameraY, match.awayPlayers[index].flipped, 2);
                }
            }
        }
        if (!ballDrawn) {
            paintBall(graphics);
        }
        if (!refereeDrawn) {
            paintReferee(graphics);
        }
        // The marker is clamped to the screen and takes the frame of the edge it meets: 1 left, 0
        // top, 3 right, 2 bottom; at a corner the later check wins.
        int arrowFrame = 2;
        int arrowX = match.homePlayers[match.activePlayer].screenX() - match.cameraX;
        int arrowY = match.homePlayers[match.activePlayer].screenY() - match.cameraY - cellHeight
                - markerImage.getHeight();
        int arrowW = markerImage.getWidth() >> 2;
        int arrowH = markerImage.getHeight();
        boolean offScreen = true;
        if (arrowX >= 0 && arrowX + arrowW < screenWidth && arrowY + arrowH >= hudTop && arrowY + arrowH < screenHeight) {
            offScreen = false;
        } else {
            if (arrowX < 0) {
                arrowX = 0;
                arrowFrame = 1;
            }
            if (arrowY < hudTop) {
                arrowY = hudTop;
                arrowFrame = 0;
            }
            if (arrowX + arrowW >= screenWidth) {
                arrowX = screenWidth - arrowW;
                arrowFrame = 3;
            }
            if (arrowY + arrowH >= screenHeight) {
                arrowY = screenHeight - arrowH;
                arrowFrame = 2;
            }
        }
        // off-screen pointer towards the controlled player
        if (offScreen) {
            graphics.setClip(arrowX, arrowY, arrowW, arrowH);
            graphics.drawImage(markerImage, arrowX - arrowFrame * arrowW, arrowY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The referee is drawn only once stage 3 is won, and not after being inactive for over 3000
     * ms. Frames alternate every 200 ms and direction adds 2; the four looks come from the two
     * halves of the sheet, drawn plain or flipped.
     */
    public final void paintReferee(Graphics graphics) {
        if (!match.refereeActive && match.refereeTimer > 3000 || teamUnlocks[3] != 2) {
            return;
        }
        int x = match.refereeX / 20 - match.cameraX;
        int y = match.refereeY / 20 - match.cameraY;
        graphics.setClip(x - refereeSheet.getWidth() / 4, hudTop, refereeSheet.getWidth() / 2, screenHeight);
        int frame = match.refereeAnim % 400 / 200;
        if (match.refereeDir == -1 && match.refereeActive || match.refereeDir == 1 && !match.refereeActive) {
            frame += 2;
        }
        if (frame == 0) {
            graphics.drawImage(refereeSheet, x - refereeSheet.getWidth() / 4, y, Graphics.LEFT | Graphics.VCENTER);
            return;
        }
        if (frame == 1) {
            DirectUtils.getDirectGraphics(graphics).drawImage(refereeSheet, x - 3 * refereeSheet.getWidth() / 4, y,
                    Graphics.LEFT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
            return;
        }
        if (frame == 2) {
            graphics.drawImage(refereeSheet, x - 3 * refereeSheet.getWidth() / 4, y, Graphics.LEFT | Graphics.VCENTER);
            return;
        }
        if (frame == 3) {
            DirectUtils.getDirectGraphics(graphics).drawImage(refereeSheet, x - refereeSheet.getWidth() / 4, y,
                    Graphics.LEFT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    /**
     * Draws the ball over a shadow that shrinks with altitude, width × (201 − altitude) / 200 but
     * at least 3, offset by altitude/20 and altitude/10: a 10-pixel ball at altitude 100 casts a
     * 5-pixel shadow.
     */
    public final void paintBall(Graphics graphics) {
        graphics.setClip(0, hudTop, screenWidth, screenHeight);
        if (match.ball.altitude > 0) {
            int shadowSize = Math.max(3, ballFrames[0].getWidth() * (201 - match.ball.altitude) / 200);
            graphics.setColor(328965);
            graphics.fillArc(match.ball.screenX() - match.cameraX + match.ball.altitude / 20 - (shadowSize >> 1),
                    match.ball.screenY() - match.cameraY + match.ball.altitude / 10 - (shadowSize >> 1), shadowSize,
                    shadowSize, 0, 360);
        }
        graphics.drawImage(ballFrames[match.ball.getFrame()], match.ball.screenX() - match.cameraX,
                match.ball.screenY() - match.cameraY, Graphics.HCENTER | Graphics.VCENTER);
        // While fireTime runs, ten sparks are laid back along the ball's direction in steps of
        // speed × 3/40, each scattered sideways by a random amount that grows with its index;
        // positions carry a scale of 50000 to keep fractions. The first four use frame 0, the next
        // three frame 1, the last three frame 2.
        if (match.ball.fireTime > 0) {
            int sparkW = sparkImage.getWidth() / 3;
            int sparkH = sparkImage.getHeight();
            int scale = 50000;
            int posX = (match.ball.screenX() - match.cameraX - (sparkW >> 1)) * scale;
            int posY = (match.ball.screenY() - match.cameraY - (sparkH >> 1)) * scale;
            int step = match.ball.speed * 3 / 2 / 20;
            // fire trail behind the ball, spreading further for each spark
            for (int n = 0; n < 10; n++) {
                int sparkFrame = 0;
                if (n > 6) {
                    sparkFrame = 2;
                } else if (n > 3) {
                    sparkFrame = 1;
                }
                int dx = -step * MatchState.sin(match.ball.angle + 900);
                int dy = step * MatchState.sin(match.ball.angle);
                int nextX = posX + dx;
                int nextY = posY + dy;
                posX = nextX + (n * dy * (nextRandom() % 128 - 64) >> 8);
                posY = nextY - (n * dx * (nextRandom() % 128 - 64) >> 8);
                int drawX = posX / scale;
                int drawY = posY / scale;
                if (drawX + sparkW > 0 && drawY + sparkH > hudTop && drawX < screenWidth && drawY < screenHeight) {
                    int clipX = drawX;
                    int clipY = drawY;
                    int clipW = sparkW;
                    int clipH = sparkH;
                    if (drawX < 0) {
                        clipX = 0;
                        clipW = sparkW + drawX;
                    }
                    if (drawY < hudTop) {
                        clipY = hudTop;
                        clipH = sparkH - (hudTop - drawY);
                    }
                    if (drawX + sparkW > screenWidth) {
                        clipW = screenWidth - drawX;
                    }
                    if (drawY + sparkH > screenHeight) {
                        clipH = screenHeight - drawY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(sparkImage, drawX - sparkFrame * sparkW, drawY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Draws side walls when the view shows past the pitch: left walls when cameraX < 0, tiled on a
     * grid from −80, and right walls past the right edge. Stadium 1 has its own right wall tiles,
     * overlapping by 12 pixels, plus corner pieces; stadiums 2 and 3 reuse their left walls
     * flipped. Right walls are clipped to start at the lower of the −80 line and the HUD.
     */
    public final void paintSideWalls(Graphics graphics) {
        graphics.setClip(0, hudTop, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        if (match.cameraX < 0) {
            Image image;
            if (match.stadium == 1) {
                image = leftWallA;
            } else if (match.stadium == 2) {
                image = leftWallB;
            } else {
                image = leftWallC;
            }
            int height = image.getHeight();
            int wallY = (match.cameraY + 80) / height * height - 80;
            int count = screenHeight / height + 2;
            for (int k = 0; k < count; k++) {
                graphics.drawImage(image, 0 - match.cameraX, wallY - match.cameraY, Graphics.RIGHT | Graphics.TOP);
                wallY += height;
            }
        }
        if (match.cameraX > match.pitchWidth - screenWidth) {
            if (match.stadium != 1) {
                Image wallImage;
                if (match.stadium == 2) {
                    wallImage = leftWallB;
                } else {
                    wallImage = leftWallC;
                }
                int height = wallImage.getHeight();
                int wallY = (match.cameraY + 80) / height * height - 80 - match.cameraY;
                int count = screenHeight / height + 2;
                int cut = 0;
                if (hudTop > -80 - match.cameraY) {
                    cut = hudTop - (-80 - match.cameraY);
                }
                // cut removes the part of the strip hidden under the HUD, so the clip ends at the
                // pitch bottom.
                graphics.setClip(0, Math.max(-80 - match.cameraY, hudTop), screenWidth, match.pitchHeight + 80 - cut);
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                for (int k = 0; k < count; k++) {
                    directGraphics.drawImage(wallImage, match.pitchWidth - match.cameraX, wallY,
                            Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    wallY += height;
                }
                graphics.setClip(0, hudTop, screenWidth, screenHeight);
                Image image;
                if (match.stadium == 2) {
                    image = wallImageB;
                } else {
                    image = wallImageC;
                }
                graphics.drawImage(image, match.pitchWidth - match.cameraX, match.pitchHeight - match.cameraY,
                        Graphics.LEFT | Graphics.BOTTOM);
                return;
            }
            Image rightWall;
            if (match.stadium == 1) {
                rightWall = rightWallA;
            } else if (match.stadium == 2) {
                rightWall = rightWallB;
            } else {
                rightWall = rightWallC;
            }
            int height = rightWall.getHeight();
            if (match.stadium == 1) {
                height -= 12;
            }
            int wallY = (match.cameraY + 80) / height * height - 80 - match.cameraY;
            int count = screenHeight / height + 2;
            int cut = 0;
            if (hudTop > -80 - match.cameraY) {
                cut = hudTop - (-80 - match.cameraY);
            }
            graphics.setClip(0, Math.max(hudTop, -80 - match.cameraY), screenWidth,
                    Math.max(0, match.pitchHeight + 80 - cut));
            for (int k = 0; k < count; k++) {
                graphics.drawImage(rightWall, match.pitchWidth - match.cameraX, wallY, Graphics.LEFT | Graphics.TOP);
                wallY += height;
            }
            graphics.setClip(0, hudTop, screenWidth, screenHeight);
            if (match.stadium == 1) {
                graphics.drawImage(wallImageA, match.pitchWidth - match.cameraX,
                        match.pitchHeight / 3 - match.cameraY, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(rightWallA, match.pitchWidth - match.cameraX,
                        match.pitchHeight / 3 - match.cameraY, Graphics.LEFT | Graphics.BOTTOM);
                int overlap = 0;
                if (hudTop > match.pitchHeight / 3 + (wallImageA.getHeight() >> 1) - match.cameraY) {
                    overlap = hudTop - (match.pitchHeight / 3 + (wallImageA.getHeight() >> 1) - match.cameraY);
                }
                graphics.setClip(0, Math.max(hudTop, match.pitchHeight / 3 + (wallImageA.getHeight() >> 1) - match.cameraY),
                        screenWidth, Math.max(0, 3 * (rightWallA.getHeight() >> 2) - overlap));
                graphics.drawImage(rightWallA, match.pitchWidth - match.cameraX,
                        match.pitchHeight / 3 + (wallImageA.getHeight() >> 1) - match.cameraY,
                        Graphics.LEFT | Graphics.TOP);
                graphics.setClip(0, hudTop, screenWidth, screenHeight);
            }
            if (match.cameraY > match.pitchHeight - wallImageA.getHeight() - screenHeight) {
                Image image;
                if (match.stadium == 1) {
                    image = wallImageA;
                } else if (match.stadium == 2) {
                    image = wallImageB;
                } else {
                    image = wallImageC;
                }
                graphics.drawImage(image, match.pitchWidth - match.cameraX, match.pitchHeight - match.cameraY,
                        Graphics.LEFT | Graphics.BOTTOM);
                if (match.stadium == 1) {
                    graphics.drawImage(rightWallA, match.pitchWidth - match.cameraX,
                            match.pitchHeight - match.cameraY - image.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }
    }

    /**
     * Mirror of paintTopGoal for the bottom edge, drawn once the camera is within the net height
     * plus a screen of the pitch bottom, clipped to the pitch width.
     */
    public final void paintBottomGoal(Graphics graphics) {
        if (match.cameraY < match.pitchHeight - goalNetImage.getHeight() - screenHeight) {
            return;
        }
        int left;
        int cut;
        if ((left = 0 - match.cameraX) < 0) {
            cut = -left;
        } else {
            cut = 0;
        }
        graphics.setClip(0 - match.cameraX + cut, hudTop, match.pitchWidth - cut, screenHeight);
        int netWidth = goalNetImage.getWidth();
        int goalX = (match.pitchWidth >> 1) - (goalImage.getWidth() >> 1);
        graphics.drawImage(goalImage, goalX - match.cameraX,
                2 + match.pitchHeight - match.cameraY - goalNetImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        for (int offset = 0; offset < goalX; offset += netWidth) {
            graphics.drawImage(goalNetImage, goalX + offset + goalImage.getWidth() - match.cameraX,
                    match.pitchHeight - match.cameraY, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawImage(goalNetImage, goalX - offset - match.cameraX, match.pitchHeight - match.cameraY,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
        graphics.setClip(0, hudTop, screenWidth, screenHeight);
        graphics.drawImage(goalPostImage, goalX + 1 - match.cameraX, match.pitchHeight - match.cameraY,
                Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(goalPostImage, 0 - match.cameraX, match.pitchHeight - match.cameraY,
                Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(goalPostImage, match.pitchWidth - match.cameraX - 1, match.pitchHeight - match.cameraY,
                Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Draws a power bar three bar-heights above the bottom, filled in 24 steps: value × 24 / max
     * steps of width/24 pixels, plus one, so 1000 of 2000 shows 12 steps, half the bar. In a duel
     * the bar area is cleared to black first.
     */
    public final void drawPowerBar(Graphics graphics, int value, int max) {
        int x = (GameMIDlet.screenWidth >> 1) - (powerBarImage.getWidth() >> 1);
        int y = GameMIDlet.screenHeight - powerBarImage.getHeight() * 3;
        if (gameState == 2) {
            graphics.setClip(x, y, powerBarImage.getWidth(), powerBarImage.getHeight());
            graphics.setColor(0);
            graphics.fillRect(x, y, powerBarImage.getWidth(), powerBarImage.getHeight());
        }
        if (value > 0) {
            graphics.setClip(x, y, value * 24 / max * (powerBarImage.getWidth() / 24) + 1, powerBarImage.getHeight());
            graphics.drawImage(powerBarImage, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Redraws the HUD only when hudRefreshTimer has reached 500, then zeroes it. The clock shows
     * 90999 − matchTime as minutes and seconds, starting at 1:30 and counting down; the scores sit
     * left of centre around a dash, the clock right of centre around a colon.
     */
    public final void paintHud(Graphics graphics) {
        Image digits = bigDigitsImage;
        int centerX = GameMIDlet.screenWidth >> 1;
        int y = (hudTop >> 1) - (digits.getHeight() >> 1);
        int digitWidth = digits.getWidth() / 12;
        if (hudRefreshTimer >= 500) {
            if (hudBarImage != null) {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, hudTop);
                for (int tileX = 0; tileX < screenWidth; tileX += hudBarImage.getWidth()) {
                    graphics.drawImage(hudBarImage, tileX, 0, Graphics.LEFT | Graphics.TOP);
                }
                graphics.setColor(0);
                graphics.fillRect(0, hudTop - 1, screenWidth, 1);
            } else {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, hudTop);
                graphics.setColor(4815822);
                graphics.fillRect(0, 0, screenWidth, hudTop);
                graphics.setColor(0);
                graphics.fillRect(0, hudTop - 1, screenWidth, 1);
                graphics.setColor(804721);
                graphics.fillRect(0, hudTop - 2, screenWidth, 1);
            }
            int remaining = 90999 - matchTime;
            clockSeconds = remaining / 1000 % 60;
            clockMinutes = remaining / 60000;
            hudRefreshTimer = 0;
            int minutesTensX = centerX + digitWidth;
            // Below 10 the tens place shows frame 0, a leading zero.
            if (clockMinutes < 10) {
                graphics.setClip(minutesTensX, y, digitWidth, digits.getHeight());
                graphics.drawImage(digits, minutesTensX, y, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setClip(minutesTensX, y, digitWidth, digits.getHeight());
                graphics.drawImage(digits, minutesTensX - clockMinutes / 10 * digitWidth, y,
                        Graphics.LEFT | Graphics.TOP);
            }
            int minutesX = minutesTensX + digitWidth;
            graphics.setClip(minutesX, y, digitWidth, digits.getHeight());
            graphics.drawImage(digits, minutesX - clockMinutes % 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            int colonX = minutesX + digitWidth;
            graphics.setClip(colonX, y, digitWidth, digits.getHeight());
            graphics.drawImage(digits, colonX - 11 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            int secondsTensX = colonX + digitWidth;
            if (clockSeconds < 10) {
                graphics.setClip(secondsTensX, y, digitWidth, digits.getHeight());
                graphics.drawImage(digits, secondsTensX, y, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setClip(secondsTensX, y, digitWidth, digits.getHeight());
                graphics.drawImage(digits, secondsTensX - clockSeconds / 10 * digitWidth, y,
                        Graphics.LEFT | Graphics.TOP);
            }
            int secondsX = secondsTensX + digitWidth;
            graphics.setClip(secondsX, y, digitWidth, digits.getHeight());
            graphics.drawImage(digits, secondsX - clockSeconds % 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            int homeTensX = (screenWidth >> 1) - digitWidth * 6;
            int home = MatchState.scores[0];
            int away = MatchState.scores[1];
            if (home >= 10) {
                graphics.setClip(homeTensX, y, digitWidth, digits.getHeight());
                graphics.drawImage(digits, homeTensX - home / 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            }
            int homeX = homeTensX + digitWidth;
            graphics.setClip(homeX, y, digitWidth, digits.getHeight());
            graphics.drawImage(digits, homeX - home % 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            int dashX = homeX + digitWidth;
            graphics.setClip(dashX, y, digitWidth, digits.getHeight());
            graphics.drawImage(digits, dashX - 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
            int awayX = dashX + digitWidth;
            // A two-digit away score pushes its units one place right.
            if (away >= 10) {
                graphics.setClip(awayX, y, digitWidth, digits.getHeight());
                graphics.drawImage(digits, awayX - away / 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
                awayX += digitWidth;
            }
            graphics.setClip(awayX, y, digitWidth, digits.getHeight());
            graphics.drawImage(digits, awayX - away % 10 * digitWidth, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Paints the current layer. In menus the background is repainted each frame except under the
     * ending pictures, static content only when repaintNeeded, then the title, map or ending on
     * top; in a match paintMatch does the work; the loading layer draws its backdrop once and its
     * bar on every call.
     */
    public final void paintFrame(Graphics graphics, boolean full) {
        if (gameMode == 1) {
            if (menuState != 11 || victoryImage == null || stadiumImage == null) {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                paintBackground(graphics);
            }
            if (repaintNeeded && pendingAction != 5) {
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                if (titleLines.length == 1) {
                    paintTitle(graphics);
                }
                switch (menuState) {
                    case 0:
                        paintMenu(graphics, menuIndex);
                        break;
                    case 3:
                        if (mapPhase != 0) {
                            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                            paintMap(graphics);
                            paintTextBox(graphics);
                        }
                        break;
                    case 4:
                    case 8:
                    case 9:
                    case 12:
                        paintTextBox(graphics);
                        break;
                    default:
                        break;
                }
                repaintNeeded = false;
            }
            if (titleLines.length > 1 && menuState != 11) {
                paintTitleBar(graphics);
                paintTitle(graphics);
            }
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            switch (menuState) {
                case 3:
                    if (mapPhase == 0) {
                        paintMap(graphics);
                    }
                    break;
                case 11:
                    if (victoryImage != null && stadiumImage != null) {
                        if (!endingStarted) {
                            graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, StreetSoccerII.screenWidth, screenHeight);
                            paintTextBox(graphics);
                            break;
                        }
                        graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, StreetSoccerII.screenWidth, screenHeight);
                        // Black borders close in from every side over the first 2000 ms of
                        // endingTimer; at fade 1000 each side border is a quarter of the screen
                        // width.
                        int fade = Math.max(2000 - endingTimer, 0);
                        int bandHeight = stadiumImage.getHeight();
                        if (victoryImage.getHeight() > bandHeight) {
                            bandHeight = victoryImage.getHeight();
                        }
                        int bandTop = screenHeight / 2 - bandHeight / 2;
                        // The band scrolls at half the menu background's speed, scrollTime / 60
                        // against / 30.
                        int scrollX = -scrollTime / 60 % stadiumImage.getWidth();
                        int tiles = 1 + (StreetSoccerII.screenWidth - scrollX) / stadiumImage.getWidth();
                        for (int t = 0; t < tiles; t++) {
                            graphics.drawImage(stadiumImage, scrollX, bandTop, Graphics.LEFT | Graphics.TOP);
                            scrollX += stadiumImage.getWidth();
                        }
                        paintClouds(graphics, bandTop);
                        graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                        graphics.drawImage(victoryImage, StreetSoccerII.screenWidth >> 1, bandTop + bandHeight,
                                Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.fillRect(0, 0, StreetSoccerII.screenWidth, bandTop);
                        graphics.fillRect(0, bandTop + bandHeight, StreetSoccerII.screenWidth,
                                screenHeight - (bandTop + bandHeight));
                        // Glow rows above and below the band, two pixels per step: level starts at
                        // 192 ± 63 (pulsing) in 16.16 and drops by step every pair of rows; the
                        // colour takes level as blue and half of it as green, and the loop stops
                        // when level turns negative.
                        int gradientRows;
                        int span = (gradientRows = screenHeight - stadiumImage.getHeight() >> 1) * 6
                                + MatchState.sin(endingTimer * 9 / 7) * gradientRows * 5 / 1000;
                        int brightness = 192 + MatchState.sin(endingTimer * 17 / 7) * 63 / 1000;
                        int step = (span << 18) / gradientRows;
                        int level = brightness << 16;
                        int width = StreetSoccerII.screenWidth;
                        int lowerY = screenHeight + bandHeight >> 1;
                        int upperY = screenHeight - bandHeight >> 1;
                        // glowing bands fading out above and below the picture
                        for (int row = 0; row < gradientRows; row += 2) {
                            graphics.setColor((level >> 16) + (level >> 17 << 8));
                            graphics.fillRect(0, row + lowerY, width, 2);
                            graphics.fillRect(0, -row + upperY, width, 2);
                            if ((level -= step) < 0) {
                                break;
                            }
                        }
                        if (fade > 0) {
                            graphics.setColor(0);
                            graphics.setClip(0, 0, StreetSoccerII.screenWidth, screenHeight);
                            int sideW = (StreetSoccerII.screenWidth >> 1) * fade / 2000;
                            int edgeH = (screenHeight >> 1) * fade / 2000;
                            graphics.fillRect(0, 0, sideW, screenHeight);
                            graphics.fillRect(0, 0, StreetSoccerII.screenWidth, edgeH);
                            graphics.fillRect(0, screenHeight - edgeH, StreetSoccerII.screenWidth, edgeH);
                            graphics.fillRect(StreetSoccerII.screenWidth - sideW, 0, sideW, screenHeight);
                        }
                        break;
                    }
                    paintTextBox(graphics);
                    break;
                default:
                    break;
            }
        } else if (gameMode == 2) {
            paintMatch(graphics);
        }
        if (gameMode == 4) {
            if (!loadingBackdropDrawn) {
                loadingBackdropDrawn = true;
                if (previousMode != 2) {
                    paintBackground(graphics);
                } else {
                    paintMatch(graphics);
                }
            }
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (paused) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, StreetSoccerII.screenWidth, screenHeight);
            }
            // The bar is half the screen wide and filled in proportion loadingStep / loadingSteps;
            // an 88-pixel bar at step 3 of 9 fills 28 pixels.
            int barHeight = GameMIDlet.screenHeight >> 4;
            int barWidth = GameMIDlet.screenWidth >> 1;
            graphics.setColor(16777215);
            graphics.fillRect((GameMIDlet.screenWidth >> 1) - (barWidth >> 1) - 1, screenHeight / 2 - barHeight - 1,
                    barWidth + 3, barHeight + 3);
            graphics.setColor(0);
            graphics.fillRect((GameMIDlet.screenWidth >> 1) - (barWidth >> 1), screenHeight / 2 - barHeight,
                    barWidth + 1, barHeight + 1);
            graphics.setColor(16777215);
            graphics.fillRect((GameMIDlet.screenWidth >> 1) - (barWidth >> 1) + 1, screenHeight / 2 - barHeight + 1,
                    barWidth * loadingStep / loadingSteps - 1, barHeight - 1);
        }
    }

    /**
     * Draws the campaign map: the board slides down with the transition, paths are coloured as won
     * up to the last reached stage and grey beyond, node boxes follow teamUnlocks, and without
     * help showing a cursor ring with four arrows and a name panel mark the selected stage.
     */
    private void paintMap(Graphics graphics) {
        int travel = GameMIDlet.screenHeight - titleBarHeight;
        // At transitionPos 512 the board has moved down by the whole height below the title bar.
        int slide = transitionPos * travel >> 9;
        int mapX = GameMIDlet.screenWidth - boardImage.getWidth() >> 1;
        int mapY = titleBarHeight + (screenHeight - titleBarHeight - commandBarHeight >> 1) - (boardImage.getHeight() >> 1);
        graphics.drawImage(boardImage, mapX, mapY + slide, Graphics.LEFT | Graphics.TOP);
        int nodeRadius = boardImage.getWidth() / 40;
        if (scrollDir == 0) {
            int savedProgress = pathProgress;
            pathProgress -= 512;
            if (pathProgress < 0) {
                pathProgress = 0;
            }
            if (pathProgress > 1024) {
                pathProgress = 1024;
            }
            animatePath = true;
            // reached counts the open stages after stage 0, stopping at the first locked one; with
            // stages 0 to 3 open it is 3.
            int reached = 0;
            for (int i = 1; i < 9 && teamUnlocks[i] != 0; i++) {
                reached++;
            }
            // After a win the newest segment, from node reached−1 to reached, grows with
            // pathProgress − 512 clamped to 0–1024, and the loop below leaves it out.
            if (justWon) {
                drawPath(graphics, mapX + mapNodeX[reached - 1], mapY + mapNodeY[reached - 1], mapX + mapNodeX[reached],
                        mapY + mapNodeY[reached], 50431);
            }
            pathProgress = savedProgress;
            animatePath = false;
            int color = 0;
            if (reached > 0) {
                for (int i = 0; i < reached; i++) {
                    if (i < 8 && (!justWon || i != reached - 1)) {
                        drawPath(graphics, mapX + mapNodeX[i], mapY + mapNodeY[i], mapX + mapNodeX[i + 1],
                                mapY + mapNodeY[i + 1], 50431);
                    }
                }
            }
            if (reached < 8) {
                for (int i = reached; i < 8; i++) {
                    drawPath(graphics, mapX + mapNodeX[i], mapY + mapNodeY[i], mapX + mapNodeX[i + 1],
                            mapY + mapNodeY[i + 1], 4473924);
                }
            }
            // While the win animation runs the selected node is not drawn, since showResults has
            // already moved selectedTeam to the new stage.
            for (int i = 0; i < 9; i++) {
                if (!justWon || i != selectedTeam) {
                    int radius = nodeRadius;
                    if (teamUnlocks[i] == 1) {
                        color = 16777215;
                    } else if (teamUnlocks[i] == 2) {
                        color = 50431;
                    } else if (teamUnlocks[i] == 0) {
                        color = 4473924;
                    }
                    graphics.setColor(color);
                    graphics.fillRoundRect(mapX + mapNodeX[i] - radius, mapY + mapNodeY[i] - radius, radius << 1,
                            radius << 1, 2, 2);
                    graphics.setColor(0);
                    graphics.drawRoundRect(mapX + mapNodeX[i] - radius, mapY + mapNodeY[i] - radius, radius << 1,
                            radius << 1, 2, 2);
                }
            }
            if (!justWon && mapPhase == 0) {
                if (teamUnlocks[selectedTeam] == 1) {
                    graphics.setColor(16777215);
                } else if (teamUnlocks[selectedTeam] == 2) {
                    graphics.setColor(50431);
                } else {
                    graphics.setColor(4473924);
                }
                // The ring starts 4 pixels wider than nodeRadius + 3 and shrinks as cursorPulse
                // reaches 512; the arrows start 64 pixels lower and rise with it, bouncing
                // outwards by (512 − cursorBounce) × 3 / screen width.
                int ring = nodeRadius + 3 + (512 - cursorPulse >> 7);
                int arrowW = mapCursorImage.getWidth() >> 2;
                int arrowH = mapCursorImage.getHeight();
                graphics.fillArc(mapX + mapNodeX[selectedTeam] - ring, mapY + mapNodeY[selectedTeam] - ring, ring << 1,
                        ring << 1, 0, 360);
                for (int dir = 0; dir < 4; dir++) {
                    int ax = mapX + mapNodeX[selectedTeam] - (arrowW >> 1);
                    int ay = mapY + mapNodeY[selectedTeam] - (arrowH >> 1) + (512 - cursorPulse >> 3);
                    int bounce = (512 - cursorBounce) * 3 / GameMIDlet.screenWidth;
                    if (dir == 0) {
                        ay += ring + bounce;
                    } else if (dir == 1) {
                        ax -= ring + bounce;
                    } else if (dir == 2) {
                        ay -= ring + bounce;
                    } else if (dir == 3) {
                        ax += ring + bounce;
                    }
                    graphics.setClip(ax, ay, arrowW, arrowH);
                    graphics.drawImage(mapCursorImage, ax - arrowW * dir, ay, Graphics.LEFT | Graphics.TOP);
                }
            }
            // The name panel sits halfway between the last node and the board's bottom; the name
            // is red for a locked stage, and the up arrow is hidden at stage 0 and the down arrow
            // at stage 8.
            if (mapPhase == 0) {
                int centerX = GameMIDlet.screenWidth >> 1;
                int textY = mapY + mapNodeY[8] + (boardImage.getHeight() - mapNodeY[8] >> 1) - (bodyFontHeight >> 1);
                int arrowH = scrollArrowsImage.getHeight() / 3;
                int panelW = boardImage.getWidth() * 8 / 10;
                int panelX = mapX + boardImage.getWidth() / 10;
                int panelY = textY - arrowH;
                int panelH = bodyFontHeight + (arrowH << 1);
                graphics.setClip(panelX, panelY, panelW, panelH);
                int cols = panelW / textureImage.getWidth() + 1;
                int rows = panelH / textureImage.getHeight() + 1;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        graphics.drawImage(textureImage, panelX + col * textureImage.getWidth(),
                                panelY + row * textureImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                    }
                }
                graphics.setColor(0);
                graphics.drawRect(panelX, panelY, panelW - 1, panelH - 1);
                graphics.setColor(8785);
                graphics.drawRect(panelX + 1, panelY + 1, panelW - 3, panelH - 3);
                graphics.drawRect(panelX + 2, panelY + 2, panelW - 5, panelH - 5);
                graphics.setFont(bodyFont);
                graphics.setColor(0);
                graphics.drawString(teamNames[selectedTeam], centerX - 1, textY, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(teamNames[selectedTeam], centerX + 1, textY, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(teamNames[selectedTeam], centerX, textY - 1, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(teamNames[selectedTeam], centerX, textY + 1, Graphics.HCENTER | Graphics.TOP);
                if (teamUnlocks[selectedTeam] == 0) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(teamNames[selectedTeam], centerX, textY, Graphics.HCENTER | Graphics.TOP);
                int arrowsWidth = scrollArrowsImage.getWidth();
                if (selectedTeam != 0) {
                    graphics.setClip(centerX - (arrowsWidth >> 1), textY - arrowH, arrowsWidth, arrowH);
                    graphics.drawImage(scrollArrowsImage, centerX - (arrowsWidth >> 1), textY - arrowH,
                            Graphics.LEFT | Graphics.TOP);
                }
                if (selectedTeam != 8) {
                    graphics.setClip(centerX - (arrowsWidth >> 1), textY + bodyFontHeight, arrowsWidth, arrowH);
                    graphics.drawImage(scrollArrowsImage, centerX - (arrowsWidth >> 1),
                            textY + bodyFontHeight - arrowH, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Draws a 4-pixel band with black edges along the longer axis, keeping y1 for a horizontal
     * band and x1 for a vertical one. With animatePath the length is scaled by pathProgress / 1024
     * and grows from the original start point, so an 80-pixel segment at progress 512 shows 40.
     */
    private void drawPath(Graphics graphics, int x1, int y1, int x2, int y2, int color) {
        int horizontal = Math.abs(x2 - x1) - Math.abs(y2 - y1);
        boolean swapped = false;
        if (horizontal > 0) {
            if (x1 > x2) {
                int tmp = x1;
                x1 = x2;
                x2 = tmp;
                swapped = true;
            }
            int length = x2 - x1;
            if (animatePath && (length = length * pathProgress >> 10) < 0) {
                length = 0;
            }
            graphics.setColor(color);
            if (!swapped) {
                graphics.fillRect(x1, y1 - 2, length, 4);
                graphics.setColor(0);
                graphics.fillRect(x1, y1 - 2 - 1, length, 1);
                graphics.fillRect(x1, y1 + 2, length, 1);
                return;
            }
            graphics.fillRect(x2 - length, y1 - 2, length, 4);
            graphics.setColor(0);
            graphics.fillRect(x2 - length, y1 - 2 - 1, length, 1);
            graphics.fillRect(x2 - length, y1 + 2, length, 1);
            return;
        }
        if (y1 > y2) {
            int tmp = y1;
            y1 = y2;
            y2 = tmp;
            swapped = true;
        }
        int length = y2 - y1;
        if (animatePath && (length = length * pathProgress >> 10) < 0) {
            length = 0;
        }
        graphics.setColor(color);
        if (!swapped) {
            graphics.fillRect(x1 - 2, y1, 4, length);
            graphics.setColor(0);
            graphics.fillRect(x1 - 2 - 1, y1, 1, length);
            graphics.fillRect(x1 + 2, y1, 1, length);
            return;
        }
        graphics.fillRect(x1 - 2, y2 - length, 4, length);
        graphics.setColor(0);
        graphics.fillRect(x1 - 2 - 1, y2 - length, 1, length);
        graphics.fillRect(x1 + 2, y2 - length, 1, length);
    }

    /**
     * Draws the title only when no slide runs. Each line holds for 500 ms and then scrolls up one
     * line height (font height + 8) over the next 500 ms, with the clip showing one line.
     */
    private void paintTitle(Graphics graphics) {
        int top;
        int y = top = (titleBarHeight >> 1) - (titleFontHeight >> 1);
        if (scrollDir == 0) {
            int line = titleScroll / 1000;
            int offset = 0;
            int lineHeight = titleFontHeight + 8;
            if (titleScroll - line * 1000 > 500) {
                offset = (titleScroll - line * 1000 - 500) * lineHeight / 500;
            }
            int lineY = y - offset - line * lineHeight;
            if (titleLines.length > 1) {
                paintTitleBar(graphics);
            }
            graphics.setFont(titleFont);
            graphics.setClip(0, top - 1, screenWidth, lineHeight);
            for (int i = 0; i < titleLines.length; i++) {
                drawOutlinedText(graphics, titleLines[i], GameMIDlet.screenWidth >> 1, lineY,
                        Graphics.HCENTER | Graphics.TOP);
                lineY += lineHeight;
            }
        }
    }

    /**
     * Draws white text with a one-pixel black outline made of four shifted copies.
     */
    private void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws the main menu list below the title, shifted down by transitionPos × screenHeight /
     * 512. Rows are maxItemLines lines high; when the items do not all fit, the list scrolls to
     * keep the selection in the middle row, clamped at both ends, with arrows when items are
     * hidden above or below.
     */
    private void paintMenu(Graphics graphics, int selected) {
        graphics.setFont(bodyFont);
        boolean scrolling = false;
        int arrowHeight = scrollArrowsImage.getHeight() / 3;
        int margin = 8 + scrollArrowsImage.getHeight() / 3;
        int available = GameMIDlet.screenHeight - titleBarHeight - commandBarHeight - 2 * arrowHeight;
        int rowHeight = maxItemLines * bodyFontHeight;
        int visibleRows;
        // At least one row is shown even when the space is smaller than a row.
        if ((visibleRows = available / rowHeight) == 0) {
            visibleRows = 1;
        }
        if (itemCount * rowHeight > available) {
            scrolling = true;
        }
        int listHeight = visibleRows * rowHeight;
        int firstY;
        int top = firstY = titleBarHeight + margin + (transitionPos * screenHeight >> 9);
        int highlightY;
        if (!scrolling) {
            highlightY = top + selected * rowHeight;
        } else {
            int half = visibleRows >> 1;
            int upArrowY = firstY - arrowHeight - 8;
            int downArrowY = firstY + listHeight + 8;
            // With 5 visible rows (half 2) and 9 items, selection 6 stays in row 2 with the list
            // moved up 4 rows, and selection 8 sits in the last row.
            if (selected < half) {
                highlightY = top + selected * rowHeight;
            } else if (selected >= itemCount - half) {
                highlightY = top + (visibleRows + selected - itemCount) * rowHeight;
                firstY -= rowHeight * (itemCount - visibleRows);
            } else {
                highlightY = top + half * rowHeight;
                firstY -= rowHeight * (selected - half);
            }
            if (firstY + (rowHeight >> 1) - (maxItemLines * bodyFontHeight >> 1) < top) {
                int arrowX = (GameMIDlet.screenWidth >> 1) - (scrollArrowsImage.getWidth() >> 1);
                graphics.setClip(arrowX, upArrowY, scrollArrowsImage.getWidth(), arrowHeight);
                graphics.drawImage(scrollArrowsImage, arrowX, upArrowY, Graphics.LEFT | Graphics.TOP);
            }
            if (firstY + (itemCount - 1) * rowHeight + (rowHeight >> 1) - (maxItemLines * bodyFontHeight >> 1)
                    >= top + listHeight) {
                graphics.setClip((GameMIDlet.screenWidth >> 1) - (scrollArrowsImage.getWidth() >> 1), downArrowY,
                        scrollArrowsImage.getWidth(), arrowHeight);
                graphics.drawImage(scrollArrowsImage, (GameMIDlet.screenWidth >> 1) - (scrollArrowsImage.getWidth() >> 1),
                        downArrowY - arrowHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        highlightY--;
        graphics.setClip(0, highlightY, GameMIDlet.screenWidth, rowHeight + 2);
        graphics.setColor(3040954);
        graphics.fillRect(8, highlightY, GameMIDlet.screenWidth - 16, rowHeight + 1);
        graphics.setColor(16777215);
        graphics.setClip(0, top, GameMIDlet.screenWidth, listHeight);
        for (int i = 0; i < itemCount; i++) {
            int lineY = firstY + i * rowHeight + (rowHeight >> 1) - (wrappedItems[i].length * bodyFontHeight >> 1);
            if (menuState == 3) {
                if (teamUnlocks[i] == 0) {
                    graphics.setColor(4473924);
                } else if (teamUnlocks[i] == 1) {
                    graphics.setColor(16777215);
                } else if (teamUnlocks[i] == 2) {
                    graphics.setColor(50431);
                }
            }
            for (int line = 0; line < wrappedItems[i].length; line++) {
                graphics.drawString(wrappedItems[i][line], screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                lineY += bodyFontHeight;
            }
        }
    }

    /**
     * Draws the message box. In menus it shrinks towards its centre as the slide moves out and
     * vanishes at 512; in a match it opens from the centre over the first 400 ms of textTimer, a
     * quarter of its size at 100 ms, and text appears only once fully open. A fully open box also
     * shows the speaker face above its left corner.
     */
    private void paintTextBox(Graphics graphics) {
        boolean drawText = false;
        if (gameMode == 1) {
            if (scrollDir == 0) {
                drawText = true;
            }
        } else if (gameMode == 2) {
            drawText = !textBoxHidden;
        }
        int halfW = textBoxWidth >> 1;
        int halfH = textBoxHeight >> 1;
        boolean visible = true;
        int openness;
        int boxH;
        int boxY;
        int boxX;
        int boxW;
        if (gameMode == 1) {
            if (transitionPos >> 9 == 1) {
                visible = false;
            }
            openness = transitionPos;
            boxH = textBoxHeight - (transitionPos * halfH << 1 >> 9);
            boxY = textBoxY + (transitionPos * halfH >> 9);
            boxX = textBoxX + (transitionPos * halfW >> 9);
            boxW = textBoxWidth - (transitionPos * halfW << 1 >> 9);
        } else {
            int half;
            int closing;
            openness = closing = (half = TEXT_DELAY >> 1) - Math.min(textTimer, half);
            boxH = textBoxHeight - closing * (halfH << 1) / half;
            boxY = textBoxY + closing * halfH / half;
            boxX = textBoxX + closing * halfW / half;
            boxW = textBoxWidth - closing * (halfW << 1) / half;
            drawText = closing == 0;
        }
        if (visible) {
            graphics.setClip(boxX, boxY, boxW, boxH);
            int cols = boxW / textureImage.getWidth() + 1;
            int rows = boxH / textureImage.getHeight() + 1;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    graphics.drawImage(textureImage, boxX + col * textureImage.getWidth(),
                            boxY + row * textureImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                }
            }
            graphics.setColor(0);
            graphics.drawRect(boxX, boxY, boxW - 1, boxH - 1);
            graphics.setColor(8785);
            graphics.drawRect(boxX + 1, boxY + 1, boxW - 3, boxH - 3);
            graphics.drawRect(boxX + 2, boxY + 2, boxW - 5, boxH - 5);
            if (openness == 0) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The face switches to a random one of four frames every 200 ms and rests on frame
                // 0 after 5 s of the same text.
                if (speakerTimer > 200) {
                    speakerFrame = nextRandom() % 4;
                    speakerTimer = 0;
                }
                if (speakerTime > 5000) {
                    speakerFrame = 0;
                }
                int faceW = speakerImage.getWidth() / 2;
                int faceH = speakerImage.getHeight() / 2;
                int faceY = textBoxY - faceH;
                graphics.setClip(textBoxX, faceY, faceW, faceH);
                graphics.drawImage(speakerImage, textBoxX - speakerFrame % 2 * faceW,
                        faceY - faceH * (speakerFrame / 2), Graphics.LEFT | Graphics.TOP);
            }
        }
        if (drawText) {
            MenuView.scroll(0);
            MenuView.paint(graphics);
        }
    }

    // CRC-32 lookup table; the result is not kept
    private static int[] buildCrcTable() {
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = 0xedb88320 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
            }
            table[n] = c;
        }
        return table;
    }

    /**
     * While the splash runs any key skips its step. Otherwise keys go to the match in play or a
     * duel, and elsewhere set a key flag and run commandAction with no command.
     */
    public final void keyPressed(int keyCode, int gameAction) {
        if (splashState == -1) {
            int key = mapKey(keyCode, gameAction);
            if (gameMode == 2 && (gameState == 1 || gameState == 2)) {
                match.keyPressed(key, gameState);
                return;
            }
            if (key == 2) {
                keyUp = true;
            } else if (key == 6) {
                keyDown = true;
            } else if (key == 4) {
                keyLeft = true;
            } else if (key == 0) {
                keyRight = true;
            } else if (key == 8) {
                keyFire = true;
            }
            commandAction(null);
            return;
        }
        skipRequested = true;
    }

    public final void keyReleased(int keyCode, int gameAction) {
        // Releases reach the match only in play or a duel.
        int key = mapKey(keyCode, gameAction);
        if (gameMode == 2 && (gameState == 1 || gameState == 2)) {
            match.keyReleased(key, gameState);
        }
    }

    public final int[][] getKeyTable() {
        return KEY_TABLE;
    }

    /**
     * Scores are shown as plain numbers, whatever the table or rank.
     */
    public final String formatScore(int table, int rank, int score) {
        return String.valueOf(score);
    }

    /**
     * Maps keypad digits and Canvas game actions to directions 0 to 7, counting round from right. The keypad layout gives 0 right, 1 up-right ('3'), 2 up,
     * 3 up-left ('1'), 4 left, 5 down-left ('7'), 6 down, 7 down-right ('9'). 8 is fire and -1
     * unmapped. Digit keys take priority over game actions.
     */
    private int mapKey(int keyCode, int gameAction) {
        int key = -1;
        if (keyCode == Canvas.KEY_NUM2) {
            key = 2;
        } else if (keyCode == Canvas.KEY_NUM8) {
            key = 6;
        } else if (keyCode == Canvas.KEY_NUM5) {
            key = 8;
        } else if (keyCode == Canvas.KEY_NUM4) {
            key = 4;
        } else if (keyCode == Canvas.KEY_NUM6) {
            key = 0;
        } else if (keyCode == Canvas.KEY_NUM1) {
            key = 3;
        } else if (keyCode == Canvas.KEY_NUM3) {
            key = 1;
        } else if (keyCode == Canvas.KEY_NUM7) {
            key = 5;
        } else if (keyCode == Canvas.KEY_NUM9) {
            key = 7;
        } else if (gameAction == Canvas.UP) {
            key = 2;
        } else if (gameAction == Canvas.DOWN) {
            key = 6;
        } else if (gameAction == Canvas.FIRE) {
            key = 8;
        } else if (gameAction == Canvas.LEFT) {
            key = 4;
        } else if (gameAction == Canvas.RIGHT) {
            key = 0;
        }
        return key;
    }

    /**
     * Moves the background sprites in 16.16 fixed point. Sprite 0 falls at 12000 per ms, about 9
     * pixels per 50 ms, with a wavering sideways drift, and restarts above the screen after
     * passing one and a half screen heights; the others drift left at a wobbling speed and restart
     * to the right after passing a quarter screen beyond the left edge.
     */
    protected final void updateBackground(int delta, int time) {
        if (stadiumImage == null) {
            return;
        }
        scrollTime += delta;
        for (int k = 0; k < 5; k++) {
            cloudX[k] += cloudVx[k] * delta;
            cloudY[k] += cloudVy[k] * delta;
            if (k == 0) {
                cloudVx[k] = 4000 + MatchState.sin(scrollTime * 2 + k * 300) * 2000 / 1000;
                cloudVy[k] = 12000;
                cloudAngle[k] -= cloudVy[k] * delta;
                if (cloudY[k] >> 16 > screenHeight * 3 >> 1) {
                    cloudX[k] = nextRandom() % screenWidth << 16;
                    cloudY[k] = -nextRandom() % screenHeight << 16;
                }
            } else {
                cloudVx[k] = -8000 + MatchState.sin(scrollTime * 2 + k * 300) * 4000 / 1000;
                cloudVy[k] = MatchState.sin(scrollTime + k * 200) * (k + 1) * 3 / 5;
                cloudAngle[k] -= cloudVx[k] * delta;
                if (cloudX[k] >> 16 < -(screenWidth >> 2)) {
                    cloudX[k] = screenWidth + nextRandom() % screenWidth << 16;
                    cloudY[k] = nextRandom() % stadiumImage.getHeight() << 16;
                }
            }
        }
        SaveStore.forceRepaint = true;
    }

    /**
     * Draws the five sprites with offsetY added, clipped to the screen; the frame is |angle| /
     * 400000 % 4 of a four-frame strip, sprite 0 from waterImage and the others from waveImage.
     */
    private void paintClouds(Graphics graphics, int offsetY) {
        int frameWidth = waveImage.getWidth() >> 2;
        int height = waveImage.getHeight();
        for (int k = 0; k < 5; k++) {
            int x = cloudX[k] >> 16;
            int y = (cloudY[k] >> 16) + offsetY;
            int clipX = x;
            int clipY = y;
            int clipW = frameWidth;
            int clipH = height;
            if (x + clipW > 0 && x < screenWidth && y + clipH > 0 && y < screenHeight) {
                if (x < 0) {
                    clipW = frameWidth + x;
                    clipX = 0;
                }
                if (x + clipW > screenWidth) {
                    clipW = screenWidth - x;
                }
                if (y < 0) {
                    clipH = height + y;
                    clipY = 0;
                }
                if (y + clipH > screenHeight) {
                    clipH = screenHeight - y;
                }
                int frame = Math.abs(cloudAngle[k]) / 400000 % 4;
                graphics.setClip(clipX, clipY, clipW, clipH);
                if (k == 0) {
                    graphics.drawImage(waterImage, x - frameWidth * frame, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(waveImage, x - frameWidth * frame, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Fills the title bar and gives it a two-line lower edge.
     */
    private void paintTitleBar(Graphics graphics) {
        graphics.setClip(0, 0, GameMIDlet.screenWidth, screenHeight);
        graphics.setColor(4815822);
        graphics.fillRect(0, 0, screenWidth, titleBarHeight);
        graphics.setColor(0);
        graphics.fillRect(0, titleBarHeight, screenWidth, 1);
        graphics.setColor(804721);
        graphics.fillRect(0, titleBarHeight - 1, screenWidth, 1);
    }

    /**
     * Clears to black and, when the stadium image exists, scrolls it left one pixel per 30 ms of
     * scrollTime and draws the moving sprites over it.
     */
    protected final void paintBackground(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (stadiumImage != null) {
            int x = -scrollTime / 30 % stadiumImage.getWidth();
            int tiles = 1 + (screenWidth - x) / stadiumImage.getWidth();
            for (int t = 0; t < tiles; t++) {
                graphics.drawImage(stadiumImage, x, 0, Graphics.LEFT | Graphics.TOP);
                x += stadiumImage.getWidth();
            }
            paintClouds(graphics, 0);
        }
    }

    /**
     * Loads pitch, prop, HUD, ball and crowd images once, advancing the loading bar eight times;
     * it also sets hudTop from the HUD bar image, or from the big digits plus 2 when that image is
     * missing, and centres the crowd.
     */
    private void loadMatchAssets() {
        if (matchAssetsLoaded) {
            return;
        }
        groundTileA = ResourceLoader.getImage(77);
        groundTileB = ResourceLoader.getImage(79);
        groundTileC = ResourceLoader.getImage(81);
        advanceLoading();
        sideTileA = ResourceLoader.getImage(78);
        sideTileB = ResourceLoader.getImage(80);
        sideTileC = ResourceLoader.getImage(82);
        leftWallB = ResourceLoader.getImage(88);
        leftWallC = ResourceLoader.getImage(89);
        advanceLoading();
        wallImageB = ResourceLoader.getImage(84);
        wallImageC = ResourceLoader.getImage(85);
        advanceLoading();
        propImage20 = ResourceLoader.getImage(94);
        propImage15 = ResourceLoader.getImage(95);
        advanceLoading();
        propImage14 = ResourceLoader.getImage(96);
        propImage10 = ResourceLoader.getImage(98);
        propImage11 = ResourceLoader.getImage(97);
        advanceLoading();
        propImage12 = ResourceLoader.getImage(99);
        propImage16 = ResourceLoader.getImage(100);
        propImage17 = ResourceLoader.getImage(101);
        propImage18 = ResourceLoader.getImage(102);
        advanceLoading();
        powerBarImage = ResourceLoader.getImage(21);
        fxSheet = ResourceLoader.getImage(66);
        statusIcons = ResourceLoader.getImage(72);
        leftWallA = ResourceLoader.getImage(86);
        wallImageA = ResourceLoader.getImage(83);
        smallDigitsImage = ResourceLoader.getImage(22);
        bigDigitsImage = ResourceLoader.getImage(23);
        advanceLoading();
        refereeSheet = ResourceLoader.getImage(74);
        hudBarImage = ResourceLoader.getImage(24);
        if (hudBarImage != null) {
            hudTop = hudBarImage.getHeight();
        } else {
            hudTop = bigDigitsImage.getHeight() + 2;
        }
        crowdImage = ResourceLoader.getImage(55);
        crowdX = screenWidth / 2 - crowdImage.getWidth() / 2;
        crowdY = screenHeight / 2 - crowdImage.getHeight() / 2;
        rightWallA = ResourceLoader.getImage(87);
        goalNetImage = ResourceLoader.getImage(90);
        goalImage = ResourceLoader.getImage(91);
        goalPostImage = ResourceLoader.getImage(92);
        centerCircleImage = ResourceLoader.getImage(93);
        ballFrames = new Image[5];
        ballFrames[0] = ResourceLoader.getImage(59);
        ballFrames[1] = ResourceLoader.getImage(60);
        ballFrames[2] = ResourceLoader.getImage(61);
        ballFrames[3] = ResourceLoader.getImage(62);
        ballFrames[4] = ResourceLoader.getImage(63);
        advanceLoading();
        sparkImage = ResourceLoader.getImage(64);
        markerImage = ResourceLoader.getImage(11);
        matchAssetsLoaded = true;
    }
}
