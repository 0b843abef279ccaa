/*
 * Runs a 128x160 game as a screen state machine driven by one loop thread. Each frame, run() calls
 * leaveState, handleInput, initState, updateLogic and repaint. The requested screen is held in
 * state and the active one in prevState. A change takes effect on the next frame: the old screen's
 * exit hook runs, queued keys still reach the old screen, then the new screen's entry hook runs.
 * Update and paint both dispatch on prevState, and key events arrive on the platform thread
 * through a five-entry queue. Text comes from a parsed language file; sound level, high scores and
 * saved progress live in Record entries 1, 2 and 3.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen identifiers are negative so that -1 stays free. updateLogic treats -1 as "no change",
     * and prevState starts at -1 so the first initState always runs an entry hook. Handlers assign
     * the raw numbers (for example -13 for STATE_PAUSE_MENU), so renumbering a constant means
     * updating those literals as well.
     */
    private static final int STATE_SPLASH         = -2;
    private static final int STATE_ASSET_LOAD     = -3;
    private static final int STATE_MAIN_MENU      = -4;
    private static final int STATE_SCENE          = -5;
    private static final int STATE_QUIT_CONFIRM   = -6;
    private static final int STATE_EXIT           = -7;
    private static final int STATE_ABOUT          = -8;
    private static final int STATE_TITLE          = -9;
    private static final int STATE_SETTINGS       = -10;
    private static final int STATE_HELP           = -11;
    private static final int STATE_SLOT           = -12;
    private static final int STATE_PAUSE_MENU     = -13;
    private static final int STATE_SOUND_PROMPT   = -14;
    private static final int STATE_BLANK          = -15;
    private static final int STATE_RESUME         = -16;
    private static final int STATE_NAME_ENTRY     = -17;
    private static final int STATE_HIGH_SCORES    = -18;
    private static final int STATE_BONUS_LOAD     = -19;
    private static final int STATE_ENDING         = -20;
    private static final int STATE_FLAG_SELECT    = -21;

    /**
     * Event kinds stored in the first column of keyQueue. handleInput sends KEY_DOWN entries to a
     * screen's press handler and every other entry to its release handler.
     */
    private static final int KEY_DOWN    = 1;
    private static final int KEY_UP      = 2;

    private Main midlet;
    Display display;
    public static Random random;
    public boolean running;
    /** Set by the platform's thread in hideNotify and showNotify while the game loop reads it. */
    public volatile boolean paused;
    /**
     * Reset to 0 on each screen entry and advanced once per update up to 2520, after which it
     * restarts at 0. The slot lights and the name cursor blink test it with modulo.
     */
    public static int frameTick;
    /**
     * Shared by whichever screen is active, with a different meaning on each: splash frame count,
     * exit page marker and countdown, title marquee offset, help scroll offset in pixels, bonus
     * load step and ending countdown. Most entry hooks set it before it is used.
     */
    public static int stateTimer;
    public Image logoImage;
    public Image backBuffer;
    public Graphics backGraphics;
    public Image uiFrame;
    public Image ui4Image;
    public Image wordImage;
    public Image talkImage;
    public Image aniImage;
    public Image aniImage1;
    public int titleFrame;
    public byte titleKey;
    /**
     * Written by handlers, and by showNotify on the platform thread, to request a screen. It is
     * not acted on until the next frame's leaveState and initState.
     */
    public static int state;
    public static int prevState;
    /**
     * Screen recorded by hideNotify and restored by key 10 on the resume screen. Returning re-runs
     * that screen's entry hook, because prevState is then the resume screen.
     */
    public int savedState;
    public static AssetLoader assets;
    public static GameScene scene;
    public static GameMode gameMode;
    public static PowerManager powerManager;
    public static Record recordStore;
    public int loadTotal;
    public int loadCount;
    public int loadPercent;
    private int inputIndex;
    private int keyCount;
    // Each entry holds the event type (KEY_DOWN or KEY_UP) and the mapped key.
    private int[][] keyQueue;
    public boolean quitFocus;
    public boolean musicEnabled;
    /**
     * 0 means no track has been started; 1 means updateTitle started the looping track. Most other
     * screens flush sound and reset this to 0, so that coming back to the title starts the track
     * again.
     */
    public byte musicState;
    /**
     * Sound level stored as the single byte of Record 1, with 4 written when the record is
     * missing. Settings move it in steps of 2 within 0..10 and show it multiplied by ten; a level
     * of 0 forces music off.
     */
    public byte savedLevel;
    public byte selectedLevel;
    /**
     * True while a GameScene is kept across other screens. openScene then does not rebuild it and
     * closeScene does not dispose it, so leaving for the pause menu and coming back resumes the
     * same scene. Handlers set this false before requesting STATE_SCENE when a fresh scene is
     * wanted.
     */
    public static boolean sceneLoaded;
    private static long startTime;
    private static long currentTime;
    public int[] scrollList;
    public int stagePage;
    public int listIndex;
    public int currentLevel;
    /**
     * Only its length is used here. When currentLevel equals 20, finishing or skipping the slot
     * round leads to STATE_ENDING instead of a new scene.
     */
    public int[] stageScores = new int[20];
    public int[] stageFlags = new int[20];
    public int[] options = new int[6];
    public TextPanel helpPanel;
    public TextPanel scrollPanel;
    public int menuIndex;
    public int menuScroll;
    public boolean confirmFocus;
    public int startLevel;
    public byte settingFocus;
    public boolean soundOn;
    /**
     * Five-place name table kept in rank order alongside highScores, with index 0 highest. Both
     * arrays shift together in initNameEntry and are stored as Record 2.
     */
    public String[] nameEntries = {"com", "com", "com", "com", "com"};
    public String currentName;
    public int[] nameIndices = {0, 0, 0};
    public int hangCounter;
    public int[] highScores = {0, 0, 0, 0, 0};
    public int newScore;
    /**
     * Rank at which the newest score was inserted into highScores, or -1 when it did not place.
     * handleNameKey writes the entered name only at this index.
     */
    public int stageIndex;
    public int lastScore;
    public boolean stopFlag;
    public boolean resumeGame;
    public boolean waiting;
    public int panelX;
    public int panelY;
    public static int globalCounter;
    /**
     * Three reels of five visible rows each; every value is an index into GameData.reelIndices.
     * Row 2 is the payline compared in checkSlotResult.
     */
    public int[][] reels = new int[3][5];
    /**
     * Pixel scroll of each reel within one 40 px symbol step. When it reaches 40, updateSlots
     * shifts the reel's symbols by one and starts the offset again near 0.
     */
    public int[] reelOffsets = new int[3];
    /**
     * Per-reel index into GameData.speedTable. A spin starts at the last index, and the reel has
     * stopped once its index reaches 0.
     */
    public int[] reelSpeeds = new int[3];
    public boolean[] reelStopping = new boolean[3];
    /**
     * Symbol captured on the first step after a reel is told to stop, -1 until then. At speed 2
     * the reel drops to speed 1 when row 0 shows this symbol.
     */
    public int[] reelTargets = new int[3];
    /**
     * Number of reels told to stop, counted left to right by key 5. Lights are drawn over reels
     * from this index on, so a value of 3 lights no reel.
     */
    public int stoppedReels;
    public int totalScore;
    public int stake;
    public int bet;
    public boolean spinning;
    public boolean handleAnimating;
    public int handleFrame;
    public boolean bonusRound;
    public int spinStage;
    public int prize;
    public int prizeDigits;
    public boolean jackpot;
    public int resultTextIndex;
    public int betLevel;
    public int choiceIndex;
    public Image handleImage;
    public Image slotFrameImage;
    public Image lightImage;
    public Image itemImage;
    public Image betBarImage;
    public Image betMarkerImage;
    public Image digitsImage;
    public Image selectBarImage;
    public Image ui6Image;
    public int resultType;
    public int resultTimer;
    public int lightFrame;
    public int arrowFrame;
    public boolean betMode;
    public int[] slotValues = new int[4];
    public int tick;
    public int step = 1;
    public int frame;
    public int frameDelay;
    public int frameCount;
    public int fadeLevel;
    public int offsetX;
    public Image[] baseMaps = new Image[3];
    public int mapX;
    public int mapY;
    public boolean mapMoved;
    public int mapIndex;
    public static FontRenderer fontRenderer;
    private Image spareImage;
    public int loadSteps;
    public Image allItemImage;
    public static boolean quitting;
    public int blinkState;
    public boolean hasSave;
    public Image[] flagImages = new Image[10];
    public Image flagNameImage;
    public Image flagFrameImage;
    public int flagCol;
    public int flagRow;
    public int selectedFlag;
    public boolean scrollDown;
    public boolean scrollUp;
    /**
     * Height in pixels of the help scrollbar thumb, computed once in initHelp.
     */
    public int remainingTime;

    /**
     * Only builds state and starts no thread; run() must be started on one for anything to happen.
     * state starts at STATE_SPLASH and prevState at -1, so the first frame runs the splash entry
     * hook. The five-entry key queue matches the limit checked in keyPressed and keyReleased, and
     * uiFrame is loaded here and again in initFlags.
     */
    public GameCanvas(Main midlet, Display display) {
        this.display = display;
        this.midlet = midlet;
        currentLevel = 0;
        prevState = -1;
        state = -2;
        keyCount = 0;
        keyQueue = new int[5][2];
        assets = new AssetLoader();
        helpPanel = new TextPanel();
        scrollPanel = new TextPanel();
        powerManager = new PowerManager(1);
        quitting = false;
        sceneLoaded = false;
        setFullScreenMode(true);
        musicState = 0;
        backBuffer = Image.createImage(128, 160);
        backGraphics = backBuffer.getGraphics();
        resumeGame = false;
        selectedFlag = 0;
        uiFrame = assets.loadImage("aj");
        resume();
    }

    /**
     * Disposes the scene only when it is not kept; a scene with sceneLoaded true survives.
     * updateExit calls this just before stop().
     */
    public void releaseScene() {
        if (!sceneLoaded && scene != null) {
            scene.dispose();
            scene = null;
        }
    }

    public void resume() {
        running = true;
        paused = false;
    }

    public void stop() {
        running = false;
    }

    /**
     * Music is flushed and musicState cleared so the title screen restarts its track later. The
     * screen is remembered unless it is the resume screen itself, so hiding twice still returns to
     * the real screen.
     */
    protected void hideNotify() {
        paused = true;
        if (musicEnabled) {
            if (powerManager != null) {
                powerManager.flush();
            }
            musicState = 0;
        }
        if (state != STATE_RESUME) {
            savedState = state;
        }
    }

    protected void showNotify() {
        // The splash keeps running through a hide and show. Any other screen is replaced by the
        // resume screen, which waits for key 10 before returning to savedState. Because the switch
        // happens on the next frame, the old screen's exit hook runs first.
        if (state != STATE_SPLASH) {
            state = STATE_RESUME;
        }
        paused = false;
    }

    /**
     * A frame runs only while the canvas is not paused; while paused the loop keeps spinning
     * without updating, so a showNotify is seen on the next pass. serviceRepaints makes paint
     * finish before the frame is timed, so the next update never overlaps a pending paint.
     */
    public void run() {
        while (running) {
            if (!paused) {
                startTime = System.currentTimeMillis();
                leaveState();
                handleInput();
                initState();
                updateLogic();
                repaint();
                // In STATE_EXIT the frame does not wait for the paint to finish.
                if (prevState != STATE_EXIT) {
                    serviceRepaints();
                }
                // Busy-yields until 62 ms have passed since the frame began, then sleeps 10 ms
                // more. A frame therefore lasts at least 72 ms, about 14 frames per second,
                // however little work it did; a frame that overruns is not shortened. An
                // interrupted sleep is ignored.
                while (System.currentTimeMillis() - startTime < 62L) {
                    Thread.yield();
                }
                try {
                    Thread.sleep(10L);
                }
                catch (Exception e) {
                }
            }
        }
    }

    public void initState() {
        // start() runs on every frame spent in STATE_SCENE, before the entry check, not only
        // on entry; on the entry frame openScene also starts the newly built scene.
        if ((state == STATE_SCENE) && (scene != null)) {
            scene.start();
        }
        // Entry hooks run once per change, after frameTick is reset. If an entry hook itself
        // assigns state (initNameEntry can request STATE_HIGH_SCORES), another transition happens
        // on the following frame, since prevState is then set to the screen that was just entered.
        if (state == prevState) {
            return;
        }
        frameTick = 0;
        switch (state) {
            case STATE_FLAG_SELECT:
                initFlags();
                break;
            case STATE_ENDING:
                initEnding();
                break;
            case STATE_BONUS_LOAD:
                initBonusLoad();
                break;
            case STATE_HIGH_SCORES:
                initHighScores();
                break;
            case STATE_NAME_ENTRY:
                initNameEntry();
                break;
            case STATE_RESUME:
                initResume();
                break;
            case STATE_BLANK:
                initBlank();
                break;
            case STATE_SOUND_PROMPT:
                initSoundPrompt();
                break;
            case STATE_PAUSE_MENU:
                initPauseMenu();
                break;
            case STATE_SLOT:
                initSlot();
                break;
            case STATE_HELP:
                initHelp();
                break;
            case STATE_SETTINGS:
                initSettings();
                break;
            case STATE_TITLE:
                initTitle();
                break;
            case STATE_ABOUT:
                initScroll();
                break;
            case STATE_EXIT:
                initExit();
                break;
            case STATE_QUIT_CONFIRM:
                resetMenuFocus();
                break;
            case STATE_SCENE:
                openScene();
                break;
            case STATE_MAIN_MENU:
                gameMode.enter();
                break;
            case STATE_ASSET_LOAD:
                initAssetLoad();
                break;
            case STATE_SPLASH:
                resetTimer();
                break;
            default:
                break;
        }
        // Set last, so that this frame's updateLogic and paint already dispatch on the new screen.
        prevState = state;
    }

    public void updateLogic() {
        int nextState = -1;
        if (frameTick < 2520) {
            frameTick++;
        } else {
            frameTick = 0;
        }
        // A handler may also assign state directly and return -1, as updateEnding and
        // updateBonusLoad do; -1 leaves that assignment in place.
        switch (prevState) {
            case STATE_FLAG_SELECT:
                nextState = idleFlags();
                break;
            case STATE_ENDING:
                nextState = updateEnding();
                break;
            case STATE_BONUS_LOAD:
                nextState = updateBonusLoad();
                break;
            case STATE_HIGH_SCORES:
                nextState = updateHighScores();
                break;
            case STATE_NAME_ENTRY:
                nextState = blinkCursor();
                break;
            case STATE_RESUME:
                nextState = updateResume();
                break;
            case STATE_BLANK:
                nextState = updateBlank();
                break;
            case STATE_SOUND_PROMPT:
                nextState = updateSoundPrompt();
                break;
            case STATE_PAUSE_MENU:
                nextState = updatePauseMenu();
                break;
            case STATE_SLOT:
                nextState = updateSlots();
                break;
            case STATE_HELP:
                nextState = updateHelp();
                break;
            case STATE_SETTINGS:
                nextState = updateSettings();
                break;
            case STATE_TITLE:
                nextState = updateTitle();
                break;
            case STATE_ABOUT:
                nextState = updateScroll();
                break;
            case STATE_EXIT:
                nextState = updateExit();
                break;
            case STATE_QUIT_CONFIRM:
                nextState = updateQuitConfirm();
                break;
            case STATE_SCENE:
                nextState = runSceneTick();
                break;
            case STATE_MAIN_MENU:
                nextState = gameMode.tick();
                break;
            case STATE_ASSET_LOAD:
                nextState = loadGameAndGo();
                break;
            case STATE_SPLASH:
                nextState = logoTick();
                break;
            default:
                break;
        }
        if (nextState != -1) {
            state = nextState;
        }
    }

    /**
     * Dispatches on prevState, not state, so a screen requested during this frame's update is
     * drawn only after its entry hook runs on the next frame. The clip is reset first because
     * several draw routines leave a narrowed clip behind.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, 128, 160);
        switch (prevState) {
            case STATE_FLAG_SELECT:
                drawFlagSelect(g);
                break;
            case STATE_ENDING:
                drawEnding(g);
                break;
            case STATE_BONUS_LOAD:
                drawProgress(g);
                break;
            case STATE_HIGH_SCORES:
                drawHighScores(g);
                break;
            case STATE_NAME_ENTRY:
                drawNameEntry(g);
                break;
            case STATE_RESUME:
                drawResume(g);
                break;
            case STATE_BLANK:
                drawBlank(g);
                break;
            case STATE_SOUND_PROMPT:
                drawSoundPrompt(g);
                break;
            case STATE_PAUSE_MENU:
                drawPauseMenu(g);
                break;
            case STATE_SLOT:
                drawResult(g);
                break;
            case STATE_HELP:
                drawHelp(g);
                break;
            case STATE_SETTINGS:
                drawSettings(g);
                break;
            case STATE_TITLE:
                drawTitle(g);
                break;
            case STATE_ABOUT:
                drawScroll(g);
                break;
            case STATE_EXIT:
                drawExit(g);
                break;
            case STATE_QUIT_CONFIRM:
                drawQuitConfirm(g);
                break;
            case STATE_SCENE:
                drawScene(g);
                break;
            case STATE_MAIN_MENU:
                gameMode.draw(g);
                break;
            case STATE_ASSET_LOAD:
                drawProgressBar(g);
                break;
            case STATE_SPLASH:
                drawLogo(g);
                break;
            default:
                break;
        }
    }

    /**
     * Runs before input and entry hooks, so the old screen's resources are released before the new
     * screen loads its own. Screens without a case here have nothing to release.
     */
    public void leaveState() {
        if (state == prevState) {
            return;
        }
        switch (prevState) {
            case STATE_SLOT:
                leaveSlot();
                break;
            case STATE_TITLE:
                clearLogo();
                break;
            case STATE_EXIT:
                leaveExit();
                break;
            case STATE_QUIT_CONFIRM:
                leaveQuitConfirm();
                break;
            case STATE_SCENE:
                closeScene();
                break;
            case STATE_MAIN_MENU:
                gameMode.release();
                break;
            case STATE_ASSET_LOAD:
                leaveAssetLoad();
                break;
            case STATE_SPLASH:
                leaveSplash();
                break;
            default:
                break;
        }
    }

    /**
     * At most five key events are queued per frame; further presses and releases before the next
     * handleInput are dropped. The key thread and the game loop share the queue under the canvas
     * lock.
     */
    public synchronized void keyPressed(int key) {
        if (keyCount < 5) {
            keyQueue[keyCount][0] = KEY_DOWN;
            int[] entry = keyQueue[keyCount];
            keyCount++;
            entry[1] = KeyMapper.mapKey(key);
        }
    }

    public synchronized void keyReleased(int key) {
        if (keyCount < 5) {
            keyQueue[keyCount][0] = KEY_UP;
            int[] entry = keyQueue[keyCount];
            keyCount++;
            entry[1] = KeyMapper.mapKey(key);
        }
    }

    /**
     * Drains the queue into the active screen's handlers in arrival order. It runs after
     * leaveState but before initState, so keys queued on the frame of a change still go to the old
     * screen's handlers. STATE_ASSET_LOAD has no case, so its queued keys are dropped. Because
     * this method shares the canvas lock with keyPressed, the platform thread waits while handlers
     * run.
     */
    public synchronized void handleInput() {
        inputIndex = 0;
        switch (prevState) {
            case STATE_FLAG_SELECT:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleFlagKey(keyQueue[inputIndex++][1]);
                    } else {
                        onFlagKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_ENDING:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        onEndingKey(keyQueue[inputIndex++][1]);
                    } else {
                        onEndingKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_BONUS_LOAD:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        onBonusLoadKey(keyQueue[inputIndex++][1]);
                    } else {
                        onBonusLoadKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_HIGH_SCORES:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleHighScoreKey(keyQueue[inputIndex++][1]);
                    } else {
                        onHighScoreNoop(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_NAME_ENTRY:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleNameKey(keyQueue[inputIndex++][1]);
                    } else {
                        onNameNoop(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_RESUME:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleResumeKey(keyQueue[inputIndex++][1]);
                    } else {
                        onResumeKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_BLANK:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleBlankKey(keyQueue[inputIndex++][1]);
                    } else {
                        onBlankKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_SOUND_PROMPT:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleSoundPromptKey(keyQueue[inputIndex++][1]);
                    } else {
                        onSoundPromptKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_PAUSE_MENU:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handlePauseMenuKey(keyQueue[inputIndex++][1]);
                    } else {
                        onPauseMenuKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_SLOT:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleSlotKey(keyQueue[inputIndex++][1]);
                    } else {
                        onSlotKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_HELP:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleHelpKeyDown(keyQueue[inputIndex++][1]);
                    } else {
                        handleHelpKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_SETTINGS:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleSettingsKey(keyQueue[inputIndex++][1]);
                    } else {
                        onNoop(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_TITLE:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleTitleKey(keyQueue[inputIndex++][1]);
                    } else {
                        onTitleKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_ABOUT:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleScrollKey(keyQueue[inputIndex++][1]);
                    } else {
                        onNoopKey(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_EXIT:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleExitKey(keyQueue[inputIndex++][1]);
                    } else {
                        onExitKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_QUIT_CONFIRM:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        handleQuitConfirmKey(keyQueue[inputIndex++][1]);
                    } else {
                        onQuitConfirmKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_SCENE:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        sceneKey(keyQueue[inputIndex++][1]);
                    } else {
                        sceneKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_MAIN_MENU:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        gameMode.keyDown(keyQueue[inputIndex++][1]);
                    } else {
                        gameMode.keyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            case STATE_SPLASH:
                while (inputIndex < keyCount) {
                    if (keyQueue[inputIndex][0] == KEY_DOWN) {
                        onSplashKey(keyQueue[inputIndex++][1]);
                    } else {
                        onSplashKeyUp(keyQueue[inputIndex++][1]);
                    }
                }
                break;
            default:
                break;
        }
        // Clearing the count, not the arrays, empties the queue; later events overwrite the old
        // entries.
        keyCount = 0;
    }

    private void resetTimer() {
        stateTimer = 0;
    }

    /**
     * Shows the first logo from frame 0 and the second from frame 40, then moves to the flag screen
     * once stateTimer passes 60 (61 frames). A logo that fails to load ends the splash at once.
     */
    private int logoTick() {
        if (stateTimer == 0) {
            logoImage = assets.loadImage("Logo1");
        } else if (stateTimer == 40) {
            logoImage = assets.loadImage("Logo3");
        }
        if (logoImage != null && stateTimer <= 60) {
            stateTimer++;
            return -1;
        }
        return -21;
    }

    private void drawLogo(Graphics g) {
        if (logoImage == null) {
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 160);
        // Centered.
        g.drawImage(logoImage, (128 - logoImage.getWidth()) >> 1, (160 - logoImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
    }

    private void leaveSplash() {
    }

    private void onSplashKey(int key) {
    }

    private void onSplashKeyUp(int key) {
    }

    private void initAssetLoad() {
        loadTotal = 8;
        loadCount = 0;
        loadPercent = 0;
    }

    /**
     * All loading runs inside this one update; the sound prompt (STATE_SOUND_PROMPT) comes next.
     */
    private int loadGameAndGo() {
        loadGameAssets();
        return -14;
    }

    /**
     * Fills loadPercent columns (0..100) of the 100 px interior, starting at x 14. Each column's
     * gray is 64 + 4 * |32 - (i mod 64)|: 192 at column 0, darkest (64) at column 32 and back up
     * to 188 at column 63, then the pattern repeats.
     */
    private void drawProgressBar(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        g.setColor(0xffffff);
        g.drawRect(12, 82, 104, 12);
        for (int i = 0; i < this.loadPercent; i++) {
            int v = 64 + (Math.abs(32 - (i & 63)) << 2);
            g.setColor(v, v, v);
            g.fillRect(i + 14, 84, 1, 9);
        }
    }

    private void leaveAssetLoad() {
    }

    public void advanceLoad() {
        this.loadCount++;
        // loadTotal is 8 and loadGameAssets calls this eight times, so by integer division the bar
        // shows 12, 25, 37 and so on up to 100 (for example 3 * 100 / 8 = 37).
        this.loadPercent = (this.loadCount * 100) / this.loadTotal;
        repaint();
    }

    /**
     * Runs entirely within one update on the loop thread, and the order of steps matters. The
     * config text is parsed into Strings before anything draws text, and the font is built from
     * the same language index. Record must exist before high scores, the save record and the
     * settings record are read. selectedFlag from the flag screen chooses both the text file and
     * the font image.
     */
    public void loadGameAssets() {
        advanceLoad();
        gameMode = new GameMode(this);
        logoImage = null;

        advanceLoad();
        // loadType 1 keeps the whole file, with no 4-byte header skipped.
        String stageConfig = loadTextResource(GameData.languageFiles[selectedFlag], 1);
        parseConfig(stageConfig);

        advanceLoad();
        recordStore = new Record("Game");
        selectBarImage = assets.loadImage("xuantiao");

        advanceLoad();
        fontRenderer = new FontRenderer();
        // The font image has the same file name as the language text but is loaded through
        // AssetLoader, not from the text folder.
        Image fontImage = assets.loadImage(GameData.languageFiles[selectedFlag]);
        fontRenderer.setImage(fontImage, 7, 11);
        fontRenderer.setLayout(0, 26, 36, GameData.fontExtraChars[selectedFlag]);

        ui4Image = assets.loadImage("UI4");

        wordImage = assets.loadImage("word" + selectedFlag);
        talkImage = assets.loadImage("talk");

        advanceLoad();
        baseMaps[0] = assets.loadImage("baseMap0");
        aniImage = assets.loadImage("jian");
        aniImage1 = assets.loadImage("jian1");
        ui6Image = assets.loadImage("UI6");
        allItemImage = assets.loadImage("allItem");

        advanceLoad();
        loadHighScores();
        startLevel = currentLevel;
        random = new Random();

        // Only the presence of Record 3 matters here; loadState reads its contents.
        byte[] stateRecord = recordStore.readRecord(3);
        if (stateRecord != null) {
            hasSave = true;
        } else {
            hasSave = false;
        }

        advanceLoad();
        // A missing record writes the default level 4 and enables music. A stored level of 0
        // leaves musicEnabled false and sets no sound level.
        byte[] settingRecord = recordStore.readRecord(1);
        if (settingRecord == null) {
            byte[] newSetting = new byte[1];
            musicEnabled = true;
            savedLevel = 4;
            newSetting[0] = savedLevel;
            powerManager.setSoundLevel(savedLevel);
            recordStore.writeRecord(1, newSetting);
        } else {
            savedLevel = settingRecord[0];
            if (savedLevel > 0) {
                musicEnabled = true;
                powerManager.setSoundLevel(savedLevel);
            } else {
                musicEnabled = false;
            }
        }

        advanceLoad();
    }

    /**
     * A kept scene is reused as it is. Otherwise any old scene is disposed and the slot images are
     * dropped before GameScene is built. The new scene is marked kept, so leaving STATE_SCENE
     * afterwards leaves it alive until a handler clears sceneLoaded.
     */
    private void openScene() {
        if (sceneLoaded) {
            return;
        }
        if (scene != null) {
            scene.dispose();
            scene = null;
        }

        // Release the slot images before creating the new scene
        handleImage = null;
        slotFrameImage = null;
        lightImage = null;
        itemImage = null;
        betBarImage = null;
        betMarkerImage = null;
        digitsImage = null;

        scene = new GameScene(this);
        scene.start();
        sceneLoaded = true;
    }

    private int runSceneTick() {
        return scene.update();
    }

    private void drawScene(Graphics g) {
        scene.draw(g);
    }

    /**
     * Disposes only when sceneLoaded was cleared while the scene was active, and scene must be
     * non-null in that case.
     */
    private void closeScene() {
        if (sceneLoaded) {
            return;
        }
        scene.dispose();
        scene = null;
    }

    private void sceneKey(int key) {
        scene.keyDown(key);
    }

    private void sceneKeyUp(int key) {
        scene.keyUp(key);
    }

    public void resetMenuFocus() {
        quitFocus = false;
    }

    public int updateQuitConfirm() {
        return -1;
    }

    public void leaveQuitConfirm() {
    }

    public void drawQuitConfirm(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        drawBackground(g);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(313249);
        // With quitFocus false the box frames the "no" row at y 100; with it true, the "yes" row
        // at y 80. resetMenuFocus makes "no" the default.
        if (!quitFocus) {
            g.drawRect(-1, 98, 129, 14);
        } else {
            g.drawRect(-1, 78, 129, 14);
        }
        g.setColor(0xffffff);
        fontRenderer.drawString(g, Strings.quitQuestion, 64, 60, 17);
        fontRenderer.drawString(g, Strings.yesLabel, 64, 80, 17);
        fontRenderer.drawString(g, Strings.noLabel, 64, 100, 17);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[1], 2);
    }

    /**
     * Keys 2 and 8 both toggle between the two rows. Confirming on the second row abandons any
     * kept scene and resets the round counters before STATE_MAIN_MENU; otherwise the pause menu
     * follows.
     */
    public void handleQuitConfirmKey(int key) {
        switch (key) {
            case 2:
            case 8:
                if (quitFocus) {
                    quitFocus = false;
                    break;
                }
                quitFocus = true;
                break;
            case 3:
                state = -13;
                break;
            case 10:
                if (quitFocus) {
                    if (sceneLoaded) {
                        if (scene != null) {
                            scene.dispose();
                            scene = null;
                        }
                        sceneLoaded = false;
                    }
                    resumeGame = false;
                    menuIndex = 0;
                    GameMode.round = 0;
                    gameMode.turn = 0;
                    stopFlag = false;
                    GameMode.attempts = 0;
                    state = -4;
                    break;
                }
                state = -13;
                break;
            default:
                break;
        }
    }

    public void onQuitConfirmKeyUp(int key) {
    }

    /**
     * stateTimer 20 marks the first page; handleExitKey and updateExit both test it.
     */
    private void initExit() {
        stateTimer = 20;
        helpPanel.setText(Strings.exitQuestion);
        helpPanel.setSize(128, 160);
    }

    /**
     * After handleExitKey drops stateTimer to 19, this counts down once per frame. When it reaches
     * 0, 19 frames later, it releases any unkept scene, stops the loop and destroys the MIDlet. At
     * 20 nothing counts, so the question page waits for a key.
     */
    private int updateExit() {
        if (musicEnabled && musicState != 0) {
            powerManager.flush();
            musicState = 0;
        }
        if (stateTimer > 0 && stateTimer < 20) {
            stateTimer--;
            if (stateTimer == 0) {
                releaseScene();
                stop();
                midlet.destroyApp(true);
            }
        }
        return -1;
    }

    private void drawExit(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawBackground(g);
        g.setColor(0xffffff);
        // stateTimer 20 is the question page and draws both frame sprites; during the goodbye
        // countdown only the text is drawn.
        if (stateTimer == 20) {
            helpPanel.draw(g, 0, 0, 0xffffff, 0);
            SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
            SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[1], 2);
        } else {
            helpPanel.draw(g, 0, 0, 0xffffff, 0);
        }
    }

    private void leaveExit() {
    }

    /**
     * Only the first page reacts: key 3 leaves for STATE_MAIN_MENU, key 10 shows the second page
     * and starts the shutdown countdown.
     */
    private void handleExitKey(int key) {
        switch (key) {
            case 3:
                if (stateTimer == 20) {
                    state = -4;
                }
                break;
            case 10:
                if (stateTimer == 20) {
                    stateTimer--;
                    helpPanel.setText(Strings.goodbyeText);
                }
                break;
            default:
                break;
        }
    }

    private void onExitKeyUp(int key) {
    }

    /**
     * The array is sized once from the parsed scroll row, which always has 20 slots (the row width
     * in parseConfig). Items start 20 px apart from y 133 downward (133, 153, 173, ...), below the
     * 45..140 window. The last slot is never positioned or moved.
     */
    private void initScroll() {
        if (scrollList == null) {
            scrollList = new int[Strings.scrollItems.length];
        }
        for (int i = 0; i < scrollList.length - 1; i++) {
            scrollList[i] = 163 + (i * 20) - 30;
        }
    }

    private int updateScroll() {
        if (musicEnabled && musicState != 0) {
            powerManager.flush();
            musicState = 0;
        }
        // Each frame moves every item up one pixel. An item that reaches -16 jumps to 300 on the
        // next frame and rejoins the bottom of the cycle.
        for (int i = 0; i < scrollList.length - 1; i++) {
            if (scrollList[i] > -16) {
                scrollList[i] = scrollList[i] - 1;
            } else {
                scrollList[i] = 300;
            }
        }
        return -1;
    }

    private void drawScroll(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        drawBackground(g);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        // Each item is drawn 10 px below its position and only while that point is above y 140;
        // the clip cuts off anything above y 45.
        g.setClip(0, 45, 128, 95);
        for (int i = 0; i < scrollList.length - 1; i++) {
            if (Strings.scrollItems[i] != null && (scrollList[i] + 10) < 140) {
                fontRenderer.drawString(g, Strings.scrollItems[i], 64, scrollList[i] + 10, 17);
            }
        }
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    private void handleScrollKey(int key) {
        switch (key) {
            case 10:
                state = -4;
                break;
            default:
                break;
        }
    }

    private void onNoopKey(int key) {
    }

    private void initTitle() {
        stateTimer = 0;
        titleFrame = 0;
        titleKey = 0;
        helpPanel.setText(Strings.titleBanner);
    }

    private void clearLogo() {
        logoImage = null;
    }

    /**
     * The title image is loaded lazily and dropped by clearLogo on exit. musicState 1 marks the
     * looping track as started, so play() runs once until another screen clears the flag.
     */
    private int updateTitle() {
        if (logoImage == null) {
            logoImage = assets.loadImage("title");
        }
        if (musicEnabled && musicState != 1) {
            powerManager.play(0);
            powerManager.setLooping(true);
            musicState = 1;
        }
        // The banner scrolls 2 px per frame and wraps after lineCount * 9 px. drawTitle draws a
        // second copy that distance to the right, which takes the first copy's place when the
        // offset wraps. Example: lineCount 20 gives a 180 px period, or 90 frames.
        stateTimer += 2;
        if (stateTimer > helpPanel.lineCount * 9) {
            stateTimer = 0;
        }
        if (titleKey == 1) {
            return -4;
        }
        return -1;
    }

    private void drawTitle(Graphics g) {
        if (logoImage == null) {
            return;
        }
        g.setClip(0, 0, 128, 160);
        g.drawImage(logoImage, 0, 0, 0);
        g.setColor(1971015);
        g.fillRect(0, 149, 128, 12);
        for (int i = 0; i < 2; i++) {
            fontRenderer.drawString(g, Strings.titleBanner, 64 + (helpPanel.lineCount * 9 * i) - stateTimer, 149, 17);
        }
    }

    private void handleTitleKey(int key) {
        // Any press whose mapped code is not -1 sets titleKey, and the next update requests the
        // main menu.
        if (key != -1) {
            titleKey = 1;
        }
    }

    private void onTitleKeyUp(int key) {
    }

    /**
     * Blacks out everything except a box around (x, y) that reaches frameId * 3 px on each side;
     * frameId 10 leaves x-30..x+30 by y-30..y+30 visible. A frameId of 0 or less blacks out the
     * whole screen. Rectangles that overrun the screen are cut off by the clip.
     */
    public void drawVignette(Graphics g, int x, int y, int frameId) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        if (frameId > 0) {
            // Top
            g.fillRect(0, 0, 128, y - (frameId * 3));
            // Bottom
            g.fillRect(0, y + (frameId * 3), 128, 160);
            // Left
            g.fillRect(0, 0, x - (frameId * 3), 160);
            // Right
            g.fillRect(x + (frameId * 3), 0, 128, 160);
        } else {
            g.fillRect(0, 0, 128, 160);
        }
    }

    /**
     * Steps by 3 while below max, so the level can end up to 2 past max (with max 10 it stops at
     * 12).
     */
    public void fadeIn(boolean enabled, int max) {
        if (enabled && fadeLevel < max) {
            fadeLevel += 3;
        }
    }

    public void initHelp() {
        stagePage = 0;
        stateTimer = 0;
        remainingTime = 0;
        helpPanel.setText(Strings.helpText);
        helpPanel.setSize(120, helpPanel.getHeight());
        scrollDown = false;
        scrollUp = false;
        // The thumb height works out to 80 - lineHeight, because 80 = segments * lineHeight +
        // remainder. Example: text 280 px tall gives lineHeight 20, segments 4, remainder 0 and a
        // 60 px thumb, which travels (280 - 80) / 10 = 20 px to reach the bottom of the 80 px
        // track. The text must be at least 90 px tall for lineHeight to be non-zero.
        int verticalRange = 80;
        int lineHeight = (helpPanel.getHeight() - 80) / 10;
        int segments = verticalRange / lineHeight;
        int remainder = verticalRange % lineHeight;
        remainingTime += remainder + ((segments - 1) * lineHeight);
    }

    public int updateHelp() {
        if (musicEnabled && musicState != 0) {
            powerManager.flush();
            musicState = 0;
        }
        // Held keys scroll 10 px per frame, clamped to 0..height - 80 so that the 80 px window
        // never passes either end of the text.
        if (scrollDown) {
            stateTimer += 10;
            if (stateTimer > helpPanel.getHeight() - 80) {
                stateTimer = helpPanel.getHeight() - 80;
            }
        }
        if (scrollUp) {
            stateTimer -= 10;
            if (stateTimer < 0) {
                stateTimer = 0;
            }
        }
        return -1;
    }

    public void drawHelp(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        drawBackground(g);
        g.setClip(0, 50, 120, 80);
        helpPanel.drawAll(g, 4, 50 - stateTimer, 0xffffff);
        g.setClip(0, 0, 128, 160);
        g.setColor(0xffffff);
        g.drawRect(122, 50, 4, 80);
        // The thumb sits at the top of the track plus one tenth of the scroll offset.
        g.fillRect(122, 50 + (stateTimer / 10), 4, remainingTime);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    /**
     * aniImage holds two arrow frames side by side. The clip shows one half-width frame centred on
     * x, and direction 0 or 1 shifts the image to select the frame.
     */
    public void drawTab(Graphics g, int x, int y, int direction) {
        g.setClip(x - (aniImage.getWidth() >> 2), y, aniImage.getWidth() >> 1, aniImage.getHeight());
        g.drawImage(aniImage, x - (aniImage.getWidth() >> 2) - (direction * (aniImage.getWidth() >> 1)), y, 0);
    }

    public void handleHelpKeyDown(int key) {
        switch (key) {
            case 2:
                scrollUp = true;
                break;
            case 8:
                scrollDown = true;
                break;
            // Goes to STATE_MAIN_MENU when no scene is kept, otherwise to the pause menu; settings
            // confirm the same way.
            case 10:
                if (!sceneLoaded) {
                    state = -4;
                    break;
                }
                state = -13;
                break;
            default:
                break;
        }
    }

    public void handleHelpKeyUp(int key) {
        switch (key) {
            case 2:
                scrollUp = false;
                break;
            case 8:
                scrollDown = false;
                break;
            default:
                break;
        }
    }

    /**
     * Edits go into these copies and are applied only by key 10.
     */
    public void initSettings() {
        settingFocus = 0;
        soundOn = musicEnabled;
        selectedLevel = savedLevel;
    }

    public int updateSettings() {
        if (musicEnabled && musicState != 0) {
            powerManager.flush();
            musicState = 0;
        }
        return -1;
    }

    public void drawSettings(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawBackground(g);
        if (settingFocus == 0) {
            SpriteDrawer.drawArrow(g, 5, 57, 1, 16777215);
        } else {
            SpriteDrawer.drawArrow(g, 5, 99, 1, 16777215);
        }
        g.setColor(16777215);
        fontRenderer.drawString(g, Strings.settingsLabels[1], 14, 54, 0);
        fontRenderer.drawString(g, Strings.settingsLabels[2], 14, 96, 0);
        if (soundOn) {
            g.setColor(16777215);
            fontRenderer.drawString(g, Strings.settingsLabels[3], 58, 114, 17);
        } else {
            g.setColor(16777215);
            fontRenderer.drawString(g, Strings.settingsLabels[4], 58, 114, 17);
        }
        g.setColor(0);
        // The x position changes with the digit count so that "0", two-digit values and "100" sit
        // roughly centred; a level outside 0..10 draws nothing.
        if (selectedLevel > 0 && selectedLevel < 10) {
            fontRenderer.drawString(g, new StringBuffer().append(selectedLevel * 10).append("").toString(), 68, 72, 0);
        } else if (selectedLevel == 10) {
            fontRenderer.drawString(g, new StringBuffer().append(selectedLevel * 10).append("").toString(), 64, 72, 0);
        } else if (selectedLevel == 0) {
            fontRenderer.drawString(g, new StringBuffer().append(selectedLevel * 10).append("").toString(), 71, 72, 0);
        }
        SpriteDrawer.drawFrameAt(g, aniImage1, Strings.frameNames[0], 1, 39, -74);
        SpriteDrawer.drawFrameAt(g, aniImage1, Strings.frameNames[1], 2, -17, -74);
        SpriteDrawer.drawFrameAt(g, aniImage1, Strings.frameNames[0], 1, 9, -32);
        SpriteDrawer.drawFrameAt(g, aniImage1, Strings.frameNames[1], 2, -17, -32);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    public void handleSettingsKey(int key) {
        switch (key) {
            case 2:
                if (settingFocus == 1) {
                    settingFocus = 0;
                }
                break;
            case 4:
                if (settingFocus == 1) {
                    if (!soundOn) {
                        soundOn = true;
                        break;
                    }
                    soundOn = false;
                    break;
                }
                // On row 0, keys 4 and 6 change the level in steps of 2 and stop at the ends of
                // 0..10; on row 1, either key toggles sound.
                if (selectedLevel > 0) {
                    selectedLevel -= 2;
                }
                break;
            case 6:
                if (settingFocus == 1) {
                    if (soundOn) {
                        soundOn = false;
                        break;
                    }
                    soundOn = true;
                    break;
                }
                if (selectedLevel < 10) {
                    selectedLevel += 2;
                }
                break;
            case 8:
                if (settingFocus == 0) {
                    settingFocus = 1;
                }
                break;
            case 10: {
                // The level is applied and stored in Record 1, but soundOn is not stored; at the
                // next start musicEnabled follows the stored level and then the sound prompt. A
                // level of 0 forces music off whatever soundOn says.
                savedLevel = selectedLevel;
                if (savedLevel > 0) {
                    musicEnabled = soundOn;
                    powerManager.setSoundLevel(savedLevel);
                } else {
                    musicEnabled = false;
                    musicState = 0;
                }
                byte[] levelData = new byte[1];
                levelData[0] = savedLevel;
                recordStore.writeRecord(1, levelData);
                if (!sceneLoaded) {
                    state = -4;
                    break;
                }
                state = -13;
                break;
            }
            default:
                break;
        }
    }

    public void onNoop(int key) {
    }

    private void initSlot() {
    }

    public void leaveSlot() {
    }

    /**
     * Positions are relative to the slot frame centred on the 128x160 screen, and the image holds
     * three frames side by side. While handleAnimating is set, each paint shows frame
     * GameData.slideTable[handleFrame] and moves to the next entry, ending on the last one.
     * handleFrame advances during paint, and updateSlots treats the last entry as the signal to
     * move the reels.
     */
    public void drawSlideImage(Graphics g, int x, int y, Image img) {
        if (handleAnimating) {
            g.setClip(((128 - slotFrameImage.getWidth()) >> 1) + x, ((160 - slotFrameImage.getHeight()) >> 1) + y, img.getWidth() / 3, img.getHeight());
            g.drawImage(img, ((128 - slotFrameImage.getWidth()) >> 1) + x - img.getWidth() / 3 * GameData.slideTable[handleFrame], ((160 - slotFrameImage.getHeight()) >> 1) + y, 0);
            if (handleFrame < GameData.slideTable.length - 1) {
                handleFrame++;
            } else {
                handleAnimating = false;
            }
        } else {
            g.setClip(((128 - slotFrameImage.getWidth()) >> 1) + x, ((160 - slotFrameImage.getHeight()) >> 1) + y, img.getWidth() / 3, img.getHeight());
            g.drawImage(img, ((128 - slotFrameImage.getWidth()) >> 1) + x, ((160 - slotFrameImage.getHeight()) >> 1) + y, 0);
        }
    }

    /**
     * reelCoords holds an x,y pair per reel relative to the frame. Lights cover only the reels not
     * yet told to stop, from index stoppedReels to 2.
     */
    public void drawReelLights(Graphics g, int[] reelCoords, Image img) {
        g.setClip(0, 0, 128, 160);
        if (stoppedReels < 3) {
            for (int i = stoppedReels; i < 3; i++) {
                g.drawImage(img, ((128 - slotFrameImage.getWidth()) >> 1) + reelCoords[i * 2], ((160 - slotFrameImage.getHeight()) >> 1) + reelCoords[(i * 2) + 1], 0);
            }
        }
    }

    /**
     * Called from drawSlots, so the result is settled during paint. It waits until the third reel
     * was told to stop and every offset is back at 0. Three equal middle symbols (row 2) win bet *
     * payTable[symbol]; otherwise prize is set to the bet. Both values are set once per round,
     * guarded by their zero values.
     */
    public void checkSlotResult() {
        if (reelStopping[2] && reelOffsets[0] == 0 && reelOffsets[1] == 0 && reelOffsets[2] == 0) {
            if (reels[0][2] == reels[1][2] && reels[1][2] == reels[2][2] && reels[0][2] == reels[2][2]) {
                if (this.prize == 0) {
                    this.prize = bet * GameData.payTable[reels[0][2]];
                }
                jackpot = true;
            } else if (this.prize == 0) {
                this.prize = bet;
            }
            // Count the decimal digits of the prize
            if (prizeDigits == 0) {
                int temp = this.prize;
                prizeDigits++;
                for (; temp / 10 != 0; temp /= 10) {
                    prizeDigits++;
                }
                resultTimer = 25;
            }
        }
    }

    private int updateSlots() {
        // Reels move only once the handle animation has reached its last frame.
        if (handleFrame == GameData.slideTable.length - 1) {
            for (int i = 0; i < reels.length; i++) {
                // Slowdown for a reel told to stop. Above speed 2, it slows by one each frame
                // while row 0 shows symbol 0. At speed 2, it slows when row 0 shows the captured
                // target. Speed 1 always drops to 0 on the next frame.
                if (reelStopping[i] && (reels[i][0] == 0 && reelSpeeds[i] > 2 || reels[i][0] == reelTargets[i] && reelSpeeds[i] == 2 || reelSpeeds[i] == 1)) {
                    reelSpeeds[i]--;
                }
                if (reelOffsets[i] < 40) {
                    reelOffsets[i] += GameData.speedTable[reelSpeeds[i]];
                } else {
                    // Moves the reel one step. The middle reel (index 1) advances each row's index
                    // and the outer reels step back, both wrapping over reelIndices, and drawSlots
                    // applies the offset with opposite signs to match. The offset then restarts at
                    // 0 plus the current speed.
                    for (int j = 0; j < reels[i].length; j++) {
                        if (i % 2 == 1) {
                            reels[i][j]++;
                            if (reels[i][j] > GameData.reelIndices.length - 1) {
                                reels[i][j] = 0;
                            }
                        } else {
                            reels[i][j]--;
                            if (reels[i][j] < 0) {
                                reels[i][j] = GameData.reelIndices.length - 1;
                            }
                        }
                        // Only the first row sets the target, because it is no longer -1
                        // afterwards; the target is therefore row 0's new symbol.
                        if (reelStopping[i] && reelTargets[i] == -1) {
                            reelTargets[i] = reels[i][j];
                        }
                    }
                    reelOffsets[i] = 0;
                    reelOffsets[i] += GameData.speedTable[reelSpeeds[i]];
                }
                if (reelOffsets[i] > 0 && reelSpeeds[i] == 0) {
                    reelOffsets[i]--;
                }
            }
        }
        // Counts down the result shown by checkSlotResult. At 0 it ends the spin and opens the
        // result text at page 0; the text index is offset from 1 for a jackpot and from 4
        // otherwise.
        if (resultTimer > 0 && spinning) {
            resultTimer--;
            if (resultTimer == 0) {
                spinning = false;
                if (jackpot) {
                    resultType = 1;
                    resultTextIndex = SpriteDrawer.randomInt(2) + 1;
                } else {
                    resultType = 2;
                    resultTextIndex = SpriteDrawer.randomInt(2) + 4;
                }
                listIndex = 0;
                scrollPanel.setText(Strings.resultTexts[resultTextIndex]);
            }
        }
        // The lights flip every frame on a jackpot and every fifth frameTick otherwise.
        if ((frameTick % 5 == 0 && !jackpot) || jackpot) {
            if (lightFrame < 1) {
                lightFrame++;
            } else {
                lightFrame = 0;
            }
        }
        // The choice arrow cycles through four frames until bet mode starts.
        if (!betMode) {
            if (arrowFrame < 3) {
                arrowFrame++;
            } else {
                arrowFrame = 0;
            }
        }
        return -1;
    }

    public void drawSlots(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 160);
        // Each reel is a column starting 11 px into the frame, with columns 41 px apart and one 40
        // px row per symbol. The item image stacks five symbols vertically, and reelIndices picks
        // the cell. The middle reel skips row 0 and moves up by its offset; the outer reels skip
        // row 4 and move down.
        for (int i = 0; i < reels.length; i++) {
            for (int j = 0; j < reels[i].length; j++) {
                if (i % 2 == 1) {
                    if (j != 0) {
                        g.setClip(((128 - slotFrameImage.getWidth()) >> 1) + 11 + 41 * i, ((160 - slotFrameImage.getHeight()) >> 1) - 53 + 40 * j - reelOffsets[i], itemImage.getWidth(), itemImage.getHeight() / 5);
                        g.drawImage(itemImage, ((128 - slotFrameImage.getWidth()) >> 1) + 11 + 41 * i, ((160 - slotFrameImage.getHeight()) >> 1) - 53 + 40 * j - reelOffsets[i] - itemImage.getHeight() / 5 * GameData.reelIndices[reels[i][j]], 0);
                    }
                } else if (j != reels[i].length - 1) {
                    g.setClip(((128 - slotFrameImage.getWidth()) >> 1) + 11 + 41 * i, ((160 - slotFrameImage.getHeight()) >> 1) - 53 + 40 * j + reelOffsets[i], itemImage.getWidth(), itemImage.getHeight() / 5);
                    g.drawImage(itemImage, ((128 - slotFrameImage.getWidth()) >> 1) + 11 + 41 * i, ((160 - slotFrameImage.getHeight()) >> 1) - 53 + 40 * j + reelOffsets[i] - itemImage.getHeight() / 5 * GameData.reelIndices[reels[i][j]], 0);
                }
            }
        }
        g.setClip(0, 0, 128, 160);
        g.drawImage(slotFrameImage, 0, 0, 0);
        checkSlotResult();
        drawReelLights(g, GameData.reelPositions, lightImage);
        drawSlideImage(g, 7, 115, handleImage);
    }

    private void drawResult(Graphics g) {
        // Before a round (no spin and no prize), shows either the bet/skip choice or, in bet mode,
        // the bet bar; otherwise it draws the reels.
        if (!spinning && prize == 0) {
            g.setClip(0, 0, 128, 160);
            drawTiledImage(g, talkImage, -6, -6, 144, 176);
            if (betMode) {
                // The bar image has an empty half on top and a filled half below. The fill is
                // clipped to (betLevel + 1) tenths of the width, and the marker moves 11 px per
                // level.
                g.setClip((128 - betBarImage.getWidth()) >> 1, 70, betBarImage.getWidth(), betBarImage.getHeight() >> 1);
                g.drawImage(betBarImage, (128 - betBarImage.getWidth()) >> 1, 70, 0);
                g.setClip((128 - betBarImage.getWidth()) >> 1, 70, (betLevel + 1) * betBarImage.getWidth() / 10, betBarImage.getHeight() >> 1);
                g.drawImage(betBarImage, (128 - betBarImage.getWidth()) >> 1, 70 - (betBarImage.getHeight() >> 1), 0);
                g.setClip(0, 0, 128, 160);
                g.drawImage(betMarkerImage, ((128 - betBarImage.getWidth()) >> 1) + 1 + betLevel * 11, 70, 0);
                // bet is derived here during paint. Each level adds a tenth of stake, using
                // integer division, and level 9 takes the whole stake. Example: a stake of 255
                // gives 25 at level 0, 225 at level 8 and 255 at level 9.
                if (betLevel == 9) {
                    bet = stake;
                } else {
                    bet = stake / 10 * (betLevel + 1);
                }
                g.setClip(0, 0, 128, 160);
                g.setColor(0xffffff);
                fontRenderer.drawString(g, new StringBuffer().append(bet).append("").toString(), 64, 100, 17);
            } else {
                g.setClip(0, 0, 128, 160);
                g.setColor(0xffffff);
                fontRenderer.drawString(g, Strings.betLabel, 64, 60, 17);
                fontRenderer.drawString(g, Strings.skipLabel, 64, 95, 17);
                g.setColor(313249);
                g.drawRect(-1, 60 + (35 * choiceIndex) - 3, 129, 14);
            }
        } else {
            drawSlots(g);
        }
        // During the countdown, the prize is drawn with the 12-cell digitsImage. One extra cell in
        // front comes from cell 0 for a jackpot and from cell 1 otherwise.
        if (resultTimer > 0 && spinning) {
            drawTiledImage(g, talkImage, 0, (160 - (digitsImage.getHeight() + 12)) >> 1, 128, digitsImage.getHeight() + 12);
            drawDigits(g, digitsImage, (128 - digitsImage.getWidth() / 12 * (prizeDigits + 1)) >> 1, (160 - digitsImage.getHeight()) >> 1, prize, prizeDigits + 1);
            if (jackpot) {
                g.setClip(((128 - digitsImage.getWidth() / 12 * prizeDigits) >> 1) - digitsImage.getWidth() / 12, (160 - digitsImage.getHeight()) >> 1, digitsImage.getWidth() / 12, digitsImage.getHeight());
                g.drawImage(digitsImage, ((128 - digitsImage.getWidth() / 12 * prizeDigits) >> 1) - digitsImage.getWidth() / 12, (160 - digitsImage.getHeight()) >> 1, 0);
            } else {
                g.setClip(((128 - digitsImage.getWidth() / 12 * prizeDigits) >> 1) - digitsImage.getWidth() / 12, (160 - digitsImage.getHeight()) >> 1, digitsImage.getWidth() / 12, digitsImage.getHeight());
                g.drawImage(digitsImage, ((128 - digitsImage.getWidth() / 12 * prizeDigits) >> 1) - 2 * (digitsImage.getWidth() / 12), (160 - digitsImage.getHeight()) >> 1, 0);
            }
        }
        // The result text panel stays on screen until listIndex reaches the page count. Arrows
        // show when earlier or later pages exist.
        if (listIndex != scrollPanel.getCount()) {
            drawTiledImage(g, talkImage, 0, 75, 128, 60);
            if (scrollPanel != null) {
                g.setClip(0, 0, 128, 160);
                scrollPanel.draw(g, 4, 85, 16777215, listIndex);
                if (listIndex < scrollPanel.getCount() - 1) {
                    drawTab(g, 64, 121, 0);
                }
                if (listIndex > 0) {
                    drawTab(g, 64, 74, 1);
                }
            }
        }
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    /**
     * Key 10 opens the pause menu from any step. Keys 2 and 8 page the result text or, once it is
     * closed, move between the bet and skip rows. Keys 4 and 6 change the bet level in bet mode.
     */
    private void handleSlotKey(int key) {
        switch (key) {
            case 2:
                if (listIndex > 0 && listIndex != scrollPanel.getCount()) {
                    listIndex--;
                    break;
                }
                if (listIndex == scrollPanel.getCount() && choiceIndex == 1) {
                    choiceIndex = 0;
                    arrowFrame = 0;
                }
                break;
            case 4:
                if (!spinning && listIndex == scrollPanel.getCount() && betMode && betLevel > 0) {
                    betLevel--;
                }
                break;
            case 5:
                // With the text open, key 5 closes it. After a played round it also leaves the
                // slot screen: STATE_ENDING after the last level, otherwise a fresh scene with
                // sceneLoaded false.
                if (listIndex < scrollPanel.getCount()) {
                    listIndex = scrollPanel.getCount();
                    if (listIndex == scrollPanel.getCount() && prize != 0) {
                        if (currentLevel == stageScores.length) {
                            gameMode.turn = 0;
                            GameMode.round = 0;
                            state = -20;
                        } else {
                            sceneLoaded = false;
                            resumeGame = true;
                            stopFlag = false;
                            state = -5;
                        }
                        // A jackpot adds the prize to totalScore. A loss adds stake - prize, which
                        // is the stake minus the bet, because checkSlotResult set prize to the
                        // bet. Example: a stake of 200 with a lost bet of 60 adds 140.
                        if (jackpot) {
                            totalScore += prize;
                            break;
                        }
                        totalScore += stake - prize;
                    }
                    break;
                }
                // With the text closed and bet mode off, row 0 enters bet mode. Row 1 skips the
                // round and adds the whole stake, except on the last level, which goes straight to
                // STATE_ENDING.
                if (listIndex == scrollPanel.getCount()) {
                    if (!betMode) {
                        if (choiceIndex == 0) {
                            if (!betMode) {
                                betMode = true;
                            }
                            break;
                        }
                        if (choiceIndex == 1) {
                            if (currentLevel == stageScores.length) {
                                gameMode.turn = 0;
                                GameMode.round = 0;
                                state = -20;
                                break;
                            }
                            sceneLoaded = false;
                            resumeGame = true;
                            stopFlag = false;
                            totalScore += stake;
                            state = -5;
                        }
                        break;
                    }
                    // In bet mode, the first press starts every reel at top speed with no target
                    // and starts the handle animation. Each later press stops one more reel, left
                    // to right, until all three are stopping.
                    if (spinStage == 0) {
                        spinning = true;
                        stoppedReels = 0;
                        for (int i = 0; i < reels.length; i++) {
                            reelStopping[i] = false;
                            reelSpeeds[i] = GameData.speedTable.length - 1;
                            reelTargets[i] = -1;
                        }
                        handleAnimating = true;
                        handleFrame = 0;
                        spinStage++;
                        break;
                    }
                    if (spinStage == 1 && stoppedReels < 3) {
                        reelStopping[stoppedReels] = true;
                        stoppedReels++;
                    }
                }
                break;
            case 6:
                if (!spinning && listIndex == scrollPanel.getCount() && betMode && betLevel < 9) {
                    betLevel++;
                }
                break;
            case 8:
                if (listIndex < scrollPanel.getCount() - 1) {
                    listIndex++;
                    break;
                }
                if (listIndex == scrollPanel.getCount() && choiceIndex == 0) {
                    choiceIndex = 1;
                    arrowFrame = 0;
                }
                break;
            case 10:
                menuIndex = 0;
                state = -13;
                break;
            default:
                break;
        }
    }

    private void onSlotKeyUp(int key) {
    }

    private void initPauseMenu() {
    }

    private int updatePauseMenu() {
        return -1;
    }

    /**
     * getOffsetY is 0, so rows sit at y 43, 60, 77 and 94, with the highlight 3 px above;
     * pauseMenuRows maps a row to its label.
     */
    public void drawPauseMenu(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        drawBackground(g);
        for (int i = 0; i < 4; i++) {
            fontRenderer.drawString(g, Strings.menuLabels[GameData.pauseMenuRows[i]], 64, (getOffsetY() - 5) + 21 + (i * 17) + 27, 17);
        }
        g.setColor(313249);
        g.drawRect(-1, ((getOffsetY() - 5) + 21 + (menuIndex * 17) + 27) - 3, 129, 14);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[1], 2);
    }

    /**
     * Keys 2 and 8 move between the four rows and wrap at the ends. Key 3 and row 0 return to the
     * game: the scene if one exists, with GameScene.result cleared, otherwise the slot screen.
     * Rows 1 to 3 open help, settings and the quit prompt.
     */
    private void handlePauseMenuKey(int key) {
        switch (key) {
            case 2:
                if (menuIndex > 0) {
                    menuIndex--;
                    break;
                }
                menuIndex = 3;
                break;
            case 3:
                if (scene != null) {
                    GameScene.result = 0;
                    state = -5;
                    break;
                }
                state = -12;
                break;
            case 8:
                if (menuIndex < 3) {
                    menuIndex++;
                    break;
                }
                menuIndex = 0;
                break;
            case 10:
                switch (menuIndex) {
                    case 0:
                        if (scene != null) {
                            GameScene.result = 0;
                            state = -5;
                            break;
                        }
                        state = -12;
                        break;
                    case 1:
                        state = -11;
                        break;
                    case 2:
                        state = -10;
                        break;
                    case 3:
                        state = -6;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void onPauseMenuKeyUp(int key) {
    }

    /**
     * The prompt opens with "yes" selected.
     */
    private void initSoundPrompt() {
        confirmFocus = true;
    }

    private int updateSoundPrompt() {
        return -1;
    }

    public void drawSoundPrompt(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(1971015);
        g.fillRect(0, 0, 128, 160);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(313249);
        if (!confirmFocus) {
            g.drawRect(-1, 97, 129, 16);
        } else {
            g.drawRect(-1, 77, 129, 16);
        }
        g.setColor(0xffffff);
        fontRenderer.drawString(g, Strings.settingsLabels[0], 64, 60, 17);
        fontRenderer.drawString(g, Strings.yesLabel, 64, 80, 17);
        fontRenderer.drawString(g, Strings.noLabel, 64, 100, 17);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    private void handleSoundPromptKey(int key) {
        switch (key) {
            case 2:
                if (!confirmFocus) {
                    confirmFocus = true;
                }
                break;
            case 8:
                if (confirmFocus) {
                    confirmFocus = false;
                }
                break;
            case 10:
                // The answer applies only when the stored level is above 0; at level 0 music stays
                // off. The title screen follows in both cases.
                if (savedLevel > 0) {
                    musicEnabled = confirmFocus;
                }
                state = -9;
                break;
            default:
                break;
        }
    }

    private void onSoundPromptKeyUp(int key) {
    }

    private void initBlank() {
    }

    private int updateBlank() {
        return -1;
    }

    public void drawBlank(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[1], 2);
    }

    /**
     * Ignores every key, and updateBlank never changes state.
     */
    private void handleBlankKey(int key) {
        switch (key) {
            default:
                return;
        }
    }

    private void onBlankKeyUp(int key) {
    }

    private void initResume() {
        helpPanel.setText(Strings.resumeText);
        helpPanel.setSize(128, 160);
    }

    private int updateResume() {
        return -1;
    }

    public void drawResume(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(1971015);
        g.fillRect(0, 0, 128, 160);
        helpPanel.draw(g, 0, 0, 0xffffff, 0);
    }

    /**
     * Only key 10 leaves this screen. It returns to the screen that hideNotify remembered, whose
     * entry hook then runs again.
     */
    private void handleResumeKey(int key) {
        switch (key) {
            case 10:
                state = savedState;
                break;
            default:
                break;
        }
    }

    private void onResumeKeyUp(int key) {
    }

    /**
     * Inserts the last total into the table at once, before any name is typed. A score must be
     * strictly higher to take a rank, so a tie stays below the existing entry. Example: [500, 400,
     * 300, 200, 100] with 350 becomes [500, 400, 350, 300, 200], stageIndex is 2, and 100 drops
     * off.
     */
    private void initNameEntry() {
        blinkState = 0;
        newScore = totalScore;
        stageIndex = -1;
        hangCounter = 0;
        currentName = new String();
        for (int i = 0; i < 3; i++) {
            nameIndices[i] = 0;
        }
        int rank = 0;
        while (rank < highScores.length) {
            if (newScore > highScores[rank]) {
                // Names shift together with their scores. The slot at the new rank keeps the name
                // that was there until handleNameKey replaces it.
                for (int j = highScores.length - 1; j > rank; j--) {
                    highScores[j] = highScores[j - 1];
                    nameEntries[j] = nameEntries[j - 1];
                }
                highScores[rank] = newScore;
                stageIndex = rank;
                break;
            } else {
                rank++;
            }
        }
        helpPanel.setText(Strings.nameEntryTitle);
        helpPanel.setSize(108, 30);
        // When the score does not place, the prompt is skipped on the next frame and nothing is
        // saved.
        if (stageIndex == -1) {
            state = -18;
        }
    }

    /**
     * Flips blinkState between 0 and 2 on even frameTick values, that is, every other update.
     */
    private int blinkCursor() {
        if (frameTick % 2 == 0) {
            if (blinkState == 0) {
                blinkState = 2;
            } else {
                blinkState = 0;
            }
        }
        return -1;
    }

    public void drawNameEntry(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        drawBackground(g);
        helpPanel.draw(g, 10, 60, 0xffffff, 0);
        if (hangCounter <= 2) {
            g.setColor(11842740);
        }
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            fontRenderer.drawString(g, GameData.nameChars[nameIndices[i]], 49 + (10 * i), 108, 20);
        }
        SpriteDrawer.drawHighlight(g, 50 + (10 * hangCounter), 103, 0, 16776960);
        SpriteDrawer.drawHighlight(g, 50 + (10 * hangCounter), 119, 1, 16776960);
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    /**
     * Keys 2 and 8 cycle the letter under the cursor through GameData.nameChars and wrap at the
     * ends. Keys 3 or 4 and key 6 move the cursor across the three places, also wrapping.
     */
    private void handleNameKey(int key) {
        switch (key) {
            case 2:
                if (hangCounter <= 2) {
                    if (nameIndices[hangCounter] > 0) {
                        nameIndices[hangCounter]--;
                        break;
                    }
                    nameIndices[hangCounter] = GameData.nameChars.length - 1;
                }
                break;
            case 3:
            case 4:
                if (hangCounter > 0) {
                    hangCounter--;
                    break;
                }
                hangCounter = 2;
                break;
            case 6:
                if (hangCounter < 2) {
                    hangCounter++;
                    break;
                }
                hangCounter = 0;
                break;
            case 8:
                if (hangCounter <= 2) {
                    if (nameIndices[hangCounter] < GameData.nameChars.length - 1) {
                        nameIndices[hangCounter]++;
                        break;
                    }
                    nameIndices[hangCounter] = 0;
                }
                break;
            case 10:
                // The three letters are appended to the empty name set up by initNameEntry and
                // written at the rank found there; then the whole table is stored.
                for (int i = 0; i < 3; i++) {
                    currentName = new StringBuffer().append(currentName).append(GameData.nameChars[nameIndices[i]]).toString();
                }
                if (stageIndex > -1) {
                    nameEntries[stageIndex] = currentName;
                }
                saveHighScores();
                state = -18;
                break;
            default:
                break;
        }
    }

    private void onNameNoop(int key) {
    }

    private void initHighScores() {
    }

    private int updateHighScores() {
        if (musicEnabled && musicState != 0) {
            powerManager.flush();
            musicState = 0;
        }
        return -1;
    }

    public void drawHighScores(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        drawBackground(g);
        for (int i = 0; i < 5; i++) {
            g.setColor(16777215);
            fontRenderer.drawString(g, new StringBuffer().append(i + 1).append("").toString(), 5, 46 + (i * 19), 0);
            fontRenderer.drawString(g, nameEntries[i], 20, 46 + (i * 19), 0);
            fontRenderer.drawString(g, new StringBuffer().append(highScores[i]).append("").toString(), 123, 46 + (i * 19), 24);
        }
        SpriteDrawer.drawFrame(g, uiFrame, Strings.frameNames[0], 1);
    }

    private void handleHighScoreKey(int key) {
        switch (key) {
            case 10:
                state = -4;
                break;
            default:
                break;
        }
    }

    private void onHighScoreNoop(int key) {
    }

    /**
     * Record 2 holds five int and UTF pairs in rank order, and loadHighScores reads the same
     * layout.
     */
    public void saveHighScores() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < highScores.length; i++) {
                dos.writeInt(highScores[i]);
                dos.writeUTF(nameEntries[i]);
            }
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        recordStore.writeRecord(2, data);
    }

    /**
     * A missing record keeps the defaults. If a read fails partway, entries before the failure
     * hold stored values and the rest keep what they had.
     */
    public void loadHighScores() {
        byte[] data = recordStore.readRecord(2);
        if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            try {
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = dis.readInt();
                    nameEntries[i] = dis.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits value into count decimal digits, least significant first, and draws from the highest
     * non-zero one, right-aligned in count cells; digit d is cell d + 2 of the 12-cell strip.
     * Example: 305 with count 4 draws 3, 0 and 5 in cells 1 to 3 and leaves cell 0 empty. A value
     * of 0 draws a single 0.
     */
    public void drawDigits(Graphics g, Image img, int x, int y, int value, int count) {
        int remaining = value;
        int[] digits = new int[count];
        int lastNonZeroIndex = 0;
        for (int index = 0; index < digits.length; index++) {
            digits[index] = remaining % 10;
            if (digits[index] > 0) {
                lastNonZeroIndex = index;
            }
            remaining /= 10;
        }
        int i = lastNonZeroIndex;
        while (i >= 0) {
            g.setClip(x + ((count - 1) - i) * img.getWidth() / 12, y, img.getWidth() / 12, img.getHeight());
            g.drawImage(img, x + ((count - 1) - i) * img.getWidth() / 12 - (digits[i] + 2) * img.getWidth() / 12, y, 0);
            i--;
        }
    }

    /**
     * Draws a nine-slice box from an image made of 3x3 square tiles, each image width / 3 on a
     * side: corners, edges and centre are placed at tile steps. The last column and row are pulled
     * back by the overlap so that the box ends exactly at x + width and y + height.
     */
    public void drawTiledImage(Graphics g, Image img, int x, int y, int width, int height) {
        g.setClip(0, 0, 128, 160);
        int tileWidth = img.getWidth() / 3;
        int fullCols = width / tileWidth;
        int rightRemainder = width % tileWidth;
        // Example: a width of 60 with 8 px tiles gives 7 whole columns and 4 px left over, so the
        // overlap is 4 and an eighth column is drawn at x + 52. On an exact fit the overlap is 0
        // and no column is added. A box only one tile wide draws just the left pieces, because
        // column 0 is tested first.
        int rightOverlap = tileWidth - rightRemainder;
        if (rightOverlap == tileWidth) {
            rightOverlap = 0;
        } else {
            fullCols++;
        }
        int fullRows = height / tileWidth;
        int bottomRemainder = height % tileWidth;
        int bottomOverlap = tileWidth - bottomRemainder;
        if (bottomOverlap == tileWidth) {
            bottomOverlap = 0;
        } else {
            fullRows++;
        }
        for (int col = 0; col < fullCols; col++) {
            for (int row = 0; row < fullRows; row++) {
                if (col == 0) {
                    if (row == 0) {
                        g.setClip(x, y, tileWidth, tileWidth);
                        g.drawImage(img, x, y, 0);
                    } else if (row == fullRows - 1) {
                        g.setClip(x, (y + (row * tileWidth)) - bottomOverlap, tileWidth, tileWidth);
                        g.drawImage(img, x, ((y + (row * tileWidth)) - bottomOverlap) - (2 * tileWidth), 0);
                    } else {
                        g.setClip(x, y + (row * tileWidth), tileWidth, tileWidth);
                        g.drawImage(img, x, (y + (row * tileWidth)) - tileWidth, 0);
                    }
                } else if (col < fullCols - 1) {
                    if (row == 0) {
                        g.setClip(x + (col * tileWidth), y, tileWidth, tileWidth);
                        g.drawImage(img, (x + (col * tileWidth)) - tileWidth, y, 0);
                    } else if (row == fullRows - 1) {
                        g.setClip(x + (col * tileWidth), (y + (row * tileWidth)) - bottomOverlap, tileWidth, tileWidth);
                        g.drawImage(img, (x + (col * tileWidth)) - tileWidth, ((y + (row * tileWidth)) - bottomOverlap) - (2 * tileWidth), 0);
                    } else {
                        g.setClip(x + (col * tileWidth), y + (row * tileWidth), tileWidth, tileWidth);
                        g.drawImage(img, (x + (col * tileWidth)) - tileWidth, (y + (row * tileWidth)) - tileWidth, 0);
                    }
                } else if (col == fullCols - 1) {
                    if (row == 0) {
                        g.setClip((x + (col * tileWidth)) - rightOverlap, y, tileWidth, tileWidth);
                        g.drawImage(img, ((x + (col * tileWidth)) - rightOverlap) - (2 * tileWidth), y, 0);
                    } else if (row == fullRows - 1) {
                        g.setClip((x + (col * tileWidth)) - rightOverlap, (y + (row * tileWidth)) - bottomOverlap, tileWidth, tileWidth);
                        g.drawImage(img, ((x + (col * tileWidth)) - rightOverlap) - (2 * tileWidth), ((y + (row * tileWidth)) - bottomOverlap) - (2 * tileWidth), 0);
                    } else {
                        g.setClip((x + (col * tileWidth)) - rightOverlap, y + (row * tileWidth), tileWidth, tileWidth);
                        g.drawImage(img, ((x + (col * tileWidth)) - rightOverlap) - (2 * tileWidth), (y + (row * tileWidth)) - tileWidth, 0);
                    }
                }
            }
        }
    }

    public void drawBackground(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.drawImage(baseMaps[0], 0, 0, 0);
    }

    public int getOffsetY() {
        return 0;
    }

    /**
     * 18 steps, advanced one per update by updateBonusLoad.
     */
    private void initBonusLoad() {
        loadSteps = 18;
        stateTimer = 0;
    }

    /**
     * Runs one step per update so that loading is spread over frames while drawProgress draws the
     * bar. Steps 0 to 8 release any kept scene. Steps 10 to 15 load the slot images and reset the
     * reels and the round. After step 17 the slot screen follows, 19 updates in all.
     */
    private int updateBonusLoad() {
        if (stateTimer <= loadSteps - 10) {
            if (sceneLoaded && scene != null) {
                scene.dispose();
                scene = null;
                System.gc();
            }
            // Levels that are not multiples of 5 skip the bonus: the stake is added to the score
            // and a fresh scene is requested, so only one step runs before the change.
            if (currentLevel % 5 != 0) {
                sceneLoaded = false;
                resumeGame = true;
                stopFlag = false;
                bonusRound = false;
                totalScore += stake;
                state = -5;
            }
            stateTimer++;
        } else if (stateTimer <= loadSteps - 9) {
            stateTimer++;
        } else if (stateTimer <= loadSteps - 8) {
            handleImage = assets.loadImage("handle");
            slotFrameImage = assets.loadImage("GBUI");
            lightImage = assets.loadImage("light");
            stateTimer++;
        } else if (stateTimer <= loadSteps - 7) {
            itemImage = assets.loadImage("item");
            betBarImage = assets.loadImage("UI5");
            betMarkerImage = assets.loadImage("UI5-1");
            stateTimer++;
        } else if (stateTimer <= loadSteps - 6) {
            digitsImage = assets.loadImage("word9");
            stateTimer++;
        } else if (stateTimer <= loadSteps - 5) {
            // All three reels start at rest with index 0 on the payline. No lights are drawn,
            // because stoppedReels is 3.
            stoppedReels = 3;
            spinning = false;
            for (int i = 0; i < reels.length; i++) {
                reels[i][0] = 3;
                reels[i][1] = 4;
                reels[i][2] = 0;
                reels[i][3] = 1;
                reels[i][4] = 2;
                reelOffsets[i] = 0;
                reelSpeeds[i] = 0;
                reelStopping[i] = false;
            }
            stateTimer++;
        } else if (stateTimer <= loadSteps - 4) {
            handleAnimating = false;
            handleFrame = 0;
            bonusRound = false;
            spinStage = 0;
            bet = 0;
            prize = 0;
            prizeDigits = 0;
            jackpot = false;
            betLevel = 0;
            choiceIndex = 0;
            resultType = 0;
            resultTextIndex = 0;
            if (currentLevel == 5) {
                listIndex = 0;
            }
            resultTimer = 0;
            lightFrame = 0;
            betMode = false;
            stateTimer++;
        } else if (stateTimer <= loadSteps - 3) {
            if (currentLevel == 5) {
                scrollPanel.setText(Strings.resultTexts[resultTextIndex]);
            }
            scrollPanel.setSize(120, 44);
            stateTimer++;
        } else if (stateTimer <= loadSteps - 2) {
            stateTimer++;
        } else if (stateTimer <= loadSteps - 1) {
            stateTimer++;
        } else {
            state = -12;
        }
        return -1;
    }

    private void drawProgress(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        // The bar shows only on bonus levels. Its fill is stateTimer * 4 px, at most 72 px at step
        // 18, and it uses the same gray pattern as drawProgressBar.
        if (currentLevel % 5 == 0) {
            g.setColor(0xffffff);
            g.drawRect(24, 71, 79, 12);
            for (int i = 0; i < stateTimer << 2; i++) {
                int v = 64 + (Math.abs(32 - (i & 63)) << 2);
                g.setColor(v, v, v);
                g.fillRect(i + 26, 73, 1, 9);
            }
        }
    }

    private void onBonusLoadKey(int key) {
    }

    private void onBonusLoadKeyUp(int key) {
    }

    /**
     * Reads text/<filename>.txt whole, as many bytes as available() gives. The resource must exist,
     * since only IOException is caught; a read error returns "".
     */
    public String loadTextResource(String filename, int loadType) {
        InputStream in = getClass().getResourceAsStream(new StringBuffer().append("text/").append(filename).append(".txt").toString());
        String text;
        try {
            byte[] buffer = new byte[in.available()];
            new DataInputStream(in).readFully(buffer);
            int index = 0;
            int skip = 0;
            // Only loadType 0 skips a 4-byte header.
            if (loadType == 0) {
                skip = 4;
            }
            // Drop zero bytes, optionally skipping a 4-byte header
            for (int i = skip; i < buffer.length; i++) {
                if (buffer[i] != 0) {
                    buffer[index] = buffer[i];
                    index++;
                }
            }
            // Example: a 10-byte file holding 3 zero bytes gives 7 bytes of text with loadType 1.
            // The String is built with the platform default encoding.
            byte[] textBuffer = new byte[index];
            for (int i2 = 0; i2 < textBuffer.length; i2++) {
                textBuffer[i2] = buffer[i2];
            }
            in.close();
            in = null;
            text = new String(textBuffer);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        if (text != null) {
            return text;
        }
        return "";
    }

    /**
     * Splits the text into at most 25 rows of at most 20 entries; a file with more throws
     * ArrayIndexOutOfBoundsException. Unfilled entries stay null, and text after the final ';' is
     * dropped. Example: "Yes$No;" then a line break, then "Quit$;" gives row 0 {"Yes", "No"} and
     * row 1 {"Quit", ""}.
     */
    public void parseConfig(String cfg) {
        int configLength = cfg.length();
        int offset = 0;
        String[][] raw = new String[25][20];
        int row = 0;
        int col = 0;
        // Entries end with '$', rows end with ';'; other whitespace resets the entry start
        for (int i = 0; i < configLength; i++) {
            String ch = cfg.substring(i, i + 1);
            // Characters other than a space that trim to nothing, such as newlines and tabs, move
            // the entry start past themselves. Line breaks between entries therefore stay out of
            // the text, but one inside an entry cuts off whatever came before it. Other characters
            // just extend the entry.
            if (!ch.trim().equals("") || ch.indexOf(" ") != -1) {
                if (ch.equals("$")) {
                    raw[row][col] = cfg.substring(offset, i);
                    System.out.println(raw[row][col]);
                    offset = i + 1;
                    col++;
                } else if (ch.equals(";")) {
                    raw[row][col] = cfg.substring(offset, i);
                    System.out.println(raw[row][col]);
                    offset = i + 1;
                    col = 0;
                    row++;
                }
            } else {
                offset = i + 1;
            }
        }

        // Rows are assigned by position, so the file's row order must match these fields. Each row
        // array keeps all 20 slots, with null after the last entry.
        Strings.menuLabels = raw[0];
        Strings.sceneLabels = raw[1];
        Strings.spareText0 = raw[2][0];
        Strings.quitQuestion = raw[3][0];
        Strings.yesLabel = raw[4][0];
        Strings.noLabel = raw[5][0];
        Strings.goodbyeText = raw[6][0];
        Strings.exitQuestion = raw[7][0];
        Strings.titleBanner = raw[8][0];
        Strings.resumeText = raw[9][0];
        Strings.spareText2 = raw[10][0];
        Strings.spareText3 = raw[11][0];
        Strings.frameNames = raw[12];
        Strings.spareList0 = raw[13];
        Strings.helpText = raw[14][0];
        Strings.scrollItems = raw[15];
        Strings.settingsLabels = raw[16];
        Strings.resultTexts = raw[17];
        Strings.spareList1 = raw[18];
        Strings.nameEntryTitle = raw[19][0];
        Strings.endingText = raw[20][0];
        Strings.betLabel = raw[21][0];
        Strings.skipLabel = raw[22][0];
        Strings.spareList2 = raw[23];
        Strings.spareList3 = raw[24];
    }

    /**
     * Record 3 layout: int currentLevel, boolean stopFlag, int GameMode.progress, boolean
     * resumeGame. loadState reads the same order, and the record's presence sets hasSave at
     * startup.
     */
    public void saveState() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(currentLevel);
            dos.writeBoolean(stopFlag);
            dos.writeInt(GameMode.progress);
            dos.writeBoolean(resumeGame);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        recordStore.writeRecord(3, data);
    }

    /**
     * Any stored record sends play to STATE_SCENE, even if reading it failed partway; with no
     * record nothing changes.
     */
    public void loadState() {
        byte[] data = recordStore.readRecord(3);
        if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            try {
                currentLevel = dis.readInt();
                stopFlag = dis.readBoolean();
                GameMode.progress = dis.readInt();
                resumeGame = dis.readBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            }
            state = -5;
        }
    }

    /**
     * Any kept scene is disposed and no longer kept, and the play text shows for 50 frames.
     */
    private void initEnding() {
        if (sceneLoaded && scene != null) {
            scene.dispose();
            scene = null;
        }
        sceneLoaded = false;
        stateTimer = 50;
        scrollPanel.setText(Strings.endingText);
        scrollPanel.setSize(118, 160);
        listIndex = 0;
    }

    /**
     * After that, the name entry prompt follows when GameMode.progress is 0; otherwise
     * STATE_MAIN_MENU.
     */
    private int updateEnding() {
        if (stateTimer > 0) {
            stateTimer--;
        } else if (GameMode.progress == 0) {
            state = -17;
        } else {
            state = -4;
        }
        return -1;
    }

    /**
     * Shows page listIndex of the ending text; initEnding sets listIndex to 0.
     */
    private void drawEnding(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        scrollPanel.draw(g, 5, 0, 16777215, listIndex);
    }

    private void onEndingKey(int key) {
    }

    private void onEndingKeyUp(int key) {
    }

    /**
     * Loads all ten flag images, although the grid shows only the first five, and reloads uiFrame.
     */
    private void initFlags() {
        for (int i = 0; i < flagImages.length; i++) {
            flagImages[i] = assets.loadImage(new StringBuffer().append("flag").append(i).toString());
        }
        flagNameImage = assets.loadImage("flagname");
        flagFrameImage = assets.loadImage("flagkuang");
        uiFrame = assets.loadImage("aj");
        flagCol = 0;
        flagRow = 0;
    }

    private int idleFlags() {
        return -1;
    }

    private void releaseFlags() {
        for (int i = 0; i < flagImages.length; i++) {
            flagImages[i] = null;
        }
        flagNameImage = null;
        flagFrameImage = null;
    }

    /**
     * Draws one column of five flags, each row flag height + 5 px apart, centred vertically and
     * then moved up 20 px; the frame sits 1 px up and left of the chosen flag. flagNameImage is a
     * grid of names two columns wide and five rows high, clipped to the cell for flagCol and
     * flagRow.
     */
    private void drawFlagSelect(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(1971015);
        g.fillRect(0, 0, 128, 160);
        for (int col = 0; col < 1; col++) {
            for (int row = 0; row < 5; row++) {
                g.drawImage(flagImages[(col * 5) + row], ((64 - flagImages[(col * 5) + row].getWidth()) >> 1) + (col * 64) + 30, ((160 - ((flagImages[(col * 5) + row].getHeight() + 5) * 5)) >> 1) + (row * (flagImages[(col * 5) + row].getHeight() + 5)) - 20, 0);
            }
        }
        g.drawImage(flagFrameImage, ((64 - flagImages[(flagCol * 5) + flagRow].getWidth()) >> 1) + (flagCol * 64) - 1 + 30, ((160 - ((flagImages[(flagCol * 5) + flagRow].getHeight() + 5) * 5)) >> 1) + (flagRow * (flagImages[(flagCol * 5) + flagRow].getHeight() + 5)) - 21, 0);
        g.setClip((128 - (flagNameImage.getWidth() >> 1)) >> 1, 120, flagNameImage.getWidth() >> 1, flagNameImage.getHeight() / 5);
        g.drawImage(flagNameImage, ((128 - (flagNameImage.getWidth() >> 1)) >> 1) - (flagCol * (flagNameImage.getWidth() >> 1)), 120 - flagRow * flagNameImage.getHeight() / 5, 0);
        SpriteDrawer.drawFrame(g, uiFrame, "0", 1);
    }

    /**
     * Keys 2 and 8 move over rows 0 to 4 and wrap. flagCol stays 0, so selectedFlag ranges from 0
     * to 4. Key 10 frees the flag images and moves to asset loading, which uses selectedFlag for
     * both text and font.
     */
    private void handleFlagKey(int key) {
        switch (key) {
            case 2:
                if (flagRow > 0) {
                    flagRow--;
                    break;
                }
                flagRow = 4;
                break;
            case 8:
                if (flagRow < 4) {
                    flagRow++;
                    break;
                }
                flagRow = 0;
                break;
            case 10:
                selectedFlag = (flagCol * 5) + flagRow;
                releaseFlags();
                state = -3;
                break;
            default:
                break;
        }
    }

    private void onFlagKeyUp(int key) {
    }
}
