/*
 * Keeps the rules and drawing for a square board of tile kinds 1 to 5, where 0 marks an empty cell
 * and a negative kind marks a cell of a 2x2 square already claimed. Drawing finds each square of
 * four equal cells at its top-left cell, turns its cells negative once and passes scoring.grid to
 * GameCanvas.buildPathSpawns. fillEmpty then lets tiles and claimed blocks fall into empty cells
 * and spawns new kinds on the top row. floodFill gathers the cells of one kind connected to an
 * origin into the shared path buffer and counters, which must be reset between fills. Rotation and
 * coordinate helpers convert positions between a board and its quarter-turned copies, and most
 * loops take the row count as the column count too.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.gfx.Sprite;

public class BoardGame {

    /**
     * Pixel size of one cell, set to 35 by the constructor; static, so every instance shares
     * whatever the latest constructor call set.
     */
    public static int cellHeight;
    public static  int cellWidth;

    /**
     * Sprite sheet for the effect frames drawn under tiles: row 3 under matched squares, row 4
     * under single tiles. It must be assigned before paintBoard runs.
     */
    Sprite effects;


    // All images needed
    Image tile5Overlay;
    /**
     * Each kind N from 1 to 5 has two images: tileNImage is drawn once at the top-left cell of a
     * matched 2x2 square, and tileNOverlay is drawn on each lone positive cell of that kind.
     */
    Image tile5Image;
    Image tile1Overlay;
    Image tile1Image;
    Image tile2Overlay;
    Image tile2Image;
    Image tile3Overlay;
    Image tile3Image;
    Image tile4Overlay;
    Image tile4Image;

    /**
     * Source for spawned kinds in fillEmpty and for the positions tried by scrambleRandom.
     */
    Random random;
    /**
     * Only its grid field is read here, passed to GameCanvas.buildPathSpawns each time paintBoard
     * claims a square.
     */
    BattleScene scoring;

    /**
     * Filled by floodFill with [x, y] pairs; pathLength is the index of the next free row.
     */
    int[][] path; // maximum possible size (36)

    /**
     * Running totals that floodFill only ever increases: mergeCount counts positive cells it took
     * over and emptyCount negative ones. They and pathLength must be zeroed before a new fill.
     */
    int pathLength, mergeCount, emptyCount;

    /**
     * Screen position of the board's top-left corner; cell (x, y) is drawn at offsetX +
     * x*cellWidth, offsetY + y*cellHeight, so (2, 1) lands at (90, 115).
     */
    public static int offsetX, offsetY;

    /**
     * Next kind placed by refill mode 1; once it reaches 5 it restarts at 3.
     */
    public int nextKind;

    /**
     * Sets the layout for a 6 by 6 board of 35 pixel cells, with one path row per cell.
     */
    public BoardGame() {
        offsetX = 20;
        offsetY = 80;
        random  = new Random();
        scoring = new BattleScene();
        path = new int[6*6][2];
        cellHeight = 35;
        cellWidth = 35;



    }

    /**
     * Paints the Board onto the Canvas
     * @param g
     * @param board
     */
    public void paintBoard(Graphics g, int[][] board) {

        // Cells are visited top to bottom, left to right. A square is handled only at its top-left
        // cell, so a square's other three cells draw nothing of their own.
        for(int y = 0; y < board.length; y++) {
            for(int x = 0; x < board[y].length; x++) {

                /* DRAW EFFECTS */
                if(isSquareMatch(board, x, y)){
                    // Effect row 3 is drawn 30 pixels inside the square's top-left corner, before
                    // the tile image so the image is painted over it.
                    effects.drawFrame( offsetX+x*cellWidth+30, offsetY+y*cellHeight+30,  3, 0, 0, g);
                    // Restores the full 240 by 320 clip so the tile image is not limited by any
                    // clip left in place by the sprite call.
                    g.setClip(0,0,240,320);

                    // Negative values are accepted too, so a square claimed on an earlier repaint
                    // keeps drawing its large image.
                    if(board[y][x]==5 || board[y][x]==-5)
                    {
                        g.drawImage( tile5Image, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);

                        // A newly matched square still holds positive values; turning all four
                        // cells negative marks it as claimed. This step and its
                        // GameCanvas.buildPathSpawns call therefore run once per square rather
                        // than on every repaint, and every kind branch below repeats it.
                        if(board[y][x] > 0 || board[y+1][x] > 0 || board[y][x+1] > 0 || board[y+1][x+1] > 0){
                            board[y  ][x  ] = -5;
                            board[y  ][x+1] = -5;
                            board[y+1][x  ] = -5;
                            board[y+1][x+1] = -5;
                            GameCanvas.buildPathSpawns(scoring.grid);
                        }

                    }
                    else if(board[y][x]==4 || board[y][x]==-4) {
                        g.drawImage( tile4Image, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);

                        if(board[y][x] > 0 || board[y+1][x] > 0 || board[y][x+1] > 0 || board[y+1][x+1] > 0){
                            board[y  ][x  ] = -4;
                            board[y  ][x+1] = -4;
                            board[y+1][x  ] = -4;
                            board[y+1][x+1] = -4;
                            GameCanvas.buildPathSpawns(scoring.grid);
                        }
                    }
                    else if(board[y][x]==3 || board[y][x]==-3) {
                        g.drawImage( tile3Image, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);

                        if(board[y][x] > 0 || board[y+1][x] > 0 || board[y][x+1] > 0 || board[y+1][x+1] > 0){
                            board[y  ][x  ] = -3;
                            board[y  ][x+1] = -3;
                            board[y+1][x  ] = -3;
                            board[y+1][x+1] = -3;
                            GameCanvas.buildPathSpawns(scoring.grid);
                        }
                    }
                    else if(board[y][x]==2 || board[y][x]==-2) {
                        g.drawImage( tile2Image, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);

                        if(board[y][x] > 0 || board[y+1][x] > 0 || board[y][x+1] > 0 || board[y+1][x+1] > 0){
                            board[y  ][x  ] = -2;
                            board[y  ][x+1] = -2;
                            board[y+1][x  ] = -2;
                            board[y+1][x+1] = -2;
                            GameCanvas.buildPathSpawns(scoring.grid);
                        }
                    }
                    else if(board[y][x]==1 || board[y][x]==-1) {
                        g.drawImage( tile1Image, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);

                        if(board[y][x] > 0 || board[y+1][x] > 0 || board[y][x+1] > 0 || board[y+1][x+1] > 0){
                            board[y  ][x  ] = -1;
                            board[y  ][x+1] = -1;
                            board[y+1][x  ] = -1;
                            board[y+1][x+1] = -1;
                            GameCanvas.buildPathSpawns(scoring.grid);
                        }
                    }

                }

                else{
                    // Only positive values reach an overlay; empty cells and negative cells that
                    // are not a square's top-left draw nothing.
                    if (board[y][x]==5) {
                        // Effect row 4 is drawn 12 pixels inside the cell, beneath the single-tile
                        // overlay.
                        effects.drawFrame( offsetX+x*cellWidth+12, offsetY+y*cellHeight+12,  4, 0, 0, g);
                        g.setClip(0,0,240,320);
                        g.drawImage( tile5Overlay, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);
                    }
                    else if (board[y][x]==4) {
                        effects.drawFrame( offsetX+x*cellWidth+12, offsetY+y*cellHeight+12,  4, 0, 0, g);
                        g.setClip(0,0,240,320);
                        g.drawImage( tile4Overlay, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);
                    }
                    else if (board[y][x]==3) {
                        effects.drawFrame( offsetX+x*cellWidth+12, offsetY+y*cellHeight+12,  4, 0, 0, g);
                        g.setClip(0,0,240,320);
                        g.drawImage( tile3Overlay, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);
                    }
                    else if (board[y][x]==2) {
                        effects.drawFrame( offsetX+x*cellWidth+12, offsetY+y*cellHeight+12,  4, 0, 0, g);
                        g.setClip(0,0,240,320);
                        g.drawImage( tile2Overlay, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);
                    }
                    else if (board[y][x]==1) {
                        effects.drawFrame( offsetX+x*cellWidth+12, offsetY+y*cellHeight+12,  4, 0, 0, g);
                        g.setClip(0,0,240,320);
                        g.drawImage( tile1Overlay, offsetX+x*cellWidth, offsetY+y*cellHeight, 0);
                    }
                }

            }
        }

    }


    /**
     * Rotates the Board clockwise
     */
    public int[][] rotateClockwise(int [][] boardToRotate) {

        // Returns a new array and leaves the input unchanged.
        int newArrayRow = boardToRotate.length;
        int newArrayCol = boardToRotate.length;  // dimensions must be square!

        int[][] newArray = new int[newArrayRow][newArrayCol];

        for(int i = 0; i < boardToRotate.length; i++) {

            for (int j = 0; j < boardToRotate[i].length; j++) {

                // Row i of the result is column i of the input read bottom to top; [[a, b], [c,
                // d]] becomes [[c, a], [d, b]].
                newArray[i][j] = boardToRotate[(boardToRotate[i].length - j - 1)][i];

            }

        }

        return newArray;

    }

    /**
     * Undoes rotateClockwise by a quarter turn the other way, into a new array.
     */
    public int[][] rotateCounterClockwise(int [][] boardToRotate) {

        int newArrayRow = boardToRotate.length;
        int newArrayCol = boardToRotate.length;  // dimensions must be square!

        int[][] newArray = new int[newArrayRow][newArrayCol];

        for(int i = 0; i < boardToRotate.length; i++) {

            for (int j = 0; j < boardToRotate[i].length; j++) {

                // Row i of the result is column n-1-i of the input read top to bottom; [[a, b],
                // [c, d]] becomes [[b, d], [a, c]].
                newArray[i][j] = boardToRotate[j][(boardToRotate[i].length - i-1)];

            }

        }
        return newArray;
    }

    /**
     * Returns as [x, y] where cell (x, y) lands after rotateClockwise on an n by n board: (n-1-y,
     * x). For example, (1, 2) on a 6 by 6 board gives (3, 1).
     */
    public int[] cellAt(int[][] board, int xInput, int yInput) {
        int[] position = new int[2];

        position[0] = board[yInput].length - yInput - 1;  // get [x]  position
        position[1] = xInput;                             // get [y]  position

        return position;
    }

    /**
     * Maps [x, y] to (y, n-1-x), where the cell lands after rotateCounterClockwise, so it undoes
     * cellAt: (3, 1) gives back (1, 2).
     */
    public int[] toCoordinate(int[][] board, int xInput, int yInput) {
        int[] position = new int[2];
        position[0] = yInput;
        position[1] = board[yInput].length - xInput-1;

        return position;
    }

    /**
     * Checks if a square match is made at given position
     * @param board
     * @param xInput
     * @param yInput
     * @return
     */
    boolean isSquareMatch(int[][] board, int xInput, int yInput) {
        // boundary checks
        if(yInput < 0 || yInput > board.length-1)        return false;
        // Out-of-board positions are rejected here, so findSquare can probe the cells above and to
        // the left without checking them first.
        if(xInput < 0 || xInput > board[yInput].length-1) return false;

        if(board[yInput][xInput]==0) return false;  // can't match an empty tile

        // ignore all negative matches,
        int index = negativeIndexInRow(board, xInput, yInput);
        // Claimed cells pair off from the left along a row and from the top down a column. A
        // negative cell at an odd position among its row's negatives is a right half and cannot
        // start a square: in a row of -3 at columns 2 to 5, only columns 2 and 4 may. Positive
        // cells get -1 and skip this test.
        if(index != -1 && index % 2 == 1) return false;  // do not add to possible squares
        index = negativeIndexInColumn(board, xInput, yInput);
        if(index != -1 && index % 2 == 1) return false;

        // check that it can finally be matched
        if(xInput < board[0].length-1 && yInput < board.length-1) {
            if(board[yInput][xInput]   == board[yInput][xInput+1]   &&
                    board[yInput][xInput]   == board[yInput+1][xInput]   &&
                    board[yInput][xInput]   == board[yInput+1][xInput+1]) { return true; }
        }

        return false;
    }

    /**
     * Writes the rows to standard output with values separated by two spaces, then three blank
     * lines.
     */
    public void printBoard(int[][] board) {

        for(int i = 0; i < board.length; i++) {
            for(int j = 0; j < board[i].length; j++) {

                System.out.print(board[i][j]+"  ");

            }
            System.out.println();
        }

        System.out.println();
        System.out.println();
        System.out.println();

    }

    /**
     * Finds squares, if present at an xy coordinate, and returns sequence of coordinates as an int[][]
     */
    public int[][] findSquare(int[][]board, int xInput, int yInput) {

        // Every 2x2 window that can hold the cell is tried: the one it starts, the one above, the
        // one to the left and the one up-left. Corners come back as [x, y] in the order top-left,
        // top-right, bottom-left, bottom-right.
        int[][] squareMatch = null;

        if(isSquareMatch(board, xInput, yInput)) {
            squareMatch = new int[][] {{xInput, yInput}, {xInput+1, yInput}, {xInput, yInput+1}, {xInput + 1, yInput + 1}};

        } else if(xInput == 0) {
            // In column 0 no window can start to the left, so only the one above is tried; when y
            // is also 0, that probe falls off the board and is false.
            if(isSquareMatch(board, xInput, yInput-1)) {
                squareMatch = new int[][] {{xInput, yInput - 1}, {xInput + 1, yInput - 1}, {xInput, yInput}, {xInput + 1, yInput}};

            }

        } else if((yInput) == 0) {

            // In row 0 no window can start above, so only the one to the left is tried.
            if(isSquareMatch(board, xInput-1, yInput)) {
                squareMatch = new int[][] {{xInput - 1, yInput}, {xInput, yInput}, {xInput - 1, yInput + 1}, {xInput, yInput + 1}};

            }

        } else {

            if(isSquareMatch(board, xInput-1, yInput-1)) {
                squareMatch = new int[][] {{xInput - 1, yInput - 1}, {xInput, yInput - 1}, {xInput - 1, yInput}, {xInput, yInput}};

            } else if(isSquareMatch(board, xInput, yInput-1)) {
                squareMatch = new int[][] {{xInput, yInput - 1}, {xInput + 1, yInput - 1}, {xInput, yInput}, {xInput + 1, yInput}};

            }

            // This test runs even after a match above, so when the windows to the left and above
            // both match, the left one is returned.
            if(isSquareMatch(board, xInput-1, yInput)) {
                squareMatch = new int[][] {{xInput - 1, yInput}, {xInput, yInput}, {xInput - 1, yInput + 1}, {xInput, yInput + 1}};

            }

        }

        return squareMatch;

    }

    /**
     * Returns all empty cells on a 2D coordinate Array, or null if there are none
     * @param board
     * @return
     */
    public int[][] emptyCells(int[][] board) {

        int index = 0;

        // countEmpty sizes the array, so the row-major scan fills it exactly with [x, y] pairs,
        // top rows first.
        if(countEmpty(board) == 0) { return null; }
        int[][] emptyCells = new int[countEmpty(board)][2];

        for(int y = 0; y < board.length; y++) {

            for(int x = 0; x < board[y].length; x++) {

                if(board[y][x] == 0) {

                    emptyCells[index] = new int[] {x, y};
                    index++;

                }
            }
        }

        return emptyCells;
    }

    /**
     * Count's the number of empty cells
     * @param board
     * @return
     */
    public int countEmpty(int[][] board) {

        int empty = 0;

        for(int y = 0; y < board.length; y++) {

            for(int x = 0; x < board[y].length; x++) {

                if(board[y][x] == 0) {

                    empty++;

                }
            }
        }

        return empty;

    }

    /**
     * Returns whether the square found at the given position contains the given cell
     * @param xInput
     * @param yInput
     * @param emptyX
     * @param emptyY
     * @return
     */
    public boolean squareContains(int[][] board, int xInput, int yInput, int emptyX, int emptyY) {

        // fillEmpty uses this to ask whether two cells of row y-1 belong to one claimed window.
        int[][] square = findSquare(board, xInput, yInput);
        if(square == null) return false; // no square at this position

        for(int i = 0; i < square.length; i++) {

            if(square[i][0] == emptyX && square[i][1] == emptyY) { return true; }

        }

        return false;

    }

    /**
     * Fills Empty Cells with blocks
     * @param refillMode
     */
    public void fillEmpty(int[][] board, int refillMode) {

        // The empty list is taken once, so cells emptied during this pass wait for the next call.
        // Because rows run top first, a tile pulled into an upper gap can still drop again into a
        // gap below it in the same call.
        int [][] empty = emptyCells(board);
        if(empty != null){

            for(int i = 0; i < empty.length; i++) {

                int x = empty[i][0];
                int y = empty[i][1];

                // below the top row, let the blocks above drop down
                if(y != 0) {

                    // A positive tile above drops one row and leaves its old cell empty.
                    if(board[y-1][x] > 0) { // directly above

                        board[y][x] = board[y-1][x];
                        board[y-1][x] = 0;

                    } else if(board[y-1][x] < 0) {

                        // A negative cell above belongs to a claimed block, which falls only as
                        // two columns together, and only once the neighbouring cell in this row is
                        // also empty.
                        if(x == 0) {

                            // In column 0, the cells in columns 0 and 1 of row y-1 move down into
                            // row y.
                            if(board[y][(x+1)] == 0) {

                                board[y][x] = board[y-1][x];

                                board[y][(x+1)] = board[y-1][x+1];

                                board[y-1][x] = 0;
                                board[y-1][x+1] = 0;

                            }

                        } else if(x == board.length-1) {

                            // In the last column, the cells in that column and the one to its left
                            // move down together.
                            if(board[y][(x-1)] == 0) {

                                board[y][x] = board[y-1][x];
                                board[y][(x-1)] = board[y-1][x-1];

                                board[y-1][x] = 0;
                                board[y-1][x-1] = 0;
                            }

                        } else {

                            // When the left cell is empty and the claimed window found at (x-1,
                            // y-1) also covers (x, y-1), columns x-1 and x shift down one row: row
                            // y-1 moves into y, row y-2 moves into y-1, and row y-2 is emptied.
                            if(board[y][(x-1)] == 0 && squareContains(board, x-1, y-1, x, (y-1))) {

                                board[y][(x-1)] = board[y-1][(x-1)];

                                board[y][x] = board[y-1][x];
                                board[y-1][x] = board[y-2][x];

                                board[y-1][(x-1)] = board[y-2][(x-1)];

                                board[y-2][x] = 0;
                                board[y-2][(x-1)] = 0;

                            }

                            // This is the mirror case for a block in columns x and x+1; both
                            // checks can run for the same cell.
                            if(board[y][(x+1)] == 0 && squareContains(board, x+1, (y-1), x, (y-1))) {

                                board[y][(x+1)] = board[y-1][x+1];
                                board[y][x] = board[y-1][x];
                                board[y-1][x] = board[y-2][x];

                                board[y-1][(x+1)] = board[y-2][x+1];
                                board[y-2][x] = 0;
                                board[y-2][(x+1)] = 0;

                            }

                        }

                    }

                } else {  // top row: generate new blocks

                    // k lies in 1 to 99, because the remainder of nextInt() by 99 lies in -98 to
                    // 98 before Math.abs.
                    int k = Math.abs(random.nextInt() % 99) + 1;

                    // A refillMode other than 0, 1 or 2 leaves the top-row cell at 0.
                    if      (refillMode == 0 ) {

                        // Mode 0 gives kind 1 for k from 1 to 7 and kind 2 for k from 8 to 15, so
                        // 7 and 8 of 99 values; the other 84 pick kind 3, 4 or 5.
                        if(k < 8) {
                            board[y][x]=1;
                        }
                        else if(8<=k && k<16) {
                            board[y][x]=2;
                        }
                        else {
                            board[y][x]=Math.abs(random.nextInt() % 3) + 3; // 3, 4, or 5
                        }

                    }
                    else if (refillMode == 1) {
                        // Mode 1 is not random: starting from 4 it places 4, 5, 3, 4 and so on.
                        board[y][x] = nextKind;

                        if(nextKind >= 5){
                            nextKind = 3;
                        }
                        else {
                            nextKind++;
                        }

                    }
                    else if (refillMode == 2) {

                        // Mode 2 draws a fresh k and widens kind 1 to k from 1 to 17. Kind 2 keeps
                        // 8 values (18 to 25), leaving 74 for kinds 3 to 5.
                        k = Math.abs(random.nextInt() % 99) + 1;

                        if(k < 18) {
                            board[y][x]=1;
                        }
                        else if(18<=k && k<26) {
                            board[y][x]=2;
                        }
                        else {
                            board[y][x]=Math.abs(random.nextInt() % 3) + 3; // 3, 4, or 5
                        }

                    }


                }

            }
        }

    }



    /**
     * The Flood fill is the core computation process that is responsible of grouping like items together. Each node should be
     * invoked with the intial position first and continued to be expanded to surrounding blocks
     * @param board
     * @param xOrigin
     * @param yOrigin
     * @param originalValue
     * @param replaceValue
     */
    public void floodFill(int[][] board, int xOrigin, int yOrigin, int originalValue, int replaceValue) {

        // recursive flood fill

        if(yOrigin > 0 && Math.abs(board[yOrigin-1][xOrigin]) == originalValue) {  // if not at the north edge

            // replace value
            if(board[yOrigin-1][xOrigin] > 0) { mergeCount++; }
            else if(board[yOrigin-1][xOrigin] < 0) { emptyCount++; }
            // Overwriting the cell before recursing stops it from matching again, and that is what
            // ends the recursion. replaceValue must therefore differ from originalValue in
            // absolute value, or the same cells are revisited without end.
            board[yOrigin-1][xOrigin] = replaceValue;
            // add coordiante to path
            path[pathLength][0] = xOrigin;
            // Each replaced cell adds one [x, y] row at pathLength, so a 6 by 6 board needs at
            // most the 36 rows.
            path[pathLength][1] = yOrigin-1;
            // increase path length
            pathLength++;
            // extend flood fill to north node
            if(inBounds(board, xOrigin, yOrigin-1)) { floodFill(board, xOrigin, yOrigin-1, originalValue, replaceValue); }

        }
        // The origin is never taken directly. It is replaced only when a filled neighbour finds it
        // matching in return: an origin of kind 3 with a 3 to its east first fills the east cell,
        // and that cell's west check then fills the origin.
        if(xOrigin != board.length-1  && Math.abs(board[yOrigin][xOrigin+1]) == originalValue )  { // if not at the east edge

            // replace value
            if(board[yOrigin][xOrigin+1] > 0) { mergeCount++; }
            else if(board[yOrigin][xOrigin+1] < 0) { emptyCount++; }
            board[yOrigin][xOrigin+1] = replaceValue;
            // add coordiante to path
            path[pathLength][0] = xOrigin+1;
            path[pathLength][1] = yOrigin;
            // increase path length
            pathLength++;
            // extend flood fill to east node
            if(inBounds(board, xOrigin+1, yOrigin)) { floodFill(board, xOrigin+1, yOrigin, originalValue, replaceValue); }

        }
        if(yOrigin != board.length-1 && Math.abs(board[yOrigin+1][xOrigin]) == originalValue ) {  // if not at the south edge

            // replace value
            if(board[yOrigin+1][xOrigin] > 0) { mergeCount++; }
            else if(board[yOrigin+1][xOrigin] < 0) { emptyCount++; }
            board[yOrigin+1][xOrigin] = replaceValue;
            // add coordiante to path
            path[pathLength][0] = xOrigin;
            path[pathLength][1] = yOrigin+1;
            // increase path length
            pathLength++;
            // extend flood fill to south node
            if(inBounds(board, xOrigin, yOrigin+1)) { floodFill(board, xOrigin, yOrigin+1, originalValue, replaceValue); }

        }
        if(xOrigin != 0 && Math.abs(board[yOrigin][xOrigin-1]) == originalValue) {  // if not at the west edge

            // replace value
            if(board[yOrigin][xOrigin-1] > 0) { mergeCount++; }
            else if(board[yOrigin][xOrigin-1] < 0) { emptyCount++; }
            board[yOrigin][xOrigin-1] = replaceValue;
            // add coordiante to path
            path[pathLength][0] = xOrigin-1;
            path[pathLength][1] = yOrigin;
            // increase path length
            pathLength++;
            // extend flood fill to west node
            if(inBounds(board, xOrigin-1, yOrigin)) { floodFill(board, xOrigin-1, yOrigin, originalValue, replaceValue); }

        }

    }

    /**
     * Treats the board as n by n, using its row count for both axes.
     */
    public boolean inBounds(int[][]board, int xInput, int yInput) {

        if(xInput < 0 || yInput < 0 || xInput > board.length-1|| yInput > board.length-1)  { return false; }

        return true;
    }


    /**
     * Finds the index of a negative cell among the negative cells of its row
     * @param board
     * @param xInput the X component of the initial matched position
     * @param yInput
     * @return the index, or -1 if the cell is not negative
     */
    public int negativeIndexInRow(int[][]board, int xInput, int yInput) {


        // Collects the columns of the row's negative cells from left to right and returns xInput's
        // position in that list. For the row [3, -2, -2, 0, -4, -4] with xInput 4, the result is
        // 2.
        int[] indexes = null;
        int counter = 0;
        if(board[yInput][xInput] >= 0) { return -1; }
        for(int j = 0; j < board[yInput].length; j++) {
            if(board[yInput][j] < 0) { counter++; }
        }
        indexes = new int[counter];
        int index = 0;
        for(int j = 0; j < board[yInput].length; j++) {
            if(board[yInput][j] < 0) { indexes[index] = j; index++; }
        }

        int mergedIndex = 0;
        for(int i = 0; i < indexes.length; i++) {

            if(indexes[i] == xInput) { mergedIndex = i; }


        }

        return mergedIndex;

    }

    /**
     * Works like negativeIndexInRow, but counts the negative cells down column xInput and returns
     * yInput's position among them.
     */
    public int negativeIndexInColumn(int[][]board, int xInput, int yInput) {

        int[] indexes = null;
        int counter = 0;
        if(board[yInput][xInput] >= 0) { return -1; }

        for(int i = 0; i < board.length; i++) {
            if(board[i][xInput] < 0) { counter++; }
        }
        indexes = new int[counter];
        int index = 0;
        for(int i = 0; i < board.length; i++) {
            if(board[i][xInput] < 0) { indexes[index] = i; index++; }
        }
        int mergedIndex = 0;
        for(int i = 0; i < indexes.length; i++) {

            if(indexes[i] == yInput) { mergedIndex = i; }

        }

        return mergedIndex;
    }

    /**
     * Returns the kind among 3, 4 and 5 that occurs most often among the four orthogonal
     * neighbours; kinds 1 and 2, empty cells and negative values are not counted.
     */
    public int dominantNeighbour(int[][]board, int xInput, int yInput) {

        int[] neighbours = new int[4];

        // north
        if(yInput != 0) {
            neighbours[0] = board[yInput-1][xInput];
        } else {
            // Off-board neighbours are stored as -1, which never equals 3, 4 or 5.
            neighbours[0] = -1;
        }
        // south
        if(yInput != board.length-1) {
            neighbours[1] = board[yInput+1][xInput];
        } else {
            neighbours[1] = -1;
        }
        // west
        if(xInput != 0) {
            neighbours[2] = board[yInput][xInput-1];
        } else {
            neighbours[2] = -1;
        }
        // east
        if(xInput != board[yInput].length-1) {

            neighbours[3] = board[yInput][xInput+1];

        } else {
            neighbours[3] = -1;
        }

        int trees = 0;
        int boulder = 0;
        int rocks = 0;
        for(int i = 0; i < neighbours.length; i++) {

            if(neighbours[i] == 3) trees++;
            if(neighbours[i] == 5) boulder++;
            if(neighbours[i] == 4) rocks++;

        }

        // Ties fall toward the later branch: neighbours 5, 4, 0, 0 give 4, and neighbours 4, 3, 0,
        // -1 or no counted kinds at all give 3. Neighbours 5, 5, 4, 3 give 5.
        if(boulder > rocks) {

            return (boulder > trees ? 5 : 3);
        } else {

            return (rocks > trees ? 4 : 3);

        }

    }

    public void clearBoard(int[][] board) {
        for(int i = 0; i < board.length; i++) {      // clear board
            // The row count also bounds the columns, so the board is treated as square.
            for(int j = 0; j < board.length; j++) {

                board[i][j]=0;
            }
        }
    }

    /**
     * Picks a window whose top-left cell is kind 3, 4 or 5 and whose other cells are positive,
     * then copies the top-left kind into the other three so a matching 2x2 square appears.
     */
    public void scrambleRandom(int[][] board) {

        System.out.println("===============");

        // i and j lie in 0 to 4, and the window reaches index 5, so the board needs at least six
        // rows and columns.
        int i = Math.abs(random.nextInt() % 5);
        int j = Math.abs(random.nextInt() % 5);

        if( (board[j][i] == 3 || board[j][i] == 5 || board[j][i] == 4) &&
            (board[j][i+1] > 0) &&
            (board[j+1][i] > 0) &&
            (board[j+1][i+1] > 0) &&
            (board[j][i] > 0)) {

            int temp = board[j][i];

            board[j+1][i+1] = temp;
            board[j+1][i] = temp;
            board[j][i+1] = temp;

        } else {
            // A failed pick retries by recursion with new random positions and prints the
            // separator again. The call returns only once a qualifying window exists and is hit.
            scrambleRandom(board);
        }
    }

}
