/*
 * Drives one unit sprite through three states. State 2 moves right by speed on each paint. State 0
 * holds a still pose under an overlay until duration has passed since startTime. State 1 cycles a
 * death sequence at zero health. Health and speed are fixed at construction from the type and the
 * percent stats of a UnitStats. The static helpers act on a Vector of monsters: resetAll halves
 * health and enters state 0, which paint later reverses by doubling, and removeFinished drops
 * state-1 units.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.engine.gfx.Sprite;

public class Monster {

    BattleScene renderer;

    int posX, posY;

    int spriteId;
    int animTick;
    int stepCounter;
    int direction;
    int maxFrame;

    int health;
    int speed;

    Sprite painter;

    int type;

    int state;

    UnitStats stats;

    long startTime;
    long duration;
    int count;
    boolean visible;

    /**
     * KIND_FAST and KIND_TANK share the value 4, so each switch tests that value once, under
     * KIND_FAST.
     */
    public static final int KIND_FAST = 4;
    public static final int KIND_TANK = 4;
    public static final int KIND_HEAVY = 5;
    public static final int KIND_LIGHT = 3;

    public final static int BASE_HEALTH_A = 240;
    public static final int BASE_HEALTH_C = 400;
    public static final int BASE_HEALTH_B = 240;
    public static final int BASE_HEALTH_D = 200;

    public int bounds[] = new int[4];

    public Monster(int kind, UnitStats stats) {
        type = kind;
        this.stats = stats;
        // Starts in the moving state; duration is the state-0 hold time, 6000 ms unless the type
        // is KIND_LIGHT.
        state = 2;
        duration = 6000;

        renderer = GameCanvas.gameData;
        painter = renderer.soldierLayer;
        posX = 40;
        posY = 45;

        switch (kind) {
            case Monster.KIND_FAST:
                // Health is a base value raised by a percent stat, e.g. KIND_HEAVY with armor 20
                // gives 200 * 120 / 100 = 240. An unlisted type keeps health and speed at 0.
                health = BASE_HEALTH_B * (100 + stats.range) / 100;
                speed = 4 + stats.speedFlat;
                break;
            case 9:
                health = BASE_HEALTH_C * (100 + stats.critChance) / 100;
                speed = 3;
                break;
            case Monster.KIND_HEAVY:
                health = BASE_HEALTH_D * (100 + stats.armor) / 100;
                speed = 5;
                break;
            case Monster.KIND_LIGHT:
                health = BASE_HEALTH_A * (100 + stats.attackPower) / 100;
                speed = 4;
                duration = 3000;
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g) {
        // Bounds are taken from the spriteId and animTick left by the previous paint, before this
        // call changes them.
        updateBounds();
        switch (state) {
            case 0:
                // Overlay frames come from sequence 8. With 5 frames, maxFrame is 4 and ++animTick
                // % maxFrame gives 1, 2, 3, 0, 1, so the sequence needs at least two frames to
                // avoid a zero divisor.
                maxFrame = painter.frames[8].length - 1;

                switch (type) {
                    case Monster.KIND_FAST:
                        spriteId = 14;
                        painter.drawFrame(posX, posY, 14, 0, direction, g);

                        painter.drawFrame(posX, posY + 5, 8, ++animTick % maxFrame, direction, g);
                        break;

                    case 9:
                        spriteId = 15;
                        painter.drawFrame(posX, posY, 15, 0, direction, g);
                        painter.drawFrame(posX, posY - 10, 8, ++animTick % maxFrame, direction, g);
                        break;

                    case Monster.KIND_HEAVY:
                        spriteId = 12;
                        painter.drawFrame(posX, posY, 12, 0, direction, g);

                        painter.drawFrame(posX - 5, posY - 5, 8, ++animTick % maxFrame, direction, g);
                        break;

                    case Monster.KIND_LIGHT:
                        spriteId = 13;
                        painter.drawFrame(posX, posY, spriteId, 0, direction, g);

                        painter.drawFrame(posX, posY + 8, 8, ++animTick % maxFrame, direction, g);
                        break;

                }
                // Leaving state 0 doubles health, undoing the halving in resetAll up to integer
                // rounding: 241 becomes 120, then 240.
                if (System.currentTimeMillis() >= startTime + duration) {
                    setState(2);
                    health *= 2;
                }
                break;
            case 1:
                // Health is forced to 0 while death sequence 6 cycles on stepCounter, the counter
                // that removeFinished checks.
                health = 0;
                spriteId = 6;
                maxFrame = painter.frames[spriteId].length - 1;
                painter.drawFrame(posX, posY, spriteId, ++stepCounter % maxFrame, direction, g);
                break;
            case 2:

                switch (type) {
                    case Monster.KIND_FAST:
                        spriteId = 2;
                        maxFrame = painter.frames[spriteId].length - 1;
                        painter.drawFrame(posX, posY, spriteId, ++animTick % maxFrame, direction, g);
                        break;

                    case 9:
                        spriteId = 7;
                        maxFrame = painter.frames[spriteId].length - 1;
                        painter.drawFrame(posX, posY, spriteId, ++animTick % maxFrame, direction, g);
                        break;

                    case Monster.KIND_HEAVY:
                        spriteId = 0;
                        maxFrame = painter.frames[spriteId].length - 1;
                        painter.drawFrame(posX, posY, spriteId, ++animTick % maxFrame, direction, g);
                        break;

                    case Monster.KIND_LIGHT:
                        spriteId = 1;
                        maxFrame = painter.frames[spriteId].length - 1;
                        painter.drawFrame(posX, posY, spriteId, ++animTick % maxFrame, direction, g);
                        break;

                }

                // Only state 2 moves the unit: posX grows by speed on every paint.
                advance();

                break;
        }
    }

    void advance() {
        posX += speed;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setState(int state) {
        this.state = state;
    }

    private void updateBounds() {
        int[] bnds = new int[4];
        painter.fillBounds(bnds, painter.boundsIndex(spriteId, animTick), 1, direction);
        bounds[0] = bnds[0] + posX;
        bounds[1] = bnds[1] + posY;
        bounds[2] = bnds[2] - bnds[0];
        bounds[3] = bnds[3] - bnds[1];
        bnds = null;
    }

    public static void resetAll(Vector v, long startTime) {
        // Each monster enters state 0 with half its health and the shared startTime, so monsters
        // with equal durations leave the hold together.
        for (int i = 0; i < v.size(); i++) {
            ((Monster) v.elementAt(i)).setState(0);
            ((Monster) v.elementAt(i)).health /= 2;
            ((Monster) v.elementAt(i)).startTime = startTime;
        }
    }

    public static void removeFinished(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            // Removes state-1 monsters whose stepCounter modulo maxFrame has reached maxFrame - 1,
            // e.g. step 3 of a 5-frame sequence. The i-- keeps the next element from being
            // skipped.
            if (((Monster) v.elementAt(i)).state == 1 && ((Monster) v.elementAt(i)).stepCounter % ((Monster) v.elementAt(i)).maxFrame >= ((Monster) v.elementAt(i)).maxFrame - 1) {
                v.removeElementAt(i--);
            }
        }
    }

    public int calcDamage(int targetLevel, int effectLevel, int comboHit, int maxCombo) {
        // comboHit counts only in whole fours, and effectLevel adds tenths. For example, comboHit
        // 10, targetLevel 3 and effectLevel 5 give 2 * 3 = 6, plus 6 * 5 / 10 = 3, for 9. comboHit
        // under 4 gives 0.
        int damage = ((comboHit / 4) * targetLevel + ((comboHit / 4) * targetLevel) * effectLevel / 10);
        // A combo multiplies by 1.5 plus 0.2 per extra combo, done in tenths, e.g. maxCombo 2
        // gives 9 * 17 / 10 = 15.
        if (maxCombo >= 1) {
            damage *= 15 + 2 * (maxCombo - 1);
            damage /= 10;
        }
        return damage;
    }
}
