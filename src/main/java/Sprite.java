/*
 * Draws one frame of a sprite sheet through a clip. load reads a frame-count byte, then four bytes
 * per frame. draw clips the graphics to that frame's rectangle at the target spot, trimmed to this
 * sprite's bounds, and then draws the whole image shifted so the frame falls under the clip. The
 * scratch values draw uses are static and shared by every sprite.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public final boolean draw(Graphics g, byte anim, int centerX, int centerY, boolean flip) {
        // A frame's four entries start at anim * 4.
        drawWidth = data[(anim << 2) + 2];
        drawHeight = data[(anim << 2) + 3];
        Sprite.flip = 0;
        if (flip) {
            Sprite.flip = 1;
        }
        // With flip set, the frame is centred on centerX, centerY; otherwise its top-left corner
        // goes there. A flipped 20x10 frame drawn at (50,30) starts at (40,25).
        offsetX = Sprite.flip * (drawWidth >> 1);
        offsetY = Sprite.flip * (drawHeight >> 1);
        clipX = centerX - offsetX;
        clipY = centerY - offsetY;
        // Each edge that sticks out is cut off. For example, x -5 with width 20 and clipLeft 0
        // becomes x 0 with width 15.
        if (clipX < clipLeft) {
            drawWidth -= clipLeft - clipX;
            clipX = clipLeft;
        }
        if (clipY < clipTop) {
            drawHeight -= clipTop - clipY;
            clipY = clipTop;
        }
        if (clipX + drawWidth > clipRight) {
            drawWidth -= (clipX + drawWidth) - clipRight;
        }
        if (clipY + drawHeight > clipBottom) {
            drawHeight -= (clipY + drawHeight) - clipBottom;
        }
        // A frame wholly outside the bounds returns false and leaves the graphics clip unchanged.
        if (drawWidth <= 0 || drawHeight <= 0) {
            return false;
        }
        g.setClip(clipX, clipY, drawWidth, drawHeight);
        // The whole image is shifted back by the frame's x and y, so only that frame shows through
        // the clip.
        g.drawImage(image, (centerX - offsetX) - data[anim << 2], (centerY - offsetY) - data[(anim << 2) + 1], Graphics.TOP | Graphics.LEFT);
        return true;
    }

    /**
     * All bounds start at 0, so draw returns false until setClip is called.
     */
    public Sprite(Image i, DataInputStream is) {
        image = null;
        frameCount = 0;
        clipLeft = 0;
        clipRight = 0;
        clipTop = 0;
        clipBottom = 0;
        load(i, is);
    }

    public Sprite(Image i, String fn) {
        image = null;
        frameCount = 0;
        clipLeft = 0;
        clipRight = 0;
        clipTop = 0;
        clipBottom = 0;
        try {
            System.gc();
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream(fn));
            load(i, is);
            is.close();
            i = null;
            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The arguments are edge coordinates, not a width and height; right and bottom are where
     * drawing stops.
     */
    public void setClip(int x1, int y1, int x2, int y2) {
        clipLeft = x1;
        clipRight = x2;
        clipTop = y1;
        clipBottom = y2;
    }

    public void load(Image i, DataInputStream is) {
        int value = 0;
        image = i;
        data = null;
        System.gc();
        try {
            frameCount = (byte) is.read();
            data = new char[frameCount * 4];
            for (int j = 0; j < frameCount * 4; j++) {
                value = is.read();
                // Masking keeps each entry in 0..255, which caps frame positions and sizes at 255.
                data[j] = (char) (0xff & value);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    Image image;
    // four entries per frame: x and y in the image, width, height
    char data[];
    byte frameCount;
    int clipLeft;
    int clipRight;
    int clipTop;
    int clipBottom;
    static int clipX;
    static int clipY;
    static int drawWidth;
    static int drawHeight;
    static byte flip;
    static int offsetX;
    static int offsetY;
}
