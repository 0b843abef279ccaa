import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: one row of equal cells in an image. Letters fold to upper case; a space or a
 * character with no cell only moves the pen.
 */
public class FontRenderer {
    private Image image;
    private int cellWidth;
    private int cellHeight;
    private int letterCell;
    private int digitCell;
    private int extraCell;
    private String extra;

    public void setImage(Image image, int cellWidth, int cellHeight) {
        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * A..Z start at cell letterCell, 0..9 at digitCell and the characters of extra at extraCell.
     */
    public void setLayout(int letterCell, int digitCell, int extraCell, String extra) {
        this.letterCell = letterCell;
        this.digitCell = digitCell;
        this.extraCell = extraCell;
        this.extra = extra;
    }

    /**
     * The cell of c, or -1 when it has none.
     */
    private int cellOf(char c) {
        char upper = Character.toUpperCase(c);
        if (upper >= 'A' && upper <= 'Z') {
            return letterCell + upper - 'A';
        }
        if (upper >= '0' && upper <= '9') {
            return digitCell + upper - '0';
        }
        int index = extra.indexOf(upper);
        if (index < 0) {
            return -1;
        }
        return extraCell + index;
    }

    /**
     * anchor is TOP with LEFT (0 or 20), HCENTER (17) or RIGHT (24). Each glyph is drawn through
     * the caller's clip, which is put back afterwards.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int width = s.length() * cellWidth;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            int cell = cellOf(s.charAt(i));
            if (cell >= 0) {
                g.clipRect(x, y, cellWidth, cellHeight);
                g.drawImage(image, x - cell * cellWidth, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            x += cellWidth;
        }
    }
}
