import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.util.Random;
import javax.swing.JPanel;

/**
 * Game panel that also runs as a thread and receives mouse, key, action, item and component
 * events. setRoad builds the whole static scene. Later steps read what earlier steps wrote, so the
 * order inside setRoad matters.
 */
public class MainPanel extends JPanel implements Runnable,
                                                 MouseListener,
                                                 KeyListener,
                                                 ActionListener,
                                                 ItemListener,
                                                 ComponentListener
{
    private Area[] areaBldgShipShadow; //各ビルの飛行船用Areaの影
    private Area[] areaBldgCraftShadow; //各ビルの宇宙船用Areaの影
    private Area areaBoxShipShadow; //箱形ビルの飛行船用Areaの影
    private Area areaBoxCraftShadow; //箱形ビルの宇宙船用Areaの影
    private Area[] areaHlAllShadow; //各地形のAreaの影
    private int[] objRock;
    /**
     * The three components are ±1/√3, so the sun ray is a unit vector pointing down (negative y).
     * Dividing by RayM projects a point along the ray onto y = 0. Because RayL/RayM = -1 and
     * RayN/RayM = 1, the projected point is (x + y, z - y). For example, the vertex (100, 50, 200)
     * lands at (150, 150).
     */
    private final double RayL = 1 / Math.sqrt(3.0); //日差しの方向ベクトル(x成分)
    private final double RayM = -1 / Math.sqrt(3.0); //日差しの方向ベクトル(y成分)
    private final double RayN = -1 / Math.sqrt(3.0); //日差しの方向ベクトル(z成分)
    //自機に関する変数
    private Craft craft = new Craft(0.25); //自機
    //パイロンに関する変数
    private int pylons; //パイロンの数
    private Pylon[] pylon; //パイロン群
    private double gateBeta; //ゲートの方位角
    private boolean[] isIncline;
    private double[] pylonBeta; //パイロンの方位角
    private Polygon[] polyPylonShip; //各パイロンの飛行船用Polygon
    private Polygon[] polyPylonCraft; //各パイロンの宇宙船用Polygon
    private Polygon[][] polyPylonShadow; //各パイロンの影のPolygon
    private int[] pylonShadows; //各パイロンの影の数
    private int[][] pylonFaceNo; //各パイロンの各陰影に対応するface番号
    private int[][] pylonFaceShadowNo; //各パイロンの各face番号に対応する陰影番号
    private double[][] pylonShadowCenterX;
    private double[][] pylonShadowCenterZ;
    private boolean[][] isExistPylonShadowOnHl; //各地形のポリゴン面を覆うパイロンの影があるかどうか
    private int[][] pylonShadowOnHlFs; //地形上の各Faceにできるパイロンの影の数
    //各地形の各faceに対する、パイロンの影のface番号、パイロン番号
    private int[][][] pylonShadowOnHlFaceNo; //影を造るパイロンのface番号
    private int[][][] pylonShadowOnHlPylonNo; //影を造るパイロンの番号
    //ビルに関する変数群
    private int bldgs; //ビルの数
    private Building[] bldg; //ビル群
    private Polygon[] polyBldg; //各ビルのPolygon
    private Polygon[] polyBldgAllowance; //自機通行許可領域
    private Polygon[] polyBldgCar; //各ビルの車輌衝突判定領域
    private Polygon[] polyBldgShip;//各ビルの飛行船用屋根のPolygon
    private Polygon[] polyBldgCraft; //各ビルの宇宙船用屋根のPolygon
    private Polygon[][] polyBldgShadow; //各ビルの影のPolygon
    private int[] bldgShadows; //各ビルの影の数
    private int[][] bldgFaceNo; //各ビルの各陰影に対応するface番号
    private int[][] bldgFaceShadowNo; //各ビルの各face番号に対応する陰影番号
    private double[][] bldgShadowCenterX; //各ビルの各陰影の重心(X成分)
    private double[][] bldgShadowCenterZ; //各ビルの各陰影の重心(Z成分)
    //道路に関する変数群
    private Cube[] cube;
    int[] cubeFaceCol;
    private double[] cubeX;
    private double[] cubeY;
    private double[] cubeZ;
    private double[] cubeBeta; //道路の方位角
    private double[] cubeGanma; //道路傾斜用
    //箱形ビルに関する変数群
    private Box box;
    private int[][][] pixWallCol; //着色用壁テクスチャー群
    private Polygon polyBox; //箱形ビルのPolygon
    private Polygon polyBoxAllowance; //自機通行許可領域
    private Polygon polyBoxCar; //箱形ビル車輌衝突判定領域
    private Polygon polyBoxShip;//箱形ビル飛行船用Polygon
    private Polygon polyBoxCraft; //箱形ビル宇宙船用Polygon
    private Polygon[] polyBoxShadow; //箱形ビルの影
    private int boxShadows; //箱形ビルの陰影のポリゴン数
    private int[] boxFaceShadowNo; //箱形ビルの各face番号に対応する陰影番号
    private double[] boxShadowCenterX; //箱形ビルの各陰影の重心(X成分)
    private double[] boxShadowCenterZ; //箱形ビルの各陰影の重心(Z成分)
    //走行開始・終点に関する変数群
    private StartFace start; //スタート
    private Finish finish; //ゴール
    //地形に関する変数群
    private int hls; //地形の数
    private Hill[] hill; //地形群
    private Polygon[][] polyHl; //各地形のPolygon
    private Polygon[] polyAllHl; //各地形の外周Polygon
    private Polygon[] polyHlShip;//各地形の飛行船用Polygon
    private Polygon[] polyHlCraft; //各地形の宇宙船用Polygon
    private Polygon[][] polyHlShadow; //各地形の面に対する影のPolygon
    private int[][] hlFaceNo; //各地形の各陰影に対応するface番号
    private int[] hlShadows; //各地形の影の数
    private int[][] hillFaceShadowNo; //各地形の各face番号に対応する陰影番号
    private double[][] hillShadowCenterX; //各地形の各陰影の重心(X成分)
    private double[][] hillShadowCenterZ; //各地形の各陰影の重心(Z成分)
    //岩石に関する変数群
    private int rocks; //岩石の数
    private Rock[] rock; //岩石群
    private Polygon[] polyRockCraft;  //各岩石の宇宙船用Polygon
    private Polygon[] polyRockShip; //各岩石の飛行船用Polygon
    private Polygon[][] polyRockShadow; //各岩石の陰Polygon
    private int[] rockShadows; //各岩石の陰の数
    private int[][] rockBX; //各岩石の proxyVertices 4-7番のX座標
    private int[][] rockBZ; //同上Z座標
    private AirShip ship;
    private boolean[][] isExistBldgShadowOnHl; //地形の各ポリゴン面を覆うビルの影があるかどうか
    private int[][] bldgShadowOnHlFs; //地形上の各Faceにできるビルの影の数
    //各地形の各faceに対する、ビルの影のface番号、ビル番号
    private int[][][] bldgShadowOnHlFaceNo; //影を造るビルのface番号
    private int[][][] bldgShadowOnHlBldgNo; //影を造るビルの番号
    private boolean[][] isExistBldgShadowOnBldg; //他のビルの影が各ポリゴン面にあるかどうか
    private int[][] bldgShadowOnBldgFs; //各ビルの各Faceにできる他のビルの影の数
    //各ビルの各faceに対する、他のビルの影のface番号、ビル番号
    private int[][][] bldgShadowOnBldgFaceNo; //影を造るビルのface番号
    private int[][][] bldgShadowOnBldgBldgNo; //影を造るビルの番号
    private boolean[][] isExistBldgShadowOnBox; //箱形ビルのポリゴン面にビルの影があるかどうか
    private int[][] bldgShadowOnBoxFs; //箱形ビルの各Faceにできるビルの影の数
    //箱形ビルの各faceに対する、ビルの影のface番号、ビル番号
    private int[][][] bldgShadowOnBoxFaceNo; //影を造るビルのface番号
    private int[][][] bldgShadowOnBoxBldgNo; //影を造るビルの番号
    private static final Random rand = new Random();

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
        boolean[] t0vOnWall = {true, true, true, true, true, true};
        boolean[] t0Transparent = {false, false, false, false, false, false};
        int[][][] t0PixTextureCol = new int[6][][];
        t0PixTextureCol[0] = pixWallCol[0];
        t0PixTextureCol[1] = pixWallCol[1];
        t0PixTextureCol[2] = pixWallCol[2];
        t0PixTextureCol[3] = pixWallCol[3];
        t0PixTextureCol[4] = pixWallCol[4];
        for (int i = 0; i < 36; i++)
        {
            cube[i] = new Cube(200, 10, 50, i * 100, 5.0, 0.0, cubeFaceCol, t0vOnWall, t0Transparent, t0PixTextureCol);
        }
        // Every road point sits at this base height plus an offset. The offsets climb to +3400
        // around cubes 45–77 and come back to 0, and cubes 130–136 climb again to +2700. Cubes 53
        // and 54 share X and Z, which makes the zero-length case below necessary.
        double t0y = 200;
        cubeX[0] = 0;
        cubeY[0] = t0y;
        cubeZ[0] = -1750;
        cubeX[1] = -500;
        cubeY[1] = t0y;
        cubeZ[1] = -1750;
        cubeX[2] = -1000;
        cubeY[2] = t0y;
        cubeZ[2] = -1750;
        cubeX[3] = -1500;
        cubeY[3] = t0y;
        cubeZ[3] = -1750;
        cubeX[4] = -2000;
        cubeY[4] = t0y;
        cubeZ[4] = -1750;
        cubeX[5] = -2500;
        cubeY[5] = t0y;
        cubeZ[5] = -1750;
        cubeX[6] = -3000;
        cubeY[6] = t0y;
        cubeZ[6] = -1800;
        cubeX[7] = -3500;
        cubeY[7] = t0y;
        cubeZ[7] = -1850;
        cubeX[8] = -4000;
        cubeY[8] = t0y;
        cubeZ[8] = -1950;
        cubeX[9] = -4500;
        cubeY[9] = t0y;
        cubeZ[9] = -2100;
        cubeX[10] = -5000;
        cubeY[10] = t0y;
        cubeZ[10] = -2250;
        cubeX[11] = -5500;
        cubeY[11] = t0y;
        cubeZ[11] = -2450;
        cubeX[12] = -6000;
        cubeY[12] = t0y;
        cubeZ[12] = -2500;
        cubeX[13] = -6500;
        cubeY[13] = t0y;
        cubeZ[13] = -2350;
        cubeX[14] = -6900;
        cubeY[14] = t0y;
        cubeZ[14] = -2050;
        cubeX[15] = -7150;
        cubeY[15] = t0y;
        cubeZ[15] = -1700;
        cubeX[16] = -7500;
        cubeY[16] = t0y;
        cubeZ[16] = -1300;
        cubeX[17] = -7800;
        cubeY[17] = t0y;
        cubeZ[17] = -900;
        cubeX[18] = -8150;
        cubeY[18] = t0y;
        cubeZ[18] = -500;
        cubeX[19] = -8500;
        cubeY[19] = t0y;
        cubeZ[19] = -100;
        cubeX[20] = -9000;
        cubeY[20] = t0y;
        cubeZ[20] = 0;
        cubeX[21] = -9500;
        cubeY[21] = t0y;
        cubeZ[21] = -50;
        cubeX[22] = -10000;
        cubeY[22] = t0y;
        cubeZ[22] = -250;
        cubeX[23] = -10500;
        cubeY[23] = t0y;
        cubeZ[23] = -550;
        cubeX[24] = -11000;
        cubeY[24] = t0y;
        cubeZ[24] = -1000;
        cubeX[25] = -11500;
        cubeY[25] = t0y;
        cubeZ[25] = -1350;
        cubeX[26] = -12000;
        cubeY[26] = t0y;
        cubeZ[26] = -1500;
        cubeX[27] = -12500;
        cubeY[27] = t0y;
        cubeZ[27] = -1400;
        cubeX[28] = -13000;
        cubeY[28] = t0y;
        cubeZ[28] = -1200;
        cubeX[29] = -13500;
        cubeY[29] = t0y;
        cubeZ[29] = -900;
        cubeX[30] = -14000;
        cubeY[30] = t0y;
        cubeZ[30] = -650;
        cubeX[31] = -14500;
        cubeY[31] = t0y;
        cubeZ[31] = -350;
        cubeX[32] = -15000;
        cubeY[32] = t0y;
        cubeZ[32] = -50;
        cubeX[33] = -15500;
        cubeY[33] = t0y;
        cubeZ[33] = 200;
        cubeX[34] = -16000;
        cubeY[34] = t0y;
        cubeZ[34] = 450;
        cubeX[35] = -16500;
        cubeY[35] = t0y;
        cubeZ[35] = 700;
        cubeX[36] = -17000;
        cubeY[36] = t0y;
        cubeZ[36] = 950;
        cubeX[37] = -17500;
        cubeY[37] = t0y;
        cubeZ[37] = 1200;
        cubeX[38] = -18000;
        cubeY[38] = t0y;
        cubeZ[38] = 1350;
        cubeX[39] = -18500;
        cubeY[39] = t0y;
        cubeZ[39] = 1500;
        cubeX[40] = -19000;
        cubeY[40] = t0y;
        cubeZ[40] = 1600;
        cubeX[41] = -19500;
        cubeY[41] = t0y;
        cubeZ[41] = 1700;
        cubeX[42] = -20000;
        cubeY[42] = t0y;
        cubeZ[42] = 1800;
        cubeX[43] = -20500;
        cubeY[43] = t0y;
        cubeZ[43] = 1900;
        cubeX[44] = -21000;
        cubeY[44] = t0y;
        cubeZ[44] = 2000;
        cubeX[45] = -21500;
        cubeY[45] = t0y + 20;
        cubeZ[45] = 2100;
        cubeX[46] = -22000;
        cubeY[46] = t0y + 50;
        cubeZ[46] = 2200;
        cubeX[47] = -22500;
        cubeY[47] = t0y + 100;
        cubeZ[47] = 2300;
        cubeX[48] = -23000;
        cubeY[48] = t0y + 150;
        cubeZ[48] = 2400;
        cubeX[49] = -23500;
        cubeY[49] = t0y + 230;
        cubeZ[49] = 2500;
        cubeX[50] = -24000;
        cubeY[50] = t0y + 400;
        cubeZ[50] = 2600;
        cubeX[51] = -24400;
        cubeY[51] = t0y + 700;
        cubeZ[51] = 2680;
        cubeX[52] = -24650;
        cubeY[52] = t0y + 1150;
        cubeZ[52] = 2730;
        cubeX[53] = -24800;
        cubeY[53] = t0y + 1700;
        cubeZ[53] = 2760;
        cubeX[54] = -24800;
        cubeY[54] = t0y + 2200;
        cubeZ[54] = 2760;
        cubeX[55] = -24600;
        cubeY[55] = t0y + 2650;
        cubeZ[55] = 2720;
        cubeX[56] = -24200;
        cubeY[56] = t0y + 3050;
        cubeZ[56] = 2640;
        cubeX[57] = -23750;
        cubeY[57] = t0y + 3300;
        cubeZ[57] = 2550;
        cubeX[58] = -23250;
        cubeY[58] = t0y + 3400;
        cubeZ[58] = 2450;
        cubeX[59] = -22750;
        cubeY[59] = t0y + 3350;
        cubeZ[59] = 2350;
        cubeX[60] = -22300;
        cubeY[60] = t0y + 3100;
        cubeZ[60] = 2260;
        cubeX[61] = -22000;
        cubeY[61] = t0y + 2700;
        cubeZ[61] = 2200;
        cubeX[62] = -21700;
        cubeY[62] = t0y + 2300;
        cubeZ[62] = 2140;
        cubeX[63] = -21450;
        cubeY[63] = t0y + 1850;
        cubeZ[63] = 2090;
        cubeX[64] = -21200;
        cubeY[64] = t0y + 1400;
        cubeZ[64] = 2040;
        cubeX[65] = -20800;
        cubeY[65] = t0y + 1000;
        cubeZ[65] = 1960;
        cubeX[66] = -20350;
        cubeY[66] = t0y + 750;
        cubeZ[66] = 1870;
        cubeX[67] = -19850;
        cubeY[67] = t0y + 600;
        cubeZ[67] = 1770;
        cubeX[68] = -19400;
        cubeY[68] = t0y + 500;
        cubeZ[68] = 1680;
        cubeX[69] = -18950;
        cubeY[69] = t0y + 450;
        cubeZ[69] = 1590;
        cubeX[70] = -18500;
        cubeY[70] = t0y + 400;
        cubeZ[70] = 1500;
        cubeX[71] = -18000;
        cubeY[71] = t0y + 350;
        cubeZ[71] = 1550;
        cubeX[72] = -17500;
        cubeY[72] = t0y + 300;
        cubeZ[72] = 1550;
        cubeX[73] = -17000;
        cubeY[73] = t0y + 250;
        cubeZ[73] = 1600;
        cubeX[74] = -16500;
        cubeY[74] = t0y + 200;
        cubeZ[74] = 1650;
        cubeX[75] = -16000;
        cubeY[75] = t0y + 150;
        cubeZ[75] = 1750;
        cubeX[76] = -15500;
        cubeY[76] = t0y + 100;
        cubeZ[76] = 1850;
        cubeX[77] = -15000;
        cubeY[77] = t0y + 50;
        cubeZ[77] = 2000;
        cubeX[78] = -14500;
        cubeY[78] = t0y;
        cubeZ[78] = 2100;
        cubeX[79] = -14000;
        cubeY[79] = t0y;
        cubeZ[79] = 2200;
        cubeX[80] = -13500;
        cubeY[80] = t0y;
        cubeZ[80] = 2250;
        cubeX[81] = -13000;
        cubeY[81] = t0y;
        cubeZ[81] = 2250;
        cubeX[82] = -12500;
        cubeY[82] = t0y;
        cubeZ[82] = 2250;
        cubeX[83] = -12000;
        cubeY[83] = t0y;
        cubeZ[83] = 2250;
        cubeX[84] = -11500;
        cubeY[84] = t0y;
        cubeZ[84] = 2250;
        cubeX[85] = -11000;
        cubeY[85] = t0y;
        cubeZ[85] = 2230;
        cubeX[86] = -10500;
        cubeY[86] = t0y;
        cubeZ[86] = 2200;
        cubeX[87] = -10000;
        cubeY[87] = t0y;
        cubeZ[87] = 2150;
        cubeX[88] = -9500;
        cubeY[88] = t0y;
        cubeZ[88] = 2100;
        cubeX[89] = -9000;
        cubeY[89] = t0y;
        cubeZ[89] = 2000;
        cubeX[90] = -8500;
        cubeY[90] = t0y;
        cubeZ[90] = 1900;
        cubeX[91] = -8000;
        cubeY[91] = t0y;
        cubeZ[91] = 1800;
        cubeX[92] = -7500;
        cubeY[92] = t0y;
        cubeZ[92] = 1700;
        cubeX[93] = -7000;
        cubeY[93] = t0y;
        cubeZ[93] = 1600;
        cubeX[94] = -6500;
        cubeY[94] = t0y;
        cubeZ[94] = 1500;
        cubeX[95] = -6000;
        cubeY[95] = t0y;
        cubeZ[95] = 1500;
        cubeX[96] = -5500;
        cubeY[96] = t0y;
        cubeZ[96] = 1500;
        cubeX[97] = -5000;
        cubeY[97] = t0y;
        cubeZ[97] = 1500;
        cubeX[98] = -4500;
        cubeY[98] = t0y;
        cubeZ[98] = 1500;
        cubeX[99] = -4000;
        cubeY[99] = t0y;
        cubeZ[99] = 1500;
        cubeX[100] = -3500;
        cubeY[100] = t0y;
        cubeZ[100] = 1500;
        cubeX[101] = -3000;
        cubeY[101] = t0y;
        cubeZ[101] = 1500;
        cubeX[102] = -2500;
        cubeY[102] = t0y;
        cubeZ[102] = 1550;
        cubeX[103] = -2000;
        cubeY[103] = t0y;
        cubeZ[103] = 1600;
        cubeX[104] = -1500;
        cubeY[104] = t0y;
        cubeZ[104] = 1650;
        cubeX[105] = -1000;
        cubeY[105] = t0y;
        cubeZ[105] = 1700;
        cubeX[106] = -500;
        cubeY[106] = t0y;
        cubeZ[106] = 1750;
        cubeX[107] = 0;
        cubeY[107] = t0y;
        cubeZ[107] = 1750;
        cubeX[108] = 500;
        cubeY[108] = t0y;
        cubeZ[108] = 1750;
        cubeX[109] = 1000;
        cubeY[109] = t0y;
        cubeZ[109] = 1750;
        cubeX[110] = 1500;
        cubeY[110] = t0y;
        cubeZ[110] = 1700;
        cubeX[111] = 2000;
        cubeY[111] = t0y;
        cubeZ[111] = 1650;
        cubeX[112] = 2500;
        cubeY[112] = t0y;
        cubeZ[112] = 1500;
        cubeX[113] = 3000;
        cubeY[113] = t0y;
        cubeZ[113] = 1350;
        cubeX[114] = 3450;
        cubeY[114] = t0y;
        cubeZ[114] = 1100;
        cubeX[115] = 3850;
        cubeY[115] = t0y;
        cubeZ[115] = 700;
        cubeX[116] = 4000;
        cubeY[116] = t0y;
        cubeZ[116] = 200;
        cubeX[117] = 4000;
        cubeY[117] = t0y;
        cubeZ[117] = -300;
        cubeX[118] = 3800;
        cubeY[118] = t0y;
        cubeZ[118] = -800;
        cubeX[119] = 3500;
        cubeY[119] = t0y;
        cubeZ[119] = -1200;
        cubeX[120] = 3000;
        cubeY[120] = t0y;
        cubeZ[120] = -1600;
        cubeX[121] = 2500;
        cubeY[121] = t0y;
        cubeZ[121] = -1650;
        cubeX[122] = 2000;
        cubeY[122] = t0y;
        cubeZ[122] = -1700;
        cubeX[123] = 1500;
        cubeY[123] = t0y;
        cubeZ[123] = -1750;
        cubeX[124] = 1000;
        cubeY[124] = t0y;
        cubeZ[124] = -1750;
        cubeX[125] = 500;
        cubeY[125] = t0y;
        cubeZ[125] = -1750;
        cubeX[126] = 0;
        cubeY[126] = t0y;
        cubeZ[126] = -1750;
        cubeX[127] = -500;
        cubeY[127] = t0y;
        cubeZ[127] = -1750;
        cubeX[128] = -1000;
        cubeY[128] = t0y;
        cubeZ[128] = -1750;
        cubeX[129] = -1500;
        cubeY[129] = t0y;
        cubeZ[129] = -1750;
        cubeX[130] = -2000;
        cubeY[130] = t0y + 100;
        cubeZ[130] = -1750;
        cubeX[131] = -2500;
        cubeY[131] = t0y + 400;
        cubeZ[131] = -1750;
        cubeX[132] = -2900;
        cubeY[132] = t0y + 800;
        cubeZ[132] = -1750;
        cubeX[133] = -3200;
        cubeY[133] = t0y + 1200;
        cubeZ[133] = -1750;
        cubeX[134] = -3400;
        cubeY[134] = t0y + 1700;
        cubeZ[134] = -1750;
        cubeX[135] = -3600;
        cubeY[135] = t0y + 2200;
        cubeZ[135] = -1750;
        cubeX[136] = -3800;
        cubeY[136] = t0y + 2700;
        cubeZ[136] = -1750;
        // 隣のキューブへの向きから方位角と仰角を求める
        for (int i = 0; i < 137; i++)
        {
            if (i < 136)
            {
                double dbl1 = cubeX[i + 1] - cubeX[i];
                double dbl2 = 0;
                double dbl3 = cubeZ[i + 1] - cubeZ[i];
                double distReChkBetaBase = distancePP(dbl1, dbl2, dbl3);
                // The road from cube 53 to cube 54 has the same X and Z, so this branch handles
                // that vertical segment. It keeps the previous heading and sets the climb to π/2.
                // If the zero-length step came at cube 0, there would be no previous heading to
                // copy.
                if (distReChkBetaBase == 0)
                {// 水平距離が0なら直前の方位角を使い、垂直とする
                    cubeBeta[i] = cubeBeta[i - 1];
                    cubeGanma[i] = Math.PI / 2;
                } else
                { // 通常処理
                    cubeBeta[i] = aCos(dbl1, distReChkBetaBase, dbl3);
                    // Climb angle is atan of the rise over the horizontal length. From cube 49 to
                    // cube 50, the rise is 170 over about 509.9, so the angle is about 0.322 rad.
                    cubeGanma[i] = Math.atan((cubeY[i + 1] - cubeY[i]) / distReChkBetaBase);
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
        double pylonBetaOf6 = -12000;
        double pylonGanmaOf6 = -500;
        double pylonBetaOf7 = -20000;
        double pylonGanmaOf7 = 1500;
        double distFrom6To7 = distancePP(pylonBetaOf6 - pylonBetaOf7, 0, pylonGanmaOf6 - pylonGanmaOf7);
        // Angle of the line from (-20000, 1500) to (-12000, -500), turned back a quarter turn.
        // That line spans 8000 in X and -2000 in Z, a length of about 8246. pylon[5], pylon[6] and
        // pylonBeta[5], pylonBeta[6] all take this value.
        gateBeta = aCos(pylonBetaOf6 - pylonBetaOf7, distFrom6To7, pylonGanmaOf6 - pylonGanmaOf7) - Math.PI / 2;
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
        pylon[4] = new Pylon(4, 0xff0000, false, pylonBetaOf6, pylonGanmaOf6, 0);
        pylon[5] = new Pylon(5, 0xff0000, true, pylonBetaOf7, pylonGanmaOf7, gateBeta);
        // Placed 500 from pylon 5 along (cos gateBeta, -sin gateBeta), the same direction
        // convention the trigoPlus/trigoMin pairs use, and turned half a turn so the two gate
        // posts face each other.
        pylon[6] = new Pylon(6, 0xff0000, true, pylonBetaOf7 + 500 * Math.cos(gateBeta), pylonGanmaOf7 - 500 * Math.sin(gateBeta), gateBeta + Math.PI);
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
            Polygon[] t0PolySet = new Polygon[pylon[s].Fs];
            int[] t0FaceNoSet = new int[pylon[s].Fs];
            pylonFaceShadowNo[s] = new int[pylon[s].Fs];
            int t0ShadowId = 0;
            for (int f = 0; f < pylon[s].Fs; f++)
            { //s機のf番目のface面
                Face s_face = pylon[s].faces[f];
                // 日差しを受ける面のみ影を投影する
                if ((RayL * s_face.nx + RayM * s_face.ny + RayN * s_face.nz) >= 0)
                {continue;}
                //以下、頂点を日差しの方向に沿って地面へ射影
                int[] t0shadowVertices_X = new int[s_face.vn];
                int[] t0shadowVertices_Z = new int[s_face.vn];
                for (int n = 0; n < s_face.vn; n++)
                {
                    // Ground projection along the sun ray, giving x + ry and z - ry (see RayL).
                    // The resulting Polygon stores the ground Z in its y coordinates, and every
                    // shadow test below reads it that way.
                    t0shadowVertices_X[n] = (int) (-RayL * s_face.v[n].ry / RayM + s_face.v[n].rx);
                    t0shadowVertices_Z[n] = (int) (-RayN * s_face.v[n].ry / RayM + s_face.v[n].rz);
                }
                t0PolySet[t0ShadowId] = new Polygon(t0shadowVertices_X, t0shadowVertices_Z, s_face.vn);
                t0FaceNoSet[t0ShadowId] = f;
                // Lit faces get a two-way mapping: pylonFaceNo maps a shadow index to its face,
                // and this array maps the face back to its shadow index. Entries for skipped faces
                // stay 0, which is also a real shadow index, so read them only for faces that
                // passed the lit test.
                pylonFaceShadowNo[s][f] = t0ShadowId;
                t0ShadowId++;
            }
            polyPylonShadow[s] = new Polygon[t0ShadowId];
            pylonFaceNo[s] = new int[t0ShadowId];
            pylonShadowCenterX[s] = new double[t0ShadowId];
            pylonShadowCenterZ[s] = new double[t0ShadowId];
            pylonShadows[s] = t0ShadowId;
            for (int i = 0; i < t0ShadowId; i++)
            {
                polyPylonShadow[s][i] = t0PolySet[i];
                pylonFaceNo[s][i] = t0FaceNoSet[i];
                for (int n = 0; n < polyPylonShadow[s][i].npoints; n++)
                { //全頂点座標の平均値を重心とする
                    pylonShadowCenterX[s][i] += (double) (polyPylonShadow[s][i].xpoints[n] / polyPylonShadow[s][i].npoints);
                    pylonShadowCenterZ[s][i] += (double) (polyPylonShadow[s][i].ypoints[n] / polyPylonShadow[s][i].npoints);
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
        // vtxPos. The loop expects Finish(6) to have at least 12 faces.
        finish.vtxPos();
        for (int i = 0; i < 12; i++)
        {
            finish.faces[i].setFaceNormal();
            finish.faceCenter[i] = finish.faces[i].getFaceCenter();
        }
        // ビルディングエリア設定
        bldg = new Building[15];
        bldgs = 15;
        int t0B = 12, t0H = 40, t0W = 30, t0LSHdAlpha = 0;
        double t0BldgX = 0, t0BldgZ = -20000, t0Beta = Math.PI;
        int[] t0FaceColor0 = {0xddeeee, 0xff0000, 0xdddddd};
        bldg[0] = new Building(t0B, t0H, t0W, t0BldgX, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        // The -= inside each argument moves the building before it is built. X runs 0, -1000,
        // -2000, then jumps to -4000, then steps by 1000 down to -14000. All 14 stand at Z -20000.
        bldg[1] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[2] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[3] = new Building(t0B, t0H, t0W, t0BldgX -= 2000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[4] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[5] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[6] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[7] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[8] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[9] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[10] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[11] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[12] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        bldg[13] = new Building(t0B, t0H, t0W, t0BldgX -= 1000, t0LSHdAlpha, t0BldgZ, t0Beta, t0FaceColor0);
        // 同じ色配列を書き換えて使う
        t0FaceColor0[0] = 0xeeeeee;
        t0FaceColor0[1] = 0x0000ff;
        t0FaceColor0[2] = 0xdddddd;
        bldg[14] = new Building(4, 800, 600, 0.0, t0LSHdAlpha, -5000.0, t0Beta, t0FaceColor0);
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
        Area[] areaGingBldg = new Area[bldgs];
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
            Polygon[] t0PolySet = new Polygon[bldg[i].Fs];
            int[] t0FaceNoSet = new int[bldg[i].Fs];
            bldgFaceShadowNo[i] = new int[bldg[i].Fs];
            int t0ShadowId = 0;
            for (int f = 0; f < bldg[i].Fs; f++)
            { //i棟のf番目のface面
                Face i_face = bldg[i].faces[f];
                // 日差しを受ける面のみ影を投影する
                if ((RayL * i_face.nx + RayM * i_face.ny + RayN * i_face.nz) >= 0)
                {continue;}
                int[] t0shadowVertices_X = new int[i_face.vn];
                int[] t0shadowVertices_Z = new int[i_face.vn];
                for (int n = 0; n < i_face.vn; n++)
                {
                    t0shadowVertices_X[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                    t0shadowVertices_Z[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
                }
                t0PolySet[t0ShadowId] = new Polygon(t0shadowVertices_X, t0shadowVertices_Z, i_face.vn);
                t0FaceNoSet[t0ShadowId] = f;
                bldgFaceShadowNo[i][f] = t0ShadowId;
                t0ShadowId++;
            }
            polyBldgShadow[i] = new Polygon[t0ShadowId];
            bldgFaceNo[i] = new int[t0ShadowId];
            bldgShadowCenterX[i] = new double[t0ShadowId];
            bldgShadowCenterZ[i] = new double[t0ShadowId];
            bldgShadows[i] = t0ShadowId;
            for (int f = 0; f < t0ShadowId; f++)
            {
                polyBldgShadow[i][f] = t0PolySet[f];
                bldgFaceNo[i][f] = t0FaceNoSet[f];
                for (int n = 0; n < polyBldgShadow[i][f].npoints; n++)
                { //全頂点座標の平均値を重心とする
                    // These sums accumulate into freshly allocated, zero-filled arrays, so the
                    // arrays must be newly created before this loop.
                    bldgShadowCenterX[i][f] += (double) (polyBldgShadow[i][f].xpoints[n] / polyBldgShadow[i][f].npoints);
                    bldgShadowCenterZ[i][f] += (double) (polyBldgShadow[i][f].ypoints[n] / polyBldgShadow[i][f].npoints);
                }
            }
            // 影全体のArea
            areaGingBldg[i] = new Area();
            for (int f = 0; f < bldgShadows[i]; f++)
            {
                areaGingBldg[i].add(new Area(polyBldgShadow[i][f]));
            }
            //以下、飛行船用Polygonを屋根の高さから射影した影のArea
            // ４側面と屋根面
            Polygon[] t0PolyS2 = new Polygon[5];
            int[] t0arrX = new int[4];
            int[] t0arrZ = new int[4];
            t0arrX[0] = polyBldgShip[i].xpoints[0];
            t0arrZ[0] = polyBldgShip[i].ypoints[0];
            // Projecting a roof-height point moves it by (+height, -height), following the ray
            // ratios. A height of 40 shifts a corner 40 in X and -40 in Z.
            t0arrX[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[0]);
            t0arrZ[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[0]);
            t0arrX[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[3]);
            t0arrZ[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[3]);
            t0arrX[3] = polyBldgShip[i].xpoints[3];
            t0arrZ[3] = polyBldgShip[i].ypoints[3];
            t0PolyS2[0] = new Polygon(t0arrX, t0arrZ, 4);
            // The same two arrays are refilled for each quad. This works because each Polygon
            // takes its own copy when constructed.
            for (int i2 = 0; i2 < 3; i2++)
            {
                t0arrX[0] = polyBldgShip[i].xpoints[i2 + 1];
                t0arrZ[0] = polyBldgShip[i].ypoints[i2 + 1];
                t0arrX[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[i2 + 1]);
                t0arrZ[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[i2 + 1]);
                t0arrX[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[i2]);
                t0arrZ[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[i2]);
                t0arrX[3] = polyBldgShip[i].xpoints[i2];
                t0arrZ[3] = polyBldgShip[i].ypoints[i2];
                t0PolyS2[i2 + 1] = new Polygon(t0arrX, t0arrZ, 4);
            }
            for (int i2 = 0; i2 < 4; i2++)
            {
                t0arrX[i2] = (int)(-RayL * bldg[i].height / RayM + polyBldgShip[i].xpoints[i2]);
                t0arrZ[i2] = (int)(-RayN * bldg[i].height / RayM + polyBldgShip[i].ypoints[i2]);
            }
            t0PolyS2[4] = new Polygon(t0arrX, t0arrZ, 4);
            //影領域の形成
            areaBldgShipShadow[i] = new Area();
            for (int i2 = 0; i2 < 5; i2++)
            {
                areaBldgShipShadow[i].add(new Area(t0PolyS2[i2]));
            }
            //以下、宇宙船用Polygonを屋根の高さから射影した影のArea
            // ４側面と屋根面
            Polygon[] t0PolyS3 = new Polygon[5];
            int[] t0arrX2 = new int[4];
            int[] t0arrZ2 = new int[4];
            t0arrX2[0] = polyBldgCraft[i].xpoints[0];
            t0arrZ2[0] = polyBldgCraft[i].ypoints[0];
            t0arrX2[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[0]);
            t0arrZ2[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[0]);
            t0arrX2[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[3]);
            t0arrZ2[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[3]);
            t0arrX2[3] = polyBldgCraft[i].xpoints[3];
            t0arrZ2[3] = polyBldgCraft[i].ypoints[3];
            t0PolyS3[0] = new Polygon(t0arrX2, t0arrZ2, 4);
            for (int i2 = 0; i2 < 3; i2++)
            {
                t0arrX2[0] = polyBldgCraft[i].xpoints[i2 + 1];
                t0arrZ2[0] = polyBldgCraft[i].ypoints[i2 + 1];
                t0arrX2[1] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[i2 + 1]);
                t0arrZ2[1] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[i2 + 1]);
                t0arrX2[2] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[i2]);
                t0arrZ2[2] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[i2]);
                t0arrX2[3] = polyBldgCraft[i].xpoints[i2];
                t0arrZ2[3] = polyBldgCraft[i].ypoints[i2];
                t0PolyS3[i2 + 1] = new Polygon(t0arrX2, t0arrZ2, 4);
            }
            for (int i2 = 0; i2 < 4; i2++)
            {
                t0arrX2[i2] = (int)(-RayL * bldg[i].height / RayM + polyBldgCraft[i].xpoints[i2]);
                t0arrZ2[i2] = (int)(-RayN * bldg[i].height / RayM + polyBldgCraft[i].ypoints[i2]);
            }
            t0PolyS3[4] = new Polygon(t0arrX2, t0arrZ2, 4);
            //影領域の形成
            areaBldgCraftShadow[i] = new Area();
            for (int i3 = 0; i3 < 5; i3++)
            {
                areaBldgCraftShadow[i].add(new Area(t0PolyS3[i3]));
            }
        }
        //箱型ビル関連
        int[] boxColorSetX = {0xee9944, 0xee9944, 0xee9944, 0xee9944, 0xee9944, 0xee9944};
        boolean[] faceDraw = new boolean[]{true, true, true, true, true, false};
        boolean[] faceTExist = new boolean[]{true, true, true, true, false, false};
        // Slot 5 stays null. faceTExist marks faces 4 and 5 as having no texture, and faceDraw
        // skips face 5.
        int[][][] t0BoxPixTextureCol = new int[6][][];
        t0BoxPixTextureCol[0] = pixWallCol[0];
        t0BoxPixTextureCol[1] = pixWallCol[1];
        t0BoxPixTextureCol[2] = pixWallCol[2];
        t0BoxPixTextureCol[3] = pixWallCol[3];
        t0BoxPixTextureCol[4] = pixWallCol[4];
        distancePP(600, 0, 450);
        box = new Box(1200, 600, 900, 8000, 300, -4000, Math.PI, boxColorSetX, faceDraw, faceTExist, t0BoxPixTextureCol);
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
        Polygon[] t0PolySet = new Polygon[6];
        int[] t0FaceNoSet = new int[6];
        boxFaceShadowNo = new int[6];
        int t0ShadowId = 0;
        for (int f = 0; f < 6; f++)
        { //f番目のface面
            Face i_face = box.mFaces[f];
            // 日差しを受ける面のみ影を投影する
            if ((RayL * i_face.nx + RayM * i_face.ny + RayN * i_face.nz) >= 0)
            {continue;}
            int[] t0shadowVertices_X = new int[i_face.vn];
            int[] t0shadowVertices_Z = new int[i_face.vn];
            for (int n = 0; n < i_face.vn; n++)
            {
                t0shadowVertices_X[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                t0shadowVertices_Z[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
            }
            t0PolySet[t0ShadowId] = new Polygon(t0shadowVertices_X, t0shadowVertices_Z, i_face.vn);
            t0FaceNoSet[t0ShadowId] = f;
            boxFaceShadowNo[f] = t0ShadowId;
            t0ShadowId++;
        }
        polyBoxShadow = new Polygon[t0ShadowId];
        boxShadowCenterX = new double[t0ShadowId];
        boxShadowCenterZ = new double[t0ShadowId];
        boxShadows = t0ShadowId;
        for (int f = 0; f < t0ShadowId; f++)
        {
            polyBoxShadow[f] = t0PolySet[f];
            for (int n = 0; n < polyBoxShadow[f].npoints; n++)
            { //全頂点座標の平均値を重心とする
                boxShadowCenterX[f] += (double) (polyBoxShadow[f].xpoints[n] / polyBoxShadow[f].npoints);
                boxShadowCenterZ[f] += (double) (polyBoxShadow[f].ypoints[n] / polyBoxShadow[f].npoints);
            }
        }
        // 影全体のArea
        Area areaGingBox = new Area();
        for (int f = 0; f < boxShadows; f++)
        {
            areaGingBox.add(new Area(polyBoxShadow[f]));
        }
        //以下、飛行船用Polygonを屋根の高さから射影した影のArea
        // ４側面と屋根面
        Polygon[] t0PolyS2 = new Polygon[5];
        int[] t0arrX = new int[4];
        int[] t0arrZ = new int[4];
        t0arrX[0] = polyBoxShip.xpoints[0];
        t0arrZ[0] = polyBoxShip.ypoints[0];
        // Same roof projection as for the buildings, using box.boxH as the height.
        t0arrX[1] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[0]);
        t0arrZ[1] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[0]);
        t0arrX[2] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[3]);
        t0arrZ[2] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[3]);
        t0arrX[3] = polyBoxShip.xpoints[3];
        t0arrZ[3] = polyBoxShip.ypoints[3];
        t0PolyS2[0] = new Polygon(t0arrX, t0arrZ, 4);
        for (int i2 = 0; i2 < 3; i2++)
        {
            t0arrX[0] = polyBoxShip.xpoints[i2 + 1];
            t0arrZ[0] = polyBoxShip.ypoints[i2 + 1];
            t0arrX[1] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[i2 + 1]);
            t0arrZ[1] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[i2 + 1]);
            t0arrX[2] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[i2]);
            t0arrZ[2] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[i2]);
            t0arrX[3] = polyBoxShip.xpoints[i2];
            t0arrZ[3] = polyBoxShip.ypoints[i2];
            t0PolyS2[i2 + 1] = new Polygon(t0arrX, t0arrZ, 4);
        }
        for (int i2 = 0; i2 < 4; i2++)
        {
            t0arrX[i2] = (int)(-RayL * box.boxH / RayM + polyBoxShip.xpoints[i2]);
            t0arrZ[i2] = (int)(-RayN * box.boxH / RayM + polyBoxShip.ypoints[i2]);
        }
        t0PolyS2[4] = new Polygon(t0arrX, t0arrZ, 4);
        //影領域の形成
        areaBoxShipShadow = new Area();
        for (int i2 = 0; i2 < 5; i2++)
        {
            areaBoxShipShadow.add(new Area(t0PolyS2[i2]));
        }
        //以下、宇宙船用Polygonを屋根の高さから射影した影のArea
        // ４側面と屋根面
        Polygon[] t0PolyS3 = new Polygon[5];
        int[] t0arrX2 = new int[4];
        int[] t0arrZ2 = new int[4];
        t0arrX2[0] = polyBoxCraft.xpoints[0];
        t0arrZ2[0] = polyBoxCraft.ypoints[0];
        t0arrX2[1] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[0]);
        t0arrZ2[1] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[0]);
        t0arrX2[2] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[3]);
        t0arrZ2[2] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[3]);
        t0arrX2[3] = polyBoxCraft.xpoints[3];
        t0arrZ2[3] = polyBoxCraft.ypoints[3];
        t0PolyS3[0] = new Polygon(t0arrX2, t0arrZ2, 4);
        for (int i2 = 0; i2 < 3; i2++)
        {
            t0arrX2[0] = polyBoxCraft.xpoints[i2 + 1];
            t0arrZ2[0] = polyBoxCraft.ypoints[i2 + 1];
            t0arrX2[1] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[i2 + 1]);
            t0arrZ2[1] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[i2 + 1]);
            t0arrX2[2] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[i2]);
            t0arrZ2[2] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[i2]);
            t0arrX2[3] = polyBoxCraft.xpoints[i2];
            t0arrZ2[3] = polyBoxCraft.ypoints[i2];
            t0PolyS3[i2 + 1] = new Polygon(t0arrX2, t0arrZ2, 4);
        }
        for (int i2 = 0; i2 < 4; i2++)
        {
            t0arrX2[i2] = (int)(-RayL * box.boxH / RayM + polyBoxCraft.xpoints[i2]);
            t0arrZ2[i2] = (int)(-RayN * box.boxH / RayM + polyBoxCraft.ypoints[i2]);
        }
        t0PolyS3[4] = new Polygon(t0arrX2, t0arrZ2, 4);
        //影領域の形成
        areaBoxCraftShadow = new Area();
        for (int i3 = 0; i3 < 5; i3++)
        {
            areaBoxCraftShadow.add(new Area(t0PolyS3[i3]));
        }
        // 地形設定
        hill = new Hill[hls = 2];
        int[] hlV = new int[hls];
        int[] hlFs = new int[hls];
        hlV[0] = 6;
        // Face counts per hill: 2·9·2 = 36 and 2·9·1 = 18. The angles are π/18 (10°) and π/20
        // (9°).
        hlFs[0] = 2 * 9 * 2;
        // Hill 0 is centred midway between pylons 6 and 7 in X. The cast applies to the sum, and
        // the halving is integer division.
        hill[0] = new Hill(10000, 0.17453292519943295, hlV[0], hlFs[0], (int) (pylon[6].CX + pylon[7].CX) / 2, 1000);
        hlV[1] = 4;
        hlFs[1] = 2 * 9 * 1;
        hill[1] = new Hill(6000, 0.15707963267948966, hlV[1], hlFs[1], 4000, 1000);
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
            for (int n = 1 + (hlV[i] - 1) * hlFs[i]; n < hill[i].Vs; n++)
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
                int[] t0tXArrF = new int[hill[i].faces[f].vn];
                int[] t0tYArrF = new int[hill[i].faces[f].vn];
                for (int n = 0; n < hill[i].faces[f].vn; n++)
                { //f面がn辺Polygon
                    t0tXArrF[n] = (int) hill[i].faces[f].v[n].rx;
                    t0tYArrF[n] = (int) hill[i].faces[f].v[n].rz;
                }
                polyHl[i][f] = new Polygon(t0tXArrF, t0tYArrF, hill[i].faces[f].vn);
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
                int[] t0shadowVertices_X = new int[i_face.vn];
                int[] t0shadowVertices_Z = new int[i_face.vn];
                for (int n = 0; n < i_face.vn; n++)
                {
                    t0shadowVertices_X[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                    t0shadowVertices_Z[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
                }
                hlPolySet[hlShadowId] = new Polygon(t0shadowVertices_X, t0shadowVertices_Z, i_face.vn);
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
                    hillShadowCenterX[i][f] += (double) (polyHlShadow[i][f].xpoints[n] / polyHlShadow[i][f].npoints);
                    hillShadowCenterZ[i][f] += (double) (polyHlShadow[i][f].ypoints[n] / polyHlShadow[i][f].npoints);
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
                int t0j = hlFaceNo[i][f]; //真のface番号
                // Fixed buffer. Up to 40 pylon shadow pieces can be recorded per hill face, and a
                // 41st would throw ArrayIndexOutOfBoundsException. It is trimmed to the exact
                // count below.
                int[] t0nPylonShadow = new int[40];
                int[] t0nPylonFaceNo = new int[40];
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
                                int ikk = pylonShadowOnHlFs[i][t0j];
                                t0nPylonShadow[ikk] = s;
                                t0nPylonFaceNo[ikk] = pylonFaceNo[s][j];
                                pylonShadowOnHlFs[i][t0j]++;
                            }
                        }
                    }
                }
                // Faces with no match keep false, a count of 0 and null lists.
                if (pylonShadowOnHlFs[i][t0j] > 0)
                {
                    isExistPylonShadowOnHl[i][t0j] = true;
                    int s = pylonShadowOnHlFs[i][t0j];
                    pylonShadowOnHlPylonNo[i][t0j] = new int[s];
                    System.arraycopy(t0nPylonShadow, 0, pylonShadowOnHlPylonNo[i][t0j], 0, s);
                    pylonShadowOnHlFaceNo[i][t0j] = new int[s];
                    System.arraycopy(t0nPylonFaceNo, 0, pylonShadowOnHlFaceNo[i][t0j], 0, s);
                }
            }
        }
        //ビルの影ができる地形の面の集約作成
        for (int i = 0; i < hls; i++)
        {
            for (int f = 0; f < hlShadows[i]; f++)
            { //地形のf番目の陰影
                int t0j = hlFaceNo[i][f]; //真のface番号
                int[] t0nBldgShadow = new int[40];
                int[] t0nBldgFaceNo = new int[40];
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
                                int ikk = bldgShadowOnHlFs[i][t0j];
                                t0nBldgShadow[ikk] = s;
                                t0nBldgFaceNo[ikk] = bldgFaceNo[s][j];
                                bldgShadowOnHlFs[i][t0j]++;
                            }
                        }
                    }
                }
                //1棟以上のビルの影がある地形の面の場合
                if (bldgShadowOnHlFs[i][t0j] > 0)
                {
                    isExistBldgShadowOnHl[i][t0j] = true;
                    int s = bldgShadowOnHlFs[i][t0j];
                    bldgShadowOnHlBldgNo[i][t0j] = new int[s];
                    System.arraycopy(t0nBldgShadow , 0 , bldgShadowOnHlBldgNo[i][t0j] , 0 , s);
                    bldgShadowOnHlFaceNo[i][t0j] = new int[s];
                    System.arraycopy(t0nBldgFaceNo , 0 , bldgShadowOnHlFaceNo[i][t0j] , 0 , s);
                }
            }
        }
        //他のビルの影ができるビルの面の集約作成
        for (int i = 0; i < bldgs; i++)
        {
            for (int f = 0; f < bldgShadows[i]; f++)
            { //i棟のf番目の陰影
                int t0j = bldgFaceNo[i][f]; //真のface番号
                int[] t0nBldgShadow = new int[60];
                int[] t0nBldgFaceNo = new int[60];
                for (int s = 0; s < bldgs; s++)
                {
                    // A building's own shadow pieces are never listed as falling on itself.
                    if (s != i)
                    { // 自身の影を除く
                        for (int j = 0; j < bldgShadows[s]; j++)
                        { //s棟の各陰
                            Rectangle s_rect = new Rectangle(polyBldgShadow[s][j].getBounds());
                            Rectangle f_rect = new Rectangle(areaGingBldg[i].getBounds());
                            if (areaGingBldg[i].intersects(s_rect) && polyBldgShadow[s][j].intersects(f_rect))
                            {
                                Rectangle sf_rect = new Rectangle(polyBldgShadow[i][f].getBounds());
                                if (polyBldgShadow[i][f].intersects(s_rect) && polyBldgShadow[s][j].intersects(sf_rect))
                                {
                                    int ikk = bldgShadowOnBldgFs[i][t0j];
                                    t0nBldgShadow[ikk] = s;
                                    t0nBldgFaceNo[ikk] = bldgFaceNo[s][j];
                                    bldgShadowOnBldgFs[i][t0j]++;
                                }
                            }
                        }
                    }
                }
                //1棟以上のビルの影があるビルの面の場合
                if (bldgShadowOnBldgFs[i][t0j] > 0)
                {
                    isExistBldgShadowOnBldg[i][t0j] = true;
                    int s = bldgShadowOnBldgFs[i][t0j];
                    bldgShadowOnBldgBldgNo[i][t0j] = new int[s];
                    System.arraycopy(t0nBldgShadow , 0 , bldgShadowOnBldgBldgNo[i][t0j] , 0 , s);
                    bldgShadowOnBldgFaceNo[i][t0j] = new int[s];
                    System.arraycopy(t0nBldgFaceNo , 0 , bldgShadowOnBldgFaceNo[i][t0j] , 0 , s);
                }
            }
        }
        // 岩石設定
        objRock = new int[rocks];
        // Type 0 appears three times, type 1 twice and type 2 once, so a uniform index picks them
        // 3 : 2 : 1.
        int[] rockType = {0, 0, 0, 1, 1, 2};
        Polygon[] polyGingRock = new Polygon[rocks];
        polyRockCraft = new Polygon[rocks];
        polyRockShip = new Polygon[rocks];
        polyRockShadow = new Polygon[rocks][];
        rockShadows = new int[rocks];
        int t0id; // 岩石の種類
        rockBX = new int[rocks][4];
        rockBZ = new int[rocks][4];
        for (int i = 0; i < rocks; i++)
        {
            t0id = rockType[intRand(rockType.length)];
            double CubeCX = 0;
            double CubeCZ = 0;
            boolean rider_bool = true; //ビルや地形に重なったら位置を選び直す
            // Redraws until the point lies outside every building's car outline and every hill
            // outline. If those regions covered the whole sampled square, the loop would not end.
            while (rider_bool)
            {
                rider_bool = false;
                CubeCX = intRand(4000) - 2000;
                CubeCZ = intRand(4000) - 2000;
                if (!rider_bool)
                {
                    for (int f = 0; f < bldgs; f++)
                    {
                        if (polyBldgCar[f].contains(CubeCX, CubeCZ))
                        {
                            rider_bool = true;
                            break;
                        }
                    }
                }
                if (!rider_bool)
                {
                    for (int f = 0; f < hls; f++)
                    {
                        if (polyAllHl[f].contains(CubeCX, CubeCZ))
                        {
                            rider_bool = true;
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
            // t0LSHdAlpha (0) is passed as the height, the same value the buildings use.
            rock[i] = new Rock(t0id, (int) CubeCX, t0LSHdAlpha, (int) CubeCZ, rockBeta, rockColor);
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
            polyGingRock[i] = new Polygon(bX, bZ, 4);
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
                int[] t0ArrX = new int[i_face.vn];
                int[] t0ArrZ = new int[i_face.vn];
                for (int n = 0; n < i_face.vn; n++)
                {
                    t0ArrX[n] = (int) (-RayL * i_face.v[n].ry / RayM + i_face.v[n].rx);
                    t0ArrZ[n] = (int) (-RayN * i_face.v[n].ry / RayM + i_face.v[n].rz);
                }
                rockFacePolyS[cntF] = new Polygon(t0ArrX, t0ArrZ, i_face.vn);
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
}
