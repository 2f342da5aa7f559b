package game.engine.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the frames of a Resource. A frame index past the end of its action wraps; a negative one,
 * an action that is missing or empty, or a sprite without an image draws nothing. Transform 2
 * mirrors the frame horizontally about the anchor (x, y); 0 draws it as it is.
 */
public class Sprite {

    private static int viewX, viewY, viewWidth = Integer.MAX_VALUE, viewHeight = Integer.MAX_VALUE;

    /** The frame ids of each action. */
    public int[][] frames;
    private int[][] rects;
    private Image image;

    public Sprite(Resource resource, int images) {
        frames = resource.frames;
        rects = resource.rects;
    }

    public void setFrames(Image image) {
        this.image = image;
    }

    /** Draws nothing outside this screen rectangle. */
    public static void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public void drawFrame(int x, int y, int action, int frame, int transform, Graphics g) {
        int id = boundsIndex(action, frame);
        if (id < 0 || image == null) {
            return;
        }
        int[] r = rects[id];
        int left = transform == 2 ? x - r[4] - r[2] : x + r[4];
        int top = y + r[5];
        if (left + r[2] <= viewX || top + r[3] <= viewY || left >= viewX + viewWidth || top >= viewY + viewHeight) {
            return;
        }
        g.drawRegion(image, r[0], r[1], r[2], r[3], transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /** The id of the frame that drawFrame would draw, or -1 for none. */
    public int boundsIndex(int action, int frame) {
        if (frame < 0 || action < 0 || action >= frames.length || frames[action].length == 0) {
            return -1;
        }
        return frames[action][frame % frames[action].length];
    }

    /**
     * Writes the box of frame index, {left, top, right, bottom} from the anchor, mirrored for
     * transform 2; zeros for -1. A frame has one box, so count is 1.
     */
    public void fillBounds(int[] out, int index, int count, int transform) {
        if (index < 0) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        int[] r = rects[index];
        out[0] = transform == 2 ? -r[8] : r[6];
        out[1] = r[7];
        out[2] = transform == 2 ? -r[6] : r[8];
        out[3] = r[9];
    }
}
