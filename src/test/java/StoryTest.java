import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest {
    @Test
    public void newGameLeadsThroughChapterMapBriefingTeamAndDialogueToTheBattle() {
        GameCanvas game = Game.toMenu();
        Game.key(Game.FIRE);
        Game.waitFor(7);
        assertEquals(Boolean.TRUE, Game.get("popupOpen")); // the tutorial is offered on the first New game
        assertEquals(1, GameUtils.loadInt(GameUtils.learnStoreName));
        Game.key(Game.RIGHT_SOFT);
        Game.keyUntil(Game.FIRE, () -> game.screenState != 7);
        assertEquals(6, game.screenState);
        Game.key(Game.DOWN); // the second chapter is locked while "levellock0006" holds nothing
        assertEquals(0, game.levelIndex);
        Game.key(Game.FIRE);
        Game.waitFor(16); // the commander's intro before the first mission
        assertEquals(1, game.team.size());
        Game.key(Game.FIRE);
        Game.waitFor(14);
        Game.key(Game.FIRE);
        Game.waitFor(19);
        assertEquals(9, game.rightBase.kind); // mission 1 of the first chapter is held by Xiahou Dun
        Game.key(Game.FIRE);
        Game.waitFor(15);
        Game.key(Game.FIRE);
        Game.waitFor(10);
        Game.keyUntil(Game.FIRE, () -> game.screenState != 10);
        Game.waitFor(8);
        Game.waitFor(2);
        assertEquals(8, game.leftBase.kind);
    }
}
