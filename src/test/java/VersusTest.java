/*
 * Plays versus mode end to end with the Game key and wait helpers, checking GameCanvas state
 * between screens. Each round picks general 0 against a chosen enemy and ends the battle by
 * emptying one base's energy. After the result, RIGHT then FIRE starts a rematch and LEFT then
 * FIRE returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersusTest {
    @Test
    public void pickBothGeneralsFightSeeTheResultThenRematchOrMenu() {
        GameCanvas game = Game.toMenu();
        Game.toVersusMode();
        pickAndFight(game, 2);
        // Emptying the right base ends the battle as a win, which game.won confirms.
        game.rightBase.energy = 0;
        Game.waitFor(12);
        Game.waitFor(27);
        assertTrue(game.won);
        Game.keys(new int[] {Game.RIGHT, Game.FIRE}); // rematch
        Game.waitFor(22);
        pickAndFight(game, 3);
        game.leftBase.energy = 0;
        Game.waitFor(11);
        Game.waitFor(27);
        Game.keys(new int[] {Game.LEFT, Game.FIRE}); // back to the menu
        Game.waitFor(4);
    }

    /** From the mode screen or the intro (22): own general 0, enemy general `enemy`, to the battle. */
    static void pickAndFight(GameCanvas game, int enemy) {
        Game.keyUntil(Game.FIRE, () -> game.screenState == 9); // 22 takes keys once its intro has played
        Game.key(Game.FIRE);
        Game.waitFor(24);
        Game.keys(new int[] {Game.LEFT, Game.FIRE});
        Game.waitFor(21);
        assertEquals(0, game.leftBase.kind);
        Game.key(Game.FIRE);
        Game.waitFor(20);
        // With enemy 2, RIGHT is pressed twice, so the check at the end expects rightBase kind 2.
        for (int i = 0; i < enemy; i++) {
            Game.key(Game.RIGHT);
        }
        Game.key(Game.FIRE);
        Game.waitFor(24);
        Game.keys(new int[] {Game.LEFT, Game.FIRE});
        Game.waitFor(2);
        assertEquals(enemy, game.rightBase.kind);
    }
}
