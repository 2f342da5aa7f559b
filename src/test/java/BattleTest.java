import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    @Test
    public void bigBlockSendsSoldiersSmallTileBreaksComboBoardRotatesAndEnemyBaseFalls() {
        GameCanvas game = Game.toMenu();
        Game.storyToBattle();
        int sent = game.attackQueue.size();
        Game.tap(game, true);
        assertTrue(game.attempts > 0);
        assertEquals(sent + 1, game.attackQueue.size());
        assertEquals(0, game.attackCount);

        Game.tap(game, false);
        assertEquals(-1, game.attackCount);

        Game.settle(game);
        int[][] before = copy(GameCanvas.gameData.grid);
        Game.key(Game.POUND);
        Game.settle(game);
        assertArrayEquals(clockwise(before), GameCanvas.gameData.grid);
        Game.key(Game.STAR);
        Game.settle(game);
        assertArrayEquals(before, GameCanvas.gameData.grid);

        game.rightBase.maxEnergy = 0;
        Game.waitFor(12);
        assertTrue(game.captured);
    }

    static int[][] copy(int[][] grid) {
        int[][] out = new int[grid.length][];
        for (int r = 0; r < grid.length; r++) {
            out[r] = (int[]) grid[r].clone();
        }
        return out;
    }

    static int[][] clockwise(int[][] grid) {
        int n = grid.length;
        int[][] out = new int[n][n];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                out[r][c] = grid[n - 1 - c][r];
            }
        }
        return out;
    }
}
