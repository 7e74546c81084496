/*
 * Holds media players in a list, indexed by load order. load returns the new player's index, or -1
 * on failure. play stops every player and then starts one with a loop count. stop and stopAll halt
 * players. soundEnabled gates only play, so stopping still works while sound is off.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundPlayer extends Thread implements Runnable {
    public void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            stop(i);
        }
    }

    public void stop(int index) {
        if (index == -1) {
            return;
        }
        if (index >= players.size()) {
            return;
        }
        try {
            Player p = (Player) players.elementAt(index);
            if (p != null) {
                p.stop();
            }
        } catch (MediaException _ex) {
        }
    }

    public void play(int index, int count) {
        System.out.println(new StringBuffer("playSound:").append(index).toString());
        // Everything stops even when sound is off or the index is out of range, so each play call
        // silences the previous sound.
        stopAll();
        if (!soundEnabled) {
            return;
        }
        if (index == -1) {
            return;
        }
        if (index >= players.size()) {
            return;
        }
        try {
            Player p = (Player) players.elementAt(index);
            if (p != null) {
                // Under the media API a count of 1 plays once, as PLAY_ONCE names, and -1 loops
                // until stopped.
                p.setLoopCount(count);
                p.start();
            }
        } catch (MediaException e) {
            System.out.println(new StringBuffer("MediaException:").append(e.getMessage()).toString());
        }
    }

    public int load(String mFilename, String mContentType) {
        // The index is read before adding, so it matches the player's position once addElement
        // runs. Any failure before that returns -1 and adds nothing.
        int newIndex = players.size();
        System.out.println(new StringBuffer("sFilename:").append(mFilename).toString());
        try {
            InputStream is = getClass().getResourceAsStream(mFilename);
            System.out.println(new StringBuffer("is:").append(is).toString());
            if (is == null) {
                return -1;
            }
            Player p = Manager.createPlayer(is, mContentType);
            p.realize();
            p.addPlayerListener(null);

            System.out.println(new StringBuffer("playersound:").append(p).toString());
            // Prefetching when the sound loads lets a later start begin without reacquiring the
            // data.
            p.prefetch();
            players.addElement(p);
            return newIndex;
        } catch (Exception exception) {
            System.out.println(new StringBuffer("Exception:").append(exception.getMessage()).toString());
            return -1;
        }
    }

    Vector players;
    /**
     * The field defaults to false, so play is silent until it is set.
     */
    boolean soundEnabled;
    public static final int PLAY_ONCE = 1;

    public SoundPlayer() {
        players = new Vector();
    }
}
