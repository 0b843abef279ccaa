/*
 * Checks start-up from the logos through flags, loading and sound to the title and main menu, the
 * German texts and font loaded from flag row 2, and how the main menu wraps and which screen each
 * row opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void startGoesFromTheLogosThroughFlagsLoadingAndSoundToTheTitleAndMenu() throws Exception {
        GameCanvas canvas = Phone.start(false);
        Phone.waitFor(-2);
        Phone.waitFor(-21);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-14);
        // Once loading reaches 100, the first flag image has been released.
        assertNull(canvas.flagImages[0]);
        assertEquals(100, canvas.loadPercent);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-9);
        Phone.frames(2);
        assertEquals(Player.STARTED, GameCanvas.powerManager.players[0].getState());
        Phone.press(Phone.FIRE);
        Phone.waitFor(-4);
    }

    @Test
    public void anotherFlagLoadsThatLanguagesTextsAndFont() throws Exception {
        Phone.start(false);
        Phone.toMenu(2, true);
        assertEquals("Ton einschalten?", Strings.settingsLabels[0]);
        assertEquals("Finde die Paare! Drücke eine Taste zum Starten.", Strings.titleBanner);
        assertEquals("Neues Spiel", Strings.menuLabels[0]);
        Image image = Image.createImage(7, 11);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 7, 11);
        // The ü is drawn on black; a lit pixel at (3, 5) shows the loaded font has the glyph.
        GameCanvas.fontRenderer.drawString(g, "ü", 0, 0, 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 3, 5, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0);
    }

    @Test
    public void mainMenuRowsWrapAndOpenTheirScreens() throws Exception {
        Phone.start(false);
        Phone.toMenu(0, false);
        // Up from row 0 wraps to the last row, exit (-7).
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(-4);
        int[] screens = {-11, -10, -18, -8};
        for (int i = 0; i < screens.length; i++) {
            Phone.openAndLeave(i + 2, screens[i]);
        }
        // Row 1 does nothing on a fresh start with no save, so the screen stays -4; from row 1,
        // six downs pass row 6 and wrap to row 0, the new game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(3);
        assertEquals(-4, GameCanvas.prevState);
        Phone.open(6, -5);
    }
}
