import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTheMainMenuThroughEveryScreen() throws Exception {
        GameCanvas canvas = Phone.start(false);
        Phone.waitFor(-2);
        Phone.waitFor(-21);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-14);
        assertNull(canvas.flagImages[0]);
        assertEquals(100, canvas.loadPercent);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(-9);
        Phone.frames(2);
        assertEquals(Player.STARTED, GameCanvas.powerManager.players[0].getState());
        Phone.press(Phone.FIRE);
        Phone.waitFor(-4);
    }
}
