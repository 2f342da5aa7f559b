/*
 * Paints the separate screens of a 240x320 game canvas: a twelve-cell general selection board,
 * enemy and command prompts, garrison and march map scenes, injury or capture results, a battle
 * results table and the game-over text. Each private draw method renders one whole screen from
 * shared fields such as focusIndex, unlockedRoles, the three UnitStats and the static gameData,
 * and most finish with drawScore and a footer or bottom bar image. Text gets an outline by being
 * drawn four times, shifted one pixel in each direction in one colour, and then once on top in
 * another. Some methods are also timed transitions. They count their own calls in idleTicks or
 * drawIndex, then load or release gameData resources and call setStep, so their timing depends on
 * how often they are painted.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.graphics.sprite.Sprite;

public class GameCanvas extends Canvas implements Runnable {
    public static final int FIRST_STATE = 1;
    public static final int SPECIAL_STATE = 23;

    Sprite barSprites;
    Sprite effectSprite;
    int currentLevel;
    /**
     * One entry per board cell. An entry of -1 marks a locked cell, which gets an overlay frame.
     * drawStage reads indexes 0 to 7 without a length check, so the array needs at least eight
     * entries.
     */
    int[] unlockedRoles;
    int difficulty2;
    Sprite coinSprite;
    static Monster controller;
    Sprite buttonSprite2;
    Image backgroundImage;
    Cursor currentScreen;
    int levelIndex;
    Image centerImage;
    int choice;
    int lives;
    PlayerAnimation cursor;
    UnitStats currentUnit;
    UnitStats leftBase;
    UnitStats rightBase;
    Sprite faceSprites;
    int bonusCount;
    Sprite backdropSprites;
    Sprite boardSprites;
    static BattleScene gameData;
    Image footerImage;
    Sprite buttonSprite;
    boolean soundOn;
    Image caseImage;
    Image bottomBar;
    /**
     * The draw methods here only read this counter, using it modulo 3 and 5 to pace the
     * march-scene animation.
     */
    public static int frameCounter;
    int counter;

    Sprite iconSprite;
    Image frameBottom;
    /**
     * Grows by one on every drawBattleResults call and is halved to pick the blinking cursor
     * frame, so each cursor frame stays for two paints.
     */
    int animFrame;
    /**
     * Row of battleRoster that gets the highlight marker; -1 means no marker is drawn.
     */
    int insertRank;
    boolean captured;
    Image yesImage;
    /**
     * Holds DateInfo records. Each element is cast without a check in drawBattleResults.
     */
    Vector battleRoster;
    Image noImage;
    Sprite digitSprite;
    MusicPlayer musicPlayer;
    Image arrowIconImage;
    Sprite charSprite;
    /**
     * Frame position inside board sequence 6 during the drawCommandSelect intro. Only that method
     * advances it, and nothing here resets it.
     */
    private int drawIndex;
    int attempts;
    private boolean popupOpen;
    /**
     * Paints counted while waiting on the cursor animation. The intro and stage-start screens
     * compare it with cursor.frameCount + 28.
     */
    private int idleTicks;
    private boolean isLoaded;
    /**
     * Scroll offset for the garrison skill text. It falls by 2 on each paint and goes back to 140
     * when the scroll reports it has finished.
     */
    int textX;
    /**
     * Selected board cell, 0 to 11. It picks the highlight frame, the button placement and the
     * message index.
     */
    int focusIndex;
    /**
     * Character width used to work out how many characters fit on a skill-text line. A value of 0
     * or above 100 makes the integer division in drawGarrison divide by zero.
     */
    byte charWidth;
    byte lineSpacing;

    /**
     * Draws the general selection board. The order matters: the case image and base frame come
     * first, then the twelve portraits in three rows of four, then the lock overlays, the focus
     * highlight, a second lock layer, and the button and message for the focused cell. Each layer
     * covers the ones before it.
     */
    private void drawStage(Graphics g) {
        g.drawImage(caseImage, 0, 0, 0);
        boardSprites.drawFrame(0, 0, 3, 0, 0, g);
        effectSprite.drawFrame(17, 20, 0, 0, 0, g);
        effectSprite.drawFrame(75, 20, 0, 1, 0, g);
        effectSprite.drawFrame(127, 20, 0, 2, 0, g);
        effectSprite.drawFrame(182, 20, 0, 3, 0, g);
        effectSprite.drawFrame(15, 93, 0, 4, 0, g);
        effectSprite.drawFrame(75, 93, 0, 5, 0, g);
        effectSprite.drawFrame(129, 93, 0, 6, 0, g);
        effectSprite.drawFrame(182, 93, 0, 7, 0, g);
        effectSprite.drawFrame(15, 170, 0, 8, 0, g);
        effectSprite.drawFrame(75, 170, 0, 9, 0, g);
        effectSprite.drawFrame(127, 170, 0, 10, 0, g);
        effectSprite.drawFrame(182, 170, 0, 11, 0, g);
        // First lock pass, drawn before the focus highlight so the highlight sits on top of locked
        // cells.
        for (int i = 0; i < unlockedRoles.length; i++) {
            if (unlockedRoles[i] == -1) {
                boardSprites.drawFrame(0, 0, 7, i, 0, g);
            }
        }
        boardSprites.drawFrame(0, 0, 4, focusIndex, 0, g);
        // Second lock pass from board sequence 8, drawn after the highlight. It is fixed at eight
        // cells, so only the first two rows get this top layer.
        for (int i = 0; i < 8; i++) {
            if (unlockedRoles[i] == -1) {
                boardSprites.drawFrame(0, 0, 8, i, 0, g);
            }
        }
        // Button placement by cell. Cells 0, 1, 4, 5, 8 and 9 use x 120 with last argument 0, cell
        // 2 uses x 10, and all other cells use x 120 with last argument 2. For example, focusIndex
        // 3 takes the final branch.
        if (focusIndex == 0 || focusIndex == 1 || focusIndex == 4 || focusIndex == 5 || focusIndex == 8 || focusIndex == 9) {
            buttonSprite2.drawFrame(120, 100, 0, focusIndex, 0, g);
        } else if (focusIndex == 2) {
            buttonSprite2.drawFrame(10, 100, 0, focusIndex, 0, g);
        } else {
            buttonSprite2.drawFrame(120, 100, 0, focusIndex, 2, g);
        }
        // Sets a full-screen clip before the white message text is drawn.
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        // Each case 0 to 11 passes its own index to drawMessage. A focusIndex outside that range
        // draws no message, but the rest of the screen still appears.
        switch (focusIndex) {
            case 0:
                drawMessage(0, g);
                break;
            case 1:
                drawMessage(1, g);
                break;
            case 2:
                drawMessage(2, g);
                break;
            case 3:
                drawMessage(3, g);
                break;
            case 4:
                drawMessage(4, g);
                break;
            case 5:
                drawMessage(5, g);
                break;
            case 6:
                drawMessage(6, g);
                break;
            case 7:
                drawMessage(7, g);
                break;
            case 8:
                drawMessage(8, g);
                break;
            case 9:
                drawMessage(9, g);
                break;
            case 10:
                drawMessage(10, g);
                break;
            case 11:
                drawMessage(11, g);
                break;

            default:
                break;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(footerImage, 0, 290, 0);
        drawScore(g);
    }

    /**
     * Draws the same board background, portraits, lock overlays and focus highlight as drawStage,
     * then a fixed prompt asking the player to pick the enemy's general. There is no button, no
     * per-cell message and no footer.
     */
    private void drawEnemySelect(Graphics g) {
        g.drawImage(caseImage, 0, 0, 0);
        boardSprites.drawFrame(0, 0, 3, 0, 0, g);
        effectSprite.drawFrame(17, 20, 0, 0, 0, g);
        effectSprite.drawFrame(75, 20, 0, 1, 0, g);
        effectSprite.drawFrame(127, 20, 0, 2, 0, g);
        effectSprite.drawFrame(182, 20, 0, 3, 0, g);
        effectSprite.drawFrame(15, 93, 0, 4, 0, g);
        effectSprite.drawFrame(75, 93, 0, 5, 0, g);
        effectSprite.drawFrame(129, 93, 0, 6, 0, g);
        effectSprite.drawFrame(182, 93, 0, 7, 0, g);
        effectSprite.drawFrame(15, 170, 0, 8, 0, g);
        effectSprite.drawFrame(75, 170, 0, 9, 0, g);
        effectSprite.drawFrame(127, 170, 0, 10, 0, g);
        effectSprite.drawFrame(182, 170, 0, 11, 0, g);
        for (int i = 0; i < unlockedRoles.length; i++) {
            if (unlockedRoles[i] == -1) {
                boardSprites.drawFrame(0, 0, 7, i, 0, g);
            }
        }
        boardSprites.drawFrame(0, 0, 4, focusIndex, 0, g);
        coinSprite.drawFrame(35, 90, 3, 0, 0, g);
        g.setClip(0, 0, 240, 320);
        // black outline: the text is drawn shifted one pixel in each direction first
        g.setColor(0);
        g.drawString("请选择敌方", 60 + 1, 130, Graphics.LEFT | Graphics.TOP);
        g.drawString("使用的武将", 60 + 1, 150, Graphics.LEFT | Graphics.TOP);
        g.drawString("请选择敌方", 60 - 1, 130, Graphics.LEFT | Graphics.TOP);
        g.drawString("使用的武将", 60 - 1, 150, Graphics.LEFT | Graphics.TOP);

        g.drawString("请选择敌方", 60, 130 + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("使用的武将", 60, 150 + 1, Graphics.LEFT | Graphics.TOP);

        g.drawString("请选择敌方", 60, 130 - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("使用的武将", 60, 150 - 1, Graphics.LEFT | Graphics.TOP);

        // White fill drawn last over the black outline. The colour goes back to black afterwards
        // for later drawing.
        g.setColor(16777215);
        g.drawString("请选择敌方", 60, 130, Graphics.LEFT | Graphics.TOP);
        g.drawString("使用的武将", 60, 150, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        drawScore(g);
    }

    /**
     * Each call either draws one frame of the board's intro sequence 6 or, once that sequence is
     * done, the full board with the prompt asking which general the player will use. For example,
     * with a five-frame sequence, the first four calls draw frames 0 to 3 with drawIndex going 0
     * to 4, and from then on the board is drawn. The footer appears in both cases.
     */
    private void drawCommandSelect(Graphics g) {
        g.drawImage(caseImage, 0, 0, 0);
        // The comparison uses length - 1, so the last frame of sequence 6 is never shown as an
        // intro step; the board replaces it.
        if (drawIndex >= boardSprites.sequences[6].length - 1) {
            boardSprites.drawFrame(0, 0, 3, 0, 0, g);
            effectSprite.drawFrame(17, 20, 0, 0, 0, g);
            effectSprite.drawFrame(75, 20, 0, 1, 0, g);
            effectSprite.drawFrame(127, 20, 0, 2, 0, g);
            effectSprite.drawFrame(182, 20, 0, 3, 0, g);
            effectSprite.drawFrame(15, 93, 0, 4, 0, g);
            effectSprite.drawFrame(75, 93, 0, 5, 0, g);
            effectSprite.drawFrame(129, 93, 0, 6, 0, g);
            effectSprite.drawFrame(182, 93, 0, 7, 0, g);
            effectSprite.drawFrame(15, 170, 0, 8, 0, g);
            effectSprite.drawFrame(75, 170, 0, 9, 0, g);
            effectSprite.drawFrame(127, 170, 0, 10, 0, g);
            effectSprite.drawFrame(182, 170, 0, 11, 0, g);
            for (int i = 0; i < unlockedRoles.length; i++) {
                if (unlockedRoles[i] == -1) {
                    boardSprites.drawFrame(0, 0, 7, i, 0, g);
                }
            }
            boardSprites.drawFrame(0, 0, 4, focusIndex, 0, g);
            coinSprite.drawFrame(35, 90, 3, 0, 0, g);
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.drawString("请选择您要", 60 + 1, 130, Graphics.LEFT | Graphics.TOP);
            g.drawString("使用的武将", 60 + 1, 150, Graphics.LEFT | Graphics.TOP);
            g.drawString("请选择您要", 60 - 1, 130, Graphics.LEFT | Graphics.TOP);
            g.drawString("使用的武将", 60 - 1, 150, Graphics.LEFT | Graphics.TOP);

            g.drawString("请选择您要", 60, 130 + 1, Graphics.LEFT | Graphics.TOP);
            g.drawString("使用的武将", 60, 150 + 1, Graphics.LEFT | Graphics.TOP);

            g.drawString("请选择您要", 60, 130 - 1, Graphics.LEFT | Graphics.TOP);
            g.drawString("使用的武将", 60, 150 - 1, Graphics.LEFT | Graphics.TOP);

            g.setColor(16777215);
            g.drawString("请选择您要", 60, 130, Graphics.LEFT | Graphics.TOP);
            g.drawString("使用的武将", 60, 150, Graphics.LEFT | Graphics.TOP);
            g.setColor(0);
            drawScore(g);
        } else {
            boardSprites.drawFrame(0, 0, 6, drawIndex, 0, g);
            // The counter moves forward only while the intro is playing, so it stops at length - 1
            // and the board stays on screen.
            drawIndex++;
        }
        g.drawImage(footerImage, 0, 290, 0);
    }

    /**
     * Shows the general garrisoned at rightBase: the map backdrop for difficulty2, a portrait, the
     * name under a label, and a scrolling skill description. difficulty2 is used as a 1-based
     * index into backdrop sequence 1.
     */
    private void drawGarrison(Graphics g) {
        backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        backdropSprites.drawFrame(0, 0, 1, difficulty2 - 1, 0, g);
        coinSprite.drawFrame(30, 80, 3, 0, 0, g);
        coinSprite.drawFrame(190, 60, 0, 0, 0, g);
        coinSprite.drawFrame(190, 60, 2, rightBase.heroId, 0, g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(centerImage, 35, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(frameBottom, 18, -10, 0);
        g.drawImage(footerImage, 0, 290, 0);
        g.setColor(0);
        // The hero name and the label are outlined in black together. Both are then filled in the
        // 16768512 colour set below.
        g.drawString(gameData.heroNames[rightBase.heroId], 40 + 1, 120, Graphics.LEFT | Graphics.TOP);
        g.drawString(gameData.heroNames[rightBase.heroId], 40 - 1, 120, Graphics.LEFT | Graphics.TOP);

        g.drawString(gameData.heroNames[rightBase.heroId], 40, 120 + 1, Graphics.LEFT | Graphics.TOP);

        g.drawString(gameData.heroNames[rightBase.heroId], 40, 120 - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("驻守武将：", 40 + 1, 100, Graphics.LEFT | Graphics.TOP);
        g.drawString("驻守武将：", 40 - 1, 100, Graphics.LEFT | Graphics.TOP);

        g.drawString("驻守武将：", 40, 100 + 1, Graphics.LEFT | Graphics.TOP);

        g.drawString("驻守武将：", 40, 100 - 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(16768512);
        g.drawString("驻守武将：", 40, 100, Graphics.LEFT | Graphics.TOP);
        g.drawString(gameData.heroNames[rightBase.heroId], 40, 120, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        // Estimated line count for the scroll. For example, with charWidth 12, 100 / 12 = 8
        // characters fit on a line, so a 30-character text gives 30 / 8 + 1 = 4 lines.
        int totalLines = (gameData.skillTexts[rightBase.heroId].length() / (100 / charWidth)) + 1;
        // The offset passed is textX - 80, so right after a reset to 140 the text starts at offset
        // 60. It then moves 2 units on each paint.
        int result = GameUtils.drawCreditsScroll(gameData.skillTexts[rightBase.heroId], charWidth, lineSpacing, textX - 80, totalLines, g);
        textX -= 2;
        // A return value of 1 restarts the scroll at its starting offset, so the skill text loops.
        if (result == 1) {
            textX = 140;
        }
        drawScore(g);
    }

    /**
     * Draws the game-over text and the prompt to confirm back to the main menu, centred on x 120.
     * Unlike the other screens, the outline is white and the fill is red. No background is drawn,
     * so whatever was painted before stays behind the text.
     */
    private void drawGameOver(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("游 戏 结 束！", 120 + 1, 160, Graphics.HCENTER | Graphics.TOP);
        g.drawString("游 戏 结 束！", 120 - 1, 160, Graphics.HCENTER | Graphics.TOP);
        g.drawString("游 戏 结 束！", 120, 160 + 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("游 戏 结 束！", 120, 160 - 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("按确认键返回主菜单", 120 + 1, 180, Graphics.HCENTER | Graphics.TOP);
        g.drawString("按确认键返回主菜单", 120 - 1, 180, Graphics.HCENTER | Graphics.TOP);
        g.drawString("按确认键返回主菜单", 120, 180 + 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("按确认键返回主菜单", 120, 180 - 1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(16711680);
        g.drawString("游 戏 结 束！", 120, 160, Graphics.HCENTER | Graphics.TOP);
        g.drawString("按确认键返回主菜单", 120, 180, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.drawImage(footerImage, 0, 290, 0);
    }

    /**
     * Reports how a battle ended on the map backdrop. A capture shows rightBase's hero as subdued,
     * but only when UnitStats.isValidFor accepts it for levelIndex. Otherwise leftBase's hero is
     * shown as injured. If captured is true but isValidFor rejects it, no message line is drawn.
     */
    private void drawInjuryResult(Graphics g) {
        backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        backdropSprites.drawFrame(0, 0, 1, difficulty2 - 1, 0, g);
        coinSprite.drawFrame(30, 80, 3, 0, 0, g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(centerImage, 35, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(frameBottom, 18, -10, 0);
        if (captured && UnitStats.isValidFor(levelIndex, rightBase)) {
            g.setColor(0);
            g.drawString(GameUtils.getHeroName(rightBase.heroId) + " 被降服", 70 + 1, 100, Graphics.LEFT | Graphics.TOP);
            g.drawString(GameUtils.getHeroName(rightBase.heroId) + " 被降服", 70 - 1, 100, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(rightBase.heroId) + " 被降服", 70, 100 + 1, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(rightBase.heroId) + " 被降服", 70, 100 - 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(16777215);
            g.drawString(GameUtils.getHeroName(rightBase.heroId) + " 被降服", 70, 100, Graphics.LEFT | Graphics.TOP);
            g.setColor(0);
        }
        if (!captured) {
            g.setColor(0);
            g.drawString(GameUtils.getHeroName(leftBase.heroId) + " 受伤了", 70 + 1, 100, Graphics.LEFT | Graphics.TOP);
            g.drawString(GameUtils.getHeroName(leftBase.heroId) + " 受伤了", 70 - 1, 100, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(leftBase.heroId) + " 受伤了", 70, 100 + 1, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(leftBase.heroId) + " 受伤了", 70, 100 - 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(16777215);
            g.drawString(GameUtils.getHeroName(leftBase.heroId) + " 受伤了", 70, 100, Graphics.LEFT | Graphics.TOP);
            g.setColor(0);
            // The rest period depends on whether the injured leftBase hero is the current unit: 2
            // days if so, 1 day otherwise. This matches the speedBonus of 2 or 1 that
            // drawStageStart sets under the same test.
            if (leftBase.heroId == currentUnit.heroId) {
                g.setColor(0);
                g.drawString("需要休息 2 天", 70 + 1, 120, Graphics.LEFT | Graphics.TOP);
                g.drawString("需要休息 2 天", 70 - 1, 120, Graphics.LEFT | Graphics.TOP);

                g.drawString("需要休息 2 天", 70, 120 + 1, Graphics.LEFT | Graphics.TOP);

                g.drawString("需要休息 2 天", 70, 120 - 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(16777215);
                g.drawString("需要休息 2 天", 70, 120, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
            } else {
                g.setColor(0);
                g.drawString("需要休息 1 天", 70 + 1, 120, Graphics.LEFT | Graphics.TOP);
                g.drawString("需要休息 1 天", 70 - 1, 120, Graphics.LEFT | Graphics.TOP);

                g.drawString("需要休息 1 天", 70, 120 + 1, Graphics.LEFT | Graphics.TOP);

                g.drawString("需要休息 1 天", 70, 120 - 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(16777215);
                g.drawString("需要休息 1 天", 70, 120, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
            }
        }
        drawScore(g);
    }

    /**
     * Draws the results table. The banner and the side of the result marker depend on captured:
     * the marker sits over rightBase's face at x 177 after a capture and over the current unit's
     * face at x 42 otherwise. Below come the two-option cursor, up to one row per battleRoster
     * record, the six-digit attempts count and an optional return-to-menu popup.
     */
    private void drawBattleResults(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        if (captured) {
            digitSprite.drawFrame(0, 20, 7, 0, 0, g);
            faceSprites.drawFrame(33, 35, 0, currentUnit.heroId, 0, g);
            faceSprites.drawFrame(170, 35, 0, rightBase.heroId, 0, g);
            digitSprite.drawFrame(177, 35, 8, 0, 0, g);
        } else {
            digitSprite.drawFrame(0, 20, 7, 1, 0, g);
            faceSprites.drawFrame(33, 35, 0, currentUnit.heroId, 0, g);
            faceSprites.drawFrame(170, 35, 0, rightBase.heroId, 0, g);
            digitSprite.drawFrame(42, 35, 8, 0, 0, g);
        }
        digitSprite.drawFrame(0, 20, 5, choice, 0, g);
        // choice 0 puts the blinking cursor at x 27, and any other value puts it at x 63.
        if (choice == 0) {
            digitSprite.drawFrame(27, 302, 0, animFrame / 2, 0, g);
        } else {
            digitSprite.drawFrame(63, 302, 0, animFrame / 2, 0, g);
        }
        animFrame++;
        if (battleRoster.size() != 0) {
            if (isLoaded && captured && insertRank != -1) {
                // The marker is drawn 20 pixels above its row, since rows start at y 110. For
                // insertRank 2 it lands at 90 + 54 = 144, next to the row at 164.
                digitSprite.drawFrame(17, 90 + (insertRank * 27), 6, 0, 0, g);
            }
            for (int i = 0; i < battleRoster.size(); i++) {
                DateInfo info = (DateInfo) battleRoster.elementAt(i);
                digitSprite.drawFrame(50, 110 + (i * 27), 1, i, 0, g);
                // spare is split into two two-digit fields by /60 and %60. For example, spare 135
                // shows as 02 and 15.
                GameUtils.drawTwoDigits(digitSprite, 3, 90, 110 + (i * 27), 10, info.spare / 60, g);
                GameUtils.drawTwoDigits(digitSprite, 3, 120, 110 + (i * 27), 10, info.spare % 60, g);
                digitSprite.drawFrame(110, 110 + (i * 27), 3, 10, 0, g);
                digitSprite.drawFrame(171, 110 + (i * 27), 2, 10, 0, g);
                digitSprite.drawFrame(195, 110 + (i * 27), 2, 10, 0, g);
                // Each date part is reduced modulo 60 before being drawn as two digits, so values
                // of 60 or more do not show as written.
                GameUtils.drawTwoDigits(digitSprite, 2, 155, 110 + (i * 27), 8, info.year % 60, g);
                GameUtils.drawTwoDigits(digitSprite, 2, 179, 110 + (i * 27), 8, info.month % 60, g);
                GameUtils.drawTwoDigits(digitSprite, 2, 203, 110 + (i * 27), 8, info.day % 60, g);
                // Drawn at a fixed position inside the loop, so it is repeated once per row but
                // appears as a single overlay.
                digitSprite.drawFrame(0, 20, 9, 0, 0, g);
            }
        }
        GameUtils.drawSixDigits(digitSprite, 4, 150, 260, 15, attempts, g);
        // The popup is drawn last so that it covers the table, with the yes and no images placed
        // under the question.
        if (popupOpen) {
            buttonSprite.drawFrame(15, 60, 0, 0, 0, g);
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.drawString("是否返回主菜单?", 120 + 1, 120, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是否返回主菜单?", 120 - 1, 120, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是否返回主菜单?", 120, 120 + 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是否返回主菜单?", 120, 120 - 1, Graphics.HCENTER | Graphics.TOP);
            g.setColor(9109248);
            g.drawString("是否返回主菜单?", 120, 120, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0);
            g.drawImage(yesImage, 30, 155, 0);
            g.drawImage(noImage, 185, 155, 0);
        }
    }

    /**
     * Plays cursor step 3 and, once exactly cursor.frameCount + 28 paints have passed, prepares
     * the game. It loads resource group 5, releases group 1, sets lives to 6, clears bonusCount
     * and switches to step 1. idleTicks is not reset here.
     */
    private void drawIntroPanel(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        cursor.paintStep(g, 3);
        // The test is an exact equality, so the transition happens on one paint only. If idleTicks
        // is already past the threshold when this screen begins, it never fires.
        if (idleTicks == (cursor.frameCount + 28)) {
            gameData.loadResources(5);
            gameData.releaseResources(1);
            lives = 6;
            bonusCount = 0;
            setStep(1);
        } else {
            idleTicks++;
        }
    }

    /**
     * Plays cursor step 4, then after the same cursor.frameCount + 28 wait resets attempts,
     * restarts the menu MIDI on a loop when sound is on, and branches on lives. With lives 1 it
     * loads battle records and goes to step 13. With lives 2 it clears captured and goes to step
     * 27. Any other value only resets idleTicks, so the wait starts again.
     */
    private void drawStageStart(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        cursor.paintStep(g, 4);
        if (idleTicks == (cursor.frameCount + 28)) {
            attempts = 0;
            if (soundOn) {
                // The player is stopped and closed before a new MIDI file is loaded, so the
                // previous track is released first.
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer.loadMidi("menu.mid", -1);
                musicPlayer.play();
            }
            if (lives == 1) {
                gameData.loadResources(4);
                choice = 1;
                // battleRoster is replaced here, before drawBattleResults reads it on step 13.
                battleRoster = GameUtils.loadRecords(levelIndex, currentLevel);
                if (leftBase.heroId == currentUnit.heroId) {
                    leftBase.speedBonus = 2;
                } else {
                    leftBase.speedBonus = 1;
                }
                setStep(13);
            } else if (lives == 2) {
                captured = false;
                choice = 1;
                attempts = 0;
                gameData.releaseResources(1);
                gameData.loadResources(4);
                setStep(27);
            }
            // Reset in every branch, so later screens that count idleTicks start again from zero.
            idleTicks = 0;
        } else {
            idleTicks++;
        }
    }

    /**
     * Shows the current unit's portrait and a scrolling introduction. Only heroes 0, 4 and 8 have
     * intro text, and they map to introLines 1, 2 and 0 respectively. Any other heroId draws the
     * portrait with no scrolling text.
     */
    private void drawGeneralPortrait(Graphics g) {
        backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(centerImage, 35, 0, 0);
        g.drawImage(frameBottom, 18, -10, 0);
        coinSprite.drawFrame(30, 80, 3, 0, 0, g);
        coinSprite.drawFrame(25, 60, 0, 0, 0, g);
        coinSprite.drawFrame(25, 60, 2, currentUnit.heroId, 0, g);
        coinSprite.drawFrame(-165, 0, 1, 0, 0, g);
        g.setClip(0, 0, 240, 320);
        switch (currentUnit.heroId) {
        case 0:
            GameUtils.drawBlockTextScroll(gameData.introLines[1], 60, 180, 190, 100, -2, true, true, g);
            break;
        case 4:
            GameUtils.drawBlockTextScroll(gameData.introLines[2], 60, 180, 190, 100, -2, true, true, g);
            break;
        case 8:
            GameUtils.drawBlockTextScroll(gameData.introLines[0], 60, 180, 190, 100, -2, true, true, g);
            break;
        }
        g.drawImage(bottomBar, 0, 290, 0);
        drawScore(g);
    }

    private void drawMarchScene(Graphics g) {
        backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        backdropSprites.drawFrame(0, 0, 1, difficulty2 - 1, 0, g);
        // The highlight shows on two out of every three frames, along with an arrow at +50, -20
        // from the cell. On the third frame there is no highlight and the arrow moves to +45, -15,
        // so it appears to bob. For example, frameCounter values 1 and 2 use the first branch and
        // 3 uses the second.
        if (frameCounter % 3 != 0) {
            backdropSprites.drawFrame(0, 0, 2, currentLevel, 0, g);
            g.setClip(0, 0, 240, 320);
            g.drawImage(arrowIconImage, gameData.cellPositions[currentLevel][0] + 50, gameData.cellPositions[currentLevel][1] - 20, 0);
        } else {
            g.setClip(0, 0, 240, 320);
            g.drawImage(arrowIconImage, gameData.cellPositions[currentLevel][0] + 45, gameData.cellPositions[currentLevel][1] - 15, 0);
        }
        // The cell animation cycles through frames 0 to 4 of sequence 3 at the position
        // gameData.cellPositions gives for currentLevel.
        backdropSprites.drawFrame(gameData.cellPositions[currentLevel][0], gameData.cellPositions[currentLevel][1], 3, frameCounter % 5, 0, g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(centerImage, 35, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(frameBottom, 18, -10, 0);
        g.drawImage(bottomBar, 0, 290, 0);
        drawScore(g);
    }
}
