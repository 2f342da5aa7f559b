/*
 * Full-screen MIDP canvas that is also the Runnable for its own worker thread, so one object holds
 * every game asset, counter and collection. The constructor builds the helper objects, restores
 * saved progress through GameUtils, loads images, measures the font and sets the Sprite viewport.
 * It starts a thread on itself only after all of that. Several fields are static, so the most
 * recently built canvas replaces the shared board, scene, cursor and high-score list.
 */
import game.engine.graphics.Sprite;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Because it implements Runnable, the constructor can pass this object straight to a new Thread.
 */
public class GameCanvas extends Canvas implements Runnable{

    protected static final boolean debugMode = false;
    int score;
    int[] unlockedRoles;
    
    MusicPlayer musicPlayer;
    Random random;
    int currentLevel; 
    
    int difficulty;
    
    Stopwatch clock;
    
    Image backgroundImage;
    Sprite charSprite;
    Sprite barSprites;
    Sprite enemySprite;
    Sprite animSprite;
    Sprite boardSprites;
    Sprite effectSprite;
    Sprite cursorSprite;
    Sprite iconSprite;
    Sprite buttonSprite2;
    Sprite backdropSprites;
    Sprite coinSprite;
    Sprite digitSprite;
    Sprite bannerSprite;
    Sprite faceSprites;
    Sprite buttonSprite;
    
    int lives;

  
    Image caseImage;

    
    
    Image backgroundImage2;

    int dialogChoice;

	
    /**
     * These statics belong to the class, not to one canvas, and the constructor reassigns them
     * each time it runs.
     */
    static BoardGame board;
    
    PlayerAnimation cursor;
 
    
    static BattleScene gameData;
    static Cursor currentScreen;

    int screenState;
    
    int levelIndex;
    
    
    Monster attack;
  
    
    Monster controller;

 
    Vector activeAttacks;
    Vector attackQueue;

    private boolean paused;

    static int keyCode;
    
    
    final long duration = 80L; 
    
    Image frameImage1;
    Image frameImage2;
    Image bottomBar;
    Image arrowImage;
    Image arrowImage2;
    Image blinkImage;
    Image arrowIconImage;
    Image frameImage8;
    Image frameImage9;
    Image yesImage;
    Image noImage;
    Image frameImage12;
    Image frameImage13;

    int bonusCount;

    long lastTickTime;

    int attackCount;
    
    UnitStats leftBase;
    UnitStats rightBase;
    

    public static int frameCounter;
    int animFrame2;
    Effect dialog;
    Cursor map;
    Animation battleState;
    Vector effects;
    Vector objects;
    Vector bases;
    Vector battleRoster;
    DateInfo newScore;
    int bossHealth;
    
    int counter;
    int focusIndex;
    int cursor2;
    int animFrame;
    int choice;
    boolean soundOn;
    public Image logoImage;
    Image footerImage;
    Image menuImage;
 
    Image barImage;
   
    Image bannerImage;
    Image centerImage;
    Image frameBottom;

    int animIndex;

    Vector choices;

    /**
     * This static list is replaced with an empty Vector on each construction, so earlier entries
     * are not carried over.
     */
    static Vector highScores;

    int bossTimer;

    int cellRow;

    int moveType;

    UnitStats currentUnit;

    int difficulty2;

    int killCount;

    int textX;

    boolean captured;

    int attempts;
    
    int delay;

	private boolean isLoaded;

	int insertRank;

	private int idleTicks;

	private int limitY = -250;

	private boolean fadeOut;

	private int mode;

	private int animStep;

	private Image buffer;

	private int hintIndex;

	private boolean clickLatch;

	private boolean needsRefresh;

	private int drawIndex;

	private int jumpPower;

	private int choiceBit;

	private boolean bonusPending;

	Image buttonImage1;
    Image buttonImage2;
    
    
     
    private Sprite currentFrame;
   
    
    private int animation;
    private int[][] grid;

	private boolean mirrored;
	
	
	
	private int nextScreen;

	private int bounceTimer;

	

	private boolean popupOpen;

	

	private int scrollIndex;

	

	private int fadeStep;

    private boolean exitFlag;

    
  
    
    private LogoScreen screen;
    
    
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
	byte charWidth;
	byte lineSpacing;

	private boolean toggled;
	
	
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
		 
		 currentScreen = new Cursor();
		 map = new Cursor();
		 cursor = new PlayerAnimation();
		 random = new Random();

		 board = new BoardGame();
		 
		 battleState = new Animation(1);
		 
		 choices = new Vector();
		 highScores = new Vector();
		 attackQueue = new Vector();
		 activeAttacks = new Vector();
		 effects = new Vector();
		 objects = new Vector();
		 bases = new Vector();
		 battleRoster = new Vector();
		 
		 
		 attackCount = -1;
         cursor.currentFrame = 4;
         insertRank = -1;
   
         textX = 140;
         difficulty2 = 1;
         
         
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
	
}
