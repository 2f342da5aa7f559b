import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts MainMidlet in MicroEmulator's headless host, once per test JVM (surefire forks one per
 * test class), and drives it with keys delivered on the emulator's event thread, as a player's.
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;

    static GameCanvas canvas;
    static DisplayAccess display;

    static GameCanvas start() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MainMidlet"});
            canvas = MainMidlet.instance.canvas;
            display = MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess();
        }
        return canvas;
    }

    /** Sound off at the first question (the host has no audio), past the logo and title, to the menu. */
    static GameCanvas toMenu() {
        start();
        waitFor(23);
        key(RIGHT_SOFT);
        waitFor(0);
        key(FIRE);
        waitFor(4);
        return canvas;
    }

    /** From the main menu: New game, no tutorial, Versus highlighted on the mode screen. */
    static void toVersusMode() {
        key(FIRE);
        waitFor(7);
        key(RIGHT_SOFT);
        while (canvas.dialogChoice != 1) {
            key(RIGHT); // keys count once the panel has slid in
        }
    }

    /** From the main menu: New game, Story, the open chapter, then 5 through to the battle. */
    static void storyToBattle() {
        key(FIRE);
        waitFor(7);
        if (Boolean.TRUE.equals(get("popupOpen"))) {
            key(RIGHT_SOFT);
        }
        toStoryBattleFromModeSelect();
    }

    static void toStoryBattleFromModeSelect() {
        while (canvas.screenState == 7) {
            key(FIRE); // keys count once the mode panel has slid in
        }
        waitFor(6);
        key(FIRE);
        long end = System.currentTimeMillis() + 30000;
        while (canvas.screenState != 2 && System.currentTimeMillis() < end) {
            if (canvas.screenState != 8 && canvas.screenState != 1) {
                key(FIRE);
            }
            sleep(50);
        }
        waitFor(2);
    }

    /** Moves the board cursor with the arrow keys until it stands on cell {column, row}. */
    static void moveTo(int column, int row) {
        for (int i = 0; i < 30; i++) {
            int[] at = GameCanvas.currentScreen.getCell();
            if (at[0] == column && at[1] == row) {
                return;
            }
            key(at[1] > row ? UP : at[1] < row ? DOWN : at[0] > column ? LEFT : RIGHT);
        }
        fail("cursor did not reach " + column + "," + row);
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

    static void key(int code) {
        display.keyPressed(code);
        sleep(250); // held over a few 80 ms frames: the pause menu reads the key inside paint
        display.keyReleased(code);
        sleep(100);
    }

    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** Waits for the game's own frames to bring it to this screen state, and that frame to end. */
    static void waitFor(int state) {
        long end = System.currentTimeMillis() + 20000;
        while (canvas.screenState != state) {
            if (System.currentTimeMillis() > end) {
                fail("expected screen " + state + ", still on " + canvas.screenState);
            }
            sleep(20);
        }
        sleep(200); // the frame that changed the screen may still be running
    }

    /** A private field of the canvas, read as the screen shows it. */
    static Object get(String name) {
        try {
            java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
