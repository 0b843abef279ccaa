/*
 * Checks the building blocks inside the MIDlet started once for the class: the config parser, key
 * mapping, record ids, and the bitmap font's cells, clip and anchors. It also checks text wrapping
 * and paging. The font tests draw a font one pixel wide whose cell colours show which cell landed
 * where.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts the screens rest on, used inside a running MIDlet for its device and record stores.
 */
public class PartsTest {
    /** A new mutable image is white. */
    private static final int W = 0xffffff;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(false);
    }

    @Test
    public void parseConfigSplitsRowsAndEntriesAndRestartsAnEntryAfterALineBreak() {
        // $ splits entries and ; ends a row. The line break drops half, so that row reads quit?,
        // and the empty third row gives an empty string.
        Phone.canvas.parseConfig("a$b;\nc;\n;\nhalf\nquit?;");
        assertEquals("a", Strings.menuLabels[0]);
        assertEquals("b", Strings.menuLabels[1]);
        assertNull(Strings.menuLabels[2]);
        assertEquals("c", Strings.sceneLabels[0]);
        assertEquals("", Strings.spareText0);
        assertEquals("quit?", Strings.quitQuestion);
    }

    @Test
    public void keyMapGivesGameKeysForArrowsDigitsAndSoftKeys() {
        // 49, 35 and -8 have no mapping and give -1.
        int[] codes = {-1, 50, -2, 56, -3, 52, -4, 54, -5, 53, -6, -7, 49, 35, -8};
        int[] keys = {2, 2, 8, 8, 4, 4, 6, 6, 5, 5, 10, 3, -1, -1, -1};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(keys[i], KeyMapper.mapKey(codes[i]));
        }
    }

    @Test
    public void recordReadsNullForAnIdNeverWrittenAndTakesId3BeforeId2() {
        Record record = new Record("PartsTest");
        // Expects an empty store. Writing id 3 first leaves an empty id 2 that reads null, and
        // writing 2 later leaves 3 as it was.
        assertNull(record.readRecord(1));
        record.writeRecord(3, new byte[] {7, 8});
        assertArrayEquals(new byte[] {7, 8}, record.readRecord(3));
        assertNull(record.readRecord(2));
        record.writeRecord(2, new byte[] {5});
        assertArrayEquals(new byte[] {5}, record.readRecord(2));
        assertArrayEquals(new byte[] {7, 8}, record.readRecord(3));
    }

    /**
     * A font image whose cell i is coloured i + 1, so each drawn glyph tells its cell.
     */
    private static FontRenderer numberedFont() {
        int[] rgb = new int[40 * 2];
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is forced opaque; cell i, one pixel wide, gets colour i + 1.
            rgb[i] = 0xff000000 | ((i % 40) + 1);
        }
        FontRenderer font = new FontRenderer();
        font.setImage(Image.createRGBImage(rgb, 40, 2, false), 1, 2);
        // Letters take cells 0 to 25, digits 26 to 35, ! cell 36 and ? cell 37.
        font.setLayout(0, 26, 36, "!?");
        return font;
    }

    private static int[] row(Image image, int width) {
        int[] rgb = new int[width];
        image.getRGB(rgb, 0, width, 0, 0, width, 1);
        for (int i = 0; i < width; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    @Test
    public void fontMapsLettersFoldedDigitsAndExtrasToTheirCellsAndSkipsOthers() {
        Image image = Image.createImage(10, 2);
        Graphics g = image.getGraphics();
        // A gives 1, z folds to Z for 26, 0 gives 27, 9 gives 36, ? gives 38 and ! gives 37; the
        // space and # leave white gaps.
        numberedFont().drawString(g, "Az0 9?#!", 0, 0, 20);
        assertArrayEquals(new int[] {1, 26, 27, W, 36, 38, W, 37, W, W}, row(image, 10));
        // B centred at 5 moves back 1 >> 1 = 0 and lands on 5; CD right-anchored at 10 starts at
        // 8.
        numberedFont().drawString(g, "B", 5, 0, 17);
        numberedFont().drawString(g, "CD", 10, 0, 24);
        assertArrayEquals(new int[] {1, 26, 27, W, 36, 2, W, 37, 3, 4}, row(image, 10));
    }

    @Test
    public void fontDrawsOnlyInsideTheCallersClipAndPutsItBack() {
        Image image = Image.createImage(10, 2);
        Graphics g = image.getGraphics();
        // Only x 2 to 4 is open, so of A to F just C, D and E show.
        g.setClip(2, 0, 3, 2);
        numberedFont().drawString(g, "ABCDEF", 0, 0, 0);
        assertArrayEquals(new int[] {W, W, 3, 4, 5, W, W, W, W, W}, row(image, 10));
        assertArrayEquals(new int[] {2, 0, 3, 2}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    @Test
    public void textPanelWrapsAtSpacesSplitsLongWordsAndCountsPages() {
        TextPanel panel = new TextPanel();
        assertEquals(0, panel.getCount());
        Font font = Font.getFont(64, 0, 8);
        panel.setText("abcd abcd abcd abcd abcd");
        // 24 characters in a width of two words give three lines, and two lines a page give 2
        // pages.
        panel.setSize(font.stringWidth("abcd abcd"), font.getHeight() * 2);
        assertEquals(3, panel.lineCount);
        assertEquals(font.getHeight() * 3, panel.getHeight());
        assertEquals(2, panel.getCount());
        panel.setText("abcdabcd");
        // A word with no space is cut at the width, and a width of 0 still takes one character a
        // line.
        panel.setSize(font.stringWidth("abcd"), font.getHeight());
        assertEquals(2, panel.lineCount);
        panel.setSize(0, font.getHeight());
        assertEquals(8, panel.lineCount);
    }
}
