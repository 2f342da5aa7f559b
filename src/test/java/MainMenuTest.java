/*
 * The main menu wraps over seven entries: UP from 0 goes to 6 and DOWN goes back. FIRE on entry 2
 * flips sound each time and stays on menu screen 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void sevenEntriesWrapAndTheSoundEntryToggles() {
        GameCanvas game = Game.toMenu();
        // toMenu declines sound at the first question, so sound starts off.
        assertFalse(game.soundOn);
        Game.key(Game.UP);
        assertEquals(6, game.menuIndex);
        Game.key(Game.DOWN);
        assertEquals(0, game.menuIndex);
        Game.keys(new int[] {Game.DOWN, Game.DOWN});
        assertEquals(2, game.menuIndex);
        Game.key(Game.FIRE);
        assertTrue(game.soundOn);
        Game.key(Game.FIRE);
        assertFalse(game.soundOn);
        assertEquals(4, game.screenState);
    }
}
