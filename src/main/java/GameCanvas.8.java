/*
 * A J2ME canvas that runs a game loop. run() spins forever: each pass bumps the shared frame
 * counter, requests a repaint and pads the pass to at least 80 ms. Screens advance through
 * setStep, which keeps the step being left in previousScreen. init() builds the shared scene,
 * board, cursor and lists once, and reset() clears per-round state and refills every unit's
 * energy. drawText and drawIntro show the story line at animIndex on each call; once animIndex
 * runs past the last line, they rewind it and start a fresh Stopwatch painted with charSprite.
 */
import game.engine.gfx.Resource;
import game.engine.gfx.Sprite;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Set to 0 whenever a key is released; static, so all instances share it.
     */
    static int keyCode;
    Image buttonImage1;
    Image buttonImage2;
    Image backgroundImage2;
    /**
     * Created in init(); static, so the board, cursor and scene are shared by all instances.
     */
    static BoardGame board;
    static Cursor currentScreen;
    private boolean paused;
    int screenState;
    /**
     * Holds the step that was current before the last setStep call.
     */
    private int previousScreen;
    private int limitY;
    int levelIndex;
    int cursor2;
    Sprite buttonSprite2;
    Sprite buttonSprite;
    Sprite charSprite;
    Monster controller;
    Image backgroundImage;
    Random random;
    private Sprite currentFrame;
    int score;
    int currentLevel;
    int counter;
    Stopwatch clock;
    int moveType;
    byte charWidth;
    byte lineSpacing;
    int difficulty2;
    private int idleTicks;
    private int animStep;
    int bonusCount;
    static BattleScene gameData;
    int bossHealth;
    Vector objects;
    Vector effects;
    Vector attackQueue;
    int textX;
    private boolean isLoaded;
    private int[][] grid;
    int animIndex;
    Vector choices;
    Vector activeAttacks;
    static Vector highScores;
    int focusIndex;
    int bossTimer;
    PlayerAnimation cursor;
    Animation battleState;
    Image menuImage;
    private int hintIndex;
    private boolean fadeOut;
    private int bounceTimer;
    Image noImage;
    private int mode;
    private boolean active;
    private boolean popupOpen;
    boolean captured;

    int insertRank;
    Image yesImage;
    Image blinkImage;
    Image footerImage;
    int cellRow;
    Vector bases;
    int attempts;
    Vector battleRoster;

    public final static int ROLE_D = 23;
    public final static int ROLE_G = 36;

    boolean soundOn;
    MusicPlayer musicPlayer;
    Image arrowIconImage;
    /**
     * Counts loop passes in run() and is zeroed by reset(); drawText uses it modulo 3 to make the
     * arrow icon jump.
     */
    public static int frameCounter;

    /**
     * Scans bases in order and stops at the first UnitStats of the type; an empty vector gives
     * false, and a non-UnitStats element throws ClassCastException.
     */
    private boolean hasUnitType(int type) {
        for (int unitIndex = 0; unitIndex < this.bases.size(); unitIndex++) {
            if (((UnitStats) this.bases.elementAt(unitIndex)).type == type) {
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
        // The old step must be saved before screenState is overwritten, or previousScreen would
        // just equal nextStep.
        this.previousScreen = this.screenState;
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
            if (((Effect) theVector.elementAt(itmNo)).id == itemId) {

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
        this.arrowImage2 = null;
        this.frameImage1 = null;
        this.frameImage2 = null;
        this.blinkImage = null;
    }

    private void loadImages() {
        try {

            // The bitmap resource is read only for its first image, which backs the sprite; the
            // resource is closed once that image is taken.
            Resource bitmapResource = new Resource();
            bitmapResource.load("/figure");

            this.currentFrame = new Sprite(bitmapResource, 1);
            this.currentFrame.setImage(bitmapResource.getImage(0));
            bitmapResource.close();

            this.buttonImage2 = Image.createImage("/learn.png");
            this.backgroundImage2 = Image.createImage("/scoreRect.png");
            this.buttonImage1 = Image.createImage("/score.png");
            this.yesImage = Image.createImage("/yes.png");
            this.noImage = Image.createImage("/no.png");
            this.arrowIconImage = Image.createImage("/arrowIcon.png");
            this.blinkImage = Image.createImage("/push5.png");
            this.footerImage = Image.createImage("/back.png");
            this.menuImage = Image.createImage("/menu.png");
            this.arrowImage2 = Image.createImage("/arrow.png");
            this.frameImage1 = Image.createImage("/screenBack.png");
            this.frameImage2 = Image.createImage("/screenFront.png");
        } catch (IOException ex) {
            // An IOException ends loading at the failing image, so fields after it keep their
            // earlier values, or null if never loaded.
            ex.printStackTrace();
        }
    }
    Image frameImage1;
    Image frameImage2;

    /**
     * Starts a new round. It needs init() to have run first, because it uses board, gameData,
     * battleState, cursor and bases.
     */
    public void reset() {
        this.popupOpen = false;
        this.bounceTimer = 0;


        this.attempts = 0;
        this.animIndex = 0;

        this.effects = new Vector();
        this.attackQueue = new Vector();
        this.objects = new Vector();
        this.activeAttacks = new Vector();
        this.battleRoster = new Vector();
        this.highScores = new Vector();

        GameCanvas.frameCounter = 0;

        // Starts at -1, while insertRank is also set to -1 here but to 0 in init().
        this.attackCount = -1;
        // Both the shared scene grid and this canvas's own grid are cleared through the same board
        // helper.
        this.board.clearBoard(this.gameData.grid);
        this.board.clearBoard(this.grid);

        this.choices = new Vector();

        this.battleState.active = 0;
        this.battleState.loopStart = 0;
        this.bossHealth = 0;
        this.counter = 0;
        this.focusIndex = 0;
        this.cursor2 = 0;
        this.cursor.frameIndex = 0;
        // The cursor restarts at frame 4, not 0.
        this.cursor.currentFrame = 4;

        this.killCount = 0;
        this.bonusCount = 0;

        this.delay = 0;
        this.hintIndex = 0;
        this.isLoaded = false;
        this.insertRank = -1;
        //Reset UnitStats
        for (int unitN = 0; unitN < this.bases.size(); unitN++) {
            ((UnitStats) this.bases.elementAt(unitN)).currentEnergy = ((UnitStats) this.bases.elementAt(unitN)).energy;
            ((UnitStats) this.bases.elementAt(unitN)).timer = 0;
            ((UnitStats) this.bases.elementAt(unitN)).level = 0;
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

        this.currentScreen = new Cursor();
        this.random = new Random();
        this.board = new BoardGame();

        this.choices = new Vector();
        this.attackQueue = new Vector();
        this.activeAttacks = new Vector();

        this.effects = new Vector();
        this.objects = new Vector();
        this.bases = new Vector();

        this.animation = 0;
        this.textX = 140;

        this.animIndex = 0;
        this.bossHealth = 0;
        this.counter = 0;
        this.focusIndex = 0;
        this.cursor2 = 0;
        this.cursor.frameIndex = 0;

        this.killCount = 0;
        this.bonusCount = 0;
        this.animIndex = 0;
        this.choices = new Vector();

        this.bossTimer = 0;
        this.cellRow = 0;
        this.moveType = 0;
        this.difficulty2 = 1;
        this.killCount = 0;
        this.textX = 140;
        this.captured = false;
        this.attempts = 0;
        this.delay = 0;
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
        canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);

        canvas.drawImage(this.backgroundImage2, 240/*screenWidth*/ - this.buttonImage1.getWidth() + 3 - this.backgroundImage2.getWidth() + 6, 320/*screenHeight*/ - this.backgroundImage2.getHeight(), Graphics.TOP | Graphics.LEFT);
        canvas.drawImage(this.buttonImage1, 240/*screenWidth*/ - this.buttonImage1.getWidth() + 3, 320/*screenHeight*/ - this.buttonImage1.getHeight(), Graphics.TOP | Graphics.LEFT);
        GameUtils.drawSixDigits(this.currentFrame, 0, 240/*screenWidth*/ - this.buttonImage1.getWidth(), 320/*screenHeight*/ - this.buttonImage1.getHeight() + 20, 7, this.score, canvas);

        canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);

    }





    public void drawText(Graphics canvas, String[] storyLines) {

        canvas.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.buttonSprite.draw(15, 50, 0, 0, 0, canvas);

        this.charSprite.draw(15, 50, 11, 1, 0, canvas);

        canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);
        // the arrow icon jumps every third frame
        if (this.frameCounter % 3 == 0) {
            // Two out of every three frames use the lower-left spot (205, 45), so the icon jumps
            // up-right once per three frames.
            canvas.drawImage(this.arrowIconImage, 210, 40, Graphics.TOP | Graphics.LEFT);
        } else {
            canvas.drawImage(this.arrowIconImage, 205, 45, Graphics.TOP | Graphics.LEFT);
        }
        this.buttonSprite2.draw(130, 180, 0, 11, 0, canvas);
        this.charSprite.draw(111, 190, 7, 11, 0, canvas);
        // 
        // all lines shown: start the stopwatch and go to step 8
        // 
        if (this.animIndex >= storyLines.length) {
            this.active = false;

            this.animIndex = 0;
            this.clock = new Stopwatch();
            this.clock.digitPainter = this.charSprite;

            this.cursor2 = -1;
            // setStep records the current step as previous before switching to 8. The animation
            // counter then counts each finished story sequence.
            setStep(8);
            this.animation++;

            // active is cleared while the state is rebuilt and set again once step 8 is in place.
            this.active = true;
        } else {
            // 
            // draws the current line
            // 
            canvas.setColor(0);

            canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);
            GameUtils.drawTwoLines(storyLines[this.animIndex], this.charWidth, this.lineSpacing, canvas, 40, 106, 80);

        }
        canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);
    }

    /**
     * Unlike drawText, reaching the end leaves the step unchanged and active false, so the caller
     * must act on the finished intro.
     */
    public void drawIntro(Graphics canvas, String[] introLines) {

        this.buttonSprite.draw(0, 231, 0, 2, 0, canvas);
        canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);
        this.buttonSprite2.draw(160, 180, 0, 11, 0, canvas);


        if (this.animIndex >= introLines.length) {
            this.active = false;
            this.animIndex = 0;
            this.clock = new Stopwatch();
            this.clock.digitPainter = this.charSprite;

        } else {
            // 
            // draws the current line
            // 
            canvas.setColor(0);
            canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);
            // The line is wrapped across the 240-pixel width, starting at x = 15 and y = 150.
            GameUtils.drawWrappedChars(15, 240, 150, introLines[this.animIndex], canvas);
        }

        canvas.setClip(0, 0, 240/*screenWidth*/, 320/*screenHeight*/);
    }
    /**
     * Zeroed in init() and raised each time drawText finishes its lines.
     */
    private int animation;
    Sprite iconSprite;
    Image arrowImage2;
    int delay;
    int killCount;
    int attackCount;
}
