/*
 * Uses the MIDlet's own canvas, driven by its running loop thread, rather than a new canvas
 * stepped by Host. Three FIVEs pass the splash screens, and FIVE on the title is ignored until
 * frameCount passes 50, which the test waits for by polling for up to 30 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashesAndTitleLeadToTheMainMenu() throws Exception {
        Host.start();
        GarfieldCanvas game = GameMIDlet.game;
        for (int i = 0; i < 3; i++) {
            assertEquals(0, game.screen);
            Host.press(game, Host.FIVE);
        }
        assertEquals(1, game.screen);
        // Under 45 frames makes sure the early FIVE arrives before the title accepts input.
        assertTrue("the title is reached well inside its first 50 frames", game.frameCount < 45);
        Host.press(game, Host.FIVE);
        assertEquals(1, game.screen);
        long end = System.currentTimeMillis() + 30000;
        while (game.frameCount <= 50 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Host.press(game, Host.FIVE);
        assertEquals(2, game.screen);
        Host drawn = new Host();
        // Paints straight into a Host to read the best-score text.
        game.paint(drawn);
        assertTrue(drawn.strings.contains("Best: " + game.bestScore));
    }
}
