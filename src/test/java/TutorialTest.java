import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialTest {
    /** The cell {column, row} or key each step of the script waits for; null where it plays itself. */
    static final int[][] SCRIPT = {null, {3, 2}, {2, 2}, {1, 2}, {0, 2}, {Game.STAR}, {4, 5}, {4, 4}, {Game.POUND},
            {4, 3}, {4, 3}, null, {4, 2}, null, {1, 2}, {4, 3}, null, null, null};

    @Test
    public void offeredOnTheFirstNewGameItsScriptRunsAndTheWinPays2000() {
        GameCanvas game = Game.toMenu();
        Game.key(Game.FIRE);
        Game.waitFor(7);
        Game.key(Game.LEFT_SOFT); // yes to the tutorial offer
        Game.waitFor(32);
        long end = System.currentTimeMillis() + 120000;
        int step;
        boolean warned = false;
        while ((step = step()) < 19 && System.currentTimeMillis() < end) {
            if (game.screenState != 32 || Boolean.TRUE.equals(Game.get("active"))) {
                Game.key(Game.FIRE); // pages the hint; nothing on the splash
            } else if (!warned) {
                Game.key(Game.FIRE); // a wrong cell is warned, and 5 clears the warning
                assertEquals(Boolean.TRUE, Game.get("mirrored"));
                Game.key(Game.FIRE);
                assertEquals(Boolean.FALSE, Game.get("mirrored"));
                warned = true;
            } else if (SCRIPT[step] != null && SCRIPT[step].length == 1) {
                Game.key(SCRIPT[step][0]);
            } else if (SCRIPT[step] != null) {
                Game.moveTo(SCRIPT[step][0], SCRIPT[step][1]);
                Game.key(Game.FIRE);
            } else {
                Game.sleep(200);
            }
        }
        assertEquals(19, step);
        game.rightBase.maxEnergy = 0;
        Game.waitFor(34);
        Game.waitFor(7);
        assertEquals(2000, game.score);
        assertEquals(2000, GameUtils.loadInt("score0006"));
        assertEquals(1, GameUtils.loadInt(GameUtils.learnStoreName));
    }

    static int step() {
        return ((Integer) Game.get("animation")).intValue();
    }
}
