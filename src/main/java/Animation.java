/*
 * Loops a sprite animation at the fixed point (120, 40) while active is 1. When a sequence runs
 * out it falls back to sequence loopStart, and each drawn frame's screen box is recorded in
 * bounds. painter must be set before paint runs.
 */
import javax.microedition.lcdui.Graphics;

import game.engine.gfx.Sprite;

public class Animation {

    int loopStart;
    int bounds[];
    Sprite painter;
    int active;
    int frame;
    int spriteId;
    int takenSecond;

    public Animation(int loopStart) {
        this.loopStart = loopStart;
        active = 1;
        bounds = new int[4];
    }

    public void paint(Graphics g) {

        if (active == 1) {


            // The wrap happens once frame reaches the last index, so a 5-frame sequence draws
            // frames 0 to 3 before switching.
            if ((frame >= (painter.frames[spriteId].length - 1))) {
                spriteId = loopStart;
                frame = 0;
            }

            painter.drawFrame(120, 40, spriteId, frame, 0, g);

            frame++;
            updateBounds();

        } else {
            frame = 0;
        }
    }

    private void updateBounds() {
        int[] bnds = new int[4];
        painter.fillBounds(bnds, painter.boundsIndex(spriteId, frame), 1, 0);
        bounds[0] = bnds[0] + 120;
        bounds[1] = bnds[1] + 40;
        // bnds is read as two corners, so entries 2 and 3 minus entries 0 and 1 give width and
        // height.
        bounds[2] = bnds[2] - bnds[0];
        bounds[3] = bnds[3] - bnds[1];
        bnds = null;
    }
}
