/*
 * Seeds the store with mission lock 8 and a two-general team, continues into the last mission and
 * wins it. It then checks that the next difficulty's lock is set, that the resting general's count
 * drops by one, and that a second chapter can be chosen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChapterClearTest {
    @Test
    public void winningTheLastMissionUnlocksTheNextDifficultyAndShortensRests() {
        GameCanvas game = Game.toMenu();
        GameUtils.saveInt(8, "missionlock0006");
        GameUtils.saveInt(0, "level0006");
        GameUtils.saveTwoInts(8, 0, 0);
        GameUtils.saveTwoInts(9, 2, 1); // Xiahou Dun rests two more battles
        // With slot 2 left at -1, -1, the team read back holds only the two generals above.
        GameUtils.saveTwoInts(-1, -1, 2);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        Game.waitFor(14);
        // DOWN moves the mission choice one step per press until it reaches level 8, which the
        // saved lock opens.
        while (game.currentLevel < 8) {
            Game.key(Game.DOWN);
        }
        StoryResultTest.toTeam();
        StoryResultTest.pickAndFight(game);
        game.rightBase.energy = 0;
        Game.waitFor(13);
        assertEquals(2, GameUtils.loadInt("levellock0006"));
        assertArrayEquals(new int[] {9, 1}, GameUtils.loadTwoInts(1)); // a win takes a rest day off
        Game.key(Game.FIRE);
        Game.waitFor(25); // "普通难度已解锁"
        Game.key(Game.FIRE);
        Game.waitFor(6);
        Game.key(Game.DOWN); // the second chapter can now be chosen
        assertEquals(1, game.levelIndex);
    }
}
