/*
 * Loads /engine.spr into a Sprite and checks drawing and bounds against known pixels. row draws
 * one frame at x 10 on a white 20x4 image. It draws first into a 5-wide clip to confirm the
 * caller's clip survives, then across the full width. It returns pixel row 1 as plain RGB.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import game.engine.gfx.Resource;
import game.engine.gfx.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The engine on /engine.spr: action 0 has a 4x2 red-blue frame at (1, 1) and a green one with its own box. */
public class SpriteTest {
    static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00;

    static Sprite load() {
        Game.start();
        Resource resource = new Resource();
        resource.load("/engine");
        Sprite sprite = new Sprite(resource, 1);
        sprite.setFrames(resource.getFrames(0));
        resource.release(); // the sprite keeps working
        return sprite;
    }

    static int[] row(Sprite sprite, int action, int frame, int transform) {
        Image canvas = Image.createImage(20, 4);
        Graphics g = canvas.getGraphics();
        // The frame starts at x 11, so this clipped draw paints nothing; it only tests the clip.
        g.setClip(0, 0, 5, 4);
        sprite.drawFrame(10, 0, action, frame, transform, g);
        assertEquals(5, g.getClipWidth()); // the caller's clip stays
        g.setClip(0, 0, 20, 4);
        sprite.drawFrame(10, 0, action, frame, transform, g);
        int[] pixels = new int[20];
        // Row y 1 is the frame's top row, given its offset (1, 1). The alpha is masked off so
        // colours compare as plain RGB.
        canvas.getRGB(pixels, 0, 20, 0, 1, 20, 1);
        for (int i = 0; i < 20; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    @Test
    public void drawsTheFrameRectangleAtItsOffsetMirroredForTransformTwoAndWrapping() {
        Sprite sprite = load();
        int W = 0xFFFFFF;
        // With transform 0 the frame lands at 10 + 1 = 11: red at 11 to 12, blue at 13 to 14.
        // Transform 2 mirrors it about x 10 to 5 to 9, so blue is at 5 to 6 and red at 7 to 8.
        assertArrayEquals(new int[] {W, W, W, W, W, W, W, W, W, W, W, RED, RED, BLUE, BLUE, W, W, W, W, W},
                row(sprite, 0, 0, 0));
        assertArrayEquals(new int[] {W, W, W, W, W, BLUE, BLUE, RED, RED, W, W, W, W, W, W, W, W, W, W, W},
                row(sprite, 0, 0, 2));
        assertEquals(GREEN, row(sprite, 0, 3, 0)[10]); // frame 3 of two is frame 1
        int[] blank = row(sprite, 0, 0, 0);
        java.util.Arrays.fill(blank, W);
        // Frame -1 draws nothing.
        assertArrayEquals(blank, row(sprite, 0, -1, 0));
        assertArrayEquals(blank, row(sprite, 1, 0, 0)); // no such action
        assertArrayEquals(blank, row(sprite, 2, 0, 0)); // an empty action
        assertEquals(2, sprite.frames[0].length);
    }

    @Test
    public void boundsAreTheDrawnRectangleOrTheFramesOwnBoxMirroredForTransformTwo() {
        Sprite sprite = load();
        int[] box = new int[4];
        // A box of {left, top, right, bottom}: the 4x2 frame at (1, 1) gives {1, 1, 5, 3}.
        // Transform 2 negates and swaps the x sides, giving {-5, 1, -1, 3}.
        sprite.fillBounds(box, sprite.boundsIndex(0, 0), 1, 0);
        assertArrayEquals(new int[] {1, 1, 5, 3}, box);
        sprite.fillBounds(box, sprite.boundsIndex(0, 0), 1, 2);
        assertArrayEquals(new int[] {-5, 1, -1, 3}, box);
        // Frame 5 wraps to frame 1, which uses its own green box.
        sprite.fillBounds(box, sprite.boundsIndex(0, 5), 1, 0);
        assertArrayEquals(new int[] {-3, -2, 3, 4}, box);
        sprite.fillBounds(box, sprite.boundsIndex(2, 0), 1, 0);
        assertArrayEquals(new int[] {0, 0, 0, 0}, box);
    }
}
