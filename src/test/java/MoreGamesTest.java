/*
 * Opens the sixth menu entry, screen -3. FIRE keeps it there, and right soft returns to the menu.
 */
import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void theMoreGamesPageGoesBackWithTheRightSoftKey() {
        Game.toMenu();
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE});
        Game.waitFor(-3);
        Game.key(Game.FIRE);
        Game.waitFor(-3);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(4);
    }
}
