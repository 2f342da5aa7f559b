/*
 * Full-screen MIDP canvas that is also the Runnable for its own worker thread, so one object holds
 * every game asset, counter and collection. The constructor builds the helper objects, restores
 * saved progress through GameUtils, loads images, measures the font and sets the Sprite viewport.
 * It starts a thread on itself only after all of that. Several fields are static, so the most
 * recently built canvas replaces the shared board, scene, cursor and high-score list.
 */
import game.engine.gfx.Resource;
import game.engine.gfx.Sprite;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Because it implements Runnable, the constructor can pass this object straight to a new Thread.
 */
public class GameCanvas extends Canvas implements Runnable{

    protected static final boolean debugMode = false;
	/**
	 * Banked points: roundScore is added here and saved under "score0006" when a round result is
	 * confirmed, and role purchases on steps 28 and 29 spend from it.
	 */
    int score;
    // ===== 游戏状态 =====
    /**
     * One entry per board cell. An entry of -1 marks a locked cell, which gets an overlay frame.
     * drawStage reads indexes 0 to 7 without a length check, so the array needs at least eight
     * entries.
     */
    /**
     * Entries equal to -1 get overlay frames from rows 7 and 8 on the hero select screen; the
     * first loop there walks the whole array, the second only its first eight entries.
     */
	/**
	 * One flag per purchasable role, indexed by focusIndex minus 4; a value of 1 marks the role as
	 * bought, and the whole array is saved under "unlockRole0006" after each purchase.
	 */
    int[] unlockedRoles;
    
    /**
     * Only touched on the win path, where it is closed, loaded with the win MIDI and started, and
     * only while soundOn is true.
     */
	/**
	 * On resume, states 36, 23, 4, 0 and 7 replace this with a new MusicPlayer, while states 12,
	 * 18, 2 and 8 reuse the current instance.
	 */
    MusicPlayer musicPlayer;
    Random random;
	/**
	 * Mission number within a stage, kept between 1 and 8 by the mission list; it picks the
	 * opponent and, minus one, indexes the story pages.
	 */
    int currentLevel; 
    
    /**
     * Kept between 1 and 3 by paintChapterSelect; raised to chapter + 2 when a chapter's last
     * mission is cleared, then saved under "levellock0006".
     */
	/**
	 * Count of open stages, loaded from storage with 1 as the default when nothing is saved; stage
	 * index 1 needs at least 2 and stage index 2 at least 3.
	 */
    int difficulty;
    
    /**
     * Supplies the seconds stamp stored in pickup.takenSecond when a pickup fires, and draws the
     * on-screen timer through updateTimer.
     */
	/**
	 * getTotalSeconds is split into minutes and seconds on the record panel.
	 */
    /**
     * Replaced with a new instance each time the splash ends, so timing starts over; its total
     * seconds become the time stored in a best-time record.
     */
    Stopwatch clock;
    
    Image backgroundImage;
    /**
     * Draws the left portrait, the right portrait picked by rightBase.kind, and the six-digit
     * score.
     */
    Sprite charSprite;
    Sprite barSprites;
    Sprite enemySprite;
    Sprite animSprite;
    Sprite boardSprites;
    Sprite effectSprite;
    /**
     * Draws the HUD frames and both gauge animations; the right side passes 2 as the last
     * drawFrame argument where the left side passes 0.
     */
    Sprite cursorSprite;
    Sprite iconSprite;
    Sprite buttonSprite2;
    Sprite backdropSprites;
    Sprite coinSprite;
    Sprite digitSprite;
    Sprite bannerSprite;
    Sprite faceSprites;
    Sprite buttonSprite;
    
    /**
     * Chooses what paintLoading loads and which step follows (values 1 to 6), and which branch
     * paintBattleEnd runs (1 saves results, 2 ends the game).
     */
	/**
	 * Scene number for the loading step; it is always set before setStep(1) so that screen knows
	 * where to go next.
	 */
    int lives;

  
    Image caseImage;

    
    
    Image scoreRectImage;

	/**
	 * Left/right answer on the mode dialog of step 7: 0 leads to stage selection (step 6), 1 to
	 * the fight-role setup (step 22).
	 */
    int dialogChoice;

	
    /**
     * These statics belong to the class, not to one canvas, and the constructor reassigns them
     * each time it runs.
     */
    /**
     * Board logic applied to grid: painting, tile generation, empty counting, scrambling,
     * rotation, refilling and flood fill.
     */
   /**
    * Static so that the static buildPathSpawns can flood-fill through it. Its static
    * offsetX/offsetY decide where paintBoard draws.
    */
    /**
     * Created in init(); static, so the board, cursor and scene are shared by all instances.
     */
    static BoardGame board;
    
    /**
     * Board animation whose currentFrame reaching 4 marks a finished clear, which makes the end of
     * the battle block refill the board.
     */
    PlayerAnimation cursor;
 
    
    /**
     * Source of the tutorial lines, the per-cell sprite for clear animations, the warning text and
     * item spawning.
     */
	/**
	 * Static; supplies the gameIntro and controlsHelp strings shown when the help scroll is fully
	 * open.
	 */
    /**
     * Shared by every instance: hero names, skill texts, dialogues, mode descriptions, cursor
     * positions and the resource load/release calls.
     */
    static BattleScene gameData;
    /**
     * The player's selected cell; its pixel position is recomputed from the grid after each
     * rotation finishes.
     */
    // ===== 素材 =====
   /**
    * getCell() returns column at index 0 and row at index 1, because grids here are read as
    * map[row][column].
    */
    static Cursor boardCursor;

	/**
	 * Current screen number; keyPressed switches on it and setStep replaces it.
	 */
    int screenState;
    
	/**
	 * Selected stage, 0 to 2. It chooses the player unit and opponent table on step 14 and the
	 * story text set on step 10.
	 */
    int levelIndex;
    
    
    /**
     * Last monster spawned for the left side by a board clear in step 12.
     */
	/**
	 * Last Monster built from a link; each one is also appended to attackQueue, so this field only
	 * keeps a handle to the newest.
	 */
    Monster attack;
  
    
    Monster controller;

 
    /**
     * Monsters that move left; reaching x below 40 charges the left gauge.
     */
   /**
    * Units handled as the right base's side. One that passes x < 40 damages leftBase. attackQueue
    * holds the opposite side, whose units damage rightBase past x 200.
    */
	/**
	 * attackQueue receives every attack created by a key press, while activeAttacks is only
	 * touched here to restart its timing when a board-clearing tile is used.
	 */
    Vector activeAttacks;
    /**
     * Monsters that move right; reaching x above 200 drains the right energy bar.
     */
    Vector attackQueue;

	/**
	 * While true, paint draws only the pause overlay and returns early.
	 */
    private boolean paused;

    /**
     * Static; paint reads it to end the pause, and accepts either -5 or KEY_NUM5.
     */
    /**
     * Read inside paint methods to confirm menu choices; -5 and 53 (Canvas.KEY_NUM5) both count as
     * confirm.
     */
	/**
	 * Last key received. It is stored before the pause check, so it is recorded even while paused,
	 * and some menu branches overwrite it with -5 to normalise confirm presses.
	 */
    /**
     * Set to 0 whenever a key is released; static, so all instances share it.
     */
    static int keyCode;
    
    
    final long duration = 80L; 
    
    Image screenBackImage;
    Image screenFrontImage;
    Image bottomBar;
    Image yesOrNoImage;
    Image arrowImage;
    Image blinkImage;
    Image arrowIconImage;
    Image frameImage8;
    Image frameImage9;
    Image yesImage;
    Image noImage;
    /**
     * Backgrounds drawn behind health numbers: rect1Image for attackQueue entries, rect2Image
     * for activeAttacks entries.
     */
    Image rect1Image;
    Image rect2Image;

    /**
     * 0 leads from the splash to step 2; the tutorial load sets 1; the pause menu sends modes 1
     * and 2 to step 32.
     */
    int battleMode;

    long lastTickTime;

    /**
     * Count of flood-fill clears, passed to calcDamage so later clears can scale differently.
     */
	/**
	 * Chain counter passed to Monster.calcDamage. Each link adds one, while lifting any positive
	 * tile other than 1 sets it to -1, so the next link counts as 0.
	 */
    int attackCount;
    
    /**
     * Left side state: energy is the current bar value capped by maxEnergy, timer is the gauge
     * value capped by cooldown, and level is 0 while the gauge fills and 1 or 2 while its
     * full-gauge animation plays.
     */
	/**
	 * The kind value of each side selects the portrait frame in faceSprites on the record panel.
	 */
	/**
	 * Player-side unit. Links add to its timer, and its level and roleType scale the attacks and
	 * effects they produce.
	 */
    UnitStats leftBase;
    /**
     * Right side state with the same meaning of energy, maxEnergy, timer, cooldown and level as
     * leftBase.
     */
	/**
	 * Opposing unit; its moveSpeedPercent scales the timer gain from each link, and step 13 checks
	 * it against the stage with UnitStats.isValidFor.
	 */
    UnitStats rightBase;
    

    /**
     * Shared frame count; its parity alternates gauge frames and frameCounter % 4 < 2 makes the
     * hint cell blink two frames on, two off.
     */
	/**
	 * frameCounter % 3 == 0 moves the arrow icon between two positions, so it bobs as the counter
	 * runs.
	 */
    /**
     * The draw methods here only read this counter, using it modulo 3 and 5 to pace the
     * march-scene animation.
     */
    /**
     * Frame counter used for blinking: the title prompt changes every 5 ticks and the dialogue
     * arrow jumps on one tick in three.
     */
   /**
    * Read as frameCounter % 2 to switch between two frames of the special-attack overlay.
    */
    /**
     * Counts loop passes in run() and is zeroed by reset(); drawText uses it modulo 3 to make the
     * arrow icon jump.
     */
    public static int frameCounter;
    int animFrame2;
    Effect playerEffect;
	/**
	 * Hint highlight on the board; setCell(-10, -10) moves it off the board so nothing is
	 * highlighted.
	 */
    Cursor hintCursor;
	/**
	 * Pickup on the field: while active is 1 the first monster overlapping it fires the effect
	 * chosen by loopStart, then it is disarmed.
	 */
   /**
    * Bonus pickup: active 1 means it can be collected, takenSecond stores the second it was
    * taken, and loopStart is the chosen bonus 1 to 6, or 0 while none is chosen.
    */
    Animation pickup;
    /**
     * Effects drawn each frame; kind 0 restores energy, kind 1 adds gauge, kind 2 knocks down
     * monsters it touches, kind 3 absorbs monster health up to its limit.
     */
   /**
    * Left base's timed effects. enemyEffects holds the right base's effects, which are handled the
    * same way but mirrored.
    */
    Vector effects;
    /**
     * Only pruned with Effect.removeFinished in this method.
     */
    Vector enemyEffects;
    /**
     * Team members as UnitStats; only the first four are written to storage, and paintTeam shows
     * at most four.
     */
    Vector team;
    /**
     * Holds DateInfo records. Each element is cast without a check in drawBattleResults.
     */
    /**
     * Best-time list for the current chapter and stage, held to at most five entries after a
     * battle.
     */
    Vector battleRoster;
    DateInfo newScore;
    int bossHealth;
    
    int counter;
    /**
     * Frame index in boardSprites sequence 4 that highlights the selected role slot.
     */
    /**
     * Selected board cell, 0 to 11. It picks the highlight frame, the button placement and the
     * message index.
     */
    int focusIndex;
    /**
     * Splash animation frame, advanced every 600 ms; the splash ends once it passes 3.
     */
    int splashFrame;
    /**
     * Raised by one on each record-panel repaint; the cursor uses animFrame/2, so its frame
     * changes every second repaint.
     */
    /**
     * Grows by one on every drawBattleResults call and is halved to pick the blinking cursor
     * frame, so each cursor frame stays for two paints.
     */
    int animFrame;
	/**
	 * On the record panel, 0 puts the cursor at x 27 and any other value puts it at x 63; it is
	 * also the frame drawn from sequence 5.
	 */
	/**
	 * Left/right answer on result screens: 0 is the left option and 1 the right one.
	 */
    int choice;
    boolean soundOn;
    public Image logoImage;
    Image footerImage;
    Image menuImage;
 
    /**
     * Energy bar image, shown through a clip rectangle whose width follows the energy value.
     */
    Image barImage;
   
    /**
     * Gauge fill image, shown through a clip rectangle whose width follows the gauge timer.
     */
    Image gaugeImage;
    Image centerImage;
    Image frameBottom;

	/**
	 * Page counter for story text on step 10 and for tutorial hints while active is set.
	 */
    int pageIndex;

    /**
     * Per-cell clear animations; moveType 2 and 4 step them and drop each one at frame 4.
     */
	/**
	 * Highlight animations, one per cell touched by a link or a full clear.
	 */
    Vector flashes;

    /**
     * This static list is replaced with an empty Vector on each construction, so earlier entries
     * are not carried over.
     */
    /**
     * Overlay animations stepped with paintStep(g, 9) and dropped once tick reaches lastFrame.
     */
   /**
    * Marker animations queued by buildPathSpawns. drawFrame removes each one once its posY reaches
    * lastFrame.
    */
    static Vector markers;

    /**
     * Column index of the cell animated in moveType 1 and 3.
     */
   /**
    * Column of the board cell used by the moveType animations, paired with cellRow as the row. The
    * grid is indexed grid[cellRow][cellColumn].
    */
	/**
	 * Board cell of the tile last lifted. It is recorded together with moveType so the lift can be
	 * animated from the right place.
	 */
    int cellColumn;

    /**
     * Row index of the cell animated in moveType 1 and 3.
     */
    int cellRow;

    /**
     * Which board animation runs: 1 plays state 6 at one cell, 2 and 4 play the per-cell clears in
     * flashes, 3 replaces one tile when its animation ends, 0 none.
     */
	/**
	 * Kind of the last board action: 1 lifts a tile, 2 is a link, 3 lifts a type-1 tile and 4
	 * clears the whole board.
	 */
    int moveType;

    UnitStats currentUnit;

    /**
     * Highest unlocked mission in the chapter, counting from 1; compared with stage to decide
     * whether a win unlocks the next mission.
     */
	/**
	 * Highest mission number that may be started from step 19; 8 opens every mission of the stage.
	 */
    int unlockedMission;

    int killCount;

    /**
     * Scroll offset for the garrison skill text. It falls by 2 on each paint and goes back to 140
     * when the scroll reports it has finished.
     */
    /**
     * Vertical offset of scrolling description text; moves 2 per frame and is reset to 140 when
     * the scroll reports completion.
     */
   /**
    * Scroll position of the skill text in drawMessage. It loses 2 per call and is reset to 140
    * when a pass of the text ends.
    */
	/**
	 * Reset to 140 whenever a selection changes, so text drawn from it restarts from that
	 * position.
	 */
    int textY;

   /**
    * Set false when the left base runs out of energy and true when the right base does.
    */
    boolean won;

    /**
     * Score shown by drawSixDigits; step 12 adds points for each flood-fill clear.
     */
	/**
	 * Points earned in the current round, added to score only when the result screen is confirmed.
	 */
    int roundPoints;
    
    /**
     * Frames spent in the left full-gauge animation; the frame shown is leftSpecialTick /
     * leftBase.delay and it resets once past 10 * leftBase.delay + 1.
     */
   /**
    * Frame counter for the left special-attack animation. rightSpecialTick plays the same role for
    * the right side.
    */
    int leftSpecialTick;

	private boolean isLoaded;

    /**
     * Row of battleRoster that gets the highlight marker; -1 means no marker is drawn.
     */
	int insertRank;

    /**
     * Paints counted while waiting on the cursor animation. The intro and stage-start screens
     * compare it with cursor.frameCount + 28.
     */
    /**
     * Counts frames on the battle-end screen until the player animation plus 28 extra frames have
     * passed.
     */
	private int idleTicks;

    /**
     * Y position of the mode panel; paintModeSelect adds 30 per frame until it reaches 20, then
     * pins it at 30.
     */
	/**
	 * Slide-in offset of the mode menu. It is set to -250 on entry, and step 7 ignores keys until
	 * it reaches 20.
	 */
	private int limitY = -250;

	private boolean fadeOut;

    /**
     * Board drawing mode: 0 draws the board directly, 2 animates a clockwise turn, 1 the
     * counter-clockwise branch.
     */
   /**
    * 0 draws the live board, 2 runs a clockwise rotation animation and 1 runs a counter-clockwise
    * one.
    */
	/**
	 * Board input mode. Only 0 accepts cursor and pick keys in play; '*' sets 1 together with
	 * animStep 360, and '#' sets 2.
	 */
	private int mode;

    /**
     * Value passed to GameUtils.rotateImage during a rotation; mode 2 raises it by 12 per frame
     * and finishes at 72.
     */
	private int animStep;

    /**
     * 210x210 snapshot of the board, made on the first frame of a rotation and set back to null
     * when the rotation ends.
     */
   /**
    * 210x210 off-screen snapshot of the board, used only while a rotation animates. It is set back
    * to null when the rotation ends, so the next rotation takes a fresh snapshot.
    */
	private Image buffer;

    /**
     * Frames spent in the right full-gauge animation, used like leftSpecialTick on the left.
     */
	private int rightSpecialTick;

   /**
    * Keeps the kind-7 regeneration to one step per qualifying second, even though many frames fall
    * inside that second; the left base uses clickLatch, the right base rightClickLatch.
    */
	private boolean clickLatch, rightClickLatch;

    /**
     * One-shot permission to scramble a board with no empty cells; cleared the first time it is
     * used.
     */
	private boolean needsRefresh;

    /**
     * Frame position inside board sequence 6 during the drawCommandSelect intro. Only that method
     * advances it, and nothing here resets it.
     */
	/**
	 * Frame counter of the scene on step 22; keys are accepted there only once it reaches the last
	 * frame of sceneSprite.frames[6].
	 */
	private int sceneFrame;

	private int jumpPower;

	/**
	 * 0 selects frame 0 of buttonSprite sequence 1, and any other value selects frame 1.
	 */
	/**
	 * Yes/no on the confirm dialogs: 0 accepts and 1 declines.
	 */
	private int choiceBit;

	/**
	 * One-shot flag. When set, confirming a won round goes to step 25 once and then clears it.
	 */
	private boolean bonusPending;

	Image scoreImage;
    Image learnImage;
    
    
     
    private Sprite figureSprite;
   
    
    /**
     * Tutorial step number; 0 shows only the opening message, any higher value also draws the
     * battle.
     */
	/**
	 * Position in the scripted tutorial. Most numbered steps wait for one target cell, and picking
	 * any other cell sets wrongMove.
	 */
    /**
     * Zeroed in init() and raised each time drawText finishes its lines.
     */
    private int tutorialStep;
    /**
     * Board cells indexed grid[row][column]; a negative selected cell starts a flood fill in step
     * 12, and -1 also clears the whole board.
     */
    /**
     * Fixed 6x6 board of values 1 to 5 set when the tutorial loads.
     */
	/**
	 * Board used by the tutorial in place of gameData.grid, indexed [row][column] like the play
	 * grid.
	 */
    private int[][] grid;

    /**
     * When true the warning text is drawn over everything else at the end of the frame.
     */
	/**
	 * Set after a wrong tutorial pick; until a select key clears it, every other key is swallowed.
	 */
	private boolean wrongMove;
	
	
	
    /**
     * The state that drawHelpScroll passes to setStep once the closing animation ends; it must be
     * set before exitFlag is raised.
     */
	/**
	 * Screen that step 33 returns to when -7 is pressed.
	 */
    /**
     * Holds the step that was current before the last setStep call.
     */
	private int nextScreen;

    /**
     * Passed to every fillEmpty call in the refill; step 17 sets it to 2.
     */
	private int refillMode;

	

    /**
     * While true the mode screen shows the yes/no tutorial prompt, and the description scroll gets
     * false as its seventh argument.
     */
	/**
	 * Whether a popup overlays the current screen. While it is open, steps 7 and 13 handle only
	 * the popup's keys.
	 */
	private boolean popupOpen;

	

	/**
	 * Frame of animSprite sequence 5 for the opening scroll; it rises by one per repaint until the
	 * last frame.
	 */
	private int scrollIndex;

	

	/**
	 * Frame of animSprite sequence 6 for the closing scroll.
	 */
	private int fadeStep;

	/**
	 * While set, the help scroll plays its closing animation instead of showing the text.
	 */
	/**
	 * Set when leaving the step 33 and step 35 screens.
	 */
    private boolean exitFlag;

    
  
    
	/**
	 * Draws states -3, -2, 31, 36 and 23.
	 */
    private LogoScreen screen;
    
    
   /**
    * Scratch copy of the grid. It exists only while buildPathSpawns runs, so floodFill can work on
    * it without changing the caller's grid.
    */
    private static int[][]levelMap;

	
	Image shopImage;

	private String helpText = "发行商:^星河互动^网络集团^版本:V1.0^客服电话^0000-00000000^客服邮箱:^support@mail.example^^星河互动为指点三国软件著作权人^星河互动公司授权星河互动公司在中国大陆从事本游戏的商业运营^星河互动同时负责处理本游戏运营的相关客户服务及技术支持";

	// device key codes
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	/**
	 * These two values are the character codes of '*' and '#', unlike the negative game-key codes
	 * above.
	 */
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	// screen size
	public static final int SCREEN_WIDTH = 240;
	/**
	 * The same 240 by 320 size is passed to LogoScreen and to the Sprite viewport, so both use one
	 * screen rectangle.
	 */
	public static final int SCREEN_HEIGHT = 320;

	public static final int STEP_MINUS_2 = -2;
	public static final int STEP_MINUS_3 = -3;
	public static final int STEP_0 = 0;
	public static final int STEP_1 = 1;
	public static final int STEP_2 = 2;
	public static final int STEP_3 = 3;
	public static final int STEP_4 = 4;
	public static final int STEP_5 = 5;
	public static final int STEP_6 = 6;
	public static final int STEP_9 = 9;
	public static final int STEP_8 = 8;
	public static final int STEP_7 = 7;
	public static final int STEP_10 = 10;
	public static final int STEP_11 = 11;
	public static final int STEP_12 = 12;
	public static final int STEP_13 = 13;
	public static final int STEP_14 = 14;
	public static final int STEP_15 = 15;
	public static final int STEP_16 = 16;
	public static final int STEP_17 = 17;
	public static final int STEP_18 = 18;
	public static final int STEP_19 = 19;
	public static final int STEP_20 = 20;
	public static final int STEP_21 = 21;
	public static final int STEP_22 = 22;
	public static final int STEP_23 = 23;
	public static final int STEP_24 = 24;
	public static final int STEP_25 = 25;
	public static final int STEP_26 = 26;
	public static final int STEP_27 = 27;
	public static final int STEP_28 = 28;
	public static final int STEP_29 = 29;
	public static final int STEP_30 = 30;
	public static final int STEP_31 = 31;
	public static final int STEP_32 = 32;
	public static final int STEP_33 = 33;
	public static final int STEP_34 = 34;
	public static final int STEP_35 = 35;
	public static final int STEP_36 = 36;
	public static final int STEP_37 = 37;

	Font font;
    /**
     * Character width used to work out how many characters fit on a skill-text line. A value of 0
     * or above 100 makes the integer division in drawGarrison divide by zero.
     */
    /**
     * Width used to work out characters per line as 100 / charWidth; it must be between 1 and 100,
     * or that division throws or gives 0.
     */
   /**
    * Text layout for drawMessage: charWidth sets how many characters fit in a line, and
    * lineSpacing is passed through to the text renderer.
    */
	byte charWidth;
	/**
	 * Used to lift bottom-line labels off the screen edge (320 - lineSpacing - 2); charWidth
	 * right-aligns one-glyph labels.
	 */
	byte lineSpacing;

	private boolean toggled;

	/**
	 * Equals the largest state value that paint handles (case 37).
	 */
    public static final int CELL_LIMIT = 37;

    /**
     * True while a tutorial message is on screen; most steps only draw that message until it turns
     * false.
     */
	/**
	 * Set while a tutorial hint is showing. Cursor keys are refused and select only advances
	 * pageIndex.
	 */
    private boolean active;

    public static final int STATE_BATTLE = 11;

    /**
     * Same value as case 13 in paint, which draws the battle results.
     */
    public static final int STATE_BATTLE_RESULT = 13;

    /**
     * On resume this state plays menu.mid with -1, the same argument used for the level tracks.
     */
    public static final int STATE_MENU = 4;

	/**
	 * Case 1 in paint runs updateTransition.
	 */
	public static final int STATE_MENU2 = 1;

	/**
	 * States 23 and 36 are drawn by screen (paintLogo and paintIntro), and on resume they play
	 * tiger.mid with 1; state 26 shows the return-to-menu confirmation.
	 */
	public static final int ROLE_D = 23;

	public static final int ROLE_Q = 36;

    public static final int FIRST_STATE = 1;

    public static final int SPECIAL_STATE = 23;

    /**
     * Grows by 10 on every paintLoading call; each branch there tests it against 90 or 100 to
     * decide when loading is done.
     */
	/**
	 * Loading counter, zeroed before every trip through the loading step so each load starts from
	 * the beginning.
	 */
    int loadProgress;

    int blinkIndex;

	/**
	 * menuIndex is the highlighted entry and menuLast the last valid index. menuLast is recomputed
	 * from the menu sprite's frame count on each key, so the list length follows the artwork.
	 */
    int menuIndex;

	/**
	 * Index into roles on step 15, clamped to the list bounds.
	 */
    int teamIndex;

    public static final int STATE_SCORE = 23;

    public static final int STATE_HELP = 36;

    public static final int STATE_GUIDE = 37;

	int menuLast;

	/**
	 * Side that step 24 is confirming a role for: 0 is the player (leftBase) and 1 the opponent
	 * (rightBase).
	 */
	private int pickSide;

	/**
	 * Screen number of the quit confirmation; it matches the case 37 label handled below.
	 */
	public static final int QUIT_CONFIRM = 37;

	
	
