import static org.junit.Assert.assertEquals;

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

    /** Waits for the help scroll to open, sees it stay open, then closes it with the right soft key. */
    static void readHelp(GameCanvas game) {
        Game.waitFor(35);
        while (((Integer) Game.get("scrollIndex")).intValue() < game.animSprite.frames[5].length - 1) {
            Game.sleep(50);
        }
        Game.sleep(1000);
        assertEquals(35, game.screenState);
        Game.key(Game.RIGHT_SOFT);
    }
}
