/*
 * Draws one animated character with a sprite per state and steps a frame counter so each animation
 * holds on its last frame. paintState records the position and state, draws the chosen sprite and
 * steps the counter for states 5 to 8. paintStep replays the stored position and steps the
 * separate counter for states 0 to 4, or for index 9 plays row 2 of the wide sprite by tick. The
 * sprites must be assigned before any drawing.
 */
import javax.microedition.lcdui.Graphics;

import game.engine.gfx.Sprite;

public class PlayerAnimation {

    int lastFrame;
    int currentFrame;
    Sprite wideSprite;
    Sprite smallSprite;
    int drawX, drawY;
    int state;


    public void paintStep(Graphics graphics, int index) {
        // state 9 plays the third animation row of the wide sprite at the last drawn position
        if(index == 9){
            // lastFrame holds the final frame index of row 2, so callers can compare tick against
            // it; tick itself is only ever incremented here.
            lastFrame = wideSprite.frames[2].length - 1;
            wideSprite.drawFrame( drawX, drawY, 2, tick, 0, graphics);

            tick++;
        }
        else{

            paintState(graphics, index, drawX, drawY);
            if(index == 0 || index == 1 || index == 2 || index == 3 || index == 4){
                // frameIndex is shared by states 0 to 4 and is not reset on a change of state.
                // With frameCount 4, index 2 steps to 3, and 3 then stays 3.
                if (frameIndex % frameCount > frameCount -2) {
                    frameIndex = frameCount - 1;
                } else {
                    frameIndex++;
                }
            }
        }
    }


    /**
     * States 0 to 5 and 7 draw at the fixed point (120, 160), while 6 and 8 draw at the x and y
     * just stored. Other values draw nothing but still update position and state.
     */
    public void paintState(Graphics graphics, int index, int x, int y) {
        drawX = x;
        drawY = y;
        state = index;
        // draw based on index
        switch(state) {
            case 0:
                idleSprite.drawFrame( 120, 160, 0, frameIndex, 0, graphics);
                frameCount =  idleSprite.frames[0].length;
                break;

            case 1:
                walkSprite.drawFrame( 120, 160, 0, frameIndex, 0, graphics);
                frameCount = walkSprite.frames[0].length;
                break;

            case 2:
                jumpSprite.drawFrame( 120, 160, 0, frameIndex, 0, graphics);
                frameCount =  jumpSprite.frames[0].length;
                break;
            case 3 :
                frameCount = fallSprite.frames[0].length;
                fallSprite.drawFrame( 120, 160, 0, frameIndex, 0, graphics);
                break;
            case 4 :
                frameCount = hitSprite.frames[0].length;
                hitSprite.drawFrame( 120, 160, 0, frameIndex, 0, graphics);
                break;
            case 5:
                // States 5 to 8 use currentFrame and frameLength, apart from the counter used by
                // states 0 to 4.
                frameLength = wideSprite.frames[0].length;
                wideSprite.drawFrame( 120, 160, 0, currentFrame, 0, graphics);
                break;
            case 6:
                frameLength = wideSprite.frames[0].length;
                wideSprite.drawFrame( drawX, drawY, 0, currentFrame, 0, graphics);
                break;
            case 7:
                frameLength = smallSprite.frames[0].length;
                smallSprite.drawFrame( 120, 160, 0, currentFrame, 0, graphics);
                break;
            case 8:
                frameLength = smallSprite.frames[0].length;
                smallSprite.drawFrame( drawX, drawY, 0, currentFrame, 0, graphics);
                break;
        }

        // states 5 to 8 advance their own frame counter, holding on the last frame
        if(state == 6 ||
                state == 5 ||
                state == 8 ||
                state == 7)
        {
            if (currentFrame % frameLength > frameLength - 2) {
                currentFrame = frameLength-1;
            } else {
                currentFrame++;
            }
        }
    }

    Sprite idleSprite;
    Sprite walkSprite;
    Sprite jumpSprite;
    Sprite fallSprite;
    Sprite hitSprite;

    int frameIndex, frameCount, frameLength;
    public int tick;
}
