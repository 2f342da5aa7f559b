/*
 * The exit entry asks for confirmation first. Right soft declines and returns to menu screen 4,
 * then left soft confirms, after which the emulator's current MIDlet is no longer this game.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksFirstNoStaysYesEndsTheMidlet() {
        Game.toMenu();
        // UP from the first entry wraps to the last, which is exit.
        Game.keys(new int[] {Game.UP, Game.FIRE});
        Game.waitFor(31); // "确认退出"
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(4);
        Game.key(Game.FIRE);
        Game.waitFor(31);
        Game.key(Game.LEFT_SOFT);
        Game.sleep(500);
        assertNotSame(MainMidlet.instance, MIDletBridge.getCurrentMIDlet()); // the host is back on its launcher
    }
}
