/*
 * JUnit tests that drive GarfieldCanvas through Host. Each test builds a new canvas at the menu or
 * at level 0, sends key presses, steps single frames and then reads the canvas fields directly.
 * Settings persist in record 1 of store "gfR": bytes 0 to 3 hold the best score, low byte first,
 * and byte 4 holds the sound flag. The stored best score carries over from test to test, so tests
 * either write the record first or compare against bestScore as read. Host.start runs once before
 * any canvas is built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
    }

    /**
     * The store is opened with create set to true, but getRecord(1) still throws if no record has
     * been added yet.
     */
    static byte[] settings() throws Exception {
        RecordStore store = RecordStore.openRecordStore("gfR", true);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    // Places item k beside the player, in a free actor slot.
    static void placeItem(GarfieldCanvas c, int k) {
        // The item with index k is stored as actor type k + 3. It is put at Garfield's position,
        // so the next update picks it up, and collected[k] then counts it.
        Timer slot = c.actors[c.findFreeActor()];
        slot.type = k + 3;
        slot.x = c.garfieldX;
        slot.y = c.garfieldY;
    }

    /**
     * Reads the top-left pixel as an ARGB int. It is enough to tell background images apart.
     */
    static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void soundOptionIsRelabelledAndStored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("gfR", true);
        // Best score 500 little endian, sound on.
        byte[] saved = {(byte) 0xF4, 1, 0, 0, 1, 0};
        // Overwriting record 1, rather than adding, keeps a best score left by another test from
        // leaking in.
        if (store.getNumRecords() == 0) {
            store.addRecord(saved, 0, saved.length);
        } else {
            store.setRecord(1, saved, 0, saved.length);
        }
        store.closeRecordStore();
        // A new canvas reads the record when it is built, so it starts with bestScore 500.
        GarfieldCanvas c = Host.menu();
        assertEquals(500, c.bestScore);
        // DOWN selects Options and FIVE opens it. Its first item is the sound toggle.
        Host.press(c, Host.DOWN);
        Host.press(c, Host.FIVE);
        assertEquals("Sound:On", c.mainMenu.current.label);
        Host.press(c, Host.FIVE);
        assertEquals("Sound:Off", c.mainMenu.current.label);
        // The toggle writes byte 4 at once, with no need to leave the menu.
        assertEquals(0, settings()[4]);
        // A second canvas on the same store shows that the change persists and the best score
        // survives it.
        GarfieldCanvas next = Host.canvas();
        assertEquals(0, next.soundOn);
        assertEquals(500, next.bestScore);
        // Child 1 of the root is Options. Its first child's label is built from the stored flag.
        MenuItem options = (MenuItem) next.mainMenu.root.children.elementAt(1);
        assertEquals("Sound:Off", ((MenuItem) options.children.elementAt(0)).label);
        Host.press(c, Host.FIVE);
        assertEquals("Sound:On", c.mainMenu.current.label);
        assertEquals(1, settings()[4]);
    }

    @Test
    public void helpAndCreditsScrollAndReturnToTheMenu() {
        GarfieldCanvas c = Host.menu();
        Host.press(c, Host.DOWN);
        Host.press(c, Host.DOWN);
        Host.press(c, Host.FIVE);
        Host.frame(c);
        // One frame after opening, helpY is 125, 3 below the 128 it resets to.
        assertEquals(125, c.helpY);
        assertTrue(Host.frame(c).strings.contains("-Instructions-"));
        int last = c.helpY;
        // Steps until helpY rises, which means the text wrapped. The loop stops after 1000 frames
        // so it cannot run forever.
        for (int i = 0; i < 1000 && c.helpY <= last; i++) {
            last = c.helpY;
            Host.frame(c);
        }
        assertEquals(128, c.helpY);
        // last is the value before the reset. It is checked to be within 3 pixels of the whole
        // text height above the top, so the reset waits until the text has scrolled off.
        assertTrue(last - 3 < -c.textLines.size() * c.font.getHeight());
        Host.press(c, Host.SOFT_RIGHT);
        assertEquals(2, c.screen);

        // After returning, the cursor is still on the help item, so one DOWN reaches the credits.
        Host.press(c, Host.DOWN);
        Host.press(c, Host.FIVE);
        assertTrue(Host.frame(c).strings.contains("Version 1.0"));
        assertEquals(125, c.creditsY);
        last = c.creditsY;
        for (int i = 0; i < 1000 && c.creditsY <= last; i++) {
            last = c.creditsY;
            Host.frame(c);
        }
        assertEquals(128, c.creditsY);
        // Credits are measured as 19 lines of lineHeight rather than by textLines and the font.
        assertTrue(last - 3 < -19 * c.lineHeight);
        Host.press(c, Host.SOFT_RIGHT);
        assertEquals(2, c.screen);
    }

    @Test
    public void startGameLoadsLevelZeroCountsDownAndDrawsTheHud() {
        GarfieldCanvas c = Host.game();
        assertEquals(3, c.screen);
        assertEquals(0, c.level);
        // The clock ticks once every third frame: 900 after two frames, 899 after the third, 898
        // after the sixth.
        Host.frames(c, 2);
        assertEquals(900, c.timeLeft);
        Host drawn = Host.frame(c);
        assertEquals(899, c.timeLeft);
        // Host records every drawImage argument, so each HUD image must be drawn at least once in
        // the frame.
        Image[] shown = {c.backgroundImage, c.garfieldImage, c.trashImage, c.barImage, c.itemsImage, c.numbersImage};
        for (int i = 0; i < shown.length; i++) {
            assertTrue(drawn.images.contains(shown[i]));
        }
        Host.frames(c, 3);
        assertEquals(898, c.timeLeft);
    }

    @Test
    public void walkingWrapsTheWorldJumpsArcAndBinsHide() {
        GarfieldCanvas c = Host.game();
        int floor = c.garfieldY;
        // keyPressed and keyReleased are called separately so RIGHT stays held across three
        // updates, and the world scrolls 5 pixels per frame.
        c.keyPressed(Host.RIGHT);
        Host.frames(c, 3);
        c.keyReleased(Host.RIGHT);
        assertEquals(-15, c.scrollX);
        assertEquals(105, c.trashX[1]);
        // The first bin passed the world's left edge on frame 2 and came back at the right.
        assertEquals(369, c.trashX[0]);

        int time = c.timeLeft;
        // The clock drops by 4 over one frame, so a plain jump costs time, unlike the bin hop
        // below.
        Host.hold(c, Host.UP);
        assertEquals(time - 4, c.timeLeft);
        int top = floor;
        // Ten frames cover the whole arc. Its peak is 40 pixels above the floor and it lands back
        // on the floor with action 0.
        for (int i = 0; i < 10; i++) {
            Host.frame(c);
            top = Math.min(top, c.garfieldY);
        }
        assertEquals(floor - 40, top);
        assertEquals(floor, c.garfieldY);
        assertEquals(0, c.action);

        // A bin 11 pixels to the right turns UP into a hop into the bin rather than a jump.
        // Chapman is placed 40 pixels to the left with direction 0.
        c.trashX[1] = c.garfieldX + 11;
        c.chapmanX = c.garfieldX - 40;
        c.chapmanDir = 0;
        // The next frame ticks the clock once, and a hop into a bin costs no time.
        time = c.timeLeft;
        Host.hold(c, Host.UP);
        // Action 6 is the hop and action 7, reached after 6 frames, is hiding. The only time lost
        // is the clock's own tick.
        assertEquals(6, c.action);
        assertEquals(time - 1, c.timeLeft);
        Host.frames(c, 6);
        assertEquals(7, c.action);
        Host.frames(c, 40);
        // While Garfield hides, Chapman walks past him and levelState stays 0, so he is not
        // caught.
        assertTrue(c.chapmanX > c.garfieldX + 20);
        assertEquals(0, c.levelState);
        // UP while hidden climbs out: selectedBin goes back to -1, and 5 frames later Garfield is
        // idle on the floor.
        Host.hold(c, Host.UP);
        assertEquals(-1, c.selectedBin);
        Host.frames(c, 5);
        assertEquals(0, c.action);
        assertEquals(floor, c.garfieldY);
    }

    @Test
    public void freeingOdieScoresAndEatingStopsTheClock() {
        GarfieldCanvas c = Host.game();
        // Odie in state 1, 10 pixels to the right, makes DOWN start action 3. After 19 frames this
        // scores 30 and sets odieState to 2.
        c.odieState = 1;
        c.odieX = c.garfieldX + 10;
        Host.hold(c, Host.DOWN);
        assertEquals(3, c.action);
        Host.frames(c, 19);
        assertEquals(30, c.score);
        assertEquals(2, c.odieState);
        int x = c.odieX;
        Host.frame(c);
        // Once freed, Odie moves 4 pixels a frame in either direction.
        assertEquals(4, Math.abs(c.odieX - x));

        Timer lasagna = c.actors[c.findFreeActor()];
        // Actor type 2 at floor height is lasagna. DOWN on it starts action 2, eating.
        lasagna.type = 2;
        lasagna.x = c.garfieldX;
        lasagna.y = c.screenHeight - c.floorOffset;
        int time = c.timeLeft;
        Host.hold(c, Host.DOWN);
        assertEquals(2, c.action);
        Host.frames(c, 9);
        // The clock stays frozen over 9 frames of eating. Eating adds 5 to the score and frees the
        // actor by setting its type to 0.
        assertEquals(time, c.timeLeft);
        assertEquals(35, c.score);
        assertEquals(0, lasagna.type);
    }

    @Test
    public void wantedItemsAddTimeAndWrongOnesCostIt() {
        GarfieldCanvas c = Host.game();
        int wanted = c.itemQueue[0];
        int next = c.itemQueue[1];
        int last = c.itemQueue[2];
        placeItem(c, wanted);
        c.timeLeft = 850;
        Host.frame(c);
        // A wanted item adds 20 time, from 850 to 870, and shifts the queue left by one.
        assertEquals(870, c.timeLeft);
        assertEquals(next, c.itemQueue[0]);
        assertEquals(last, c.itemQueue[1]);
        assertEquals(1, c.collected[wanted]);
        placeItem(c, c.itemQueue[0]);
        c.timeLeft = 895;
        Host.frame(c);
        // From 895 the bonus is capped at 900.
        assertEquals(900, c.timeLeft);
        // Frame 3 is a countdown frame; the wrong items come on frames 4 and 5.
        Host.frame(c);
        // Adding 1 modulo 6 gives an item other than the head of the queue.
        int wrong = (c.itemQueue[0] + 1) % 6;
        placeItem(c, wrong);
        c.timeLeft = 500;
        Host.frame(c);
        // A wrong item costs 10 time and is still counted in collected.
        assertEquals(490, c.timeLeft);
        assertEquals(1, c.collected[wrong]);
        placeItem(c, wrong);
        c.timeLeft = 5;
        Host.frame(c);
        // At 5 time, the 10 penalty ends the game (levelState 2).
        assertEquals(2, c.levelState);
    }

    @Test
    public void caughtOrOutOfTimeEndsTheGameAndANewBestIsStored() throws Exception {
        GarfieldCanvas c = Host.game();
        // Chapman 10 pixels away catches Garfield in one frame.
        c.chapmanX = c.garfieldX + 10;
        Host.frame(c);
        assertEquals(2, c.levelState);
        // Raising the score above the best while the game is over makes FIVE store it as the new
        // best.
        c.score = c.bestScore + 1;
        assertTrue(Host.frame(c).strings.contains("Game Over!"));
        Host.press(c, Host.FIVE);
        assertEquals(2, c.screen);
        byte[] data = settings();
        // Rebuilds the little-endian int from bytes 0 to 3.
        int stored = (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
        assertEquals(c.score, stored);
        assertEquals(c.score, Host.canvas().bestScore);

        GarfieldCanvas late = Host.game();
        late.timeLeft = 1;
        // With 1 time left, the tick within three frames ends the game.
        Host.frames(late, 3);
        assertEquals(2, late.levelState);
    }

    @Test
    public void sleepAndFoodThoughtsEndAfterThreePresses() {
        boolean slept = false;
        boolean hungry = false;
        // Which thought appears is chosen by chance, so up to 20 games are tried until both have
        // been seen.
        for (int games = 0; games < 20 && !(slept && hungry); games++) {
            GarfieldCanvas c = Host.game();
            int frames = 0;
            // A thought (action 9 or 10) must start between frame 50 and frame 99.
            while (c.action != 9 && c.action != 10 && frames < 100) {
                Host.frame(c);
                frames++;
            }
            assertTrue(frames >= 50 && frames < 100);
            int thought = c.action;
            // '1' ends action 9 and '3' ends action 10. The other key is pressed three times to
            // show it has no effect.
            int wake = thought == 9 ? '1' : '3';
            for (int i = 0; i < 3; i++) {
                Host.press(c, thought == 9 ? '3' : '1');
            }
            Host.press(c, wake);
            Host.press(c, wake);
            // Two presses of the right key leave the thought in place. The third press ends it and
            // sets nextEvent between 150 and 299.
            assertEquals(thought, c.action);
            Host.press(c, wake);
            assertEquals(0, c.action);
            assertTrue(c.nextEvent >= 150 && c.nextEvent < 300);
            slept |= thought == 9;
            hungry |= thought == 10;
        }
        assertTrue(slept && hungry);
    }

    @Test
    public void pauseHoldsTheGameUntilContinueOrMainMenu() {
        GarfieldCanvas c = Host.game();
        Host.press(c, Host.SOFT_RIGHT);
        // SOFT_RIGHT pauses (levelState 1). The clock and pawX stay frozen while paused.
        assertEquals(1, c.levelState);
        int time = c.timeLeft;
        int paw = c.pawX;
        assertTrue(Host.frame(c).strings.contains("Continue"));
        Host.frames(c, 5);
        assertEquals(time, c.timeLeft);
        assertEquals(paw, c.pawX);
        // FIVE on Continue resumes play. FIVE during play pauses again, and then DOWN and FIVE
        // choose the main menu.
        Host.press(c, Host.FIVE);
        assertEquals(0, c.levelState);
        Host.press(c, Host.FIVE);
        assertEquals(1, c.levelState);
        Host.press(c, Host.DOWN);
        Host.press(c, Host.FIVE);
        assertEquals(2, c.screen);
    }

    @Test
    public void levelSummaryPaysTheBonusAndTheFourthLevelEndsTheGame() throws Exception {
        GarfieldCanvas c = Host.game();
        int wanted = c.itemQueue[0];
        // The second is no longer the wanted item once the first shifts the queue.
        placeItem(c, wanted);
        // Both items are placed before one frame. The second no longer matches the head of the
        // queue, but collected[wanted] still becomes 2.
        placeItem(c, wanted);
        c.score = 499;
        Host.frame(c);
        // A score of 499 keeps play going. 500 above levelStartScore opens the level summary
        // (levelState 3).
        assertEquals(0, c.levelState);
        assertEquals(2, c.collected[wanted]);
        c.score = 500;
        Host.frame(c);
        assertEquals(3, c.levelState);
        // The summary counts collected items up by one on each FIVE.
        assertEquals(1, c.shownCollected[wanted]);
        Host.press(c, Host.FIVE);
        assertEquals(2, c.shownCollected[wanted]);
        int score = c.score;
        int time = c.timeLeft;
        Host.press(c, Host.FIVE);
        // The bonus is 2 times 4 for the two items plus the time left. The next level loads
        // bg1.png, compared here by one pixel.
        assertEquals(score + 2 * 4 + time, c.score);
        assertEquals(1, c.level);
        assertEquals(0, c.levelState);
        assertEquals(pixel(Image.createImage("/bg1.png")), pixel(c.backgroundImage));
        for (int level = 1; level < 4; level++) {
            c.score = c.levelStartScore + 500;
            Host.frame(c);
            // Each summary takes at most two presses. Closing the summary for the fourth level
            // ends the game instead of loading level 4.
            for (int keys = 0; keys < 2 && c.levelState == 3; keys++) {
                Host.press(c, Host.FIVE);
            }
        }
        assertEquals(4, c.level);
        assertEquals(2, c.levelState);
    }
}
