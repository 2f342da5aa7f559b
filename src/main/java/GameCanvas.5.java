/*
 * Draws and advances the game's screens on a fixed 240x320 canvas: splash, title, mode, chapter
 * and hero selection, options, pause menu, pre-battle dialogue, team roster, battle results and a
 * staged loading screen. Each paint method renders its screen and also drives it, reading shared
 * fields such as selectIndex, menuIndex, life, chapter and stage plus the static keyCode and tick.
 * When its condition is met, it calls setStep to move on. The static gameData supplies the text
 * tables and loads or releases resource groups around each change of step. Progress, best times
 * and team members are stored through GameUtils save calls under fixed record names.
 */
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.gfx.anim.Sprite;

public class GameCanvas extends Canvas implements Runnable
{
    int score;
    /**
     * Entries equal to -1 get overlay frames from rows 7 and 8 on the hero select screen; the
     * first loop there walks the whole array, the second only its first eight entries.
     */
    int[] heroStatus;
    MusicPlayer musicPlayer;
    int stage;
    /**
     * Kept between 1 and 3 by paintChapterSelect; raised to chapter + 2 when a chapter's last
     * mission is cleared, then saved under "levellock0006".
     */
    int unlockedChapters;
    /**
     * Replaced with a new instance each time the splash ends, so timing starts over; its total
     * seconds become the time stored in a best-time record.
     */
    Stopwatch stopwatch;
    Image background;
    Sprite uiSprite;
    Sprite modeSprite;
    Sprite pauseSprite;
    Sprite optionsSprite;
    Sprite selectSprite;
    Sprite portraitSprite;
    Sprite splashSprite;
    Sprite heroSprite;
    Sprite resultSprite;
    Sprite teamSprite;
    Sprite loadingSprite;
    Sprite dialogSprite;
    /**
     * Chooses what paintLoading loads and which step follows (values 1 to 6), and which branch
     * paintBattleEnd runs (1 saves results, 2 ends the game).
     */
    int life;
    Image panelBackground;
    int modeIndex;
    PlayerAnimation playerAnimation;
    /**
     * Shared by every instance: hero names, skill texts, dialogues, mode descriptions, cursor
     * positions and the resource load/release calls.
     */
    static BattleScene gameData;
    static Cursor currentScreen;
    int timerState;
    int chapter;
    Vector objectList;
    /**
     * Read inside paint methods to confirm menu choices; -5 and 53 (Canvas.KEY_NUM5) both count as
     * confirm.
     */
    static int keyCode;
    Image titleImage;
    Image logoImage;
    Image cursorImage;
    Image pressKeyImage;
    Image arrowImage;
    Image yesImage;
    Image noImage;
    /**
     * Grows by 10 on every paintLoading call; each branch there tests it against 90 or 100 to
     * decide when loading is done.
     */
    int loadProgress;
    long lastTick;
    UnitStats playerUnit;
    UnitStats enemyUnit;
    /**
     * Frame counter used for blinking: the title prompt changes every 5 ticks and the dialogue
     * arrow jumps on one tick in three.
     */
    public static int tick;
    int blinkIndex;
    Cursor cursor;
    Animation animation;
    /**
     * Team members as UnitStats; only the first four are written to storage, and paintTeam shows
     * at most four.
     */
    Vector heroList;
    /**
     * Best-time list for the current chapter and stage, held to at most five entries after a
     * battle.
     */
    Vector records;
    DateInfo currentRecord;
    int menuIndex;
    int subIndex;
    int selectIndex;
    /**
     * Splash animation frame, advanced every 600 ms; the splash ends once it passes 3.
     */
    int splashFrame;
    int pageIndex;
    boolean soundOn;
    public Image menuImage;
    Image softKeyBar;
    Image hpImage;
    Image spImage;
    Image headerImage;
    Image frameImage;
    int dialogIndex;
    UnitStats heroUnit;
    /**
     * Highest unlocked mission in the chapter, counting from 1; compared with stage to decide
     * whether a win unlocks the next mission.
     */
    int unlockedMission;
    int teamIndex;
    /**
     * Vertical offset of scrolling description text; moves 2 per frame and is reset to 140 when
     * the scroll reports completion.
     */
    int scrollX;
    boolean gameFinished;
    private boolean newRecord;
    int recordRank;
    /**
     * Counts frames on the battle-end screen until the player animation plus 28 extra frames have
     * passed.
     */
    private int transitionTick;
    /**
     * Y position of the mode panel; paintModeSelect adds 30 per frame until it reaches 20, then
     * pins it at 30.
     */
    private int slideY;
    private boolean heroGained;
    private int auxValue;
    private Image overlayImage;
    private boolean chapterCleared;
    Image rightSoftKey;
    private int tutorialFlag;
    /**
     * Fixed 6x6 board of values 1 to 5 set when the tutorial loads.
     */
    private int[][] tutorialGrid;
    /**
     * 0 leads from the splash to step 2; the tutorial load sets 1; the pause menu sends modes 1
     * and 2 to step 32.
     */
    private int gameMode;
    /**
     * While true the mode screen shows the yes/no tutorial prompt, and the description scroll gets
     * false as its seventh argument.
     */
    private boolean askTutorial;
    public static final int STATE_MENU = 4;
    public static final int STATE_BATTLE = 11;
    public static final int STATE_SCORE = 23;
    public static final int STATE_HELP = 36;
    public static final int STATE_GUIDE = 37;
    /**
     * Width used to work out characters per line as 100 / charWidth; it must be between 1 and 100,
     * or that division throws or gives 0.
     */
    byte charWidth;
    byte lineSpacing;
    private boolean tutorialActive;