	/**
	 * Construction order matters: helper objects and Vectors exist before setStep and loadImages
	 * run, and the thread starts last.
	 */
	public GameCanvas()
	{
		
		 screen = new LogoScreen(SCREEN_WIDTH, SCREEN_HEIGHT ,this);
		 
		// Full-screen mode lets the canvas use the whole display rather than leaving room for
		// softkey labels.
		setFullScreenMode(true);
		 grid = new int[6][6];
		 
		 musicPlayer = new MusicPlayer();
		 // A stored value of -1 is treated as nothing saved, and the default becomes 1; any other
		 // value is used as it is.
		 difficulty = GameUtils.loadInt("levellock0006");
		 if(difficulty == -1) 
			 difficulty = 1;
		 currentLevel = 1;

		 gameData = new BattleScene();

		 // This gives the new scene a back-reference to the canvas, so it can reach the canvas's
		 // fields.
		 gameData.game = this;
		 
		 boardCursor = new Cursor();
		 hintCursor = new Cursor();
		 cursor = new PlayerAnimation();
		 random = new Random();

		 board = new BoardGame();
		 
		 pickup = new Animation(1);
		 
		 flashes = new Vector();
		 markers = new Vector();
		 attackQueue = new Vector();
		 activeAttacks = new Vector();
		 effects = new Vector();
		 enemyEffects = new Vector();
		 team = new Vector();
		 battleRoster = new Vector();
		 
		 
		 attackCount = -1;
         cursor.currentFrame = 4;
         insertRank = -1;
   
         textY = 140;
         unlockedMission = 1;
         
         
		 // This runs before images load, so at this point only the objects and fields assigned
		 // above it are set.
		 setStep(23);
		 loadImages();
		 score = GameUtils.loadInt("score0006");
		// A negative loaded score, for example -1 when nothing is stored, is clamped to 0, while
		// difficulty above keeps its own -1 check.
		if(score < 0)
		{
			score = 0;
		}
		
		unlockedRoles = GameUtils.loadEightInts("unlockRole0006");
		
		
		// The arguments are the MIDP constants FACE_SYSTEM (0), STYLE_PLAIN (0) and SIZE_SMALL
		// (8).
		font = Font.getFont(0, 0, 8);
		// Width is measured on a full-width CJK character, so charWidth gives the spacing for
		// Chinese text, and the cast to byte assumes it is below 128.
		charWidth = (byte) font.charWidth('啊');
		lineSpacing = (byte) font.getHeight();

		// The viewport covers the full 240 by 320 screen, matching the size passed to LogoScreen.
		Sprite.setViewport(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		
		// The thread starts last, so every field assigned above is set before run can execute,
		// since Thread.start orders those writes before the new thread.
		new Thread(this).start();
	}
	

/*
 * Draws one frame of a battle screen and advances a scripted sequence of tutorial steps on it. The
 * battle part draws two energy bars and two charge gauges, plays board animations, moves two
 * opposing lists of monsters, resolves pickups, effects and monster clashes, and then draws the
 * puzzle board, either still or mid-rotation. After that, a switch on the step number shows
 * tutorial text, moves a blinking hint cell and spawns scripted monsters. Finished monsters and
 * effects are then pruned, queued overlay animations are stepped and a warning overlay is drawn.
 * All state lives in fields shared with the rest of the class, so the order of the blocks decides
 * which values each later block sees.
 */


/**
 * Canvas whose paintBattle method renders the battle screen from the fields below; the class also
 * implements Runnable.
 */

    /**
     * Draws one frame and advances game state as it draws, so it is meant to be called once per
     * frame; it returns early on a win, which skips the tutorial switch and all pruning for that
     * frame.
     */
    private void paintBattle(Graphics g) {
        // Step 0 only shows the opening message, so the whole battle block runs from step 1
        // onward.
        if (this.tutorialStep > 0) {
            this.charSprite.drawFrame(-7, -5, 2, 0, 0, g);
            this.charSprite.drawFrame(196, 13, 6, this.rightBase.kind, 0, g);
            this.cursorSprite.drawFrame(70, 8, 2, 0, 0, g);
            this.cursorSprite.drawFrame(170, 8, 2, 0, 0, g);
            
            // Bar width is energy / 250 pixels, so 5000 energy shows 20 pixels and 10000 shows
            // 40.
            g.setClip(50, 5, this.leftBase.energy / 250, 3);
            g.drawImage(this.barImage, 50, 5, 0);
            // The full 240x320 clip is restored after each clipped draw so later drawing is not
            // cut off.
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            
            // The right bar grows leftward: its clip starts at 190 - energy / 250, so 5000
            // energy starts it at x 170.
            g.setClip(190 - this.rightBase.energy / 250, 5, 40, 3);
            g.drawImage(this.barImage, 150, 5, 0);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            this.cursorSprite.drawFrame(77, 15, 2, 0, 0, g);
            this.cursorSprite.drawFrame(163, 15, 2, 0, 0, g);

            // Win check: once the right energy is at or below 0 the step moves to 34, the win
            // music plays if sound is on, and the method returns before anything else runs.
            if (this.rightBase.energy <= 0) {
                this.setStep(34);
                if (this.soundOn) {
                    this.musicPlayer.close();
                    this.musicPlayer.loadMidi("/game_win.mid", 1);
                    this.musicPlayer.play();
                }
                this.cursor.frameIndex = 0;
                return;
            }
            // While filling, the gauge clip is timer / 125 pixels wide, so a timer of 5000 shows
            // 40 pixels.
            if (this.leftBase.level == 0) {
                g.setClip(57, 0, this.leftBase.timer / 125, 320);
                g.drawImage(this.gaugeImage, 57, 12, 0);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            } else if (this.leftBase.level == 1) {
                // Each animation frame is held for leftBase.delay ticks; with delay 3 the counter
                // passes 10 * 3 + 1 = 31 at 32, and the gauge empties and returns to level 0.
                this.cursorSprite.drawFrame(77, 15, 0, this.leftSpecialTick / (int) this.leftBase.delay, 0, g);
                this.cursorSprite.drawFrame(77, 15, 3, frameCounter % 2, 0, g);
                leftSpecialTick = leftSpecialTick + 1;
                if (this.leftSpecialTick > 10L * this.leftBase.delay + 1L) {
                    this.leftBase.timer = 0;
                    this.leftSpecialTick = 0;
                    this.leftBase.level = 0;
                }
            } else if (this.leftBase.level == 2) {
                // Level 2 plays the same timed animation from frame row 1 instead of row 0.
                this.cursorSprite.drawFrame(77, 15, 1, this.leftSpecialTick / (int) this.leftBase.delay, 0, g);
                this.cursorSprite.drawFrame(77, 15, 3, frameCounter % 2, 0, g);
                leftSpecialTick = leftSpecialTick + 1;
                if (this.leftSpecialTick > 10L * this.leftBase.delay + 1L) {
                    this.leftBase.timer = 0;
                    this.leftSpecialTick = 0;
                    this.leftBase.level = 0;
                }
            }
            
            // The right gauge fills leftward: a timer of 5000 starts the clip at 183 - 40 = 143.
            if (this.rightBase.level == 0) {
                g.setClip(183 - this.rightBase.timer / 125, 0, 40, 320);
                g.drawImage(this.gaugeImage, 143, 12, 0);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            } else if (this.rightBase.level == 1) {
                this.cursorSprite.drawFrame(163, 15, 0, this.rightSpecialTick / (int) this.rightBase.delay, 2, g);
                this.cursorSprite.drawFrame(163, 15, 3, frameCounter % 2, 2, g);
                this.rightSpecialTick = this.rightSpecialTick + 1;
                if (this.rightSpecialTick > 10L * this.rightBase.delay + 1L) {
                    this.rightBase.timer = 0;
                    this.rightSpecialTick = 0;
                    this.rightBase.level = 0;
                }
            } else if (this.rightBase.level == 2) {
                this.cursorSprite.drawFrame(163, 15, 1, this.rightSpecialTick / (int) this.rightBase.delay, 2, g);
                this.cursorSprite.drawFrame(163, 15, 3, frameCounter % 2, 2, g);
                this.rightSpecialTick = this.rightSpecialTick + 1;
                if (this.rightSpecialTick > 10L * this.rightBase.delay + 1L) {
                    this.rightBase.timer = 0;
                    this.rightSpecialTick = 0;
                    this.rightBase.level = 0;
                }
            }
            
            // Cell animations are drawn at 15 + cellWidth * column, 75 + cellHeight * row, 5
            // pixels up and left of where the board is drawn at 20, 80.
            if (this.moveType == 1) {
                this.cursor.paintState(g, 6, 15 + BoardGame.cellWidth * this.cellColumn, 75 + BoardGame.cellHeight * this.cellRow);
            }
            if (this.moveType == 2) {
                // Each clear animation steps once per frame; when flashes is empty, cursor frame 4
                // triggers the board refill further down.
                for (int ia = 0; ia < this.flashes.size(); ++ia) {
                    PlayerAnimation pa = (PlayerAnimation)this.flashes.elementAt(ia);
                    pa.paintStep(g, 6);
                    if (pa.currentFrame == 4) {
                        this.flashes.removeElementAt(ia--);
                    }
                }
                if (this.flashes.size() == 0) {
                    this.cursor.currentFrame = 4;
                }
            }
            if (this.moveType == 3) {
                // When this animation reaches frame 4, the cell at cellColumn, cellRow gets a new
                // tile from nextTile and the animation stops.
                this.cursor.paintState(g, 8, 20 + BoardGame.cellWidth * this.cellColumn, 80 + BoardGame.cellHeight * this.cellRow);
                if (this.cursor.currentFrame == 4) {
                    this.grid[this.cellRow][this.cellColumn] = this.board.dominantNeighbour(this.grid, this.cellColumn, this.cellRow);
                    this.moveType = 0;
                }
            }
            if (this.moveType == 4) {
                for (int ia = 0; ia < this.flashes.size(); ++ia) {
                    PlayerAnimation pa = (PlayerAnimation)this.flashes.elementAt(ia);
                    pa.paintStep(g, 6);
                    if (pa.currentFrame == 4) {
                        this.flashes.removeElementAt(ia--);
                    }
                }
                if (this.flashes.size() == 0) {
                    this.cursor.currentFrame = 4;
                }
            }
            
            // The pickup is painted before the collision test, so it is still drawn on the frame
            // it fires.
            this.pickup.paint(g);
            
            int i2;
            // rectsOverlap takes two corner pairs, so each bounds array [x, y, width, height]
            // becomes x, y, x + width, y + height.
            for (i2 = 0; i2 < this.attackQueue.size(); ++i2) {
                Monster m = (Monster)this.attackQueue.elementAt(i2);
                if (GameUtils.rectsOverlap(m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3], this.pickup.bounds[0], this.pickup.bounds[1], this.pickup.bounds[0] + this.pickup.bounds[2], this.pickup.bounds[1] + this.pickup.bounds[3]) && this.pickup.active == 1) {
                	// Disarming first means only one monster per frame can use the pickup; takenSecond
                	// records when it fired.
                	this.pickup.active = 0;
                    this.pickup.takenSecond = (int)clock.getTotalSeconds();
                    
                    switch (this.pickup.loopStart) {
                        case 1: 
                            // Doubling health to above 800, such as 450 to 900, makes the monster
                            // visible and sets a fixed speed for types 3, 4, 5 and 9.
                            m.health = m.health * 2;
                            if (m.health > 800) {
                            	m.visible = true;
                                switch (m.type) {
                                    case 4: 
                                    case 3: { 
                                    	m.speed = 6;
                                        break;
                                    }
                                    case 9: { 
                                    	m.speed = 5;
                                        break;
                                    }
                                    case 5: { 
                                    	m.speed = 7;
                                    }
                                }
                            }
                            break;
                        case 2: 
                            // Integer halving rounds down, so health 7 becomes 3.
                            m.health = m.health / 2;
                            break;
                        case 3: 
                            if (this.leftBase.level != 0) break;
                            // Adds 1000 to the left gauge, capped at 5000: 3500 becomes 4500 and
                            // 4500 becomes 5000; nothing changes while the full-gauge animation
                            // plays.
                            this.leftBase.timer = this.leftBase.timer <= 4000 ? this.leftBase.timer + 1000 : 5000;
                            break;
                        case 4: 
                            if (this.leftBase.level != 0) break;
                            // Takes 1000 off the left gauge, floored at 0, so 600 becomes 0.
                            this.leftBase.timer = this.leftBase.timer >= 1000 ? this.leftBase.timer - 1000 : 0;
                            break;
                        case 5: {
                            // resetAll works on a list, so a one-element list limits the reset to
                            // this monster.
                            Vector safetyList = new Vector();
                            safetyList.addElement(m);
                            Monster.resetAll(safetyList, System.currentTimeMillis());
                            break;
                        }
                        case 6: 
                            // Reflects the monster: it moves to the other list, direction + 2 mod
                            // 4 turns 1 into 3 and 2 into 0, and speed changes sign.
                            this.attackQueue.removeElement(m);
                            m.direction = (m.direction + 2) % 4;
                            m.speed = -m.speed;
                            this.activeAttacks.addElement(m);
                            break;
                    }
                    // Clearing loopStart leaves the pickup with no effect until a step sets a new
                    // one.
                    this.pickup.loopStart = 0;
                }
            }
            for (i2 = 0; i2 < this.activeAttacks.size(); ++i2) {
                Monster m = (Monster)this.activeAttacks.elementAt(i2);
                // Same pickup test for left-moving monsters, checked after attackQueue so a
                // right-moving monster that touches it first wins the frame.
                if (GameUtils.rectsOverlap(m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3], this.pickup.bounds[0], this.pickup.bounds[1], this.pickup.bounds[0] + this.pickup.bounds[2], this.pickup.bounds[1] + this.pickup.bounds[3]) && this.pickup.active == 1) {
                    this.pickup.active = 0;
                    this.pickup.takenSecond = (int)clock.getTotalSeconds();
                    
                    switch (this.pickup.loopStart) {
                        case 1: 
                            m.health = m.health * 2;
                            if (m.health > 800) {
                                m.visible = true;
                                switch (m.type) {
                                    case 4: 
                                    case 3: { 
                                    	m.speed = 6;
                                        break;
                                    }
                                    case 9: { 
                                    	m.speed = 5;
                                        break;
                                    }
                                    case 5: { 
                                    	m.speed = 7;
                                    }
                                }
                            }
                            break;
                        case 2: 
                            m.health = m.health / 2;
                            break;
                        case 3: 
                            if (this.rightBase.level != 0) break;
                            // For left-moving monsters cases 3 and 4 change the right gauge, and
                            // they run only while rightBase.level is 0.
                            this.rightBase.timer = this.rightBase.timer <= 4000 ? this.rightBase.timer + 1000 : 5000;
                            break;
                        case 4: 
                            if (this.rightBase.level != 0) break;
                            this.rightBase.timer = this.rightBase.timer >= 1000 ? this.rightBase.timer - 1000 : 0;
                            break;
                        case 5: {
                            Vector safetyList = new Vector();
                            safetyList.addElement(m);
                            Monster.resetAll(safetyList, System.currentTimeMillis());
                            break;
                        }
                        case 6: 
                            // A reflected left-moving monster joins attackQueue and heads for the
                            // right base.
                            this.activeAttacks.removeElement(m);
                            m.direction = (m.direction + 2) % 4;
                            m.speed = -m.speed;
                            this.attackQueue.addElement(m);
                    }
                    this.pickup.loopStart = 0;
                }
            }
            
            int i3;
            // Effects are painted first; kinds 0 and 1 only act once they have outlived their
            // duration.
            for (i2 = 0; i2 < this.effects.size(); ++i2) {
                Effect e = (Effect)this.effects.elementAt(i2);
                e.paint(g);
                switch (e.kind) {
                    case 0: {
                        if (System.currentTimeMillis() - e.startTime > e.duration) {
                            this.effects.removeElementAt(i2--);
                            // Restores 1000 energy capped at maxEnergy: with a cap of 10000, 8000
                            // becomes 9000, while 9500 fails the 9000 test and is set to 10000.
                            if (this.leftBase.energy <= this.leftBase.maxEnergy - 1000) {
                                this.leftBase.energy += 1000;
                                break;
                            }
                            this.leftBase.energy = this.leftBase.maxEnergy;
                        }
                        break;
                    }
                    case 1: {
                        if (System.currentTimeMillis() - e.startTime > e.duration) {
                            this.effects.removeElementAt(i2--);
                            // Adds 1000 to the left gauge capped at cooldown, by the same rule as
                            // the energy restore above.
                            if (this.leftBase.timer <= this.leftBase.cooldown - 1000) {
                                this.leftBase.timer += 1000;
                                break;
                            }
                            this.leftBase.timer = this.leftBase.cooldown;
                        }
                        break;
                    }
                    case 2: {
                        if (System.currentTimeMillis() - e.startTime > e.duration) {
                            this.effects.removeElementAt(i2--);
                        } else {
                            // While alive, a kind 2 effect moves 2 pixels per frame when
                            // leftBase.kind is 5, and knocks down every left-moving monster it
                            // touches.
                            if (this.leftBase.kind == 5) {
                                e.shiftX(2);
                            }
                            for (i3 = 0; i3 < this.activeAttacks.size(); ++i3) {
                                Monster m = (Monster)this.activeAttacks.elementAt(i3);
                                if (!GameUtils.rectsOverlap(e.bounds[0], e.bounds[1], e.bounds[0] + e.bounds[2], e.bounds[1] + e.bounds[3], m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3])) continue;
                                m.setState(1);
                            }
                        }
                        break;
                    }
                    case 3: {
                        // A kind 3 effect spends its limit on each left-moving monster it touches,
                        // stopping at the first one that outlasts it.
                        for (i3 = 0; i3 < this.activeAttacks.size(); ++i3) {
                            Monster m = (Monster)this.activeAttacks.elementAt(i3);
                            if (!GameUtils.rectsOverlap(e.bounds[0], e.bounds[1], e.bounds[0] + e.bounds[2], e.bounds[1] + e.bounds[3], m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3])) continue;
                            // a spent effect is moved off-screen so it hits nothing more
                            if (m.type == 4) {
                                // Type 4 monsters stop this effect at once and take no damage.
                                e.bounds = new int[]{- 1000, - 1000, - 1000, - 1000};
                                e.finished = 1;
                                e.currentFrame = 0;
                                continue;
                            }
                            if (m.type == 5) {
                                // Type 5 costs double: with limit 100, health 30 is beaten because
                                // 50 > 30, leaving 100 - 60 = 40; health 60 drops to 10 and the
                                // effect ends; health 50 ends both.
                                if (e.limit / 2 > m.health) {
                                    m.animTick = 0;
                                    m.setState(1);
                                    e.limit -= m.health * 2;
                                    continue;
                                }
                                if (e.limit / 2 < m.health) {
                                    m.health -= e.limit / 2;
                                    e.currentFrame = 0;
                                    e.bounds = new int[]{- 1000, - 1000, - 1000, - 1000};
                                    e.finished = 1;
                                    continue;
                                }
                                e.currentFrame = 0;
                                e.bounds = new int[]{- 1000, - 1000, - 1000, - 1000};
                                e.finished = 1;
                                m.setState(1);
                                continue;
                            }
                            // Other types cost their health once: limit 100 beats health 30 and
                            // keeps 70, while health 120 drops to 20 and the effect ends.
                            if (e.limit > m.health) {
                                m.animTick = 0;
                                m.setState(1);
                                e.limit -= m.health;
                                continue;
                            }
                            if (e.limit < m.health) {
                                m.health -= e.limit;
                                e.currentFrame = 0;
                                e.bounds = new int[]{- 1000, - 1000, - 1000, - 1000};
                                e.finished = 1;
                                continue;
                            }
                            e.currentFrame = 0;
                            e.bounds = new int[]{- 1000, - 1000, - 1000, - 1000};
                            e.finished = 1;
                            m.setState(1);
                        }
                    }
                }
            }
            // A full board is scrambled at most once per needsRefresh, because the flag is cleared
            // first.
            if (this.board.countEmpty(this.grid) == 0 && this.needsRefresh) {
                this.needsRefresh = false;
                this.board.scrambleRandom(this.grid);
            }

            
            for (i2 = 0; i2 < this.attackQueue.size(); ++i2) {
                Monster m = (Monster)this.attackQueue.elementAt(i2);
                // Right-moving monsters have their direction set to 2 on every frame before they
                // are drawn.
                m.setDirection(2);
                // Visible monsters get an extra sprite frame with a type-specific offset behind
                // them.
                if (m.visible) {
                    switch (m.type) {
                        case 3: {
                            m.painter.drawFrame(m.posX - 12, m.posY - 12, 4, 2, 0, g);
                            break;
                        }
                        case 4: {
                            m.painter.drawFrame(m.posX - 14, m.posY - 14, 4, 2, 0, g);
                            break;
                        }
                        case 5: {
                            m.painter.drawFrame(m.posX - 6, m.posY - 24, 4, 2, 0, g);
                            break;
                        }
                        case 9: {
                            m.painter.drawFrame(m.posX - 23, m.posY - 30, 4, 2, 0, g);
                        }
                    }
                }
                 
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                
                // The health label is a background image plus the number drawn four times in
                // black, one pixel off in each direction, then once in yellow on top as an
                // outline.
                switch (m.type) {
                    case 3: {
                    	g.drawImage(this.rect1Image, m.posX - 22, m.posY + 1, 0);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 14 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 14 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 14, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 14, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 14, m.posY, 0);
                        g.setColor(0);
                        break;
                    }
                    case 4: {
                    	g.drawImage(this.rect1Image, m.posX - 24, m.posY + 1, 0);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 16 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 16 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 16, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 16, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 16, m.posY, 0);
                        g.setColor(0);
                        break;
                    }
                    case 5: {
                    	g.drawImage(this.rect1Image, m.posX - 16, m.posY + 1, 0);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8, m.posY, 0);
                        g.setColor(0);
                        break;
                    }
                    case 9: {
                    	g.drawImage(this.rect1Image, m.posX - 28, m.posY + 1, 0);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 20 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 20 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 20, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 20, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 20, m.posY, 0);
                        g.setColor(0);
                    }
                }
                
                m.paint(g);
                // Past x 200 a monster hits the right base: health 200 with bonusFlat 20 takes 200
                // * 80 / 200 = 80 energy.
                if (m.posX > 200) {
                    this.rightBase.energy -= m.health * (100 - this.rightBase.bonusFlat) / 200;
                    if (this.rightBase.level != 1 && this.rightBase.level != 2) {
                        // The same amount, scaled by leftBase.moveSpeedPercent, goes to the right
                        // gauge: 80 with 10 percent adds 88, capped at cooldown; nothing is added
                        // while level is 1 or 2.
                        if (this.rightBase.timer + m.health * (100 - this.rightBase.bonusFlat) / 200 * (100 + this.leftBase.moveSpeedPercent) / 100 < this.rightBase.cooldown) {
                            if (this.rightBase.level == 0) {
                                this.rightBase.timer += m.health * (100 - this.rightBase.bonusFlat) / 200 * (100 + this.leftBase.moveSpeedPercent) / 100;
                            }
                        } else {
                            this.rightBase.timer = this.rightBase.cooldown;
                        }
                    }
                    m.setState(1);
                    // Once the knocked-down animation reaches its last frame the monster leaves
                    // the list, and break stops this loop for the frame.
                    if (m.animTick % m.maxFrame >= m.maxFrame - 1) {
                        this.attackQueue.removeElementAt(i2);
                        m = null;
                        break;
                    }
                }
                // Clash with the first overlapping left-moving monster: the stronger one keeps the
                // difference, so 120 against 50 leaves 70 and downs the 50; equal health downs
                // both.
                for (i3 = 0; i3 < this.activeAttacks.size(); ++i3) {
                    Monster m2 = (Monster)this.activeAttacks.elementAt(i3);
                    if (!GameUtils.rectsOverlap(m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3], m2.bounds[0], m2.bounds[1], m2.bounds[0] + m2.bounds[2], m2.bounds[1] + m2.bounds[3])) continue;
                    if (m.health > m2.health) {
                        m.health -= m2.health;
                        m2.animTick = 0;
                        m2.setState(1);
                        // break limits each right-moving monster to one clash per frame.
                        break;
                    }
                    if (m.health < m2.health) {
                        m2.health -= m.health;
                        m.animTick = 0;
                        m.setState(1);
                        break;
                    }
                    m.animTick = 0;
                    m.setState(1);
                    m2.animTick = 0;
                    m2.setState(1);
                    break;
                }
                m = null;
            }
            
            for (i2 = 0; i2 < this.activeAttacks.size(); ++i2) {
                Monster m = (Monster)this.activeAttacks.elementAt(i2);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                switch (m.type) {
                    case 3: {
                    	g.drawImage(this.rect2Image, m.posX - 17, m.posY + 1, 0);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 10 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 10 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 10, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 10, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 10, m.posY, 0);
                        g.setColor(0);
                        break;
                    }
                    case 4: {
                    	g.drawImage(this.rect2Image, m.posX - 14, m.posY + 1, 0);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 8, m.posY, 0);
                        g.setColor(0);
                        break;
                    }
                    case 5: {
                    	g.drawImage(this.rect2Image, m.posX - 16, m.posY + 1, 0);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 9 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 9 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 9, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 9, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 9, m.posY, 0);
                        g.setColor(0);
                        break;
                    }
                    case 9: {
                    	g.drawImage(this.rect2Image, m.posX - 13, m.posY + 1, 0);
                        g.setColor(0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 6 + 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 6 - 1, m.posY, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 6, m.posY + 1, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 6, m.posY - 1, 0);
                        g.setColor(255, 222, 0);
                        g.drawString(new StringBuffer().append("").append(m.health).toString(), m.posX - 6, m.posY, 0);
                        g.setColor(0);
                    }
                }
                
                m.paint(g);
                // Below x 40 a monster hits the left side and is knocked down; it leaves the list
                // here only while the left gauge is at level 1 or 2.
                if (m.posX < 40) {
                    m.setState(1);
                    this.leftBase.energy -= 0;
                    if (this.leftBase.level != 1 && this.leftBase.level != 2) {
                        // The test uses the single amount but twice that is added: health 100,
                        // bonusFlat 0 and moveSpeedPercent 0 adds 2 * 50 = 100.
                        if (this.leftBase.timer + m.health * (100 - this.leftBase.bonusFlat) / 200 * (100 + this.rightBase.moveSpeedPercent) / 100 < this.leftBase.cooldown) {
                            this.leftBase.timer += 2 * (m.health * (100 - this.leftBase.bonusFlat) / 200) * (100 + this.rightBase.moveSpeedPercent) / 100;
                        } else {
                            this.leftBase.timer = this.leftBase.cooldown;
                        }
                    } else if (m.animTick % m.maxFrame >= m.maxFrame - 1) {
                        this.activeAttacks.removeElementAt(i2);
                    }
                }
                m = null;
            }
            // A full gauge picks level 1 while energy is above a third of its cap, else level 2:
            // with a cap of 9000, 3001 gives 1 and 3000 gives 2.
            if (this.leftBase.timer >= this.leftBase.cooldown) {
                if (this.leftBase.energy > this.leftBase.maxEnergy / 3) {
                    this.leftBase.level = 1;
                } else {
                    this.leftBase.level = 2;
                }
            }

            if (this.rightBase.timer >= this.rightBase.cooldown) {
                if (this.rightBase.energy > this.rightBase.maxEnergy / 3) {
                    this.rightBase.level = 1;
                } else {
                    this.rightBase.level = 2;
                }
            }


            this.leftBase.applyLevel();
            this.rightBase.applyLevel();

            // Mode 2 snapshots the board on its first frame, then draws it rotated by animStep;
            // values 12 to 60 are drawn, and at 72 the grid really turns clockwise.
            if (this.mode == 2) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                if (this.buffer != null) {
                    g.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
                } else {
                    // The snapshot uses offset 5, 5 and is drawn at 15, 75, so the board stays at
                    // 20, 80 as in normal mode.
                    this.buffer = Image.createImage(210, 210);
                    Graphics g2 = this.buffer.getGraphics();
                    g2.setColor(0);
                    g2.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    BoardGame.offsetX = 5;
                    BoardGame.offsetY = 5;
                    this.board.paintBoard(g2, this.grid);
                    g.drawImage(this.buffer, 15, 75, 0);
                }
                this.animStep += 12;
                if (this.animStep >= 72) {
                    this.grid = this.board.rotateClockwise(this.grid);
                    this.mode = 0;
                    this.animStep = 0;
                    // After the turn the selected cell is mapped through cellAt so the cursor
                    // stays on the same tile.
                    int[] currentCellCoords = this.board.cellAt(this.grid, boardCursor.getCell()[0], boardCursor.getCell()[1]);
                    boardCursor.posX = currentCellCoords[0] * BoardGame.cellWidth;
                    boardCursor.posY = currentCellCoords[1] * BoardGame.cellHeight;
                    this.buffer = null;
                }
            } else if (this.mode == 1) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                if (this.buffer != null) {
                    g.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
                    if (this.animStep < 282) {
                        this.grid = this.board.rotateCounterClockwise(this.grid);
                        this.mode = 0;
                        this.animStep = 0;
                        int[] currentCellCoords = this.board.toCoordinate(this.grid, boardCursor.getCell()[0], boardCursor.getCell()[1]);
                        boardCursor.posX = currentCellCoords[0] * BoardGame.cellWidth;
                        boardCursor.posY = currentCellCoords[1] * BoardGame.cellHeight;
                        this.buffer = null;
                    } else {
                        this.animStep -= 12;
                    }
                } else {
                    this.buffer = Image.createImage(210, 210);
                    Graphics g2 = this.buffer.getGraphics();
                    g2.setColor(0);
                    g2.fillRect(0, 0, 210, 210);
                    BoardGame.offsetX = 5;
                    BoardGame.offsetY = 5;
                    this.board.paintBoard(g2, this.grid);
                    g.drawImage(this.buffer, 15, 75, 0);
                }
            } else {
            	// Normal mode draws straight to the screen at 20, 80, then the selection, then the
            	// hint cell blinking two frames on, two off.
            	BoardGame.offsetX = 20;
            	BoardGame.offsetY = 80;
                this.board.paintBoard(g, this.grid);
                boardCursor.updatePosition(this.grid);
                boardCursor.paint(g, this.grid);

                
                this.hintCursor.updatePosition(this.grid);
                if (frameCounter % 4 < 2) {
                    this.hintCursor.paint(g, this.grid);
                }
            }
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // Timer and score are drawn last in the battle block, over the board and monsters.
            this.clock.updateTimer(g, 2);
            GameUtils.drawSixDigits(this.charSprite, 10, 185, 295, 6, this.roundPoints, g);
            
            // While the clear animation sits at frame 4, nextKind is set to 4 and fillEmpty runs
            // six times every frame.
            if (this.cursor.currentFrame == 4) {
                this.board.nextKind = 4;
                this.board.fillEmpty(this.grid, this.refillMode);
                this.board.fillEmpty(this.grid, this.refillMode);
                this.board.fillEmpty(this.grid, this.refillMode);
                this.board.fillEmpty(this.grid, this.refillMode);
                this.board.fillEmpty(this.grid, this.refillMode);
                this.board.fillEmpty(this.grid, this.refillMode);
            }
        }

        // tutorial steps
        switch (this.tutorialStep) {
            // Step 0 hides the hint cell and uses drawMessage rather than drawIntro for the
            // opening text.
            case 0: {
                this.hintCursor.setCell(-10, -10);
                if (!this.active) break;
                this.drawText(g, gameData.tutorialLines[0]);
                break;
            }
            case 1: {
                // The hint is drawn here as well, so in step 1 it shows even on the opening frame
                // before the battle block draws it.
                this.hintCursor.setCell(3, 2);
                if (frameCounter % 4 < 2) {
                    this.hintCursor.paint(g, grid);
                }
                if (!this.active) break;
                this.drawIntro(g, gameData.tutorialLines[1]);
                break;
            }
            case 2: {
                if (!this.active) break;
                this.drawIntro(g, gameData.tutorialLines[2]);
                break;
            }
            // Steps 3 to 5 show their text, then once no rotation is running point the hint at a
            // cell; the step number is not advanced in these cases.
            case 3: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[3]);
                    break;
                }
                if (this.mode != 0) break;
                this.hintCursor.setCell(1, 2);
                break;
            }
            case 4: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[4]);
                    break;
                }
                if (this.mode != 0) break;
                this.hintCursor.setCell(1, 2);
                break;
            }
            case 5: {
                if (this.active) {
                    this.hintCursor.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[5]);
                    break;
                }
                if (this.mode != 0) break;
                this.hintCursor.setCell(0, 4);
                break;
            }
            case 6: {
                if (this.mode != 0) break;
                this.hintCursor.setCell(4, 5);
                break;
            }
            case 7: {
                if (this.mode != 0) break;

                break;
            }
            case 8: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[6]);
                    break;
                }
                this.hintCursor.setCell(3, 1);
                break;
            }
            case 9:
            case 10: {
                if (this.mode != 0) break;
                this.hintCursor.setCell(4, 3);
                break;
            }
            // Step 11 spawns two stationary right-side monsters, types 4 and 5, at x 200, then
            // moves to step 12 with a new message.
            case 11: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[7]);
                    break;
                }
                Monster m = new Monster(4, this.rightBase);
                m.speed = 0;
                m.setDirection(0);
                m.posX = 200;
                this.activeAttacks.addElement(m);
                m = new Monster(5, this.rightBase);
                m.speed = 0;
                m.setDirection(0);
                m.posX = 200;
                this.activeAttacks.addElement(m);
                this.active = true;
                this.tutorialStep = 12;
                break;
            }
            case 12: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[8]);
                    break;
                }
                ((Monster)this.activeAttacks.elementAt((int)0)).speed = -4;
                ((Monster)this.activeAttacks.elementAt((int)1)).speed = -5;
                // The rest of step 12 runs once, on the frame the first monster passes x 120.
                if (!(((Monster)this.activeAttacks.elementAt((int)0)).posX < 120)) break;
                this.tutorialStep = 13;
                this.active = true;
                int currentCell = this.grid[this.boardCursor.getCell()[1]][this.boardCursor.getCell()[0]];
                // A negative selected cell is flood-filled; points are emptyCount / 4 * 100 plus
                // that times mergeCount / 10, so emptyCount 8 and mergeCount 5 give 200 + 100 =
                // 300.
                if (currentCell < 0) {
                    this.board.emptyCount = this.board.mergeCount = this.board.pathLength = 0;
                    this.board.floodFill(this.grid, this.boardCursor.getCell()[0], this.boardCursor.getCell()[1], Math.abs(this.grid[this.boardCursor.getCell()[1]][this.boardCursor.getCell()[0]]), 0);
                    this.roundPoints += this.board.emptyCount / 4 * 100 + this.board.emptyCount / 4 * 100 * this.board.mergeCount / 10;
                    // The left gauge gets double those points scaled by
                    // rightBase.moveSpeedPercent, so the example adds 600 at 0 percent.
                    this.leftBase.timer += (this.board.emptyCount / 4 * 200 + this.board.emptyCount / 4 * 200 * this.board.mergeCount / 10) * (100 + this.rightBase.moveSpeedPercent) / 100;
                    ++this.attackCount;
                    this.cursor.frameIndex = 0;
                    // A cell of -1 also clears the board and queues one clear animation per cell,
                    // 5 pixels up and left of it, with moveType 4 waiting for them.
                    if (currentCell == -1) {
                        this.moveType = 4;
                        this.cursor.currentFrame = 0;
                        this.board.clearBoard(this.grid);
                        for (int y = 0; y < this.grid.length; ++y) {
                            for (int x = 0; x < this.grid[y].length; ++x) {
                                PlayerAnimation pa = new PlayerAnimation();
                                pa.wideSprite = gameData.rectLayer;
                                pa.state = 6;
                                pa.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * x;
                                pa.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * y;
                                this.flashes.addElement(pa);
                            }
                        }
                        this.attack = new Monster(9, this.leftBase);
                        // The new type 9 monster's health comes from calcDamage, doubled at level
                        // 1 or times 250 / 100 at level 2, so 120 becomes 300.
                        this.attack.health = this.attack.calcDamage(this.attack.health, this.board.mergeCount, this.board.emptyCount, this.attackCount);
                        if (this.leftBase.level == 1) {
                            this.attack.health = this.attack.health * 2;
                        } else if (this.leftBase.level == 2) {
                            this.attack.health = this.attack.health * 250 / 100;
                        }
                        // At 800 or more the monster becomes visible and 2 faster.
                        if (this.attack.health >= 800) {
                            this.attack.visible = true;
                            this.attack.speed += 2;
                        }
                        this.attackQueue.addElement(this.attack);
                        // The two tutorial monsters are reset with the current time once the new
                        // monster is queued.
                        Monster.resetAll(this.activeAttacks, System.currentTimeMillis());
                    }
                }
                // Runs whenever step 12 advances, whether or not the selected cell was negative.
                buildPathSpawns(this.grid);
                break;
            }
            case 13: {
                // While no clear animations remain, the grid is replaced by this fixed layout on
                // every frame of step 13.
                if (this.flashes.size() == 0) {
                    this.grid = new int[][]{
                            {3, 4, 4, 4, 1, 2},
                            {4, 4, 5, 5, 2, 5},
                            {5, 4, 4, 1, 4, 4},
                            {3, 4, 4, 3, 2, 2},
                            {5, 3, 2, 4, 2, 2},
                            {3, 1, 4, 3, 5, 3}
                    };
                }
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[9]);
                    break;
                }
                this.hintCursor.setCell(- 10, - 10);
                // Step 13 waits for the player's monster to leave, then arms the pickup with
                // loopStart 1, which doubles health, and moves to step 14.
                if (this.attackQueue.size() != 0) break;
                this.pickup.loopStart = 1;
                this.pickup.active = 1;
                this.tutorialStep = 14;
                this.active = true;
                break;
            }
            case 14: {
                if (this.active) {
                    this.hintCursor.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[10]);
                    break;
                }
                this.hintCursor.setCell(1, 2);
                break;
            }
            case 15: {
                if (this.active) {
                    this.hintCursor.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[11]);
                    break;
                }
                this.hintCursor.setCell(4, 3);
                break;
            }
            case 16: {
                if (this.active) {
                    this.hintCursor.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[12]);
                    break;
                }
                // Step 16 sends one type 4 monster left from x 200 by negating its default speed.
                Monster m = new Monster(4, this.rightBase);
                m.setDirection(0);
                m.speed = -m.speed;
                m.posX = 200;
                this.activeAttacks.addElement(m);
                this.tutorialStep = 17;
                break;
            }
            case 17: {
                // Step 17 waits until every left-moving monster is gone, then sets refillMode to
                // 2 for later refills.
                if (this.activeAttacks.size() != 0) break;
                this.tutorialStep = 18;
                this.refillMode = 2;
                this.active = true;
                break;
            }
            case 18: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[13]);
                    break;
                }
                this.tutorialStep = 19;
                break;
            }
            case 19: {
                // Step 19 sets spawnRange to 550 and calls spawnEnemySoldier on every frame it stays
                // in this step.
                this.hintCursor.setCell(- 10, - 10);
                gameData.spawnRange = 550;
                gameData.spawnEnemySoldier();
            }
        }
        // Pruning runs after both the battle block and the step switch, so a finished object is
        // still drawn on its final frame.
        Monster.removeFinished(this.attackQueue);
        Monster.removeFinished(this.activeAttacks);
        Effect.removeFinished(this.effects);
        Effect.removeFinished(this.enemyEffects);
        
        int i2;
        // Overlay animations advance one step per frame and are removed once tick reaches
        // lastFrame.
        if (markers.size() != 0) {
            for (i2 = 0; i2 < markers.size(); ++i2) {
                PlayerAnimation anim = (PlayerAnimation)markers.elementAt(i2);
                anim.paintStep(g, 9);
                if (anim.tick >= anim.lastFrame) {
                    markers.removeElementAt(i2--);
                }
            }
        }
        // The warning overlay is drawn last so it sits above the battle and any tutorial message.
        if (this.wrongMove) {
            this.drawIntro(g, gameData.warnings);
        }
    }

