import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JPanel;

/**
 * Game panel. Its own thread runs the frame loop, draws into the pixel buffer behind source, and
 * takes mouse, key, button and resize events.
 */
@SuppressWarnings("serial")
public class MainPanel extends JPanel implements Runnable, MouseListener,
			KeyListener, ActionListener, ItemListener, ComponentListener {

    //各ビルの飛行船用Areaの影
    /**
     * Ground areas tested against the projected ship and craft centres before their shadows are
     * drawn on buildings and the box.
     */
    private Area[] areaBldgShipShadow;
    //各ビルの宇宙船用Areaの影
    private Area[] areaBldgCraftShadow;
    //箱形ビルの飛行船用Areaの影
    private Area areaBoxShipShadow;
    //箱形ビルの宇宙船用Areaの影
    private Area areaBoxCraftShadow;
    //各地形のAreaの影
    //地形毎の全ポリゴンの"影"の領域
    private Area[] areaHlAllShadow;



	/**
	 * Set at the goal. The camera then stays at fixedEX, fixedEY, fixedEZ.
	 */
	//レース関係
	//テストレースかどうか
	private boolean isTest = false;

	/**
	 * Eye position used only while isTest is true, set from the craft when T is pressed.
	 */
	private int fixedEX;
	private int fixedEY;
	private int fixedEZ;

	//-------------------------------------- 操作系各オブジェクト　----------------------------------//
	private Checkbox chkBGM;
	private Checkbox chkSound;
	private Button btnReset;
	private Label lblTime;
	private Label lblTimeValue;		// Elapsed laptime
	private Label lblTimeUnit;
	private Label lblAltitude;
	private Label lblAltitudeValue;
	private Label lblAltitudeUnit;
	private Label lblVelocity;
	private Label lblVelocityValue;
	private Label lblVelocityUnit;
	private Label lblVMax;
	private Label lblEven;

	private Label lblScore;				// Score
	private Label lblScoreValue;		// score value

	private Button btnUpdate;

	/*■前回記録ボタン*/
	private Button btnDispPrev;
	private Label lblDispPrev;

	private boolean	isDispPrev = false;
	private Label lblScorePrev;
	private Label lblScorePrevValue;
	private Label lblDayPrev;
	private Label lblDayPrevValue;
	private Label lblTimePrev;
	private Label lblTimePrevValue;

	/*■最速記録ボタン*/
	private Button btnDispHiSc;
	private Label lblDispHiSc;

	private boolean	isDispHiSc = false;
	private Label lblScoreHiSc;
	private Label lblScoreHiScValue;
	private Label lblDayHiSc;
	private Label lblDayHiScValue;
	private Label lblTimeHiSc;
	private Label lblTimeHiScValue;

	// === whole screen area ===
	/**
	 * Every pixAll write is guarded by contains on this polygon, except the centre pixel in
	 * paintCloud, so the polygon has to lie inside the stageW-wide image.
	 */
	private Polygon polyScrn; 		// Screen

  // === obj face on screen receiving the shadow ===
  private Polygon  polyFaceOnScrn;
  // === obj face rectangle bounds ===
  private Rectangle rectFaceOnScrn;

	// 敵の位置を固定 true=固定，falseカメラ視点的な動き
	private boolean isInfPosFixed;
	private int giCX;
	private int gi0X;
	private int gi1X;
	private int giSX;
	private int giSY;
	private int gi1Y;
	private int gi0Y;
	/**
	 * Corners of the start button's hit polygon. It must be rebuilt whenever giSX moves.
	 */
	int[] sbpx = new int[4];
	int[] sbpy = new int[4];

	private Polygon polyBtnStart;

	/**
	 * pixAll is the frame shown through source. orgnCol is its background-only snapshot.
	 */
	/**
	 * Packed 0xRRGGBB pixels, row-major with stageW per row. isPaintedOnGrnd and isPaintedOnObj
	 * use the same index and need at least stageW·stageH entries.
	 */
	//イメージの全ピクセル値
	//-----------------
	private int[] pixAll;
	private int[] orgnCol;

	private MemoryImageSource source;			// Image
	private boolean isSizeChange;

    // IDs to identify each type of objects
    //***************************************************************************        
    /**
     * Object ids index objBackCol, one background colour per object.
     */
    private int objCraft;	// Craft
    private int[] objCar;	// Car
    private int[] objHL;	// Hill & land
  	private int[] objRock;	// Rock
  	private int[] objBldg;	// Buildings
  	private int[] objPylon;	// Pylon
  	private int objShip;	// Enemy airship
  	private int objOthers;	// Other objects
  	private int[] objBackCol;

    // Index of faces built by each object
	/**
	 * First slot of each part in the shared per-frame arrays. The order is fixed by setStartIndex.
	 */
	private int propStartIndex;
	private int propProxyStartIndex;
	private int craftDustStartIndex; 		// Craft
	private int carStartIndex;				// Car
	private int wheelStartIndex;
	private int[] hillStartIndex;			// Hills
	private int[] hillFaceBelongTo;			// Face belonging to
	private int[] rockStartIndex;			// Rocks
	private int[] rockFaceBelongTo;			// Face belonging to
	private int[] cubeStartIndex;			// Cubes
	private int[] cubeFaceBelongTo;			// Face belonging to
	private int[] pylonStartIndex;			// Pylons
	private int[] pylonFaceBelongTo;		// Face belonging to
	private int[] bldgStartIndex;			// Buildings
	private int[] bldgFaceBelongTo;			// Face belonging to
	//boxの各面ごとの開始番号
	private int boxStartIndex;				// Box
	/**
	 * Fixed at six entries, unlike the other start-index fields declared here. Any index outside 0
	 * to 5 throws ArrayIndexOutOfBoundsException.
	 */
	private int boxFaceStartIndex[] = new int[6];
	private int[] boxFaceBelongTo;			// Face belonging to
	private int shipStartIndex;				// Airship
	private int startStartIndex;			// Start
	private int finishStartIndex;			// Finish
	private int arrowStartIndex;			// Arrow
	private int onCrSSStartIndex;			// Smoke screen of player
	/**
	 * Start offsets of each effect group into objDistance and objVisible. Element i of a group
	 * uses slot start + i, so blocks must not overlap.
	 */
	private int onCraftExplStartIndex;		// An explosion on the craft
	private int onCraftSmokeStartIndex;		// A smoke on the craft
	private int onShipExplStartIndex;		// An explosion on the airship
	private int onShipSmokeStartIndex;		// Smokes on the airship
	private int onGrndExplStartIndex;		// An explosion on the ground
	private int onGrndSmokeStartIndex;		// Smokes on the ground
	private int onHillExplStartIndex;		// An explosion on the hill
	private int onHillSmokeStartIndex;		// Smokes on the hill
	private int onBldgExplStartIndex;		// An explosion on the building
	private int onBldgSmokeStartIndex;		// Smokes on the building
	private int onBoxExplStartIndex;		// An explosion on the box
	private int onBoxSmokeStartIndex;		// Smokes on the box
  // Clouds
	private int[] cloudStartIndex;


  // Number of objects
    //一次元ソート用
    private int objs;			// All objects
    private int[] objDisp;		// Displayed objects
    /**
     * Per-slot distance from the observer, set from PRJ.distance only when the slot is visible and
     * drawn.
     */
    private int[] objDistance;	// Distance from the viewpoint
    /**
     * Per-slot visibility, rewritten every cycle by setExplSmoke.
     */
    private boolean[] objVisible;		// Visible/non-visible

    private int[] cloudElemBelongTo;	// Cloud each element belongs to

	private ObjDepth[] oDepth;

  // Light ray direction
	//日差しの方向ベクトル(x成分)
	/**
	 * Light direction as a unit vector: each component has magnitude 1/sqrt(3), so its length is
	 * 1. A face faces the light when its normal dotted with this vector is negative. Projecting a
	 * point along the ray onto y = 0 gives x - RayL*y/RayM = x + y and z - RayN*y/RayM = z - y, so
	 * (100, 50, 200) lands at (150, 150).
	 */
	private final double RayL = 1/Math.sqrt( 3.0 ); // Directional cosines
	//日差しの方向ベクトル(y成分)
	private final double RayM = -1/Math.sqrt( 3.0 );
	//日差しの方向ベクトル(z成分)
	private final double RayN = -1/Math.sqrt( 3.0 );

	/**
	 * The degree constants below are built from this alias of Math.PI.
	 */
	private final double pi = Math.PI;
	/**
	 * Angle constants in radians, each worth n degrees × π/180. For example, deg05 = π/360 ≈
	 * 0.00873 rad (half a degree) and deg45 = π/4 ≈ 0.785 rad. They are fixed, so any angle
	 * needing another step has to be built from these or given its own constant.
	 */
	private final double deg05 = pi/360;
	private final double deg1 = pi/180;
	private final double deg2 = pi/90;
	private final double deg3 = pi/60;
	private final double deg5 = pi/36;
	private final double deg6 = pi/30;
	private final double deg10 = pi/18;
	private final double deg15 = pi/12;
	private final double deg20 = pi/9;
	private final double deg30 = pi/6;
	private final double deg45 = pi/4;

	/**
	 * Same scheme as the constants above: 4 × π/180 = π/45 ≈ 0.0698 rad.
	 */
	private final double deg4 = pi/45;		// 4 degrees

  // Car

  	/**
  	 * Sets the loop bounds for car collisions, so car must hold at least Cars entries.
  	 */
  	//車の台数
  	private int Cars = 10;	// Cars
  	//車
  	private Car[] car;

	private int[][] carCol;

	  /**
	   * The reference is final and fixed at 14 entries, but the entries themselves can still be
	   * written.
	   */
	  private final int[] wheelCol = new int[14];

	/**
	 * A compile-time constant of 18, unlike Cars above, which is a plain field and can be changed
	 * after construction.
	 */
	private final int carElems = 18;

  // Arrow
	//赤(0xFF0000)、白(0xFFFFFF)
	//矢印関係
	//矢印
	private Arrow arrow = new Arrow( 4.0,4.0,	0xFF0000,0xFFFFFF );	// Outline, Fill

  // Craft control

	//自機に関する変数
	/** ユーザ機 */
	private Craft craft = new Craft( 0.25 );


    
    //Craft
    // which panel drawn?
    private boolean[] isPnlDraw = new boolean[craft.pnlFs];

	  //クラフトの速度
	  private double craftVel;			// Craft velocity

	  private double craftGanmaV;		// Bank
	  /** craft.alpha の変化量 */
	  private double craftAlphaV;		// Pitch
	  private double craftBetaV;		// Yaw
	  /**
	   * Roll phases: 1 is a decaying spin, 2 is a fixed-rate return to rest.
	   */
	  /**
	   * 0 means no roll. 2 rolls toward craftFinishGanma and ends itself. Any other non-zero value
	   * rolls freely by av[2].
	   */
	  private int craftLongiRoll;
	  private int craftTransRoll;		// Roll

	  private boolean isCraftSpinning;
	  private boolean isCraftSpinAlpha;
	  private boolean isCraftSpinBeta;
	  private boolean isCraftSpinGanma;

	  //クラフト操作可能かどうか
	  private boolean isCraftCtrl;

	  private boolean isLSpinManual;
	  private boolean isRSpinManual;

	  private boolean isMakeshift;

    /**
     * Starts at -1, a value no array index can equal.
     */
    private int craftOnBldgNo = -1;

	  private double craftVX;			// Velocity of this plane
	  private double craftVY;
	  private double craftVZ;

	  private double craftPhi;			// Bank angle made by gravity
	  private double craftPhiV;			// Rotation velocity made by gravity
	  private double craftPhiDir;		// Rotation direction made by gravity

	  /**
	   * The last lowest vertex index that produced sparks. Repeated contact on the same vertex stays
	   * silent.
	   */
	  private int preCraftLowestVtxNo;


    private double craftFinishGanma = 0.0,craftFinishAlpha = 0.0;



    /**
     * All six dust arrays and craftDustSize share the length 6 and must stay equal.
     */
    // Craft's trail
    //左ダスト座標x
    //左ダスト座標y
    //左ダスト座標z
    private double[] craftDustLX = new double[6], craftDustLY = new double[6], craftDustLZ = new double[6];



    //右ダスト座標x
    //右ダスト座標y
    //右ダスト座標z
    private double[] craftDustRX = new double[6], craftDustRY = new double[6], craftDustRZ = new double[6];




    // Size of the trail
    //ダストの大きさ
    private int[] craftDustSize = new int[6];


    private boolean isCraftDust = false;

    private int craftDustCount = 0;

    //ダストの数
    private int craftDusts = 0;


    //ダストの濃さ
    private double craftDustBlur = 0.0;

    //ダストの描画倍率
    private double craftDustPPR = 0.0;

	//initial velocity toward Y axis for throwing up
	private double craftVY0;
    // Time adder
    private final double CraftTimeAdd = 1.0;

    //Zones
    /**
     * Final references for the outer zone; they cannot be reassigned after construction, but the
     * array entries can still be written.
     */
    private final int[] xpointso = { -100, -100, 60, 60 };

    private final int[] ypointso = { 0, 80, 80, 0 };

    private final int npointso = xpointso.length;

    /**
     * The outer zone covers x from -100 to 60 and y from 0 to 80, a 160 x 80 rectangle.
     */
    //-------------------------------------- 移動範囲　 -----------------------------------//
    private final Polygon polyOZone = new Polygon(xpointso, ypointso, npointso);

    /**
     * Final references for the inner zone, with the same rule as the outer zone above.
     */
    private final int[] xpointsi = { 0, 0, 40, 40 };

    private final int[] ypointsi = { 20, 40, 40, 20 };

    private final int npointsi = xpointsi.length;

    /**
     * The inner zone covers x from 0 to 40 and y from 20 to 40, a 40 x 20 rectangle that lies
     * wholly inside the outer zone.
     */
    private final Polygon polyIZone = new Polygon(xpointsi, ypointsi, npointsi);

	  //--------------------------------------　視点関連変数　-------------------------------------//
	  private boolean isInnerEye;
  	  private boolean isViewAround;


    // Other constants
    private final double Gravity = 9.8;


    /**
     * The initial eye sits 360 units back on x and 160 up on y.
     */
    // Coordinate of the eye
    private final int iniEyeRelX = -360, iniEyeRelY = 160, iniEyeLen = 400;



    private final double iniEyeDepression = 0.2;


    
    /**
     * Both the eye values and the user's copies start from the same initial constants. The user's
     * copies are separate fields, so they can be kept apart from the current eye.
     */
    //視点関係
    //クラフトに対する視点の相対座標x
    //クラフトに対する視点の相対座標y
    //クラフトに対する視点の相対座標z
    /**
     * Last eye position chosen outside bird's-eye, restored when inner, bird's-eye or test view is
     * left.
     */
    private int eyeRelX = iniEyeRelX, eyeRelY = iniEyeRelY, eyeRelZ = 0, userEyeRelX = iniEyeRelX, userEyeRelY = iniEyeRelY;



    // Depression angle
    //俯角
    private double eyeDepression = iniEyeDepression, userEyeDepression = iniEyeDepression;




      private boolean isEyeUnderGrnd;

 // Pylon

    
    //パイロンの数
    private int pylons = 14;


    /**
     * Every per-pylon array is sized from pylons (14) when the fields are initialized. Changing
     * pylons afterwards leaves them at 14, so all of them must change together.
     */
    //パイロンを通過したかどうか
    private boolean[] isPylonCut = new boolean[pylons];

    private double[] pylonCutY = new double[pylons];

    //パイロン群
    private Pylon[] pylon = new Pylon[pylons];

    // Pylon motion

	//ゲートの方位角
	private double gateBeta;


    //パイロンが傾いているかどうか
    private boolean[] isIncline = new boolean[pylons];

    // Moving angle --> absolute BETA
    //パイロンの方位角
    private double[] pylonBeta = new double[pylons];

    // Rotation velocity
    private double[] pylonVBeta = new double[pylons];


    //cut時のY速度
    private double[] plnVY0 = new double[pylons];
    /**
     * Pylon time advances by 0.1 per step, compared with 1.0 for the craft (CraftTimeAdd).
     */
    private final double PlnTimeAdd = 0.1;

    private double plnTime[] = new double[pylons];

    //cutした時の速度
    private double[] plnVel = new double[pylons];

    // Rotation velocity of the moving pylon
    //ganmaの速度
    private double[] plnGanmaV = new double[pylons];

	private Polygon[] polyPylon;

    private Polygon[] polyPylonAllowance;

	private Polygon[] polyPylonCar;

    //各パイロンの飛行船用Polygon
    //パイロン周囲の空母用ポリゴン
    private Polygon[] polyPylonShip = new Polygon[pylons];

    //各パイロンの宇宙船用Polygon
    //パイロン周囲のクラフト用ポリゴン
    private Polygon[] polyPylonCraft = new Polygon[pylons];

    //各パイロンの影のPolygon
    //パイロンの影ポリゴン
    private Polygon[][] polyPylonShadow = new Polygon[pylons][];


    //各パイロンの影の数
    //パイロン毎の影ポリゴン数
    private int[] pylonShadows = new int[pylons];

    //各パイロンの各陰影に対応するface番号
    //影ポリゴン→元の面No
    private int[][] pylonFaceNo = new int[pylons][];

    //各パイロンの各face番号に対応する陰影番号
    //元の面No→影ポリゴンNo
    private int[][] pylonFaceShadowNo = new int[pylons][];

    //影ポリゴンの重心
    private double[][] pylonShadowCenterX = new double[pylons][];

    //                  〃
    private double[][] pylonShadowCenterZ = new double[pylons][];

	//各地形のポリゴン面を覆うパイロンの影があるかどうか
	private boolean[][] isExistPylonShadowOnHl;
	//地形上の各Faceにできるパイロンの影の数
	//地形の各面に落ちるパイロンの影の数
	private int[][] pylonShadowOnHlFs;

	//各地形の各faceに対する、パイロンの影のface番号、パイロン番号
	//影を造るパイロンのface番号
	//地形の各面に影を落とすパイロンの面No
	private int[][][] pylonShadowOnHlFaceNo;
	//影を造るパイロンの番号
	//地形の各面に影を落とすパイロンNo
	private int[][][] pylonShadowOnHlPylonNo;

 // Building
	//ビルの数
	private int bldgs;

    private int bldgW = 40, bldgD = 30, bldgStairs = 12;



	//ビル群
	private Building[] bldg;
	//各ビルのPolygon
	private Polygon[] polyBldg;

    //自機通行許可領域
    private Polygon[] polyBldgAllowance;

	//各ビルの車輌衝突判定領域
	private Polygon[] polyBldgCar;
	//各ビルの飛行船用屋根のPolygon
	private Polygon[] polyBldgShip;
	//各ビルの宇宙船用屋根のPolygon
	private Polygon[] polyBldgCraft;
	//各ビルの影のPolygon
	private Polygon[][] polyBldgShadow;
	//各ビルの影の数
	private int[] bldgShadows;
	//各ビルの各陰影に対応するface番号
	private int[][] bldgFaceNo;
	//各ビルの各face番号に対応する陰影番号
	private int[][] bldgFaceShadowNo;
	//各ビルの各陰影の重心(X成分)
	private double[][] bldgShadowCenterX;
	//各ビルの各陰影の重心(Z成分)
	private double[][] bldgShadowCenterZ;

 // Cube

    private final int Cubes = 36;


    //道路に関する変数群
    private Cube[] cube = new Cube[Cubes];


    private int[][][] pixCubeCol = new int[6][][];

    /**
     * Six packed 0xRRGGBB values with no alpha byte.
     */
    int[] cubeFaceCol = new int[] {
        0xff0000, 0x00ff00, 0xffffff, 0xffffff, 0xffffff, 0xffffff};


    private final int CubePoints = 137;


    private double[] cubeX = new double[CubePoints];

    private double[] cubeY = new double[CubePoints];

    private double[] cubeZ = new double[CubePoints];


    //道路の方位角
    private double[] cubeBeta = new double[CubePoints];

    //道路傾斜用
    private double[] cubeGanma = new double[CubePoints];

    /**
     * Holds 19 entries, the same count as ArCubePoint. Every value is below CubePoints (137).
     */
    /**
     * The references are final, while cStartP and arCubeP next to them are plain ints that can
     * change.
     */
    private final int[] CubeStartP = new int[] {
        123, 9, 17, 23, 39, 80, 92, 104, 114, 123,
        9, 17, 23, 39, 80, 92, 104, 114, 123};
	/**
	 * First path index shown by the cube window.
	 */
	private int cStartP;

    /**
     * Holds 19 entries. The largest value, 130, is still below CubePoints (137).
     */
    private final int[] ArCubePoint = new int[] {
        0, 12, 20, 26, 42, 83, 95, 107, 116,
        0, 12, 20, 26, 42, 83, 95, 107, 116, 130};
	/**
	 * Path index the arrow sits on.
	 */
	//チェック箇所のパイロン
	private int arCubeP;

 // Box
	//箱形ビルに関する変数群
	private Box box;

	private double boxCX;
	private double boxCY;
	private double boxCZ;


    //着色用壁テクスチャー群
    private int[][][] pixWallCol = new int[6][][];

    //Box
    private final int BoxWidth = 1200, BoxHeight = 600, BoxDepth = 900;



	//箱形ビルのPolygon
	private Polygon polyBox;
 //自機通行許可領域
 private Polygon polyBoxAllowance;

	//箱形ビル車輌衝突判定領域
	private Polygon polyBoxCar;
	//箱形ビル飛行船用Polygon
	private Polygon polyBoxShip;
	//箱形ビル宇宙船用Polygon
	private Polygon polyBoxCraft;
	//箱形ビルの影
	private Polygon[] polyBoxShadow;

		//箱形ビルの陰影のポリゴン数
		private int boxShadows;
		//箱形ビルの各face番号に対応する陰影番号
		private int[] boxFaceShadowNo;

		//箱形ビルの各陰影の重心(X成分)
		private double[] boxShadowCenterX;
		//箱形ビルの各陰影の重心(Z成分)
		private double[] boxShadowCenterZ;

 // Start
	//走行開始・終点に関する変数群
	//スタート
	private StartFace start;

 // Finish
	//ゴール
	private Finish finish;


 // Hills

   //地形の数
   private int hls;

   //地形群
   private Hill[] hill;

   //各地形のPolygon
   private Polygon[][] polyHl;
   //各地形の外周Polygon
   //地形毎の領域
   private Polygon[] polyAllHl;

   //各地形の飛行船用Polygon
   private Polygon[] polyHlShip;
   //各地形の宇宙船用Polygon
   private Polygon[] polyHlCraft;
   //各地形の面に対する影のPolygon
   private Polygon[][] polyHlShadow;

   //各地形の各陰影に対応するface番号
   private int[][] hlFaceNo;
   //各地形の影の数
   private int[] hlShadows;

		//各地形の各face番号に対応する陰影番号
		private int[][] hillFaceShadowNo;

		//各地形の各陰影の重心(X成分)
		private double[][] hillShadowCenterX;
		//各地形の各陰影の重心(Z成分)
		private double[][] hillShadowCenterZ;

	private int nearCraftVtxNo;
	private int craftNearHl;
	private Vertex nearHillCraftVtx;

 // Rocks


    //岩石の数
    private int rocks = 16;


    /**
     * isRockBump is sized from rocks (16) at field initialization, in step with rock. Both must be
     * rebuilt if the count changes.
     */
    //岩石群
    private Rock[] rock = new Rock[rocks];

	//各岩石の宇宙船用Polygon
	private Polygon[] polyRockCraft;
	//各岩石の飛行船用Polygon
	private Polygon[] polyRockShip;
	//各岩石の陰Polygon
	private Polygon[][] polyRockShadow;
	//各岩石の陰の数
	private int[] rockShadows;

	//各岩石の proxyVertices 4-7番のX座標
	private int[][] rockBX;
	//同上Z座標
	private int[][] rockBZ;

    /**
     * One flag per rock, so that a contact counts only once.
     */
    private boolean[] isRockBump = new boolean[rocks];

	private int preShipLowestVtxNo;

 // Airship


    /**
     * Explosions on the ship are positioned through ship.explPos before projection.
     */
    //飛行船
    private AirShip ship = new AirShip();

	//艦の速度
	private double shipVel;			// Airship velocity about BETA axis;

	//適正な艦の次の速度
	private double properShipVel;
	private double shipVY;
	private double shipVY0;
    /**
     * The ship time step is an int, unlike the double steps for craft and pylons.
     */
    private final int ShipTimeAdd = 1;
	private int shipTime;


	//αの変化量
	private double shipAlphaV;
	//βの変化量
	private double shipBetaV;
	//γの変化量
	private double shipGanmaV;

	private double shipEnergy;
    /**
     * Final, unlike shipEnergy, which is a plain field and can change during play.
     */
    private final double shipMass = 1.0;

	private int shipGanmaDir;
	private int nearShipHl;
	private int nearHlShipVtxNo;
	private Vertex nearHlShipVtx;

	//近接ビル標識状態
	private boolean isNearShipBldg;
	//近接ビル
	private int nearShipBldg;



    
    //-- 鳥瞰図　-//
    private boolean isBirdsEye = false;


	// painted or not per pix
	private boolean[] isPaintedOnGrnd;
	//Used to remember if we have already painted at a coordinate on the screen
	private boolean[] isPaintedOnObj;


  // Shadows


    
    //地形の各ポリゴン面を覆うビルの影があるかどうか
    private boolean[][] isExistBldgShadowOnHl = new boolean[hls][];


 
    /**
     * Field initializers run in declaration order before the constructor body, so these arrays
     * take whatever hls and bldgs hold at that moment. Changing either count later does not resize
     * them, so they must be rebuilt.
     */
    //地形上の各Faceにできるビルの影の数
    private int[][] bldgShadowOnHlFs = new int[hls][];


    //各地形の各faceに対する、ビルの影のface番号、ビル番号
    //影を造るビルのface番号
    private int[][][] bldgShadowOnHlFaceNo = new int[hls][][];


    //影を造るビルの番号
    private int[][][] bldgShadowOnHlBldgNo = new int[hls][][];


    //他のビルの影が各ポリゴン面にあるかどうか
    private boolean[][] isExistBldgShadowOnBldg = new boolean[bldgs][];

    //各ビルの各Faceにできる他のビルの影の数
    private int[][] bldgShadowOnBldgFs = new int[bldgs][];

    //各ビルの各faceに対する、他のビルの影のface番号、ビル番号
    //影を造るビルのface番号
    private int[][][] bldgShadowOnBldgFaceNo = new int[bldgs][][];

    //影を造るビルの番号
    private int[][][] bldgShadowOnBldgBldgNo = new int[bldgs][][];

  //箱形ビルのポリゴン面にビルの影があるかどうか
  private boolean[][] isExistBldgShadowOnBox;
	//箱形ビルの各Faceにできるビルの影の数
	private int[][] bldgShadowOnBoxFs;
	//箱形ビルの各faceに対する、ビルの影のface番号、ビル番号
	//影を造るビルのface番号
	private int[][][] bldgShadowOnBoxFaceNo;
	//影を造るビルの番号
	private int[][][] bldgShadowOnBoxBldgNo;


    private boolean[][] isExistBoxShadowOnHl = new boolean[hls][];

 
    private int[][] boxShadowOnHlFs = new int[hls][];


    private int[][][] boxShadowOnHlMNo = new int[hls][][];


    private int[][][] boxShadowOnHlFaceNo = new int[hls][][];

	private boolean[][] isExistBoxShadowOnBldg;
	private int[] boxShadowOnBldgFs;
	private int[][] boxShadowOnBldgFaceNo;

 // Smoke screen


	/** 煙幕使用中か */
	//スモークスクリーン関係
	private boolean isSmokeScreen = false;

	//スモークスクリーン停止フラグ
	private boolean isSSStop = false;


  // Panel control

	//----------------- キー・マウス操作に関する変数 -------------------//
	private boolean isKeyEnter;	// Enter key
	//キー関係
	//左キー
	private boolean isKeyLeft;	// <-
	//右キー
	private boolean isKeyRight;	// ->
	//上キー
	private boolean isKeyUp;	// ^
	//下キー
	private boolean isKeyDown;	// v
	private boolean isKeyControl; // Ctrl
	private boolean isKeyB;
	//キー同時押し
	private boolean isKeyEven;
	private boolean isKeyAlt;
	private boolean isKeyNumber;
	private boolean isKeyShift;
	private boolean isKeyX;
	private boolean isKeyZ;


    //Key Number
    private int keyNumber = 1;

	/*■サウンド*/
	//----------------- サウンド/ミュージック　-------------------//
	private boolean isSound;		// Sound effects
	private boolean isBGM;		// Background music

	//---------------- 状態・ステーツ関連　---------------------//
	private boolean isResetClicked;		// Reset Button

	//プロローグ中かどうか
	private boolean isPrologue;

	private boolean isAppRunning;

	private int gameStatus;			// Game status

    //GameMode
    private final int GameIdle = 0, GameBeginning = 1, GameBegun = 2, GameOver = 3;



	/**
	 * Gates passed in this run, from 0 to 19.
	 */
	//タイムアタック関係
	//パス数
	private int passCount;		// Pylons passed count


  // Time counter
	private long gameStartTime;
	private long gameFinishTime;
	//終了時刻
	private long endTime;
	private long startCountTime;
	/**
	 * Time adjustment in milliseconds: +1000 per cut pylon, and −1000, −2000 or −10000 per
	 * penalty.
	 */
	//追加時間
	private int addTime;
	private int startCountDown;		// Start countdown

	//赤タイムフラグ(5秒)
	private boolean isRedTime5;		// less than 5 sec?
	//赤タイムフラグ(残り14秒)
	private boolean isRedTime14;

	// Accident!
	//事故フラグ
	private boolean isAccident;
	//ゴールフラグ
	private boolean isGoal;



    
    private final int Hearable = 2000;


/*	Colors */




    //Explosion Colors (RGB Colors) : OnCraft EnClear
    /*	Colors */
    private final int onCrESColR = 0xff, onCrESColG = 0x00, onCrESColB = 0xff;




    
    //Smoke Track : OnCraft (RGB Colors)
    // Color for Smoke Screen
    private final int onCrSSColR = 0xff, onCrSSColG = 0x66, onCrSSColB = 0xff;



    /**
     * Each colour component lies in the range 0x00 to 0xff.
     */
    // Color for Pre-Smoke Screen
    private final int onCrSSPreColR = 0xff, onCrSSPreColG = 0x88, onCrSSPreColB = 0xff;





    //Explosion Colors (RGB Colors) : OnCraft
    // Color for Explosion on Craft
    private final int onCrExplColR = 0xff, onCrExplColG = 0x44, onCrExplColB = 0x00;





    //Smoke Colors (RGB Colors) : OnCraft
    // Color for Smoke on Craft
    private final int onCrSmokeColR = 0xff, onCrSmokeColG = 0xaa, onCrSmokeColB = 0xee;



    // Color of Pre-Smoke on Craft
    private final int onCrSmokePreColR = 0x44, onCrSmokePreColG = 0x44, onCrSmokePreColB = 0x55;




    
    //Explosion Colors (RGB Colors) : OnShip
    // Color for Explosion on Ship
    private final int onShExplColR = 0xff, onShExplColG = 0xff, onShExplColB = 0x00;





    //Smoke Colors (RGB Colors) : OnShip
    // Color for Smoke on Ship
    private final int onShSmokeColR = 0xff, onShSmokeColG = 0x44, onShSmokeColB = 0x44;



    // Color of Pre-Smoke on Ship
    private final int onShSmokePreColR = 0x44, onShSmokePreColG = 0x33, onShSmokePreColB = 0x33;




    
    //Explosion Colors (RGB Colors) : OnGrnd
    // Color for Explosion on Ground
    private final int onGrExplColR = 0xff, onGrExplColG = 0x44, onGrExplColB = 0x00;





    //Smoke Colors (RGB Colors) : OnGrnd
    // Color for Smoke on Ground
    private final int onGrSmokeColR = 0xff, onGrSmokeColG = 0x44, onGrSmokeColB = 0x00;



    // Color of Pre-Smoke on Ground
    private final int onGrSmokePreColR = 0xaa, onGrSmokePreColG = 0x88, onGrSmokePreColB = 0x88;





    //Explosion Colors (RGB Colors) : OnHill
    // Color for Explosion on Hill
    private final int onHiExplColR = 0xff, onHiExplColG = 0xff, onHiExplColB = 0x88;



	private final int onHiSmokeColR;	// Color for Smoke on Hill
	private final int onHiSmokeColG;
	private final int onHiSmokeColB;
	private final int onHiSmokePreColR;	// Color of Pre-Smoke on Hill
	private final int onHiSmokePreColG;
	private final int onHiSmokePreColB;

	private final int onBlExplColR;	// Color for Explosion on Building
	private final int onBlExplColG;
	private final int onBlExplColB;

	private final int onBlSmokeColR;	// Color for Smoke on Building
	private final int onBlSmokeColG;
	private final int onBlSmokeColB;
	private final int onBlSmokePreColR;	// Color of Pre-Smoke on Building
	private final int onBlSmokePreColG;
	private final int onBlSmokePreColB;

	private final int onBoExplColR;	// Color for Explosion on Box
	private final int onBoExplColG;
	private final int onBoExplColB;

	private final int onBoSmokeColR;	// Color for Smoke on Box
	private final int onBoSmokeColG;
	private final int onBoSmokeColB;
	private final int onBoSmokePreColR;	// Color of Pre-Smoke on Box
	private final int onBoSmokePreColG;
	private final int onBoSmokePreColB;

	/**
	 * Blank finals: the track counts and the Inc/Keep time counts are set once in the constructor
	 * and cannot change afterwards.
	 */
	private final int onBldgSmokeTracks;
	private final int onBoxSmokeTracks;
	private final int onGrndSmokeTracks;
	private final int onHillSmokeTracks;
	private final int onCraftSmokeTracks;
	private final int onShipSmokeTracks;
	private final int OnBldgIncTimes;
	private final int OnBldgKeepTimes;

	private final int OnBoxIncTimes;
	private final int OnBoxKeepTimes;

	private final int OnGrndIncTimes;
	private final int OnGrndKeepTimes;
	private final int OnHillIncTimes;
	private final int OnHillKeepTimes;

	private final int OnCraftIncTimes;
	private final int OnCraftKeepTimes;

	private final int OnJetIncTimes;
	private final int OnJetKeepTimes;

	private final int OnShipIncTimes;
	private final int OnShipKeepTimes;

	private final int OnCrSSIncTimes;
	private final int OnCrSSKeepTimes;


  // Building burning

	private final int OnBldgs;

	/**
	 * Explosion positions on buildings. Entries 0 to onBldgExpls - 1 are live, and removal shifts
	 * later entries down, so order is oldest first.
	 */
	private double[] onBldgCX;
	private double[] onBldgCY;
	private double[] onBldgCZ;

	/**
	 * Age of each building explosion in cycles. It triggers smoke at 4, and the explosion is
	 * removed when the age exceeds 8.
	 */
	private int[] onBldgTimes;			// Viewing time of explosion
	/**
	 * Live counts. Explosions are capped only by the array sizes, while smoke is capped at 5 for
	 * buildings.
	 */
	private int onBldgExpls;			// Number of explosions
	private int onBldgSmokes;

	// explosion propertyes on Bldg
	private int[] onBlExplX;			// Position of explosion on Building
	private int[] onBlExplY;
	private int[] onBlExplSize;

	// smoke propertyes on Bldg
	private int[] onBlSmokeX;
	private int[] onBlSmokeY;
	private int[] onBlSmokeSize;

	// smoke pre-positions on Bldg
	private int[][] onBlSmokePreX;		// Building
	private int[][] onBlSmokePreY;
	private int[][] onBlSmokePreSize;

	// number of smoke pre-positions to be drawn on Bldg
	private int[] onBlPreSmokes;

	// visibility of smoke particles on Bldg
	private boolean[][] onBlSmokeV;			// Visible or non-visible

	// smoke propertyes on Bldg
	private double[] onBldgSmokeCX;		// Center of smoke
	private double[] onBldgSmokeCY;
	private double[] onBldgSmokeCZ;

	private double[][] onBldgSmokePreCX;		// Center of Pre-Smoke
	private double[][] onBldgSmokePreCY;
	private double[][] onBldgSmokePreCZ;

	/**
	 * Blur factor, starting at 1.0 and decaying while above 0.1.
	 */
	private double[] onBldgSmokeBlur;	// Blur of smoke
	/**
	 * Times counts up through growth and spreading, then counts down during shrinking. The element
	 * is removed below 2.
	 */
	private int[] onBldgSmokeTimes; 		// Viewing time of Pre-Smoke
	/**
	 * MTimes follows Times until it reaches 8, then freezes, marking the end of growth.
	 */
	private int[] onBldgSmokeMTimes;   // Appearing time
	/**
	 * TTimes is 0 during growth, then copies Times during spreading. It freezes at the spread
	 * limit, which starts the shrink phase.
	 */
	private int[] onBldgSmokeTTimes; 		// Duration time


  // Box

	private final int OnBoxs;

	private double[] onBoxCX; // Center of Box Explosion
	private double[] onBoxCY;
	private double[] onBoxCZ;

	private int[] onBoxTimes;			// Viewing time of explosion
	private int onBoxExpls;			// Number of explosions
	private int onBoxSmokes;

	// explosion propertyes on Box
	private int[] onBoExplX;			// Position of explosion on Box
	private int[] onBoExplY;
	private int[] onBoExplSize;

	// smoke propertyes on Box
	private int[] onBoSmokeX;
	private int[] onBoSmokeY;
	private int[] onBoSmokeSize;

	// smoke pre-positions on Box
	private int[][] onBoSmokePreX;		// Box
	private int[][] onBoSmokePreY;
	private int[][] onBoSmokePreSize;

	// number of smoke pre-positions to be drawn on Box
	private int[] onBoPreSmokes;

	// visibility of smoke particles on Box
	private boolean[][] onBoSmokeV;			// Visible or non-visible

	// smoke propertyes on Box
	private double[] onBoxSmokeCX;		// Center of smoke
	private double[] onBoxSmokeCY;
	private double[] onBoxSmokeCZ;

	private double[][] onBoxSmokePreCX;		// Center of Pre-Smoke
	private double[][] onBoxSmokePreCY;
	private double[][] onBoxSmokePreCZ;

	private double[] onBoxSmokeBlur;	// Blur of smoke
	private int[] onBoxSmokeTimes; 		// Viewing time of Pre-Smoke
	private int[] onBoxSmokeMTimes;   // Appearing time
	private int[] onBoxSmokeTTimes; 		// Duration time


  // Ground

	private final int OnGrnds;

	private double[] onGrndCX; // Center of Grnd Explosion
	private double[] onGrndCY;
	private double[] onGrndCZ;

	private int[] onGrndTimes;			// Viewing time of explosion
	private int onGrndExpls;			// Number of explosions
	private int onGrndSmokes;

	// explosion propertyes on Grnd
	private int[] onGrExplX;			// Position of explosion on Grnd
	private int[] onGrExplY;
	private int[] onGrExplSize;

	// smoke propertyes on Grnd
	private int[] onGrSmokeX;
	private int[] onGrSmokeY;
	private int[] onGrSmokeSize;

	// smoke pre-positions on Grnd
	private int[][] onGrSmokePreX;		// Ground
	private int[][] onGrSmokePreY;
	private int[][] onGrSmokePreSize;

	// number of smoke pre-positions to be drawn on Grnd
	private int[] onGrPreSmokes;

	// visibility of smoke particles on Grnd
	private boolean[][] onGrSmokeV;			// Visible or non-visible

	// smoke propertyes on Grnd
	private double[] onGrndSmokeCX;		// Center of smoke
	private double[] onGrndSmokeCY;
	private double[] onGrndSmokeCZ;

	private double[][] onGrndSmokePreCX;		// Center of Pre-Smoke
	private double[][] onGrndSmokePreCY;
	private double[][] onGrndSmokePreCZ;

	private double[] onGrndSmokeBlur;	// Blur of smoke
	private int[] onGrndSmokeTimes; 		// Viewing time of Pre-Smoke
	private int[] onGrndSmokeMTimes;   // Appearing time
	private int[] onGrndSmokeTTimes; 		// Duration time


  // Hills

	private final int onHills;

	private double[] onHillCX; // Center of Hill Explosion
	private double[] onHillCY;
	private double[] onHillCZ;

	private int[] onHillTimes;			// Viewing time of explosion
	private int onHillExpls;			// Number of explosions
	private int onHillSmokes;

	// explosion propertyes on Hill
	private int[] onHiExplX;			// Position of explosion on Hill
	private int[] onHiExplY;
	private int[] onHiExplSize;

	// smoke propertyes on Hill
	private int[] onHiSmokeX;
	private int[] onHiSmokeY;
	private int[] onHiSmokeSize;

	// smoke pre-positions on Hill
	private int[][] onHiSmokePreX;		// Hill
	private int[][] onHiSmokePreY;
	private int[][] onHiSmokePreSize;

	// number of smoke pre-positions to be drawn on Hill
	private int[] onHiPreSmokes;

	// visibility of smoke particles on Hill
	private boolean[][] onHiSmokeV;			// Visible or non-visible

	// smoke propertyes on Hill
	private double[] onHillSmokeCX;		// Center of smoke
	private double[] onHillSmokeCY;
	private double[] onHillSmokeCZ;

	private double[][] onHillSmokePreCX;		// Center of Pre-Smoke

  // Craft

	private int OnCrafts;
	private int onCraftSmokes;

	private int[] onCrExplX;			// Position of explosion on Craft
	private int[] onCrExplY;
	private int[] onCrExplSize;

	private int[] onCrSmokeX;
	private int[] onCrSmokeY;
	private int[] onCrSmokeSize;

	private int[][] onCrSmokePreX;		// Craft
	private int[][] onCrSmokePreY;
	private int[][] onCrSmokePreSize;

	private int[] onCrPreSmokes;

	private boolean[][] onCrSmokeV;			// Visible or non-visible

	private double[] onCraftSmokeCX;		// Center of smoke
	private double[] onCraftSmokeCY;
	private double[] onCraftSmokeCZ;

	private double[][] onCraftSmokePreCX;		// Center of Pre-Smoke
	private double[][] onCraftSmokePreCY;
	private double[][] onCraftSmokePreCZ;

	private double[] onCraftSmokeBlur;	// Blur of smoke
	private int[] onCraftSmokeTimes; 		// Viewing time of Pre-Smoke
	private int[] onCraftSmokeMTimes;   // Appearing time
	private int[] onCraftSmokeTTimes; 		// Duration time

	private int OnCrSSTracks;


  // Airship

	private int OnShips;
	private int onShipSmokes;

	private int[] onShExplX;			// Position of explosion on Ship
	private int[] onShExplY;
	private int[] onShExplSize;

	private int[] onShSmokeX;
	private int[] onShSmokeY;
	private int[] onShSmokeSize;

	private int[][] onShSmokePreX;		// Ship
	private int[][] onShSmokePreY;
	private int[][] onShSmokePreSize;

	private int[] onShPreSmokes;

	private boolean[][] onShSmokeV;			// Visible or non-visible

	private double[] onShipSmokeCX;		// Center of smoke
	private double[] onShipSmokeCY;
	private double[] onShipSmokeCZ;

	private double[][] onShipSmokePreCX;		// Center of Pre-Smoke
	private double[][] onShipSmokePreCY;
	private double[][] onShipSmokePreCZ;

	private double[] onShipSmokeBlur;	// Blur of smoke
	private int[] onShipSmokeTimes; 		// Viewing time of Pre-Smoke
	private int[] onShipSmokeMTimes;   // Appearing time
	private int[] onShipSmokeTTimes; 		// Duration time


  // Where an explosion or smoke sits
	private int OnGrnd, OnHill, OnBldg, OnBox, OnAir, OnShip, OnCraft;

  // Limits
	private int NLimit, ELimit, SLimit, WLimit;
	private int CraftNLimit, CraftSLimit, CraftELimit, CraftWLimit;
	private int maxCraftY, RefugeShipY, ShipRange;
	private double CraftMinVel, CraftMaxVel, ShipMaxVel;
	private int VRotation;
	private int ReActivateInterval;
	private int maxPPR;

  // Images
	private int skyCol;
	private int[][] pixGameBoroX, pixGameBoroY, pixGameBoroCol;	// Title logo, turned in 72 steps
	private int imgGBW, imgGBH;
	private int[] pixGInfo0, pixGInfo1, pixStart, pixGameOver;
	private int gInfo0W, gInfo0H, gInfo1W, gInfo1H;
	private int overW, overH, startW, startH;
	private int[][] pixGo;		// Countdown
	private int[] goW, goH;
	private int[][][] pixDViewX, pixDViewY, pixDViewCol;	// Distant views, N E S W

  // Control strip
	private int rbW, rbH;		// Reset button
	private int bgmW, bgmH;		// BGM check box
	private int sbW, sbH;		// Sound check box
	private int dateW, dateH, opH;
	private Graphics gDate;
	private Font dateFont;
	private DateFormat dateFormat, timeFormat;

  // Game time and score
	private long nowMSec, preMSec;
	private int plgStatus;		// Prologue step
	private long plgStartTime;
	private int gotScore;
	private boolean isRegist;	// Score already stored
	private int c_Ranking;

	private Thread thread;


	/*■画面バッファ*/
	// Offscreen Image
	private Image m_off;

	/*■ステージサイズ*/
	//ゲームの画面サイズ
	//MainPanelの幅
	// パネルの幅  // Panel's width
	//射影関係
	//ステージの幅
	private int stageW, stageWValue;
	//MainPanelの高さ
	// パネルの高さ  // Panel's height
	private int stageH, stageHValue;

	/*■ステージ座標原点*/
	//ステージの描画中心x座標
	//ステージの描画中心y座標
	/**
	 * Added to projected coordinates to turn view-centred positions into image positions. Reset
	 * to stageW/2 whenever the inner view is left; setGCX sets it while inside.
	 */
	private int gcx, gcy;
	private Image iDate;

	/*■画像取り込み完了フラグ*/
	// ◆◆◆◆状態フラグ等
	private boolean isLoaded;

	/*■音*/
	private AudioClip car_slip, car_car, race_start, sndFinish,
	sndCraftShip, sndCraftBox, sndShipBox,
	sndCraftGrnd, sndShipGrnd, sndPylonCut, sndCounter;

	/*■BGM・Sound設定値*/
	//Cookie関連
	//クッキー（スコア記録、サウンド設定など）
	private int c_BGM, c_Sound;

	/*■パネルサイズ値*/
	//---------------------------
	public static int userPanelWIDTH;
	public static int userPanelHEIGHT;

	//雲のモデル情報
	private int clouds;
	private int[] cloudElems;
	private int[][] cloudX;
	private int[][] cloudY;
	private int[][] cloudZ;
	private int[][] cloudR;
	//雲関係
	//色
	private int[][] cloudCol;
	//座標x
	private int[][] cloudSX;	//2次元画面座標
	//座標y
	private int[][] cloudSY;
	//座標半径
	private int[][] cloudSR;

	//乱数ジェネレータ
	private static final Random rand = new Random();
	private int c_PrevScore,c_HiScore;
	private String c_PrevDay,c_PrevTime,c_HiScDay,c_HiScTime;

	//フレームの各種設定（パネルサイズ）
	public static int PanelWIDTH;
	public static int PanelHEIGHT;
	private boolean onCrSSV[];
	private int onCrSSX[];
	private int onCrSSY[];
	private int onCrSSSize[];
	private double crSSBlur[];
	private int onCrSSTimes;
	private double onCrSSCX[], onCrSSCY[], onCrSSCZ[];
	private int onCrPreSSs;
	//-------- projection ---------
	private final Projector PRJ;
    private double[][] onHillSmokePreCY;
    private double[][] onHillSmokePreCZ;
    private double[] onHillSmokeBlur;
    private int[] onHillSmokeTimes;
    private int[] onHillSmokeMTimes;
    private int[] onHillSmokeTTimes;

    /**
     * Craft explosion coordinates, passed to craft.explPos each cycle rather than projected
     * directly.
     */
    private double[] onCraftCX;
	private double[] onCraftCY;
	private double[] onCraftCZ;
	private int[] onCraftTimes;
	private int onCraftExpls;
	private double[] onShipCX;
	private double[] onShipCY;
	private double[] onShipCZ;
	private int[] onShipTimes;
	private int onShipExpls;

	/**
	 * 1 on a hill, 2 on a building, 3 on the box, 4 free. Values below 4 keep CenterPos running
	 * each step.
	 */
	//クラフトのポジション
	private int craftPos;
	//艦のポジション
	private int shipPos;
	//艦が生きているかどうか
	private boolean isShipAlive, isShipRising, isShipEnding;
	private long shipEndTime;
	//艦が動いているかどうか
	private boolean isShipGo;	//敵機がクラフトへ向かう
	//time passed after collision
	private double craftTime;
	private Thread m_th;
	private int m_wait;
	private long m_lastTime;
    private int stageSize;
    private int[] pixBack,pixSky;
	
    /*■日付*/
    private int startLeft,startTop,opW,dateLeft,dateTop,opLeft,opTop;

    /**
     * Order matters here. Each smoke track count and each slot count (OnBldgs, OnBoxs and so on)
     * is set before the arrays sized from it. Moving an allocation above its count would size it
     * from the old value.
     */
    public MainPanel(){
        //Smoke Colors (RGB Colors) : OnHill
        onHiSmokeColR = 0xff; onHiSmokeColG = 0xff; onHiSmokeColB = 0x88;
        onHiSmokePreColR = 0xaa; onHiSmokePreColG = 0x88; onHiSmokePreColB = 0x88;

        //Explosion Colors (RGB Colors) : OnBldg
        onBlExplColR = 0xff; onBlExplColG = 0xff; onBlExplColB = 0x88;

        //Smoke Colors (RGB Colors) : OnBldg
        onBlSmokeColR = 0xff; onBlSmokeColG = 0xff; onBlSmokeColB = 0x88;
        onBlSmokePreColR = 0xaa; onBlSmokePreColG = 0x88; onBlSmokePreColB = 0x88;

        //Explosion Colors (RGB Colors) : OnBox
        onBoExplColR = 0xff; onBoExplColG = 0xff; onBoExplColB = 0x88;

        //Smoke Colors (RGB Colors) : OnBox
        onBoSmokeColR = 0xff; onBoSmokeColG = 0xff; onBoSmokeColB = 0x88;
        onBoSmokePreColR = 0xff; onBoSmokePreColG = 0x00; onBoSmokePreColB = 0x88;

        //Number of On Tracks of Smoke
        onBldgSmokeTracks = 8; onBoxSmokeTracks = 8;
        onGrndSmokeTracks = 8; onHillSmokeTracks = 8;
        onCraftSmokeTracks = 8; onShipSmokeTracks = 8;

        //Increase and keep times of the effects
        OnBldgIncTimes = 8; OnBldgKeepTimes = 40;
        OnBoxIncTimes = 8; OnBoxKeepTimes = 40;
        OnGrndIncTimes = 8; OnGrndKeepTimes = 40;
        OnHillIncTimes = 8; OnHillKeepTimes = 40;
        // The on-craft effect is kept for 50, the jet for 100, and the other kinds for 40. The
        // increase time is 8 for every kind.
        OnCraftIncTimes = 8; OnCraftKeepTimes = 50;
        OnJetIncTimes = 8; OnJetKeepTimes = 100;
        OnShipIncTimes = 8; OnShipKeepTimes = 40;
        OnCrSSIncTimes = 8; OnCrSSKeepTimes = 50;

        //OnBldg
        OnBldgs = 5;
        onBldgCX = new double[OnBldgs];
        onBldgCY = new double[OnBldgs];
        onBldgCZ = new double[OnBldgs];
        onBldgTimes = new int[OnBldgs];

        //OnBldg : Explosion
        onBlExplX = new int[OnBldgs];
        onBlExplY = new int[OnBldgs];
        onBlExplSize = new int[OnBldgs];

        //OnBldg : Smoke
        onBlSmokeX = new int[OnBldgs];
        onBlSmokeY = new int[OnBldgs];
        onBlSmokeSize = new int[OnBldgs];
        onBlSmokePreX = new int[OnBldgs][onBldgSmokeTracks];
        onBlSmokePreY = new int[OnBldgs][onBldgSmokeTracks];
        onBlSmokePreSize = new int[OnBldgs][onBldgSmokeTracks];
        onBlPreSmokes = new int[OnBldgs];
        onBlSmokeV = new boolean[OnBldgs][onBldgSmokeTracks];
        onBldgSmokeCX = new double[OnBldgs];
        onBldgSmokeCY = new double[OnBldgs];
        onBldgSmokeCZ = new double[OnBldgs];
        onBldgSmokePreCX = new double[OnBldgs][onBldgSmokeTracks];
        onBldgSmokePreCY = new double[OnBldgs][onBldgSmokeTracks];
        onBldgSmokePreCZ = new double[OnBldgs][onBldgSmokeTracks];
        onBldgSmokeBlur = new double[OnBldgs];
        onBldgSmokeTimes = new int[OnBldgs];
        onBldgSmokeMTimes = new int[OnBldgs];
        onBldgSmokeTTimes = new int[OnBldgs];

        //OnBox
        OnBoxs = 5;
        onBoxCX = new double[OnBoxs];
        onBoxCY = new double[OnBoxs];
        onBoxCZ = new double[OnBoxs];
        onBoxTimes = new int[OnBoxs];

        //OnBox : Explosion
        onBoExplX = new int[OnBoxs];
        onBoExplY = new int[OnBoxs];
        onBoExplSize = new int[OnBoxs];

        //OnBox : Smoke
        onBoSmokeX = new int[OnBoxs];
        onBoSmokeY = new int[OnBoxs];
        onBoSmokeSize = new int[OnBoxs];
        onBoSmokePreX = new int[OnBoxs][onBoxSmokeTracks];
        onBoSmokePreY = new int[OnBoxs][onBoxSmokeTracks];
        onBoSmokePreSize = new int[OnBoxs][onBoxSmokeTracks];
        onBoPreSmokes = new int[OnBoxs];
        onBoSmokeV = new boolean[OnBoxs][onBoxSmokeTracks];
        onBoxSmokeCX = new double[OnBoxs];
        onBoxSmokeCY = new double[OnBoxs];
        onBoxSmokeCZ = new double[OnBoxs];
        onBoxSmokePreCX = new double[OnBoxs][onBoxSmokeTracks];
        onBoxSmokePreCY = new double[OnBoxs][onBoxSmokeTracks];
        onBoxSmokePreCZ = new double[OnBoxs][onBoxSmokeTracks];
        onBoxSmokeBlur = new double[OnBoxs];
        onBoxSmokeTimes = new int[OnBoxs];
        onBoxSmokeMTimes = new int[OnBoxs];
        onBoxSmokeTTimes = new int[OnBoxs];

        //OnGround
        OnGrnds = 10;
        onGrndCX = new double[OnGrnds];
        onGrndCY = new double[OnGrnds];
        onGrndCZ = new double[OnGrnds];
        onGrndTimes = new int[OnGrnds];

        //OnGround : Explosion
        onGrExplX = new int[OnGrnds];
        onGrExplY = new int[OnGrnds];
        onGrExplSize = new int[OnGrnds];

        //OnGround : Smoke
        onGrSmokeX = new int[OnGrnds];
        onGrSmokeY = new int[OnGrnds];
        onGrSmokeSize = new int[OnGrnds];
        onGrSmokePreX = new int[OnGrnds][onGrndSmokeTracks];
        onGrSmokePreY = new int[OnGrnds][onGrndSmokeTracks];
        onGrSmokePreSize = new int[OnGrnds][onGrndSmokeTracks];
        onGrPreSmokes = new int[OnGrnds];
        onGrSmokeV = new boolean[OnGrnds][onGrndSmokeTracks];
        onGrndSmokeCX = new double[OnGrnds];
        onGrndSmokeCY = new double[OnGrnds];
        onGrndSmokeCZ = new double[OnGrnds];
        onGrndSmokePreCX = new double[OnGrnds][onGrndSmokeTracks];
        onGrndSmokePreCY = new double[OnGrnds][onGrndSmokeTracks];
        onGrndSmokePreCZ = new double[OnGrnds][onGrndSmokeTracks];
        onGrndSmokeBlur = new double[OnGrnds];
        onGrndSmokeTimes = new int[OnGrnds];
        onGrndSmokeMTimes = new int[OnGrnds];
        onGrndSmokeTTimes = new int[OnGrnds];

        //OnHill
        onHills = 6;
        onHillCX = new double[onHills];
        onHillCY = new double[onHills];
        onHillCZ = new double[onHills];
        onHillTimes = new int[onHills];

        //OnHill : Explosion
        onHiExplX = new int[onHills];
        onHiExplY = new int[onHills];
        onHiExplSize = new int[onHills];

        //OnHill : Smoke
        onHiSmokeX = new int[onHills];
        onHiSmokeY = new int[onHills];
        onHiSmokeSize = new int[onHills];
        onHiSmokePreX = new int[onHills][onHillSmokeTracks];
        onHiSmokePreY = new int[onHills][onHillSmokeTracks];
        onHiSmokePreSize = new int[onHills][onHillSmokeTracks];
        onHiPreSmokes = new int[onHills];
        onHiSmokeV = new boolean[onHills][onHillSmokeTracks];
        onHillSmokeCX = new double[onHills];
        onHillSmokeCY = new double[onHills];
        onHillSmokeCZ = new double[onHills];
        onHillSmokePreCX = new double[onHills][onHillSmokeTracks];
        onHillSmokePreCY = new double[onHills][onHillSmokeTracks];
        onHillSmokePreCZ = new double[onHills][onHillSmokeTracks];
        onHillSmokeBlur = new double[onHills];
        onHillSmokeTimes = new int[onHills];
        onHillSmokeMTimes = new int[onHills];
        onHillSmokeTTimes = new int[onHills];

        //On Craft
        OnCrafts = 10;
        onCraftCX = new double[OnCrafts];
        onCraftCY = new double[OnCrafts];
        onCraftCZ = new double[OnCrafts];
        onCraftTimes = new int[OnCrafts];

        //OnCraft : Explosion
        onCrExplX = new int[OnCrafts];
        onCrExplY = new int[OnCrafts];
        onCrExplSize = new int[OnCrafts];

        //OnCraft : Smoke
        onCrSmokeX = new int[OnCrafts];
        onCrSmokeY = new int[OnCrafts];
        onCrSmokeSize = new int[OnCrafts];
        onCrSmokePreX = new int[OnCrafts][onCraftSmokeTracks];
        onCrSmokePreY = new int[OnCrafts][onCraftSmokeTracks];
        onCrSmokePreSize = new int[OnCrafts][onCraftSmokeTracks];
        onCrPreSmokes = new int[OnCrafts];
        onCrSmokeV = new boolean[OnCrafts][onCraftSmokeTracks];
        onCraftSmokeCX = new double[OnCrafts];
        onCraftSmokeCY = new double[OnCrafts];
        onCraftSmokeCZ = new double[OnCrafts];
        onCraftSmokePreCX = new double[OnCrafts][onCraftSmokeTracks];
        onCraftSmokePreCY = new double[OnCrafts][onCraftSmokeTracks];
        onCraftSmokePreCZ = new double[OnCrafts][onCraftSmokeTracks];
        onCraftSmokeBlur = new double[OnCrafts];
        onCraftSmokeTimes = new int[OnCrafts];
        onCraftSmokeMTimes = new int[OnCrafts];
        onCraftSmokeTTimes = new int[OnCrafts];

        //OnCraft : Smoke Tracks
        OnCrSSTracks = 32;
        onCrSSV = new boolean[OnCrSSTracks];
        onCrSSX = new int[OnCrSSTracks];
        onCrSSY = new int[OnCrSSTracks];
        onCrSSSize = new int[OnCrSSTracks];
        crSSBlur = new double[OnCrSSTracks];
        onCrSSCX = new double[OnCrSSTracks];
        onCrSSCY = new double[OnCrSSTracks];
        onCrSSCZ = new double[OnCrSSTracks];

        //OnShip
        OnShips = 10;
        onShipCX = new double[OnShips];
        onShipCY = new double[OnShips];
        onShipCZ = new double[OnShips];
        onShipTimes = new int[OnShips];

        //OnShip : Explosion
        onShExplX = new int[OnShips];
        onShExplY = new int[OnShips];
        onShExplSize = new int[OnShips];

        //OnShip : Smoke
        onShSmokeX = new int[OnShips];
        onShSmokeY = new int[OnShips];
        onShSmokeSize = new int[OnShips];
        onShSmokePreX = new int[OnShips][onShipSmokeTracks];
        onShSmokePreY = new int[OnShips][onShipSmokeTracks];
        onShSmokePreSize = new int[OnShips][onShipSmokeTracks];
        onShPreSmokes = new int[OnShips];
        onShSmokeV = new boolean[OnShips][onShipSmokeTracks];
        onShipSmokeCX = new double[OnShips];
        onShipSmokeCY = new double[OnShips];
        onShipSmokeCZ = new double[OnShips];
        onShipSmokePreCX = new double[OnShips][onShipSmokeTracks];
        onShipSmokePreCY = new double[OnShips][onShipSmokeTracks];
        onShipSmokePreCZ = new double[OnShips][onShipSmokeTracks];
        onShipSmokeBlur = new double[OnShips];
        onShipSmokeTimes = new int[OnShips];
        onShipSmokeMTimes = new int[OnShips];
        onShipSmokeTTimes = new int[OnShips];

        m_th = null;
        m_wait = 24;

        skyCol = 0xaaccff;

        //Title logo
        pixGameBoroX = new int[72][];
        pixGameBoroY = new int[72][];
        pixGameBoroCol = new int[72][];

        imgGBW = 238; imgGBH = 37;
        gInfo0W = 67; gInfo0H = 12; gInfo1W = 107; gInfo1H = 13;
        //Game Over
        overW = 181; overH = 30; startW = 80; startH = 23;
        pixGo = new int[4][];
        // goW and goH each hold four entries, one for each of the four slots of pixGo.
        goW = new int[] { 121, 19, 36, 35 };
        goH = new int[] {  70, 61, 61, 61 };

        //Direction View
        pixDViewCol = new int[4][][];
        pixDViewX = new int[4][][];
        pixDViewY = new int[4][][];

        rbW = 72; rbH = 20;

        //BackgroundMusic
        bgmW = 60; bgmH = 16;

        //Sound
        sbW = 60; sbH = 16;

        //Date
        dateW = 60; dateH = 24; opH = 80;

        isLoaded = false;

        nowMSec = 0L;

        PRJ = new Projector();

        maxPPR = 2;

        //Limits
        NLimit = -40000;
        ELimit = 40000;
        SLimit = 40000;
        WLimit = -40000;

        //Craft Limits
        CraftNLimit = -20000;
        CraftSLimit = 20000;
        CraftELimit = 20000;
        CraftWLimit = -20000;

        // Seven distinct codes, 0 to 6. Each must stay unique.
        OnGrnd = 0; OnHill = 1; OnBldg = 2; OnBox = 3; OnAir = 4; OnShip = 5; OnCraft = 6;

        ReActivateInterval = 6000;

        CraftMinVel = -20.0;

        maxCraftY = 5100;
        RefugeShipY = 4000;
        ShipRange = 3000;

        //( Ship's Maximum Velocity )
        ShipMaxVel = 36;

        //( Craft's Maximum Velocity )
        CraftMaxVel = 160;

        VRotation = 40;

        //for Cookie
        c_BGM = 1; c_Sound = 1; c_Ranking = 0;
        c_PrevDay = "";
        c_HiScDay = "";

        //Date formats
        dateFormat = DateFormat.getDateInstance(
            DateFormat.MEDIUM,Locale.JAPANESE);
        timeFormat = DateFormat.getTimeInstance(
            DateFormat.MEDIUM,Locale.JAPANESE);

        dateFont = new Font("Dialog",Font.PLAIN,11);

        GraphicsDevice defaultDevice = GraphicsEnvironment
            .getLocalGraphicsEnvironment().getDefaultScreenDevice();
        DisplayMode displayMode = defaultDevice.getDisplayMode();
        // Sized from the default screen's current mode minus 16 and 40. For example, a 1920x1080
        // mode gives 1904x1040. GraphicsEnvironment throws HeadlessException here when no display
        // is available.
        PanelWIDTH = displayMode.getWidth() - 16;
        PanelHEIGHT = displayMode.getHeight() - 40;
        // getCookie(true) runs before the size is applied, so the panel gets whatever
        // userPanelWIDTH and userPanelHEIGHT hold once it returns.
        getCookie(true);
        setPreferredSize(new Dimension(userPanelWIDTH, userPanelHEIGHT));
        setSize(userPanelWIDTH, userPanelHEIGHT);
        init();
        // The thread starts last, so init() and every assignment above have completed before run()
        // begins on the new thread.
        thread = new Thread(this);
        thread.start();
    }

	/**
	 * Until isLoaded is set, only a loading message is drawn. After that, either the off-screen
	 * frame plus the date image is shown, or, while isSizeChange is set, a size prompt replaces
	 * it.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isLoaded) {
			if (!isSizeChange) {
				g.drawImage(m_off, 0, 0, this);
				g.drawImage(iDate, dateLeft, dateTop, this);
			} else {
				// Width and height minus one keep the outline inside the stage, since drawRect
				// covers one pixel more than its size.
				g.drawRect(0, 0, stageWValue - 1, stageHValue - 1);
				g.setFont(new Font("SansSerif", Font.BOLD, 24));
				g.setColor(Color.RED);
				// The text starts at the horizontal centre rather than being centred on it, so it
				// extends to the right of the middle.
				g.drawString(Integer.toString(stageWValue) + "×"
					+ Integer.toString(stageHValue), stageWValue / 2, userPanelHEIGHT / 2);
				g.setColor(Color.BLUE);
				g.drawString("ここをクリック！", stageWValue / 2, userPanelHEIGHT / 2 + 24);
			}
		} else {
			g.clearRect(0, 0, userPanelWIDTH, userPanelHEIGHT);
			g.setFont(new Font("SansSerif", Font.BOLD, 24));
			g.setColor(Color.BLUE);
			g.drawString("Loading image...", userPanelWIDTH / 2, userPanelHEIGHT / 2);
		}
	}

	/**
	 * userPanelWIDTH and userPanelHEIGHT must be set before this runs, because the stage size and
	 * origin are computed from them once here.
	 */
	public void init() {
		/*■バージョン情報*/
		System.out.println("ver 1.00");

		Projector.eyeLen = iniEyeLen;

		setBackground(new Color(0xAA, 0xEE, 0x00));
		addMouseListener(this);
		addKeyListener(this);
		addComponentListener(this);
		// With no layout manager, each added control keeps a zero size until its bounds are set
		// explicitly.
		setLayout(null);

		stageW = stageWValue = userPanelWIDTH;

		// The stage is 80 pixels shorter than the panel. For example, a 640×480 panel gives a
		// 640×400 stage. A panel height under 80 makes the stage height negative.
		stageH = stageHValue = userPanelHEIGHT - 80;

		// The stage origin is the stage centre, which is (320, 200) for a 640×400 stage.
		gcx = stageW / 2;
		gcy = stageH / 2;

		/*■<前回記録>*/
		Font f1 = new Font("SansSerif", Font.BOLD, 12);
		/*■表示ボタンクリックフラグ*/
		isDispPrev = false;
		btnDispPrev = new Button("表示");
		btnDispPrev.setBackground(new Color(0, 68, 136));
		btnDispPrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		btnDispPrev.setFont(f1);
		add(btnDispPrev);
		btnDispPrev.addActionListener(this);
		lblScorePrev = new Label("前回記録", Label.RIGHT);
		lblScorePrev.setBackground(new Color(0, 68, 136));
		lblScorePrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScorePrev);
		lblScorePrevValue = new Label("", Label.RIGHT);
		lblScorePrevValue.setBackground(new Color(0, 68, 136));
		lblScorePrevValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScorePrevValue);
		/*■はじめは非表示*/
		lblScorePrev.setVisible(false);
		lblScorePrevValue.setVisible(false);

		lblDayPrev = new Label("日付", Label.RIGHT);
		lblDayPrev.setBackground(new Color(0, 68, 136));
		lblDayPrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayPrev);
		lblDayPrevValue = new Label("", Label.CENTER);
		lblDayPrevValue.setBackground(new Color(0, 68, 136));
		lblDayPrevValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayPrevValue);
		lblDayPrev.setVisible(false);
		lblDayPrevValue.setVisible(false);
		lblTimePrev = new Label("時刻", Label.RIGHT);
		lblTimePrev.setBackground(new Color(0, 68, 136));
		lblTimePrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimePrev);
		lblTimePrevValue = new Label("", Label.CENTER);
		lblTimePrevValue.setBackground(new Color(0, 68, 136));
		lblTimePrevValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimePrevValue);
		lblTimePrev.setVisible(false);
		lblTimePrevValue.setVisible(false);

		/*■<最速記録>*/
		/*■表示ボタンクリックフラグ*/
		isDispHiSc = false;
		btnDispHiSc = new Button("表示");
		btnDispHiSc.setBackground(new Color(0, 68, 136));
		btnDispHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		btnDispHiSc.setFont(f1);
		add(btnDispHiSc);
		btnDispHiSc.addActionListener(this);
		lblScoreHiSc = new Label("最速記録", Label.RIGHT);
		lblScoreHiSc.setBackground(new Color(0, 68, 136));
		lblScoreHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScoreHiSc);
		lblScoreHiScValue = new Label("", Label.RIGHT);
		lblScoreHiScValue.setBackground(new Color(0, 68, 136));
		lblScoreHiScValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScoreHiScValue);
		/*■はじめは非表示*/
		lblScoreHiSc.setVisible(false);
		lblScoreHiScValue.setVisible(false);

		lblDayHiSc = new Label("日付", Label.RIGHT);
		lblDayHiSc.setBackground(new Color(0, 68, 136));
		lblDayHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayHiSc);
		lblDayHiScValue = new Label("", Label.CENTER);
		lblDayHiScValue.setBackground(new Color(0, 68, 136));
		lblDayHiScValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayHiScValue);
		lblDayHiSc.setVisible(false);
		lblDayHiScValue.setVisible(false);

		lblTimeHiSc = new Label("時刻", Label.RIGHT);
		lblTimeHiSc.setBackground(new Color(0, 68, 136));
		lblTimeHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimeHiSc);
		lblTimeHiScValue = new Label("", Label.CENTER);
		lblTimeHiScValue.setBackground(new Color(0, 68, 136));
		lblTimeHiScValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimeHiScValue);
		lblTimeHiSc.setVisible(false);
		lblTimeHiScValue.setVisible(false);

		/*■<BGM><Sound>*/
		getCookie(false);
		// getCookie must run first, because it fills c_BGM and c_Sound. Any value above zero turns
		// the checkbox on.
		isBGM = (c_BGM > 0);
		chkBGM = new Checkbox("BGM", isBGM);
		chkBGM.setBackground(Color.YELLOW);
		add(chkBGM);
		chkBGM.addItemListener(this);
		isSound = (c_Sound > 0);
		chkSound = new Checkbox("Sound", isSound);
		chkSound.setBackground(Color.YELLOW);
		add(chkSound);
		chkSound.addItemListener(this);

		/*■<RESET>*/
		btnReset = new Button("Reset");
		btnReset.setBackground(new Color(0xAA, 0xEE, 0xFF));
		add(btnReset);
		btnReset.addActionListener(this);

		/*■走行中表示*/
		Color c_BG = new Color(34, 51, 68);
		Color c_FG = new Color(170, 170, 255);

		lblTime = new Label("経過時間", Label.LEFT);
		lblTime.setBackground(c_BG);
		lblTime.setForeground(c_FG);
		add(lblTime);
		lblTimeValue = new Label("", Label.RIGHT);
		lblTimeValue.setBackground(c_BG);
		lblTimeValue.setForeground(c_FG);
		add(lblTimeValue);
		lblTimeUnit = new Label("秒");
		lblTimeUnit.setBackground(c_BG);
		lblTimeUnit.setForeground(c_FG);
		add(lblTimeUnit);

		lblAltitude = new Label("高度", Label.LEFT);
		lblAltitude.setBackground(c_BG);
		lblAltitude.setForeground(c_FG);
		add(lblAltitude);
		lblAltitudeValue = new Label("", Label.RIGHT);
		lblAltitudeValue.setBackground(c_BG);
		lblAltitudeValue.setForeground(c_FG);
		add(lblAltitudeValue);
		lblAltitudeUnit = new Label("m");
		lblAltitudeUnit.setBackground(c_BG);
		lblAltitudeUnit.setForeground(c_FG);
		add(lblAltitudeUnit);

		lblVelocity = new Label("速度", Label.LEFT);
		lblVelocity.setBackground(c_BG);
		lblVelocity.setForeground(c_FG);
		add(lblVelocity);
		lblVelocityValue = new Label("", Label.RIGHT);
		lblVelocityValue.setBackground(c_BG);
		lblVelocityValue.setForeground(c_FG);
		add(lblVelocityValue);
		lblVelocityUnit = new Label("km/hr");
		lblVelocityUnit.setBackground(c_BG);
		lblVelocityUnit.setForeground(c_FG);
		add(lblVelocityUnit);

		lblVMax = new Label("max");
		lblVMax.setForeground(new Color(128, 64, 0));
		add(lblVMax);

		lblEven = new Label("even");
		lblEven.setForeground(new Color(128, 64, 0));
		add(lblEven);

		Color srcc = new Color(0, 68, 68);
		Color skyc = new Color(136, 170, 255);

		/*■サウンドデータ読み込み*/
		try {
			// All clips load in one try block, so a runtime exception on one clip skips every clip
			// after it, and those fields stay null.
			car_car = Applet.newAudioClip(getClass().getResource("sounds/car_car.au"));
			race_start = Applet.newAudioClip(getClass().getResource("sounds/start.au"));
			car_slip = Applet.newAudioClip(getClass().getResource("sounds/car_slip.au"));
			sndFinish = Applet.newAudioClip(getClass().getResource("sounds/finish.au"));

			sndShipBox = Applet.newAudioClip(getClass().getResource("sounds/shipBox.au"));
			sndShipGrnd = Applet.newAudioClip(getClass().getResource("sounds/shipGrnd.au"));
			sndCraftShip = Applet.newAudioClip(getClass().getResource("sounds/craftShip.au"));
			sndCraftBox = Applet.newAudioClip(getClass().getResource("sounds/craftBox.au"));
			sndCraftGrnd = Applet.newAudioClip(getClass().getResource("sounds/craftGrnd.au"));
			sndPylonCut = Applet.newAudioClip(getClass().getResource("sounds/pylonCut.au"));
			sndCounter = Applet.newAudioClip(getClass().getResource("sounds/counter.au"));
		} catch (RuntimeException e) {
		}
		/*■BGMのみライブラリに追加*/
		String[] bgmName = {
			"Vivaldi_violinconcerto.mid",
			"Mozart_symp_40.mid"
		};
		/*■BGMをライブラリに登録*/
		int nLen = bgmName.length;
		// Each BGM file is loaded on its own, so a failure is printed and the remaining files are
		// still tried.
		for (int i = 0; i < nLen; i++) {
			try {
				MidiEngine.load("midis/" + bgmName[i]);
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*■車*/
	private void initCars() {
		/*■オブジェクト*/
		objCar = new int[Cars];

		/*■車インスタンス*/
		car = new Car[Cars];
		// objCar, car and carCol are all sized by Cars, so their indices line up car by car.
		for (int i = 0; i < Cars; i++) {
			car[i] = new Car();
		}

		/*■車の色*/
		carCol = new int[Cars][62];

		/*■車体・タイヤ*/
		for (int i = 0; i < Cars; i++) {

			// Only cars 0 to 9 have cases. If Cars is raised above 10, the extra rows keep 0 in
			// every slot that is set per car. Cars 8 and 9 repeat the colours of cars 0 and 1.
			switch (i) {
				case 0:
					carCol[0][0] = 0xAAAAAA;
					break;
				case 1:
					carCol[1][0] = 0x44AAAA;
					break;
				case 2:
					carCol[2][0] = 0xAAAA44;
					break;
				case 3:
					carCol[3][0] = 0x33EE44;
					break;
				case 4:
					carCol[4][0] = 0xDDDDDD;
					break;
				case 5:
					carCol[5][0] = 0xDDDDDD;
					break;
				case 6:
					carCol[6][0] = 0xDDDDDD;
					break;
				case 7:
					carCol[7][0] = 0xDDDDDD;
					break;
				case 8:
					carCol[8][0] = 0xAAAAAA;
					break;
				case 9:
					carCol[9][0] = 0x44AAAA;
					break;
			}
			// Slots 1 to 4 hold the same value for every car.
			for (int j = 1; j < 5; j++) {
				carCol[i][j] = 0x99EEAA;
			}
			for (int j = 5; j < 21; j++) {
				// Slot 14 keeps one fixed value for all cars, while the rest of slots 5 to 20 take
				// the car's own value.
				if (j == 14) {
					carCol[i][j] = 0xEEEEEE;
				} else {
					switch (i) {
						case 0:
							carCol[0][j] = 0xEE0000;
							break;
						case 1:
							carCol[1][j] = 0x44CCDD;
							break;
						case 2:
							carCol[2][j] = 0xFFCC22;
							break;
						case 3:
							carCol[3][j] = 0x99EE44;
							break;
						case 4:
							carCol[4][j] = 0xFFEEEE;
							break;
						case 5:
							carCol[5][j] = 0xFF8800;
							break;
						case 6:
							carCol[6][j] = 0x88BB99;
							break;
						case 7:
							carCol[7][j] = 0x8888CC;
							break;
						case 8:
							carCol[8][j] = 0xEE0000;
							break;
						case 9:
							carCol[9][j] = 0x44CCDD;
							break;
					}
				}
			}
			for (int j = 21; j < 26; j++) {
				switch (i) {
					case 0:
						carCol[0][j] = 0x998877;
						break;
					case 1:
						carCol[1][j] = 0x228888;
						break;
					case 2:
						carCol[2][j] = 0x888822;
						break;
					case 3:
						carCol[3][j] = 0x888822;
						break;
					case 4:
						carCol[4][j] = 0x888822;
						break;
					case 5:
						carCol[5][j] = 0x888822;
						break;
					case 6:
						carCol[6][j] = 0x888822;
						break;
					case 7:
						carCol[7][j] = 0x888822;
						break;
					case 8:
						carCol[8][j] = 0x998877;
						break;
					case 9:
						carCol[9][j] = 0x228888;
						break;
				}
			}
			// Slots 26 to 57 take a per-car value. Together with the bands before it and the pairs
			// at 58 to 61, this fills every one of the 62 slots.
			for (int j = 26; j < 58; j++) {
				switch (i) {
					case 0:
						carCol[0][j] = 0x887766;
						break;
					case 1:
						carCol[1][j] = 0x117777;
						break;
					case 2:
						carCol[2][j] = 0x777711;
						break;
					case 3:
						carCol[3][j] = 0x777711;
						break;
					case 4:
						carCol[4][j] = 0x777711;
						break;
					case 5:
						carCol[5][j] = 0x777711;
						break;
					case 6:
						carCol[6][j] = 0x777711;
						break;
					case 7:
						carCol[7][j] = 0x777711;
						break;
					case 8:
						carCol[8][j] = 0x887766;
						break;
					case 9:
						carCol[9][j] = 0x117777;
						break;
				}
			}
			// Cars 0 and 8 get a different value pair in slots 58 to 61 from all the other cars.
			if (i == 0 || i == 8) {
				carCol[i][59] = carCol[i][58] = 0xff8800;
				carCol[i][61] = carCol[i][60] = 0xaaffff;
			} else {
				carCol[i][59] = carCol[i][58] = 0xff0000;
				carCol[i][61] = carCol[i][60] = 0xaaeeff;
			}
		}

		/*■輪*/
		for (int i = 0; i < 2; i++) {
			// Slots 0 and 1 of wheelCol share one value. Slots 2 to 13 alternate between two
			// values by even and odd index.
			wheelCol[i] = 0x888888;
		}
		for (int i = 2; i < 14; i++) {
			if (i % 2 == 0) {
				wheelCol[i] = 0x443333;
			} else {
				wheelCol[i] = 0x444444;
			}
		}
	}
	
	/**
	 * Builds 18 clouds as chains of spheres, each placed one previous radius from the last along
	 * angle theta. Clouds 0-9 are small clusters near the centre at height 3400 and up; clouds
	 * 10-17 are long chains starting at the ±40000 edges at height 2000 and up.
	 */
	private void setCloud(){
		int i,j,growDir,len,k,parity;
		double theta;
		clouds = 6*3;
		int pointMax = 20;
		cloudElems = new int[clouds];
		cloudSX = new int[clouds][];
		cloudSY = new int[clouds][];
		cloudSR = new int[clouds][];
		cloudX = new int[clouds][];
		cloudY = new int[clouds][];
		cloudZ = new int[clouds][];
		cloudCol = new int[clouds][];
		cloudR = new int[clouds][];
		for(i=0;i<clouds;i++){
			if(i<10){

				cloudElems[i] = intRand(10) + 10;
				cloudSX[i] = new int[cloudElems[i]];		//x座標(画面)
				cloudSY[i] = new int[cloudElems[i]];		//y座標(画面)
				cloudSR[i] = new int[cloudElems[i]];		//半径(画面)
				cloudX[i] = new int[cloudElems[i]];			//x座標(3dオブジェクト)
				cloudY[i] = new int[cloudElems[i]];			//y座標(3dオブジェクト)
				cloudZ[i] = new int[cloudElems[i]];			//z座標(3dオブジェクト)
				cloudCol[i] = new int[cloudElems[i]];		//色
				cloudR[i] = new int[cloudElems[i]];			//半径
				cloudX[i][0] = intRand(20000)-10000;
				cloudY[i][0] = intRand(400)+3400;
				cloudZ[i][0] = intRand(20000)-10000;
				cloudR[i][0] = intRand(40)+100;
				// 0xFFFFFF is white when read as packed RGB.
				cloudCol[i][0] = 0xFFFFFF;
				growDir = intRand(3);	//0:X軸方向成長 1:Z軸方向成長 2:Z軸反方向成長
				len = intRand(3)+1;		//同じ方向に伸ばす個数
				// Theta lies in [-π/2, π/2), so cos is never negative and sx never goes below 0;
				// case 2 is what grows the cloud toward -Z.
				theta = rand.nextDouble()*Math.PI - Math.PI/2;
				for(j=1,k=0;j<cloudElems[i];){
					int sx = (int)(cloudR[i][j-1]*Math.cos(theta));
					int sy = (int)(cloudR[i][j-1]*Math.sin(theta));
					switch(growDir){
					case 0:
						// j stops at cloudElems[i], so the last run may be shorter than len.
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1] + sx;
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1];
							cloudR[i][j] = intRand(100)+100;
							cloudCol[i][j] = 0xFFFFFF;
						}
						break;
					case 1:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1];
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1] + sx;
							cloudR[i][j] = intRand(100)+100;
							cloudCol[i][j] = 0xFFFFFF;
						}
							
						break;
					case 2:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1];
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1] - sx;
							cloudR[i][j] = intRand(100)+100;
							cloudCol[i][j] = 0xFFFFFF;
						}
						break;
					}
					// An X run is always followed by a Z run, and a Z run by an X run.
					if(growDir==0){
						growDir = intRand(2)+1;
					}else{
						growDir = 0;
					}
					len = intRand(3)+1;
					// Once the chain drops below the first sphere, theta ≥ 0 makes sy ≥ 0, so it
					// climbs back.
					if(cloudY[i][j-1]<cloudY[i][0]){
						theta = rand.nextDouble()*Math.PI/4;
					}else{
						theta = rand.nextDouble()*Math.PI/4 - Math.PI/8;
					}
				}
			}else{

				cloudElems[i] = pointMax;
				cloudSR[i] = new int[cloudElems[i]];
				cloudSX[i] = new int[cloudElems[i]];
				cloudSY[i] = new int[cloudElems[i]];
				cloudX[i] = new int[cloudElems[i]];
				cloudY[i] = new int[cloudElems[i]];
				cloudZ[i] = new int[cloudElems[i]];
				cloudCol[i] = new int[cloudElems[i]];
				cloudR[i] = new int[cloudElems[i]];
				switch((i-10)%4){	//始点
				case 0:
					// The offset is always 0 for i=10 and grows with (i-10) for later clouds.
					cloudX[i][0] = intRand(2000)*(i-10)/4;
					cloudZ[i][0] = -40000;
					break;
				case 1:
					cloudX[i][0] = 40000;
					cloudZ[i][0] = intRand(2000)*(i-10)/4;
					break;
				case 2:
					cloudX[i][0] = intRand(2000)*(i-10)/4;
					cloudZ[i][0] = 40000;
					break;
				case 3:
					cloudX[i][0] = -40000;
					cloudZ[i][0] = intRand(2000)*(i-10)/4;
					break;
				}
				cloudY[i][0] = intRand(200)+2000;
				cloudR[i][0] = intRand(200)+200;
				cloudCol[i][0] = 0xFFFFFF;
				// Theta stays within ±π/4 here, so sx is never negative. Clouds on the z=±40000
				// edges run along +X, and those on the x=±40000 edges run along +Z.
				parity = (i-10)%2;
				len = intRand(3)+1;		//同じ方向に伸ばす個数
				theta = rand.nextDouble()*Math.PI/4 - Math.PI/8;
				for(j=1,k=0;j<cloudElems[i];){
					int sx = (int)(cloudR[i][j-1]*Math.cos(theta));
					int sy = (int)(cloudR[i][j-1]*Math.sin(theta));
					switch(parity){
					case 0:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1] + sx;
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1];
							cloudR[i][j] = intRand(800)+200;
							cloudCol[i][j] = 0xFFFFFF;
						}
						break;
					case 1:
						for(k=0;k<len&&j!=cloudElems[i];j++,k++){
							cloudX[i][j] = cloudX[i][j-1];
							cloudY[i][j] = cloudY[i][j-1] + sy;
							cloudZ[i][j] = cloudZ[i][j-1] + sx;
							cloudR[i][j] = intRand(800)+200;
							cloudCol[i][j] = 0xFFFFFF;
						}
							
						break;
					}
					len = intRand(3)+1;
					// Keeps the chain within a 400-unit band above its first sphere.
					if(cloudY[i][j-1]<cloudY[i][0]){	//下に伸びている
						theta = rand.nextDouble()*Math.PI/4;
					}else if(cloudY[i][j-1]>cloudY[i][0]+400){	//上に伸びている
						theta = rand.nextDouble()*-Math.PI/4;
					}else
						theta = rand.nextDouble()*Math.PI/4 - Math.PI/8;
				}
			}

		}
	}

    /**
     * Builds the course, pylons, start and finish, buildings, box building, hills and rocks,
     * together with their collision outlines and ground shadows. Before the call, pixWallCol,
     * cube, cubeX/Y/Z, cubeBeta, cubeGanma, isIncline, pylonBeta, pylon and every per-pylon array
     * indexed by s must already be allocated, and pylons and rocks must be set. Later steps depend
     * on earlier ones: start, finish and hill 0 read pylon centres, the shadow cross-links read
     * every shadow list, and rock placement reads polyBldgCar and polyAllHl.
     */
    private void setRoad()
    { // 道路、パイロン、ビル、箱形ビル、地形、岩石の配置と影の作成
        //標準道路
        boolean[] vOnWall = {true, true, true, true, true, true};
        boolean[] vTransparent = {false, false, false, false, false, false};
        int[][][] pixTextureCol = new int[6][][];
        pixTextureCol[0] = pixWallCol[0];
        pixTextureCol[1] = pixWallCol[1];
        pixTextureCol[2] = pixWallCol[2];
        pixTextureCol[3] = pixWallCol[3];
        pixTextureCol[4] = pixWallCol[4];
        for (int i = 0; i < Cubes; i++)
        {
            cube[i] = new Cube(200, 10, 50, i * 100, 5.0, 0.0, cubeFaceCol, vOnWall, vTransparent, pixTextureCol);
        }
        // Every road point sits at this base height plus an offset. The offsets climb to +3400
        // around cubes 45–77 and come back to 0, and cubes 130–136 climb again to +2700. Cubes 53
        // and 54 share X and Z, which makes the zero-length case below necessary.
        double roadBaseY = 200;
        cubeX[0] = 0;
        cubeY[0] = roadBaseY;
        cubeZ[0] = -1750;
        cubeX[1] = -500;
        cubeY[1] = roadBaseY;
        cubeZ[1] = -1750;
        cubeX[2] = -1000;
        cubeY[2] = roadBaseY;
        cubeZ[2] = -1750;
        cubeX[3] = -1500;
        cubeY[3] = roadBaseY;
        cubeZ[3] = -1750;
        cubeX[4] = -2000;
        cubeY[4] = roadBaseY;
        cubeZ[4] = -1750;
        cubeX[5] = -2500;
        cubeY[5] = roadBaseY;
        cubeZ[5] = -1750;
        cubeX[6] = -3000;
        cubeY[6] = roadBaseY;
        cubeZ[6] = -1800;
        cubeX[7] = -3500;
        cubeY[7] = roadBaseY;
        cubeZ[7] = -1850;
        cubeX[8] = -4000;
        cubeY[8] = roadBaseY;
        cubeZ[8] = -1950;
        cubeX[9] = -4500;
        cubeY[9] = roadBaseY;
        cubeZ[9] = -2100;
        cubeX[10] = -5000;
        cubeY[10] = roadBaseY;
        cubeZ[10] = -2250;
        cubeX[11] = -5500;
        cubeY[11] = roadBaseY;
        cubeZ[11] = -2450;
        cubeX[12] = -6000;
        cubeY[12] = roadBaseY;
        cubeZ[12] = -2500;
        cubeX[13] = -6500;
        cubeY[13] = roadBaseY;
        cubeZ[13] = -2350;
        cubeX[14] = -6900;
        cubeY[14] = roadBaseY;
        cubeZ[14] = -2050;
        cubeX[15] = -7150;
        cubeY[15] = roadBaseY;
        cubeZ[15] = -1700;
        cubeX[16] = -7500;
        cubeY[16] = roadBaseY;
        cubeZ[16] = -1300;
        cubeX[17] = -7800;
        cubeY[17] = roadBaseY;
        cubeZ[17] = -900;
        cubeX[18] = -8150;
        cubeY[18] = roadBaseY;
        cubeZ[18] = -500;
        cubeX[19] = -8500;
        cubeY[19] = roadBaseY;
        cubeZ[19] = -100;
        cubeX[20] = -9000;
        cubeY[20] = roadBaseY;
        cubeZ[20] = 0;
        cubeX[21] = -9500;
        cubeY[21] = roadBaseY;
        cubeZ[21] = -50;
        cubeX[22] = -10000;
        cubeY[22] = roadBaseY;
        cubeZ[22] = -250;
        cubeX[23] = -10500;
        cubeY[23] = roadBaseY;
        cubeZ[23] = -550;
        cubeX[24] = -11000;
        cubeY[24] = roadBaseY;
        cubeZ[24] = -1000;
        cubeX[25] = -11500;
        cubeY[25] = roadBaseY;
        cubeZ[25] = -1350;
        cubeX[26] = -12000;
        cubeY[26] = roadBaseY;
        cubeZ[26] = -1500;
        cubeX[27] = -12500;
        cubeY[27] = roadBaseY;
        cubeZ[27] = -1400;
        cubeX[28] = -13000;
        cubeY[28] = roadBaseY;
        cubeZ[28] = -1200;
        cubeX[29] = -13500;
        cubeY[29] = roadBaseY;
        cubeZ[29] = -900;
        cubeX[30] = -14000;
        cubeY[30] = roadBaseY;
        cubeZ[30] = -650;
        cubeX[31] = -14500;
        cubeY[31] = roadBaseY;
        cubeZ[31] = -350;
        cubeX[32] = -15000;
        cubeY[32] = roadBaseY;
        cubeZ[32] = -50;
        cubeX[33] = -15500;
        cubeY[33] = roadBaseY;
        cubeZ[33] = 200;
        cubeX[34] = -16000;
        cubeY[34] = roadBaseY;
        cubeZ[34] = 450;
        cubeX[35] = -16500;
        cubeY[35] = roadBaseY;
        cubeZ[35] = 700;
        cubeX[36] = -17000;
        cubeY[36] = roadBaseY;
        cubeZ[36] = 950;
        cubeX[37] = -17500;
        cubeY[37] = roadBaseY;
        cubeZ[37] = 1200;
        cubeX[38] = -18000;
        cubeY[38] = roadBaseY;
        cubeZ[38] = 1350;
        cubeX[39] = -18500;
        cubeY[39] = roadBaseY;
        cubeZ[39] = 1500;
        cubeX[40] = -19000;
        cubeY[40] = roadBaseY;
        cubeZ[40] = 1600;
        cubeX[41] = -19500;
        cubeY[41] = roadBaseY;
        cubeZ[41] = 1700;
        cubeX[42] = -20000;
        cubeY[42] = roadBaseY;
        cubeZ[42] = 1800;
        cubeX[43] = -20500;
        cubeY[43] = roadBaseY;
        cubeZ[43] = 1900;
        cubeX[44] = -21000;
        cubeY[44] = roadBaseY;
        cubeZ[44] = 2000;
        cubeX[45] = -21500;
        cubeY[45] = roadBaseY + 20;
        cubeZ[45] = 2100;
        cubeX[46] = -22000;
        cubeY[46] = roadBaseY + 50;
        cubeZ[46] = 2200;
        cubeX[47] = -22500;
        cubeY[47] = roadBaseY + 100;
        cubeZ[47] = 2300;
        cubeX[48] = -23000;
        cubeY[48] = roadBaseY + 150;
        cubeZ[48] = 2400;
        cubeX[49] = -23500;
        cubeY[49] = roadBaseY + 230;
        cubeZ[49] = 2500;
        cubeX[50] = -24000;
        cubeY[50] = roadBaseY + 400;
        cubeZ[50] = 2600;
        cubeX[51] = -24400;
        cubeY[51] = roadBaseY + 700;
        cubeZ[51] = 2680;
        cubeX[52] = -24650;
        cubeY[52] = roadBaseY + 1150;
        cubeZ[52] = 2730;
        cubeX[53] = -24800;
        cubeY[53] = roadBaseY + 1700;
        cubeZ[53] = 2760;
        cubeX[54] = -24800;
        cubeY[54] = roadBaseY + 2200;
        cubeZ[54] = 2760;
        cubeX[55] = -24600;
        cubeY[55] = roadBaseY + 2650;
        cubeZ[55] = 2720;
        cubeX[56] = -24200;
        cubeY[56] = roadBaseY + 3050;
        cubeZ[56] = 2640;
        cubeX[57] = -23750;
        cubeY[57] = roadBaseY + 3300;
        cubeZ[57] = 2550;
        cubeX[58] = -23250;
        cubeY[58] = roadBaseY + 3400;
        cubeZ[58] = 2450;
        cubeX[59] = -22750;
        cubeY[59] = roadBaseY + 3350;
        cubeZ[59] = 2350;
        cubeX[60] = -22300;
        cubeY[60] = roadBaseY + 3100;
        cubeZ[60] = 2260;
        cubeX[61] = -22000;
        cubeY[61] = roadBaseY + 2700;
        cubeZ[61] = 2200;
        cubeX[62] = -21700;
        cubeY[62] = roadBaseY + 2300;
        cubeZ[62] = 2140;
        cubeX[63] = -21450;
        cubeY[63] = roadBaseY + 1850;
        cubeZ[63] = 2090;
        cubeX[64] = -21200;
        cubeY[64] = roadBaseY + 1400;
        cubeZ[64] = 2040;
        cubeX[65] = -20800;
        cubeY[65] = roadBaseY + 1000;
        cubeZ[65] = 1960;
        cubeX[66] = -20350;
        cubeY[66] = roadBaseY + 750;
        cubeZ[66] = 1870;
        cubeX[67] = -19850;
        cubeY[67] = roadBaseY + 600;
        cubeZ[67] = 1770;
        cubeX[68] = -19400;
        cubeY[68] = roadBaseY + 500;
        cubeZ[68] = 1680;
        cubeX[69] = -18950;
        cubeY[69] = roadBaseY + 450;
        cubeZ[69] = 1590;
        cubeX[70] = -18500;
        cubeY[70] = roadBaseY + 400;
        cubeZ[70] = 1500;
        cubeX[71] = -18000;
        cubeY[71] = roadBaseY + 350;
        cubeZ[71] = 1550;
        cubeX[72] = -17500;
        cubeY[72] = roadBaseY + 300;
        cubeZ[72] = 1550;
        cubeX[73] = -17000;
        cubeY[73] = roadBaseY + 250;
        cubeZ[73] = 1600;
        cubeX[74] = -16500;
        cubeY[74] = roadBaseY + 200;
        cubeZ[74] = 1650;
        cubeX[75] = -16000;
        cubeY[75] = roadBaseY + 150;
        cubeZ[75] = 1750;
        cubeX[76] = -15500;
        cubeY[76] = roadBaseY + 100;
        cubeZ[76] = 1850;
        cubeX[77] = -15000;
        cubeY[77] = roadBaseY + 50;
        cubeZ[77] = 2000;
        cubeX[78] = -14500;
        cubeY[78] = roadBaseY;
        cubeZ[78] = 2100;
        cubeX[79] = -14000;
        cubeY[79] = roadBaseY;
        cubeZ[79] = 2200;
        cubeX[80] = -13500;
        cubeY[80] = roadBaseY;
        cubeZ[80] = 2250;
        cubeX[81] = -13000;
        cubeY[81] = roadBaseY;
        cubeZ[81] = 2250;
        cubeX[82] = -12500;
        cubeY[82] = roadBaseY;
        cubeZ[82] = 2250;
        cubeX[83] = -12000;
        cubeY[83] = roadBaseY;
        cubeZ[83] = 2250;
        cubeX[84] = -11500;
        cubeY[84] = roadBaseY;
        cubeZ[84] = 2250;
        cubeX[85] = -11000;
        cubeY[85] = roadBaseY;
        cubeZ[85] = 2230;
        cubeX[86] = -10500;
        cubeY[86] = roadBaseY;
        cubeZ[86] = 2200;
        cubeX[87] = -10000;
        cubeY[87] = roadBaseY;
        cubeZ[87] = 2150;
        cubeX[88] = -9500;
        cubeY[88] = roadBaseY;
        cubeZ[88] = 2100;
        cubeX[89] = -9000;
        cubeY[89] = roadBaseY;
        cubeZ[89] = 2000;
        cubeX[90] = -8500;
        cubeY[90] = roadBaseY;
        cubeZ[90] = 1900;
        cubeX[91] = -8000;
        cubeY[91] = roadBaseY;
        cubeZ[91] = 1800;
        cubeX[92] = -7500;
        cubeY[92] = roadBaseY;
        cubeZ[92] = 1700;
        cubeX[93] = -7000;
        cubeY[93] = roadBaseY;
        cubeZ[93] = 1600;
        cubeX[94] = -6500;
        cubeY[94] = roadBaseY;
        cubeZ[94] = 1500;
        cubeX[95] = -6000;
        cubeY[95] = roadBaseY;
        cubeZ[95] = 1500;
        cubeX[96] = -5500;
        cubeY[96] = roadBaseY;
        cubeZ[96] = 1500;
        cubeX[97] = -5000;
        cubeY[97] = roadBaseY;
        cubeZ[97] = 1500;
        cubeX[98] = -4500;
        cubeY[98] = roadBaseY;
        cubeZ[98] = 1500;
        cubeX[99] = -4000;
        cubeY[99] = roadBaseY;
        cubeZ[99] = 1500;
        cubeX[100] = -3500;
        cubeY[100] = roadBaseY;
        cubeZ[100] = 1500;
        cubeX[101] = -3000;
        cubeY[101] = roadBaseY;
        cubeZ[101] = 1500;
        cubeX[102] = -2500;
        cubeY[102] = roadBaseY;
        cubeZ[102] = 1550;
        cubeX[103] = -2000;
        cubeY[103] = roadBaseY;
        cubeZ[103] = 1600;
        cubeX[104] = -1500;
        cubeY[104] = roadBaseY;
        cubeZ[104] = 1650;
        cubeX[105] = -1000;
        cubeY[105] = roadBaseY;
        cubeZ[105] = 1700;
        cubeX[106] = -500;
        cubeY[106] = roadBaseY;
        cubeZ[106] = 1750;
        cubeX[107] = 0;
        cubeY[107] = roadBaseY;
        cubeZ[107] = 1750;
        cubeX[108] = 500;
        cubeY[108] = roadBaseY;
        cubeZ[108] = 1750;
        cubeX[109] = 1000;
        cubeY[109] = roadBaseY;
        cubeZ[109] = 1750;
        cubeX[110] = 1500;
        cubeY[110] = roadBaseY;
        cubeZ[110] = 1700;
        cubeX[111] = 2000;
        cubeY[111] = roadBaseY;
        cubeZ[111] = 1650;
        cubeX[112] = 2500;
        cubeY[112] = roadBaseY;
        cubeZ[112] = 1500;
        cubeX[113] = 3000;
        cubeY[113] = roadBaseY;
        cubeZ[113] = 1350;
        cubeX[114] = 3450;
        cubeY[114] = roadBaseY;
        cubeZ[114] = 1100;
        cubeX[115] = 3850;
        cubeY[115] = roadBaseY;
        cubeZ[115] = 700;
        cubeX[116] = 4000;
        cubeY[116] = roadBaseY;
        cubeZ[116] = 200;
        cubeX[117] = 4000;
        cubeY[117] = roadBaseY;
        cubeZ[117] = -300;
        cubeX[118] = 3800;
        cubeY[118] = roadBaseY;
        cubeZ[118] = -800;
        cubeX[119] = 3500;
        cubeY[119] = roadBaseY;
        cubeZ[119] = -1200;
        cubeX[120] = 3000;
        cubeY[120] = roadBaseY;
        cubeZ[120] = -1600;
        cubeX[121] = 2500;
        cubeY[121] = roadBaseY;
        cubeZ[121] = -1650;
        cubeX[122] = 2000;
        cubeY[122] = roadBaseY;
        cubeZ[122] = -1700;
        cubeX[123] = 1500;
        cubeY[123] = roadBaseY;
        cubeZ[123] = -1750;
        cubeX[124] = 1000;
        cubeY[124] = roadBaseY;
        cubeZ[124] = -1750;
        cubeX[125] = 500;
        cubeY[125] = roadBaseY;
        cubeZ[125] = -1750;
        cubeX[126] = 0;
        cubeY[126] = roadBaseY;
        cubeZ[126] = -1750;
        cubeX[127] = -500;
        cubeY[127] = roadBaseY;
        cubeZ[127] = -1750;
        cubeX[128] = -1000;
        cubeY[128] = roadBaseY;
        cubeZ[128] = -1750;
        cubeX[129] = -1500;
        cubeY[129] = roadBaseY;
        cubeZ[129] = -1750;
        cubeX[130] = -2000;
        cubeY[130] = roadBaseY + 100;
        cubeZ[130] = -1750;
        cubeX[131] = -2500;
        cubeY[131] = roadBaseY + 400;
        cubeZ[131] = -1750;
        cubeX[132] = -2900;
        cubeY[132] = roadBaseY + 800;
        cubeZ[132] = -1750;
        cubeX[133] = -3200;
        cubeY[133] = roadBaseY + 1200;
        cubeZ[133] = -1750;
        cubeX[134] = -3400;
        cubeY[134] = roadBaseY + 1700;
        cubeZ[134] = -1750;
        cubeX[135] = -3600;
        cubeY[135] = roadBaseY + 2200;
        cubeZ[135] = -1750;
        cubeX[136] = -3800;
        cubeY[136] = roadBaseY + 2700;
        cubeZ[136] = -1750;
        // 隣のキューブへの向きから方位角と仰角を求める
        for (int i = 0; i < CubePoints; i++)
        {
            if (i < CubePoints - 1)
            {
                double dx = cubeX[i + 1] - cubeX[i];
                double dz = cubeZ[i + 1] - cubeZ[i];
                double horizDist = distancePP(dx, 0, dz);
                // The road from cube 53 to cube 54 has the same X and Z, so this branch handles
                // that vertical segment. It keeps the previous heading and sets the climb to π/2.
                // If the zero-length step came at cube 0, there would be no previous heading to
                // copy.
                if (horizDist == 0)
                {// 水平距離が0なら直前の方位角を使い、垂直とする
                    cubeBeta[i] = cubeBeta[i - 1];
                    cubeGanma[i] = Math.PI / 2;
                } else
                { // 通常処理
                    cubeBeta[i] = aCos(dx, horizDist, dz);
                    // Climb angle is atan of the rise over the horizontal length. From cube 49 to
                    // cube 50, the rise is 170 over about 509.9, so the angle is about 0.322 rad.
                    cubeGanma[i] = Math.atan((cubeY[i + 1] - cubeY[i]) / horizDist);
                }
            } else
            { // 最後のキューブは直前の角度を引き継ぐ
                cubeBeta[i] = cubeBeta[i - 1];
                cubeGanma[i] = cubeGanma[i - 1];
            }
        }
        // Each isIncline entry matches the boolean passed to the pylon with the same index, from
        // true for pylon 0 to false for pylon 13. Keep the two lists in step.
        isIncline[0] = true;
        isIncline[1] = true;
        isIncline[2] = false;
        isIncline[3] = false;
        isIncline[4] = false;
        isIncline[5] = true;
        isIncline[6] = true;
        isIncline[7] = true;
        isIncline[8] = true;
        isIncline[9] = true;
        isIncline[10] = true;
        isIncline[11] = true;
        isIncline[12] = true;
        isIncline[13] = false;
        // ゲートの方位角を2点の位置から求める
        double pylon4X = -12000;
        double pylon4Z = -500;
        double pylon5X = -20000;
        double pylon5Z = 1500;
        double distFrom4To5 = distancePP(pylon4X - pylon5X, 0, pylon4Z - pylon5Z);
        // Angle of the line from (-20000, 1500) to (-12000, -500), turned back a quarter turn.
        // That line spans 8000 in X and -2000 in Z, a length of about 8246. pylon[5], pylon[6] and
        // pylonBeta[5], pylonBeta[6] all take this value.
        gateBeta = aCos(pylon4X - pylon5X, distFrom4To5, pylon4Z - pylon5Z) - Math.PI / 2;
        // 4.712… is 3π/2 and 1.570… is π/2. Each pylonBeta entry repeats the last constructor
        // argument of the matching pylon, so the two lists must be edited together.
        pylonBeta[0] = 4.71238898038469;
        pylonBeta[1] = 1.5707963267948966;
        pylonBeta[2] = 0;
        pylonBeta[3] = 0;
        pylonBeta[4] = 0;
        pylonBeta[5] = gateBeta;
        pylonBeta[6] = gateBeta + Math.PI;
        pylonBeta[7] = 4.71238898038469;
        pylonBeta[8] = 1.5707963267948966;
        pylonBeta[9] = 4.71238898038469;
        pylonBeta[10] = 1.5707963267948966;
        pylonBeta[11] = 4.71238898038469;
        pylonBeta[12] = 1.5707963267948966;
        pylonBeta[13] = 0;
        pylon[0] = new Pylon(0, 0x889999, true, 0, -2000, 4.71238898038469);
        pylon[1] = new Pylon(1, 0x889999, true, 0, -1500, 1.5707963267948966);
        pylon[2] = new Pylon(2, 0xff0000,  false, -6000, -1500, 0);
        pylon[3] = new Pylon(3, 0xff0000,  false, -9000, -1000, 0);
        pylon[4] = new Pylon(4, 0xff0000, false, pylon4X, pylon4Z, 0);
        pylon[5] = new Pylon(5, 0xff0000, true, pylon5X, pylon5Z, gateBeta);
        // Placed 500 from pylon 5 along (cos gateBeta, -sin gateBeta), the same direction
        // convention the trigoPlus/trigoMin pairs use, and turned half a turn so the two gate
        // posts face each other.
        pylon[6] = new Pylon(6, 0xff0000, true, pylon5X + 500 * Math.cos(gateBeta), pylon5Z - 500 * Math.sin(gateBeta), gateBeta + Math.PI);
        pylon[7] = new Pylon(7, 0xff0000, true, -12000, 2000, 4.71238898038469);
        pylon[8] = new Pylon(8, 0xff0000, true, -12000, 2500, 1.5707963267948966);
        pylon[9] = new Pylon(9, 0xff0000, true, -6000, 1250, 4.71238898038469);
        pylon[10] = new Pylon(10, 0xff0000, true, -6000, 1750, 1.5707963267948966);
        pylon[11] = new Pylon(11, 0xff0000, true, 0, 1500, 4.71238898038469);
        pylon[12] = new Pylon(12, 0xff0000, true, 0, 2000, 1.5707963267948966);
        pylon[13] = new Pylon(13, 0xff0000, false, 3000, 0, 0);
        //パイロン影関連
        for (int s = 0; s < pylons; s++)
        {
            Polygon[] polySet = new Polygon[pylon[s].Fs];
            int[] faceNoSet = new int[pylon[s].Fs];
            pylonFaceShadowNo[s] = new int[pylon[s].Fs];
            int shadowId = 0;
            for (int f = 0; f < pylon[s].Fs; f++)
            { //s機のf番目のface面
                Face s_face = pylon[s].faces[f];
                // 日差しを受ける面のみ影を投影する
                if ((RayL * s_face.nx + RayM * s_face.ny + RayN * s_face.nz) >= 0)
                {continue;}
                //以下、頂点を日差しの方向に沿って地面へ射影
                int[] shadowVertices_X = new int[s_face.vn];
                int[] shadowVertices_Z = new int[s_face.vn];
                for (int n = 0; n < s_face.vn; n++)
                {
                    // Ground projection along the sun ray, giving x + ry and z - ry (see RayL).
                    // The resulting Polygon stores the ground Z in its y coordinates, and every
                    // shadow test below reads it that way.
                    shadowVertices_X[n] = (int) (-RayL * s_face.v[n].ry / RayM + s_face.v[n].rx);
                    shadowVertices_Z[n] = (int) (-RayN * s_face.v[n].ry / RayM + s_face.v[n].rz);
                }
                polySet[shadowId] = new Polygon(shadowVertices_X, shadowVertices_Z, s_face.vn);
                faceNoSet[shadowId] = f;
                // Lit faces get a two-way mapping: pylonFaceNo maps a shadow index to its face,
                // and this array maps the face back to its shadow index. Entries for skipped faces
                // stay 0, which is also a real shadow index, so read them only for faces that
                // passed the lit test.
                pylonFaceShadowNo[s][f] = shadowId;
                shadowId++;
            }
            polyPylonShadow[s] = new Polygon[shadowId];
            pylonFaceNo[s] = new int[shadowId];
            pylonShadowCenterX[s] = new double[shadowId];
            pylonShadowCenterZ[s] = new double[shadowId];
            pylonShadows[s] = shadowId;
            for (int i = 0; i < shadowId; i++)
            {
                polyPylonShadow[s][i] = polySet[i];
                pylonFaceNo[s][i] = faceNoSet[i];
                for (int n = 0; n < polyPylonShadow[s][i].npoints; n++)
                { //全頂点座標の平均値を重心とする
                    pylonShadowCenterX[s][i] += (double) polyPylonShadow[s][i].xpoints[n] / polyPylonShadow[s][i].npoints;
                    pylonShadowCenterZ[s][i] += (double) polyPylonShadow[s][i].ypoints[n] / polyPylonShadow[s][i].npoints;
                }
            }
            // 以下パイロンの宇宙船用・飛行船用Polygon
            polyPylonCraft[s] = new Polygon();
            polyPylonShip[s] = new Polygon();
            for (int i = 1; i < 21; i++)
            {
                // Assumes vertices 1–20 form a ring 80 from the pylon centre, so these ratios are
                // unit directions. Scaling by 80 + margin pushes each point outward by the margin.
                // A vertex 80 east of the centre becomes 80 + craft.maxR east for the craft
                // outline and 600 east for the ship outline.
                double Xmag = (pylon[s].vertices[i].rx - pylon[s].CX) / 80.0;
                double Zmag = (pylon[s].vertices[i].rz - pylon[s].CZ) / 80.0;
                polyPylonCraft[s].addPoint((int) ((80 + craft.maxR) * Xmag + pylon[s].CX), (int) ((80 + craft.maxR) * Zmag + pylon[s].CZ));
                polyPylonShip[s].addPoint((int) ((80 + 520) * Xmag + pylon[s].CX), (int) ((80 + 520) * Zmag + pylon[s].CZ));
            }
        }
        // 始点設定
        start = new StartFace(3, pylon[0].CX, 625, (pylon[0].CZ + pylon[1].CZ) / 2, 0, Math.PI, Math.PI / 2, 0xffff00);
        // 終点設定
        finish = new Finish(6);
        finish.CX = pylon[0].CX;
        finish.CY = 468;
        finish.CZ = (pylon[0].CZ + pylon[1].CZ) / 2;
        finish.alpha = 0;
        finish.beta = Math.PI;
        finish.ganma = 0;
        // Position and angles are assigned first, and normals and face centres are taken after
        // vtxPos.
        finish.vtxPos();
        for (int i = 0; i < finish.Fs; i++)
        {
            finish.faces[i].setFaceNormal();
            finish.faceCenter[i] = finish.faces[i].getFaceCenter();
        }
        // ビルディングエリア設定
        bldg = new Building[15];
        bldgs = 15;
        int groundY = 0;
        double bldgX = 0, bldgZ = -20000, bldgBeta = Math.PI;
        int[] bldgFaceCol = {0xddeeee, 0xff0000, 0xdddddd};
        bldg[0] = new Building(bldgStairs, bldgW, bldgD, bldgX, groundY, bldgZ, bldgBeta, bldgFaceCol);
        // The -= inside each argument moves the building before it is built. X runs 0, -1000,
        // -2000, then jumps to -4000, then steps by 1000 down to -14000. All 14 stand at Z -20000.
        bldg[1] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[2] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[3] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 2000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[4] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[5] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[6] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[7] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[8] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[9] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[10] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[11] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[12] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        bldg[13] = new Building(bldgStairs, bldgW, bldgD, bldgX -= 1000, groundY, bldgZ, bldgBeta, bldgFaceCol);
        // 同じ色配列を書き換えて使う
        bldgFaceCol[0] = 0xeeeeee;
        bldgFaceCol[1] = 0x0000ff;
        bldgFaceCol[2] = 0xdddddd;
        bldg[14] = new Building(4, 800, 600, 0.0, groundY, -5000.0, bldgBeta, bldgFaceCol);
        this.polyBldg = new Polygon[bldgs];
        this.polyBldgAllowance = new Polygon[bldgs];
        this.polyBldgCar = new Polygon[bldgs];
        this.polyBldgShip = new Polygon[bldgs];
        this.polyBldgCraft = new Polygon[bldgs];
        this.polyBldgShadow = new Polygon[bldgs][];
        this.bldgShadows = new int[bldgs];
        this.bldgFaceNo = new int[bldgs][];
        this.bldgFaceShadowNo = new int[bldgs][];
        this.bldgShadowCenterX = new double[bldgs][];
        this.bldgShadowCenterZ = new double[bldgs][];
        this.isExistBldgShadowOnBldg = new boolean[bldgs][];
        this.bldgShadowOnBldgFs = new int[bldgs][];
        this.bldgShadowOnBldgFaceNo = new int[bldgs][][];
        this.bldgShadowOnBldgBldgNo = new int[bldgs][][];
        Area[] areaBldgAllShadow = new Area[bldgs];
        this.areaBldgShipShadow = new Area[bldgs];
        this.areaBldgCraftShadow = new Area[bldgs];
        int[] bX = new int[4];
        int[] bZ = new int[4];
        for (int i = 0; i < bldgs; i++)
        {
            for (int n = 0; n < 4; n++)
            {
                bX[n] = (int) bldg[i].vertices[n].rx;
                bZ[n] = (int) bldg[i].vertices[n].rz;
            }
            polyBldg[i] = new Polygon(bX, bZ, 4);
            // trigoPlus/trigoMin is the unit direction of the building axis, (cos β, -sin β). The
            // 90 pair is the perpendicular direction. Each outline below pushes corner 0 back on
            // both, corner 1 back on the perpendicular and forward on the axis, corner 2 forward
            // on both, and corner 3 forward on the perpendicular and back on the axis. That grows
            // the footprint by the margin on every side, but only if vertices 0–3 run in that
            // order around the base.
            double trigoPlus = Math.cos(bldg[i].beta);
            double trigoMin = - Math.sin(bldg[i].beta);
            double trigo90HyakyakuPlus = Math.cos(bldg[i].beta - Math.PI / 2);
            double trigo90HyakyakuMin = - Math.sin(bldg[i].beta - Math.PI / 2);
            // Fresh arrays here because polyBldg was built from the previous ones. Polygon copies
            // the coordinates it is given, which is why the same bX/bZ can then be refilled for
            // the car, ship and craft outlines.
            bX = new int[4];
            bZ = new int[4];
            // With β = π the axis is (-1, 0) and the perpendicular is (0, -1), so corner 0 moves
            // by (+10, +10) and corner 2 by (-10, -10). The int cast truncates toward zero.
            bX[0] = (int) (bldg[i].vertices[0].rx - 10 * trigo90HyakyakuPlus - 10 * trigoPlus);
            bZ[0] = (int) (bldg[i].vertices[0].rz - 10 * trigo90HyakyakuMin - 10 * trigoMin);
            bX[1] = (int) (bldg[i].vertices[1].rx - 10 * trigo90HyakyakuPlus + 10 * trigoPlus);
            bZ[1] = (int) (bldg[i].vertices[1].rz - 10 * trigo90HyakyakuMin + 10 * trigoMin);
            bX[2] = (int) (bldg[i].vertices[2].rx + 10 * trigo90HyakyakuPlus + 10 * trigoPlus);
            bZ[2] = (int) (bldg[i].vertices[2].rz + 10 * trigo90HyakyakuMin + 10 * trigoMin);
            bX[3] = (int) (bldg[i].vertices[3].rx + 10 * trigo90HyakyakuPlus - 10 * trigoPlus);
            bZ[3] = (int) (bldg[i].vertices[3].rz + 10 * trigo90HyakyakuMin - 10 * trigoMin);
            // The four outlines grow the footprint by different margins: 10 for allowance,
            // Car.maxR for cars, 520 for the ship and craft.maxR for the craft.
            polyBldgAllowance[i] = new Polygon(bX, bZ, 4);//許可域形成
            // 車輌衝突判定
            bX[0] = (int) (bldg[i].vertices[0].rx - Car.maxR * trigo90HyakyakuPlus - Car.maxR * trigoPlus);
            bZ[0] = (int) (bldg[i].vertices[0].rz - Car.maxR * trigo90HyakyakuMin - Car.maxR * trigoMin);
            bX[1] = (int) (bldg[i].vertices[1].rx - Car.maxR * trigo90HyakyakuPlus + Car.maxR * trigoPlus);
            bZ[1] = (int) (bldg[i].vertices[1].rz - Car.maxR * trigo90HyakyakuMin + Car.maxR * trigoMin);
            bX[2] = (int) (bldg[i].vertices[2].rx + Car.maxR * trigo90HyakyakuPlus + Car.maxR * trigoPlus);
            bZ[2] = (int) (bldg[i].vertices[2].rz + Car.maxR * trigo90HyakyakuMin + Car.maxR * trigoMin);
            bX[3] = (int) (bldg[i].vertices[3].rx + Car.maxR * trigo90HyakyakuPlus - Car.maxR * trigoPlus);
            bZ[3] = (int) (bldg[i].vertices[3].rz + Car.maxR * trigo90HyakyakuMin - Car.maxR * trigoMin);
            polyBldgCar[i] = new Polygon(bX, bZ, 4);//衝突域形成
            // 飛行船用Polygon作成
            bX[0] = (int) (bldg[i].vertices[0].rx - 520.0 * trigo90HyakyakuPlus - 520.0 * trigoPlus);
            bZ[0] = (int) (bldg[i].vertices[0].rz - 520.0 * trigo90HyakyakuMin - 520.0 * trigoMin);
            bX[1] = (int) (bldg[i].vertices[1].rx - 520.0 * trigo90HyakyakuPlus + 520.0 * trigoPlus);
            bZ[1] = (int) (bldg[i].vertices[1].rz - 520.0 * trigo90HyakyakuMin + 520.0 * trigoMin);
            bX[2] = (int) (bldg[i].vertices[2].rx + 520.0 * trigo90HyakyakuPlus + 520.0 * trigoPlus);
            bZ[2] = (int) (bldg[i].vertices[2].rz + 520.0 * trigo90HyakyakuMin + 520.0 * trigoMin);
            bX[3] = (int) (bldg[i].vertices[3].rx + 520.0 * trigo90HyakyakuPlus - 520.0 * trigoPlus);
            bZ[3] = (int) (bldg[i].vertices[3].rz + 520.0 * trigo90HyakyakuMin - 520.0 * trigoMin);
            polyBldgShip[i] = new Polygon(bX, bZ, 4);//飛行船域形成
            // 宇宙船用Polygon作成
            bX[0] = (int) (bldg[i].vertices[0].rx - craft.maxR * trigo90HyakyakuPlus - craft.maxR * trigoPlus);
            bZ[0] = (int) (bldg[i].vertices[0].rz - craft.maxR * trigo90HyakyakuMin - craft.maxR * trigoMin);
            bX[1] = (int) (bldg[i].vertices[1].rx - craft.maxR * trigo90HyakyakuPlus + craft.maxR * trigoPlus);
            bZ[1] = (int) (bldg[i].vertices[1].rz - craft.maxR * trigo90HyakyakuMin + craft.maxR * trigoMin);
            bX[2] = (int) (bldg[i].vertices[2].rx + craft.maxR * trigo90HyakyakuPlus + craft.maxR * trigoPlus);
            bZ[2] = (int) (bldg[i].vertices[2].rz + craft.maxR * trigo90HyakyakuMin + craft.maxR * trigoMin);
            bX[3] = (int) (bldg[i].vertices[3].rx + craft.maxR * trigo90HyakyakuPlus - craft.maxR * trigoPlus);
            bZ[3] = (int) (bldg[i].vertices[3].rz + craft.maxR * trigo90HyakyakuMin - craft.maxR * trigoMin);
            polyBldgCraft[i] = new Polygon(bX, bZ, 4);//宇宙船域形成
            //ビルの影Polygon作成
            Polygon[] polySet = new Polygon[bldg[i].Fs];
            int[] faceNoSet = new int[bldg[i].Fs];
            bldgFaceShadowNo[i] = new int[bldg[i].Fs];
            int shadowId = 0;
            for (int f = 0; f < bldg[i].Fs; f++)
            { //i棟のf番目のface面
                Face i_face = bldg[i].faces[f];
                // 日差しを受ける面のみ影を投影する
                if ((RayL * i_face.nx + RayM * i_face.ny + RayN * i_face.nz) >= 0)
                {continue;}
                int[] shadowVertices_X = new int[i_face.vn];
                int[] shadowVertices_Z = new int[i_face.vn];
                for (int n = 0; n < i_face.vn; n++)
                {
                    shadowVertices_X[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                    shadowVertices_Z[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
                }
                polySet[shadowId] = new Polygon(shadowVertices_X, shadowVertices_Z, i_face.vn);
                faceNoSet[shadowId] = f;
                bldgFaceShadowNo[i][f] = shadowId;
                shadowId++;
            }
            polyBldgShadow[i] = new Polygon[shadowId];
            bldgFaceNo[i] = new int[shadowId];
            bldgShadowCenterX[i] = new double[shadowId];
            bldgShadowCenterZ[i] = new double[shadowId];
            bldgShadows[i] = shadowId;
            for (int f = 0; f < shadowId; f++)
            {
                polyBldgShadow[i][f] = polySet[f];
                bldgFaceNo[i][f] = faceNoSet[f];
                for (int n = 0; n < polyBldgShadow[i][f].npoints; n++)
                { //全頂点座標の平均値を重心とする
                    // These sums accumulate into freshly allocated, zero-filled arrays, so the
                    // arrays must be newly created before this loop.
                    bldgShadowCenterX[i][f] += (double) polyBldgShadow[i][f].xpoints[n] / polyBldgShadow[i][f].npoints;
                    bldgShadowCenterZ[i][f] += (double) polyBldgShadow[i][f].ypoints[n] / polyBldgShadow[i][f].npoints;
                }
            }
            // 影全体のArea
            areaBldgAllShadow[i] = new Area();
            for (int f = 0; f < bldgShadows[i]; f++)
            {
                areaBldgAllShadow[i].add(new Area(polyBldgShadow[i][f]));
            }
            //以下、飛行船用Polygonを屋根の高さから射影した影のArea
            // ４側面と屋根面
            Polygon[] polyS2 = new Polygon[5];
            int[] arrX = new int[4];
            int[] arrZ = new int[4];
            arrX[0] = polyBldgShip[i].xpoints[0];
            arrZ[0] = polyBldgShip[i].ypoints[0];
            // Projecting a roof-height point moves it by (+height, -height), following the ray
            // ratios. A height of 40 shifts a corner 40 in X and -40 in Z.
            arrX[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[0]);
            arrZ[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[0]);
            arrX[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[3]);
            arrZ[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[3]);
            arrX[3] = polyBldgShip[i].xpoints[3];
            arrZ[3] = polyBldgShip[i].ypoints[3];
            polyS2[0] = new Polygon(arrX, arrZ, 4);
            // The same two arrays are refilled for each quad. This works because each Polygon
            // takes its own copy when constructed.
            for (int i2 = 0; i2 < 3; i2++)
            {
                arrX[0] = polyBldgShip[i].xpoints[i2 + 1];
                arrZ[0] = polyBldgShip[i].ypoints[i2 + 1];
                arrX[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[i2 + 1]);
                arrZ[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[i2 + 1]);
                arrX[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[i2]);
                arrZ[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[i2]);
                arrX[3] = polyBldgShip[i].xpoints[i2];
                arrZ[3] = polyBldgShip[i].ypoints[i2];
                polyS2[i2 + 1] = new Polygon(arrX, arrZ, 4);
            }
            for (int i2 = 0; i2 < 4; i2++)
            {
                arrX[i2] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[i2]);
                arrZ[i2] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[i2]);
            }
            polyS2[4] = new Polygon(arrX, arrZ, 4);
            //影領域の形成
            areaBldgShipShadow[i] = new Area();
            for (int i2 = 0; i2 < 5; i2++)
            {
                areaBldgShipShadow[i].add(new Area(polyS2[i2]));
            }
            //以下、宇宙船用Polygonを屋根の高さから射影した影のArea
            // ４側面と屋根面
            Polygon[] polyS3 = new Polygon[5];
            int[] arrX2 = new int[4];
            int[] arrZ2 = new int[4];
            arrX2[0] = polyBldgCraft[i].xpoints[0];
            arrZ2[0] = polyBldgCraft[i].ypoints[0];
            arrX2[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[0]);
            arrZ2[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[0]);
            arrX2[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[3]);
            arrZ2[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[3]);
            arrX2[3] = polyBldgCraft[i].xpoints[3];
            arrZ2[3] = polyBldgCraft[i].ypoints[3];
            polyS3[0] = new Polygon(arrX2, arrZ2, 4);
            for (int i2 = 0; i2 < 3; i2++)
            {
                arrX2[0] = polyBldgCraft[i].xpoints[i2 + 1];
                arrZ2[0] = polyBldgCraft[i].ypoints[i2 + 1];
                arrX2[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[i2 + 1]);
                arrZ2[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[i2 + 1]);
                arrX2[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[i2]);
                arrZ2[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[i2]);
                arrX2[3] = polyBldgCraft[i].xpoints[i2];
                arrZ2[3] = polyBldgCraft[i].ypoints[i2];
                polyS3[i2 + 1] = new Polygon(arrX2, arrZ2, 4);
            }
            for (int i2 = 0; i2 < 4; i2++)
            {
                arrX2[i2] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[i2]);
                arrZ2[i2] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[i2]);
            }
            polyS3[4] = new Polygon(arrX2, arrZ2, 4);
            //影領域の形成
            areaBldgCraftShadow[i] = new Area();
            for (int i3 = 0; i3 < 5; i3++)
            {
                areaBldgCraftShadow[i].add(new Area(polyS3[i3]));
            }
        }
        //箱型ビル関連
        int[] boxColorSetX = {0xee9944, 0xee9944, 0xee9944, 0xee9944, 0xee9944, 0xee9944};
        boolean[] faceDraw = new boolean[]{true, true, true, true, true, false};
        boolean[] faceTExist = new boolean[]{true, true, true, true, false, false};
        // Slot 5 stays null. faceTExist marks faces 4 and 5 as having no texture, and faceDraw
        // skips face 5.
        int[][][] boxPixTextureCol = new int[6][][];
        boxPixTextureCol[0] = pixWallCol[0];
        boxPixTextureCol[1] = pixWallCol[1];
        boxPixTextureCol[2] = pixWallCol[2];
        boxPixTextureCol[3] = pixWallCol[3];
        boxPixTextureCol[4] = pixWallCol[4];
        distancePP(600, 0, 450);
        box = new Box(BoxWidth, BoxHeight, BoxDepth, 8000, 300, -4000, Math.PI, boxColorSetX, faceDraw, faceTExist, boxPixTextureCol);
        for (int i = 0; i < 4; i++)
        {
            bX[i] = (int) box.mVertices[i].rx;
            bZ[i] = (int) box.mVertices[i].rz;
        }
        polyBox = new Polygon(bX, bZ, 4);
        double trigoPlus = Math.cos(box.beta);
        double trigoMin = - Math.sin(box.beta);
        double trigo90HyakyakuPlus = Math.cos(box.beta - Math.PI / 2);
        double trigo90HyakyakuMin = - Math.sin(box.beta - Math.PI / 2);
        bX = new int[4];
        bZ = new int[4];
        // The allowance outline starts from the upper corners 4–7 with a margin of 40, and its
        // sign pattern differs from the building one. The car, ship and craft outlines below use
        // base corners in the order 1, 2, 3, 0.
        bX[0] = (int) (box.mVertices[4].rx + 40 * trigo90HyakyakuPlus - 40 * trigoPlus);
        bZ[0] = (int) (box.mVertices[4].rz + 40 * trigo90HyakyakuMin - 40 * trigoMin);
        bX[1] = (int) (box.mVertices[5].rx - 40 * trigo90HyakyakuPlus - 40 * trigoPlus);
        bZ[1] = (int) (box.mVertices[5].rz - 40 * trigo90HyakyakuMin - 40 * trigoMin);
        bX[2] = (int) (box.mVertices[6].rx - 40 * trigo90HyakyakuPlus + 40 * trigoPlus);
        bZ[2] = (int) (box.mVertices[6].rz - 40 * trigo90HyakyakuMin + 40 * trigoMin);
        bX[3] = (int) (box.mVertices[7].rx + 40 * trigo90HyakyakuPlus + 40 * trigoPlus);
        bZ[3] = (int) (box.mVertices[7].rz + 40 * trigo90HyakyakuMin + 40 * trigoMin);
        polyBoxAllowance = new Polygon(bX, bZ, 4);//許可域形成
        // 車輌衝突判定
        bX[0] = (int) (box.mVertices[1].rx - Car.maxR * trigo90HyakyakuPlus - Car.maxR * trigoPlus);
        bZ[0] = (int) (box.mVertices[1].rz - Car.maxR * trigo90HyakyakuMin - Car.maxR * trigoMin);
        bX[1] = (int) (box.mVertices[2].rx - Car.maxR * trigo90HyakyakuPlus + Car.maxR * trigoPlus);
        bZ[1] = (int) (box.mVertices[2].rz - Car.maxR * trigo90HyakyakuMin + Car.maxR * trigoMin);
        bX[2] = (int) (box.mVertices[3].rx + Car.maxR * trigo90HyakyakuPlus + Car.maxR * trigoPlus);
        bZ[2] = (int) (box.mVertices[3].rz + Car.maxR * trigo90HyakyakuMin + Car.maxR * trigoMin);
        bX[3] = (int) (box.mVertices[0].rx + Car.maxR * trigo90HyakyakuPlus - Car.maxR * trigoPlus);
        bZ[3] = (int) (box.mVertices[0].rz + Car.maxR * trigo90HyakyakuMin - Car.maxR * trigoMin);
        polyBoxCar = new Polygon(bX, bZ, 4);//衝突域形成
        // 飛行船用Polygon作成
        bX[0] = (int) (box.mVertices[1].rx - 520.0 * trigo90HyakyakuPlus - 520.0 * trigoPlus);
        bZ[0] = (int) (box.mVertices[1].rz - 520.0 * trigo90HyakyakuMin - 520.0 * trigoMin);
        bX[1] = (int) (box.mVertices[2].rx - 520.0 * trigo90HyakyakuPlus + 520.0 * trigoPlus);
        bZ[1] = (int) (box.mVertices[2].rz - 520.0 * trigo90HyakyakuMin + 520.0 * trigoMin);
        bX[2] = (int) (box.mVertices[3].rx + 520.0 * trigo90HyakyakuPlus + 520.0 * trigoPlus);
        bZ[2] = (int) (box.mVertices[3].rz + 520.0 * trigo90HyakyakuMin + 520.0 * trigoMin);
        bX[3] = (int) (box.mVertices[0].rx + 520.0 * trigo90HyakyakuPlus - 520.0 * trigoPlus);
        bZ[3] = (int) (box.mVertices[0].rz + 520.0 * trigo90HyakyakuMin - 520.0 * trigoMin);
        polyBoxShip = new Polygon(bX, bZ, 4);//飛行船域形成
        bX[0] = (int) (box.mVertices[1].rx - craft.maxR * trigo90HyakyakuPlus - craft.maxR * trigoPlus);
        bZ[0] = (int) (box.mVertices[1].rz - craft.maxR * trigo90HyakyakuMin - craft.maxR * trigoMin);
        bX[1] = (int) (box.mVertices[2].rx - craft.maxR * trigo90HyakyakuPlus + craft.maxR * trigoPlus);
        bZ[1] = (int) (box.mVertices[2].rz - craft.maxR * trigo90HyakyakuMin + craft.maxR * trigoMin);
        bX[2] = (int) (box.mVertices[3].rx + craft.maxR * trigo90HyakyakuPlus + craft.maxR * trigoPlus);
        bZ[2] = (int) (box.mVertices[3].rz + craft.maxR * trigo90HyakyakuMin + craft.maxR * trigoMin);
        bX[3] = (int) (box.mVertices[0].rx + craft.maxR * trigo90HyakyakuPlus - craft.maxR * trigoPlus);
        bZ[3] = (int) (box.mVertices[0].rz + craft.maxR * trigo90HyakyakuMin - craft.maxR * trigoMin);
        polyBoxCraft = new Polygon(bX, bZ, 4);//宇宙船域形成
        //箱形ビルの影Polygon作成
        Polygon[] polySet = new Polygon[6];
        int[] faceNoSet = new int[6];
        boxFaceShadowNo = new int[6];
        int shadowId = 0;
        for (int f = 0; f < 6; f++)
        { //f番目のface面
            Face i_face = box.mFaces[f];
            // 日差しを受ける面のみ影を投影する
            if ((RayL * i_face.nx + RayM * i_face.ny + RayN * i_face.nz) >= 0)
            {continue;}
            int[] shadowVertices_X = new int[i_face.vn];
            int[] shadowVertices_Z = new int[i_face.vn];
            for (int n = 0; n < i_face.vn; n++)
            {
                shadowVertices_X[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                shadowVertices_Z[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
            }
            polySet[shadowId] = new Polygon(shadowVertices_X, shadowVertices_Z, i_face.vn);
            faceNoSet[shadowId] = f;
            boxFaceShadowNo[f] = shadowId;
            shadowId++;
        }
        polyBoxShadow = new Polygon[shadowId];
        boxShadowCenterX = new double[shadowId];
        boxShadowCenterZ = new double[shadowId];
        boxShadows = shadowId;
        for (int f = 0; f < shadowId; f++)
        {
            polyBoxShadow[f] = polySet[f];
            for (int n = 0; n < polyBoxShadow[f].npoints; n++)
            { //全頂点座標の平均値を重心とする
                boxShadowCenterX[f] += (double) polyBoxShadow[f].xpoints[n] / polyBoxShadow[f].npoints;
                boxShadowCenterZ[f] += (double) polyBoxShadow[f].ypoints[n] / polyBoxShadow[f].npoints;
            }
        }
        // 影全体のArea
        Area areaBoxAllShadow = new Area();
        for (int f = 0; f < boxShadows; f++)
        {
            areaBoxAllShadow.add(new Area(polyBoxShadow[f]));
        }
        //以下、飛行船用Polygonを屋根の高さから射影した影のArea
        // ４側面と屋根面
        Polygon[] polyS2 = new Polygon[5];
        int[] arrX = new int[4];
        int[] arrZ = new int[4];
        arrX[0] = polyBoxShip.xpoints[0];
        arrZ[0] = polyBoxShip.ypoints[0];
        // Same roof projection as for the buildings, using box.boxH as the height.
        arrX[1] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[0]);
        arrZ[1] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[0]);
        arrX[2] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[3]);
        arrZ[2] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[3]);
        arrX[3] = polyBoxShip.xpoints[3];
        arrZ[3] = polyBoxShip.ypoints[3];
        polyS2[0] = new Polygon(arrX, arrZ, 4);
        for (int i2 = 0; i2 < 3; i2++)
        {
            arrX[0] = polyBoxShip.xpoints[i2 + 1];
            arrZ[0] = polyBoxShip.ypoints[i2 + 1];
            arrX[1] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[i2 + 1]);
            arrZ[1] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[i2 + 1]);
            arrX[2] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[i2]);
            arrZ[2] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[i2]);
            arrX[3] = polyBoxShip.xpoints[i2];
            arrZ[3] = polyBoxShip.ypoints[i2];
            polyS2[i2 + 1] = new Polygon(arrX, arrZ, 4);
        }
        for (int i2 = 0; i2 < 4; i2++)
        {
            arrX[i2] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[i2]);
            arrZ[i2] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[i2]);
        }
        polyS2[4] = new Polygon(arrX, arrZ, 4);
        //影領域の形成
        areaBoxShipShadow = new Area();
        for (int i2 = 0; i2 < 5; i2++)
        {
            areaBoxShipShadow.add(new Area(polyS2[i2]));
        }
        //以下、宇宙船用Polygonを屋根の高さから射影した影のArea
        // ４側面と屋根面
        Polygon[] polyS3 = new Polygon[5];
        int[] arrX2 = new int[4];
        int[] arrZ2 = new int[4];
        arrX2[0] = polyBoxCraft.xpoints[0];
        arrZ2[0] = polyBoxCraft.ypoints[0];
        arrX2[1] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[0]);
        arrZ2[1] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[0]);
        arrX2[2] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[3]);
        arrZ2[2] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[3]);
        arrX2[3] = polyBoxCraft.xpoints[3];
        arrZ2[3] = polyBoxCraft.ypoints[3];
        polyS3[0] = new Polygon(arrX2, arrZ2, 4);
        for (int i2 = 0; i2 < 3; i2++)
        {
            arrX2[0] = polyBoxCraft.xpoints[i2 + 1];
            arrZ2[0] = polyBoxCraft.ypoints[i2 + 1];
            arrX2[1] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[i2 + 1]);
            arrZ2[1] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[i2 + 1]);
            arrX2[2] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[i2]);
            arrZ2[2] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[i2]);
            arrX2[3] = polyBoxCraft.xpoints[i2];
            arrZ2[3] = polyBoxCraft.ypoints[i2];
            polyS3[i2 + 1] = new Polygon(arrX2, arrZ2, 4);
        }
        for (int i2 = 0; i2 < 4; i2++)
        {
            arrX2[i2] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[i2]);
            arrZ2[i2] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[i2]);
        }
        polyS3[4] = new Polygon(arrX2, arrZ2, 4);
        //影領域の形成
        areaBoxCraftShadow = new Area();
        for (int i3 = 0; i3 < 5; i3++)
        {
            areaBoxCraftShadow.add(new Area(polyS3[i3]));
        }
        // 地形設定
        hill = new Hill[hls = 2];
        int[] hlSteps = new int[hls];
        int[] hlDivs = new int[hls];
        hlSteps[0] = 6;
        // Points per ring of each hill: 2·9·2 = 36 and 2·9·1 = 18. The angles are π/18 (10°) and π/20
        // (9°).
        hlDivs[0] = 2 * 9 * 2;
        // Hill 0 is centred midway between pylons 6 and 7 in X. The cast applies to the sum, and
        // the halving is integer division.
        hill[0] = new Hill(10000, deg10, hlSteps[0], hlDivs[0], (int) (pylon[6].CX + pylon[7].CX) / 2, 1000);
        hlSteps[1] = 4;
        hlDivs[1] = 2 * 9 * 1;
        hill[1] = new Hill(6000, 0.15707963267948966, hlSteps[1], hlDivs[1], 4000, 1000);
        areaHlAllShadow = new Area[hls];
        polyHl = new Polygon[hls][];
        polyAllHl = new Polygon[hls];
        polyHlShip = new Polygon[hls];
        polyHlCraft = new Polygon[hls];
        polyHlShadow = new Polygon[hls][]; //各地形の面に対する影のPolygon
        hlFaceNo = new int[hls][]; //各地形の各陰影に対応するface番号
        hlShadows = new int[hls]; //各地形の影の数
        hillFaceShadowNo = new int[hls][]; //各地形の各face番号に対応する陰影番号
        hillShadowCenterX = new double[hls][]; //各地形の各陰影の重心(X成分)
        hillShadowCenterZ = new double[hls][]; //各地形の各陰影の重心(Z成分)
        isExistPylonShadowOnHl = new boolean[hls][];
        pylonShadowOnHlFs = new int[hls][];
        pylonShadowOnHlFaceNo = new int[hls][][];
        pylonShadowOnHlPylonNo = new int[hls][][];
        isExistBldgShadowOnHl = new boolean[hls][];
        bldgShadowOnHlFs = new int[hls][];
        bldgShadowOnHlFaceNo = new int[hls][][];
        bldgShadowOnHlBldgNo = new int[hls][][];
        for (int i = 0; i < hls; i++)
        {
            polyAllHl[i] = new Polygon();
            polyHlShip[i] = new Polygon();
            polyHlCraft[i] = new Polygon();
            // 裾の頂点から外周Polygonを作る
            for (int n = 1 + (hlSteps[i] - 1) * hlDivs[i]; n < hill[i].Vs; n++)
            {
                polyAllHl[i].addPoint((int) hill[i].vertices[n].rx, (int) hill[i].vertices[n].rz);
                // Direction from the hill centre scaled by footR. A foot vertex at radius footR
                // moves out to footR + 520 for the ship outline and footR + craft.maxR for the
                // craft outline.
                double Xmag = (hill[i].vertices[n].rx - hill[i].CX) / (hill[i].footR);
                double Zmag = (hill[i].vertices[n].rz - hill[i].CZ) / (hill[i].footR);
                int ShipX = (int) ((hill[i].footR + 520) * Xmag + hill[i].CX);
                int ShipZ = (int) ((hill[i].footR + 520) * Zmag + hill[i].CZ);
                polyHlShip[i].addPoint(ShipX, ShipZ);
                int CraftX = (int) ((hill[i].footR + craft.maxR) * Xmag + hill[i].CX);
                int CraftZ = (int) ((hill[i].footR + craft.maxR) * Zmag + hill[i].CZ);
                polyHlCraft[i].addPoint(CraftX, CraftZ);
            }
            polyHl[i] = new Polygon[hill[i].Fs];
            for (int f = 0; f < hill[i].Fs; f++)
            {
                int[] tXArrF = new int[hill[i].faces[f].vn];
                int[] tYArrF = new int[hill[i].faces[f].vn];
                for (int n = 0; n < hill[i].faces[f].vn; n++)
                { //f面がn辺Polygon
                    tXArrF[n] = (int) hill[i].faces[f].v[n].rx;
                    tYArrF[n] = (int) hill[i].faces[f].v[n].rz;
                }
                polyHl[i][f] = new Polygon(tXArrF, tYArrF, hill[i].faces[f].vn);
            }
            // 以下、地形の影
            Polygon[] hlPolySet = new Polygon[hill[i].Fs];
            int[] hlFaceNoSet = new int[hill[i].Fs];
            hillFaceShadowNo[i] = new int[hill[i].Fs];
            int hlShadowId = 0;
            for (int f = 0; f < hill[i].Fs; f++)
            { //f番目のface面
                Face i_face = hill[i].faces[f];
                // 日差しを受ける面のみ影を投影する
                if ((RayL * i_face.nx + RayM * i_face.ny + RayN * i_face.nz) >= 0)
                {continue;}
                int[] shadowVertices_X = new int[i_face.vn];
                int[] shadowVertices_Z = new int[i_face.vn];
                for (int n = 0; n < i_face.vn; n++)
                {
                    shadowVertices_X[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                    shadowVertices_Z[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
                }
                hlPolySet[hlShadowId] = new Polygon(shadowVertices_X, shadowVertices_Z, i_face.vn);
                hlFaceNoSet[hlShadowId] = f;
                hillFaceShadowNo[i][f] = hlShadowId;
                hlShadowId++;
            }
            polyHlShadow[i] = new Polygon[hlShadowId];
            hlFaceNo[i] = new int[hlShadowId];
            hillShadowCenterX[i] = new double[hlShadowId];
            hillShadowCenterZ[i] = new double[hlShadowId];
            hlShadows[i] = hlShadowId;
            areaHlAllShadow[i] = new Area();
            for (int f = 0; f < hlShadowId; f++)
            {
                polyHlShadow[i][f] = hlPolySet[f];
                hlFaceNo[i][f] = hlFaceNoSet[f];
                // The union of all projected faces gives the hill's whole shadow, whose bounds are
                // the first filter in the cross-links below.
                areaHlAllShadow[i].add(new Area(polyHlShadow[i][f]));
                for (int n = 0; n < polyHlShadow[i][f].npoints; n++)
                { //全頂点座標の平均値を重心とする
                    hillShadowCenterX[i][f] += (double) polyHlShadow[i][f].xpoints[n] / polyHlShadow[i][f].npoints;
                    hillShadowCenterZ[i][f] += (double) polyHlShadow[i][f].ypoints[n] / polyHlShadow[i][f].npoints;
                }
            }
        }
        // These counters and flags start at zero and false here. The matching passes below
        // increment them, so this allocation must come first.
        for (int i = 0; i < hls; i++)
        {
            isExistPylonShadowOnHl[i] = new boolean[hill[i].Fs];
            pylonShadowOnHlFs[i] = new int[hill[i].Fs];
            pylonShadowOnHlFaceNo[i] = new int[hill[i].Fs][];
            pylonShadowOnHlPylonNo[i] = new int[hill[i].Fs][];
            isExistBldgShadowOnHl[i] = new boolean[hill[i].Fs];
            bldgShadowOnHlFs[i] = new int[hill[i].Fs];
            bldgShadowOnHlFaceNo[i] = new int[hill[i].Fs][];
            bldgShadowOnHlBldgNo[i] = new int[hill[i].Fs][];
        }
        for (int i = 0; i < bldgs; i++)
        {
            isExistBldgShadowOnBldg[i] = new boolean[bldg[i].Fs];
            bldgShadowOnBldgFs[i] = new int[bldg[i].Fs];
            bldgShadowOnBldgFaceNo[i] = new int[bldg[i].Fs][];
            bldgShadowOnBldgBldgNo[i] = new int[bldg[i].Fs][];
        }
        // 箱型ビル
        isExistBldgShadowOnBox = new boolean[6][];
        bldgShadowOnBoxFs = new int[6][];
        bldgShadowOnBoxFaceNo = new int[6][][];
        bldgShadowOnBoxBldgNo = new int[6][][];
        for (int f = 0; f < 6; f++)
        {
            isExistBldgShadowOnBox[f] = new boolean[box.Fs[f]];
            bldgShadowOnBoxFs[f] = new int[box.Fs[f]];
            bldgShadowOnBoxFaceNo[f] = new int[box.Fs[f]][];
            bldgShadowOnBoxBldgNo[f] = new int[box.Fs[f]][];
        }
        //パイロンの影ができる地形の面の集約作成
        for (int i = 0; i < hls; i++)
        {
            for (int f = 0; f < hlShadows[i]; f++)
            { //地形のf番目の陰影
                int faceNo = hlFaceNo[i][f]; //真のface番号
                // Fixed buffer. Up to 40 pylon shadow pieces can be recorded per hill face, and a
                // 41st would throw ArrayIndexOutOfBoundsException. It is trimmed to the exact
                // count below.
                int[] pylonNoBuf = new int[40];
                int[] pylonFaceNoBuf = new int[40];
                for (int s = 0; s < pylons; s++)
                {
                    for (int j = 0; j < pylonShadows[s]; j++)
                    { //s機の各陰
                        Rectangle s_rect = new Rectangle(polyPylonShadow[s][j].getBounds());
                        Rectangle f_rect = new Rectangle(areaHlAllShadow[i].getBounds());
                        // Two-stage bounding-box test. The first checks against the whole hill
                        // outline and the whole hill shadow. The second checks against the single
                        // face shadow, in both directions. A match means the bounding boxes touch,
                        // not that the shapes overlap.
                        if (polyAllHl[i].intersects(s_rect) && polyPylonShadow[s][j].intersects(f_rect))
                        {
                            Rectangle sf_rect = new Rectangle(polyHlShadow[i][f].getBounds());
                            if (polyHlShadow[i][f].intersects(s_rect) && polyPylonShadow[s][j].intersects(sf_rect))
                            {
                                // The current count is the next free slot, so the lists are
                                // written in order of pylon index, then shadow index.
                                int slot = pylonShadowOnHlFs[i][faceNo];
                                pylonNoBuf[slot] = s;
                                pylonFaceNoBuf[slot] = pylonFaceNo[s][j];
                                pylonShadowOnHlFs[i][faceNo]++;
                            }
                        }
                    }
                }
                // Faces with no match keep false, a count of 0 and null lists.
                if (pylonShadowOnHlFs[i][faceNo] > 0)
                {
                    isExistPylonShadowOnHl[i][faceNo] = true;
                    int s = pylonShadowOnHlFs[i][faceNo];
                    pylonShadowOnHlPylonNo[i][faceNo] = new int[s];
                    System.arraycopy(pylonNoBuf, 0, pylonShadowOnHlPylonNo[i][faceNo], 0, s);
                    pylonShadowOnHlFaceNo[i][faceNo] = new int[s];
                    System.arraycopy(pylonFaceNoBuf, 0, pylonShadowOnHlFaceNo[i][faceNo], 0, s);
                }
            }
        }
        //ビルの影ができる地形の面の集約作成
        for (int i = 0; i < hls; i++)
        {
            for (int f = 0; f < hlShadows[i]; f++)
            { //地形のf番目の陰影
                int faceNo = hlFaceNo[i][f]; //真のface番号
                int[] bldgNoBuf = new int[40];
                int[] bldgFaceNoBuf = new int[40];
                for (int s = 0; s < bldgs; s++)
                {
                    for (int j = 0; j < bldgShadows[s]; j++)
                    { //s棟の各陰
                        Rectangle s_rect = new Rectangle(polyBldgShadow[s][j].getBounds());
                        Rectangle f_rect = new Rectangle(areaHlAllShadow[i].getBounds());
                        if (polyAllHl[i].intersects(s_rect) && polyBldgShadow[s][j].intersects(f_rect))
                        {
                            Rectangle sf_rect = new Rectangle(polyHlShadow[i][f].getBounds());
                            if (polyHlShadow[i][f].intersects(s_rect) && polyBldgShadow[s][j].intersects(sf_rect))
                            {
                                int slot = bldgShadowOnHlFs[i][faceNo];
                                bldgNoBuf[slot] = s;
                                bldgFaceNoBuf[slot] = bldgFaceNo[s][j];
                                bldgShadowOnHlFs[i][faceNo]++;
                            }
                        }
                    }
                }
                //1棟以上のビルの影がある地形の面の場合
                if (bldgShadowOnHlFs[i][faceNo] > 0)
                {
                    isExistBldgShadowOnHl[i][faceNo] = true;
                    int s = bldgShadowOnHlFs[i][faceNo];
                    bldgShadowOnHlBldgNo[i][faceNo] = new int[s];
                    System.arraycopy(bldgNoBuf , 0 , bldgShadowOnHlBldgNo[i][faceNo] , 0 , s);
                    bldgShadowOnHlFaceNo[i][faceNo] = new int[s];
                    System.arraycopy(bldgFaceNoBuf , 0 , bldgShadowOnHlFaceNo[i][faceNo] , 0 , s);
                }
            }
        }
        //他のビルの影ができるビルの面の集約作成
        for (int i = 0; i < bldgs; i++)
        {
            for (int f = 0; f < bldgShadows[i]; f++)
            { //i棟のf番目の陰影
                int faceNo = bldgFaceNo[i][f]; //真のface番号
                int[] bldgNoBuf = new int[60];
                int[] bldgFaceNoBuf = new int[60];
                for (int s = 0; s < bldgs; s++)
                {
                    // A building's own shadow pieces are never listed as falling on itself.
                    if (s != i)
                    { // 自身の影を除く
                        for (int j = 0; j < bldgShadows[s]; j++)
                        { //s棟の各陰
                            Rectangle s_rect = new Rectangle(polyBldgShadow[s][j].getBounds());
                            Rectangle f_rect = new Rectangle(areaBldgAllShadow[i].getBounds());
                            if (areaBldgAllShadow[i].intersects(s_rect) && polyBldgShadow[s][j].intersects(f_rect))
                            {
                                Rectangle sf_rect = new Rectangle(polyBldgShadow[i][f].getBounds());
                                if (polyBldgShadow[i][f].intersects(s_rect) && polyBldgShadow[s][j].intersects(sf_rect))
                                {
                                    int slot = bldgShadowOnBldgFs[i][faceNo];
                                    bldgNoBuf[slot] = s;
                                    bldgFaceNoBuf[slot] = bldgFaceNo[s][j];
                                    bldgShadowOnBldgFs[i][faceNo]++;
                                }
                            }
                        }
                    }
                }
                //1棟以上のビルの影があるビルの面の場合
                if (bldgShadowOnBldgFs[i][faceNo] > 0)
                {
                    isExistBldgShadowOnBldg[i][faceNo] = true;
                    int s = bldgShadowOnBldgFs[i][faceNo];
                    bldgShadowOnBldgBldgNo[i][faceNo] = new int[s];
                    System.arraycopy(bldgNoBuf , 0 , bldgShadowOnBldgBldgNo[i][faceNo] , 0 , s);
                    bldgShadowOnBldgFaceNo[i][faceNo] = new int[s];
                    System.arraycopy(bldgFaceNoBuf , 0 , bldgShadowOnBldgFaceNo[i][faceNo] , 0 , s);
                }
            }
        }
        // 岩石設定
        objRock = new int[rocks];
        // Type 0 appears three times, type 1 twice and type 2 once, so a uniform index picks them
        // 3 : 2 : 1.
        int[] rockType = {0, 0, 0, 1, 1, 2};
        Polygon[] polyRockAllShadow = new Polygon[rocks];
        polyRockCraft = new Polygon[rocks];
        polyRockShip = new Polygon[rocks];
        polyRockShadow = new Polygon[rocks][];
        rockShadows = new int[rocks];
        int rockTypeNo; // 岩石の種類
        rockBX = new int[rocks][4];
        rockBZ = new int[rocks][4];
        for (int i = 0; i < rocks; i++)
        {
            rockTypeNo = rockType[intRand(rockType.length)];
            double rockCX = 0;
            double rockCZ = 0;
            boolean isOverlapping = true; //ビルや地形に重なったら位置を選び直す
            // Redraws until the point lies outside every building's car outline and every hill
            // outline. If those regions covered the whole sampled square, the loop would not end.
            while (isOverlapping)
            {
                isOverlapping = false;
                rockCX = intRand(4000) - 2000;
                rockCZ = intRand(4000) - 2000;
                if (!isOverlapping)
                {
                    for (int f = 0; f < bldgs; f++)
                    {
                        if (polyBldgCar[f].contains(rockCX, rockCZ))
                        {
                            isOverlapping = true;
                            break;
                        }
                    }
                }
                if (!isOverlapping)
                {
                    for (int f = 0; f < hls; f++)
                    {
                        if (polyAllHl[f].contains(rockCX, rockCZ))
                        {
                            isOverlapping = true;
                            break;
                        }
                    }
                }
            }
            // Uniform heading in [0, 2π).
            double rockBeta = 6.283185307179586 * rand.nextDouble();
            // Each channel is intRand(64) + 64, clamped at 0xff and then packed as 0xRRGGBB.
            int colR = intRand(64) + 64;
            int colG = intRand(64) + 64;
            int colB = intRand(64) + 64;
            int rockColor = (colR > 0xff ? 0xff : colR) << 16 | (colG > 0xff ? 0xff : colG) << 8 | (colB > 0xff ? 0xff : colB);
            // groundY (0) is passed as the height, the same value the buildings use.
            rock[i] = new Rock(rockTypeNo, (int) rockCX, groundY, (int) rockCZ, rockBeta, rockColor);
            bX = new int[4];
            bZ = new int[4];
            for (int n = 0; n < 4; n++)
            {
                // proxyVertices 4–7 form the rock's footprint. They are kept in rockBX and rockBZ,
                // and the craft and ship outlines grow from them with the same corner pattern as
                // the buildings.
                bX[n] = (int) rock[i].proxyVertices[n + 4].rx;
                bZ[n] = (int) rock[i].proxyVertices[n + 4].rz;
            }
            polyRockAllShadow[i] = new Polygon(bX, bZ, 4);
            for (int n = 0; n < 4; n++)
            {
                rockBX[i][n] = bX[n];
                rockBZ[i][n] = bZ[n];
            }
            double rockTrigoPlus = Math.cos(rock[i].beta);
            double rockTrigoMin = - Math.sin(rock[i].beta);
            double rockTrigo90Plus = Math.cos(rock[i].beta - Math.PI / 2);
            double rockTrigo90Min = - Math.sin(rock[i].beta - Math.PI / 2);
            bX = new int[4];
            bZ = new int[4];
            // 宇宙船用Polygon作成
            bX[0] = (int) (rockBX[i][0] - craft.maxR * rockTrigo90Plus - craft.maxR * rockTrigoPlus);
            bZ[0] = (int) (rockBZ[i][0] - craft.maxR * rockTrigo90Min - craft.maxR * rockTrigoMin);
            bX[1] = (int) (rockBX[i][1] - craft.maxR * rockTrigo90Plus + craft.maxR * rockTrigoPlus);
            bZ[1] = (int) (rockBZ[i][1] - craft.maxR * rockTrigo90Min + craft.maxR * rockTrigoMin);
            bX[2] = (int) (rockBX[i][2] + craft.maxR * rockTrigo90Plus + craft.maxR * rockTrigoPlus);
            bZ[2] = (int) (rockBZ[i][2] + craft.maxR * rockTrigo90Min + craft.maxR * rockTrigoMin);
            bX[3] = (int) (rockBX[i][3] + craft.maxR * rockTrigo90Plus - craft.maxR * rockTrigoPlus);
            bZ[3] = (int) (rockBZ[i][3] + craft.maxR * rockTrigo90Min - craft.maxR * rockTrigoMin);
            polyRockCraft[i] = new Polygon(bX, bZ, 4);//宇宙船域形成
            // 飛行船用Polygon作成
            bX[0] = (int) (rockBX[i][0] - 520.0 * rockTrigo90Plus - 520.0 * rockTrigoPlus);
            bZ[0] = (int) (rockBZ[i][0] - 520.0 * rockTrigo90Min - 520.0 * rockTrigoMin);
            bX[1] = (int) (rockBX[i][1] - 520.0 * rockTrigo90Plus + 520.0 * rockTrigoPlus);
            bZ[1] = (int) (rockBZ[i][1] - 520.0 * rockTrigo90Min + 520.0 * rockTrigoMin);
            bX[2] = (int) (rockBX[i][2] + 520.0 * rockTrigo90Plus + 520.0 * rockTrigoPlus);
            bZ[2] = (int) (rockBZ[i][2] + 520.0 * rockTrigo90Min + 520.0 * rockTrigoMin);
            bX[3] = (int) (rockBX[i][3] + 520.0 * rockTrigo90Plus - 520.0 * rockTrigoPlus);
            bZ[3] = (int) (rockBZ[i][3] + 520.0 * rockTrigo90Min - 520.0 * rockTrigoMin);
            polyRockShip[i] = new Polygon(bX, bZ, 4);//飛行船域形成
            // 岩石の影Polygon作成
            Polygon[] rockFacePolyS = new Polygon[rock[i].Fs];
            int[] tracksF = new int[rock[i].Fs];
            int cntF = 0;
            // Rock shadows keep only the polygons, with no face-number mapping, so they cannot be
            // linked back to faces the way pylon and building shadows are.
            for (int f = 0; f < rock[i].Fs; f++)
            { //f番目のface面
                Face i_face = rock[i].faces[f];
                // 日差しを受ける面のみ影を投影する
                if ((RayL * i_face.nx + RayM * i_face.ny + RayN * i_face.nz) >= 0)
                {continue;}
                int[] rockArrX = new int[i_face.vn];
                int[] rockArrZ = new int[i_face.vn];
                for (int n = 0; n < i_face.vn; n++)
                {
                    rockArrX[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                    rockArrZ[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
                }
                rockFacePolyS[cntF] = new Polygon(rockArrX, rockArrZ, i_face.vn);
                cntF++;
            }
            polyRockShadow[i] = new Polygon[cntF];
            rockShadows[i] = cntF;
            for (int f = 0; f < cntF; f++)
            {
                polyRockShadow[i][f] = rockFacePolyS[f];
            }
        }
    }
    
    
	/**
	 *@param pylonId<br>
	 */
	private void setPylonShadow(int pylonId){
        int tmpPylonShadows = 0;
        // These temporary arrays are sized to the face count, because at most every face casts a
        // shadow. They are trimmed to the real count once the loop ends.
        Polygon[] tmpPolyPylonShadow = new Polygon[pylon[pylonId].Fs];	
 		int[] tmpPylonFaceNo = new int[pylon[pylonId].Fs];	
		pylonFaceShadowNo[pylonId] = new int[pylon[pylonId].Fs];	
        int[] rx = null,rz=null;

         Face bufFace=null;

        for(int faceNo=0;faceNo<pylon[pylonId].Fs;faceNo++){
            bufFace = pylon[pylonId].faces[faceNo] ;
            if( (RayL * bufFace.nx + RayM * bufFace.ny + RayN * bufFace.nz) >= 0 ){//光線と向き合う面のみ影にする
                continue;
            }
	        rx = new int[bufFace.vn];rz = new int[bufFace.vn];

            //影生成部分(光線方向に沿ってy=0の平面へ投影)
            for(int pointNo=0;pointNo<bufFace.vn;pointNo++){
				// The ray ratios make this projection simple: RayL/RayM = -1 and RayN/RayM = 1, so
				// rx = x + y and rz = z - y. For example, a vertex at (10, 30, 5) lands at (40,
				// -25). Results are truncated to int.
				rx[pointNo]= (int)(-RayL*bufFace.v[pointNo].ry/RayM+bufFace.v[pointNo].rx);
				rz[pointNo]= (int)(-RayN*bufFace.v[pointNo].ry/RayM+bufFace.v[pointNo].rz);
           }//影生成部分ループ                
                tmpPolyPylonShadow[tmpPylonShadows] = new Polygon(rx, rz, bufFace.vn);
				tmpPylonFaceNo[tmpPylonShadows] = faceNo;
				// Faces skipped above keep 0 in this map, which is also the number of the first
				// shadow. Read it only for faces that cast a shadow.
				pylonFaceShadowNo[pylonId][faceNo] = tmpPylonShadows;
                tmpPylonShadows++;
        	}

        polyPylonShadow[pylonId] = new Polygon[tmpPylonShadows];	
 		pylonFaceNo[pylonId] = new int[tmpPylonShadows];	
		pylonShadowCenterX[pylonId] = new double[tmpPylonShadows];	
		pylonShadowCenterZ[pylonId] = new double[tmpPylonShadows];	
		pylonShadows[pylonId] = tmpPylonShadows;
        for(int shadowNo = 0;shadowNo<tmpPylonShadows;shadowNo++){
            polyPylonShadow[pylonId][shadowNo] = tmpPolyPylonShadow[shadowNo];
            pylonFaceNo[pylonId][shadowNo] = tmpPylonFaceNo[shadowNo];
            
            for(int i = 0;i<polyPylonShadow[pylonId][shadowNo].npoints;i++){
            	pylonShadowCenterX[pylonId][shadowNo] += (double) polyPylonShadow[pylonId][shadowNo].xpoints[i] / polyPylonShadow[pylonId][shadowNo].npoints ;
            	pylonShadowCenterZ[pylonId][shadowNo] += (double) polyPylonShadow[pylonId][shadowNo].ypoints[i] / polyPylonShadow[pylonId][shadowNo].npoints ;
            }
        }
        /////////////////////パイロン周囲のクラフト用・空母用ポリゴン
        polyPylonCraft[pylonId] = new Polygon();	
        polyPylonShip[pylonId] = new Polygon();
        double footR=80.0;
        // Each of vertices 1..20 is pushed out from the centre by the factor (80 + extra)/80. A
        // vertex 80 from the centre ends up at 80 + craft.maxR for the craft outline and at 600
        // for the ship outline. Vertices at other distances scale in proportion.
        for(int i = 1;i<21;i++){
	    	double scalX = ((pylon[pylonId].vertices[i].rx - pylon[pylonId].CX))/footR;
	    	double scalZ = ((pylon[pylonId].vertices[i].rz - pylon[pylonId].CZ))/footR;
	    	int cX =(int)(pylon[pylonId].CX + (footR +craft.maxR) * scalX);
	    	int cZ =(int)(pylon[pylonId].CZ + (footR +craft.maxR) * scalZ);
	    	polyPylonCraft[pylonId].addPoint(cX,cZ);
	    	cX =(int)(pylon[pylonId].CX + (footR +520) * scalX);	//520:空母の半径
	    	cZ =(int)(pylon[pylonId].CZ + (footR +520) * scalZ);
	    	polyPylonShip[pylonId].addPoint(cX,cZ);
        }

        //地形の各面に落ちるパイロンの影を求める
        for(int hillId=0;hillId<hls;hillId++){
	        // The counts and flags are recreated on every call and filled again from every pylon,
	        // so the shadows of the pylons not passed in are kept.
	        pylonShadowOnHlFs[hillId] = new int[hill[hillId].Fs];
	        isExistPylonShadowOnHl[hillId] = new boolean[hill[hillId].Fs];
	        for(int sNo1=0;sNo1<hlShadows[hillId];sNo1++){
	            // sNo1 numbers only the hill faces that have a shadow polygon; gNo is the real
	            // face number used to index the per-face arrays.
	            int gNo = hlFaceNo[hillId][sNo1];
				// These arrays hold at most 40 entries. A hill face hit by more shadow polygons
				// runs past their end.
				int[] pylonNoBuf = new int[40];
				int[] faceNoBuf = new int[40];
	            for(int pNo=0;pNo<pylons;pNo++)
	            for(int sNo2=0;sNo2<pylonShadows[pNo];sNo2++){
	            	Rectangle pylonShadowRect = new Rectangle(polyPylonShadow[pNo][sNo2].getBounds());
	            	Rectangle hillShadowRect = new Rectangle(areaHlAllShadow[hillId].getBounds());
	            	// This is a coarse test against the whole hill first. Each side is tested
	            	// against the other's bounding rectangle, so a pass means only that they may
	            	// overlap.
	            	if(polyAllHl[hillId].intersects(pylonShadowRect) && polyPylonShadow[pNo][sNo2].intersects(hillShadowRect) ){ //地形全体との交差
	                	Rectangle hillFaceShadowRect = new Rectangle(polyHlShadow[hillId][sNo1].getBounds());
	 					if(polyHlShadow[hillId][sNo1].intersects(pylonShadowRect) && polyPylonShadow[pNo][sNo2].intersects(hillFaceShadowRect)){	//地形の面との交差
	            			pylonNoBuf[pylonShadowOnHlFs[hillId][gNo]]=pNo;
	            			faceNoBuf[pylonShadowOnHlFs[hillId][gNo]]=pylonFaceNo[pNo][sNo2];
	            			pylonShadowOnHlFs[hillId][gNo]++;
	             		}
	                }
	            }

	            if(pylonShadowOnHlFs[hillId][gNo]>0){
	            	isExistPylonShadowOnHl[hillId][gNo]=true;
	                int shadowCount = pylonShadowOnHlFs[hillId][gNo];
	                pylonShadowOnHlPylonNo[hillId][gNo]=new int[shadowCount];
	                System.arraycopy(pylonNoBuf,0,pylonShadowOnHlPylonNo[hillId][gNo],0,shadowCount);
	                pylonShadowOnHlFaceNo[hillId][gNo]=new int[shadowCount];
	                System.arraycopy(faceNoBuf,0,pylonShadowOnHlFaceNo[hillId][gNo],0,shadowCount);
	            }
		    }
        }
	}
	
	
	/**
	 * This gives every drawable face or effect a consecutive draw number, block by block, each
	 * block starting where the previous one ends. hls, rocks, bldgs, pylons and clouds must each
	 * be at least 1, since element [0] and element [n-1] are read. objCar and objRock must already
	 * be allocated.
	 */
	private void setStartIndex(){
		// 以下、描画用通し番号の各オブジェクトの開始番号を順に求める
    	int inx =0;
	    //1.craft
		propStartIndex = craft.Fs;
	    propProxyStartIndex = propStartIndex + craft.propFs;
	    craftDustStartIndex = propProxyStartIndex + craft.propProxyFs;
        carStartIndex = craftDustStartIndex + 1;
        wheelStartIndex = carStartIndex + 62 * Cars;    //車62面
        
        //2.地形
        hillStartIndex = new int[hls];
        // With Cars=10 the cars take 620 numbers, and the wheels 14 × 4 × 10 = 560, before the
        // hills begin.
        hillStartIndex[0] = wheelStartIndex + (14*Cars*4);    //車輪14面×4輪
        int f=0;
     	for(int hs=0;hs<hls;hs++){
		    for(int fs= 0;fs<hill[hs].Fs;fs++){
				f++;
		    }
		}
        // Maps each face, counted from the first hill face, to its hill. For hills with Fs 3 and 4
        // this gives hillStartIndex = {s, s+3} and hillFaceBelongTo = {0,0,0,1,1,1,1}.
        hillFaceBelongTo = new int[f];
        for(int fs=0;fs<hill[0].Fs;fs++){
            hillFaceBelongTo[fs] = 0;
        }
       	int pos = hill[0].Fs;
     	for(int hs=1;hs<hls;hs++){
	        hillStartIndex[hs] = hillStartIndex[hs-1]+hill[hs-1].Fs;
		    for(int fs= 0;fs<hill[hs].Fs;fs++){
		        hillFaceBelongTo[pos] = hs;
		    	pos++;
		    }
		}
        //3.岩
        rockStartIndex = new int[rocks];
        rockStartIndex[0] = hillStartIndex[hls-1]+hill[hls-1].Fs;
	    f=0;
     	for(int ks=0;ks<rocks;ks++){
		    for(int fs= 0;fs<rock[ks].Fs;fs++){
				f++;
		    }
		}
        rockFaceBelongTo = new int[f];
        for(int fs=0;fs<rock[0].Fs;fs++){
            rockFaceBelongTo[fs] = 0;
        }
       	pos = rock[0].Fs;
        for(int ks=1;ks<rocks;ks++){
	        rockStartIndex[ks] = rockStartIndex[ks-1]+rock[ks-1].Fs;
		    for(int fs= 0;fs<rock[ks].Fs;fs++){
		        rockFaceBelongTo[pos] = ks;
		    	pos++;
		    }
		}
        //4.キューブ(36個、各6面)
        cubeStartIndex = new int[Cubes];
        cubeStartIndex[0] = rockStartIndex[rocks-1]+rock[rocks-1].Fs;
	    f=0;
     	for(int is=0;is<Cubes;is++){
		    for(int fs= 0;fs<6;fs++){
				f++;
		    }
		}
        cubeFaceBelongTo = new int[f];
        for(int fs=0;fs<6;fs++){	//1個目
            cubeFaceBelongTo[fs] = 0;
        }
       	pos = 6;
	    for(int is = 1;is<Cubes;is++){
	        cubeStartIndex[is] = cubeStartIndex[is-1] + 6;
		    for(int fs= 0;fs<6;fs++){
		        cubeFaceBelongTo[pos] = is;
		    	pos++;
		    }
		}
        //5.パイロン(各82面)
        pylonStartIndex = new int[pylons];
		// Cubes are a fixed 36 × 6 = 216 numbers, so the pylons start 216 after cubeStartIndex[0].
		pylonStartIndex[0]=cubeStartIndex[Cubes-1]+6;
	    f=0;
     	for(int ps=0;ps<pylons;ps++){
		    for(int fs= 0;fs<82;fs++){
				f++;
		    }
		}
        pylonFaceBelongTo = new int[f];
        for(int fs=0;fs<82;fs++){	//1個目
            pylonFaceBelongTo[fs] = 0;
        }
       	pos = 82;
     	for(int ps=1;ps<pylons;ps++){
	        pylonStartIndex[ps] = pylonStartIndex[ps-1]+82;
		    for(int fs= 0;fs<82;fs++){
		        pylonFaceBelongTo[pos] = ps;
		    	pos++;
		    }
		}
         
		//6.建物
		bldgStartIndex = new int[bldgs];
		bldgStartIndex[0]=pylonStartIndex[pylons-1]+82;
	    f=0;
     	for(int bs=0;bs<bldgs;bs++){
		    for(int fs= 0;fs<bldg[bs].Fs;fs++){
				f++;
		    }
		}
        bldgFaceBelongTo = new int[f];
        for(int fs=0;fs<bldg[0].Fs;fs++){	//1個目
            bldgFaceBelongTo[fs] = 0;
        }
       	pos = bldg[0].Fs;
     	for(int bs=1;bs<bldgs;bs++){
	        bldgStartIndex[bs] = bldgStartIndex[bs-1]+bldg[bs-1].Fs;
		    for(int fs= 0;fs<bldg[bs].Fs;fs++){
		        bldgFaceBelongTo[pos] = bs;
		    	pos++;
		    }
		}
		//box(面別)
		boxStartIndex = bldgStartIndex[bldgs-1] + bldg[bldgs-1].Fs;
		// Box faces are grouped by side. boxFaceBelongTo holds the side 0..5, not an object
		// number.
		boxFaceStartIndex[0] = bldgStartIndex[bldgs-1] + bldg[bldgs-1].Fs;
		for(int fs= 1;fs<6;fs++){
			boxFaceStartIndex[fs] = boxFaceStartIndex[fs-1]+box.Fs[fs-1];
		}
        f = 0;
        for(int fs= 0;fs<6;fs++){
           	for(int fb = 0;fb<box.Fs[fs];fb++){
	            f++;
	        }
	    }
	    boxFaceBelongTo = new int[f];
        f = 0;
        for(int fs= 0;fs<6;fs++){
           	for(int fb = 0;fb<box.Fs[fs];fb++){
		        boxFaceBelongTo[f] = fs;
		    	f++;
		    }
		}
		 
		//7.空母、StartFace、Finish、arrow
		shipStartIndex = boxFaceStartIndex[5]+box.Fs[5] ;
		startStartIndex = shipStartIndex + 188;		//空母の面数
		finishStartIndex = startStartIndex + start.Ms;		//StartFaceの面数
		arrowStartIndex = finishStartIndex + finish.Fs;	//Finishの面数
		//8.エフェクト
		onCrSSStartIndex = arrowStartIndex + arrow.Fs;		//arrowの面数
		onCraftExplStartIndex = onCrSSStartIndex+1;
		onCraftSmokeStartIndex = onCraftExplStartIndex + 10;
		onShipExplStartIndex = onCraftSmokeStartIndex + 10;
		onShipSmokeStartIndex = onShipExplStartIndex + 10;
		onGrndExplStartIndex = onShipSmokeStartIndex + 10;
		onGrndSmokeStartIndex = onGrndExplStartIndex + 10;

		onHillExplStartIndex = onGrndSmokeStartIndex+10;
		onHillSmokeStartIndex = onHillExplStartIndex+6;
		onBldgExplStartIndex = onHillSmokeStartIndex+6;
		onBldgSmokeStartIndex = onBldgExplStartIndex+5;
		onBoxExplStartIndex = onBldgSmokeStartIndex+5;
		onBoxSmokeStartIndex = onBoxExplStartIndex+5;

        //9.cloud 
		cloudStartIndex = new int[clouds];
		cloudStartIndex[0] = onBoxSmokeStartIndex+5;
	    f=0;
     	for(int cs=0;cs<clouds;cs++){
		    for(int fs= 0;fs<cloudElems[cs];fs++){
				f++;
		    }
		}
        cloudElemBelongTo = new int[f];
        for(int fs=0;fs<cloudElems[0];fs++){
            cloudElemBelongTo[fs] = 0;
        }
       	pos = cloudElems[0];
        for(int cs=1;cs<clouds;cs++){
	        cloudStartIndex[cs] = cloudStartIndex[cs-1]+cloudElems[cs-1];
		    for(int fs= 0;fs<cloudElems[cs];fs++){
		        cloudElemBelongTo[pos] = cs;
		    	pos++;
		    }
		}
		
		//10. 一次元ソート用
		objs =cloudStartIndex[clouds-1]+cloudElems[clouds-1];
		objDisp = new int[objs];
		objDistance = new int[objs];
		oDepth = new ObjDepth[objs];
		objVisible = new boolean[objs];
		for(int is = 0;is<objs;is++){
			objDisp[is] = is;
		}
		//オブジェクト番号の割り当て
		objHL = new int[hls];
		objBldg = new int[bldgs];
		objPylon = new int[pylons];
		// Object numbers are separate from draw numbers: craft 0, cars 1..Cars, then hills, rocks,
		// buildings, pylons, ship and finally one shared number for everything else.
		int obj = 0;
		objCraft =  0;
		for(int cs=0;cs<Cars;cs++){
			obj++;
		    objCar[cs] = obj;
		}
		for(int hs=0;hs<hls;hs++){
			obj++;
		    objHL[hs] = obj;
		}
		for(int rs=0;rs<rocks;rs++){
			obj++;
		    objRock[rs] = obj;
		}
		for(int bs=0;bs<bldgs;bs++){
			obj++;
		    objBldg[bs] = obj;
		}
		for(int ps=0;ps<pylons;ps++){
			obj++;
		    objPylon[ps] = obj;
		}
		obj++;
		objShip = obj;
		obj++;
		objOthers = obj;
    }

	
	public boolean getReady(){
		return isLoaded;
	}
	public void replayMidi(){
		if(isBGM && isAppRunning){
			if(gameStatus==GameBegun){
				MidiEngine.play(1);
			}else if((gameStatus==GameIdle)||(gameStatus==GameIdle)){
				MidiEngine.play(0);
			}
		}
	}

    public void focus() {
        requestFocusInWindow();
    }
    
    /**
     * Overwrites info.txt in the working directory with one line of comma-separated key=value
     * pairs, ending in a comma. An IOException is only printed, and focus is requested either way.
     */
    void setCookie(){
		try{
			BufferedWriter bw = new BufferedWriter(new FileWriter("info.txt"));
			String s=""; 
			s="bgm="+c_BGM;
			s+=",sound="+c_Sound;
			s+=",width="+userPanelWIDTH+",height="+userPanelHEIGHT;
			s+=",prevscore="+c_PrevScore+",prevdate="+c_PrevDay+",prevtime="+c_PrevTime;
			s+=",hiscore="+c_HiScore+",hidate="+c_HiScDay+",hitime="+c_HiScTime+",";
			bw.write(s);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		requestFocusInWindow();
    }

	//クッキー情報の読み込み
	private void getCookie(boolean isResizeOnly) {
		//クッキーの読み込み
		try (BufferedReader br = new BufferedReader(new FileReader("info.txt"))) {
			String line;
			int st = 0;
			int ed = 0;
			// Every line overwrites all fields, so only the last line takes effect.
			while ((line = br.readLine()) != null) {
				// Each field is the text after the next "=" up to the following ",". Fields are
				// read in a fixed order, and even the last one needs a trailing comma, or
				// substring throws.
				st = line.indexOf("=") + 1;
				ed = line.indexOf(",", st);
				c_BGM = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_Sound = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				userPanelWIDTH = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				userPanelHEIGHT = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_PrevScore = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_PrevDay = line.substring(st, ed);
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_PrevTime = line.substring(st, ed);
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_HiScore = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_HiScDay = line.substring(st, ed);
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_HiScTime = line.substring(st, ed);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// After a failed read, fields already parsed keep their new values. Out-of-range sizes
		// fall back: width to the full panel width, height to half the panel height, so a
		// PanelHEIGHT of 900 gives 450.
		if (userPanelWIDTH < 500 || userPanelWIDTH > PanelWIDTH) userPanelWIDTH = PanelWIDTH;
		if (userPanelHEIGHT < 400 || userPanelHEIGHT > PanelHEIGHT) userPanelHEIGHT = PanelHEIGHT / 2;

		//サイズ決定後、サイズのみの場合はすぐに戻る
		stageW = stageWValue = userPanelWIDTH;
		// The stage is 80 pixels shorter than the panel, so a height of 450 gives 370.
		stageH = stageHValue = userPanelHEIGHT - 80;
		// A resize-only call leaves the sound modes and score labels unchanged.
		if (isResizeOnly) return;

		//動作モード
		isBGM = c_BGM > 0 ? true : false;
		isSound = c_Sound > 0 ? true : false;

		//スコア表示領域
		boolean isScore = false;
		// A day shorter than 10 characters counts as no record.
		if (c_PrevDay != null && c_PrevDay.length() >= 10) {
			isScore = true;
			// Scores are stored in thousandths: 12345 shows as 12.345.
			lblScorePrevValue.setText(Double.toString( (double) c_PrevScore / 1000));
			lblDayPrevValue.setText(c_PrevDay);
			lblTimePrevValue.setText(c_PrevTime);
		} else {
			lblScorePrevValue.setText("データが");
			lblDayPrevValue.setText("ありませ");
			lblTimePrevValue.setText("ん。");
		}
		if (c_HiScDay != null && c_HiScDay.length() >= 10) {
			lblScoreHiScValue.setText(Double.toString( (double) c_HiScore / 1000));
			lblDayHiScValue.setText(c_HiScDay);
			lblTimeHiScValue.setText(c_HiScTime);
		} else if (isScore) {
			// With no valid high score, the previous score becomes the high score.
			c_HiScore = c_PrevScore;
			c_HiScDay = c_PrevDay;
			c_HiScTime = c_PrevTime;
			lblScoreHiScValue.setText(Double.toString( (double) c_HiScore / 1000));
			lblDayHiScValue.setText(c_HiScDay);
			lblTimeHiScValue.setText(c_HiScTime);
		} else {
			lblScoreHiScValue.setText("データが");
			lblDayHiScValue.setText("ありませ");
			lblTimeHiScValue.setText("ん。");
		}
		requestFocusInWindow();
	}


	@Override
	public void run()
	{

		Font font12 = new Font("SansSerif", Font.BOLD, 12);
		lblAltitude.setFont(font12);
		lblAltitudeValue.setFont(font12);
		lblAltitudeUnit.setFont(font12);
		lblVelocity.setFont(font12);
		lblVelocityValue.setFont(font12);
		lblVelocityUnit.setFont(font12);
		lblVMax.setFont(font12);
		lblEven.setFont(font12);
		lblTime.setFont(font12);
		lblTimeValue.setFont(font12);
		lblTimeUnit.setFont(font12);
		lblScore = new Label("記録時間");
		lblScore.setFont(font12);
		add(lblScore);
		lblScoreValue = new Label("", Label.RIGHT);
		lblScoreValue.setBackground(new Color(255, 255, 200, 255));
		add(lblScoreValue);
		lblEven.setVisible(false);
		lblVMax.setVisible(false);
		btnUpdate = new Button("更新");
		btnUpdate.setBackground(new Color(0,68,136));
		btnUpdate.setForeground(new Color(170,238,255));
		btnUpdate.setFont(font12);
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
			// md = 36 gives angle 0, so index 36 is the upright logo,
			// and indexes cover -180 to +175 degrees.
			double cos = Math.cos(deg5 * (md - 36));
			double sin = Math.sin(deg5 * (md - 36));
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
				// Index 180 is unrotated, matching the selection made
				// from Projector.alpha in the frame loop.
				double cos = Math.cos(deg1 * (d - 180));
				double sin = Math.sin(deg1 * (d - 180));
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
		gameStatus = GameIdle;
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
					gameStatus = GameIdle;
					isAppRunning = false;
				}

				if(isAppRunning){
					if(isResetClicked){
						if(isBGM) MidiEngine.play(0);
						isResetClicked = false;
						gameStatus = GameIdle;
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
						gameStatus = GameBeginning;
						initStage();
						isInfPosFixed = false;
						lblScoreValue.setText(null);
					}
					// During the countdown, input, the craft and the cars are all frozen. Only the
					// ship keeps moving.
					if(gameStatus != GameBeginning){
						// With Control held, the arrows turn the camera 6 degrees per frame
						// instead of steering. Pitch is clamped to +-90 degrees and heading wraps
						// into 0..2pi.
						if(isKeyControl){
							if(isKeyUp){
								Projector.ganma += deg6;
								Projector.ganma = (Projector.ganma < Math.PI/2) ? Projector.ganma : Math.PI/2;
							}
							if(isKeyDown){
								Projector.ganma -= deg6;
								Projector.ganma = (Projector.ganma > -Math.PI/2) ? Projector.ganma : -Math.PI/2;
							}
							if(isKeyLeft){
								Projector.beta += deg6;
								if(Projector.beta > 2*Math.PI) Projector.beta -= 2*Math.PI;
							}
							if(isKeyRight){
								Projector.beta -= deg6;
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
									if(craftAlphaV > -deg10) craftAlphaV -= deg1;
								}else if(isRSpinManual){
									if(craftAlphaV < deg10) craftAlphaV += deg1;
								}
							}
							// The turn direction flips when moving backward and again when the
							// craft is reversed. The rate changes by 1 degree per frame, capped at
							// +-6 degrees.
							if(isKeyLeft){
								if(craft.isReverse){
									if(craftVel < 0){
										if(craftBetaV < deg6) craftBetaV += deg1;
									}else{
										if(craftBetaV > -deg6) craftBetaV -= deg1;
									}
								}else{
									if(craftVel < 0){
										if(craftBetaV > -deg6) craftBetaV -= deg1;
									}else{
										if(craftBetaV < deg6) craftBetaV += deg1;
									}
								}
							}
							if(isKeyRight){
								if(craft.isReverse){
									if(craftVel < 0){
										if(craftBetaV > -deg6) craftBetaV -= deg1;
									}else{
										if(craftBetaV < deg6) craftBetaV += deg1;
									}
								}else{
									if(craftVel < 0){
										if(craftBetaV < deg6) craftBetaV += deg1;
									}else{
										if(craftBetaV > -deg6) craftBetaV -= deg1;
									}
								}
							}
							// The pitch rate changes by 0.5 degrees per frame and is capped at 5
							// degrees. Pitching up above speed 40 also starts the smoke screen, in
							// any craftPos.
							if(isKeyUp && !isCraftSpinGanma){
								craftLongiRoll = 1;
								craftGanmaV += deg05;
								if(craftGanmaV > deg5) craftGanmaV = deg5;
								if(craftVel > 40 && !isSmokeScreen){
									isSmokeScreen = true;
									isSSStop = false;
									onCrSSTimes = 0;
								}
							}
							if(isKeyDown && !isCraftSpinGanma){
								craftLongiRoll = 1;
								craftGanmaV -= deg05;
								if(craftGanmaV < -deg5) craftGanmaV = -deg5;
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
										restoreCraftAlphaDec(0,deg15,deg3,-deg15,0.99);
									}else{
										if(craft.alpha < 0) restoreCraftAlphaInc(0,-deg15,-deg3,deg15,0.99);
									}
									if(craft.ganma > craft.lieGanma){
										craftGanmaV = -deg15;
										craftLongiRoll = 2;
									}else{
										if(craft.ganma < craft.lieGanma){
											craftGanmaV = deg15;
											craftLongiRoll = 2;
										}
									}
								}
							}
						}
						if(isKeyEven){
							if(craft.isReverse){
								// A reversed craft's pitch grows 1% per
								// frame until that close to pi, then snaps to pi. Otherwise pitch
								// decays by 10% per frame and snaps to 0 under 0.01.
								if (abs(craft.ganma) < pi - 0.01){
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
						if(gameStatus == GameOver && isGoal){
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
									craft.ganma = deg6;
							}else{
								if(craft.CY > fixedEY + 200){
										craft.ganma = -deg6;
								}else{
									if(craft.ganma != 0){
										craft.ganma *= 0.9;
										if(abs(craft.ganma) < deg1) craft.ganma = 0;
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
												restoreCraftAlphaInc(alpFact,-deg2,-deg1,deg1,0.99);
										}else{
											if(craftBetaV < 0){
												if(craft.alpha > alpFact) restoreCraftAlphaDec(alpFact,deg2,deg1,-deg1,0.99);
											}
										}
									}else{
										double alpFact = -craftBetaV * 2;
										if(craftBetaV > 0){
											if(craft.alpha > alpFact) restoreCraftAlphaDec(alpFact,deg2,deg1,-deg1,0.99);
										}else{
											if(craftBetaV < 0){
												if(craft.alpha < alpFact)
													restoreCraftAlphaInc(alpFact,-deg2,-deg1,deg1,0.99);
											}
										}
									}
								}else{
									if(craft.alpha > 0) restoreCraftAlphaDec(0,deg2,deg1,-deg1,0.99); else{
										if(craft.alpha < 0) restoreCraftAlphaInc(0,-deg2,-deg1,deg1,0.99);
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
									if(craft.alpha > 0) restoreCraftAlphaDec(0,deg6,deg4,-deg4,0.99); else{
										if(craft.alpha < 0) restoreCraftAlphaInc(0,-deg6,-deg4,deg4,0.99);
									}
								}
							}
						}else{
							// Phase 1 lets the roll rate decay by 4% per frame. Once it is under
							// 10 degrees, phase 2 drives roll to 0 at a fixed rate.
							if(craftTransRoll == 1){
								craftAlphaV *= 0.96;
								if(abs(craftAlphaV) < deg10){
									if (craft.alpha>0){
										craftAlphaV = -deg10;
									}else{
										craftAlphaV = deg10;
									}
									craftTransRoll = 2;
								}
							}else{
								if(craftTransRoll == 2){
									if(craft.alpha < 0) restoreCraftAlphaInc(0,-deg10,-deg5,deg5,0.99);
									else if(craft.alpha > 0) restoreCraftAlphaDec(0,deg10,deg5,-deg5,0.99);
								}
							}
						}
						// A yaw spin decays by 10% per frame and ends under 5 degrees per frame.
						if(isCraftSpinBeta){
							craftBetaV *= 0.9;
							if(abs(craftBetaV) < deg5){
								craftBetaV = 0;
								isCraftSpinBeta = false;
							}
						}
						if(isCraftSpinGanma){
							// A pitch spin decays by 5% per frame. Under 10 degrees it switches to
							// a fixed-rate return: to lieGanma below speed 5, otherwise to level.
							if(craftLongiRoll == 1){
								craftGanmaV *= 0.95;
								if(abs(craftGanmaV) < deg10){
									craftFinishGanma = (craftVel < 5) ? craft.lieGanma : 0;
									craftGanmaV = (craft.ganma > craftFinishGanma) ? -deg10 : deg10;
									craftLongiRoll = 2;
								}
							}
						}else{
							// Below craftPos 4, pitch is driven at 5 degrees per frame toward its
							// resting value unless phase 1 is running.
							if(craftPos < 4){
								craftFinishGanma = (craftVel < 5) ? craft.lieGanma : 0;
								if(craft.ganma != craftFinishGanma && craftLongiRoll != 1){
									craftGanmaV = ((craft.ganma > craftFinishGanma)) ? -deg5 : deg5;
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
								if(abs(craftPhi) < deg2){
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
							double hVelX = craftVel * cX * cosGanma;
							double hVelZ = craftVel * cZ * cosGanma;
							craftVX = hVelX * cosRotBetaV - hVelZ * sinRotBetaV;
							craftVY = craftVel * craft.sinGanma;
							craftVZ = hVelX * sinRotBetaV + hVelZ * cosRotBetaV;
							if(craftVel != 0){
								double len, d=0.0;
								if(craftVel > 0) len = 4; else len = -4;
								// Moves are cut into steps of length 4 so the ground and hill
								// checks in moveCraft see every 4 units. For example craftVel 100
								// gives n = 25 steps, and craftVel -20 gives len -4 and n = 5.
								n = (int)(craftVel/len);
								if(n < 1) n = 1;
								if(abs(craftVel) > 4){
									double hStepX = len * cX * cosGanma;
									double hStepZ = len * cZ * cosGanma;
									double xx = hStepX * cosRotBetaV - hStepZ * sinRotBetaV;
									double yy = len * craft.sinGanma;
									double zz = hStepX * sinRotBetaV + hStepZ * cosRotBetaV;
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
							if(craftPos == 4) craftVY = craftVY0 - Gravity * ++craftTime; else craftVY = 0;
							craftVZ *= 0.9;
							double speed = distancePP(craftVX,craftVY,craftVZ);
							// Control comes back only once the combined speed drops below 20.
							isCraftCtrl = speed < 20;
							if(speed > 4){
								// Out of control, the remaining velocity is walked in unit-4 steps
								// along its direction. A combined speed of 100 gives n = 25.
								posV[0] = 4 * craftVX/speed; posV[1] = 4 * craftVY/speed; posV[2] = 4 * craftVZ/speed;
								n = (int)(speed / 4);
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
						double w = distancePP(rotV[0]*craft.mdlZ[craft.rightVtx],rotV[1]*craft.mdlX[craft.tailVtx],rotV[2]*craft.mdlX[craft.tailVtx]);
						while(w > 8){
							posV[0] *= 0.5;	posV[1] *= 0.5;	posV[2] *= 0.5;
							rotV[0] *= 0.5;	rotV[1] *= 0.5;	rotV[2] *= 0.5;
							n *= 2;
							w = distancePP(rotV[0]*craft.mdlZ[craft.rightVtx],rotV[1]*craft.mdlX[craft.tailVtx],rotV[2]*craft.mdlX[craft.tailVtx]);
						}
						// The previous craftPos is kept to detect a touchdown, a change from 4 to
						// below 4.
						int prevCraftPos = craftPos;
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
									// touching the ground with anything but the wheels crashes the craft
									if(i != craft.Wheels){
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
											if (isSound && distancePP(craft.CX-Projector.eyeX,craft.CY-Projector.eyeY,craft.CZ-Projector.eyeZ)<Hearable){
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
						// Landing on the wheels starts a dust trail from vertices 68 and 80, set back
						// by a quarter of the speed.
						if(prevCraftPos == 4 && craftPos < 4){
							i = craft.vtxBelongTo[craft.lowestVtxNo];
							if(i == craft.Wheels){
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
								double sinEyeAlpha = isViewAround ? 0 : craft.sinAlpha;
								double cosEyeAlpha = isViewAround ? 1 : craft.cosAlpha;
								double vecX = craft.vecX;
								double vecZr = -craft.vecZ;
								double sinGanma = craft.sinGanma;
								double cosGanma = craft.cosGanma;
								double eXr = eX*vecX*cosGanma + eY*(-cosEyeAlpha*vecX*sinGanma + sinEyeAlpha*vecZr)
											+ eZ*(sinEyeAlpha*vecX*sinGanma + cosEyeAlpha*vecZr) + craft.CX;
								double eYr = eX*sinGanma + eY*cosEyeAlpha*cosGanma - eZ*sinEyeAlpha*cosGanma + craft.CY;
								double eZr = -eX*vecZr*cosGanma + eY*(cosEyeAlpha*vecZr*sinGanma + sinEyeAlpha*vecX)
											+ eZ*(-sinEyeAlpha*vecZr*sinGanma + cosEyeAlpha*vecX) + craft.CZ;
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
								double halfChord = Math.sqrt(4E06 - (trZ - lineZ)*(trZ - lineZ));
								ps[0] = ((int)(trX - halfChord) < -20000) ? -20000 : (int)(trX - halfChord);ps[2] = lineZ;
								pe[0] = ((int)(trX + halfChord) > 20000) ? 20000 : (int)(trX + halfChord);pe[2] = lineZ;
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
								double halfChord = Math.sqrt(4E06 - (trX - lineX)*(trX - lineX));
								ps[0] = lineX;
								ps[2] = ((int)(trZ - halfChord) < -20000) ? -20000 : (int)(trZ - halfChord);
								pe[0] = lineX;
								pe[2] = ((int)(trZ + halfChord) > 20000) ? 20000 : (int)(trZ + halfChord);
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
					double[][] dHill = new double[hls][];
					for(int h = 0;h < hls;h++){
						dHill[h] = new double[hill[h].Fs];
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
										dHill[h][f] = PRJ.ppr;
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
					double[] dCraft = new double[craft.Fs];
					for(i = 0;i < craft.Fs;i++){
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
					double[][] dCube = new double[Cubes][];
					boolean[] cDraw = new boolean[Cubes];
					for(i = 0;i < Cubes;i++){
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
					// boxDraw records whether any box face is visible, which decides whether the box
					// shadow is painted.
					int boxDraw = 0;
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
										boxDraw = 1;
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
					if(passCount == 0 && gameStatus != GameOver){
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
					if(passCount ==18 && gameStatus != GameOver){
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
						for(i = 0;i < Cubes;i++){
							if(cDraw[i]){
								paintFace_s(cube[i].mFaces,6);
							}
						}
						for(i = 0;i < bldgs;i++){
							if(bldgDraw[i]) paintFace_s(polyBldgShadow[i],bldgShadows[i]);
						}
						if(boxDraw != 0) paintFace_s(polyBoxShadow,boxShadows);
						for(i = 0;i < rocks;i++){
							if(rDraw[i]) paintFace_s(polyRockShadow[i],rockShadows[i]);
						}
						if(shDraw) paintFace_s(ship.faces,188);
						for(i = 0;i < 2;i++){
							if(arrowDraw[i]) paintFace_s(arrow.faces[i]);
						}
						paintFace_s(craft.faces,craft.Fs);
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
								paintPropFace(pvFace,craft.propCol,dProp[order]);
							}else if(order < craftDustStartIndex){
								order -= propProxyStartIndex;
								Face pvFace = craft.propProxyFaces[order];
								paintPropFace(pvFace,craft.propCol,dPropProxy[order]);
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
								if(paintFace(pvFace,hill[index].col[f],objBackCol[objHL[index]],dHill[index][f],120)
										&& RayL * pvFace.nx + RayM * pvFace.ny + RayN * pvFace.nz < 0){
									if(isExistPylonShadowOnHl[index][f]) paintPylonFace_s(hill[index].faces[f],pylonShadowOnHlPylonNo[index][f],pylonShadowOnHlFaceNo[index][f],pylonShadowOnHlFs[index][f]);
									if(isExistBldgShadowOnHl[index][f]) paintBldgFace_s(hill[index].faces[f],bldgShadowOnHlBldgNo[index][f],bldgShadowOnHlFaceNo[index][f],bldgShadowOnHlFs[index][f]);
									// craft shadow: sun-lit craft faces whose ground projection meets this face's shadow polygon
									double x = - RayL * craft.CY/RayM + craft.CX,z = - RayN * craft.CY/RayM + craft.CZ;
									if(polyHlCraft[index].contains(x,z)
											&& distancePP(hillShadowCenterX[index][hillFaceShadowNo[index][f]] - x,0,hillShadowCenterZ[index][hillFaceShadowNo[index][f]] - z)
												< 2 * craft.maxR){
										int[] fs = new int[craft.Fs];
										int faces = 0;
										for(int cf = 0;cf < craft.Fs;cf++){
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
									for(int j = 0;j < Cubes;j++){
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
											int[] fs = new int[craft.Fs];
											int faces = 0;
											for(int cf = 0;cf < craft.Fs;cf++){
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
										int[] fs = new int[craft.Fs];
										int faces = 0;
										for(int cf = 0;cf < craft.Fs;cf++){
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
										int[] fs = new int[craft.Fs];
										int faces = 0;
										for(int cf = 0;cf < craft.Fs;cf++){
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
															onCrExplColR,onCrExplColG,onCrExplColB);
							}else if(order < onShipExplStartIndex){
								index = order - onCraftSmokeStartIndex;
								paintDust(onCrSmokeX[index],onCrSmokeY[index],onCrSmokeSize[index],
															onCrSmokeColR,onCrSmokeColG,onCrSmokeColB,onCraftSmokeBlur[index]);
								for(int pr = 0;pr < onCrPreSmokes[index];pr++) if(onCrSmokeV[index][pr])
									paintDust(	onCrSmokePreX[index][pr],onCrSmokePreY[index][pr],onCrSmokePreSize[index][pr],
															onCrSmokePreColR,onCrSmokePreColG,onCrSmokePreColB,onCraftSmokeBlur[index]);
							}else if(order < onShipSmokeStartIndex){
								index = order - onShipExplStartIndex;
								drawExpl(onShExplX[index],onShExplY[index],onShExplSize[index],
															onShExplColR,onShExplColG,onShExplColB);
							}else if(order < onGrndExplStartIndex){
								index = order - onShipSmokeStartIndex;
								paintDust(onShSmokeX[index],onShSmokeY[index],onShSmokeSize[index],
															onShSmokeColR,onShSmokeColG,onShSmokeColB,onShipSmokeBlur[index]);
								for(int pr = 0;pr < onShPreSmokes[index];pr++) if(onShSmokeV[index][pr])
									paintDust(	onShSmokePreX[index][pr],onShSmokePreY[index][pr],onShSmokePreSize[index][pr],
															onShSmokePreColR,onShSmokePreColG,onShSmokePreColB,onShipSmokeBlur[index]);
							}else if(order < onGrndSmokeStartIndex){
								index = order - onGrndExplStartIndex;
								drawExpl(onGrExplX[index],onGrExplY[index],onGrExplSize[index],
															onGrExplColR,onGrExplColG,onGrExplColB);
							}else if(order < onHillExplStartIndex){
								index = order - onGrndSmokeStartIndex;
								paintDust(	onGrSmokeX[index],onGrSmokeY[index],onGrSmokeSize[index],
														onGrSmokeColR,onGrSmokeColG,onGrSmokeColB,onGrndSmokeBlur[index]);
								for(int pr = 0;pr < onGrPreSmokes[index];pr++) if(onGrSmokeV[index][pr])
									paintDust(	onGrSmokePreX[index][pr],onGrSmokePreY[index][pr],onGrSmokePreSize[index][pr],
															onGrSmokePreColR,onGrSmokePreColG,onGrSmokePreColB,onGrndSmokeBlur[index]);
							}else if(order < onHillSmokeStartIndex){
								index = order - onHillExplStartIndex;
								drawExpl(	onHiExplX[index],onHiExplY[index],onHiExplSize[index],
														onHiExplColR,onHiExplColG,onHiExplColB);
							}else if(order < onBldgExplStartIndex){
								index = order - onHillSmokeStartIndex;
								paintDust(	onHiSmokeX[index],onHiSmokeY[index],onHiSmokeSize[index],
														onHiSmokeColR,onHiSmokeColG,onHiSmokeColB,onHillSmokeBlur[index]);
								for(int pr = 0;pr < onHiPreSmokes[index];pr++) if(onHiSmokeV[index][pr])
									paintDust(	onHiSmokePreX[index][pr],onHiSmokePreY[index][pr],onHiSmokePreSize[index][pr],
															onHiSmokePreColR,onHiSmokePreColG,onHiSmokePreColB,onHillSmokeBlur[index]);
							}else if(order < onBldgSmokeStartIndex){
								index = order - onBldgExplStartIndex;
								drawExpl(	onBlExplX[index],onBlExplY[index],onBlExplSize[index],
														onBlExplColR,onBlExplColG,onBlExplColB);
							}else if(order < onBoxExplStartIndex){
								index = order - onBldgSmokeStartIndex;
								paintDust(	onBlSmokeX[index],onBlSmokeY[index],onBlSmokeSize[index],
														onBlSmokeColR,onBlSmokeColG,onBlSmokeColB,onBldgSmokeBlur[index]);
								for(int pr = 0;pr < onBlPreSmokes[index];pr++) if(onBlSmokeV[index][pr])
									paintDust(	onBlSmokePreX[index][pr],onBlSmokePreY[index][pr],onBlSmokePreSize[index][pr],
															onBlSmokePreColR,onBlSmokePreColG,onBlSmokePreColB,onBldgSmokeBlur[index]);
							}else if(order < onBoxSmokeStartIndex){
								index = order - onBoxExplStartIndex;
								drawExpl(	onBoExplX[index],onBoExplY[index],onBoExplSize[index],
														onBoExplColR,onBoExplColG,onBoExplColB);
							}else if(order < cloudStartIndex[0]){
								index = order - onBoxSmokeStartIndex;
								paintDust(	onBoSmokeX[index],onBoSmokeY[index],onBoSmokeSize[index],
														onBoSmokeColR,onBoSmokeColG,onBoSmokeColB,onBoxSmokeBlur[index]);
								for(int pr = 0;pr < onBoPreSmokes[index];pr++) if(onBoSmokeV[index][pr])
									paintDust(	onBoSmokePreX[index][pr],onBoSmokePreY[index][pr],onBoSmokePreSize[index][pr],
															onBoSmokePreColR,onBoSmokePreColG,onBoSmokePreColB,onBoxSmokeBlur[index]);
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
							for(int pf = 0;pf < craft.pnlFs;pf++){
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
						case GameIdle:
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
						case GameBeginning:
							// The countdown drops once per second. At 0 the race begins and the
							// score is reset.
							if(System.currentTimeMillis() - startCountTime > 1000){
								startCountTime = System.currentTimeMillis();
								startCountDown--;
								if(startCountDown < 0) startCountDown = 0;
								if(startCountDown == 0){
									if(isSound) race_start.play();
									if(isBGM) MidiEngine.play(1);
									gameStatus = GameBegun;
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
									isDispHiSc = false;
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
						case GameBegun:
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
							gameStatus = GameOver;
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
						case GameOver:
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
									if(c_PrevScore < c_HiScore || c_HiScDay == null || c_HiScDay.length() < 10){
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
				if((passCount != 0 || gameStatus != GameIdle) && passCount > 0 && passCount < 19 && gameStatus < GameOver){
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
				if(gameStatus > GameBeginning){
					String s = Double.toString(gotScore / 1000.0);
					lblScoreValue.setText(s);
				}else if(gameStatus == GameBeginning){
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

	/**
	 * Returns the background colour at the given point, clamped to the stage.
	 */
	private int getObjBackCol(int x, int y) {
		// Only coordinates at or past the edge are pulled back: with stageW 100 and stageH 50,
		// (120, 10) reads index 10*100+99 = 1099. An index beyond orgnCol gives 0.
		int idx = stageW * (y < stageH ? y : stageH - 1) + (x < stageW ? x : stageW - 1);
		if (idx < orgnCol.length) {
			return orgnCol[idx];
		}
		return 0;
	}

	private double[] getExplMdlPos(Face xyFace, Face yzFace, Face zxFace, double x, double y,
			double z) {
		double posXYZ[] = new double[3];
		// The normal must be set before nx, ny and nz are read below.
		xyFace.setFaceNormal();
		double fc[] = xyFace.getFaceCenter();
		double dis = distanceHP(xyFace.nx, xyFace.ny, xyFace.nz, fc, x, y, z);
		// xyFace gives the z component, yzFace x and zxFace y. The sign says which side of each face's
		// plane the point lies on. The (int) cast drops the fraction.
		posXYZ[2] = xyFace.nx * (x - fc[0]) + xyFace.ny * (y - fc[1]) + xyFace.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		yzFace.setFaceNormal();
		fc = yzFace.getFaceCenter();
		dis = distanceHP(yzFace.nx, yzFace.ny, yzFace.nz, fc, x, y, z);
		posXYZ[0] = yzFace.nx * (x - fc[0]) + yzFace.ny * (y - fc[1]) + yzFace.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		zxFace.setFaceNormal();
		fc = zxFace.getFaceCenter();
		dis = distanceHP(zxFace.nx, zxFace.ny, zxFace.nz, fc, x, y, z);
		posXYZ[1] = zxFace.nx * (x - fc[0]) + zxFace.ny * (y - fc[1]) + zxFace.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;

		return posXYZ;
	}

	private double[] getExplMdlPos(Face xyFace, Face yzFace, Face zxFace, double x, double y,
			double z, double maxDis) {
		double dis;
		double posXYZ[] = new double[3];
		xyFace.setFaceNormal();
		double fc[] = xyFace.getFaceCenter();
		dis = distanceHP(xyFace.nx, xyFace.ny, xyFace.nz, fc, x, y, z);
		posXYZ[2] = xyFace.nx * (x - fc[0]) + xyFace.ny * (y - fc[1]) + xyFace.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		yzFace.setFaceNormal();
		fc = yzFace.getFaceCenter();
		dis = distanceHP(yzFace.nx, yzFace.ny, yzFace.nz, fc, x, y, z);
		posXYZ[0] = yzFace.nx * (x - fc[0]) + yzFace.ny * (y - fc[1]) + yzFace.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		zxFace.setFaceNormal();
		fc = zxFace.getFaceCenter();
		dis = distanceHP(zxFace.nx, zxFace.ny, zxFace.nz, fc, x, y, z);
		posXYZ[1] = zxFace.nx * (x - fc[0]) + zxFace.ny * (y - fc[1]) + zxFace.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		// scale the position down so it lies within maxDis
		double mdis = distancePP(posXYZ);
		// Each component is scaled by the same factor, so the direction is kept.
		if (mdis > maxDis) {
			posXYZ[0] *= maxDis / mdis;
			posXYZ[1] *= maxDis / mdis;
			posXYZ[2] *= maxDis / mdis;
		}

		return posXYZ;
	}

	/**
	 * Updates the smoke screen trail of the craft.
	 */
	private void setSmokeScreen() {
		int index = onCrSSStartIndex;
		double x, y, z;
		int i;

		craft.explPos(craft.ssX, craft.ssY, craft.ssZ);
		x = craft.explCX;
		y = craft.explCY;
		z = craft.explCZ;
		// The assignment stores the head's visibility as well as testing it.
		if (objVisible[index] = PRJ.displayPos(x, y, z)) {
			// A head whose ppr is 2 or more is hidden and the trail is left as it was.
			if (PRJ.ppr < 2) {
				objDistance[index] = PRJ.distance;
				double dmpScrn = 0.8;
				if (isSSStop) {// stopping: the trail shrinks
					onCrSSTimes--;
					// The smoke ends once fewer than 2 puffs remain.
					if (onCrSSTimes < 2) {
						isSmokeScreen = false;
						isSSStop = false;
					}
					// Capped at 31 so the copy index i + 1 below stays within the 32 slots.
					onCrPreSSs = (onCrSSTimes > 31) ? 31 : onCrSSTimes;

					// Shifting toward index 0 drops the newest puff, so the trail shrinks from the
					// craft end.
					for (i = 0; i < onCrPreSSs; i++) {
						onCrSSCX[i] = onCrSSCX[i + 1];
						onCrSSCY[i] = onCrSSCY[i + 1];
						onCrSSCZ[i] = onCrSSCZ[i + 1];
						crSSBlur[i] = crSSBlur[i + 1];
					}
					for (i = 0; i < onCrPreSSs; i++) {
						// (i + 1) / 2 is integer division, so i = 4 gives 2.
						onCrSSCX[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCY[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCZ[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						if ((onCrSSV[i] = PRJ.displayPos(onCrSSCX[i],
								onCrSSCY[i], onCrSSCZ[i]))) {
							onCrSSX[i] = PRJ.dcx + gcx;
							onCrSSY[i] = PRJ.dcy + gcy;
							// Size grows with age, and index 0 gets size 0.
							onCrSSSize[i] = (int) (PRJ.ppr * 5 * i);
						}
					}
				} else if (onCrSSTimes < 32) {// trail still growing
					if (onCrSSTimes == 0) {
						// On the first call every slot takes the current position.
						for (i = 0; i < 32; i++) {
							onCrSSCX[i] = craft.explCX;
							onCrSSCY[i] = craft.explCY;
							onCrSSCZ[i] = craft.explCZ;
						}
					} else {
						// The copy runs from the tail down so no slot is overwritten before it is
						// copied.
						for (i = onCrSSTimes; i > 0; i--) {
							onCrSSCX[i] = onCrSSCX[i - 1];
							onCrSSCY[i] = onCrSSCY[i - 1];
							onCrSSCZ[i] = onCrSSCZ[i - 1];
						}
						onCrSSCX[0] = craft.explCX;
						onCrSSCY[0] = craft.explCY;
						onCrSSCZ[0] = craft.explCZ;
					}
					for (i = 0; i <= onCrSSTimes; i++) {
						// The blur stops shrinking below 0.1. Index 18 gets 0.8*0.9^19 = 0.108,
						// and index 19 onward get 0.097.
						if (dmpScrn > 0.1) {
							dmpScrn *= 0.9;
						}
						crSSBlur[i] = dmpScrn;
						onCrSSCX[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCY[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCZ[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						if ((onCrSSV[i] = PRJ.displayPos(onCrSSCX[i],
								onCrSSCY[i], onCrSSCZ[i]))) {
							onCrSSX[i] = PRJ.dcx + gcx;
							onCrSSY[i] = PRJ.dcy + gcy;
							onCrSSSize[i] = (int) (PRJ.ppr * 5 * i);
						}
					}
					onCrSSTimes++;
					onCrPreSSs = onCrSSTimes;
				} else {// trail at full length
					for (i = 31; i > 0; i--) {
						onCrSSCX[i] = onCrSSCX[i - 1];
						onCrSSCY[i] = onCrSSCY[i - 1];
						onCrSSCZ[i] = onCrSSCZ[i - 1];
					}
					onCrSSCX[0] = craft.explCX;
					onCrSSCY[0] = craft.explCY;
					onCrSSCZ[0] = craft.explCZ;
					for (i = 0; i < 32; i++) {
						if (dmpScrn > 0.1) {
							dmpScrn *= 0.9;
						}
						crSSBlur[i] = dmpScrn;
						onCrSSCX[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCY[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCZ[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						if ((onCrSSV[i] = PRJ.displayPos(onCrSSCX[i],
								onCrSSCY[i], onCrSSCZ[i]))) {
							onCrSSX[i] = PRJ.dcx + gcx;
							onCrSSY[i] = PRJ.dcy + gcy;
							onCrSSSize[i] = (int) (PRJ.ppr * 5 * i);
						}
					}
					if (onCrSSTimes < 32) {
						onCrSSTimes++;
					}
					onCrPreSSs = onCrSSTimes;
				}
			} else {
				objVisible[index] = false;
			}
		}
	}

    /**
     * Advances every explosion and smoke element by one cycle and projects it to screen
     * coordinates for drawing. Within each group, the explosion pass runs before the smoke pass. A
     * smoke element spawned this call is therefore projected in the same call at Times 0. Screen
     * positions are PRJ.dcx and PRJ.dcy offset by gcx and gcy, and they are written only when
     * PRJ.displayPos returns true.
     */
    private void setExplSmoke()
    {
        int index;
        int i2;

        for (int i=0; i<onCraftExpls; i++)
        {
            onCraftTimes[i] = onCraftTimes[i]+1;  // age of the explosion in cycles

            // Each group owns a block of slots in objVisible and objDistance, beginning at its
            // start index, and explosion i writes slot start + i. The block must be at least as
            // large as the group's largest count. Nothing here caps explosion counts.
            index = onCraftExplStartIndex + i;
            // explPos leaves its result in craft.explCX, explCY and explCZ. It must be called for
            // each element right before those fields are read, or the previous element's position
            // would be used.
            craft.explPos(onCraftCX[i], onCraftCY[i], onCraftCZ[i]);
            // objVisible is overwritten every cycle. When it is false, the screen position and
            // size below keep their values from the last visible cycle.
            objVisible[index] = PRJ.displayPos(craft.explCX, craft.explCY, craft.explCZ);
            if (objVisible[index])
            {
                objDistance[index] = PRJ.distance;
                onCrExplX[i] = PRJ.dcx+gcx;
                onCrExplY[i] = PRJ.dcy+gcy;
                // Example: at ppr 0.5 this gives 10.
                onCrExplSize[i] = (int)(PRJ.ppr*20.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            // Each explosion spawns exactly one smoke element, on its fourth cycle. Every
            // explosion lives longer than 4 cycles, so none is removed before spawning.
            if (onCraftTimes[i] == 4)
            {
                // When the list is full, the oldest element in slot 0 is evicted by shifting all
                // others down one. The new element then always goes at the end. The count must
                // never exceed 10, because onCrSmokeV is allocated with 10 rows.
                if (onCraftSmokes == 10)   // only 10 smoke elements allowed
                {
                    onCraftSmokes--;
                    for (i2=0; i2<onCraftSmokes; i2++)
                    {
                        onCraftSmokeCX[i2] = onCraftSmokeCX[i2+1];
                        onCraftSmokeCY[i2] = onCraftSmokeCY[i2+1];
                        onCraftSmokeCZ[i2] = onCraftSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onCraftSmokePreCX[i2][i3] = onCraftSmokePreCX[i2+1][i3];
                            onCraftSmokePreCY[i2][i3] = onCraftSmokePreCY[i2+1][i3];
                            onCraftSmokePreCZ[i2][i3] = onCraftSmokePreCZ[i2+1][i3];
                        }
                        onCraftSmokeTimes[i2] = onCraftSmokeTimes[i2+1];
                        onCraftSmokeMTimes[i2] = onCraftSmokeMTimes[i2+1];
                        onCraftSmokeTTimes[i2] = onCraftSmokeTTimes[i2+1];
                        onCraftSmokeBlur[i2] = onCraftSmokeBlur[i2+1];
                    }
                }
                onCraftSmokeCX[onCraftSmokes] = onCraftCX[i];
                onCraftSmokeCY[onCraftSmokes] = onCraftCY[i];
                onCraftSmokeCZ[onCraftSmokes] = onCraftCZ[i];
                // All 8 pre-positions start at the explosion's stored coordinates. Only slot 0 is
                // replaced by the projected base on the first cycle. Higher slots are not read
                // until Times reaches them.
                for (int i3=0; i3<8; i3++)
                {
                    onCraftSmokePreCX[onCraftSmokes][i3] = onCraftCX[i];
                    onCraftSmokePreCY[onCraftSmokes][i3] = onCraftCY[i];
                    onCraftSmokePreCZ[onCraftSmokes][i3] = onCraftCZ[i];
                }
                // All three counters start at 0, which places the new element in the growth phase
                // on its first smoke cycle.
                onCraftSmokeTimes[onCraftSmokes] = 0;
                onCraftSmokeMTimes[onCraftSmokes] = 0;
                onCraftSmokeTTimes[onCraftSmokes] = 0;
                // Blur starts at 1.0 and changes only in the smoke loop below.
                onCraftSmokeBlur[onCraftSmokes] = 1.0;
                onCraftSmokes++;
            }

            // Times reaches 21 before removal, so the explosion is still projected on its final
            // cycle.
            if (onCraftTimes[i] > 20)   // explosion is removed after 20 cycles
            {
                onCraftExpls--;
                for (i2=i; i2<onCraftExpls; i2++)
                {
                    onCraftCX[i2] = onCraftCX[i2+1];
                    onCraftCY[i2] = onCraftCY[i2+1];
                    onCraftCZ[i2] = onCraftCZ[i2+1];
                    onCraftTimes[i2] = onCraftTimes[i2+1];
                }
                // Step back one slot. The explosion just shifted into slot i has not been aged
                // this cycle yet, and without this it would skip a cycle and its smoke trigger
                // could be missed.
                i--;
            }
        }

        // A fresh all-false grid is made on every call. Any particle not projected in this cycle
        // therefore reads as invisible. This includes particles of elements that are off screen,
        // too close, or beyond the live slot count. The 10 rows match the craft smoke cap.
        onCrSmokeV = new boolean[10][8];
        for (int i=0; i<onCraftSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            // Blur decays by 10% per cycle until it reaches 0.1 or below. 0.9 to the 21st power is
            // about 0.109 and to the 22nd about 0.098, so it stops after 22 cycles near 0.098.
            if (onCraftSmokeBlur[i] >0.1)
            {
                onCraftSmokeBlur[i] = onCraftSmokeBlur[i]*0.9;
            }
            // move smoke up and sideways
            index = onCraftSmokeStartIndex + i;
            // The smoke base is recomputed through craft.explPos every cycle rather than stored.
            // Slot 0 of the pre-positions is reset to this base below, so each new trail point
            // starts from the current result.
            craft.explPos(onCraftSmokeCX[i], onCraftSmokeCY[i], onCraftSmokeCZ[i]);
            objVisible[index] = PRJ.displayPos(craft.explCX, craft.explCY, craft.explCZ);
            if (objVisible[index])
            {
                if (PRJ.ppr < 2.0)  // 2.0 imposed for not drawing smoke elements that are too close
                {
                    // Distance is recorded only for elements that pass the ppr limit. A too-close
                    // element is marked invisible below and keeps its old distance.
                    objDistance[index] = PRJ.distance;
                    onCrSmokeX[i] = PRJ.dcx+gcx;
                    onCrSmokeY[i] = PRJ.dcy+gcy;
                    // Example: at ppr 0.5 the base size is 20. Any element drawn here has ppr
                    // below 2.0, so it is below 80.
                    onCrSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onCraftSmokeMTimes[i] < 8)
                    {
                        // Each pre-position moves one slot older. During growth only slots 0 to
                        // Times are live, so the shift starts at Times, and slot 0 receives the
                        // current base below.
                        for (i2=onCraftSmokeTimes[i]; i2>0; i2--)
                        {
                            onCraftSmokePreCX[i][i2] = onCraftSmokePreCX[i][i2-1];
                            onCraftSmokePreCY[i][i2] = onCraftSmokePreCY[i][i2-1];
                            onCraftSmokePreCZ[i][i2] = onCraftSmokePreCZ[i][i2-1];
                        }
                        onCraftSmokePreCX[i][0] = craft.explCX;
                        onCraftSmokePreCY[i][0] = craft.explCY;
                        onCraftSmokePreCZ[i][0] = craft.explCZ;

                        // The bound is inclusive, so growth jitters and projects Times + 1 slots.
                        // Example: at Times 3, slots 0 to 3 are updated.
                        for (i2=0; i2<=onCraftSmokeTimes[i]; i2++)
                        {
                            // The jitter accumulates: each slot keeps its earlier offsets and gets
                            // a new one every cycle it stays live, so older slots have drifted
                            // furthest. X and Z subtract 5 and (i2 + 1)/2 from their two draws. Y
                            // subtracts only 5, and its second draw's bound grows as (i2 + 1) * 8,
                            // which is 8 for slot 0 and 64 for slot 7.
                            onCraftSmokePreCX[i][i2] += intRand(10) - 5 + intRand(i2+1) - (i2+1)/2;
                            onCraftSmokePreCY[i][i2] += intRand(10) - 5 + intRand((i2+1)*8);
                            onCraftSmokePreCZ[i][i2] += intRand(10) - 5 + intRand(i2+1) - (i2+1)/2;
                            // The assignment inside the condition stores each particle's
                            // visibility in onCrSmokeV and also gates the screen update. Positions
                            // of invisible particles keep older values.
                            if (onCrSmokeV[i][i2] = PRJ.displayPos(onCraftSmokePreCX[i][i2], onCraftSmokePreCY[i][i2], onCraftSmokePreCZ[i][i2]))
                            {
                                onCrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onCrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                // Slot 0 always gets size 0. At ppr 0.5, slot 4 gets 20 and slot 7
                                // gets 35.
                                onCrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onCraftSmokeTTimes[i] < 50)   // slow smoke effect for 50 cycles
                        {
                            // Spreading. All 8 slots are live, and slot 7 is overwritten by slot
                            // 6, so the oldest trail point drops out each cycle.
                            for (i2=7; i2>0; i2--)
                            {
                                onCraftSmokePreCX[i][i2] = onCraftSmokePreCX[i][i2-1];
                                onCraftSmokePreCY[i][i2] = onCraftSmokePreCY[i][i2-1];
                                onCraftSmokePreCZ[i][i2] = onCraftSmokePreCZ[i][i2-1];
                            }
                            onCraftSmokePreCX[i][0] = craft.explCX;
                            onCraftSmokePreCY[i][0] = craft.explCY;
                            onCraftSmokePreCZ[i][0] = craft.explCZ;

                            for (i2=0; i2<8; i2++)
                            {
                                onCraftSmokePreCX[i][i2] += intRand(10) - 5 + intRand(i2+1) - (i2+1)/2;
                                onCraftSmokePreCY[i][i2] += intRand(10) - 5 + intRand((i2+1)*8);
                                onCraftSmokePreCZ[i][i2] += intRand(10) - 5 + intRand(i2+1) - (i2+1)/2;
                                if (onCrSmokeV[i][i2] = PRJ.displayPos(onCraftSmokePreCX[i][i2], onCraftSmokePreCY[i][i2], onCraftSmokePreCZ[i][i2]))
                                {
                                    onCrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onCrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onCrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            // Shrink phase. Only min(Times, 7) slots are shifted and jittered, so
                            // the cloud loses its oldest slots as Times falls below 8. Slot 7 is
                            // never updated in this phase. Times is at least 2 here, because
                            // elements below 2 were removed in the previous update.
                            onCrPreSmokes[i] = (onCraftSmokeTimes[i]>7)?7:onCraftSmokeTimes[i];

                            for (i2=onCrPreSmokes[i]-1; i2>0; i2--)
                            {
                                onCraftSmokePreCX[i][i2] = onCraftSmokePreCX[i][i2-1];
                                onCraftSmokePreCY[i][i2] = onCraftSmokePreCY[i][i2-1];
                                onCraftSmokePreCZ[i][i2] = onCraftSmokePreCZ[i][i2-1];
                            }
                            onCraftSmokePreCX[i][0] = craft.explCX;
                            onCraftSmokePreCY[i][0] = craft.explCY;
                            onCraftSmokePreCZ[i][0] = craft.explCZ;

                            for (i2=0; i2<onCrPreSmokes[i]; i2++)
                            {
                                onCraftSmokePreCX[i][i2] += intRand(10) - 5 + intRand(i2+1) - (i2+1)/2;
                                onCraftSmokePreCY[i][i2] += intRand(10) - 5 + intRand((i2+1)*8);
                                onCraftSmokePreCZ[i][i2] += intRand(10) - 5 + intRand(i2+1) - (i2+1)/2;
                                if (onCrSmokeV[i][i2] = PRJ.displayPos(onCraftSmokePreCX[i][i2], onCraftSmokePreCY[i][i2], onCraftSmokePreCZ[i][i2]))
                                {
                                    onCrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onCrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onCrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[index] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onCraftSmokeMTimes[i] < 8)
            {
                // This phase update runs whether or not the element was visible this cycle.
                // Off-screen or too-close smoke therefore still ages and expires, while its
                // pre-positions stay frozen until it is projected again.
                onCraftSmokeTimes[i] = onCraftSmokeTimes[i]+1;
                // Growth phase. Times and MTimes rise together from 0 to 8, one step per cycle. So
                // while MTimes is below 8, Times is at most 7, and the growth loops above never
                // index past slot 7 of the 8 pre-position slots. Once MTimes reaches 8, this
                // branch is never taken again for the element.
                onCrPreSmokes[i] = onCraftSmokeMTimes[i] = onCraftSmokeTimes[i];
            }
            else
            {
                if (onCraftSmokeTTimes[i] < 50)
                {
                    onCraftSmokeTimes[i] = onCraftSmokeTimes[i]+1;
                    // TTimes copies the running Times; it is not a separate count. The spread
                    // phase therefore ends when Times itself reaches 50. Times goes from 8 to 50,
                    // which is 42 cycles of spreading after growth ends.
                    onCraftSmokeTTimes[i] = onCraftSmokeTimes[i];
                    // During spreading, the draw count is fixed at 8. In the shrink phase it is
                    // set in the projection step instead. If the element is not projected in that
                    // cycle, it keeps its previous value.
                    onCrPreSmokes[i] = 8;
                }
                else
                {
                    // Shrink phase. Times falls by one per cycle from 50, and the element is
                    // dropped once it goes below 2. That is 49 cycles of shrinking, so a craft
                    // smoke element lives 8 + 42 + 49 = 99 cycles in all.
                    onCraftSmokeTimes[i] = onCraftSmokeTimes[i]-1;
                    if (onCraftSmokeTimes[i] < 2)
                    {
                        onCraftSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onCraftSmokes; i2++)
                        {
                            onCraftSmokeCX[i2] = onCraftSmokeCX[i2+1];
                            onCraftSmokeCY[i2] = onCraftSmokeCY[i2+1];
                            onCraftSmokeCZ[i2] = onCraftSmokeCZ[i2+1];
                            onCraftSmokeTimes[i2] = onCraftSmokeTimes[i2+1];
                            onCraftSmokeMTimes[i2] = onCraftSmokeMTimes[i2+1];
                            onCraftSmokeTTimes[i2] = onCraftSmokeTTimes[i2+1];
                            onCraftSmokeBlur[i2] = onCraftSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onCraftSmokePreCX[i2][i3] = onCraftSmokePreCX[i2+1][i3];
                                onCraftSmokePreCY[i2][i3] = onCraftSmokePreCY[i2+1][i3];
                                onCraftSmokePreCZ[i2][i3] = onCraftSmokePreCZ[i2+1][i3];
                            }
                        }
                        // Step back one slot so the element shifted into slot i is projected and
                        // has its phase advanced on the next pass. Its screen fields and its row
                        // of onCrSmokeV are recomputed then, because the shift above moves only
                        // the world-space state.
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onShipExpls; i++)
        {
            onShipTimes[i] = onShipTimes[i]+1;  // age of the explosion in cycles

            index = onShipExplStartIndex + i;
            // Ship explosions, like craft ones, go through explPos before projection, and
            // ship.explCX, explCY and explCZ are read only after this call.
            ship.explPos(onShipCX[i], onShipCY[i], onShipCZ[i]);
            objVisible[index] = PRJ.displayPos(ship.explCX, ship.explCY, ship.explCZ);
            if (objVisible[index])
            {
                onShExplX[i] = PRJ.dcx+gcx;
                onShExplY[i] = PRJ.dcy+gcy;
                // At ppr 0.5 a ship explosion is 50 across, five times a craft explosion at the
                // same scale.
                onShExplSize[i] = (int)(PRJ.ppr*100.0); // crude value, (square) size of drawing dependent on distance from observer
                objDistance[index] = PRJ.distance;
            }

            if (onShipTimes[i] == 4)
            {
                onShipSmokeCX[onShipSmokes] = onShipCX[i];
                onShipSmokeCY[onShipSmokes] = onShipCY[i];
                onShipSmokeCZ[onShipSmokes] = onShipCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onShipSmokePreCX[onShipSmokes][i3] = onShipCX[i];
                    onShipSmokePreCY[onShipSmokes][i3] = onShipCY[i];
                    onShipSmokePreCZ[onShipSmokes][i3] = onShipCZ[i];
                }
                onShipSmokeTimes[onShipSmokes] = 0;
                onShipSmokeMTimes[onShipSmokes] = 0;
                onShipSmokeTTimes[onShipSmokes] = 0;
                onShipSmokeBlur[onShipSmokes] = 1.0;
                // This append can write slot 9 before the check below drops the oldest element.
                onShipSmokes++;

                // Unlike the other groups, the new element is appended first and the oldest is
                // dropped afterwards. So at most 9 ship smoke elements remain after each spawn,
                // while the append itself can write slot 9.
                if (onShipSmokes == 10)   // the oldest smoke element is dropped when 10 are reached
                {
                    onShipSmokes--;
                    for (i2=0; i2<onShipSmokes; i2++)
                    {
                        onShipSmokeCX[i2] = onShipSmokeCX[i2+1];
                        onShipSmokeCY[i2] = onShipSmokeCY[i2+1];
                        onShipSmokeCZ[i2] = onShipSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onShipSmokePreCX[i2][i3] = onShipSmokePreCX[i2+1][i3];
                            onShipSmokePreCY[i2][i3] = onShipSmokePreCY[i2+1][i3];
                            onShipSmokePreCZ[i2][i3] = onShipSmokePreCZ[i2+1][i3];
                        }
                        onShipSmokeTimes[i2] = onShipSmokeTimes[i2+1];
                        onShipSmokeMTimes[i2] = onShipSmokeMTimes[i2+1];
                        onShipSmokeTTimes[i2] = onShipSmokeTTimes[i2+1];
                        onShipSmokeBlur[i2] = onShipSmokeBlur[i2+1];
                    }
                }
            }

            if (onShipTimes[i] > 20)   // explosion is removed after 20 cycles
            {
                onShipExpls--;
                for (i2=i; i2<onShipExpls; i2++)
                {
                    onShipCX[i2] = onShipCX[i2+1];
                    onShipCY[i2] = onShipCY[i2+1];
                    onShipCZ[i2] = onShipCZ[i2+1];
                    onShipTimes[i2] = onShipTimes[i2+1];
                }
                i--;
            }
        }

        onShSmokeV = new boolean[10][8];
        for (int i=0; i<onShipSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onShipSmokeBlur[i] >0.1)
            {
                onShipSmokeBlur[i] = onShipSmokeBlur[i]*0.9;
            }
            // move smoke up and sideways
            index = onShipSmokeStartIndex + i;
            ship.explPos(onShipSmokeCX[i], onShipSmokeCY[i], onShipSmokeCZ[i]);
            objVisible[index] = PRJ.displayPos(ship.explCX, ship.explCY, ship.explCZ);
            if (objVisible[index])
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    // As in the other groups, distance is stored only when the element passes the
                    // ppr limit, and before its particles are projected.
                    objDistance[index] = PRJ.distance;
                    onShSmokeX[i] = PRJ.dcx+gcx;
                    onShSmokeY[i] = PRJ.dcy+gcy;
                    // Ship smoke base size uses factor 10, where craft smoke uses 40.
                    onShSmokeSize[i] = (int)(PRJ.ppr*10.0);
                    if (onShipSmokeMTimes[i] < 8)
                    {
                        for (i2=onShipSmokeTimes[i]; i2>0; i2--)
                        {
                            onShipSmokePreCX[i][i2] = onShipSmokePreCX[i][i2-1];
                            onShipSmokePreCY[i][i2] = onShipSmokePreCY[i][i2-1];
                            onShipSmokePreCZ[i][i2] = onShipSmokePreCZ[i][i2-1];
                        }
                        onShipSmokePreCX[i][0] = ship.explCX;
                        onShipSmokePreCY[i][0] = ship.explCY;
                        onShipSmokePreCZ[i][0] = ship.explCZ;

                        for (i2=0; i2<=onShipSmokeTimes[i]; i2++)
                        {
                            onShipSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            onShipSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                            onShipSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            if (onShSmokeV[i][i2] = PRJ.displayPos(onShipSmokePreCX[i][i2], onShipSmokePreCY[i][i2], onShipSmokePreCZ[i][i2]))
                            {
                                onShSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onShSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onShSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        // The ship spread limit is 40, compared with 50 for craft smoke.
                        if (onShipSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onShipSmokePreCX[i][i2] = onShipSmokePreCX[i][i2-1];
                                onShipSmokePreCY[i][i2] = onShipSmokePreCY[i][i2-1];
                                onShipSmokePreCZ[i][i2] = onShipSmokePreCZ[i][i2-1];
                            }
                            onShipSmokePreCX[i][0] = ship.explCX;
                            onShipSmokePreCY[i][0] = ship.explCY;
                            onShipSmokePreCZ[i][0] = ship.explCZ;

                            for (i2=0; i2<8; i2++)
                            {
                                onShipSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onShipSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onShipSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onShSmokeV[i][i2] = PRJ.displayPos(onShipSmokePreCX[i][i2], onShipSmokePreCY[i][i2], onShipSmokePreCZ[i][i2]))
                                {
                                    onShSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onShSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    // Ship spreading particles use factor 20, double the growth
                                    // and shrink phases. At ppr 0.5, slot 7 is 70 here against 35
                                    // elsewhere.
                                    onShSmokePreSize[i][i2] = (int)(PRJ.ppr*20.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            // The ship's shrink phase holds the slot count in i2. It is written to
                            // onShPreSmokes only after the loop, with the same min(Times, 7) value
                            // the other groups store up front.
                            i2 = (onShipSmokeTimes[i]>7)?7:onShipSmokeTimes[i];

                            for (int i3=i2-1; i3>0; i3--)
                            {
                                onShipSmokePreCX[i][i3] = onShipSmokePreCX[i][i3-1];
                                onShipSmokePreCY[i][i3] = onShipSmokePreCY[i][i3-1];
                                onShipSmokePreCZ[i][i3] = onShipSmokePreCZ[i][i3-1];
                            }
                            onShipSmokePreCX[i][0] = ship.explCX;
                            onShipSmokePreCY[i][0] = ship.explCY;
                            onShipSmokePreCZ[i][0] = ship.explCZ;

                            for (int i3=0; i3<i2; i3++)
                            {
                                onShipSmokePreCX[i][i3] += intRand(20) - 10 + intRand(i3+1) - (i3+1)/2;
                                onShipSmokePreCY[i][i3] += intRand(20) - 10 + intRand((i3+1)*8);
                                onShipSmokePreCZ[i][i3] += intRand(20) - 10 + intRand(i3+1) - (i3+1)/2;
                                if (onShSmokeV[i][i3] = PRJ.displayPos(onShipSmokePreCX[i][i3], onShipSmokePreCY[i][i3], onShipSmokePreCZ[i][i3]))
                                {
                                    onShSmokePreX[i][i3] = PRJ.dcx+gcx;
                                    onShSmokePreY[i][i3] = PRJ.dcy+gcy;
                                    onShSmokePreSize[i][i3] = (int)(PRJ.ppr*10.0*i3); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                            onShPreSmokes[i] = i2;
                        }
                    }
                }
                else
                {
                    objVisible[index] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onShipSmokeMTimes[i] < 8)
            {
                onShipSmokeTimes[i] = onShipSmokeTimes[i]+1;
                onShPreSmokes[i] = onShipSmokeMTimes[i] = onShipSmokeTimes[i];
            }
            else
            {
                if (onShipSmokeTTimes[i] < 40)
                {
                    onShipSmokeTimes[i] = onShipSmokeTimes[i]+1;
                    // With the limit at 40, a ship smoke element grows for 8 cycles, spreads for
                    // 32 (Times 8 to 40) and shrinks for 39. That is 79 cycles in all.
                    onShipSmokeTTimes[i] = onShipSmokeTimes[i];
                    onShPreSmokes[i] = 8;
                }
                else
                {
                    onShipSmokeTimes[i] = onShipSmokeTimes[i]-1;
                    if (onShipSmokeTimes[i] < 2)
                    {
                        onShipSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onShipSmokes; i2++)
                        {
                            onShipSmokeCX[i2] = onShipSmokeCX[i2+1];
                            onShipSmokeCY[i2] = onShipSmokeCY[i2+1];
                            onShipSmokeCZ[i2] = onShipSmokeCZ[i2+1];
                            onShipSmokeTimes[i2] = onShipSmokeTimes[i2+1];
                            onShipSmokeMTimes[i2] = onShipSmokeMTimes[i2+1];
                            onShipSmokeTTimes[i2] = onShipSmokeTTimes[i2+1];
                            onShipSmokeBlur[i2] = onShipSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onShipSmokePreCX[i2][i3] = onShipSmokePreCX[i2+1][i3];
                                onShipSmokePreCY[i2][i3] = onShipSmokePreCY[i2+1][i3];
                                onShipSmokePreCZ[i2][i3] = onShipSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onGrndExpls; i++)
        {
            onGrndTimes[i] = onGrndTimes[i]+1;  // age of the explosion in cycles

            index = onGrndExplStartIndex + i;
            // Ground, hill, building and box explosions are projected directly from their stored
            // coordinates, with no explPos step.
            objVisible[index] = PRJ.displayPos(onGrndCX[i], onGrndCY[i], onGrndCZ[i]);
            if (objVisible[index])
            {
                objDistance[index] = PRJ.distance;
                onGrExplX[i] = PRJ.dcx+gcx;
                onGrExplY[i] = PRJ.dcy+gcy;
                // At ppr 0.5 a ground explosion is 25 across.
                onGrExplSize[i] = (int)(PRJ.ppr*50.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onGrndTimes[i] == 4)
            {
                if (onGrndSmokes == 10)   // only 10 smoke elements allowed
                {
                    onGrndSmokes--;
                    for (i2=0; i2<onGrndSmokes; i2++)
                    {
                        onGrndSmokeCX[i2] = onGrndSmokeCX[i2+1];
                        onGrndSmokeCY[i2] = onGrndSmokeCY[i2+1];
                        onGrndSmokeCZ[i2] = onGrndSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onGrndSmokePreCX[i2][i3] = onGrndSmokePreCX[i2+1][i3];
                            onGrndSmokePreCY[i2][i3] = onGrndSmokePreCY[i2+1][i3];
                            onGrndSmokePreCZ[i2][i3] = onGrndSmokePreCZ[i2+1][i3];
                        }
                        onGrndSmokeTimes[i2] = onGrndSmokeTimes[i2+1];
                        onGrndSmokeMTimes[i2] = onGrndSmokeMTimes[i2+1];
                        onGrndSmokeTTimes[i2] = onGrndSmokeTTimes[i2+1];
                        onGrndSmokeBlur[i2] = onGrndSmokeBlur[i2+1];
                    }
                }
                onGrndSmokeCX[onGrndSmokes] = onGrndCX[i];
                onGrndSmokeCY[onGrndSmokes] = onGrndCY[i];
                onGrndSmokeCZ[onGrndSmokes] = onGrndCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onGrndSmokePreCX[onGrndSmokes][i3] = onGrndCX[i];
                    onGrndSmokePreCY[onGrndSmokes][i3] = onGrndCY[i];
                    onGrndSmokePreCZ[onGrndSmokes][i3] = onGrndCZ[i];
                }
                onGrndSmokeTimes[onGrndSmokes] = 0;
                onGrndSmokeMTimes[onGrndSmokes] = 0;
                onGrndSmokeTTimes[onGrndSmokes] = 0;
                onGrndSmokeBlur[onGrndSmokes] = 1.0;
                // After this increment the count is at most 10: eviction runs first when the list
                // is full.
                onGrndSmokes++;
            }

            if (onGrndTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onGrndExpls--;
                for (i2=i; i2<onGrndExpls; i2++)
                {
                    onGrndCX[i2] = onGrndCX[i2+1];
                    onGrndCY[i2] = onGrndCY[i2+1];
                    onGrndCZ[i2] = onGrndCZ[i2+1];
                    onGrndTimes[i2] = onGrndTimes[i2+1];
                }
                i--;
            }
        }

        onGrSmokeV = new boolean[10][8];
        for (int i=0; i<onGrndSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onGrndSmokeBlur[i] >0.1)
            {
                // At 5% per cycle the floor comes later. 0.95 to the 45th power is about 0.099, so
                // decay stops after 45 cycles. Building, hill and box smoke follow the same rate.
                onGrndSmokeBlur[i] = onGrndSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            index = onGrndSmokeStartIndex + i;
            // The assignment inside the condition both records visibility for this slot and gates
            // the projection.
            if (objVisible[index] = PRJ.displayPos(onGrndSmokeCX[i], onGrndSmokeCY[i], onGrndSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[index] = PRJ.distance;
                    onGrSmokeX[i] = PRJ.dcx+gcx;
                    onGrSmokeY[i] = PRJ.dcy+gcy;
                    // Ground smoke base size uses factor 20, between craft (40) and ship (10).
                    onGrSmokeSize[i] = (int)(PRJ.ppr*20.0);
                    if (onGrndSmokeMTimes[i] < 8)
                    {
                        for (i2=onGrndSmokeTimes[i]; i2>0; i2--)
                        {
                            onGrndSmokePreCX[i][i2] = onGrndSmokePreCX[i][i2-1];
                            onGrndSmokePreCY[i][i2] = onGrndSmokePreCY[i][i2-1];
                            onGrndSmokePreCZ[i][i2] = onGrndSmokePreCZ[i][i2-1];
                        }
                        // The base here is the stored smoke coordinate itself, so the trail always
                        // restarts from the same point.
                        onGrndSmokePreCX[i][0] = onGrndSmokeCX[i];
                        onGrndSmokePreCY[i][0] = onGrndSmokeCY[i];
                        onGrndSmokePreCZ[i][0] = onGrndSmokeCZ[i];

                        for (i2=0; i2<=onGrndSmokeTimes[i]; i2++)
                        {
                            onGrndSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            onGrndSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                            onGrndSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            if (onGrSmokeV[i][i2] = PRJ.displayPos(onGrndSmokePreCX[i][i2], onGrndSmokePreCY[i][i2], onGrndSmokePreCZ[i][i2]))
                            {
                                onGrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onGrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onGrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onGrndSmokeTTimes[i] < 40)   // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onGrndSmokePreCX[i][i2] = onGrndSmokePreCX[i][i2-1];
                                onGrndSmokePreCY[i][i2] = onGrndSmokePreCY[i][i2-1];
                                onGrndSmokePreCZ[i][i2] = onGrndSmokePreCZ[i][i2-1];
                            }
                            onGrndSmokePreCX[i][0] = onGrndSmokeCX[i];
                            onGrndSmokePreCY[i][0] = onGrndSmokeCY[i];
                            onGrndSmokePreCZ[i][0] = onGrndSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onGrndSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onGrndSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onGrndSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onGrSmokeV[i][i2] = PRJ.displayPos(onGrndSmokePreCX[i][i2], onGrndSmokePreCY[i][i2], onGrndSmokePreCZ[i][i2]))
                                {
                                    onGrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onGrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onGrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            onGrPreSmokes[i] = (onGrndSmokeTimes[i]>7)?7:onGrndSmokeTimes[i];

                            for (i2=onGrPreSmokes[i]-1; i2>0; i2--)
                            {
                                onGrndSmokePreCX[i][i2] = onGrndSmokePreCX[i][i2-1];
                                onGrndSmokePreCY[i][i2] = onGrndSmokePreCY[i][i2-1];
                                onGrndSmokePreCZ[i][i2] = onGrndSmokePreCZ[i][i2-1];
                            }
                            onGrndSmokePreCX[i][0] = onGrndSmokeCX[i];
                            onGrndSmokePreCY[i][0] = onGrndSmokeCY[i];
                            onGrndSmokePreCZ[i][0] = onGrndSmokeCZ[i];

                            for (i2=0; i2<onGrPreSmokes[i]; i2++)
                            {
                                onGrndSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onGrndSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onGrndSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onGrSmokeV[i][i2] = PRJ.displayPos(onGrndSmokePreCX[i][i2], onGrndSmokePreCY[i][i2], onGrndSmokePreCZ[i][i2]))
                                {
                                    onGrSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onGrSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onGrSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[index] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onGrndSmokeMTimes[i] < 8)
            {
                onGrndSmokeTimes[i] = onGrndSmokeTimes[i]+1;
                onGrPreSmokes[i] = onGrndSmokeMTimes[i] = onGrndSmokeTimes[i];
            }
            else
            {
                if (onGrndSmokeTTimes[i] < 40)
                {
                    onGrndSmokeTimes[i] = onGrndSmokeTimes[i]+1;
                    // With the limit at 40, ground smoke grows for 8 cycles, spreads for 32 and
                    // shrinks for 39, 79 cycles in all. The same holds for hill, building and box
                    // smoke.
                    onGrndSmokeTTimes[i] = onGrndSmokeTimes[i];
                    onGrPreSmokes[i] = 8;
                }
                else
                {
                    onGrndSmokeTimes[i] = onGrndSmokeTimes[i]-1;
                    if (onGrndSmokeTimes[i] < 2)
                    {
                        onGrndSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onGrndSmokes; i2++)
                        {
                            onGrndSmokeCX[i2] = onGrndSmokeCX[i2+1];
                            onGrndSmokeCY[i2] = onGrndSmokeCY[i2+1];
                            onGrndSmokeCZ[i2] = onGrndSmokeCZ[i2+1];
                            onGrndSmokeTimes[i2] = onGrndSmokeTimes[i2+1];
                            onGrndSmokeMTimes[i2] = onGrndSmokeMTimes[i2+1];
                            onGrndSmokeTTimes[i2] = onGrndSmokeTTimes[i2+1];
                            onGrndSmokeBlur[i2] = onGrndSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onGrndSmokePreCX[i2][i3] = onGrndSmokePreCX[i2+1][i3];
                                onGrndSmokePreCY[i2][i3] = onGrndSmokePreCY[i2+1][i3];
                                onGrndSmokePreCZ[i2][i3] = onGrndSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onHillExpls; i++)
        {
            onHillTimes[i] = onHillTimes[i]+1;  // age of the explosion in cycles

            index = onHillExplStartIndex + i;
            if (objVisible[index] = PRJ.displayPos(onHillCX[i], onHillCY[i], onHillCZ[i]))
            {
                objDistance[index] = PRJ.distance;
                onHiExplX[i] = PRJ.dcx+gcx;
                onHiExplY[i] = PRJ.dcy+gcy;
                onHiExplSize[i] = (int)(PRJ.ppr*50.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onHillTimes[i] == 4)
            {
                // The cap of 6 matches the 6 rows allocated for onHiSmokeV.
                if (onHillSmokes == 6)   // only 6 smoke elements allowed
                {
                    onHillSmokes--;
                    for (i2=0; i2<onHillSmokes; i2++)
                    {
                        onHillSmokeCX[i2] = onHillSmokeCX[i2+1];
                        onHillSmokeCY[i2] = onHillSmokeCY[i2+1];
                        onHillSmokeCZ[i2] = onHillSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onHillSmokePreCX[i2][i3] = onHillSmokePreCX[i2+1][i3];
                            onHillSmokePreCY[i2][i3] = onHillSmokePreCY[i2+1][i3];
                            onHillSmokePreCZ[i2][i3] = onHillSmokePreCZ[i2+1][i3];
                        }
                        onHillSmokeTimes[i2] = onHillSmokeTimes[i2+1];
                        onHillSmokeMTimes[i2] = onHillSmokeMTimes[i2+1];
                        onHillSmokeTTimes[i2] = onHillSmokeTTimes[i2+1];
                        onHillSmokeBlur[i2] = onHillSmokeBlur[i2+1];
                    }
                }
                onHillSmokeCX[onHillSmokes] = onHillCX[i];
                onHillSmokeCY[onHillSmokes] = onHillCY[i];
                onHillSmokeCZ[onHillSmokes] = onHillCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onHillSmokePreCX[onHillSmokes][i3] = onHillCX[i];
                    onHillSmokePreCY[onHillSmokes][i3] = onHillCY[i];
                    onHillSmokePreCZ[onHillSmokes][i3] = onHillCZ[i];
                }
                onHillSmokeTimes[onHillSmokes] = 0;
                onHillSmokeMTimes[onHillSmokes] = 0;
                onHillSmokeTTimes[onHillSmokes] = 0;
                onHillSmokeBlur[onHillSmokes] = 1.0;
                onHillSmokes++;
            }

            if (onHillTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onHillExpls--;
                for (i2=i; i2<onHillExpls; i2++)
                {
                    onHillCX[i2] = onHillCX[i2+1];
                    onHillCY[i2] = onHillCY[i2+1];
                    onHillCZ[i2] = onHillCZ[i2+1];
                    onHillTimes[i2] = onHillTimes[i2+1];
                }
                i--;
            }
        }

        // There are 6 rows here, matching the hill smoke cap of 6 above, not the 10 used for
        // craft, ship and ground smoke.
        onHiSmokeV = new boolean[6][8];
        for (int i=0; i<onHillSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onHillSmokeBlur[i] >0.1)
            {
                onHillSmokeBlur[i] = onHillSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            index = onHillSmokeStartIndex + i;
            if (objVisible[index] = PRJ.displayPos(onHillSmokeCX[i], onHillSmokeCY[i], onHillSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[index] = PRJ.distance;
                    onHiSmokeX[i] = PRJ.dcx+gcx;
                    onHiSmokeY[i] = PRJ.dcy+gcy;
                    onHiSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onHillSmokeMTimes[i] < 8)
                    {
                        for (i2=onHillSmokeTimes[i]; i2>0; i2--)
                        {
                            onHillSmokePreCX[i][i2] = onHillSmokePreCX[i][i2-1];
                            onHillSmokePreCY[i][i2] = onHillSmokePreCY[i][i2-1];
                            onHillSmokePreCZ[i][i2] = onHillSmokePreCZ[i][i2-1];
                        }
                        onHillSmokePreCX[i][0] = onHillSmokeCX[i];
                        onHillSmokePreCY[i][0] = onHillSmokeCY[i];
                        onHillSmokePreCZ[i][0] = onHillSmokeCZ[i];

                        for (i2=0; i2<=onHillSmokeTimes[i]; i2++)
                        {
                            onHillSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            onHillSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                            onHillSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            if (onHiSmokeV[i][i2] = PRJ.displayPos(onHillSmokePreCX[i][i2], onHillSmokePreCY[i][i2], onHillSmokePreCZ[i][i2]))
                            {
                                onHiSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onHiSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onHiSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onHillSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onHillSmokePreCX[i][i2] = onHillSmokePreCX[i][i2-1];
                                onHillSmokePreCY[i][i2] = onHillSmokePreCY[i][i2-1];
                                onHillSmokePreCZ[i][i2] = onHillSmokePreCZ[i][i2-1];
                            }
                            onHillSmokePreCX[i][0] = onHillSmokeCX[i];
                            onHillSmokePreCY[i][0] = onHillSmokeCY[i];
                            onHillSmokePreCZ[i][0] = onHillSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onHillSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onHillSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onHillSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onHiSmokeV[i][i2] = PRJ.displayPos(onHillSmokePreCX[i][i2], onHillSmokePreCY[i][i2], onHillSmokePreCZ[i][i2]))
                                {
                                    onHiSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onHiSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onHiSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            onHiPreSmokes[i] = (onHillSmokeTimes[i]>7)?7:onHillSmokeTimes[i];

                            for (i2=onHiPreSmokes[i]-1; i2>0; i2--)
                            {
                                onHillSmokePreCX[i][i2] = onHillSmokePreCX[i][i2-1];
                                onHillSmokePreCY[i][i2] = onHillSmokePreCY[i][i2-1];
                                onHillSmokePreCZ[i][i2] = onHillSmokePreCZ[i][i2-1];
                            }
                            onHillSmokePreCX[i][0] = onHillSmokeCX[i];
                            onHillSmokePreCY[i][0] = onHillSmokeCY[i];
                            onHillSmokePreCZ[i][0] = onHillSmokeCZ[i];

                            for (i2=0; i2<onHiPreSmokes[i]; i2++)
                            {
                                onHillSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onHillSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onHillSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onHiSmokeV[i][i2] = PRJ.displayPos(onHillSmokePreCX[i][i2], onHillSmokePreCY[i][i2], onHillSmokePreCZ[i][i2]))
                                {
                                    onHiSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onHiSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onHiSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[index] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onHillSmokeMTimes[i] < 8)
            {
                onHillSmokeTimes[i] = onHillSmokeTimes[i]+1;
                onHiPreSmokes[i] = onHillSmokeMTimes[i] = onHillSmokeTimes[i];
            }
            else
            {
                if (onHillSmokeTTimes[i] < 40)
                {
                    onHillSmokeTimes[i] = onHillSmokeTimes[i]+1;
                    onHillSmokeTTimes[i] = onHillSmokeTimes[i];
                    onHiPreSmokes[i] = 8;
                }
                else
                {
                    onHillSmokeTimes[i] = onHillSmokeTimes[i]-1;
                    if (onHillSmokeTimes[i] < 2)
                    {
                        onHillSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onHillSmokes; i2++)
                        {
                            onHillSmokeCX[i2] = onHillSmokeCX[i2+1];
                            onHillSmokeCY[i2] = onHillSmokeCY[i2+1];
                            onHillSmokeCZ[i2] = onHillSmokeCZ[i2+1];
                            onHillSmokeTimes[i2] = onHillSmokeTimes[i2+1];
                            onHillSmokeMTimes[i2] = onHillSmokeMTimes[i2+1];
                            onHillSmokeTTimes[i2] = onHillSmokeTTimes[i2+1];
                            onHillSmokeBlur[i2] = onHillSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onHillSmokePreCX[i2][i3] = onHillSmokePreCX[i2+1][i3];
                                onHillSmokePreCY[i2][i3] = onHillSmokePreCY[i2+1][i3];
                                onHillSmokePreCZ[i2][i3] = onHillSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }

        for (int i=0; i<onBldgExpls; i++)
        {
            onBldgTimes[i] = onBldgTimes[i]+1;  // age of the explosion in cycles

            index = onBldgExplStartIndex + i;
            if (objVisible[index] = PRJ.displayPos(onBldgCX[i], onBldgCY[i], onBldgCZ[i]))
            {
                objDistance[index] = PRJ.distance;
                onBlExplX[i] = PRJ.dcx+gcx;
                onBlExplY[i] = PRJ.dcy+gcy;
                // Building and box explosions use factor 100, the same as ship explosions, so at
                // ppr 0.5 they are 50 across.
                onBlExplSize[i] = (int)(PRJ.ppr*100.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onBldgTimes[i] == 4)
            {
                // The cap of 5 matches the 5 rows allocated for onBlSmokeV.
                if (onBldgSmokes == 5)   // only 5 smoke elements allowed
                {
                    onBldgSmokes--;
                    for (i2=0; i2<onBldgSmokes; i2++)
                    {
                        onBldgSmokeCX[i2] = onBldgSmokeCX[i2+1];
                        onBldgSmokeCY[i2] = onBldgSmokeCY[i2+1];
                        onBldgSmokeCZ[i2] = onBldgSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onBldgSmokePreCX[i2][i3] = onBldgSmokePreCX[i2+1][i3];
                            onBldgSmokePreCY[i2][i3] = onBldgSmokePreCY[i2+1][i3];
                            onBldgSmokePreCZ[i2][i3] = onBldgSmokePreCZ[i2+1][i3];
                        }
                        onBldgSmokeTimes[i2] = onBldgSmokeTimes[i2+1];
                        onBldgSmokeMTimes[i2] = onBldgSmokeMTimes[i2+1];
                        onBldgSmokeTTimes[i2] = onBldgSmokeTTimes[i2+1];
                        onBldgSmokeBlur[i2] = onBldgSmokeBlur[i2+1];
                    }
                }
                onBldgSmokeCX[onBldgSmokes] = onBldgCX[i];
                onBldgSmokeCY[onBldgSmokes] = onBldgCY[i];
                onBldgSmokeCZ[onBldgSmokes] = onBldgCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onBldgSmokePreCX[onBldgSmokes][i3] = onBldgCX[i];
                    onBldgSmokePreCY[onBldgSmokes][i3] = onBldgCY[i];
                    onBldgSmokePreCZ[onBldgSmokes][i3] = onBldgCZ[i];
                }
                onBldgSmokeTimes[onBldgSmokes] = 0;
                onBldgSmokeMTimes[onBldgSmokes] = 0;
                onBldgSmokeTTimes[onBldgSmokes] = 0;
                onBldgSmokeBlur[onBldgSmokes] = 1.0;
                // The count can reach the cap again here, because eviction above lowered it by one
                // first.
                onBldgSmokes++;
            }   // end if

            if (onBldgTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onBldgExpls--;
                for (i2=i; i2<onBldgExpls; i2++)
                {
                    onBldgCX[i2] = onBldgCX[i2+1];
                    onBldgCY[i2] = onBldgCY[i2+1];
                    onBldgCZ[i2] = onBldgCZ[i2+1];
                    onBldgTimes[i2] = onBldgTimes[i2+1];
                }
                i--;
            }
        }   // end for

        // There are 5 rows here, matching the building smoke cap.
        onBlSmokeV = new boolean[5][8];
        for (int i=0; i<onBldgSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onBldgSmokeBlur[i] >0.1)
            {
                onBldgSmokeBlur[i] = onBldgSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            index = onBldgSmokeStartIndex + i;
            if (objVisible[index] = PRJ.displayPos(onBldgSmokeCX[i], onBldgSmokeCY[i], onBldgSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[index] = PRJ.distance;
                    onBlSmokeX[i] = PRJ.dcx+gcx;
                    onBlSmokeY[i] = PRJ.dcy+gcy;
                    onBlSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onBldgSmokeMTimes[i] < 8)
                    {
                        for (i2=onBldgSmokeTimes[i]; i2>0; i2--)
                        {
                            onBldgSmokePreCX[i][i2] = onBldgSmokePreCX[i][i2-1];
                            onBldgSmokePreCY[i][i2] = onBldgSmokePreCY[i][i2-1];
                            onBldgSmokePreCZ[i][i2] = onBldgSmokePreCZ[i][i2-1];
                        }
                        onBldgSmokePreCX[i][0] = onBldgSmokeCX[i];
                        onBldgSmokePreCY[i][0] = onBldgSmokeCY[i];
                        onBldgSmokePreCZ[i][0] = onBldgSmokeCZ[i];

                        for (i2=0; i2<=onBldgSmokeTimes[i]; i2++)
                        {
                            onBldgSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            onBldgSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                            onBldgSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            if (onBlSmokeV[i][i2] = PRJ.displayPos(onBldgSmokePreCX[i][i2], onBldgSmokePreCY[i][i2], onBldgSmokePreCZ[i][i2]))
                            {
                                onBlSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onBlSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onBlSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }   // end for
                    }
                    else // smoke is spreading
                    {
                        if (onBldgSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onBldgSmokePreCX[i][i2] = onBldgSmokePreCX[i][i2-1];
                                onBldgSmokePreCY[i][i2] = onBldgSmokePreCY[i][i2-1];
                                onBldgSmokePreCZ[i][i2] = onBldgSmokePreCZ[i][i2-1];
                            }
                            onBldgSmokePreCX[i][0] = onBldgSmokeCX[i];
                            onBldgSmokePreCY[i][0] = onBldgSmokeCY[i];
                            onBldgSmokePreCZ[i][0] = onBldgSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onBldgSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onBldgSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onBldgSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onBlSmokeV[i][i2] = PRJ.displayPos(onBldgSmokePreCX[i][i2], onBldgSmokePreCY[i][i2], onBldgSmokePreCZ[i][i2]))
                                {
                                    onBlSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBlSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBlSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }   // end for
                        }
                        else // further exist at constant state
                        {
                            onBlPreSmokes[i] = (onBldgSmokeTimes[i]>7)?7:onBldgSmokeTimes[i];

                            for (i2=onBlPreSmokes[i]-1; i2>0; i2--)
                            {
                                onBldgSmokePreCX[i][i2] = onBldgSmokePreCX[i][i2-1];
                                onBldgSmokePreCY[i][i2] = onBldgSmokePreCY[i][i2-1];
                                onBldgSmokePreCZ[i][i2] = onBldgSmokePreCZ[i][i2-1];
                            }
                            onBldgSmokePreCX[i][0] = onBldgSmokeCX[i];
                            onBldgSmokePreCY[i][0] = onBldgSmokeCY[i];
                            onBldgSmokePreCZ[i][0] = onBldgSmokeCZ[i];

                            for (i2=0; i2<onBlPreSmokes[i]; i2++)
                            {
                                onBldgSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onBldgSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onBldgSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onBlSmokeV[i][i2] = PRJ.displayPos(onBldgSmokePreCX[i][i2], onBldgSmokePreCY[i][i2], onBldgSmokePreCZ[i][i2]))
                                {
                                    onBlSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBlSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBlSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }   // end for
                        }   // end else
                    }   // end else
                }   // end if
                else
                {
                    objVisible[index] = false; // drawing is prevented when too close to observer
                }
            }   // end if

            // advance the smoke phase: growing, spreading, then shrinking
            if (onBldgSmokeMTimes[i] < 8)
            {
                onBldgSmokeTimes[i] = onBldgSmokeTimes[i]+1;
                onBlPreSmokes[i] = onBldgSmokeMTimes[i] = onBldgSmokeTimes[i];
            }
            else
            {
                if (onBldgSmokeTTimes[i] < 40)
                {
                    onBldgSmokeTimes[i] = onBldgSmokeTimes[i]+1;
                    onBldgSmokeTTimes[i] = onBldgSmokeTimes[i];
                    onBlPreSmokes[i] = 8;
                }
                else
                {
                    onBldgSmokeTimes[i] = onBldgSmokeTimes[i]-1;
                    if (onBldgSmokeTimes[i] < 2)
                    {
                        onBldgSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onBldgSmokes; i2++)
                        {
                            onBldgSmokeCX[i2] = onBldgSmokeCX[i2+1];
                            onBldgSmokeCY[i2] = onBldgSmokeCY[i2+1];
                            onBldgSmokeCZ[i2] = onBldgSmokeCZ[i2+1];
                            onBldgSmokeTimes[i2] = onBldgSmokeTimes[i2+1];
                            onBldgSmokeMTimes[i2] = onBldgSmokeMTimes[i2+1];
                            onBldgSmokeTTimes[i2] = onBldgSmokeTTimes[i2+1];
                            onBldgSmokeBlur[i2] = onBldgSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onBldgSmokePreCX[i2][i3] = onBldgSmokePreCX[i2+1][i3];
                                onBldgSmokePreCY[i2][i3] = onBldgSmokePreCY[i2+1][i3];
                                onBldgSmokePreCZ[i2][i3] = onBldgSmokePreCZ[i2+1][i3];
                            }
                        }   // end for
                        i--;
                    }
                }
            }
        }   // end for

        for (int i=0; i<onBoxExpls; i++)
        {
            onBoxTimes[i] = onBoxTimes[i]+1;  // age of the explosion in cycles

            index = onBoxExplStartIndex + i;
            if (objVisible[index] = PRJ.displayPos(onBoxCX[i], onBoxCY[i], onBoxCZ[i]))
            {
                objDistance[index] = PRJ.distance;
                onBoExplX[i] = PRJ.dcx+gcx;
                onBoExplY[i] = PRJ.dcy+gcy;
                onBoExplSize[i] = (int)(PRJ.ppr*100.0); // crude value, (square) size of drawing dependent on distance from observer
            }

            if (onBoxTimes[i] == 4)
            {
                // The cap of 5 matches the 5 rows allocated for onBoSmokeV.
                if (onBoxSmokes == 5)   // only 5 smoke elements allowed
                {
                    onBoxSmokes--;
                    for (i2=0; i2<onBoxSmokes; i2++)
                    {
                        onBoxSmokeCX[i2] = onBoxSmokeCX[i2+1];
                        onBoxSmokeCY[i2] = onBoxSmokeCY[i2+1];
                        onBoxSmokeCZ[i2] = onBoxSmokeCZ[i2+1];
                        for (int i3=0; i3<8; i3++)
                        {
                            onBoxSmokePreCX[i2][i3] = onBoxSmokePreCX[i2+1][i3];
                            onBoxSmokePreCY[i2][i3] = onBoxSmokePreCY[i2+1][i3];
                            onBoxSmokePreCZ[i2][i3] = onBoxSmokePreCZ[i2+1][i3];
                        }
                        onBoxSmokeTimes[i2] = onBoxSmokeTimes[i2+1];
                        onBoxSmokeMTimes[i2] = onBoxSmokeMTimes[i2+1];
                        onBoxSmokeTTimes[i2] = onBoxSmokeTTimes[i2+1];
                        onBoxSmokeBlur[i2] = onBoxSmokeBlur[i2+1];
                    }
                }
                onBoxSmokeCX[onBoxSmokes] = onBoxCX[i];
                onBoxSmokeCY[onBoxSmokes] = onBoxCY[i];
                onBoxSmokeCZ[onBoxSmokes] = onBoxCZ[i];
                for (int i3=0; i3<8; i3++)
                {
                    onBoxSmokePreCX[onBoxSmokes][i3] = onBoxCX[i];
                    onBoxSmokePreCY[onBoxSmokes][i3] = onBoxCY[i];
                    onBoxSmokePreCZ[onBoxSmokes][i3] = onBoxCZ[i];
                }
                onBoxSmokeTimes[onBoxSmokes] = 0;
                onBoxSmokeMTimes[onBoxSmokes] = 0;
                onBoxSmokeTTimes[onBoxSmokes] = 0;
                onBoxSmokeBlur[onBoxSmokes] = 1.0;
                onBoxSmokes++;
            }

            if (onBoxTimes[i] > 8)   // explosion is removed after 8 cycles
            {
                onBoxExpls--;
                for (i2=i; i2<onBoxExpls; i2++)
                {
                    onBoxCX[i2] = onBoxCX[i2+1];
                    onBoxCY[i2] = onBoxCY[i2+1];
                    onBoxCZ[i2] = onBoxCZ[i2+1];
                    onBoxTimes[i2] = onBoxTimes[i2+1];
                }
                i--;
            }
        }

        // There are 5 rows here, matching the box smoke cap.
        onBoSmokeV = new boolean[5][8];
        for (int i=0; i<onBoxSmokes; i++)  // move smoke elements and make them visible if conditions are met
        {
            if (onBoxSmokeBlur[i] >0.1)
            {
                onBoxSmokeBlur[i] = onBoxSmokeBlur[i]*0.95;
            }
            // move smoke up and sideways
            index = onBoxSmokeStartIndex + i;
            if (objVisible[index] = PRJ.displayPos(onBoxSmokeCX[i], onBoxSmokeCY[i], onBoxSmokeCZ[i]))
            {
                if (PRJ.ppr < 2.0) // 2.0 imposed for not drawing smoke elements that are too close
                {
                    objDistance[index] = PRJ.distance;
                    onBoSmokeX[i] = PRJ.dcx+gcx;
                    onBoSmokeY[i] = PRJ.dcy+gcy;
                    onBoSmokeSize[i] = (int)(PRJ.ppr*40.0);
                    if (onBoxSmokeMTimes[i] < 8)
                    {
                        for (i2=onBoxSmokeTimes[i]; i2>0; i2--)
                        {
                            onBoxSmokePreCX[i][i2] = onBoxSmokePreCX[i][i2-1];
                            onBoxSmokePreCY[i][i2] = onBoxSmokePreCY[i][i2-1];
                            onBoxSmokePreCZ[i][i2] = onBoxSmokePreCZ[i][i2-1];
                        }
                        onBoxSmokePreCX[i][0] = onBoxSmokeCX[i];
                        onBoxSmokePreCY[i][0] = onBoxSmokeCY[i];
                        onBoxSmokePreCZ[i][0] = onBoxSmokeCZ[i];

                        for (i2=0; i2<=onBoxSmokeTimes[i]; i2++)
                        {
                            onBoxSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            onBoxSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                            onBoxSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                            if (onBoSmokeV[i][i2] = PRJ.displayPos(onBoxSmokePreCX[i][i2], onBoxSmokePreCY[i][i2], onBoxSmokePreCZ[i][i2]))
                            {
                                onBoSmokePreX[i][i2] = PRJ.dcx+gcx;
                                onBoSmokePreY[i][i2] = PRJ.dcy+gcy;
                                onBoSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                            }
                        }
                    }
                    else // smoke is spreading
                    {
                        if (onBoxSmokeTTimes[i] < 40) // slow smoke effect for 40 cycles
                        {
                            for (i2=7; i2>0; i2--)
                            {
                                onBoxSmokePreCX[i][i2] = onBoxSmokePreCX[i][i2-1];
                                onBoxSmokePreCY[i][i2] = onBoxSmokePreCY[i][i2-1];
                                onBoxSmokePreCZ[i][i2] = onBoxSmokePreCZ[i][i2-1];
                            }
                            onBoxSmokePreCX[i][0] = onBoxSmokeCX[i];
                            onBoxSmokePreCY[i][0] = onBoxSmokeCY[i];
                            onBoxSmokePreCZ[i][0] = onBoxSmokeCZ[i];

                            for (i2=0; i2<8; i2++)
                            {
                                onBoxSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onBoxSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onBoxSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onBoSmokeV[i][i2] = PRJ.displayPos(onBoxSmokePreCX[i][i2], onBoxSmokePreCY[i][i2], onBoxSmokePreCZ[i][i2]))
                                {
                                    onBoSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBoSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBoSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                        else // further exist at constant state
                        {
                            onBoPreSmokes[i] = (onBoxSmokeTimes[i]>7)?7:onBoxSmokeTimes[i];

                            for (i2=onBoPreSmokes[i]-1; i2>0; i2--)
                            {
                                onBoxSmokePreCX[i][i2] = onBoxSmokePreCX[i][i2-1];
                                onBoxSmokePreCY[i][i2] = onBoxSmokePreCY[i][i2-1];
                                onBoxSmokePreCZ[i][i2] = onBoxSmokePreCZ[i][i2-1];
                            }
                            onBoxSmokePreCX[i][0] = onBoxSmokeCX[i];
                            onBoxSmokePreCY[i][0] = onBoxSmokeCY[i];
                            onBoxSmokePreCZ[i][0] = onBoxSmokeCZ[i];

                            for (i2=0; i2<onBoPreSmokes[i]; i2++)
                            {
                                onBoxSmokePreCX[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                onBoxSmokePreCY[i][i2] += intRand(20) - 10 + intRand((i2+1)*8);
                                onBoxSmokePreCZ[i][i2] += intRand(20) - 10 + intRand(i2+1) - (i2+1)/2;
                                if (onBoSmokeV[i][i2] = PRJ.displayPos(onBoxSmokePreCX[i][i2], onBoxSmokePreCY[i][i2], onBoxSmokePreCZ[i][i2]))
                                {
                                    onBoSmokePreX[i][i2] = PRJ.dcx+gcx;
                                    onBoSmokePreY[i][i2] = PRJ.dcy+gcy;
                                    onBoSmokePreSize[i][i2] = (int)(PRJ.ppr*10.0*i2); // star size of piece of smoke cloud is determined by distance from observer
                                }
                            }
                        }
                    }
                }
                else
                {
                    objVisible[index] = false; // drawing is prevented when too close to observer
                }
            }

            // advance the smoke phase: growing, spreading, then shrinking
            if (onBoxSmokeMTimes[i] < 8)
            {
                onBoxSmokeTimes[i] = onBoxSmokeTimes[i]+1;
                onBoPreSmokes[i] = onBoxSmokeMTimes[i] = onBoxSmokeTimes[i];
            }
            else
            {
                if (onBoxSmokeTTimes[i] < 40)
                {
                    onBoxSmokeTimes[i] = onBoxSmokeTimes[i]+1;
                    onBoxSmokeTTimes[i] = onBoxSmokeTimes[i];
                    onBoPreSmokes[i] = 8;
                }
                else
                {
                    onBoxSmokeTimes[i] = onBoxSmokeTimes[i]-1;
                    if (onBoxSmokeTimes[i] < 2)
                    {
                        onBoxSmokes--; // smoke element gets removed from smoke effect
                        for (i2=i; i2<onBoxSmokes; i2++)
                        {
                            onBoxSmokeCX[i2] = onBoxSmokeCX[i2+1];
                            onBoxSmokeCY[i2] = onBoxSmokeCY[i2+1];
                            onBoxSmokeCZ[i2] = onBoxSmokeCZ[i2+1];
                            onBoxSmokeTimes[i2] = onBoxSmokeTimes[i2+1];
                            onBoxSmokeMTimes[i2] = onBoxSmokeMTimes[i2+1];
                            onBoxSmokeTTimes[i2] = onBoxSmokeTTimes[i2+1];
                            onBoxSmokeBlur[i2] = onBoxSmokeBlur[i2+1];
                            for (int i3=0; i3<8; i3++)
                            {
                                onBoxSmokePreCX[i2][i3] = onBoxSmokePreCX[i2+1][i3];
                                onBoxSmokePreCY[i2][i3] = onBoxSmokePreCY[i2+1][i3];
                                onBoxSmokePreCZ[i2][i3] = onBoxSmokePreCZ[i2+1][i3];
                            }
                        }
                        i--;
                    }
                }
            }
        }
    }


	/** 爆発を追加する。満杯なら最も古いものを捨てる */
	private void onGrndAdd(double x, double y, double z) {
		// When all 10 slots are used, the oldest entry at index 0 is dropped by shifting the rest
		// down one. This keeps the arrays ordered oldest first and puts the new entry at the end.
		// The arrays must hold at least 10 elements.
		if (onGrndExpls == 10) {
			onGrndExpls--;
			for (int h = 0; h < onGrndExpls; h++) {
				onGrndCX[h] = onGrndCX[h + 1];
				onGrndCY[h] = onGrndCY[h + 1];
				onGrndCZ[h] = onGrndCZ[h + 1];
				onGrndTimes[h] = onGrndTimes[h + 1];
			}
		}
		onGrndCX[onGrndExpls] = x;
		onGrndCY[onGrndExpls] = y;
		onGrndCZ[onGrndExpls] = z;
		onGrndTimes[onGrndExpls] = 0;
		onGrndExpls++;
	}

	private void onHillAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 6.
		if (onHillExpls == 6) {
			onHillExpls--;
			for (int h = 0; h < onHillExpls; h++) {
				onHillCX[h] = onHillCX[h + 1];
				onHillCY[h] = onHillCY[h + 1];
				onHillCZ[h] = onHillCZ[h + 1];
				onHillTimes[h] = onHillTimes[h + 1];
			}
		}
		onHillCX[onHillExpls] = x;
		onHillCY[onHillExpls] = y;
		onHillCZ[onHillExpls] = z;
		onHillTimes[onHillExpls] = 0;
		onHillExpls++;
	}

	private void onBldgAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 5.
		if (onBldgExpls == 5) {
			onBldgExpls--;
			for (int h = 0; h < onBldgExpls; h++) {
				onBldgCX[h] = onBldgCX[h + 1];
				onBldgCY[h] = onBldgCY[h + 1];
				onBldgCZ[h] = onBldgCZ[h + 1];
				onBldgTimes[h] = onBldgTimes[h + 1];
			}
		}
		onBldgCX[onBldgExpls] = x;
		onBldgCY[onBldgExpls] = y;
		onBldgCZ[onBldgExpls] = z;
		onBldgTimes[onBldgExpls] = 0;
		onBldgExpls++;
	}

	private void onBoxAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 5.
		if (onBoxExpls == 5) {
			onBoxExpls--;
			for (int h = 0; h < onBoxExpls; h++) {
				onBoxCX[h] = onBoxCX[h + 1];
				onBoxCY[h] = onBoxCY[h + 1];
				onBoxCZ[h] = onBoxCZ[h + 1];
				onBoxTimes[h] = onBoxTimes[h + 1];
			}
		}
		onBoxCX[onBoxExpls] = x;
		onBoxCY[onBoxExpls] = y;
		onBoxCZ[onBoxExpls] = z;
		onBoxTimes[onBoxExpls] = 0;
		onBoxExpls++;
	}

	private void onShipAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 10.
		if (onShipExpls == 10) {
			onShipExpls--;
			for (int h = 0; h < onShipExpls; h++) {
				onShipCX[h] = onShipCX[h + 1];
				onShipCY[h] = onShipCY[h + 1];
				onShipCZ[h] = onShipCZ[h + 1];
				onShipTimes[h] = onShipTimes[h + 1];
			}
		}
		onShipCX[onShipExpls] = x;
		onShipCY[onShipExpls] = y;
		onShipCZ[onShipExpls] = z;
		onShipTimes[onShipExpls] = 0;
		onShipExpls++;
	}

	private void onCraftAdd(double x, double y, double z) {
		// Any explosion added on the craft cancels the smoke screen while craftPos is 0 or the
		// craft is not under control.
		if (craftPos == 0 || !isCraftCtrl) isSmokeScreen = false;
		// Same drop-oldest scheme with a limit of 10.
		if (onCraftExpls == 10) {
			onCraftExpls--;
			for (int h = 0; h < onCraftExpls; h++) {
				onCraftCX[h] = onCraftCX[h + 1];
				onCraftCY[h] = onCraftCY[h + 1];
				onCraftCZ[h] = onCraftCZ[h + 1];
				onCraftTimes[h] = onCraftTimes[h + 1];
			}
		}
		onCraftCX[onCraftExpls] = x;
		onCraftCY[onCraftExpls] = y;
		onCraftCZ[onCraftExpls] = z;
		onCraftTimes[onCraftExpls] = 0;
		onCraftExpls++;
	}

	/** 距離の大きい順（奥から手前）に並べる */
	class ObjDepthComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// A larger distance sorts first, so far objects are drawn before near ones. Equal
			// distances, and NaN, compare as 0.
			if (((ObjDepth)o1).distance < ((ObjDepth)o2).distance)
				return 1;
			else if (((ObjDepth)o1).distance > ((ObjDepth)o2).distance)
				return -1;
			return 0;
		}
	}

	/** craft.alpha を増やしながら alpha へ戻し、stopLimit を越えたら alpha に固定する */
	private void restoreCraftAlphaInc(double alpha, double resumeLimit, double stopLimit, double initialV, double factor) {
		// Within resumeLimit of the target, or when no transition is running (craftTransRoll 0),
		// the speed restarts at initialV.
		if (craft.alpha - alpha < resumeLimit) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		}
		else if (craftTransRoll == 0) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		} else {
			// abs keeps the step positive whatever the sign of the previous speed. For example,
			// speed 0.1 and factor 2 give 0.2 on the next call.
			craftAlphaV = factor * abs(craftAlphaV);
			// Past stopLimit the angle snaps to alpha, the speed and roll state reset and the
			// posture is recomputed.
			if (craft.alpha - alpha > stopLimit) {
				craft.alpha = alpha;
				craftAlphaV = 0.0;
				craftTransRoll = 0;
				craft.Posture();
				isCraftSpinAlpha = false;
			}
		}
	}

	/** craft.alpha を減らしながら alpha へ戻し、stopLimit を下回ったら alpha に固定する */
	private void restoreCraftAlphaDec(double alpha, double resumeLimit, double stopLimit, double initialV, double factor) {
		if (craft.alpha - alpha > resumeLimit) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		}
		else if (craftTransRoll == 0) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		} else {
			// abs with the minus sign keeps the step negative. For example, speed 0.1 and factor 2
			// give -0.2.
			craftAlphaV = -factor * abs(craftAlphaV);
			if (craft.alpha - alpha < stopLimit) {
				craft.alpha = alpha;
				craftAlphaV = 0.0;
				craftTransRoll = 0;
				craft.Posture();
				isCraftSpinAlpha = false;
			}
		}
	}
	
	
	private void moveShip(){		//moveShip*****************************
		if (isShipRising){
			// Rises 50 per call, and all other motion waits until CY passes 4000.
			ship.CY+=50;
			if (ship.CY>4000){
				isShipRising=false;
				isShipAlive=true;
			}
			ship.vtxPos();
			return;
		}
		if (isShipAlive){
			if (shipVel>properShipVel)
				shipVel-=1;
			else if (shipVel<properShipVel)
				shipVel+=1;
			// Hover height is about 800. Below it (less a random margin) the ship climbs, gaining
			// up to 10 per call. Above 1800 it drops at 100, and above 900 at 10.
			int defY=800;
			if (ship.CY<defY-intRand(100))
				shipVY+=(shipVY<10)?1:0;
			else if (ship.CY>defY+1000)
				shipVY=-100;
			else if (ship.CY>defY+100)
				shipVY=-10;
			else
				shipVY=0;
			if (shipAlphaV!=0){
				// Roll speed decays by 4% per call down to 2°. It is held there until the roll is
				// within 5° of level, then both snap to 0.
				if (abs(shipAlphaV)>2*Math.PI/180){
					shipAlphaV*=0.96;
				}
				else {
					if (abs(shipAlphaV)<2*Math.PI/180)
						shipAlphaV=(shipAlphaV>0)?2*Math.PI/180:-2*Math.PI/180;
					if (abs(ship.alpha)<5*Math.PI/180){
						shipAlphaV=0;
						ship.alpha=0;
					}
				}
			}
			else if (ship.alpha!=0)
				shipAlphaV=(ship.alpha>0)?-2*Math.PI/180:2*Math.PI/180;
			if (shipGanmaV!=0){
				if (abs(shipGanmaV)>4*Math.PI/180)
					shipGanmaV*=0.96;
				else if (abs(ship.ganma)<5*Math.PI/180){
					ship.ganma=0;
					shipGanmaV=0;
				}
			}
			else if (ship.ganma>0)
				shipGanmaV=-2*Math.PI/180;
			else if (ship.ganma<0)
				shipGanmaV=2*Math.PI/180;
			double d=distancePP(craft.CX-ship.CX, 0, craft.CZ-ship.CZ);
			double a=corrAngle180(aCos(craft.CX-ship.CX,d,craft.CZ-ship.CZ)-ship.beta);
			// Hysteresis: chasing starts beyond 3000 and stops only when the craft is more than
			// 90° off the heading. The turn rate is a/5 inside 10°, otherwise 2° per call.
			if (d>3000) isShipGo=true;
			else if (abs(a)>90*Math.PI/180) isShipGo=false;
			if (isShipGo){
				if (a>0)
					shipBetaV=(a<10*Math.PI/180)?a/5:2*Math.PI/180;
				else if (a<0)
					shipBetaV=(a>-10*Math.PI/180)?a/5:-2*Math.PI/180;
			}
			else
				shipBetaV=0;
		}
		else if (shipPos<4){
			if (shipVel>0){
				shipVel*=0.95;
				if (shipVel<1*Math.PI/180) shipVel=0;
			}
			if (abs(shipAlphaV)>2*Math.PI/180)
				shipAlphaV*=0.96;
			else if (ship.lowestVtxNo<167)
				shipAlphaV=0;
			if (abs(shipBetaV)>0)
				shipBetaV*=0.96;
			if (abs(shipBetaV)<1*Math.PI/180) shipBetaV=0;
			
			//shipGanmaV
			if (shipEnergy>0){
				// Energy model with lever 520: se=2(e-9.8·520·|sin γ|). With e=10000 and γ=0,
				// se=20000, and sqrt(se)/520 ≈ 0.27 rad per call.
				double e=shipEnergy/1;
				double se=2*(e-Gravity*520*abs(Math.sin(ship.ganma)));
				shipEnergy*=0.96;
					// A negative se means too little energy to swing further, so the swing
					// direction reverses from the sign of tan γ.
					if (se<0){
						if (abs(shipGanmaV)<3*Math.PI/180){
							shipGanmaDir=(Math.tan(ship.ganma)>0)?-1:1;
							if (abs(shipGanmaV)<1*Math.PI/180)
								shipGanmaV=1*Math.PI/180;
							shipGanmaV=shipGanmaDir*abs(shipGanmaV);
						}
					}
					else {
						double s=Math.sqrt(se);
						double gv=s/520;
						if (gv<1*Math.PI/180)
							gv=1*Math.PI/180;
						shipGanmaV=shipGanmaDir*gv;
					}
			}
			int hillIndex=getHillNearShip();		//hill
			Vertex shipVtxNearHill=getShipVtxNearHill(hillIndex);
			double d=distancePP(shipVtxNearHill.rx-hill[hillIndex].CX,
					0,shipVtxNearHill.rz-hill[hillIndex].CZ);
			// Outside footR the vertex is on flat ground. If it lifts clear there, the ship falls.
			if (d>hill[hillIndex].footR){
				if (shipGanmaV!=0&&shipEnergy<10){
					shipGanmaV*=0.96;
					if (abs(shipGanmaV)<1*Math.PI/180){
						if (abs(ship.ganma)<2*Math.PI/180){
							ship.ganma=0;
							shipGanmaV=0;
						}
						else if (abs(ship.ganma)>178*Math.PI/180){
							ship.ganma=Math.PI;
							shipGanmaV=0;
						}
						else
							shipGanmaV=(shipGanmaV>0)?1*Math.PI/180:-1*Math.PI/180;
					}
					ship.vtxPos();
					if (ship.lowestVtx.ry>0)
						shipPos=4;		//落下
				}
			}
			else {
				// On a hill a minimum roll and pitch speed is kept, so the ship keeps moving over
				// the slope.
				if (abs(shipAlphaV)<1*Math.PI/180)
					shipAlphaV+=(shipAlphaV>0)?1*Math.PI/180:-1*Math.PI/180;
				if (abs(shipGanmaV)<5*Math.PI/180)
					shipGanmaV+=(shipGanmaV>0)?2*Math.PI/180:-2*Math.PI/180;
				
				setShipEnergy();
			}
		}
		else {		//落下中
			shipVel*=0.99;
			shipTime++;
			// Falling follows vY = vY0 - 9.8·t with t counted in calls. On touchdown the ship is
			// lifted to ground level and set resting.
			shipVY=shipVY0-Gravity*shipTime;
			if (ship.lowestVtx.ry<0){		//着地
				ship.CY-=ship.lowestVtx.ry;
				ship.vtxPos();
				shipPos=0;	//接地		
			}
		}
		if (ship.lowestVtx.ry<0)
			ship.CY-=ship.lowestVtx.ry;
		// Heading beta is scaled by cos γ, so a pitched ship moves slower and an upside-down one
		// moves backwards. The result is then turned by this call's yaw rate.
		double bc=Math.cos(ship.beta), bs=-Math.sin(ship.beta);
		double bvc=Math.cos(shipBetaV), bvs=Math.sin(shipBetaV);
		double gc=Math.cos(ship.ganma);
		double shipCXV=shipVel*bc*gc, shipCZV=shipVel*bs*gc;
		double rotCXV=shipCXV*bvc-shipCZV*bvs;
		double rotCZV=shipCXV*bvs+shipCZV*bvc;
		// The move is split into m substeps of about 4 units each, with at least 1. For example,
		// shipVel 36 gives m=9, so dx is one ninth of rotCXV.
		int m=(int)(shipVel/4);
		if (m<1) m=1;
		double dx=rotCXV/m, dy=shipVY/m, dz=rotCZV/m;
		double da=shipAlphaV/m, db=shipBetaV/m, dg=shipGanmaV/m;
		// 1ステップの回転による移動量が8を超えないよう分割数を増やす
		while (distancePP(da*craft.mdlZ[craft.rightVtx],
				db*craft.mdlX[craft.tailVtx],
				dg*craft.mdlX[craft.tailVtx])>8){
			dx*=0.5; dy*=0.5; dz*=0.5;
			da*=0.5; db*=0.5; dg*=0.5;
			m*=2;
		}
		Vertex vtxNearHill;
		// Saves the state from before the substeps and presets falling (4). Each contact below
		// overwrites shipPos, so if nothing is touched the ship falls next call.
		int sp=shipPos;
		shipPos=4;
		for (int i=0; i<m; ++i){
			ship.CX+=dx;
			ship.CY+=dy;
			ship.CZ+=dz;
			ship.vtxPos();
			ship.alpha=corrAngle180(ship.alpha+da);
			ship.beta=corrAngle360(ship.beta+db);
			ship.ganma=corrAngle180(ship.ganma+dg);
			if (ship.alpha<-Math.PI)
				ship.alpha+=2*Math.PI;
			else if (ship.alpha>Math.PI)
				ship.alpha-=2*Math.PI;
			if (abs(shipAlphaV)<2*Math.PI/180&&abs(ship.alpha)<2*Math.PI/180){
				shipAlphaV=0;
				ship.alpha=0;
			}
			// Recentring happens only if the ship was resting before this call.
			if (sp<4)
				ship.CenterPos();
			if (ship.beta<0)
				ship.beta+=2*Math.PI;
			else if (ship.beta>2*Math.PI)
				ship.beta-=2*Math.PI;
			if (abs(ship.ganma)>Math.PI)
				corrAngle180(ship.ganma);
			if (abs(shipGanmaV)<2*Math.PI/180&&abs(ship.ganma)<1*Math.PI/180){
				shipGanmaV=0;
				ship.ganma=0;
			}
			if (sp<4)
				ship.CenterPos();
			ship.vtxPos();
			int hillIndex=getHillNearShip();
			vtxNearHill=getShipVtxNearHill(hillIndex);
			double d=distancePP(vtxNearHill.rx-hill[hillIndex].CX,
					vtxNearHill.ry-hill[hillIndex].CY,
					vtxNearHill.rz-hill[hillIndex].CZ);
			// The hill is a sphere of radius motherR centred at (CX,CY,CZ). The surface height is
			// CY+sqrt(R²-dx²-dz²); for R=1000 and a horizontal offset of 600, h=CY+800.
			if (d<hill[hillIndex].motherR){
				double h=hill[hillIndex].CY+Math.sqrt(hill[hillIndex].motherR*
						hill[hillIndex].motherR-(vtxNearHill.rx-hill[hillIndex].CX)*
						(vtxNearHill.rx-hill[hillIndex].CX)-(vtxNearHill.rz-hill[hillIndex].CZ)*
						(vtxNearHill.rz-hill[hillIndex].CZ));
				shipPos=1;	//接地
				ship.CY-=vtxNearHill.ry-h;
				ship.vtxPos();
				// The first contact while alive is the crash. It picks a random roll direction,
				// ends the flying state and stops the substeps.
				if (isShipAlive){		//墜落
					shipAlphaV=(intRand(3)-1==0)?-20*Math.PI/180:20*Math.PI/180;
					shipGanmaDir=-1;
					shipGanmaV=-2*Math.PI/180;
					isShipAlive=false;
					setShipEnergy();
					break;
				}
				else if (ship.lowestVtxNo!=preShipLowestVtxNo){
					preShipLowestVtxNo=ship.lowestVtxNo;
					onHillAdd(vtxNearHill.rx, vtxNearHill.ry, vtxNearHill.rz);
					double[] p=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
							vtxNearHill.rx, vtxNearHill.ry, vtxNearHill.rz, 520);
					onShipAdd(p[0], p[1], p[2]);
					if (isSound&&distancePP(Projector.eyeX-ship.CX, Projector.eyeY-ship.CY,
							Projector.eyeZ-ship.CZ)<Hearable)
						sndShipGrnd.play();
				}
			}
			else if (ship.lowestVtx.ry<0){		//離着陸
				shipPos=0;
				ship.CY-=ship.lowestVtx.ry;
				ship.vtxPos();
				if (isShipAlive){		//墜落
					if (shipAlphaV==0)
						shipAlphaV=(intRand(2)-1==0)?-20*Math.PI/180:20*Math.PI/180;
					shipGanmaDir=-1;
					shipGanmaV=-10*Math.PI/180;
					isShipAlive=false;
					setShipEnergy();
					break;
				}
				else if (ship.lowestVtxNo!=preShipLowestVtxNo){
					preShipLowestVtxNo=ship.lowestVtxNo;
					onGrndAdd(ship.lowestVtx.rx, ship.lowestVtx.ry, ship.lowestVtx.rz);
					double[] p=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
							ship.lowestVtx.rx, ship.lowestVtx.ry, ship.lowestVtx.rz,
							520);
					onShipAdd(p[0], p[1], p[2]);
					if (isSound&&distancePP(Projector.eyeX-ship.CX, Projector.eyeY-ship.CY,
							Projector.eyeZ-ship.CZ)<Hearable)
						sndShipGrnd.play();
				}
			}
//enterShipRock
			double[] p=getShipRock();
			if (p[3]>0){
				shipPos=0;
				ship.CY-=ship.lowestVtx.ry;
				ship.vtxPos();
				if (isShipAlive){
					shipAlphaV=-shipAlphaV;
					shipBetaV=-shipBetaV;
					shipGanmaDir=-1;
					shipGanmaV=-10*Math.PI/180;
					isShipAlive=false;
					setShipEnergy();
					if (isSound&&distancePP(Projector.eyeX-ship.CX,
							Projector.eyeY-ship.CY, Projector.eyeZ-ship.CZ)<Hearable)
						sndShipBox.play();
				}
				onGrndAdd(p[0], p[1], p[2]);
				double[] pm=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
						p[0], p[1], p[2], 520);
				onShipAdd(pm[0], pm[1], pm[2]);
				break;
			}
//enterShipBldg
			p=getShipBldg();
			// p[4] is 0 when no building is hit, positive for a top hit and negative for a side
			// hit. p[3] is the building index.
			if (p[4]==0){
			//enterBox
				if (polyBoxShip.contains(ship.CX, ship.CZ)
						&&ship.lowestVtx.ry<box.boxH){
					double[] pb=getShipBox();
					if (pb[3]!=0){
						double[] pm=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
								pb[0], pb[1], pb[2], 520);
						if (pb[3]==1){
							shipPos=3;
							if (isShipAlive){
								shipAlphaV=-shipAlphaV;
								shipBetaV=0;
								shipGanmaV=-10*Math.PI/180;
								isShipAlive=false;
								setShipEnergy();
							}
							if (isSound&&distancePP(ship.CX-Projector.eyeX,
									ship.CY-Projector.eyeY,
									ship.CZ-Projector.eyeZ)<Hearable)
								sndShipBox.play();
						}
						else{
							if (isShipAlive){
								shipAlphaV=0;
								// The sign of pm[0]*pm[2] picks the spin direction.
								if (pm[0]*pm[2]>0)		//時計回転
									shipBetaV=10*Math.PI/180;
								else					//反時計回転
									shipBetaV=-10*Math.PI/180;
								shipGanmaV=10*Math.PI/180;
								isShipAlive=false;
								setShipEnergy();
							}
							if (isSound&&distancePP(ship.CX-Projector.eyeX,
									ship.CY-Projector.eyeY,
									ship.CZ-Projector.eyeZ)<Hearable)
								sndShipBox.play();
						}
						onBoxAdd(pb[0], pb[1], pb[2]);
						onShipAdd(pm[0], pm[1], pm[2]);
						break;
					}
				}
			}
			else {
				double[] pm=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
						p[0], p[1], p[2], 520);
				if (p[4]>0){		//top
					shipPos=2;
					ship.CY-=ship.lowestVtx.ry-bldg[(int)p[3]].height;
					ship.vtxPos();
					if (isShipAlive){
						shipAlphaV=-shipAlphaV;
						shipGanmaDir=-1;
						shipGanmaV=-10*Math.PI/180;
						isShipAlive=false;
						setShipEnergy();
					}
					if (isSound&&distancePP(ship.CX-Projector.eyeX,
							ship.CY-Projector.eyeY, ship.CZ-Projector.eyeZ)<Hearable)
						sndShipBox.play();
				}
				else {		//side
					if (isShipAlive){
						shipAlphaV=0;
						if (pm[0]*pm[2]>0)		//時計回転
							shipBetaV=10*Math.PI/180;
						else					//反時計回転
							shipBetaV=-10*Math.PI/180;
						shipGanmaV=10*Math.PI/180;
						isShipAlive=false;
						setShipEnergy();
					}
					if (isSound&&distancePP(ship.CX-Projector.eyeX,
							ship.CY-Projector.eyeY, ship.CZ-Projector.eyeZ)<Hearable)
						sndShipBox.play();
				}
				onBldgAdd(p[0], p[1], p[2]);
				onShipAdd(pm[0], pm[1], pm[2]);
				break;
			}

		}
		if (isShipAlive){
//enterShipBldg
			if (!isNearShipBldg){
					nearShipBldg=-1;
					double d=0;
					// Takes the first building within 520 plus its radius and taller than CY-100.
					// It avoids that building only while heading toward it.
					for (int i=0; i<bldgs; ++i){
						d=distancePP(bldg[i].CX-ship.CX, 0, bldg[i].CZ-ship.CZ);
						if (d<520+bldg[i].radius&&
								bldg[i].height>ship.CY-100){
							nearShipBldg=i;
							break;
						}
					}
					if (nearShipBldg>-1){
						d=corrAngle360(aCos(bldg[nearShipBldg].CX-ship.CX, d,
								bldg[nearShipBldg].CZ-ship.CZ));
						double a=corrAngle180(ship.beta-d);
						if (abs(a)<90*Math.PI/180){
							shipBetaV=(a>0)?3*Math.PI/180:-3*Math.PI/180;
							isNearShipBldg=true;
							properShipVel=18.0;
						}
						// Any nearby building skips the craft chase for this call, even when it
						// isn't being avoided.
						return;
					}

				d=distancePP(craft.CX-ship.CX, 0, craft.CZ-ship.CZ);
				double a=corrAngle180(aCos(craft.CX-ship.CX,d,craft.CZ-ship.CZ)-ship.beta);
				if (d>3000) isShipGo=true;
				else if (abs(a)>90*Math.PI/180) isShipGo=false;
				if (isShipGo){
					if (a>0)
						shipBetaV=(a<10*Math.PI/180)?a/4:2.5*Math.PI/180;
					else if (a<0)
						shipBetaV=(a>-10*Math.PI/180)?a/4:-2.5*Math.PI/180;
				}
				else
					shipBetaV=0;
			}
			else {		//nearShipBldg
				int i=nearShipBldg;
				double d=distancePP(bldg[i].CX-ship.CX, 0, bldg[i].CZ-ship.CZ);
				double a=aCos(bldg[i].CX-ship.CX, d, bldg[i].CZ-ship.CZ);
				// Avoidance ends only once the building is behind and farther than 2·520 plus its
				// radius. Speed then returns to 36.
				if (abs(corrAngle180(ship.beta-a))>90*Math.PI/180){
					if (distancePP(bldg[i].CX-ship.CX, 0, bldg[i].CZ-ship.CZ)>
							2*520+bldg[i].radius){
						isNearShipBldg=false;
						properShipVel=36.0;
						shipBetaV=0;
					}
					else
						shipBetaV*=0.5;
				}
			}
		}
		else {
			// The end time is taken only once.
			if (!isShipEnding){
				isShipEnding=true;
				shipEndTime=System.currentTimeMillis();
				
			}
		}
	}

	private void setShipEnergy() {
		// Speed is shipGanmaV*D. With shipGanmaV = 0.5 and D = 10, the speed is 5 and the first
		// term is 12.5.
		shipEnergy = 1. * (shipGanmaV * ship.D) * (shipGanmaV * ship.D) / 2. + Gravity * ship.D * abs(Math.sin(ship.ganma));
	}

	private int pylonCol(int i) {
		int col = 0;

		// Green marks the pylon(s) to pass next. The pattern repeats every 9 passes, and any other
		// i returns 0.
		switch (i) {
			case 0:
			case 1:
				if (passCount == 0 || passCount == 9 || passCount == 18) col = 0x00ff00;
				else col = 0x889999;
				break;
			case 2:
				if (passCount == 1 || passCount == 10) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 3:
				if (passCount == 2 || passCount == 11) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 4:
				if (passCount == 3 || passCount == 12) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 5:
			case 6:
				if (passCount == 4 || passCount == 13) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 7:
			case 8:
				if (passCount == 5 || passCount == 14) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 9:
			case 10:
				if (passCount == 6 || passCount == 15) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 11:
			case 12:
				if (passCount == 7 || passCount == 16) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 13:
				if (passCount == 8 || passCount == 17) col = 0x00ff00;
				else col = 0xff0000;
				break;
		}
		return col;
	}

	private void movePylonCut(int i) {//pylonがcutされた後の動き
		// Each call advances time by 0.1 and adds the current Y velocity plnVY0 - 9.8*t straight
		// to rCY. With plnVY0 = 5, the first call adds 4.02.
		plnTime[i] = plnTime[i] + PlnTimeAdd;
		pylon[i].rCY = pylon[i].rCY + (plnVY0[i] - Gravity * plnTime[i]);//y速度
		pylon[i].rCX = pylon[i].rCX + plnVel[i] * Math.cos(pylonVBeta[i]);//x速度
		pylon[i].rCZ = pylon[i].rCZ + plnVel[i] * (-Math.sin(pylonVBeta[i]));//z速度
		pylon[i].rganma = pylon[i].rganma + plnGanmaV[i];//angle成長
		pylon[i].rvtxPos();
		// Once the lowest vertex drops below 0 (the ground), the pylon is rebuilt from pylonBeta
		// and its CX/CZ, and isPylonCut is cleared so this method stops moving it.
		if (pylon[i].rlowestVtx.ry < 0) {
			pylon[i].rCY -= pylon[i].rlowestVtx.ry;
			pylon[i] = new Pylon(i, pylonCol(i), isIncline[i], pylon[i].CX, pylon[i].CZ, pylonBeta[i]);//初期化
			setStartIndex();
			setPylonShadow(i);
			isPylonCut[i] = false;
		}
	}

	/**
	 * Advances the craft in c sub-steps, each adding dv to its center and av to alpha, beta and
	 * ganma, then testing hill, rocks, pylons, buildings, box and ship in that order. Every
	 * collision branch returns at once, so the remaining sub-steps and all the gate, goal and cube
	 * bookkeeping after the loop are skipped for that call.
	 */
	private void moveCraft(int c,double[] dv,double[] av){
		int cut = 0;
		for(int step = 0;step < c;step++,cut = 0){
			craft.CX += dv[0];
			craft.CY += dv[1];
			craft.CZ += dv[2];
			craft.vtxPos();
			// alpha and ganma wrap with corrAngle180, beta with corrAngle360. The gate tests after
			// the loop compare beta with 0, π/2, π and 3π/2 and depend on that wrapping.
			craft.alpha = corrAngle180(craft.alpha + av[0]);
			craft.Posture();
			// CenterPos is re-run only while craftPos is below 4, that is while it is set to 1, 2
			// or 3 below for hill, building or box.
			if(craftPos < 4) craft.CenterPos();
			if(av[1] != 0.0){
				craft.beta = corrAngle360(craft.beta + av[1]);
				// The heading vector is rebuilt only when beta changes. Z is negated, so beta π/2
				// gives vecZ −1.
				craft.vecX = Math.cos(craft.beta);
				craft.vecZ = -Math.sin(craft.beta);
			}
			if(craftLongiRoll != 0){
				if(craftLongiRoll == 2){
					// Roll mode 2 keeps turning by av[2] until ganma is within 5 degrees of
					// craftFinishGanma, then snaps to it and clears the roll state. Any other
					// non-zero mode rolls freely.
					if(abs(craft.ganma - craftFinishGanma) > deg5){//5 degrees
						craft.ganma = corrAngle180(craft.ganma + av[2]);
					}
					else{
						craft.ganma = craftFinishGanma;
						craftGanmaV = 0.0;
						craftLongiRoll = 0;
						isCraftSpinGanma = false;
					}
				}
				else if(av[2] != 0.0) craft.ganma = corrAngle180(craft.ganma + av[2]);
				craft.Posture();
				if(craftPos < 4) craft.CenterPos();
			}
			craft.vtxPos();
			// The inside test uses nearHillCraftVtx rather than the craft center, so contact
			// begins as soon as that vertex enters the sphere.
			if(distancePP(nearHillCraftVtx.rx - hill[craftNearHl].CX,
				nearHillCraftVtx.ry - hill[craftNearHl].CY,
				nearHillCraftVtx.rz - hill[craftNearHl].CZ) <
				hill[craftNearHl].motherR){//Inside nearHill
				craftPos = 1;
				if(isSmokeScreen) isSSStop = true;
				if(!craft.isReverse){//When not moving over back
					Vertex p1 = craft.vertices[craft.wheelLVtx];
					Vertex p2 = craft.vertices[craft.wheelRVtx];
					Vertex p3 = craft.vertices[craft.wheelTVtx];
					double tp1 = 0.0;
					double tp2 = 0.0;
					double tp3 = 0.0;
					int tops = 0;
					if(polyAllHl[craftNearHl].contains(p1.rx,p1.rz)){
						tp1 = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
							(p1.rx - hill[craftNearHl].CX) * (p1.rx - hill[craftNearHl].CX) -
							(p1.rz - hill[craftNearHl].CZ) * (p1.rz - hill[craftNearHl].CZ)) +
							hill[craftNearHl].CY;
						tops++;
					}
					if(polyAllHl[craftNearHl].contains(p2.rx,p2.rz)){
						tp2 = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
							(p2.rx - hill[craftNearHl].CX) * (p2.rx - hill[craftNearHl].CX) -
							(p2.rz - hill[craftNearHl].CZ) * (p2.rz - hill[craftNearHl].CZ)) +
							hill[craftNearHl].CY;
						tops++;
					}
					if(polyAllHl[craftNearHl].contains(p3.rx,p3.rz)){
						tp3 = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
							(p3.rx - hill[craftNearHl].CX) * (p3.rx - hill[craftNearHl].CX) -
							(p3.rz - hill[craftNearHl].CZ) * (p3.rz - hill[craftNearHl].CZ)) +
							hill[craftNearHl].CY;
						tops++;
					}
					// Posture is fitted to the plane through three sample vertices lifted onto the
					// sphere. It is skipped while spinning so that the spin is not overwritten.
					if(tops > 0 && !isCraftSpinning){//Set posture; position correction later
						double ax = p1.rx - p3.rx;
						double ay = tp1 - tp3;
						double az = p1.rz - p3.rz;
						double bx = p2.rx - p3.rx;
						double by = tp2 - tp3;
						double bz = p2.rz - p3.rz;
						double na = az * by - ay * bz;
						double nb = ax * bz - az * bx;
						double nc = ay * bx - ax * by;//cross product axb
						double dis = distancePP(na,nb,nc);
						na /= dis;
						nb /= dis;
						nc /= dis;//Normal elements
						// When the normal points straight up or down its horizontal part is zero,
						// so no heading can be taken from it and it is fixed at 0.
						double bt = abs(nb) == 1.0 ? 0.0:
							aCos(-na,distancePP(na,0.0,nc),-nc);
						// Math.acos gives 0..π, so gn is the tilt of the normal away from +Y.
						double gn = Math.acos(nb);//0-Pi
						craft.angleBase(bt,gn,na,nb,nc);
						craft.vtxPos();
					}
				}
				// The hill is treated as the upper half of a sphere, with surface height CY +
				// sqrt(R² − dx² − dz²). With motherR 500 and the vertex 300 off the center
				// horizontally, the surface is 400 above CY, and CY is shifted so that vertex sits
				// exactly on it.
				double y = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
					(nearHillCraftVtx.rx - hill[craftNearHl].CX) * (nearHillCraftVtx.rx - hill[craftNearHl].CX) -
					(nearHillCraftVtx.rz - hill[craftNearHl].CZ) * (nearHillCraftVtx.rz - hill[craftNearHl].CZ)) +
					hill[craftNearHl].CY;
				craft.CY -= (nearHillCraftVtx.ry - y);//Nearest Vtx on landing hill
				craft.vtxPos();

				// A touching vertex whose vtxBelongTo is not Wheels means a crash. Sparks and sound
				// fire only when lowestVtxNo differs from the last recorded one, so sliding on one
				// vertex does not repeat them every sub-step.
				if(craft.vtxBelongTo[nearCraftVtxNo] != craft.Wheels){//When body rubs the ground
					if(craft.lowestVtxNo != preCraftLowestVtxNo){
						preCraftLowestVtxNo = craft.lowestVtxNo;
						onHillAdd(nearHillCraftVtx.rx,nearHillCraftVtx.ry,nearHillCraftVtx.rz);
						double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
							nearHillCraftVtx.rx,nearHillCraftVtx.ry,nearHillCraftVtx.rz,craft.maxR);
						onCraftAdd(cp[0],cp[1],cp[2]);
						if(isSound){
							if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
								craft.CZ - Projector.eyeZ) < Hearable) sndCraftGrnd.play();
						}
					}
					double sx = craft.mdlX[nearCraftVtxNo];
					double sz = -craft.mdlZ[nearCraftVtxNo];
					if(craft.isReverse){
						sx *= -1.0;
						sz *= -1.0;
					}
					// When startSpin returns true, the craft is thrown along the line from the
					// hill center through its own center at craftVel, but never below 10. At
					// craftVel 4 the throw speed is 10.
					if(startSpin(sx,sz)){
						double tx = craft.CX - hill[craftNearHl].CX;
						double ty = craft.CY - hill[craftNearHl].CY;
						double tz = craft.CZ - hill[craftNearHl].CZ;
						double mp = distancePP(tx,ty,tz);
						double v = (craftVel > 10.0 ? craftVel:10.0);
						craftVX = tx / mp * v;
						craftVY = ty / mp * v;
						craftVZ = tz / mp * v;
					}
					// These four assignments make up the accident state shared by every crash
					// branch: control off, fall clock at zero, and the current vertical velocity
					// kept as the start of the fall.
					isCraftCtrl = false;
					craftTime = 0.0;
					craftVY0 = craftVY;
					isAccident = true;
					return;
				}
			}

			// Rocks are checked with a footprint and height test first, then each of the 109 craft
			// edges against each ball element. An edge hits when it passes within 10 of an element
			// center and the foot of the perpendicular lies between its end points.
			for(int i = 0;i < rocks;i++){//Rocks
				if(polyRockCraft[i].contains(craft.CX,craft.CZ) && craft.lowestVtx.ry < rock[i].height[rock[i].type]){

					for(int l = 0;l < craft.Ls;l++){
						craft.lines[l].setLineDirection();
						double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
						double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
						double p0y = craft.lines[l].v[0].ry;
						double p0z = craft.lines[l].v[0].rz;
						double p1x = craft.lines[l].v[1].rx;//Moving back vtx
						double p1y = craft.lines[l].v[1].ry;
						double p1z = craft.lines[l].v[1].rz;
						for(int j = 0;j < rock[i].elems[rock[i].type];j++){
							if(distanceLP(mv,p0x,p0y,p0z,rock[i].elemCX[j],rock[i].elemCY[j],rock[i].elemCZ[j]) < rock[i].elemR){
								// t projects the element center onto the edge line p0 + t·mv,
								// giving the closest point on that line.
								double t = ((rock[i].elemCX[j] - p0x) * mv[0] +
									(rock[i].elemCY[j] - p0y) * mv[1] +
									(rock[i].elemCZ[j] - p0z) * mv[2]) /
									(mv[0] * mv[0] + mv[1] * mv[1] + mv[2] * mv[2]);
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								if(t >= 0.0 && t <= 1.0){
									// isRockBump makes one contact count once. While it is set,
									// further hits on this rock end the step with no effect. It
									// clears when an edge passes near an element but outside its
									// end points.
									if(isRockBump[i]) return;
									else isRockBump[i] = true;
									// Rebound speed is half the current speed plus 1, so even a
									// craft at rest is pushed off: craftVel 20 gives 11 and
									// craftVel 0 gives 1.
									double v = abs(craftVel) / 2.0 + 1.0;

									if(craft.lineBelongTo[l] == craft.WingL){
										// WingL and WingR edges add yaw spin of opposite sign,
										// scaled by speed. Rocks divide by 60 where the other
										// obstacles divide by 160, so at craftVel 60 craftBetaV is
										// about 0.52 here against about 0.20 elsewhere.
										craftBetaV = 30 * Math.PI / 180.0 * craftVel / 60.0;
										isCraftSpinBeta = true;
									}
									else if(craft.lineBelongTo[l] == craft.WingR){
										craftBetaV = -30 * Math.PI / 180.0 * craftVel / 60.0;
										isCraftSpinBeta = true;
									}
									startSpin(px - craft.CX,pz - craft.CZ);
									double mp = distancePP(rock[i].elemCX[j] - px,rock[i].elemCY[j] - py,rock[i].elemCZ[j] - pz);
									double tx = (px - rock[i].elemCX[j]) / mp;
									double ty = (py - rock[i].elemCY[j]) / mp;
									double tz = (pz - rock[i].elemCZ[j]) / mp;//Elem->px,py,pz normal
									// The push distance equals the 10-unit hit radius, along the
									// direction from the element center to the contact point.
									craft.CX += tx * rock[i].elemR;
									craft.CY += ty * rock[i].elemR;
									craft.CZ += tz * rock[i].elemR;//Move craft out of ball surface
									craftVX = tx * v;
									craftVY = ty * v;
									craftVZ = tz * v;
									isCraftCtrl = false;
									craftTime = 0.0;
									craftVY0 = craftVY;
									isAccident = true;

									double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
										px,py,pz,craft.maxR);
									onCraftAdd(cp[0],cp[1],cp[2]);
									if(isSound){
										if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
											craft.CZ - Projector.eyeZ) < Hearable) sndCraftBox.play();
									}
									cut = 1;
									break;
								}
								isRockBump[i] = false;
							}
						}
						// The break above only leaves the element loop; this leaves the whole
						// step.
						if(cut == 1) return;
					}
				}
			}
			for(int i = 0;i < pylons;i++){
				if(!isPylonCut[i]){
					// Skips cut pylons and any pylon more than 80 plus the craft radius away
					// horizontally. 625 is the same height limit the gate tests below use.
					if(distancePP(pylon[i].CX - craft.CX,0.0,pylon[i].CZ - craft.CZ) < Pylon.FootR + craft.maxR &&		craft.lowestVtx.ry < Pylon.height){
						for(int l = 0;l < craft.Ls;l++){
							craft.lines[l].setLineDirection();
							double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
							double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
							double p0y = craft.lines[l].v[0].ry;
							double p0z = craft.lines[l].v[0].rz;
							double p1x = craft.lines[l].v[1].rx;//Moving back vtx
							double p1y = craft.lines[l].v[1].ry;
							double p1z = craft.lines[l].v[1].rz;
							for(int j = 0;j < pylon[i].Fs;j++){
								Face f = pylon[i].faces[j];
								// Where the edge line meets the face plane: t = n·(center − p0) /
								// n·mv.
								double t = (f.nx * (pylon[i].faceCenter[j][0] - p0x) +
									f.ny * (pylon[i].faceCenter[j][1] - p0y) +
									f.nz * (pylon[i].faceCenter[j][2] - p0z)) /
									(f.nx * mv[0] + f.ny * mv[1] + f.nz * mv[2]);
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								// on is not positive when the craft center lies on the side of the
								// face plane its normal points to, and only those faces can be
								// hit. Because the test is written as !(on > 0.0), a NaN also
								// passes.
								double on = (pylon[i].faceCenter[j][0] - craft.CX)
									* f.nx + (pylon[i].faceCenter[j][1] - craft.CY)
									* f.ny + (pylon[i].faceCenter[j][2] - craft.CZ)
									* f.nz;
								if(!(on > 0.0)){
									// The crossing must lie inside the edge's bounding box on all
									// three axes, which puts it on the segment itself.
									if((px - p0x) * (px - p1x) <= 0.0	&& (py - p0y) * (py - p1y) <= 0.0 &&
										(pz - p0z) * (pz - p1z) <= 0.0){
										int[] px0 = new int[f.vn];
										int[] py0 = new int[f.vn];
										int[] pz0 = new int[f.vn];
										for(int k = 0;k < f.vn;k++){
											px0[k] = (int)f.v[k].rx;
											py0[k] = (int)f.v[k].ry;
											pz0[k] = (int)f.v[k].rz;
										}
										// Face vertices are truncated to int for java.awt.Polygon.
										// The Y-Z projection is tried when the X-Y one misses,
										// which covers faces seen edge-on in X-Y.
										Polygon pxy = new Polygon(px0,py0,f.vn);//X-Y surface
										Polygon pyz = new Polygon(py0,pz0,f.vn);//Y-Z surface
										boolean contain = pxy.contains(px,py);
										if(!contain) contain = pyz.contains(py,pz);
										if(contain){
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
											pylonCutY[i] = py;

											// A cut pylon is rebuilt at the crossing height, and
											// its start index and shadow are refreshed before
											// isPylonCut is set. pylonVBeta is the horizontal
											// direction from the craft to the pylon.
											pylon[i] = new Pylon(i,pylonCol(i),isIncline[i],pylon[i].CX,
												pylon[i].CZ,pylonBeta[i],pylonCutY[i]);
											setStartIndex();
											setPylonShadow(i);
											isPylonCut[i] = true;
											pylonVBeta[i] = aCos(pylon[i].CX - craft.CX,
												distancePP(pylon[i].CX - craft.CX,0.0,
												pylon[i].CZ - craft.CZ),
												pylon[i].CZ - craft.CZ);
											plnVY0[i] = 0.0;
											plnTime[i] = 0;
											plnVel[i] = abs(craftVel) / 2.0 + 1.0;
											// The initial ganma rate for the cut pylon is π/45, or
											// 4 degrees.
											plnGanmaV[i] = Math.PI / 45;
											if(isSound){
												if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
													craft.CZ - Projector.eyeZ) < Hearable) sndPylonCut.play();
											}
											// Each cut pylon adds 1000 to addTime, while the gate
											// penalties below subtract from it.
											addTime += 1000;
											cut = 1;
											break;
										}
									}
								}
							}
							if(cut == 1) break;
						}
						if(cut == 1) return;
					}
				}
			}
			// While the craft rests on a building (craftPos 2), walls and roofs are not tested.
			// Instead it drops to craftPos 4 once its lowest vertex leaves that roof's outline.
			// craftOnBldgNo is set together with craftPos 2, so the index is valid there.
			if(craftPos != 2){//Buildings
				for(int b = 0;b < bldgs;b++){
					if(polyBldgCraft[b].contains(craft.CX,craft.CZ) && craft.lowestVtx.ry < bldg[b].height){
						for(int l = 0;l < craft.Ls;l++){
							craft.lines[l].setLineDirection();
							double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
							double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
							double p0y = craft.lines[l].v[0].ry;
							double p0z = craft.lines[l].v[0].rz;
							double p1x = craft.lines[l].v[1].rx;//Moving back vtx
							double p1y = craft.lines[l].v[1].ry;
							double p1z = craft.lines[l].v[1].rz;
							// Each building has five faces: index 4 is the roof and the rest are
							// walls. A roof hit only needs the crossing to lie in the edge's Y
							// range and inside the roof outline.
							for(int j = 0;j < bldg[b].mFs;j++){
								Face f = bldg[b].mFaces[j];
								double t = (f.nx * (bldg[b].mFaceCenter[j][0] - p0x) +
									f.ny * (bldg[b].mFaceCenter[j][1] - p0y) + f.nz *
									(bldg[b].mFaceCenter[j][2] - p0z)) /
									(f.nx * mv[0] + f.ny * mv[1] + f.nz * mv[2]);//Line parameter at the face plane
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								double on = (bldg[b].mFaceCenter[j][0] - craft.CX) * f.nx +
									(bldg[b].mFaceCenter[j][1] - craft.CY) * f.ny +
									(bldg[b].mFaceCenter[j][2] - craft.CZ) * f.nz;
								if(!(on > 0.0)){
									if(j == bldg[b].mFs - 1){//Top face
										if((py - p0y) * (py - p1y) <= 0.0 && polyBldg[b].contains(px,pz)){
											double v = abs(craftVel) / 2.0 + 1.0;

											if(craft.lineBelongTo[l] == craft.WingL){
												craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											else if(craft.lineBelongTo[l] == craft.WingR){
												craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											else if(craft.lineBelongTo[l] == craft.Wheels ||
												craft.lineBelongTo[l] == craft.Legs){
												craft.alpha = 0.0;
												craft.ganma = 0.0;
												craft.Posture();
												craft.CY -= (craft.lowestVtx.ry - bldg[b].height);//Craft sinks on bldg
												craft.vtxPos();
												if(craftPos != 2){//When craft is first on the bldg
													craftPos = 2;
													craftOnBldgNo = b;
													isCraftDust = true;
													craftDustCount = 0;
													craftDustBlur = 0.4;
													// Dust starts a quarter of the speed behind vertices
													// 68 and 80 along the heading: vecX 1 and craftVel
													// 40 put it 10 units back.
													double dx = craft.vecX * craftVel / 4.0;
													double dz = craft.vecZ * craftVel / 4.0;
													craftDustLX[0] = craft.vertices[68].rx - dx;
													craftDustLY[0] = craft.vertices[68].ry;
													craftDustLZ[0] = craft.vertices[68].rz - dz;
													craftDustRX[0] = craft.vertices[80].rx - dx;
													craftDustRY[0] = craft.vertices[80].ry;
													craftDustRZ[0] = craft.vertices[80].rz - dz;
												}
												return;
											}
											// Any other edge group hitting the roof is a crash.
											startSpin(px - craft.CX,pz - craft.CZ);
											craftOnBldgNo = b;

											isAccident = true;
											isCraftCtrl = false;
											craftVY0 = craftVY;
											craftTime = 0.0;
											onBldgAdd(px,py,pz);
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
											if(isSound){
												if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
													craft.CZ - Projector.eyeZ) < Hearable) sndCraftBox.play();
											}
											cut = 1;
											break;
										}
									}
									else if((px - p0x) * (px - p1x) <= 0.0 &&
										(pz - p0z) * (pz - p1z) <= 0.0){
										int[] px0 = new int[f.vn];
										int[] py0 = new int[f.vn];
										int[] pz0 = new int[f.vn];
										for(int k = 0;k < f.vn;k++){
											px0[k] = (int)f.v[k].rx;
											py0[k] = (int)f.v[k].ry;
											pz0[k] = (int)f.v[k].rz;
										}
										Polygon pxy = new Polygon(px0,py0,f.vn);//X-Y surface
										Polygon pyz = new Polygon(py0,pz0,f.vn);//Y-Z surface
										boolean contain = pxy.contains(px,py);
										if(!contain) contain = pyz.contains(py,pz);
										if(contain){
											double v = abs(craftVel) / 2.0 + 1.0;

											if(craft.lineBelongTo[l] == craft.WingL){
												craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											else if(craft.lineBelongTo[l] == craft.WingR){
												craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											startSpin(px - craft.CX,pz - craft.CZ);
											// Pushes the craft out along the wall normal in steps
											// of v until its center leaves the footprint or its
											// lowest vertex clears the roof. vtxPos runs on each
											// pass so that lowestVtx stays current for the test.
											while(polyBldgCraft[b].contains(craft.CX,
												craft.CZ) && craft.lowestVtx.ry < bldg[b].height){//Move craft outside buildings
												craft.CX += v * f.nx;
												craft.CY += v * f.ny;
												craft.CZ += v * f.nz;
												craft.vtxPos();
											}
											isCraftCtrl = false;
											craftVY0 = craftVY;
											craftTime = 0.0;

											isAccident = true;
											onBldgAdd(px,py,pz);
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
											if(isSound){
												if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
													craft.CZ - Projector.eyeZ) < Hearable) sndCraftBox.play();
											}
											cut = 1;
											break;
										}
									}
								}
							}
						}
						if(cut == 1) return;
					}
				}
			}
			else{
				if(!polyBldg[craftOnBldgNo].contains(craft.lowestVtx.rx,craft.lowestVtx.rz)){
					craftPos = 4;
					craftOnBldgNo = -1;
				}
			}
			// The box follows the same scheme as buildings but with six faces, index 4 being the
			// top. craftPos 3 marks resting on the box.
			if(craftPos != 3){//Box
				if(polyBoxCraft.contains(craft.CX,craft.CZ) && craft.lowestVtx.ry < box.boxH){
					for(int l = 0;l < craft.Ls;l++){
						craft.lines[l].setLineDirection();
						double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
						double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
						double p0y = craft.lines[l].v[0].ry;
						double p0z = craft.lines[l].v[0].rz;
						double p1x = craft.lines[l].v[1].rx;//Moving back vtx
						double p1y = craft.lines[l].v[1].ry;
						double p1z = craft.lines[l].v[1].rz;
						for(int j = 0;j < 6;j++){
							Face f = box.mFaces[j];
							double on = (box.mFaceCenter[j][0] - craft.CX) * f.nx +
								(box.mFaceCenter[j][1] - craft.CY) * f.ny +
								(box.mFaceCenter[j][2] - craft.CZ) * f.nz;
							if(!(on > 0.0)){
								double t = (f.nx * (box.mFaceCenter[j][0] - p0x) +
									f.ny * (box.mFaceCenter[j][1] - p0y) + f.nz *
									(box.mFaceCenter[j][2] - p0z)) /
									(f.nx * mv[0] + f.ny * mv[1] + f.nz * mv[2]);//Line parameter at the face plane
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								if(j == 4){//Top face
									if((py - p0y) * (py - p1y) <= 0.0 && polyBox.contains(px,pz)){
										double v = abs(craftVel) / 2.0 + 1.0;

										if(craft.lineBelongTo[l] == craft.WingL){
											// Hits on the box top spin the craft twice as fast as
											// wall hits, using a 60-degree scale against 30.
											craftBetaV = 60 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										else if(craft.lineBelongTo[l] == craft.WingR){
											craftBetaV = -60 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										else if(craft.lineBelongTo[l] == craft.Wheels ||
											craft.lineBelongTo[l] == craft.Legs){
											craft.alpha = 0.0;
											craft.ganma = 0.0;
											craft.Posture();
											craft.CY -= (craft.lowestVtx.ry - box.boxH);//Craft sinks on box
											craft.vtxPos();
											if(craftPos != 3){//When craft is first on the box
												craftPos = 3;
												isCraftDust = true;
												craftDustCount = 0;
												craftDustBlur = 0.4;
												double dx = craft.vecX * craftVel / 4.0;
												double dz = craft.vecZ * craftVel / 4.0;
												craftDustLX[0] = craft.vertices[68].rx - dx;
												craftDustLY[0] = craft.vertices[68].ry;
												craftDustLZ[0] = craft.vertices[68].rz - dz;
												craftDustRX[0] = craft.vertices[80].rx - dx;
												craftDustRY[0] = craft.vertices[80].ry;
												craftDustRZ[0] = craft.vertices[80].rz - dz;
											}
											return;
										}
										startSpin(px - craft.CX,pz - craft.CZ);
										isAccident = true;
										craftVY0 = craftVY;
										craftTime = 0.0;
										isCraftCtrl = false;
										// As on hills, top crashes add sparks only when the lowest
										// vertex changes.
										if(craft.lowestVtxNo != preCraftLowestVtxNo){//The craftlowestVtx ground touch
											preCraftLowestVtxNo = craft.lowestVtxNo;
											onBoxAdd(px,py,pz);
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
										}
										if(isSound){
											if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
												craft.CZ - Projector.eyeZ) < Hearable) sndCraftBox.play();
										}
										cut = 1;
										break;
									}
								}
								else if((px - p0x) * (px - p1x) <= 0.0 &&
									(pz - p0z) * (pz - p1z) <= 0.0){
									int[] px0 = new int[f.vn];
									int[] py0 = new int[f.vn];
									int[] pz0 = new int[f.vn];
									for(int k = 0;k < f.vn;k++){
										px0[k] = (int)f.v[k].rx;
										py0[k] = (int)f.v[k].ry;
										pz0[k] = (int)f.v[k].rz;
									}
									Polygon pxy = new Polygon(px0,py0,f.vn);//X-Y surface
									Polygon pyz = new Polygon(py0,pz0,f.vn);//Y-Z surface
									boolean contain = pxy.contains(px,py);
									if(!contain) contain = pyz.contains(py,pz);
									if(contain){
										double v = abs(craftVel) / 2.0 + 1.0;

										if(craft.lineBelongTo[l] == craft.WingL){
											craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										else if(craft.lineBelongTo[l] == craft.WingR){
											craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										startSpin(px - craft.CX,pz - craft.CZ);
										while(polyBoxCraft.contains(craft.CX,
											craft.CZ) && craft.lowestVtx.ry < box.boxH){
											craft.CX += v * f.nx;//Move craft outside the box
											craft.CY += v * f.ny;
											craft.CZ += v * f.nz;
											craft.vtxPos();
										}
										isAccident = true;
										craftVY0 = craftVY;
										craftTime = 0.0;
										isCraftCtrl = false;
										onBoxAdd(px,py,pz);
										double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
											px,py,pz,craft.maxR);
										onCraftAdd(cp[0],cp[1],cp[2]);
										if(isSound){
											if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
												craft.CZ - Projector.eyeZ) < Hearable) sndCraftBox.play();
										}
										cut = 1;
										break;
									}
								}
							}
						}
					}
					if(cut == 1) return;
				}
			}
			else{
				// Leaving the outline of the box top frees the craft again (craftPos 4).
				if(!polyBox.contains(craft.lowestVtx.rx,craft.lowestVtx.rz))
					craftPos = 4;
			}
			if(cut == 1) break;
			// The ship test first checks a sphere of 520 plus the craft radius around the ship
			// center, then each edge against the 9 ship elements, each with its own radius. The
			// segment test here is strict, unlike the one for rocks.
			if(distancePP(ship.CX - craft.CX,ship.CY - craft.CY,ship.CZ - craft.CZ) < 520 + craft.maxR){
				for(int l = 0;l < craft.Ls;l++){
					craft.lines[l].setLineDirection();
					double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
					double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
					double p0y = craft.lines[l].v[0].ry;
					double p0z = craft.lines[l].v[0].rz;
					double p1x = craft.lines[l].v[1].rx;//Moving back vtx
					double p1y = craft.lines[l].v[1].ry;
					double p1z = craft.lines[l].v[1].rz;
					for(int i = 0;i < 9;i++){
						if(distanceLP(mv,p0x,p0y,p0z,
							ship.elemCX[i],ship.elemCY[i],ship.elemCZ[i]) < ship.elemR[i]){
							double t = ((ship.elemCX[i] - p0x) * mv[0] +
								(ship.elemCY[i] - p0y) * mv[1] +
								(ship.elemCZ[i] - p0z) * mv[2]) /
								(mv[0] * mv[0] + mv[1] * mv[1] + mv[2] * mv[2]);
							double px = mv[0] * t + p0x;
							double py = mv[1] * t + p0y;
							double pz = mv[2] * t + p0z;
							if((px - p0x) * (px - p1x) < 0){//Craft collides
								double v = abs(craftVel) / 2.0 + 1.0;
								if(craft.lineBelongTo[l] == craft.WingL){
									craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
									isCraftSpinBeta = true;
								}
								else if(craft.lineBelongTo[l] == craft.WingR){
									craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
									isCraftSpinBeta = true;
								}
								startSpin(px - craft.CX,pz - craft.CZ);
								double mp = distancePP(ship.elemCX[i] - px,ship.elemCY[i] - py,ship.elemCZ[i] - pz);
								double tx = (px - ship.elemCX[i]) / mp;
								double ty = (py - ship.elemCY[i]) / mp;
								double tz = (pz - ship.elemCZ[i]) / mp;//Elem->px,py,pz normal
								// Craft and ship are each moved elemR in opposite directions, so
								// the gap between them grows by twice elemR.
								craft.CX += tx * ship.elemR[i];
								craft.CY += ty * ship.elemR[i];
								craft.CZ += tz * ship.elemR[i];//Move craft out of ball surface
								craft.vtxPos();
								ship.CX -= tx * ship.elemR[i];
								ship.CY -= ty * ship.elemR[i];
								ship.CZ -= tz * ship.elemR[i];//Shift to opposite direction
								ship.vtxPos();
								craftVX = tx * v;
								craftVY = ty * v;
								craftVZ = tz * v;
								isCraftCtrl = false;
								craftVY0 = craftVY;
								craftTime = 0.0;
								isAccident = true;

								// Setting isShipAlive to false and shipTime to 0 starts the ship's
								// fall from shipVY.
								isShipAlive = false;
								shipVY0 = shipVY;
								shipTime = 0;
								double[] cp = getExplMdlPos(ship.xyFace,ship.yzFace,ship.zxFace,
									px,py,pz,520.0);
								onShipAdd(cp[0],cp[1],cp[2]);
								// Spin rates come from the contact point in ship model
								// coordinates. Each axis gains the distance in the other two axes
								// times v, divided by 1000 for roll and 4000 for pitch and yaw,
								// then clamped to ±π/6. cp = (0, 300, 400) with v 11 gives 5.5 for
								// roll, clamped to about 0.52. The sign follows the product of
								// those two coordinates.
								if(cp[1] * cp[2] > 0.0){
									shipAlphaV +=
										distancePP(0.0,cp[1],cp[2]) * v / 1000.0;//Long axis(Roll)
									if(shipAlphaV > Math.PI / 6.0)
										shipAlphaV = Math.PI / 6.0;
								}
								else{
									shipAlphaV -=
										distancePP(0.0,cp[1],cp[2]) * v / 1000.0;//Long axis(Roll)
									if(shipAlphaV < -Math.PI / 6.0)
										shipAlphaV = -Math.PI / 6.0;
								}
								if(cp[0] * cp[2] > 0.0){
									shipBetaV +=
										distancePP(cp[0],0.0,cp[2]) * v / 4000.0;//Pitching
									if(shipBetaV > Math.PI / 6)
										shipBetaV = Math.PI / 6;
								}
								else{
									shipBetaV -=
										distancePP(cp[0],0.0,cp[2]) * v / 4000.0;//Pitching
									if(shipBetaV < -Math.PI / 6)
										shipBetaV = -Math.PI / 6;
								}
								if(cp[0] * cp[1] > 0.0){
									shipGanmaV -=
										distancePP(cp[0],cp[1],0.0) * v / 4000.0;//Latitude
									if(shipGanmaV < -Math.PI / 6)
										shipGanmaV = -Math.PI / 6;
								}
								else{
									shipGanmaV +=
										distancePP(cp[0],cp[1],0.0) * v / 4000.0;//Latitude
									if(shipGanmaV > Math.PI / 6)
										shipGanmaV = Math.PI / 6;
								}
								setShipEnergy();
								double[] cp1 = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
									px,py,pz,craft.maxR);
								onCraftAdd(cp1[0],cp1[1],cp1[2]);
								if(isSound){
									if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
										craft.CZ - Projector.eyeZ) < Hearable) sndCraftShip.play();
								}
								return;
							}
						}
					}
				}
			}
		}
		// The smoke screen starts once, until cleared, when speed exceeds 40 while the craft is
		// free. Landing on a hill sets isSSStop.
		if(craftVel > 40.0 && craftPos == 4 && !isSmokeScreen){
			isSmokeScreen = true;
			isSSStop = false;
			onCrSSTimes = 0;
		}
		// Gates count only while the craft center is below 625. Each branch fires when the craft
		// is within craftVel of the gate line and heading the matching way, so with craftVel zero
		// or negative no gate can fire.
		if(craft.CY  < Pylon.height){
			if(craft.beta > Math.PI / 2.0 && craft.beta < 3.0 * Math.PI / 2){//Back to front; pylons0-6
				if(abs(pylon[0].CX - craft.CX) < craftVel){//pylon0,1
					if(craft.CZ > pylon[0].CZ &&
						craft.CZ < pylon[1].CZ){
						// passCount runs from 0 to 19 with nine gates per lap. Gate 0/1 is
						// therefore met at 0, 9 and 18, and 19 is the finish.
						if(passCount == 0 || passCount == 9 || passCount == 18){
							passCount++;
							// Gate pylons are rebuilt after passCount changes, so pylonCol is
							// called again. Cut pylons keep their cut height.
							if(isPylonCut[0])
								pylon[0] = new Pylon(0,pylonCol(0),isIncline[0],pylon[0].CX,pylon[0].CZ,
									pylonBeta[0],pylonCutY[0]);
							else
								pylon[0] = new Pylon(0,pylonCol(0),isIncline[0],pylon[0].CX,
									pylon[0].CZ,pylonBeta[0]);
							if(isPylonCut[1])
								pylon[1] = new Pylon(1,pylonCol(1),isIncline[1],pylon[1].CX,
									pylon[1].CZ,pylonBeta[1],pylonCutY[1]);
							else
								pylon[1] = new Pylon(1,pylonCol(1),isIncline[1],pylon[1].CX,
									pylon[1].CZ,pylonBeta[1]);
							pylon[2] = new Pylon(2,pylonCol(2),isIncline[2],pylon[2].CX,
								pylon[2].CZ,pylonBeta[2]);
							// The timer starts on the first gate. The finish records the end time
							// and plays no counter sound.
							if(passCount == 1) gameStartTime=System.currentTimeMillis();//Initialize
							if(passCount == 19){
								gameFinishTime=System.currentTimeMillis();
								isGoal = true;
							}
							else if(isSound) sndCounter.play();
						}
					}
				}
				else{//Over pylon2
					if(abs(pylon[2].CX - craft.CX) < craftVel){//pylon2,3
						if(craft.CZ < pylon[2].CZ){
							if(passCount == 1 || passCount == 10){
								passCount++;
								if(isSound) sndCounter.play();
								if(isPylonCut[2])
									pylon[2] = new Pylon(2,pylonCol(2),isIncline[2],pylon[2].CX,
										pylon[2].CZ,pylonBeta[2],pylonCutY[2]);
								else
									pylon[2] = new Pylon(2,pylonCol(2),isIncline[2],pylon[2].CX,
										pylon[2].CZ,pylonBeta[2]);
								pylon[3] = new Pylon(3,pylonCol(3),isIncline[3],pylon[3].CX,
									pylon[3].CZ,pylonBeta[3]);
								// Gates 2/3, 3/4 and 4 take 1000 off addTime when alpha goes
								// beyond π/4 in the direction tested for that gate.
								if(craft.alpha < -Math.PI / 4.0) addTime -= 1000;
							}
						}
					}
					else{//Over pylon3
						if(abs(pylon[3].CX - craft.CX) < craftVel){//pylon3,4
							if(craft.CZ > pylon[3].CZ){
								if(passCount == 2 || passCount == 11){
									passCount++;
									if(isSound) sndCounter.play();
									if(isPylonCut[3])
										pylon[3] = new Pylon(3,pylonCol(3),isIncline[3],pylon[3].CX,
											pylon[3].CZ,pylonBeta[3],pylonCutY[3]);
									else
										pylon[3] = new Pylon(3,pylonCol(3),isIncline[3],pylon[3].CX,
											pylon[3].CZ,pylonBeta[3]);
									pylon[4] = new Pylon(4,pylonCol(4),isIncline[4],pylon[4].CX,
										pylon[4].CZ,pylonBeta[4]);
									if(craft.alpha > Math.PI / 4.0) addTime -= 1000;
								}
							}
						}
						else{//Through pylon4
							if(abs(pylon[4].CX - craft.CX) < craftVel){//pylon4,5,6
								if(craft.CZ < pylon[4].CZ){
									if(passCount == 3 || passCount == 12){
										passCount++;
										if(isSound) sndCounter.play();
										if(isPylonCut[4])
											pylon[4] = new Pylon(4,pylonCol(4),isIncline[4],pylon[4].CX,
												pylon[4].CZ,pylonBeta[4],pylonCutY[4]);
										else
											pylon[4] = new Pylon(4,pylonCol(4),isIncline[4],pylon[4].CX,
												pylon[4].CZ,pylonBeta[4]);
										pylon[5] = new Pylon(5,pylonCol(5),isIncline[5],pylon[5].CX,
											pylon[5].CZ,pylonBeta[5]);
										pylon[6] = new Pylon(6,pylonCol(6),isIncline[6],pylon[6].CX,
											pylon[6].CZ,pylonBeta[6]);
										if(craft.alpha < -Math.PI / 4.0) addTime -= 1000;
									}
								}
							}
							else{//Through pylon6
								if(abs((pylon[5].CX + pylon[6].CX) / 2.0 - craft.CX) < craftVel){//pylon5,6
									if(craft.CZ > pylon[5].CZ &&
										craft.CZ < pylon[6].CZ){
										if(passCount == 4 || passCount == 13){
											passCount++;
											if(isSound) sndCounter.play();
											int p0 = 5;
											int p1 = 6;
											int p2 = 7;
											int p3 = 8;
											if(isPylonCut[p0])
												pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
													pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
											else
												pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
													pylon[p0].CZ,pylonBeta[p0]);
											if(isPylonCut[p1])
												pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
													pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
											else
												pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
													pylon[p1].CZ,pylonBeta[p1]);
											pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
												pylon[p2].CZ,pylonBeta[p2]);
											pylon[p3] = new Pylon(p3,pylonCol(p3),isIncline[p3],pylon[p3].CX,
												pylon[p3].CZ,pylonBeta[p3]);
										}
									}
								}
							}
						}
					}
				}
			}
			if(craft.beta < Math.PI / 2.0 || craft.beta > 3 * Math.PI / 2){//Front to back; pylons7-13
				if(abs(pylon[7].CX - craft.CX) < craftVel){//pylon7,8
					if(craft.CZ > pylon[7].CZ &&
						craft.CZ < pylon[8].CZ){
						if(passCount == 5 || passCount == 14){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 7;
							int p1 = 8;
							int p2 = 9;
							int p3 = 10;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							if(isPylonCut[p1])
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
							else
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
							pylon[p3] = new Pylon(p3,pylonCol(p3),isIncline[p3],pylon[p3].CX,
								pylon[p3].CZ,pylonBeta[p3]);
							// Gates 7 to 12 apply this penalty when |alpha| exceeds π/4 in either
							// direction.
							if(abs(craft.alpha) > Math.PI / 4.0) addTime -= 2000;//2s penalty
						}
					}
				}
				if(abs(pylon[9].CX - craft.CX) < craftVel){//pylon9,10
					if(craft.CZ > pylon[9].CZ &&
						craft.CZ < pylon[10].CZ){
						if(passCount == 6 || passCount == 15){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 9;
							int p1 = 10;
							int p2 = 11;
							int p3 = 12;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							if(isPylonCut[p1])
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
							else
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
							pylon[p3] = new Pylon(p3,pylonCol(p3),isIncline[p3],pylon[p3].CX,
								pylon[p3].CZ,pylonBeta[p3]);
							if(abs(craft.alpha) > Math.PI / 4.0) addTime -= 2000;//2s penalty
						}
					}
				}
				if(abs(pylon[11].CX - craft.CX) < craftVel){//pylon11,12
					if(craft.CZ > pylon[11].CZ &&
						craft.CZ < pylon[12].CZ){
						if(passCount == 7 || passCount == 16){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 11;
							int p1 = 12;
							int p2 = 13;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							if(isPylonCut[p1])
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
							else
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
							if(abs(craft.alpha) > Math.PI / 4.0) addTime -= 2000;//2s penalty
						}
					}
				}
			}
			if(craft.beta > 0.0 && craft.beta < Math.PI){//Right to left; pylon13
				if(abs(pylon[13].CZ - craft.CZ) < craftVel){//pylon13,0,1
					if(craft.CX > pylon[13].CX){
						if(passCount == 8 || passCount == 17){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 13;
							int p1 = 0;
							int p2 = 1;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
								pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
						}
					}
				}
			}
		}
		// Three seconds after the finish, unless gameStatus is 2, the course resets for another
		// run: counters, penalty flags, cut flags and the arrow index. Only pylons 0 and 1 are
		// rebuilt here; the others are rebuilt as their gates are passed.
		if(passCount == 19 && gameStatus != GameBegun){//Goal
			if(System.currentTimeMillis() - gameFinishTime > 3000){//Wait for 3s
				passCount = 0;
				isRedTime14 = false;
				isRedTime5 = false;
				addTime = 0;
				for(int i = 0;i < pylons;i++){//Clear cut pylons
					isPylonCut[i] = false;
				}
				pylon[0] = new Pylon(0,pylonCol(0),isIncline[0],pylon[0].CX,pylon[0].CZ,pylonBeta[0]);
				pylon[1] = new Pylon(1,pylonCol(1),isIncline[1],pylon[1].CX,pylon[1].CZ,pylonBeta[1]);
				arCubeP = 0;
			}
		}

		// Flying upside down (|ganma| beyond π/2) takes 10000 off the score once per lap, checked
		// at passCount 5 and 14.
		if(abs(craft.ganma) > Math.PI / 2){
			if(passCount == 5){
				if(!isRedTime5){
					isRedTime5 = true;
					addTime -= 10000;
				}
			}
			else if(passCount == 14){
				if(!isRedTime14){
					isRedTime14 = true;
					addTime -= 10000;
				}
			}
		}
		// The 36 visible cubes show a window of the path arrays starting at cStartP, moved at most
		// one index per call so the trail slides. Before passCount 18 the window wraps after index
		// 125. At 18 it is clamped to cubeX.length − Cubes so the last window stays in bounds; with
		// CubePoints (137) entries that is 101.
		if(passCount < 19){
			if(passCount == 0){
				// CubeStartP and ArCubePoint are indexed by passCount and need entries 0 to 18.
				if(cStartP < CubeStartP[passCount]) cStartP++;
			}
			else if(passCount == 2 || passCount == 11){//Forward move
				// On passCount 2 and 11, the start moves while its cube has a larger X than the
				// cube at CubeStartP[1].
				if(cubeX[cStartP] > cubeX[CubeStartP[1]]) cStartP++;
				if(cStartP > 125) cStartP = 0;
			}
			else if(passCount == 18){//Stop on reaching goal
				if(cStartP < CubeStartP[passCount]) cStartP++;
				if(cStartP > cubeX.length - Cubes) cStartP = cubeX.length - Cubes;
			}
			else{
				if(cStartP < CubeStartP[passCount - 1]) cStartP++;
				else{
					// This keeps the next checkpoint plus 8 inside the window. With
					// CubeStartP[passCount] at 50, cStartP advances until it reaches 22.
					if(CubeStartP[passCount] + 8 > cStartP + Cubes) cStartP++;
				}
			}
			int sp = cStartP;
			for(int i = 0;i < Cubes;i++){
				cube[i].CX = cubeX[sp];
				cube[i].CY = cubeY[sp];
				cube[i].CZ = cubeZ[sp];
				cube[i].beta = cubeBeta[sp];
				cube[i].ganma = cubeGanma[sp];
				cube[i].vtxPos();
				sp++;
				if(passCount < 18 && sp > 125) sp = 0;//Wrap around before the goal
			}
			// The arrow rides 20 above the path cube at arCubeP, with ganma tilted a further π/18
			// (10 degrees). It steps one index per call toward ArCubePoint[passCount].
			arrow.CX = cubeX[arCubeP];
			arrow.CY = cubeY[arCubeP] + 20;
			arrow.CZ = cubeZ[arCubeP];
			arrow.beta = cubeBeta[arCubeP];
			arrow.ganma = cubeGanma[arCubeP] + Math.PI / 18;
			arrow.vtxPos();
			if(arCubeP != ArCubePoint[passCount]){//Wrap at 137
				arCubeP++;
				if(arCubeP == CubePoints) arCubeP = 0;
				// On passCount 9 the arrow wraps at 126, the same 0..125 range the cube window
				// uses.
				if(passCount == 9 && arCubeP == 126) arCubeP = 0;
			}
		}
	}
	
	private boolean startSpin(double inclDir, double elevDir){
		boolean isSpinStarted = false;
		
		// Acts only when neither alpha nor gamma spin is running, so a spin already in progress is
		// not restarted. Whenever this block runs, craftVel is zeroed and isCraftSpinning set,
		// even if both roll counters are at 2 or more and the method returns false.
		if(!isCraftSpinAlpha && !isCraftSpinGanma){
  	  if(craftTransRoll < 2){
  	    // Spin rate grows with speed and beta rate, with a floor of 20 degrees. For example
  	    // craftVel 32 and craftBetaV 0 give 0.2 rad, which is raised to 0.349; craftVel 320 gives
  	    // 2 rad.
  	    double craftAlphaVD = abs(craftVel) / 160
  	      + craftBetaV * elevDir / craft.mdlZ[craft.rightVtx] * (Math.PI/6);
  	    if(craftAlphaVD < 20*Math.PI/180)  craftAlphaVD = 20*Math.PI/180;
  	    // An elevDir of exactly 0 takes the negative rate.
  	    craftAlphaV = (elevDir > 0) ? craftAlphaVD : -craftAlphaVD;
  		  craftTransRoll = 1;
  		  isCraftSpinAlpha = true;
  		  isSpinStarted = true;
  	  }
  	  
  	  if(craftLongiRoll < 2){
  	    double craftGanmaVD = abs(craftVel) / 160
  	      + abs(craftBetaV * inclDir) / -craft.mdlX[craft.tailVtx] * (Math.PI/6);
  	    if(craftGanmaVD < 20*Math.PI/180)  craftGanmaVD = 20*Math.PI/180;
  	    craftGanmaV = (inclDir > 0) ? craftGanmaVD : -craftGanmaVD;
				craftLongiRoll = 1;
				isCraftSpinGanma = true;
				isSpinStarted = true;
  	  }
  	  
  		// craftPhiV must be read from craftVel before the next lines zero it; for example craftVel
  		// 160 gives 20 degrees, about 0.349 rad/step.
  		craftPhiV = 20*Math.PI/180 * craftVel / 160;
			craftPhiDir = craft.beta;
			isCraftSpinning = true;
			craftVel = 0;
		}
		  	
    return isSpinStarted;
	}
	
	private void moveCar(int C){
	  int nearC = 0;
    
    car[C].carProxyVtxPos();
    car[C].CY -= car[C].lowestCarProxyVtxY;
    
    //****** collision between cars ******//
    int[] nearCar = new int[Cars];
	  for(int c = 0; c < Cars; c++){
	    if(c != C){
	      double distBetweenCar = distancePP(car[C].CX - car[c].CX, car[C].CY - car[c].CY, car[C].CZ - car[c].CZ);
	      // Broad phase: only cars whose centres are closer than twice the bounding radius reach
	      // the face tests.
	      if(distBetweenCar < Car.maxR*2){
	        nearCar[nearC] = c;
	        nearC++;
        }//if(distBetweenCar < Car.maxR*2){
      }/////if(c != C){
	  }//for(int c = 0; c < Cars; c++){
	  for(int c = 0; c < nearC; c++){
	    int nC = nearCar[c];
	    
	    //12 proxy faces of a car, 18 elements of a car
	    for(int F = 0; F < 12; F++){
  	    // The normal is recomputed per face because the car has moved since it was last set.
  	    car[C].proxyFaces[F].setFaceNormal();
  	    double[] Pb = car[C].proxyFaces[F].getFaceCenter();
  	    for(int E = 0; E < carElems; E++){
  	      double dE = (car[nC].carElemCX[E] - Pb[0]) * car[C].proxyFaces[F].nx
  	        + (car[nC].carElemCY[E] - Pb[1]) * car[C].proxyFaces[F].ny
  	        + (car[nC].carElemCZ[E] - Pb[2]) * car[C].proxyFaces[F].nz;
  	      // Only elements on the outer side of the face, along its normal, are tested.
  	      if(dE > 0){
            double distHPE = distanceHP(car[C].proxyFaces[F].nx, car[C].proxyFaces[F].ny, car[C].proxyFaces[F].nz, 
              Pb, car[nC].carElemCX[E], car[nC].carElemCY[E], car[nC].carElemCZ[E]);
            if(distHPE < Car.carElemR[E]){
  		        // The projection onto the face plane uses dE as a distance, which holds only for a
  		        // unit-length normal.
  		        double ElemOnFCX = car[nC].carElemCX[E] - car[C].proxyFaces[F].nx * dE; 
  		        double ElemOnFCY = car[nC].carElemCY[E] - car[C].proxyFaces[F].ny * dE; 
  		        double ElemOnFCZ = car[nC].carElemCZ[E] - car[C].proxyFaces[F].nz * dE; 
    	        int[] fVX = new int[car[C].proxyFaces[F].vn];
    	        int[] fVY = new int[car[C].proxyFaces[F].vn];
    	        int[] fVZ = new int[car[C].proxyFaces[F].vn];
              for(int V = 0; V < car[C].proxyFaces[F].vn; V++){
                fVX[V] = (int)car[C].proxyFaces[F].v[V].rx;
                fVY[V] = (int)car[C].proxyFaces[F].v[V].ry;
                fVZ[V] = (int)car[C].proxyFaces[F].v[V].rz;
              }
              Polygon polyXY = new Polygon(fVX, fVY, car[C].proxyFaces[F].vn);
              Polygon polyYZ = new Polygon(fVY, fVZ, car[C].proxyFaces[F].vn);
              Polygon polyZX = new Polygon(fVZ, fVX, car[C].proxyFaces[F].vn);
              // Vertex coordinates are truncated to int for java.awt.Polygon. A point counts as on
              // the face when two of its three axis-plane projections contain it.
              if((polyXY.contains(ElemOnFCX, ElemOnFCY) && polyYZ.contains(ElemOnFCY, ElemOnFCZ))
              || (polyYZ.contains(ElemOnFCY, ElemOnFCZ) && polyZX.contains(ElemOnFCZ, ElemOnFCX))
              || (polyZX.contains(ElemOnFCZ, ElemOnFCX) && polyXY.contains(ElemOnFCX, ElemOnFCY))){
                double diffCX = car[C].CX - car[nC].CX;
                double diffCY = car[C].CY - car[nC].CY;
                double diffCZ = car[C].CZ - car[nC].CZ;
                // Pushes the two cars apart by one normal length each; vtxPos refreshes car C's
                // vertices only.
                car[C].CX -= car[C].proxyFaces[F].nx;
                car[C].CY -= car[C].proxyFaces[F].ny;
                car[C].CZ -= car[C].proxyFaces[F].nz;
                car[C].vtxPos();
                car[nC].CX += car[C].proxyFaces[F].nx;
                car[nC].CY += car[C].proxyFaces[F].ny;
                car[nC].CZ += car[C].proxyFaces[F].nz;
                if(isSound && distancePP(car[nC].CX-Projector.eyeX, car[nC].CY-Projector.eyeY, car[nC].CZ-Projector.eyeZ) < Hearable){
            			car_slip.play();
              	car_car.play();
                }
              }
  		      }//if(distHPE < Car.carElemR[E]){
  		    }//if(dE > 0){ 
  		  }//for(int E = 0; E < 18; E++)
	    }//for(int F = 0; F < 12; F++){
    }//for(int c = 0; c < nearC; c++){

    //*** carElement to craft touch ***//
    if(distancePP(craft.CX - car[C].CX, craft.CY - car[C].CY, craft.CZ - car[C].CZ) < Car.maxR + craft.maxR){
    	for(int L = 0; L < craft.Ls; L++){
    		craft.lines[L].setLineDirection();
    		double[] v1 = {
    				craft.lines[L].v[0].rx, craft.lines[L].v[0].ry, craft.lines[L].v[0].rz
   			};
    		double[] v2 = {
    				craft.lines[L].v[1].rx, craft.lines[L].v[1].ry, craft.lines[L].v[1].rz
    		};
    		double[] lineDir = {
    				craft.lines[L].dx, craft.lines[L].dy, craft.lines[L].dz
    		};
    		
		    for(int E = 0; E < carElems; E++){
		      if(distanceLP(lineDir, v1[0], v1[1], v1[2], car[C].carElemCX[E], car[C].carElemCY[E], car[C].carElemCZ[E]) < 10){
		        // The parameter of the perpendicular foot is divided by the squared direction
		        // length, so lineDir need not be unit length.
		        double eOnLt = ((car[C].carElemCX[E] - v1[0]) * lineDir[0]
		        		+ (car[C].carElemCY[E] - v1[1]) * lineDir[1]
		        		+ (car[C].carElemCZ[E] - v1[2]) * lineDir[2])
		        		/ (lineDir[0]*lineDir[0] + lineDir[1]*lineDir[1] + lineDir[2]*lineDir[2]);
    			  double eOnLtCX = lineDir[0] * eOnLt + v1[0];
    			  double eOnLtCY = lineDir[1] * eOnLt + v1[1];
    			  double eOnLtCZ = lineDir[2] * eOnLt + v1[2];
    			  
    			  //the foot of the perpendicular lies between the line ends
    			  if(eOnLt >= 0 && eOnLt <= 1){
			        // If the craft and car centres coincide, craftCarDist is 0 and the direction
			        // becomes NaN.
			        double craftCarDist = distancePP(craft.CX - car[C].CX, craft.CY - car[C].CY, craft.CZ - car[C].CZ); 
			        double toCraftX = (craft.CX - car[C].CX)/craftCarDist;
			        double toCraftY = (craft.CY - car[C].CY)/craftCarDist;
			        double toCraftZ = (craft.CZ - car[C].CZ)/craftCarDist;
			        //craft velocity component along the car-to-craft direction
			        double hitSpeed = abs((craftVX * toCraftX + craftVY * toCraftY + craftVZ * toCraftZ)
			        		/ distancePP(toCraftX, toCraftY, toCraftZ));
              car[C].CX -= toCraftX * hitSpeed;
  			      car[C].CY -= toCraftY * hitSpeed;
  			      car[C].CZ -= toCraftZ * hitSpeed;
   			      
  			      if(craft.lineBelongTo[L] == craft.BodyF){
			          startSpin(100, 0);
  			      }else if(craft.lineBelongTo[L] == craft.BodyA){
			          startSpin(-100, 0);
  			      }else if(craft.lineBelongTo[L] == craft.WingL){
  			        // craftBetaV must be set before startSpin, which reads it. For example
  			        // hitSpeed 60 gives PI/3, about 1.047.
  			        craftBetaV = Math.PI/3 * hitSpeed / 60;
	              isCraftSpinBeta = true;
			          startSpin(0, 100);
	            }else if(craft.lineBelongTo[L] == craft.WingR){
	              craftBetaV = -Math.PI/3 * hitSpeed / 60;
	              isCraftSpinBeta = true;
			          startSpin(0, -100);
  			      }else{
  			        startSpin(eOnLtCX - craft.CX, eOnLtCZ - craft.CZ);
  			      }
  			      craftVX = -toCraftX * hitSpeed;
  			      craftVY = -toCraftY * hitSpeed;
  			      craftVZ = -toCraftZ * hitSpeed;
  			      isCraftCtrl = false;
  			      craftTime = 0; 
  			      // Keeps the new vertical speed as the initial upward speed of the throw, timed
  			      // from craftTime 0.
  			      craftVY0 = craftVY;
  			      double[] explCoord = getExplMdlPos(
									craft.xyFace, craft.yzFace, craft.zxFace, eOnLtCX, eOnLtCY, eOnLtCZ, craft.maxR);
    		      onCraftAdd(explCoord[0], explCoord[1], explCoord[2]);
            	if(isSound && distancePP(car[C].CX - Projector.eyeX, car[C].CY - Projector.eyeY, car[C].CZ - Projector.eyeZ) < Hearable){
	        			car_slip.play();
		        	car_car.play();
            	}
            // Only the first craft line and element contact is handled per call.
            return;
    			  }//if(eOnLt >= 0 && eOnLt <= 1){
		      }//if(distanceLP(...) < 10){
		    }//for(int E = 0; E < 18; E++){
  		}/////for(int L = 0; L < craft.Ls; L++){
    }//////if(distancePP(craft.CX - car[C].CX, craft.CY - car[C].CY, craft.CZ - car[C].CZ) < Car.maxR + craft.maxR){

	  return;
	}
	
	private double[] getShipBox(){
		// Holds {x, y, z, flag}. The flag is 1 for face 4, -1 for other faces, and stays 0 when
		// nothing touches.
		double[] boxTouch = new double[4];
    //6 faces of the box, 9 elements of the ship
    for(int F = 0; F < 6; F++){
    	Face boxFToJudge = box.mFaces[F];
      double[] boxFCenter = boxFToJudge.getFaceCenter();
		  for(int E = 0; E < 9; E++){
		    double dOvalE = (ship.elemCX[E] - boxFCenter[0]) * boxFToJudge.nx
		    		+ (ship.elemCY[E] - boxFCenter[1]) * boxFToJudge.ny
		    		+ (ship.elemCZ[E] - boxFCenter[2]) * boxFToJudge.nz; 
		    if(dOvalE < 0){
		      continue;
        }
        
        double distE2F = distanceHP(boxFToJudge.nx, boxFToJudge.ny, boxFToJudge.nz, boxFCenter, 
        		ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]); 
        if(distE2F > ship.elemR[E]){
          continue;//elem is off from the face
        }
  			  double	ElemOnFCX = ship.elemCX[E] - boxFToJudge.nx * dOvalE;
  			  double	ElemOnFCY = ship.elemCY[E] - boxFToJudge.ny * dOvalE;
  			  double	ElemOnFCZ = ship.elemCZ[E] - boxFToJudge.nz * dOvalE;  
    		
  			  if(judgeHit(boxFToJudge, ElemOnFCX, ElemOnFCY, ElemOnFCZ)){
  			    boxTouch[0] = ElemOnFCX;
  			    boxTouch[1] = ElemOnFCY;
  			    boxTouch[2] = ElemOnFCZ;
  			    boxTouch[3] = (F == 4) ? 1 : -1;//face 4 => 1

  			    //push the ship out of the face
  			    double elemToFDist = distanceHP(boxFToJudge.nx, boxFToJudge.ny, boxFToJudge.nz, 
								boxFCenter, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
  			    // Steps the ship 10 units along the face normal until the element clears the plane
  			    // by more than its radius. The loop ends only once vtxPos moves the element
  			    // centres.
  			    while(elemToFDist <= ship.elemR[E]){
              ship.CX += 10 * boxFToJudge.nx;
              ship.CY += 10 * boxFToJudge.ny;
              ship.CZ += 10 * boxFToJudge.nz;
  			      ship.vtxPos();
  				    elemToFDist = distanceHP(boxFToJudge.nx, boxFToJudge.ny, boxFToJudge.nz, 
									boxFCenter, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
  				  }
  			    return boxTouch;
  			  }
  	    }//////for(int E = 0; E < 9; E++){
    }//////for(int F = 0; F < 6; F++){

	  return boxTouch;
	}
	
	private double[] getShipBldg(){
		// Holds {x, y, z, building, flag}. Building 0 is also the no-hit value, so callers must
		// test the flag, which is 1 for top faces, -1 for sides and 0 for no hit.
		double[] bldgTouch = new double[5];
		
    for(int b = 0; b < bldgs; b++){
    	// The footprint check is in the XZ plane; a ship whose lowest vertex is above the roof is
    	// skipped.
    	if(polyBldgShip[b].contains(ship.CX, ship.CZ)){
   	    if(ship.lowestVtx.ry > bldg[b].height){
   	    	continue;
        }
    		for(int F = 0; F < bldg[b].Fs; F++){
    			Face BFToJudge = bldg[b].faces[F];
    			double [] BFCenter = bldg[b].faceCenter[F];
    			
   			  for(int E = 0; E < 9; E++){
    		    double dOvalE = (ship.elemCX[E] - BFCenter[0]) * BFToJudge.nx
   		    		+ (ship.elemCY[E] - BFCenter[1]) * BFToJudge.ny
   		    		+ (ship.elemCZ[E] - BFCenter[2]) * BFToJudge.nz; 
    		    if(dOvalE < 0){
    		      continue;
    	      }

    	      double distE2F = distanceHP(BFToJudge.nx, BFToJudge.ny, BFToJudge.nz, BFCenter, 
   	        		ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]); 
    	      if(distE2F > ship.elemR[E]){
    	        continue;//elem is off from the face
    	      }
   			    double ElemOnFCX = ship.elemCX[E] - BFToJudge.nx * dOvalE;
   			    double ElemOnFCY = ship.elemCY[E] - BFToJudge.ny * dOvalE;
   			    double ElemOnFCZ = ship.elemCZ[E] - BFToJudge.nz * dOvalE;  
   			    
   			    if(judgeHit(BFToJudge, ElemOnFCX, ElemOnFCY, ElemOnFCZ)){
   			    	bldgTouch[0] = ElemOnFCX;
   			    	bldgTouch[1] = ElemOnFCY;
   			    	bldgTouch[2] = ElemOnFCZ;
   			    	bldgTouch[3] = b;
   			    	if(F >= bldg[b].topStartFace){
   			    		bldgTouch[4] = 1;//for the top
   			    	}else{
   			    	  bldgTouch[4] = -1;//for the sides
   			    	}
   			    	
   			    	double elemToFDist = distanceHP(BFToJudge.nx, BFToJudge.ny, BFToJudge.nz, 
 									BFCenter, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
   			    	while(elemToFDist <= ship.elemR[E]){
                ship.CX += 10 * BFToJudge.nx;
                ship.CY += 10 * BFToJudge.ny;
                ship.CZ += 10 * BFToJudge.nz;
   			    		
   			    		ship.vtxPos();
 	  				    elemToFDist = distanceHP(BFToJudge.nx, BFToJudge.ny, BFToJudge.nz, 
									  BFCenter, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
   			    	}//while(elemToFDist <= ship.elemR[E]){
   			    	
   			    	return bldgTouch;
   			    }
    		  }/////for(int E = 0; E < 9; E++){
   		  }/////////for(int F = 0; F < bldg[b].Fs; F++){
		  }/////////if(polyBldgShip[b].contains(ship.CX, ship.CZ)){
	  }//for(int b = 0; b < bldgs; b++){

    return bldgTouch;
	}
	
	private double[] getShipRock(){
		// Unlike box and building contacts, the ship is not pushed out here; the flag is 1 on a
		// hit and 0 otherwise.
		double[] rockTouch = new double[4];
		
    for(int r = 0; r < rocks; r++){
    	if(polyRockShip[r].contains(ship.CX, ship.CZ)){
    		if(ship.lowestVtx.ry > rock[r].height[rock[r].type]){
   	    	continue;
        }
    		for(int F = 0; F < rock[r].Fs; F++){
    			Face RFToJudge = rock[r].faces[F];
    			// Rock normals are refreshed before each use.
    			RFToJudge.setFaceNormal();
    			double [] RFCenter = rock[r].faceCenter[F];
    			
   			  for(int E = 0; E < 9; E++){
    		    double dOvalE = (ship.elemCX[E] - RFCenter[0]) * RFToJudge.nx
   		    		+ (ship.elemCY[E] - RFCenter[1]) * RFToJudge.ny
   		    		+ (ship.elemCZ[E] - RFCenter[2]) * RFToJudge.nz; 
    		    if(dOvalE < 0){
    		      continue;
    	      }

    	      double distE2F = distanceHP(RFToJudge.nx, RFToJudge.ny, RFToJudge.nz, RFCenter, 
   	        		ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]); 
    	      if(distE2F > ship.elemR[E]){
    	        continue;//elem is off from the face
    	      }
   			    double ElemOnFCX = ship.elemCX[E] - RFToJudge.nx * dOvalE;
   			    double ElemOnFCY = ship.elemCY[E] - RFToJudge.ny * dOvalE;
   			    double ElemOnFCZ = ship.elemCZ[E] - RFToJudge.nz * dOvalE;  

   			    if(judgeHit(RFToJudge, ElemOnFCX, ElemOnFCY, ElemOnFCZ)){
   			    	rockTouch[0] = ElemOnFCX;
   			    	rockTouch[1] = ElemOnFCY;
   			    	rockTouch[2] = ElemOnFCZ;
   			    	rockTouch[3] = 1;
   			    	return rockTouch;
   			    }
    		  }/////for(int E = 0; E < 9; E++){
  		  }/////////for(int F = 0; F < rock[r].Fs; F++){
   		}/////////if(polyRockShip[r].contains(ship.CX, ship.CZ)){
   	}//for(int r = 0; r < rocks; r++){
  
	  return rockTouch;
	}
	
	private boolean judgeHit(Face F, double x, double y, double z){
		int[] fVX = new int[F.vn];
	  int[] fVY = new int[F.vn];
	  int[] fVZ = new int[F.vn];
		for(int V = 0; V < F.vn; V++){
			fVX[V] = (int)F.v[V].rx;
			fVY[V] = (int)F.v[V].ry;
			fVZ[V] = (int)F.v[V].rz;
		}
		Polygon polyXY = new Polygon(fVX, fVY, F.vn);
		Polygon polyYZ = new Polygon(fVY, fVZ, F.vn);
		Polygon polyZX = new Polygon(fVZ, fVX, F.vn);

		// Faces whose normal has a component of exactly +1 are tested in one projection. A -1
		// component falls to the general two-of-three test.
		if(F.nx == 1){
  		if(polyYZ.contains(y, z)){
  			return true;
  		}
		}else if(F.ny == 1){
  		if(polyZX.contains(z, x)){
  			return true;
  		}
		}else if(F.nz == 1){
			if(polyXY.contains(x, y)){
  			return true;
  		}
		}else{
			if((polyXY.contains(x, y) && polyYZ.contains(y, z))
			|| (polyYZ.contains(y, z) && polyZX.contains(z, x))
			|| (polyZX.contains(z, x) && polyXY.contains(x, y))){
  			return true;	  				
  		}
	  }
    
	  return false;
	}
	
	private int getHillNearShip(){//*** to get around nearest hill ***//
		
		nearShipHl = 0;
	  double distShipC2HillC = distancePP(ship.CX - hill[0].CX, ship.CY - hill[0].CY, ship.CZ - hill[0].CZ);
		// Hills are ranked by distance to their bounding sphere surface. For example a centre
		// distance of 500 with motherR 300 gives 200. A negative value means the ship is inside,
		// which ends the search. Needs hls of at least 1.
		double nearestHillCToShipC = distShipC2HillC - hill[0].motherR;

	  if(nearestHillCToShipC > 0){
			for(int h = 1; h < hls; h++){
			  distShipC2HillC = distancePP(ship.CX - hill[h].CX, ship.CY - hill[h].CY, ship.CZ - hill[h].CZ);
				double distHillSurroundingCToShipC = distShipC2HillC - hill[h].motherR;

				if(distHillSurroundingCToShipC < nearestHillCToShipC){
					nearShipHl = h;
				  nearestHillCToShipC = distHillSurroundingCToShipC;
				  if(nearestHillCToShipC < 0)	break;
				}
		  }
	  }
		
		return nearShipHl;
	}
	
	private Vertex getShipVtxNearHill(int NH){//*** to get around nearest hill ***//

		nearHlShipVtx = ship.vertices[0];
		nearHlShipVtxNo = 0;
		double distVtxOnAirship = distancePP(nearHlShipVtx.rx-hill[NH].CX, nearHlShipVtx.ry-hill[NH].CY, nearHlShipVtx.rz-hill[NH].CZ);
		for(int V = 1; V < 202; V++){
		  double distVtxOnAirship1 = distancePP(ship.vertices[V].rx - hill[NH].CX, 
		  		ship.vertices[V].ry - hill[NH].CY, ship.vertices[V].rz - hill[NH].CZ);
			// The strict comparison keeps the lowest index on ties.
			if(distVtxOnAirship1 < distVtxOnAirship){
				nearHlShipVtx = ship.vertices[V];
				nearHlShipVtxNo = V;
			  distVtxOnAirship = distVtxOnAirship1;
			}
	  }
		return nearHlShipVtx;
	}
	
	private void getCraftVtxNearHill(){//*** to get around nearest hill ***//
		
		//*** to get a hill near craft ***//
		craftNearHl = 0;
	  double distCraftC2HillC = distancePP(craft.CX - hill[0].CX, craft.CY - hill[0].CY, craft.CZ - hill[0].CZ);
		double nearestHillCToCraftC = distCraftC2HillC - hill[0].motherR;

	  if(nearestHillCToCraftC > 0){
			for(int h = 1; h < hls; h++){
			  distCraftC2HillC = distancePP(craft.CX - hill[h].CX, craft.CY - hill[h].CY, craft.CZ - hill[h].CZ);
				double distHillSurroundingCToCraftC = distCraftC2HillC - hill[h].motherR;
	
				if(distHillSurroundingCToCraftC < nearestHillCToCraftC){
					craftNearHl = h;
				  nearestHillCToCraftC = distHillSurroundingCToCraftC;
				  if(nearestHillCToCraftC < 0)	break;
				}
		  }
		}

		//*** to get a vtx on craft near a hill ***//
		nearHillCraftVtx = craft.vertices[0];
		nearCraftVtxNo = 0;
  	double distVtxOnCraft = distancePP(nearHillCraftVtx.rx-hill[craftNearHl].CX, 
  		nearHillCraftVtx.ry-hill[craftNearHl].CY, nearHillCraftVtx.rz-hill[craftNearHl].CZ);
		// Scans the craft's 257 vertices against the chosen hill.
		for(int V = 1; V < craft.Vs; V++){
		  double distVtxOnCraft1 = distancePP(craft.vertices[V].rx - hill[craftNearHl].CX, 
	  		craft.vertices[V].ry - hill[craftNearHl].CY, craft.vertices[V].rz - hill[craftNearHl].CZ);
			if(distVtxOnCraft1 < distVtxOnCraft){
				nearHillCraftVtx = craft.vertices[V];
				nearCraftVtxNo = V;
			  distVtxOnCraft = distVtxOnCraft1;
			}
	  }
	}
	
	//distance between a plane (normal, point on it) and a point
	double distanceHP(double pVHnx, double pVHny, double pVHnz, double[] pVHrxryrz, 
			double elemX, double elemY, double elemZ){
		// Uses the plane n.p + d = 0 and divides by |n|, so the normal need not be unit length.
		// For example n (0,2,0), plane point (0,5,0) and element (0,8,0) give |16 - 10| / 2 = 3. A
		// zero normal divides by zero.
		double d = -(pVHnx * pVHrxryrz[0] + pVHny * pVHrxryrz[1] + pVHnz * pVHrxryrz[2]);
		return abs(pVHnx * elemX + pVHny * elemY + pVHnz * elemZ + d) / distancePP(pVHnx, pVHny, pVHnz);
	}
	
	double distanceHP(double pVHnx, double pVHny, double pVHnz, double[] pVHrxryrz, 
			double[] PRXYZ){
		double d = -(pVHnx * pVHrxryrz[0] + pVHny * pVHrxryrz[1] + pVHnz * pVHrxryrz[2]);
		return abs(pVHnx * PRXYZ[0] + pVHny * PRXYZ[1] + pVHnz * PRXYZ[2] + d) / distancePP(pVHnx, pVHny, pVHnz);
	}

	//distance between a line (direction, point on it) and a point
	double distanceLP(double[] lineDir, double[] line1EndPoint, int P1X, int P1Y, int P1Z){
	  // The foot parameter is divided by the squared direction length; a zero direction divides by
	  // zero. For example direction (1,0,0), end (0,0,0) and point (3,4,0) give t 3 and distance
	  // 4.
	  double tPP = (lineDir[0]*(P1X - line1EndPoint[0]) 
	    + lineDir[1]*(P1Y - line1EndPoint[1]) + lineDir[2]*(P1Z - line1EndPoint[2]))
	    /(lineDir[0]*lineDir[0] + lineDir[1]*lineDir[1] + lineDir[2]*lineDir[2]);
	  double distXPP = P1X - (line1EndPoint[0] + tPP*lineDir[0]);
	  double distYPP = P1Y - (line1EndPoint[1] + tPP*lineDir[1]);
	  double distZPP = P1Z - (line1EndPoint[2] + tPP*lineDir[2]);
		
		return distancePP(distXPP, distYPP, distZPP);
	}

	
//方向ベクトル_vで点lpVecを通る直線と点(dx, dy, dz)との距離
	double distanceLP(double[] _v, double[] lpVec, double dx, double dy, double dz){
		// t is the line parameter of the foot of the perpendicular from the point; a zero
		// direction vector divides by zero.
		double t = _v[0]*(dx - lpVec[0]) + _v[1]*(dy - lpVec[1]) + _v[2]*(dz - lpVec[2]);
		t /= (_v[0] * _v[0] + _v[1] * _v[1] + _v[2] * _v[2]);
		double x = t * _v[0] + lpVec[0];
		double y = t * _v[1] + lpVec[1];
		double z = t * _v[2] + lpVec[2];
		return distancePP(dx - x, dy - y, dz - z);
	}
	
double distanceLP(double[] _v, double lpX, double lpY, double lpZ, double dx, double dy, double dz){
double t = _v[0]*(dx - lpX) + _v[1]*(dy - lpY) + _v[2]*(dz - lpZ);
t /= (_v[0] * _v[0] + _v[1] * _v[1] + _v[2] * _v[2]);
double x = t * _v[0] + lpX;
		double y = t * _v[1] + lpY;
		double z = t * _v[2] + lpZ;
		return distancePP(dx - x, dy - y, dz - z);
}

	double distancePP(double[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1]+ v[2] * v[2]);
	}
	
	/**
	 * Squares are taken in int, so a component above 46340 overflows before the root.
	 */
	double distancePP(int x, int y, int z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	double distancePP(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	double distancePP(double[] A, double[] B) {
		return Math.sqrt((A[0] - B[0])*(A[0] - B[0])+(A[1] - B[1])*(A[1] - B[1])+(A[2] - B[2])*(A[2] - B[2]));
	}
	
	double distancePP(int[] A, int[] B) {
		return Math.sqrt((A[0] - B[0])*(A[0] - B[0])+(A[1] - B[1])*(A[1] - B[1])+(A[2] - B[2])*(A[2] - B[2]));
	}
	
	private double corrAngle180(double a) {
		// Only one 2π turn is removed or added, so inputs beyond ±3π stay out of range.
		if(a > Math.PI) return (a - 2 * Math.PI);
		else if(a < -Math.PI) return (a + 2 * Math.PI);
		else return a;
	}
	
	private double corrAngle360(double a) {
		if(a > Math.PI * 2) return (a - 2 * Math.PI);
		else if(a < 0) return (a + 2 * Math.PI);
		else return a;
	}

	//FPYの符号により0～2πの範囲で返すarccos
	private double aCos(double M, double Rad, double FPY) {
		// acos covers 0 to π; a positive FPY mirrors the result into π to 2π. M / Rad outside -1
		// to 1 gives NaN.
		return FPY > 0 ? 2.0 * Math.PI - Math.acos(M / Rad) : Math.acos(M / Rad);
	}
	
	/**
	 * Integer.MIN_VALUE stays negative, since its negation overflows.
	 */
	private static final int abs(int p) {
		return p > 0 ? p : -p;
	}
	
	private static final double abs(double p) {
		return p > 0 ? p : -p;
	}
	
	/**
	 * nextInt() % p lies in -(p-1)..p-1, so negating negatives gives 0..p-1; p of 0 throws
	 * ArithmeticException.
	 */
	private static final int intRand(int p) {	//0 <= ret <= p - 1
		int ret = rand.nextInt() % p;
		return ret < 0 ? -ret : ret;
	}
	
	private final synchronized void sleepThread() {
		int t;
		Thread.yield();
		long nowTime = System.currentTimeMillis();
		// Sleeps whatever is left of m_wait milliseconds since the previous call; when the frame
		// is already late it still sleeps 1 ms. Interrupts are ignored.
		t = (int)(m_wait - (nowTime - m_lastTime));
		if(t>0) {
			try { Thread.sleep(t); }
			catch (InterruptedException e) { }
		}
		else {
			try { Thread.sleep(1); }
			catch (InterruptedException e) { }
		}
		m_lastTime = System.currentTimeMillis();
	}
	

	public void stop() {
		thread = null;
		MidiEngine.stop();
	}
	
	public void destroy() {
		
	}

//背景を消去せずにそのまま描画する
	public void update(Graphics g) { paint(g); }
	
	private int[] getPixels(Image img)
	{
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0); // 識別子0で画像を追加

		try
		{
			// Waiting until loading ends lets getWidth and getHeight return the real size.
			mt.waitForAll();
			mt.removeImage(img);
		}
		catch (InterruptedException e)
		{
			// Null is returned on interrupt here, on interrupt while grabbing, or when the image
			// aborted.
			return null;
		}

		int width = img.getWidth(this);  // 画像幅
		int height = img.getHeight(this); // 画像高さ
		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);

		try
		{
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			return null;
		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			return null;
		}

		return pixels;
	}

	/**
	 * The caller supplies the size, so the image is not measured; pixels come out row by row with
	 * width as the row stride.
	 */
	private int[] getPixels(Image img, int width, int height)
	{
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0); // 識別子0で画像を追加

		try
		{
			mt.waitForAll();
			mt.removeImage(img);
		}
		catch (InterruptedException e)
		{
			return null;
		}

		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);

		try
		{
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			return null;
		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			return null;
		}

		return pixels;
	}

	private void drawObj(int[] dx, int[] dy, int[] color, int x, int y, double alpha)
	{
		double dstRate = 1.0 - alpha;
		int vertex = color.length;
			
		for (int i = 0; i < vertex; i++)
		{
			if ((x + dx[i]) < 0 || (x + dx[i]) >= stageW) continue;
			if ((y + dy[i]) < 0) continue;
			// Breaking here ends all remaining points, so points must come in non-decreasing dy
			// order or later ones on screen are lost.
			if ((y + dy[i]) >= stageH) break;

			int p = (y + dy[i]) * stageW + (x + dx[i]);
			// Alpha 1 draws the point's color alone, alpha 0 keeps the existing pixel.
			int red = (int)(((color[i] >> 16) & 0xFF) * alpha + ((pixAll[p] >> 16) & 0xFF) * dstRate);
			int green = (int)(((color[i] >> 8) & 0xFF) * alpha + ((pixAll[p] >> 8) & 0xFF) * dstRate);
			int blue = (int)((color[i] & 0xFF) * alpha + (pixAll[p] & 0xFF) * dstRate);

			red = red > 255 ? 255 : red;
			green = green > 255 ? 255 : green;
			blue = blue > 255 ? 255 : blue;
			pixAll[p] = (red << 16) | (green << 8) | blue;
		}
	}

	private void drawInfo(int[] info, int x, int y, int imgW, int imgH)
	{
		for (int py = 0; py < imgH; py++)
		{
			if ((y - imgH / 2 + py) >= stageH) break;
			if ((y - imgH / 2 + py) < 0) continue;

			final int l = (y - imgH / 2 + py) * stageW;
			final int k = py * imgW;

			for (int px = 0; px < imgW; px++)
			{
				int p;

				// Zero marks a transparent pixel; any other value is copied as is, with its top
				// byte.
				if ((p = info[k + px]) == 0) continue;	//透明ピクセルは描画しない
				if ((x - imgW / 2 + px) >= stageW) break;
				if ((x - imgW / 2 + px) < 0) continue;
				if (l + (x - imgW / 2 + px) < pixAll.length)
					pixAll[l + (x - imgW / 2 + px)] = p;
			}
		}
	}

//爆発時の円の描画
	private void drawExpl(int x, int y, int size) {
		boolean stageInside = false;
		int red;
		int green;
		int blue;
		double maxDistance = 0;
		final double unitAngle = deg10;	//10度
		double cos;
		double sin;

		//中心位置がMainPanel内かを判定
		if (x >= 0 && x < stageW && y >= 0 && y < stageH) stageInside = true;
		else {
			//そうでなければ最長距離を予測
			maxDistance = distancePP(x - stageW / 2, 0, y - stageH / 2);
		}

		// Thirty-six rays, 10 degrees apart.
		for (int i = 0; i < 360 / 10; i++)
		{
			cos = Math.cos(unitAngle * i);
			sin = Math.sin(unitAngle * i);

			for (int j = 0; j < size; j++)
			{
				final int l = x + (int)(j * cos);
				final int m = y + (int)(j * sin);

				if (stageInside)
				{
					// A straight ray from a center inside the rectangle never re-enters it once it
					// leaves, so the first off-stage pixel ends the ray.
					if (l < 0 || l >= stageW || m < 0 || m >= stageH) break;
				}
				else
				{
					// From a center outside the stage, a ray may cross into it later, so off-stage
					// pixels are skipped; the ray stops once it is farther from the stage center
					// than its origin was.
					if (distancePP(l - stageW / 2, 0, m - stageH / 2) > maxDistance) break;
					if (l < 0 || l >= stageW || m < 0 || m >= stageH) continue;
				}

				int p = m * stageW + l;
				// Only red is raised, by 2 * (size - j), so pixels near the center brighten most.
				red = ((pixAll[p] >> 16) & 0xFF) + 2 * (size - j);
				red = red > 255 ? 255 : red;
				green = (pixAll[p] >> 8) & 0xFF;
				blue = pixAll[p] & 0xFF;
				pixAll[p] = (red << 16) | (green << 8) | blue;
			}
		}
	}

//爆発時の円の描画に濃度を加味
	private void drawExpl(int x, int y, int size, int red, int green, int blue) {
		// Needed because intRand(0) would divide by zero.
		if (size == 0) return;

		boolean stageInside = false;
		final double unitAngle = deg10;	//10度
		double r;
		int rd;
		double rayLen;
		double maxDistance = 0;
		double cos;
		double sin;

		//中心位置がMainPanel内かを判定
		if (x >= 0 && x < stageW && y >= 0 && y < stageH) stageInside = true;
		else {
			//そうでなければ最長距離を予測
			maxDistance = distancePP(x - stageW / 2, 0, y - stageH / 2);
		}

		try {
			for (int i = 0; i < 360 / 10; i++)
			{
				cos = Math.cos(unitAngle * i);
				sin = Math.sin(unitAngle * i);
				// Each ray gets a random length from 1 to size.
				rayLen = intRand(size) + 1;
	
				for (int j = 0; j < rayLen; j++)
				{
					final int l = x + (int)(j * cos);
					final int m = y + (int)(j * sin);

					if (stageInside)
					{
						if (l < 0 || l >= stageW || m < 0 || m >= stageH) break;
					}
					else
					{
						if (distancePP(l - stageW / 2, 0, m - stageH / 2) > maxDistance) break;
						if (l < 0 || l >= stageW || m < 0 || m >= stageH) continue;
					}

					int p = m * stageW + l;
	
					// Weight falls from 1 at the center toward the tip: with rayLen = 4 it runs 1,
					// 0.75, 0.5, 0.25.
					r = (rayLen - j) / rayLen;

					rd = (int)(red * r + ((pixAll[p] >> 16) & 0xFF) * (1.0 - r));
					rd = rd > 255 ? 255 : rd;
					rd = rd << 16;
	
					int grn = (int)(green * r + ((pixAll[p] >> 8) & 0xFF) * (1.0 - r));
					grn = grn > 255 ? 255 : grn;
					grn = grn << 8;
	
					int blu = (int)(blue * r + (pixAll[p] & 0xFF) * (1.0 - r));
					blu = blu > 255 ? 255 : blu;
	
					pixAll[p] = rd | grn | blu;						
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private boolean paintFace(Face f, int Code, int Code2, double rate, int param) {
		final int vNUM = f.vn;
		final int[] dx = new int[vNUM];
		final int[] dy = new int[vNUM];
		// Six times rate, capped at 1: rate 0.1 gives del 0.6, a 60/40 mix of the shaded Code and
		// Code2; any rate from 1/6 up gives Code alone.
		double del = rate * 6.0;

		del = del > 1.0 ? 1.0 : del;
		
		for (int i = 0; i < vNUM; i++) {
			// If any vertex cannot be projected, the whole face is skipped.
			if (!PRJ.displayPos(f.v[i].rx, f.v[i].ry, f.v[i].rz)) return false;
			dx[i] = gcx + PRJ.dcx;
			dy[i] = gcy + PRJ.dcy;
		}

		// These fields are replaced on every call and keep the last face drawn.
		polyFaceOnScrn = new Polygon(dx, dy, vNUM);
		rectFaceOnScrn = new Rectangle(polyFaceOnScrn.getBounds());
		
		if (!polyScrn.intersects(rectFaceOnScrn)) return false;

		final int rectX = (int)(rectFaceOnScrn.getX());
		final int rectY = (int)(rectFaceOnScrn.getY());
		final int rectR = rectX + (int)(rectFaceOnScrn.getWidth());
		final int rectB = rectY + (int)(rectFaceOnScrn.getHeight());
		// Bounding box clipped to the stage so the loops stay within pixAll.
		final int _x = rectX < 0 ? 0 : rectX;
		final int _y = rectY < 0 ? 0 : rectY;
		final int right = rectR > stageW ? stageW : rectR;
		final int bottom = rectB > stageH ? stageH : rectB;

		int rGB;
		// Shade amount is (light·normal + 1) * param, so with unit normals it ranges from 0 to 2 *
		// param; it is subtracted from every channel, flooring at 0.
		int shade = ((int)((RayL * f.nx + RayM * f.ny + RayN * f.nz + 1.0) * param));

		int RGB1 = (Code >> 16) & 0xff;
		RGB1 = (RGB1 > shade) ? RGB1 - shade : 0;
		int RGB2 = (int)(RGB1 * del + ((Code2 >> 16) & 0xff) * (1.0 - del));
		rGB = RGB2 > 255 ? 255 : RGB2 << 16;
			
		int GGB1 = (Code >> 8) & 0xff;
		GGB1 = (GGB1 > shade) ? GGB1 - shade : 0;
		int GGB2 = (int)(GGB1 * del + ((Code2 >> 8) & 0xff) * (1.0 - del));
		rGB |= GGB2 > 255 ? 255 : GGB2 << 8;

		int BGB1 = Code & 0xff;
		BGB1 = (BGB1 > shade) ? BGB1 - shade : 0;
		int BGB2 = (int)(BGB1 * del + (Code2 & 0xff) * (1.0 - del));
		rGB |= (BGB2 > 255 ? 255 : BGB2);

		for (int y = _y; y < bottom; y++)
		{
			final int sw = y * stageW;

			for (int x = _x; x < right; x++)
			{
					if (!polyFaceOnScrn.contains(x, y)) continue;
					if (sw + x >= pixAll.length) continue;
					pixAll[sw + x] = rGB;
			}
		}
		
		return true;
	}

	//テクスチャ付きで面を描画する
	private void paintFace(Face f, double rate, int param, double[] uVec, double[] vVec, double[] basePos, int[][] texture) {
		// Unlike the flat face, rate is used directly as the weight of the texture against the
		// existing pixel.
		double del = rate > 1.0 ? 1.0 : rate;
		final int vNUM = f.vn;
		final int[] dx = new int[vNUM];
		final int[] dy = new int[vNUM];

		for (int i = 0; i < vNUM; i++) {
			if (!PRJ.displayPos(f.v[i].rx, f.v[i].ry, f.v[i].rz))return;
			dx[i] = gcx + PRJ.dcx;
			dy[i] = gcy + PRJ.dcy;
		}

		polyFaceOnScrn = new Polygon(dx, dy, vNUM);
		rectFaceOnScrn = new Rectangle(polyFaceOnScrn.getBounds());
		
		if (!polyScrn.intersects(rectFaceOnScrn)) return;

		final int rectX = (int)(rectFaceOnScrn.getX());
		final int rectY = (int)(rectFaceOnScrn.getY());
		final int rectR = rectX + (int)(rectFaceOnScrn.getWidth());
		final int rectB = rectY + (int)(rectFaceOnScrn.getHeight());
		final int _x = rectX < 0 ? 0 : rectX;
		final int _y = rectY < 0 ? 0 : rectY;
		final int right = rectR > stageW ? stageW : rectR;
		final int bottom = rectB > stageH ? stageH : rectB;
		final int shade = ((int)((RayL * f.nx + RayM * f.ny + RayN * f.nz + 1.0) * param));

		int red;
		int green;
		int blue;

		for (int y = _y; y < bottom; y++)
		{
			final int sw = y * stageW;
			final int rgy = y - gcy;

			for (int x = _x; x < right; x++)
			{
				if (!polyFaceOnScrn.contains(x, y)) continue;

				final int p = sw + x;
				final int rgx = -(x - gcx);

				//スクリーン上の点の空間座標
				final double gx = Projector.onscreenX0 + Projector.axisX_l * rgx
				 + Projector.axisY_l * rgy;
				final double gy = Projector.onscreenY0 + Projector.axisX_m * rgx
				 + Projector.axisY_m * rgy;
				final double gz = Projector.onscreenZ0 + Projector.axisX_n * rgx
				 + Projector.axisY_n * rgy;
				final double n_x = Projector.eyeX - gx;
				final double n_y = Projector.eyeY - gy;
				final double n_z = Projector.eyeZ - gz;
				//視線と面の交点
				final double s = -(f.nx * gx + f.ny * gy + f.nz * gz - f.nx * f.v[0].rx - f.ny * f.v[0].ry -
				 f.nz * f.v[0].rz)
				 / (n_x * f.nx + n_y * f.ny + n_z * f.nz);
				final double x2 = n_x * s + gx;
				final double y2 = n_y * s + gy;
				final double z2 = n_z * s + gz;
				//交点のテクスチャ座標
				final int tx = (int)distanceLP(uVec, basePos, x2, y2, z2);
				final int ty = (int)distanceLP(vVec, basePos, x2, y2, z2);
				try {
					int iD = texture[ty][tx];

					int RGB1 = (iD >> 16) & 0xff;
					RGB1 = (RGB1 > shade) ? RGB1 - shade : 0;
					int RGB2 = (int)(RGB1 * del + ((pixAll[p] >> 16) & 0xff) * (1.0 - del));
					red = (RGB2 > 255 ? 255 : RGB2) << 16;
			
					int GGB1 = (iD >> 8) & 0xff;
					GGB1 = (GGB1 > shade) ? GGB1 - shade : 0;
					int GGB2 = (int)(GGB1 * del + ((pixAll[p] >> 8) & 0xff) * (1.0 - del));
					green = (GGB2 > 255 ? 255 : GGB2) << 8;

					int BGB1 = iD & 0xff;
					BGB1 = (BGB1 > shade) ? BGB1 - shade : 0;
					int BGB2 = (int)(BGB1 * del + (pixAll[p] & 0xff) * (1.0 - del));
					blue = (BGB2 > 255 ? 255 : BGB2);

					pixAll[p] =  red | green | blue;
				} catch (ArrayIndexOutOfBoundsException e) {
					continue;
				}
			}
		}
		
		return;
	}

	/**
	 * Draws the face in one shaded color, overwriting pixels with no blending.
	 */
	private boolean paintFace(Face f, int Code, int param) {
		final int vNUM = f.vn;
		final int[] dx = new int[vNUM];
		final int[] dy = new int[vNUM];
		
		for (int i = 0; i < vNUM; i++) {
			if (!PRJ.displayPos(f.v[i].rx, f.v[i].ry, f.v[i].rz)) return false;
			dx[i] = gcx + PRJ.dcx;
			dy[i] = gcy + PRJ.dcy;
		}

		Polygon pol = new Polygon(dx, dy, vNUM);
		Rectangle rect = new Rectangle(pol.getBounds());
		
		if (!polyScrn.intersects(rect)) return false;

		final int rectX = (int)(rect.getX());
		final int rectY = (int)(rect.getY());
		final int rectR = rectX + (int)(rect.getWidth());
		final int rectB = rectY + (int)(rect.getHeight());
		final int _x = rectX < 0 ? 0 : rectX;
		final int _y = rectY < 0 ? 0 : rectY;
		final int right = rectR > stageW ? stageW : rectR;
		final int bottom = rectB > stageH ? stageH : rectB;

		int rGB;
		int shade = ((int)((RayL * f.nx + RayM * f.ny + RayN * f.nz + 1.0) * param));
						
		int RGB2 = (Code >> 16) & 0xff;
		RGB2 = (RGB2 > shade) ? RGB2 - shade : 0;
		rGB = (RGB2 > 255 ? 255 : RGB2) << 16;

		int GGB2 = (Code >> 8) & 0xff;
		GGB2 = (GGB2 > shade) ? GGB2 - shade : 0;
		rGB |= (GGB2 > 255 ? 255 : GGB2) << 8;

		int BGB2 = Code & 0xff;
		BGB2 = (BGB2 > shade) ? BGB2 - shade : 0;
		rGB |= (BGB2 > 255 ? 255 : BGB2);

		for (int y = _y; y < bottom; y++)
		{
			final int sw = y * stageW;

			for (int x = _x; x < right; x++)
			{
					if (!pol.contains(x, y)) continue;
					pixAll[sw + x] = rGB;
			}
		}
		
		return true;
	}

    /**
     * Fills propFace with color, darkened by how far the face turns from the light, and blends it
     * over pixAll with weight alpha.
     */
    private void paintPropFace(Face propFace, int color, double alpha) {
        int vn = propFace.vn;
        int[] sx = new int[vn];
        int[] sy = new int[vn];
        for (int idx = 0; idx < vn; idx++) {
            // If any vertex fails to project, the whole face is skipped rather than drawn in part.
            // sx and sy read the point displayPos leaves in PRJ.dcx and PRJ.dcy, offset by gcx and
            // gcy.
            if (!PRJ.displayPos(propFace.v[idx].rx, propFace.v[idx].ry, propFace.v[idx].rz))
                return;
            sx[idx] = PRJ.dcx + gcx;
            sy[idx] = PRJ.dcy + gcy;
        }
        Polygon polyPropOnScrn = new Polygon(sx, sy, vn);
        Rectangle rectPropOnScrn = new Rectangle(polyPropOnScrn.getBounds());
        if (!polyScrn.intersects(rectPropOnScrn))
            return;
        int intx0 = (int) rectPropOnScrn.getX();
        int inty0 = (int) rectPropOnScrn.getY();
        int intx1 = intx0 + (int) rectPropOnScrn.getWidth();
        int inty1 = inty0 + (int) rectPropOnScrn.getHeight();
        // Clamp the scan box to the stage so pidx = j·stageW + i stays within pixAll; intx1 and
        // inty1 are exclusive.
        if (intx0 < 0)
            intx0 = 0;
        if (inty0 < 0)
            inty0 = 0;
        if (intx1 > stageW)
            intx1 = stageW;
        if (inty1 > stageH)
            inty1 = stageH;
        // shading by the angle between face normal and light ray
        int shade = (int) ((RayL * propFace.nx + RayM * propFace.ny + RayN * propFace.nz + 1.0) * 80.0);
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        // Channels floor at 0 before weighting. src·alpha + dst·(1 − alpha) is an alpha blend, so
        // alpha is expected in [0, 1].
        double srcR = (red > shade ? red - shade : 0) * alpha;
        double srcG = (green > shade ? green - shade : 0) * alpha;
        double srcB = (blue > shade ? blue - shade : 0) * alpha;
        double dstRate = 1.0 - alpha;
        // An out-of-range index ends this face, and pixels already blended keep their new colour.
        try {
            for (int j = inty0; j < inty1; j++) {
                for (int i = intx0; i < intx1; i++) {
                    if (polyPropOnScrn.contains(i, j)) {
                        int pidx = j * stageW + i;
                        // blend the face colour over the existing pixel
                        int[] rgb = new int[3];
                        rgb[0] = (int) (srcR + ((pixAll[pidx] >> 16) & 0xff) * dstRate);
                        rgb[1] = (int) (srcG + ((pixAll[pidx] >> 8) & 0xff) * dstRate);
                        rgb[2] = (int) (srcB + (pixAll[pidx] & 0xff) * dstRate);
                        // Caps each channel so a value over 255 cannot carry into the neighbouring
                        // byte of the packed pixel.
                        if (rgb[0] > 255)
                            rgb[0] = 255;
                        if (rgb[1] > 255)
                            rgb[1] = 255;
                        if (rgb[2] > 255)
                            rgb[2] = 255;
                        // Packs 0xRRGGBB; the top byte of the pixel is written as 0.
                        pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts shadows of the listed pylon faces onto tgtFace. pylonNo and pylonFaceNo are parallel
     * arrays, and only their first paintPylonCount entries are used. Unlike craft faces, no facing
     * test is applied.
     */
    void paintPylonFace_s(Face tgtFace, int pylonNo[], int pylonFaceNo[], int paintPylonCount) {
        int vn0 = 0;
        for (int fid = 0; fid < paintPylonCount; fid++) {
            int PID = pylonNo[fid];
            int FID = pylonFaceNo[fid];
            int[] sx = new int[pylon[PID].faces[FID].vn];
            int[] sy = new int[pylon[PID].faces[FID].vn];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < pylon[PID].faces[FID].vn; idx++) {
                // Each vertex X is moved along the ray to the target plane through its first
                // vertex P0. t solves n·(P0 − X − tL) = 0, so the normal need not be unit length
                // because its scale cancels. When the ray is parallel to the plane the divisor is
                // 0 and t becomes infinite or NaN.
                double x = pylon[PID].faces[FID].v[idx].rx;
                double y = pylon[PID].faces[FID].v[idx].ry;
                double z = pylon[PID].faces[FID].v[idx].rz;
                // distance along the light ray to the target face plane
                double t = ((tgtFace.nx * (tgtFace.v[vn0].rx - x) +
                        tgtFace.ny * (tgtFace.v[vn0].ry - y) + tgtFace.nz * (tgtFace.v[vn0].rz - z)) /
                        (tgtFace.nx * RayL +
                                tgtFace.ny *
                                RayM + tgtFace.nz *
                                       RayN));
                isNotDisplay = !PRJ.displayPos(RayL *
                        t + x, RayM * t + y, RayN * t + z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceFrontOnScrn = new Polygon(sx, sy, pylon[PID].faces[FID].vn);
            Rectangle rectFaceFrontOnScrn = new Rectangle(polyFaceFrontOnScrn.getBounds());
            // Cheap bounding-box tests come before the per-pixel scan. The shadow is skipped
            // unless it can overlap both the target face and the screen.
            if (polyFaceOnScrn.intersects(rectFaceFrontOnScrn)
                    && polyFaceFrontOnScrn.intersects(rectFaceOnScrn) && polyScrn.intersects(rectFaceFrontOnScrn)) {
                int intx0 = (int) rectFaceFrontOnScrn.getX();
                int inty0 = (int) rectFaceFrontOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceFrontOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceFrontOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                for (int j = inty0; j < inty1; j++) {
                    for (int i = intx0; i < intx1; i++) {
                        // Only pixels inside both the shadow and the target face are darkened,
                        // which clips the shadow to that face.
                        if (polyFaceFrontOnScrn.contains(i, j) && polyFaceOnScrn.contains(i, j)) {
                            int pidx = j * stageW + i;
                            // The flag keeps overlapping shadows from stacking, so each pixel is
                            // darkened at most once. This method only sets flags and never clears
                            // them.
                            if (!isPaintedOnObj[pidx]) {
                                // darken the object face for shadow
                                int[] rgb = new int[3];
                                rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                rgb[2] = pixAll[pidx] & 0xff;
                                // Fixed darkening, floored at 0: 0x405060 becomes 0x2C3C4C.
                                rgb[0] -= 20;
                                rgb[1] -= 20;
                                rgb[2] -= 20;
                                if (rgb[0] < 0)
                                    rgb[0] = 0;
                                if (rgb[1] < 0)
                                    rgb[1] = 0;
                                if (rgb[2] < 0)
                                    rgb[2] = 0;
                                pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                isPaintedOnObj[pidx] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts shadows of the listed building faces onto tgtFace. bldgNo and bldgFaceNo are parallel
     * arrays, and only their first paintBldgCount entries are used. No facing test is applied.
     */
    void paintBldgFace_s(Face tgtFace, int bldgNo[], int bldgFaceNo[], int paintBldgCount) {
        int vn0 = 0;
        for (int fid = 0; fid < paintBldgCount; fid++) {
            int BID = bldgNo[fid];
            int FID = bldgFaceNo[fid];
            int[] sx = new int[bldg[BID].faces[FID].vn];
            int[] sy = new int[bldg[BID].faces[FID].vn];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < bldg[BID].faces[FID].vn; idx++) {
                // Same projection onto the target plane as for pylons: t solves n·(P0 − X − tL) =
                // 0, and a divisor of 0 gives an infinite or NaN t.
                double x = bldg[BID].faces[FID].v[idx].rx;
                double y = bldg[BID].faces[FID].v[idx].ry;
                double z = bldg[BID].faces[FID].v[idx].rz;
                // distance along the light ray to the target face plane
                double t = ((tgtFace.nx * (tgtFace.v[vn0].rx - x) +
                        tgtFace.ny * (tgtFace.v[vn0].ry - y) + tgtFace.nz * (tgtFace.v[vn0].rz - z)) /
                        (tgtFace.nx * RayL +
                                tgtFace.ny *
                                RayM + tgtFace.nz *
                                       RayN));
                isNotDisplay = !PRJ.displayPos(RayL *
                        t + x, RayM * t + y, RayN * t + z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceFrontOnScrn = new Polygon(sx, sy, bldg[BID].faces[FID].vn);
            Rectangle rectFaceFrontOnScrn = new Rectangle(polyFaceFrontOnScrn.getBounds());
            if (polyFaceOnScrn.intersects(rectFaceFrontOnScrn) && polyFaceFrontOnScrn.intersects(rectFaceOnScrn) &&
                    polyScrn.intersects(rectFaceFrontOnScrn)) {
                int intx0 = (int) rectFaceFrontOnScrn.getX();
                int inty0 = (int) rectFaceFrontOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceFrontOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceFrontOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                for (int j = inty0; j < inty1; j++) {
                    for (int i = intx0; i < intx1; i++) {
                        if (polyFaceFrontOnScrn.contains(i, j) && polyFaceOnScrn.contains(i, j)) {
                            int pidx = j * stageW + i;
                            if (!isPaintedOnObj[pidx]) {
                                // darken the object face for shadow
                                int[] rgb = new int[3];
                                rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                rgb[2] = pixAll[pidx] & 0xff;
                                rgb[0] -= 20;
                                rgb[1] -= 20;
                                rgb[2] -= 20;
                                if (rgb[0] < 0)
                                    rgb[0] = 0;
                                if (rgb[1] < 0)
                                    rgb[1] = 0;
                                if (rgb[2] < 0)
                                    rgb[2] = 0;
                                pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                isPaintedOnObj[pidx] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts craft faces onto tgtFace, using the first paintFaceCount entries of paintFaceNo as
     * indices into craft.faces.
     */
    void paintCraftFace_s(Face tgtFace,
                          int paintFaceCount,
                          int[] paintFaceNo) {
        // The target face's first vertex serves as the point on its plane.
        int vn0 = 0;
        // target face plane: normal and one point on it
        double SL = tgtFace.nx,
                SM = tgtFace.ny,
                SN = tgtFace.nz,
                RX = tgtFace.v[vn0].rx,
                RY = tgtFace.v[vn0].ry,
                RZ = tgtFace.v[vn0].rz;

        for (int face_no = 0; face_no < paintFaceCount; face_no++) {
            // Only faces whose normal points against the ray (dot < 0) cast a shadow. Faces
            // edge-on to the light or turned away from it are skipped.
            if (RayL *
                    craft.faces[paintFaceNo[face_no]].nx + RayM *
                                                                   craft.faces[paintFaceNo[face_no]].ny + RayN *
                                                                                                                  craft.faces[paintFaceNo[face_no]].nz >=
                    0 * RayL + 0 * RayM + 0 * RayN)
                continue;
            int[] sx = new int[craft.faces[paintFaceNo[face_no]].vn];
            int[] sy = new int[craft.faces[paintFaceNo[face_no]].vn];
            boolean isNotDisplay = false;
            int cnt0 = 0;
            for (int idx = 0; idx < craft.faces[paintFaceNo[face_no]].vn; idx++) {
                // R is the ray distance from this vertex to the target plane, computed as in the
                // pylon and building methods.
                double x = craft.faces[paintFaceNo[face_no]].v[idx].rx;
                double y = craft.faces[paintFaceNo[face_no]].v[idx].ry;
                double z = craft.faces[paintFaceNo[face_no]].v[idx].rz;
                // distance along the light ray to the target face plane
                double R = (SL * (RX - x) + SM * (RY - y) + SN * (RZ - z)) / (SL * RayL + SM * RayM + SN * RayN);
                // Because the ray is a unit vector, this sum equals R itself, so the test is R <
                // 0. That means the target plane lies behind the vertex, against the light, and
                // the vertex cannot throw shadow onto it.
                if (RayL * R * RayL + RayM * R * RayM + RayN * R * RayN < 0) {
                    cnt0++; // count vertices lying behind the target face
                }
                isNotDisplay = !PRJ.displayPos(RayL *
                        R + x, RayM * R + y, RayN * R + z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            // A face is dropped only when every vertex lies behind the target plane; one vertex in
            // front keeps it. A vertex that fails projection also skips the whole face.
            if (isNotDisplay || cnt0 == craft.faces[paintFaceNo[face_no]].vn)
                continue;
            Polygon polyFaceRightOnScrn = new Polygon(
                    sx,
                    sy,
                    craft.faces[paintFaceNo[face_no]].vn);
            Rectangle rectFaceRightOnScrn = new Rectangle(polyFaceRightOnScrn.getBounds());
            if (polyFaceOnScrn.intersects(rectFaceRightOnScrn) && polyFaceRightOnScrn.intersects(rectFaceOnScrn) &&
                    polyScrn.intersects(rectFaceRightOnScrn)) {
                int intx0 = (int) rectFaceRightOnScrn.getX();
                int inty0 = (int) rectFaceRightOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceRightOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceRightOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                for (int j = inty0; j < inty1; j++) {
                    for (int i = intx0; i < intx1; i++) {
                        if (polyFaceRightOnScrn.contains(i, j) && polyFaceOnScrn.contains(i, j)) {
                            int pidx = j * stageW + i;
                            if (!isPaintedOnObj[pidx]) {
                                // darken the object face under the craft's shadow
                                int[] rgb = new int[3];
                                rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                rgb[2] = pixAll[pidx] & 0xff;
                                rgb[0] -= 20;
                                rgb[1] -= 20;
                                rgb[2] -= 20;
                                if (rgb[0] < 0)
                                    rgb[0] = 0;
                                if (rgb[1] < 0)
                                    rgb[1] = 0;
                                if (rgb[2] < 0)
                                    rgb[2] = 0;
                                pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                isPaintedOnObj[pidx] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shadows given directly as ground polygons: xpoints are x and ypoints are z, at y = 0. Ground
     * shadows use their own flags, so they never block or stack with shadows on object faces.
     */
    void paintFace_s(Polygon[] groundFaces, int paintFaceCount) {
        for (int fid = 0; fid < paintFaceCount; fid++) {
            int[] sx = new int[groundFaces[fid].npoints];
            int[] sy = new int[groundFaces[fid].npoints];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < groundFaces[fid].npoints; idx++) {
                isNotDisplay = !PRJ.displayPos(groundFaces[fid].xpoints[idx], 0.0, groundFaces[fid].ypoints[idx]);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceDownOnScrn = new Polygon(sx, sy, groundFaces[fid].npoints);
            Rectangle rectFaceDownOnScrn = new Rectangle(polyFaceDownOnScrn.getBounds());
            if (polyScrn.intersects(rectFaceDownOnScrn)) {
                int intx0 = (int) rectFaceDownOnScrn.getX();
                int inty0 = (int) rectFaceDownOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceDownOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceDownOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                try {
                    for (int j = inty0; j < inty1; j++) {
                        for (int i = intx0; i < intx1; i++) {
                            if (polyFaceDownOnScrn.contains(i, j)) {
                                int pidx = j * stageW + i;
                                if (!isPaintedOnGrnd[pidx]) {
                                    // darken the ground for shadow
                                    int[] rgb = new int[3];
                                    rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                    rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                    rgb[2] = pixAll[pidx] & 0xff;
                                    // Ground shadows are lighter than face shadows: 0x405060
                                    // becomes 0x364656.
                                    rgb[0] -= 10;
                                    rgb[1] -= 10;
                                    rgb[2] -= 10;
                                    if (rgb[0] < 0)
                                        rgb[0] = 0;
                                    if (rgb[1] < 0)
                                        rgb[1] = 0;
                                    if (rgb[2] < 0)
                                        rgb[2] = 0;
                                    pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                    isPaintedOnGrnd[pidx] = true;
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Projects each lit face along the ray onto the ground plane y = 0 and darkens the result
     * there. The projection divides by RayM, so RayM must stay nonzero.
     */
    void paintFace_s(Face[] groundFaces, int paintFaceCount) {
        for (int fid = 0; fid < paintFaceCount; fid++) {
            // Faces edge-on to or turned away from the light (dot ≥ 0) cast no ground shadow.
            if (RayL *
                    groundFaces[fid].nx + RayM * groundFaces[fid].ny + RayN * groundFaces[fid].nz >=
                    0 * RayL + 0 * RayM + 0 * RayN)
                continue;
            int[] sx = new int[groundFaces[fid].vn];
            int[] sy = new int[groundFaces[fid].vn];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < groundFaces[fid].vn; idx++) {
                double x = groundFaces[fid].v[idx].rx;
                double y = groundFaces[fid].v[idx].ry;
                double z = groundFaces[fid].v[idx].rz;
                // follow the light ray down to the ground (y = 0)
                double t = -RayL * y / RayM;
                x += t;
                z += -RayN * y / RayM;
                isNotDisplay = !PRJ.displayPos(x, 0, z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceDownOnScrn = new Polygon(sx, sy, groundFaces[fid].vn);
            Rectangle rectFaceDownOnScrn = new Rectangle(polyFaceDownOnScrn.getBounds());
            if (polyScrn.intersects(rectFaceDownOnScrn)) {
                int intx0 = (int) rectFaceDownOnScrn.getX();
                int inty0 = (int) rectFaceDownOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceDownOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceDownOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                try {
                    for (int j = inty0; j < inty1; j++) {
                        for (int i = intx0; i < intx1; i++) {
                            if (polyFaceDownOnScrn.contains(i, j)) {
                                int pidx = j * stageW + i;
                                if (!isPaintedOnGrnd[pidx]) {
                                    // darken the ground for shadow
                                    int[] rgb = new int[3];
                                    rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                    rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                    rgb[2] = pixAll[pidx] & 0xff;
                                    rgb[0] -= 10;
                                    rgb[1] -= 10;
                                    rgb[2] -= 10;
                                    if (rgb[0] < 0)
                                        rgb[0] = 0;
                                    if (rgb[1] < 0)
                                        rgb[1] = 0;
                                    if (rgb[2] < 0)
                                        rgb[2] = 0;
                                    pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                    isPaintedOnGrnd[pidx] = true;
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-face form of the array overload. There is no catch here, so an index error reaches
     * the caller.
     */
    void paintFace_s(Face groundFace) {
        // Edge-on or back-facing faces cast nothing, so the method returns without painting.
        if (RayL *
                groundFace.nx + RayM * groundFace.ny + RayN * groundFace.nz >=
                0 * RayL + 0 * RayM + 0 * RayN)
            return;
        int[] sx = new int[groundFace.vn];
        int[] sy = new int[groundFace.vn];
        boolean isNotDisplay = false;
        for (int idx = 0; idx < groundFace.vn; idx++) {
            double x = groundFace.v[idx].rx;
            double y = groundFace.v[idx].ry;
            double z = groundFace.v[idx].rz;
            // follow the light ray down to the ground (y = 0)
            double t = -RayL * y / RayM;
            x += t;
            z += -RayN * y / RayM;
            isNotDisplay = !PRJ.displayPos(x, 0, z);
            if (isNotDisplay)
                break;
            sx[idx] = PRJ.dcx + gcx;
            sy[idx] = PRJ.dcy + gcy;

        }
        if (isNotDisplay)
            return;
        Polygon polyFaceDownOnScrn = new Polygon(sx, sy, groundFace.vn);
        Rectangle rectFaceDownOnScrn = new Rectangle(polyFaceDownOnScrn.getBounds());
        if (polyScrn.intersects(rectFaceDownOnScrn)) {
            int intx0 = (int) rectFaceDownOnScrn.getX();
            int inty0 = (int) rectFaceDownOnScrn.getY();
            int intx1 = intx0 + (int) rectFaceDownOnScrn.getWidth();
            if (intx1 > stageW)
                intx1 = stageW;
            int inty1 = inty0 + (int) rectFaceDownOnScrn.getHeight();
            if (inty1 > stageH)
                inty1 = stageH;
            if (intx0 < 0)
                intx0 = 0;
            if (inty0 < 0)
                inty0 = 0;
            for (int j = inty0; j < inty1; j++) {
                for (int i = intx0; i < intx1; i++) {
                    if (polyFaceDownOnScrn.contains(i, j)) {
                        int pidx = j * stageW + i;
                        if (!isPaintedOnGrnd[pidx]) {
                            // darken the ground for shadow
                            int[] rgb = new int[3];
                            rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                            rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                            rgb[2] = pixAll[pidx] & 0xff;
                            rgb[0] -= 10;
                            rgb[1] -= 10;
                            rgb[2] -= 10;
                            if (rgb[0] < 0)
                                rgb[0] = 0;
                            if (rgb[1] < 0)
                                rgb[1] = 0;
                            if (rgb[2] < 0)
                                rgb[2] = 0;
                            pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                            isPaintedOnGrnd[pidx] = true;
                        }
                    }
                }
            }
        }
    }

	/**
	 * Darkens the screen pixels where the listed cube faces cast a shadow onto face f. Each caster
	 * face is carried vertex by vertex along the ray onto the plane of f and then onto the screen.
	 * Only pixels inside both that projection and polyFaceOnScrn change. polyFaceOnScrn,
	 * rectFaceOnScrn and polyScrn must already describe f and the screen. With fn of 0 nothing is
	 * painted.
	 */
	void paintCubeFace_s(int cubeIdx, Face f, int fn, int[] pl)
	{
		int vn =0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		//cubeIdx is the index of the cube, f is the face receiving the shadow, fn is the number of entries in pl
		//pl holds the indices of the cube faces casting the shadow
		
		//Normal vector and a point of the face, shared by all the pixels
		nx = f.nx; ny = f.ny; nz = f.nz; //normal vector of the face
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; //position vector of the first vertex of the face
		
		for(int i = 0; i < fn; i++)
		{
			xRk = RayL*cube[cubeIdx].mFaces[pl[i]].nx; //dot product of the ray and the normal vector of the face
			yRk = RayM*cube[cubeIdx].mFaces[pl[i]].ny;
			zRk = RayN*cube[cubeIdx].mFaces[pl[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue; // faces with the same direction as the vector
			
			// vn stays 0 while every vertex projects and becomes -1 as soon as one fails, which
			// drops the whole caster face.
			vn = 0;
			pxl = new int[cube[cubeIdx].mFaces[pl[i]].vn]; pyl = new int[cube[cubeIdx].mFaces[pl[i]].vn];

			for(int j = 0; j < cube[cubeIdx].mFaces[pl[i]].vn; j++)
			{
				xR = cube[cubeIdx].mFaces[pl[i]].v[j].rx; yR = cube[cubeIdx].mFaces[pl[i]].v[j].ry; zR = cube[cubeIdx].mFaces[pl[i]].v[j].rz;
				// This is the dot product of (first vertex of f minus this vertex) with the normal
				// of f, the vertex's signed offset from the plane along the normal. The division
				// below assumes the ray is not parallel to f; a zero denominator gives an infinite
				// or NaN distance.
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN); //Distance along the ray from the vertex to the plane of the face
				// Because the ray is a unit vector, a equals dis here. A negative value means the
				// plane lies behind the vertex along the ray, so the face is dropped rather than
				// drawn with a vertex missing.
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				// Moves the vertex along the ray onto the plane of f. For example, dis = 2 shifts
				// it by about (1.155, -1.155, -1.155).
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN; 
				// displayPos reports whether the point could be projected. On success its screen
				// position is read from dcx and dcy and shifted by gcx and gcy.
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue; //A vertex could not be projected onto the face
			polyObj = new Polygon(pxl, pyl, cube[cubeIdx].mFaces[pl[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			
			// Cheap rejections in turn: shadow bounds against the face outline, shadow outline
			// against the face bounds, and shadow bounds against the screen outline.
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;

			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			// getBounds gives an exclusive right and bottom edge, which matches the < tests in the
			// loops below.
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			// Clamps the scan area to [0, stageW) by [0, stageH) so p stays inside pixAll.
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			
			for(int jy = y0; jy < y1; jy++)
			{
				// pixAll is row-major with stageW pixels per row.
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					// A pixel is shadowed only where the projected shadow overlaps the receiving
					// face itself on screen.
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					// This keeps overlapping shadows from darkening a pixel twice. Nothing here
					// clears the flags, so pixels marked by an earlier call are skipped as well.
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff; //Bitwise AND
					// Each channel drops by 20 and stops at 0, so 0xFF1008 becomes 0xEB0000. The
					// top byte of the written pixel is always zero.
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		return;
	}

	/**
	 * Same shadow painting as paintCubeFace_s, with the caster faces taken from ship.faces at the
	 * indices in pl.
	 */
	void paintShipFace_s(Face f, int fn, int[] pl)
	{
		int vn = 0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		nx = f.nx; ny = f.ny; nz = f.nz;
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; 
		for(int i = 0; i < fn; i++)
		{
			xRk = RayL*ship.faces[pl[i]].nx; 
			yRk = RayM*ship.faces[pl[i]].ny;
			zRk = RayN*ship.faces[pl[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue;

			vn = 0;
			pxl = new int[ship.faces[pl[i]].vn]; pyl = new int[ship.faces[pl[i]].vn]; 
			for(int j = 0; j < ship.faces[pl[i]].vn; j++)
			{
				xR = ship.faces[pl[i]].v[j].rx;  yR = ship.faces[pl[i]].v[j].ry;  zR = ship.faces[pl[i]].v[j].rz;
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN);
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue;
			polyObj = new Polygon(pxl, pyl, ship.faces[pl[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			for(int jy = y0; jy < y1; jy++)
			{
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff;
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		return;
	}

	/**
	 * Same shadow painting for the body faces of car carIdx listed in pl. It then paints the two
	 * side discs of each of the car's four wheels, even when fn is 0.
	 */
	void paintCarFace_s(int carIdx, Face f, int fn, int[] pl)
	{
		int vn = 0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		nx = f.nx; ny = f.ny; nz = f.nz;
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; 
		for(int i = 0; i < fn; i++)
		{
			xRk = RayL*car[carIdx].faces[pl[i]].nx; 
			yRk = RayM*car[carIdx].faces[pl[i]].ny;
			zRk = RayN*car[carIdx].faces[pl[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue;

			vn = 0;
			pxl = new int[car[carIdx].faces[pl[i]].vn]; pyl = new int[car[carIdx].faces[pl[i]].vn]; 
			for(int j = 0; j < car[carIdx].faces[pl[i]].vn; j++)
			{
				xR = car[carIdx].faces[pl[i]].v[j].rx;  yR = car[carIdx].faces[pl[i]].v[j].ry;  zR = car[carIdx].faces[pl[i]].v[j].rz;
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN);
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue;
			polyObj = new Polygon(pxl, pyl, car[carIdx].faces[pl[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			for(int jy = y0; jy < y1; jy++)
			{
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff;
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		


		// Only the two side discs (faces 0 and 1) of each of the four wheels are tested as
		// casters.
		for(int i = 0; i < 4; i++)
		{
			for(int k = 0; k < 2; k++)
			{
				xRk = RayL*car[carIdx].wheelFaces[i][k].nx; 
				yRk = RayM*car[carIdx].wheelFaces[i][k].ny;
				zRk = RayN*car[carIdx].wheelFaces[i][k].nz;
				a = xRk + yRk + zRk;
				if(a >= 0) continue;

				vn = 0;
				pxl = new int[car[carIdx].wheelFaces[i][k].vn]; pyl = new int[car[carIdx].wheelFaces[i][k].vn]; 
				for(int j = 0; j < car[carIdx].wheelFaces[i][k].vn; j++)
				{
					xR = car[carIdx].wheelFaces[i][k].v[j].rx;  yR = car[carIdx].wheelFaces[i][k].v[j].ry;  zR = car[carIdx].wheelFaces[i][k].v[j].rz;
					xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
					dis = a/(nx*RayL + ny*RayM + nz*RayN);
					xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
					if(a < 0) {vn = -1; break;}
					xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
					if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
					pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
				}

				if(vn < 0) continue;
				polyObj = new Polygon(pxl, pyl, car[carIdx].wheelFaces[i][k].vn);
				rectFrObjOnScr = new Rectangle(polyObj.getBounds());
				if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
				if(!polyObj.intersects(rectFaceOnScrn)) continue;
				if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
				xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
				int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
				int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
				int x0, y0;
				int p, r, g, b;
				x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
				x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
				for(int jy = y0; jy < y1; jy++)
				{
					int jx0 = jy*stageW;
					for(int ix = x0; ix < x1; ix++)
					{
						if(!polyObj.contains(ix, jy)) continue;
						if(!polyFaceOnScrn.contains(ix, jy)) continue;
						p = jx0 + ix;
						if(isPaintedOnObj[p]) continue;
						r = (pixAll[p] >> 16) & 0xff; 
						g = (pixAll[p] >> 8) & 0xff; 
						b = pixAll[p] & 0xff;
						r -= 20;
						g -= 20;
						b -= 20;
						r = (r < 0) ? 0 : r;
						g = (g < 0) ? 0 : g;
						b = (b < 0) ? 0 : b;
						pixAll[p] = (r << 16) | (g << 8) | b;
						isPaintedOnObj[p] = true;
					}
				}
			}
		}
		return;		
	}

	/**
	 * Shadow painting with casters drawn from several cars. For i below fn, clIdx[i] and cFIdx[i]
	 * give the car and face of the i-th caster, so both arrays need at least fn entries. The
	 * wheels of the first wcs cars in wcr are then painted.
	 */
	void paintCarFace_s(Face f, int[] clIdx, int[] cFIdx, int fn, int[] wcr, int wcs)
	{
		int carIdx;
		int vn =0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		nx = f.nx; ny = f.ny; nz = f.nz;
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; 
		for(int i = 0; i < fn; i++)
		{
			carIdx = clIdx[i]; 			
			xRk = RayL*car[carIdx].faces[cFIdx[i]].nx; 
			yRk = RayM*car[carIdx].faces[cFIdx[i]].ny;
			zRk = RayN*car[carIdx].faces[cFIdx[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue;

			vn = 0;
			pxl = new int[car[carIdx].faces[cFIdx[i]].vn]; pyl = new int[car[carIdx].faces[cFIdx[i]].vn]; 
			for(int j = 0; j < car[carIdx].faces[cFIdx[i]].vn; j++)
			{
				xR = car[carIdx].faces[cFIdx[i]].v[j].rx;  yR = car[carIdx].faces[cFIdx[i]].v[j].ry;  zR = car[carIdx].faces[cFIdx[i]].v[j].rz;
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN);
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue;
			polyObj = new Polygon(pxl, pyl, car[carIdx].faces[cFIdx[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			for(int jy = y0; jy < y1; jy++)
			{
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff;
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		
		// Wheel casters are chosen per car through wcr, and the eight wheel side discs of each
		// listed car are tested.
		for(int h = 0; h < wcs; h++)
		{
			for(int i = 0; i < 4; i++)
			{
				for(int k = 0; k < 2; k++)
				{
					carIdx = wcr[h];
					xRk = RayL*car[carIdx].wheelFaces[i][k].nx; 
					yRk = RayM*car[carIdx].wheelFaces[i][k].ny;
					zRk = RayN*car[carIdx].wheelFaces[i][k].nz;
					a = xRk + yRk + zRk;
					if(a >= 0) continue;

					vn = 0;
					pxl = new int[car[carIdx].wheelFaces[i][k].vn]; pyl = new int[car[carIdx].wheelFaces[i][k].vn]; 
					for(int j = 0; j < car[carIdx].wheelFaces[i][k].vn; j++)
					{
						xR = car[carIdx].wheelFaces[i][k].v[j].rx;  yR = car[carIdx].wheelFaces[i][k].v[j].ry;  zR = car[carIdx].wheelFaces[i][k].v[j].rz;
						xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
						dis = a/(nx*RayL + ny*RayM + nz*RayN);
						xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
						if(a < 0) {vn = -1; break;}
						xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
						if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
						pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
					}

					if(vn < 0) continue;
					polyObj = new Polygon(pxl, pyl, car[carIdx].wheelFaces[i][k].vn);
					rectFrObjOnScr = new Rectangle(polyObj.getBounds());
					if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
					if(!polyObj.intersects(rectFaceOnScrn)) continue;
					if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
					xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
					int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
					int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
					int x0, y0;
					int p, r, g, b;
					x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
					x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
					for(int jy = y0; jy < y1; jy++)
					{
						int jx0 = jy*stageW;
						for(int ix = x0; ix < x1; ix++)
						{
							if(!polyObj.contains(ix, jy)) continue;
							if(!polyFaceOnScrn.contains(ix, jy)) continue;
							p = jx0 + ix;
							if(isPaintedOnObj[p]) continue;
							r = (pixAll[p] >> 16) & 0xff; 
							g = (pixAll[p] >> 8) & 0xff; 
							b = pixAll[p] & 0xff;
							r -= 20;
							g -= 20;
							b -= 20;
							r = (r < 0) ? 0 : r;
							g = (g < 0) ? 0 : g;
							b = (b < 0) ? 0 : b;
							pixAll[p] = (r << 16) | (g << 8) | b;
							isPaintedOnObj[p] = true;
						}
					}
				}
			}
		}
	return;
	}

  // 中心(cx,cy)、半径radiusの円をcolor色で塗る。中心を囲む正方形の輪を内側から順にたどり、円の内部の点だけを描く。
  // 描画色と背景色はd:(1-d)の割合で合成する。
  private void paintCircle(int cx, int cy, int radius, int color, double d)
  {
    int rr;  // rの和
    int gg;
    int bb;
    double dd;
    int x;
    int y;
    int index;

    int r2 = (color >> 16) & 0xff;  // red
    int g2 = (color >>  8) & 0xff;  // green
    int b2 =  color        & 0xff;  // blue

    double r3 = r2 * d;      // 描画する色
    double g3 = g2 * d;
    double b3 = b2 * d;
    double d0 = 1.0 - d;  // 背景色の割合(1-d)

    try {
    int dx = cx;  // 中心
    int dy = cy;  // 中心

    // Rings start at n = 1, so the center pixel itself is never painted. Ring n has 8n pixels, 2n
    // per side, and the last ring is n = radius - 1.
    for (int n = 1; n < radius; n++) {
    	// 中心(dx,dy)から距離nの正方形の輪、1辺あたり2n点
    	for (int p = 0; p < 2*n; p++) {
    		x = -n + 1 + p + dx;
    		y = 0 + dy - n;  // 上辺
    		// 4辺の点は対称なので、上辺の点で円の内部か判定する
    		dd = distancePP(x - cx, y - cy, 0);
    		// The bottom, left and right points below are this top point turned by 180°, 90° and
    		// 270° about the center. They share its distance, so this one test covers all four.
    		if (dd <= radius) {
    			// その点が半径radiusの円の内部にあるとき
    			// (x, y)が描画範囲に入っているか？
    			if (polyScrn.contains(x, y)) {
    				// pixAll is row-major with stageW pixels per row; polyScrn.contains must pass
    				// before indexing.
    				index = y * stageW + x;
    				// Each channel becomes color*d + background*(1-d), clamped only from above at
    				// 255. Example: d = 0.25, drawn 200, background 100 gives 50 + 75 = 125.
    				rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
    				gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
    				bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
    				rr = (rr > 255)? 255: rr;
    				gg = (gg > 255)? 255: gg;
    				bb = (bb > 255)? 255: bb;
    				pixAll[index] = rr << 16 | gg << 8 | bb;
    			}

        		x = n - 1 - p + dx;
        		y = n + dy;  // 下辺
        		// (x, y)が描画範囲に入っているか？
        		if (polyScrn.contains(x, y)) {
      				index = y * stageW + x;
          			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
          			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
          			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
          			rr = (rr > 255)? 255: rr;
          			gg = (gg > 255)? 255: gg;
          			bb = (bb > 255)? 255: bb;
          			pixAll[index] = rr << 16 | gg << 8 | bb;
        		}

        		x = -n + dx;
        		y = n - 1 - p + dy;  // 左辺
        		// (x, y)が描画範囲に入っているか？
        		if (polyScrn.contains(x, y)) {
      				index = y * stageW + x;
          			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
          			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
          			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
          			rr = (rr > 255)? 255: rr;
          			gg = (gg > 255)? 255: gg;
          			bb = (bb > 255)? 255: bb;
          			pixAll[index] = rr << 16 | gg << 8 | bb;
        		}

        		x = n + dx;
        		y = -n + 1 + p + dy;  // 右辺
        		// (x, y)が描画範囲に入っているか？
        		if (polyScrn.contains(x, y)) {
      				index = y * stageW + x;
          			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
          			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
          			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
          			rr = (rr > 255)? 255: rr;
          			gg = (gg > 255)? 255: gg;
          			bb = (bb > 255)? 255: bb;
          			pixAll[index] = rr << 16 | gg << 8 | bb;
        		}
    		}
      	}
    }
    } catch (ArrayIndexOutOfBoundsException e) {
    	// An out-of-range index abandons the rest of the circle; pixels already blended stay
    	// changed.
    	e.printStackTrace();
    }
  }

  // 多角形polygonの内部をcolor色で塗る。描画色と背景色はd:(1-d)の割合で合成する。
  private void paintPolygon(Polygon polygon, int color, double d)
  {
    Rectangle rect = new Rectangle(polygon.getBounds());  // 多角形を囲む長方形
    if (!polyScrn.intersects(rect)) return;  // 矩形エリアと描画枠に共有部部分がないとき描画しない

    int x = (int) rect.getX();  // 描画用長方形の左上点座標、及び、長方形のサイズ
    int y = (int) rect.getY();
    int xx = (int) rect.getWidth();   // Rectangleから幅、高さの取得
    int yy = (int) rect.getHeight();

    int rr;  // rの和
    int gg;
    int bb;
    int index;

    int r2 = (color >> 16) & 0xff;  // red
    int g2 = (color >>  8) & 0xff;  // green
    int b2 =  color        & 0xff;  // blue
    double r3 = r2 * d;  // 描画する色
    double g3 = g2 * d;
    double b3 = b2 * d;
    double d0 = 1.0 - d;  // 背景色の割合(1-d)
    int pos;

    try {
    for (int i = 0; i < yy; i++) {
    	// Rows only grow, so once one is below the panel no later row fits and the method ends;
    	// rows above the panel are skipped.
    	if ((pos = y + i) >= stageH) return;  // 描画エリアに入らないとき抜ける
    	if (pos < 0) continue;
    	for (int j = 0; j < xx; j++) {
    		// Likewise, the first column past the right edge ends the row.
    		if ((pos = x + j) >= stageW) break;  // 描画エリアに入らないとき抜ける
    		if (pos < 0) continue;
    		index = (y + i) * stageW + x + j;
    		// (x, y)が多角形の内部に入っているか？
    		if (polygon.contains(x + j, y + i)) {
    			// Same d:(1-d) blend as paintCircle, clamped at 255.
    			rr = (int)(r3 + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
    			gg = (int)(g3 + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
    			bb = (int)(b3 + ( pixAll[index]        & 0xff) * d0);  // bの和
    			rr = (rr > 255)? 255: rr;
    			gg = (gg > 255)? 255: gg;
    			bb = (bb > 255)? 255: bb;
    			pixAll[index] = rr << 16 | gg << 8 | bb;
    		}
    	}
    }
    } catch (ArrayIndexOutOfBoundsException e) {
    	e.printStackTrace();
    }
  }

  // 点(x0,y0)から点(x1,y1)への直線を描く。描画色と背景色はd:(1-d)の割合で合成する。
  // 長い方の軸に沿って1画素ずつ進み、描画エリアの外の部分は飛ばす。
  private void drawLine(int x0, int y0, int x1, int y1, int color, double d)
  {
    int r2 = (color >> 16) & 0xff;  // 描画する色
    int g2 = (color >>  8) & 0xff;
    int b2 =  color        & 0xff;

    double r3 = r2;
    double g3 = g2;
    double b3 = b2;
    double d0 = 1.0 - d;  // 背景色(1-d)

    int x;
    int y;
    int index;
    double a;  // 傾き
    int rr;
    int gg;
    int bb;

    int x00, x01;  // x方向の小さい方と大きい方
    if(x0 < x1){
    	x00 = x0;
    	x01 = x1;
    } else {
    	x00 = x1;
    	x01 = x0;
    }
    int y00, y01;
    if(y0 < y1){
    	y00 = y0;
    	y01 = y1;
    } else {
    	y00 = y1;
    	y01 = y0;
    }
    int xb, yb;
    xb = 0;
    yb = 0;

    int xs = x01 - x00 + 1;  // x方向の画素数
    int ys = y01 - y00 + 1;
    // With xs > ys, xs is at least 2, so x0 != x1 and the slope has a nonzero divisor.
    if(xs > ys) {  // x方向に沿って描画
    	a = (double) (y0 - y1) / (x0  - x1);
    	if(a == 0) {
    		if (y0 < 0 || y0 >= stageH) return;  // range外
    	}

    	if (x00 < 0) xb = -x00;
    	y = (int)(a * (x00 + xb - x1) + y1);  // まず点(x00,y)
    	// Jump straight to the column where the line meets row 0 (a > 0) or row stageH (a < 0),
    	// solving a*(x - x1) + y1 = edge. Example: (0,-20) to (100,30), a = 0.5: xb = 100 - 0 -
    	// 30/0.5 = 40, and y at x = 40 is 0.
    	if (a > 0 && y < 0) {
    		xb = (int)(x1 - x00 - y1/a);
    	} else if (a < 0 && y >= stageH) {
    		xb = (int)(x1 - x00 +(stageH - y1)/a );
    	}

    	try {
    	for(int i = xb; i < xs; i++) {
    		x = x00 + i;
    		if (x < 0) continue;
    		if (x >= stageW) break;
			// y is always computed from (x1, y1), so that endpoint lies exactly on the line. (int)
			// truncates toward zero, so y between -1 and 0 lands on row 0.
			y = (int)(a * (x  - x1) + y1);
        	// For a > 0, y grows with x: rows above the panel are not reached yet (continue) and
        	// rows below never come back (break). For a < 0 the roles swap; a == 0 was
        	// range-checked above.
        	if (a > 0) {
        		if (y < 0) continue;  // range外なら
        		if (y >= stageH) break;
        	} else if (a < 0) {
        		if (y < 0) break;  // range外なら
        		if (y >= stageH) continue;
        	}
    		index = y * stageW + x;
    			rr = (int)(r3 * d  + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
    			gg = (int)(g3 * d  + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
    			bb = (int)(b3 * d  + ( pixAll[index]        & 0xff) * d0);  // bの和
    			rr = (rr > 255)? 255: rr;
    			gg = (gg > 255)? 255: gg;
    			bb = (bb > 255)? 255: bb;
    			pixAll[index] = rr << 16 | gg << 8 | bb;
  			}
    	} catch (ArrayIndexOutOfBoundsException e) {
    		e.printStackTrace();
    	}

    } else {  // y方向に沿って描画
    	// Mirror of the x branch with x and y swapped; a is dx per row.
    	a = (y0 == y1)? 0: (double) (x0  - x1) / (y0 - y1); // 傾きの逆数
    	if(a == 0) {
    		if (x0 < 0 || x0 >= stageW) return;
    	}

    	if (y00 < 0) yb = -y00;
    	x = (int)(a * (y00 + yb - y1) + x1);
    	if (a > 0 && x < 0) {
    		yb = (int)(y1 - y00 - x1/a );
    	} else if (a < 0 && x >= stageW) {
    		yb = (int)(y1 - y00 +(stageW - x1)/a );
    	}

    	try {
    	for(int i = yb; i < ys; i++) {
    		y = y00 + i;
    		if (y < 0) continue;
    		if (y >= stageH) break;
			x = (int)(a * (y  - y1) + x1);
        	if (a > 0) {
        		if (x < 0) continue;  // range外なら着色しない
        		if (x >= stageW) break;  // x値が与えられた値を超えるとき
        	} else if (a < 0) {
        		if (x < 0) break;  // range外なら着色しない
        		if (x >= stageW) continue;  // x値が与えられた値を超えるとき
        	}
    		index = y * stageW + x;
      			rr = (int)(r3 * d  + ((pixAll[index] >> 16) & 0xff) * d0);  // rの和
      			gg = (int)(g3 * d  + ((pixAll[index] >>  8) & 0xff) * d0);  // gの和
      			bb = (int)(b3 * d  + ( pixAll[index]        & 0xff) * d0);  // bの和
      			rr = (rr > 255)? 255: rr;
      			gg = (gg > 255)? 255: gg;
      			bb = (bb > 255)? 255: bb;
      			pixAll[index] = rr << 16 | gg << 8 | bb;
    	}
    	} catch (ArrayIndexOutOfBoundsException e) {
    		e.printStackTrace();  // 配列のインデックスが範囲外
    	}
    }
  }

  // 透視法を使った3次元空間の直線描画。画面に出ない端点は、画面に出るまで直線上を他方の端点へ向けて動かす。
  // 色は端点の奥行値(ppr)を線形に補間して明るさを変え、colorが正のときは背景に足し合わせる。
  private void drawLine(int[] p1, int[] p2, int color)
  {
    double dr;  // 差の絶対値が最大となる軸の差(符号付き)
    int i = 0;
    int j = 0;
    int k = 0;

    if (Projector.eyeY <= 0.0) return;  // 視点のy座標値

    Projector pjct1 = new Projector();
    Projector pjct2 = new Projector();
    boolean stt1 = pjct1.displayPos(p1[0], p1[1], p1[2]);
    boolean stt2 = pjct2.displayPos(p2[0], p2[1], p2[2]);

    double[] cr1 = {p1[0], p1[1], p1[2]};  // 始点
    double[] cr2 = {p2[0], p2[1], p2[2]};  // 終点
    double[] crM = {p2[0] - p1[0],   // 2点の座標軸方向の差
    				p2[1] - p1[1],
    				p2[2] - p1[2]};
    // i becomes the axis with the largest absolute difference and dr that signed difference; j and
    // k are the other two axes.
    dr = crM[0];
    for (int m = 1; m < 3; m++) {
    	if (abs(crM[m]) > abs(dr)) {  // 差の絶対値の最大値をとる軸を求める
    		dr = crM[m];
    		i = m;
    	}
    }
    if (dr == 0.0) return;  // 2点が同じ位置
    if (i == 0) {  //  i は最大値をとる 0, 1, 2 のいずれかが入っている
    	j = 1;
    	k = 2;
    } else if (i == 1) {
    	j = 0;
    	k = 2;
    } else if (i == 2) {
    	j = 0;
    	k = 1;
    }
    // Endpoints move toward each other in steps of 32 along axis i, so a clipped endpoint can lie
    // up to 32 units inside the first accepted position.
    int st = (p1[i] < p2[i]) ? 32 : -32;  // 端点を動かす1回の移動量(ワールド座標系)

    if (!stt1) {
    	// Loops until displayPos returns true for the moved point. Axes j and k are interpolated
    	// from p1, so the point stays on the segment p1-p2.
    	while (!pjct1.displayPos(cr1[0], cr1[1], cr1[2])) {
    		cr1[i] += st;
    		// st*(cr1[i] - cr2[i]) > 0 means cr1 has passed cr2 without displayPos accepting any
    		// point, so nothing is drawn.
    		if (st * (cr1[i] - cr2[i]) > 0) return;  // 端点同士が行き過ぎたら画像上にでない
    		cr1[j] = (cr1[i] - p1[i]) / dr * crM[j] + p1[j];
    		cr1[k] = (cr1[i] - p1[i]) / dr * crM[k] + p1[k];
    	}
    }
    if (!stt2) {
    	while (!pjct2.displayPos(cr2[0], cr2[1], cr2[2])) {
    		cr2[i] -= st;
    		if (st * (cr1[i] - cr2[i]) > 0) return;  // 端点同士が行き過ぎたら画像上にでない
    		cr2[j] = (cr2[i] - p2[i]) / dr * crM[j] + p2[j];
    		cr2[k] = (cr2[i] - p2[i]) / dr * crM[k] + p2[k];
    	}
    }

    // After this, the endpoints differ in dcx or dcy, which keeps both slope divisors below
    // nonzero.
    if (pjct1.dcx == pjct2.dcx && pjct1.dcy == pjct2.dcy) return;  // 2点とも同じ画素の中

	int X1, Y1, X2, Y2;  // 端点の座標値(画像座標系)
    double d1, d2;  // 端点の奥行・距離関連値
    int r2, g2, b2;  // 描画する色の成分
    int rr, gg, bb;  // 合成後の色

    // dcx and dcy are offsets from (gcx, gcy). A vertical or horizontal segment whose fixed column
    // or row lies off the panel draws nothing.
    if (pjct1.dcx == pjct2.dcx && (pjct1.dcx < -gcx || pjct1.dcx >= stageW - gcx)) {
    	return;
    } else if (pjct1.dcy == pjct2.dcy && (pjct1.dcy < -gcy || pjct1.dcy >= stageH - gcy)) {
    	return;
    } else {
		X1 = pjct1.dcx + gcx;
		Y1 = pjct1.dcy + gcy;
		X2 = pjct2.dcx + gcx;
		Y2 = pjct2.dcy + gcy;
    	d1 = pjct1.ppr;
    	d2 = pjct2.ppr;
    }

    r2 = (color >> 16) & 0xff;  // 描画の色
    g2 = (color >>  8) & 0xff;
    b2 =  color        & 0xff;
    int x00, x01;
    if(X1 < X2){
    	x00 = X1;
    	x01 = X2;
    } else {
    	x00 = X2;
    	x01 = X1;
    }
    int y00, y01;
    if(Y1 < Y2){
    	y00 = Y1;
    	y01 = Y2;
    } else {
    	y00 = Y2;
    	y01 = Y1;
    }
    int xb, yb;
    xb = 0;
    yb = 0;
    int x;
    int y;
    int index;
    double dp;  // 補間した奥行値

    int xs = x01 - x00 + 1;  // xs >= 1
    int ys = y01 - y00 + 1;  // ys >= 1
    double ad;  // 傾き
    double a = 0.0;  // 奥行値の傾き

    if(xs > ys) {
    	ad = (double) (Y1 - Y2) / (X1 - X2);  // 必ず分母はゼロでない
    	if(x00 == X1) {  // 点１が左側にあるとき
    		// a is the depth change per pixel from the left end, and d1 is reset to the left end's
    		// value, so dp = a*n + d1 starts there. Dividing by xs rather than xs - 1 stops one
    		// step short of the far end. Example: left 1.0, right 0.0, xs = 5 gives 1.0, 0.8, 0.6,
    		// 0.4, 0.2.
    		a = (d2 - d1) / xs;
    	} else {  // 点２が左側にあるとき
    		a = (d1 - d2) / xs;
    		d1 = d2;
    	}

    	if (x00 < 0) xb = -x00;
    	y = (int)(ad * (x00 + xb - X2) + Y2);  // まず点(x00,y)
    	// Same skip as in the two-dimensional drawLine: start at the column where the line meets
    	// row 0 or row stageH.
    	if (ad > 0 && y < 0) {  // 画面外の始点部分を飛ばす
    		xb = (int)(X2 - x00 - Y2/ad);
    	} else if (ad < 0 && y >= stageH) {
    		xb = (int)(X2 - x00 +(stageH - Y2)/ad );
    	}

      	try {
            for(int n = xb; n < xs; n++) {
                    x = x00 + n;
                    if (x < 0) continue;
                    if (x >= stageW) break;
                    y = (int)(ad * (x  - X2) + Y2);
            		if (ad > 0) {
              			if (y < 0) {
              				continue;  // range外
              			} else if (y >= stageH) {
              				break;
              			}
            		} else if (ad < 0) {
              			if (y < 0) {
              				break;  // range外
              			} else if (y >= stageH) {
              				continue;
              			}
            		}
              		index = y * stageW + x;
              		dp = a * n + d1;
              		// dr is reused here as the brightness factor. Negative depth values draw
              		// black; values above 1 may saturate at 255.
              		if (dp < 0) { dr = 0.0; } else { dr = dp; }
              		rr = (int)(r2 * dr);  // rの和
                	gg = (int)(g2 * dr);  // gの和
                	bb = (int)(b2 * dr);  // bの和
                    // A positive color is added onto the existing pixel; zero or negative color
                    // values overwrite it with the scaled color.
                    if (color > 0) {
                    	rr += (pixAll[index] >> 16) & 0xff;
                    	gg += (pixAll[index] >>  8) & 0xff;
                    	bb += (pixAll[index]        & 0xff);
                    }
                    rr = (rr > 255)? 255: rr;
                    gg = (gg > 255)? 255: gg;
                    bb = (bb > 255)? 255: bb;
                    pixAll[index] = rr << 16 | gg << 8 | bb;
            }
      	} catch (ArrayIndexOutOfBoundsException e) {
      		e.printStackTrace();  // 配列のインデックスが範囲外
      	}

    } else {  // y方向に沿って描画
    	// Y1 != Y2 here: with ys >= xs, Y1 == Y2 would force X1 == X2, which returned above.
    	ad = (double) (X1 - X2) / (Y1 - Y2); // 傾きの逆数
    	if(y00 == Y1) {  // 点１が上側にあるとき
    		a = (d2 - d1) / ys;
    	} else {  // 点２が上側にあるとき
    		a = (d1 - d2) / ys;
    		d1 = d2;
    	}

    	if (y00 < 0) yb = -y00;
    	x = (int)(ad * (y00 + yb - Y2) + X2);
    	if (ad > 0 && x < 0) {  // 画面外の始点部分を飛ばす
    		yb = (int)(Y2 - y00 - X2/ad );
    	} else if (ad < 0 && x >= stageW) {
    		yb = (int)(Y2 - y00 +(stageW - X2)/ad );
    	}

      	try {
            for(int n = yb; n < ys; n++) {
                    y = y00 + n;
                    if (y < 0) continue;
                    if (y >= stageH) break;
                    x = (int)(ad * (y  - Y2) + X2);
            		if (ad > 0) {
              			if (x < 0) {
              				continue;  // range外
              			} else if (x >= stageW) {
              				break;
              			}
            		} else if (ad < 0) {
              			if (x < 0) {
              				break;  // range外
              			} else if (x >= stageW) {
              				continue;
              			}
            		}
              		index = y * stageW + x;
              		dp = a * n + d1;
              		if (dp < 0) { dr = 0.0; } else { dr = dp; }
              		rr = (int)(r2 * dr);  // 足し算合成用
              		gg = (int)(g2 * dr);
              		bb = (int)(b2 * dr);
                    if (color > 0) {
                    	rr += (pixAll[index] >> 16) & 0xff;
                    	gg += (pixAll[index] >>  8) & 0xff;
                    	bb += (pixAll[index]        & 0xff);
                    }
                    rr = (rr > 255)? 255: rr;
                    gg = (gg > 255)? 255: gg;
                    bb = (bb > 255)? 255: bb;
                    pixAll[index] = rr << 16 | gg << 8 | bb;
            }
      	} catch (ArrayIndexOutOfBoundsException e) {
      		e.printStackTrace();
      	}
    }

    return;
  }

  /**
   *ダストパーティクル描画メソッド
   */
  private void paintDust(){
    // Draws each dust particle as a square splat tinted toward (255, 204, 170) that fades ring by
    // ring away from its centre.
    Projector pro = new Projector();
    // Each particle drawn inside the screen multiplies this weight by 0.8, so with a blur of 1.0
    // the first three visible particles start at 1.0, 0.8 and 0.64.
    double dWeight = craftDustBlur;
    
    // Runs up to craftDusts inclusive, so every dust array needs at least craftDusts + 1 entries.
    for(int i = 0; i <= craftDusts; i++){
      // On a given frame each index draws either its left or its right point, never both.
      if(intRand(2) == 0){
        // Returning ends the whole pass, so no later particle is drawn once one fails to project.
        if(!pro.displayPos(craftDustLX[i],craftDustLY[i],craftDustLZ[i])){
          return;                        //描画対象外の場合は抜ける
        }
      }else{
        if(!pro.displayPos(craftDustRX[i],craftDustRY[i],craftDustRZ[i])){
          return;                        //描画対象外の場合は抜ける
        }
      }
      int gx = pro.dcx + gcx;
      int gy = pro.dcy + gcy;
      if(polyScrn.contains(gx,gy)){
        //中心点の描画
        int dSize = (int)(craftDustSize[i] * craftDustPPR);
        // This is the drop in weight per ring: weight 0.8 with dSize 4 gives 0.2, so rings 1 to 3
        // use 0.6, 0.4 and 0.2. With dSize 0 or 1 the ring loop never runs and this value is not
        // used.
        double dWeight2 = dWeight / dSize; 
        double dWeight0 = dWeight; 
        // The decay applies only to particles whose centre lands inside polyScrn; particles that
        // project outside it leave the weight unchanged.
        dWeight *= 0.8;
        double dKeep0 = 1 - dWeight0;
        int p = gy * stageW + gx;
        int r = (int)(dWeight0 * 255 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
        int g = (int)(dWeight0 * 204 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
        int b = (int)(dWeight0 * 170 + (pixAll[p] & 0xff) * dKeep0);
        // Each channel is capped at 255 before packing so it cannot spill into the next byte.
        pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                               ((b > 255)? 255: b); 
                                   //指定座標に描く
        int weightRank = 1;
        // Ring weightRank is the square border at that distance. Each of its four sides covers 2 *
        // weightRank pixels starting from a different corner, so all 8 * weightRank ring pixels
        // are blended exactly once.
        while(weightRank < dSize){
          dWeight0 -= dWeight2;
          dKeep0 = 1 - dWeight0;
          double rWeight0 = dWeight0 * 255;
          double gWeight0 = dWeight0 * 204;
          double bWeight0 = dWeight0 * 170;
          //外周の各辺を処理する
          for(int I = 0; I < 2 * weightRank; I++){
            //上段を処理する
            int x = gx - weightRank + 1 + I;
            int y = gy - weightRank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
              //下段を処理する
            x = gx + weightRank - 1 - I;
            y = gy + weightRank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
              //左段を処理する
            x = gx - weightRank;
            y = gy + weightRank - 1 - I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
              //右段を処理する
            x = gx + weightRank;
            y = gy - weightRank + 1 + I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
          }
          weightRank++;
        }
      }
    }       
  }
      
  /**
   *ダスト描画メソッド
   *@param dustX 描画中心x座標
   *@param dustY 描画中心y座標
   *@param stepSum 描画ステップ数(半径)
   *@param r 赤成分
   *@param g 緑成分
   *@param b 青成分
   *@param stepRate 中心の重み
   */
  private void paintDust(int dustX, int dustY, int stepSum,
                         int r, int g, int b, double stepRate){
    //範囲外チェック
    if(stepSum == 0){
      // Returning here keeps weight[0] from being read on empty arrays. stepSum must not be
      // negative, since the array creation below would throw outside the try.
      return;
    }
    // Only the centre is tested here and ring pixels are tested one by one below. A splat near the
    // edge is therefore clipped, and it is dropped only when its centre is off screen.
    if(!polyScrn.contains(dustX,dustY)){
      return;
    }
    //各ステップに対して比率を準備する
    double weight[] = new double[stepSum];
    double keep[] = new double[stepSum];
    double cutW[] = new double[stepSum];
    double cutK[] = new double[stepSum];

    for(int step = 0; step < stepSum; step++){
      // The weight falls linearly from stepRate at the centre to stepRate / stepSum. For example,
      // stepSum 4 and stepRate 1 give 1, 0.75, 0.5 and 0.25.
      weight[step] = (stepSum - step) * stepRate / stepSum; 
      keep[step] = 1 - weight[step];
      cutW[step] = (stepSum - step) * stepRate / (stepSum * 2); 
      cutW[step] = (cutW[step] > 1)? 1: cutW[step];
      cutK[step] = 1 - cutW[step];
    }
    //中心点の描画をする
    int p = dustY * stageW + dustX;
    // An index outside pixAll ends the splat after printing the trace, and pixels already blended
    // keep their new values.
    try{
      int rr = (int)(r * weight[0] + ((pixAll[p] >> 16) & 0xff) * keep[0]);
      int gg = (int)(g * weight[0] + ((pixAll[p] >> 8) & 0xff) * keep[0]);
      int bb = (int)(b * weight[0] + (pixAll[p] & 0xff) * keep[0]);
      pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                ((bb > 255)? 255: bb);
                                       //指定座標に描く
      //外周を一段ずつ処理する
      for(int rank = 1; rank < stepSum; rank++){
        // Each side of ring rank covers 2 * rank pixels, as in the ring loop of paintDust().
        for(int I = 0; I < 2 * rank; I++){
          int offset = -rank + 1 + I;
          // The four pixels handled per offset are 90-degree turns of one another about the
          // centre, so the rank0 taken from the top-row point serves all four. Pixels whose rank0
          // is stepSum or more are skipped, so the splat is bounded by rank0 rather than by ring
          // number.
          int rank0 = (int)distancePP(offset, -rank, 0);

          //範囲内の処理を行う
          if(rank0 < stepSum){
            double rank0RW = r * weight[rank0];
            double rank0GW = g * weight[rank0];
            double rank0BW = b * weight[rank0]; 
            double rank0RK = r * cutW[rank0];
            double rank0GK = g * cutW[rank0];
            double rank0BK = b * cutW[rank0]; 
            //上段を処理する
            int x1 = dustX + offset;
            int y1 = dustY - rank;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
            //下段を処理する
            x1 = dustX - offset;
            y1 = dustY + rank;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
            //左段を処理する
            x1 = dustX - rank;
            y1 = dustY - offset;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
            //右段を処理する
            x1 = dustX + rank;
            y1 = dustY + offset;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
          }
        }
      }
    }catch(ArrayIndexOutOfBoundsException ex){
      ex.printStackTrace();
    }        
  }
      
  /**
   *雲描画メソッド
   *@param cloud 雲の番号
   *@param puff 雲を構成する塊の番号
   *@param density 濃さ(1以上は1とする)
   */
  private void paintCloud(int cloud, int puff, double density){
    int radius = cloudSR[cloud][puff];
    int cx = cloudSX[cloud][puff];
    int cy = cloudSY[cloud][puff];
    // >> binds tighter than &, so this reads as (col >> 16) & 0xff.
    int rr = cloudCol[cloud][puff] >> 16 & 0xff;
    int gg = cloudCol[cloud][puff] >> 8 & 0xff;
    int bb = cloudCol[cloud][puff] & 0xff;
    //各ステップに対して比率を準備する
    double weight[] = new double[radius];
    double keep[] = new double[radius];
    // Density above 1 is treated as 1, so no weight exceeds 1 and keep is never negative.
    double alpha = (density < 1.0)? density: 1.0;
    for(int step = 0; step < radius; step++){
      // For example, radius 4 with density 0.5 gives weights 0.5, 0.375, 0.25 and 0.125 from the
      // centre outward.
      weight[step] = (double)(radius - step) / radius * alpha;
      keep[step] = 1 - weight[step];
    }
    try{
      //中心点を描く
      int p = cy * stageW + cx;
      // The centre, like each rim pixel, is drawn only on the screen, so a puff whose centre is
      // off screen keeps its visible rim. A radius of 0 with the centre on screen ends here,
      // because weight is empty.
      int rwv, gwv, bwv;
      if(polyScrn.contains(cx,cy)){
      rwv = (int)(rr * weight[0] + (pixAll[p] >> 16 & 0xff) * keep[0]);
      gwv = (int)(gg * weight[0] + (pixAll[p] >> 8 & 0xff) * keep[0]);
      bwv = (int)(bb * weight[0] + (pixAll[p] & 0xff) * keep[0]);
      pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                  ((bwv > 255)? 255: bwv); 
      }
                                       //指定座標に描く
      //外周を一段ずつ処理する
      for(int rank = 1; rank < radius; rank++){
        for(int I = 0; I < 2 * rank; I++){
          // This uses the same rotation sharing as paintDust(int...): one value serves all four
          // turned pixels.
          int rank0 = (int)distancePP(-rank + 1 + I, -rank, 0);
          //縁をランダムにぼかす
          if(rank0 < radius - intRand(radius) / 4){
            double RW = rr * weight[rank0];
            double GW = gg * weight[rank0];
            double BW = bb * weight[rank0];
            //上段を処理する
            int x = cx - rank + 1 + I;
            int y = cy - rank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
            //下段を処理する
            x = cx + rank - 1 - I;
            y = cy + rank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
            //左段を処理する
            x = cx - rank;
            y = cy + rank - 1 - I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
            //右段を処理する
            x = cx + rank;
            y = cy - rank + 1 + I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
          }
        }
      }
    }catch(ArrayIndexOutOfBoundsException ex){
      ex.printStackTrace();
    }        
  }

  /**
   *イニシャル処理のメソッド(レースのスタート時に呼ばれる)
   */
  private void initStage(){
    //テストレースではないように設定
    isTest = false;
    
    //スコア関係の初期化
    addTime = 0;
    // This is a per-race reset. Pylon positions, eye offsets and clouds keep their current values.
    isRedTime14 = false;
    isRedTime5 = false;
    passCount = 0;
    isGoal = false;
    isAccident = false;
    isKeyRight = false;
    isKeyLeft = false;
    isKeyDown = false;
    isKeyUp = false;
    isKeyEven = false;

    //パイロンに関する初期化
    arCubeP = 0;                   //チェック箇所を最初のパイロンに設定する
    // The arrow sits at pylon 0's X, midway between pylons 0 and 1 in Z, so at least two pylons
    // must exist.
    arrow.CX = pylon[0].CX; 
    arrow.CY = 10;
    arrow.CZ = (pylon[0].CZ + pylon[1].CZ) / 2.0;
    arrow.beta = Math.PI; 
    arrow.ganma = Math.PI / 9;
    arrow.vtxPos();                //頂点位置をセットする
    // All cut flags are cleared. Pylons 0 and 1 are then rebuilt from their current CX and CZ, so
    // they keep their positions and only their other state resets.
    for(int i = 0; i < pylons; i++){
      isPylonCut[i] = false;
    }
    
    //最初のパイロンを初期状態にセットする
    pylon[0] = new Pylon(0,
                         pylonCol(0),
                         isIncline[0],
                         pylon[0].CX,
                         pylon[0].CZ,
                         pylonBeta[0]);
    //２番目のパイロンを初期状態にセットする
    pylon[1] = new Pylon(1,
                         pylonCol(1),
                         isIncline[1],
                         pylon[1].CX,
                         pylon[1].CZ, 
                         pylonBeta[1]);
    //クラフトに関する初期化
    isCraftCtrl = true;                                //クラフト操作可能
    // The craft starts 10000 units along X from pylon 0, on the same Z.
    craft.CX = pylon[0].CX + 10000.0;                  //初期位置
    craft.CZ = pylon[0].CZ;                            //初期位置
    craft.alpha = craft.alphaBase = craft.alphaSum = 0.0; //αの初期化
    craft.cosAlpha = 1.0;
    craft.sinAlpha = 0.0;
    // A beta of -π gives vecX = -1 and vecZ ≈ 0, so the craft faces along -X toward pylon 0. The
    // cos and sin fields around it are set by hand to match an angle of 0.
    craft.beta = -Math.PI;                                //β＝-πとする
    craft.vecX = Math.cos(craft.beta);
    craft.vecZ = -Math.sin(craft.beta);
    craft.ganma = craft.ganmaBase = craft.ganmaSum = 0.0; //γの初期化
    craft.cosGanma = 1.0;
    craft.sinGanma = 0.0;
    craftVel = 0.0;                           //速度の初期化
    craftPos = 0;                             //初期ポジションを'0'にセットする
    isSmokeScreen = false;                    //スモークスクリーンを出さない
    isSSStop = false;
    craft.isReverse = craft.isGanmaReverse = craft.isAlphaReverse = false;

    //飛行船に関する初期化
    isShipAlive = true;                //艦は生きている
    shipPos = 4;                       //初期ポジションを'4'にセットする
    ship.CX = 0.0;                     //初期座標X
    ship.CY = 4000.0;                  //初期座標Y
    ship.CZ = 10000.0;                 //初期座標Z
    ship.alpha = 0.0;                  //αの初期化
    // The ship gets a fresh random heading in [0, 2π) every race.
    ship.beta = rand.nextDouble() * Math.PI * 2.0;//β
    ship.ganma = 0.0;                  //γの初期化
    shipAlphaV = 0.0;                  //αの初期化
    shipBetaV = 0.0;                   //βの初期化
    shipGanmaV = 0.0;                  //γの初期化
    shipVel = 36.0;                    //初期速度
    isShipGo = true;                   //艦は動いている
    properShipVel = shipVel;           //適正な艦の次の速度
    isNearShipBldg = false;            //近接ビル標識状態を解除する
    nearShipBldg = -1;                 //近接ビル(どこにも近接していない)

    //レース情報に関する初期化
    endTime = 0;

    // Car i starts at X = i * 200 and Z = -4000, so car must hold at least Cars entries.
    for(int i = 0; i < Cars; i++){
      car[i].CX = i * 200;             //初期座標X
      car[i].CY = 9.0;                 //初期座標Y
      car[i].CZ = -4000.0;             //初期座標Z
      car[i].carAlpha = car[i].carAlphaBase = car[i].carAlphaSum = 0; //αの初期化
      car[i].carCosAlpha = 1.0;
      car[i].carSinAlpha = 0.0;
      // 3π/2 gives vecX ≈ 0 and vecZ = 1, so every car faces +Z.
      car[i].carBeta = 3 * Math.PI / 2;                               //β＝3π/2とする
      car[i].carVecX = Math.cos(car[i].carBeta);
      car[i].carVecZ = -Math.sin(car[i].carBeta);
      car[i].carGanma = car[i].carGanmaBase = car[i].carGanmaSum = 0.0;//γの初期化
      car[i].carCosGanma = 1.0;
      car[i].carSinGanma = 0.0;
      car[i].wheelAngle = 0.0;
      // The wheels start aligned with the body heading.
      for(int wheelCount = 0; wheelCount < 4; wheelCount++){
        car[i].wheelBeta[wheelCount] = car[i].carBeta;
      }
      car[i].carProxyVtxPos();                               //頂点位置をセットする
    }    
    //射影に関する初期化
    double vz = -craft.vecZ;
    double vx = craft.vecX;

    Projector.alpha = 0;
    Projector.ganma = -eyeDepression;                     //初期俯角
    Projector.eyeX = eyeRelX * vx + eyeRelZ * vz + craft.CX;
    // craft.CY is not reset in this method, so the eye height follows whatever value it already
    // holds.
    Projector.eyeY = eyeRelY + craft.CY;
    Projector.eyeZ = eyeRelX * -vz + eyeRelZ * vx + craft.CZ;
    Projector.setScrn();

    isPrologue = false;               //プロローグ中ではない
  }

    private void adjustScreen(){
        final double tan=Math.tan(eyeDepression); 
        final double ca=craft.cosAlpha;
        final double sa=craft.sinAlpha;
        final double cg=craft.cosGanma;
        final double sg=craft.sinGanma;
        final double vx=craft.vecX; 
        // The heading's Z component is negated before use, so vz below is -craft.vecZ. Keep the
        // sign in mind when editing eyeZ.
        final double vz=-craft.vecZ; 
        // Rotates the craft-relative eye offset (eyeRelX/Y/Z) into world axes using the craft's
        // cos/sin of alpha and ganma plus the heading (vx, vz). The craft centre is added
        // afterwards.
        final double eyeX
            =eyeRelX*vx*cg
            +eyeRelY*(-ca*vx*sg+sa*vz)
            +eyeRelZ*( sa*vx*sg+ca*vz);
        final double eyeY=eyeRelX*sg+eyeRelY*(ca*cg)+eyeRelZ*(-sa*cg);
        final double eyeZ
            =eyeRelX*(-vz*cg)
            +eyeRelY*(ca*vz*sg+sa*vx)
            +eyeRelZ*(-sa*vz*sg+ca*vx); 
        Projector.alpha=craft.alphaSum;
        // eyeDepression tilts the view down. Its tangent is split between beta and ganma in the
        // ratio sinAlpha : cosAlpha.
        Projector.beta=craft.beta+Math.atan(tan*sa);
        Projector.ganma=craft.ganmaSum-Math.atan(tan*ca);
        Projector.eyeX=eyeX+craft.CX;
        Projector.eyeY=eyeY+craft.CY;
        Projector.eyeZ=eyeZ+craft.CZ;
        // Must run after every Projector field above is set, because setScrn reads them.
        Projector.setScrn();
    }

    /**
     * Shifts gcx so panel vertex 2 projects onto the horizontal middle of the stage. For example,
     * stageW=600 and dcx=280 give gcx=20.
     */
    private void setGCX(){
        // パネル下の重心を画面のまん中にする
        craft.pnlVtxPos();
        // pnlVtxPos is called first so pnlVertices hold current positions before projecting.
        PRJ.displayPos(
            craft.pnlVertices[2].rx,
            craft.pnlVertices[2].ry,
            craft.pnlVertices[2].rz);
        gcx=stageW/2-PRJ.dcx;	
    }
    
    /**
     * Back-face test. A face is drawn only when (centre - eye)·normal < 0, meaning its normal
     * points toward the eye. The eye is read from Projector, so adjustScreen must run first.
     */
    private void decPnlDraw(){
        // 描画するか判定 (視点側を向いている面だけ描画する)
        final double eyeX=Projector.eyeX;
        final double eyeY=Projector.eyeY;
        final double eyeZ=Projector.eyeZ;
        Face pf;
        double[] cnt;
        // Fixed at 50 faces, so both pnlFaces and isPnlDraw need at least 50 entries.
        for(int i=0;i<craft.pnlFs;++i){
            pf=craft.pnlFaces[i];
            cnt=pf.getFaceCenter(); 
            // The normal is recomputed before nx/ny/nz are read, so it follows the current face
            // position.
            pf.setFaceNormal(); 
            isPnlDraw[i]
                    =(     ( cnt[0]-eyeX)*pf.nx
                    + (cnt[1]-eyeY)*pf.ny
                    + (cnt[2]-eyeZ)*pf.nz ) <0d;                        
        }
    }
    
    //------ action listener --------
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnDispPrev) {
            // print stat data on user screen
            if (isDispPrev) {
                isDispPrev = false;
                // The button label switches between two fixed strings matching the visible state.
                btnDispPrev.setLabel("\u8868\u793a");
                lblScorePrev.setVisible(false);
                lblScorePrevValue.setVisible(false);
                lblDayPrev.setVisible(false);
                lblDayPrevValue.setVisible(false);
                lblTimePrev.setVisible(false);
                lblTimePrevValue.setVisible(false);
            } else {
                isDispPrev = true;
                btnDispPrev.setLabel("\u975e\u8868\u793a");
                lblScorePrev.setVisible(true);
                lblScorePrevValue.setVisible(true);
                lblDayPrev.setVisible(true);
                lblDayPrevValue.setVisible(true);
                lblTimePrev.setVisible(true);
                lblTimePrevValue.setVisible(true);
            }
        } else if (ae.getSource() == btnDispHiSc) {
            // print stat data on user screen
            if (isDispHiSc) {
                isDispHiSc = false;
                btnDispHiSc.setLabel("\u8868\u793a");
                lblScoreHiSc.setVisible(false);
                lblScoreHiScValue.setVisible(false);
                lblDayHiSc.setVisible(false);
                lblDayHiScValue.setVisible(false);
                lblTimeHiSc.setVisible(false);
                lblTimeHiScValue.setVisible(false);
            } else {
                isDispHiSc = true;
                btnDispHiSc.setLabel("\u975e\u8868\u793a");
                lblScoreHiSc.setVisible(true);
                lblScoreHiScValue.setVisible(true);
                lblDayHiSc.setVisible(true);
                lblDayHiScValue.setVisible(true);
                lblTimeHiSc.setVisible(true);
                lblTimeHiScValue.setVisible(true);
            }
        } else if (ae.getSource() == btnUpdate) {
            // labelValue update from cookies
            getCookie(false);
        }else if(ae.getSource() == btnReset){
            // Only raises the flag; no reset work happens in this handler.
            isResetClicked=true;
        }
        // Returns keyboard focus to the panel after any button click so key input keeps reaching
        // it.
        requestFocusInWindow();
    }

    
    /**
     * Lays out the controls in the strip below the stage and rebuilds every per-pixel buffer at
     * the new size. Runs on each resize.
     */
    private void changePanelSize(){
        //---------- operation panel
        FontMetrics fm=getFontMetrics(new Font("SansSerif",Font.BOLD,12));
        int margin=10; // left margin
        btnReset.setBounds(10,stageHValue+1,72,20);
        chkBGM.setBounds(10+36-30,stageHValue+1+20,60,16);
        chkSound.setBounds(10+36-30,stageHValue+1+20+16,60,16);
        
        dateLeft=10+36-30;
        dateTop=stageHValue+1+20+16+16+1;
        opW=stageW-margin-72-20;
        opLeft=(margin+72+margin+stageWValue)/2-opW/2;
        opTop=stageHValue;
        
        int sw,hei,ldw;
        ldw=opLeft+opW/2-200;
        sw=fm.stringWidth("\u7d4c\u904e\u6642\u9593");
        hei=fm.getHeight();
        lblTime.setBounds(ldw,opTop+10,sw,hei);
        ldw=opLeft+opW/2-200+sw;
        lblTimeValue.setBounds(ldw,opTop+10,40,hei);
        ldw=opLeft+opW/2-200+sw+40;
        lblTimeUnit.setBounds(ldw,opTop+10,20,hei);
        
        ldw=opLeft+opW/2;
        sw=fm.stringWidth("\u8a18\u9332\u6642\u9593");
        hei=fm.getHeight();
        lblScore.setBounds(ldw,opTop+10,sw,hei);
        lblScoreValue.setBounds(ldw+sw+4,opTop+10,92,20);
        // altitude区画
        ldw=opLeft+opW/2-200;
        lblAltitude.setBounds(ldw,opTop+40,50,hei);
        lblAltitudeValue.setBounds(ldw+50,opTop+40,40,hei);
        lblAltitudeUnit.setBounds(ldw+90,opTop+40,40,hei);
        lblEven.setBounds(ldw+128,opTop+40,28,hei);
        
        lblVelocity.setBounds(ldw,opTop+40+hei,50,hei);
        lblVelocityValue.setBounds(ldw+50,opTop+40+hei,40,hei);
        lblVelocityUnit.setBounds(ldw+90,opTop+40+hei,40,hei);
        lblVMax.setBounds(ldw+128,opTop+40+hei,28,hei);
        
        // print previous and highest scores and buttons
        ldw=opLeft+opW/2+200;
        lblDispPrev.setBounds(ldw,opTop+18,50,16);
        lblDispHiSc.setBounds(ldw+50,opTop+18,50,16);
        btnDispPrev.setBounds(ldw,opTop+18+16,50,20);
        btnDispHiSc.setBounds(ldw+50,opTop+18+16,50,20);
        
        btnUpdate.setBounds(ldw,opTop+18+20+16,100,20);
        
        ldw=stageWValue-150;
        lblScorePrev.setBounds(ldw,10,62,20);
        lblScorePrevValue.setBounds(ldw+62,10,72,20);
        lblDayPrev.setBounds(ldw,30,62,20);
        lblDayPrevValue.setBounds(ldw+62,30,72,20);
        lblTimePrev.setBounds(ldw,50,62,20);
        lblTimePrevValue.setBounds(ldw+62,50,72,20);
        
        lblScoreHiSc.setBounds(ldw,72,62,20);
        lblScoreHiScValue.setBounds(ldw+62,72,72,20);
        lblDayHiSc.setBounds(ldw,92,62,20);
        lblDayHiScValue.setBounds(ldw+62,92,72,20);
        lblTimeHiSc.setBounds(ldw,112,62,20);
        lblTimeHiScValue.setBounds(ldw+62,112,72,20);
                
        // キー配置用
        //--------------------
        startTop=stageHValue-46;
        // Key-layout rows stack upward from startTop: giSY, then 26 above it, then 24 above that.
        giSY=startTop+11;
        gi1Y=giSY-26;
        gi0Y=gi1Y-24;
        giCX=stageWValue-40;
        if(giCX>stageWValue-33){giCX=stageWValue-33;}
        if(giCX>stageWValue-53){giCX=stageWValue-53;}
        giSX=stageWValue+40;
        gi0X=stageWValue+33;
        gi1X=stageWValue+53;
        
        // The start button hit area is an 80x23 rectangle with its top-left at (startLeft,
        // startTop).
        sbpx[0]=startLeft;sbpx[1]=startLeft+80;sbpx[2]=startLeft+80;sbpx[3]=startLeft;
        sbpy[0]=startTop;sbpy[1]=startTop;sbpy[2]=startTop+23;sbpy[3]=startTop+23;
        polyBtnStart=new Polygon(sbpx,sbpy,4);
        
        //--------------------
        isInfPosFixed=false; // 敵，背景位置を固定 falseで視点を変更
        
        // Centre defaults; setGCX later replaces gcx.
        gcx=stageWValue/2;
        gcy=stageHValue/2;
        //
        stageW=stageWValue;
        stageH=stageHValue;
        
        // All buffers are row-major with index j*stageW+i and length stageW*stageH.
        stageSize=stageW*stageH;
        isPaintedOnObj=new boolean[stageSize];
        isPaintedOnGrnd=new boolean[stageSize];
        pixAll=new int[stageSize];
        pixBack=new int[stageSize];
        pixSky=new int[stageSize];
        orgnCol=new int[stageSize];
        polyScrn=new Polygon(new int[]{0,stageW-1,stageW-1,0},
        new int[]{0,0,stageH-1,stageH-1},4);
        // 背景と空の色作成，始めっから格納しておけばいい
        int tempr, tempg, tempb;
        for(int j=0;j<stageH;++j){
            for(int i=0;i<stageW;++i){
                // Vertical gradient, clamped to 255 per channel. With stageH=320, row 0 gives
                // r=192, g=255 (256 clamped), b=224. Row 319 gives r=96, g=128, b=0. Values stay
                // non-negative because j < stageH.
                tempr=(int)((stageH-j/2)*0.6);
                tempg=(int)((stageH*2-j)*0.4);
                tempb=(int)((stageH-j)*0.7);
                // Packs the colour as 0xRRGGBB, matching the DirectColorModel masks used below.
                pixBack[j*stageW+i]
                        =(((tempr<255)?tempr:255)&0xff)*0x10000 
                        +(((tempg<255)?tempg:255)&0xff)*0x100
                        +(((tempb<255)?tempb:255)&0xff);
                // The sky is one constant colour for every pixel.
                pixSky[j*stageW+i]
                        =(170&0xff)*0x10000
                        +(204&0xff)*0x100
                        +(255&0xff);
            }
        }
        // The image reads pixAll directly. Writing into pixAll changes the image, but assigning a
        // new array to pixAll does not.
        source=new MemoryImageSource(
            stageW,
            stageH,
            new DirectColorModel(24,0xff0000,0xff00,0xff),
            pixAll,
            0,stageW);
        // Animated with full-buffer updates, so each newPixels call resends the whole frame.
        source.setAnimated(true);
        source.setFullBufferUpdates(true); 
        m_off=	createImage(source);
        // Cleared only after the buffers and image are rebuilt.
        isSizeChange=false;
        setCookie();
    }
    
    @Override
    public void componentHidden(ComponentEvent ce) {        
    }
    @Override
    public void componentShown(ComponentEvent ce) {        
    }
    @Override
    public void componentMoved(ComponentEvent ce) {        
    }
    /**
     * Enforces a minimum panel of 500x400. The stage is the panel height minus 80, which leaves
     * room for the control strip placed at stageHValue+1. For example, a 400-high panel gives a
     * 320-high stage.
     */
    @Override
    public void componentResized(ComponentEvent ce) {
        isSizeChange=true;
        if(getSize().width<500){
            // Static, so the size is shared by all instances.
            userPanelWIDTH=500;
            stageWValue=500;
        }else{
            userPanelWIDTH=getSize().width;
            stageWValue=userPanelWIDTH;
        }
        if(getSize().height<400){
            userPanelHEIGHT=400;
            stageHValue=userPanelHEIGHT-80;
        }else{
            userPanelHEIGHT=getSize().height;
            stageHValue=userPanelHEIGHT-80;
        }
        changePanelSize();        
    }

	/**
	 * キーが押されたことをAWTシステムから通知された場合に呼び出される。
	 */
	public void keyPressed(java.awt.event.KeyEvent e){
		// Set only by steering and spin keys; view, sound and record keys leave it false and can
		// therefore trigger the restart below.
		boolean isFlightKey = false;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_I:
			// Ctrl with a direction key turns on look-around; only V turns it off.
			case KeyEvent.VK_NUMPAD8:isKeyUp = true;		isFlightKey = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_COMMA:
			case KeyEvent.VK_NUMPAD2:isKeyDown = true; 	isFlightKey = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_L:
			case KeyEvent.VK_NUMPAD6:isKeyRight = true;	isFlightKey = true; if(isKeyControl) isViewAround = true;
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_J:
			case KeyEvent.VK_NUMPAD4:isKeyLeft = true;	isFlightKey = true; if(isKeyControl) isViewAround = true;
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
			case KeyEvent.VK_NUMPAD7:isLSpinManual = true; isFlightKey = true;
				break;
			case KeyEvent.VK_O:
			case KeyEvent.VK_NUMPAD9:isRSpinManual = true; isFlightKey = true;
				break;
			// Exits the JVM at once, skipping setCookie.
			case KeyEvent.VK_ESCAPE:System.exit(0);
				break;
			case KeyEvent.VK_K:
			case KeyEvent.VK_NUMPAD5:isKeyEven = true;	isFlightKey = true;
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
								   if(!isBirdsEye) userEyeRelY = eyeRelY;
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
								   if(!isBirdsEye) userEyeRelY = eyeRelY;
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
							isKeyX = true;		isFlightKey = true;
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
							isKeyZ = true;		isFlightKey = true;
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
					eyeRelX = iniEyeRelX ;				    		userEyeRelX = iniEyeRelX ;
					eyeRelY = iniEyeRelY;								userEyeRelY = iniEyeRelY;
					eyeRelZ = 0;
					eyeDepression = iniEyeDepression;						userEyeDepression = iniEyeDepression;
					isTest = false;

					isBirdsEye = false; isInnerEye = false; Projector.alpha = 0; gcx = stageW/2;

					Projector.eyeLen = iniEyeLen;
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
				   if(gameStatus == GameBegun) MidiEngine.play(1);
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
			  isFlightKey = true;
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

		// Only keys that leave isFlightKey false can restart after the goal, so holding a steering key
		// at the finish does not skip the result when gameStatus is 3.
		if(!isFlightKey && isGoal){
			if(gameStatus == GameOver) isResetClicked = true;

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
								if(gameStatus == GameBegun) MidiEngine.play(1);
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
