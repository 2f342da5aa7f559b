/*
 * Moves a board cursor in whole cells while storing its position in pixels. It draws sprite
 * sequence 1 over a cell that findSquare matches and sequence 0 elsewhere, in both cases 5 pixels
 * up and left of the cell corner plus the board offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.gfx.Sprite;

public class Cursor {

    Image image;
    int posX, posY;

    Sprite painter;

    BoardGame board = new BoardGame();
    BattleScene renderer = GameCanvas.gameData;

    public void paint(Graphics g, int[][] gridMap) {
        if (board.findSquare(gridMap, this.getCell()[0], this.getCell()[1]) != null) {
            painter.drawFrame(BoardGame.offsetX - 5 + posX, BoardGame.offsetY + posY - 5, 1, 0, 0, g);
        }
        else {
            painter.drawFrame(BoardGame.offsetX - 5 + posX, BoardGame.offsetY + posY - 5, 0, 0, 0, g);
        }
    }

    public int[] getCell() {
        // Integer division maps pixels back to cells, e.g. posX 45 with cellWidth 20 gives column
        // 2; setCell and updatePosition only ever store exact multiples.
        return new int[]{posX / BoardGame.cellWidth, posY / BoardGame.cellHeight};
    }

    public void setCell(int x, int y) {
        posX = x * BoardGame.cellWidth;
        posY = y * BoardGame.cellHeight;
    }

    public void updatePosition(int[][] grid) {
        if (this.board.findSquare(grid, this.getCell()[0], this.getCell()[1]) != null) {
            // If the cursor cell equals the point in row 1, 2 or 3 of the matched square, the
            // cursor snaps to the point in row 0.
            if (getCell()[0] == board.findSquare(grid, getCell()[0], getCell()[1])[2][0] && getCell()[1] == board.findSquare(grid, getCell()[0], getCell()[1])[2][1]
                    || getCell()[0] == board.findSquare(grid, getCell()[0], getCell()[1])[3][0] && getCell()[1] == board.findSquare(grid, getCell()[0], getCell()[1])[3][1]
                    || getCell()[0] == board.findSquare(grid, getCell()[0], getCell()[1])[1][0] && getCell()[1] == board.findSquare(grid, getCell()[0], getCell()[1])[1][1]) {
                posX = board.findSquare(grid, getCell()[0], getCell()[1])[0][0] * BoardGame.cellWidth;
                posY = board.findSquare(grid, getCell()[0], getCell()[1])[0][1] * BoardGame.cellHeight;
            }
        }
    }
}