    /**
     * Shows the splash animation, timed by the wall clock, and when it finishes starts the stage
     * music, picks the next step by gameMode and starts a new stopwatch.
     */
    private void paintSplash(Graphics g)
    {
        g.drawImage(this.background, 0, 0, 0);
        this.splashSprite.paint(120, 160, 0, this.splashFrame, 0, g);

        // Frame changes depend on elapsed time, not on the paint rate: four advances take at least
        // 2.4 seconds however fast frames arrive.
        if ((System.currentTimeMillis() - this.lastTick) > 600L)
        {
            this.lastTick = System.currentTimeMillis();
            this.splashFrame++;
        }

        // Runs on the frame where splashFrame reaches 4; the step change ends the splash, so the
        // block does not run again.
        if (this.splashFrame > 3)
        {
            // The player is closed before the new MIDI is loaded, the same order used at every
            // music change in this class.
            if (this.soundOn)
            {
                this.musicPlayer.close();
                this.musicPlayer.loadMidi(GameUtils.getMusicPath(this.stage), -1);
                this.musicPlayer.play();
            }

            // Only mode 0 goes to step 2; any other mode goes to step 32 and sets tutorialFlag.
            if (this.gameMode == 0)
            {
                setStep(2);
            }
            else
            {
                setStep(32);
                this.tutorialFlag = 1;
            }

            this.stopwatch = new Stopwatch();
            // The stopwatch draws its digits with the same UI sprite sheet as the rest of the HUD.
            this.stopwatch.digitPainter = this.uiSprite;
        }
    }

