/*
 * From launch, left soft at the sound question turns sound on. The logo screen 36 then leads to
 * the title, screen 0, where UP is ignored and key 53 opens the menu at entry 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundOnThenLogoAndTitleLeadToTheMainMenu() {
        GameCanvas game = Game.start();
        Game.waitFor(23);
        Game.key(Game.LEFT_SOFT);
        assertTrue(game.soundOn);
        Game.waitFor(36);
        Game.waitFor(0);
        Game.key(Game.UP); // only 5 or fire leave the title
        assertEquals(0, game.screenState);
        Game.key(53);
        Game.waitFor(4);
        assertEquals(0, game.menuIndex);
    }
}
