import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode and plays it as a player does, with raw
 * key codes. The game loop runs on its own thread, so each step waits for the screen it expects.
 */
class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameCanvas canvas;

    /**
     * Starts the program anew. With keepRecords the record stores of the last run are handed to
     * the new one, as a phone keeps them between runs.
     */
    static GameCanvas start(boolean keepRecords) throws Exception {
        RecordStoreManager records = null;
        if (canvas != null) {
            records = MIDletBridge.getRecordStoreManager();
            canvas.stop();
            canvas = null;
        }
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        if (keepRecords) {
            ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(records);
        }
        long end = System.currentTimeMillis() + 10000;
        while (canvas == null && System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(20);
        }
        return canvas;
    }

    /**
     * From the flag screen up to the main menu: flag row, then Yes or No to sound, then a key on
     * the title.
     */
    static GameCanvas toMenu(int flagRow, boolean sound) throws Exception {
        waitFor(-21);
        press(DOWN, flagRow);
        press(LEFT_SOFT);
        waitFor(-14);
        if (!sound) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        waitFor(-9);
        press(FIRE);
        waitFor(-4);
        return canvas;
    }

    /**
     * Moves row rows down a menu (from the main menu's first row, row's screen), confirms with the
     * left soft key and waits for screen.
     */
    static void open(int row, int screen) throws InterruptedException {
        press(DOWN, row);
        press(LEFT_SOFT);
        waitFor(screen);
    }

    /**
     * Opens row's screen and leaves it with the left soft key, which must lead back to the main
     * menu.
     */
    static void openAndLeave(int row, int screen) throws InterruptedException {
        open(row, screen);
        press(LEFT_SOFT);
        waitFor(-4);
    }

    /**
     * Moves the cursor to card (up first, then across, then down, so a short last row never
     * blocks it) and turns it.
     */
    static void turn(int card) throws InterruptedException {
        int cursor = GameCanvas.scene.cursor;
        press(UP, Math.max(0, cursor / 4 - card / 4));
        press(card % 4 < cursor % 4 ? LEFT : RIGHT, Math.abs(card % 4 - cursor % 4));
        press(DOWN, Math.max(0, card / 4 - cursor / 4));
        press(FIRE);
    }

    /**
     * Turns every pair still face down, as a player who knows the cards, and waits until the level
     * has ended and its scene is dropped.
     */
    static void clearLevel() throws InterruptedException {
        GameScene scene = GameCanvas.scene;
        int[] cards = GameCanvas.scene.cards;
        boolean[] faceUp = GameCanvas.scene.faceUp;
        for (int i = 0; i < cards.length; i++) {
            for (int j = i + 1; j < cards.length && !faceUp[i]; j++) {
                if (cards[j] == cards[i]) {
                    turn(i);
                    turn(j);
                }
            }
        }
        long end = System.currentTimeMillis() + 15000;
        while (GameCanvas.scene == scene && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Starts anew with a game saved before the given level (1..20), continues it and clears that
     * level, which leads to the slot machine after levels 5, 10, 15 and 20.
     */
    static GameCanvas clearSavedLevel(int level) throws Exception {
        start(false);
        toMenu(0, false);
        canvas.currentLevel = level - 1;
        canvas.saveState();
        canvas.hasSave = true;
        open(1, -5);
        clearLevel();
        return canvas;
    }

    /**
     * Presses and releases a key, then waits two frames, so the game has handled both.
     */
    static void press(int code) throws InterruptedException {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frames(2);
    }

    static void press(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    /**
     * Waits until the game loop has run n more frames; a paused loop runs none, so each wait ends
     * after 200 ms at the most.
     */
    static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            int tick = GameCanvas.frameTick;
            long end = System.currentTimeMillis() + 200;
            while (GameCanvas.frameTick == tick && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
        }
    }

    /**
     * Waits until the screen whose init has run is state, and fails after 15 seconds.
     */
    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (GameCanvas.prevState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(new StringBuffer().append("screen ").append(GameCanvas.prevState).append(", not ").append(state).toString());
            }
            Thread.sleep(20);
        }
    }
}
