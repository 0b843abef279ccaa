import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteDrawer {
    public static void drawFrame(Graphics g, Image img, String name, int corner) {
        drawFrameAt(g, img, name, corner, 0, 0);
    }

    /**
     * img is a strip of square frames as tall as the image; frame name (a number) is drawn at
     * corner 1 (bottom left) or 2 (bottom right) of the 128x160 screen, moved by dx, dy.
     */
    public static void drawFrameAt(Graphics g, Image img, String name, int corner, int dx, int dy) {
        int side = img.getHeight();
        int x = dx;
        if (corner == 2) {
            x += 128 - side;
        }
        int y = 160 - side + dy;
        g.setClip(x, y, side, side);
        g.drawImage(img, x - Integer.parseInt(name) * side, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A small triangle 8 px tall at x, pointing right for dir 1 and left otherwise.
     */
    public static void drawArrow(Graphics g, int x, int y, int dir, int color) {
        int tip = x - 4;
        if (dir == 1) {
            tip = x + 4;
        }
        g.setColor(color);
        g.fillTriangle(x, y, x, y + 8, tip, y + 4);
    }

    /**
     * A small triangle 6 px wide from x, pointing up for dir 0 and down for dir 1.
     */
    public static void drawHighlight(Graphics g, int x, int y, int dir, int color) {
        g.setColor(color);
        if (dir == 0) {
            g.fillTriangle(x + 3, y, x, y + 3, x + 6, y + 3);
        } else {
            g.fillTriangle(x, y, x + 6, y, x + 3, y + 3);
        }
    }

    /**
     * 0..n-1 from GameCanvas.random.
     */
    public static int randomInt(int n) {
        return GameCanvas.random.nextInt(n);
    }
}
