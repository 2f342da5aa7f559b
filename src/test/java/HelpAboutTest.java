/*
 * The first test opens About (screen 33) and Help (screen 35) from the main menu, and Help again
 * from the pause menu. Each must return to the screen that opened it, 4 or 5. The second test runs
 * a help line with no slashes through a stub Graphics that counts every character drawn past the
 * right edge, and expects none. readHelp waits for the opening scroll to finish, then confirms it
 * stays open.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpAndAboutReturnToTheMenuThatOpenedThem() {
        GameCanvas game = Game.toMenu();
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE});
        Game.waitFor(33);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(4);
        Game.keys(new int[] {Game.UP, Game.FIRE});
        readHelp(game); // opens and stays open after About
        Game.waitFor(4);

        // Three UPs move from the Help entry back to the first entry, New game.
        Game.keys(new int[] {Game.UP, Game.UP, Game.UP});
        Game.storyToBattle();
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(5);
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.FIRE});
        readHelp(game);
        Game.waitFor(5);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        Game.waitFor(33);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(5);
    }

    @Test
    public void helpTextWithoutSlashesWrapsWithinItsWidth() {
        Game.start();
        Font font = Font.getDefaultFont();
        // One wide character sets the unit, and the right edge is 30 plus twelve of these widths.
        int width = font.charWidth('啊');
        int[] past = {0};
        // The stub paints nothing; drawChar only counts characters whose right side would pass the
        // edge.
        Graphics g = new Graphics() {
            public Font getFont() {
                return font;
            }

            public void setClip(int x, int y, int w, int h) {
            }

            public void drawChar(char c, int x, int y, int anchor) {
                if (x + width > 30 + 12 * width) {
                    past[0]++;
                }
            }
        };
        GameUtils.drawSlashTextScroll("上键或2键光标向上移动下键或8键光标向下移动", 30, 200, 30 + 12 * width, 150, 0, false, g);
        assertEquals(0, past[0]);
    }

    /** Waits for the help scroll to open, sees it stay open, then closes it with the right soft key. */
    static void readHelp(GameCanvas game) {
        Game.waitFor(35);
        // Polls until scrollIndex reaches the last frame of animation 5, then waits a second to
        // show the scroll does not close by itself.
        while (((Integer) Game.get("scrollIndex")).intValue() < game.animSprite.frames[5].length - 1) {
            Game.sleep(50);
        }
        Game.sleep(1000);
        assertEquals(35, game.screenState);
        Game.key(Game.RIGHT_SOFT);
    }
}
