/*
 * Checks the screens reached from the main menu (help, settings, about, exit) and the resume
 * screen, each through Phone driving the live MIDlet. The local open restarts with sound on and
 * opens one menu row. hold keeps a key down across frames for screens that act while it is held.
 * barIsWhiteAt paints the canvas into an off-screen 128 by 160 image and reads one pixel of the
 * scroll bar column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {
    private static GameCanvas open(int row, int screen) throws Exception {
        Phone.start(false);
        GameCanvas canvas = Phone.toMenu(0, true);
        Phone.open(row, screen);
        return canvas;
    }

    /**
     * Holds key for n frames.
     */
    private static void hold(int key, int n) throws InterruptedException {
        // Unlike Phone.press, the release comes only after n frames, so the held key acts on each
        // of them.
        Phone.canvas.keyPressed(key);
        Phone.frames(n);
        Phone.canvas.keyReleased(key);
        Phone.frames(2);
    }

    /**
     * Whether the help scroll bar's column is white at y, as the canvas paints it now.
     */
    private static boolean barIsWhiteAt(int y) {
        Image image = Image.createImage(128, 160);
        Phone.canvas.paint(image.getGraphics());
        int[] pixel = new int[1];
        // Column x = 124 is read; only the low 24 colour bits are compared, so alpha is ignored.
        image.getRGB(pixel, 0, 1, 124, y, 1, 1);
        return (pixel[0] & 0xffffff) == 0xffffff;
    }

    @Test
    public void helpScrollsWhileAKeyIsHeldWithinItsTextAndTheThumbFollows() throws Exception {
        GameCanvas canvas = open(2, -11);
        // The scroll range is the panel height less 80; stateTimer holds the current offset.
        int range = canvas.helpPanel.getHeight() - 80;
        hold(Phone.DOWN, 3);
        int scrolled = GameCanvas.stateTimer;
        assertTrue(scrolled >= 20 && scrolled < range);
        Phone.frames(3);
        assertEquals(scrolled, GameCanvas.stateTimer);
        // The thumb top sits at y = 50 + offset / 10, so an offset of 30 puts it at 53 and leaves
        // 52 dark.
        assertTrue(barIsWhiteAt(50 + scrolled / 10));
        assertFalse(barIsWhiteAt(50 + scrolled / 10 - 1));
        // Holding longer than the range needs stops at the range, with the thumb reaching y = 129;
        // holding up just as long stops at 0.
        hold(Phone.DOWN, range / 10 + 3);
        assertEquals(range, GameCanvas.stateTimer);
        assertTrue(barIsWhiteAt(130 - 1));
        hold(Phone.UP, range / 10 + 3);
        assertEquals(0, GameCanvas.stateTimer);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-4);
    }

    @Test
    public void settingsStepTheVolumeInTwentiesSwitchTheSoundAndStoreTheLevel() throws Exception {
        GameCanvas canvas = open(3, -10);
        Phone.press(Phone.RIGHT, 4);
        assertEquals(10, canvas.selectedLevel);
        // Left presses past zero leave selectedLevel at 0.
        Phone.press(Phone.LEFT, 6);
        assertEquals(0, canvas.selectedLevel);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        assertFalse(canvas.soundOn);
        Phone.press(Phone.RIGHT, 2);
        assertFalse(canvas.soundOn);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        // Confirming stores level 4 as the first byte of record 1 and leaves music off.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-4);
        assertEquals(4, canvas.savedLevel);
        assertFalse(canvas.musicEnabled);
        assertEquals(4, GameCanvas.recordStore.readRecord(1)[0]);
    }

    @Test
    public void volumeZeroTurnsMusicOffAndStaysOffAfterARestart() throws Exception {
        GameCanvas canvas = open(3, -10);
        // Two left steps bring the level to zero; the restart reads it back with music off and no
        // player built.
        Phone.press(Phone.LEFT, 2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-4);
        assertFalse(canvas.musicEnabled);
        canvas = Phone.start(true);
        Phone.toMenu(0, true);
        assertEquals(0, canvas.savedLevel);
        assertFalse(canvas.musicEnabled);
        assertNull(GameCanvas.powerManager.players[0]);
    }

    @Test
    public void aboutLinesRiseAndComeRoundAgain() throws Exception {
        GameCanvas canvas = open(5, -8);
        int first = canvas.scrollList[0];
        Phone.frames(3);
        assertTrue(canvas.scrollList[0] < first);
        // Pushed near the top, the line comes round to below y 290 within three frames.
        canvas.scrollList[0] = -15;
        Phone.frames(3);
        assertTrue(canvas.scrollList[0] > 290);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-4);
    }

    @Test
    public void exitGoesBackOnTheRightSoftKeyAndEndsTheMidletOnTheLeft() throws Exception {
        GameCanvas canvas = open(6, -7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(-4);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-7);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.LEFT_SOFT);
        // The MIDlet is still running 10 frames after the confirm and has stopped 15 frames later,
        // with a different current MIDlet.
        Phone.frames(10);
        assertTrue(canvas.running);
        Phone.frames(15);
        assertFalse(canvas.running);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void resumeShowsItsTextAfterThePlatformHidesTheGameAndReturnsToTheScreen() throws Exception {
        Phone.start(false);
        GameCanvas canvas = Phone.toMenu(0, false);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-5);
        GameScene scene = GameCanvas.scene;
        // hideNotify and showNotify act out the platform hiding and showing the canvas; screen -16
        // then appears, and its left soft key resumes the same scene.
        canvas.hideNotify();
        Phone.frames(10);
        canvas.showNotify();
        Phone.waitFor(-16);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-5);
        assertSame(scene, GameCanvas.scene);
    }
}
