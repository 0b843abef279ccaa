/*
 * Plays the bonus through the Phone helper, which presses keys on the running canvas and waits for
 * state numbers such as -12 for the bonus, -5 for the scene, -20 for the ending and -18 for the
 * table. Canvas fields are set directly to force a stake, prize or score, then read back to check
 * the arithmetic. The last test writes the table, restarts and reads it again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusTest {
    @Test
    public void bonusPagesTheRulesBetsSpinsAddsTheResultAndLaterOffersTheChoiceAtOnce() throws Exception {
        GameCanvas canvas = Phone.clearSavedLevel(5);
        Phone.waitFor(-12);
        assertEquals(0, canvas.listIndex);
        assertTrue(canvas.scrollPanel.getCount() > 1);
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.listIndex);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // FIRE on a rules page jumps straight to the choice row, whose index equals the page
        // count.
        assertEquals(canvas.scrollPanel.getCount(), canvas.listIndex);
        Phone.press(Phone.FIRE);
        assertTrue(canvas.betMode);
        int stake = canvas.stake;
        // The bet starts at a tenth of the stake; ten RIGHT presses stop at level 9, where the bet
        // is the whole stake, and one LEFT gives nine tenths.
        assertEquals(stake / 10, canvas.bet);
        Phone.press(Phone.RIGHT, 10);
        assertEquals(9, canvas.betLevel);
        assertEquals(stake, canvas.bet);
        Phone.press(Phone.LEFT);
        assertEquals(stake / 10 * 9, canvas.bet);
        Phone.press(Phone.FIRE);
        assertTrue(canvas.spinning);
        Phone.frames(5);
        Phone.press(Phone.FIRE, 3);
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for the reels to stop and a prize to be set.
        while ((canvas.spinning || canvas.prize == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new int[3], canvas.reelSpeeds);
        assertArrayEquals(new int[3], canvas.reelOffsets);
        assertEquals(0, canvas.listIndex);
        int before = canvas.totalScore;
        int prize = canvas.prize;
        Phone.press(Phone.FIRE);
        Phone.waitFor(-5);
        // A jackpot adds the prize; otherwise the stake less the prize is added, so stake 100 and
        // prize 30 add 30 or 70, as the next test checks.
        assertEquals(before + (canvas.jackpot ? prize : stake - prize), canvas.totalScore);
        assertEquals(5, canvas.currentLevel);
        // With currentLevel 9, clearing brings another bonus, which opens on the choice row
        // without the rules.
        canvas.currentLevel = 9;
        Phone.clearLevel();
        Phone.waitFor(-12);
        assertEquals(canvas.scrollPanel.getCount(), canvas.listIndex);
        before = canvas.totalScore;
        // DOWN then FIRE skips the bet and adds the whole stake.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(-5);
        assertEquals(before + canvas.stake, canvas.totalScore);
        assertEquals(10, canvas.currentLevel);
    }

    @Test
    public void aWinAddsThePrizeAndALossTheStakeLessTheBet() throws Exception {
        GameCanvas canvas = Phone.clearSavedLevel(5);
        boolean[] wins = {true, false};
        int[] added = {30, 70};
        for (int i = 0; i < wins.length; i++) {
            Phone.waitFor(-12);
            canvas.stake = 100;
            canvas.prize = 30;
            canvas.jackpot = wins[i];
            canvas.totalScore = 0;
            // Index 0 with a nonzero prize is how a finished spin leaves the screen, so one FIRE
            // settles it.
            canvas.listIndex = 0;
            Phone.press(Phone.FIRE);
            Phone.waitFor(-5);
            assertEquals(added[i], canvas.totalScore);
            canvas.currentLevel = 9;
            Phone.clearLevel();
        }
    }

    /**
     * Clears level 20 with the given score against a table of 50, 40, 30, 20 and 10, skips its
     * bonus and waits for the ending.
     */
    private static GameCanvas skipToTheEndingWith(int score) throws Exception {
        GameCanvas canvas = Phone.clearSavedLevel(20);
        Phone.waitFor(-12);
        canvas.highScores = new int[] {50, 40, 30, 20, 10};
        canvas.totalScore = score;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(-20);
        return canvas;
    }

    @Test
    public void endingTakesARankingNameIntoTheTableBelowATieAndContinueOpensTheLastLevel() throws Exception {
        // A score of 40 ties second place. DOWN turns the first letter from A to B, RIGHT moves
        // on, and UP wraps A to Z, giving BZA. The name goes in below the older 40 and pushes 10
        // off the table.
        GameCanvas canvas = skipToTheEndingWith(40);
        Phone.waitFor(-17);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-18);
        assertArrayEquals(new int[] {50, 40, 40, 30, 20}, canvas.highScores);
        assertEquals("BZA", canvas.nameEntries[2]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-4);
        // Help and Settings open and close; Continue then resumes at currentLevel 19, not past the
        // last level.
        Phone.openAndLeave(2, -11);
        Phone.openAndLeave(3, -10);
        Phone.open(1, -5);
        assertEquals(19, canvas.currentLevel);
    }

    @Test
    public void aScoreThatDoesNotRankGoesStraightToTheTable() throws Exception {
        GameCanvas canvas = skipToTheEndingWith(10);
        // A score of 10 only ties the lowest entry, so it skips name entry and the table stays as
        // it was.
        while (GameCanvas.prevState == -20) {
            Thread.sleep(5);
        }
        assertEquals(-18, GameCanvas.prevState);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, canvas.highScores);
    }

    @Test
    public void highScoresAreReadBackFromRecordTwoAfterARestart() throws Exception {
        Phone.start(false);
        GameCanvas canvas = Phone.toMenu(0, false);
        canvas.highScores = new int[] {90, 70, 50, 30, 10};
        canvas.nameEntries = new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"};
        canvas.saveHighScores();
        canvas = Phone.start(true);
        Phone.toMenu(0, false);
        Phone.open(4, -18);
        assertArrayEquals(new int[] {90, 70, 50, 30, 10}, canvas.highScores);
        assertArrayEquals(new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"}, canvas.nameEntries);
    }
}
