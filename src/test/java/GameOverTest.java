/*
 * Losing a story battle with the starting team passes through screens 11 and 13 to the game over
 * screen 18, then back to the menu with an empty team.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void losingWithTheOnlyGeneralEndsTheCampaign() {
        GameCanvas game = Game.toMenu();
        Game.storyToBattle();
        game.leftBase.energy = 0;
        Game.waitFor(11);
        Game.waitFor(13);
        Game.key(Game.FIRE);
        Game.waitFor(18); // "游 戏 结 束！"
        Game.key(Game.FIRE);
        Game.waitFor(4);
        assertEquals(0, game.team.size());
    }
}
