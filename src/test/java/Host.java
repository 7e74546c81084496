/*
 * Host subclasses Graphics so that a canvas's paint calls land here. drawString and drawImage
 * record their arguments in strings and images, and each overridden call forwards to a 128x128
 * off-screen Graphics. Any Graphics call that is not overridden acts on Host's own inherited
 * state. The static helpers build canvases, step frames and send keys. start must run before any
 * canvas is built, because GameMIDlet.game being set is the sign that the emulator is up.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the MIDlet in MicroEmulator once per test JVM, and steps a canvas by hand as
 * GarfieldCanvas.run() does, painting on an off-screen image while recording what is drawn.
 */
class Host extends Graphics {
    /**
     * FIVE is 53, the character code of '5', just as tests pass '1' and '3' as key codes.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, SOFT_RIGHT = -7, FIVE = 53;

    final Graphics screen = Image.createImage(128, 128).getGraphics();
    final Vector strings = new Vector();
    final Vector images = new Vector();

    static void start() throws Exception {
        // The emulator is launched only while no game exists, so later start calls in the same JVM
        // reuse it.
        if (GameMIDlet.game == null) {
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        }
        // Waits up to 30 seconds and does not throw on timeout, so a failed launch only shows up
        // in later assertions.
        long end = System.currentTimeMillis() + 30000;
        while (GameMIDlet.game == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    static GarfieldCanvas canvas() {
        // Each call builds a new canvas, which reads the record store afresh.
        return new GarfieldCanvas(new GameMIDlet());
    }

    // One frame of run(): update, then paint; returns what was drawn.
    static Host frame(GarfieldCanvas c) {
        // A new Host per frame means the recorded strings and images cover only that frame.
        Host g = new Host();
        c.update();
        c.paint(g);
        return g;
    }

    static void frames(GarfieldCanvas c, int n) {
        for (int i = 0; i < n; i++) {
            frame(c);
        }
    }

    static void press(GarfieldCanvas c, int key) {
        // No frame runs between press and release, so update never sees the key held. hold is for
        // that case.
        c.keyPressed(key);
        c.keyReleased(key);
    }

    // Holds a key down for one frame, as the game reads held keys in update.
    static void hold(GarfieldCanvas c, int key) {
        c.keyPressed(key);
        frame(c);
        c.keyReleased(key);
    }

    // A new canvas taken through the three splash screens and the title to the main menu.
    static GarfieldCanvas menu() {
        GarfieldCanvas c = canvas();
        for (int i = 0; i < 3; i++) {
            press(c, FIVE);
        }
        // 51 frames take the title past its 50-frame wait before FIVE opens the menu.
        frames(c, 51);
        press(c, FIVE);
        return c;
    }

    // A new canvas at level 0, started from the main menu's first item.
    static GarfieldCanvas game() {
        GarfieldCanvas c = menu();
        press(c, FIVE);
        return c;
    }

    public void drawString(String s, int x, int y, int anchor) {
        strings.addElement(s);
        screen.drawString(s, x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        images.addElement(image);
        screen.drawImage(image, x, y, anchor);
    }

    public void setClip(int x, int y, int width, int height) {
        screen.setClip(x, y, width, height);
    }

    public void setColor(int red, int green, int blue) {
        screen.setColor(red, green, blue);
    }

    public void fillRect(int x, int y, int width, int height) {
        screen.fillRect(x, y, width, height);
    }

    public void setFont(Font font) {
        screen.setFont(font);
    }

    public Font getFont() {
        return screen.getFont();
    }
}
