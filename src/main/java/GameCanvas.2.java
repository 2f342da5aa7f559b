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
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.gfx.Sprite;

/**
 * Canvas whose paintBattle method renders the battle screen from the fields below; the class also
 * implements Runnable.
 */
public class GameCanvas extends Canvas
implements Runnable {
    /**
     * Only touched on the win path, where it is closed, loaded with the win MIDI and started, and
     * only while soundOn is true.
     */
    MusicPlayer musicPlayer;

    /**
     * Supplies the seconds stamp stored in battleState.spare when a pickup fires, and draws the
     * on-screen timer through updateTimer.
     */
    Stopwatch clock;
    /**
     * Draws the left portrait, the right portrait picked by rightBase.kind, and the six-digit
     * score.
     */
    Sprite charSprite;
    /**
     * Draws the HUD frames and both gauge animations; the right side passes 2 as the last
     * drawFrame argument where the left side passes 0.
     */
    Sprite cursorSprite;
    Sprite iconSprite;
    int dialogChoice;
    /**
     * Board logic applied to grid: painting, tile generation, empty counting, scrambling,
     * rotation, refilling and flood fill.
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
    static GameData gameData;
    /**
     * The player's selected cell; its pixel position is recomputed from the grid after each
     * rotation finishes.
     */
    static Cursor currentScreen;
    /**
     * Last monster spawned for the left side by a board clear in step 12.
     */
    Monster attack;
    /**
     * Monsters that move left; reaching x below 40 charges the left gauge.
     */
    Vector activeAttacks; 
    /**
     * Monsters that move right; reaching x above 200 drains the right energy bar.
     */
    Vector attackQueue; 
    /**
     * Backgrounds drawn behind health numbers: frameImage12 for attackQueue entries, frameImage13
     * for activeAttacks entries.
     */
    Image frameImage12, frameImage13;
    /**
     * Count of flood-fill clears, passed to calcDamage so later clears can scale differently.
     */
    int attackCount;
    /**
     * Left side state: maxEnergy is the current bar value capped by energy, timer is the gauge
     * value capped by cooldown, and level is 0 while the gauge fills and 1 or 2 while its
     * full-gauge animation plays.
     */
    UnitStats leftBase;
    /**
     * Right side state with the same meaning of maxEnergy, energy, timer, cooldown and level as
     * leftBase.
     */
    UnitStats rightBase;
    /**
     * Shared frame count; its parity alternates gauge frames and frameCounter % 4 < 2 makes the
     * hint cell blink two frames on, two off.
     */
    public static int frameCounter;
	
	/**
	 * Hint highlight on the board; setCell(-10, -10) moves it off the board so nothing is
	 * highlighted.
	 */
	Cursor map;
	/**
	 * Pickup on the field: while active is 1 the first monster overlapping it fires the effect
	 * chosen by loopStart, then it is disarmed.
	 */
	Animation battleState;
    /**
     * Effects drawn each frame; kind 0 restores energy, kind 1 adds gauge, kind 2 knocks down
     * monsters it touches, kind 3 absorbs monster health up to its limit.
     */
    Vector effects; 
    /**
     * Only pruned with Effect.removeFinished in this method.
     */
    Vector objects;
    boolean soundOn;
    /**
     * Energy bar image, shown through a clip rectangle whose width follows the energy value.
     */
    Image barImage;
    /**
     * Gauge fill image, shown through a clip rectangle whose width follows the gauge timer.
     */
    Image bannerImage;	
    /**
     * Per-cell clear animations; moveType 2 and 4 step them and drop each one at frame 4.
     */
    Vector choices; 
    /**
     * Overlay animations stepped with paintStep(g, 9) and dropped once tick reaches lastFrame.
     */
    static Vector highScores;
    /**
     * Column index of the cell animated in moveType 1 and 3.
     */
    int bossTimer;
    /**
     * Row index of the cell animated in moveType 1 and 3.
     */
    int cellRow;
    /**
     * Which board animation runs: 1 plays state 6 at one cell, 2 and 4 play the per-cell clears in
     * choices, 3 replaces one tile when its animation ends, 0 none.
     */
    int moveType;
    /**
     * Score shown by drawSixDigits; step 12 adds points for each flood-fill clear.
     */
    int attempts;
    /**
     * Frames spent in the left full-gauge animation; the frame shown is delay / leftBase.delay and
     * it resets once past 10 * leftBase.delay + 1.
     */
    int delay;
	
    /**
     * Board drawing mode: 0 draws the board directly, 2 animates a clockwise turn, 1 the
     * counter-clockwise branch.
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
    private Image buffer;
    /**
     * Frames spent in the right full-gauge animation, used like delay on the left.
     */
    private int hintIndex;
    /**
     * One-shot permission to scramble a board with no empty cells; cleared the first time it is
     * used.
     */
    private boolean needsRefresh;
    /**
     * Tutorial step number; 0 shows only the opening message, any higher value also draws the
     * battle.
     */
    private int animation;
    /**
     * Board cells indexed grid[row][column]; a negative selected cell starts a flood fill in step
     * 12, and -1 also clears the whole board.
     */
    private int[][] grid;
    /**
     * When true the warning text is drawn over everything else at the end of the frame.
     */
    private boolean mirrored;
    /**
     * Passed to every fillEmpty call in the refill; step 17 sets it to 2.
     */
    private int bounceTimer;
    public static final int CELL_LIMIT = 37;
    /**
     * True while a tutorial message is on screen; most steps only draw that message until it turns
     * false.
     */
    private boolean active;

    /**
     * Draws one frame and advances game state as it draws, so it is meant to be called once per
     * frame; it returns early on a win, which skips the tutorial switch and all pruning for that
     * frame.
     */
    private void paintBattle(Graphics g) {
        // Step 0 only shows the opening message, so the whole battle block runs from step 1
        // onward.
        if (this.animation > 0) {
            this.charSprite.drawFrame(-7, -5, 2, 0, 0, g);
            this.charSprite.drawFrame(196, 13, 6, this.rightBase.kind, 0, g);
            this.cursorSprite.drawFrame(70, 8, 2, 0, 0, g);
            this.cursorSprite.drawFrame(170, 8, 2, 0, 0, g);
            
            // Bar width is maxEnergy / 250 pixels, so 5000 energy shows 20 pixels and 10000 shows
            // 40.
            g.setClip(50, 5, this.leftBase.maxEnergy / 250, 3);
            g.drawImage(this.barImage, 50, 5, 0);
            // The full 240x320 clip is restored after each clipped draw so later drawing is not
            // cut off.
            g.setClip(0, 0, 240, 320);
            
            // The right bar grows leftward: its clip starts at 190 - maxEnergy / 250, so 5000
            // energy starts it at x 170.
            g.setClip(190 - this.rightBase.maxEnergy / 250, 5, 40, 3);
            g.drawImage(this.barImage, 150, 5, 0);
            g.setClip(0, 0, 240, 320);
            this.cursorSprite.drawFrame(77, 15, 2, 0, 0, g);
            this.cursorSprite.drawFrame(163, 15, 2, 0, 0, g);

            // Win check: once the right energy is at or below 0 the step moves to 34, the win
            // music plays if sound is on, and the method returns before anything else runs.
            if (this.rightBase.maxEnergy <= 0) {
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
                g.drawImage(this.bannerImage, 57, 12, 0);
                g.setClip(0, 0, 240, 320);
            } else if (this.leftBase.level == 1) {
                // Each animation frame is held for leftBase.delay ticks; with delay 3 the counter
                // passes 10 * 3 + 1 = 31 at 32, and the gauge empties and returns to level 0.
                this.cursorSprite.drawFrame(77, 15, 0, this.delay / (int) this.leftBase.delay, 0, g);
                this.cursorSprite.drawFrame(77, 15, 3, frameCounter % 2, 0, g);
                delay = delay + 1;
                if (this.delay > 10L * this.leftBase.delay + 1L) {
                    this.leftBase.timer = 0;
                    this.delay = 0;
                    this.leftBase.level = 0;
                }
            } else if (this.leftBase.level == 2) {
                // Level 2 plays the same timed animation from frame row 1 instead of row 0.
                this.cursorSprite.drawFrame(77, 15, 1, this.delay / (int) this.leftBase.delay, 0, g);
                this.cursorSprite.drawFrame(77, 15, 3, frameCounter % 2, 0, g);
                delay = delay + 1;
                if (this.delay > 10L * this.leftBase.delay + 1L) {
                    this.leftBase.timer = 0;
                    this.delay = 0;
                    this.leftBase.level = 0;
                }
            }
            
            // The right gauge fills leftward: a timer of 5000 starts the clip at 183 - 40 = 143.
            if (this.rightBase.level == 0) {
                g.setClip(183 - this.rightBase.timer / 125, 0, 40, 320);
                g.drawImage(this.bannerImage, 143, 12, 0);
                g.setClip(0, 0, 240, 320);
            } else if (this.rightBase.level == 1) {
                this.cursorSprite.drawFrame(163, 15, 0, this.hintIndex / (int) this.leftBase.delay, 2, g);
                this.cursorSprite.drawFrame(163, 15, 3, frameCounter % 2, 2, g);
                this.hintIndex = this.hintIndex + 1;
                if (this.hintIndex > 10L * this.rightBase.delay + 1L) {
                    this.rightBase.timer = 0;
                    this.hintIndex = 0;
                    this.rightBase.level = 0;
                }
            } else if (this.rightBase.level == 2) {
                this.cursorSprite.drawFrame(163, 15, 1, this.hintIndex / (int) this.leftBase.delay, 2, g);
                this.cursorSprite.drawFrame(163, 15, 3, frameCounter % 2, 2, g);
                this.hintIndex = this.hintIndex + 1;
                if (this.hintIndex > 10L * this.rightBase.delay + 1L) {
                    this.rightBase.timer = 0;
                    this.hintIndex = 0;
                    this.rightBase.level = 0;
                }
            }
            
            // Cell animations are drawn at 15 + cellWidth * column, 75 + cellHeight * row, 5
            // pixels up and left of where the board is drawn at 20, 80.
            if (this.moveType == 1) {
                this.cursor.paintState(g, 6, 15 + BoardGame.cellWidth * this.bossTimer, 75 + BoardGame.cellHeight * this.cellRow);
            }
            if (this.moveType == 2) {
                // Each clear animation steps once per frame; when choices is empty, cursor frame 4
                // triggers the board refill further down.
                for (int ia = 0; ia < this.choices.size(); ++ia) {
                    PlayerAnimation pa = (PlayerAnimation)this.choices.elementAt(ia);
                    pa.paintStep(g, 6);
                    if (pa.currentFrame == 4) {
                        this.choices.removeElementAt(ia);
                    }
                }
                if (this.choices.size() == 0) {
                    this.cursor.currentFrame = 4;
                }
            }
            if (this.moveType == 3) {
                // When this animation reaches frame 4, the cell at bossTimer, cellRow gets a new
                // tile from nextTile and the animation stops.
                this.cursor.paintState(g, 8, 20 + BoardGame.cellWidth * this.bossTimer, 80 + BoardGame.cellHeight * this.cellRow);
                if (this.cursor.currentFrame == 4) {
                    this.grid[this.cellRow][this.bossTimer] = this.board.nextTile(this.grid, this.bossTimer, this.cellRow);
                    this.moveType = 0;
                }
            }
            if (this.moveType == 4) {
                for (int ia = 0; ia < this.choices.size(); ++ia) {
                    PlayerAnimation pa = (PlayerAnimation)this.choices.elementAt(ia);
                    pa.paintStep(g, 6);
                    if (pa.currentFrame == 4) {
                        this.choices.removeElementAt(ia);
                    }
                }
                if (this.choices.size() == 0) {
                    this.cursor.currentFrame = 4;
                }
            }
            
            // The pickup is painted before the collision test, so it is still drawn on the frame
            // it fires.
            this.battleState.paint(g);
            
            int i2;
            // rectsOverlap takes two corner pairs, so each bounds array [x, y, width, height]
            // becomes x, y, x + width, y + height.
            for (i2 = 0; i2 < this.attackQueue.size(); ++i2) {
                Monster m = (Monster)this.attackQueue.elementAt(i2);
                if (GameUtils.rectsOverlap(m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3], this.battleState.bounds[0], this.battleState.bounds[1], this.battleState.bounds[0] + this.battleState.bounds[2], this.battleState.bounds[1] + this.battleState.bounds[3]) && this.battleState.active == 1) {
                	// Disarming first means only one monster per frame can use the pickup; spare
                	// records when it fired.
                	this.battleState.active = 0;
                    this.battleState.spare = (int)clock.getTotalSeconds();
                    
                    switch (this.battleState.loopStart) {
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
                    this.battleState.loopStart = 0;
                }
            }
            for (i2 = 0; i2 < this.activeAttacks.size(); ++i2) {
                Monster m = (Monster)this.activeAttacks.elementAt(i2);
                // Same pickup test for left-moving monsters, checked after attackQueue so a
                // right-moving monster that touches it first wins the frame.
                if (GameUtils.rectsOverlap(m.bounds[0], m.bounds[1], m.bounds[0] + m.bounds[2], m.bounds[1] + m.bounds[3], this.battleState.bounds[0], this.battleState.bounds[1], this.battleState.bounds[0] + this.battleState.bounds[2], this.battleState.bounds[1] + this.battleState.bounds[3]) && this.battleState.active == 1) {
                    this.battleState.active = 0;
                    this.battleState.spare = (int)clock.getTotalSeconds();
                    
                    switch (this.battleState.loopStart) {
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
                            if (this.leftBase.level != 0) break;
                            // For left-moving monsters cases 3 and 4 change the right gauge, and
                            // they run only while leftBase.level is 0.
                            this.rightBase.timer = this.rightBase.timer <= 4000 ? this.rightBase.timer + 1000 : 5000;
                            break;
                        case 4: 
                            if (this.leftBase.level != 0) break;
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
                    this.battleState.loopStart = 0;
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
                            this.effects.removeElementAt(i2);
                            // Restores 1000 energy capped at energy: with a cap of 10000, 8000
                            // becomes 9000, while 9500 fails the 9000 test and is set to 10000.
                            if (this.leftBase.maxEnergy <= this.leftBase.energy - 1000) {
                                this.leftBase.maxEnergy += 1000;
                                break;
                            }
                            this.leftBase.maxEnergy = this.leftBase.energy;
                        }
                        break;
                    }
                    case 1: {
                        if (System.currentTimeMillis() - e.startTime > e.duration) {
                            this.effects.removeElementAt(i2);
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
                            this.effects.removeElementAt(i2);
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
                 
                g.setClip(0, 0, 240, 320);
                
                // The health label is a background image plus the number drawn four times in
                // black, one pixel off in each direction, then once in yellow on top as an
                // outline.
                switch (m.type) {
                    case 3: {
                    	g.drawImage(this.frameImage12, m.posX - 22, m.posY + 1, 0);
                        g.setClip(0, 0, 240, 320);
                        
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
                    	g.drawImage(this.frameImage12, m.posX - 24, m.posY + 1, 0);
                        g.setClip(0, 0, 240, 320);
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
                    	g.drawImage(this.frameImage12, m.posX - 16, m.posY + 1, 0);
                        g.setClip(0, 0, 240, 320);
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
                    	g.drawImage(this.frameImage12, m.posX - 28, m.posY + 1, 0);
                        g.setClip(0, 0, 240, 320);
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
                    this.rightBase.maxEnergy -= m.health * (100 - this.rightBase.bonusFlat) / 200;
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
                g.setClip(0, 0, 240, 320);
                switch (m.type) {
                    case 3: {
                    	g.drawImage(this.frameImage13, m.posX - 17, m.posY + 1, 0);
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
                    	g.drawImage(this.frameImage13, m.posX - 14, m.posY + 1, 0);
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
                    	g.drawImage(this.frameImage13, m.posX - 16, m.posY + 1, 0);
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
                    	g.drawImage(this.frameImage13, m.posX - 13, m.posY + 1, 0);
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
                    this.leftBase.maxEnergy -= 0;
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
                if (this.leftBase.maxEnergy > this.leftBase.energy / 3) {
                    this.leftBase.level = 1;
                } else {
                    this.leftBase.level = 2;
                }
            }

            if (this.rightBase.timer >= this.rightBase.cooldown) {
                if (this.rightBase.maxEnergy > this.rightBase.energy / 3) {
                    this.rightBase.level = 1;
                } else {
                    this.rightBase.level = 2;
                }
            }


            this.leftBase.reset();
            this.rightBase.reset();

            // Mode 2 snapshots the board on its first frame, then draws it rotated by animStep;
            // values 12 to 60 are drawn, and at 72 the grid really turns clockwise.
            if (this.mode == 2) {
                g.setClip(0, 0, 240, 320);
                if (this.buffer != null) {
                    g.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
                } else {
                    // The snapshot uses offset 5, 5 and is drawn at 15, 75, so the board stays at
                    // 20, 80 as in normal mode.
                    this.buffer = Image.createImage(210, 210);
                    Graphics g2 = this.buffer.getGraphics();
                    g2.setColor(0);
                    g2.fillRect(0, 0, 240, 320);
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
                    int[] currentCellCoords = this.board.cellAt(this.grid, currentScreen.getCell()[0], currentScreen.getCell()[1]);
                    currentScreen.posX = currentCellCoords[0] * BoardGame.cellWidth;
                    currentScreen.posY = currentCellCoords[1] * BoardGame.cellHeight;
                    this.buffer = null;
                }
            } else if (this.mode == 1) {
                g.setClip(0, 0, 240, 320);
                if (this.buffer != null) {
                    g.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
                    if (this.animStep < 282) {
                        this.grid = this.board.rotateCounterClockwise(this.grid);
                        this.mode = 0;
                        this.animStep = 0;
                        int[] currentCellCoords = this.board.toCoordinate(this.grid, currentScreen.getCell()[0], currentScreen.getCell()[1]);
                        currentScreen.posX = currentCellCoords[0] * BoardGame.cellWidth;
                        currentScreen.posY = currentCellCoords[1] * BoardGame.cellHeight;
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
                currentScreen.updatePosition(this.grid);
                currentScreen.paint(g, this.grid);

                
                this.map.updatePosition(this.grid);
                if (frameCounter % 4 < 2) {
                    this.map.paint(g, this.grid);
                }
            }
            g.setClip(0, 0, 240, 320);
            // Timer and score are drawn last in the battle block, over the board and monsters.
            this.clock.updateTimer(g, 2);
            GameUtils.drawSixDigits(this.charSprite, 10, 185, 295, 6, this.attempts, g);
            
            // While the clear animation sits at frame 4, nextKind is set to 4 and fillEmpty runs
            // six times every frame.
            if (this.cursor.currentFrame == 4) {
                this.board.nextKind = 4;
                this.board.fillEmpty(this.grid, this.bounceTimer);
                this.board.fillEmpty(this.grid, this.bounceTimer);
                this.board.fillEmpty(this.grid, this.bounceTimer);
                this.board.fillEmpty(this.grid, this.bounceTimer);
                this.board.fillEmpty(this.grid, this.bounceTimer);
                this.board.fillEmpty(this.grid, this.bounceTimer);
            }
        }

        // tutorial steps
        switch (this.animation) {
            // Step 0 hides the hint cell and uses drawMessage rather than drawIntro for the
            // opening text.
            case 0: {
                this.map.setCell(-10, -10);
                if (!this.active) break;
                this.drawMessage(g, gameData.tutorialLines[0]);
                break;
            }
            case 1: {
                // The hint is drawn here as well, so in step 1 it shows even on the opening frame
                // before the battle block draws it.
                this.map.setCell(3, 2);
                if (frameCounter % 4 < 2) {
                    this.map.paint(g, grid);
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
                this.map.setCell(1, 2);
                break;
            }
            case 4: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[4]);
                    break;
                }
                if (this.mode != 0) break;
                this.map.setCell(1, 2);
                break;
            }
            case 5: {
                if (this.active) {
                    this.map.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[5]);
                    break;
                }
                if (this.mode != 0) break;
                this.map.setCell(0, 4);
                break;
            }
            case 6: {
                if (this.mode != 0) break;
                this.map.setCell(4, 5);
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
                this.map.setCell(3, 1);
                break;
            }
            case 9:
            case 10: {
                if (this.mode != 0) break;
                this.map.setCell(4, 3);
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
                this.animation = 12;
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
                this.animation = 13;
                this.active = true;
                int currentCell = this.grid[this.currentScreen.getCell()[1]][this.currentScreen.getCell()[0]];
                // A negative selected cell is flood-filled; points are emptyCount / 4 * 100 plus
                // that times mergeCount / 10, so emptyCount 8 and mergeCount 5 give 200 + 100 =
                // 300.
                if (currentCell < 0) {
                    this.board.emptyCount = this.board.mergeCount = this.board.pathLength = 0;
                    this.board.floodFill(this.grid, this.currentScreen.getCell()[0], this.currentScreen.getCell()[1], Math.abs(this.grid[this.currentScreen.getCell()[1]][this.currentScreen.getCell()[0]]), 0);
                    this.attempts += this.board.emptyCount / 4 * 100 + this.board.emptyCount / 4 * 100 * this.board.mergeCount / 10;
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
                                this.choices.addElement(pa);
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
                if (this.choices.size() == 0) {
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
                this.map.setCell(- 10, - 10);
                // Step 13 waits for the player's monster to leave, then arms the pickup with
                // loopStart 1, which doubles health, and moves to step 14.
                if (this.attackQueue.size() != 0) break;
                this.battleState.loopStart = 1;
                this.battleState.active = 1;
                this.animation = 14;
                this.active = true;
                break;
            }
            case 14: {
                if (this.active) {
                    this.map.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[10]);
                    break;
                }
                this.map.setCell(1, 2);
                break;
            }
            case 15: {
                if (this.active) {
                    this.map.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[11]);
                    break;
                }
                this.map.setCell(4, 3);
                break;
            }
            case 16: {
                if (this.active) {
                    this.map.setCell(- 10, - 10);
                    this.drawIntro(g, gameData.tutorialLines[12]);
                    break;
                }
                // Step 16 sends one type 4 monster left from x 200 by negating its default speed.
                Monster m = new Monster(4, this.rightBase);
                m.setDirection(0);
                m.speed = -m.speed;
                m.posX = 200;
                this.activeAttacks.addElement(m);
                this.animation = 17;
                break;
            }
            case 17: {
                // Step 17 waits until every left-moving monster is gone, then sets bounceTimer to
                // 2 for later refills.
                if (this.activeAttacks.size() != 0) break;
                this.animation = 18;
                this.bounceTimer = 2;
                this.active = true;
                break;
            }
            case 18: {
                if (this.active) {
                    this.drawIntro(g, gameData.tutorialLines[13]);
                    break;
                }
                this.animation = 19;
                break;
            }
            case 19: {
                // Step 19 sets spawnRange to 550 and calls spawnRandomItem on every frame it stays
                // in this step.
                this.map.setCell(- 10, - 10);
                gameData.spawnRange = 550;
                gameData.spawnRandomItem();
            }
        }
        // Pruning runs after both the battle block and the step switch, so a finished object is
        // still drawn on its final frame.
        Monster.removeFinished(this.attackQueue);
        Monster.removeFinished(this.activeAttacks);
        Effect.removeFinished(this.effects);
        Effect.removeFinished(this.objects);
        
        int i2;
        // Overlay animations advance one step per frame and are removed once tick reaches
        // lastFrame.
        if (highScores.size() != 0) {
            for (i2 = 0; i2 < highScores.size(); ++i2) {
                PlayerAnimation anim = (PlayerAnimation)highScores.elementAt(i2);
                anim.paintStep(g, 9);
                if (anim.tick >= anim.lastFrame) {
                    highScores.removeElementAt(i2);
                }
            }
        }
        // The warning overlay is drawn last so it sits above the battle and any tutorial message.
        if (this.mirrored) {
            this.drawIntro(g, gameData.warnings);
        }
    }
}
