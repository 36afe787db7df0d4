import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.image.MemoryImageSource;
import javax.swing.JPanel;

/*
 * Shared state for the scene geometry, the heads-up labels and buttons, the craft,
 * the cars and the world objects, together with the smoke, explosion and key-input fields.
 */
public class MainPanel extends JPanel implements Runnable, MouseListener,
			KeyListener, ActionListener, ItemListener, ComponentListener {

    private Area[] areaBldgShipShadow;
    private Area[] areaBldgCraftShadow;
    private Area areaBoxShipShadow;
    private Area areaBoxCraftShadow;
    private Area[] areaHlAllShadow;

	private boolean isTest;

	private int fixedEX;
	private int fixedEY;
	private int fixedEZ;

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

	private Button btnDispPrev;
	private Label lblDispPrev;
	private boolean isDispPrev;
	private Label lblScorePrev;
	private Label lblScorePrevValue;
	private Label lblDayPrev;
	private Label lblDayPrevValue;
	private Label lblTimePrev;
	private Label lblTimePrevValue;

	private Button btnDispHiSc;
	private Label lblDispHiSc;
	private boolean isDispHiSc;
	private Label lblScoreHiSc;
	private Label lblScoreHiScValue;
	private Label lblDayHiSc;
	private Label lblDayHiScValue;
	private Label lblTimeHiSc;
	private Label lblTimeHiScValue;

  // Panel control
	private Polygon polyScrn; 		// Screen

  private Polygon  polyFaceOnScrn;
  private Rectangle rectFaceOnScrn;

	private boolean isInfPosFixed;
	private int giCX;
	private int gi0X;
	private int gi1X;
	private int giSX;
	private int giSY;
	private int gi1Y;
	private int gi0Y;
	/**
	 * Fixed at four entries each, valid indexes 0 to 3. These two are package-private, unlike the
	 * private fields around them, so other classes in the package can read and write them.
	 */
	int[] sbpx = new int[4];
	int[] sbpy = new int[4];

	private Polygon polyBtnStart;

	private int[] pixAll;
	private int[] orgnCol;

	private MemoryImageSource source;			// Image
	private boolean isSizeChange;

    // IDs to identify each type of objects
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
    private int objs;			// All objects
    private int[] objDisp;		// Displayed objects
    private int[] objDistance;	// Distance from the viewpoint
    private boolean[] objVisible;		// Visible/non-visible

    private int[] cloudElemBelongTo;	// Cloud each element belongs to

	private ObjDepth[] oDepth;

  // Light ray direction
	private final double RayL = 1/Math.sqrt( 3.0 ); // Directional cosines
	private final double RayM = -1/Math.sqrt( 3.0 );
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

  	private int Cars = 10;	// Cars
  	private Car[] car;

	private int[][] carCol;

	  /**
	   * The reference is final and fixed at 14 entries, but the entries themselves can still be
	   * written.
	   */
	  private final int[] wheelCol = new int[14];

	/**
	 * A compile-time constant of 18, unlike Cars below, which is a plain field and can be changed
	 * after construction.
	 */
	private final int carElems = 18;

  // Arrow
	private Arrow arrow = new Arrow( 4.0,4.0,	0xFF0000,0xFFFFFF );	// Outline, Fill

  // Craft control

	private Craft craft = new Craft( 0.25 );

	  private boolean[] isPnlDraw; 		// which panel drawn?

	  private double craftVel;			// Craft velocity

	  private double craftGanmaV;		// Bank
	  private double craftAlphaV;		// Pitch
	  private double craftBetaV;		// Yaw
	  private int craftLongiRoll;
	  private int craftTransRoll;		// Roll

	  private boolean isCraftSpinning;
	  private boolean isCraftSpinAlpha;
	  private boolean isCraftSpinBeta;
	  private boolean isCraftSpinGanma;

	  private boolean isCraftCtrl;

	  private boolean isLSpinManual;
	  private boolean isRSpinManual;

	  private boolean isMakeshift;
	  private int craftOnBldgNo;

	  private double craftVX;			// Velocity of this plane
	  private double craftVY;
	  private double craftVZ;

	  private double craftPhi;			// Bank angle made by gravity
	  private double craftPhiV;			// Rotation velocity made by gravity
	  private double craftPhiDir;		// Rotation direction made by gravity

	  private int preCraftLowestVtxNo;

	  private double craftFinishGanma;
	  private double craftFinishAlpha;

	  private double [] craftDustLX;	// Craft's trail
	  private double [] craftDustLY;
	  private double [] craftDustLZ;
	  private double [] craftDustRX;
	  private double [] craftDustRY;
	  private double [] craftDustRZ;

	  private int [] craftDustSize;		// Size of the trail

	  private boolean isCraftDust;
	  private int craftDustCount;
	  private int craftDusts;

	  private double craftDustBlur;
	  private double craftDustPPR;

	private double craftVY0;
	  /**
	   * This is the first of many final fields with no initializer here (Gravity, the Game*
	   * states, the colour triples, the Inc/Keep times, the eye start values and others). Every
	   * constructor must assign each of them exactly once, or the class does not compile.
	   */
	  private final double CraftTimeAdd;		// Time adder

	/**
	 * Final references for the outer zone; they cannot be reassigned after construction, but the
	 * array entries can still be written.
	 */
	private final int [] xpointso;
	private final int [] ypointso;
	private final int npointso;
	private final Polygon polyOZone;

	/**
	 * Final references for the inner zone, with the same rule as the outer zone above.
	 */
	private final int [] xpointsi;
	private final int [] ypointsi;
	private final int npointsi;
	private final Polygon polyIZone;

	  private boolean isInnerEye;
  	  private boolean isViewAround;


 // Other constants

  	private final double Gravity;


 // Coordinate of the eye

      private final int iniEyeRelX;
      private final int iniEyeRelY;
      private final int iniEyeLen;
      private final double iniEyeDepression;

      private int eyeRelX;
      private int eyeRelY;
      private int eyeRelZ;
		private double eyeDepression;		// Depression angle
        // User-set eye position
		private int userEyeRelX;
		private int userEyeRelY;
		private double userEyeDepression;

      private boolean isEyeUnderGrnd;

 // Pylon
	private int pylons;

	private boolean[] isPylonCut;
	private double[] pylonCutY;
	private Pylon[] pylon;

    // Pylon motion

	private double gateBeta;

	private boolean[] isIncline;
  	private double[] pylonBeta;			// Moving angle --> absolute BETA
  	private double[] pylonVBeta;		// Rotation velocity

  	private double[] plnVY0;
	/**
	 * Final, unlike the per-pylon plnTime array, which can be updated entry by entry.
	 */
	private final double PlnTimeAdd;
	private double[] plnTime;
	private double[] plnVel;
	private double[] plnGanmaV;		// Rotation velocity of the moving pylon

	private Polygon[] polyPylon;

    private Polygon[] polyPylonAllowance;

	private Polygon[] polyPylonCar;
	private Polygon[] polyPylonShip;
	private Polygon[] polyPylonCraft;
	private Polygon[][] polyPylonShadow;

	private int[] pylonShadows;
	private int[][] pylonFaceNo;
	private int[][] pylonFaceShadowNo;
	private double[][] pylonShadowCenterX;
	private double[][] pylonShadowCenterZ;

	private boolean[][] isExistPylonShadowOnHl;
	private int[][] pylonShadowOnHlFs;

	private int[][][] pylonShadowOnHlFaceNo;
	private int[][][] pylonShadowOnHlPylonNo;

 // Building
	private int bldgs;
	private int bldgW;
	private int bldgD;
	private int bldgStairs;

	private Building[] bldg;
	private Polygon[] polyBldg;

    private Polygon[] polyBldgAllowance;

	private Polygon[] polyBldgCar;
	private Polygon[] polyBldgShip;
	private Polygon[] polyBldgCraft;
	private Polygon[][] polyBldgShadow;
	private int[] bldgShadows;
	private int[][] bldgFaceNo;
	private int[][] bldgFaceShadowNo;
	private double[][] bldgShadowCenterX;
	private double[][] bldgShadowCenterZ;

 // Cube
	private final int Cubes;

	private Cube[] cube;

	private int[][][] pixCubeCol;

	  /**
	   * Package-private like sbpx and sbpy, so it can be reached from other classes in the
	   * package.
	   */
	  int cubeFaceCol[];

	private final int CubePoints;

	private double[] cubeX;
	private double[] cubeY;
	private double[] cubeZ;

	private double[] cubeBeta;
	private double[] cubeGanma;

	/**
	 * The references are final, while cStartP and arCubeP next to them are plain ints that can
	 * change.
	 */
	private final int[] CubeStartP;
	private int cStartP;
	private final int[] ArCubePoint;
	private int arCubeP;

 // Box
	private Box box;

	private double boxCX;
	private double boxCY;
	private double boxCZ;

	private int[][][] pixWallCol;

	/**
	 * The box dimensions are blank finals, set once in the constructor. The box centre (boxCX,
	 * boxCY, boxCZ) stays mutable.
	 */
	private final int BoxWidth;
	private final int BoxHeight;
	private final int BoxDepth;

	private Polygon polyBox;
 private Polygon polyBoxAllowance;

	private Polygon polyBoxCar;
	private Polygon polyBoxShip;
	private Polygon polyBoxCraft;
	private Polygon[] polyBoxShadow;

		private int boxShadows;
		private int[] boxFaceShadowNo;

		private double[] boxShadowCenterX;
		private double[] boxShadowCenterZ;

 // Start
	private StartFace start;

 // Finish
	private Finish finish;


 // Hills

   private int hls;

   private Hill[] hill;

   private Polygon[][] polyHl;
   private Polygon[] polyAllHl;

   private Polygon[] polyHlShip;
   private Polygon[] polyHlCraft;
   private Polygon[][] polyHlShadow;

   private int[][] hlFaceNo;
   private int[] hlShadows;

		private int[][] hillFaceShadowNo;

		private double[][] hillShadowCenterX;
		private double[][] hillShadowCenterZ;

	private int nearCraftVtxNo;
	private int craftNearHl;
	private Vertex nearHillCraftVtx;

 // Rocks
	private int rocks;

	private Rock[] rock;

	private Polygon[] polyRockCraft;
	private Polygon[] polyRockShip;
	private Polygon[][] polyRockShadow;
	private int[] rockShadows;

	private int[][] rockBX;
	private int[][] rockBZ;
 private boolean[] isRockBump;

	private int preShipLowestVtxNo;

 // Airship
	private AirShip ship;

	private double shipVel;			// Airship velocity about BETA axis;

	private double properShipVel;
	private double shipVY;
	private double shipVY0;
	/**
	 * An int, unlike the double time adders used for the craft and the pylons.
	 */
	private final int ShipTimeAdd;
	private int shipTime;


	private double shipAlphaV;
	private double shipBetaV;
	private double shipGanmaV;

	private double shipEnergy;
	/**
	 * Final, unlike shipEnergy, which is a plain field and can change during play.
	 */
	private final double shipMass;

	private int shipGanmaDir;
	private int nearShipHl;
	private int nearHlShipVtxNo;
	private Vertex nearHlShipVtx;

	private boolean isNearShipBldg;
	private int nearShipBldg;


	private boolean isBirdsEye;


	private boolean[] isPaintedOnGrnd;
	private boolean[] isPaintedOnObj;


  // Shadows

	private boolean[][] isExistBldgShadowOnHl;

	private int[][] bldgShadowOnHlFs;

	private int[][][] bldgShadowOnHlFaceNo;

	private int[][][] bldgShadowOnHlBldgNo;

  private boolean[][] isExistBldgShadowOnBldg;
	private int[][] bldgShadowOnBldgFs;
	private int[][][] bldgShadowOnBldgFaceNo;
	private int[][][] bldgShadowOnBldgBldgNo;

  private boolean[][] isExistBldgShadowOnBox;
	private int[][] bldgShadowOnBoxFs;
	private int[][][] bldgShadowOnBoxFaceNo;
	private int[][][] bldgShadowOnBoxBldgNo;

	private boolean[][] isExistBoxShadowOnHl;
	private int[][] boxShadowOnHlFs;

	private int[][][] boxShadowOnHlMNo;

	private int[][][] boxShadowOnHlFaceNo;

	private boolean[][] isExistBoxShadowOnBldg;
	private int[] boxShadowOnBldgFs;
	private int[][] boxShadowOnBldgFaceNo;

 // Smoke screen

	private boolean isSmokeScreen;
	private boolean isSSStop;


  // Panel control

	private boolean isKeyEnter;	// Enter key
	private boolean isKeyLeft;	// <-
	private boolean isKeyRight;	// ->
	private boolean isKeyUp;	// ^
	private boolean isKeyDown;	// v
	private boolean isKeyControl; // Ctrl
	private boolean isKeyB;
	private boolean isKeyEven;
	private boolean isKeyAlt;
	private boolean isKeyNumber;
	private boolean isKeyShift;
	private boolean isKeyX;
	private boolean isKeyZ;
	private int keyNumber;

	private boolean isSound;		// Sound effects
	private boolean isBGM;		// Background music

	private boolean isResetClicked;		// Reset Button

	private boolean isPrologue;

	private boolean isAppRunning;

	private int gameStatus;			// Game status

	/**
	 * Blank finals, so their values come from the constructor. gameStatus can tell these states
	 * apart only if all four are given distinct values.
	 */
	private final int GameIdle;
	private final int GameBeginning;
	private final int GameBegun;
	private final int GameOver;
	private int passCount;		// Pylons passed count


  // Time counter
	private long gameStartTime;
	private long gameFinishTime;
	private long endTime;
	private long startCountTime;
	private int addTime;
	private int startCountDown;		// Start countdown

	private boolean isRedTime5;		// less than 5 sec?
	private boolean isRedTime14;

	// Accident!
	private boolean isAccident;
	private boolean isGoal;


	private final int Hearable;


/*	Colors */


	private final int onCrESColR;
	private final int onCrESColG;
	private final int onCrESColB;

	private final int onCrSSColR;	// Color for Smoke Screen
	private final int onCrSSColG;
	private final int onCrSSColB;
	private final int onCrSSPreColR;	// Color for Pre-Smoke Screen
	private final int onCrSSPreColG;
	private final int onCrSSPreColB;

	private final int onCrExplColR;	// Color for Explosion on Craft
	private final int onCrExplColG;
	private final int onCrExplColB;

	private final int onCrSmokeColR;	// Color for Smoke on Craft
	private final int onCrSmokeColG;
	private final int onCrSmokeColB;
	private final int onCrSmokePreColR;	// Color of Pre-Smoke on Craft
	private final int onCrSmokePreColG;
	private final int onCrSmokePreColB;

	private final int onShExplColR;	// Color for Explosion on Ship
	private final int onShExplColG;
	private final int onShExplColB;

	private final int onShSmokeColR;	// Color for Smoke on Ship
	private final int onShSmokeColG;
	private final int onShSmokeColB;
	private final int onShSmokePreColR;	// Color of Pre-Smoke on Ship
	private final int onShSmokePreColG;
	private final int onShSmokePreColB;

	private final int onGrExplColR;	// Color for Explosion on Ground
	private final int onGrExplColG;
	private final int onGrExplColB;

	private final int onGrSmokeColR;	// Color for Smoke on Ground
	private final int onGrSmokeColG;
	private final int onGrSmokeColB;
	private final int onGrSmokePreColR;	// Color of Pre-Smoke on Ground
	private final int onGrSmokePreColG;
	private final int onGrSmokePreColB;

	private final int onHiExplColR;	// Color for Explosion on Hill
	private final int onHiExplColG;
	private final int onHiExplColB;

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

	private double[] onBldgCX;
	private double[] onBldgCY;
	private double[] onBldgCZ;

	private int[] onBldgTimes;			// Viewing time of explosion
	private int onBldgExpls;			// Number of explosions
	private int onBldgSmokes;

	private int[] onBlExplX;			// Position of explosion on Building
	private int[] onBlExplY;
	private int[] onBlExplSize;

	private int[] onBlSmokeX;
	private int[] onBlSmokeY;
	private int[] onBlSmokeSize;

	private int[][] onBlSmokePreX;		// Building
	private int[][] onBlSmokePreY;
	private int[][] onBlSmokePreSize;

	private int[] onBlPreSmokes;

	private boolean[][] onBlSmokeV;			// Visible or non-visible

	private double[] onBldgSmokeCX;		// Center of smoke
	private double[] onBldgSmokeCY;
	private double[] onBldgSmokeCZ;

	private double[][] onBldgSmokePreCX;		// Center of Pre-Smoke
	private double[][] onBldgSmokePreCY;
	private double[][] onBldgSmokePreCZ;

	private double[] onBldgSmokeBlur;	// Blur of smoke
	private int[] onBldgSmokeTimes; 		// Viewing time of Pre-Smoke
	private int[] onBldgSmokeMTimes;   // Appearing time
	private int[] onBldgSmokeTTimes; 		// Duration time


  // Box

	private final int OnBoxs;

	private double[] onBoxCX; // Center of Box Explosion
	private double[] onBoxCY;
	private double[] onBoxCZ;

	private int[] onBoxTimes;			// Viewing time of explosion
	private int onBoxExpls;			// Number of explosions
	private int onBoxSmokes;

	private int[] onBoExplX;			// Position of explosion on Box
	private int[] onBoExplY;
	private int[] onBoExplSize;

	private int[] onBoSmokeX;
	private int[] onBoSmokeY;
	private int[] onBoSmokeSize;

	private int[][] onBoSmokePreX;		// Box
	private int[][] onBoSmokePreY;
	private int[][] onBoSmokePreSize;

	private int[] onBoPreSmokes;

	private boolean[][] onBoSmokeV;			// Visible or non-visible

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

	private int[] onGrExplX;			// Position of explosion on Grnd
	private int[] onGrExplY;
	private int[] onGrExplSize;

	private int[] onGrSmokeX;
	private int[] onGrSmokeY;
	private int[] onGrSmokeSize;

	private int[][] onGrSmokePreX;		// Ground
	private int[][] onGrSmokePreY;
	private int[][] onGrSmokePreSize;

	private int[] onGrPreSmokes;

	private boolean[][] onGrSmokeV;			// Visible or non-visible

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

	private int[] onHiExplX;			// Position of explosion on Hill
	private int[] onHiExplY;
	private int[] onHiExplSize;

	private int[] onHiSmokeX;
	private int[] onHiSmokeY;
	private int[] onHiSmokeSize;

	private int[][] onHiSmokePreX;		// Hill
	private int[][] onHiSmokePreY;
	private int[][] onHiSmokePreSize;

	private int[] onHiPreSmokes;

	private boolean[][] onHiSmokeV;			// Visible or non-visible

	private double[] onHillSmokeCX;		// Center of smoke
	private double[] onHillSmokeCY;
	private double[] onHillSmokeCZ;

	private double[][] onHillSmokePreCX;		// Center of Pre-Smoke
}
