/*
 * Runs one frame of a two-sided battle screen on a 240x320 canvas. It updates two bases' energy
 * and special gauges, animates a 6x6 puzzle board, moves units and effects between the bases, and
 * draws everything at fixed pixel positions. drawFrame reads and changes the shared fields:
 * leftBase and rightBase, the unit Vectors attackQueue (units whose arrival past x 200 hurts the
 * right base) and activeAttacks (units whose arrival before x 40 hurts the left base), the effect
 * Vectors, and the static board, gameData and currentScreen. buildPathSpawns queues marker
 * animations into the static highScores Vector, and drawFrame steps those markers and drops them
 * later. drawMessage scrolls a hero's skill text, and hasDepletedBase scans the bases Vector.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.graphics.sprite.Sprite;

/**
 * Canvas subclass that also implements Runnable. Its fields hold all the battle state that the
 * methods below read and change from frame to frame.
 */
public class GameCanvas extends Canvas implements Runnable {
   MusicPlayer musicPlayer;
   Random random;
   int currentLevel;
   Stopwatch clock;
   Sprite charSprite;
   Sprite cursorSprite;
   Sprite iconSprite;
   int lives;
   /**
    * Static so that the static buildPathSpawns can flood-fill through it. Its static
    * offsetX/offsetY decide where paintBoard draws.
    */
   static BoardGame board;
   PlayerAnimation cursor;
   static BattleScene gameData;
   /**
    * getCell() returns column at index 0 and row at index 1, because grids here are read as
    * map[row][column].
    */
   static Cursor currentScreen;
   int screenState;
   /**
    * Units handled as the right base's side. One that passes x < 40 damages leftBase. attackQueue
    * holds the opposite side, whose units damage rightBase past x 200.
    */
   Vector activeAttacks;
   Vector attackQueue;
   Image frameImage12;
   Image frameImage13;
   int attackCount;
   UnitStats leftBase;
   UnitStats rightBase;
   /**
    * Read as frameCounter % 2 to switch between two frames of the special-attack overlay.
    */
   public static int frameCounter;
   /**
    * Bonus pickup: active 1 means it can be collected, spare stores the second it was taken, and
    * loopStart is the chosen bonus 1 to 6, or 0 while none is chosen.
    */
   Animation battleState;
   /**
    * Left base's timed effects. objects holds the right base's effects, which are handled the same
    * way but mirrored.
    */
   Vector effects;
   Vector objects;
   Vector bases;
   boolean soundOn;
   Image barImage;
   Image bannerImage;
   Vector choices;
   /**
    * Marker animations queued by buildPathSpawns. drawFrame removes each one once its posY reaches
    * lastFrame.
    */
   static Vector highScores;
   /**
    * Column of the board cell used by the moveType animations, paired with cellRow as the row. The
    * grid is indexed grid[cellRow][bossTimer].
    */
   int bossTimer;
   int cellRow;
   int moveType;
   /**
    * Scroll position of the skill text in drawMessage. It loses 2 per call and is reset to 140
    * when a pass of the text ends.
    */
   int textX;
   /**
    * Set false when the left base runs out of energy and true when the right base does.
    */
   boolean captured;
   int attempts;
   /**
    * Frame counter for the left special-attack animation. hintIndex plays the same role for the
    * right side.
    */
   int delay;
   private int idleTicks;
   /**
    * 0 draws the live board, 2 runs a clockwise rotation animation and 1 runs a counter-clockwise
    * one.
    */
   private int mode;
   private int animStep;
   /**
    * 210x210 off-screen snapshot of the board, used only while a rotation animates. It is set back
    * to null when the rotation ends, so the next rotation takes a fresh snapshot.
    */
   private Image buffer;
   private int hintIndex;
   /**
    * Keeps the kind-7 regeneration to one step per qualifying second, even though many frames fall
    * inside that second.
    */
   private boolean clickLatch;
   private boolean needsRefresh;
   private int bounceTimer;
   /**
    * Scratch copy of the grid. It exists only while buildPathSpawns runs, so floodFill can work on
    * it without changing the caller's grid.
    */
   private static int[][] levelMap;
   public static final int CELL_LIMIT = 37;
   /**
    * Text layout for drawMessage: charWidth sets how many characters fit in a line, and
    * lineSpacing is passed through to the text renderer.
    */
   byte charWidth;
   byte lineSpacing;

