/*
 * Unit checks on small classes outside the full game loop: SoundPlayer's indexing and
 * one-active-player rule, Sprite's clipping of a frame to bounds set with setClip, and Timer's
 * activity and world wrap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class RulesTest {
    @Test
    public void soundPlayerSkipsBadIndexesAndPlaysOneSoundOnlyWhenEnabled() {
        SoundPlayer sound = new SoundPlayer();
        // A resource that fails to load returns -1 and adds no player, so the next two loads get
        // indexes 0 and 1.
        assertEquals(-1, sound.load("/missing.mid", "audio/midi"));
        assertEquals(0, sound.players.size());
        int jingle = sound.load("/start_jingle.mid", "audio/midi");
        int jump = sound.load("/jumping.mid", "audio/midi");
        assertEquals(1, jump);
        Player first = (Player) sound.players.elementAt(jingle);
        Player second = (Player) sound.players.elementAt(jump);
        sound.play(jingle, SoundPlayer.PLAY_ONCE);
        // With sound disabled, play leaves the player prefetched.
        assertEquals(Player.PREFETCHED, first.getState());
        sound.soundEnabled = true;
        // Indexes -1 and 2 are out of range and are ignored by both play and stop without
        // throwing.
        sound.play(-1, SoundPlayer.PLAY_ONCE);
        sound.play(2, SoundPlayer.PLAY_ONCE);
        sound.stop(-1);
        sound.stop(2);
        sound.play(jingle, SoundPlayer.PLAY_ONCE);
        assertEquals(Player.STARTED, first.getState());
        sound.play(jump, SoundPlayer.PLAY_ONCE);
        // Starting a second sound stops the first, so only one plays at a time.
        assertEquals(Player.PREFETCHED, first.getState());
        assertEquals(Player.STARTED, second.getState());
        sound.stop(jump);
        assertEquals(Player.PREFETCHED, second.getState());
    }

    static void assertClip(Graphics g, int x, int y, int width, int height) {
        // Putting all four values in one string makes a failure show the whole clip rectangle.
        assertEquals(x + "," + y + " " + width + "x" + height,
                g.getClipX() + "," + g.getClipY() + " " + g.getClipWidth() + "x" + g.getClipHeight());
    }

    @Test
    public void spriteClipsItsFrameToTheBounds() throws Exception {
        Host.start();
        byte[] frames = {1, 0, 0, 20, 10};
        Sprite sprite = new Sprite(Image.createImage(20, 10), new DataInputStream(new ByteArrayInputStream(frames)));
        Graphics g = Image.createImage(128, 128).getGraphics();
        // Before setClip, draw returns false.
        assertFalse(sprite.draw(g, (byte) 0, 50, 40, true));
        sprite.setClip(0, 0, 128, 128);
        assertTrue(sprite.draw(g, (byte) 0, 50, 40, true));
        // With centring on, 50,40 gives a clip at 40,35, offset by half the 20x10 frame.
        assertClip(g, 40, 35, 20, 10);
        sprite.draw(g, (byte) 0, 5, 40, true);
        // At x 5 the left 5 pixels fall outside the bounds, so the clip starts at 0 and is 15
        // wide.
        assertClip(g, 0, 35, 15, 10);
        sprite.draw(g, (byte) 0, 125, 126, false);
        // Without centring, 125,126 is the top-left corner and the clip is cut to 3x2 at the
        // bounds' edge.
        assertClip(g, 125, 126, 3, 2);
        assertFalse(sprite.draw(g, (byte) 0, 128, 40, false));
        // A frame wholly outside returns false and leaves the previous clip in place.
        assertClip(g, 125, 126, 3, 2);
    }

    @Test
    public void timerSlotsCountDownOnlyWhileActiveAndWrapAroundTheWorld() {
        Timer slot = new Timer();
        slot.x = 400;
        // With type 0, wrap and scroll both leave x unchanged.
        slot.wrap(384);
        slot.scroll(5);
        assertEquals(400, slot.x);
        slot.type = 3;
        slot.timer = 1;
        slot.update();
        // An update that brings the timer from 1 down leaves the type at 3.
        assertEquals(3, slot.type);
        slot.wrap(384);
        // With type 3, x 400 becomes 400 - 384 = 16. x -11 becomes 373, but -10 stays, so wrapping
        // starts below -10.
        assertEquals(16, slot.x);
        slot.x = -11;
        slot.wrap(384);
        assertEquals(373, slot.x);
        slot.x = -10;
        slot.wrap(384);
        assertEquals(-10, slot.x);
    }
}
