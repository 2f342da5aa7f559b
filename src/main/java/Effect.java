/*
 * Animates one short-lived battle effect chosen by kind. Kinds 0 and 1 play a sequence from the hp
 * layer at (20, 25) and hold its last frame. Kind 2 plays sequence 9 and then repeats sequence 10,
 * and kind 3 plays sequence 11 until finished switches it to sequence 5. Kinds 2 and 3 keep their
 * screen box in bounds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.engine.gfx.Sprite;

public class Effect {

    int kind;
    int limit;
    long duration, startTime;

    BattleScene renderer;

    int posX, posY;
    UnitStats stats;

    Sprite spritePainter, effectPainter;
    int spriteId;
    int maxFrame;
    int currentFrame;
    int direction;
    int finished;

    public int bounds[] = new int[4];

    public static final int PHASE_IDLE = 0;
    public static final int PHASE_ACTIVE = 1;

    /**
     * Reads both sprite layers from the shared GameCanvas.gameData, so that must exist before any
     * Effect is built.
     */
    public Effect(int kind, UnitStats arg) {
        renderer = GameCanvas.gameData;
        spritePainter = renderer.soldierLayer;
        effectPainter = renderer.hpLayer;

        this.kind = kind;
        this.stats = arg;
        switch (kind) {
            case 0:
            case 1:
                duration = 800;
                startTime = System.currentTimeMillis();
                posX = 20;
                posY = 25;
                break;
            case 2:
                // Kind 2 lasts 4000 ms when the stats are kind 5 below level 2, and 6000 ms
                // otherwise.
                if (arg.kind == 5 && arg.level != 2) {
                    duration = 4000;
                } else {
                    duration = 6000;
                }
                startTime = System.currentTimeMillis();
                spriteId = 9;
                posX = 40;
                posY = 40;
                break;
            case 3:
                posX = 180;
                posY = 40;

                // limit grows with poisonDamage, e.g. 10 gives 800 * 110 / 100 = 880 and 30 gives
                // 1040.
                limit = 800 * (100 + stats.poisonDamage) / 100;
                break;
        }
    }

    public void paint(Graphics g) {
        switch (kind) {
            case 0:
                spriteId = 0;
                maxFrame = effectPainter.frames[spriteId].length - 1;
                effectPainter.drawFrame(posX, posY, spriteId, currentFrame, direction, g);
                // advance until the last frame, then hold it
                currentFrame = (currentFrame == maxFrame ? maxFrame : currentFrame + 1);
                break;

            case 1:
                spriteId = 1;
                maxFrame = effectPainter.frames[spriteId].length - 1;
                effectPainter.drawFrame(posX, posY, spriteId, currentFrame, direction, g);
                currentFrame = (currentFrame == maxFrame ? maxFrame : currentFrame + 1);
                break;

            case 2:
                updateBounds();
                maxFrame = spritePainter.frames[spriteId].length - 1;

                spritePainter.drawFrame(posX, posY - 3, spriteId, currentFrame, direction, g);
                // After the last frame of sequence 9 the effect switches to sequence 10 and
                // restarts it; the same branch then keeps looping sequence 10.
                if (currentFrame >= maxFrame) {
                    spriteId = 10;
                    currentFrame = 0;
                } else {
                    currentFrame += 1;
                }

                break;

            case 3:
                // Once finished is 1, the box stops updating and limit drops to 0.
                if (finished == 1) {
                    spriteId = 5;
                    limit = 0;
                } else {
                    updateBounds();
                    spriteId = 11;
                }
                maxFrame = spritePainter.frames[spriteId].length - 1;

                spritePainter.drawFrame(posX, posY, spriteId, currentFrame, direction, g);

                currentFrame = (currentFrame == maxFrame ? maxFrame : currentFrame + 1);

                // Leaves the whole screen as the clip for whatever is drawn next.
                g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
                break;

        }
    }

    void shiftX(int offset) {
        posX += offset;
    }

    /**
     * Converts the layer's box for the current frame into screen space: entries 0 and 1 are offset
     * by the position, and entries 2 and 3 become width and height.
     */
    private void updateBounds() {
        int[] bnds = new int[4];
        spritePainter.fillBounds(bnds, spritePainter.boundsIndex(spriteId, currentFrame), 1, direction);
        bounds[0] = bnds[0] + posX;
        bounds[1] = bnds[1] + posY;
        bounds[2] = bnds[2] - bnds[0];
        bounds[3] = bnds[3] - bnds[1];
        bnds = null;
    }

    public static void removeFinished(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            // An effect is removed when finished is 1 and currentFrame modulo maxFrame is at least
            // maxFrame - 1, e.g. with maxFrame 4 that means frame 3 or 7. maxFrame must be above
            // zero because it is the divisor.
            if (((Effect) v.elementAt(i)).finished == 1 && ((Effect) v.elementAt(i)).currentFrame % ((Effect) v.elementAt(i)).maxFrame >= ((Effect) v.elementAt(i)).maxFrame - 1) {
                // Stepping i back keeps the element that slides into slot i from being skipped.
                v.removeElementAt(i--);
            }
        }
    }
}
