import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Locale;
import javax.swing.JPanel;

public class MainPanel extends JPanel
    implements Runnable, MouseListener,KeyListener,ActionListener,ItemListener,ComponentListener{

    //Craft
    private Craft craft = new Craft(0.25);
    
    //Craft
    private boolean[] isPnlDraw = new boolean[50];
    /**
     * Starts at -1, a value no array index can equal.
     */
    private int craftOnBldgNo = -1;
    private double craftFinishGanma = 0.0,craftFinishAlpha = 0.0;
    /**
     * All six dust arrays and craftDustSize share the length 6 and must stay equal.
     */
    private double[] craftDustLX = new double[6], craftDustLY = new double[6], craftDustLZ = new double[6];
    private double[] craftDustRX = new double[6], craftDustRY = new double[6], craftDustRZ = new double[6];
    private int[] craftDustSize = new int[6];
    private boolean isCraftDust = false;
    private int craftDustCount = 0;
    private int craftDusts = 0;
    private double craftDustBlur = 0.0;
    private double craftDustPPR = 0.0;
    
    private final double CraftTimeAdd = 1.0;
    
    //Zones
    private final int[] xpointso = { -100, -100, 60, 60 };
    private final int[] ypointso = { 0, 80, 80, 0 };
    private final int npointso = xpointso.length;
    /**
     * The outer zone covers x from -100 to 60 and y from 0 to 80, a 160 x 80 rectangle.
     */
    private final Polygon polyOZone = new Polygon(xpointso, ypointso, npointso);
    private final int[] xpointsi = { 0, 0, 40, 40 };
    private final int[] ypointsi = { 20, 40, 40, 20 };
    private final int npointsi = xpointsi.length;
    /**
     * The inner zone covers x from 0 to 40 and y from 20 to 40, a 40 x 20 rectangle that lies
     * wholly inside the outer zone.
     */
    private final Polygon polyIZone = new Polygon(xpointsi, ypointsi, npointsi);
    
    //Eye Status
    private final double Gravity = 9.8;
    /**
     * The initial eye sits 360 units back on x and 160 up on y.
     */
    private final int iniEyeRelX = -360, iniEyeRelY = 160, iniEyeLen = 400;
    private final double iniEyeDepression = 0.2;
    
    /**
     * Both the eye values and the user's copies start from the same initial constants. The user's
     * copies are separate fields, so they can be kept apart from the current eye.
     */
    private int eyeRelX = iniEyeRelX, eyeRelY = iniEyeRelY, eyeRelZ = 0, userEyeRelX = iniEyeRelX, userEyeRelY = iniEyeRelY;
    private double eyeDepression = iniEyeDepression, userEyeDepression = iniEyeDepression;
    
    //Pylon
    private int pylons = 14;
    /**
     * Every per-pylon array is sized from pylons (14) when the fields are initialized. Changing
     * pylons afterwards leaves them at 14, so all of them must change together.
     */
    private boolean[] isPylonCut = new boolean[pylons];
    private double[] pylonCutY = new double[pylons];
    private Pylon[] pylon = new Pylon[pylons];
    private boolean[] isIncline = new boolean[pylons];
    private double[] pylonBeta = new double[pylons];
    private double[] pylonVBeta = new double[pylons];
    private double[] plnVY0 = new double[pylons];
    /**
     * Pylon time advances by 0.1 per step, compared with 1.0 for the craft (CraftTimeAdd).
     */
    private final double PlnTimeAdd = 0.1;
    private double plnTime[] = new double[pylons];
    private double[] plnVel = new double[pylons];
    private double[] plnGanmaV = new double[pylons];
    private Polygon[] polyPylonShip = new Polygon[pylons];
    private Polygon[] polyPylonCraft = new Polygon[pylons];
    private Polygon[][] polyPylonShadow = new Polygon[pylons][];
    private int[] pylonShadows = new int[pylons];
    private int[][] pylonFaceNo = new int[pylons][];
    private int[][] pylonFaceShadowNo = new int[pylons][];
    private double[][] pylonShadowCenterX = new double[pylons][];
    private double[][] pylonShadowCenterZ = new double[pylons][];

    //Building
    private int bldgs;
    private int bldgW = 40, bldgD = 30, bldgStairs = 12;
    private final int Cubes = 36;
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
    private double[] cubeBeta = new double[CubePoints];
    private double[] cubeGanma = new double[CubePoints];
    /**
     * Holds 19 entries, the same count as ArCubePoint. Every value is below CubePoints (137).
     */
    private final int[] CubeStartP = new int[] {
        123, 9, 17, 23, 39, 80, 92, 104, 114, 123,
        9, 17, 23, 39, 80, 92, 104, 114, 123};
    /**
     * Holds 19 entries. The largest value, 130, is still below CubePoints (137).
     */
    private final int[] ArCubePoint = new int[] {
        0, 12, 20, 26, 42, 83, 95, 107, 116,
        0, 12, 20, 26, 42, 83, 95, 107, 116, 130};
    private int[][][] pixWallCol = new int[6][][];

    //Box
    private final int BoxWidth = 1200, BoxHeight = 600, BoxDepth = 900;
    private StartFace start;

    //Hill
    private int hls;

    //Rock
    private int rocks = 16;
    /**
     * isRockBump is sized from rocks (16) at field initialization, in step with rock. Both must be
     * rebuilt if the count changes.
     */
    private Rock[] rock = new Rock[rocks];
    private boolean[] isRockBump = new boolean[rocks];

    //Air Ship
    private AirShip ship = new AirShip();
    /**
     * The ship time step is an int, unlike the double steps for craft and pylons.
     */
    private final int ShipTimeAdd = 1;
    private final double shipMass = 1.0;
    
    private boolean isBirdsEye = false;
    
    //ShadowStatus
    private boolean[][] isExistBldgShadowOnHl = new boolean[hls][]; 
    /**
     * Field initializers run in declaration order before the constructor body, so these arrays
     * take whatever hls and bldgs hold at that moment. Changing either count later does not resize
     * them, so they must be rebuilt.
     */
    private int[][] bldgShadowOnHlFs = new int[hls][];
    private int[][][] bldgShadowOnHlFaceNo = new int[hls][][];
    private int[][][] bldgShadowOnHlBldgNo = new int[hls][][];
    private boolean[][] isExistBldgShadowOnBldg = new boolean[bldgs][];
    private int[][] bldgShadowOnBldgFs = new int[bldgs][];
    private int[][][] bldgShadowOnBldgFaceNo = new int[bldgs][][];
    private int[][][] bldgShadowOnBldgBldgNo = new int[bldgs][][];
    private boolean[][] isExistBoxShadowOnHl = new boolean[hls][]; 
    private int[][] boxShadowOnHlFs = new int[hls][];
    private int[][][] boxShadowOnHlMNo = new int[hls][][];
    private int[][][] boxShadowOnHlFaceNo = new int[hls][][];

    //Key Number
    private int keyNumber = 1;
    
    //GameMode
    private final int GameIdle = 0, GameBeginning = 1, GameBegun = 2, GameOver = 3;
    
    private final int Hearable = 2000;

    //Explosion Colors (RGB Colors) : OnCraft EnClear
    private final int onCrESColR = 0xff, onCrESColG = 0x00, onCrESColB = 0xff;
    
    //Smoke Track : OnCraft (RGB Colors)
    private final int onCrSSColR = 0xff, onCrSSColG = 0x66, onCrSSColB = 0xff;
    /**
     * Each colour component lies in the range 0x00 to 0xff.
     */
    private final int onCrSSPreColR = 0xff, onCrSSPreColG = 0x88, onCrSSPreColB = 0xff;

    //Explosion Colors (RGB Colors) : OnCraft
    private final int onCrExplColR = 0xff, onCrExplColG = 0x44, onCrExplColB = 0x00;

    //Smoke Colors (RGB Colors) : OnCraft
    private final int onCrSmokeColR = 0xff, onCrSmokeColG = 0xaa, onCrSmokeColB = 0xee;
    private final int onCrSmokePreColR = 0x44, onCrSmokePreColG = 0x44, onCrSmokePreColB = 0x55;
    
    //Explosion Colors (RGB Colors) : OnShip
    private final int onShExplColR = 0xff, onShExplColG = 0xff, onShExplColB = 0x00;

    //Smoke Colors (RGB Colors) : OnShip
    private final int onShSmokeColR = 0xff, onShSmokeColG = 0x44, onShSmokeColB = 0x44;
    private final int onShSmokePreColR = 0x44, onShSmokePreColG = 0x33, onShSmokePreColB = 0x33;
    
    //Explosion Colors (RGB Colors) : OnGrnd
    private final int onGrExplColR = 0xff, onGrExplColG = 0x44, onGrExplColB = 0x00;

    //Smoke Colors (RGB Colors) : OnGrnd
    private final int onGrSmokeColR = 0xff, onGrSmokeColG = 0x44, onGrSmokeColB = 0x00;
    private final int onGrSmokePreColR = 0xaa, onGrSmokePreColG = 0x88, onGrSmokePreColB = 0x88;

    //Explosion Colors (RGB Colors) : OnHill
    private final int onHiExplColR = 0xff, onHiExplColG = 0xff, onHiExplColB = 0x88;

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

        //Game Board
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
        df1 = DateFormat.getDateInstance(
            DateFormat.MEDIUM,Locale.JAPANESE);
        df2 = DateFormat.getTimeInstance(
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
        
}
