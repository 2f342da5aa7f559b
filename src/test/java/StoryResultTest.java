import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryResultTest {
    @Test
    public void aWinSavesProgressAndRecruitsALossRestsTheGeneral() {
        GameCanvas game = Game.toMenu();
        Game.storyToBattle();
        Game.settle(game);
        int[] block = Game.find(true);
        if (block != null) {
            Game.moveTo(block[0], block[1]);
            Game.key(Game.FIRE);
        }
        int points = game.roundPoints;
        game.rightBase.energy = 0;
        Game.waitFor(12);
        Game.waitFor(13);
        assertEquals(2, GameUtils.loadInt("missionlock0006"));
        assertEquals(0, GameUtils.loadInt("level0006"));
        assertArrayEquals(new int[] {8, 0}, GameUtils.loadTwoInts(0)); // the commander, Cao Cao
        assertArrayEquals(new int[] {9, 0}, GameUtils.loadTwoInts(1)); // Xiahou Dun, beaten, joins
        assertArrayEquals(new int[] {-1, -1}, GameUtils.loadTwoInts(2));
        assertEquals(1, GameUtils.loadRecords(0, 1).size()); // the time is filed under mission 1
        assertEquals(0, GameUtils.loadRecords(0, 2).size());
        Game.key(Game.FIRE);
        assertEquals(points, GameUtils.loadInt("score0006"));
        Game.waitFor(17); // "被降服"
        Game.key(Game.FIRE);
        Game.waitFor(14);

        toTeam();
        pickAndFight(game);
        game.leftBase.energy = 0;
        Game.waitFor(11);
        Game.waitFor(13);
        assertEquals(0, game.roundPoints);
        assertEquals(2, game.leftBase.restDays); // the commander rests two battles
        Game.key(Game.FIRE);
        Game.waitFor(17); // "受伤了"
        Game.key(Game.FIRE);
        Game.waitFor(14);

        toTeam();
        Game.key(Game.FIRE); // the resting commander is refused
        assertEquals(15, game.screenState);
        Game.key(Game.DOWN);
        pickAndFight(game);
        assertEquals(9, game.leftBase.kind);
    }

    /** From the team pick: the highlighted general, the dialogue, the splash, to the battle. */
    static void pickAndFight(GameCanvas game) {
        Game.key(Game.FIRE);
        Game.waitFor(10);
        Game.keyUntil(Game.FIRE, () -> game.screenState != 10);
        Game.waitFor(2);
    }

    /** From the campaign map, through the briefing, to the team pick. */
    static void toTeam() {
        Game.key(Game.FIRE);
        Game.waitFor(19);
        Game.key(Game.FIRE);
        Game.waitFor(15);
    }
}
