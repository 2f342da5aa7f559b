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
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import gfx.anim.sprite.Resource;
import gfx.anim.sprite.Sprite;

/**
 * Keeps all menu and battle state in fields, so keyPressed changes screens and board state purely
 * by mutating them; the handler itself draws nothing.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Banked points: roundScore is added here and saved under "score0006" when a round result is
	 * confirmed, and role purchases on steps 28 and 29 spend from it.
	 */
	int score;
	/**
	 * One flag per purchasable role, indexed by focusIndex minus 4; a value of 1 marks the role as
	 * bought, and the whole array is saved under "unlockRole0006" after each purchase.
	 */
	int[] unlockedRoles;
	MusicPlayer musicPlayer;
	Random random;
	/**
	 * Mission number within a stage, kept between 1 and 8 by the mission list; it picks the
	 * opponent and, minus one, indexes the story pages.
	 */
	int currentLevel;
	/**
	 * Count of open stages, loaded from storage with 1 as the default when nothing is saved; stage
	 * index 1 needs at least 2 and stage index 2 at least 3.
	 */
	int unlockedStages;
	Stopwatch clock;
	Sprite optionSprite;
	Sprite animSprite;
	Sprite sceneSprite;
	Sprite enemySprite;
	Sprite fightRoleSprite;
	/**
	 * Scene number for the loading step; it is always set before setStep(1) so that screen knows
	 * where to go next.
	 */
	int nextScene;
	Image panelImage;
	/**
	 * Left/right answer on the mode dialog of step 7: 0 leads to stage selection (step 6), 1 to
	 * the fight-role setup (step 22).
	 */
	int dialogChoice;
	static BoardGame board;
	PlayerAnimation cursorAnimation;
	static BattleScene gameData;
	static Cursor cursor;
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
	 * Last Monster built from a link; each one is also appended to attackQueue, so this field only
	 * keeps a handle to the newest.
	 */
	Monster attack;
	/**
	 * attackQueue receives every attack created by a key press, while activeAttacks is only
	 * touched here to restart its timing when a board-clearing tile is used.
	 */
	Vector activeAttacks;
	Vector attackQueue;
	private boolean paused;
	/**
	 * Last key received. It is stored before the pause check, so it is recorded even while paused,
	 * and some menu branches overwrite it with -5 to normalise confirm presses.
	 */
	static int keyCode;
	/**
	 * Loading counter, zeroed before every trip through the loading step so each load starts from
	 * the beginning.
	 */
	int loadProgress;
	long lastTickTime;
	/**
	 * Chain counter passed to Monster.calcDamage. Each link adds one, while lifting any positive
	 * tile other than 1 sets it to -1, so the next link counts as 0.
	 */
	int attackCount;
	/**
	 * Player-side unit. Links add to its timer, and its level and roleType scale the attacks and
	 * effects they produce.
	 */
	UnitStats leftBase;
	/**
	 * Opposing unit; its moveSpeedPercent scales the timer gain from each link, and step 13 checks
	 * it against the stage with UnitStats.isValidFor.
	 */
	UnitStats rightBase;
	Effect effect;
	Vector effects;
	Vector roles;
	/**
	 * menuIndex is the highlighted entry and menuLast the last valid index. menuLast is recomputed
	 * from the menu sprite's frame count on each key, so the list length follows the artwork.
	 */
	int menuIndex;
	int menuLast;
	int stageTick;
	/**
	 * Left/right answer on result screens: 0 is the left option and 1 the right one.
	 */
	int choice;
	boolean soundOn;
	/**
	 * Page counter for story text on step 10 and for tutorial hints while active is set.
	 */
	int pageIndex;
	/**
	 * Highlight animations, one per cell touched by a link or a full clear.
	 */
	Vector flashes;
	/**
	 * Board cell of the tile last lifted. It is recorded together with moveType so the lift can be
	 * animated from the right place.
	 */
	int cellColumn;
	int cellRow;
	/**
	 * Kind of the last board action: 1 lifts a tile, 2 is a link, 3 lifts a type-1 tile and 4
	 * clears the whole board.
	 */
	int moveType;
	UnitStats currentUnit;
	/**
	 * Highest mission number that may be started from step 19; 8 opens every mission of the stage.
	 */
	int unlockedMissions;
	/**
	 * Index into roles on step 15, clamped to the list bounds.
	 */
	int roleIndex;
	/**
	 * Reset to 140 whenever a selection changes, so text drawn from it restarts from that
	 * position.
	 */
	int textX;
	boolean captured;
	/**
	 * Points earned in the current round, added to score only when the result screen is confirmed.
	 */
	int roundScore;
	/**
	 * Slide-in offset of the mode menu. It is set to -250 on entry, and step 7 ignores keys until
	 * it reaches 20.
	 */
	private int menuSlide;
	private boolean fadeOut;
	/**
	 * Board input mode. Only 0 accepts cursor and pick keys in play; '*' sets 1 together with
	 * animStep 360, and '#' sets 2.
	 */
	private int mode;
	private int animStep;
	private boolean needsRefresh;
	/**
	 * Frame counter of the scene on step 22; keys are accepted there only once it reaches the last
	 * frame of sceneSprite.frames[6].
	 */
	private int drawIndex;
	/**
	 * Side that step 24 is confirming a role for: 0 is the player (leftBase) and 1 the opponent
	 * (rightBase).
	 */
	private int pickSide;
	/**
	 * Yes/no on the confirm dialogs: 0 accepts and 1 declines.
	 */
	private int confirmChoice;
	/**
	 * One-shot flag. When set, confirming a won round goes to step 25 once and then clears it.
	 */
	private boolean bonusPending;
	/**
	 * Position in the scripted tutorial. Most numbered steps wait for one target cell, and picking
	 * any other cell sets wrongMove.
	 */
	private int tutorialStep;
	/**
	 * Board used by the tutorial in place of gameData.grid, indexed [row][column] like the play
	 * grid.
	 */
	private int[][] tutorialGrid;
	/**
	 * Set after a wrong tutorial pick; until a select key clears it, every other key is swallowed.
	 */
	private boolean wrongMove;
	/**
	 * Screen that step 33 returns to when -7 is pressed.
	 */
	private int returnStep;
	/**
	 * Whether a popup overlays the current screen. While it is open, steps 7 and 13 handle only
	 * the popup's keys.
	 */
	private boolean popupOpen;
	private int scrollIndex;
	/**
	 * Set when leaving the step 33 and step 35 screens.
	 */
	private boolean exitFlag;
	/**
	 * Screen number of the quit confirmation; it matches the case 37 label handled below.
	 */
	public static final int QUIT_CONFIRM = 37;
	/**
	 * Set while a tutorial hint is showing. Cursor keys are refused and select only advances
	 * pageIndex.
	 */
	private boolean active;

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
			if (key == -6) {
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
			if (key == -7) {
				if (soundOn) {
					musicPlayer = new MusicPlayer();
					musicPlayer.load("/menu.mid", -1);
					musicPlayer.play();
				}
				setStep(4);
			}
			break;
		// -6 ends the MIDlet at once; -7 opens the options screen.
		case -2:
			if (key == -6) {
				((MIDlet) MainMidlet.instance).notifyDestroyed();
				break;
			}
			if (key == -7)
				setStep(5);
			break;
		// Only 5 or select leave this screen. Images are dropped, the main menu is entered and its
		// stage (3) is loaded.
		case 0:
			if (key != 53 && key != -5)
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
				if (key == 35) {
					mode = 2;
				} else if (key == 42) {
					animStep = 360;
					mode = 1;
				} else if (key == -1 || key == 50) {
					// Moves up one row and snaps to 0 at the top: with cellHeight 20, posY 40
					// becomes 20 and posY 20 becomes 0. Every cursor move is followed by
					// buildPathSpawns on the same grid so its output follows the new cell.
					cursor.posY = cursor.posY > BoardGame.cellHeight ? cursor.posY - BoardGame.cellHeight : 0;
					buildPathSpawns(gameData.grid);
				} else if (key == -2 || key == 56) {
					// When findSquare finds something at the cursor cell, the cursor jumps two
					// rows, so it may only do so while at least two rows from the bottom. With 8
					// rows and cellHeight 20, posY 100 goes to 140 but posY 120 stays put;
					// otherwise one row is allowed while posY is below 140.
					if (board.findSquare(gameData.grid, cursor.getCell()[0], cursor.getCell()[1]) != null) {
						cursor.posY = cursor.posY < BoardGame.cellHeight * (gameData.grid.length - 2)
								? cursor.posY + 2 * BoardGame.cellHeight
								: cursor.posY;
					} else {
						cursor.posY = cursor.posY < BoardGame.cellHeight * (gameData.grid.length - 1)
								? cursor.posY + BoardGame.cellHeight
								: cursor.posY;
					}
					buildPathSpawns(gameData.grid);
				} else if (key == -3 || key == 52) {
					// Left one column, snapping to 0 at the edge, the same way as the up key.
					cursor.posX = cursor.posX > BoardGame.cellWidth ? cursor.posX - BoardGame.cellWidth : 0;
					buildPathSpawns(gameData.grid);
				} else if (key == -4 || key == 54) {
					// Same one-or-two-cell rule horizontally. The column limit is taken from
					// grid.length, the row count, so this relies on the grid being square.
					if (board.findSquare(gameData.grid, cursor.getCell()[0], cursor.getCell()[1]) != null) {
						cursor.posX = cursor.posX < BoardGame.cellWidth * (gameData.grid.length - 2)
								? cursor.posX + 2 * BoardGame.cellWidth
								: cursor.posX;
					} else {
						cursor.posX = cursor.posX < BoardGame.cellWidth * (gameData.grid.length - 1)
								? cursor.posX + BoardGame.cellWidth
								: cursor.posX;
					}
					buildPathSpawns(gameData.grid);
				} else if (key == -6) {
					// pauseStart is stamped before the options screen opens, so elapsed play time
					// can later exclude the pause.
					clock.pauseStart = System.currentTimeMillis();
					gameData.loadStage(2);
					setStep(5);
					buildPathSpawns(gameData.grid);
				} else if (key == -5 || key == 53) {
					// getCell returns {column, row}, while the grid is indexed [row][column].
					// Negative values are linkable tiles, positive values can be lifted, and 0 is
					// empty.
					int cell = gameData.grid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						// the linked tiles feed the score and the player's energy
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						// The three board counters are zeroed first so the values read after
						// floodFill come from this fill alone. The fill starts at the cursor cell
						// and matches the tile's absolute value.
						board.floodFill(gameData.grid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(gameData.grid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						// Points come in whole groups of four cells plus a 10% bonus per merge.
						// For example, emptyCount 8 and mergeCount 5 give 2*100 + 200*5/10 = 300,
						// while emptyCount 3 gives 0 because 3/4 truncates.
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						// Timer gain is the same shape with 200 per group, then scaled by the
						// opponent's moveSpeedPercent. With emptyCount 8, mergeCount 5 and
						// moveSpeedPercent 20, that is (400 + 200) * 120 / 100 = 720.
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						// Counts this link in the chain before the attack is built, so calcDamage
						// sees the updated value.
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell == -1) {
							// this tile clears the whole board
							board.clearBoard(gameData.grid);
							needsRefresh = true;
							moveType = 4;
							cursorAnimation.currentFrame = 0;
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
							cursorAnimation.currentFrame = 0;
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
										effect = new Effect(effectType, leftBase);
										effects.addElement(effect);
									}
								} else if (effectType == 3) {
									// Type-3 effects stack sideways: the first one uses the
									// position the Effect constructor gives it.
									if (indexOfEntry(effects, 3) == -1) {
										// A role of type 4 gets two type-3 effects per tile
										// instead of one.
										if (leftBase.roleType != 4) {
											effect = new Effect(effectType, leftBase);
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
										} else {
											// this role adds a second effect 30 pixels further left
											effect = new Effect(effectType, leftBase);
											// The second effect is placed 30 pixels left of the
											// first, so posX 100 yields a partner at 70.
											int firstX = effect.posX;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
											effect = new Effect(3, leftBase);
											effect.posX = firstX - 30;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
										}
									} else if (leftBase.roleType != 4) {
										// With type-3 effects already present, the new one goes 30
										// pixels left of the first one found by indexOfEntry.
										effect = new Effect(effectType, leftBase);
										effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									} else {
										// For role type 4 with effects present, two are added, 30
										// and 60 pixels left of the first one found: an existing
										// posX of 100 yields 70 and 40.
										effect = new Effect(effectType, leftBase);
										effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
										int firstX = effect.posX;
										effect = new Effect(3, leftBase);
										effect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									}
								} else if (effectType == 0) {
									// Types 0 and 1 are always appended, even if the same type is
									// already running.
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
								} else if (effectType == 1) {
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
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
						cursorAnimation.currentFrame = 0;
						moveType = 1;
						cellColumn = cursor.getCell()[0];
						cellRow = cursor.getCell()[1];
						attackCount = -1;
						gameData.grid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
					} else if (cell == 1) {
						// A tile of value 1 is lifted as moveType 3; unlike other lifts, this
						// leaves attackCount unchanged, so the chain survives.
						moveType = 3;
						cellColumn = cursor.getCell()[0];
						cellRow = cursor.getCell()[1];
						gameData.grid[cellRow][cellColumn] = 0;
						cursorAnimation.currentFrame = 0;
					} else if (cell != 0) {
						// Any other positive value is lifted like value 2; an empty cell (0) does
						// nothing.
						cursorAnimation.currentFrame = 0;
						moveType = 1;
						cellColumn = cursor.getCell()[0];
						cellRow = cursor.getCell()[1];
						attackCount = -1;
						gameData.grid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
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
			case -5:
			case -4:
			case -3:
			case 52:
			case 53:
			case 54:
				// Normalises the stored key to select so later readers of keyCode see one confirm
				// code.
				keyCode = -5;
				switch (menuIndex) {
				// New game: the mode menu slides in from -250, and stages open so far are read
				// back.
				case 0:
					menuSlide = -250;
					setStep(7);
					unlockedMissions = 1;
					// loadInt returns -1 when nothing is stored, so a first run starts with one
					// stage.
					unlockedStages = GameUtils.loadInt("levellock0006");
					if (unlockedStages == -1) {
						unlockedStages = 1;
					}
					// The menu stage (3) is released before the next screen's stage (0) is loaded.
					gameData.releaseResources(3);
					gameData.loadStage(0);
					// first start shows the help prompt
					if (GameUtils.loadInt(GameUtils.learnKey) == -1) {
						popupOpen = true;
					}
					// The help popup shows only when no flag was stored before; saving 1 right
					// after means it appears on the first start only.
					GameUtils.saveInt(1, GameUtils.learnKey);
					break;
				case 1:
					// Continue works only if mission progress was saved; otherwise the key does
					// nothing.
					unlockedMissions = GameUtils.loadInt("missionlock0006");
					if (unlockedMissions != -1) {
						System.out.println("_---------   " + unlockedMissions);
						gameData.releaseResources(3);
						gameData.loadStage(5);
						nextScene = 1;
						loadProgress = 0;
						// The saved stage index replaces the current one before the loading step
						// starts towards scene 1.
						levelIndex = GameUtils.loadInt("level0006");
						setStep(1);
						roles = new Vector();
						// Up to four saved roles are rebuilt, stopping at the first slot whose
						// type reads -1, so roles may hold fewer than four.
						for (int i = 0; i < 4; i++) {
							int[] roleData = GameUtils.loadRole(i);
							if (roleData[0] == -1) {
								break;
							}
							UnitStats role = new UnitStats(roleData[0]);
							role.lockState = roleData[1];
							roles.addElement(role);
						}
					}
					break;
				// Toggles sound and starts or stops the menu tune to match.
				case 2:
					soundOn = !soundOn;
					if (soundOn) {
						musicPlayer.load("menu.mid", -1);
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
			case -2:
			case 56:
				menuIndex = menuIndex < menuLast ? menuIndex + 1 : 0;
				break;
			case -1:
			case 50:
				menuIndex = menuIndex > 0 ? menuIndex - 1 : menuLast;
				break;
			default:
				break;
			}
			break;
		case 5:
			// in-game options
			menuLast = optionSprite.frames[0].length - 1;
			// Switches on keyCode, which was set to key at the top, so it sees the same code.
			switch (keyCode) {
			case -5:
			case 53:
				keyCode = -5;
				// Only entry 1 reacts to select here. It toggles sound and restarts the tune
				// chosen for the current mission.
				if (menuIndex == 1) {
					soundOn = !soundOn;
					if (soundOn) {
						musicPlayer.load(GameUtils.musicFor(currentLevel), -1);
						musicPlayer.play();
					} else {
						musicPlayer.stop();
					}
				}
				break;
			case -2:
			case 56:
				menuIndex = menuIndex < menuLast ? menuIndex + 1 : 0;
				break;
			case -1:
			case 50:
				menuIndex = menuIndex > 0 ? menuIndex - 1 : menuLast;
				break;
			default:
				break;
			}
			break;
		case 6:
			// stage selection
			if (key == -1 || key == 50) {
				// Up always selects the first stage. Left or down select the second only when at
				// least two are open, and right the third only when three are.
				levelIndex = 0;
				focusIndex = 0;
				textX = 140;
			}
			if (key == -3 || key == 52 || key == -2 || key == 56) {
				if (unlockedStages >= 2) {
					levelIndex = 1;
					focusIndex = 1;
				}
				textX = 140;
			}
			if (key == -4 || key == 54) {
				if (unlockedStages >= 3) {
					levelIndex = 2;
					focusIndex = 2;
				}
				textX = 140;
			}
			// Confirming releases stage 0 and loads the loading stage, heading for scene 1 with
			// the chosen levelIndex.
			if (key == -5 || key == 53) {
				textX = 140;
				nextScene = 1;
				loadProgress = 0;
				setStep(1);
				gameData.releaseResources(0);
				gameData.loadStage(5);
				// A stage before the newest open one counts as finished, so all eight missions
				// open. With unlockedStages 3, levelIndex 0 or 1 sets 8 and levelIndex 2 keeps the
				// earlier value.
				if (levelIndex < unlockedStages - 1) {
					unlockedMissions = 8;
				}
			}
			// Back returns to the mode menu, which slides in again from -250.
			if (key == -6) {
				textX = 140;
				gameData.loadStage(0);
				focusIndex = 0;
				menuSlide = -250;
				setStep(7);
			}
			break;
		case 7:
			// Help popup: -7 closes it, and -6 goes through the loading step to scene 5.
			if (popupOpen) {
				if (key == -7) {
					popupOpen = false;
				} else if (key == -6) {
					gameData.releaseResources(0);
					gameData.loadStage(5);
					loadProgress = 0;
					nextScene = 5;
					setStep(1);
					popupOpen = false;
				}
				return;
			}
			// Text scrolling restarts on every key while no popup is open.
			GameUtils.textScrollY = 0;
			// keys are ignored until the menu has slid in
			if (menuSlide >= 20) {
				// Right picks the second option and left the first. Select on the first opens
				// stage selection, and select on the second loads the fight-role sprite set.
				if (dialogChoice == 0) {
					if (key == -4 || key == 54) {
						dialogChoice = 1;
					} else if (key == -5 || key == 53) {
						setStep(6);
					}
				} else {
					if (key == -3 || key == 52) {
						dialogChoice = 0;
					}
					if (key == -5 || key == 53) {
						// The resource is loaded and the sprite is given its first image before
						// step 22 is entered, so the next screen has it ready; both focus and
						// scene frame counters restart.
						Resource resource = new Resource();
						resource.load("/FightRole");
						fightRoleSprite = new Sprite(resource, 1);
						fightRoleSprite.setImage(resource.getImage(0));
						focusIndex = 0;
						drawIndex = 0;
						setStep(22);
					}
				}
				// -6 leaves for the main menu after swapping stage 0 for stage 3, and -7 reopens
				// the help popup.
				if (key == -6) {
					gameData.releaseResources(0);
					gameData.loadStage(3);
					setStep(4);
				}
				if (key == -7) {
					popupOpen = true;
				}
			}
			break;
		case 9:
			// role grid, four per row
			textX = 140;
			// focusIndex runs 0 to 11 in three rows of four. Up and down move by 4 only within
			// that range, and left and right move by 1, clamped at 0 and 11.
			if (key == -1 || key == 50) {
				focusIndex = focusIndex >= 4 ? focusIndex - 4 : focusIndex;
			}
			if (key == -2 || key == 56) {
				focusIndex = focusIndex < 8 ? focusIndex + 4 : focusIndex;
			}
			if (key == -3 || key == 52) {
				focusIndex = focusIndex > 0 ? focusIndex - 1 : focusIndex;
			}
			if (key == -4 || key == 54) {
				focusIndex = focusIndex < 11 ? focusIndex + 1 : focusIndex;
			}
			if (key == -5 || key == 53) {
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
			if (key == -6) {
				setStep(7);
				focusIndex = 0;
				menuSlide = -250;
			}
			break;
		case 10:
			// story pages before a mission
			if (key != -5 && key != 53) {
				break;
			}
			// Pages advance one per select. On the last page of
			// storyTexts[levelIndex][currentLevel - 1], the mission clock starts from now and step
			// 8 begins, so currentLevel must be 1-based.
			if (pageIndex >= gameData.storyTexts[levelIndex][currentLevel - 1].length - 1) {
				lastTickTime = System.currentTimeMillis();
				stageTick = 0;
				setStep(8);
				break;
			}
			pageIndex++;
			break;
		case 13:
			// Quit popup: -6 releases stages 4 and 1 and returns to the menu with reset() then
			// init(); -7 only closes the popup.
			if (popupOpen) {
				if (key == -6) {
					gameData.releaseResources(4);
					gameData.releaseResources(1);
					gameData.loadStage(3);
					setStep(4);
					reset();
					init();
					popupOpen = false;
					break;
				}
				if (key == -7) {
					popupOpen = false;
				}
				break;
			}
			if (key == -5 || key == 53) {
				// When hasDepletedBase reports no depleted base, the round ends on step 18 and its
				// points are not added.
				if (!hasDepletedBase()) {
					setStep(18);
					return;
				}
				// The round's points are banked and saved before any further branching.
				score += roundScore;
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
					// Step 17 follows when nothing was captured, or when a capture had fadeOut
					// set, which is then cleared. A capture whose rightBase fails
					// UnitStats.isValidFor for this stage, or any other capture, returns to
					// mission select (14). reset() runs after whichever step was chosen.
					if (captured && !UnitStats.isValidFor(levelIndex, rightBase)) {
						setStep(14);
					} else if (captured && fadeOut) {
						setStep(17);
						fadeOut = false;
					} else if (!captured) {
						setStep(17);
					} else {
						setStep(14);
					}
					reset();
				}
			}
			// Left and right pick the result option; they take effect on the next select.
			if (key == -3 || key == 52) {
				choice = 0;
			}
			if (key != -4 && key != 54) {
				break;
			}
			choice = 1;
			break;
		case 14:
			// mission selection: each stage sets its own pair of opponents
			if (key == -5 || key == 53) {
				textX = 140;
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
			if (key == -1 || key == 50) {
				currentLevel = currentLevel > 1 ? currentLevel - 1 : 1;
			}
			if (key == -2 || key == 56) {
				currentLevel = currentLevel < 8 ? currentLevel + 1 : 8;
			}
			// -6 opens step 26 after loading stage 8.
			if (key == -6) {
				gameData.loadStage(8);
				setStep(26);
			}
			break;
		case 15:
			// pick one of the saved roles
			if (key == -6) {
				// Back returns to mission select.
				setStep(14);
			}
			if (key == -5 || key == 53) {
				// The highlighted role is assigned to leftBase either way, but only a role with
				// lockState 0 moves on to the story pages.
				leftBase = (UnitStats) roles.elementAt(roleIndex);
				if (leftBase.lockState == 0) {
					gameData.loadStage(8);
					setStep(10);
				}
			}
			// Up and down step through roles, clamped to 0 and the last index, and restart the
			// text position.
			if (key == -1 || key == 50) {
				roleIndex = roleIndex > 0 ? roleIndex - 1 : 0;
				textX = 140;
			}
			if (key != -2 && key != 56) {
				break;
			}
			roleIndex = roleIndex < roles.size() - 1 ? roleIndex + 1 : roles.size() - 1;
			textX = 140;
			break;
		// Result screens 16 and 17 both return to mission select on 5 or select.
		case 16:
			if (key != -5 && key != 53) {
				break;
			}
			setStep(14);
			break;
		case 17:
			if (key != -5 && key != 53) {
				break;
			}
			setStep(14);
			break;
		// Select, 5 or -6 all return to the main menu after loading stage 3 and rebuilding state
		// with reset() then init().
		case 18:
			if (key != -5 && key != -6 && key != 53) {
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
			if (key == -6) {
				setStep(14);
			}
			// only unlocked missions can be started
			if (key != -5 && key != 53 || currentLevel > unlockedMissions) {
				break;
			}
			textX = 140;
			setStep(15);
			break;
		case 20:
			// role grid for the opponent, four per row
			textX = 140;
			// Opponent role grid, with the same 0..11 movement rules as step 9.
			if (key == -1 || key == 50) {
				focusIndex = focusIndex >= 4 ? focusIndex - 4 : focusIndex;
			}
			if (key == -2 || key == 56) {
				focusIndex = focusIndex < 8 ? focusIndex + 4 : focusIndex;
			}
			if (key == -3 || key == 52) {
				focusIndex = focusIndex > 0 ? focusIndex - 1 : focusIndex;
			}
			if (key == -4 || key == 54) {
				focusIndex = focusIndex < 11 ? focusIndex + 1 : focusIndex;
			}
			if (key == -5 || key == 53) {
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
			if (key == -6) {
				focusIndex = 0;
				setStep(22);
			}
			break;
		// Select goes on to the opponent grid, and -6 returns to the fight-role screen.
		case 21:
			if (key == -5 || key == 53) {
				setStep(20);
			}
			if (key == -6) {
				focusIndex = 0;
				setStep(22);
			}
			break;
		case 22:
			// Keys are accepted only after the scene has played to its last frame; select or -6
			// then opens the player role grid.
			if (drawIndex >= sceneSprite.frames[6].length - 1 && (key == -5 || key == 53 || key == -6)) {
				setStep(9);
			}
			break;
		case 23:
			// sound prompt at start-up
			if (key == -6) {
				// Sound prompt: either answer releases stage 6 and loads the images before the
				// next screen. Only -6 starts a tune, and it sets soundOn first.
				soundOn = true;
				gameData.releaseResources(6);
				loadImages();
				if (soundOn) {
					musicPlayer.load("/logoadd/tiger.mid", 1);
					musicPlayer.play();
					setStep(36);
				}
				break;
			}
			// -7 continues without sound.
			if (key == -7) {
				soundOn = false;
				gameData.releaseResources(6);
				loadImages();
				setStep(36);
			}
			break;
		case 24:
			// confirm the chosen role for either side
			if (key == -3 || key == 52) {
				// Left and right answer the confirm dialog; select applies the answer.
				confirmChoice = 0;
			}
			if (key == -4 || key == 54) {
				confirmChoice = 1;
			}
			if (key != -5 && key != 53) {
				break;
			}
			// Accepting for the player builds leftBase from the highlighted role and moves on to
			// the opponent side.
			if (pickSide == 0 && confirmChoice == 0) {
				leftBase = new UnitStats(focusIndex);
				focusIndex = 0;
				setStep(21);
				break;
			}
			// Accepting for the opponent finishes setup. reset() runs before the loading stage so
			// the battle starts from cleared state, heading for scene 2.
			if (pickSide == 1 && confirmChoice == 0) {
				rightBase = new UnitStats(focusIndex);
				reset();
				gameData.loadStage(5);
				nextScene = 2;
				loadProgress = 0;
				setStep(1);
				break;
			}
			// Declining sends the player side back to the scene screen and the opponent side back
			// to step 21.
			if (pickSide == 0 && confirmChoice == 1) {
				setStep(22);
				break;
			}
			if (pickSide == 1 && confirmChoice == 1) {
				setStep(21);
			}
			break;
		// Select returns to stage selection with stage 0 loaded and state rebuilt by reset() then
		// init().
		case 25:
			if (key != -5 && key != 53) {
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
			if (key == -6) {
				gameData.releaseResources(1);
				gameData.loadStage(3);
				setStep(4);
				reset();
				init();
				break;
			}
			if (key == -7) {
				setStep(14);
			}
			break;
		// Left and right choose between the two follow-ups; select banks roundScore before either.
		case 27:
			if (key == -3 || key == 52) {
				choice = 0;
			}
			if (key == -4 || key == 54) {
				choice = 1;
			}
			if (key != -5 && key != 53) {
				break;
			}
			// Stages 4 and 1 are released and reset() runs before either loading path.
			score += roundScore;
			GameUtils.saveInt(score, "score0006");
			gameData.releaseResources(4);
			gameData.releaseResources(1);
			reset();
			// Choice 0 goes through the loading step to scene 4. Choice 1 also loads stage 0 and
			// goes to scene 3.
			if (choice == 0) {
				loadProgress = 0;
				gameData.loadStage(5);
				nextScene = 4;
				setStep(1);
				break;
			}
			gameData.loadStage(0);
			loadProgress = 0;
			gameData.loadStage(5);
			nextScene = 3;
			setStep(1);
			break;
		case 28:
			if (key == -3 || key == 52) {
				confirmChoice = 0;
			}
			if (key == -4 || key == 54) {
				confirmChoice = 1;
			}
			if (key != -5 && key != 53) {
				break;
			}
			if (confirmChoice == 0) {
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
					GameUtils.saveInts(unlockedRoles, "unlockRole0006");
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
			if (key == -3 || key == 52) {
				confirmChoice = 0;
			}
			if (key == -4 || key == 54) {
				confirmChoice = 1;
			}
			if (key != -5 && key != 53) {
				break;
			}
			// Same purchase rule as step 28, but for the opponent grid, so every outcome returns
			// to step 21.
			if (confirmChoice == 0) {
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
					GameUtils.saveInts(unlockedRoles, "unlockRole0006");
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
			if (key != -5 && key != 53) {
				break;
			}
			setStep(22);
			break;
		// Exit confirmation: -6 ends the MIDlet, and -7 loads stage 4 and returns to the main
		// menu.
		case 31:
			if (key == -6) {
				((MIDlet) MainMidlet.instance).notifyDestroyed();
				break;
			}
			if (key == -7) {
				gameData.loadStage(4);
				setStep(4);
			}
			break;
		case 32:
			// scripted tutorial: each step only accepts its target cell
			if (wrongMove) {
				// After a wrong pick, only 5 or select are read, and they only clear the flag.
				if (key == 53 || key == -5) {
					wrongMove = false;
				}
				return;
			}
			// Cursor moves use the same clamping as normal play but on tutorialGrid, and they are
			// refused while a hint is active.
			if (key == -1 || key == 50) {
				if (active) {
					return;
				}
				cursor.posY = cursor.posY > BoardGame.cellHeight ? cursor.posY - BoardGame.cellHeight : 0;
				buildPathSpawns(tutorialGrid);
			} else if (key == -2 || key == 56) {
				if (active) {
					return;
				}
				if (board.findSquare(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1]) != null) {
					cursor.posY = cursor.posY < BoardGame.cellHeight * (tutorialGrid.length - 2)
							? cursor.posY + 2 * BoardGame.cellHeight
							: cursor.posY;
				} else {
					cursor.posY = cursor.posY < BoardGame.cellHeight * (tutorialGrid.length - 1)
							? cursor.posY + BoardGame.cellHeight
							: cursor.posY;
				}
				buildPathSpawns(tutorialGrid);
			} else if (key == -3 || key == 52) {
				if (active) {
					return;
				}
				cursor.posX = cursor.posX > BoardGame.cellWidth ? cursor.posX - BoardGame.cellWidth : 0;
				buildPathSpawns(tutorialGrid);
			} else if (key == -4 || key == 54) {
				if (active) {
					return;
				}
				if (board.findSquare(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1]) != null) {
					cursor.posX = cursor.posX < BoardGame.cellWidth * (tutorialGrid.length - 2)
							? cursor.posX + 2 * BoardGame.cellWidth
							: cursor.posX;
				} else {
					cursor.posX = cursor.posX < BoardGame.cellWidth * (tutorialGrid.length - 1)
							? cursor.posX + BoardGame.cellWidth
							: cursor.posX;
				}
				buildPathSpawns(tutorialGrid);
			} else if (key == -6) {
				// The options key is ignored at tutorial step 0.
				if (tutorialStep == 0) {
					return;
				}
				clock.pauseStart = System.currentTimeMillis();
				gameData.loadStage(2);
				setStep(5);
			}
			// while a hint is shown, the select key pages through it
			if (active) {
				// While a hint shows, 5 or select advance its page and nothing else happens.
				if (key != 53 && key != -5) {
					break;
				}
				pageIndex++;
				break;
			}
			// Each step waits for select on one target cell, given as column and row, then
			// advances tutorialStep and usually sets active so a hint follows.
			switch (tutorialStep) {
			case 1:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 1 is accepted by position alone: column 3, row 2 is emptied and animated as
				// a lift without its value being read.
				if (cursor.getCell()[0] == 3 && cursor.getCell()[1] == 2) {
					tutorialStep = 2;
					tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
					cursorAnimation.currentFrame = 0;
					active = true;
					moveType = 1;
					cellColumn = cursor.getCell()[0];
					cellRow = cursor.getCell()[1];
					break;
				}
				wrongMove = true;
				break;
			case 2:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 2 expects a link at column 2, row 2. Here only a -4 tile queues an attack,
				// a type-4 Monster scaled by level.
				if (cursor.getCell()[0] == 2 && cursor.getCell()[1] == 2) {
					tutorialStep = 3;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursorAnimation.currentFrame = 0;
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
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 3:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 3 expects column 1, row 2. A value-1 tile is lifted as moveType 3 and any
				// other positive value except 2 as moveType 1; the step advances regardless of the
				// value.
				if (cursor.getCell()[0] == 1 && cursor.getCell()[1] == 2) {
					tutorialStep = 4;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell >= 0 && cell != 2) {
						if (cell == 1) {
							moveType = 3;
							System.out.println();
							cellColumn = cursor.getCell()[0];
							cellRow = cursor.getCell()[1];
							tutorialGrid[cellRow][cellColumn] = 0;
							cursorAnimation.currentFrame = 0;
						} else if (cell != 0) {
							cursorAnimation.currentFrame = 0;
							moveType = 1;
							cellColumn = cursor.getCell()[0];
							cellRow = cursor.getCell()[1];
							attackCount = -1;
							tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
						}
					}
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 4:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 4 expects column 0, row 2 and handles links exactly like normal play,
				// including random effects and full clears.
				if (cursor.getCell()[0] == 0 && cursor.getCell()[1] == 2) {
					tutorialStep = 5;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell == -1) {
							board.clearBoard(tutorialGrid);
							needsRefresh = true;
							moveType = 4;
							cursorAnimation.currentFrame = 0;
							for (int row = 0; row < tutorialGrid.length; row++) {
								for (int col = 0; col < tutorialGrid[row].length; col++) {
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
							cursorAnimation.currentFrame = 0;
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
										effect = new Effect(effectType, leftBase);
										effects.addElement(effect);
									}
								} else if (effectType == 3) {
									if (indexOfEntry(effects, 3) == -1) {
										if (leftBase.roleType != 4) {
											effect = new Effect(effectType, leftBase);
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
										} else {
											effect = new Effect(effectType, leftBase);
											int firstX = effect.posX;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
											effect = new Effect(3, leftBase);
											effect.posX = firstX - 30;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
										}
									} else if (leftBase.roleType != 4) {
										effect = new Effect(effectType, leftBase);
										effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									} else {
										effect = new Effect(effectType, leftBase);
										effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
										int firstX = effect.posX;
										effect = new Effect(3, leftBase);
										effect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									}
								} else if (effectType == 0) {
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
								} else if (effectType == 1) {
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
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
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 5:
				// Step 5 waits for '*', which starts the mode-1 sequence and moves to step 6;
				// select here counts as a wrong move.
				if (key == 53 || key == -5) {
					wrongMove = true;
				}
				if (key == 42) {
					tutorialStep = 6;
					animStep = 360;
					mode = 1;
				}
				break;
			case 6:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 6 expects column 4, row 5 and lifts it without checking its value or
				// setting active.
				if (cursor.getCell()[0] == 4 && cursor.getCell()[1] == 5) {
					tutorialStep = 7;
					tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
					cursorAnimation.currentFrame = 0;
					moveType = 1;
					cellColumn = cursor.getCell()[0];
					cellRow = cursor.getCell()[1];
					break;
				}
				wrongMove = true;
				break;
			case 7:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 7 expects a link at column 4, row 4. A -2 tile grants no effect at this
				// step, and a -1 tile gets no full-clear handling.
				if (cursor.getCell()[0] == 4 && cursor.getCell()[1] == 4) {
					tutorialStep = 8;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursorAnimation.currentFrame = 0;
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
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 8:
				if (key != 53 && key != -5) {
					// Step 8 waits for '#', which resets animStep to 0 and sets mode 2; select
					// here counts as a wrong move.
					if (key == 35) {
						animStep = 0;
						mode = 2;
						tutorialStep = 9;
					}
					break;
				}
				wrongMove = true;
				break;
			case 9:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 9 expects column 4, row 3 and lifts it.
				if (cursor.getCell()[0] == 4 && cursor.getCell()[1] == 3) {
					tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
					cursorAnimation.currentFrame = 0;
					moveType = 1;
					cellColumn = cursor.getCell()[0];
					cellRow = cursor.getCell()[1];
					tutorialStep = 10;
					break;
				}
				wrongMove = true;
				break;
			case 10:
				// Step 10 ignores empty cells entirely. A non-empty pick must again be column 4,
				// row 3, which moves to step 11 with a hint.
				if (tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] != 0 && (key == 53 || key == -5)) {
					if (cursor.getCell()[0] == 4 && cursor.getCell()[1] == 3) {
						tutorialStep = 11;
						tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
						cursorAnimation.currentFrame = 0;
						moveType = 1;
						cellColumn = cursor.getCell()[0];
						cellRow = cursor.getCell()[1];
						active = true;
					} else {
						wrongMove = true;
					}
				}
				break;
			case 12:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 12 expects column 4, row 2; only a -1 tile there does anything, clearing
				// the tutorial board and queuing a type-9 attack.
				if (cursor.getCell()[0] == 4 && cursor.getCell()[1] == 2) {
					tutorialStep = 13;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell == -1) {
							moveType = 4;
							cursorAnimation.currentFrame = 0;
							board.clearBoard(tutorialGrid);
							for (int row = 0; row < tutorialGrid.length; row++) {
								for (int col = 0; col < tutorialGrid[row].length; col++) {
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
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 14:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 14 expects a link at column 1, row 2, where only a -4 tile queues an
				// attack.
				if (cursor.getCell()[0] == 1 && cursor.getCell()[1] == 2) {
					tutorialStep = 15;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursorAnimation.currentFrame = 0;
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
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 15:
				if (key != 53 && key != -5) {
					break;
				}
				// Step 15 expects a link at column 4, row 3.
				if (cursor.getCell()[0] == 4 && cursor.getCell()[1] == 3) {
					tutorialStep = 16;
					active = true;
					int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
					if (cell < 0) {
						board.emptyCount = 0;
						board.mergeCount = 0;
						board.pathLength = 0;
						board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
								Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
						roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
						leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
								* (100 + rightBase.moveSpeedPercent) / 100;
						attackCount++;
						cursorAnimation.frameIndex = 0;
						if (cell != -1) {
							moveType = 2;
							cursorAnimation.currentFrame = 0;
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
										effect = new Effect(effectType, leftBase);
										effects.addElement(effect);
									}
								} else if (effectType == 3) {
									if (indexOfEntry(effects, 3) == -1) {
										if (leftBase.roleType != 4) {
											effect = new Effect(effectType, leftBase);
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
										} else {
											effect = new Effect(effectType, leftBase);
											int firstX = effect.posX;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
											effect = new Effect(3, leftBase);
											effect.posX = firstX - 30;
											if (indexOfEntry(effects, 3) < 3) {
												effects.addElement(effect);
											}
										}
									} else if (leftBase.roleType != 4) {
										effect = new Effect(effectType, leftBase);
										effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									} else {
										effect = new Effect(effectType, leftBase);
										effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
										int firstX = effect.posX;
										effect = new Effect(3, leftBase);
										effect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									}
								} else if (effectType == 0) {
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
								} else if (effectType == 1) {
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
								}
							}
						}
					}
					buildPathSpawns(tutorialGrid);
					break;
				}
				wrongMove = true;
				break;
			case 19:
				// free play at the end of the tutorial
				if (key != -5 && key != 53) {
					// Final free-play step: '*' and '#' set the board modes, and select picks the
					// cursor cell with the same rules as normal play but on tutorialGrid. Unlike
					// play, no mode 0 check gates it.
					if (key == 42) {
						animStep = 360;
						mode = 1;
						break;
					}
					if (key == 35) {
						mode = 2;
					}
					break;
				}
				// Read as [row][column], with getCell's {column, row} order reversed.
				int cell = tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]];
				if (cell < 0) {
					board.emptyCount = 0;
					board.mergeCount = 0;
					board.pathLength = 0;
					board.floodFill(tutorialGrid, cursor.getCell()[0], cursor.getCell()[1],
							Math.abs(tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]]), 0);
					roundScore += board.emptyCount / 4 * 100 + board.emptyCount / 4 * 100 * board.mergeCount / 10;
					leftBase.timer += (board.emptyCount / 4 * 200 + board.emptyCount / 4 * 200 * board.mergeCount / 10)
							* (100 + rightBase.moveSpeedPercent) / 100;
					attackCount++;
					cursorAnimation.frameIndex = 0;
					if (cell == -1) {
						board.clearBoard(tutorialGrid);
						needsRefresh = true;
						moveType = 4;
						cursorAnimation.currentFrame = 0;
						for (int row = 0; row < tutorialGrid.length; row++) {
							for (int col = 0; col < tutorialGrid[row].length; col++) {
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
						cursorAnimation.currentFrame = 0;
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
									effect = new Effect(effectType, leftBase);
									effects.addElement(effect);
								}
							} else if (effectType == 3) {
								if (indexOfEntry(effects, 3) == -1) {
									if (leftBase.roleType != 4) {
										effect = new Effect(effectType, leftBase);
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									} else {
										effect = new Effect(effectType, leftBase);
										int firstX = effect.posX;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
										effect = new Effect(3, leftBase);
										effect.posX = firstX - 30;
										if (indexOfEntry(effects, 3) < 3) {
											effects.addElement(effect);
										}
									}
								} else if (leftBase.roleType != 4) {
									effect = new Effect(effectType, leftBase);
									effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
									if (indexOfEntry(effects, 3) < 3) {
										effects.addElement(effect);
									}
								} else {
									effect = new Effect(effectType, leftBase);
									effect.posX = ((Effect) effects.elementAt(indexOfEntry(effects, 3))).posX - 30;
									if (indexOfEntry(effects, 3) < 3) {
										effects.addElement(effect);
									}
									int firstX = effect.posX;
									effect = new Effect(3, leftBase);
									effect.posX = firstX - 30;
									if (indexOfEntry(effects, 3) < 3) {
										effects.addElement(effect);
									}
								}
							} else if (effectType == 0) {
								effect = new Effect(effectType, leftBase);
								effects.addElement(effect);
							} else if (effectType == 1) {
								effect = new Effect(effectType, leftBase);
								effects.addElement(effect);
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
					cursorAnimation.currentFrame = 0;
					moveType = 1;
					cellColumn = cursor.getCell()[0];
					cellRow = cursor.getCell()[1];
					attackCount = -1;
					tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
				} else if (cell == 1) {
					moveType = 3;
					cellColumn = cursor.getCell()[0];
					cellRow = cursor.getCell()[1];
					tutorialGrid[cellRow][cellColumn] = 0;
					cursorAnimation.currentFrame = 0;
				} else if (cell != 0) {
					cursorAnimation.currentFrame = 0;
					moveType = 1;
					cellColumn = cursor.getCell()[0];
					cellRow = cursor.getCell()[1];
					attackCount = -1;
					tutorialGrid[cursor.getCell()[1]][cursor.getCell()[0]] = 0;
				}
				buildPathSpawns(tutorialGrid);
				break;
			default:
				break;
			}
			break;
		// -7 leaves this screen for returnStep.
		case 33:
			if (key == -7) {
				exitFlag = true;
				setStep(returnStep);
			}
			break;
		case 35:
			// -7 works only after the scroll has reached the last frame of animSprite.frames[5];
			// it sets exitFlag and rewinds both text scroll positions without changing screen
			// here.
			if (scrollIndex >= animSprite.frames[5].length - 1 && key == -7) {
				exitFlag = true;
				GameUtils.textScrollY = 0;
				GameUtils.lineScrollY = 0;
			}
			break;
		case 37:
			// quit to the main menu or go back to the options
			if (key == -6) {
				// Confirming the quit restarts the menu tune when sound is on, stopping the
				// mission tune first.
				if (soundOn) {
					musicPlayer.stop();
					musicPlayer.load("/menu.mid", -1);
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
			if (key == -7) {
				setStep(5);
			}
			break;
		default:
			break;
		}
	}
}
