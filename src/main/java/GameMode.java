/*
 * Runs the main menu: keyDown moves a wrapping cursor over seven rows, and confirm stores a
 * negative state number in nextState. The next tick hands that number back once and clears it to
 * -1, which means stay. tick also closes all music through flush when music is on and musicState
 * is nonzero. The static counters are not used here; GameScene zeroes them and advances them
 * during a level.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The main menu (STATE_MAIN_MENU). It also holds the round counters of the scene being played,
 * which the canvas and GameScene reset.
 */
public class GameMode {
    public static int round;
    public static int attempts;
    public static int progress;
    public int turn;
    private GameCanvas canvas;
    private int menuIndex;
    private int nextState = -1;

    public GameMode(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void enter() {
        menuIndex = 0;
        nextState = -1;
    }

    public int tick() {
        if (canvas.musicEnabled && canvas.musicState != 0) {
            GameCanvas.powerManager.flush();
            // Zeroed so the flush runs once, until musicState is set again.
            canvas.musicState = 0;
        }
        int next = nextState;
        nextState = -1;
        return next;
    }

    /**
     * Rows are menuLabels 0..6, drawn like the pause menu.
     */
    public void draw(Graphics g) {
        // The clip is reset first because drawFrame leaves it narrowed to the corner frame it drew
        // last.
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        canvas.drawBackground(g);
        for (int i = 0; i < 7; i++) {
            GameCanvas.fontRenderer.drawString(g, Strings.menuLabels[i], 64, 28 + (i * 16), 17);
        }
        g.setColor(313249);
        // The box starts at x -1 and is 129 wide, so its side edges fall just off screen; for row
        // 2 it spans y 57 to 71, around the text at y 60.
        g.drawRect(-1, 28 + (menuIndex * 16) - 3, 129, 14);
        SpriteDrawer.drawFrame(g, canvas.uiFrame, Strings.frameNames[0], 1);
    }

    public void release() {
    }

    /**
     * Keys 2 and 8 wrap over the seven rows; key 10 opens New game, Continue (only with a save),
     * Help, Settings, High scores, About or Exit.
     */
    public void keyDown(int key) {
        switch (key) {
            case 2:
                if (menuIndex > 0) {
                    menuIndex--;
                    break;
                }
                menuIndex = 6;
                break;
            case 8:
                if (menuIndex < 6) {
                    menuIndex++;
                    break;
                }
                menuIndex = 0;
                break;
            case 10:
                switch (menuIndex) {
                    case 0:
                        // Score and level are zeroed before the scene is asked for.
                        canvas.totalScore = 0;
                        canvas.currentLevel = 0;
                        nextState = -5;
                        break;
                    case 1:
                        // Without a save, Continue does nothing; with one, it sets no nextState
                        // itself.
                        if (canvas.hasSave) {
                            canvas.loadState();
                        }
                        break;
                    case 2:
                        nextState = -11;
                        break;
                    case 3:
                        nextState = -10;
                        break;
                    case 4:
                        nextState = -18;
                        break;
                    case 5:
                        nextState = -8;
                        break;
                    case 6:
                        nextState = -7;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void keyUp(int key) {
    }
}
