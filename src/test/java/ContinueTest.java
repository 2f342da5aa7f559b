/*
 * With nothing saved, Continue leaves the menu on screen 4. Once a mission lock, a level and two
 * team slots are written, it reaches screen 14 with those values loaded into the canvas.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueDoesNothingUntilACampaignIsSavedThenRestoresIt() {
        GameCanvas game = Game.toMenu();
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertEquals(4, game.screenState);

        GameUtils.saveInt(3, "missionlock0006");
        GameUtils.saveInt(1, "level0006");
        GameUtils.saveTwoInts(0, 0, 0);
        // The second number of a pair comes back as that general's restDays.
        GameUtils.saveTwoInts(1, 1, 1);
        GameUtils.saveTwoInts(-1, -1, 2);
        Game.key(Game.FIRE);
        Game.waitFor(14);
        assertEquals(3, game.unlockedMission);
        assertEquals(1, game.levelIndex);
        assertEquals(2, game.team.size());
        assertEquals(1, ((UnitStats) game.team.elementAt(1)).restDays);
    }
}
