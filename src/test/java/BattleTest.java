import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    @Test
    public void bigBlockSendsSoldiersSmallTileBreaksComboBoardRotatesAndEnemyBaseFalls() {
        GameCanvas game = Game.toMenu();
        Game.storyToBattle();
        settle(game);
        int[] block;
        while ((block = find(true)) == null) { // small tiles refill at random until a block forms
            int[] tile = find(false);
            Game.moveTo(tile[0], tile[1]);
            Game.key(Game.FIRE);
            settle(game);
        }
        Game.moveTo(block[0], block[1]);
        int sent = game.attackQueue.size();
        Game.key(Game.FIRE);
        assertTrue(game.attempts > 0);
        assertEquals(sent + 1, game.attackQueue.size());
        assertEquals(0, game.attackCount);

        settle(game);
        int[] tile = find(false);
        Game.moveTo(tile[0], tile[1]);
        Game.key(Game.FIRE);
        assertEquals(-1, game.attackCount);

        settle(game);
        int[][] before = copy(GameCanvas.gameData.grid);
        Game.key(Game.POUND);
        settle(game);
        assertArrayEquals(clockwise(before), GameCanvas.gameData.grid);
        Game.key(Game.STAR);
        settle(game);
        assertArrayEquals(before, GameCanvas.gameData.grid);

        game.rightBase.maxEnergy = 0;
        Game.waitFor(12);
        assertTrue(game.captured);
    }

    /** Waits until the board is still: its animation over, not turning, no cell empty. */
    static void settle(GameCanvas game) {
        for (int i = 0; i < 100; i++) {
            Game.sleep(100);
            if (game.cursor.currentFrame == 4 && ((Integer) Game.get("mode")).intValue() == 0 && !empty()) {
                return;
            }
        }
    }

    /** The first soldier block (-1, -3, -4, -5) or small tile (2 to 5), as {column, row}. */
    static int[] find(boolean block) {
        int[][] grid = GameCanvas.gameData.grid;
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                int v = grid[r][c];
                if (block ? v == -1 || v <= -3 : v >= 2) {
                    return new int[] {c, r};
                }
            }
        }
        return null;
    }

    static boolean empty() {
        int[][] grid = GameCanvas.gameData.grid;
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                if (grid[r][c] == 0) {
                    return true;
                }
            }
        }
        return false;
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
