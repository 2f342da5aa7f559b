import static org.junit.Assert.fail;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts MainMidlet in MicroEmulator's headless host, once per test JVM (surefire forks one per
 * test class), and drives it with keys delivered on the emulator's event thread, as a player's.
 * Keys, paints and the checks made with onHost take turns on that thread, and the waits count
 * the frames the host paints, not time, so a slow machine only makes a test slower.
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;

    static GameCanvas canvas;
    static DisplayAccess display;
    static volatile int painted; // frames the host has painted

    static GameCanvas start() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MainMidlet"});
            canvas = MainMidlet.instance.canvas;
            display = MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess();
            try {
                java.lang.reflect.Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
                context.setAccessible(true);
                ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
                        .addDisplayRepaintListener(image -> painted++);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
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
        keyUntil(FIRE, () -> canvas.screenState != 7); // keys count once the mode panel has slid in
        waitFor(6);
        key(FIRE);
        long end = System.currentTimeMillis() + 60000;
        while (canvas.screenState != 2 && System.currentTimeMillis() < end) {
            if (!keyIf(FIRE, () -> canvas.screenState != 2 && canvas.screenState != 8 && canvas.screenState != 1)) {
                sleep(50);
            }
        }
        waitFor(2);
    }

    /** Presses the key until done holds, each press landing only while it does not yet. */
    static void keyUntil(int code, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            keyIf(code, () -> !done.getAsBoolean());
        }
    }

    /** Lets frames pass until done holds, within a bound; the caller's assertion follows. */
    static void framesUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            frames(1);
        }
    }

    /** Moves the board cursor with the arrow keys until it stands on cell {column, row}. */
    static void moveTo(int column, int row) {
        long end = System.currentTimeMillis() + 60000;
        while (stepTo(column, row)) {
            if (System.currentTimeMillis() > end) {
                fail("cursor did not reach " + column + "," + row);
            }
        }
    }

    /** One arrow key toward cell {column, row}; false, and no key, once the cursor stands there. */
    static boolean stepTo(int column, int row) {
        if (at(column, row)) {
            return false;
        }
        int[] at = GameCanvas.boardCursor.getCell();
        key(at[1] > row ? UP : at[1] < row ? DOWN : at[0] > column ? LEFT : RIGHT);
        return true;
    }

    static boolean at(int column, int row) {
        int[] cell = GameCanvas.boardCursor.getCell();
        return cell[0] == column && cell[1] == row;
    }

    /**
     * Taps the first soldier block (or small tile) of a still board: 5 is pressed only while the
     * cursor stands on one and the board is still. Where no block stands, a small tile is tapped
     * so that the board refills at random until one forms.
     */
    static void tap(GameCanvas game, boolean block) {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            settle(game);
            int[] cell = find(block);
            if (cell == null && block) {
                tap(game, false);
            } else if (cell != null) {
                moveTo(cell[0], cell[1]);
                if (keyIf(FIRE, () -> still(game) && holds(block, GameCanvas.boardCursor.getCell()))) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("no " + (block ? "block" : "small tile") + " to tap");
            }
        }
    }

    /** Waits until the board is still: its animation over, not turning, no cell empty or to merge. */
    static void settle(GameCanvas game) {
        long end = System.currentTimeMillis() + 60000;
        while (!onHost(() -> still(game))) {
            if (System.currentTimeMillis() > end) {
                fail("the board did not come to rest");
            }
            frames(1);
        }
    }

    /** Read between two frames: the next frame changes nothing on the board. */
    static boolean still(GameCanvas game) {
        int[][] grid = GameCanvas.gameData.grid;
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                if (grid[r][c] == 0 || grid[r][c] > 0 && GameCanvas.board.isSquareMatch(grid, c, r)) {
                    return false;
                }
            }
        }
        return game.cursor.currentFrame == 4 && ((Integer) get("mode")).intValue() == 0
                && Boolean.FALSE.equals(get("needsRefresh"));
    }

    /** The first soldier block (-1, -3, -4, -5) or small tile (2 to 5), as {column, row}. */
    static int[] find(boolean block) {
        int[][] grid = GameCanvas.gameData.grid;
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                if (holds(block, new int[] {c, r})) {
                    return new int[] {c, r};
                }
            }
        }
        return null;
    }

    static boolean holds(boolean block, int[] cell) {
        int v = GameCanvas.gameData.grid[cell[1]][cell[0]];
        return block ? v == -1 || v <= -3 : v >= 2;
    }

    /** Presses and releases a key, each held until the host has painted a frame after it. */
    static void key(int code) {
        display.keyPressed(code);
        release(code);
    }

    /** Holds a pressed key over two painted frames (the pause menu reads it inside paint), then lets go. */
    static void release(int code) {
        frames(2);
        display.keyReleased(code);
        frames(1);
    }

    /** Presses a key, as key does, only if ready holds on the event thread at that moment. */
    static boolean keyIf(int code, BooleanSupplier ready) {
        if (!onHost(() -> {
            boolean now = ready.getAsBoolean();
            if (now) {
                canvas.keyPressed(code);
            }
            return now;
        })) {
            return false;
        }
        release(code);
        return true;
    }

    /** Runs the check on the host's event thread, between two frames or keys. */
    static boolean onHost(BooleanSupplier check) {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        Display.getDisplay(MainMidlet.instance).callSerially(() -> done.complete(check.getAsBoolean()));
        try {
            return done.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the host has painted n more frames, while the MIDlet runs, within a bound. */
    static void frames(int n) {
        int until = painted + n;
        long end = System.currentTimeMillis() + 60000;
        while (painted < until && MIDletBridge.getCurrentMIDlet() == MainMidlet.instance
                && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** Waits for the game's own frames to bring it to this screen state, and that frame to end. */
    static void waitFor(int state) {
        long end = System.currentTimeMillis() + 60000;
        while (canvas.screenState != state) {
            if (System.currentTimeMillis() > end) {
                fail("expected screen " + state + ", still on " + canvas.screenState);
            }
            sleep(20);
        }
        frames(1); // the frame that changed the screen may still be running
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