   // Updates and draws one frame of the battle screen.
   private void drawFrame(Graphics graphics) {
      // When a base's timer reaches its cooldown, its special fires. maxEnergy is the current
      // energy, capped at energy, which is the maximum. The special is level 1 while current
      // energy is above a third of the maximum, otherwise level 2. Example: energy 9000, maxEnergy
      // 2500 gives 2500 > 3000, which is false, so level 2.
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
                  this.leftBase.maxEnergy = this.leftBase.maxEnergy * 102 / 100;
               } else {
                  this.leftBase.maxEnergy = this.leftBase.maxEnergy * 101 / 100;
               }

               // Growth never carries current energy past the base's maximum.
               if (this.leftBase.maxEnergy > this.leftBase.energy) {
                  this.leftBase.maxEnergy = this.leftBase.energy;
               }

               this.clickLatch = true;
            }
         } else {
            this.clickLatch = false;
         }
      }

      if (this.rightBase.kind == 7) {
         if (this.clock.getTotalSeconds() % 5L == 0L) {
            if (!this.clickLatch) {
               if (this.rightBase.level == 2) {
                  this.rightBase.maxEnergy = this.rightBase.maxEnergy * 102 / 100;
               } else {
                  this.rightBase.maxEnergy = this.rightBase.maxEnergy * 101 / 100;
               }

               if (this.rightBase.maxEnergy > this.rightBase.energy) {
                  this.rightBase.maxEnergy = this.rightBase.energy;
               }

               this.clickLatch = true;
            }
         } else {
            this.clickLatch = false;
         }
      }

      int index;
      // End-of-battle check runs before anything is drawn. The left base is tested first, so if
      // both bases reach zero in the same frame the loss branch wins. Either branch switches music
      // only when soundOn is set, changes the step and rewinds the cursor animation.
      if (this.leftBase.maxEnergy <= 0) {
         this.captured = false;
         if (this.soundOn) {
            this.musicPlayer.close();
            this.musicPlayer.loadMidi("/game_over.mid", 1);
            this.musicPlayer.play();
         }

         this.setStep(11);
         this.cursor.frameIndex = 0;
      } else if (this.rightBase.maxEnergy <= 0) {
         this.captured = true;
         this.setStep(12);
         if (this.soundOn) {
            this.musicPlayer.close();
            this.musicPlayer.loadMidi("/game_win.mid", 1);
            this.musicPlayer.play();
         }

         this.cursor.frameIndex = 0;
      } else {
         this.charSprite.paintFrame(-7, -5, 2, 0, 0, graphics);
         this.charSprite.paintFrame(16, 13, 6, this.leftBase.kind, 0, graphics);
         this.charSprite.paintFrame(196, 13, 6, this.rightBase.kind, 0, graphics);
         this.cursorSprite.paintFrame(70, 8, 2, 0, 0, graphics);
         this.cursorSprite.paintFrame(170, 8, 2, 0, 0, graphics);
         // Left energy bar: the clip width is current energy / 250, so 10000 reveals 40 px of
         // barImage and 5000 reveals 20 px.
         graphics.setClip(50, 5, this.leftBase.maxEnergy / 250, 3);
         graphics.drawImage(this.barImage, 50, 5, 0);
         // The clip is put back to the full 240x320 screen after each partial draw. Otherwise
         // every later draw in this frame would be cut to the bar's small rectangle.
         graphics.setClip(0, 0, 240, 320);
         if (this.rightBase.kind == 9) {
            // Right energy bar grows leftward. The clip's left edge is 194 or 190 minus energy /
            // 250, so at 10000 it starts at x 154 or 150, and it moves right as energy falls. Kind
            // 9 uses a 4 px wider window.
            graphics.setClip(194 - this.rightBase.maxEnergy / 250, 5, 44, 3);
            graphics.drawImage(this.barImage, 150, 5, 0);
            graphics.setClip(0, 0, 240, 320);
         } else {
            graphics.setClip(190 - this.rightBase.maxEnergy / 250, 5, 40, 3);
            graphics.drawImage(this.barImage, 150, 5, 0);
            graphics.setClip(0, 0, 240, 320);
         }

         this.cursorSprite.paintFrame(77, 15, 2, 0, 0, graphics);
         this.cursorSprite.paintFrame(163, 15, 2, 0, 0, graphics);
         // Left gauge: at level 0 the banner is revealed by timer / 125 px, so a timer of 5000
         // shows 40 px. At levels 1 and 2 a special animation plays: its frame is delay /
         // leftBase.delay, and it ends after 10 * leftBase.delay + 1 frames. With a delay of 3 it
         // draws frames 0 to 10 while the counter runs 0 to 31, then resets the timer, the counter
         // and the level to 0.
         if (this.leftBase.level == 0) {
            graphics.setClip(57, 0, this.leftBase.timer / 125, 320);
            graphics.drawImage(this.bannerImage, 57, 12, 0);
            graphics.setClip(0, 0, 240, 320);
         } else if (this.leftBase.level == 1) {
            this.cursorSprite.paintFrame(77, 15, 0, this.delay / (int)this.leftBase.delay, 0, graphics);
            this.cursorSprite.paintFrame(77, 15, 3, frameCounter % 2, 0, graphics);
            ++this.delay;
            if (this.delay > 10L * this.leftBase.delay + 1L) {
               this.leftBase.timer = 0;
               this.delay = 0;
               this.leftBase.level = 0;
            }
         } else if (this.leftBase.level == 2) {
            this.cursorSprite.paintFrame(77, 15, 1, this.delay / (int)this.leftBase.delay, 0, graphics);
            this.cursorSprite.paintFrame(77, 15, 3, frameCounter % 2, 0, graphics);
            ++this.delay;
            if (this.delay > 10L * this.leftBase.delay + 1L) {
               this.leftBase.timer = 0;
               this.delay = 0;
               this.leftBase.level = 0;
            }
         }

         // Right gauge mirrors the left. The reveal clip starts at 183 - timer / 125, so the fill
         // grows leftward. The animation calls pass 2 as their last argument where the left side
         // passes 0. The animation ends after 10 * rightBase.delay + 1 frames counted in
         // hintIndex.
         if (this.rightBase.level == 0) {
            graphics.setClip(183 - this.rightBase.timer / 125, 0, 40, 320);
            graphics.drawImage(this.bannerImage, 143, 12, 0);
            graphics.setClip(0, 0, 240, 320);
         } else if (this.rightBase.level == 1) {
            this.cursorSprite.paintFrame(163, 15, 0, this.hintIndex / (int)this.leftBase.delay, 2, graphics);
            this.cursorSprite.paintFrame(163, 15, 3, frameCounter % 2, 2, graphics);
            ++this.hintIndex;
            if (this.hintIndex > 10L * this.rightBase.delay + 1L) {
               this.rightBase.timer = 0;
               this.hintIndex = 0;
               this.rightBase.level = 0;
            }
         } else if (this.rightBase.level == 2) {
            this.cursorSprite.paintFrame(163, 15, 1, this.hintIndex / (int)this.leftBase.delay, 2, graphics);
            this.cursorSprite.paintFrame(163, 15, 3, frameCounter % 2, 2, graphics);
            ++this.hintIndex;
            if (this.hintIndex > 10L * this.rightBase.delay + 1L) {
               this.rightBase.timer = 0;
               this.hintIndex = 0;
               this.rightBase.level = 0;
            }
         }

         graphics.setClip(0, 0, 240, 320);
         // Runs on every frame where the cursor animation sits at frame 4 and no rotation is in
         // progress. Each such frame calls fillEmpty six times on the shared grid with
         // bounceTimer.
         if (this.cursor.currentFrame == 4 && this.mode == 0) {
            board.fillEmpty(gameData.grid, this.bounceTimer);
            board.fillEmpty(gameData.grid, this.bounceTimer);
            board.fillEmpty(gameData.grid, this.bounceTimer);
            board.fillEmpty(gameData.grid, this.bounceTimer);
            board.fillEmpty(gameData.grid, this.bounceTimer);
            board.fillEmpty(gameData.grid, this.bounceTimer);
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
            graphics.setClip(0, 0, 240, 320);
            if (this.buffer != null) {
               graphics.drawImage(GameUtils.rotateImage(this.buffer, this.animStep), 15, 75, 0);
            } else {
               this.buffer = Image.createImage(210, 210);
               Graphics bufferGraphics = this.buffer.getGraphics();
               bufferGraphics.setColor(0);
               bufferGraphics.fillRect(0, 0, 240, 320);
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
               cell = board.cellAt(gameData.grid, this.currentScreen.getCell()[0], this.currentScreen.getCell()[1]);
               this.currentScreen.posX = cell[0] * board.cellWidth;
               this.currentScreen.posY = cell[1] * board.cellHeight;
               this.buffer = null;
            }
         } else if (this.mode == 1) {
            graphics.setClip(0, 0, 240, 320);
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
                  cell = board.toCoordinate(gameData.grid, this.currentScreen.getCell()[0], this.currentScreen.getCell()[1]);
                  this.currentScreen.posX = cell[0] * board.cellWidth;
                  this.currentScreen.posY = cell[1] * board.cellHeight;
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
            this.currentScreen.updatePosition(gameData.grid);
            this.currentScreen.paint(graphics, gameData.grid);
         }

         Effect effect;
         PlayerAnimation animation;
         // Cursor overlay on cell (bossTimer, cellRow). It is drawn 5 px up and left of the board
         // origin, 15,75 against 20,80. Example: column 2 with a cell width of 30 draws at x 75.
         if (this.moveType == 1) {
            this.cursor.paintState(graphics, 6, 15 + BoardGame.cellWidth * this.bossTimer, 75 + BoardGame.cellHeight * this.cellRow);
         }

         // Steps each choice animation and drops the ones that reach frame 4. When none are left
         // the cursor is forced to frame 4, which triggers the fillEmpty block above on the next
         // frame in mode 0.
         if (this.moveType == 2) {
            for(index = 0; index < this.choices.size(); ++index) {
               animation = (PlayerAnimation)this.choices.elementAt(index);
               animation.paintStep(graphics, 6);
               if (animation.currentFrame == 4) {
                  this.choices.removeElementAt(index);
               }
            }

            if (this.choices.size() == 0) {
               this.cursor.currentFrame = 4;
            }
         }

         // When this animation reaches frame 4, the target cell takes the value from
         // board.dominantNeighbour, and moveType returns to 0 so the change is made only once.
         if (this.moveType == 3) {
            this.cursor.paintState(graphics, 8, 20 + BoardGame.cellWidth * this.bossTimer, 80 + BoardGame.cellHeight * this.cellRow);
            if (this.cursor.currentFrame == 4) {
               gameData.grid[this.cellRow][this.bossTimer] = board.dominantNeighbour(gameData.grid, this.bossTimer, this.cellRow);
               this.moveType = 0;
            }
         }

         if (this.moveType == 4) {
            for(index = 0; index < this.choices.size(); ++index) {
               animation = (PlayerAnimation)this.choices.elementAt(index);
               animation.paintStep(graphics, 6);
               if (animation.currentFrame == 4) {
                  this.choices.removeElementAt(index);
               }
            }

            if (this.choices.size() == 0) {
               this.cursor.currentFrame = 4;
            }
         }

         this.clock.updateTimer(graphics, this.screenState);
         // Draws attempts as six digits at 185,295 using the character sprite.
         GameUtils.drawSixDigits(this.charSprite, 10, 185, 295, 6, this.attempts, graphics);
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

         // In this branch leftBase.maxEnergy is already above zero, so both spawns are called on
         // every frame that gets this far.
         if (this.leftBase.maxEnergy >= 0) {
            gameData.spawnSoldier();
            gameData.spawnRandomItem();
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
                     this.effects.removeElementAt(index);
                     if (this.leftBase.maxEnergy <= this.leftBase.energy - 1000) {
                        this.leftBase.maxEnergy += 1000;
                     } else {
                        this.leftBase.maxEnergy = this.leftBase.energy;
                     }
                  }
                  break;
               case 1:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.effects.removeElementAt(index);
                     if (this.leftBase.timer <= this.leftBase.cooldown - 1000) {
                        this.leftBase.timer += 1000;
                     } else {
                        this.leftBase.timer = this.leftBase.cooldown;
                     }
                  }
                  break;
               case 2:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.effects.removeElementAt(index);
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

         for(index = 0; index < this.objects.size(); ++index) {
            effect = (Effect)this.objects.elementAt(index);
            switch(effect.kind) {
               case 0:
                  // Right-side heal and charge effects are held at x 180. Painting happens after
                  // this switch, so the pinned position shows in the same frame.
                  effect.posX = 180;
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.objects.removeElementAt(index);
                     if (this.rightBase.maxEnergy <= this.rightBase.energy - 1000) {
                        this.rightBase.maxEnergy += 1000;
                     } else {
                        this.rightBase.maxEnergy = this.rightBase.energy;
                     }
                  }
                  break;
               case 1:
                  effect.posX = 180;
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.objects.removeElementAt(index);
                     if (this.rightBase.timer <= this.rightBase.cooldown - 1000) {
                        this.rightBase.timer += 1000;
                     } else {
                        this.rightBase.timer = this.rightBase.cooldown;
                     }
                  }
                  break;
               case 2:
                  if (System.currentTimeMillis() - effect.startTime > effect.duration) {
                     this.objects.removeElementAt(index);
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
         // spare. While it is active and no bonus is chosen, a random bonus from 1 to 6 is drawn
         // after its animation reaches the last frame of row 0.
         if (this.battleState.active == 0) {
            if (this.clock.getTotalSeconds() - this.battleState.spare > 15L) {
               this.battleState.active = 1;
            }
         } else if (this.battleState.loopStart == 0 && this.battleState.frame >= this.battleState.painter.frames[0].length - 1) {
            this.battleState.loopStart = Math.abs(this.random.nextInt()) % 6 + 1;
         }

         this.battleState.paint(graphics);

         // A left-side unit touching the active pickup collects it. The pickup goes inactive, the
         // time is recorded and the chosen bonus is applied. If it is touched before a bonus is
         // drawn (loopStart 0), no case matches and only the timer restarts.
         for(index = 0; index < this.attackQueue.size(); ++index) {
            monster = (Monster)this.attackQueue.elementAt(index);
            if (GameUtils.rectsOverlap(monster.bounds[0], monster.bounds[1], monster.bounds[0] + monster.bounds[2], monster.bounds[1] + monster.bounds[3], this.battleState.bounds[0], this.battleState.bounds[1], this.battleState.bounds[0] + this.battleState.bounds[2], this.battleState.bounds[1] + this.battleState.bounds[3]) && this.battleState.active == 1) {
               this.battleState.active = 0;
               this.battleState.spare = (int)this.clock.getTotalSeconds();
               switch(this.battleState.loopStart) {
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

               this.battleState.loopStart = 0;
            }
         }

         // Same pickup handling for right-side units. Here bonuses 3 and 4 change rightBase.timer,
         // and bonus 6 moves the unit back into attackQueue.
         for(index = 0; index < this.activeAttacks.size(); ++index) {
            monster = (Monster)this.activeAttacks.elementAt(index);
            if (GameUtils.rectsOverlap(monster.bounds[0], monster.bounds[1], monster.bounds[0] + monster.bounds[2], monster.bounds[1] + monster.bounds[3], this.battleState.bounds[0], this.battleState.bounds[1], this.battleState.bounds[0] + this.battleState.bounds[2], this.battleState.bounds[1] + this.battleState.bounds[3]) && this.battleState.active == 1) {
               this.battleState.active = 0;
               this.battleState.spare = (int)this.clock.getTotalSeconds();
               switch(this.battleState.loopStart) {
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
                     if (this.leftBase.level == 0) {
                        this.rightBase.timer = this.rightBase.timer <= 4000 ? this.rightBase.timer + 1000 : 5000;
                     }
                     break;
                  case 4:
                     if (this.leftBase.level == 0) {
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

               this.battleState.loopStart = 0;
            }
         }

         // Left-side units each frame: direction is set to 2, visible units get an extra sprite
         // frame offset by type, and the health label is drawn on frameImage12. The label is drawn
         // in black at four 1 px offsets, then in yellow on top, which gives an outline. The color
         // is set back to black afterwards.
         for(index = 0; index < this.attackQueue.size(); ++index) {
            monster = (Monster)this.attackQueue.elementAt(index);
            monster.setDirection(2);
            if (monster.visible) {
               switch(monster.type) {
                  case 3:
                     monster.painter.paintFrame(monster.posX - 12, monster.posY - 12, 4, 2, 0, graphics);
                     break;
                  case 4:
                     monster.painter.paintFrame(monster.posX - 14, monster.posY - 14, 4, 2, 0, graphics);
                     break;
                  case 5:
                     monster.painter.paintFrame(monster.posX - 6, monster.posY - 24, 4, 2, 0, graphics);
                     break;
                  case 9:
                     monster.painter.paintFrame(monster.posX - 23, monster.posY - 30, 4, 2, 0, graphics);
               }
            }

            graphics.setClip(0, 0, 240, 320);
            switch(monster.type) {
               case 3:
                  graphics.drawImage(this.frameImage12, monster.posX - 22, monster.posY + 1, 0);
                  graphics.setClip(0, 0, 240, 320);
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
                  graphics.drawImage(this.frameImage12, monster.posX - 24, monster.posY + 1, 0);
                  graphics.setClip(0, 0, 240, 320);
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
                  graphics.drawImage(this.frameImage12, monster.posX - 16, monster.posY + 1, 0);
                  graphics.setClip(0, 0, 240, 320);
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
                  graphics.drawImage(this.frameImage12, monster.posX - 28, monster.posY + 1, 0);
                  graphics.setClip(0, 0, 240, 320);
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
               this.rightBase.maxEnergy -= monster.health * (100 - this.rightBase.bonusFlat) / 100;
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

         // Right-side units get the same outlined health labels, built on frameImage13 with
         // offsets that depend on the type.
         for(index = 0; index < this.activeAttacks.size(); ++index) {
            monster = (Monster)this.activeAttacks.elementAt(index);
            graphics.setClip(0, 0, 240, 320);
            switch(monster.type) {
               case 3:
                  graphics.drawImage(this.frameImage13, monster.posX - 17, monster.posY + 1, 0);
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
                  graphics.drawImage(this.frameImage13, monster.posX - 14, monster.posY + 1, 0);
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
                  graphics.drawImage(this.frameImage13, monster.posX - 16, monster.posY + 1, 0);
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
                  graphics.drawImage(this.frameImage13, monster.posX - 13, monster.posY + 1, 0);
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
               this.leftBase.maxEnergy -= monster.health * (100 - this.leftBase.bonusFlat) / 100;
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
         Effect.removeFinished(this.objects);
         // Steps the markers queued by buildPathSpawns in state 9, and drops each one once its
         // posY reaches its lastFrame.
         if (highScores.size() != 0) {
            for(int i = 0; i < highScores.size(); ++i) {
               animation = (PlayerAnimation)highScores.elementAt(i);
               animation.paintStep(graphics, 9);
               if (animation.posY >= animation.lastFrame) {
                  highScores.removeElementAt(i);
               }
            }
         }

         // With one life left, the current level number is drawn at 112,53 next to frame 10 of row
         // 8.
         if (this.lives == 1) {
            this.charSprite.paintFrame(112, 53, 8, this.currentLevel, 0, graphics);
            this.charSprite.paintFrame(95, 58, 8, 10, 0, graphics);
         }

         graphics.setClip(0, 0, 240, 320);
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
      int result = GameUtils.drawLowerCredits(gameData.skillTexts[index], this.charWidth, this.lineSpacing, this.textX + 80, lineCount, graphics);
      // The text moves left 2 px per call from x textX + 80. When drawLowerCredits returns 1,
      // textX goes back to 140 and the next pass starts at x 220.
      this.textX -= 2;
      if (result == 1) {
         this.textX = 140;
      }

   }

   // When the cursor cell holds a negative value, adds a marker on every cell of its connected group.
   public static void buildPathSpawns(int[][] map) {
      // Runs only when the cell under the cursor is negative. The absolute value of that cell is
      // passed to floodFill as the value to match.
      if (map[currentScreen.getCell()[1]][currentScreen.getCell()[0]] < 0) {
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
         board.floodFill(levelMap, currentScreen.getCell()[0], currentScreen.getCell()[1], Math.abs(levelMap[currentScreen.getCell()[1]][currentScreen.getCell()[0]]), 0);

         for(int i = 0; i < board.pathLength; ++i) {
            PlayerAnimation marker = new PlayerAnimation();
            marker.wideSprite = gameData.rectLayer;
            marker.state = 9;
            // Marker pixel position = board offset - 5 + cell size * cell index. Example: offsetX
            // 20, cellWidth 30 and column 3 give x 105.
            marker.drawX = BoardGame.offsetX - 5 + board.cellWidth * board.path[i][0];
            marker.drawY = BoardGame.offsetY - 5 + board.cellHeight * board.path[i][1];
            highScores.addElement(marker);
         }

         // The cursor's own cell gets a marker as well, added after all the path markers.
         PlayerAnimation cursorMarker = new PlayerAnimation();
         cursorMarker.wideSprite = gameData.rectLayer;
         cursorMarker.state = 9;
         cursorMarker.drawX = BoardGame.offsetX - 5 + board.cellWidth * currentScreen.getCell()[0];
         cursorMarker.drawY = BoardGame.offsetY - 5 + board.cellHeight * currentScreen.getCell()[1];
         highScores.addElement(cursorMarker);
         // Path length and the scratch copy are cleared, so the next call starts from an empty
         // path.
         board.pathLength = 0;
         levelMap = null;
      }

   }

   /**
    * Returns true as soon as any UnitStats in bases has speedBonus at or below zero. It returns
    * false when none does, including when bases is empty.
    */
   public boolean hasDepletedBase() {
      for(int i = 0; i < this.bases.size(); ++i) {
         if (((UnitStats)this.bases.elementAt(i)).speedBonus <= 0) {
            return true;
         }
      }
      return false;
   }
}