    /**
     * Chapter selection: draws the chapter banner for the unlocked count, three leader portraits,
     * and the chosen leader's outlined name with a scrolling skill text.
     */
    private void paintChapterSelect(Graphics g)
    {
        g.drawImage(this.panelBackground, 0, 0, 0);

        // A stored value of 0 or 7, for example, is reset to 1, so only the first chapter is
        // shown.
        if (this.unlockedChapters < 1 || this.unlockedChapters > 3)
        {
            this.unlockedChapters = 1;
        }

        // The sprite row is unlockedChapters - 1 (rows 0 to 2) and the frame is the highlighted
        // chapter.
        if (this.unlockedChapters == 1)
        {
            this.selectSprite.paint(0, 0, 0, this.selectIndex, 0, g);
        }

        if (this.unlockedChapters == 2)
        {
            this.selectSprite.paint(0, 0, 1, this.selectIndex, 0, g);
        }

        if (this.unlockedChapters == 3)
        {
            this.selectSprite.paint(0, 0, 2, this.selectIndex, 0, g);
        }

        // Portrait frames 8, 0 and 4 are the same hero indices that the three cases below and
        // paintLoading use as chapter leaders.
        this.portraitSprite.paint(100, 20, 0, 8, 0, g);
        this.portraitSprite.paint(38, 125, 0, 0, 0, g);
        this.portraitSprite.paint(155, 125, 0, 4, 0, g);
        // Draws row 5 for the two chapters not selected: with selectIndex 2 these are (2+1)%3 = 0
        // and (2+2)%3 = 1.
        this.selectSprite.paint(0, 0, 5, (this.selectIndex + 1) % 3, 0, g);
        this.selectSprite.paint(0, 0, 5, (this.selectIndex + 2) % 3, 0, g);
        // Clip starts at y = 10, so scrolling text moving up is cut off before the top edge.
        g.setClip(0, 10, 240, 320);
        g.setColor(0);

        // outlined leader name, then the scrolling description
        switch (this.selectIndex)
        {
            case 0:
            {
                // Four black copies offset by one pixel in each direction, then a yellow copy in
                // the centre, give the name an outline.
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[8]).toString(), 41, 250, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[8]).toString(), 39, 250, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[8]).toString(), 40, 251, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[8]).toString(), 40, 249, 0);
                g.setColor(255, 222, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[8]).toString(), 40, 250, 0);
                // Lines needed for the text: with charWidth 12, 100 / 12 = 8 characters per line,
                // so a 30-character text needs 30 / 8 + 1 = 4 lines.
                int lines = GameCanvas.gameData.skillTexts[8].length() / (100 / this.charWidth) + 1;
                // The scroll start is scrollX + 80; a return of 1 is treated as the text having
                // scrolled fully through.
                int done = GameUtils.drawLowerCredits(GameCanvas.gameData.skillTexts[8],
                                                      this.charWidth, this.lineSpacing, this.scrollX + 80,
                                                      lines, g);
                this.scrollX -= 2;

                if (done == 1)
                {
                    // Restarting at 140 makes the description loop for as long as the chapter
                    // stays selected.
                    this.scrollX = 140;
                }

                break;
            }

            // Same drawing as case 0 for the leader at index 0.
            case 1:
            {
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[0]).toString(), 41, 250, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[0]).toString(), 39, 250, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[0]).toString(), 40, 251, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[0]).toString(), 40, 249, 0);
                g.setColor(255, 222, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[0]).toString(), 40, 250, 0);
                int lines = GameCanvas.gameData.skillTexts[0].length() / (100 / this.charWidth) + 1;
                int done = GameUtils.drawLowerCredits(GameCanvas.gameData.skillTexts[0],
                                                      this.charWidth, this.lineSpacing, this.scrollX + 80,
                                                      lines, g);
                this.scrollX -= 2;

                if (done == 1)
                {
                    this.scrollX = 140;
                }

                break;
            }

            // Same drawing as case 0 for the leader at index 4.
            case 2:
            {
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[4]).toString(), 41, 250, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[4]).toString(), 39, 250, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[4]).toString(), 40, 251, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[4]).toString(), 40, 249, 0);
                g.setColor(255, 222, 0);
                g.drawString(new StringBuffer().append("主帅：").append(GameCanvas.gameData.heroNames[4]).toString(), 40, 250, 0);
                int lines = GameCanvas.gameData.skillTexts[4].length() / (100 / this.charWidth) + 1;
                int done = GameUtils.drawLowerCredits(GameCanvas.gameData.skillTexts[4],
                                                      this.charWidth, this.lineSpacing, this.scrollX + 80,
                                                      lines, g);
                this.scrollX -= 2;

                if (done == 1)
                {
                    this.scrollX = 140;
                }

                break;
            }

            default:
                break;
        }

        // Clip is reset to the full screen before soft keys and the bottom bar are drawn.
        g.setClip(0, 0, 240, 320);
        this.paintSoftKeys(g);
        g.drawImage(this.softKeyBar, 0, 290, 0);
    }

    /**
     * Hero roster: twelve portraits in a 4x3 grid (frames 0 to 11), lock overlays, a selection
     * frame, the large figure of the selected hero and its info text.
     */
    private void paintHeroSelect(Graphics g)
    {
        g.drawImage(this.panelBackground, 0, 0, 0);
        this.selectSprite.paint(0, 0, 3, 0, 0, g);

        // hero portraits
        this.portraitSprite.paint(17, 20, 0, 0, 0, g);
        this.portraitSprite.paint(75, 20, 0, 1, 0, g);
        this.portraitSprite.paint(127, 20, 0, 2, 0, g);
        this.portraitSprite.paint(182, 20, 0, 3, 0, g);
        this.portraitSprite.paint(15, 93, 0, 4, 0, g);
        this.portraitSprite.paint(75, 93, 0, 5, 0, g);
        this.portraitSprite.paint(129, 93, 0, 6, 0, g);
        this.portraitSprite.paint(182, 93, 0, 7, 0, g);
        this.portraitSprite.paint(15, 170, 0, 8, 0, g);
        this.portraitSprite.paint(75, 170, 0, 9, 0, g);
        this.portraitSprite.paint(127, 170, 0, 10, 0, g);
        this.portraitSprite.paint(182, 170, 0, 11, 0, g);

        // Overlays are drawn before the selection frame in this loop and after it in the next, so
        // row 8 covers the cursor for locked heroes among the first eight.
        for (int idx = 0; idx < this.heroStatus.length; ++idx)
        {
            if (this.heroStatus[idx] == -1)
            {
                this.selectSprite.paint(0, 0, 7, idx, 0, g);
            }
        }

        this.selectSprite.paint(0, 0, 4, this.selectIndex, 0, g);

        for (int idx = 0; idx < 8; ++idx)
        {
            if (this.heroStatus[idx] == -1)
            {
                this.selectSprite.paint(0, 0, 8, idx, 0, g);
            }
        }

        // Indices 0, 1, 4, 5, 8 and 9 draw at x = 120 untransformed, 2 draws at x = 10, and every
        // other index draws at x = 120 with transform argument 2.
        if (this.selectIndex == 0 || this.selectIndex == 1 || this.selectIndex == 4 || this.selectIndex == 5 || this.selectIndex == 8 || this.selectIndex == 9)
        {
            this.heroSprite.paint(120, 100, 0, this.selectIndex, 0, g);
        }
        else if (this.selectIndex == 2)
        {
            this.heroSprite.paint(10, 100, 0, this.selectIndex, 0, g);
        }
        else
        {
            this.heroSprite.paint(120, 100, 0, this.selectIndex, 2, g);
        }

        g.setClip(0, 0, 240, 320);
        // -1 sets all RGB bits, so the info text is drawn in white.
        g.setColor(-1);
        this.paintHeroInfo(this.selectIndex, g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.softKeyBar, 0, 290, 0);
        this.paintSoftKeys(g);
    }

    /**
     * Options screen: the highlighted entry's frame, a sound on/off overlay when entry 2 is
     * selected, and two decorative hero figures.
     */
    private void paintOptions(Graphics g)
    {
        g.drawImage(this.menuImage, 0, 0, 0);
        this.optionsSprite.paint(57, 20, 0, this.menuIndex, 0, g);

        // Overlay frame 1 when sound is on, 2 when it is off.
        if (this.menuIndex == 2)
        {
            int offset = 0;
            int soundFrame;

            if (this.soundOn)
            {
                soundFrame = 1;
            }
            else
            {
                soundFrame = 2;
            }

            this.optionsSprite.paint(57, -10, soundFrame, 0, 0, g);
        }

        this.heroSprite.paint(140, 180, 0, 6, 0, g);
        this.heroSprite.paint(90, 190, 0, 0, 2, g);
    }

    /**
     * Pause menu: draws the frozen timer and the highlighted entry, and acts on a confirm key for
     * the selected entry during this paint.
     */
    private void paintPauseMenu(Graphics g)
    {
        g.drawImage(this.background, 0, 0, 0);
        this.stopwatch.updateTimer(g, this.timerState);
        this.pauseSprite.paint(10, 10, 0, this.menuIndex, 0, g);

        switch (this.menuIndex)
        {
            case 0:
                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                {
                    // Resume: releases resource group 2 and adds the current pause offset to
                    // totalPaused before the step changes.
                    GameCanvas.gameData.releaseResources(2);
                    this.stopwatch.totalPaused += this.stopwatch.pauseOffset;

                    // If loading fails, the stack trace is printed and play resumes; an image left
                    // null makes this check load it again on the next resume.
                    if (this.hpImage == null || this.spImage == null)
                    {
                        try
                        {
                            this.hpImage = Image.createImage("/hp.png");
                            this.spImage = Image.createImage("/sp.png");
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Modes 1 and 2 return to step 32; every other mode returns to step 2.
                    if (this.gameMode != 1 && this.gameMode != 2)
                    {
                        setStep(2);
                    }
                    else
                    {
                        setStep(32);
                    }
                }

                break;

            case 1:
            {
                int offset = 0;
                int soundFrame;

                if (this.soundOn)
                {
                    soundFrame = 1;
                }
                else
                {
                    soundFrame = 2;
                }

                // Sound entry: frame 1 shows sound on, frame 2 off; this case only draws.
                this.pauseSprite.paint(10, 10, soundFrame, 0, 0, g);
                break;
            }

            case 2:
                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                {
                    // Entries 2 and 3 both load stage group 3 and differ only in their next step,
                    // 35 or 33.
                    GameCanvas.gameData.loadStage(3);
                    setStep(35);
                }

                break;

            case 3:
                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                {
                    GameCanvas.gameData.loadStage(3);
                    setStep(33);
                }

                break;

            case 4:
                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                {
                    // Goes to step 37, the value of STATE_GUIDE.
                    setStep(37);
                }

                break;

            case 5:
                if (GameCanvas.keyCode == -5 || GameCanvas.keyCode == 53)
                {
                    this.setStep(-2);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Title screen: background, logo anchored at its top centre (17 is HCENTER | TOP), a cursor at
     * one of four positions, and a blinking prompt.
     */
    private void paintTitle(Graphics g)
    {
        g.drawImage(this.titleImage, 0, 0, 0);
        g.drawImage(this.logoImage, 120, 205, 17);
        // The cursor uses blinkIndex from the previous frame, because the index is recomputed just
        // after this draw.
        g.drawImage(this.cursorImage, GameCanvas.gameData.cursorPositions[this.blinkIndex][0],
                    GameCanvas.gameData.cursorPositions[this.blinkIndex][1], 0);
        // tick / 5 % 4 cycles 0 to 3, changing every 5 ticks; tick 23 gives 4 % 4 = 0.
        this.blinkIndex = this.blinkIndex > 3 ? 0 : GameCanvas.tick / 5 % 4;

        // Even indices show the prompt, so it is visible for 5 ticks and hidden for the next 5.
        if (this.blinkIndex % 2 == 0)
        {
            g.drawImage(this.pressKeyImage, 90, 260, 0);
        }
    }

    /**
     * Mode screen: the mode panel slides down 30 pixels per frame; once it is in place the mode
     * description scrolls and the tutorial prompt may appear.
     */
    private void paintModeSelect(Graphics g)
    {
        g.drawImage(this.panelBackground, 0, 0, 0);
        this.modeSprite.paint(5, this.slideY, 2, 0, 0, g);
        this.modeSprite.paint(5, this.slideY, this.modeIndex, 0, 0, g);

        // From -250 (set by paintLoading) the panel needs 9 steps to reach 20, is drawn once at
        // 20, and stays at 30 from then on.
        if (this.slideY >= 20)
        {
            this.slideY = 30;
            g.setClip(0, 0, 240, 320);
            g.setColor(-1);

            if (this.modeIndex == 0)
            {
                // Both modes use the same text box; only the description string differs.
                GameUtils.drawBlockTextScroll(GameCanvas.gameData.dramaModeDesc,
                                              30, 300, 210, 250, -2, !this.askTutorial, true, g);
            }
            else
            {
                GameUtils.drawBlockTextScroll(GameCanvas.gameData.battleModeDesc,
                                              30, 300, 210, 250, -2, !this.askTutorial, true, g);
            }

            g.drawImage(this.softKeyBar, 0, 290, 0);
            // Right-aligns the right soft key by subtracting its width from the screen width.
            g.drawImage(this.rightSoftKey, 240 - this.rightSoftKey.getWidth(), 290, 0);

            if (this.askTutorial)
            {
                this.dialogSprite.paint(15, 60, 0, 0, 0, g);
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                // Same outline technique as the other labels: four black offset copies under a
                // green centre copy.
                g.drawString("是否开启游戏教学?", 121, 120, 17);
                g.drawString("是否开启游戏教学?", 119, 120, 17);
                g.drawString("是否开启游戏教学?", 120, 121, 17);
                g.drawString("是否开启游戏教学?", 120, 119, 17);
                g.setColor(138, 255, 0);
                g.drawString("是否开启游戏教学?", 120, 120, 17);
                g.setColor(0);
                g.drawImage(this.yesImage, 30, 155, 0);
                g.drawImage(this.noImage, 185, 155, 0);
            }

            return;
        }
        else
        {
            this.slideY += 30;
        }
    }

    /**
     * Battle end: plays the result animation, then once it has run for its duration plus 28 frames
     * applies the outcome: new hero, mission unlocks, best times and saved team.
     */
    private void paintBattleEnd(Graphics g)
    {
        g.drawImage(this.background, 0, 0, 0);
        this.playerAnimation.paintStep(g, 3);

        // The outcome block runs on exactly one frame, after which transitionTick is reset to 0
        // for the next battle.
        if (this.transitionTick == this.playerAnimation.duration + 28)
        {
            if (this.soundOn)
            {
                this.musicPlayer.close();
                this.musicPlayer.loadMidi("/menu.mid", -1);
                this.musicPlayer.play();
            }

            if (this.life == 1)
            {
                // The defeated enemy joins only if valid for this chapter and no team member
                // already has its kind.
                if (UnitStats.isValidFor(this.chapter, this.enemyUnit) && !this.hasHotspot(this.enemyUnit.kind))
                {
                    this.heroGained = true;
                    this.heroList.addElement(this.enemyUnit);
                }

                // Each member's positive speedBonus drops by one per won battle and never goes
                // below 0.
                for (int idx = 0; idx < this.heroList.size(); ++idx)
                {
                    if (((UnitStats) this.heroList.elementAt(idx)).speedBonus > 0)
                    {
                        --((UnitStats) this.heroList.elementAt(idx)).speedBonus;
                    }
                }

                // Unlocks the next mission only when the newest mission was played:
                // unlockedMission 3 with stage 3 makes both 4 and saves them.
                if (this.unlockedMission < 8 && this.stage == this.unlockedMission)
                {
                    ++this.unlockedMission;
                    ++this.stage;
                    GameUtils.saveInt(this.unlockedMission, "missionlock0006");
                    GameUtils.saveInt(this.chapter, "level0006");
                }
                else if (this.unlockedMission > 8 || this.stage == this.unlockedMission)
                {
                    // If a later chapter is already unlocked, go to step 14; otherwise unlock the
                    // next one, e.g. chapter 0 sets unlockedChapters to 2.
                    if (this.chapter < this.unlockedChapters - 1)
                    {
                        setStep(14);
                    }
                    else if (this.chapter <= 2)
                    {
                        this.unlockedChapters = this.chapter + 2;
                        GameUtils.saveInt(this.unlockedChapters, "levellock0006");
                        GameCanvas.gameData.releaseResources(1);
                        GameUtils.saveInt(this.unlockedMission, "missionlock0006");
                        GameUtils.saveInt(this.chapter, "level0006");
                        this.chapterCleared = true;
                        this.pageIndex = 1;
                        GameCanvas.gameData.loadStage(4);
                        GameCanvas.gameData.loadStage(8);
                        setStep(13);
                        // Reset in memory only after the old value was saved above.
                        this.unlockedMission = 1;
                    }
                }

                this.currentRecord = new DateInfo();
                // Lower seconds rank higher; the time is cast to int for storage.
                this.currentRecord.spare = (int) this.stopwatch.getTotalSeconds();
                Vector saved = GameUtils.loadRecords(this.chapter, this.stage);

                if (saved != null)
                {
                    // Rank is the first stored time slower than the new one: stored 40, 55 and 70
                    // with a new 50 gives rank 1; if none is slower, recordRank stays 100.
                    for (int idx = 0; idx < saved.size(); ++idx)
                    {
                        DateInfo record = (DateInfo) saved.elementAt(idx);

                        if (this.currentRecord.spare < record.spare)
                        {
                            this.newRecord = true;
                            this.recordRank = idx;
                            break;
                        }

                        this.recordRank = 100;
                    }

                    // A time that beat nothing is appended to the in-memory list and still counts
                    // as a record while the list holds five or fewer entries.
                    if (!this.newRecord)
                    {
                        this.records.addElement(this.currentRecord);

                        if (this.records.size() <= 5)
                        {
                            this.newRecord = true;
                            this.recordRank = this.records.size() - 1;
                        }
                    }

                    // Only the entry at index 5 is removed, so the list returns to five when a
                    // single entry was added.
                    if (this.records.size() > 5)
                    {
                        this.records.removeElementAt(5);
                    }

                    GameUtils.saveRecord(this.currentRecord, this.chapter, this.stage);

                    // store up to four team members, -1 for empty slots
                    for (int idx = 0; idx < 4; ++idx)
                    {
                        if (this.heroList.size() >= idx + 1)
                        {
                            UnitStats unit = (UnitStats) this.heroList.elementAt(idx);
                            GameUtils.saveTwoInts(unit.kind, unit.speedBonus, idx);
                        }
                        else
                        {
                            GameUtils.saveTwoInts(-1, -1, idx);
                        }
                    }
                }
                else
                {
                    // With no stored list the new time is first, at rank 0.
                    this.newRecord = true;
                    this.recordRank = 0;
                    this.records.addElement(this.currentRecord);
                    GameUtils.saveRecord(this.currentRecord, this.chapter, this.stage);
                }

                GameCanvas.gameData.loadStage(4);
                this.pageIndex = 1;
                // Reloads from storage after saving so the results screen shows the stored list.
                this.records = GameUtils.loadRecords(this.chapter, this.stage);
                setStep(13);
            }
            else if (this.life == 2)
            {
                // Outcome 2 marks the game finished and goes to step 27 instead of saving results.
                this.gameFinished = true;
                GameCanvas.gameData.releaseResources(1);
                GameCanvas.gameData.loadStage(4);
                setStep(27);
            }

            this.transitionTick = 0;
        }
        else
        {
            ++this.transitionTick;
        }
    }

    /**
     * Pre-battle dialogue: draws the current line for chapter, stage - 1 and dialogIndex, with the
     * speaker's portrait and name plate; stage must be at least 1.
     */
    private void paintDialog(Graphics g)
    {
        g.drawImage(this.background, 0, 0, 0);
        this.dialogSprite.paint(15, 50, 0, 0, 0, g);
        this.uiSprite.paint(15, 50, 11, 1, 0, g);
        g.setClip(0, 0, 240, 320);

        // The arrow jumps between two positions, sitting at (210, 40) on one tick in three.
        if (GameCanvas.tick % 3 == 0)
        {
            g.drawImage(this.arrowImage, 210, 40, 0);
        }
        else
        {
            g.drawImage(this.arrowImage, 205, 45, 0);
        }

        g.setColor(0);
        GameUtils.drawTwoLines(GameCanvas.gameData.dialogues[this.chapter][this.stage - 1][this.dialogIndex],
                               this.charWidth, this.lineSpacing,
                               g, 40, 106, 80);

        // the speaker's first character tells whether our leader or the enemy talks
        switch (this.chapter)
        {
            case 0:
                // Each line must be non-empty for charAt(0); a match puts the team leader on the
                // left at x = 0, otherwise the enemy is drawn at x = 130.
                if (GameCanvas.gameData.dialogues[this.chapter][this.stage - 1][this.dialogIndex].charAt(0) == '曹')
                {
                    this.heroSprite.paint(0, 180, 0, this.heroUnit.kind, 0, g);
                    this.uiSprite.paint(111, 190, 7, this.heroUnit.kind, 0, g);
                }
                else
                {
                    this.heroSprite.paint(130, 180, 0, this.enemyUnit.kind, 0, g);
                    this.uiSprite.paint(111, 190, 7, this.enemyUnit.kind, 0, g);
                }

                break;

            case 1:
                if (GameCanvas.gameData.dialogues[this.chapter][this.stage - 1][this.dialogIndex].charAt(0) == '刘')
                {
                    this.heroSprite.paint(0, 180, 0, this.heroUnit.kind, 0, g);
                    this.uiSprite.paint(111, 190, 7, this.heroUnit.kind, 0, g);
                }
                else
                {
                    this.heroSprite.paint(130, 180, 0, this.enemyUnit.kind, 0, g);
                    this.uiSprite.paint(111, 190, 7, this.enemyUnit.kind, 0, g);
                }

                break;

            case 2:
                if (GameCanvas.gameData.dialogues[this.chapter][this.stage - 1][this.dialogIndex].charAt(0) == '孙')
                {
                    this.heroSprite.paint(0, 180, 0, this.heroUnit.kind, 0, g);
                    this.uiSprite.paint(111, 190, 7, this.heroUnit.kind, 0, g);
                }
                else
                {
                    this.heroSprite.paint(130, 180, 0, this.enemyUnit.kind, 0, g);
                    this.uiSprite.paint(111, 190, 7, this.enemyUnit.kind, 0, g);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Team screen before a mission: mission and stage markers, up to four member slots 50 pixels
     * apart, and the highlighted member's name and skill text.
     */
    private void paintTeam(Graphics g)
    {
        this.resultSprite.paint(0, 0, 0, 0, 0, g);
        // Result rows 1 and 2 take frames unlockedMission - 1 and stage.
        this.resultSprite.paint(0, 0, 1, this.unlockedMission - 1, 0, g);
        this.resultSprite.paint(0, 0, 2, this.stage, 0, g);
        this.teamSprite.paint(30, 80, 3, 0, 0, g);

        if (this.heroList.size() >= 1)
        {
            this.teamSprite.paint(190, 60, 0, 0, 0, g);
            this.teamSprite.paint(190, 60, 2, ((UnitStats) this.heroList.elementAt(0)).kind, 0, g);
        }

        if (this.heroList.size() >= 2)
        {
            this.teamSprite.paint(190, 110, 0, 0, 0, g);
            this.teamSprite.paint(190, 110, 2, ((UnitStats) this.heroList.elementAt(1)).kind, 0, g);
        }

        if (this.heroList.size() >= 3)
        {
            this.teamSprite.paint(190, 160, 0, 0, 0, g);
            this.teamSprite.paint(190, 160, 2, ((UnitStats) this.heroList.elementAt(2)).kind, 0, g);
        }

        if (this.heroList.size() >= 4)
        {
            this.teamSprite.paint(190, 210, 0, 0, 0, g);
            this.teamSprite.paint(190, 210, 2, ((UnitStats) this.heroList.elementAt(3)).kind, 0, g);
        }

        this.teamSprite.paint(0, 0, 1, this.teamIndex, 0, g);
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.softKeyBar, 0, 290, 0);
        g.setColor(0);
        // teamIndex must be below heroList.size(), or elementAt throws
        // ArrayIndexOutOfBoundsException.
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind], 41, 120, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind], 39, 120, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind], 40, 121, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind], 40, 119, 0);
        g.drawString("本方武将:", 41, 100, 0);
        g.drawString("本方武将:", 39, 100, 0);
        g.drawString("本方武将:", 40, 101, 0);
        g.drawString("本方武将:", 40, 99, 0);
        g.setColor(138, 255, 0);
        g.drawString("本方武将:", 40, 100, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind], 40, 120, 0);
        g.setColor(0);
        // Same line count formula as chapter select; this scroll starts at scrollX - 80 and uses
        // drawCreditsScroll.
        int lines = GameCanvas.gameData.skillTexts[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind].length() / (100 / this.charWidth) + 1;
        int finished = GameUtils.drawCreditsScroll(GameCanvas.gameData.skillTexts[((UnitStats) this.heroList.elementAt(this.teamIndex)).kind], this.charWidth, this.lineSpacing, this.scrollX - 80, lines, g);
        this.scrollX -= 2;

        if (finished == 1)
        {
            this.scrollX = 140;
        }

        g.setClip(0, 0, 240, 320);
        g.drawImage(this.headerImage, 35, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.frameImage, 18, -10, 0);
        this.paintSoftKeys(g);
    }

    /**
     * Loading screen that loads resources in ten-percent steps for the job chosen by life, then
     * sets up the next screen and changes step.
     */
    private void paintLoading(Graphics g)
    {
        loadingSprite.paint(120, 160, 1, 0, 0, g);
        loadingSprite.paint(120, 160, 0, tick, 0, g);
        // Bar frame is the tens digit minus one: loadProgress 50 shows frame 4.
        loadingSprite.paint(135, 195, 2, (loadProgress / 10) - 1, 0, g);

        if (life == 1)
        {
            // Each call loads the chunk for the current progress, so reaching 100 takes 11 calls
            // (0, 10, ... 100).
            gameData.loadResources(1, loadProgress);

            if (loadProgress >= 100)
            {
                // Chapters 0, 1 and 2 get leaders 8, 0 and 4; for any other chapter heroUnit keeps
                // its earlier value.
                switch (chapter)
                {
                    case 0:
                        heroUnit = new UnitStats(8);
                        break;

                    case 1:
                        heroUnit = new UnitStats(0);
                        break;

                    case 2:
                        heroUnit = new UnitStats(4);
                        break;

                    default:
                        break;
                }

                if (!hasHotspot(heroUnit.kind))
                {
                    heroList.addElement(heroUnit);
                }

                // A first mission goes to step 16; later missions go straight to step 14.
                if (unlockedMission == 1)
                {
                    setStep(16);
                }
                else
                {
                    setStep(14);
                }

                GameCanvas.gameData.releaseResources(5);
            }
        }
        else if (life == 2)
        {
            GameCanvas.gameData.loadResources(1, loadProgress);

            if (loadProgress >= 100)
            {
                GameCanvas.gameData.releaseResources(5);
                // Resets the splash frame so the next splash animation starts from its beginning.
                splashFrame = -1;
                setStep(8);
            }
        }
        else if (life == 4)
        {
            // Jobs 3 and 4 only wait for progress 90 and load nothing here; job 4 goes to step 4,
            // the value of STATE_MENU, and re-creates state with reset and init.
            if (loadProgress >= 90)
            {
                gameData.releaseResources(5);
                GameCanvas.gameData.loadStage(3);
                setStep(4);
                reset();
                init();
            }
        }
        else if (life == 3)
        {
            if (loadProgress >= 90)
            {
                gameData.releaseResources(5);
                setStep(22);
            }
        }
        else if (life == 5)
        {
            GameCanvas.gameData.loadResources(1, loadProgress);

            if (loadProgress >= 100)
            {
                // Tutorial setup: a fixed board, mode 1, stage and chapter set to -2, hero 1
                // against an unmoving enemy 11, and the animation switched off.
                tutorialGrid = new int[][] {{3, 5, 3, 2, 1, 5}, {3, 2, 2, 4, 1, 2},
                    {3, 1, 4, 3, 5, 1}, {3, 3, 4, 4, 3, 1}, {4, 5, 5, 3, 2, 5},
                    {5, 5, 3, 5, 4, 4}
                };
                gameMode = 1;
                currentScreen.setCell(5, 4);
                cursor.painter = uiSprite;
                stage = -2;
                chapter = -2;
                gameData.releaseResources(5);
                gameData.loadStage(8);
                dialogIndex = 0;
                tutorialActive = true;
                setStep(32);
                playerUnit = new UnitStats(1);
                enemyUnit = new UnitStats(11);
                enemyUnit.moveSpeedPercent = 0;
                animation.active = 0;
            }
        }
        else if (life == 6 && loadProgress >= 100)
        {
            gameData.releaseResources(5);
            gameData.loadStage(0);
            selectIndex = 0;
            slideY = -250;
            setStep(7);
            score += 2000;
            GameUtils.saveInt(score, "score0006");
            GameUtils.saveInt(1, GameUtils.recordPrefixLearn);
            reset();
            init();

            if (soundOn)
            {
                musicPlayer.close();
                musicPlayer.loadMidi("/menu.mid", -1);
                musicPlayer.play();
            }
        }

        // Incremented after the checks, so each threshold is compared with the value from before
        // this frame's step.
        loadProgress += 10;
    }

}
