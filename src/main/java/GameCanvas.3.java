/*
 * Draws every screen of the game on a fixed 240x320 canvas. paint clears to black and dispatches
 * on screenState to one drawing method per screen; a few states are handed to the LogoScreen in
 * screen. While paused is set, paint shows only a pause overlay; it polls the static keyCode and,
 * on resume, restarts the music that fits the current screenState. The drawing methods share
 * sprites, images and selection fields (focusIndex, choiceBit, choice). Several of them also
 * advance counters (scrollIndex, fadeStep, animFrame), so each repaint is one animation tick, and
 * drawHelpScroll itself calls setStep when its closing animation ends.
 */
import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.gfx.anim.Sprite;

public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Equals the largest state value that paint handles (case 37).
	 */
	public static final int CELL_LIMIT = 37;

    public static final int STATE_BATTLE = 11;

    /**
     * Same value as case 13 in paint, which draws the battle results.
     */
    public static final int STATE_BATTLE_RESULT = 13;

    // ===== 游戏状态 =====
 
	int[] unlockedRoles;
	/**
	 * On resume, states 36, 23, 4, 0 and 7 replace this with a new MusicPlayer, while states 12,
	 * 18, 2 and 8 reuse the current instance.
	 */
	MusicPlayer musicPlayer;
    int currentLevel;
    int difficulty;
	/**
	 * getTotalSeconds is split into minutes and seconds on the record panel.
	 */
	Stopwatch clock;
	Image backgroundImage;
	Sprite charSprite;
 
    /**
     * On resume this state plays menu.mid with -1, the same argument used for the level tracks.
     */
    public static final int STATE_MENU = 4;
    
	Sprite barSprites;
	Sprite animSprite;
	Sprite boardSprites;
	Sprite effectSprite;
	Sprite iconSprite;
	Sprite buttonSprite2;
	Sprite digitSprite;
	Sprite faceSprites;
	Sprite buttonSprite;
	Image caseImage;
	/**
	 * While true, paint draws only the pause overlay and returns early.
	 */
	private boolean paused;
	int dialogChoice;
	/**
	 * Static; supplies the gameIntro and controlsHelp strings shown when the help scroll is fully
	 * open.
	 */
	static BattleScene gameData;

	/**
	 * Case 1 in paint runs updateTransition.
	 */
	public static final int STATE_MENU2 = 1;

    // ===== 素材 =====
    
    static Cursor currentScreen;
    
	int screenState;
    /**
     * Static; paint reads it to end the pause, and accepts either -5 or KEY_NUM5.
     */
    static int keyCode; 
    
	Monster controller;
	Vector attackQueue;
	/**
	 * States 23 and 36 are drawn by screen (paintLogo and paintIntro), and on resume they play
	 * tiger.mid with 1; state 26 shows the return-to-menu confirmation.
	 */
	public static final int ROLE_D = 23;
	public static final int ROLE_Q = 36;
	public static final int ROLE_G = 26;
	
	Image arrowImage;
	Image arrowIconImage;
	Image yesImage;
	Image noImage;
	
	/**
	 * The kind value of each side selects the portrait frame in faceSprites on the record panel.
	 */
	UnitStats leftBase;
    UnitStats rightBase;

	/**
	 * frameCounter % 3 == 0 moves the arrow icon between two positions, so it bobs as the counter
	 * runs.
	 */
	public static int frameCounter;

    Vector bases;
   
	int counter;

    /**
     * Frame index in boardSprites sequence 4 that highlights the selected role slot.
     */
    int focusIndex; 
    
    /**
     * Raised by one on each record-panel repaint; the cursor uses animFrame/2, so its frame
     * changes every second repaint.
     */
    int animFrame;
	/**
	 * On the record panel, 0 puts the cursor at x 27 and any other value puts it at x 63; it is
	 * also the frame drawn from sequence 5.
	 */
	int choice;
	boolean soundOn;
	public Image logoImage;
	Image footerImage;
	boolean captured;
	int attempts;
    private boolean isLoaded;
    private int idleTicks; 
    private int animStep;
	private Image buffer;
	/**
	 * 0 selects frame 0 of buttonSprite sequence 1, and any other value selects frame 1.
	 */
	private int choiceBit; 
    
    /**
     * The state that drawHelpScroll passes to setStep once the closing animation ends; it must be
     * set before exitFlag is raised.
     */
    private int nextScreen;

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
	private boolean exitFlag;
	/**
	 * Draws states -3, -2, 31, 36 and 23.
	 */
	private LogoScreen screen;

	private String helpText;

	Font font;
	byte charWidth;
	/**
	 * Used to lift bottom-line labels off the screen edge (320 - lineSpacing - 2); charWidth
	 * right-aligns one-glyph labels.
	 */
	byte lineSpacing;

	/**
	 * Each call draws exactly one screen, chosen by screenState, unless paused takes over the
	 * whole call.
	 */
	protected void paint(Graphics graphics) {

		// 暂停画面：按5键后恢复，并按当前画面重新播放音乐
		if (paused) {
			graphics.setColor(0,0,0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(255, 255, 255);

			graphics.drawString("按5键继续", 240/2, 320/2, Graphics.TOP|Graphics.HCENTER);

			if (keyCode == -5 || keyCode == KEY_NUM5) {
				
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

		graphics.fillRect(0, 0, 240, 320);
		
		// The font is set once here and every screen method inherits it.
		graphics.setFont(font);
		// Any state without a case leaves only the black fill.
		switch (screenState) {
			
			case 4: 
				
				drawMainMenu(graphics);
				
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
				drawCharacterSelect(graphics);
			
				break;
				
			case 0: 
				
				drawLoadingScreen(graphics);
				
				break;
			
			case 5:

				drawStageMenu(graphics);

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
			paintBattle(graphics);	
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
				
				updateTransition(graphics);
				break;
				
			}
			case 6:
				 {

				drawHeroInfo(graphics);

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
				drawInfoPage(graphics);
				break;
			}
			case 17:
			
					{
						
							drawInjuryResult(graphics);

				break;}
			
			case 7:
			{
				drawQuitDialog(graphics);

				break;}

			case 20:
			{
				drawStage(graphics);

				break;}
				
				case 15:
				{

					drawRankings(graphics);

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
				
				drawSplash(graphics);
				break;
			}
			case 9: {
				drawStageStart( graphics);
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

				updateBattleResult(graphics);

				break;}
			default:
				break;
		}

	}

	// 卷轴展开后显示游戏介绍与帮助；退出时卷轴收起，收完后切换到 nextScreen
	private void drawHelpScroll(Graphics graphics) {
		
		// Each call both draws and advances the animation. scrollIndex grows while opening, and
		// fadeStep grows while closing.
		graphics.setClip(0, 0, 240, 320);
		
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
		if (scrollIndex >= animSprite.sequences[5].length - 1) {
			if(exitFlag) {
				
				// fadeStep is raised before the switch, so the first closing repaint uses the
				// step-1 fill (height 223).
				animSprite.drawFrame(0, 0, 6, fadeStep, 0, graphics);
				fadeStep++;
				graphics.setClip(0, 0, 240, 320);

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
				if (fadeStep >= animSprite.sequences[6].length - 1) {
				    
				    exitFlag = false;
				    scrollIndex=0;
				    fadeStep=0;
				    setStep(nextScreen);
				}
			} else {
			
		        animSprite.drawFrame(45, 0, 3, 0, 0, graphics);

			buttonSprite2.drawFrame(240/2-20, 200, 0, 1, 2, graphics);
			graphics.setColor(0xFFFFFF);
			graphics.setClip(0, 0, 240, 320);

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
		GameUtils.drawScrollingText(0, 0, 240, 320-lineSpacing-8, helpText, graphics, true);
		
		graphics.setColor(0xFFFFFF);
		graphics.setClip(0, 0, 240, 320);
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

		    graphics.setClip(0, 0, 240, 320);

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

	    graphics.setClip(0, 0, 240, 320);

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
	    graphics.drawImage(arrowImage, 70, 130, 0);
	    graphics.setClip(148, 0, 23, 320);
	    graphics.drawImage(arrowImage, 125, 130, 0); 

	    graphics.setClip(0, 0, 240, 320);

	    drawScore(graphics);

	}
	private void drawRecordPanel(Graphics graphics) {
		
		    graphics.drawImage(backgroundImage, 0, 0, 0);

		    // captured selects header frame 2 and puts the marker at x 179 beside the right
		    // portrait; otherwise it uses frame 3 with the marker at x 42 beside the left
		    // portrait.
		    if (captured) {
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

	    // attempts is shown with six digits from sequence 4.
	    GameUtils.drawSixDigits(digitSprite, 4, 150, 200, 15, attempts, graphics);

	}
	
	private void drawReturnConfirm(Graphics graphics) {

		graphics.drawImage(logoImage, 0, 0, 0);
	
	    // Same layout as the other confirmations, but drawn on logoImage instead of the role
	    // board.
	    buttonSprite.drawFrame(15, 60, 0, 0, 0, graphics);

	    graphics.setClip(0, 0, 240, 320);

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
	
	    graphics.setClip(0, 0, 240, 320);
	    graphics.drawImage(logoImage, 0, 0, 0);
	    buttonSprite.drawFrame(15, 60, 0, 0, 0, graphics);
	    graphics.setClip(0, 0, 240, 320);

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
	    buttonSprite.drawFrameAt(15, 20, 0, 0, graphics);

	    // The choiceBit highlight sits at y 30 here, where the unlock confirmation uses y 60.
	    if(choiceBit==0) buttonSprite.drawFrame(15, 30, 1, 0, 0, graphics);
	    else buttonSprite.drawFrame(15, 30, 1, 1, 0, graphics);

	    graphics.setClip(0, 0, 240, 320);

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
	    graphics.drawImage(arrowImage, 70, 100, 0);
	    graphics.setClip(148, 0, 23, 320);
	    graphics.drawImage(arrowImage, 125, 100, 0);

	    graphics.setClip(0, 0, 240, 320);

	    // The score is drawn last, over everything else.
	    drawScore(graphics);
	}

}
