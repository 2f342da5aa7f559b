import static org.junit.Assert.assertEquals;

import java.util.function.BooleanSupplier;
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
        long end = System.currentTimeMillis() + 300000;
        int step;
        boolean warned = false;
        while ((step = step()) < 19 && System.currentTimeMillis() < end) {
            int read = step;
            int[] want = SCRIPT[step];
            // each 5 or key below lands only while the step is still the one read here
            BooleanSupplier ready = () -> step() == read && game.screenState == 32
                    && !Boolean.TRUE.equals(Game.get("active")) && !Boolean.TRUE.equals(Game.get("wrongMove"));
            if (game.screenState != 32 || Boolean.TRUE.equals(Game.get("active"))) {
                // pages the hint; nothing on the splash
                Game.keyIf(Game.FIRE, () -> game.screenState != 32 || Boolean.TRUE.equals(Game.get("active")));
            } else if (!warned) {
                if (Game.keyIf(Game.FIRE, ready)) { // a wrong cell is warned, and 5 clears the warning
                    assertEquals(Boolean.TRUE, Game.get("wrongMove"));
                    Game.key(Game.FIRE);
                    assertEquals(Boolean.FALSE, Game.get("wrongMove"));
                    warned = true;
                }
            } else if (want != null && want.length == 1) {
                Game.keyIf(want[0], ready);
            } else if (want != null && !Game.stepTo(want[0], want[1])) { // an arrow key nearer, or 5 once there
                Game.keyIf(Game.FIRE, () -> ready.getAsBoolean() && Game.at(want[0], want[1]));
            } else if (want == null) {
                Game.sleep(200);
            }
        }
        assertEquals(19, step);
        game.rightBase.energy = 0;
        Game.waitFor(34);
        Game.waitFor(7);
        assertEquals(2000, game.score);
        assertEquals(2000, GameUtils.loadInt("score0006"));
        assertEquals(1, GameUtils.loadInt(GameUtils.learnStoreName));
    }

    static int step() {
        return ((Integer) Game.get("tutorialStep")).intValue();
    }
}
