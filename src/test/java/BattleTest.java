/*
 * Plays one story battle through the shared Game driver and checks each stage in turn: healing,
 * spawning, board taps, board rotation, the pickup's return and victory. Healing is tested first
 * with enemy spawns pushed out of reach, so only the timed heal can raise the right general's
 * energy. Spawns are then restored, and a new soldier must raise energy again without moving the
 * cap. copy and clockwise build the grids that the rotation keys are compared against.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    @Test
    public void bigBlockSendsSoldiersSmallTileBreaksComboBoardRotatesAndEnemyBaseFalls() {
        GameCanvas game = Game.toMenu();
        Game.storyToBattle();
        // Both values are saved: the spawn range is put back after the heal check, and the cap is
        // compared after spawning resumes.
        int cap = game.rightBase.maxEnergy, range = GameCanvas.gameData.spawnRange;
        Game.onHost(() -> { // both generals heal on each fifth second (kind 7), the right one too
            game.leftBase.kind = game.rightBase.kind = 7;
            game.rightBase.energy = cap / 2;
            GameCanvas.gameData.spawnRange = 1 << 30; // no enemy soldiers, so no heal from those
            return true;
        });
        // The next multiple of five seconds strictly after now. At 12 s it is 12 / 5 * 5 + 5 = 15,
        // and at 15 s it is 20, so waiting to pass it guarantees one heal tick.
        long fifth = game.clock.getTotalSeconds() / 5 * 5 + 5;
        Game.framesUntil(() -> game.clock.getTotalSeconds() > fifth);
        assertTrue(game.rightBase.energy > cap / 2);
        int healed = game.rightBase.energy;
        // A new spawn replaces this reference, which is what the following wait watches for.
        Monster spawned = GameCanvas.gameData.enemySoldier;
        GameCanvas.gameData.spawnRange = range;
        Game.framesUntil(() -> GameCanvas.gameData.enemySoldier != spawned);
        assertEquals(cap, game.rightBase.maxEnergy); // sending soldiers heals the enemy, up to its cap
        assertTrue(game.rightBase.energy > healed);
        game.rightBase.energy = cap;

        int sent = game.attackQueue.size();
        // true asks for a soldier block; the tap must score points, queue one more attack and
        // leave attackCount at 0.
        Game.tap(game, true);
        assertTrue(game.roundPoints > 0);
        assertEquals(sent + 1, game.attackQueue.size());
        assertEquals(0, game.attackCount);

        // A small tile tapped straight after drops attackCount to -1.
        Game.tap(game, false);
        assertEquals(-1, game.attackCount);

        Game.settle(game);
        // The snapshot is taken only once the board is still, so no refill or merge changes it
        // between the copy and the turn.
        int[][] before = copy(GameCanvas.gameData.grid);
        Game.key(Game.POUND);
        Game.settle(game);
        assertArrayEquals(clockwise(before), GameCanvas.gameData.grid);
        // Star must undo pound exactly, bringing back the snapshot.
        Game.key(Game.STAR);
        Game.settle(game);
        assertArrayEquals(before, GameCanvas.gameData.grid);

        Game.framesUntil(() -> Game.onHost(() -> game.pickup.active == 1)); // back 15 s after it was taken
        Game.frames(10); // past its first action it shows its bonus's: the frame drawn, frame - 1, is in it
        assertTrue(Game.onHost(() -> game.pickup.frame <= game.pickup.painter.frames[game.pickup.spriteId].length));

        game.rightBase.energy = 0;
        // Screen 12 follows the enemy base reaching zero, and won is set by then.
        Game.waitFor(12);
        assertTrue(game.won);
    }

    /**
     * Each row is cloned separately; cloning only the outer array would share rows with the live
     * grid, which the game keeps changing.
     */
    static int[][] copy(int[][] grid) {
        int[][] out = new int[grid.length][];
        for (int r = 0; r < grid.length; r++) {
            out[r] = (int[]) grid[r].clone();
        }
        return out;
    }

    /**
     * Turns a square grid a quarter clockwise: out[r][c] = grid[n-1-c][r], so the bottom-left cell
     * grid[n-1][0] becomes out[0][0]. It uses the row count for both sizes.
     */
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
