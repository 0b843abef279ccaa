/*
 * Plays the card game end to end through Phone, which drives the running MIDlet by key codes and
 * waits on its frames, then reads GameScene, GameMode and GameCanvas statics to check the outcome.
 * Two tests skip the key path: they build a GameScene on the live canvas and call start, keyDown
 * and update directly to check dealing and stake arithmetic. Each test starts the program without
 * kept records; the save test later restarts keeping them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /**
     * Fresh start with flag row 0 and sound off, then main menu row 0 into screen -5; the scene
     * shown there is returned.
     */
    private static GameScene newGame() throws Exception {
        Phone.start(false);
        Phone.toMenu(0, false);
        Phone.open(0, -5);
        return GameCanvas.scene;
    }

    /**
     * The first card whose item differs from card 0's.
     */
    private static int otherThanFirst(GameScene scene) {
        // Level 0 deals six cards (the first test asserts it), so some card differs from card 0
        // and the loop stops inside the array.
        int card = 1;
        while (scene.cards[card] == scene.cards[0]) {
            card++;
        }
        return card;
    }

    @Test
    public void playMissesAndMatchesThenClearsTheLevelIntoTheNext() throws Exception {
        GameScene scene = newGame();
        GameCanvas canvas = Phone.canvas;
        assertEquals(6, scene.cards.length);
        int other = otherThanFirst(scene);
        Phone.turn(0);
        Phone.turn(other);
        assertTrue(scene.faceUp[0] && scene.faceUp[other]);
        // Twelve frames let the two unmatched cards turn back face down and count one attempt.
        Phone.frames(12);
        assertFalse(scene.faceUp[0] || scene.faceUp[other]);
        assertEquals(1, GameMode.attempts);
        assertEquals(1, GameMode.round);
        int partner = 1;
        while (scene.cards[partner] != scene.cards[0]) {
            partner++;
        }
        Phone.turn(0);
        Phone.turn(partner);
        Phone.frames(12);
        assertTrue(scene.faceUp[0] && scene.faceUp[partner]);
        assertEquals(1, GameMode.progress);
        // After the match, FIRE resets the turn to 0 and begins round 2.
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.gameMode.turn);
        assertEquals(2, GameMode.round);
        Phone.clearLevel();
        Phone.waitFor(-5);
        GameScene next = GameCanvas.scene;
        assertNotSame(scene, next);
        assertEquals(1, canvas.currentLevel);
        // Stake 55 is three pairs at 20 each (60) less 5 for the one miss; the total score takes
        // the same 55.
        assertEquals(55, canvas.stake);
        assertEquals(55, canvas.totalScore);
        int[] dealt = next.cards;
        // Three more frames must not redeal: the next level keeps the very array it dealt.
        Phone.frames(3);
        assertSame(dealt, next.cards);
    }

    @Test
    public void pauseReturnsToTheSameBoardAndMainMenuDropsTheLevel() throws Exception {
        GameScene scene = newGame();
        Phone.turn(0);
        // Cloned so the check after the pause compares against the cards as they were before it.
        int[] cards = scene.cards.clone();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-13);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(-5);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-13);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-5);
        assertSame(scene, GameCanvas.scene);
        assertArrayEquals(cards, scene.cards);
        assertTrue(scene.faceUp[0]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-13);
        // The same open(1, ...) reaches a different screen on each pass, so the pause menu keeps
        // its cursor row between visits: row 1, then row 2, then row 3 for -6.
        int[] screens = {-11, -10};
        for (int i = 0; i < screens.length; i++) {
            Phone.open(1, screens[i]);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(-13);
        }
        Phone.open(1, -6);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-13);
        // The left soft key on the kept row opens -6 again; row 1 there reaches the main menu and
        // drops the scene.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-6);
        Phone.open(1, -4);
        assertNull(GameCanvas.scene);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-5);
        Phone.frames(3);
        assertEquals(-5, GameCanvas.prevState);
        assertEquals(0, GameScene.result);
    }

    @Test
    public void aClearedLevelIsSavedAndContinueStartsItAfterARestart() throws Exception {
        newGame();
        Phone.clearLevel();
        Phone.waitFor(-5);
        GameCanvas canvas = Phone.start(true);
        Phone.toMenu(0, false);
        assertTrue(canvas.hasSave);
        assertEquals(0, canvas.currentLevel);
        Phone.open(1, -5);
        assertEquals(1, canvas.currentLevel);
    }

    @Test
    public void stakeIsTwentyAPairLessFiveAMissAndNeverBelowTen() throws Exception {
        Phone.start(false);
        Phone.toMenu(0, false);
        GameCanvas canvas = Phone.canvas;
        // Three pairs at 20 give 60: 2 misses give 60 - 10 = 50, while 11 misses give 60 - 55 = 5,
        // held up at 10.
        int[] misses = {2, 11};
        int[] stakes = {50, 10};
        for (int m = 0; m < misses.length; m++) {
            canvas.currentLevel = 0;
            GameScene scene = new GameScene(canvas);
            scene.start();
            int other = otherThanFirst(scene);
            for (int i = 0; i < misses[m]; i++) {
                scene.cursor = 0;
                scene.keyDown(5);
                scene.cursor = other;
                scene.keyDown(5);
                // Ten update calls per miss let the two cards turn back before the next pair is
                // turned.
                for (int f = 0; f < 10; f++) {
                    scene.update();
                }
            }
            for (int i = 0; i < scene.cards.length; i++) {
                for (int j = i + 1; j < scene.cards.length; j++) {
                    if (scene.cards[i] == scene.cards[j]) {
                        scene.cursor = i;
                        scene.keyDown(5);
                        scene.cursor = j;
                        scene.keyDown(5);
                    }
                }
            }
            assertEquals(stakes[m], canvas.stake);
            assertEquals(1, canvas.currentLevel);
            // With every pair matched, currentLevel moves to 1 and the next update returns -19.
            assertEquals(-19, scene.update());
        }
    }

    @Test
    public void startDealsOnceWithThreePairsAndOneMoreEveryFourLevels() throws Exception {
        Phone.start(false);
        Phone.toMenu(0, false);
        // Pairs are 3 plus level / 4: level 3 gives 3, level 4 gives 4, level 19 gives 3 + 4 = 7;
        // items run from 0 to pairs - 1, each dealt twice.
        int[] levels = {3, 4, 19};
        int[] pairs = {3, 4, 7};
        for (int l = 0; l < levels.length; l++) {
            Phone.canvas.currentLevel = levels[l];
            GameScene scene = new GameScene(Phone.canvas);
            scene.start();
            int[] dealt = scene.cards;
            // A second start must keep the first deal.
            scene.start();
            assertSame(dealt, scene.cards);
            int[] count = new int[pairs[l]];
            for (int i = 0; i < dealt.length; i++) {
                count[dealt[i]]++;
            }
            for (int i = 0; i < count.length; i++) {
                assertEquals(2, count[i]);
            }
        }
    }
}
