/*
 * From a story battle, tests the pause menu: the sound toggle, resume, and a clock that leaves out
 * paused time. It also covers the resume screen after the host pauses the MIDlet, and both
 * confirms, return to menu and exit, whose "no" leads back to pause screen 5. Confirming return to
 * menu empties the team.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pauseMenuEntriesAndTheResumeScreenAfterAnInterruption() {
        GameCanvas game = Game.toMenu();
        Game.storyToBattle();
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(5);
        Game.keys(new int[] {Game.DOWN, Game.FIRE}); // sound
        assertTrue(game.soundOn);
        Game.key(Game.FIRE);
        assertFalse(game.soundOn);
        Game.keys(new int[] {Game.UP, Game.FIRE}); // resume
        Game.waitFor(2);
        Game.key(Game.LEFT_SOFT); // a second pause: the clock leaves out both
        Game.waitFor(5);
        Game.key(Game.FIRE);
        Game.waitFor(2);
        Stopwatch clock = game.clock;
        // Read on the host between frames. centiSec must be elapsed ms minus all pauses, over 10,
        // modulo 100. For example, 12345 ms minus 2300 ms paused gives 10045, so 1004 and centiSec
        // 4.
        assertTrue(Game.onHost(() -> clock.centiSec == (int) (clock.now - clock.startTime - clock.allPausedTime) / 10 % 100));

        // The host's pause call shows the resume screen with paused set.
        MIDletBridge.getMIDletAccess(MainMidlet.instance).pauseApp();
        assertEquals(Boolean.TRUE, Game.get("paused")); // "按5键继续"
        // Left soft does not leave the resume screen; only key 53, the '5' key, does.
        Game.key(Game.LEFT_SOFT);
        assertEquals(Boolean.TRUE, Game.get("paused"));
        Game.key(53);
        assertEquals(Boolean.FALSE, Game.get("paused"));
        assertEquals(2, game.screenState);

        Game.key(Game.LEFT_SOFT);
        Game.waitFor(5);
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE});
        Game.waitFor(37); // "确认返回主菜单?"
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(5);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        Game.waitFor(-2); // "确认退出"
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(5);
        Game.keys(new int[] {Game.UP, Game.FIRE});
        Game.waitFor(37);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(4);
        assertEquals(0, game.team.size());
    }
}
