import javax.microedition.lcdui.Graphics;

/**
 * One level of play (STATE_SCENE): a memory game of 3 + currentLevel / 4 pairs of allItem
 * cells, face down on a grid of four columns. GameMode.turn is the card of the try (0 or 1),
 * GameMode.round counts tries, GameMode.attempts misses and GameMode.progress pairs found.
 */
public class GameScene {
    /**
     * The state this scene asks for, 0 for none; the pause menu clears it on resume.
     */
    public static int result;
    private GameCanvas canvas;
    int[] cards;
    boolean[] faceUp;
    int cursor;
    private int firstCard;
    private int missCard;
    private int missTimer;

    public GameScene(GameCanvas canvas) {
        this.canvas = canvas;
        result = 0;
        GameCanvas.gameMode.turn = 0;
        GameMode.round = 0;
        GameMode.attempts = 0;
        GameMode.progress = 0;
    }

    /**
     * Runs on every frame of the scene and deals only when nothing is dealt.
     */
    public void start() {
        if (cards != null) {
            return;
        }
        int pairs = 3 + canvas.currentLevel / 4;
        cards = new int[pairs * 2];
        faceUp = new boolean[pairs * 2];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = i / 2;
        }
        for (int i = cards.length - 1; i > 0; i--) {
            int j = SpriteDrawer.randomInt(i + 1);
            int card = cards[i];
            cards[i] = cards[j];
            cards[j] = card;
        }
        cursor = 0;
    }

    /**
     * A miss stays face up for 10 frames, then both cards turn back.
     */
    public int update() {
        if (missTimer > 0) {
            missTimer--;
            if (missTimer == 0) {
                faceUp[firstCard] = false;
                faceUp[missCard] = false;
            }
        }
        if (result != 0) {
            return result;
        }
        return -1;
    }

    public void draw(Graphics g) {
        canvas.drawBackground(g);
        for (int i = 0; i < cards.length; i++) {
            int x = 10 + (i % 4) * 28;
            int y = 30 + (i / 4) * 28;
            if (faceUp[i]) {
                g.setClip(x, y, 24, 24);
                g.drawImage(canvas.allItemImage, x - cards[i] * 24, y, 0);
            } else {
                g.setClip(0, 0, 128, 160);
                g.drawImage(canvas.ui6Image, x, y, 0);
            }
        }
        g.setClip(0, 0, 128, 160);
        g.setColor(0xffff00);
        g.drawRect(8 + (cursor % 4) * 28, 28 + (cursor / 4) * 28, 27, 27);
        GameCanvas.fontRenderer.drawString(g, new StringBuffer().append(Strings.sceneLabels[0]).append(" ").append(canvas.currentLevel + 1).toString(), 4, 3, 20);
        GameCanvas.fontRenderer.drawString(g, new StringBuffer().append(Strings.sceneLabels[1]).append(" ").append(canvas.totalScore).toString(), 4, 15, 20);
        SpriteDrawer.drawFrame(g, canvas.uiFrame, Strings.frameNames[0], 1);
    }

    /**
     * 2/4/6/8 move the cursor within the grid, 5 turns the card under it and 10 pauses. A card
     * that is up, or any card while a miss shows, does not turn.
     */
    public void keyDown(int key) {
        switch (key) {
            case 2:
                if (cursor >= 4) {
                    cursor -= 4;
                }
                break;
            case 4:
                if (cursor % 4 > 0) {
                    cursor--;
                }
                break;
            case 5:
                if (missTimer == 0 && !faceUp[cursor]) {
                    turnCard(cursor);
                }
                break;
            case 6:
                if (cursor % 4 < 3 && cursor + 1 < cards.length) {
                    cursor++;
                }
                break;
            case 8:
                if (cursor + 4 < cards.length) {
                    cursor += 4;
                }
                break;
            case 10:
                result = -13;
                break;
            default:
                break;
        }
    }

    public void keyUp(int key) {
    }

    public void dispose() {
        cards = null;
        faceUp = null;
    }

    /**
     * The second card of a try ends it. When the last pair is found the level's stake is set
     * (pairs * 20 less 5 a miss, at least 10), the next level saved while there is one, and the
     * bonus check (-19) asked for.
     */
    private void turnCard(int card) {
        faceUp[card] = true;
        if (GameCanvas.gameMode.turn == 0) {
            firstCard = card;
            GameCanvas.gameMode.turn = 1;
            return;
        }
        GameCanvas.gameMode.turn = 0;
        GameMode.round++;
        if (cards[firstCard] != cards[card]) {
            GameMode.attempts++;
            missCard = card;
            missTimer = 10;
            return;
        }
        GameMode.progress++;
        if (GameMode.progress == cards.length / 2) {
            canvas.stake = Math.max(10, GameMode.progress * 20 - GameMode.attempts * 5);
            canvas.currentLevel++;
            GameMode.progress = 0;
            if (canvas.currentLevel < canvas.stageScores.length) {
                canvas.saveState();
            }
            canvas.hasSave = true;
            result = -19;
        }
    }
}
