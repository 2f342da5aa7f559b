import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
    @Test
    public void aLockedGeneralCostsPointsAndIsRefusedWithoutThem() {
        GameCanvas game = Game.toMenu();
        Game.toVersusMode();
        toGeneral(game, 4);
        Game.keys(new int[] {Game.LEFT, Game.FIRE});
        Game.waitFor(30); // "积分不足!"
        Game.key(Game.FIRE);
        Game.waitFor(22);

        game.score = 6000; // points won in earlier battles
        toGeneral(game, 4);
        Game.keys(new int[] {Game.LEFT, Game.FIRE});
        Game.waitFor(22);
        assertEquals(1000, game.score);
        assertEquals(1000, GameUtils.loadInt("score0006"));
        assertEquals(1, GameUtils.loadEightInts("unlockRole0006")[0]);
        toGeneral(game, 5); // the next locked one costs twice as much
        Game.keys(new int[] {Game.LEFT, Game.FIRE});
        Game.waitFor(30);
    }

    /** From 22 to the own-general grid, then the price of a locked general. */
    static void toGeneral(GameCanvas game, int index) {
        Game.keyUntil(Game.FIRE, () -> game.screenState == 9);
        while (game.focusIndex != index) {
            Game.key(game.focusIndex / 4 != index / 4 ? (game.focusIndex < index ? Game.DOWN : Game.UP)
                    : (game.focusIndex < index ? Game.RIGHT : Game.LEFT));
        }
        Game.key(Game.FIRE);
        Game.waitFor(28);
    }
}
