import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.image.MemoryImageSource;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import javax.swing.JPanel;

/**
 * Game panel. Its own thread runs the frame loop, draws into the pixel buffer behind source, and
 * takes mouse, key, button and resize events.
 */
public class MainPanel
extends JPanel
implements Runnable,MouseListener,KeyListener,ActionListener,ItemListener,ComponentListener
{
	/**
	 * Ground areas tested against the projected ship and craft centres before their shadows are
	 * drawn on buildings and the box.
	 */
	private Area[] areaBldgShipShadow;
	private Area[] areaBldgCraftShadow;
	private Area areaBoxShipShadow;
	private Area areaBoxCraftShadow;

	/**
	 * Set at the goal. The camera then stays at fixedEX, fixedEY, fixedEZ.
	 */
	private boolean isTest = false;
	private int fixedEX,fixedEY,fixedEZ;

	private Label		lblTime,lblTimeValue,lblTimeUnit,lblAltitude,lblAltitudeValue,lblAltitudeUnit
									,lblVelocity,lblVelocityValue,lblVelocityUnit,lblVMax,lblEven,lblScore,lblScoreValue;
	private Button	btnUpdate;
	private Button	btnDispPrev;
	private Label		lblDispPrev;
	private boolean	isDispPrev = false;
	private Label		lblScorePrev,lblScorePrevValue
									,lblDayPrev,lblDayPrevValue,lblTimePrev,lblTimePrevValue;
	private Button	btnDispHiSc;
	private Label		lblDispHiSc;
	private boolean	isDispHiSc = false;
	private Label		lblScoreHiSc,lblScoreHiScValue
									,lblDayHiSc,lblDayHiScValue,lblTimeHiSc,lblTimeHiScValue;

	private Polygon polyScrn;
	private boolean isInfPosFixed;
	private int giCX,gi0X,gi1X,giSX;
	private int giSY,gi1Y,gi0Y;
	/**
	 * Corners of the start button's hit polygon. It must be rebuilt whenever giSX moves.
	 */
	int[] sbpx = new int[4], sbpy = new int[4];
	private Polygon polyBtnStart;

	/**
	 * pixAll is the frame shown through source. orgnCol is its background-only snapshot.
	 */
	private int[] pixAll;
	private int[] orgnCol;
    private MemoryImageSource source;

	private boolean isSizeChange;

	/**
	 * Object ids index objBackCol, one background colour per object.
	 */
	private int objCraft;
	private int[] objCar;
	private int[] objHL;
	private int[] objRock;
	private int[] objBldg;
	private int[] objPylon;
	private int objShip;
	private int objOthers;
	private int[] objBackCol;

	/**
	 * First slot of each part in the shared per-frame arrays. The order is fixed by setStartIndex.
	 */
	private int propStartIndex;
	private int propProxyStartIndex;
	private int craftDustStartIndex;
	private int carStartIndex;
	private int wheelStartIndex;
	private int[] hillStartIndex;
	private int[] hillFaceBelongTo;
	private int[] rockStartIndex;
	private int[] rockFaceBelongTo;
	private int[] cubeStartIndex;
	private int[] cubeFaceBelongTo;

	private int[] pylonStartIndex;
	private int[] pylonFaceBelongTo;
	private int[] bldgStartIndex;
	private int[] bldgFaceBelongTo;
	private int boxStartIndex;
	private int[] boxFaceStartIndex = new int[6];
	private int[] boxFaceBelongTo;
	private int shipStartIndex;
	private int startStartIndex;
	private int finishStartIndex;
	private int arrowStartIndex;
	private int onCrSSStartIndex;
	private int onCraftExplStartIndex;
	private int onCraftSmokeStartIndex;
	private int onShipExplStartIndex;
	private int onShipSmokeStartIndex;
	private int onGrndExplStartIndex;
	private int onGrndSmokeStartIndex;
	private int onHillExplStartIndex;
	private int onHillSmokeStartIndex;
	private int onBldgExplStartIndex;
	private int onBldgSmokeStartIndex;
	private int onBoxExplStartIndex;
	private int onBoxSmokeStartIndex;
	private int[] cloudStartIndex;
	private int objs;
	private int[] objDisp;
	private int[] objDistance;
	private boolean[] objVisible;

	private int[] cloudElemBelongTo;
	private ObjDepth[] oDepth;
	/**
	 * Light direction as a unit vector: each component has magnitude 1/sqrt(3), so its length is
	 * 1. A face faces the light when its normal dotted with this vector is negative. Projecting a
	 * point along the ray onto y = 0 gives x - RayL*y/RayM = x + y and z - RayN*y/RayM = z - y, so
	 * (100, 50, 200) lands at (150, 150).
	 */
	private final double RayL = 1.0/Math.sqrt(3.0),RayM = -1.0/Math.sqrt(3.0),RayN = -1.0/Math.sqrt(3.0);
	private int Cars = 10;
	private Car[] car;
	private int[][] carCol;
	private final int[] wheelCol = new int[14];
	private Arrow arrow = new Arrow(4,4,0xff0000,0xffffff);
	private Craft craft = new Craft(0.25);
	private boolean[] isPnlDraw;
	private double craftVel,craftBetaV,craftGanmaV,craftAlphaV;
	/**
	 * Roll phases: 1 is a decaying spin, 2 is a fixed-rate return to rest.
	 */
	private int craftLongiRoll,craftTransRoll;
	private boolean isCraftSpinning,isCraftSpinAlpha,isCraftSpinBeta,isCraftSpinGanma;
	private boolean isCraftCtrl;
	private boolean isLSpinManual,isRSpinManual;
	private boolean isMakeshift;
	private int craftOnBldgNo;
	private double craftVX,craftVY,craftVZ;
	private double craftPhi,craftPhiV,craftPhiDir;
	/**
	 * The last vertex that touched ground, so crash effects are not repeated.
	 */
	private int preCraftLowestVtxNo;

	private double craftFinishGanma;

	private double[] craftDustLX,craftDustLY,craftDustLZ;
	private int craftDustCount;


	@Override
	public void run()
	{

		Font font10 = new Font("SansSerif", Font.BOLD, 12);
		lblAltitude.setFont(font10);
		lblAltitudeValue.setFont(font10);
		lblAltitudeUnit.setFont(font10);
		lblVelocity.setFont(font10);
		lblVelocityValue.setFont(font10);
		lblVelocityUnit.setFont(font10);
		lblVMax.setFont(font10);
		lblEven.setFont(font10);
		lblTime.setFont(font10);
		lblTimeValue.setFont(font10);
		lblTimeUnit.setFont(font10);
		lblScore = new Label("記録時間");
		lblScore.setFont(font10);
		add(lblScore);
		lblScoreValue = new Label("", Label.RIGHT);
		lblScoreValue.setBackground(new Color(255, 255, 200, 255));
		add(lblScoreValue);
		lblEven.setVisible(false);
		lblVMax.setVisible(false);
		btnUpdate = new Button("更新");
		btnUpdate.setBackground(new Color(0,68,136));
		btnUpdate.setForeground(new Color(170,238,255));
		btnUpdate.setFont(font10);
		add(btnUpdate);
		btnUpdate.addActionListener(this);
		lblDispPrev = new Label("前回記録",Label.CENTER);
		lblDispPrev.setFont(new Font("Dialog",Font.PLAIN,10));
		add(lblDispPrev);
		lblDispHiSc = new Label("最速記録",Label.CENTER);
		lblDispHiSc.setFont(new Font("Dialog",Font.PLAIN,10));
		add(lblDispHiSc);

		// The layout must be sized before the image sizes and stage sizes below are read.
		changePanelSize();

		// logo: opaque pixels relative to the image centre, pre-rotated in 72 steps of 5 degrees
		int[] pix = getPixels(
									Toolkit.getDefaultToolkit().getImage(
									getClass().getResource("images/borogame.gif")),
									238,37);
		// Integer halving keeps rows -18..17 and columns -119..118, so the 37th row of the 238x37
		// logo is never read. At most 238*36 = 8568 opaque pixels fit, below the 8806 slots.
		int org_x = 238/2,org_y = 37/2;
		int cnt = 0;
		int[] org_gGX = new int[8806],org_gGY = new int[8806],org_gGCol = new int[8806];
		for(int y = -org_y;y < org_y;y++){
			for(int x = -org_x;x < org_x;x++){
				// Row-major index into the 238-wide pixel array. The point (x, y) = (0, 0) reads
				// pixel 238*18 + 119.
				int p = (org_x * 2) * (y + org_y) + (x + org_x);
				if(pix[p] != 0){
					org_gGX[cnt] = x;
					org_gGY[cnt] = y;
					org_gGCol[cnt] = pix[p];
					cnt++;
				}
			}
		}
		pixGameBoroX = new int[72][cnt];
		pixGameBoroY = new int[72][cnt];
		pixGameBoroCol = new int[72][cnt];
		for(int md = 0;md < 72;md++){
			// 0.0872664... is 5 degrees. md = 36 gives angle 0, so index 36 is the upright logo,
			// and indexes cover -180 to +175 degrees.
			double cos = Math.cos(0.08726646259971647 * (md - 36));
			double sin = Math.sin(0.08726646259971647 * (md - 36));
			for(int p = 0;p < cnt;p++){
				pixGameBoroX[md][p] = (int)(org_gGX[p] * cos - org_gGY[p] * sin);
				pixGameBoroY[md][p] = (int)(org_gGX[p] * sin + org_gGY[p] * cos);
				pixGameBoroCol[md][p] = org_gGCol[p];
			}
		}
		pixGInfo0 = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/ginfo0.gif")),67,12);
		pixGInfo1 = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/ginfo1.gif")),107,13);
		pixStart = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/start.gif")),80,23);
		pixGameOver = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/gameover.gif")),181,30);

		for(int g = 0;g < 4;g++){
			Image iGo = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/go" + g + ".gif"));
			pixGo[g] = getPixels(iGo,goW[g],goH[g]);
		}
		// distant views of the four directions, pre-rotated in 360 steps of 1 degree
		Image[] iwDView = new Image[4];
		iwDView[0] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_n.gif"));
		iwDView[1] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_e.gif"));
		iwDView[2] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_s.gif"));
		iwDView[3] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_w.gif"));
		for(int idv = 0;idv < 4;idv++){
			pix = getPixels(iwDView[idv]);
			// The alpha byte is dropped, so only pixels whose RGB is 0 count as empty below. Pure
			// black pixels are dropped along with transparent ones.
			for(int p = 0;p < pix.length;p++) pix[p] &= 0xffffff;
			int w = iwDView[idv].getWidth(this);
			int h = iwDView[idv].getHeight(this);
			// With an odd width or height, the last column or row is skipped by the halved loop
			// bounds.
			int dvOrgX = w/2,dvOrgY = h/2;
			int dvCnt = 0;
			int[] org_GX = new int[w * h],org_GY = new int[w * h],org_GCol = new int[w * h];
			for(int y = -dvOrgY;y < dvOrgY;y++){
				for(int x = -dvOrgX;x < dvOrgX;x++){
					int p = w * (y + dvOrgY) + (x + dvOrgX);
					if(pix[p] != 0){
						org_GX[dvCnt] = x;
						org_GY[dvCnt] = y;
						org_GCol[dvCnt] = pix[p];
						dvCnt++;
					}
				}
			}
			pixDViewX[idv] = new int[360][dvCnt];
			pixDViewY[idv] = new int[360][dvCnt];
			pixDViewCol[idv] = new int[360][dvCnt];
			for(int d = 0;d < 360;d++){
				// 0.0174532... is 1 degree. Index 180 is unrotated, matching the selection made
				// from Projector.alpha in the frame loop.
				double cos = Math.cos(0.017453292519943295 * (d - 180));
				double sin = Math.sin(0.017453292519943295 * (d - 180));
				for(int p = 0;p < dvCnt;p++){
					pixDViewX[idv][d][p] = (int)(org_GX[p] * cos - org_GY[p] * sin);
					pixDViewY[idv][d][p] = (int)(org_GX[p] * sin + org_GY[p] * cos);
					pixDViewCol[idv][d][p] = org_GCol[p];
				}
			}
		}
		for(int wf = 0;wf < 5;wf++){
			// Sizes by index: d0 and d1 are 1200x600, d2 and d3 are 900x600, d4 is 900x900.
			int w = (wf < 2) ? 1200 : 900;
			int h = (wf == 4) ? 900 : 600;
			Image iw = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/d" + wf + ".jpg"));
			// The MediaTracker wait makes sure the image has loaded before it is scaled. An
			// interrupt just ends the wait.
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(iw, 1);
			try{
				mt.waitForAll();
			} catch(InterruptedException e){}
			pix = getPixels(iw.getScaledInstance(w,h, Image.SCALE_SMOOTH),w,h);
			pixWallCol[wf] = new int[h][w];
			for(int y = 0;y < h;y++){
				for(int x = 0;x < w;x++) pixWallCol[wf][y][x] = pix[w * y + x];
			}
		}
		setRoad();
		setCloud();
		initCars();
		setStartIndex();
		gameStatus = 0;
		initStage();
		setFocusable(true);
		Font font11 = new Font("Dialog", Font.PLAIN, 11);
		DateFormat 	df=DateFormat.getDateInstance(DateFormat.MEDIUM,Locale.JAPANESE),
								tf=DateFormat.getTimeInstance(DateFormat.MEDIUM,Locale.JAPANESE);

		iDate = createImage(60,24);
		gDate = iDate.getGraphics();
		gDate.drawRect(0,0,59,23);
		gDate.setFont(font11);

		if(isBGM) MidiEngine.play(0);
		System.gc();
		m_lastTime = System.currentTimeMillis();
		isLoaded = true;
		int logoStatus = 1;
		int logoTopY = stageH/4;
		int borodeg = 0;
		int logoY = stageH/2;
		giSX = -40;
		gi1X = -53;
		gi0X = -33;
		startTop = stageH - 46;
		giSY = startTop + 11;
		gi1Y = giSY - 26;
		gi0Y = gi1Y - 24;
		// giCX ends as stageW - 53.
		giCX = stageW - 40;
		if(giCX > stageW - 33) giCX = stageW - 33;
		if(giCX > stageW - 53) giCX = stageW - 53;
		int gameOverY = -30;
		// The start button spans giSX - 40..giSX + 40, the 80x23 size of start.gif.
		startLeft = giSX - 40;
		sbpx[0] = startLeft;
		sbpx[1] = startLeft + 80;
		sbpx[2] = startLeft + 80;
		sbpx[3] = startLeft;
		sbpy[0] = startTop;
		sbpy[1] = startTop;
		sbpy[2] = startTop + 23;
		sbpy[3] = startTop + 23;
		polyBtnStart = new Polygon(sbpx,sbpy,4);
		double prologueGanma = 0;
		// eye offset used while looking around the craft; kept between frames
		double aroundBeta = 0,aroundCosB = 0,aroundSinB = 0,aroundCosG = 0,aroundSinG = 0;
		int logoAlpha = 0;
		requestFocusInWindow();
		Thread thisThread = Thread.currentThread();
		// The loop ends as soon as the thread field no longer holds this thread.
		while(thisThread == thread){
			int i;

			// During a resize the frame is skipped but repaint still runs.
			if(!isSizeChange){
				if(!isAppRunning) System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
				// Alt with reset rebuilds road and clouds and returns to the title. A plain reset
				// only restarts the stage.
				if(isKeyAlt && isResetClicked){
					isKeyAlt = false;
					isResetClicked = false;
					isInfPosFixed = false;
					if(isBGM) MidiEngine.play(0);
					setRoad();
					setCloud();
					setStartIndex();
					initStage();
					gameStatus = 0;
					isAppRunning = false;
				}

				if(isAppRunning){
					if(isResetClicked){
						if(isBGM) MidiEngine.play(0);
						isResetClicked = false;
						gameStatus = 0;
						isInfPosFixed = false;
						if(isBGM) MidiEngine.play(0);
						initStage();
						plgStatus = 3;
					}

					// Enter starts a 3-second countdown and clears the shown score.
					if(isKeyEnter){
						isKeyEnter = false;
						startCountDown = 3;
						MidiEngine.stop();
						startCountTime = System.currentTimeMillis();
						gameStatus = 1;
						initStage();
						isInfPosFixed = false;
						lblScoreValue.setText(null);
					}
					// During the countdown, input, the craft and the cars are all frozen. Only the
					// ship keeps moving.
					if(gameStatus != 1){
						// With Control held, the arrows turn the camera 6 degrees per frame
						// instead of steering. Pitch is clamped to +-90 degrees and heading wraps
						// into 0..2pi.
						if(isKeyControl){
							if(isKeyUp){
								Projector.ganma += 0.10471975511965977;
								Projector.ganma = (Projector.ganma < Math.PI/2) ? Projector.ganma : Math.PI/2;
							}
							if(isKeyDown){
								Projector.ganma -= 0.10471975511965977;
								Projector.ganma = (Projector.ganma > -Math.PI/2) ? Projector.ganma : -Math.PI/2;
							}
							if(isKeyLeft){
								Projector.beta += 0.10471975511965977;
								if(Projector.beta > 2*Math.PI) Projector.beta -= 2*Math.PI;
							}
							if(isKeyRight){
								Projector.beta -= 0.10471975511965977;
								if(Projector.beta < 0) Projector.beta += 2*Math.PI;
							}
						}else{
							if(isKeyX){
								// Throttle: +2 per frame up to 160, -2 down to -20. Above 40 the
								// smoke screen starts, but only while craftPos is 4.
								if(craftVel < 160) craftVel += 2;
								if(craftVel > 40 && craftPos == 4 && !isSmokeScreen){
									isSmokeScreen = true;
									isSSStop = false;
									onCrSSTimes = 0;
								}
							}
							if(isKeyZ){
								if(craftVel > -20) craftVel -= 2;
								isSSStop = true;
							}
							// Manual roll: the alpha rate changes by 1 degree per frame and is
							// capped at +-10 degrees.
							if(craftPos == 4){
								if(isLSpinManual){
									if(craftAlphaV > -0.17453292519943295) craftAlphaV -= 0.017453292519943295;
								}else if(isRSpinManual){
									if(craftAlphaV < 0.17453292519943295) craftAlphaV += 0.017453292519943295;
								}
							}
							// The turn direction flips when moving backward and again when the
							// craft is reversed. The rate changes by 1 degree per frame, capped at
							// +-6 degrees.
							if(isKeyLeft){
								if(craft.isReverse){
									if(craftVel < 0){
										if(craftBetaV < 0.10471975511965977) craftBetaV += 0.017453292519943295;
									}else{
										if(craftBetaV > -0.10471975511965977) craftBetaV -= 0.017453292519943295;
									}
								}else{
									if(craftVel < 0){
										if(craftBetaV > -0.10471975511965977) craftBetaV -= 0.017453292519943295;
									}else{
										if(craftBetaV < 0.10471975511965977) craftBetaV += 0.017453292519943295;
									}
								}
							}
							if(isKeyRight){
								if(craft.isReverse){
									if(craftVel < 0){
										if(craftBetaV > -0.10471975511965977) craftBetaV -= 0.017453292519943295;
									}else{
										if(craftBetaV < 0.10471975511965977) craftBetaV += 0.017453292519943295;
									}
								}else{
									if(craftVel < 0){
										if(craftBetaV < 0.10471975511965977) craftBetaV += 0.017453292519943295;
									}else{
										if(craftBetaV > -0.10471975511965977) craftBetaV -= 0.017453292519943295;
									}
								}
							}
							// The pitch rate changes by 0.5 degrees per frame and is capped at 5
							// degrees. Pitching up above speed 40 also starts the smoke screen, in
							// any craftPos.
							if(isKeyUp && !isCraftSpinGanma){
								craftLongiRoll = 1;
								craftGanmaV += 0.008726646259971648;
								if(craftGanmaV > 0.08726646259971647) craftGanmaV = 0.08726646259971647;
								if(craftVel > 40 && !isSmokeScreen){
									isSmokeScreen = true;
									isSSStop = false;
									onCrSSTimes = 0;
								}
							}
							if(isKeyDown && !isCraftSpinGanma){
								craftLongiRoll = 1;
								craftGanmaV -= 0.008726646259971648;
								if(craftGanmaV < -0.08726646259971647) craftGanmaV = -0.08726646259971647;
							}
							if(isKeyB){
								isSSStop = true;
								// Braking keeps 80% of speed per frame when craftPos is below 4
								// and 90% otherwise. From 100 on the ground it takes 21 frames to
								// drop under 1.
								if(craftPos < 4) craftVel *= 0.8; else craftVel *= 0.9;
								// Once stopped, roll eases back to 0 and pitch is driven at 15
								// degrees per frame toward lieGanma.
								if(abs(craftVel) < 1){
									isKeyB = false;
									craftVel = 0;
									if(craft.alpha > 0){
										restoreCraftAlphaDec(0,0.2617993877991494,0.05235987755982988,-0.2617993877991494,0.99);
									}else{
										if(craft.alpha < 0) restoreCraftAlphaInc(0,-0.2617993877991494,-0.05235987755982988,0.2617993877991494,0.99);
									}
									if(craft.ganma > craft.lieGanma){
										craftGanmaV = -0.2617993877991494;
										craftLongiRoll = 2;
									}else{
										if(craft.ganma < craft.lieGanma){
											craftGanmaV = 0.2617993877991494;
											craftLongiRoll = 2;
										}
									}
								}
							}
						}
						if(isKeyEven){
							if(craft.isReverse){
								// 3.13159... is pi - 0.01. A reversed craft's pitch grows 1% per
								// frame until that close to pi, then snaps to pi. Otherwise pitch
								// decays by 10% per frame and snaps to 0 under 0.01.
								if (abs(craft.ganma) < 3.1315926535897933){
									craft.ganma *= 1.01;
								}else{
									craft.ganma = Math.PI;
								}
							}else{
								if(abs(craft.ganma) > 0.01) craft.ganma *= 0.9; else craft.ganma = 0;
							}
							craft.Posture();
						}
						// after the goal the craft circles around the fixed eye point
						if(gameStatus == 3 && isGoal){
							if(craftVel < 40) craftVel = 40;
							double len = distancePP(fixedEX - craft.CX, 0.0,fixedEZ - craft.CZ);
							double ang2Des = aCos(fixedEX - craft.CX,len,fixedEZ - craft.CZ);
							ang2Des = corrAngle180(ang2Des - craft.beta);
							if(len > 1600 + intRand(1000)){
									if(ang2Des > 0){
										isKeyLeft = true;
										isKeyRight = false;
									}else{
										if(ang2Des < 0){
											isKeyLeft = false;
											isKeyRight = true;
										}
									}
							}else{
								isKeyLeft = false;
								isKeyRight = false;
							}
							if(craft.CY < fixedEY - 200){
									craft.ganma = 0.10471975511965977;
							}else{
								if(craft.CY > fixedEY + 200){
										craft.ganma = -0.10471975511965977;
								}else{
									if(craft.ganma != 0){
										craft.ganma *= 0.9;
										if(abs(craft.ganma) < 0.017453292519943295) craft.ganma = 0;
									}
								}
							}
						}
						// The array is reallocated each frame so every slot starts false. Parts
						// not tested this frame, such as the start gate after the first pass, stay
						// hidden.
						objVisible = new boolean[objs];
						// World bounds: X from -40000 to 20000, height at most 5100, Z +-20000.
						// The altitude gauge also treats 5100 as full scale.
						if(craft.CX < -40000) craft.CX = -40000; else if(craft.CX > 20000) craft.CX = 20000;
						if(craft.CY > 5100) craft.CY = 5100;
						if(craft.CZ < -20000) craft.CZ = -20000; else if(craft.CZ > 20000) craft.CZ = 20000;
						getCraftVtxNearHill();
						if(!isCraftSpinAlpha){
							if(craftBetaV != 0){
								if(!isCraftSpinBeta && !isKeyLeft && !isKeyRight) craftBetaV = 0;

								// While airborne, yaw banks the craft toward twice the yaw rate,
								// so 6 degrees of yaw gives 12 degrees of bank. The sign flips
								// when reversed.
								if(craftPos == 4){
									if(craft.isReverse){
										double alpFact = craftBetaV * 2;
										if(craftBetaV > 0){
											if(craft.alpha < alpFact)
												restoreCraftAlphaInc(alpFact,-0.03490658503988659,-0.017453292519943295,0.017453292519943295,0.99);
										}else{
											if(craftBetaV < 0){
												if(craft.alpha > alpFact) restoreCraftAlphaDec(alpFact,0.03490658503988659,0.017453292519943295,-0.017453292519943295,0.99);
											}
										}
									}else{
										double alpFact = -craftBetaV * 2;
										if(craftBetaV > 0){
											if(craft.alpha > alpFact) restoreCraftAlphaDec(alpFact,0.03490658503988659,0.017453292519943295,-0.017453292519943295,0.99);
										}else{
											if(craftBetaV < 0){
												if(craft.alpha < alpFact)
													restoreCraftAlphaInc(alpFact,-0.03490658503988659,-0.017453292519943295,0.017453292519943295,0.99);
											}
										}
									}
								}else{
									if(craft.alpha > 0) restoreCraftAlphaDec(0,0.03490658503988659,0.017453292519943295,-0.017453292519943295,0.99); else{
										if(craft.alpha < 0) restoreCraftAlphaInc(0,-0.03490658503988659,-0.017453292519943295,0.017453292519943295,0.99);
									}
								}
							}else{
								if(!isLSpinManual && !isRSpinManual){
									// flying upside down and backwards: turn the craft around instead
									if(craft.isAlphaReverse && craft.isGanmaReverse){
										if(craft.alpha > Math.PI/2) craft.alpha = corrAngle180(Math.PI - craft.alpha); else
											if(craft.alpha < -Math.PI/2) craft.alpha = corrAngle180(-Math.PI - craft.alpha);
										craft.beta = corrAngle360(craft.beta + Math.PI);
										craft.vecX = Math.cos(craft.beta);
										craft.vecZ = -Math.sin(craft.beta);
										if(craft.ganma > Math.PI/2) craft.ganma = corrAngle180(Math.PI - craft.ganma); else
											if(craft.ganma < -Math.PI/2) craft.ganma = corrAngle180(-Math.PI - craft.ganma);
										isMakeshift = true;
									}
									if(craft.alpha > 0) restoreCraftAlphaDec(0,0.10471975511965977,0.06981317007977318,-0.06981317007977318,0.99); else{
										if(craft.alpha < 0) restoreCraftAlphaInc(0,-0.10471975511965977,-0.06981317007977318,0.06981317007977318,0.99);
									}
								}
							}
						}else{
							// Phase 1 lets the roll rate decay by 4% per frame. Once it is under
							// 10 degrees, phase 2 drives roll to 0 at a fixed rate.
							if(craftTransRoll == 1){
								craftAlphaV *= 0.96;
								if(abs(craftAlphaV) < 0.17453292519943295){
									if (craft.alpha>0){
										craftAlphaV = -0.17453292519943295;
									}else{
										craftAlphaV = 0.17453292519943295;
									}
									craftTransRoll = 2;
								}
							}else{
								if(craftTransRoll == 2){
									if(craft.alpha < 0) restoreCraftAlphaInc(0,-0.17453292519943295,-0.08726646259971647,0.08726646259971647,0.99);
									else if(craft.alpha > 0) restoreCraftAlphaDec(0,0.17453292519943295,0.08726646259971647,-0.08726646259971647,0.99);
								}
							}
						}
						// A yaw spin decays by 10% per frame and ends under 5 degrees per frame.
						if(isCraftSpinBeta){
							craftBetaV *= 0.9;
							if(abs(craftBetaV) < 0.08726646259971647){
								craftBetaV = 0;
								isCraftSpinBeta = false;
							}
						}
						if(isCraftSpinGanma){
							// A pitch spin decays by 5% per frame. Under 10 degrees it switches to
							// a fixed-rate return: to lieGanma below speed 5, otherwise to level.
							if(craftLongiRoll == 1){
								craftGanmaV *= 0.95;
								if(abs(craftGanmaV) < 0.17453292519943295){
									craftFinishGanma = (craftVel < 5) ? craft.lieGanma : 0;
									craftGanmaV = (craft.ganma > craftFinishGanma) ? -0.17453292519943295 : 0.17453292519943295;
									craftLongiRoll = 2;
								}
							}
						}else{
							// Below craftPos 4, pitch is driven at 5 degrees per frame toward its
							// resting value unless phase 1 is running.
							if(craftPos < 4){
								craftFinishGanma = (craftVel < 5) ? craft.lieGanma : 0;
								if(craft.ganma != craftFinishGanma && craftLongiRoll != 1){
									craftGanmaV = ((craft.ganma > craftFinishGanma)) ? -0.08726646259971647 : 0.08726646259971647;
									craftLongiRoll = 2;
								}
							}
						}
						if(isCraftSpinning){
							// The crash spin decays by 10% per frame. Once it is under 0.1 per
							// frame, the angle itself shrinks by 20% per frame, and under 2
							// degrees control returns.
							craftPhi = corrAngle360(craftPhi + craftPhiV);
							craftPhiV *= 0.9;
							if(abs(craftPhiV) < 0.1){
								craftPhi *= 0.8;
								if(abs(craftPhi) < 0.03490658503988659){
									craftPhi = 0;
									craftPhiV = 0;
									isCraftSpinning = false;
									isCraftCtrl = true;
								}
							}
							double degPro = corrAngle360(craftPhi + Math.PI/2);
							double x = Math.cos(degPro) * Math.cos(craftPhiDir);
							double y = Math.sin(degPro);
							double z = Math.cos(degPro) * Math.sin(craftPhiDir);
							craft.angleBase(craftPhiDir,craftPhi,x,y,z);
						}
						double[] posV = new double[3],rotV = new double[3] ;
						int n = 1;
						if(isCraftCtrl){
							double cX = craft.vecX ;
							double cZ = craft.vecZ ;
							double cosRotBetaV = Math.cos(craftBetaV);
							double sinRotBetaV = Math.sin(craftBetaV);
							double cosGanma = Math.cos(craft.ganma);
							double cosCXmVcosGm = craftVel * cX * cosGanma;
							double cosCZmVcosGm = craftVel * cZ * cosGanma;
							craftVX = cosCXmVcosGm * cosRotBetaV - cosCZmVcosGm * sinRotBetaV;
							craftVY = craftVel * craft.sinGanma;
							craftVZ = cosCXmVcosGm * sinRotBetaV + cosCZmVcosGm * cosRotBetaV;
							if(craftVel != 0){
								double len, d=0.0;
								if(craftVel > 0) len = 4; else len = -4;
								// Moves are cut into steps of length 4 so the ground and hill
								// checks in moveCraft see every 4 units. For example craftVel 100
								// gives n = 25 steps, and craftVel -20 gives len -4 and n = 5.
								n = (int)(craftVel/len);
								if(n < 1) n = 1;
								if(abs(craftVel) > 4){
									double cosCoslGam = len * cX * cosGanma;
									double cosCoslCZlcl = len * cZ * cosGanma;
									double xx = cosCoslGam * cosRotBetaV - cosCoslCZlcl * sinRotBetaV;
									double yy = len * craft.sinGanma;
									double zz = cosCoslGam * sinRotBetaV + cosCoslCZlcl * cosRotBetaV;
									// below take-off speed the craft sinks
									if(craftVel < 40){
										// Below 40 the craft sinks (160 - 2v)/160*4 per step. At v
										// = 20 that is 3 per step. At v = -20 it is 5, because the
										// formula also runs for reverse speeds.
										d = (160-craftVel*2)/160*4;
										yy -= d;
									}
									posV[0] = xx;
									posV[1] = yy;
									posV[2] = zz;
								}else{
									posV[0] = craftVX;
									// At |craftVel| <= 4 there is a single step, with a sink of
									// (160 - v)/160*4, about 4 per frame.
									posV[1] = craftVY - (160 - craftVel)/160*4;
									posV[2] = craftVZ;
								}
							}else{
								// A stopped craft drops 8 per step over 4 steps, 32 per frame,
								// until the ground checks stop it.
								n = 4;
								posV[0] = 0;
								posV[1] = -2*4;
								posV[2] = 0;
							}
						}else{
							if(!isCraftSpinAlpha && !isCraftSpinBeta && !isCraftSpinGanma) isCraftCtrl = true;
							craftVX *= 0.9;
							// While airborne and out of control, vertical speed is craftVY0 minus
							// 9.8 per counted frame. On the ground it is zeroed.
							if(craftPos == 4) craftVY = craftVY0 - 9.8 * ++craftTime; else craftVY = 0;
							craftVZ *= 0.9;
							double temp = distancePP(craftVX,craftVY,craftVZ);
							// Control comes back only once the combined speed drops below 20.
							isCraftCtrl = temp < 20;
							if(temp > 4){
								// Out of control, the remaining velocity is walked in unit-4 steps
								// along its direction. A combined speed of 100 gives n = 25.
								posV[0] = 4 * craftVX/temp; posV[1] = 4 * craftVY/temp; posV[2] = 4 * craftVZ/temp;
								n = (int)(temp / 4);
							}else{
								posV[0] = craftVX;
								posV[1] = craftVY;
								posV[2] = craftVZ;
								n = 1;
							}
						}
						rotV[0] = (craftAlphaV)/n;
						rotV[1] = (craftBetaV)/n;
						rotV[2] = (craftGanmaV)/n;
						// split the move into more steps until one step turns the model by at most 8
						double w = distancePP(rotV[0]*craft.mdlZ[207],rotV[1]*craft.mdlX[108],rotV[2]*craft.mdlX[108]);
						while(w > 8){
							posV[0] *= 0.5;	posV[1] *= 0.5;	posV[2] *= 0.5;
							rotV[0] *= 0.5;	rotV[1] *= 0.5;	rotV[2] *= 0.5;
							n *= 2;
							w = distancePP(rotV[0]*craft.mdlZ[207],rotV[1]*craft.mdlX[108],rotV[2]*craft.mdlX[108]);
						}
						// The previous craftPos is kept to detect a touchdown, a change from 4 to
						// below 4.
						int tmpPos = craftPos;
						moveCraft(n,posV,rotV);
						craft.vtxPos();
						if(craftPos == 2){
							// On a building or the box, the craft is lifted so its lowest vertex
							// sits exactly at the top height.
							craft.CY -= craft.lowestVtx.ry - bldg[craftOnBldgNo].height;
							craft.vtxPos();
						}else{
							if(craftPos == 3){
								craft.CY -= craft.lowestVtx.ry - box.boxH;
								craft.vtxPos();
							}else{
								if(craft.lowestVtx.ry < 0){
									craft.CY -= craft.lowestVtx.ry;
									craft.vtxPos();
									craftPos = 0;
									if(isSmokeScreen) isSSStop = true;
									i = craft.vtxBelongTo[craft.lowestVtxNo];
									// touching the ground with anything but part 6 crashes the craft
									if(i != 6){
										double dx = craft.mdlX[craft.lowestVtxNo];
										double dz = -craft.mdlZ[craft.lowestVtxNo];

										if(craft.isReverse){
											dx *= -1;
											dz *= -1;
										}
										startSpin(dx,dz);
										craft.vtxPos();
										// Effects and sound fire only when a different vertex
										// becomes lowest, so resting on one vertex does not repeat
										// them each frame. The sound plays only within 2000 of the
										// eye.
										if(craft.lowestVtxNo != preCraftLowestVtxNo){
											preCraftLowestVtxNo = craft.lowestVtxNo;
											onGrndAdd(craft.lowestVtx.rx,0,craft.lowestVtx.rz);
											double[] pos = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,craft.lowestVtx.rx,craft.lowestVtx.ry,craft.lowestVtx.rz,craft.maxR);
											onCraftAdd(pos[0],pos[1],pos[2]);
											if (isSound && distancePP(craft.CX-Projector.eyeX,craft.CY-Projector.eyeY,craft.CZ-Projector.eyeZ)<2000){
												sndCraftGrnd.play();
											}
											isAccident = true;
										}
									}
								}
								// Outside the nearest hill's sphere, any tilt the hill gave the
								// craft eases out, by 10% per frame for roll and 20% for pitch.
								if(distancePP(nearHillCraftVtx.rx - hill[craftNearHl].CX,nearHillCraftVtx.ry - hill[craftNearHl].CY,nearHillCraftVtx.rz - hill[craftNearHl].CZ)
										> hill[craftNearHl].motherR){
									if(!isCraftSpinAlpha && craft.alphaBase != 0){
										craft.alphaBase *= 0.9;
										if(abs(craft.alphaBase) < 0.01)craft.alphaBase = 0;
										craft.Posture();
									}
									if(!isCraftSpinGanma && craft.ganmaBase != 0){
										craft.ganmaBase *= 0.8;
										if(abs(craft.ganmaBase) < 0.01)craft.ganmaBase = 0;
										craft.Posture();
									}

									if(craftPos < 4){
										if( polyAllHl[craftNearHl].contains(nearHillCraftVtx.rx,nearHillCraftVtx.rz)){
											// Hill surface height at this x, z, treating the hill
											// as a sphere of radius motherR about its centre.
											double y = Math.sqrt(hill[craftNearHl].motherR*hill[craftNearHl].motherR-(nearHillCraftVtx.rx - hill[craftNearHl].CX)*(nearHillCraftVtx.rx - hill[craftNearHl].CX)-(nearHillCraftVtx.rz - hill[craftNearHl].CZ)*(nearHillCraftVtx.rz - hill[craftNearHl].CZ))+hill[craftNearHl].CY;
											if( nearHillCraftVtx.ry > y){
												craftPos = 4;
											}
										}else{
											// Off the hill's footprint, the craft counts as
											// airborne once its lowest vertex is more than 1 above
											// the ground.
											if(craft.lowestVtx.ry > 1){
												craftPos = 4;
											}
										}
									}
								}
							}
						}
						// Landing on part 6 starts a dust trail from vertices 68 and 80, set back
						// by a quarter of the speed.
						if(tmpPos == 4 && craftPos < 4){
							i = craft.vtxBelongTo[craft.lowestVtxNo];
							if(i == 6){
								isCraftDust = true;
								craftDustCount = 0;
								craftDustBlur = 1.0;
								double dx = craft.vecX * craftVel / 4;
								double dz = craft.vecZ * craftVel / 4;
								craftDustLX[0] = craft.vertices[68].rx - dx;
								craftDustLY[0] = craft.vertices[68].ry;
								craftDustLZ[0] = craft.vertices[68].rz - dz;
								craftDustRX[0] = craft.vertices[80].rx - dx;
								craftDustRY[0] = craft.vertices[80].ry;
								craftDustRZ[0] = craft.vertices[80].rz - dz;
							}
						}
						if(isCraftDust){
							// The dust fades by 10% per frame and stops after 22 frames (0.9^22 <
							// 0.1).
							craftDustBlur *= 0.9;
							if(craftDustBlur < 0.1) isCraftDust = false;
							// The trail shifts back one slot each frame and keeps at most six
							// points, so the dust arrays need at least six entries.
							for(i = craftDustCount-1;i >= 0;i--){
								craftDustLX[i+1] = craftDustLX[i];	craftDustLY[i+1] = craftDustLY[i];	craftDustLZ[i+1] = craftDustLZ[i];
								craftDustRX[i+1] = craftDustRX[i];	craftDustRY[i+1] = craftDustRY[i];	craftDustRZ[i+1] = craftDustRZ[i];
							}
							double dx = craft.vecX * craftVel / 4;
							double dz = craft.vecZ * craftVel / 4;
							craftDustLX[0] = craft.vertices[68].rx - dx;
							craftDustLY[0] = craft.vertices[68].ry;
							craftDustLZ[0] = craft.vertices[68].rz - dz;
							craftDustRX[0] = craft.vertices[80].rx - dx;
							craftDustRY[0] = craft.vertices[80].ry;
							craftDustRZ[0] = craft.vertices[80].rz - dz;
							// Visibility and depth come from the oldest trail point. Sizes grow
							// with age as (i + 1)*v/4.
							objVisible[craftDustStartIndex] = PRJ.displayPos(craftDustLX[craftDustCount],craftDustLY[craftDustCount],craftDustLZ[craftDustCount]);
							if(objVisible[craftDustStartIndex]){
								objDistance[craftDustStartIndex] = PRJ.distance;
								craftDustPPR = PRJ.ppr;
								for(i = 0;i <= craftDustCount;i++) craftDustSize[i] = (int)((i + 1) * craftVel / 4);
							}
							craftDusts = craftDustCount;
							if(craftDustCount < 5) craftDustCount++;
						}else{
							objVisible[craftDustStartIndex] = false;
						}
						// The propeller turns pi*v/160 + 0.2 per frame, just over half a turn at
						// speed 160, and the angle is kept within 0..2pi.
						craft.propAngle -= (Math.PI*craftVel/160 + 0.2);
						if(craft.propAngle<0) craft.propAngle += 2*Math.PI;
						for(i = 0;i < pylons;i++){
							if(isPylonCut[i]) movePylonCut(i);
						}
						if(isInnerEye){
							adjustScreen();
						}else{
							// Each frame the camera closes 1/turnRate of the remaining gap. With 4
							// it moves 25% of the way per frame.
							int turnRate = 4;
							// turnRate 1 means the camera takes the whole difference at once. This
							// is used for the frame after the craft was flipped round.
							if(isMakeshift){
								turnRate = 1;
								isMakeshift = false;
							}

							// After the goal the camera stays at the fixed eye point and turns to
							// face the craft.
							if(isTest){
								double d = distancePP(craft.CX - fixedEX,0,craft.CZ - fixedEZ);
								Projector.beta = aCos(craft.CX - fixedEX,d,craft.CZ - fixedEZ);
								Projector.alpha = 0;
								Projector.ganma = Math.atan((craft.CY - fixedEY)/d);
								Projector.eyeX = fixedEX;Projector.eyeY = fixedEY;Projector.eyeZ = fixedEZ;
								isEyeUnderGrnd = false;
							}else{

								Projector.alpha = corrAngle180(Projector.alpha + corrAngle180(craft.alphaSum - Projector.alpha)/turnRate);
								double eX,eY,eZ;
								// In look-around mode, holding Control records the camera's offset
								// from the craft. Otherwise the camera keeps following with that
								// offset.
								if(!isViewAround){
									eX = eyeRelX;eY = eyeRelY;eZ = eyeRelZ;
									Projector.beta = corrAngle360(Projector.beta + corrAngle180(craft.beta - Projector.beta)/turnRate);
								}else{
									if(isKeyControl){
										aroundBeta = corrAngle180((Projector.beta) - craft.beta);
										double aroundGanma = corrAngle180((Projector.ganma + eyeDepression) - craft.ganma);
										aroundCosB = Math.cos(aroundBeta);
										aroundSinB = Math.sin(aroundBeta);
										aroundCosG = Math.cos(aroundGanma);
										aroundSinG = Math.sin(aroundGanma);
									}else{
										Projector.beta = corrAngle360(Projector.beta + corrAngle180(craft.beta + aroundBeta - Projector.beta)/turnRate);
									}
									eX = eyeRelX * aroundCosB * aroundCosG - eyeRelY * aroundCosB * aroundSinG + eyeRelZ * aroundSinB;
									eY = eyeRelX * aroundSinG + eyeRelY * aroundCosG;
									eZ = - eyeRelX * aroundSinB * aroundCosG + eyeRelY * aroundSinB * aroundSinG + eyeRelZ * aroundCosB;
								}
								// eye position relative to the craft, turned with the craft's posture
								double sinCoalPos = isViewAround ? 0 : craft.sinAlpha;
								double cosCoalPos = isViewAround ? 1 : craft.cosAlpha;
								double vecX = craft.vecX;
								double vecZr = -craft.vecZ;
								double sinGanma = craft.sinGanma;
								double cosGanma = craft.cosGanma;
								double eXr = eX*vecX*cosGanma + eY*(-cosCoalPos*vecX*sinGanma + sinCoalPos*vecZr)
											+ eZ*(sinCoalPos*vecX*sinGanma + cosCoalPos*vecZr) + craft.CX;
								double eYr = eX*sinGanma + eY*cosCoalPos*cosGanma - eZ*sinCoalPos*cosGanma + craft.CY;
								double eZr = -eX*vecZr*cosGanma + eY*(cosCoalPos*vecZr*sinGanma + sinCoalPos*vecX)
											+ eZ*(-sinCoalPos*vecZr*sinGanma + cosCoalPos*vecX) + craft.CZ;
								// The eye target is never below the ground.
								if(eYr < 0) eYr = 0;
								// The eye moves 1/turnRate of the way, is clamped so it never
								// passes the target, and ignores gaps of 0.1 or less.
								if(abs(eXr - Projector.eyeX) > 0.1){
									double step = (eXr - Projector.eyeX)/turnRate;
									Projector.eyeX += step;
									if(step > 0){
										if(Projector.eyeX > eXr) Projector.eyeX = eXr;
									}else{
										if(Projector.eyeX < eXr) Projector.eyeX = eXr;
									}
								}
								if(abs(eZr - Projector.eyeZ) > 0.1){
									double step = (eZr - Projector.eyeZ)/turnRate;
									Projector.eyeZ += step;
									if(step > 0){
										if(Projector.eyeZ > eZr) Projector.eyeZ = eZr;
									}else{
										if(Projector.eyeZ < eZr) Projector.eyeZ = eZr;
									}
								}
								// During the prologue, eye height and tilt come from the plgStatus
								// script instead of the follow code.
								if(!isPrologue){
									isEyeUnderGrnd = (eYr < 0);
									if(!isViewAround){
										double d = corrAngle180(craft.ganmaSum - eyeDepression - Projector.ganma);
										Projector.ganma = corrAngle180(Projector.ganma + d/turnRate);
									}
									if(abs(eYr - Projector.eyeY) > 0.1){
										double step = (eYr - Projector.eyeY)/turnRate;
										Projector.eyeY += step;
										if(step > 0){
											if(Projector.eyeY > eYr) Projector.eyeY = eYr;
										}else{
											if(Projector.eyeY < eYr) Projector.eyeY = eYr;
										}
									}
								}else{
									// Prologue script. Status 0 tilts down 0.02 per frame to
									// prologueGanma. Status 1 descends 40 per frame, aiming at the
									// origin, until it reaches the normal eye height. Status 2
									// waits 100 ms, then hands over to normal following.
									switch(plgStatus){
										case 0:
											Projector.ganma -= 0.02;
											if(Projector.ganma < prologueGanma){
												Projector.ganma = prologueGanma;
												plgStatus++;
											}
											break;
										case 1:
											Projector.ganma = -Math.atan(Projector.eyeY/Projector.eyeZ);
											Projector.eyeY -= 2*20;
											if(Projector.eyeY < eYr){
												Projector.eyeY = eYr;
												plgStartTime = System.currentTimeMillis();
												plgStatus++;
											}
											break;
										case 2:
											if(System.currentTimeMillis() - plgStartTime > 100){
												isPrologue = false;
												plgStatus = 3;
											}
											break;
										default:
										 	break;
									}
								}
							}

							Projector.setScrn();
						}
						for(i = 0;i < Cars;i++) moveCar(i);
					}
					moveShip();
					if(!isEyeUnderGrnd){
						if(abs(Projector.ganma) != Math.PI/2){
							// split the background into ground and sky along the horizon line
							double sX = - stageW/2,sZ = Projector.eyeLen * Math.tan(Projector.ganma),eX = - sX,eZ = sZ;
							double cosA = Math.cos(-Projector.alpha),sinA = Math.sin(-Projector.alpha);
							double xsX = cosA*sX - sinA*sZ + gcx,xsZ = sinA*sX + cosA*sZ + gcy;
							double xeX = cosA*eX - sinA*eZ + gcx,xeZ = sinA*eX + cosA*eZ + gcy;
							double rate = (xsZ - xeZ)/(xsX - xeX);
							double yl = -xsX * rate + xsZ,yr = (stageW - xsX) * rate + xsZ;
							// Each branch handles one case of where yl and yr fall: above, inside
							// or below the screen. It copies one whole buffer, pixBack or pixSky,
							// then fills the part beyond the horizon row by row with the other
							// buffer or the sky colour 0xaaccff. Projector.reverse swaps which
							// side is sky.
							try{
								if(yl < 0){
									if(yr < 0){
										if(Projector.reverse) System.arraycopy(pixSky,0,pixAll,0,pixAll.length); else System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
									}else{
										if(yr < stageH){
											if(Projector.reverse){
												System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
												for(int r = 0;r < yr;r++){
													for(int c = (int)((r - yl)/rate);c < stageW;c++){
														pixAll[r * stageW + c] = pixBack[r * stageW + c];
													}
												}
											}else{
												System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
												for(int r = 0;r < yr;r++){
													for(int c = (int)((r - yl)/rate);c < stageW;c++){
														pixAll[r * stageW + c] = 0xaaccff;
													}
												}
											}
										}else{
											if((stageH/2 - yl)/rate < stageW/2){
												if(Projector.reverse){
													System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = 0;c < (r - yl)/rate;c++){
															pixAll[r * stageW + c] = 0xaaccff;
														}
													}
												}else{
													System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = 0;c < (r - yl)/rate;c++){
															pixAll[r * stageW + c] = pixBack[r * stageW + c];
														}
													}
												}
											}else{
												if(Projector.reverse){
													System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = (int)((r - yl)/rate);c < stageW;c++){
															pixAll[r * stageW + c] = pixBack[r * stageW + c];
														}
													}
												}else{
													System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = (int)((r - yl)/rate);c < stageW;c++){
															pixAll[r * stageW + c] = 0xaaccff;
														}
													}
												}
											}
										}
									}
								}else{
									if(yl < stageH){
										if(yr < 0){
											if(Projector.reverse){
												System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
												for(int r = 0;r < yl;r++){
													for(int c = 0;c < (r - yl)/rate;c++){
														pixAll[r * stageW + c] = pixBack[r * stageW + c];
													}
												}
											}else{
												System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
												for(int r = 0;r < yl;r++){
													for(int c = 0;c < (r - yl)/rate;c++){
														pixAll[r * stageW + c] = 0xaaccff;
													}
												}
											}
										}else{
											if(yr < stageH){
												int idl = (int)((yl > yr) ? yr : yl);
												int idr = (int)((yl > yr) ? yl : yr);
												if(Projector.reverse){
													System.arraycopy(pixBack,0,pixAll,0,idr * stageW);
													System.arraycopy(pixSky,idr * stageW,pixAll,idr * stageW,stageH*stageW - idr * stageW);
													if(yl > yr){
														for(int r = idl;r < idr;r++){
															for(int c = (int)((r - yl)/rate);c < stageW;c++){
																pixAll[r * stageW + c] = 0xaaccff;
															}
														}
													}else{
														for(int r = idl;r < idr;r++){
															for(int c = 0;c < (r - yl)/rate;c++){
																pixAll[r * stageW + c] = 0xaaccff;
															}
														}
													}
												}else{
													System.arraycopy(pixSky,0,pixAll,0,idl * stageW);
													System.arraycopy(pixBack,idl * stageW,pixAll,idl * stageW,pixAll.length - idl * stageW);
													if(yl > yr){
														for(int r = idl;r < idr;r++){
															double dist = ((r - yl)/rate < stageW) ? (r - yl)/rate : stageW;
															for(int c = 0;c < dist;c++){
																pixAll[r * stageW + c] = 0xaaccff;
															}
														}
													}else{
														for(int r = idl;r < idr;r++){
															for(int c = ((r - yl)/rate < 0) ? 0 : (int)((r - yl)/rate);c < stageW;c++){
																pixAll[r * stageW + c] = 0xaaccff;
															}
														}
													}
												}
											}else{
												if(Projector.reverse){
													System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
													for(int r =(int) yl;r < stageH;r++){
														for(int c = 0;c < (r - yl)/rate;c++){
															pixAll[r * stageW + c] = 0xaaccff;
														}
													}
												}else{
													System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
													for(int r = (int)yl;r < stageH;r++){
														for(int c = 0;c < (r - yl)/rate;c++){
															pixAll[r * stageW + c] = pixBack[r * stageW + c];
														}
													}
												}
											}
										}
									}else{
										if(yr < 0){
											if((stageH/2 - yl)/rate < stageW/2){
												if(Projector.reverse){
													System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = 0;c < (r - yl)/rate;c++){
															pixAll[r * stageW + c] = pixBack[r * stageW + c];
														}
													}
												}else{
													System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = 0;c < (r - yl)/rate;c++){
															pixAll[r * stageW + c] = 0xaaccff;
														}
													}
												}
											}else{
												if(Projector.reverse){
													System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = (int)((r - yl)/rate);c < stageW;c++){
															pixAll[r * stageW + c] = 0xaaccff;
														}
													}
												}else{
													System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
													for(int r = 0;r < stageH;r++){
														for(int c = (int)((r - yl)/rate);c < stageW;c++){
															pixAll[r * stageW + c] = pixBack[r * stageW + c];
														}
													}
												}
											}
										}else{
											if(yr < stageH){
												if(Projector.reverse){
													System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
													for(int r =(int) yr;r < stageH;r++){
														for(int c = (int)((r - yl)/rate);c < stageW;c++){
															pixAll[r * stageW + c] = 0xaaccff;
														}
													}
												}else{
													System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
													for(int r = (int)yr;r < stageH;r++){
														for(int c = (int)((r - yl)/rate);c < stageW;c++){
															pixAll[r * stageW + c] = pixBack[r * stageW + c];
														}
													}
												}
											}else{
												if(Projector.reverse) System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
												else System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
											}
										}
									}
								}
								// orgnCol keeps the background as it was before the grid and any
								// object were drawn.
								System.arraycopy(pixAll,0,orgnCol,0,orgnCol.length);
							}catch(ArrayIndexOutOfBoundsException e){
								e.printStackTrace();
							}

							// This picks the pre-rotated distant view that matches the camera
							// roll. With alpha 0 and no reverse, d is 180, the unrotated image.
							// The result is wrapped into 0..359 to index the 360 copies.
							int d;
							if(Projector.reverse) d = (int)(-Projector.alpha*180/Math.PI); else d = (int)(180-Projector.alpha*180/Math.PI);
							if(d < 0) d += 360; else if(d > 359) d -= 360;
							// The four distant views stand 40000 away at height 100, one per
							// direction. They are drawn only while their scale is below 0.1, at
							// eight times that scale.
							if(PRJ.displayPos(0,100,-40000))if(PRJ.ppr<0.1){
								double size = 8*PRJ.ppr;
								drawObj(pixDViewX[0][d],pixDViewY[0][d],pixDViewCol[0][d],PRJ.dcx + gcx,PRJ.dcy + gcy,size);
							}
							if(PRJ.displayPos(40000,100,0))if(PRJ.ppr<0.1){
								double size = 8*PRJ.ppr;
								drawObj(pixDViewX[1][d],pixDViewY[1][d],pixDViewCol[1][d],PRJ.dcx + gcx,PRJ.dcy + gcy,size);
							}
							if(PRJ.displayPos(0,100,40000))if(PRJ.ppr<0.1){
								double size = 8*PRJ.ppr;
								drawObj(pixDViewX[2][d],pixDViewY[2][d],pixDViewCol[2][d],PRJ.dcx + gcx,PRJ.dcy + gcy,size);
							}
							if(PRJ.displayPos(-40000,100,0))if(PRJ.ppr<0.1){
								double size = 8*PRJ.ppr;
								drawObj(pixDViewX[3][d],pixDViewY[3][d],pixDViewCol[3][d],PRJ.dcx + gcx,PRJ.dcy + gcy,size);
							}
						}else{
							if(Projector.ganma == Math.PI/2) System.arraycopy(pixSky,0,pixAll,0,pixAll.length); else System.arraycopy(pixBack,0,pixAll,0,pixAll.length);
						}
						// ground grid lines near the ground point seen below the screen centre
						double pry = Projector.eyeLen * Math.tan(Projector.ganma) + gcy;
						if(pry < 0) pry = 0; else if(pry > stageH) pry = stageH;
						double t;
						if(Projector.reverse) t = (pry/2 - gcy);
						else t = (stageH + pry)/2 - gcy;
						double rX = Projector.onscreenX0 + Projector.axisY_l*t,rY = Projector.onscreenY0 + Projector.axisY_m*t,rZ = Projector.onscreenZ0 + Projector.axisY_n*t;
						double x = Projector.eyeX,y = Projector.eyeY,z = Projector.eyeZ;
						double trX = rY*(x-rX)/(rY-y) + rX, trZ = rY*(z-rZ)/(rY-y) + rZ;
						int[] ps = new int[3];
						int[] pe = new int[3];
						for(int l = -50;l < 51;l++){
							int lineZ = l * 400;
							double dist = distanceLP(new double[]{1,0,0},new double[]{-20000,0,lineZ},trX,0,trZ);
							if(dist < 2000){
								double rate = Math.sqrt(4E06 - (trZ - lineZ)*(trZ - lineZ));
								ps[0] = ((int)(trX - rate) < -20000) ? -20000 : (int)(trX - rate);ps[2] = lineZ;
								pe[0] = ((int)(trX + rate) > 20000) ? 20000 : (int)(trX + rate);pe[2] = lineZ;
								// The outermost lines, at +-20000, are red and mark the edge of
								// the field. Inner lines are grey.
								int col = (l > - 50 && l < 50) ? 0x444444 : 0xff0000;
								drawLine(ps,pe,col);
							}
						}
						for(int l = -50;l < 51;l++){
							int lineX = l * 400;
							double dist = distanceLP(new double[]{0,0,1},new double[]{lineX,0,-20000},trX,0,trZ);
							if(dist < 2000){
								double rate = Math.sqrt(4E06 - (trX - lineX)*(trX - lineX));
								ps[0] = lineX;
								ps[2] = ((int)(trZ - rate) < -20000) ? -20000 : (int)(trZ - rate);
								pe[0] = lineX;
								pe[2] = ((int)(trZ + rate) > 20000) ? 20000 : (int)(trZ + rate);
								int col = (l > - 50 && l < 50) ? 0x444444 : 0xff0000;
								drawLine(ps,pe,col);
							}
						}
					}else{
						System.arraycopy(pixSky,0,pixAll,0,pixAll.length);
						System.arraycopy(pixAll,0,orgnCol,0,orgnCol.length);
					}
					double Cx = Projector.eyeX,Cy = Projector.eyeY,Cz = Projector.eyeZ;
					// Sized objOthers + 1, so objOthers must be the largest object id.
					objBackCol = new int[objOthers + 1];
					double[][] dHillLnagi = new double[hls][];
					for(int h = 0;h < hls;h++){
						dHillLnagi[h] = new double[hill[h].Fs];
						for(int f = 0;f < hill[h].Fs;f++){
							Face pvFace = hill[h].faces[f];
							double[] pos = hill[h].faceCenter[f];
							int index = hillStartIndex[h] + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									// Back-face test: the face counts as visible only when the
									// vector from the eye to its centre points against its normal.
									objVisible[index] = ((pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dHillLnagi[h][f] = PRJ.ppr;
										objDistance[index] = PRJ.distance;
										// The background colour for an object is sampled once, at
										// the first visible face, at its screen point clamped to
										// be non-negative. A slot still at 0 counts as unsampled,
										// so a sampled value of 0 is taken again on the next face.
										if(objBackCol[objHL[h]] == 0) objBackCol[objHL[h]] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
									}
								}
							}
						}
					}
					craft.vtxPos();
					// Craft faces use slots 0..318 directly, so the craft block must begin at
					// index 0.
					double[] dCraft = new double[319];
					for(i = 0;i < 319;i++){
						Face pvFace = craft.faces[i];
						double[] pos = pvFace.getFaceCenter();
						int index = i;
						objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
						if(objVisible[index]){
							if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
								pvFace.setFaceNormal();
								objVisible[index] = ((pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
								if(objVisible[index]){
									dCraft[i] = PRJ.ppr;
									objDistance[index] = PRJ.distance;
									if(objBackCol[objCraft] == 0) objBackCol[objCraft] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
								}
							}
						}
					}
					double[] dProp = new double[craft.propFs];
					craft.propVtxPos();
					for(i = 0;i < craft.propFs;i++){
						Face pvFace = craft.propFaces[i];
						int index = propStartIndex + i;
						// Every propeller face is tested and culled at the propeller centre, not
						// at its own centre.
						objVisible[index] = PRJ.displayPos(craft.propCX,craft.propCY,craft.propCZ);
						if(objVisible[index]){
							if(	PRJ.ppr < 0.01) objVisible[index] = false;
							else{
								pvFace.setFaceNormal();
								objVisible[index] = (( craft.propCX - Cx)*pvFace.nx + (craft.propCY - Cy)*pvFace.ny + (craft.propCZ - Cz)*pvFace.nz) < 0;
								if(objVisible[index]){
									// Propeller shading fades with speed: factor ppr*(160 -
									// v)/160, at most 0.4, and 0 at full speed 160.
									dProp[i]=PRJ.ppr * (160 - craftVel) / 160;
									if(dProp[i]>0.4) dProp[i]=0.4;
									objDistance[index] = PRJ.distance;
								}
							}
						}
					}

					double[] dPropProxy = new double[craft.propProxyFs];
					// The propeller proxy faces take part only above speed 10.
					if(craftVel > 10){
						craft.propProxyVtxPos();
						for(i = 0;i < craft.propProxyFs;i++){
							Face pvFace = craft.propProxyFaces[i];
							int index = propProxyStartIndex + i;
							objVisible[index] = PRJ.displayPos(craft.propCX,craft.propCY,craft.propCZ);
							if(objVisible[index]){
								if(	PRJ.ppr < 0.01) objVisible[index] = false;
								else{
									pvFace.setFaceNormal();
									objVisible[index] = (( craft.propCX - Cx)*pvFace.nx + (craft.propCY - Cy)*pvFace.ny + (craft.propCZ - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dPropProxy[i]=0.1;
										objDistance[index] = PRJ.distance;
									}
								}
							}
						}
					}else{
						for(i = 0;i < craft.propProxyFs;i++) objVisible[propProxyStartIndex + i] = false;
					}
					double[][] dCars = new double[Cars][62];
					boolean[] carDraw = new boolean[Cars];
					for(i = 0;i < Cars;i++){
						car[i].vtxPos();
						for(int f = 0;f < 62;f++){
							Face pvFace = car[i].faces[f];
							double[] pos = pvFace.getFaceCenter();
							int index = carStartIndex + i * 62 + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									dCars[i][f] = PRJ.ppr;
									carDraw[i] = true;
									pvFace.setFaceNormal();
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										// these faces sort by their nearest vertex
										if(f == 5 || f == 6 || (f >= 13 && f < 16) || f == 17 || f == 18 || f ==20){
											PRJ.displayPos(pvFace.v[0].rx,pvFace.v[0].ry,pvFace.v[0].rz);
											int dist = PRJ.distance;
											for(int vtx = 1;vtx < pvFace.vn;vtx++){
												PRJ.displayPos(pvFace.v[vtx].rx,pvFace.v[vtx].ry,pvFace.v[vtx].rz);
												dist = (PRJ.distance < dist) ? PRJ.distance : dist;
											}
											objDistance[index] = dist;
										}else objDistance[index] = PRJ.distance;
										if(objBackCol[objCar[i]] == 0) objBackCol[objCar[i]] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
									}
								}
							}
						}
					}
					double[][][] dWheel = new double[Cars][4][14];
					for(i = 0;i < Cars;i++){
						for(int w = 0;w < 4;w++){
							car[i].wheelVtxPos(w);
							for(int f = 0;f < 14;f++){
								Face pvFace = car[i].wheelFaces[w][f];
								double[] pos = pvFace.getFaceCenter();
								int index = wheelStartIndex + (i*4+w)*14 + f;
								objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
								if(objVisible[index]){
									if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
										pvFace.setFaceNormal();
										objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
										if(objVisible[index]){
											dWheel[i][w][f]=PRJ.ppr;
											objDistance[index] = PRJ.distance;
										}
									}
								}
							}
						}
					}
					double[][] dRock = new double[rocks][];
					boolean[] rDraw = new boolean[rocks];
					for(i = 0;i < rocks;i++){
						dRock[i] = new double[rock[i].Fs];
						for(int f = 0;f < rock[i].Fs;f++){
							Face pvFace = rock[i].faces[f];
							double[] pos = rock[i].faceCenter[f];
							int index = rockStartIndex[i] + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									rDraw[i] = true;
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dRock[i][f] = PRJ.ppr;
										objDistance[index] = PRJ.distance;
										if(objBackCol[objRock[i]] == 0) objBackCol[objRock[i]] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
									}
								}
							}
						}
					}
					double[][] dCube = new double[36][];
					boolean[] cDraw = new boolean[36];
					for(i = 0;i < 36;i++){
						dCube[i] = new double[6];
						for(int f = 0;f < 6;f++){
							Face pvFace = cube[i].mFaces[f];
							double[] pos = pvFace.getFaceCenter();
							int index = cubeStartIndex[i] + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									cDraw[i] = true;
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dCube[i][f] = PRJ.ppr < 0.5 ? PRJ.ppr : 0.5;
										objDistance[index] = PRJ.distance;
									}
								}
							}
						}
					}
					double[][] dPylon = new double[pylons][];
					boolean[] pyDraw = new boolean[pylons];
					double[][] dPyRoof = new double[pylons][];
					boolean[] pyRoofDraw = new boolean[pylons];
					for(i = 0;i < pylons;i++){
						dPylon[i] = new double[pylon[i].Fs];
						for(int f = 0;f < pylon[i].Fs;f++){
							Face pvFace = pylon[i].faces[f];
							double[] pos = pylon[i].faceCenter[f];
							int index = pylonStartIndex[i] + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									pyDraw[i] = true;
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dPylon[i][f] = PRJ.ppr;
										objDistance[index] = PRJ.distance;
										if(objBackCol[objPylon[i]] == 0) objBackCol[objPylon[i]] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
									}
								}
							}
						}
						dPyRoof[i] = new double[pylon[i].rFs];
						for(int f = 0;f < pylon[i].rFs;f++){
							Face pvFace = pylon[i].rfaces[f];
							double[] pos = pylon[i].rfaceCenter[f];
							// Roof faces follow the walls in the pylon's block, at offset Fs + f.
							// The paint loop splits them back on f < Fs.
							int index = pylonStartIndex[i] + pylon[i].Fs + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									pyRoofDraw[i] = true;
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dPyRoof[i][f] = PRJ.ppr;
										objDistance[index] = PRJ.distance;
										if(objBackCol[objPylon[i]] == 0) objBackCol[objPylon[i]] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
									}
								}
							}
						}
					}
					double[][] dBldg = new double[bldgs][];
					boolean[] bldgDraw = new boolean[bldgs];
					for(i = 0;i < bldgs;i++){
						dBldg[i] = new double[bldg[i].Fs];
						for(int f = 0;f < bldg[i].Fs;f++){
							Face pvFace = bldg[i].faces[f];
							double[] pos = bldg[i].faceCenter[f];
							int index = bldgStartIndex[i] + f;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									bldgDraw[i] = true;
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dBldg[i][f] = PRJ.ppr;
										objDistance[index] = PRJ.distance;
										if(objBackCol[objBldg[i]] == 0) objBackCol[objBldg[i]] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
									}
								}
							}
						}
					}
					double[][] dBox = new double[6][];
					// bFn records whether any box face is visible, which decides whether the box
					// shadow is painted.
					int bFn = 0;
					for(i = 0;i < 6;i++){
						if(box.visible[i]){
							dBox[i] = new double[box.Fs[i]];
							for(int f = 0;f < box.Fs[i];f++){
								Face pvFace = box.faces[i][f];
								double[] pos = box.faceCenter[i][f];
								int index = boxFaceStartIndex[i] + f;
								objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
								if(objVisible[index]){
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										dBox[i][f] = PRJ.ppr * 10;
										objDistance[index] = PRJ.distance;
										bFn = 1;
									}
								}
							}
						}
					}
					double[] dShip = new double[188];
					boolean shDraw = false;
					for(i = 0;i < 188;i++){
						Face pvFace = ship.faces[i];
						double[] pos = pvFace.getFaceCenter();
						int index = shipStartIndex + i;
						objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
						if(objVisible[index]){
							if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
								shDraw = true;
								pvFace.setFaceNormal();
								objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
								if(objVisible[index]){
									dShip[i] = PRJ.ppr;
									objDistance[index] = PRJ.distance;
									if(objBackCol[objShip] == 0) objBackCol[objShip] = getObjBackCol((PRJ.dcx + gcx < 0) ? 0 : PRJ.dcx + gcx,(PRJ.dcy + gcy < 0) ? 0 : PRJ.dcy + gcy);
								}
							}
						}
					}
					boolean[] startDraw = new boolean[5];
					// The start gate is drawn only before the first pass, and the finish only at
					// passCount 18. Neither is drawn after the game ends.
					if(passCount == 0 && gameStatus != 3){
						for(i = 0;i < 5;i++){
							int index = startStartIndex + i;
							// Each start part has one slot, and the last face tested sets its
							// visibility. The whole part is painted together in the paint loop.
							for(int f = 0;f < start.Fs[i];f++){
								Face pvFace = start.faces[i][f];
								double[] pos = pvFace.getFaceCenter();
								objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
								if(objVisible[index]){
									if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
										startDraw[i]=true;
										pvFace.setFaceNormal();
										objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
										if(objVisible[index]){
											objDistance[index] = PRJ.distance;
										}
									}
								}
							}
						}
					}
					boolean[] finishDraw = new boolean[12];
					if(passCount ==18 && gameStatus != 3){
						for(i = 0;i < 12;i++){
							Face pvFace = finish.faces[i];
							double[] pos = finish.faceCenter[i];
							int index = finishStartIndex + i;
							objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
							if(objVisible[index]){
								if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
									finishDraw[i]=true;
									objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
									if(objVisible[index]){
										objDistance[index] = PRJ.distance;
									}
								}
							}
						}
					}
					double dArrow = 0.0;
					boolean[] arrowDraw = new boolean[2];
					for(i = 0;i < 2;i++){
						Face pvFace = arrow.faces[i];
						double[] pos = pvFace.getFaceCenter();
						int index = arrowStartIndex + i;
						objVisible[index] = PRJ.displayPos(pos[0],pos[1],pos[2]);
						if(objVisible[index]){
							if(!isBirdsEye && PRJ.ppr < 0.01) objVisible[index] = false; else{
								arrowDraw[i]=true;
								pvFace.setFaceNormal();
								objVisible[index] = (( pos[0] - Cx)*pvFace.nx + (pos[1] - Cy)*pvFace.ny + (pos[2] - Cz)*pvFace.nz) < 0;
								if(objVisible[index]){
									dArrow = PRJ.ppr;
									objDistance[index] = PRJ.distance;
								}
							}
						}
					}
					if(isSmokeScreen) setSmokeScreen();
					setExplSmoke();
					double[][] dCloud = new double[clouds][];
					for(i = 0;i < clouds;i++){
						dCloud[i] = new double[cloudElems[i]];
						for(int p = 0;p < cloudElems[i];p++){
							int index = cloudStartIndex[i] + p;
							objVisible[index] = PRJ.displayPos(cloudX[i][p],cloudY[i][p],cloudZ[i][p]);
							if(objVisible[index]){
								cloudSR[i][p] = (int)(cloudR[i][p] * PRJ.ppr);
								if(cloudSR[i][p] > 1){
									cloudSX[i][p] = PRJ.dcx + gcx;cloudSY[i][p] = PRJ.dcy + gcy;
									if(polyScrn.contains(cloudSX[i][p],cloudSY[i][p])){
										dCloud[i][p] = PRJ.ppr>0.1 ? PRJ.ppr :0.1;
										objDistance[index] = PRJ.distance;
									}
									else objVisible[index] = false;
								}else{
									objVisible[index] = false;
								}
							}
						}
					}
					// Ground shadows are painted before the depth-sorted pass. isPaintedOnGrnd is
					// cleared for them each frame.
					isPaintedOnGrnd = new boolean[stageSize];
					if(!isEyeUnderGrnd){
						for(i = 0;i < Cars;i++){
							if(carDraw[i]){
								paintFace_s(car[i].faces,62);
								for(int w = 0;w < 4;w++) paintFace_s(car[i].wheelFaces[w],14);
							}
						}
						for(i = 0;i < pylons;i++){
							if(pyDraw[i]) paintFace_s(polyPylonShadow[i],pylonShadows[i]);
							if(pyRoofDraw[i]) paintFace_s(pylon[i].rfaces,pylon[i].rFs);
						}
						for(i = 0;i < 36;i++){
							if(cDraw[i]){
								paintFace_s(cube[i].mFaces,6);
							}
						}
						for(i = 0;i < bldgs;i++){
							if(bldgDraw[i]) paintFace_s(polyBldgShadow[i],bldgShadows[i]);
						}
						if(bFn != 0) paintFace_s(polyBoxShadow,boxShadows);
						for(i = 0;i < rocks;i++){
							if(rDraw[i]) paintFace_s(polyRockShadow[i],rockShadows[i]);
						}
						if(shDraw) paintFace_s(ship.faces,188);
						for(i = 0;i < 2;i++){
							if(arrowDraw[i]) paintFace_s(arrow.faces[i]);
						}
						paintFace_s(craft.faces,319);
					}
					for(i = 0;i < objs;i++){
						oDepth[i] = new ObjDepth(objDisp[i],objDistance[i],objVisible[i]);
					}
					// The sort orders faces, effects and clouds so the paint loop draws them by
					// depth.
					Arrays.sort(oDepth,new ObjDepthComparator());
					isPaintedOnObj = new boolean[stageSize];
					for(i = 0;i < objs;i++){
						// The loop stops at the first entry with distance 0. Whatever
						// ObjDepthComparator does, every entry still to be drawn must sort ahead
						// of the zero-distance ones.
						if(oDepth[i].distance == 0) break;
						if(oDepth[i].visible){
							int order = oDepth[i].objNo;
							int index;
							// These range tests must follow the index layout built by
							// setStartIndex. Craft faces start at 0, then come the propeller, the
							// propeller proxy, the dust, cars, wheels, hills, rocks, cubes,
							// pylons, buildings, box, ship, start, finish, arrow, the smoke
							// screen, the explosion and smoke blocks, and clouds last. If either
							// side is reordered, indexes reach the wrong arrays.
							if(order < propStartIndex){
								if(!isInnerEye) paintFace(craft.faces[order],craft.col[order],objBackCol[objCraft],dCraft[order],120);
							}else if(order < propProxyStartIndex){
								order -= propStartIndex;
								Face pvFace = craft.propFaces[order];
								paintPropFace(pvFace,0xddddff,dProp[order]);
							}else if(order < craftDustStartIndex){
								order -= propProxyStartIndex;
								Face pvFace = craft.propProxyFaces[order];
								paintPropFace(pvFace,0xddddff,dPropProxy[order]);
							}else if(order < carStartIndex){
								paintDust();
							}else if(order < wheelStartIndex){
								// Offset = car*62 + face. For example, offset 130 is car 2, face
								// 6.
								int c = (order - carStartIndex)%62;
								index = (order - carStartIndex)/62;
								paintFace(car[index].faces[c],carCol[index][c],objBackCol[objCar[index]],dCars[index][c],120);
							}else if(order < hillStartIndex[0]){
								// Offset = (car*4 + wheel)*14 + face. For example, offset 75 is
								// car 1, wheel 1, face 5.
								index = (order - wheelStartIndex)/(4*14);
								int w = (order - wheelStartIndex - index*4*14)/14;
								int c = (order - wheelStartIndex - index*4*14)%14;
								paintFace(car[index].wheelFaces[w][c],wheelCol[c],objBackCol[objCar[index]],dWheel[index][w][c],120);
							}else if(order < rockStartIndex[0]){
								index = hillFaceBelongTo[(order - hillStartIndex[0])];
								int f = order - hillStartIndex[index];
								Face pvFace = hill[index].faces[f];
								// Shadows are added only to a hill face that was painted and faces
								// the light.
								if(paintFace(pvFace,hill[index].col[f],objBackCol[objHL[index]],dHillLnagi[index][f],120)
										&& RayL * pvFace.nx + RayM * pvFace.ny + RayN * pvFace.nz < 0){
									if(isExistPylonShadowOnHl[index][f]) paintPylonFace_s(hill[index].faces[f],pylonShadowOnHlPylonNo[index][f],pylonShadowOnHlFaceNo[index][f],pylonShadowOnHlFs[index][f]);
									if(isExistBldgShadowOnHl[index][f]) paintBldgFace_s(hill[index].faces[f],bldgShadowOnHlBldgNo[index][f],bldgShadowOnHlFaceNo[index][f],bldgShadowOnHlFs[index][f]);
									// craft shadow: sun-lit craft faces whose ground projection meets this face's shadow polygon
									double x = - RayL * craft.CY/RayM + craft.CX,z = - RayN * craft.CY/RayM + craft.CZ;
									if(polyHlCraft[index].contains(x,z)
											&& distancePP(hillShadowCenterX[index][hillFaceShadowNo[index][f]] - x,0,hillShadowCenterZ[index][hillFaceShadowNo[index][f]] - z)
												< 2 * craft.maxR){
										int[] fs = new int[319];
										int faces = 0;
										for(int cf = 0;cf < 319;cf++){
											boolean usedFace;
											if(RayL * craft.faces[cf].nx + RayM * craft.faces[cf].ny + RayN * craft.faces[cf].nz >= 0) usedFace = false; else{
												int[]	px =new int[craft.faces[cf].vn],py =new int[craft.faces[cf].vn];
												for(int v = 0;v < craft.faces[cf].vn;v++){
													px[v] = (int)(-RayL * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rx);
													py[v] = (int)(-RayN * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rz);
												}
												Polygon pg = new Polygon(px,py,craft.faces[cf].vn);
												Rectangle r = new Rectangle(pg.getBounds());
												usedFace = polyHlShadow[index][hillFaceShadowNo[index][f]].intersects(r);
											}
											if(usedFace){
												fs[faces] = cf;
												faces++;
											}
										}
										if(faces > 0) paintCraftFace_s(pvFace,faces,fs);
									}
									// The ship uses a fixed radius of 520 where the craft uses
									// 2*maxR.
									double sx = - RayL * ship.CY/RayM + ship.CX,sz = - RayN * ship.CY/RayM + ship.CZ;
									if(polyHlShip[index].contains(sx,sz)
											&& distancePP(hillShadowCenterX[index][hillFaceShadowNo[index][f]] - sx,0,hillShadowCenterZ[index][hillFaceShadowNo[index][f]] - sz)
												< 520){
										int[] fs = new int[188];
										int faces = 0;
										for(int sf = 0;sf < 188;sf++){
											boolean usedFace;
											if(RayL * ship.faces[sf].nx + RayM * ship.faces[sf].ny + RayN * ship.faces[sf].nz >= 0) usedFace = false; else{
												int[]	px =new int[ship.faces[sf].vn],py =new int[ship.faces[sf].vn];
												for(int v = 0;v < ship.faces[sf].vn;v++){
													px[v] = (int)(-RayL * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rx);
													py[v] = (int)(-RayN * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rz);
												}
												Polygon pg = new Polygon(px,py,ship.faces[sf].vn);
												Rectangle r = new Rectangle(pg.getBounds());
												usedFace = polyHlShadow[index][hillFaceShadowNo[index][f]].intersects(r);
											}
											if(usedFace){
												fs[faces] = sf;
												faces++;
											}
										}
										if(faces > 0) paintShipFace_s(pvFace,faces,fs);
									}
									for(int j = 0;j < 36;j++){
										double cubeX = - RayL * cube[j].CY/RayM + cube[j].CX,cubeZ = - RayN * cube[j].CY/RayM + cube[j].CZ;
										if(polyHlShip[index].contains(cubeX,cubeZ)
												&& distancePP(hillShadowCenterX[index][hillFaceShadowNo[index][f]] - cubeX,0,hillShadowCenterZ[index][hillFaceShadowNo[index][f]] - cubeZ)
													< 3 * cube[j].radius){
											int[] fs = new int[6];
											int faces = 0;
											for(int mf = 0;mf < 6;mf++){
												boolean usedFace;
												if(RayL * cube[j].mFaces[mf].nx + RayM * cube[j].mFaces[mf].ny + RayN * cube[j].mFaces[mf].nz >= 0) usedFace = false; else{
													int[]	px =new int[cube[j].mFaces[mf].vn],py =new int[cube[j].mFaces[mf].vn];
													for(int v = 0;v < cube[j].mFaces[mf].vn;v++){
														px[v] = (int)(-RayL * cube[j].mFaces[mf].v[v].ry/RayM + cube[j].mFaces[mf].v[v].rx);
														py[v] = (int)(-RayN * cube[j].mFaces[mf].v[v].ry/RayM + cube[j].mFaces[mf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,cube[j].mFaces[mf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyHlShadow[index][hillFaceShadowNo[index][f]].intersects(r);
												}
												if(usedFace){
													fs[faces] = mf;
													faces++;
												}
											}
											if(faces > 0) paintCubeFace_s(j,pvFace,faces,fs);
										}
									}
								}
							}else if(order < cubeStartIndex[0]){
								index = rockFaceBelongTo[(order - rockStartIndex[0])];
								int f = order - rockStartIndex[index];
								Face pvFace = rock[index].faces[f];
								paintFace(pvFace,rock[index].col,objBackCol[objRock[index]],dRock[index][f],120);
							}else if(order < pylonStartIndex[0]){
								index = cubeFaceBelongTo[(order - cubeStartIndex[0])];
								int f = order - cubeStartIndex[index];
								Face pvFace = cube[index].mFaces[f];
								paintPropFace(pvFace,cubeFaceCol[f],dCube[index][f]);
							}else if(order < bldgStartIndex[0]){
								index = pylonFaceBelongTo[(order - pylonStartIndex[0])];
								int f = order - pylonStartIndex[index];
								if(f < pylon[index].Fs){
									Face pvFace = pylon[index].faces[f];
									if(paintFace(pvFace,pylon[index].col[f],objBackCol[objPylon[index]],dPylon[index][f],120)
											&& RayL * pvFace.nx + RayM * pvFace.ny + RayN * pvFace.nz < 0){
										double x = - RayL * craft.CY/RayM + craft.CX,z = - RayN * craft.CY/RayM + craft.CZ;
										if(f >= pylonFaceShadowNo[index].length) System.out.println("isPylonCut=" + isPylonCut[index] + " pylonFaceShadowNo[p].length=" + pylonFaceShadowNo[index].length + " f=" + f);
										if(polyPylonCraft[index].contains(x,z)
																&& distancePP(pylonShadowCenterX[index][pylonFaceShadowNo[index][f]] - x,0,pylonShadowCenterZ[index][pylonFaceShadowNo[index][f]] - z)
																	<2*craft.maxR){
											int[] fs = new int[319];
											int faces = 0;
											for(int cf = 0;cf < 319;cf++){
												boolean usedFace;
												if(RayL * craft.faces[cf].nx + RayM * craft.faces[cf].ny + RayN * craft.faces[cf].nz >= 0) usedFace = false; else{
													int[]	px =new int[craft.faces[cf].vn],py =new int[craft.faces[cf].vn];
													for(int v = 0;v < craft.faces[cf].vn;v++){
														px[v] = (int)(-RayL * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rx);
														py[v] = (int)(-RayN * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,craft.faces[cf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyPylonShadow[index][pylonFaceShadowNo[index][f]].intersects(r);
												}
												if(usedFace){
													fs[faces] = cf;
													faces++;
												}
											}
											if(faces > 0) paintCraftFace_s(pvFace,faces,fs);
										}
										double sx = - RayL * ship.CY/RayM + ship.CX,sz = - RayN * ship.CY/RayM + ship.CZ;
										if(polyPylonShip[index].contains(sx,sz)
										&& distancePP(pylonShadowCenterX[index][pylonFaceShadowNo[index][f]] - sx,0,pylonShadowCenterZ[index][pylonFaceShadowNo[index][f]] - sz)
															< 520){
											int[] fs = new int[188];
											int faces = 0;
											for(int sf = 0;sf < 188;sf++){
												boolean usedFace;
												if(RayL * ship.faces[sf].nx + RayM * ship.faces[sf].ny + RayN * ship.faces[sf].nz >= 0) usedFace = false; else{
													int[]	px =new int[ship.faces[sf].vn],py =new int[ship.faces[sf].vn];
													for(int v = 0;v < ship.faces[sf].vn;v++){
														px[v] = (int)(-RayL * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rx);
														py[v] = (int)(-RayN * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,ship.faces[sf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyPylonShadow[index][pylonFaceShadowNo[index][f]].intersects(r);
												}
												if(usedFace){
													fs[faces] = sf;
													faces++;
												}
											}
											if(faces > 0) paintShipFace_s(pvFace,faces,fs);
										}
									}
								}else{
									int rf = f - pylon[index].Fs;
									paintFace(pylon[index].rfaces[rf],pylon[index].rcol[rf],objBackCol[objPylon[index]],dPyRoof[index][rf],120);
								}
							}else if(order < boxStartIndex){
								index = bldgFaceBelongTo[(order - bldgStartIndex[0])];
								int f = order - bldgStartIndex[index];
								Face pvFace = bldg[index].faces[f];
								if(paintFace(pvFace,bldg[index].col[f],objBackCol[objBldg[index]],dBldg[index][f],120)
										&& RayL * pvFace.nx + RayM * pvFace.ny + RayN * pvFace.nz < 0){
									if(isExistBldgShadowOnBldg[index][f]) paintBldgFace_s(bldg[index].faces[f],bldgShadowOnBldgBldgNo[index][f],bldgShadowOnBldgFaceNo[index][f],bldgShadowOnBldgFs[index][f]);
									double x = - RayL * craft.CY/RayM + craft.CX,z = - RayN * craft.CY/RayM + craft.CZ;
									if(areaBldgCraftShadow[index].contains(x,z)){
										int[] fs = new int[319];
										int faces = 0;
										for(int cf = 0;cf < 319;cf++){
											boolean usedFace;
											// On a building face, a craft face must also lie in
											// front of the face plane, judged by its first vertex.
											if(((craft.faces[cf].v[0].rx - bldg[index].faceCenter[f][0])*pvFace.nx + (craft.faces[cf].v[0].ry - bldg[index].faceCenter[f][1])*pvFace.ny
												+ (craft.faces[cf].v[0].rz - bldg[index].faceCenter[f][2])*pvFace.nz) <= 0) usedFace = false; else{
												if(RayL * craft.faces[cf].nx + RayM * craft.faces[cf].ny + RayN * craft.faces[cf].nz >= 0) usedFace = false; else{
													int[]	px =new int[craft.faces[cf].vn],py =new int[craft.faces[cf].vn];
													for(int v = 0;v < craft.faces[cf].vn;v++){
														px[v] = (int)(-RayL * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rx);
														py[v] = (int)(-RayN * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,craft.faces[cf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyBldgShadow[index][bldgFaceShadowNo[index][f]].intersects(r);
												}
											}
											if(usedFace){
												fs[faces] = cf;
												faces++;
											}
										}
										if(faces > 0) paintCraftFace_s(pvFace,faces,fs);
									}
									double sx = - RayL * ship.CY/RayM + ship.CX,sz = - RayN * ship.CY/RayM + ship.CZ;
									if(areaBldgShipShadow[index].contains(sx,sz)){
										int[] fs = new int[188];
										int faces = 0;
										for(int sf = 0;sf < 188;sf++){
											boolean usedFace;
											if(((ship.faces[sf].v[0].rx - bldg[index].faceCenter[f][0])*pvFace.nx + (ship.faces[sf].v[0].ry - bldg[index].faceCenter[f][1])*pvFace.ny
												+ (ship.faces[sf].v[0].rz - bldg[index].faceCenter[f][2])*pvFace.nz) <= 0) usedFace = false; else{
												if(RayL * ship.faces[sf].nx + RayM * ship.faces[sf].ny + RayN * ship.faces[sf].nz >= 0) usedFace = false; else{
													int[]	px =new int[ship.faces[sf].vn],py =new int[ship.faces[sf].vn];
													for(int v = 0;v < ship.faces[sf].vn;v++){
														px[v] = (int)(-RayL * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rx);
														py[v] = (int)(-RayN * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,ship.faces[sf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyBldgShadow[index][bldgFaceShadowNo[index][f]].intersects(r);
												}
											}
											if(usedFace){
												fs[faces] = sf;
												faces++;
											}
										}
										if(faces > 0) paintShipFace_s(pvFace,faces,fs);
									}
								}
							}else if(order < shipStartIndex){
								index = boxFaceBelongTo[(order - boxStartIndex)];
								int f = order - boxFaceStartIndex[index];
								Face pvFace = box.faces[index][f];
								if(box.paintMethod[index]) paintFace(pvFace,dBox[index][f],40,box.objVecV[index],box.objVecH[index],box.objP[index],box.objCol[index]);
								else paintFace(pvFace,box.col[index][f],objBackCol[objOthers],dBox[index][f],40);
								if(RayL * pvFace.nx + RayM * pvFace.ny + RayN * pvFace.nz < 0){
									if(isExistBldgShadowOnBox[index][f]) paintBldgFace_s(pvFace,bldgShadowOnBoxBldgNo[index][f],bldgShadowOnBoxFaceNo[index][f],bldgShadowOnBoxFs[index][f]);
									double x = - RayL * craft.CY/RayM + craft.CX,z = - RayN * craft.CY/RayM + craft.CZ;
									if(areaBoxCraftShadow.contains(x,z)){
										int[] fs = new int[319];
										int faces = 0;
										for(int cf = 0;cf < 319;cf++){
											boolean usedFace;
											if(((craft.faces[cf].v[0].rx - box.faceCenter[index][f][0])*pvFace.nx + (craft.faces[cf].v[0].ry - box.faceCenter[index][f][1])*pvFace.ny
												+ (craft.faces[cf].v[0].rz - box.faceCenter[index][f][2])*pvFace.nz) <= 0) usedFace = false; else{
												if(RayL * craft.faces[cf].nx + RayM * craft.faces[cf].ny + RayN * craft.faces[cf].nz >= 0) usedFace = false; else{
													int[]	px =new int[craft.faces[cf].vn],py =new int[craft.faces[cf].vn];
													for(int v = 0;v < craft.faces[cf].vn;v++){
														px[v] = (int)(-RayL * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rx);
														py[v] = (int)(-RayN * craft.faces[cf].v[v].ry/RayM + craft.faces[cf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,craft.faces[cf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyBoxShadow[boxFaceShadowNo[index]].intersects(r);
												}
											}
											if(usedFace){
												fs[faces] = cf;
												faces++;
											}
										}
										if(faces > 0) paintCraftFace_s(pvFace,faces,fs);
									}
									double sx = - RayL * ship.CY/RayM + ship.CX,sz = - RayN * ship.CY/RayM + ship.CZ;
									if(areaBoxShipShadow.contains(sx,sz)){
										int[] fs = new int[188];
										int faces = 0;
										for(int sf = 0;sf < 188;sf++){
											boolean usedFace;
											if(((ship.faces[sf].v[0].rx - box.faceCenter[index][f][0])*pvFace.nx + (ship.faces[sf].v[0].ry - box.faceCenter[index][f][1])*pvFace.ny
												+ (ship.faces[sf].v[0].rz - box.faceCenter[index][f][2])*pvFace.nz) <= 0) usedFace = false; else{
												if(RayL * ship.faces[sf].nx + RayM * ship.faces[sf].ny + RayN * ship.faces[sf].nz >= 0) usedFace = false; else{
													int[]	px =new int[ship.faces[sf].vn],py =new int[ship.faces[sf].vn];
													for(int v = 0;v < ship.faces[sf].vn;v++){
														px[v] = (int)(-RayL * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rx);
														py[v] = (int)(-RayN * ship.faces[sf].v[v].ry/RayM + ship.faces[sf].v[v].rz);
													}
													Polygon pg = new Polygon(px,py,ship.faces[sf].vn);
													Rectangle r = new Rectangle(pg.getBounds());
													usedFace = polyBoxShadow[boxFaceShadowNo[index]].intersects(r);
												}
											}
											if(usedFace){
												fs[faces] = sf;
												faces++;
											}
										}
										if(faces > 0) paintShipFace_s(pvFace,faces,fs);
									}
								}
							}else if(order < startStartIndex){
								index = order - shipStartIndex;
								Face pvFace = ship.faces[index];
								if(index < 186) paintFace(pvFace,ship.col[index],objBackCol[objShip],dShip[index],120);
								else paintFace(pvFace,ship.col[index],objBackCol[objShip],1,0);
								// Faces 76 and 85 each bring an 8-face part that is painted right
								// after them, sharing their depth and shading.
								if(index == 76){
									ship.sbrVtxPos();
									for(int sf = 0;sf < 8;sf++){
										ship.sbrFaces[sf].setFaceNormal();
										paintFace(ship.sbrFaces[sf],ship.sbCol[sf],objBackCol[objShip],dShip[index],120);
									}
								}
								if(index == 85){
									ship.sblVtxPos();
									for(int sf = 0;sf < 8;sf++){
										ship.sblFaces[sf].setFaceNormal();
										paintFace(ship.sblFaces[sf],ship.sbCol[sf],objBackCol[objShip],dShip[index],120);
									}
								}
							}else if(order < finishStartIndex){
								index = order - startStartIndex;
								for(int f = 0;f < start.Fs[index];f++){
									paintFace(start.faces[index][f],start.col,objBackCol[objOthers],1,0);
								}
							}else if(order < arrowStartIndex){
								index = order - finishStartIndex;
								Face pvFace = finish.faces[index];
								paintFace(pvFace,finish.col[index],objBackCol[objOthers],1,0);
							}else if(order < onCrSSStartIndex){
								index = order - arrowStartIndex;
								Face pvFace = arrow.faces[index];
								paintFace(pvFace,arrow.col[index],objBackCol[objOthers],dArrow,0);
							}else if(order < onCraftExplStartIndex){
								// All smoke-screen puffs are drawn from this one slot.
								for(index = 0;index < onCrPreSSs;index++){
									if(onCrSSV[index]){
										paintDust(onCrSSX[index],onCrSSY[index],onCrSSSize[index],
																	0xff,0x88,0xff,crSSBlur[index]);
										// fill the gap to the previous puff
										if(index > 0 && onCrSSSize[index] > 2){
											// Gaps between puffs are filled with interpolated
											// puffs, about two per puff size of distance. Puffs 30
											// apart with size 6 give 10 steps, so 9 fill-ins, each
											// jittered vertically by the random term.
											int steps = (int)(distancePP((onCrSSX[index]-onCrSSX[index-1]),0,(onCrSSY[index]-onCrSSY[index-1]))
																/onCrSSSize[index]*2.0);
											for(int cn = 1;cn < steps;cn++){
												paintDust((cn*onCrSSX[index]+(steps - cn)*onCrSSX[index-1])/steps,
																	(cn*onCrSSY[index]+(steps - cn)*onCrSSY[index-1])/steps + intRand(5) - 2,
																	(cn*onCrSSSize[index]+(steps - cn)*onCrSSSize[index-1])/steps,
																	0xff,0x88,0xff,
																	crSSBlur[index]);
											}
										}
									}
								}
							}else if(order < onCraftSmokeStartIndex){
								index = order - onCraftExplStartIndex;
								drawExpl(onCrExplX[index],onCrExplY[index],onCrExplSize[index],
															0xff,0x44,0);
							}else if(order < onShipExplStartIndex){
								index = order - onCraftSmokeStartIndex;
								paintDust(onCrSmokeX[index],onCrSmokeY[index],onCrSmokeSize[index],
															0xff,0xaa,0xee,onCraftSmokeBlur[index]);
								for(int pr = 0;pr < onCrPreSmokes[index];pr++) if(onCrSmokeV[index][pr])
									paintDust(	onCrSmokePreX[index][pr],onCrSmokePreY[index][pr],onCrSmokePreSize[index][pr],
															0x44,0x44,0x55,onCraftSmokeBlur[index]);
							}else if(order < onShipSmokeStartIndex){
								index = order - onShipExplStartIndex;
								drawExpl(onShExplX[index],onShExplY[index],onShExplSize[index],
															0xff,0xff,0);
							}else if(order < onGrndExplStartIndex){
								index = order - onShipSmokeStartIndex;
								paintDust(onShSmokeX[index],onShSmokeY[index],onShSmokeSize[index],
															0xff,0x44,0x44,onShipSmokeBlur[index]);
								for(int pr = 0;pr < onShPreSmokes[index];pr++) if(onShSmokeV[index][pr])
									paintDust(	onShSmokePreX[index][pr],onShSmokePreY[index][pr],onShSmokePreSize[index][pr],
															0x44,0x33,0x33,onShipSmokeBlur[index]);
							}else if(order < onGrndSmokeStartIndex){
								index = order - onGrndExplStartIndex;
								drawExpl(onGrExplX[index],onGrExplY[index],onGrExplSize[index],
															0xff,0x44,0);
							}else if(order < onHillExplStartIndex){
								index = order - onGrndSmokeStartIndex;
								paintDust(	onGrSmokeX[index],onGrSmokeY[index],onGrSmokeSize[index],
														0xff,0x44,0,onGrndSmokeBlur[index]);
								for(int pr = 0;pr < onGrPreSmokes[index];pr++) if(onGrSmokeV[index][pr])
									paintDust(	onGrSmokePreX[index][pr],onGrSmokePreY[index][pr],onGrSmokePreSize[index][pr],
															0xaa,0x88,0x88,onGrndSmokeBlur[index]);
							}else if(order < onHillSmokeStartIndex){
								index = order - onHillExplStartIndex;
								drawExpl(	onHiExplX[index],onHiExplY[index],onHiExplSize[index],
														0xff,0xff,0x88);
							}else if(order < onBldgExplStartIndex){
								index = order - onHillSmokeStartIndex;
								paintDust(	onHiSmokeX[index],onHiSmokeY[index],onHiSmokeSize[index],
														0xff,0xff,0x88,onHillSmokeBlur[index]);
								for(int pr = 0;pr < onHiPreSmokes[index];pr++) if(onHiSmokeV[index][pr])
									paintDust(	onHiSmokePreX[index][pr],onHiSmokePreY[index][pr],onHiSmokePreSize[index][pr],
															0xaa,0x88,0x88,onHillSmokeBlur[index]);
							}else if(order < onBldgSmokeStartIndex){
								index = order - onBldgExplStartIndex;
								drawExpl(	onBlExplX[index],onBlExplY[index],onBlExplSize[index],
														0xff,0xff,0x88);
							}else if(order < onBoxExplStartIndex){
								index = order - onBldgSmokeStartIndex;
								paintDust(	onBlSmokeX[index],onBlSmokeY[index],onBlSmokeSize[index],
														0xff,0xff,0x88,onBldgSmokeBlur[index]);
								for(int pr = 0;pr < onBlPreSmokes[index];pr++) if(onBlSmokeV[index][pr])
									paintDust(	onBlSmokePreX[index][pr],onBlSmokePreY[index][pr],onBlSmokePreSize[index][pr],
															0xaa,0x88,0x88,onBldgSmokeBlur[index]);
							}else if(order < onBoxSmokeStartIndex){
								index = order - onBoxExplStartIndex;
								drawExpl(	onBoExplX[index],onBoExplY[index],onBoExplSize[index],
														0xff,0xff,0x88);
							}else if(order < cloudStartIndex[0]){
								index = order - onBoxSmokeStartIndex;
								paintDust(	onBoSmokeX[index],onBoSmokeY[index],onBoSmokeSize[index],
														0xff,0xff,0x88,onBoxSmokeBlur[index]);
								for(int pr = 0;pr < onBoPreSmokes[index];pr++) if(onBoSmokeV[index][pr])
									paintDust(	onBoSmokePreX[index][pr],onBoSmokePreY[index][pr],onBoSmokePreSize[index][pr],
															0xff,0x00,0x88,onBoxSmokeBlur[index]);
							}else{
								index = cloudElemBelongTo[(order - cloudStartIndex[0])];
								int p = order - cloudStartIndex[index];
								paintCloud(index,p,dCloud[index][p]);
							}
						}
					}
					// cockpit panel and gauges for the inner view
					if(isInnerEye){
						craft.pnlVtxPos();
						PRJ.displayPos(craft.pnlFaces[5].v[0].rx,craft.pnlFaces[5].v[0].ry,craft.pnlFaces[5].v[0].rz);
						int dcx = PRJ.dcx;
						PRJ.displayPos(craft.pnlFaces[5].v[1].rx,craft.pnlFaces[5].v[1].ry,craft.pnlFaces[5].v[1].rz);
						// The cockpit is drawn only when vertex 0 of panel face 5 lands left of
						// vertex 1 on screen.
						if(dcx < PRJ.dcx){
							for(int pf = 0;pf < 50;pf++){
								if(isPnlDraw[pf]){
									craft.pnlFaces[pf].setFaceNormal();
									paintFace(craft.pnlFaces[pf],craft.pnlCol[pf],craft.pnlRay[pf]);
								}
							}
							// The gauge bar height scales with craftVel/160: full height at 160,
							// below the base when negative. A negative value is drawn red.
							craft.mdlGGY[4] = craft.mdlGGY[5] = craft.ggBaseY + craft.ggHeight * craftVel / 160.0;
							craft.ggVtxPos();
							paintFace(craft.ggFaces[0],craft.ggCol[0],0);
							if(craftVel < 0) paintFace(craft.ggFaces[1],0xff0000,0);
							else paintFace(craft.ggFaces[1],craft.ggCol[1],0);
							paintFace(craft.ggFaces[2],0xff0000,0);
						}
					}
					// gameStatus: 0 is practice and title, 1 is the countdown, 2 is the race, 3 is
					// after a goal or crash.
					switch(gameStatus){
						case 0:
							if(plgStatus > 1){
								// Each element slides 8 per frame. Once all five reach their
								// places, the sliding stops.
								if(!isInfPosFixed){
									int fixedCnt = 0;
									if(logoY < logoTopY) logoY += 8; else{ logoY = logoTopY; fixedCnt++; }
									if(gi0X > giCX) gi0X -= 8; else{ gi0X = giCX; fixedCnt++; }
									if(gi1X > giCX) gi1X -= 8; else{ gi1X = giCX; fixedCnt++; }
									if(giSX > giCX) giSX -= 8; else{ giSX = giCX; fixedCnt++; }
									if(gameOverY > -30){
										gameOverY -= 8;
										drawInfo(pixGameOver,stageW/2,gameOverY,181,30);
									}else{
										gameOverY = -30;
										fixedCnt++;
									}
									if(fixedCnt == 5) isInfPosFixed = true;
									startLeft = giSX - 40;
									sbpx[0] = startLeft;
									sbpx[1] = startLeft + 80;
									sbpx[2] = startLeft + 80;
									sbpx[3] = startLeft;
									polyBtnStart = new Polygon(sbpx,sbpy,4);
								}
								drawInfo(pixGInfo0,gi0X,gi0Y,67,12);
								drawInfo(pixGInfo1,gi1X,gi1Y,107,13);
								drawInfo(pixStart,giSX,giSY,80,23);
								if(isShipEnding && System.currentTimeMillis() - shipEndTime > 6000){
									isShipEnding = false;
									isShipRising = true;
									shipPos = 4;
								}
							}
							break;
						case 1:
							// The countdown drops once per second. At 0 the race begins and the
							// score is reset.
							if(System.currentTimeMillis() - startCountTime > 1000){
								startCountTime = System.currentTimeMillis();
								startCountDown--;
								if(startCountDown < 0) startCountDown = 0;
								if(startCountDown == 0){
									if(isSound) race_start.play();
									if(isBGM) MidiEngine.play(1);
									gameStatus = 2;
									isRegist = false;
									gotScore = 0;
								}
							}
							int cd = startCountDown;
							// Index 3..0 selects the countdown image, so pixGo needs four entries.
							if(pixGo[cd] != null) drawInfo(pixGo[cd],stageW/2,stageH/2,goW[cd],goH[cd]);
							if(!isInfPosFixed){
								int fixedCnt = 0;
								// Slide-out targets: the logo above -74, each info image its own
								// width past the right edge.
								if(logoY > -74) logoY -= 8; else fixedCnt++;
								if(gi0X < stageW + 67) gi0X += 8; else fixedCnt++;
								if(gi1X < stageW + 107) gi1X += 8; else fixedCnt++;
								if(giSX < stageW + 80) giSX += 8; else fixedCnt++;
								if(gameOverY > -30) gameOverY -= 8; else fixedCnt++;
								if(fixedCnt == 5) isInfPosFixed = true;
								drawObj(pixGameBoroX[36],pixGameBoroY[36],pixGameBoroCol[36],stageW/2,logoY,1.0);
								drawInfo(pixGInfo0,gi0X,gi0Y,67,12);
								drawInfo(pixGInfo1,gi1X,gi1Y,107,13);
								drawInfo(pixStart,giSX,giSY,80,23);
								drawInfo(pixGameOver,stageW/2,gameOverY,181,30);
								startLeft = giSX - 40;
								sbpx[0] = startLeft;
								sbpx[1] = startLeft + 80;
								sbpx[2] = startLeft + 80;
								sbpx[3] = startLeft;
								polyBtnStart = new Polygon(sbpx,sbpy,4);
								if(isDispPrev){
									isDispPrev = false;
									btnDispPrev.setLabel("表示");
									lblScorePrev.setVisible(false);
									lblScorePrevValue.setVisible(false);
									lblDayPrev.setVisible(false);
									lblDayPrevValue.setVisible(false);
									lblTimePrev.setVisible(false);
									lblTimePrevValue.setVisible(false);
								}
								if(isDispHiSc){
									btnDispHiSc.setLabel("表示");
									lblScoreHiSc.setVisible(false);
									lblScoreHiScValue.setVisible(false);
									lblDayHiSc.setVisible(false);
									lblDayHiScValue.setVisible(false);
									lblTimeHiSc.setVisible(false);
									lblTimeHiScValue.setVisible(false);
								}
							}
							break;
						case 2:
							if(isShipEnding && System.currentTimeMillis() - shipEndTime > 6000){
								isShipEnding = false;
								isShipRising = true;
								shipPos = 4;
							}
							// The score is elapsed milliseconds plus addTime, counted from the
							// first gate on.
							if(passCount > 0) gotScore = (int)(nowMSec - gameStartTime) + addTime;
							// The race stays in status 2 until a goal or a crash.
							if(!isGoal && !isAccident) break;
							gameStatus = 3;
							if(isGoal){
								// On a goal the camera is pinned where the eye was at that moment.
								isTest = true;
								fixedEX = (int)Projector.eyeX;
								fixedEY = (int)Projector.eyeY;
								fixedEZ = (int)Projector.eyeZ;
								if(isSound) sndFinish.play();
							}
							isInfPosFixed = false;
							MidiEngine.stop();
							endTime = System.currentTimeMillis();
							break;
						case 3:
							if(isShipEnding && System.currentTimeMillis() - shipEndTime > 6000){
								isShipEnding = false;
								isShipRising = true;
								shipPos = 4;
							}
							// The fixed eye rises 10 per frame, up to 1600.
							if(fixedEY < 1600) fixedEY += 10;
							if(isGoal){
								// A goal is recorded once. The last score is always stored. The
								// best is replaced when faster, or when the stored day string is
								// shorter than 10 characters.
								if(!isRegist){
									isRegist = true;
									Date date = new Date();
									c_PrevScore = gotScore;
									c_PrevDay = df.format(date);
									c_PrevTime = tf.format(date);
									if(c_PrevScore < c_HiScore || c_HiScDay.equals(null) || c_HiScDay.length() < 10){
										c_HiScore = gotScore;
										c_HiScDay = df.format(date);
										c_HiScTime = tf.format(date);
									}
									setCookie();
									requestFocusInWindow();
								}
								// After a goal, status 3 stays until a reset. After a crash, the
								// game-over image slides in and a reset follows 5 seconds later.
								break;
							}
							if(!isInfPosFixed){
								int fixedCnt = 0;
								if(logoY < logoTopY) logoY += 8; else{ logoY = logoTopY; fixedCnt++; }
								if(gi0X > giCX) gi0X -= 8; else{ gi0X = giCX; fixedCnt++; }
								if(gi1X > giCX) gi1X -= 8; else{ gi1X = giCX; fixedCnt++; }
								if(giSX > giCX) giSX -= 8; else{ giSX = giCX; fixedCnt++; }
								if(gameOverY < stageH/2) gameOverY += 8; else{ gameOverY = stageH/2; fixedCnt++; }
								if(fixedCnt == 5) isInfPosFixed = true;
								startLeft = giSX - 40;
								sbpx[0] = startLeft;
								sbpx[1] = startLeft + 80;
								sbpx[2] = startLeft + 80;
								sbpx[3] = startLeft;
								polyBtnStart = new Polygon(sbpx,sbpy,4);
							}
							drawObj(pixGameBoroX[36],pixGameBoroY[36],pixGameBoroCol[36],stageW/2,logoY,1.0);
							drawInfo(pixGInfo0,gi0X,gi0Y,67,12);
							drawInfo(pixGInfo1,gi1X,gi1Y,107,13);
							drawInfo(pixStart,giSX,giSY,80,23);
							drawInfo(pixGameOver,stageW/2,gameOverY,181,30);
							if(System.currentTimeMillis() - endTime > 5000) isResetClicked = true;
							break;
						default:
							break;
					}
					// altitude gauge on the left edge
					int altTop = stageH - 625 * stageH / 5100;
					int altBottom = stageH - 312 * stageH / 5100;
					int[] gaugeX = {0,0,24,24};
					int[] gaugeY = {altBottom,altTop,altTop,altBottom};
					paintPolygon(new Polygon(gaugeX,gaugeY,4),0x00ff00,0.5);
					int dialX = stageW/2;
					// Altitude marker: height 2550 of 5100 lands mid-screen. The pitch line
					// through it turns red when pitch is reversed.
					int altY = stageH - (int)(craft.CY * stageH / 5100.0);
					paintCircle(12,altY,12,0xffffff,0.2);
					drawLine(12,0,12,stageH - 1,0,0.1);
					drawLine(0,altY,24,altY,0,0.2);
					if(craft.isGanmaReverse){
						drawLine(12,altY,12 + (int)(12.0 * Math.cos(craft.ganmaSum)),altY - (int)(12.0 * Math.sin(craft.ganmaSum)),0xff0000,1.0);
					}else{
						drawLine(12,altY,12 + (int)(12.0 * Math.cos(craft.ganmaSum)),altY - (int)(12.0 * Math.sin(craft.ganmaSum)),0x0000ff,1.0);
					}
					// compass dial at the top centre
					paintCircle(dialX,16,16,0xffffff,0.2);
					// Compass: the line shows the camera roll, and the white half of the needle
					// points north at pi/2 - beta + alpha.
					int hlX = (int)(16.0 * Math.sin(Projector.alpha + Math.PI/2));
					int hlY = (int)(16.0 * Math.cos(Projector.alpha + Math.PI/2));
					drawLine(dialX - hlX,16 - hlY,dialX + hlX,16 + hlY,0,0.2);
					int upX = Projector.ganmaReverse ? -(int)(16.0 * Math.sin(Projector.alpha)) : (int)(16.0 * Math.sin(Projector.alpha));
					int upY = Projector.ganmaReverse ? -(int)(16.0 * Math.cos(Projector.alpha)) : (int)(16.0 * Math.cos(Projector.alpha));
					double northAng = corrAngle180(Math.PI/2 - Projector.beta + Projector.alpha);
					int needleX = (int)(16.0 * Math.sin(northAng));
					int needleY = (int)(16.0 * Math.cos(northAng));
					int baseX = (int)(4.0 * Math.sin(northAng + Math.PI/2));
					int baseY = (int)(4.0 * Math.cos(northAng + Math.PI/2));
					int[] headXs = {dialX - baseX,dialX + baseX,dialX + needleX};
					int[] headYs = {16 - baseY,16 + baseY,16 + needleY};
					paintPolygon(new Polygon(headXs,headYs,3),0xffffff,0.5);
					int[] tailXs = {dialX - baseX,dialX + baseX,dialX - needleX};
					int[] tailYs = {16 - baseY,16 + baseY,16 - needleY};
					paintPolygon(new Polygon(tailXs,tailYs,3),0,0.5);
					drawLine(dialX,16,dialX - upX,16 - upY,0,1.0);
					// direction to the next gate
					double gateX = 0;
					double gateZ = 0;
					// The course runs twice through nine gates. Counts 0, 9 and 18 aim at the
					// start line between pylons 0 and 1. Gates made of two pylons aim at their
					// midpoint.
					switch(passCount){
						case 0:
						case 9:
						case 18:
							gateX = (pylon[0].CX + pylon[1].CX)/2.0;
							gateZ = (pylon[0].CZ + pylon[1].CZ)/2.0;
							break;
						case 1:
						case 10:
							gateX = pylon[2].CX;
							gateZ = pylon[2].CZ;
							break;
						case 2:
						case 11:
							gateX = pylon[3].CX;
							gateZ = pylon[3].CZ;
							break;
						case 3:
						case 12:
							gateX = pylon[4].CX;
							gateZ = pylon[4].CZ;
							break;
						case 4:
						case 13:
							gateX = (pylon[5].CX + pylon[6].CX)/2.0;
							gateZ = (pylon[5].CZ + pylon[6].CZ)/2.0;
							break;
						case 5:
						case 14:
							gateX = (pylon[7].CX + pylon[8].CX)/2.0;
							gateZ = (pylon[7].CZ + pylon[8].CZ)/2.0;
							break;
						case 6:
						case 15:
							gateX = (pylon[9].CX + pylon[10].CX)/2.0;
							gateZ = (pylon[9].CZ + pylon[10].CZ)/2.0;
							break;
						case 7:
						case 16:
							gateX = (pylon[11].CX + pylon[12].CX)/2.0;
							gateZ = (pylon[11].CZ + pylon[12].CZ)/2.0;
							break;
						case 8:
						case 17:
							gateX = pylon[13].CX;
							gateZ = pylon[13].CZ;
							break;
						default:
							break;
					}
					// Red line toward the next gate, relative to the craft heading and camera
					// roll.
					double gateAng = corrAngle180(aCos(gateX - craft.CX,distancePP(gateX - craft.CX,0.0,gateZ - craft.CZ),gateZ - craft.CZ)
										- craft.beta + Projector.alpha);
					drawLine(dialX,16,dialX - (int)(16.0 * Math.sin(gateAng)),16 - (int)(16.0 * Math.cos(gateAng)),0xff0000,1.0);
				}else{
					// title logo: spin in, then slide the info away and start the prologue
					if(logoStatus != 0){
						logoAlpha += 2;
						if(logoAlpha > 256) logoAlpha = 256;
						borodeg += (int)(8.0 - 7 * logoAlpha / 256.0);
						if(borodeg > 71) borodeg = 0;
						if(logoAlpha == 256 && borodeg == 36) logoStatus = 0;
					}else{
						int fixedCnt = 0;
						// The logo starts rising only after gi0X passes mid-screen. Every element
						// stops just beyond its edge.
						if(gi0X > stageW/2){
							logoY -= 8;
							if(logoY < -37){
								logoY = -37;
								fixedCnt++;
							}
						}
						gi0X += 16;
						if(gi0X > stageW + 67){
							gi0X = stageW + 67;
							fixedCnt++;
						}
						gi1X += 15;
						if(gi1X > stageW + 107){
							gi1X = stageW + 107;
							fixedCnt++;
						}
						giSX += 14;
						if(giSX > stageW + 80){
							giSX = stageW + 80;
							fixedCnt++;
						}
						drawInfo(pixGInfo0,gi0X,gi0Y,67,12);
						drawInfo(pixGInfo1,gi1X,gi1Y,107,13);
						drawInfo(pixStart,giSX,giSY,80,23);
						// Once the four positions settle, the prologue starts with the eye at
						// height 1000 tilted 0.4. prologueGanma is the tilt that looks at the
						// origin from there.
						if(fixedCnt == 4){
							isPrologue = true;
							plgStatus = 0;
							Projector.eyeY = 1000;
							Projector.ganma = 0.4;
							prologueGanma = -Math.atan(Projector.eyeY/Projector.eyeZ);
							isAppRunning = true;
							m_wait = 40;
						}
					}
					drawObj(pixGameBoroX[borodeg],pixGameBoroY[borodeg],pixGameBoroCol[borodeg],stageW/2,logoY,logoAlpha/256.0);
				}
				// Pushes this frame's pixels to the image.
				source.newPixels();
				Date date = new Date();
				gDate.clearRect(1,1,58,22);
				gDate.drawString(df.format(date),0,12);
				gDate.drawString(tf.format(date),10,22);
				preMSec = nowMSec;
				nowMSec = System.currentTimeMillis();
				// The timer runs only while passCount is 1..18 and the race is not over, in whole
				// seconds.
				if((passCount != 0 || gameStatus != 0) && passCount > 0 && passCount < 19 && gameStatus < 3){
					lblTimeValue.setText(Integer.toString((int)(nowMSec - gameStartTime)/1000));
				}
				// Displayed speed is craftVel*0.04 per frame scaled to an hour. 100 over a 40 ms
				// frame shows 360. Equal timestamps make the quotient infinite, which the int cast
				// turns into Integer.MAX_VALUE, or 0 when craftVel is 0.
				int dispVel = (int)(craftVel * 0.04 / (nowMSec - preMSec) * 3600.0);
				// Displayed altitude is CY*0.04 - 1, so 1000 shows 39.
				lblAltitudeValue.setText(Integer.toString((int)(craft.CY * 0.04 - 1.0)));
				lblVelocityValue.setText(Integer.toString(dispVel));
				// "Max" at top speed 160. "VR" from 40, the speed at which sinking stops, up to
				// 60.
				if(craftVel >= 160){
					lblVMax.setText("Max");
					lblVMax.setVisible(true);
				}else if(craftVel >= 40 && craftVel < 60){
					lblVMax.setText("VR");
					lblVMax.setVisible(true);
				}else{
					lblVMax.setVisible(false);
				}
				// lblEven shows only when total pitch is exactly 0 or pi.
				if(craft.ganmaSum != 0 && craft.ganmaSum != Math.PI){
					lblEven.setVisible(false);
				}else{
					lblEven.setVisible(true);
				}
				if(gameStatus > 1){
					String s = Double.toString(gotScore / 1000.0);
					lblScoreValue.setText(s);
				}else if(gameStatus == 1){
					lblScoreValue.setText("");
				}else{
					lblScoreValue.setText("練    習      ");
				}
				// Frame pacing; m_wait was set to 40 when the prologue began.
				sleepThread();
			}
			repaint();
		}
	}

}
