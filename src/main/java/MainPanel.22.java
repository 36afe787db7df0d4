import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

/***
 * ゲームのメインパネル。
 */
public class MainPanel extends javax.swing.JPanel implements
		Runnable,java.awt.event.MouseListener,java.awt.event.KeyListener,java.awt.event.ActionListener,java.awt.event.ItemListener,java.awt.event.ComponentListener{

	private boolean isTest;

	/**
	 * Eye position used only while isTest is true, set from the craft when T is pressed.
	 */
	private int 	fixedEX;
	private int 	fixedEY;
	private int 	fixedEZ;

	//-------------------------------------- 操作系各オブジェクト　----------------------------------//
	private Checkbox 	chkBGM;
	private Checkbox 	chkSound;
	private Button 		btnDispPrev;
	private boolean 	isDispPrev;
	private Label		lblScorePrev;
	private Label 		lblScorePrevValue;
	private Label 		lblDayPrev;
	private Label 		lblDayPrevValue;
	private Label 		lblTimePrev;
	private Label 		lblTimePrevValue;
	private Button 		btnDispHiSc;
	private boolean 	isDispHiSc;
	private Label		lblScoreHiSc;
	private Label 		lblScoreHiScValue;
	private Label 		lblDayHiSc;
	private Label 		lblDayHiScValue;
	private Label 		lblTimeHiSc;
	private Label 		lblTimeHiScValue;
	private Polygon 	polyBtnStart;

	//----------------------------------- クラフト関連変数　   -------------------------------------//
	private Craft 		craft = new Craft(0.25);

	private double  	craftGanmaV;
	private int 		craftLongiRoll;
	private boolean	isCraftSpinGanma;

	private boolean isLSpinManual,isRSpinManual;

	//-------------------------------------- 移動範囲　 -----------------------------------//
	private final Polygon polyOZone;
	private final Polygon polyIZone;

	//--------------------------------------　視点関連変数　-------------------------------------//
	private boolean	isInnerEye;
	private boolean	isViewAround;
	private int 	eyeRelX;
	private int 	eyeRelY;
	private int 	eyeRelZ;
	private double  eyeDepression;
	/**
	 * Last eye position chosen outside bird's-eye, restored when inner, bird's-eye or test view is
	 * left.
	 */
	private int 	userEyeRelX;
	private int 	userEyeRelY;
	private double 	userEyeDepression;
	private boolean isBirdsEye;		 //-- 鳥瞰図　-//

	//----------------- キー・マウス操作に関する変数 -------------------//
	private boolean isKeyEnter;
	private boolean isKeyLeft;
	private boolean isKeyRight;
	private boolean isKeyUp;
	private boolean isKeyDown;
	private boolean isKeyControl;
	private boolean isKeyB;
	private boolean isKeyEven;
	private boolean isKeyAlt;
	private boolean isKeyNumber;
	private boolean isKeyShift;
	private boolean isKeyX;
	private boolean isKeyZ;
	private int 	keyNumber;

	//----------------- サウンド/ミュージック　-------------------//
	private boolean isSound;
	private boolean isBGM;

	//---------------- 状態・ステーツ関連　---------------------//
	private boolean isResetClicked;
	private boolean isAppRunning;
	private int     gameStatus;
	private int     stageW;
	private boolean isGoal;

	/**
	 * Reset to stageW/2 whenever the inner view is left; setGCX sets it while inside.
	 */
	private int  gcx;

	private int     c_BGM;
	private int     c_Sound;
	private int     c_PrevScore;
	private String  c_PrevDay;
	private String  c_PrevTime;
	private int  	c_HiScore;
	private String  c_HiScDay;
	private String  c_HiScTime;

	/**
	 * キーが押されたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void keyPressed(java.awt.event.KeyEvent e){
		// Set only by steering and spin keys; view, sound and record keys leave it false and can
		// therefore trigger the restart below.
		boolean isTuned = false;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_I:
			// Ctrl with a direction key turns on look-around; only V turns it off.
			case KeyEvent.VK_NUMPAD8:isKeyUp = true;		isTuned = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_COMMA:
			case KeyEvent.VK_NUMPAD2:isKeyDown = true; 	isTuned = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_L:
			case KeyEvent.VK_NUMPAD6:isKeyRight = true;	isTuned = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_J:
			case KeyEvent.VK_NUMPAD4:isKeyLeft = true;	isTuned = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_SHIFT:isKeyShift = true;
				break;
			case KeyEvent.VK_CONTROL:isKeyControl = true;
				break;
			case KeyEvent.VK_ALT:isKeyAlt = true;
				break;
			case KeyEvent.VK_1:isKeyNumber=true; keyNumber = 1;
				break;
			case KeyEvent.VK_2:isKeyNumber=true; keyNumber = 2;
				break;
			case KeyEvent.VK_3:isKeyNumber=true; keyNumber = 3;
				break;
			case KeyEvent.VK_4:isKeyNumber=true; keyNumber = 4;
				break;
			case KeyEvent.VK_5:isKeyNumber=true; keyNumber = 5;
				break;
			case KeyEvent.VK_6:isKeyNumber=true; keyNumber = 6;
				break;
			case KeyEvent.VK_7:isKeyNumber=true; keyNumber = 7;
				break;
			case KeyEvent.VK_8:isKeyNumber=true; keyNumber = 8;
				break;
			case KeyEvent.VK_U:
			case KeyEvent.VK_NUMPAD7:isLSpinManual = true; isTuned = true;
				break;
			case KeyEvent.VK_O:
			case KeyEvent.VK_NUMPAD9:isRSpinManual = true; isTuned = true;
				break;
			// Exits the JVM at once, skipping setCookie.
			case KeyEvent.VK_ESCAPE:System.exit(0);
				break;
			case KeyEvent.VK_K:
			case KeyEvent.VK_NUMPAD5:isKeyEven = true;	isTuned = true;
				break;
			//-------------- 内部視点の切り替え --------------//
			case KeyEvent.VK_A:
				// Entering the inner view uses a fixed eye of (0, 32, 12) and depression 0.08.
				// Leaving restores the user values and recentres gcx.
				isInnerEye = !isInnerEye;
				if(isInnerEye){
					isTest = false;
					isBirdsEye = false;
					isInnerEye = true;
					eyeRelX = 0;
					eyeRelY = 32;
					eyeRelZ = 12;
					eyeDepression = 0.08;
					adjustScreen();
					setGCX();
					decPnlDraw();
				}else{
					eyeRelX = userEyeRelX;
					eyeRelY = userEyeRelY;
					eyeRelZ = 0;
					eyeDepression = userEyeDepression;
					gcx = stageW/2;
				}
				break;
			case KeyEvent.VK_V: isViewAround = false;
				break;
			//-------------- 上下・左右 --------------//
			case KeyEvent.VK_SLASH: if(isKeyShift) {
							   if(isTest) {
								   fixedEY += 10;
							   }else{

								   // The step is 1 while below the outer zone's ypoints[1] and 10
								   // above it, giving fine control near the craft.
								   if(eyeRelY < polyOZone.ypoints[1]) eyeRelY++;
								   else eyeRelY += 10;
								   userEyeRelY = eyeRelY;
								   if(isInnerEye){
												// Rising past the inner zone's top leaves the inner
												// view and snaps the eye to the outer zone's top
												// edge.
												if(eyeRelY > polyIZone.ypoints[1]){
													eyeRelY = polyOZone.ypoints[1];
													isInnerEye = false;
													eyeRelZ = 0;
													Projector.alpha = 0;
													gcx = stageW/2;
												}else{
													adjustScreen();
													setGCX();
													decPnlDraw();
												}
									}
								   // Above 400*4 = 1600, the height the Shift+B view uses, the
								   // view counts as bird's-eye. The lowering branch clears it
								   // again at 1600 or below.
								   if(eyeRelY > 400*4) {
									   isBirdsEye = true;
								   }
							   }
							}

				   break;
			case KeyEvent.VK_BACK_SLASH: if(isKeyShift) {
							   if(isTest) {
								   fixedEY -= 10;
								   if(fixedEY < 0) fixedEY = 0;
							   }else{

								   if(eyeRelY < polyOZone.ypoints[1]) eyeRelY--;
								   else eyeRelY -= 10;
								   userEyeRelY = eyeRelY;
								   if(isInnerEye){
										adjustScreen();
										setGCX();
										decPnlDraw();
									}else if(polyOZone.contains(eyeRelX,eyeRelY)){
										isInnerEye = true;
										eyeRelX = (eyeRelX < polyIZone.xpoints[0])? polyIZone.xpoints[0]: eyeRelX;
										eyeRelX = (eyeRelX > polyIZone.xpoints[3])? polyIZone.xpoints[3]: eyeRelX;
										eyeRelY = polyIZone.ypoints[1];
										eyeRelZ = 12;
										adjustScreen();
										setGCX();
										decPnlDraw();
									}
								   if(eyeRelY <= 400*4) {
									   isBirdsEye = false;
								   }
							}
						}

					   break;
			case KeyEvent.VK_X:
							if(isKeyShift) {
							   if(isTest) {
								   // Test mode steps the fixed eye 10 units along the angle from
								   // aCos. Shift+X only steps while the horizontal distance
								   // exceeds craft.maxR; Shift+Z has no such limit.
								   double xy = distancePP(craft.CX - fixedEX, 0.0, craft.CZ - fixedEZ);
								   if(xy > craft.maxR) {
									   double alpha = aCos(craft.CX - fixedEX, xy, craft.CZ - fixedEZ);
									   fixedEX = (int)(fixedEX + 10.0 * Math.cos(alpha));
									   fixedEZ = (int)(fixedEZ - 10.0 * Math.sin(alpha));
								   }
							   }else{

								   if(eyeRelX >= polyOZone.xpoints[0]) eyeRelX++;
								   else eyeRelX += 10;
								   // X is capped at 100 here; Shift+Z has no lower cap.
								   eyeRelX  = (eyeRelX > 100)? 100: eyeRelX;
								   // User values are kept only outside bird's-eye, so leaving
								   // bird's-eye restores the last normal view.
								   if(!isBirdsEye) userEyeRelX = eyeRelX;
								   if(isInnerEye){
										if(eyeRelX > polyIZone.xpoints[3]){
											isInnerEye = false;
											eyeRelX = polyOZone.xpoints[3];
											eyeRelZ = 0;
											Projector.alpha = 0;
											gcx = stageW/2;
										}else{
											adjustScreen();
											setGCX();
											decPnlDraw();
										}
								   }else{
									if(polyOZone.contains(eyeRelX,eyeRelY)) {
										isInnerEye = true;
										eyeRelX = polyIZone.xpoints[0];
										eyeRelY = (eyeRelY < polyIZone.ypoints[0])? polyIZone.ypoints[0]: eyeRelY;
										eyeRelY = (eyeRelY > polyIZone.ypoints[1])? polyIZone.ypoints[1]: eyeRelY;
										eyeRelZ = 12;

										adjustScreen();
										setGCX();
										decPnlDraw();
									}
								    }
							}
						}else{
							isKeyX = true;		isTuned = true;
						}

				   break;
			case KeyEvent.VK_Z:
							if(isKeyShift) {
							   if(isTest) {
								   double xy = distancePP(craft.CX - fixedEX, 0.0, craft.CZ - fixedEZ);
								   double alpha = aCos(craft.CX - fixedEX, xy, craft.CZ - fixedEZ);
								   fixedEX = (int)(fixedEX - 10.0 * Math.cos(alpha));
								   fixedEZ = (int)(fixedEZ + 10.0 * Math.sin(alpha));
							   }else{

								   if(eyeRelX > polyOZone.xpoints[0]) eyeRelX--;
								   else eyeRelX -= 10;
								   if(!isBirdsEye)	   userEyeRelX = eyeRelX;
								   if(isInnerEye){
										if(eyeRelX < polyIZone.xpoints[0]){
											isInnerEye = false;
											eyeRelX = polyOZone.xpoints[0];
											eyeRelZ = 0;
											Projector.alpha = 0;
											gcx = stageW/2;
										}else{
											adjustScreen();
											setGCX();
											decPnlDraw();
										}
								   }else{
									if(polyOZone.contains(eyeRelX,eyeRelY)) {
										isInnerEye = true;
										eyeRelX = (eyeRelX > polyIZone.xpoints[3])? polyIZone.xpoints[3]: eyeRelX;
										eyeRelX = (eyeRelX < polyIZone.xpoints[0])? polyIZone.xpoints[0]: eyeRelX;
										eyeRelY = (eyeRelY < polyIZone.ypoints[0])? polyIZone.ypoints[0]: eyeRelY;
										eyeRelY = (eyeRelY > polyIZone.ypoints[1])? polyIZone.ypoints[1]: eyeRelY;
										eyeRelZ = 12;

										adjustScreen();
										setGCX();
										decPnlDraw();
									}
								}
							}
						}else{
							isKeyZ = true;		isTuned = true;
						}
				   break;

			//----------------------------- スクリーンの角度　-----------------------------//
			case KeyEvent.VK_N: if(isKeyShift){
								eyeDepression -= 0.01;
								// Depression stays within [-π/2, π/2]; Shift+N lowers and Shift+M
								// raises it by 0.01.
								eyeDepression = (eyeDepression > -Math.PI/2)? eyeDepression:-Math.PI/2;
								if(!isBirdsEye)	   userEyeDepression = eyeDepression;
							}
			   break;
			//-------------- 視点のリセット --------------//
			case KeyEvent.VK_R : if(isKeyShift){
					// Shift+R restores the default view and eye length; R alone requests a game
					// reset.
					eyeRelX = -360 ;				    		userEyeRelX = -360 ;
					eyeRelY = 160;								userEyeRelY = 160;
					eyeRelZ = 0;
					eyeDepression = 0.20;						userEyeDepression = 0.20;
					isTest = false;

					isBirdsEye = false; isInnerEye = false; Projector.alpha = 0; gcx = stageW/2;

					Projector.eyeLen = 400;
				}else {
					isResetClicked = true;
				}
				break;
			case KeyEvent.VK_Q : if(isKeyShift){
				// eyeLen moves in steps of 10 within 100..4000. Starting at 3990, one press
				// reaches 4000 and further presses do nothing.
				if(Projector.eyeLen < 4000){
						   Projector.eyeLen += 10;
						   if(isInnerEye) setGCX();
				  }

			   }

				break;

			case KeyEvent.VK_W : if(isKeyShift){
				if(Projector.eyeLen > 100){
					   Projector.eyeLen -= 10;
					   if(isInnerEye) setGCX();
			   }
		 	}
			   break;
			//----------------------------------- サウンド　/ BGM 切り替え -----------------------------//
			case KeyEvent.VK_S : if(isSound){
						isSound = false;
						chkSound.setState(false);
						c_Sound = 0;
				}else{
						isSound = true;
						chkSound.setState(true);
						c_Sound = 1;
				  }
			   setCookie();
			break;
		   case KeyEvent.VK_M : if(isKeyShift){
								//--- Shift 併用時はスクリーンの角度 ---//
								eyeDepression += 0.01;
								eyeDepression = (eyeDepression < Math.PI/2)? eyeDepression:Math.PI/2;
								if(!isBirdsEye) userEyeDepression = eyeDepression;
			   }else if(isBGM){
				   isBGM = false;
				   chkBGM.setState(false);
				   c_BGM = 0;
				   setCookie();
				   MidiEngine.stop();
			   }else{
				   isBGM = true;
					chkBGM.setState(true);
					c_BGM = 1;
				   setCookie();
				   if(gameStatus == 2) MidiEngine.play(1);
				   else MidiEngine.play(0);
			   }
			  break;
		   case KeyEvent.VK_B:if(isKeyShift) {
				// Entering bird's-eye fixes the eye at (-360, 1600, 0) with depression 1.13.
				// Leaving it restores the user values. gcx is recentred both ways.
				isBirdsEye = !isBirdsEye;
				if(isBirdsEye){
					isInnerEye = false;
					isTest = false;

					eyeRelX = -360; eyeRelY = 400*4; eyeRelZ = 0;
					eyeDepression = 1.13;
					Projector.alpha = 0;
				}else{
					eyeRelX = userEyeRelX;
					eyeRelY = userEyeRelY;
					eyeRelZ = 0;
					eyeDepression = userEyeDepression;
				}
				gcx = stageW/2;
			}else{
			  isKeyB = true;
			  isTuned = true;
			}
			  break;
		   case KeyEvent.VK_T:
			   		isTest = !isTest;
			   		if(isTest) {
			   			isBirdsEye = false; isInnerEye = false;
			   			gcx = stageW/2;
			   			// The test eye starts 1000 units behind the craft along (vecX, vecZ), at
			   			// the craft's height.
			   			fixedEX = (int)(craft.CX-1000.0 * craft.vecX)  ;
			   			fixedEY = (int)craft.CY;
			   			fixedEZ = (int)(craft.CZ-1000.0 * craft.vecZ);
			   		}else{
						eyeRelX = userEyeRelX;
						eyeRelY = userEyeRelY;
						eyeRelZ = 0;
						eyeDepression = userEyeDepression;
						gcx = stageW/2;
			   		}

			  break;
		   case KeyEvent.VK_DELETE:
			   //-------------------------------　記録のクリア --------------------------------//
			   c_PrevScore = 0;
			   c_PrevDay   = null;
			   c_PrevTime   = null;
			   c_HiScore  = 0;
			   c_HiScDay    = null;
			   c_HiScTime   = null;
			   setCookie();

			   lblScorePrevValue.setText("");
			   lblDayPrevValue.setText("削除");
			   lblTimePrevValue.setText("しました。");

			   lblScoreHiScValue.setText("");
			   lblDayHiScValue.setText("削除");
			   lblTimeHiScValue.setText("しました。");

			   if(!isDispPrev){
				   isDispPrev = true;
				   btnDispPrev.setLabel("非表示");
				   lblScorePrev.setVisible(true);
				   lblScorePrevValue.setVisible(true);
				   lblDayPrev.setVisible(true);
				   lblDayPrevValue.setVisible(true);
				   lblTimePrev.setVisible(true);
				   lblTimePrevValue.setVisible(true);
			   }
			   if(!isDispHiSc){
				   isDispHiSc = true;
				   btnDispHiSc.setLabel("非表示");
				   lblScoreHiSc.setVisible(true);
				   lblScoreHiScValue.setVisible(true);
				   lblDayHiSc.setVisible(true);
				   lblDayHiScValue.setVisible(true);
				   lblTimeHiSc.setVisible(true);
				   lblTimeHiScValue.setVisible(true);
			   }
		   break;
		}

		// Only keys that leave isTuned false can restart after the goal, so holding a steering key
		// at the finish does not skip the result when gameStatus is 3.
		if(!isTuned && isGoal){
			if(gameStatus == 3) isResetClicked = true;

		}
	}
	/***
	 * キーが離されたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void keyReleased(java.awt.event.KeyEvent e) {
		// Releases are ignored until the app runs, while presses are not, so a key held across
		// start-up can stay latched as pressed.
		if(!isAppRunning) return;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_I:
			// Letting go of pitch stops the roll rate unless a spin is in progress.
			case KeyEvent.VK_NUMPAD8:isKeyUp = false; 	if(!isCraftSpinGanma) {craftGanmaV = 0; craftLongiRoll = 0;}
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_COMMA:
			case KeyEvent.VK_NUMPAD2:isKeyDown = false;	if(!isCraftSpinGanma) {craftGanmaV = 0; craftLongiRoll = 0;}
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_L:
			case KeyEvent.VK_NUMPAD6:isKeyRight = false;	break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_J:
			case KeyEvent.VK_NUMPAD4:isKeyLeft = false;	break;
			case KeyEvent.VK_SHIFT:	isKeyShift 	= false;  break;
			case KeyEvent.VK_CONTROL: isKeyControl = false;	break;
			case KeyEvent.VK_ALT:	isKeyAlt   = false;
			   					break;
			case KeyEvent.VK_1:
			case KeyEvent.VK_2:
			case KeyEvent.VK_3:
			case KeyEvent.VK_4:
			case KeyEvent.VK_5:
			case KeyEvent.VK_6:
			case KeyEvent.VK_7:
			case KeyEvent.VK_8:
			   		isKeyNumber=false;
			   		break;
			case KeyEvent.VK_U:
			case KeyEvent.VK_NUMPAD7:isLSpinManual = false; 	break;
			case KeyEvent.VK_O:
			case KeyEvent.VK_NUMPAD9:isRSpinManual = false; 	break;
			case KeyEvent.VK_X:
				isKeyX = false; 		break;
			case KeyEvent.VK_Z:
				isKeyZ = false; 		break;
			case KeyEvent.VK_B:isKeyB = false; 	break;
			case KeyEvent.VK_K:
			case KeyEvent.VK_NUMPAD5:
				isKeyEven = false; 	break;
			// Start is triggered on release, not press, and sets the same flag as a click on the
			// start polygon.
			case KeyEvent.VK_ENTER: if(isAppRunning) isKeyEnter = true;			//---- スタートボタン -----//
			   		break;
		}
	}


	/***
	 * キーがタイプされたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void keyTyped(java.awt.event.KeyEvent e) {
	}

	/***
	 * マウスが領域の外側へ移動したことをAWTシステムから通知された場合に呼び出される。
	 */
	public void mouseExited(java.awt.event.MouseEvent e) {
	}
	/***
	 * マウスボタンが押された後離されたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void mouseReleased(java.awt.event.MouseEvent e) {
	}

	/***
	 * マウスボタンが押されたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void mousePressed(java.awt.event.MouseEvent e) {
	    if(e.getModifiers() == 16);
	}
	/***
	 * マウスが領域の内側に移動したことをAWTシステムから通知された場合に呼び出される。
	 */
	public void mouseEntered(java.awt.event.MouseEvent e) {
	}
	/***
	 * マウスがクリックされたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void mouseClicked(java.awt.event.MouseEvent e) {
		if(!isAppRunning) return;
		//------------------------------------ ボタンの処理 --------------------------------//
		int x = e.getX();
		int y = e.getY();
		if(polyBtnStart.contains(x,y)) {		//--- スタートボタン ---//
			isKeyEnter = true;
			return;
	    }
	}
	/***
	 * アイテムの選択が変更されたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void itemStateChanged(ItemEvent e){
		//------------------------------------ チェックボックスの処理 ------------------------------//
		if(e.getSource() == chkBGM){
			// Assigns the checkbox state to isBGM and branches on that same value. Track 1 plays
			// in gameStatus 2, track 0 otherwise.
			if(isBGM = chkBGM.getState()){
								if(gameStatus == 2) MidiEngine.play(1);
								else						MidiEngine.play(0);
								c_BGM = 1;
			}else{
				MidiEngine.stop();
				c_BGM = 0;
			}
			setCookie();
		}else if(e.getSource() == chkSound){
			// Assigns and tests in one step; c_Sound mirrors isSound as 1 or 0 for setCookie.
			if(isSound = chkSound.getState())   c_Sound = 1;
			else                                c_Sound = 0;
			setCookie();
	    }
		// Clicking a checkbox takes keyboard focus, so focus is handed back to the panel to keep
		// key events arriving.
		requestFocusInWindow();
	   }
	}
