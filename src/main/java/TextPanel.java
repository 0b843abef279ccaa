import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the small system font, wrapped at spaces to a width and cut into pages of a height.
 */
public class TextPanel {
    public int lineCount;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String text;
    private int width;
    private int height;
    private Vector lines = new Vector();

    public void setText(String text) {
        this.text = text;
        wrap();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        wrap();
    }

    public int getHeight() {
        return lineCount * font.getHeight();
    }

    /**
     * Pages of the panel's height; 0 with no text.
     */
    public int getCount() {
        if (lineCount == 0) {
            return 0;
        }
        int perPage = height / font.getHeight();
        return (lineCount + perPage - 1) / perPage;
    }

    public void draw(Graphics g, int x, int y, int color, int page) {
        int perPage = height / font.getHeight();
        drawLines(g, x, y, color, page * perPage, Math.min(lineCount, (page + 1) * perPage));
    }

    public void drawAll(Graphics g, int x, int y, int color) {
        drawLines(g, x, y, color, 0, lineCount);
    }

    private void drawLines(Graphics g, int x, int y, int color, int from, int to) {
        g.setFont(font);
        g.setColor(color);
        for (int i = from; i < to; i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - from) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Greedy wrap: a line ends at the last space that fits, or mid-word when there is none, and
     * takes at least one character, so a width of 0 gives one character a line.
     */
    private void wrap() {
        lines.removeAllElements();
        if (text != null) {
            int length = text.length();
            int start = 0;
            while (start < length) {
                int end = start + 1;
                int space = -1;
                while (end < length && font.substringWidth(text, start, end + 1 - start) <= width) {
                    if (text.charAt(end) == ' ') {
                        space = end;
                    }
                    end++;
                }
                if (end < length && text.charAt(end) != ' ' && space > 0) {
                    end = space;
                }
                lines.addElement(text.substring(start, end));
                start = end;
                while (start < length && text.charAt(start) == ' ') {
                    start++;
                }
            }
        }
        lineCount = lines.size();
    }
}
