/*
 * Tests BoardGame on its own, outside any battle, using hand-built grids: four equal tiles merging
 * into a block, the flood fill's counts, and the choice of a dominant neighbour. board() starts
 * the emulator host, then gives the effects sprite and every tile image and overlay one blank
 * 35x35 image, since only grid values are checked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import game.engine.gfx.Resource;
import game.engine.gfx.Sprite;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class BoardTest {
    static BoardGame board() {
        Game.start();
        BoardGame board = new BoardGame();
        Resource main = new Resource();
        main.load("/gameMain");
        board.effects = new Sprite(main, 1);
        Image tile = Image.createImage(35, 35);
        board.tile1Image = board.tile2Image = board.tile3Image = board.tile4Image = board.tile5Image = tile;
        board.tile1Overlay = board.tile2Overlay = board.tile3Overlay = board.tile4Overlay = board.tile5Overlay = tile;
        return board;
    }

    @Test
    public void fourEqualTilesInASquareMergeIntoABigBlockAndOthersStaySmall() {
        int[][] grid = {
                {1, 2, 3, 1, 2, 3},
                {2, 4, 4, 2, 3, 1},
                {3, 4, 4, 5, 5, 2},
                {1, 2, 3, 5, 1, 3},
                {2, 3, 1, 2, 3, 1},
                {3, 1, 2, 3, 1, 2}};
        // Painting performs the merge. The 2x2 of 4s at rows 1 to 2 and columns 1 to 2 becomes -4.
        // The three 5s around row 2 form no square, so they stay positive.
        board().paintBoard(Image.createImage(240, 320).getGraphics(), grid);
        assertArrayEquals(new int[] {2, -4, -4, 2, 3, 1}, grid[1]);
        assertArrayEquals(new int[] {3, -4, -4, 5, 5, 2}, grid[2]);
        assertArrayEquals(new int[] {1, 2, 3, 5, 1, 3}, grid[3]);
    }

    @Test
    public void floodFillTakesLinkedBlocksAndSmallTilesOfOneKindOnly() {
        int[][] grid = {
                {-4, -4, -4, -4, 3, 1},
                {-4, -4, -4, -4, 4, 1},
                {3, 3, 1, 2, 4, 5},
                {4, 5, 1, 2, 5, 5},
                {1, 2, 3, 1, 2, 3},
                {2, 3, 1, 2, 3, 1}};
        BoardGame board = board();
        // The two 2x2 blocks give 8 cells, and the two small 4s linked to them add 2, for a path
        // of 10. Every cell taken becomes 0.
        board.floodFill(grid, 0, 0, 4, 0);
        assertEquals(8, board.emptyCount); // both big blocks
        assertEquals(2, board.mergeCount); // the two small swords touching them
        assertEquals(10, board.pathLength);
        assertArrayEquals(new int[] {0, 0, 0, 0, 3, 1}, grid[0]);
        assertArrayEquals(new int[] {3, 3, 1, 2, 0, 5}, grid[2]);
        assertArrayEquals(new int[] {4, 5, 1, 2, 5, 5}, grid[3]); // not linked
    }

    @Test
    public void aLiftedLightningTakesTheKindMostOfItsNeighboursHave() {
        int[][] grid = {
                {0, 5, 0},
                {5, 1, 4},
                {0, 4, 0}};
        BoardGame board = board();
        assertEquals(4, board.dominantNeighbour(grid, 1, 1)); // a tie between horses and swords goes to swords
        // The neighbours are now three 5s against one 4, so 5 wins outright.
        grid[2][1] = 5;
        assertEquals(5, board.dominantNeighbour(grid, 1, 1));
        // Three 3s against the 4 on the right, so 3 wins.
        grid[0][1] = grid[1][0] = grid[2][1] = 3;
        assertEquals(3, board.dominantNeighbour(grid, 1, 1));
    }
}