/*
 * Draws every screen of the game on a fixed 240x320 canvas. paint clears to black and dispatches
 * on screenState to one drawing method per screen; a few states are handed to the LogoScreen in
 * screen. While paused is set, paint shows only a pause overlay; it polls the static keyCode and,
 * on resume, restarts the music that fits the current screenState. The drawing methods share
 * sprites, images and selection fields (focusIndex, choiceBit, choice). Several of them also
 * advance counters (scrollIndex, fadeStep, animFrame), so each repaint is one animation tick, and
 * drawHelpScroll itself calls setStep when its closing animation ends.
 */

	/**
	 * Each call draws exactly one screen, chosen by screenState, unless paused takes over the
	 * whole call.
	 */
	protected void paint(Graphics graphics) {

		// 暂停画面：按5键后恢复，并按当前画面重新播放音乐
		if (paused) {
			graphics.setColor(0,0,0);
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			graphics.setColor(255, 255, 255);

			graphics.drawString("按5键继续", 240/2, 320/2, Graphics.TOP|Graphics.HCENTER);

			if (keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
				
				System.out.println(soundOn);
				if(soundOn == true) {
					// Tracks chosen on resume: tiger.mid, game_win.mid and game_over.mid are
					// loaded with 1, and menu.mid and the level track with -1.
					if(screenState == ROLE_Q || screenState == ROLE_D) {
						musicPlayer = new MusicPlayer();

						musicPlayer.loadMidi("/logoadd/tiger.mid",
								1);
						musicPlayer.play();
					} else if(screenState == STATE_MENU || screenState == 0 || screenState == 7){
						musicPlayer = new MusicPlayer();

						musicPlayer.loadMidi("/menu.mid",
								-1);
						musicPlayer.play();
						
					} else if (screenState == 12) {
						
						musicPlayer.loadMidi("/game_win.mid",
						 		1);
						 		musicPlayer.play();
						 		} 
					else if (screenState == 18)  {
								 		
					 	musicPlayer.loadMidi("/game_over.mid",
					 			1);
					 	musicPlayer.play();
					 		
					 } else if (screenState == 2 || screenState == 8) {
						 
						 // The level track path comes from GameUtils.getMusicPath(currentLevel).
						 musicPlayer.loadMidi(GameUtils.getMusicPath(currentLevel),
									-1);
						 musicPlayer.play();
					 } 
				}
				
		        // paused is cleared only after a resume key, so the overlay is redrawn on every
		        // repaint until then; the sound branch runs only when soundOn is true.
		        paused = false; // 恢复游戏
			}
			
			// Returning here skips the normal screen for this repaint.
			return;
		}
		
		// The whole surface is cleared first, so screens that draw only part of it never show the
		// last frame.
		graphics.setColor(0x000000);

		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		
		// The font is set once here and every screen method inherits it.
		graphics.setFont(font);
		// Any state without a case leaves only the black fill.
		switch (screenState) {
			
			case 4: 
				
				paintOptions(graphics);
				
				break;
			// The negative states belong to the LogoScreen.
			case -3:
	
				screen.paintPromo(graphics);
				
				break;
			// States -2 and 31 share the same exit confirmation.
			case -2:
				
				screen.paintExitConfirm(graphics);

	            break; 
				
			case 10:
				paintDialog(graphics);
			
				break;
				
			case 0: 
				
				paintTitle(graphics);
				
				break;
			
			case 5:

				paintPauseMenu(graphics);

				break;
				
			case 16: {
				drawGeneralPortrait(graphics);

			break;}
			case 2: 
			{
			drawFrame(graphics);	
			break; }
			case STATE_BATTLE:
			{
			drawStageStart(graphics);	
			break;}
			case 35: {
	
				drawHelpScroll(graphics);
				break;
				
			}
			case 34: {
				drawIntroPanel(graphics);

				break;
			}
			
			case 33: {
				drawHelpText(graphics);
				break;
				
			}
			case 36: {
				
				screen.paintIntro(graphics);
				break;
			}
			case 31: {
				
	            screen.paintExitConfirm(graphics);

				break;
			}

			case 14: {
				
				drawMarchScene( graphics);
				
				break;
			
			} 
			case 23: {
				screen.paintLogo(graphics);
				break;
			} 
			case 1: {
				
				paintLoading(graphics);
				break;
				
			}
			case 6:
				 {

				paintChapterSelect(graphics);

				break;
			}
		
                case 19:
				
				{

				drawGarrison( graphics);

				break;}
				
			case 26: {
				
				drawReturnConfirm(graphics);
				
				break;
			}
			case 27: {
				drawRecordPanel(graphics);
				break;
			}
			// States 28 and 29 share the unlock confirmation.
			case 28:
			case 29: {
				drawUnlockConfirm(graphics);
				break;
			}
			case 30: {
				drawPointsShortage(graphics);
				break;
			}
			case 32: {
				paintBattle(graphics);
				break;
			}
			case 17:
			
					{
						
							drawInjuryResult(graphics);

				break;}
			
			case 7:
			{
				paintModeSelect(graphics);

				break;}

			case 20:
			{
				drawStage(graphics);

				break;}
				
				case 15:
				{

					paintTeam(graphics);

					break;}
			// Drawn inline: "是" sits at the left edge, and "否" is moved in by one charWidth so it
			// ends near x 238.
			case 37:
				
				graphics.setColor(0xFFFFFF);
				graphics.drawString("确认返回主菜单?", 240/2, 320/2, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("是", 2, 320-lineSpacing-2, 0);
				graphics.drawString("否", 240 - charWidth - 2, 320-lineSpacing-2, 0);
				
				break;
				
			case 24:{
				drawSelectConfirm(graphics);

				break;
			}
			case 25: {
	
				drawDifficultyUnlock(graphics);

				break;
				
			}
	
			case 13:
			{
				
				drawBattleResults(graphics);
				
				break;}
			
			case 8: {
				
				paintSplash(graphics);
				break;
			}
			case 9: {
				paintHeroSelect(graphics);
				break;
			}
			case 21: 
			{
				drawEnemySelect(graphics);

				break;}
			case 22:
			{	

				drawCommandSelect(graphics);

				break;
			}
			
			case 18:
			{	

				drawGameOver(graphics);

				break;}
			case 12:
			{	

				paintBattleEnd(graphics);

				break;}
			default:
				break;
		}

	}

	// 卷轴展开后显示游戏介绍与帮助；退出时卷轴收起，收完后切换到 nextScreen
	private void drawHelpScroll(Graphics graphics) {
		
		// Each call both draws and advances the animation. scrollIndex grows while opening, and
		// fadeStep grows while closing.
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		
        graphics.drawImage(logoImage, 0, 0, 0);
        graphics.drawImage(footerImage, 240 - footerImage.getWidth(), 320 - footerImage.getHeight(), 0);

		graphics.setColor(53,42,37);
		// While opening, the brown backing grows with scrollIndex (height 20, 74, 152, then a band
		// from y 33) to sit behind frame scrollIndex of sequence 5.
		if(!exitFlag) {
	    switch (scrollIndex) {
        case 0:
            graphics.fillRect(26, 0, 194, 20);
            break;
        case 1:
            graphics.fillRect(26, 0, 194, 74);
            break;
        case 2:
            graphics.fillRect(26, 0, 194, 152);
            break;
        case 3:
            graphics.fillRect(26, 33, 194, 217 - 4);
            break;
        case 4:
        case 5:
        case 6:
            graphics.fillRect(26, 33, 194, 221 - 4);
            break; 
			}		

		animSprite.drawFrame(0, 0, 5, scrollIndex, 0, graphics);
		}
		// The scroll counts as open once scrollIndex reaches the last index of sequence 5. Until
		// then the final else raises it by one per repaint; with 7 frames, the text first appears
		// when it reaches 6.
		if (scrollIndex >= animSprite.frames[5].length - 1) {
			if(exitFlag) {
				
				// fadeStep is raised before the switch, so the first closing repaint uses the
				// step-1 fill (height 223).
				animSprite.drawFrame(0, 0, 6, fadeStep, 0, graphics);
				fadeStep++;
				graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				graphics.setColor(53,42,37);
				    switch (fadeStep) {

				    case 0: {
				    	
				       graphics.fillRect(26, 33, 194, 217);
				       break;
				    }

				    case 1: {
				        graphics.fillRect(26, 33, 194, 223);
				        break;
				    }

				    case 2: {
				        graphics.fillRect(26, 0, 194, 152);
				        break;
				    }

				    case 3: {
				        graphics.fillRect(26, 0, 194, 74);
				        break;
				    }
					}		
				
				// The counters are reset before setStep, so the next open starts from frame 0.
				if (fadeStep >= animSprite.frames[6].length - 1) {
				    
				    exitFlag = false;
				    scrollIndex=0;
				    fadeStep=0;
				    setStep(nextScreen);
				}
			} else {
			
		        animSprite.drawFrame(45, 0, 3, 0, 0, graphics);

			buttonSprite2.drawFrame(240/2-20, 200, 0, 1, 2, graphics);
			graphics.setColor(0xFFFFFF);
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			graphics.drawString("《游戏介绍》", 28, 60, 0);
			graphics.drawString("《游戏帮助》", 28, 60+70, 0);
			GameUtils.drawBlockTextScroll(gameData.gameIntro, 30, 60+60, 210, 80, -1, true, false, graphics);
			// The help column's right edge is x 30 plus twelve character widths.
			GameUtils.drawSlashTextScroll(gameData.controlsHelp, 30, 200, 30+12*charWidth, 150, -1, true, graphics);
		
			}
	    } else {
		    scrollIndex++;}

	}
	private void drawHelpText(Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		// The text area stops lineSpacing+8 above the bottom, leaving room for the "返回" label at y
		// 295.
		GameUtils.drawScrollingText(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT-lineSpacing-8, helpText, graphics, true);
		
		graphics.setColor(0xFFFFFF);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics.drawString("返回", 240-30, 295, 0);
		
	}
	private void drawPointsShortage(Graphics graphics) {
		    // Uses the same role board as the unlock and select confirmations: the board, then
		    // twelve portrait frames in three rows of four at y 20, 93 and 170.
		    graphics.drawImage(caseImage, 0, 0, 0);

		    boardSprites.drawFrame(0, 0, 3, 0, 0, graphics);
		    effectSprite.drawFrame(17, 20, 0, 0, 0, graphics);
		    effectSprite.drawFrame(75, 20, 0, 1, 0, graphics);
		    effectSprite.drawFrame(127, 20, 0, 2, 0, graphics);
		    effectSprite.drawFrame(240-58, 20, 0, 3, 0, graphics);

		    effectSprite.drawFrame(15, 93, 0, 4, 0, graphics);
		    effectSprite.drawFrame(75, 93, 0, 5, 0, graphics);
		    effectSprite.drawFrame(129, 93, 0, 6, 0, graphics);
		    effectSprite.drawFrame(240-58, 93, 0, 7, 0, graphics);

		    effectSprite.drawFrame(15, 170, 0, 8, 0, graphics);
		    effectSprite.drawFrame(75, 170, 0, 9, 0, graphics);
		    effectSprite.drawFrame(127, 170, 0, 10, 0, graphics);
		    effectSprite.drawFrame(240-58, 170, 0, 11, 0, graphics);

		    // A slot marked -1 gets overlay frame i of sequence 7, so array index i is also the
		    // board slot.
		    for (int i=0;i<unlockedRoles.length;i++) {
		    	if (unlockedRoles[i] == -1) {
		    		boardSprites.drawFrame(0, 0, 7, i, 0, graphics);
		    	}
			}

		    boardSprites.drawFrame(0, 0, 4, focusIndex, 0, graphics);

		    // Frame 0 of button sequence 0 here; the unlock confirmation uses frame 1.
		    buttonSprite.drawFrame(15, 30, 0, 0, 0, graphics);

		    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		    if (frameCounter % 3 == 0) {
		        graphics.drawImage(arrowIconImage, 205, 10, 0);
		    } else {
		        graphics.drawImage(arrowIconImage, 200, 15, 0);
		    }

		    // 先画四个方向的偏移作描边，再画绿色正文
		    graphics.drawString("积分不足!", 61, 80, 0);
		    graphics.drawString("积分不足!", 59, 80, 0);
		    graphics.drawString("积分不足!", 60, 81, 0);
		    graphics.drawString("积分不足!", 60, 79, 0);
		    graphics.setColor(0x8AFF00);
		    graphics.drawString("积分不足!", 60, 80, 0);
		    graphics.setColor(0x000000);

		    // drawScore runs last, so the score stays on top of the board.
		    drawScore(graphics);
		}
	private void drawUnlockConfirm(Graphics graphics) {
		
		graphics.drawImage(caseImage, 0, 0, 0);
		
		boardSprites.drawFrame(0, 0, 3, 0, 0, graphics);
		effectSprite.drawFrame(17, 20, 0, 0, 0, graphics);
	    effectSprite.drawFrame(75, 20, 0, 1, 0, graphics);
	    effectSprite.drawFrame(127, 20, 0, 2, 0, graphics);
	    effectSprite.drawFrame(240-58, 20, 0, 3, 0, graphics);

	    effectSprite.drawFrame(15, 93, 0, 4, 0, graphics);
	    effectSprite.drawFrame(75, 93, 0, 5, 0, graphics);
	    effectSprite.drawFrame(129, 93, 0, 6, 0, graphics);
	    effectSprite.drawFrame(240-58, 93, 0, 7, 0, graphics);

	    effectSprite.drawFrame(15, 170, 0, 8, 0, graphics);
	    effectSprite.drawFrame(75, 170, 0, 9, 0, graphics);
	    effectSprite.drawFrame(127, 170, 0, 10, 0, graphics);
	    effectSprite.drawFrame(240-58, 170, 0, 11, 0, graphics);
	    
	    for (int i=0;i<unlockedRoles.length;i++) {
	    	if (unlockedRoles[i] == -1) {
	    		boardSprites.drawFrame(0, 0, 7, i, 0, graphics); 
	    	}
		}
	    
	    boardSprites.drawFrame(0, 0, 4, focusIndex, 0, graphics);

	    buttonSprite.drawFrame(15, 30, 0, 1, 0, graphics);
	    // The highlighted button follows choiceBit.
	    if(choiceBit==0) buttonSprite.drawFrame(15, 60, 1, 0, 0, graphics);
	    else buttonSprite.drawFrame(15, 60, 1, 1, 0, graphics);

	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	    if (frameCounter % 3 == 0) {
	        graphics.drawImage(arrowIconImage, 205, 10, 0);
	    } else {
	        graphics.drawImage(arrowIconImage, 200, 15, 0);
	    }

	    graphics.drawString("解锁当前武将需要", 41, 60, 0);
	    graphics.drawString("解锁当前武将需要", 39, 60, 0);
	    graphics.drawString("解锁当前武将需要", 40, 61, 0);
	    graphics.drawString("解锁当前武将需要", 40, 59, 0);
	    graphics.setColor(0x8AFF00);
	    graphics.drawString("解锁当前武将需要", 40, 60, 0);
	    graphics.setColor(0x000000);

	    // 解锁价格随已解锁武将数递增
	    int cnt=0;
	    // Only slots equal to 1 are counted. Price = (count + 1) * 5000, so 2 unlocked roles gives
	    // 15000.
	    for (int i=0;i< unlockedRoles.length;i++) {
	    	if (unlockedRoles[i]==1) cnt++;
	    }
	    graphics.drawString((cnt + 1) * 5000 + " 点积分" , 41, 80, 0);
	    graphics.drawString((cnt + 1) * 5000 + " 点积分", 39, 80, 0);
	    graphics.drawString((cnt + 1) * 5000 + " 点积分", 40, 81, 0);
	    graphics.drawString((cnt + 1) * 5000 + " 点积分", 40, 79, 0);

	    graphics.drawString("确认解锁当前武将?", 41, 100, 0);
	    graphics.drawString("确认解锁当前武将?", 39, 100, 0);
	    graphics.drawString("确认解锁当前武将?", 40, 101, 0);
	    graphics.drawString("确认解锁当前武将?", 40, 99, 0);
	    graphics.setColor(0x8AFF00);
	    // The green pass for both lines comes after all their black offset copies, so the outlines
	    // stay behind the text.
	    graphics.drawString((cnt + 1) * 5000 + " 点积分", 40, 80, 0);
	    graphics.drawString("确认解锁当前武将?", 40, 100, 0);

	    // The two 23px clips show different strips of one arrow image: columns 0–22 at x 70, and,
	    // because the second draw is at x 125, columns 23–45 at x 148.
	    graphics.setClip(70, 0, 23, 320);
	    graphics.drawImage(yesOrNoImage, 70, 130, 0);
	    graphics.setClip(148, 0, 23, 320);
	    graphics.drawImage(yesOrNoImage, 125, 130, 0); 

	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	    drawScore(graphics);

	}
	private void drawRecordPanel(Graphics graphics) {
		
		    graphics.drawImage(backgroundImage, 0, 0, 0);

		    // won selects header frame 2 and puts the marker at x 179 beside the right
		    // portrait; otherwise it uses frame 3 with the marker at x 42 beside the left
		    // portrait.
		    if (won) {
		    	digitSprite.drawFrame(0, 20, 7, 2, 0, graphics);
		    			
		    	faceSprites.drawFrame(35, 0+35, 0, leftBase.kind, 0, graphics);
		        faceSprites.drawFrame(240 - 35 - 33, 0+35, 0, rightBase.kind, 0, graphics);
		        digitSprite.drawFrame(179, 0+35, 8, 0, 0, graphics);
		    	
		    }
		    else {
		    	digitSprite.drawFrame(0, 20, 7, 3, 0, graphics);
		    	faceSprites.drawFrame(35, 0+35, 0, leftBase.kind, 0, graphics);
		        faceSprites.drawFrame(240 - 35 - 33, 0+35, 0, rightBase.kind, 0, graphics);
		        digitSprite.drawFrame(35+7, 0+35, 8, 0, 0, graphics);
		    }
		    digitSprite.drawFrame(0,20, 5, choice, 0, graphics);

		    // Example: with animFrame at 5, the cursor draws frame 2.
		    if(choice==0) digitSprite.drawFrame(23+4, 320-18, 0, animFrame/2, 0, graphics);
		    else digitSprite.drawFrame(63, 320-18, 0, animFrame/2, 0, graphics);

		    animFrame++;

	    // 用时：分、秒
	    GameUtils.drawTwoDigits(digitSprite, 3, 40, 112, 10, (int) clock.getTotalSeconds() / 60,
	            graphics);
	    GameUtils.drawTwoDigits(digitSprite, 3, 70, 112, 10, (int) clock.getTotalSeconds() % 60,
	            graphics);

	    // Frame 10 of sequences 3 and 2 draws the separators between the time and date fields.
	    digitSprite.drawFrame(60, 112, 3, 10, 0, graphics);
	    digitSprite.drawFrame(141, 112, 2, 10, 0, graphics);
	    digitSprite.drawFrame(165, 112, 2, 10, 0, graphics);

	    // 日期：年、月、日
	    GameUtils.drawTwoDigits(digitSprite, 2, 125, 112, 8,
	            Calendar.getInstance().get(Calendar.YEAR) % 100, graphics);
	    GameUtils.drawTwoDigits(digitSprite, 2, 149, 112, 8,
	            Calendar.getInstance().get(Calendar.MONTH) + 1, graphics);
	    GameUtils.drawTwoDigits(digitSprite, 2, 173, 112, 8,
	            Calendar.getInstance().get(Calendar.DATE), graphics);

	    digitSprite.drawFrame(0, -40, 9, 0, 0, graphics);

	    // roundPoints is shown with six digits from sequence 4.
	    GameUtils.drawSixDigits(digitSprite, 4, 150, 200, 15, roundPoints, graphics);

	}
	
	private void drawReturnConfirm(Graphics graphics) {

		graphics.drawImage(logoImage, 0, 0, 0);
	
	    // Same layout as the other confirmations, but drawn on logoImage instead of the role
	    // board.
	    buttonSprite.drawFrame(15, 60, 0, 0, 0, graphics);

	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	    // ===== 텍스트 효과 =====
	    graphics.setColor(0x000000);
	    graphics.drawString("确认返回主菜单?", 240/2+1, 120, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawString("确认返回主菜单?", 240/2-1, 120, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawString("确认返回主菜单?", 240/2, 121, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawString("确认返回主菜单?", 240/2, 119, Graphics.HCENTER | Graphics.TOP);

	    graphics.setColor(0x8AFF00);
	    graphics.drawString("确认返回主菜单?", 240/2, 120, Graphics.HCENTER | Graphics.TOP);
	    graphics.setColor(0x000000);

	    // The yes image sits at the left and the no image at the right, matching the inline
	    // state-37 dialog.
	    graphics.drawImage(yesImage, 30, 155, 0);
	    graphics.drawImage(noImage, 240 - 35-20, 155, 0);

	    drawScore(graphics);
	}
	
	private void drawDifficultyUnlock(Graphics graphics) {
	
	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	    graphics.drawImage(logoImage, 0, 0, 0);
	    buttonSprite.drawFrame(15, 60, 0, 0, 0, graphics);
	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	    // Each of difficulty 2, 3 and 4 has its own message; any other value draws only the
	    // background and button.
	    if (difficulty == 2) {
	    	graphics.setColor(0x000000);
		    graphics.drawString("普通难度已解锁", 240/4, 140, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("普通难度已解锁", 240, 140, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("普通难度已解锁", 240/2, 121, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("普通难度已解锁", 240/2, 119, Graphics.HCENTER | Graphics.TOP);

		    graphics.setColor(0x8AFF00);
		    graphics.drawString("普通难度已解锁", 240/2, 120, Graphics.HCENTER | Graphics.TOP);
		    graphics.setColor(0x000000);
	    }

	    if (difficulty == 3) {
	    	graphics.setColor(0x000000);
		    graphics.drawString("困难难度已解锁", 240/4, 90, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("困难难度已解锁", 240, 90, Graphics.HCENTER | Graphics.TOP);

		    graphics.drawString("困难难度已解锁", 240/2, 121, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("困难难度已解锁", 240/2, 119, Graphics.HCENTER | Graphics.TOP);

		    graphics.setColor(0x8AFF00);
		    graphics.drawString("困难难度已解锁", 240/2, 120, Graphics.HCENTER | Graphics.TOP);
		    graphics.setColor(0x000000);
	    }

	    if (difficulty == 4) {
	    	graphics.setColor(0x000000);
		    graphics.drawString("通关", 240/4, 120, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("通关", 240, 120, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("通关", 240/2, 121, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawString("通关", 240/2, 119, Graphics.HCENTER | Graphics.TOP);

		    graphics.setColor(0x8AFF00);
		    graphics.drawString("通关", 240/2, 120, Graphics.HCENTER | Graphics.TOP);
		    graphics.setColor(0x000000);
	    }
	}

	private void drawSelectConfirm(Graphics graphics) {
	
	    graphics.drawImage(caseImage, 0, 0, 0);

	    boardSprites.drawFrame(0, 0, 3, 0, 0, graphics);
	    effectSprite.drawFrame(17, 20, 0, 0, 0, graphics);
	    effectSprite.drawFrame(75, 20, 0, 1, 0, graphics);
	    effectSprite.drawFrame(127, 20, 0, 2, 0, graphics);
	    effectSprite.drawFrame(240-58, 20, 0, 3, 0, graphics);

	    effectSprite.drawFrame(15, 93, 0, 4, 0, graphics);
	    effectSprite.drawFrame(75, 93, 0, 5, 0, graphics);
	    effectSprite.drawFrame(129, 93, 0, 6, 0, graphics);
	    effectSprite.drawFrame(240-58, 93, 0, 7, 0, graphics);

	    effectSprite.drawFrame(15, 170, 0, 8, 0, graphics);
	    effectSprite.drawFrame(75, 170, 0, 9, 0, graphics);
	    effectSprite.drawFrame(127, 170, 0, 10, 0, graphics);
	    effectSprite.drawFrame(240-58, 170, 0, 11, 0, graphics);
	    
	    for (int i=0;i<unlockedRoles.length;i++) {
	    	if (unlockedRoles[i] == -1) {
	    		boardSprites.drawFrame(0, 0, 7, i, 0, graphics);
	    	}
		}
	    
	    boardSprites.drawFrame(0, 0, 4, focusIndex, 0, graphics);

	    // drawFrameAt is used here, while the other board screens use drawFrame.
	    buttonSprite.drawFrame(15, 20, 0, 0, 0, graphics);

	    // The choiceBit highlight sits at y 30 here, where the unlock confirmation uses y 60.
	    if(choiceBit==0) buttonSprite.drawFrame(15, 30, 1, 0, 0, graphics);
	    else buttonSprite.drawFrame(15, 30, 1, 1, 0, graphics);

	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	    if (frameCounter % 3 == 0) {
	        graphics.drawImage(arrowIconImage, 205, 10, 0);
	    } else {
	        graphics.drawImage(arrowIconImage, 200, 15, 0);
	    }

	    graphics.drawString("是否选择当前武将？", 41, 60, 0);
	    graphics.drawString("是否选择当前武将？", 39, 60, 0);
	    graphics.drawString("是否选择当前武将？", 40, 61, 0);
	    graphics.drawString("是否选择当前武将？", 40, 59, 0);
	    
	    graphics.setColor(0x8AFF00);
	    graphics.drawString("是否选择当前武将？", 40, 60, 0);
	    graphics.setColor(0x000000);

	    // The same split-arrow drawing as the unlock confirmation, moved up to y 100.
	    graphics.setClip(70, 0, 23, 320);
	    graphics.drawImage(yesOrNoImage, 70, 100, 0);
	    graphics.setClip(148, 0, 23, 320);
	    graphics.drawImage(yesOrNoImage, 125, 100, 0);

	    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

	    // The score is drawn last, over everything else.
	    drawScore(graphics);
	}

/*
 * Paints the separate screens of a 240x320 game canvas: a twelve-cell general selection board,
 * enemy and command prompts, garrison and march map scenes, injury or capture results, a battle
 * results table and the game-over text. Each private draw method renders one whole screen from
 * shared fields such as focusIndex, unlockedRoles, the three UnitStats and the static gameData,
 * and most finish with drawScore and a footer or bottom bar image. Text gets an outline by being
 * drawn four times, shifted one pixel in each direction in one colour, and then once on top in
 * another. Some methods are also timed transitions. They count their own calls in idleTicks or
 * sceneFrame, then load or release gameData resources and call setStep, so their timing depends on
 * how often they are painted.
 */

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
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
     * with a five-frame sequence, the first four calls draw frames 0 to 3 with sceneFrame going 0
     * to 4, and from then on the board is drawn. The footer appears in both cases.
     */
    private void drawCommandSelect(Graphics g) {
        g.drawImage(caseImage, 0, 0, 0);
        // The comparison uses length - 1, so the last frame of sequence 6 is never shown as an
        // intro step; the board replaces it.
        if (sceneFrame >= boardSprites.frames[6].length - 1) {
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
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
            boardSprites.drawFrame(0, 0, 6, sceneFrame, 0, g);
            // The counter moves forward only while the intro is playing, so it stops at length - 1
            // and the board stays on screen.
            sceneFrame++;
        }
        g.drawImage(footerImage, 0, 290, 0);
    }

    /**
     * Shows the general garrisoned at rightBase: the map backdrop for unlockedMission, a portrait, the
     * name under a label, and a scrolling skill description. unlockedMission is used as a 1-based
     * index into backdrop sequence 1.
     */
    private void drawGarrison(Graphics g) {
        backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        backdropSprites.drawFrame(0, 0, 1, unlockedMission - 1, 0, g);
        coinSprite.drawFrame(30, 80, 3, 0, 0, g);
        coinSprite.drawFrame(190, 60, 0, 0, 0, g);
        coinSprite.drawFrame(190, 60, 2, rightBase.kind, 0, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(centerImage, 35, 0, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(frameBottom, 18, -10, 0);
        g.drawImage(footerImage, 0, 290, 0);
        g.setColor(0);
        // The hero name and the label are outlined in black together. Both are then filled in the
        // 16768512 colour set below.
        g.drawString(gameData.heroNames[rightBase.kind], 40 + 1, 120, Graphics.LEFT | Graphics.TOP);
        g.drawString(gameData.heroNames[rightBase.kind], 40 - 1, 120, Graphics.LEFT | Graphics.TOP);

        g.drawString(gameData.heroNames[rightBase.kind], 40, 120 + 1, Graphics.LEFT | Graphics.TOP);

        g.drawString(gameData.heroNames[rightBase.kind], 40, 120 - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("驻守武将：", 40 + 1, 100, Graphics.LEFT | Graphics.TOP);
        g.drawString("驻守武将：", 40 - 1, 100, Graphics.LEFT | Graphics.TOP);

        g.drawString("驻守武将：", 40, 100 + 1, Graphics.LEFT | Graphics.TOP);

        g.drawString("驻守武将：", 40, 100 - 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(16768512);
        g.drawString("驻守武将：", 40, 100, Graphics.LEFT | Graphics.TOP);
        g.drawString(gameData.heroNames[rightBase.kind], 40, 120, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        // Estimated line count for the scroll. For example, with charWidth 12, 100 / 12 = 8
        // characters fit on a line, so a 30-character text gives 30 / 8 + 1 = 4 lines.
        int totalLines = (gameData.skillTexts[rightBase.kind].length() / (100 / charWidth)) + 1;
        // The offset passed is textY - 80, so right after a reset to 140 the text starts at offset
        // 60. It then moves 2 units on each paint.
        int result = GameUtils.drawCreditsScroll(gameData.skillTexts[rightBase.kind], charWidth, lineSpacing, textY - 80, totalLines, g);
        textY -= 2;
        // A return value of 1 restarts the scroll at its starting offset, so the skill text loops.
        if (result == 1) {
            textY = 140;
        }
        drawScore(g);
    }

    /**
     * Draws the game-over text and the prompt to confirm back to the main menu, centred on x 120.
     * Unlike the other screens, the outline is white and the fill is red. No background is drawn,
     * so whatever was painted before stays behind the text.
     */
    private void drawGameOver(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
     * Reports how a battle ended on the map backdrop. A win shows rightBase's hero as subdued,
     * but only when UnitStats.isValidFor accepts it for levelIndex. Otherwise leftBase's hero is
     * shown as injured. If won is true but isValidFor rejects it, no message line is drawn.
     */
    private void drawInjuryResult(Graphics g) {
        backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        backdropSprites.drawFrame(0, 0, 1, unlockedMission - 1, 0, g);
        coinSprite.drawFrame(30, 80, 3, 0, 0, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(centerImage, 35, 0, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(frameBottom, 18, -10, 0);
        if (won && UnitStats.isValidFor(levelIndex, rightBase)) {
            g.setColor(0);
            g.drawString(GameUtils.getHeroName(rightBase.kind) + " 被降服", 70 + 1, 100, Graphics.LEFT | Graphics.TOP);
            g.drawString(GameUtils.getHeroName(rightBase.kind) + " 被降服", 70 - 1, 100, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(rightBase.kind) + " 被降服", 70, 100 + 1, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(rightBase.kind) + " 被降服", 70, 100 - 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(16777215);
            g.drawString(GameUtils.getHeroName(rightBase.kind) + " 被降服", 70, 100, Graphics.LEFT | Graphics.TOP);
            g.setColor(0);
        }
        if (!won) {
            g.setColor(0);
            g.drawString(GameUtils.getHeroName(leftBase.kind) + " 受伤了", 70 + 1, 100, Graphics.LEFT | Graphics.TOP);
            g.drawString(GameUtils.getHeroName(leftBase.kind) + " 受伤了", 70 - 1, 100, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(leftBase.kind) + " 受伤了", 70, 100 + 1, Graphics.LEFT | Graphics.TOP);

            g.drawString(GameUtils.getHeroName(leftBase.kind) + " 受伤了", 70, 100 - 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(16777215);
            g.drawString(GameUtils.getHeroName(leftBase.kind) + " 受伤了", 70, 100, Graphics.LEFT | Graphics.TOP);
            g.setColor(0);
            // The rest period depends on whether the injured leftBase hero is the current unit: 2
            // days if so, 1 day otherwise. This matches the restDays of 2 or 1 that
            // drawStageStart sets under the same test.
            if (leftBase.kind == currentUnit.kind) {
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
     * Draws the results table. The banner and the side of the result marker depend on won:
     * the marker sits over rightBase's face at x 177 after a capture and over the current unit's
     * face at x 42 otherwise. Below come the two-option cursor, up to one row per battleRoster
     * record, the six-digit roundPoints count and an optional return-to-menu popup.
     */
    private void drawBattleResults(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        if (won) {
            digitSprite.drawFrame(0, 20, 7, 0, 0, g);
            faceSprites.drawFrame(33, 35, 0, currentUnit.kind, 0, g);
            faceSprites.drawFrame(170, 35, 0, rightBase.kind, 0, g);
            digitSprite.drawFrame(177, 35, 8, 0, 0, g);
        } else {
            digitSprite.drawFrame(0, 20, 7, 1, 0, g);
            faceSprites.drawFrame(33, 35, 0, currentUnit.kind, 0, g);
            faceSprites.drawFrame(170, 35, 0, rightBase.kind, 0, g);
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
            if (isLoaded && won && insertRank != -1) {
                // The marker is drawn 20 pixels above its row, since rows start at y 110. For
                // insertRank 2 it lands at 90 + 54 = 144, next to the row at 164.
                digitSprite.drawFrame(17, 90 + (insertRank * 27), 6, 0, 0, g);
            }
            for (int i = 0; i < battleRoster.size(); i++) {
                DateInfo info = (DateInfo) battleRoster.elementAt(i);
                digitSprite.drawFrame(50, 110 + (i * 27), 1, i, 0, g);
                // seconds is split into two two-digit fields by /60 and %60. For example, seconds 135
                // shows as 02 and 15.
                GameUtils.drawTwoDigits(digitSprite, 3, 90, 110 + (i * 27), 10, info.seconds / 60, g);
                GameUtils.drawTwoDigits(digitSprite, 3, 120, 110 + (i * 27), 10, info.seconds % 60, g);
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
        GameUtils.drawSixDigits(digitSprite, 4, 150, 260, 15, roundPoints, g);
        // The popup is drawn last so that it covers the table, with the yes and no images placed
        // under the question.
        if (popupOpen) {
            buttonSprite.drawFrame(15, 60, 0, 0, 0, g);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
     * the game. It loads resource group 5, releases group 1, sets lives to 6, clears battleMode
     * and switches to step 1. idleTicks is not reset here.
     */
    private void drawIntroPanel(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        cursor.paintStep(g, 3);
        // The test is an exact equality, so the transition happens on one paint only. If idleTicks
        // is already past the threshold when this screen begins, it never fires.
        if (idleTicks == (cursor.frameCount + 28)) {
            gameData.loadStage(5);
            gameData.releaseResources(1);
            lives = 6;
            battleMode = 0;
            setStep(1);
        } else {
            idleTicks++;
        }
    }

    /**
     * Plays cursor step 4, then after the same cursor.frameCount + 28 wait resets roundPoints,
     * restarts the menu MIDI on a loop when sound is on, and branches on lives. With lives 1 it
     * loads battle records and goes to step 13. With lives 2 it clears won and goes to step
     * 27. Any other value only resets idleTicks, so the wait starts again.
     */
    private void drawStageStart(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        cursor.paintStep(g, 4);
        if (idleTicks == (cursor.frameCount + 28)) {
            roundPoints = 0;
            if (soundOn) {
                // The player is stopped and closed before a new MIDI file is loaded, so the
                // previous track is released first.
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer.loadMidi("menu.mid", -1);
                musicPlayer.play();
            }
            if (lives == 1) {
                gameData.loadStage(4);
                choice = 1;
                // battleRoster is replaced here, before drawBattleResults reads it on step 13.
                battleRoster = GameUtils.loadRecords(levelIndex, currentLevel);
                if (leftBase.kind == currentUnit.kind) {
                    leftBase.restDays = 2;
                } else {
                    leftBase.restDays = 1;
                }
                setStep(13);
            } else if (lives == 2) {
                won = false;
                choice = 1;
                roundPoints = 0;
                gameData.releaseResources(1);
                gameData.loadStage(4);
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
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(centerImage, 35, 0, 0);
        g.drawImage(frameBottom, 18, -10, 0);
        coinSprite.drawFrame(30, 80, 3, 0, 0, g);
        coinSprite.drawFrame(25, 60, 0, 0, 0, g);
        coinSprite.drawFrame(25, 60, 2, currentUnit.kind, 0, g);
        coinSprite.drawFrame(-165, 0, 1, 0, 0, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (currentUnit.kind) {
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
        backdropSprites.drawFrame(0, 0, 1, unlockedMission - 1, 0, g);
        // The highlight shows on two out of every three frames, along with an arrow at +50, -20
        // from the cell. On the third frame there is no highlight and the arrow moves to +45, -15,
        // so it appears to bob. For example, frameCounter values 1 and 2 use the first branch and
        // 3 uses the second.
        if (frameCounter % 3 != 0) {
            backdropSprites.drawFrame(0, 0, 2, currentLevel, 0, g);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(arrowIconImage, gameData.cellPositions[currentLevel][0] + 50, gameData.cellPositions[currentLevel][1] - 20, 0);
        } else {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(arrowIconImage, gameData.cellPositions[currentLevel][0] + 45, gameData.cellPositions[currentLevel][1] - 15, 0);
        }
        // The cell animation cycles through frames 0 to 4 of sequence 3 at the position
        // gameData.cellPositions gives for currentLevel.
        backdropSprites.drawFrame(gameData.cellPositions[currentLevel][0], gameData.cellPositions[currentLevel][1], 3, frameCounter % 5, 0, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(centerImage, 35, 0, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(frameBottom, 18, -10, 0);
        g.drawImage(bottomBar, 0, 290, 0);
        drawScore(g);
    }

/*
 * Draws and advances the game's screens on a fixed 240x320 canvas: splash, title, mode, chapter
 * and hero selection, options, pause menu, pre-battle dialogue, team roster, battle results and a
 * staged loading screen. Each paint method renders its screen and also drives it, reading shared
 * fields such as selectIndex, menuIndex, life, chapter and stage plus the static keyCode and tick.
 * When its condition is met, it calls setStep to move on. The static gameData supplies the text
 * tables and loads or releases resource groups around each change of step. Progress, best times
 * and team members are stored through GameUtils save calls under fixed record names.
 */

    /**
     * Shows the splash animation, timed by the wall clock, and when it finishes starts the stage
     * music, picks the next step by gameMode and starts a new stopwatch.
     */
    private void paintSplash(Graphics g)
    {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        this.iconSprite.drawFrame(120, 160, 0, this.splashFrame, 0, g);

        // Frame changes depend on elapsed time, not on the paint rate: four advances take at least
        // 2.4 seconds however fast frames arrive.
        if ((System.currentTimeMillis() - this.lastTickTime) > 600L)
        {
            this.lastTickTime = System.currentTimeMillis();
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
                this.musicPlayer.loadMidi(GameUtils.getMusicPath(this.currentLevel), -1);
                this.musicPlayer.play();
            }

            // Only mode 0 goes to step 2; any other mode goes to step 32 and sets tutorialFlag.
            if (this.battleMode == 0)
            {
                setStep(2);
            }
            else
            {
                setStep(32);
                this.tutorialStep = 1;
            }

            this.clock = new Stopwatch();
            // The stopwatch draws its digits with the same UI sprite sheet as the rest of the HUD.
            this.clock.digitPainter = this.charSprite;
        }
    }

    /**
     * Chapter selection: draws the chapter banner for the unlocked count, three leader portraits,
     * and the chosen leader's outlined name with a scrolling skill text.
     */
    private void paintChapterSelect(Graphics g)
    {
        g.drawImage(this.caseImage, 0, 0, 0);

        // A stored value of 0 or 7, for example, is reset to 1, so only the first chapter is
        // shown.
        if (this.difficulty < 1 || this.difficulty > 3)
        {
            this.difficulty = 1;
        }

        // The sprite row is unlockedChapters - 1 (rows 0 to 2) and the frame is the highlighted
        // chapter.
        if (this.difficulty == 1)
        {
            this.boardSprites.drawFrame(0, 0, 0, this.focusIndex, 0, g);
        }

        if (this.difficulty == 2)
        {
            this.boardSprites.drawFrame(0, 0, 1, this.focusIndex, 0, g);
        }

        if (this.difficulty == 3)
        {
            this.boardSprites.drawFrame(0, 0, 2, this.focusIndex, 0, g);
        }

        // Portrait frames 8, 0 and 4 are the same hero indices that the three cases below and
        // paintLoading use as chapter leaders.
        this.effectSprite.drawFrame(100, 20, 0, 8, 0, g);
        this.effectSprite.drawFrame(38, 125, 0, 0, 0, g);
        this.effectSprite.drawFrame(155, 125, 0, 4, 0, g);
        // Draws row 5 for the two chapters not selected: with selectIndex 2 these are (2+1)%3 = 0
        // and (2+2)%3 = 1.
        this.boardSprites.drawFrame(0, 0, 5, (this.focusIndex + 1) % 3, 0, g);
        this.boardSprites.drawFrame(0, 0, 5, (this.focusIndex + 2) % 3, 0, g);
        // Clip starts at y = 10, so scrolling text moving up is cut off before the top edge.
        g.setClip(0, 10, 240, 320);
        g.setColor(0);

        // outlined leader name, then the scrolling description
        switch (this.focusIndex)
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
                                                      this.charWidth, this.lineSpacing, this.textY + 80,
                                                      lines, g);
                this.textY -= 2;

                if (done == 1)
                {
                    // Restarting at 140 makes the description loop for as long as the chapter
                    // stays selected.
                    this.textY = 140;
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
                                                      this.charWidth, this.lineSpacing, this.textY + 80,
                                                      lines, g);
                this.textY -= 2;

                if (done == 1)
                {
                    this.textY = 140;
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
                                                      this.charWidth, this.lineSpacing, this.textY + 80,
                                                      lines, g);
                this.textY -= 2;

                if (done == 1)
                {
                    this.textY = 140;
                }

                break;
            }

            default:
                break;
        }

        // Clip is reset to the full screen before soft keys and the bottom bar are drawn.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        this.drawScore(g);
        g.drawImage(this.footerImage, 0, 290, 0);
    }

    /**
     * Hero roster: twelve portraits in a 4x3 grid (frames 0 to 11), lock overlays, a selection
     * frame, the large figure of the selected hero and its info text.
     */
    private void paintHeroSelect(Graphics g)
    {
        g.drawImage(this.caseImage, 0, 0, 0);
        this.boardSprites.drawFrame(0, 0, 3, 0, 0, g);

        // hero portraits
        this.effectSprite.drawFrame(17, 20, 0, 0, 0, g);
        this.effectSprite.drawFrame(75, 20, 0, 1, 0, g);
        this.effectSprite.drawFrame(127, 20, 0, 2, 0, g);
        this.effectSprite.drawFrame(182, 20, 0, 3, 0, g);
        this.effectSprite.drawFrame(15, 93, 0, 4, 0, g);
        this.effectSprite.drawFrame(75, 93, 0, 5, 0, g);
        this.effectSprite.drawFrame(129, 93, 0, 6, 0, g);
        this.effectSprite.drawFrame(182, 93, 0, 7, 0, g);
        this.effectSprite.drawFrame(15, 170, 0, 8, 0, g);
        this.effectSprite.drawFrame(75, 170, 0, 9, 0, g);
        this.effectSprite.drawFrame(127, 170, 0, 10, 0, g);
        this.effectSprite.drawFrame(182, 170, 0, 11, 0, g);

        // Overlays are drawn before the selection frame in this loop and after it in the next, so
        // row 8 covers the cursor for locked heroes among the first eight.
        for (int idx = 0; idx < this.unlockedRoles.length; ++idx)
        {
            if (this.unlockedRoles[idx] == -1)
            {
                this.boardSprites.drawFrame(0, 0, 7, idx, 0, g);
            }
        }

        this.boardSprites.drawFrame(0, 0, 4, this.focusIndex, 0, g);

        for (int idx = 0; idx < 8; ++idx)
        {
            if (this.unlockedRoles[idx] == -1)
            {
                this.boardSprites.drawFrame(0, 0, 8, idx, 0, g);
            }
        }

        // Indices 0, 1, 4, 5, 8 and 9 draw at x = 120 untransformed, 2 draws at x = 10, and every
        // other index draws at x = 120 with transform argument 2.
        if (this.focusIndex == 0 || this.focusIndex == 1 || this.focusIndex == 4 || this.focusIndex == 5 || this.focusIndex == 8 || this.focusIndex == 9)
        {
            this.buttonSprite2.drawFrame(120, 100, 0, this.focusIndex, 0, g);
        }
        else if (this.focusIndex == 2)
        {
            this.buttonSprite2.drawFrame(10, 100, 0, this.focusIndex, 0, g);
        }
        else
        {
            this.buttonSprite2.drawFrame(120, 100, 0, this.focusIndex, 2, g);
        }

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // -1 sets all RGB bits, so the info text is drawn in white.
        g.setColor(-1);
        this.drawMessage(this.focusIndex, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(this.footerImage, 0, 290, 0);
        this.drawScore(g);
    }

    /**
     * Options screen: the highlighted entry's frame, a sound on/off overlay when entry 2 is
     * selected, and two decorative hero figures.
     */
    private void paintOptions(Graphics g)
    {
        g.drawImage(this.menuImage, 0, 0, 0);
        this.animSprite.drawFrame(57, 20, 0, this.menuIndex, 0, g);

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

            this.animSprite.drawFrame(57, -10, soundFrame, 0, 0, g);
        }

        this.buttonSprite2.drawFrame(140, 180, 0, 6, 0, g);
        this.buttonSprite2.drawFrame(90, 190, 0, 0, 2, g);
    }

    /**
     * Pause menu: draws the frozen timer and the highlighted entry, and acts on a confirm key for
     * the selected entry during this paint.
     */
    private void paintPauseMenu(Graphics g)
    {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        this.clock.updateTimer(g, this.screenState);
        this.enemySprite.drawFrame(10, 10, 0, this.menuIndex, 0, g);

        switch (this.menuIndex)
        {
            case 0:
                if (GameCanvas.keyCode == KEY_FIRE || GameCanvas.keyCode == KEY_NUM5)
                {
                    // Resume: releases resource group 2 and adds the current pause offset to
                    // totalPaused before the step changes.
                    GameCanvas.gameData.releaseResources(2);
                    this.clock.allPausedTime += this.clock.pausedTime;

                    // If loading fails, the stack trace is printed and play resumes; an image left
                    // null makes this check load it again on the next resume.
                    if (this.barImage == null || this.gaugeImage == null)
                    {
                        try
                        {
                            this.barImage = Image.createImage("/hp.png");
                            this.gaugeImage = Image.createImage("/sp.png");
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Modes 1 and 2 return to step 32; every other mode returns to step 2.
                    if (this.battleMode != 1 && this.battleMode != 2)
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
                this.enemySprite.drawFrame(10, 10, soundFrame, 0, 0, g);
                break;
            }

            case 2:
                if (GameCanvas.keyCode == KEY_FIRE || GameCanvas.keyCode == KEY_NUM5)
                {
                    // Entries 2 and 3 both load stage group 3 and differ only in their next step,
                    // 35 or 33.
                    GameCanvas.gameData.loadStage(3);
                    setStep(35);
                }

                break;

            case 3:
                if (GameCanvas.keyCode == KEY_FIRE || GameCanvas.keyCode == KEY_NUM5)
                {
                    GameCanvas.gameData.loadStage(3);
                    setStep(33);
                }

                break;

            case 4:
                if (GameCanvas.keyCode == KEY_FIRE || GameCanvas.keyCode == KEY_NUM5)
                {
                    // Goes to step 37, the value of STATE_GUIDE.
                    setStep(37);
                }

                break;

            case 5:
                if (GameCanvas.keyCode == KEY_FIRE || GameCanvas.keyCode == KEY_NUM5)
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
        g.drawImage(this.screenBackImage, 0, 0, 0);
        g.drawImage(this.screenFrontImage, 120, 205, 17);
        // The cursor uses blinkIndex from the previous frame, because the index is recomputed just
        // after this draw.
        g.drawImage(this.arrowImage, GameCanvas.gameData.slotPositions[this.blinkIndex][0],
                    GameCanvas.gameData.slotPositions[this.blinkIndex][1], 0);
        // tick / 5 % 4 cycles 0 to 3, changing every 5 ticks; tick 23 gives 4 % 4 = 0.
        this.blinkIndex = this.blinkIndex > 3 ? 0 : GameCanvas.frameCounter / 5 % 4;

        // Even indices show the prompt, so it is visible for 5 ticks and hidden for the next 5.
        if (this.blinkIndex % 2 == 0)
        {
            g.drawImage(this.blinkImage, 90, 260, 0);
        }
    }

    /**
     * Mode screen: the mode panel slides down 30 pixels per frame; once it is in place the mode
     * description scrolls and the tutorial prompt may appear.
     */
    private void paintModeSelect(Graphics g)
    {
        g.drawImage(this.caseImage, 0, 0, 0);
        this.barSprites.drawFrame(5, this.limitY, 2, 0, 0, g);
        this.barSprites.drawFrame(5, this.limitY, this.dialogChoice, 0, 0, g);

        // From -250 (set by paintLoading) the panel needs 9 steps to reach 20, is drawn once at
        // 20, and stays at 30 from then on.
        if (this.limitY >= 20)
        {
            this.limitY = 30;
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(-1);

            if (this.dialogChoice == 0)
            {
                // Both modes use the same text box; only the description string differs.
                GameUtils.drawBlockTextScroll(GameCanvas.gameData.dramaModeDesc,
                                              30, 300, 210, 250, -2, !this.popupOpen, true, g);
            }
            else
            {
                GameUtils.drawBlockTextScroll(GameCanvas.gameData.battleModeDesc,
                                              30, 300, 210, 250, -2, !this.popupOpen, true, g);
            }

            g.drawImage(this.footerImage, 0, 290, 0);
            // Right-aligns the right soft key by subtracting its width from the screen width.
            g.drawImage(this.learnImage, 240 - this.learnImage.getWidth(), 290, 0);

            if (this.popupOpen)
            {
                this.buttonSprite.drawFrame(15, 60, 0, 0, 0, g);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
            this.limitY += 30;
        }
    }

    /**
     * Battle end: plays the result animation, then once it has run for its duration plus 28 frames
     * applies the outcome: new hero, mission unlocks, best times and saved team.
     */
    private void paintBattleEnd(Graphics g)
    {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        this.cursor.paintStep(g, 3);

        // The outcome block runs on exactly one frame, after which transitionTick is reset to 0
        // for the next battle.
        if (this.idleTicks == this.cursor.frameCount + 28)
        {
            if (this.soundOn)
            {
                this.musicPlayer.close();
                this.musicPlayer.loadMidi("/menu.mid", -1);
                this.musicPlayer.play();
            }

            if (this.lives == 1)
            {
                // The defeated enemy joins only if valid for this chapter and no team member
                // already has its kind.
                if (UnitStats.isValidFor(this.levelIndex, this.rightBase) && !this.hasUnitType(this.rightBase.kind))
                {
                    this.fadeOut = true;
                    this.team.addElement(this.rightBase);
                }

                // Each member's positive restDays drops by one per won battle and never goes
                // below 0.
                for (int idx = 0; idx < this.team.size(); ++idx)
                {
                    if (((UnitStats) this.team.elementAt(idx)).restDays > 0)
                    {
                        --((UnitStats) this.team.elementAt(idx)).restDays;
                    }
                }

                // Unlocks the next mission only when the newest mission was played:
                // unlockedMission 3 with stage 3 makes both 4 and saves them. The time is still
                // ranked and saved under the mission played.
                int playedLevel = this.currentLevel;

                if (this.unlockedMission < 8 && this.currentLevel == this.unlockedMission)
                {
                    ++this.unlockedMission;
                    ++this.currentLevel;
                    GameUtils.saveInt(this.unlockedMission, "missionlock0006");
                    GameUtils.saveInt(this.levelIndex, "level0006");
                }
                else if (this.unlockedMission > 8 || this.currentLevel == this.unlockedMission)
                {
                    // If a later chapter is already unlocked, go to step 14; otherwise unlock the
                    // next one, e.g. chapter 0 sets unlockedChapters to 2.
                    if (this.levelIndex < this.difficulty - 1)
                    {
                        setStep(14);
                    }
                    else if (this.levelIndex <= 2)
                    {
                        this.difficulty = this.levelIndex + 2;
                        GameUtils.saveInt(this.difficulty, "levellock0006");
                        GameCanvas.gameData.releaseResources(1);
                        GameUtils.saveInt(this.unlockedMission, "missionlock0006");
                        GameUtils.saveInt(this.levelIndex, "level0006");
                        this.bonusPending = true;
                        this.choice = 1;
                        GameCanvas.gameData.loadStage(4);
                        GameCanvas.gameData.loadStage(8);
                        setStep(13);
                        // Reset in memory only after the old value was saved above.
                        this.unlockedMission = 1;
                    }
                }

                this.newScore = new DateInfo();
                // Lower seconds rank higher; the time is cast to int for storage.
                this.newScore.seconds = (int) this.clock.getTotalSeconds();
                Vector saved = GameUtils.loadRecords(this.levelIndex, playedLevel);

                if (saved != null)
                {
                    // Rank is the first stored time slower than the new one: stored 40, 55 and 70
                    // with a new 50 gives rank 1; if none is slower, recordRank stays 100.
                    for (int idx = 0; idx < saved.size(); ++idx)
                    {
                        DateInfo record = (DateInfo) saved.elementAt(idx);

                        if (this.newScore.seconds < record.seconds)
                        {
                            this.isLoaded = true;
                            this.insertRank = idx;
                            break;
                        }

                        this.insertRank = 100;
                    }

                    // A time that beat nothing is appended to the in-memory list and still counts
                    // as a record while the list holds five or fewer entries.
                    if (!this.isLoaded)
                    {
                        this.battleRoster.addElement(this.newScore);

                        if (this.battleRoster.size() <= 5)
                        {
                            this.isLoaded = true;
                            this.insertRank = this.battleRoster.size() - 1;
                        }
                    }

                    // Only the entry at index 5 is removed, so the list returns to five when a
                    // single entry was added.
                    if (this.battleRoster.size() > 5)
                    {
                        this.battleRoster.removeElementAt(5);
                    }

                    GameUtils.saveRecord(this.newScore, this.levelIndex, playedLevel);

                    // store up to four team members, -1 for empty slots
                    for (int idx = 0; idx < 4; ++idx)
                    {
                        if (this.team.size() >= idx + 1)
                        {
                            UnitStats unit = (UnitStats) this.team.elementAt(idx);
                            GameUtils.saveTwoInts(unit.kind, unit.restDays, idx);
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
                    this.isLoaded = true;
                    this.insertRank = 0;
                    this.battleRoster.addElement(this.newScore);
                    GameUtils.saveRecord(this.newScore, this.levelIndex, playedLevel);
                }

                GameCanvas.gameData.loadStage(4);
                this.choice = 1;
                // Reloads from storage after saving so the results screen shows the stored list.
                this.battleRoster = GameUtils.loadRecords(this.levelIndex, playedLevel);
                setStep(13);
            }
            else if (this.lives == 2)
            {
                // Outcome 2 marks the game finished and goes to step 27 instead of saving results.
                this.won = true;
                GameCanvas.gameData.releaseResources(1);
                GameCanvas.gameData.loadStage(4);
                setStep(27);
            }

            this.idleTicks = 0;
        }
        else
        {
            ++this.idleTicks;
        }
    }

    /**
     * Pre-battle dialogue: draws the current line for chapter, stage - 1 and dialogIndex, with the
     * speaker's portrait and name plate; stage must be at least 1.
     */
    private void paintDialog(Graphics g)
    {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        this.buttonSprite.drawFrame(15, 50, 0, 0, 0, g);
        this.charSprite.drawFrame(15, 50, 11, 1, 0, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // The arrow jumps between two positions, sitting at (210, 40) on one tick in three.
        if (GameCanvas.frameCounter % 3 == 0)
        {
            g.drawImage(this.arrowIconImage, 210, 40, 0);
        }
        else
        {
            g.drawImage(this.arrowIconImage, 205, 45, 0);
        }

        g.setColor(0);
        GameUtils.drawTwoLines(GameCanvas.gameData.dialogues[this.levelIndex][this.currentLevel - 1][this.pageIndex],
                               this.charWidth, this.lineSpacing,
                               g, 40, 106, 80);

        // the speaker's first character tells whether our leader or the enemy talks
        switch (this.levelIndex)
        {
            case 0:
                // Each line must be non-empty for charAt(0); a match puts the team leader on the
                // left at x = 0, otherwise the enemy is drawn at x = 130.
                if (GameCanvas.gameData.dialogues[this.levelIndex][this.currentLevel - 1][this.pageIndex].charAt(0) == '曹')
                {
                    this.buttonSprite2.drawFrame(0, 180, 0, this.currentUnit.kind, 0, g);
                    this.charSprite.drawFrame(111, 190, 7, this.currentUnit.kind, 0, g);
                }
                else
                {
                    this.buttonSprite2.drawFrame(130, 180, 0, this.rightBase.kind, 0, g);
                    this.charSprite.drawFrame(111, 190, 7, this.rightBase.kind, 0, g);
                }

                break;

            case 1:
                if (GameCanvas.gameData.dialogues[this.levelIndex][this.currentLevel - 1][this.pageIndex].charAt(0) == '刘')
                {
                    this.buttonSprite2.drawFrame(0, 180, 0, this.currentUnit.kind, 0, g);
                    this.charSprite.drawFrame(111, 190, 7, this.currentUnit.kind, 0, g);
                }
                else
                {
                    this.buttonSprite2.drawFrame(130, 180, 0, this.rightBase.kind, 0, g);
                    this.charSprite.drawFrame(111, 190, 7, this.rightBase.kind, 0, g);
                }

                break;

            case 2:
                if (GameCanvas.gameData.dialogues[this.levelIndex][this.currentLevel - 1][this.pageIndex].charAt(0) == '孙')
                {
                    this.buttonSprite2.drawFrame(0, 180, 0, this.currentUnit.kind, 0, g);
                    this.charSprite.drawFrame(111, 190, 7, this.currentUnit.kind, 0, g);
                }
                else
                {
                    this.buttonSprite2.drawFrame(130, 180, 0, this.rightBase.kind, 0, g);
                    this.charSprite.drawFrame(111, 190, 7, this.rightBase.kind, 0, g);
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
        this.backdropSprites.drawFrame(0, 0, 0, 0, 0, g);
        // Result rows 1 and 2 take frames unlockedMission - 1 and stage.
        this.backdropSprites.drawFrame(0, 0, 1, this.unlockedMission - 1, 0, g);
        this.backdropSprites.drawFrame(0, 0, 2, this.currentLevel, 0, g);
        this.coinSprite.drawFrame(30, 80, 3, 0, 0, g);

        if (this.team.size() >= 1)
        {
            this.coinSprite.drawFrame(190, 60, 0, 0, 0, g);
            this.coinSprite.drawFrame(190, 60, 2, ((UnitStats) this.team.elementAt(0)).kind, 0, g);
        }

        if (this.team.size() >= 2)
        {
            this.coinSprite.drawFrame(190, 110, 0, 0, 0, g);
            this.coinSprite.drawFrame(190, 110, 2, ((UnitStats) this.team.elementAt(1)).kind, 0, g);
        }

        if (this.team.size() >= 3)
        {
            this.coinSprite.drawFrame(190, 160, 0, 0, 0, g);
            this.coinSprite.drawFrame(190, 160, 2, ((UnitStats) this.team.elementAt(2)).kind, 0, g);
        }

        if (this.team.size() >= 4)
        {
            this.coinSprite.drawFrame(190, 210, 0, 0, 0, g);
            this.coinSprite.drawFrame(190, 210, 2, ((UnitStats) this.team.elementAt(3)).kind, 0, g);
        }

        this.coinSprite.drawFrame(0, 0, 1, this.teamIndex, 0, g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(this.footerImage, 0, 290, 0);
        g.setColor(0);
        // teamIndex must be below heroList.size(), or elementAt throws
        // ArrayIndexOutOfBoundsException.
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.team.elementAt(this.teamIndex)).kind], 41, 120, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.team.elementAt(this.teamIndex)).kind], 39, 120, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.team.elementAt(this.teamIndex)).kind], 40, 121, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.team.elementAt(this.teamIndex)).kind], 40, 119, 0);
        g.drawString("本方武将:", 41, 100, 0);
        g.drawString("本方武将:", 39, 100, 0);
        g.drawString("本方武将:", 40, 101, 0);
        g.drawString("本方武将:", 40, 99, 0);
        g.setColor(138, 255, 0);
        g.drawString("本方武将:", 40, 100, 0);
        g.drawString(GameCanvas.gameData.heroNames[((UnitStats) this.team.elementAt(this.teamIndex)).kind], 40, 120, 0);
        g.setColor(0);
        // Same line count formula as chapter select; this scroll starts at scrollX - 80 and uses
        // drawCreditsScroll.
        int lines = GameCanvas.gameData.skillTexts[((UnitStats) this.team.elementAt(this.teamIndex)).kind].length() / (100 / this.charWidth) + 1;
        int finished = GameUtils.drawCreditsScroll(GameCanvas.gameData.skillTexts[((UnitStats) this.team.elementAt(this.teamIndex)).kind], this.charWidth, this.lineSpacing, this.textY - 80, lines, g);
        this.textY -= 2;

        if (finished == 1)
        {
            this.textY = 140;
        }

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(this.centerImage, 35, 0, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(this.frameBottom, 18, -10, 0);
        this.drawScore(g);
    }

    /**
     * Loading screen that loads resources in ten-percent steps for the job chosen by life, then
     * sets up the next screen and changes step.
     */
    private void paintLoading(Graphics g)
    {
        bannerSprite.drawFrame(120, 160, 1, 0, 0, g);
        bannerSprite.drawFrame(120, 160, 0, frameCounter, 0, g);
        // Bar frame is the tens digit minus one: loadProgress 50 shows frame 4.
        bannerSprite.drawFrame(135, 195, 2, (loadProgress / 10) - 1, 0, g);

        if (lives == 1)
        {
            // Each call loads the chunk for the current progress, so reaching 100 takes 11 calls
            // (0, 10, ... 100).
            gameData.loadResources(1, loadProgress);

            if (loadProgress >= 100)
            {
                // Chapters 0, 1 and 2 get leaders 8, 0 and 4; for any other chapter heroUnit keeps
                // its earlier value.
                switch (levelIndex)
                {
                    case 0:
                        currentUnit = new UnitStats(8);
                        break;

                    case 1:
                        currentUnit = new UnitStats(0);
                        break;

                    case 2:
                        currentUnit = new UnitStats(4);
                        break;

                    default:
                        break;
                }

                if (!hasUnitType(currentUnit.kind))
                {
                    team.addElement(currentUnit);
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
        else if (lives == 2)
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
        else if (lives == 4)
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
        else if (lives == 3)
        {
            if (loadProgress >= 90)
            {
                gameData.releaseResources(5);
                setStep(22);
            }
        }
        else if (lives == 5)
        {
            GameCanvas.gameData.loadResources(1, loadProgress);

            if (loadProgress >= 100)
            {
                // Tutorial setup: a fixed board, mode 1, stage and chapter set to -2, hero 1
                // against an unmoving enemy 11, and the animation switched off.
                grid = new int[][] {{3, 5, 3, 2, 1, 5}, {3, 2, 2, 4, 1, 2},
                    {3, 1, 4, 3, 5, 1}, {3, 3, 4, 4, 3, 1}, {4, 5, 5, 3, 2, 5},
                    {5, 5, 3, 5, 4, 4}
                };
                battleMode = 1;
                boardCursor.setCell(5, 4);
                hintCursor.painter = charSprite;
                currentLevel = -2;
                levelIndex = -2;
                gameData.releaseResources(5);
                gameData.loadStage(8);
                pageIndex = 0;
                active = true;
                setStep(32);
                leftBase = new UnitStats(1);
                rightBase = new UnitStats(11);
                rightBase.moveSpeedPercent = 0;
                pickup.active = 0;
            }
        }
        else if (lives == 6 && loadProgress >= 100)
        {
            gameData.releaseResources(5);
            gameData.loadStage(0);
            focusIndex = 0;
            limitY = -250;
            setStep(7);
            score += 2000;
            GameUtils.saveInt(score, "score0006");
            GameUtils.saveInt(1, GameUtils.learnStoreName);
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

/*
 * Runs one frame of a two-sided battle screen on a 240x320 canvas. It updates two bases' energy
 * and special gauges, animates a 6x6 puzzle board, moves units and effects between the bases, and
 * draws everything at fixed pixel positions. drawFrame reads and changes the shared fields:
 * leftBase and rightBase, the unit Vectors attackQueue (units whose arrival past x 200 hurts the
 * right base) and activeAttacks (units whose arrival before x 40 hurts the left base), the effect
 * Vectors, and the static board, gameData and boardCursor. buildPathSpawns queues marker
 * animations into the static markers Vector, and drawFrame steps those markers and drops them
 * later. drawMessage scrolls a hero's skill text, and hasFitMember scans the team Vector.
 */


/**
 * Canvas subclass that also implements Runnable. Its fields hold all the battle state that the
 * methods below read and change from frame to frame.
 */

   // Updates and draws one frame of the battle screen.
   private void drawFrame(Graphics graphics) {
      // When a base's timer reaches its cooldown, its special fires. energy is the current
      // energy, capped at maxEnergy, which is the maximum. The special is level 1 while current
      // energy is above a third of the maximum, otherwise level 2. Example: maxEnergy 9000, energy
      // 2500 gives 2500 > 3000, which is false, so level 2.
      if (this.leftBase.timer >= this.leftBase.cooldown) {
         if (this.leftBase.energy > this.leftBase.maxEnergy / 3) {
            this.leftBase.level = 1;
         } else {
            this.leftBase.level = 2;
         }
      }

      if (this.rightBase.timer >= this.rightBase.cooldown) {
         if (this.rightBase.energy > this.rightBase.maxEnergy / 3) {
            this.rightBase.level = 1;
         } else {
            this.rightBase.level = 2;
         }
      }

      this.leftBase.applyLevel();
      this.rightBase.applyLevel();
      // Kind 7 regenerates energy every fifth second.
      if (this.leftBase.kind == 7) {
         // getTotalSeconds stays on a multiple of 5 for many frames. The latch lets the first such
         // frame grow energy and stops the rest. Any second that is not a multiple of 5 clears the
         // latch for the next time.
         if (this.clock.getTotalSeconds() % 5L == 0L) {
            if (!this.clickLatch) {
               if (this.leftBase.level == 2) {
                  // Integer percentage growth: 5000 becomes 5100 at level 2 and 5050 otherwise.
                  // Small values can stay put; 49 * 101 / 100 is still 49.
                  this.leftBase.energy = this.leftBase.energy * 102 / 100;
               } else {
                  this.leftBase.energy = this.leftBase.energy * 101 / 100;
               }

               // Growth never carries current energy past the base's maximum.
               if (this.leftBase.energy > this.leftBase.maxEnergy) {
                  this.leftBase.energy = this.leftBase.maxEnergy;
               }

               this.clickLatch = true;
            }
         } else {
            this.clickLatch = false;
         }
      }

      if (this.rightBase.kind == 7) {
         if (this.clock.getTotalSeconds() % 5L == 0L) {
            if (!this.rightClickLatch) {
               if (this.rightBase.level == 2) {
                  this.rightBase.energy = this.rightBase.energy * 102 / 100;
               } else {
                  this.rightBase.energy = this.rightBase.energy * 101 / 100;
               }

               if (this.rightBase.energy > this.rightBase.maxEnergy) {
                  this.rightBase.energy = this.rightBase.maxEnergy;
               }

               this.rightClickLatch = true;
            }
         } else {
            this.rightClickLatch = false;
         }
      }

      int index;
      // End-of-battle check runs before anything is drawn. The left base is tested first, so if
      // both bases reach zero in the same frame the loss branch wins. Either branch switches music
      // only when soundOn is set, changes the step and rewinds the cursor animation.
      if (this.leftBase.energy <= 0) {
         this.won = false;
         if (this.soundOn) {
            this.musicPlayer.close();
            this.musicPlayer.loadMidi("/game_over.mid", 1);
            this.musicPlayer.play();
         }

         this.setStep(11);
         this.cursor.frameIndex = 0;
      } else if (this.rightBase.energy <= 0) {
         this.won = true;
         this.setStep(12);
         if (this.soundOn) {
            this.musicPlayer.close();
            this.musicPlayer.loadMidi("/game_win.mid", 1);
            this.musicPlayer.play();
         }

         this.cursor.frameIndex = 0;
      } else {
         this.charSprite.drawFrame(-7, -5, 2, 0, 0, graphics);
         this.charSprite.drawFrame(16, 13, 6, this.leftBase.kind, 0, graphics);
         this.charSprite.drawFrame(196, 13, 6, this.rightBase.kind, 0, graphics);
         this.cursorSprite.drawFrame(70, 8, 2, 0, 0, graphics);
         this.cursorSprite.drawFrame(170, 8, 2, 0, 0, graphics);
         // Left energy bar: the clip width is current energy / 250, so 10000 reveals 40 px of
         // barImage and 5000 reveals 20 px.
         graphics.setClip(50, 5, this.leftBase.energy / 250, 3);
         graphics.drawImage(this.barImage, 50, 5, 0);
         // The clip is put back to the full 240x320 screen after each partial draw. Otherwise
         // every later draw in this frame would be cut to the bar's small rectangle.
         graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         if (this.rightBase.kind == 9) {
            // Right energy bar grows leftward. The clip's left edge is 194 or 190 minus energy /
            // 250, so at 10000 it starts at x 154 or 150, and it moves right as energy falls. Kind
            // 9 uses a 4 px wider window.
            graphics.setClip(194 - this.rightBase.energy / 250, 5, 44, 3);
            graphics.drawImage(this.barImage, 150, 5, 0);
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         } else {
            graphics.setClip(190 - this.rightBase.energy / 250, 5, 40, 3);
            graphics.drawImage(this.barImage, 150, 5, 0);
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         }

         this.cursorSprite.drawFrame(77, 15, 2, 0, 0, graphics);
         this.cursorSprite.drawFrame(163, 15, 2, 0, 0, graphics);
         // Left gauge: at level 0 the banner is revealed by timer / 125 px, so a timer of 5000
         // shows 40 px. At levels 1 and 2 a special animation plays: its frame is leftSpecialTick /
         // leftBase.delay, and it ends after 10 * leftBase.delay + 1 frames. With a delay of 3 it
         // draws frames 0 to 10 while the counter runs 0 to 31, then resets the timer, the counter
         // and the level to 0.
         if (this.leftBase.level == 0) {
            graphics.setClip(57, 0, this.leftBase.timer / 125, 320);
            graphics.drawImage(this.gaugeImage, 57, 12, 0);
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         } else if (this.leftBase.level == 1) {
            this.cursorSprite.drawFrame(77, 15, 0, this.leftSpecialTick / (int)this.leftBase.delay, 0, graphics);
            this.cursorSprite.drawFrame(77, 15, 3, frameCounter % 2, 0, graphics);
            ++this.leftSpecialTick;
            if (this.leftSpecialTick > 10L * this.leftBase.delay + 1L) {
               this.leftBase.timer = 0;
               this.leftSpecialTick = 0;
               this.leftBase.level = 0;
            }
         } else if (this.leftBase.level == 2) {
            this.cursorSprite.drawFrame(77, 15, 1, this.leftSpecialTick / (int)this.leftBase.delay, 0, graphics);
            this.cursorSprite.drawFrame(77, 15, 3, frameCounter % 2, 0, graphics);
            ++this.leftSpecialTick;
            if (this.leftSpecialTick > 10L * this.leftBase.delay + 1L) {
               this.leftBase.timer = 0;
               this.leftSpecialTick = 0;
               this.leftBase.level = 0;
            }
         }

         // Right gauge mirrors the left. The reveal clip starts at 183 - timer / 125, so the fill
         // grows leftward. The animation calls pass 2 as their last argument where the left side
         // passes 0. The animation ends after 10 * rightBase.delay + 1 frames counted in
         // rightSpecialTick.
         if (this.rightBase.level == 0) {
            graphics.setClip(183 - this.rightBase.timer / 125, 0, 40, 320);
            graphics.drawImage(this.gaugeImage, 143, 12, 0);
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         } else if (this.rightBase.level == 1) {
            this.cursorSprite.drawFrame(163, 15, 0, this.rightSpecialTick / (int)this.rightBase.delay, 2, graphics);
            this.cursorSprite.drawFrame(163, 15, 3, frameCounter % 2, 2, graphics);
            ++this.rightSpecialTick;
            if (this.rightSpecialTick > 10L * this.rightBase.delay + 1L) {
               this.rightBase.timer = 0;
               this.rightSpecialTick = 0;
               this.rightBase.level = 0;
            }
         } else if (this.rightBase.level == 2) {
            this.cursorSprite.drawFrame(163, 15, 1, this.rightSpecialTick / (int)this.rightBase.delay, 2, graphics);
            this.cursorSprite.drawFrame(163, 15, 3, frameCounter % 2, 2, graphics);
            ++this.rightSpecialTick;
            if (this.rightSpecialTick > 10L * this.rightBase.delay + 1L) {
               this.rightBase.timer = 0;
               this.rightSpecialTick = 0;
               this.rightBase.level = 0;
            }
         }

         graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         // Runs on every frame where the cursor animation sits at frame 4 and no rotation is in
         // progress. Each such frame calls fillEmpty six times on the shared grid with
         // refillMode.
         if (this.cursor.currentFrame == 4 && this.mode == 0) {
            board.fillEmpty(gameData.grid, this.refillMode);
            board.fillEmpty(gameData.grid, this.refillMode);
            board.fillEmpty(gameData.grid, this.refillMode);
            board.fillEmpty(gameData.grid, this.refillMode);
            board.fillEmpty(gameData.grid, this.refillMode);
            board.fillEmpty(gameData.grid, this.refillMode);
         }

         // needsRefresh makes scrambleRandom run only once after the board has no empty cells. It
         // stays off until some other code sets the flag again.
         if (board.countEmpty(gameData.grid) == 0 && this.needsRefresh) {
            this.needsRefresh = false;
            board.scrambleRandom(gameData.grid);
         }

         // Mode 2 and mode 1 animate the board rotation through an off-screen buffer.
         int[] cell;
         // First frame of a clockwise rotation: the board is painted with offsets 5,5 into a black
         // buffer, which is drawn at 15,75. That matches the live board drawn at 20,80 in mode 0.
         // Later frames draw the buffer rotated by animStep, which rises by 12 per frame. At 72,
         // after six frames, the real grid is rotated and the cursor's pixel position is
         // recomputed from its new cell.
         if (this.mode == 2) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            if (this.buffer != null) {
               graphics.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
            } else {
               this.buffer = Image.createImage(210, 210);
               Graphics bufferGraphics = this.buffer.getGraphics();
               bufferGraphics.setColor(0);
               bufferGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
               // These offsets are static and shared. Mode 0 sets them back to 20,80 on every
               // frame it paints the live board.
               BoardGame.offsetX = 5;
               BoardGame.offsetY = 5;
               board.paintBoard(bufferGraphics, gameData.grid);
               graphics.drawImage(this.buffer, 15, 75, 0);
            }

            this.animStep += 12;
            if (this.animStep >= 72) {
               gameData.grid = board.rotateClockwise(gameData.grid);
               this.mode = 0;
               this.animStep = 0;
               cell = board.cellAt(gameData.grid, this.boardCursor.getCell()[0], this.boardCursor.getCell()[1]);
               this.boardCursor.posX = cell[0] * board.cellWidth;
               this.boardCursor.posY = cell[1] * board.cellHeight;
               this.buffer = null;
            }
         } else if (this.mode == 1) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // Counter-clockwise rotation: animStep is 0 whenever an earlier rotation has finished.
            // In that case the first frame that has a buffer already satisfies animStep < 282, so
            // the grid is rotated and mode returns to 0 on that frame. The decrement by 12 only
            // runs when animStep starts at 282 or more.
            if (this.buffer != null) {
               graphics.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
               if (this.animStep < 282) {
                  gameData.grid = board.rotateCounterClockwise(gameData.grid);
                  this.mode = 0;
                  this.animStep = 0;
                  cell = board.toCoordinate(gameData.grid, this.boardCursor.getCell()[0], this.boardCursor.getCell()[1]);
                  this.boardCursor.posX = cell[0] * board.cellWidth;
                  this.boardCursor.posY = cell[1] * board.cellHeight;
                  this.buffer = null;
               } else {
                  this.animStep -= 12;
               }
            } else {
               this.buffer = Image.createImage(210, 210);
               Graphics bufferGraphics = this.buffer.getGraphics();
               bufferGraphics.setColor(0);
               bufferGraphics.fillRect(0, 0, 210, 210);
               BoardGame.offsetX = 5;
               BoardGame.offsetY = 5;
               board.paintBoard(bufferGraphics, gameData.grid);
               graphics.drawImage(this.buffer, 15, 75, 0);
            }
         } else {
            // Live board: painted at screen origin 20,80, then the cursor is updated from the grid
            // and drawn on top.
            BoardGame.offsetX = 20;
            BoardGame.offsetY = 80;
            board.paintBoard(graphics, gameData.grid);
            this.boardCursor.updatePosition(gameData.grid);
            this.boardCursor.paint(graphics, gameData.grid);
         }

         Effect effect;
         PlayerAnimation animation;
         // Cursor overlay on cell (cellColumn, cellRow). It is drawn 5 px up and left of the board
         // origin, 15,75 against 20,80. Example: column 2 with a cell width of 30 draws at x 75.
         if (this.moveType == 1) {
            this.cursor.paintState(graphics, 6, 15 + BoardGame.cellWidth * this.cellColumn, 75 + BoardGame.cellHeight * this.cellRow);
         }

         // Steps each choice animation and drops the ones that reach frame 4. When none are left
         // the cursor is forced to frame 4, which triggers the fillEmpty block above on the next
         // frame in mode 0.
         if (this.moveType == 2) {
            for(index = 0; index < this.flashes.size(); ++index) {
               animation = (PlayerAnimation)this.flashes.elementAt(index);
               animation.paintStep(graphics, 6);
               if (animation.currentFrame == 4) {
                  this.flashes.removeElementAt(index--);
               }
            }

            if (this.flashes.size() == 0) {
               this.cursor.currentFrame = 4;
            }
         }

         // When this animation reaches frame 4, the target cell takes the value from
         // board.dominantNeighbour, and moveType returns to 0 so the change is made only once.
         if (this.moveType == 3) {
            this.cursor.paintState(graphics, 8, 20 + BoardGame.cellWidth * this.cellColumn, 80 + BoardGame.cellHeight * this.cellRow);
            if (this.cursor.currentFrame == 4) {
               gameData.grid[this.cellRow][this.cellColumn] = board.dominantNeighbour(gameData.grid, this.cellColumn, this.cellRow);
               this.moveType = 0;
            }
         }

         if (this.moveType == 4) {
            for(index = 0; index < this.flashes.size(); ++index) {
               animation = (PlayerAnimation)this.flashes.elementAt(index);
               animation.paintStep(graphics, 6);
               if (animation.currentFrame == 4) {
                  this.flashes.removeElementAt(index--);
               }
            }

            if (this.flashes.size() == 0) {
               this.cursor.currentFrame = 4;
            }
         }

         this.clock.updateTimer(graphics, this.screenState);
         // Draws roundPoints as six digits at 185,295 using the character sprite.
         GameUtils.drawSixDigits(this.charSprite, 10, 185, 295, 6, this.roundPoints, graphics);
         // attackCount values 1, 3 and 5 select cursor step states 1, 0 and 2. Other values draw
         // nothing here.
         if (this.attackCount == 1) {
            this.cursor.paintStep(graphics, 1);
         }

         if (this.attackCount == 3) {
            this.cursor.paintStep(graphics, 0);
         }

         if (this.attackCount == 5) {
            this.cursor.paintStep(graphics, 2);
         }

         // In this branch leftBase.energy is already above zero, so both spawns are called on
         // every frame that gets this far.
         if (this.leftBase.energy >= 0) {
            gameData.spawnEnemyEffect();
            gameData.spawnEnemySoldier();
         }

         // Left-side effects. Kind 0 heals and kind 1 charges the gauge, each once when its
         // duration expires: +1000, capped at the maximum. With a maximum of 9000, a base at 8500
         // is set to 9000 and one at 7000 becomes 8000. Kind 2 sets every overlapping right-side
         // unit to state 1 until it expires. Kind 3 spends a damage pool called limit on the units
         // it touches.
         for(index = 0; index < this.effects.size(); ++index) {
            effect = (Effect)this.effects.elementAt(index);
            if (effect.kind == 2) {
               effect.direction = 2;
            }

            effect.paint(graphics);
            switch(effect.kind) {
               case 0:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.effects.removeElementAt(index--);
                     if (this.leftBase.energy <= this.leftBase.maxEnergy - 1000) {
                        this.leftBase.energy += 1000;
                     } else {
                        this.leftBase.energy = this.leftBase.maxEnergy;
                     }
                  }
                  break;
               case 1:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.effects.removeElementAt(index--);
                     if (this.leftBase.timer <= this.leftBase.cooldown - 1000) {
                        this.leftBase.timer += 1000;
                     } else {
                        this.leftBase.timer = this.leftBase.cooldown;
                     }
                  }
                  break;
               case 2:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.effects.removeElementAt(index--);
                  } else {
                     // When the left base is kind 5, its kind-2 effect drifts right by 2 px each
                     // frame.
                     if (this.leftBase.kind == 5) {
                        effect.shiftX(2);
                     }

                     for(int j = 0; j < this.activeAttacks.size(); ++j) {
                        Monster target = (Monster)this.activeAttacks.elementAt(j);
                        if (GameUtils.rectsOverlap(effect.bounds[0], effect.bounds[1], effect.bounds[0] + effect.bounds[2], effect.bounds[1] + effect.bounds[3], target.bounds[0], target.bounds[1], target.bounds[0] + target.bounds[2], target.bounds[1] + target.bounds[3])) {
                           target.setState(1);
                        }
                     }
                  }
                  break;
               case 3:
                  for(int j = 0; j < this.activeAttacks.size(); ++j) {
                     Monster target = (Monster)this.activeAttacks.elementAt(j);
                     if (GameUtils.rectsOverlap(effect.bounds[0], effect.bounds[1], effect.bounds[0] + effect.bounds[2], effect.bounds[1] + effect.bounds[3], target.bounds[0], target.bounds[1], target.bounds[0] + target.bounds[2], target.bounds[1] + target.bounds[3])) {
                        // Type 4 stops the effect at once. Type 5 takes half damage. Example:
                        // limit 300 against type 5 with health 100 gives 150 > 100, so the unit
                        // falls and the limit drops by 200 to 100. Other types take full damage:
                        // limit 300 against health 500 leaves that unit with 200 and ends the
                        // effect. Moving bounds to -1000 keeps a spent effect from overlapping
                        // anything on later frames, and finished = 1 marks it for removal.
                        if (target.type == 4) {
                           effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                           effect.finished = 1;
                           effect.currentFrame = 0;
                        } else if (target.type == 5) {
                           if (effect.limit / 2 > target.health) {
                              target.animTick = 0;
                              target.setState(1);
                              effect.limit -= target.health * 2;
                           } else if (effect.limit / 2 < target.health) {
                              target.health -= effect.limit / 2;
                              effect.currentFrame = 0;
                              effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                              effect.finished = 1;
                           } else {
                              effect.currentFrame = 0;
                              effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                              effect.finished = 1;
                              target.setState(1);
                           }
                        } else if (effect.limit > target.health) {
                           target.animTick = 0;
                           target.setState(1);
                           effect.limit -= target.health;
                        } else if (effect.limit < target.health) {
                           target.health -= effect.limit;
                           effect.currentFrame = 0;
                           effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                           effect.finished = 1;
                        } else {
                           effect.currentFrame = 0;
                           effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                           effect.finished = 1;
                           target.setState(1);
                        }
                     }
                  }
            }
         }

         for(index = 0; index < this.enemyEffects.size(); ++index) {
            effect = (Effect)this.enemyEffects.elementAt(index);
            switch(effect.kind) {
               case 0:
                  // Right-side heal and charge effects are held at x 180. Painting happens after
                  // this switch, so the pinned position shows in the same frame.
                  effect.posX = 180;
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.enemyEffects.removeElementAt(index--);
                     if (this.rightBase.energy <= this.rightBase.maxEnergy - 1000) {
                        this.rightBase.energy += 1000;
                     } else {
                        this.rightBase.energy = this.rightBase.maxEnergy;
                     }
                  }
                  break;
               case 1:
                  effect.posX = 180;
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.enemyEffects.removeElementAt(index--);
                     if (this.rightBase.timer <= this.rightBase.cooldown - 1000) {
                        this.rightBase.timer += 1000;
                     } else {
                        this.rightBase.timer = this.rightBase.cooldown;
                     }
                  }
                  break;
               case 2:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.enemyEffects.removeElementAt(index--);
                  } else {
                     // Mirror of the left side: a kind-5 right base pushes its kind-2 effect left
                     // by 2 px per frame, and the targets come from attackQueue.
                     if (this.rightBase.kind == 5) {
                        effect.shiftX(-2);
                     }

                     for(int j = 0; j < this.attackQueue.size(); ++j) {
                        Monster target = (Monster)this.attackQueue.elementAt(j);
                        if (GameUtils.rectsOverlap(effect.bounds[0], effect.bounds[1], effect.bounds[0] + effect.bounds[2], effect.bounds[1] + effect.bounds[3], target.bounds[0], target.bounds[1], target.bounds[0] + target.bounds[2], target.bounds[1] + target.bounds[3])) {
                           target.setState(1);
                        }
                     }
                  }
                  break;
               case 3:
                  for(int j = 0; j < this.attackQueue.size(); ++j) {
                     Monster target = (Monster)this.attackQueue.elementAt(j);
                     if (GameUtils.rectsOverlap(effect.bounds[0], effect.bounds[1], effect.bounds[0] + effect.bounds[2], effect.bounds[1] + effect.bounds[3], target.bounds[0], target.bounds[1], target.bounds[0] + target.bounds[2], target.bounds[1] + target.bounds[3])) {
                        if (target.type == 4) {
                           effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                           effect.finished = 1;
                           effect.currentFrame = 0;
                        } else if (target.type == 5) {
                           if (effect.limit / 2 > target.health) {
                              target.animTick = 0;
                              target.setState(1);
                              effect.limit -= target.health * 2;
                           } else if (effect.limit / 2 < target.health) {
                              target.health -= effect.limit / 2;
                              effect.currentFrame = 0;
                              effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                              effect.finished = 1;
                           } else {
                              effect.currentFrame = 0;
                              effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                              effect.finished = 1;
                              target.setState(1);
                           }
                        } else if (effect.limit > target.health) {
                           target.animTick = 0;
                           target.setState(1);
                           effect.limit -= target.health;
                        } else if (effect.limit < target.health) {
                           target.health -= effect.limit;
                           effect.currentFrame = 0;
                           effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                           effect.finished = 1;
                        } else {
                           effect.currentFrame = 0;
                           effect.bounds = new int[]{-1000, -1000, -1000, -1000};
                           effect.finished = 1;
                           target.setState(1);
                        }
                     }
                  }
            }

            effect.paint(graphics);
         }

         // The bonus item reappears 15 seconds after it was taken and then picks a random effect.
         Monster monster;
         // Once a pickup has been taken, it comes back when more than 15 seconds have passed since
         // takenSecond. While it is active and no bonus is chosen, a random bonus from 1 to 6 is drawn
         // after its animation reaches the last frame of row 0.
         if (this.pickup.active == 0) {
            if (this.clock.getTotalSeconds() - this.pickup.takenSecond > 15L) {
               this.pickup.active = 1;
            }
         } else if (this.pickup.loopStart == 0 && this.pickup.frame >= this.pickup.painter.frames[0].length - 1) {
            this.pickup.loopStart = Math.abs(this.random.nextInt()) % 6 + 1;
         }

         this.pickup.paint(graphics);

         // A left-side unit touching the active pickup collects it. The pickup goes inactive, the
         // time is recorded and the chosen bonus is applied. If it is touched before a bonus is
         // drawn (loopStart 0), no case matches and only the timer restarts.
         for(index = 0; index < this.attackQueue.size(); ++index) {
            monster = (Monster)this.attackQueue.elementAt(index);
            if (GameUtils.rectsOverlap(monster.bounds[0], monster.bounds[1], monster.bounds[0] + monster.bounds[2], monster.bounds[1] + monster.bounds[3], this.pickup.bounds[0], this.pickup.bounds[1], this.pickup.bounds[0] + this.pickup.bounds[2], this.pickup.bounds[1] + this.pickup.bounds[3]) && this.pickup.active == 1) {
               this.pickup.active = 0;
               this.pickup.takenSecond = (int)this.clock.getTotalSeconds();
               switch(this.pickup.loopStart) {
                  case 1:
                     // Doubling health. Example: 500 becomes 1000, which is above 800, so the unit
                     // becomes visible and a type-5 unit's speed becomes 7.
                     monster.health *= 2;
                     if (monster.health > 800) {
                        monster.visible = true;
                        switch(monster.type) {
                           case 3:
                           case 4:
                              monster.speed = 6;
                              break;
                           case 5:
                              monster.speed = 7;
                              break;
                           case 9:
                              monster.speed = 5;
                        }
                     }
                     break;
                  case 2:
                     // Integer halving: 7 becomes 3.
                     monster.health /= 2;
                     break;
                  case 3:
                     if (this.leftBase.level == 0) {
                        // Applies only while the left gauge is idle at level 0. +1000 is capped at
                        // 5000 and -1000 is floored at 0.
                        this.leftBase.timer = this.leftBase.timer <= 4000 ? this.leftBase.timer + 1000 : 5000;
                     }
                     break;
                  case 4:
                     if (this.leftBase.level == 0) {
                        this.leftBase.timer = this.leftBase.timer >= 1000 ? this.leftBase.timer - 1000 : 0;
                     }
                     break;
                  case 5:
                     Vector single = new Vector();
                     single.addElement(monster);
                     Monster.resetAll(single, System.currentTimeMillis());
                     break;
                  case 6:
                     this.attackQueue.removeElement(monster);
                     // Switching sides: direction + 2 mod 4 turns 0 into 2 and 1 into 3. Negating
                     // the speed reverses the motion, and the unit moves to the other Vector so it
                     // now fights and scores for the opposite base.
                     monster.direction = (monster.direction + 2) % 4;
                     monster.speed = -monster.speed;
                     this.activeAttacks.addElement(monster);
               }

               this.pickup.loopStart = 0;
            }
         }

         // Same pickup handling for right-side units. Here bonuses 3 and 4 change rightBase.timer,
         // and bonus 6 moves the unit back into attackQueue.
         for(index = 0; index < this.activeAttacks.size(); ++index) {
            monster = (Monster)this.activeAttacks.elementAt(index);
            if (GameUtils.rectsOverlap(monster.bounds[0], monster.bounds[1], monster.bounds[0] + monster.bounds[2], monster.bounds[1] + monster.bounds[3], this.pickup.bounds[0], this.pickup.bounds[1], this.pickup.bounds[0] + this.pickup.bounds[2], this.pickup.bounds[1] + this.pickup.bounds[3]) && this.pickup.active == 1) {
               this.pickup.active = 0;
               this.pickup.takenSecond = (int)this.clock.getTotalSeconds();
               switch(this.pickup.loopStart) {
                  case 1:
                     monster.health *= 2;
                     if (monster.health > 800) {
                        monster.visible = true;
                        switch(monster.type) {
                           case 3:
                           case 4:
                              monster.speed = 6;
                              break;
                           case 5:
                              monster.speed = 7;
                              break;
                           case 9:
                              monster.speed = 5;
                        }
                     }
                     break;
                  case 2:
                     monster.health /= 2;
                     break;
                  case 3:
                     if (this.rightBase.level == 0) {
                        this.rightBase.timer = this.rightBase.timer <= 4000 ? this.rightBase.timer + 1000 : 5000;
                     }
                     break;
                  case 4:
                     if (this.rightBase.level == 0) {
                        this.rightBase.timer = this.rightBase.timer >= 1000 ? this.rightBase.timer - 1000 : 0;
                     }
                     break;
                  case 5:
                     Vector single = new Vector();
                     single.addElement(monster);
                     Monster.resetAll(single, System.currentTimeMillis());
                     break;
                  case 6:
                     this.activeAttacks.removeElement(monster);
                     monster.direction = (monster.direction + 2) % 4;
                     monster.speed = -monster.speed;
                     this.attackQueue.addElement(monster);
               }

               this.pickup.loopStart = 0;
            }
         }

         // Left-side units each frame: direction is set to 2, visible units get an extra sprite
         // frame offset by type, and the health label is drawn on rect1Image. The label is drawn
         // in black at four 1 px offsets, then in yellow on top, which gives an outline. The color
         // is set back to black afterwards.
         for(index = 0; index < this.attackQueue.size(); ++index) {
            monster = (Monster)this.attackQueue.elementAt(index);
            monster.setDirection(2);
            if (monster.visible) {
               switch(monster.type) {
                  case 3:
                     monster.painter.drawFrame(monster.posX - 12, monster.posY - 12, 4, 2, 0, graphics);
                     break;
                  case 4:
                     monster.painter.drawFrame(monster.posX - 14, monster.posY - 14, 4, 2, 0, graphics);
                     break;
                  case 5:
                     monster.painter.drawFrame(monster.posX - 6, monster.posY - 24, 4, 2, 0, graphics);
                     break;
                  case 9:
                     monster.painter.drawFrame(monster.posX - 23, monster.posY - 30, 4, 2, 0, graphics);
               }
            }

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            switch(monster.type) {
               case 3:
                  graphics.drawImage(this.rect1Image, monster.posX - 22, monster.posY + 1, 0);
                  graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 14 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 14 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 14, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 14, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 14, monster.posY, 0);
                  graphics.setColor(0);
                  break;
               case 4:
                  graphics.drawImage(this.rect1Image, monster.posX - 24, monster.posY + 1, 0);
                  graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 16 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 16 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 16, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 16, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 16, monster.posY, 0);
                  graphics.setColor(0);
                  break;
               case 5:
                  graphics.drawImage(this.rect1Image, monster.posX - 16, monster.posY + 1, 0);
                  graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 8 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8, monster.posY, 0);
                  graphics.setColor(0);
                  break;
               case 9:
                  graphics.drawImage(this.rect1Image, monster.posX - 28, monster.posY + 1, 0);
                  graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 20 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 20 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 20, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 20, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 20, monster.posY, 0);
                  graphics.setColor(0);
            }

            monster.paint(graphics);
            // A unit that reaches the right base damages it and charges its special gauge.
            if (monster.posX > 200) {
               // Damage is health scaled down by the right base's bonusFlat percent. The gauge
               // charge is half of that, raised by the left base's moveSpeedPercent. Example:
               // health 400, bonusFlat 25 and moveSpeedPercent 20 give 300 damage and a charge of
               // 400*75/200 = 150, then 150*120/100 = 180. The charge is added only at level 0
               // while the sum stays below cooldown; otherwise the timer is set to cooldown.
               this.rightBase.energy -= monster.health * (100 - this.rightBase.bonusFlat) / 100;
               if (this.rightBase.level != 1 && this.rightBase.level != 2) {
                  if (this.rightBase.timer + monster.health * (100 - this.rightBase.bonusFlat) / 200 * (100 + this.leftBase.moveSpeedPercent) / 100 < this.rightBase.cooldown) {
                     if (this.rightBase.level == 0) {
                        this.rightBase.timer += monster.health * (100 - this.rightBase.bonusFlat) / 200 * (100 + this.leftBase.moveSpeedPercent) / 100;
                     }
                  } else {
                     this.rightBase.timer = this.rightBase.cooldown;
                  }
               }

               monster.setState(1);
               // The unit is removed once its animation reaches the last frame of a maxFrame
               // cycle. The break then ends the attackQueue loop for this frame, so later units in
               // the Vector wait until the next frame.
               if (monster.animTick % monster.maxFrame >= monster.maxFrame - 1) {
                  this.attackQueue.removeElementAt(index);
                  monster = null;
                  break;
               }
            }

            // Only the first overlapping opponent fights each frame. The unit with more health
            // survives and loses the other's health: 300 against 120 leaves 180. Equal health
            // removes both. Setting animTick to 0 starts each loser's animation from its first
            // frame.
            for(int j = 0; j < this.activeAttacks.size(); ++j) {
               Monster opponent = (Monster)this.activeAttacks.elementAt(j);
               if (GameUtils.rectsOverlap(monster.bounds[0], monster.bounds[1], monster.bounds[0] + monster.bounds[2], monster.bounds[1] + monster.bounds[3], opponent.bounds[0], opponent.bounds[1], opponent.bounds[0] + opponent.bounds[2], opponent.bounds[1] + opponent.bounds[3])) {
                  if (monster.health > opponent.health) {
                     monster.health -= opponent.health;
                     opponent.animTick = 0;
                     opponent.setState(1);
                  } else if (monster.health < opponent.health) {
                     opponent.health -= monster.health;
                     monster.animTick = 0;
                     monster.setState(1);
                  } else {
                     monster.animTick = 0;
                     monster.setState(1);
                     opponent.animTick = 0;
                     opponent.setState(1);
                  }
                  break;
               }
            }

            monster = null;
         }

         // Right-side units get the same outlined health labels, built on rect2Image with
         // offsets that depend on the type.
         for(index = 0; index < this.activeAttacks.size(); ++index) {
            monster = (Monster)this.activeAttacks.elementAt(index);
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            switch(monster.type) {
               case 3:
                  graphics.drawImage(this.rect2Image, monster.posX - 17, monster.posY + 1, 0);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 10 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 10 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 10, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 10, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 10, monster.posY, 0);
                  graphics.setColor(0);
                  break;
               case 4:
                  graphics.drawImage(this.rect2Image, monster.posX - 14, monster.posY + 1, 0);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 8 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 8, monster.posY, 0);
                  graphics.setColor(0);
                  break;
               case 5:
                  graphics.drawImage(this.rect2Image, monster.posX - 16, monster.posY + 1, 0);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 9 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 9 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 9, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 9, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 9, monster.posY, 0);
                  graphics.setColor(0);
                  break;
               case 9:
                  graphics.drawImage(this.rect2Image, monster.posX - 13, monster.posY + 1, 0);
                  graphics.setColor(0);
                  graphics.drawString("" + monster.health, monster.posX - 6 + 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 6 - 1, monster.posY, 0);
                  graphics.drawString("" + monster.health, monster.posX - 6, monster.posY + 1, 0);
                  graphics.drawString("" + monster.health, monster.posX - 6, monster.posY - 1, 0);
                  graphics.setColor(255, 222, 0);
                  graphics.drawString("" + monster.health, monster.posX - 6, monster.posY, 0);
                  graphics.setColor(0);
            }

            monster.paint(graphics);
            // A unit that reaches the left base damages it and charges its special gauge.
            if (monster.posX < 40) {
               // Mirror of the right-base damage, with bonusFlat taken from leftBase and the
               // charge raised by rightBase.moveSpeedPercent. The removal check here is in the
               // else branch, so it runs only on frames where the left level is 1 or 2.
               monster.setState(1);
               this.leftBase.energy -= monster.health * (100 - this.leftBase.bonusFlat) / 100;
               if (this.leftBase.level != 1 && this.leftBase.level != 2) {
                  if (this.leftBase.timer + monster.health * (100 - this.leftBase.bonusFlat) / 200 * (100 + this.rightBase.moveSpeedPercent) / 100 < this.leftBase.cooldown) {
                     this.leftBase.timer += monster.health * (100 - this.leftBase.bonusFlat) / 200 * (100 + this.rightBase.moveSpeedPercent) / 100;
                  } else {
                     this.leftBase.timer = this.leftBase.cooldown;
                  }
               } else if (monster.animTick % monster.maxFrame >= monster.maxFrame - 1) {
                  this.activeAttacks.removeElementAt(index);
               }
            }

            monster = null;
         }

         // The four lists are pruned only after every loop above has finished indexing them.
         Monster.removeFinished(this.attackQueue);
         Monster.removeFinished(this.activeAttacks);
         Effect.removeFinished(this.effects);
         Effect.removeFinished(this.enemyEffects);
         // Steps the markers queued by buildPathSpawns in state 9, and drops each one once its
         // posY reaches its lastFrame.
         if (markers.size() != 0) {
            for(int i = 0; i < markers.size(); ++i) {
               animation = (PlayerAnimation)markers.elementAt(i);
               animation.paintStep(graphics, 9);
               if (animation.tick >= animation.lastFrame) {
                  markers.removeElementAt(i--);
               }
            }
         }

         // With one life left, the current level number is drawn at 112,53 next to frame 10 of row
         // 8.
         if (this.lives == 1) {
            this.charSprite.drawFrame(112, 53, 8, this.currentLevel, 0, graphics);
            this.charSprite.drawFrame(95, 58, 8, 10, 0, graphics);
         }

         graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      }
   }

   // Draws the outlined hero name and the scrolling skill text below it.
   private void drawMessage(int index, Graphics graphics) {
      // The name is drawn in black one pixel left, right, below and above, then in gold at 40,250,
      // which gives an outline.
      graphics.setColor(0);
      graphics.drawString(gameData.heroNames[index], 41, 250, 0);
      graphics.drawString(gameData.heroNames[index], 39, 250, 0);
      graphics.drawString(gameData.heroNames[index], 40, 251, 0);
      graphics.drawString(gameData.heroNames[index], 40, 249, 0);
      graphics.setColor(238, 190, 0);
      graphics.drawString(gameData.heroNames[index], 40, 250, 0);
      graphics.setColor(0);
      // Rough line count: 100 px divided by the character width gives the characters per line.
      // Example: charWidth 5 gives 20 per line, so a 45-character text needs 45 / 20 + 1 = 3
      // lines.
      int lineCount = gameData.skillTexts[index].length() / (100 / this.charWidth) + 1;
      int result = GameUtils.drawLowerCredits(gameData.skillTexts[index], this.charWidth, this.lineSpacing, this.textY + 80, lineCount, graphics);
      // The text moves up 2 px per call from offset textY + 80. When drawLowerCredits returns 1,
      // textY goes back to 140 and the next pass starts at offset 220.
      this.textY -= 2;
      if (result == 1) {
         this.textY = 140;
      }

   }

   // When the cursor cell holds a negative value, adds a marker on every cell of its connected group.
   public static void buildPathSpawns(int[][] map) {
      // Runs only when the cell under the cursor is negative. The absolute value of that cell is
      // passed to floodFill as the value to match.
      if (map[boardCursor.getCell()[1]][boardCursor.getCell()[0]] < 0) {
         // 36 path slots, one for each cell of a 6x6 board. The copy loop writes into a 6x6 array,
         // so the map must be no larger than that.
         board.path = new int[36][2];
         levelMap = new int[6][6];

         for(int i = 0; i < map.length; ++i) {
            for(int j = 0; j < map[i].length; ++j) {
               levelMap[i][j] = map[i][j];
            }
         }

         board.pathLength = 0;
         board.floodFill(levelMap, boardCursor.getCell()[0], boardCursor.getCell()[1], Math.abs(levelMap[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);

         for(int i = 0; i < board.pathLength; ++i) {
            PlayerAnimation marker = new PlayerAnimation();
            marker.wideSprite = gameData.rectLayer;
            marker.state = 9;
            // Marker pixel position = board offset - 5 + cell size * cell index. Example: offsetX
            // 20, cellWidth 30 and column 3 give x 105.
            marker.drawX = BoardGame.offsetX - 5 + board.cellWidth * board.path[i][0];
            marker.drawY = BoardGame.offsetY - 5 + board.cellHeight * board.path[i][1];
            markers.addElement(marker);
         }

         // The cursor's own cell gets a marker as well, added after all the path markers.
         PlayerAnimation cursorMarker = new PlayerAnimation();
         cursorMarker.wideSprite = gameData.rectLayer;
         cursorMarker.state = 9;
         cursorMarker.drawX = BoardGame.offsetX - 5 + board.cellWidth * boardCursor.getCell()[0];
         cursorMarker.drawY = BoardGame.offsetY - 5 + board.cellHeight * boardCursor.getCell()[1];
         markers.addElement(cursorMarker);
         // Path length and the scratch copy are cleared, so the next call starts from an empty
         // path.
         board.pathLength = 0;
         levelMap = null;
      }

   }

   /**
    * Returns true as soon as any UnitStats in team has restDays at or below zero. It returns
    * false when none does, including when team is empty.
    */
   public boolean hasFitMember() {
      for(int i = 0; i < this.team.size(); ++i) {
         if (((UnitStats)this.team.elementAt(i)).restDays <= 0) {
            return true;
         }
      }
      return false;
   }

/*
 * Routes every key press on a MIDP game canvas through one state machine keyed by screenState.
 * Each screen reads the key, updates shared fields such as menuIndex, focusIndex, choice or the
 * cursor, and moves on by calling setStep with the next screen number. In play and in the scripted
 * tutorial, a confirm press on a cell does one of two things: it runs board.floodFill over linked
 * negative tiles and turns the result into score, leftBase.timer gain, queued Monster attacks,
 * cell flashes or Effect entries, or it lifts a single positive tile. Screen changes are usually
 * paired with gameData.releaseResources and gameData.loadStage and, on the way back to the menu,
 * with reset() and init(), so the order of those calls around setStep matters. Score and unlocked
 * stages, missions and roles are read and written through GameUtils under fixed keys.
 */



/**
 * Keeps all menu and battle state in fields, so keyPressed changes screens and board state purely
 * by mutating them; the handler itself draws nothing.
 */

	/**
	 * Called by the platform for each key press with MIDP key codes. Here 50, 56, 52, 54 and 53
	 * are the digit keys 2, 8, 4, 6 and 5, 42 is '*' and 35 is '#'. The negative codes are the
	 * device keys this code uses for up, down, left and right (-1 to -4), select (-5) and the two
	 * soft keys (-6, -7).
	 */
	protected void keyPressed(int key) {
		keyCode = key;
		// While paused, only keyCode is updated and no screen reacts.
		if (paused)
			return;
		switch (screenState) {
		// Portal screen. The music is stopped on any key, even one that does nothing here, so -7
		// must restart it.
		case -3:
			// portal screen: left soft key opens the download page
			if (musicPlayer != null)
				musicPlayer.stop();
			// -6 hands the download page to the platform; the screen itself does not change.
			if (key == KEY_SOFT_LEFT) {
				// platformRequest can throw when no connection is available; the failure is only
				// printed and the player stays on this screen.
				try {
					((MIDlet) MainMidlet.instance)
							.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
				} catch (ConnectionNotFoundException cnfe) {
					cnfe.printStackTrace();
					System.out.println("连接网络失败");
				}
				break;
			}
			// -7 returns to the main menu and builds a fresh MusicPlayer for the menu tune only
			// when sound is on, because the old one was stopped above.
			if (key == KEY_SOFT_RIGHT) {
				if (soundOn) {
					musicPlayer = new MusicPlayer();
					musicPlayer.loadMidi("/menu.mid", -1);
					musicPlayer.play();
				}
				setStep(4);
			}
			break;
		// -6 ends the MIDlet at once; -7 opens the options screen.
		case -2:
			if (key == KEY_SOFT_LEFT) {
				((MIDlet) MainMidlet.instance).notifyDestroyed();
				break;
			}
			if (key == KEY_SOFT_RIGHT)
				setStep(5);
			break;
		// Only 5 or select leave this screen. Images are dropped, the main menu is entered and its
		// stage (3) is loaded.
		case 0:
			if (key != KEY_NUM5 && key != KEY_FIRE)
				break;
			loadProgress = 0;
			clearImages();
			setStep(4);
			gameData.loadStage(3);
			break;
		case 2:
			// playing: move the cursor, rotate the board or pick a cell
			if (mode == 0) {
				// '#' switches the board to mode 2; since only mode 0 takes input, play keys stop
				// working until something resets mode.
				if (key == KEY_POUND) {
					mode = 2;
				} else if (key == KEY_STAR) {
					animStep = 360;
					mode = 1;
				} else if (key == KEY_UP || key == KEY_NUM2) {
					// Moves up one row and snaps to 0 at the top: with cellHeight 20, posY 40
					// becomes 20 and posY 20 becomes 0. Every cursor move is followed by
					// buildPathSpawns on the same grid so its output follows the new cell.
					boardCursor.posY = boardCursor.posY > BoardGame.cellHeight ? boardCursor.posY - BoardGame.cellHeight : 0;
					buildPathSpawns(gameData.grid);
				} else if (key == KEY_DOWN || key == KEY_NUM8) {
					// When findSquare finds something at the cursor cell, the cursor jumps two
					// rows, so it may only do so while at least two rows from the bottom. With 8
					// rows and cellHeight 20, posY 100 goes to 140 but posY 120 stays put;
					// otherwise one row is allowed while posY is below 140.
					if (board.findSquare(gameData.grid, boardCursor.getCell()[0], boardCursor.getCell()[1]) != null) {
						boardCursor.posY = boardCursor.posY < BoardGame.cellHeight * (gameData.grid.length - 2)
								? boardCursor.posY + 2 * BoardGame.cellHeight
								: boardCursor.posY;
					} else {
						boardCursor.posY = boardCursor.posY < BoardGame.cellHeight * (gameData.grid.length - 1)
								? boardCursor.posY + BoardGame.cellHeight
								: boardCursor.posY;
					}
					buildPathSpawns(gameData.grid);
				} else if (key == KEY_LEFT || key == KEY_NUM4) {
					// Left one column, snapping to 0 at the edge, the same way as the up key.
					boardCursor.posX = boardCursor.posX > BoardGame.cellWidth ? boardCursor.posX - BoardGame.cellWidth : 0;
					buildPathSpawns(gameData.grid);
				} else if (key == KEY_RIGHT || key == KEY_NUM6) {
					// Same one-or-two-cell rule horizontally. The column limit is taken from
					// grid.length, the row count, so this relies on the grid being square.
					if (board.findSquare(gameData.grid, boardCursor.getCell()[0], boardCursor.getCell()[1]) != null) {
						boardCursor.posX = boardCursor.posX < BoardGame.cellWidth * (gameData.grid.length - 2)
								? boardCursor.posX + 2 * BoardGame.cellWidth
								: boardCursor.posX;
					} else {
						boardCursor.posX = boardCursor.posX < BoardGame.cellWidth * (gameData.grid.length - 1)
								? boardCursor.posX + BoardGame.cellWidth
								: boardCursor.posX;
					}
					buildPathSpawns(gameData.grid);
				} else if (key == KEY_SOFT_LEFT) {
					// pauseStart is stamped before the options screen opens, so elapsed play time
					// can later exclude the pause.
					clock.pauseTime = System.currentTimeMillis();
					gameData.loadStage(2);
					setStep(5);
					buildPathSpawns(gameData.grid);
				} else if (key == KEY_FIRE || key == KEY_NUM5) {
					// getCell returns {column, row}, while the grid is indexed [row][column].
					// Negative values are linkable tiles, positive values can be lifted, and 0 is
					// empty.
					int cell = gameData.grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						// the linked tiles feed the score and the player's energy
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						// The three board counters are zeroed first so the values read after
						// floodFill come from this fill alone. The fill starts at the cursor cell
						// and matches the tile's absolute value.
						board.floodFill(gameData.grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(gameData.grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						// Points come in whole groups of four cells plus a 10% bonus per merge.
						// For example, emptyCount 8 and mergeCount 5 give 2*100 + 200*5/10 = 300,
						// while emptyCount 3 gives 0 because 3/4 truncates.
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						// Timer gain is the same shape with 200 per group, then scaled by the
						// opponent's moveSpeedPercent. With emptyCount 8, mergeCount 5 and
						// moveSpeedPercent 20, that is (400 + 200) * 120 / 100 = 720.
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						// Counts this link in the chain before the attack is built, so calcDamage
						// sees the updated value.
						attackCount++;
						cursor.frameIndex = 0;
						if (cell == -1) {
							// this tile clears the whole board
							board.clearBoard(gameData.grid);
							needsRefresh = true;
							moveType = 4;
							cursor.currentFrame = 0;
							// A full clear flashes every cell. Each flash sits 5 pixels up and
							// left of its cell, for example offsetX 10, cellWidth 20 and column 3
							// give drawX 65.
							for (int row = 0; row < gameData.grid.length; row++) {
								for (int col = 0; col < gameData.grid[row].length; col++) {
									PlayerAnimation flash = new PlayerAnimation();
									flash.wideSprite = gameData.rectLayer;
									flash.state = 6;
									flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * col;
									flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * row;
									flashes.addElement(flash);
								}
							}
							// A clear always yields a type-9 attack. calcDamage receives the base
							// health, the merge and cell counts and the chain length.
							attack = new Monster(9, leftBase);
							attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
							// Unit level scales the damage: level 1 doubles it and level 2
							// multiplies by 2.5 in integer steps, so 300 becomes 750 and 400
							// becomes 1000.
							if (leftBase.level == 1) {
								attack.health *= 2;
							} else if (leftBase.level == 2) {
								attack.health = attack.health * 250 / 100;
							}
							// Strong attacks of 800 or more are made visible and move 2 faster;
							// 750 stays plain while 1000 gets the boost.
							if (attack.health >= 800) {
								attack.visible = true;
								attack.speed += 2;
							}
							attackQueue.addElement(attack);
							// Restarts the timing of attacks already in flight from the current
							// time.
							Monster.resetAll(activeAttacks, System.currentTimeMillis());
						} else {
							// A normal link only flashes the cells recorded in board.path, the
							// first pathLength entries as {column, row}.
							moveType = 2;
							cursor.currentFrame = 0;
							for (int i = 0; i < board.pathLength; i++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
								flashes.addElement(flash);
							}
							// Tiles -3, -5 and -4 build Monster types 3, 5 and 4 with the same
							// level scaling and 800 threshold as the clear.
							if (cell == -3) {
								attack = new Monster(3, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.visible = true;
									attack.speed += 2;
								}
								attackQueue.addElement(attack);
							} else if (cell == -2) {
								// this tile grants a random effect
								int effectType = Math.abs(random.nextInt() % 4);
								// Java's % keeps the sign, so nextInt() % 4 lies in -3..3 and abs
								// folds it into 0..3, giving four effect types. A type-2 effect
								// that is already present is not duplicated; its startTime is
								// pushed back by one duration instead.
								if (effectType == 2) {
									if (indexOfEntry(effects, 2) != -1) {
										((Effect) effects.elementAt(indexOfEntry(effects, 2))).startTime += ((Effect) effects
												.elementAt(indexOfEntry(effects, 2))).duration;
									} else {
										playerEffect = new Effect(effectType, leftBase);
										effects.addElement(playerEffect);
									}
								} else if (effectType == 3) {
									// Type-3 effects stack sideways: the first one uses the
									// position the Effect constructor gives it.
									if (indexOfEntry(effects, 3) == -1) {
										// A role of type 4 gets two type-3 effects per tile
										// instead of one.
										if (leftBase.kind != 4) {
											playerEffect = new Effect(effectType, leftBase);
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
										} else {
											// this role adds a second effect 30 pixels further left
											playerEffect = new Effect(effectType, leftBase);
											// The second effect is placed 30 pixels left of the
											// first, so posX 100 yields a partner at 70.
											int firstX = playerEffect.posX;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
											playerEffect = new Effect(3, leftBase);
											playerEffect.posX = firstX - 30;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
										}
									} else if (leftBase.kind != 4) {
										// With type-3 effects already present, the new one goes 30
										// pixels left of the first one found by indexOfEntry.
										playerEffect = new Effect(effectType, leftBase);
										playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									} else {
										// For role type 4 with effects present, two are added, 30
										// and 60 pixels left of the first one found: an existing
										// posX of 100 yields 70 and 40.
										playerEffect = new Effect(effectType, leftBase);
										playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
										int firstX = playerEffect.posX;
										playerEffect = new Effect(3, leftBase);
										playerEffect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									}
								} else if (effectType == 0) {
									// Types 0 and 1 are always appended, even if the same type is
									// already running.
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								} else if (effectType == 1) {
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								}
							} else if (cell == -5) {
								attack = new Monster(5, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.visible = true;
									attack.speed += 2;
								}
								attackQueue.addElement(attack);
							} else if (cell == -4) {
								attack = new Monster(4, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.speed += 2;
									attack.visible = true;
								}
								attackQueue.addElement(attack);
							}
						}
					} else if (cell == 2) {
						// A tile of value 2 is lifted: its cell is emptied, its position and
						// moveType are recorded for the animation, and the chain is reset to -1.
						cursor.currentFrame = 0;
						moveType = 1;
						cellColumn = boardCursor.getCell()[0];
						cellRow = boardCursor.getCell()[1];
						attackCount = -1;
						gameData.grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
					} else if (cell == 1) {
						// A tile of value 1 is lifted as moveType 3; unlike other lifts, this
						// leaves attackCount unchanged, so the chain survives.
						moveType = 3;
						cellColumn = boardCursor.getCell()[0];
						cellRow = boardCursor.getCell()[1];
						gameData.grid[cellRow][cellColumn] = 0;
						cursor.currentFrame = 0;
					} else if (cell != 0) {
						// Any other positive value is lifted like value 2; an empty cell (0) does
						// nothing.
						cursor.currentFrame = 0;
						moveType = 1;
						cellColumn = boardCursor.getCell()[0];
						cellRow = boardCursor.getCell()[1];
						attackCount = -1;
						gameData.grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
					}
					// Runs after every pick, including picks on empty cells, so the derived data
					// always matches the grid.
					buildPathSpawns(gameData.grid);
				}
			}
			break;
		case 4:
			// main menu
			menuLast = animSprite.frames[0].length - 1;
			// Select, left, right and 4/5/6 all activate the highlighted entry; only up and down
			// move the highlight.
			switch (key) {
			case KEY_FIRE:
			case KEY_RIGHT:
			case KEY_LEFT:
			case KEY_NUM4:
			case KEY_NUM5:
			case KEY_NUM6:
				// Normalises the stored key to select so later readers of keyCode see one confirm
				// code.
				keyCode = KEY_FIRE;
				switch (menuIndex) {
				// New game: the mode menu slides in from -250, and stages open so far are read
				// back.
				case 0:
					limitY = -250;
					setStep(7);
					unlockedMission = 1;
					// loadInt returns -1 when nothing is stored, so a first run starts with one
					// stage.
					difficulty = GameUtils.loadInt("levellock0006");
					if (difficulty == -1) {
						difficulty = 1;
					}
					// The menu stage (3) is released before the next screen's stage (0) is loaded.
					gameData.releaseResources(3);
					gameData.loadStage(0);
					// first start shows the help prompt
					if (GameUtils.loadInt(GameUtils.learnStoreName) == -1) {
						popupOpen = true;
					}
					// The help popup shows only when no flag was stored before; saving 1 right
					// after means it appears on the first start only.
					GameUtils.saveInt(1, GameUtils.learnStoreName);
					break;
				case 1:
					// Continue works only if mission progress was saved; otherwise the key does
					// nothing.
					unlockedMission = GameUtils.loadInt("missionlock0006");
					if (unlockedMission != -1) {
						System.out.println("_---------   " + unlockedMission);
						gameData.releaseResources(3);
						gameData.loadStage(5);
						lives = 1;
						loadProgress = 0;
						// The saved stage index replaces the current one before the loading step
						// starts towards scene 1.
						levelIndex = GameUtils.loadInt("level0006");
						setStep(1);
						team = new Vector();
						// Up to four saved roles are rebuilt, stopping at the first slot whose
						// type reads -1, so roles may hold fewer than four.
						for (int i = 0; i < 4; i++) {
							int[] roleData = GameUtils.loadTwoInts(i);
							if (roleData[0] == -1) {
								break;
							}
							UnitStats role = new UnitStats(roleData[0]);
							role.restDays = roleData[1];
							team.addElement(role);
						}
					}
					break;
				// Toggles sound and starts or stops the menu tune to match.
				case 2:
					soundOn = !soundOn;
					if (soundOn) {
						musicPlayer.loadMidi("menu.mid", -1);
						musicPlayer.play();
						break;
					}
					musicPlayer.stop();
					break;
				// Entries 3 to 6 open further screens; entries 3 and 4 load stage 3 first.
				case 3:
					gameData.loadStage(3);
					setStep(35);
					break;
				case 4:
					gameData.loadStage(3);
					setStep(33);
					break;
				case 5:
					setStep(-3);
					break;
				case 6:
					setStep(31);
					break;
				default:
					break;
				}
				break;
			// Down wraps from menuLast to 0 and up wraps from 0 to menuLast.
			case KEY_DOWN:
			case KEY_NUM8:
				menuIndex = menuIndex < menuLast ? menuIndex + 1 : 0;
				break;
			case KEY_UP:
			case KEY_NUM2:
				menuIndex = menuIndex > 0 ? menuIndex - 1 : menuLast;
				break;
			default:
				break;
			}
			break;
		case 5:
			// in-game options
			menuLast = enemySprite.frames[0].length - 1;
			// Switches on keyCode, which was set to key at the top, so it sees the same code.
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_NUM5:
				keyCode = KEY_FIRE;
				// Only entry 1 reacts to select here. It toggles sound and restarts the tune
				// chosen for the current mission.
				if (menuIndex == 1) {
					soundOn = !soundOn;
					if (soundOn) {
						musicPlayer.loadMidi(GameUtils.getMusicPath(currentLevel), -1);
						musicPlayer.play();
					} else {
						musicPlayer.stop();
					}
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				menuIndex = menuIndex < menuLast ? menuIndex + 1 : 0;
				break;
			case KEY_UP:
			case KEY_NUM2:
				menuIndex = menuIndex > 0 ? menuIndex - 1 : menuLast;
				break;
			default:
				break;
			}
			break;
		case 6:
			// stage selection
			if (key == KEY_UP || key == KEY_NUM2) {
				// Up always selects the first stage. Left or down select the second only when at
				// least two are open, and right the third only when three are.
				levelIndex = 0;
				focusIndex = 0;
				textY = 140;
			}
			if (key == KEY_LEFT || key == KEY_NUM4 || key == KEY_DOWN || key == KEY_NUM8) {
				if (difficulty >= 2) {
					levelIndex = 1;
					focusIndex = 1;
				}
				textY = 140;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				if (difficulty >= 3) {
					levelIndex = 2;
					focusIndex = 2;
				}
				textY = 140;
			}
			// Confirming releases stage 0 and loads the loading stage, heading for scene 1 with
			// the chosen levelIndex.
			if (key == KEY_FIRE || key == KEY_NUM5) {
				textY = 140;
				lives = 1;
				loadProgress = 0;
				setStep(1);
				gameData.releaseResources(0);
				gameData.loadStage(5);
				// A stage before the newest open one counts as finished, so all eight missions
				// open. With unlockedStages 3, levelIndex 0 or 1 sets 8 and levelIndex 2 keeps the
				// earlier value.
				if (levelIndex < difficulty - 1) {
					unlockedMission = 8;
				}
			}
			// Back returns to the mode menu, which slides in again from -250.
			if (key == KEY_SOFT_LEFT) {
				textY = 140;
				gameData.loadStage(0);
				focusIndex = 0;
				limitY = -250;
				setStep(7);
			}
			break;
		case 7:
			// Help popup: -7 closes it, and -6 goes through the loading step to scene 5.
			if (popupOpen) {
				if (key == KEY_SOFT_RIGHT) {
					popupOpen = false;
				} else if (key == KEY_SOFT_LEFT) {
					gameData.releaseResources(0);
					gameData.loadStage(5);
					loadProgress = 0;
					lives = 5;
					setStep(1);
					popupOpen = false;
				}
				return;
			}
			// Text scrolling restarts on every key while no popup is open.
			GameUtils.yy = 0;
			// keys are ignored until the menu has slid in
			if (limitY >= 20) {
				// Right picks the second option and left the first. Select on the first opens
				// stage selection, and select on the second loads the fight-role sprite set.
				if (dialogChoice == 0) {
					if (key == KEY_RIGHT || key == KEY_NUM6) {
						dialogChoice = 1;
					} else if (key == KEY_FIRE || key == KEY_NUM5) {
						setStep(6);
					}
				} else {
					if (key == KEY_LEFT || key == KEY_NUM4) {
						dialogChoice = 0;
					}
					if (key == KEY_FIRE || key == KEY_NUM5) {
						// The resource is loaded and the sprite is given its first image before
						// step 22 is entered, so the next screen has it ready; both focus and
						// scene frame counters restart.
						Resource resource = new Resource();
						resource.load("/FightRole");
						coinSprite = new Sprite(resource, 1);
						coinSprite.setFrames(resource.getFrames(0));
						focusIndex = 0;
						sceneFrame = 0;
						setStep(22);
					}
				}
				// -6 leaves for the main menu after swapping stage 0 for stage 3, and -7 reopens
				// the help popup.
				if (key == KEY_SOFT_LEFT) {
					gameData.releaseResources(0);
					gameData.loadStage(3);
					setStep(4);
				}
				if (key == KEY_SOFT_RIGHT) {
					popupOpen = true;
				}
			}
			break;
		case 9:
			// role grid, four per row
			textY = 140;
			// focusIndex runs 0 to 11 in three rows of four. Up and down move by 4 only within
			// that range, and left and right move by 1, clamped at 0 and 11.
			if (key == KEY_UP || key == KEY_NUM2) {
				focusIndex = focusIndex >= 4 ? focusIndex - 4 : focusIndex;
			}
			if (key == KEY_DOWN || key == KEY_NUM8) {
				focusIndex = focusIndex < 8 ? focusIndex + 4 : focusIndex;
			}
			if (key == KEY_LEFT || key == KEY_NUM4) {
				focusIndex = focusIndex > 0 ? focusIndex - 1 : focusIndex;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				focusIndex = focusIndex < 11 ? focusIndex + 1 : focusIndex;
			}
			if (key == KEY_FIRE || key == KEY_NUM5) {
				// Roles 0 to 3 are always usable. From 4 on, unlockedRoles[focusIndex - 4] must be
				// 1; otherwise step 28 offers the purchase.
				if (focusIndex > 3 && unlockedRoles[focusIndex - 4] != 1) {
					gameData.loadStage(8);
					setStep(28);
				} else {
					pickSide = 0;
					gameData.loadStage(8);
					setStep(24);
				}
			}
			// Back to the mode menu, sliding in again.
			if (key == KEY_SOFT_LEFT) {
				setStep(7);
				focusIndex = 0;
				limitY = -250;
			}
			break;
		case 10:
			// story pages before a mission
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			// Pages advance one per select. On the last page of
			// storyTexts[levelIndex][currentLevel - 1], the mission clock starts from now and step
			// 8 begins, so currentLevel must be 1-based.
			if (pageIndex >= gameData.dialogues[levelIndex][currentLevel - 1].length - 1) {
				lastTickTime = System.currentTimeMillis();
				splashFrame = 0;
				setStep(8);
				break;
			}
			pageIndex++;
			break;
		case 13:
			// Quit popup: -6 releases stages 4 and 1 and returns to the menu with reset() then
			// init(); -7 only closes the popup.
			if (popupOpen) {
				if (key == KEY_SOFT_LEFT) {
					gameData.releaseResources(4);
					gameData.releaseResources(1);
					gameData.loadStage(3);
					setStep(4);
					reset();
					init();
					popupOpen = false;
					break;
				}
				if (key == KEY_SOFT_RIGHT) {
					popupOpen = false;
				}
				break;
			}
			if (key == KEY_FIRE || key == KEY_NUM5) {
				// When hasFitMember finds no member fit to fight, the round ends on step 18 and its
				// points are not added.
				if (!hasFitMember()) {
					setStep(18);
					return;
				}
				// The round's points are banked and saved before any further branching.
				score += roundPoints;
				GameUtils.saveInt(score, "score0006");
				// A pending bonus diverts to step 25 once and clears itself.
				if (bonusPending) {
					bonusPending = false;
					gameData.releaseResources(1);
					gameData.loadStage(8);
					setStep(25);
					return;
				}
				// The left choice opens the quit popup instead of continuing.
				if (choice == 0) {
					popupOpen = true;
				} else {
					// Step 17 follows when the battle was lost, or when a win had fadeOut
					// set, which is then cleared. A win whose rightBase fails
					// UnitStats.isValidFor for this stage, or any other win, returns to
					// mission select (14). reset() runs after whichever step was chosen.
					if (won && !UnitStats.isValidFor(levelIndex, rightBase)) {
						setStep(14);
					} else if (won && fadeOut) {
						setStep(17);
						fadeOut = false;
					} else if (!won) {
						setStep(17);
					} else {
						setStep(14);
					}
					reset();
				}
			}
			// Left and right pick the result option; they take effect on the next select.
			if (key == KEY_LEFT || key == KEY_NUM4) {
				choice = 0;
			}
			if (key != KEY_RIGHT && key != KEY_NUM6) {
				break;
			}
			choice = 1;
			break;
		case 14:
			// mission selection: each stage sets its own pair of opponents
			if (key == KEY_FIRE || key == KEY_NUM5) {
				textY = 140;
				// levelIndex fixes the player unit type (8, 0 or 4), and currentLevel 1 to 8 picks
				// the rightBase type from that stage's table. A currentLevel outside 1..8 leaves
				// rightBase as it was.
				switch (levelIndex) {
				case 0:
					currentUnit = new UnitStats(8);
					switch (currentLevel) {
					case 1:
						rightBase = new UnitStats(9);
						break;
					case 2:
						rightBase = new UnitStats(10);
						break;
					case 3:
						rightBase = new UnitStats(11);
						break;
					case 4:
						rightBase = new UnitStats(0);
						break;
					case 5:
						rightBase = new UnitStats(6);
						break;
					case 6:
						rightBase = new UnitStats(1);
						break;
					case 7:
						rightBase = new UnitStats(5);
						break;
					case 8:
						rightBase = new UnitStats(4);
						break;
					default:
						break;
					}
					break;
				case 1:
					currentUnit = new UnitStats(0);
					switch (currentLevel) {
					case 1:
						rightBase = new UnitStats(1);
						break;
					case 2:
						rightBase = new UnitStats(2);
						break;
					case 3:
						rightBase = new UnitStats(10);
						break;
					case 4:
						rightBase = new UnitStats(8);
						break;
					case 5:
						rightBase = new UnitStats(3);
						break;
					case 6:
						rightBase = new UnitStats(4);
						break;
					case 7:
						rightBase = new UnitStats(7);
						break;
					case 8:
						rightBase = new UnitStats(6);
						break;
					default:
						break;
					}
					break;
				case 2:
					currentUnit = new UnitStats(4);
					switch (currentLevel) {
					case 1:
						rightBase = new UnitStats(6);
						break;
					case 2:
						rightBase = new UnitStats(2);
						break;
					case 3:
						rightBase = new UnitStats(7);
						break;
					case 4:
						rightBase = new UnitStats(0);
						break;
					case 5:
						rightBase = new UnitStats(3);
						break;
					case 6:
						rightBase = new UnitStats(9);
						break;
					case 7:
						rightBase = new UnitStats(8);
						break;
					case 8:
						rightBase = new UnitStats(10);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// The pair is set up before the mission detail screen opens.
				setStep(19);
			}
			// Up and down step the mission number, clamped to 1..8.
			if (key == KEY_UP || key == KEY_NUM2) {
				currentLevel = currentLevel > 1 ? currentLevel - 1 : 1;
			}
			if (key == KEY_DOWN || key == KEY_NUM8) {
				currentLevel = currentLevel < 8 ? currentLevel + 1 : 8;
			}
			// -6 opens step 26 after loading stage 8.
			if (key == KEY_SOFT_LEFT) {
				gameData.loadStage(8);
				setStep(26);
			}
			break;
		case 15:
			// pick one of the saved roles
			if (key == KEY_SOFT_LEFT) {
				// Back returns to mission select.
				setStep(14);
			}
			if (key == KEY_FIRE || key == KEY_NUM5) {
				// The highlighted role is assigned to leftBase either way, but only a role with
				// lockState 0 moves on to the story pages.
				leftBase = (UnitStats) team.elementAt(teamIndex);
				if (leftBase.restDays == 0) {
					gameData.loadStage(8);
					setStep(10);
				}
			}
			// Up and down step through roles, clamped to 0 and the last index, and restart the
			// text position.
			if (key == KEY_UP || key == KEY_NUM2) {
				teamIndex = teamIndex > 0 ? teamIndex - 1 : 0;
				textY = 140;
			}
			if (key != KEY_DOWN && key != KEY_NUM8) {
				break;
			}
			teamIndex = teamIndex < team.size() - 1 ? teamIndex + 1 : team.size() - 1;
			textY = 140;
			break;
		// Result screens 16 and 17 both return to mission select on 5 or select.
		case 16:
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			setStep(14);
			break;
		case 17:
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			setStep(14);
			break;
		// Select, 5 or -6 all return to the main menu after loading stage 3 and rebuilding state
		// with reset() then init().
		case 18:
			if (key != KEY_FIRE && key != KEY_SOFT_LEFT && key != KEY_NUM5) {
				break;
			}
			gameData.loadStage(3);
			reset();
			init();
			setStep(4);
			break;
		// -6 goes back to mission select. Select moves on to role choice only for missions up to
		// unlockedMissions: mission 4 with unlockedMissions 3 is refused.
		case 19:
			if (key == KEY_SOFT_LEFT) {
				setStep(14);
			}
			// only unlocked missions can be started
			if (key != KEY_FIRE && key != KEY_NUM5 || currentLevel > unlockedMission) {
				break;
			}
			textY = 140;
			setStep(15);
			break;
		case 20:
			// role grid for the opponent, four per row
			textY = 140;
			// Opponent role grid, with the same 0..11 movement rules as step 9.
			if (key == KEY_UP || key == KEY_NUM2) {
				focusIndex = focusIndex >= 4 ? focusIndex - 4 : focusIndex;
			}
			if (key == KEY_DOWN || key == KEY_NUM8) {
				focusIndex = focusIndex < 8 ? focusIndex + 4 : focusIndex;
			}
			if (key == KEY_LEFT || key == KEY_NUM4) {
				focusIndex = focusIndex > 0 ? focusIndex - 1 : focusIndex;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				focusIndex = focusIndex < 11 ? focusIndex + 1 : focusIndex;
			}
			if (key == KEY_FIRE || key == KEY_NUM5) {
				// A locked role here offers the purchase on step 29; an open one is confirmed for
				// the opponent side on step 24.
				if (focusIndex > 3 && unlockedRoles[focusIndex - 4] != 1) {
					gameData.loadStage(8);
					setStep(29);
				} else {
					pickSide = 1;
					gameData.loadStage(8);
					setStep(24);
				}
			}
			// Back returns to the fight-role screen.
			if (key == KEY_SOFT_LEFT) {
				focusIndex = 0;
				setStep(22);
			}
			break;
		// Select goes on to the opponent grid, and -6 returns to the fight-role screen.
		case 21:
			if (key == KEY_FIRE || key == KEY_NUM5) {
				setStep(20);
			}
			if (key == KEY_SOFT_LEFT) {
				focusIndex = 0;
				setStep(22);
			}
			break;
		case 22:
			// Keys are accepted only after the scene has played to its last frame; select or -6
			// then opens the player role grid.
			if (sceneFrame >= boardSprites.frames[6].length - 1 && (key == KEY_FIRE || key == KEY_NUM5 || key == KEY_SOFT_LEFT)) {
				setStep(9);
			}
			break;
		case 23:
			// sound prompt at start-up
			if (key == KEY_SOFT_LEFT) {
				// Sound prompt: either answer releases stage 6 and loads the images before the
				// next screen. Only -6 starts a tune, and it sets soundOn first.
				soundOn = true;
				gameData.releaseResources(6);
				loadImages();
				if (soundOn) {
					musicPlayer.loadMidi("/logoadd/tiger.mid", 1);
					musicPlayer.play();
					setStep(36);
				}
				break;
			}
			// -7 continues without sound.
			if (key == KEY_SOFT_RIGHT) {
				soundOn = false;
				gameData.releaseResources(6);
				loadImages();
				setStep(36);
			}
			break;
		case 24:
			// confirm the chosen role for either side
			if (key == KEY_LEFT || key == KEY_NUM4) {
				// Left and right answer the confirm dialog; select applies the answer.
				choiceBit = 0;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				choiceBit = 1;
			}
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			// Accepting for the player builds leftBase from the highlighted role and moves on to
			// the opponent side.
			if (pickSide == 0 && choiceBit == 0) {
				leftBase = new UnitStats(focusIndex);
				focusIndex = 0;
				setStep(21);
				break;
			}
			// Accepting for the opponent finishes setup. reset() runs before the loading stage so
			// the battle starts from cleared state, heading for scene 2.
			if (pickSide == 1 && choiceBit == 0) {
				rightBase = new UnitStats(focusIndex);
				reset();
				gameData.loadStage(5);
				lives = 2;
				loadProgress = 0;
				setStep(1);
				break;
			}
			// Declining sends the player side back to the scene screen and the opponent side back
			// to step 21.
			if (pickSide == 0 && choiceBit == 1) {
				setStep(22);
				break;
			}
			if (pickSide == 1 && choiceBit == 1) {
				setStep(21);
			}
			break;
		// Select returns to stage selection with stage 0 loaded and state rebuilt by reset() then
		// init().
		case 25:
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			gameData.loadStage(0);
			reset();
			init();
			setStep(6);
			break;
		// -6 quits to the main menu, releasing stage 1 and rebuilding state; -7 returns to mission
		// select.
		case 26:
			if (key == KEY_SOFT_LEFT) {
				gameData.releaseResources(1);
				gameData.loadStage(3);
				setStep(4);
				reset();
				init();
				break;
			}
			if (key == KEY_SOFT_RIGHT) {
				setStep(14);
			}
			break;
		// Left and right choose between the two follow-ups; select banks roundScore before either.
		case 27:
			if (key == KEY_LEFT || key == KEY_NUM4) {
				choice = 0;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				choice = 1;
			}
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			// Stages 4 and 1 are released and reset() runs before either loading path.
			score += roundPoints;
			GameUtils.saveInt(score, "score0006");
			gameData.releaseResources(4);
			gameData.releaseResources(1);
			reset();
			// Choice 0 goes through the loading step to scene 4. Choice 1 also loads stage 0 and
			// goes to scene 3.
			if (choice == 0) {
				loadProgress = 0;
				gameData.loadStage(5);
				lives = 4;
				setStep(1);
				break;
			}
			gameData.loadStage(0);
			loadProgress = 0;
			gameData.loadStage(5);
			lives = 3;
			setStep(1);
			break;
		case 28:
			if (key == KEY_LEFT || key == KEY_NUM4) {
				choiceBit = 0;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				choiceBit = 1;
			}
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			if (choiceBit == 0) {
				// each further role costs 5000 more points
				int unlockedCount = 0;
				// The price grows with the roles already bought. With two flags set, the next
				// costs (2 + 1) * 5000 = 15000, which is taken from score and saved along with the
				// new flag; too little score leads to step 30.
				for (int i = 0; i < unlockedRoles.length; i++) {
					if (unlockedRoles[i] == 1) {
						unlockedCount++;
					}
				}
				if (score >= (unlockedCount + 1) * 5000) {
					score -= (unlockedCount + 1) * 5000;
					GameUtils.saveInt(score, "score0006");
					unlockedRoles[focusIndex - 4] = 1;
					GameUtils.saveIntArray(unlockedRoles, "unlockRole0006");
					setStep(22);
					break;
				}
				setStep(30);
				break;
			}
			// Declining returns to the scene screen without spending.
			setStep(22);
			break;
		case 29:
			if (key == KEY_LEFT || key == KEY_NUM4) {
				choiceBit = 0;
			}
			if (key == KEY_RIGHT || key == KEY_NUM6) {
				choiceBit = 1;
			}
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			// Same purchase rule as step 28, but for the opponent grid, so every outcome returns
			// to step 21.
			if (choiceBit == 0) {
				// each further role costs 5000 more points
				int unlockedCount = 0;
				for (int i = 0; i < unlockedRoles.length; i++) {
					if (unlockedRoles[i] == 1) {
						unlockedCount++;
					}
				}
				if (score >= (unlockedCount + 1) * 5000) {
					score -= (unlockedCount + 1) * 5000;
					GameUtils.saveInt(score, "score0006");
					unlockedRoles[focusIndex - 4] = 1;
					GameUtils.saveIntArray(unlockedRoles, "unlockRole0006");
					setStep(21);
					break;
				}
				setStep(30);
				break;
			}
			setStep(21);
			break;
		// Select dismisses this message and returns to the scene screen.
		case 30:
			if (key != KEY_FIRE && key != KEY_NUM5) {
				break;
			}
			setStep(22);
			break;
		// Exit confirmation: -6 ends the MIDlet, and -7 loads stage 4 and returns to the main
		// menu.
		case 31:
			if (key == KEY_SOFT_LEFT) {
				((MIDlet) MainMidlet.instance).notifyDestroyed();
				break;
			}
			if (key == KEY_SOFT_RIGHT) {
				gameData.loadStage(4);
				setStep(4);
			}
			break;
		case 32:
			// scripted tutorial: each step only accepts its target cell
			if (wrongMove) {
				// After a wrong pick, only 5 or select are read, and they only clear the flag.
				if (key == KEY_NUM5 || key == KEY_FIRE) {
					wrongMove = false;
				}
				return;
			}
			// Cursor moves use the same clamping as normal play but on tutorialGrid, and they are
			// refused while a hint is active.
			if (key == KEY_UP || key == KEY_NUM2) {
				if (active) {
					return;
				}
				boardCursor.posY = boardCursor.posY > BoardGame.cellHeight ? boardCursor.posY - BoardGame.cellHeight : 0;
				buildPathSpawns(grid);
			} else if (key == KEY_DOWN || key == KEY_NUM8) {
				if (active) {
					return;
				}
				if (board.findSquare(grid, boardCursor.getCell()[0], boardCursor.getCell()[1]) != null) {
					boardCursor.posY = boardCursor.posY < BoardGame.cellHeight * (grid.length - 2)
							? boardCursor.posY + 2 * BoardGame.cellHeight
							: boardCursor.posY;
				} else {
					boardCursor.posY = boardCursor.posY < BoardGame.cellHeight * (grid.length - 1)
							? boardCursor.posY + BoardGame.cellHeight
							: boardCursor.posY;
				}
				buildPathSpawns(grid);
			} else if (key == KEY_LEFT || key == KEY_NUM4) {
				if (active) {
					return;
				}
				boardCursor.posX = boardCursor.posX > BoardGame.cellWidth ? boardCursor.posX - BoardGame.cellWidth : 0;
				buildPathSpawns(grid);
			} else if (key == KEY_RIGHT || key == KEY_NUM6) {
				if (active) {
					return;
				}
				if (board.findSquare(grid, boardCursor.getCell()[0], boardCursor.getCell()[1]) != null) {
					boardCursor.posX = boardCursor.posX < BoardGame.cellWidth * (grid.length - 2)
							? boardCursor.posX + 2 * BoardGame.cellWidth
							: boardCursor.posX;
				} else {
					boardCursor.posX = boardCursor.posX < BoardGame.cellWidth * (grid.length - 1)
							? boardCursor.posX + BoardGame.cellWidth
							: boardCursor.posX;
				}
				buildPathSpawns(grid);
			} else if (key == KEY_SOFT_LEFT) {
				// The options key is ignored at tutorial step 0.
				if (tutorialStep == 0) {
					return;
				}
				clock.pauseTime = System.currentTimeMillis();
				gameData.loadStage(2);
				setStep(5);
			}
			// while a hint is shown, the select key pages through it
			if (active) {
				// While a hint shows, 5 or select advance its page and nothing else happens.
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				pageIndex++;
				break;
			}
			// Each step waits for select on one target cell, given as column and row, then
			// advances tutorialStep and usually sets active so a hint follows.
			switch (tutorialStep) {
			case 1:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 1 is accepted by position alone: column 3, row 2 is emptied and animated as
				// a lift without its value being read.
				if (boardCursor.getCell()[0] == 3 && boardCursor.getCell()[1] == 2) {
					tutorialStep = 2;
					grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
					cursor.currentFrame = 0;
					active = true;
					moveType = 1;
					cellColumn = boardCursor.getCell()[0];
					cellRow = boardCursor.getCell()[1];
					break;
				}
				wrongMove = true;
				break;
			case 2:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 2 expects a link at column 2, row 2. Here only a -4 tile queues an attack,
				// a type-4 Monster scaled by level.
				if (boardCursor.getCell()[0] == 2 && boardCursor.getCell()[1] == 2) {
					tutorialStep = 3;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursor.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursor.currentFrame = 0;
							for (int i = 0; i < board.pathLength; i++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
								flashes.addElement(flash);
							}
							// The chained tests reduce to cell == -4; the other tile kinds only
							// flash here.
							if (cell != -3 && cell != -2 && cell != -5 && cell == -4) {
								attack = new Monster(4, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								attackQueue.addElement(attack);
							}
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 3:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 3 expects column 1, row 2. A value-1 tile is lifted as moveType 3 and any
				// other positive value except 2 as moveType 1; the step advances regardless of the
				// value.
				if (boardCursor.getCell()[0] == 1 && boardCursor.getCell()[1] == 2) {
					tutorialStep = 4;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell >= 0 && cell != 2) {
						if (cell == 1) {
							moveType = 3;
							System.out.println();
							cellColumn = boardCursor.getCell()[0];
							cellRow = boardCursor.getCell()[1];
							grid[cellRow][cellColumn] = 0;
							cursor.currentFrame = 0;
						} else if (cell != 0) {
							cursor.currentFrame = 0;
							moveType = 1;
							cellColumn = boardCursor.getCell()[0];
							cellRow = boardCursor.getCell()[1];
							attackCount = -1;
							grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 4:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 4 expects column 0, row 2 and handles links exactly like normal play,
				// including random effects and full clears.
				if (boardCursor.getCell()[0] == 0 && boardCursor.getCell()[1] == 2) {
					tutorialStep = 5;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursor.frameIndex = 0;
						if (cell == -1) {
							board.clearBoard(grid);
							needsRefresh = true;
							moveType = 4;
							cursor.currentFrame = 0;
							for (int row = 0; row < grid.length; row++) {
								for (int col = 0; col < grid[row].length; col++) {
									PlayerAnimation flash = new PlayerAnimation();
									flash.wideSprite = gameData.rectLayer;
									flash.state = 6;
									flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * col;
									flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * row;
									flashes.addElement(flash);
								}
							}
							attack = new Monster(9, leftBase);
							attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
							if (leftBase.level == 1) {
								attack.health *= 2;
							} else if (leftBase.level == 2) {
								attack.health = attack.health * 250 / 100;
							}
							if (attack.health >= 800) {
								attack.visible = true;
								attack.speed += 2;
							}
							attackQueue.addElement(attack);
							Monster.resetAll(activeAttacks, System.currentTimeMillis());
						} else {
							moveType = 2;
							cursor.currentFrame = 0;
							for (int i = 0; i < board.pathLength; i++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
								flashes.addElement(flash);
							}
							if (cell == -3) {
								attack = new Monster(3, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.visible = true;
									attack.speed += 2;
								}
								attackQueue.addElement(attack);
							} else if (cell == -2) {
								int effectType = Math.abs(random.nextInt() % 4);
								if (effectType == 2) {
									if (indexOfEntry(effects, 2) != -1) {
										((Effect) effects.elementAt(indexOfEntry(effects, 2))).startTime += ((Effect) effects
												.elementAt(indexOfEntry(effects, 2))).duration;
									} else {
										playerEffect = new Effect(effectType, leftBase);
										effects.addElement(playerEffect);
									}
								} else if (effectType == 3) {
									if (indexOfEntry(effects, 3) == -1) {
										if (leftBase.kind != 4) {
											playerEffect = new Effect(effectType, leftBase);
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
										} else {
											playerEffect = new Effect(effectType, leftBase);
											int firstX = playerEffect.posX;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
											playerEffect = new Effect(3, leftBase);
											playerEffect.posX = firstX - 30;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
										}
									} else if (leftBase.kind != 4) {
										playerEffect = new Effect(effectType, leftBase);
										playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									} else {
										playerEffect = new Effect(effectType, leftBase);
										playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
										int firstX = playerEffect.posX;
										playerEffect = new Effect(3, leftBase);
										playerEffect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									}
								} else if (effectType == 0) {
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								} else if (effectType == 1) {
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								}
							} else if (cell == -5) {
								attack = new Monster(5, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.visible = true;
									attack.speed += 2;
								}
								attackQueue.addElement(attack);
							} else if (cell == -4) {
								attack = new Monster(4, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.speed += 2;
									attack.visible = true;
								}
								attackQueue.addElement(attack);
							}
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 5:
				// Step 5 waits for '*', which starts the mode-1 sequence and moves to step 6;
				// select here counts as a wrong move.
				if (key == KEY_NUM5 || key == KEY_FIRE) {
					wrongMove = true;
				}
				if (key == KEY_STAR) {
					tutorialStep = 6;
					animStep = 360;
					mode = 1;
				}
				break;
			case 6:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 6 expects column 4, row 5 and lifts it without checking its value or
				// setting active.
				if (boardCursor.getCell()[0] == 4 && boardCursor.getCell()[1] == 5) {
					tutorialStep = 7;
					grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
					cursor.currentFrame = 0;
					moveType = 1;
					cellColumn = boardCursor.getCell()[0];
					cellRow = boardCursor.getCell()[1];
					break;
				}
				wrongMove = true;
				break;
			case 7:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 7 expects a link at column 4, row 4. A -2 tile grants no effect at this
				// step, and a -1 tile gets no full-clear handling.
				if (boardCursor.getCell()[0] == 4 && boardCursor.getCell()[1] == 4) {
					tutorialStep = 8;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursor.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursor.currentFrame = 0;
							for (int i = 0; i < board.pathLength; i++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
								flashes.addElement(flash);
							}
							if (cell == -3) {
								attack = new Monster(3, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.visible = true;
									attack.speed += 2;
								}
								attackQueue.addElement(attack);
							} else if (cell != -2) {
								if (cell == -5) {
									attack = new Monster(5, leftBase);
									attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
									if (leftBase.level == 1) {
										attack.health *= 2;
									} else if (leftBase.level == 2) {
										attack.health = attack.health * 250 / 100;
									}
									if (attack.health >= 800) {
										attack.visible = true;
										attack.speed += 2;
									}
									attackQueue.addElement(attack);
								} else if (cell == -4) {
									attack = new Monster(4, leftBase);
									attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
									if (leftBase.level == 1) {
										attack.health *= 2;
									} else if (leftBase.level == 2) {
										attack.health = attack.health * 250 / 100;
									}
									if (attack.health >= 800) {
										attack.speed += 2;
										attack.visible = true;
									}
									attackQueue.addElement(attack);
								}
							}
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 8:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					// Step 8 waits for '#', which resets animStep to 0 and sets mode 2; select
					// here counts as a wrong move.
					if (key == KEY_POUND) {
						animStep = 0;
						mode = 2;
						tutorialStep = 9;
					}
					break;
				}
				wrongMove = true;
				break;
			case 9:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 9 expects column 4, row 3 and lifts it.
				if (boardCursor.getCell()[0] == 4 && boardCursor.getCell()[1] == 3) {
					grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
					cursor.currentFrame = 0;
					moveType = 1;
					cellColumn = boardCursor.getCell()[0];
					cellRow = boardCursor.getCell()[1];
					tutorialStep = 10;
					break;
				}
				wrongMove = true;
				break;
			case 10:
				// Step 10 ignores empty cells entirely. A non-empty pick must again be column 4,
				// row 3, which moves to step 11 with a hint.
				if (grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] != 0 && (key == KEY_NUM5 || key == KEY_FIRE)) {
					if (boardCursor.getCell()[0] == 4 && boardCursor.getCell()[1] == 3) {
						tutorialStep = 11;
						grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
						cursor.currentFrame = 0;
						moveType = 1;
						cellColumn = boardCursor.getCell()[0];
						cellRow = boardCursor.getCell()[1];
						active = true;
					} else {
						wrongMove = true;
					}
				}
				break;
			case 12:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 12 expects column 4, row 2; only a -1 tile there does anything, clearing
				// the tutorial board and queuing a type-9 attack.
				if (boardCursor.getCell()[0] == 4 && boardCursor.getCell()[1] == 2) {
					tutorialStep = 13;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursor.frameIndex = 0;
						if (cell == -1) {
							moveType = 4;
							cursor.currentFrame = 0;
							board.clearBoard(grid);
							for (int row = 0; row < grid.length; row++) {
								for (int col = 0; col < grid[row].length; col++) {
									PlayerAnimation flash = new PlayerAnimation();
									flash.wideSprite = gameData.rectLayer;
									flash.state = 6;
									flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * col;
									flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * row;
									flashes.addElement(flash);
								}
							}
							attack = new Monster(9, leftBase);
							attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
							if (leftBase.level == 1) {
								attack.health *= 2;
							} else if (leftBase.level == 2) {
								attack.health = attack.health * 250 / 100;
							}
							if (attack.health >= 800) {
								attack.visible = true;
								attack.speed += 2;
							}
							attackQueue.addElement(attack);
							Monster.resetAll(activeAttacks, System.currentTimeMillis());
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 14:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 14 expects a link at column 1, row 2, where only a -4 tile queues an
				// attack.
				if (boardCursor.getCell()[0] == 1 && boardCursor.getCell()[1] == 2) {
					tutorialStep = 15;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursor.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursor.currentFrame = 0;
							for (int i = 0; i < board.pathLength; i++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
								flashes.addElement(flash);
							}
							if (cell != -3 && cell != -2 && cell != -5 && cell == -4) {
								attack = new Monster(4, leftBase);
								attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
								if (leftBase.level == 1) {
									attack.health *= 2;
								} else if (leftBase.level == 2) {
									attack.health = attack.health * 250 / 100;
								}
								if (attack.health >= 800) {
									attack.speed += 2;
									attack.visible = true;
								}
								attackQueue.addElement(attack);
							}
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 15:
				if (key != KEY_NUM5 && key != KEY_FIRE) {
					break;
				}
				// Step 15 expects a link at column 4, row 3.
				if (boardCursor.getCell()[0] == 4 && boardCursor.getCell()[1] == 3) {
					tutorialStep = 16;
					active = true;
					int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
								Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
						roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursor.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursor.currentFrame = 0;
							for (int i = 0; i < board.pathLength; i++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
								flashes.addElement(flash);
							}
							if (cell != -3 && cell == -2) {
								// the tutorial always grants effect 3 here
								int effectType = 3;
								// The effect type is fixed at 3 instead of drawn at random, so the
								// stacked type-3 placement is always shown here.
								if (effectType == 2) {
									if (indexOfEntry(effects, 2) != -1) {
										((Effect) effects.elementAt(indexOfEntry(effects, 2))).startTime += ((Effect) effects
												.elementAt(indexOfEntry(effects, 2))).duration;
									} else {
										playerEffect = new Effect(effectType, leftBase);
										effects.addElement(playerEffect);
									}
								} else if (effectType == 3) {
									if (indexOfEntry(effects, 3) == -1) {
										if (leftBase.kind != 4) {
											playerEffect = new Effect(effectType, leftBase);
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
										} else {
											playerEffect = new Effect(effectType, leftBase);
											int firstX = playerEffect.posX;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
											playerEffect = new Effect(3, leftBase);
											playerEffect.posX = firstX - 30;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(playerEffect);
											}
										}
									} else if (leftBase.kind != 4) {
										playerEffect = new Effect(effectType, leftBase);
										playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									} else {
										playerEffect = new Effect(effectType, leftBase);
										playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
										int firstX = playerEffect.posX;
										playerEffect = new Effect(3, leftBase);
										playerEffect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									}
								} else if (effectType == 0) {
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								} else if (effectType == 1) {
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								}
							}
						}
					}
					buildPathSpawns(grid);
					break;
				}
				wrongMove = true;
				break;
			case 19:
				// free play at the end of the tutorial
				if (key != KEY_FIRE && key != KEY_NUM5) {
					// Final free-play step: '*' and '#' set the board modes, and select picks the
					// cursor cell with the same rules as normal play but on tutorialGrid. Unlike
					// play, no mode 0 check gates it.
					if (key == KEY_STAR) {
						animStep = 360;
						mode = 1;
						break;
					}
					if (key == KEY_POUND) {
						mode = 2;
					}
					break;
				}
				// Read as [row][column], with getCell's {column, row} order reversed.
				int cell = grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]];
				if (cell < 0) {
					board.emptyCount = 0;
					board.mergeCount = 0;
					board.pathLength = 0;
					board.floodFill(grid, boardCursor.getCell()[0], boardCursor.getCell()[1],
							Math.abs(grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]]), 0);
					roundPoints += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
					leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
							* (100 + rightBase.moveSpeedPercent) / 100;
					attackCount++;
					cursor.frameIndex = 0;
					if (cell == -1) {
						board.clearBoard(grid);
						needsRefresh = true;
						moveType = 4;
						cursor.currentFrame = 0;
						for (int row = 0; row < grid.length; row++) {
							for (int col = 0; col < grid[row].length; col++) {
								PlayerAnimation flash = new PlayerAnimation();
								flash.wideSprite = gameData.rectLayer;
								flash.state = 6;
								flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * col;
								flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * row;
								flashes.addElement(flash);
							}
						}
						attack = new Monster(9, leftBase);
						attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
						if (leftBase.level == 1) {
							attack.health *= 2;
						} else if (leftBase.level == 2) {
							attack.health = attack.health * 250 / 100;
						}
						if (attack.health >= 800) {
							attack.visible = true;
							attack.speed += 2;
						}
						attackQueue.addElement(attack);
						Monster.resetAll(activeAttacks, System.currentTimeMillis());
					} else {
						moveType = 2;
						cursor.currentFrame = 0;
						for (int i = 0; i < board.pathLength; i++) {
							PlayerAnimation flash = new PlayerAnimation();
							flash.wideSprite = gameData.rectLayer;
							flash.state = 6;
							flash.drawX = BoardGame.offsetX - 5 + BoardGame.cellWidth * board.path[i][0];
							flash.drawY = BoardGame.offsetY - 5 + BoardGame.cellHeight * board.path[i][1];
							flashes.addElement(flash);
						}
						if (cell == -3) {
							attack = new Monster(3, leftBase);
							attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
							if (leftBase.level == 1) {
								attack.health *= 2;
							} else if (leftBase.level == 2) {
								attack.health = attack.health * 250 / 100;
							}
							if (attack.health >= 800) {
								attack.visible = true;
								attack.speed += 2;
							}
							attackQueue.addElement(attack);
						} else if (cell == -2) {
							int effectType = Math.abs(random.nextInt() % 4);
							if (effectType == 2) {
								if (indexOfEntry(effects, 2) != -1) {
									((Effect) effects.elementAt(indexOfEntry(effects, 2))).startTime += ((Effect) effects
											.elementAt(indexOfEntry(effects, 2))).duration;
								} else {
									playerEffect = new Effect(effectType, leftBase);
									effects.addElement(playerEffect);
								}
							} else if (effectType == 3) {
								if (indexOfEntry(effects, 3) == -1) {
									if (leftBase.kind != 4) {
										playerEffect = new Effect(effectType, leftBase);
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									} else {
										playerEffect = new Effect(effectType, leftBase);
										int firstX = playerEffect.posX;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
										playerEffect = new Effect(3, leftBase);
										playerEffect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(playerEffect);
										}
									}
								} else if (leftBase.kind != 4) {
									playerEffect = new Effect(effectType, leftBase);
									playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
									if (indexOfEntry(effects, 3) < 3) {
										effects.addElement(playerEffect);
									}
								} else {
									playerEffect = new Effect(effectType, leftBase);
									playerEffect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
									if (indexOfEntry(effects, 3) < 3) {
										effects.addElement(playerEffect);
									}
									int firstX = playerEffect.posX;
									playerEffect = new Effect(3, leftBase);
									playerEffect.posX = firstX - 30;
									if (indexOfEntry(effects, 3) < 3) {
										effects.addElement(playerEffect);
									}
								}
							} else if (effectType == 0) {
								playerEffect = new Effect(effectType, leftBase);
								effects.addElement(playerEffect);
							} else if (effectType == 1) {
								playerEffect = new Effect(effectType, leftBase);
								effects.addElement(playerEffect);
							}
						} else if (cell == -5) {
							attack = new Monster(5, leftBase);
							attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
							if (leftBase.level == 1) {
								attack.health *= 2;
							} else if (leftBase.level == 2) {
								attack.health = attack.health * 250 / 100;
							}
							if (attack.health >= 800) {
								attack.visible = true;
								attack.speed += 2;
							}
							attackQueue.addElement(attack);
						} else if (cell == -4) {
							attack = new Monster(4, leftBase);
							attack.health = attack.calcDamage(attack.health, board.mergeCount, board.emptyCount, attackCount);
							if (leftBase.level == 1) {
								attack.health *= 2;
							} else if (leftBase.level == 2) {
								attack.health = attack.health * 250 / 100;
							}
							if (attack.health >= 800) {
								attack.speed += 2;
								attack.visible = true;
							}
							attackQueue.addElement(attack);
						}
					}
				} else if (cell == 2) {
					cursor.currentFrame = 0;
					moveType = 1;
					cellColumn = boardCursor.getCell()[0];
					cellRow = boardCursor.getCell()[1];
					attackCount = -1;
					grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
				} else if (cell == 1) {
					moveType = 3;
					cellColumn = boardCursor.getCell()[0];
					cellRow = boardCursor.getCell()[1];
					grid[cellRow][cellColumn] = 0;
					cursor.currentFrame = 0;
				} else if (cell != 0) {
					cursor.currentFrame = 0;
					moveType = 1;
					cellColumn = boardCursor.getCell()[0];
					cellRow = boardCursor.getCell()[1];
					attackCount = -1;
					grid[boardCursor.getCell()[1]][boardCursor.getCell()[0]] = 0;
				}
				buildPathSpawns(grid);
				break;
			default:
				break;
			}
			break;
		// -7 leaves this screen for nextScreen, the step that opened it.
		case 33:
			if (key == KEY_SOFT_RIGHT) {
				setStep(nextScreen);
			}
			break;
		case 35:
			// -7 works only after the scroll has reached the last frame of animSprite.frames[5];
			// it sets exitFlag and rewinds both text scroll positions without changing screen
			// here.
			if (scrollIndex >= animSprite.frames[5].length - 1 && key == KEY_SOFT_RIGHT) {
				exitFlag = true;
				GameUtils.yy = 0;
				GameUtils.slashScrollOffset = 0;
			}
			break;
		case 37:
			// quit to the main menu or go back to the options
			if (key == KEY_SOFT_LEFT) {
				// Confirming the quit restarts the menu tune when sound is on, stopping the
				// mission tune first.
				if (soundOn) {
					musicPlayer.stop();
					musicPlayer.loadMidi("/menu.mid", -1);
					musicPlayer.play();
				}
				// setStep(4) comes before the release of stages 2 and 1 and the reset() then
				// init() pair. The menu stage (3) loads last, and the highlight returns to the
				// first entry.
				setStep(4);
				gameData.releaseResources(2);
				gameData.releaseResources(1);
				reset();
				init();
				gameData.loadStage(3);
				menuIndex = 0;
				break;
			}
			if (key == KEY_SOFT_RIGHT) {
				setStep(5);
			}
			break;
		default:
			break;
		}
	}

/*
 * A J2ME canvas that runs a game loop. run() spins forever: each pass bumps the shared frame
 * counter, requests a repaint and pads the pass to at least 80 ms. Screens advance through
 * setStep, which keeps the step being left in nextScreen. init() builds the shared scene,
 * board, cursor and lists once, and reset() clears per-round state and refills every unit's
 * energy. drawText and drawIntro show the story line at pageIndex on each call; once pageIndex
 * runs past the last line, they rewind it and start a fresh Stopwatch painted with charSprite.
 */

    /**
     * Scans team in order and stops at the first UnitStats of the type; an empty vector gives
     * false, and a non-UnitStats element throws ClassCastException.
     */
    private boolean hasUnitType(int type) {
        for (int unitIndex = 0; unitIndex < this.team.size(); unitIndex++) {
            if (((UnitStats) this.team.elementAt(unitIndex)).kind == type) {
                return true;
            }
        }
        return false;
    }

    protected void keyReleased(int key) {
        keyCode = 0;
    }

    /**
     * The loop has no exit. repaint() only queues a paint request, so t mostly measures the
     * request; for example t = 30 sleeps 50 ms, and t of 80 or more skips the sleep.
     */
    public void run() {
        long t;
        while (true) {
            t = System.currentTimeMillis();
            GameCanvas.frameCounter++;
            this.repaint();
            t = System.currentTimeMillis() - t;
            try {
                // keep a frame time of 80 ms
                if (t < 80) {
                    Thread.sleep(80 - t);
                }
            } catch (InterruptedException ex) {
                // An interrupt is only printed, and the loop goes on with the next frame.
                ex.printStackTrace();
            }

        }
    }

    // 
    //   pause game when phone is hidden
    // 
    protected void hideNotify() {
        // The flag is set even with sound off; the player is stopped only when soundOn holds.
        this.paused = true;
        if (this.soundOn) {
            this.musicPlayer.stop();
        }
    }

// 
    //   set the next framework screen
    // 
    public void setStep(int nextStep) {
        // The old step must be saved before screenState is overwritten, or nextScreen would
        // just equal nextStep.
        this.nextScreen = this.screenState;
        this.screenState = nextStep;
    }

// 
    //   returns the index of the last entry with the given ID in a Vector, or -1
    // 
    public int indexOfEntry(Vector theVector, int itemId) {
        // Stays -1 for an empty vector or no match. The loop never breaks, so each later match
        // overwrites the index. Elements must be Effect objects.
        int crtIndex =
                -1;

        for (int itmNo = 0; itmNo < theVector.size(); itmNo++) {
            if (((Effect) theVector.elementAt(itmNo)).kind == itemId) {

                crtIndex = itmNo;
            }

        }
        return crtIndex;
    }

    /**
     * Drops the references to these four images so they can be collected; loadImages() must run
     * again before they are drawn.
     */
    private void clearImages() {
        this.arrowImage = null;
        this.screenBackImage = null;
        this.screenFrontImage = null;
        this.blinkImage = null;
    }

    private void loadImages() {
        try {

            // The bitmap resource is read only for its first image, which backs the sprite; the
            // resource is closed once that image is taken.
            Resource bitmapResource = new Resource();
            bitmapResource.load("/figure");

            this.figureSprite = new Sprite(bitmapResource, 1);
            this.figureSprite.setFrames(bitmapResource.getFrames(0));
            bitmapResource.release();

            this.learnImage = Image.createImage("/learn.png");
            this.scoreRectImage = Image.createImage("/scoreRect.png");
            this.scoreImage = Image.createImage("/score.png");
            this.yesImage = Image.createImage("/yes.png");
            this.noImage = Image.createImage("/no.png");
            this.arrowIconImage = Image.createImage("/arrowIcon.png");
            this.blinkImage = Image.createImage("/push5.png");
            this.footerImage = Image.createImage("/back.png");
            this.menuImage = Image.createImage("/menu.png");
            this.arrowImage = Image.createImage("/arrow.png");
            this.screenBackImage = Image.createImage("/screenBack.png");
            this.screenFrontImage = Image.createImage("/screenFront.png");
        } catch (IOException ex) {
            // An IOException ends loading at the failing image, so fields after it keep their
            // earlier values, or null if never loaded.
            ex.printStackTrace();
        }
    }

    /**
     * Starts a new round. It needs init() to have run first, because it uses board, gameData,
     * pickup, cursor and team.
     */
    public void reset() {
        this.popupOpen = false;
        this.refillMode = 0;


        this.roundPoints = 0;
        this.pageIndex = 0;

        this.effects = new Vector();
        this.attackQueue = new Vector();
        this.enemyEffects = new Vector();
        this.activeAttacks = new Vector();
        this.battleRoster = new Vector();
        this.markers = new Vector();

        GameCanvas.frameCounter = 0;

        // Starts at -1, while insertRank is also set to -1 here but to 0 in init().
        this.attackCount = -1;
        // Both the shared scene grid and this canvas's own grid are cleared through the same board
        // helper.
        this.board.clearBoard(this.gameData.grid);
        this.board.clearBoard(this.grid);

        this.flashes = new Vector();

        this.pickup.active = 0;
        this.pickup.loopStart = 0;
        this.bossHealth = 0;
        this.counter = 0;
        this.focusIndex = 0;
        this.splashFrame = 0;
        this.cursor.frameIndex = 0;
        // The cursor restarts at frame 4, not 0.
        this.cursor.currentFrame = 4;

        this.killCount = 0;
        this.battleMode = 0;

        this.leftSpecialTick = 0;
        this.rightSpecialTick = 0;
        this.isLoaded = false;
        this.insertRank = -1;
        //Reset UnitStats
        for (int unitN = 0; unitN < this.team.size(); unitN++) {
            ((UnitStats) this.team.elementAt(unitN)).energy = ((UnitStats) this.team.elementAt(unitN)).maxEnergy;
            ((UnitStats) this.team.elementAt(unitN)).timer = 0;
            ((UnitStats) this.team.elementAt(unitN)).level = 0;
        }

    }

// 
    //   initialize all variables
    // 
    public void init() {
        // Must run once before reset() or any draw method, since it creates the static scene,
        // cursor and board.
        this.levelIndex = 0;
        this.currentLevel = 1;

        this.gameData = new BattleScene();

        // Gives the scene a back-reference to this canvas.
        this.gameData.game = this;

        this.boardCursor = new Cursor();
        this.random = new Random();
        this.board = new BoardGame();

        this.flashes = new Vector();
        this.attackQueue = new Vector();
        this.activeAttacks = new Vector();

        this.effects = new Vector();
        this.enemyEffects = new Vector();
        this.team = new Vector();

        this.tutorialStep = 0;
        this.textY = 140;

        this.pageIndex = 0;
        this.bossHealth = 0;
        this.counter = 0;
        this.focusIndex = 0;
        this.splashFrame = 0;
        this.cursor.frameIndex = 0;

        this.killCount = 0;
        this.battleMode = 0;
        this.pageIndex = 0;
        this.flashes = new Vector();

        this.cellColumn = 0;
        this.cellRow = 0;
        this.moveType = 0;
        this.unlockedMission = 1;
        this.killCount = 0;
        this.textY = 140;
        this.won = false;
        this.roundPoints = 0;
        this.leftSpecialTick = 0;
        this.isLoaded = false;
        this.insertRank = 0;
        this.idleTicks = 0;
        // The vertical limit starts 250 pixels above the screen top.
        this.limitY = -250;
        this.fadeOut = false;
        this.mode = 0;
        this.animStep = 0;
    }

    public void drawScore(Graphics canvas) {

        // The score panel is pinned to the bottom-right of a 240x320 screen. The score image sits
        // at 240 - w + 3, hanging 3 px off the edge. The backdrop is drawn first, 6 px under it to
        // the left: with w = 60 and backdrop width 40, the score goes at x = 183 and the backdrop
        // at x = 149. Digits start at x = 240 - w and 20 px below the score image's top.
        canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        canvas.drawImage(this.scoreRectImage, SCREEN_WIDTH - this.scoreImage.getWidth() + 3 - this.scoreRectImage.getWidth() + 6, SCREEN_HEIGHT - this.scoreRectImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        canvas.drawImage(this.scoreImage, SCREEN_WIDTH - this.scoreImage.getWidth() + 3, SCREEN_HEIGHT - this.scoreImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        GameUtils.drawSixDigits(this.figureSprite, 0, SCREEN_WIDTH - this.scoreImage.getWidth(), SCREEN_HEIGHT - this.scoreImage.getHeight() + 20, 7, this.score, canvas);

        canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

    }





    public void drawText(Graphics canvas, String[] storyLines) {

        canvas.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.buttonSprite.drawFrame(15, 50, 0, 0, 0, canvas);

        this.charSprite.drawFrame(15, 50, 11, 1, 0, canvas);

        canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // the arrow icon jumps every third frame
        if (this.frameCounter % 3 == 0) {
            // Two out of every three frames use the lower-left spot (205, 45), so the icon jumps
            // up-right once per three frames.
            canvas.drawImage(this.arrowIconImage, 210, 40, Graphics.TOP | Graphics.LEFT);
        } else {
            canvas.drawImage(this.arrowIconImage, 205, 45, Graphics.TOP | Graphics.LEFT);
        }
        this.buttonSprite2.drawFrame(130, 180, 0, 11, 0, canvas);
        this.charSprite.drawFrame(111, 190, 7, 11, 0, canvas);
        // 
        // all lines shown: start the stopwatch and go to step 8
        // 
        if (this.pageIndex >= storyLines.length) {
            this.active = false;

            this.pageIndex = 0;
            this.clock = new Stopwatch();
            this.clock.digitPainter = this.charSprite;

            this.splashFrame = -1;
            // setStep records the current step as previous before switching to 8. The animation
            // counter then counts each finished story sequence.
            setStep(8);
            this.tutorialStep++;

            // active is cleared while the state is rebuilt and set again once step 8 is in place.
            this.active = true;
        } else {
            // 
            // draws the current line
            // 
            canvas.setColor(0);

            canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            GameUtils.drawTwoLines(storyLines[this.pageIndex], this.charWidth, this.lineSpacing, canvas, 40, 106, 80);

        }
        canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Unlike drawText, reaching the end leaves the step unchanged and active false, so the caller
     * must act on the finished intro.
     */
    public void drawIntro(Graphics canvas, String[] introLines) {

        this.buttonSprite.drawFrame(0, 231, 0, 2, 0, canvas);
        canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        this.buttonSprite2.drawFrame(160, 180, 0, 11, 0, canvas);


        if (this.pageIndex >= introLines.length) {
            this.active = false;
            this.pageIndex = 0;
            this.clock = new Stopwatch();
            this.clock.digitPainter = this.charSprite;

        } else {
            // 
            // draws the current line
            // 
            canvas.setColor(0);
            canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // The line is wrapped across the 240-pixel width, starting at x = 15 and y = 150.
            GameUtils.drawWrappedChars(15, 240, 150, introLines[this.pageIndex], canvas);
        }

        canvas.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }
}
