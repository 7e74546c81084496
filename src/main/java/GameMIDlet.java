/*
 * Starts the game when the MIDlet starts: one canvas is created, shown on the display and run on
 * its own thread, and quit or a failure during that setup ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    static GarfieldCanvas game = null;
    public static long magic = 0x12345678;

    protected final void destroyApp(boolean flag) {
        if (game != null) {
        }
    }

    public void quit() {
        destroyApp(false);
        notifyDestroyed();
    }

    protected final void pauseApp() {
    }

    protected final void startApp() {
        try {
            // game is static, so a later startApp, such as after a pause, keeps the running
            // canvas.
            if (game == null) {
                game = new GarfieldCanvas(this);
                Display.getDisplay(this).setCurrent(game);
                new Thread(game).start();
            }
        } catch (Exception exception) {
            destroyApp(false);
            notifyDestroyed();
        }
    }

}
