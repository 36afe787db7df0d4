/**
 * Holds a fixed polygon model of a propeller aircraft (body, legs, wheels, wings, tail, a
 * three-blade prop and an 18-point prop disc) plus separate panel and gg meshes, and places them
 * in world space. The constructor scales the model, creates one Vertex per model point and wires
 * those shared objects into Face and Line objects, then assigns colours and part tags. Each frame
 * the caller sets the angles and centre and calls Posture, or angleBase, which ends in Posture, to
 * refresh alphaSum, ganmaSum and the cached sines and cosines. It then calls vtxPos, which writes
 * rx, ry, rz into the shared vertices, so every Face and Line built on them moves without being
 * rebuilt. propVtxPos needs propCX/CY/CZ and the yzFace corners that vtxPos writes, and
 * propProxyVtxPos reuses the normal that propVtxPos refreshes. CenterPos inverts the vtxPos
 * transform for the lowest vertex that vtxPos found.
 */
public class Craft
{
	//------------------------------------------------------------------
	// 全体
	//------------------------------------------------------------------
	
	private final double							pi = Math.PI;
	
	//パネル用
	private final int								pnlVs = 62;
	/**
	 * Number of panel faces. pnlFaces, pnlCol and pnlRay are all sized by it, and the constructor
	 * fills indices 0-49 of each.
	 */
	public final int								pnlFs = 50;
	
	/**
	 * Panel model X, one entry per panel vertex (62, matching pnlVs). pnlVtxPos reads these values
	 * as listed: unlike the body arrays, the constructor never multiplies them by scale.
	 */
	private final double[]							mdlPnlX = {78.0, 79.0, 80.0, 80.0, 79.0, 78.0, 50.0, 50.0, 52.0, 53.0, 54.0, 54.0, 53.0,
														52.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 45.0, 45.0, 45.0, 45.0, 45.0,
														45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 45.0, 44.0, 44.0, 44.0, 44.0, 50.0,
														30.0, 30.0, 50.0, 30.0, 30.0, 50.0, 30.0, 30.0, 40.0, 50.0, 30.0, 30.0, 40.0};
	/**
	 * Entry i here, in mdlPnlX and in mdlPnlZ together give the model position of pnlVertices[i].
	 */
	private final double[]							mdlPnlY = {17.0, 18.0, 19.0, 19.0, 18.0, 17.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0,
														20.0, 20.0, 19.0, 15.0, 14.0, 14.0, 12.0, 12.0, 14.0, 14.0, 14.0, 15.0, 19.0, 19.0, 15.0, 14.0, 14.0, 12.0,
														12.0, 14.0, 14.0, 14.0, 15.0, 19.0, 20.0, 20.0, 20.0, 22.0, 22.0, 20.0, 20.0, 19.0, 19.0, 15.0, 15.0, 0.0,
														0.0, 20.0, 0.0, 0.0, 20.0, 0.0, 0.0, 10.0, 10.0, 0.0, 0.0, 10.0, 10.0};
	/**
	 * All three panel arrays need at least pnlVs entries, because pnlVtxPos loops to pnlVs and
	 * indexes each of them.
	 */
	private final double[]							mdlPnlZ = {-24.0, -22.0, -4.0, 4.0, 22.0, 24.0, 24.0, 23.0, 22.0, 12.0, 4.0, -4.0, -12.0,
														-23.0, -24.0, 24.0, 24.0, 23.0, 22.0, 20.0, 6.0, 4.0, -4.0, -23.0, -24.0, -24.0, 24.0, 24.0, 23.0, 22.0,
														20.0, 6.0, 4.0, -4.0, -23.0, -24.0, -24.0, -23.0, -4.0, 4.0, 6.0, 20.0, 22.0, 23.0, -23.0, -5.0, -5.0,
														-23.0, -24.0, -24.0, -24.0, 24.0, 24.0, 24.0, -4.0, -4.0, -4.0, -4.0, 4.0, 4.0, 4.0, 4.0};
	
	/**
	 * The constructor fills this with fresh Vertex objects, and the panel faces hold these same
	 * objects. pnlVtxPos updating rx, ry and rz is therefore what moves the panel faces.
	 */
	public Vertex[]									pnlVertices = new Vertex[pnlVs];
	public Face[]									pnlFaces = new Face[pnlFs];
	
	/**
	 * Per-panel-face colour, chosen by index in the constructor. Faces 0-10 copy col[0], the
	 * body's first packed colour.
	 */
	public final int[]								pnlCol = new int[pnlFs];
	/**
	 * Per-panel-face value, set to 0 for faces 11-16 and 39 and to 80 for every other face.
	 */
	public final int[]								pnlRay = new int[pnlFs];
	
	//gg
	public final int								ggVs = 12; 
	/**
	 * The constructor's three gg quads use vertex indices 0-11, four consecutive vertices each,
	 * which is why ggVs is 12.
	 */
	public final int								ggFs = 3;
	
	/**
	 * ggBaseY and ggHeight are read only once, when mdlGGY is initialised. Changing them
	 * afterwards does not move the gg vertices unless mdlGGY is rewritten as well.
	 */
	public double									ggBaseY       = 17;
	/**
	 * Half the height of the first gg quad: its Y values are ggBaseY ± ggHeight, which is 20 and
	 * 14 with the defaults.
	 */
	public double									ggHeight	=  3;
	
	/**
	 * Every gg point has model X = 45, so all three quads lie in one plane of constant model X.
	 */
	private final double[]							mdlGGX = {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};

	/**
	 * Built from ggBaseY and ggHeight. Field initialisers run in textual order, so those two
	 * fields must stay declared above this line. With the defaults the values are 20, 20, 14, 14
	 * for quad 0; 20, 20, 17, 17 for quad 1; and 17.5, 17, 16.5, 17 for quad 2.
	 */
	public double[]									mdlGGY = {ggBaseY + ggHeight, ggBaseY + ggHeight, ggBaseY - ggHeight, ggBaseY - ggHeight, ggBaseY + ggHeight, ggBaseY + ggHeight, ggBaseY, ggBaseY, ggBaseY + 0.5, ggBaseY, ggBaseY - 0.5, ggBaseY};
	/**
	 * Pairs with mdlGGY by index. Quad 2 (points 8-11) is a diamond centred on (Y, Z) = (17, 13),
	 * ±0.5 high and ±1 wide.
	 */
	private final double[]							mdlGGZ = {8, 10, 10, 8, 8.5, 9.5, 9.5, 8.5, 13, 14, 13, 12};	

	/**
	 * Private; ggFaces exposes these same Vertex objects, and ggVtxPos is the only method here
	 * that moves them.
	 */
	private Vertex[]								ggVertices = new Vertex[ggVs];
	public Face[]									ggFaces = new Face[ggFs];

	/**
	 * One colour per gg face, set in the constructor for indices 0-2.
	 */
	public final int[]								ggCol = new int[ggFs];
	
	//機体の中心座標
	public double									CX,	CY,	CZ;
	//機体の姿勢角
	public double									alpha;
	/**
	 * Read directly by explPos, propVtxPos, propProxyVtxPos and angleBase. vtxPos, pnlVtxPos and
	 * ggVtxPos take their heading from vecX and vecZ instead. The two forms give the same matrix
	 * when vecX = cos(beta) and vecZ = −sin(beta).
	 */
	public double									beta;
	/**
	 * The nose-up angle in the transforms. With alpha and heading neutral, ganma = π/2 turns model
	 * +X, where the head tip sits, into world +Y (see vtxPos).
	 */
	public double									ganma;
	
	//地面の傾きから求めた基準角
	public double									alphaBase;
	/**
	 * Only angleBase sets this and alphaBase here. Posture adds them to ganma and alpha, so they
	 * stay in effect until angleBase runs again.
	 */
	public double									ganmaBase;
	
	//基準角を加えた角度
	public double									alphaSum;
	/**
	 * alphaSum and ganmaSum come from Posture, wrapped into [−π, π] for inputs within one turn of
	 * that range. Every transform except explPos uses them, directly or through cosAlpha,
	 * sinAlpha, cosGanma and sinGanma.
	 */
	public double									ganmaSum;
	
	//機体の水平方向の向き
	public double									vecX,	vecZ;
	
	//現在の向いてる方向の三角関数
	public double									cosGanma,	sinGanma,	cosAlpha,	sinAlpha;
	
	//逆さまか否か
	public boolean									isReverse,	isAlphaReverse,	isGanmaReverse;
	
	//作業変数
	private double									bl1		= 300,		bl2 = 290,		bl3 = 270,	bl4 = 200,	bl5 = 20,	bl6 = -60,	bl7 = -200,	bl8 = -280,	bl9 = -300;
 	/**
 	 * ul2, ul1, ul1, ul2 are the model X of body points 77-80. ul1 also covers tail points 111-114
 	 * and ul2 points 115-118. Like the bl values, they matter only while mdlX is being
 	 * initialised.
 	 */
 	private double									ul1		= 0,		ul2 = -30;
	/**
	 * ll1 = 160 and ll2 = 150 are the model X of the two cross-sections of each leg (123-128 and
	 * 135-140 at ll1, 129-134 and 141-146 at ll2). Their mean, 155, is wCX1, the centre X of both
	 * main wheels.
	 */
	private	double									ll1 	= 160,		ll2 = 150;
									
	//------------------------------------------------------------------
	// 機体
	//------------------------------------------------------------------
	
	//内部用数値
	public final int								Vs = 257;
	/**
	 * Face count for the body; the constructor fills faces[0..318], and col, craftColR/G/B are
	 * sized to match.
	 */
	public final int								Fs = 319;
	/**
	 * Line count. The constructor fills lines[0..108] and lineBelongTo with the same length.
	 */
	public final int								Ls = 109;
	/**
	 * Vs model vertices plus the 12 reference-plane points at 257-268. Index layout: head tip 0,
	 * head ring 1-12, body rings 13-76 (with 77-80 between), rear body 81-110, upper group
	 * 111-122, legs 123-146, main wheels 147-194, the block marked 翼 195-232, tail wheel 233-256.
	 */
	private final int								allVs = Vs + 12;
	
	//円形のワイヤーフレームの半径
	private final int								wR = 6, wR1 = 20, wR2 = 10;
	
	//円形のワイヤーフレームの中心
	private final double							wCX = 200, wCX1 = (ll1 + ll2)/2, wCX2 = -300;
	/**
	 * Sines and cosines of 30° and 60°, used to place the 12 points of every ring 30° apart. They
	 * are declared before mdlX, mdlY and mdlZ because those initialisers read them and fields
	 * initialise top to bottom.
	 */
	private final double							s30 = Math.sin(Math.PI/6), c30 = Math.cos(Math.PI/6), s60 = Math.sin(Math.PI/3), c60 = Math.cos(Math.PI/3);
	
	//モデルXYZ座標
	public final double[] 							mdlX = {
														//頭
														350,
														//胴
														bl1, bl1, bl1, bl1, bl1, bl1,
														bl1, bl1, bl1, bl1, bl1, bl1, 
														bl2, bl2, bl2, bl2, bl2, bl2,
														bl2, bl2, bl2, bl2, bl2, bl2,
														bl3, bl3, bl3, bl3, bl3, bl3,
														bl3, bl3, bl3, bl3, bl3, bl3,
														bl4, bl4, bl4, bl4, bl4, bl4,
														bl4, bl4, bl4, bl4, bl4, bl4,
														bl5, bl5, bl5, bl5, bl5, bl5, bl5,
														bl5, bl5, bl5, bl5, bl5, bl5, bl5,
														bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6, bl6,
														ul2,
														ul1, ul1,
														ul2,
														bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7, bl7,
														//尾
														bl8, bl8, bl8, bl8, bl8, bl8, bl8, bl8,
														bl9, bl9, bl9, bl9, bl9, bl9,
														ul1, ul1, ul1, ul1,
														ul2, ul2, ul2, ul2,
														bl6, bl6, bl6, bl6,
														//脚
														ll1, ll1, ll1, ll1, ll1, ll1,
														ll2, ll2, ll2, ll2, ll2, ll2,
														ll1, ll1, ll1, ll1, ll1, ll1,
														ll2, ll2, ll2, ll2, ll2, ll2,
														
														//車輪
														wCX1, wCX1 + wR1*s30, wCX1 + wR1*s60, wCX1 + wR1, wCX1 + wR1*s60, wCX1 + wR1*s30, wCX1, wCX1 - wR1*s30, wCX1 - wR1*s60, wCX1 - wR1, wCX1 - wR1*s60, wCX1 - wR1*s30,
														wCX1, wCX1 + wR1*s30, wCX1 + wR1*s60, wCX1 + wR1, wCX1 + wR1*s60, wCX1 + wR1*s30, wCX1, wCX1 - wR1*s30, wCX1 - wR1*s60, wCX1 - wR1, wCX1 - wR1*s60, wCX1 - wR1*s30,
														wCX1, wCX1 - wR1*s30, wCX1 - wR1*s60, wCX1 - wR1, wCX1 - wR1*s60, wCX1 - wR1*s30, wCX1, wCX1 + wR1*s30, wCX1 + wR1*s60, wCX1 + wR1, wCX1 + wR1*s60, wCX1 + wR1*s30,
														wCX1, wCX1 - wR1*s30, wCX1 - wR1*s60, wCX1 - wR1, wCX1 - wR1*s60, wCX1 - wR1*s30, wCX1, wCX1 + wR1*s30, wCX1 + wR1*s60, wCX1 + wR1, wCX1 + wR1*s60, wCX1 + wR1*s30,
														//翼
														0,	135, 150, 140, 60, 145, 150, 145,
														0,	135, 150, 140, 60, 145, 150, 145,
														-240, -250, -300, -250, -210, -220, -300, -220, -280, -200, -200, -260, -210, -200, -210, -280, -200, -200, -260, -210, -200, -210,
														//尾輪
														-300, -300 - wR2*s30, -300 - wR2*s60, -300 - wR2, -300 - wR2*s60, -300 - wR2*s30, -300, -300 + wR2*s30, -300 + wR2*s60, -300 + wR2, -300 + wR2*s60, -300 + wR2*s30,
														-300, -300 - wR2*s30, -300 - wR2*s60, -300 - wR2, -300 - wR2*s60, -300 - wR2*s30, -300, -300 + wR2*s30, -300 + wR2*s60, -300 + wR2, -300 + wR2*s60, -300 + wR2*s30,
														//基準面
														-100, 100, 100, -100, 0, 0, 0, 0, -100, 100, 100, -100
														};
	
	/**
	 * Declared just above mdlY because its initialiser uses them, and a field initialiser cannot
	 * read a field declared later. They give the lowest Y of several body rings, for example lh1 =
	 * −60 at points 42 and 43.
	 */
	private double									lh1 = -60, lh2 = -50;
	private final double							wCY = -24, wCY1 = -100, wCY2 = -25;
	private final double							r = 20;
	
 	/**
 	 * Model Y in the same index order as mdlX; vtxPos maps it to world ry when both angles are 0.
 	 * Each main-wheel rim is a circle of radius 20 around Y = −100, and each tail-wheel rim a
 	 * circle of radius 10 around Y = −25.
 	 */
 	public final double[] 							mdlY = {
														0.0, 20.0, 20.0 * c30, 20.0 * c60, 0.0, -20.0 * c60, -20.0 * c30, -20.0, -20.0 * c30,
														-20.0 * c60, 0.0, 20.0 * c60, 20.0 * c30, 25.0, 15.0, 0.0, -20.0, -30.0, -40.0, -40.0, -30.0, -20.0, 0.0,
														15.0, 25.0, 30.0, 25.0, 10.0, -20.0, -40.0, -50.0, -50.0, -40.0, -20.0, 10.0, 25.0, 30.0, 35.0, 25.0, 15.0,
														-25.0, lh2, lh1, lh1, lh2, -25.0, 15.0, 25.0, 35.0, 45.0, 35.0, 25.0, 15.0, -25.0, lh2, lh1, lh1, lh2,
														-25.0, 15.0, 25.0, 35.0, 45.0, 35.0, 33.0, 25.0, 15.0, -20.0, -35.0, -55.0, -55.0, -35.0, -20.0, 15.0, 25.0,
														33.0, 35.0, 37.0, 40.0, 40.0, 37.0, 35.0, 20.0, 10.0, -15.0, -30.0, -40.0, -40.0, -30.0, -15.0, 10.0, 20.0,
														35.0, 45.0, 50.0, 50.0, 45.0, 50.0, 15.0, -10.0, -30.0, -30.0, -10.0, 15.0, 50.0, 50.0, 30.0, 0.0, -20.0,
														0.0, 30.0, 50.0, 58.0, 58.0, 50.0, 60.0, 68.0, 68.0, 60.0, 60.0, 68.0, 68.0, 60.0, lh1, lh2, -55.0, -90.0,
														-110.0, -65.0, lh1, lh2, -55.0, -90.0, -110.0, -65.0, lh1, lh2, -55.0, -90.0, -110.0, -65.0, lh1, lh2,
														-55.0, -90.0, -110.0, -65.0, -80.0, -100.0 + 20.0 * c30, -100.0 + 20.0 * c60, -100.0, -100.0 - 20.0 * c60,
														-100.0 - 20.0 * c30, -120.0, -100.0 - 20.0 * c30, -100.0 - 20.0 * c60, -100.0, -100.0 + 20.0 * c60,
														-100.0 + 20.0 * c30, -80.0, -100.0 + 20.0 * c30, -100.0 + 20.0 * c60, -100.0, -100.0 - 20.0 * c60,
														-100.0 - 20.0 * c30, -120.0, -100.0 - 20.0 * c30, -100.0 - 20.0 * c60, -100.0, -100.0 + 20.0 * c60,
														-100.0 + 20.0 * c30, -80.0, -100.0 + 20.0 * c30, -100.0 + 20.0 * c60, -100.0, -100.0 - 20.0 * c60,
														-100.0 - 20.0 * c30, -120.0, -100.0 - 20.0 * c30, -100.0 - 20.0 * c60, -100.0, -100.0 + 20.0 * c60,
														-100.0 + 20.0 * c30, -80.0, -100.0 + 20.0 * c30, -100.0 + 20.0 * c60, -100.0, -100.0 - 20.0 * c60,
														-100.0 - 20.0 * c30, -120.0, -100.0 - 20.0 * c30, -100.0 - 20.0 * c60, -100.0, -100.0 + 20.0 * c60,
														-100.0 + 20.0 * c30, -20.0, 10.0, 0.0, -5.0, 0.0, 22.0, 20.0, 18.0, -20.0, 10.0, 0.0, -5.0, 0.0, 22.0, 20.0,
														18.0, 180.0, 180.0, 180.0, 180.0, 50.0, 50.0, 50.0, 50.0, 0.0, 2.0, -2.0, 0.0, 1.0, 0.0, -1.0, 0.0, 2.0,
														-2.0, 0.0, 1.0, 0.0, -1.0, -15.0, -25.0 + 10.0 * c30, -25.0 + 10.0 * c60, -25.0, -25.0 - 10.0 * c60,
														-25.0 - 10.0 * c30, -35.0, -25.0 - 10.0 * c30, -25.0 - 10.0 * c60, -25.0, -25.0 + 10.0 * c60,
														-25.0 + 10.0 * c30, -15.0, -25.0 + 10.0 * c30, -25.0 + 10.0 * c60, -25.0, -25.0 - 10.0 * c60,
														-25.0 - 10.0 * c30, -35.0, -25.0 - 10.0 * c30, -25.0 - 10.0 * c60, -25.0, -25.0 + 10.0 * c60,
														-25.0 + 10.0 * c30, 100.0, 100.0, -100.0, -100.0, -100.0, -100.0, 100.0, 100.0, 0.0, 0.0, 0.0, 0.0
														};
	
	/**
	 * Z half-widths reused in mdlZ below, declared above it for the same initialisation-order
	 * reason. Wing points 195-198 lie at Z = −mw = −60 and 199-202 at −600; 203-206 lie at +60 and
	 * 207-210 at +600.
	 */
	private double									lw1 = 25, lw2 = 40, mw = 60, tw1 = 40, tw2 = 15;
	
	/**
	 * Model Z. Each main wheel is two 12-point rims 10 apart, at Z −90 and −100 for one wheel and
	 * +90 and +100 for the other. The tail wheel's rims sit at Z −5 and +5.
	 */
	public final double[] 							mdlZ = {
														0.0, 0.0, -20.0 * s30, -20.0 * s60, -20.0, -20.0 * s60, -20.0 * s30, 0.0, 20.0 * s30,
														20.0 * s60, 20.0, 20.0 * s60, 20.0 * s30, -20.0, -42.0, -50.0, -45.0, -38.0, -20.0, 20.0, 38.0, 45.0, 50.0,
														42.0, 20.0, -20.0, -48.0, -55.0, -55.0, -40.0, -25.0, 25.0, 40.0, 55.0, 55.0, 48.0, 20.0, -20.0, -55.0, -mw,
														-mw, -lw2, -lw1, lw1, lw2, mw, mw, 55.0, 20.0, -10.0, -35.0, -55.0, -mw, -mw, -lw2, -lw1, lw1, lw2, mw, mw,
														55.0, 35.0, 10.0, -35.0, -40.0, -50.0, -mw, -mw, -45.0, -20.0, 20.0, 45.0, mw, mw, 50.0, 40.0, 35.0, -35.0,
														-25.0, 25.0, 35.0, -25.0, -35.0, -tw1, -tw1, -25.0, -10.0, 10.0, 25.0, tw1, tw1, 35.0, 25.0, 18.0, 15.0,
														-15.0, -18.0, -5.0, -tw2, -tw2, -5.0, 5.0, tw2, tw2, 5.0, 0.0, -5.0, -5.0, 0.0, 5.0, 5.0, 23.0, 10.0, -10.0,
														-23.0, 28.0, 15.0, -15.0, -28.0, 30.0, 15.0, -15.0, -30.0, -lw1, -lw2, -80.0, -90.0, -90.0, -80.0, -lw1,
														-lw2, -80.0, -90.0, -90.0, -80.0, lw1, lw2, 80.0, 90.0, 90.0, 80.0, lw1, lw2, 80.0, 90.0, 90.0, 80.0, -90.0,
														-90.0, -90.0, -90.0, -90.0, -90.0, -90.0, -90.0, -90.0, -90.0, -90.0, -90.0, -100.0, -100.0, -100.0, -100.0,
														-100.0, -100.0, -100.0, -100.0, -100.0, -100.0, -100.0, -100.0, 90.0, 90.0, 90.0, 90.0, 90.0, 90.0, 90.0,
														90.0, 90.0, 90.0, 90.0, 90.0, 100.0, 100.0, 100.0, 100.0, 100.0, 100.0, 100.0, 100.0, 100.0, 100.0, 100.0,
														100.0, -mw, -mw, -mw, -mw, -600.0, -600.0, -600.0, -600.0, mw, mw, mw, mw, 600.0, 600.0, 600.0, 600.0, 0.0,
														5.0, 0.0, -5.0, 0.0, 10.0, 0.0, -10.0, -tw2, -tw1, -tw1, -200.0, -200.0, -200.0, -200.0, tw2, tw1, tw1,
														200.0, 200.0, 200.0, 200.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, 5.0,
														5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 5.0, 0.0, 0.0, 0.0, 0.0, -100.0, 100.0, 100.0, -100.0,
														-100.0, -100.0, 100.0, 100.0
														};													
	
	/**
	 * Three sample points for angleBase. Point 1, (−100, 0, 0), is the common reference; point 0
	 * lies 100 from it along Z and point 2 lies 200 from it along X.
	 */
	private final int[] 							craftBaseX = {-100, -100, 100};
	private final int[] 							craftBaseY =    {0,    0,   0};
	private final int[] 							craftBaseZ = {-100,    0,   0};
	/**
	 * Must equal the Z distance between craftBase points 0 and 1, since angleBase divides their
	 * height difference by it to get a sine.
	 */
	private final int								craftBaseWidth  = 100;
	/**
	 * Likewise the X distance between points 1 and 2, from −100 to 100.
	 */
	private final int								craftBaseLength = 200;
 
	//頭部は 0 番
	public final int								headVtx = 0;
	/**
	 * Index into vertices. 108 is in the rear group 105-110, all at model X = bl9 = −300, the
	 * rear-most X of the body.
	 */
	public final int								tailVtx = 108;
	/**
	 * First of the left wing's far points 199-202, at model Z = −600 before scaling.
	 */
	public final int								leftVtx = 199;
	/**
	 * First of the right wing's far points 207-210, at model Z = +600 before scaling.
	 */
	public final int								rightVtx = 207;
	/**
	 * Point 6 of rim 159-170, the rim point with the smallest model Y: (155, −120, −100) before
	 * scaling.
	 */
	public final int								wheelLVtx = 165;
	/**
	 * The matching lowest rim point on the second main wheel, on rim 183-194, also at Y = −120.
	 */
	public final int								wheelRVtx = 189;
	/**
	 * The lowest rim point on the tail wheel's rim 245-256, at Y = −35 before scaling.
	 */
	public final int								wheelTVtx = 251;
	
	/**
	 * The constructor multiplies this by scale. Because it is an int, the compound assignment
	 * truncates: scale 0.333 gives 199, not 199.8.
	 */
	public int										maxR = 600;
	
	/**
	 * One shared Vertex per model point. Every Face and Line below holds references into this
	 * array, so vtxPos writing rx, ry and rz here is all it takes to move them.
	 */
	public Vertex[]	vertices = new Vertex[allVs];
	/**
	 * Indexed 0..Fs−1. The three reference planes are kept in separate fields, so loops over this
	 * array never reach them.
	 */
	public Face[] faces = new Face[Fs];
	/**
	 * Built on vertices 257-268. Each is a 200 × 200 square through the model origin: xyFace at Z
	 * = 0, yzFace at X = 0, zxFace at Y = 0. These squares are not scaled.
	 */
	public Face xyFace, yzFace, zxFace;
	/**
	 * Written only by explPos.
	 */
	public double explCX, explCY, explCZ;	//爆発の発生点
	
	/**
	 * Each Line holds two entries of vertices, so lines move with vtxPos like the faces do.
	 */
	public Line[] lines = new Line[Ls];
	
	/**
	 * wCX1 is a double, so the division is done in floating point. The denominator is 155 + 300 =
	 * 455, giving atan(85/455) ≈ 0.185 rad (about 10.6°). This is evaluated once per instance and
	 * does not depend on scale.
	 */
	public final double								lieGanma = Math.atan(85/(wCX1 - (-300)));

	//面別色
	public int[]									col = new int[Fs];
	/**
	 * Per-face red, green and blue, used only in the constructor to build col. Each value is
	 * 0-255, so it fits its 8-bit slot in the packed colour.
	 */
	private int[]									craftColR = new int[Fs];
	private int[]									craftColG = new int[Fs];
	private int[]									craftColB = new int[Fs];
	
	/**
	 * Index (0..Vs−1) of the vertex with the smallest ry after the latest vtxPos. On a tie the
	 * lower index is kept.
	 */
	public int										lowestVtxNo;	//最も低い頂点の番号
	/**
	 * Same object as vertices[lowestVtxNo], so later writes to that vertex show through here. It
	 * is null until vtxPos has run once.
	 */
	public Vertex									lowestVtx;		//最も低い頂点
	
	/**
	 * The constructor sets ssX and ssZ to 0; none of the methods here change any of the three
	 * values afterwards.
	 */
	public double									ssX, ssY, ssZ;
	
	//Props
	public final int								propCol = 0xDDDDFF;
	
	//プロペラ円の半径
	private final double							pR = 90;
	
	/**
	 * Two faces per blade, one for each winding order (see makeProp).
	 */
	public int										propFs = 6;
	/**
	 * 25 = hub point 0 plus three blades of 8 outline points each (1-8, 9-16, 17-24).
	 */
	public int										propVs = 25;
	
	/**
	 * Prop coordinates relative to the hub, not to the body centre. The constructor sets blade 1
	 * and makeProp derives blades 2 and 3. Every X is 0, so the prop lies in its model Y-Z plane.
	 */
	private double[]								mdlPropX = new double[propVs];
	private double[]								mdlPropY = new double[propVs];
	private double[]								mdlPropZ = new double[propVs];

	/**
	 * Created by makeProp together with propFaces, and moved only by propVtxPos.
	 */
	private Vertex[]								propVertices = new Vertex[propVs];
	public Face[]									propFaces = new Face[propFs];
	//基準点
	private double									mdlPropCX = 310;
	/**
	 * mdlPropCX/CY/CZ is the hub's position in body model space, (310, 0, 0) before scaling.
	 * vtxPos carries it into world space as propCX/CY/CZ.
	 */
	private double									mdlPropCY =   0;
	private double									mdlPropCZ =   0;
	//機体での位置
	public double									propCX, propCY, propCZ;
	//回転角
	public double									propAngle;
	
	/**
	 * Two faces over the same 18-point ring, one for each winding order.
	 */
	public int										propProxyFs = 2;
	public int										propProxyVs = 18;
	
	/**
	 * All zero, so scaling leaves them at zero and the ring lies in the model Y-Z plane like the
	 * blades.
	 */
	private final int[]								mdlPropProxyX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; 
	/**
	 * Eighteen points 20° (π/9) apart on a circle of radius pR = 90: point k sits at (Y, Z) = (90
	 * cos(kπ/9), 90 sin(kπ/9)). For example k = 3 gives (45, 77.9) and k = 9 gives (−90, 0).
	 */
	private final double[]							mdlPropProxyY = {pR, pR*Math.cos(pi/9), pR*Math.cos(2*pi/9), pR*Math.cos(3*pi/9), pR*Math.cos(4*pi/9), pR*Math.cos(5*pi/9), pR*Math.cos(6*pi/9), pR*Math.cos(7*pi/9), pR*Math.cos(8*pi/9), -pR, pR*Math.cos(10*pi/9), pR*Math.cos(11*pi/9), pR*Math.cos(12*pi/9), pR*Math.cos(13*pi/9), pR*Math.cos(14*pi/9), pR*Math.cos(15*pi/9), pR*Math.cos(16*pi/9), pR*Math.cos(17*pi/9)};
	private final double[]							mdlPropProxyZ = {0, pR*Math.sin(pi/9), pR*Math.sin(2*pi/9), pR*Math.sin(3*pi/9), pR*Math.sin(4*pi/9), pR*Math.sin(5*pi/9), pR*Math.sin(6*pi/9), pR*Math.sin(7*pi/9), pR*Math.sin(8*pi/9), 0, pR*Math.sin(10*pi/9), pR*Math.sin(11*pi/9), pR*Math.sin(12*pi/9), pR*Math.sin(13*pi/9), pR*Math.sin(14*pi/9), pR*Math.sin(15*pi/9), pR*Math.sin(16*pi/9), pR*Math.sin(17*pi/9)};

	/**
	 * Created in the constructor and moved only by propProxyVtxPos.
	 */
	private Vertex[]								propProxyVertices = new Vertex[propProxyVs];
	public Face[]									propProxyFaces = new Face[propProxyFs];
	//機体における基準点
	private final int								mdlPropProxyCX = 320;
	private final int								mdlPropProxyCY = 0;
	private final int								mdlPropProxyCZ = 0;
	
	//vtxにおける属する部位
	public int[]									vtxBelongTo = new int[Vs];  
	public int[]									lineBelongTo = new int[Ls];
	/**
	 * Part tags stored in vtxBelongTo and lineBelongTo. Vertices only ever get Body or Wheels;
	 * lines get BodyF, BodyA, Legs, WingL, WingR, Wheels or the default Body.
	 */
	public final int								Body = 0;
	public final int								BodyF = 1;
	public final int								BodyA = 2;
	public final int								WingL = 3;
	public final int								WingR = 4;
	public final int								Legs = 5;
	public final int								Wheels = 6;

	
	//create
	public Craft(double scale)
	{
		//------------------------------------------------------------------
		// Prop
		//------------------------------------------------------------------
			mdlPropX[0] = 0;   			mdlPropY[0] =  0;			mdlPropZ[0] = 0;		
			// Blade 1 in hub-relative coordinates. Point 0 is the hub, and points 1-8 trace the
			// outline out to Y = 90 and back, all at X = 0. makeProp copies these eight points, so
			// it must run after these assignments.
			mdlPropX[1] = 0;   			mdlPropY[1] = 30;			mdlPropZ[1] = 8;
			mdlPropX[2] = 0;   			mdlPropY[2] = 50;			mdlPropZ[2] = 10;		
			mdlPropX[3] = 0;   			mdlPropY[3] = 70;			mdlPropZ[3] = 8;		
			mdlPropX[4] = 0;   			mdlPropY[4] = 90;			mdlPropZ[4] = 4;	
			mdlPropX[5] = 0;   			mdlPropY[5] = 90;			mdlPropZ[5] = -4;	
			mdlPropX[6] = 0;   			mdlPropY[6] = 60;			mdlPropZ[6] = -8;
			mdlPropX[7] = 0;   			mdlPropY[7] = 50;			mdlPropZ[7] = -10;
			mdlPropX[8] = 0;   			mdlPropY[8] = 30;			mdlPropZ[8] = -8;
		//残りの羽根とvertex、face
		makeProp();
		//------------------------------------------------------------------
		// Prop end 
		//------------------------------------------------------------------
		
		for (int i  = 0; i < 12; i++){craftColR[i] = 240; craftColG[i] = 100; craftColB[i] =  10;}
		// Colour bands by face index. With the loop above, the thirteen ranges cover 0-318 once
		// each and follow the face groups built below, for example 214-229 legs, 230-257 main
		// wheels and 303-316 tail wheel.
		for (int i = 12; i < 36; i++){craftColR[i] = 255; craftColG[i] = 120; craftColB[i] =   0;}
		for (int i = 36; i < 56; i++){craftColR[i] = 255; craftColG[i] = 160; craftColB[i] =   0;}
		for (int i = 56; i < 182;i++){craftColR[i] = 255; craftColG[i]  = 50; craftColB[i] =   0;}
		for (int i = 182;i<205; i++){craftColR[i] =  50; craftColG[i] = 100; craftColB[i] = 120;}
		for (int i = 205;i<214;i++){craftColR[i] = 255; craftColG[i]  = 50; craftColB[i] =   0;}
		for (int i = 214;i<230;i++){craftColR[i] =  66; craftColG[i] = 100; craftColB[i] =  40;}
		for (int i = 230;i<258;i++){craftColR[i] =  66; craftColG[i] =  20; craftColB[i] =  40;}
		for (int i = 258;i<276;i++){craftColR[i] = 255; craftColG[i] = 200; craftColB[i] =   0;}
		for (int i = 276;i<287;i++){craftColR[i] = 255; craftColG[i] = 120; craftColB[i] =   0;}
		for (int i = 287;i<303;i++){craftColR[i] = 255; craftColG[i] = 200; craftColB[i] =   0;}
		for (int i = 303;i<317;i++){craftColR[i] =  66; craftColG[i] =  20; craftColB[i] =  40;}
		for (int i = 317;i<319;i++){craftColR[i] = 255; craftColG[i] = 160; craftColB[i] =   0;}
		
		// Packs each face as 0xRRGGBB. Face 0, with (240, 100, 10), becomes 0xF0640A.
		for(int i = 0; i < Fs; i++)
		{
			col[i] = (craftColR[i] << 16) | (craftColG[i] << 8) | craftColB[i];
		}
		
		// Every body vertex starts as Body, and the two loops below then retag the wheel ranges,
		// so this loop must come first.
		for(int i = 0; i < Vs; i++)
		{
			vtxBelongTo[i] = Body; //頭も含めてBody
		}
		
		//車輪の頂点
		for(int i = 147; i < 195; i++)
		{
			// 147-194 are the 48 points of the two main wheels: 24 each, as two 12-point rims.
			vtxBelongTo[i] = Wheels;
		}
		
		for(int i = 233; i < 257; i++)
		{
			// 233-256 are the tail wheel's two rims.
			vtxBelongTo[i] = Wheels;
		}
		
		//モデル座標を縮尺に合わせる
		for(int i = 0; i < Vs; i++)
		{
			// Only the first Vs entries are scaled, so the reference-plane points 257-268 keep
			// their ±100 size. The arrays are instance fields, so each Craft starts from fresh
			// literals and is scaled once.
			mdlX[i] *= scale;		
			mdlY[i] *= scale;		
			mdlZ[i] *= scale;
		}	
		
		// The hub offset is scaled with the body, so propCX/CY/CZ stays at the same relative spot
		// for any scale.
		mdlPropCX *= scale;
		mdlPropCY *= scale;
		mdlPropCZ *= scale;
		
		// Covers all 25 prop points, including the two blades makeProp has already produced.
		for(int i = 0; i < propVs; i++)
		{
			mdlPropX[i] *= scale;	
			mdlPropY[i] *= scale;	
			mdlPropZ[i] *= scale;
		}
		
		// Scales the disc ring to the same proportion as the blades, whose tips reach Y = 90, the
		// ring's radius.
		for(int i = 0; i < propProxyVs; i++)
		{
			mdlPropProxyX[i] *= scale;	
			mdlPropProxyY[i] *= scale;	
			mdlPropProxyZ[i] *= scale;
		}
		
		maxR *= scale;
		
		ssX = 0;
		// Read after the scaling loop, so ssY is the scaled model Y of tailVtx.
		ssY = mdlY[tailVtx];
		ssZ = 0;
		
		// Creates every vertex, reference-plane points included, before any Face or Line is built,
		// since those constructors are handed these objects.
		for(int i = 0; i < allVs; i++)
		{
			vertices[i] = new Vertex();
		}
		
		//------頭部-----
		
		for(int i = 0; i < 11; i++)
		{
			// Head cone: faces 0-10 fan from tip vertex 0 across consecutive points of ring 1-12.
			// For example, i = 0 gives (0, 1, 2) and i = 10 gives (0, 11, 12); face 11 then closes
			// the ring with (0, 12, 1).
			faces[i] = new Face(vertices[0],vertices[i + 1], vertices[i + 2]);
		}
		
		faces[11] = new Face(vertices[0],vertices[12], vertices[1]);
		
		//------胴体-----
		faces[12] = new Face(vertices[1],vertices[24], vertices[13]);
	
		// Faces 12-35 stitch ring 1-12 to ring 13-24 with triangles.
		faces[13] = new Face(vertices[2],vertices[1], vertices[13]);
		faces[14] = new Face(vertices[2],vertices[13], vertices[14]);
		
		faces[15] = new Face(vertices[3],vertices[2], vertices[14]);
		faces[16] = new Face(vertices[3],vertices[14], vertices[15]);
		
		faces[17] = new Face(vertices[4],vertices[3], vertices[15]);
		faces[18] = new Face(vertices[4],vertices[15], vertices[16]);
		
		faces[19] = new Face(vertices[5],vertices[4], vertices[16]);
		faces[20] = new Face(vertices[5],vertices[16], vertices[17]);
		faces[21] = new Face(vertices[5],vertices[17], vertices[18]);
		
		faces[22] = new Face(vertices[6],vertices[5], vertices[18]);
		faces[23] = new Face(vertices[7],vertices[6], vertices[18]);
		faces[24] = new Face(vertices[7],vertices[18], vertices[19]);		
		
		faces[25] = new Face(vertices[8],vertices[7], vertices[19]);
		
		faces[26] = new Face(vertices[9],vertices[8], vertices[19]);
		faces[27] = new Face(vertices[9],vertices[19], vertices[20]);
		faces[28] = new Face(vertices[9],vertices[20], vertices[21]);		
		
		faces[29] = new Face(vertices[10],vertices[9], vertices[21]);
		faces[30] = new Face(vertices[10],vertices[21], vertices[22]);
		
		faces[31] = new Face(vertices[11],vertices[10], vertices[22]);
		faces[32] = new Face(vertices[11],vertices[22], vertices[23]);
		
		faces[33] = new Face(vertices[12],vertices[11], vertices[23]);
		faces[34] = new Face(vertices[12],vertices[23], vertices[24]);		
		
		faces[35] = new Face(vertices[1],vertices[12], vertices[24]);
		
		// From here to face 97, triangles and quads stitch the successive rings 13-24, 25-36,
		// 37-48 and 49-62. The last ring has 14 points instead of 12, so some steps need a quad.
		faces[36] = new Face(vertices[13],vertices[24], vertices[36], vertices[25]);
	
		faces[37] = new Face(vertices[13],vertices[25], vertices[26]);
		faces[38] = new Face(vertices[14],vertices[13], vertices[26]);
		
		faces[39] = new Face(vertices[15],vertices[14], vertices[26]);
		faces[40] = new Face(vertices[15],vertices[26], vertices[27]);
		
		faces[41] = new Face(vertices[15],vertices[27], vertices[28]);
		faces[42] = new Face(vertices[16],vertices[28], vertices[29]);
		faces[43] = new Face(vertices[17],vertices[16], vertices[29]);
		faces[44] = new Face(vertices[17],vertices[29], vertices[30]);
		
		faces[45] = new Face(vertices[18],vertices[17], vertices[30]);
		faces[46] = new Face(vertices[19],vertices[18], vertices[30], vertices[31]);
		faces[47] = new Face(vertices[20],vertices[19], vertices[31]);
		faces[48] = new Face(vertices[20],vertices[31], vertices[32]);
		faces[49] = new Face(vertices[21],vertices[20], vertices[32]);
		
		faces[50] = new Face(vertices[32],vertices[33], vertices[21]);
		faces[51] = new Face(vertices[33],vertices[34], vertices[22]);
		faces[52] = new Face(vertices[22],vertices[34], vertices[35]);
		faces[53] = new Face(vertices[23],vertices[22], vertices[35]);
		
		faces[54] = new Face(vertices[24],vertices[23], vertices[35]);		
		faces[55] = new Face(vertices[24],vertices[35], vertices[36]);
		
		faces[56] = new Face(vertices[25],vertices[36], vertices[48], vertices[37]);
		
		faces[57] = new Face(vertices[26],vertices[25], vertices[37]);
		faces[58] = new Face(vertices[26],vertices[37], vertices[38]);
		faces[59] = new Face(vertices[27],vertices[26], vertices[38]);
		
		faces[60] = new Face(vertices[27],vertices[38], vertices[39]);
		
		faces[61] = new Face(vertices[28],vertices[27], vertices[39], vertices[40]);
		
		faces[62] = new Face(vertices[28],vertices[40], vertices[41]);
		faces[63] = new Face(vertices[29],vertices[28], vertices[41]);
		
		faces[64] = new Face(vertices[29],vertices[41], vertices[42]);
		faces[65] = new Face(vertices[30],vertices[29], vertices[42]);
		
		faces[66] = new Face(vertices[31],vertices[30], vertices[42], vertices[43]);
		
		faces[67] = new Face(vertices[32],vertices[31], vertices[43]);
		faces[68] = new Face(vertices[32],vertices[43], vertices[44]);
		faces[69] = new Face(vertices[33],vertices[32], vertices[44]);
		
		faces[70] = new Face(vertices[33],vertices[44], vertices[45]);

		faces[71] = new Face(vertices[34],vertices[33], vertices[45], vertices[46]);

		faces[72] = new Face(vertices[34],vertices[46], vertices[47]);
		faces[73] = new Face(vertices[35],vertices[34], vertices[47]);
		
		faces[74] = new Face(vertices[35],vertices[47], vertices[48]);
		faces[75] = new Face(vertices[36],vertices[35], vertices[48]);
		
		faces[76] = new Face(vertices[37],vertices[48], vertices[62], vertices[49]);
		
		faces[77] = new Face(vertices[37],vertices[49], vertices[50]);
		faces[78] = new Face(vertices[38],vertices[37], vertices[50]);
		faces[79] = new Face(vertices[38],vertices[50], vertices[51]);
		faces[80] = new Face(vertices[39],vertices[38], vertices[51]);
		
		faces[81] = new Face(vertices[39],vertices[51], vertices[52]);
		
		faces[82] = new Face(vertices[40],vertices[39], vertices[52], vertices[53]);
		
		faces[83] = new Face(vertices[41],vertices[40], vertices[53]);
		faces[84] = new Face(vertices[41],vertices[53], vertices[54]);
		faces[85] = new Face(vertices[42],vertices[41], vertices[54]);
		
		faces[86] = new Face(vertices[42],vertices[54], vertices[55]);

		faces[87] = new Face(vertices[43],vertices[42], vertices[55], vertices[56]);
		
		faces[88] = new Face(vertices[43],vertices[56], vertices[57]);
		faces[89] = new Face(vertices[44],vertices[43], vertices[57]);
		faces[90] = new Face(vertices[44],vertices[57], vertices[58]);	
		faces[91] = new Face(vertices[45],vertices[44], vertices[58]);
		
		faces[92] = new Face(vertices[46],vertices[45], vertices[58], vertices[59]);
		
		faces[93] = new Face(vertices[46],vertices[59], vertices[60]);
		faces[94] = new Face(vertices[47],vertices[46], vertices[60]);
		
		faces[95] = new Face(vertices[47],vertices[60], vertices[61]);
		faces[96] = new Face(vertices[48],vertices[47], vertices[61]);
		faces[97] = new Face(vertices[48],vertices[61], vertices[62]);
		
		// Faces 98-105 close the gaps around points 77-80, the short ul group between the 49-62
		// and 63-76 rings.
		faces[98] = new Face(vertices[77],vertices[63], vertices[64]);
		faces[99] = new Face(vertices[77],vertices[64], vertices[50]);
		faces[100] = new Face(vertices[78],vertices[77], vertices[50]);
		
		faces[101] = new Face(vertices[50],vertices[49], vertices[78]);		
		
		faces[102] = new Face(vertices[62],vertices[61], vertices[79]);

		faces[103] = new Face(vertices[79],vertices[61], vertices[80]);
		faces[104] = new Face(vertices[80],vertices[61], vertices[75]);
		faces[105] = new Face(vertices[80],vertices[75], vertices[76]);
		
		faces[106] = new Face(vertices[51],vertices[50], vertices[64]); 
		faces[107] = new Face(vertices[51],vertices[64], vertices[65]);
		faces[108] = new Face(vertices[51],vertices[65], vertices[66]);
		faces[109] = new Face(vertices[52],vertices[51], vertices[66]);
		
		faces[110] = new Face(vertices[53],vertices[52], vertices[66], vertices[67]);
		
		faces[111] = new Face(vertices[54],vertices[53], vertices[67]);
		faces[112] = new Face(vertices[54],vertices[67], vertices[68]);		
		faces[113] = new Face(vertices[54],vertices[68], vertices[69]);
		faces[114] = new Face(vertices[55],vertices[54], vertices[69]);
		
		faces[115] = new Face(vertices[56],vertices[55], vertices[69], vertices[70]);
		
		faces[116] = new Face(vertices[57],vertices[56], vertices[70]);
		faces[117] = new Face(vertices[57],vertices[70], vertices[71]);
		faces[118] = new Face(vertices[57],vertices[71], vertices[72]);
		faces[119] = new Face(vertices[58],vertices[57], vertices[72]);
		
		faces[120] = new Face(vertices[59],vertices[58], vertices[72], vertices[73]);
		
		faces[121] = new Face(vertices[60],vertices[59], vertices[73]);
		faces[122] = new Face(vertices[60],vertices[73], vertices[74]);	
		faces[123] = new Face(vertices[60],vertices[74], vertices[75]);	
		faces[124] = new Face(vertices[61],vertices[60], vertices[75]);
		
		// Faces 125-145 stitch ring 63-76 to the 81-92 points at X = bl7.
		faces[125] = new Face(vertices[64],vertices[63], vertices[81]);
		faces[126] = new Face(vertices[65],vertices[64], vertices[81]);
		faces[127] = new Face(vertices[65],vertices[81], vertices[82]);	
		faces[128] = new Face(vertices[66],vertices[65], vertices[82]);
		faces[129] = new Face(vertices[66],vertices[82], vertices[83]);
		
		faces[130] = new Face(vertices[67],vertices[66], vertices[83], vertices[84]);
		
		faces[131] = new Face(vertices[68],vertices[67], vertices[84]);
		faces[132] = new Face(vertices[68],vertices[84], vertices[85]);
		faces[133] = new Face(vertices[69],vertices[68], vertices[85]);
		faces[134] = new Face(vertices[69],vertices[85], vertices[86]);
		
		faces[135] = new Face(vertices[70],vertices[69], vertices[86], vertices[87]);
		
		faces[136] = new Face(vertices[70],vertices[87], vertices[88]);		
		faces[137] = new Face(vertices[71],vertices[70], vertices[88]);
		faces[138] = new Face(vertices[71],vertices[88], vertices[89]);
		faces[139] = new Face(vertices[72],vertices[71], vertices[89]);
		
		faces[140] = new Face(vertices[73],vertices[72], vertices[89], vertices[90]);
		
		faces[141] = new Face(vertices[73],vertices[90], vertices[91]);
		faces[142] = new Face(vertices[74],vertices[73], vertices[91]);		
		faces[143] = new Face(vertices[74],vertices[91], vertices[92]);
		faces[144] = new Face(vertices[75],vertices[74], vertices[92]);		
		faces[145] = new Face(vertices[76],vertices[75], vertices[92]);
				
		// Faces 146-156 join rear body points to 215, 216 and 218, which faces 277-286 also use.
		faces[146] = new Face(vertices[94],vertices[216], vertices[215]);
		faces[147] = new Face(vertices[95],vertices[94], vertices[215]);
		faces[148] = new Face(vertices[95],vertices[215], vertices[218]);
		faces[149] = new Face(vertices[96],vertices[95], vertices[218]);
		
		faces[150] = new Face(vertices[96],vertices[218], vertices[97]);
		faces[151] = new Face(vertices[96],vertices[97], vertices[98]);
		faces[152] = new Face(vertices[81],vertices[96], vertices[98]);
		faces[153] = new Face(vertices[93],vertices[92], vertices[103]);

		faces[154] = new Face(vertices[93],vertices[103], vertices[104]);
		faces[155] = new Face(vertices[93],vertices[104], vertices[216]);
		faces[156] = new Face(vertices[94],vertices[93], vertices[216]);
		faces[157] = new Face(vertices[82],vertices[81], vertices[98]);

		faces[158] = new Face(vertices[83],vertices[82], vertices[98]);
		faces[159] = new Face(vertices[84],vertices[83], vertices[98], vertices[99]);
		faces[160] = new Face(vertices[84],vertices[99], vertices[100]);
		faces[161] = new Face(vertices[85],vertices[84], vertices[100]);

		faces[162] = new Face(vertices[86],vertices[85], vertices[100]);
		faces[163] = new Face(vertices[87],vertices[86], vertices[100], vertices[101]);
		faces[164] = new Face(vertices[88],vertices[87], vertices[101]);
		faces[165] = new Face(vertices[89],vertices[88], vertices[101]);

		faces[166] = new Face(vertices[89],vertices[101], vertices[102]);
		faces[167] = new Face(vertices[90],vertices[89], vertices[102], vertices[103]);
		faces[168] = new Face(vertices[91],vertices[90], vertices[103]);
		faces[169] = new Face(vertices[92],vertices[91], vertices[103]);

		faces[170] = new Face(vertices[97],vertices[105], vertices[106]);
		faces[171] = new Face(vertices[98],vertices[97], vertices[106]);
		faces[172] = new Face(vertices[99],vertices[98], vertices[106], vertices[107]);
		faces[173] = new Face(vertices[100],vertices[99], vertices[107]);
		faces[174] = new Face(vertices[100],vertices[107], vertices[108]);
		faces[175] = new Face(vertices[101],vertices[100], vertices[108]);
		
		faces[176] = new Face(vertices[101],vertices[108], vertices[109]);
		faces[177] = new Face(vertices[102],vertices[101], vertices[109]);
		faces[178] = new Face(vertices[103],vertices[102], vertices[109], vertices[110]);
		faces[179] = new Face(vertices[104],vertices[103], vertices[110]);

		faces[180] = new Face(vertices[104],vertices[110], vertices[105]);
		
		// One hexagon over the six rear-most points 105-110, all at X = bl9 = −300.
		faces[181] = new Face(vertices[105],vertices[110], vertices[109], vertices[108], vertices[107], vertices[106]);
		
		// Faces 182-213 cover the upper group 111-122 and close it onto body points 49, 62, 63,
		// 76-81 and 92-96.
		faces[182] = new Face(vertices[62],vertices[79], vertices[111]);
		faces[183] = new Face(vertices[62],vertices[111], vertices[112]);
		faces[184] = new Face(vertices[49],vertices[62], vertices[112], vertices[113]);
		faces[185] = new Face(vertices[49],vertices[113], vertices[114]);
		faces[186] = new Face(vertices[49],vertices[114], vertices[78]);
		
		faces[187] = new Face(vertices[79],vertices[80], vertices[111]);
		faces[188] = new Face(vertices[111],vertices[80], vertices[115]);
		faces[189] = new Face(vertices[111],vertices[115], vertices[116]);
		faces[190] = new Face(vertices[112],vertices[111], vertices[116]);
		faces[191] = new Face(vertices[113],vertices[112], vertices[116], vertices[117]);
		faces[192] = new Face(vertices[114],vertices[113], vertices[117]);
		faces[193] = new Face(vertices[114],vertices[117], vertices[118]);
		faces[194] = new Face(vertices[114],vertices[118], vertices[77]);
		faces[195] = new Face(vertices[78],vertices[114], vertices[77]);

		faces[196] = new Face(vertices[80],vertices[76], vertices[119]);
		faces[197] = new Face(vertices[115],vertices[80], vertices[119]);
		faces[198] = new Face(vertices[116],vertices[115], vertices[119]);
		faces[199] = new Face(vertices[116],vertices[119], vertices[120]);
		faces[200] = new Face(vertices[117],vertices[116], vertices[120], vertices[121]);
		faces[201] = new Face(vertices[117],vertices[121], vertices[122]);
		faces[202] = new Face(vertices[118],vertices[117], vertices[122]);
		faces[203] = new Face(vertices[77],vertices[118], vertices[122]);
		faces[204] = new Face(vertices[77],vertices[122], vertices[63]);

		faces[205] = new Face(vertices[76],vertices[92], vertices[93]);
		faces[206] = new Face(vertices[119],vertices[76], vertices[93]);
		faces[207] = new Face(vertices[119],vertices[93], vertices[94]);
		faces[208] = new Face(vertices[120],vertices[119], vertices[94]);
		faces[209] = new Face(vertices[121],vertices[120], vertices[94], vertices[95]);
		faces[210] = new Face(vertices[122],vertices[121], vertices[95]);
		faces[211] = new Face(vertices[122],vertices[95], vertices[96]);
		faces[212] = new Face(vertices[63],vertices[122], vertices[96]);
		faces[213] = new Face(vertices[63],vertices[96], vertices[81]);	
		
		//脚
		faces[214] = new Face(vertices[125],vertices[124], vertices[130], vertices[131]);
		faces[215] = new Face(vertices[126],vertices[125], vertices[131], vertices[132]);
		faces[216] = new Face(vertices[131],vertices[130], vertices[129], vertices[134]);	

		faces[217] = new Face(vertices[132],vertices[131], vertices[134], vertices[133]);
		faces[218] = new Face(vertices[123],vertices[128], vertices[134], vertices[129]);

		faces[219] = new Face(vertices[128],vertices[127], vertices[133], vertices[134]);
		faces[220] = new Face(vertices[124],vertices[125], vertices[128], vertices[123]);	
		faces[221] = new Face(vertices[125],vertices[126], vertices[127], vertices[128]);
		
		faces[222] = new Face(vertices[136],vertices[137], vertices[143], vertices[142]);
		faces[223] = new Face(vertices[137],vertices[138], vertices[144], vertices[143]);
		faces[224] = new Face(vertices[142],vertices[143], vertices[146], vertices[141]);
		faces[225] = new Face(vertices[143],vertices[144], vertices[145], vertices[146]);
		
		faces[226] = new Face(vertices[140],vertices[135], vertices[141], vertices[146]);
		faces[227] = new Face(vertices[139],vertices[140], vertices[146], vertices[145]);
		faces[228] = new Face(vertices[137],vertices[136], vertices[135], vertices[140]);
		faces[229] = new Face(vertices[138],vertices[137], vertices[140], vertices[139]);

		//車輪
		
		for (int i = 0; i < 11; i++)
		{
			// Side of the first main wheel. Quad i joins points i and i+1 of rim 147-158 to the
			// matching points of rim 159-170, twelve indices later; i = 0 gives (148, 147, 159,
			// 160). The loop stops at 10 because the wrap-around quad from 158 back to 147 breaks
			// the pattern and is built as face 241.
			faces[i + 230] = new Face(vertices[i + 148], vertices[i + 147], vertices[i + 159], vertices[i + 160]);
		}
		
		faces[241] = new Face(vertices[147], vertices[158], vertices[170], vertices[159]);
		// Caps: one 12-gon over each rim. The second lists its rim in reverse, so the two caps
		// have opposite winding.
		faces[242] = new Face(vertices[147], vertices[148], vertices[149], vertices[150], vertices[151], vertices[152], vertices[153],	vertices[154], vertices[155], vertices[156], vertices[157], vertices[158]);
		faces[243] = new Face(vertices[170], vertices[169], vertices[168], vertices[167], vertices[166], vertices[165], vertices[164], vertices[163], vertices[162], vertices[161], vertices[160], vertices[159]);
		
		for (int i = 0; i < 11; i++)
		{
			// The same construction for the second main wheel, over rims 171-182 and 183-194,
			// produces faces 244-257.
			faces[i + 244] = new Face(vertices[i + 172], vertices[i + 171], vertices[i + 183], vertices[i + 184]);
		}
		
		faces[255] = new Face(vertices[171], vertices[182], vertices[194], vertices[183]);
		faces[256] = new Face(vertices[171], vertices[172], vertices[173], vertices[174],	vertices[175], vertices[176], vertices[177], vertices[178], vertices[179], vertices[180], vertices[181], vertices[182]);
		faces[257] = new Face(vertices[194], vertices[193], vertices[192], vertices[191],	vertices[190], vertices[189], vertices[188], vertices[187], vertices[186], vertices[185], vertices[184], vertices[183]);

		//左翼
		faces[258] = new Face(vertices[202], vertices[201], vertices[200], vertices[199]);
		faces[259] = new Face(vertices[197], vertices[196], vertices[201]);
		faces[260] = new Face(vertices[200], vertices[201], vertices[196]);
		faces[261] = new Face(vertices[196], vertices[195], vertices[200]);
		faces[262] = new Face(vertices[195], vertices[199], vertices[200]);
		faces[263] = new Face(vertices[202], vertices[199], vertices[195]);
		faces[264] = new Face(vertices[195], vertices[198], vertices[202]);
		faces[265] = new Face(vertices[198], vertices[197], vertices[202]);
		faces[266] = new Face(vertices[197], vertices[201], vertices[202]);
		
		//右翼
		faces[267] = new Face(vertices[207], vertices[208], vertices[209], vertices[210]);
		faces[268] = new Face(vertices[204], vertices[205], vertices[209]);
		faces[269] = new Face(vertices[209], vertices[208], vertices[204]);
		faces[270] = new Face(vertices[203], vertices[204], vertices[208]);
		faces[271] = new Face(vertices[208], vertices[207], vertices[203]);
		faces[272] = new Face(vertices[207], vertices[210], vertices[203]);
		faces[273] = new Face(vertices[206], vertices[203], vertices[210]);
		faces[274] = new Face(vertices[210], vertices[209], vertices[206]);
		faces[275] = new Face(vertices[209], vertices[205], vertices[206]);
		
		// Faces 276-286 cover points 211-218 together with body points 97 and 104.
		faces[276] = new Face(vertices[211], vertices[212], vertices[213], vertices[214]);
		faces[277] = new Face(vertices[211], vertices[214], vertices[215]);
		faces[278] = new Face(vertices[214], vertices[218], vertices[215]);
		faces[279] = new Face(vertices[214], vertices[97], vertices[218]);
		faces[280] = new Face(vertices[214], vertices[213], vertices[97]);
		faces[281] = new Face(vertices[213], vertices[217], vertices[97]);
		faces[282] = new Face(vertices[213], vertices[104], vertices[217]);
		faces[283] = new Face(vertices[213], vertices[212], vertices[104]);
		faces[284] = new Face(vertices[216], vertices[104], vertices[212]);
		faces[285] = new Face(vertices[215], vertices[216], vertices[212]);
		faces[286] = new Face(vertices[212], vertices[211], vertices[215]);
		
		// Faces 287-294 cover points 219-225, a quad plus seven triangles.
		faces[287] = new Face(vertices[225], vertices[224], vertices[223], vertices[222]);
		faces[288] = new Face(vertices[221], vertices[220], vertices[224]);
		faces[289] = new Face(vertices[223], vertices[224], vertices[220]);
		faces[290] = new Face(vertices[220], vertices[219], vertices[223]);
		faces[291] = new Face(vertices[219], vertices[222], vertices[223]);
		faces[292] = new Face(vertices[219], vertices[225], vertices[222]);
		faces[293] = new Face(vertices[219], vertices[221], vertices[225]);
		faces[294] = new Face(vertices[221], vertices[224], vertices[225]);
		
		// Faces 295-302 cover points 226-232, built the same way as 287-294.
		faces[295] = new Face(vertices[229], vertices[230], vertices[231], vertices[232]);
		faces[296] = new Face(vertices[231], vertices[227], vertices[228]);
		faces[297] = new Face(vertices[231], vertices[230], vertices[227]);
		faces[298] = new Face(vertices[230], vertices[226], vertices[227]);
		faces[299] = new Face(vertices[230], vertices[229], vertices[226]);
		faces[300] = new Face(vertices[232], vertices[226], vertices[229]);
		faces[301] = new Face(vertices[232], vertices[228], vertices[226]);
		faces[302] = new Face(vertices[232], vertices[231], vertices[228]);

		//尾輪
		for (int i = 0; i < 11; i++)
		{
			// The tail wheel is built like the main wheels: side quads 303-313, closing quad 314
			// and caps 315 and 316 over rims 233-244 and 245-256.
			faces[i + 303] = new Face(vertices[i + 234], vertices[i + 233], vertices[i + 245], vertices[i + 246]);
		}
		
		faces[314] = new Face(vertices[233], vertices[244], vertices[256], vertices[245]);
		faces[315] = new Face(vertices[233], vertices[234], vertices[235], vertices[236], vertices[237], vertices[238], vertices[239],	vertices[240], vertices[241], vertices[242], vertices[243], vertices[244]);
		faces[316] = new Face(vertices[256], vertices[255], vertices[254], vertices[253],	vertices[252], vertices[251], vertices[250], vertices[249], vertices[248], vertices[247], vertices[246], vertices[245]);

		// Faces 317 and 318 fill the triangles (15, 16, 28) and (21, 22, 33) that faces 41-42 and
		// 49-51 leave open between rings 13-24 and 25-36.
		faces[317] = new Face(vertices[16],vertices[15], vertices[28]);	
		faces[318] = new Face(vertices[22],vertices[21], vertices[33]);
		
		//基準面
		xyFace = new Face(vertices[257],vertices[258], vertices[259], vertices[260]);
		yzFace = new Face(vertices[261],vertices[262], vertices[263], vertices[264]);
		zxFace = new Face(vertices[265],vertices[266], vertices[267], vertices[268]);

				
		//---ライン
		
		lines[0] = new Line(vertices[0], vertices[25]);	
		lines[1] = new Line(vertices[0], vertices[27]);	
		lines[2] = new Line(vertices[0], vertices[28]);	
		lines[3] = new Line(vertices[0], vertices[30]);	
		lines[4] = new Line(vertices[0], vertices[31]);	
		lines[5] = new Line(vertices[0], vertices[33]);	
		lines[6] = new Line(vertices[0], vertices[34]);	
		lines[7] = new Line(vertices[0], vertices[36]);	
		
		lines[8] = new Line(vertices[13], vertices[15]);
		lines[9] = new Line(vertices[16], vertices[18]);	
		lines[10] = new Line(vertices[19], vertices[21]);
		lines[11] = new Line(vertices[22], vertices[24]);
		
		lines[12] = new Line(vertices[25], vertices[37]);
		lines[13] = new Line(vertices[27], vertices[39]);
		lines[14] = new Line(vertices[28], vertices[40]);
		lines[15] = new Line(vertices[30], vertices[42]);
		lines[16] = new Line(vertices[31], vertices[43]);
		lines[17] = new Line(vertices[33], vertices[45]);
		lines[18] = new Line(vertices[34], vertices[46]);
		lines[19] = new Line(vertices[36], vertices[48]);
		
		lines[20] = new Line(vertices[37], vertices[39]);
		lines[21] = new Line(vertices[40], vertices[42]);
		lines[22] = new Line(vertices[43], vertices[45]);
		lines[23] = new Line(vertices[46], vertices[48]);
		
		lines[24] = new Line(vertices[37], vertices[50]);

		lines[25] = new Line(vertices[42], vertices[55]);
		lines[26] = new Line(vertices[43], vertices[56]);
		lines[27] = new Line(vertices[48], vertices[61]);

		lines[28] = new Line(vertices[50], vertices[52]);
		lines[29] = new Line(vertices[53], vertices[55]);
		lines[30] = new Line(vertices[56], vertices[58]);
		lines[31] = new Line(vertices[59], vertices[61]);

		lines[32] = new Line(vertices[55], vertices[69]);
		lines[33] = new Line(vertices[56], vertices[70]);
		
		lines[34] = new Line(vertices[64], vertices[66]);
		lines[35] = new Line(vertices[67], vertices[69]);
		lines[36] = new Line(vertices[70], vertices[72]);
		lines[37] = new Line(vertices[73], vertices[75]);
		
		// Tags exactly the 38 lines built above. A body line added before this loop without
		// widening the range would keep the default tag 0 (Body).
		for (int i = 0; i < 38; i++)
		{
			lineBelongTo[i] = BodyF;
		}

		lines[38] = new Line(vertices[64], vertices[81]);
		
		lines[39] = new Line(vertices[66], vertices[83]);
		lines[40] = new Line(vertices[67], vertices[84]);
		lines[41] = new Line(vertices[69], vertices[86]);
		lines[42] = new Line(vertices[70], vertices[87]);
		lines[43] = new Line(vertices[72], vertices[89]);
		lines[44] = new Line(vertices[73], vertices[90]);
		lines[45] = new Line(vertices[75], vertices[92]);
				
		lines[46] = new Line(vertices[81], vertices[83]);
		lines[47] = new Line(vertices[84], vertices[86]);
		lines[48] = new Line(vertices[87], vertices[89]);
		lines[49] = new Line(vertices[90], vertices[92]);
		
		lines[50] = new Line(vertices[86], vertices[100]);
		lines[51] = new Line(vertices[87], vertices[101]);
		lines[52] = new Line(vertices[97], vertices[98]);
		
		lines[53] = new Line(vertices[99], vertices[100]);
		lines[54] = new Line(vertices[101], vertices[102]);
		lines[55] = new Line(vertices[103], vertices[104]);
		lines[56] = new Line(vertices[98], vertices[106]);
		
		lines[57] = new Line(vertices[99], vertices[107]);
		lines[58] = new Line(vertices[102], vertices[109]);
		lines[59] = new Line(vertices[103], vertices[110]);
		lines[60] = new Line(vertices[105], vertices[106]);
		
		lines[61] = new Line(vertices[106], vertices[107]);
		lines[62] = new Line(vertices[107], vertices[108]);
		lines[63] = new Line(vertices[108], vertices[109]);
		lines[64] = new Line(vertices[109], vertices[110]);
		lines[65] = new Line(vertices[110], vertices[105]);
		
		for (int i = 38; i < 66; i++)
		{
			lineBelongTo[i] = BodyA;
		}
			
		//脚
		lines[66] = new Line(vertices[125], vertices[126]);
		lines[67] = new Line(vertices[127], vertices[128]);
		
		lines[68] = new Line(vertices[131], vertices[132]);
		lines[69] = new Line(vertices[133], vertices[134]);
		
		lines[70] = new Line(vertices[137], vertices[138]);
		lines[71] = new Line(vertices[139], vertices[140]); 
		
		lines[72] = new Line(vertices[143], vertices[144]);
		lines[73] = new Line(vertices[145], vertices[146]);
		
		// Each leg gets four lines, each joining two neighbouring points within one section.
		for (int i = 66; i < 74; i++)
		{
			lineBelongTo[i] = Legs;
		}
		
		//左翼
		lines[74] = new Line(vertices[199], vertices[200]);
		lines[75] = new Line(vertices[200], vertices[201]);
		lines[76] = new Line(vertices[201], vertices[202]);
		lines[77] = new Line(vertices[202], vertices[199]);
		lines[78] = new Line(vertices[195], vertices[199]);
		lines[79] = new Line(vertices[197], vertices[201]);		
		
		// Tags the six left-wing lines: the far quad's four edges plus two lines to near points
		// 195 and 197.
		for (int i = 74; i < 80; i++)
		{
			lineBelongTo[i] = WingL;
		}
				
		//右翼
		lines[80] = new Line(vertices[207], vertices[208]);
		lines[81] = new Line(vertices[208], vertices[209]);
		lines[82] = new Line(vertices[209], vertices[210]);
		lines[83] = new Line(vertices[210], vertices[207]);
		lines[84] = new Line(vertices[203], vertices[207]);
		lines[85] = new Line(vertices[205], vertices[209]);		
		
		// Tags the six right-wing lines built the same way on 203-210.
		for (int i = 80; i < 86; i++)
		{
			lineBelongTo[i] = WingR;
		}
		
		lines[86] = new Line(vertices[211], vertices[212]);
		lines[87] = new Line(vertices[212], vertices[213]);
		lines[88] = new Line(vertices[213], vertices[214]);
		lines[89] = new Line(vertices[214], vertices[211]);
		lines[90] = new Line(vertices[217], vertices[213]);
		lines[91] = new Line(vertices[215], vertices[211]);
		
		lines[92] = new Line(vertices[222], vertices[223]);
		lines[93] = new Line(vertices[223], vertices[224]);
		lines[94] = new Line(vertices[219], vertices[222]);
		lines[95] = new Line(vertices[220], vertices[224]);
		
		lines[96] = new Line(vertices[229], vertices[230]);
		lines[97] = new Line(vertices[230], vertices[231]);
		lines[98] = new Line(vertices[226], vertices[229]);
		lines[99] = new Line(vertices[227], vertices[231]);
		
		//車輪のライン
		for (int i = 0; i < 3; i++)
		{
			// Each wheel gets three lines joining point k on one rim to point k on the other,
			// twelve indices apart: 152-164, 153-165 and 154-166, and likewise from 176 and from
			// 238.
			lines[100 + i] = new Line(vertices[i + 152], vertices[i + 164]);
			lines[103 + i] = new Line(vertices[i + 176], vertices[i + 188]);
			lines[106 + i] = new Line(vertices[i + 238], vertices[i + 250]);	  
		}
		
		for (int i = 100; i < 109; i++)
		{
			lineBelongTo[i] = Wheels;
		}
		
		// prop の円
		for (int i = 0; i < propProxyVs; i++) {
			propProxyVertices[i] = new Vertex();
		}
		
		// Face 0 lists ring points 0-17 in order, and face 1 lists the same points reversed,
		// giving the opposite winding.
		propProxyFaces[0] = new Face(propProxyVertices[0],propProxyVertices[1],propProxyVertices[2],propProxyVertices[3],propProxyVertices[4],
								propProxyVertices[5],propProxyVertices[6],propProxyVertices[7],propProxyVertices[8],propProxyVertices[9],
								propProxyVertices[10],propProxyVertices[11],propProxyVertices[12],propProxyVertices[13],propProxyVertices[14],propProxyVertices[15],
								propProxyVertices[16],propProxyVertices[17]);
		propProxyFaces[1] = new Face(propProxyVertices[17],propProxyVertices[16],propProxyVertices[15],propProxyVertices[14],propProxyVertices[13],
								propProxyVertices[12],propProxyVertices[11],propProxyVertices[10],propProxyVertices[9],propProxyVertices[8],
								propProxyVertices[7],propProxyVertices[6],propProxyVertices[5],propProxyVertices[4],propProxyVertices[3],
								propProxyVertices[2],propProxyVertices[1],propProxyVertices[0]);
		
		for (int i = 0; i < pnlVs; i++) {
			pnlVertices[i] = new Vertex();
		}
		
		// Panel colours by face index. Faces 0-10 copy col[0], so this loop must follow the
		// packing loop. Faces 11-16 get three dark pairs; 17-19, 38, 40, 48 and 49 share one
		// shade; 39 has its own; and 20-37 and 41-47 get the remaining shade.
		for (int i = 0; i < pnlFs; i++) {
			if (i < 11) {
				pnlCol[i] = col[0];
				pnlRay[i] = 80;
			} else if (i > 10 && i < 17) {
				if(i < 13) {
					pnlCol[i] = 0x332211;
				} else if (i < 15){
					pnlCol[i] = 0x222211;
				} else {
					pnlCol[i] = 0x441122;
				}
				pnlRay[i] = 0;
			} else if (i == 17 || i == 18 || i == 19 || i == 38 || i == 40 || (i > 47)) {
				pnlCol[i] = 0x335544;
				pnlRay[i] = 80;
			} else if(i == 39) {
					pnlCol[i] = 0x223333;
					pnlRay[i] = 0;
			} else {
				pnlCol[i] = 0x556666;
				pnlRay[i] = 80;
			}
		}

		// Faces 0-10 triangulate the outline through points 0-14. Faces 11-18, 48 and 49 bring in
		// points 48-61, and the rest use the grid of points 15-47.
		pnlFaces[0] = new Face(pnlVertices[0],pnlVertices[1], pnlVertices[14]);
		pnlFaces[1] = new Face(pnlVertices[1],pnlVertices[13], pnlVertices[14]);
		pnlFaces[2] = new Face(pnlVertices[1],pnlVertices[12], pnlVertices[13]);
		pnlFaces[3] = new Face(pnlVertices[1], pnlVertices[2], pnlVertices[12]);
		pnlFaces[4] = new Face(pnlVertices[2],pnlVertices[11], pnlVertices[12]);
		pnlFaces[5] = new Face(pnlVertices[2],pnlVertices[3], pnlVertices[10], pnlVertices[11]);
		pnlFaces[6] = new Face(pnlVertices[3],pnlVertices[9], pnlVertices[10]);
		pnlFaces[7] = new Face(pnlVertices[3],pnlVertices[4], pnlVertices[9]);		
		pnlFaces[8] = new Face(pnlVertices[4],pnlVertices[7], pnlVertices[9]);
		pnlFaces[9] = new Face(pnlVertices[4],pnlVertices[6], pnlVertices[7]);
		pnlFaces[10] = new Face(pnlVertices[4],pnlVertices[5], pnlVertices[6]);
		
		pnlFaces[11] = new Face(pnlVertices[14], pnlVertices[48], 
													pnlVertices[49], pnlVertices[50]);
		
		pnlFaces[12] = new Face(pnlVertices[6], pnlVertices[53], 
													pnlVertices[52], pnlVertices[51]);
		
		pnlFaces[13] = new Face(pnlVertices[54],pnlVertices[48], 
													pnlVertices[24],pnlVertices[22]);
		
		pnlFaces[14] = new Face(pnlVertices[51],pnlVertices[58], 
													pnlVertices[21], pnlVertices[16]);
		
		pnlFaces[15] = new Face(pnlVertices[48],pnlVertices[54], 
													pnlVertices[55], pnlVertices[49]);
		
		pnlFaces[16] = new Face(pnlVertices[58],pnlVertices[51], 
													pnlVertices[52],pnlVertices[59]);
	
		pnlFaces[17] = new Face(pnlVertices[55],pnlVertices[54], 
													pnlVertices[22], pnlVertices[33], pnlVertices[57], pnlVertices[56]);
		
		pnlFaces[18] = new Face(pnlVertices[58],pnlVertices[59],
													pnlVertices[60], pnlVertices[61], pnlVertices[32],pnlVertices[21]);
		
		pnlFaces[19] = new Face(pnlVertices[11], pnlVertices[10], pnlVertices[39], pnlVertices[38]);
		pnlFaces[20] = new Face(pnlVertices[10], pnlVertices[40], pnlVertices[39]);
		pnlFaces[21] = new Face(pnlVertices[10], pnlVertices[9], pnlVertices[40]);
		pnlFaces[22] = new Face(pnlVertices[9], pnlVertices[41], pnlVertices[40]);
		pnlFaces[23] = new Face(pnlVertices[9], pnlVertices[8], pnlVertices[41]);
		pnlFaces[24] = new Face(pnlVertices[8], pnlVertices[42], pnlVertices[41]);
		pnlFaces[25] = new Face(pnlVertices[8], pnlVertices[7], pnlVertices[43], pnlVertices[42]);
		pnlFaces[26] = new Face(pnlVertices[7], pnlVertices[15], pnlVertices[26], pnlVertices[43]);
		pnlFaces[27] = new Face(pnlVertices[15], pnlVertices[16], pnlVertices[27], pnlVertices[26]);
		pnlFaces[28] = new Face(pnlVertices[16], pnlVertices[17], pnlVertices[28], pnlVertices[27]);
		pnlFaces[29] = new Face(pnlVertices[17], pnlVertices[18], pnlVertices[29], pnlVertices[28]);
		pnlFaces[30] = new Face(pnlVertices[18], pnlVertices[19], pnlVertices[30], pnlVertices[29]);
		pnlFaces[31] = new Face(pnlVertices[19], pnlVertices[20], pnlVertices[31], pnlVertices[30]);
		pnlFaces[32] = new Face(pnlVertices[20], pnlVertices[21], pnlVertices[32], pnlVertices[31]);
		pnlFaces[33] = new Face(pnlVertices[22], pnlVertices[23], pnlVertices[34], pnlVertices[33]);
		pnlFaces[34] = new Face(pnlVertices[23], pnlVertices[24], pnlVertices[35], pnlVertices[34]);
		pnlFaces[35] = new Face(pnlVertices[24], pnlVertices[25], pnlVertices[36], pnlVertices[35]);
		pnlFaces[36] = new Face(pnlVertices[25], pnlVertices[13], pnlVertices[37], pnlVertices[36]);
		pnlFaces[37] = new Face(pnlVertices[13], pnlVertices[12], pnlVertices[11], pnlVertices[38], pnlVertices[37]);
		pnlFaces[38] = new Face(pnlVertices[38], pnlVertices[39], pnlVertices[32], pnlVertices[33]);
		pnlFaces[39] = new Face(pnlVertices[39], pnlVertices[40], pnlVertices[41], pnlVertices[42], pnlVertices[29],
													pnlVertices[30], pnlVertices[31], pnlVertices[32]);
		pnlFaces[40] = new Face(pnlVertices[26], pnlVertices[27], pnlVertices[28], pnlVertices[29], pnlVertices[42],
													pnlVertices[43]);
		pnlFaces[41] = new Face(pnlVertices[37], pnlVertices[38], pnlVertices[45], pnlVertices[44]);
		pnlFaces[42] = new Face(pnlVertices[38], pnlVertices[33], pnlVertices[46], pnlVertices[45]);
		pnlFaces[43] = new Face(pnlVertices[33], pnlVertices[34], pnlVertices[47], pnlVertices[46]);
		pnlFaces[44] = new Face(pnlVertices[34], pnlVertices[35], pnlVertices[47]);
		pnlFaces[45] = new Face(pnlVertices[44], pnlVertices[47], pnlVertices[35], pnlVertices[36]);
		pnlFaces[46] = new Face(pnlVertices[36], pnlVertices[37], pnlVertices[44]);
		pnlFaces[47] = new Face(pnlVertices[44], pnlVertices[45], pnlVertices[46], pnlVertices[47]);
		pnlFaces[48] = new Face(pnlVertices[33], pnlVertices[32], pnlVertices[61], pnlVertices[57]);
		pnlFaces[49] = new Face(pnlVertices[57], pnlVertices[61], pnlVertices[60], pnlVertices[56]);
		
		// gg
		for (int i = 0; i < ggVs; i++) {
			// Each gg face references these objects, and ggVtxPos moves them.
			ggVertices[i] = new Vertex();
		}
		
		ggCol[0] = 0x000044;
		ggCol[1] = 0xFFFF88;
		ggCol[2] = 0x00FF00;
		
		// Each gg quad uses four consecutive vertices: 0-3, 4-7 and 8-11.
		ggFaces[0] = new Face(ggVertices[0], ggVertices[1], ggVertices[2], ggVertices[3]);
		ggFaces[1] = new Face(ggVertices[4], ggVertices[5], ggVertices[6], ggVertices[7]);
		ggFaces[2] = new Face(ggVertices[8], ggVertices[9], ggVertices[10], ggVertices[11]);
	}

	/**
	 * Builds blades 2 and 3 by turning blade 1 (points 1-8) by 120° and 240° about model X,
	 * storing the results at 9-16 and 17-24, then creates the 25 prop vertices and six faces. With
	 * angles B and C fixed at 0, the general matrix reduces to x' = x, y' = y cos A − z sin A, z'
	 * = y sin A + z cos A. CX, CY and CZ are still 0 when the constructor calls this, so the added
	 * offsets change nothing. Point 4, (0, 90, 4), at 120° becomes (0, −48.5, 75.9) at index 12.
	 */
	private void makeProp() {
		// 1枚目の羽根を回転させて2枚目・3枚目を作る
		double cosAngleA = Math.cos(2*pi/3);
		double sinAngleA = Math.sin(2*pi/3);
		double sinAngleB = 0;
		double cosAngleB = 1;
		double sinAngleC = 0;
		double cosAngleC = 1;
		for (int i = 1; i < 9; i++) {
			mdlPropX[i+8] = mdlPropX[i] * cosAngleB * cosAngleC + mdlPropY[i] * (-cosAngleA * cosAngleB * sinAngleC + sinAngleA * sinAngleB) + mdlPropZ[i] * (sinAngleA * cosAngleB * sinAngleC + cosAngleA * sinAngleB) + CX;
			mdlPropY[i+8] = mdlPropX[i] * sinAngleC + mdlPropY[i] * (cosAngleA * cosAngleC) + mdlPropZ[i] * (-sinAngleA * cosAngleC) + CY;
			mdlPropZ[i+8] = mdlPropX[i] * (-sinAngleB * cosAngleC) + mdlPropY[i] * (cosAngleA * sinAngleB * sinAngleC + sinAngleA * cosAngleB) + mdlPropZ[i] * (-sinAngleA * sinAngleB * sinAngleC + cosAngleA * cosAngleB) + CZ;
		}
		// The second copy, at 240°, goes into 17-24; B and C stay at 0 from above.
		cosAngleA = Math.cos(4*pi/3);
		sinAngleA = Math.sin(4*pi/3);
		for (int i = 1; i < 9; i++) {
			mdlPropX[i+16] = mdlPropX[i] * cosAngleB * cosAngleC + mdlPropY[i] * (-cosAngleA * cosAngleB * sinAngleC + sinAngleA * sinAngleB) + mdlPropZ[i] * (sinAngleA * cosAngleB * sinAngleC + cosAngleA * sinAngleB) + CX;
			mdlPropY[i+16] = mdlPropX[i] * sinAngleC + mdlPropY[i] * (cosAngleA * cosAngleC) + mdlPropZ[i] * (-sinAngleA * cosAngleC) + CY;
			mdlPropZ[i+16] = mdlPropX[i] * (-sinAngleB * cosAngleC) + mdlPropY[i] * (cosAngleA * sinAngleB * sinAngleC + sinAngleA * cosAngleB) + mdlPropZ[i] * (-sinAngleA * sinAngleB * sinAngleC + cosAngleA * cosAngleB) + CZ;
		}
		// vertexのバッファとface
		for (int i = 0; i < propVs; i++) {
			propVertices[i] = new Vertex();
		}
		// Every blade face starts at hub point 0. Each blade has one face in each vertex order.
		propFaces[0] = new Face(propVertices[0], propVertices[1], propVertices[2], propVertices[3], propVertices[4], propVertices[5], propVertices[6], propVertices[7], propVertices[8]);
		propFaces[1] = new Face(propVertices[0], propVertices[8], propVertices[7], propVertices[6], propVertices[5], propVertices[4], propVertices[3], propVertices[2], propVertices[1]);
		propFaces[2] = new Face(propVertices[0], propVertices[9], propVertices[10], propVertices[11], propVertices[12], propVertices[13], propVertices[14], propVertices[15], propVertices[16]);
		propFaces[3] = new Face(propVertices[0], propVertices[16], propVertices[15], propVertices[14], propVertices[13], propVertices[12], propVertices[11], propVertices[10], propVertices[9]);
		propFaces[4] = new Face(propVertices[0], propVertices[17], propVertices[18], propVertices[19], propVertices[20], propVertices[21], propVertices[22], propVertices[23], propVertices[24]);
		propFaces[5] = new Face(propVertices[0], propVertices[24], propVertices[23], propVertices[22], propVertices[21], propVertices[20], propVertices[19], propVertices[18], propVertices[17]);
	}
	
	
	//------------------------------------------------------------------
	// METHOD
	//------------------------------------------------------------------
	
	public void 									vtxPos()
	{
		// Rotates every point up to allVs, reference planes included, by the cached posture and
		// adds the centre. cosAlpha/sinAlpha turn about model X, ganma tilts model X toward world
		// Y, and (vecX, vecZ) sets the heading. With both angles 0, model X maps to direction
		// (vecX, 0, this.vecZ). The local vecZ is the negated field, so the matrix matches
		// explPos's when vecX = cos(beta) and vecZ = −sin(beta). Posture must have run first to
		// fill the cos/sin fields.
		double cosAngleB = cosGanma, sinAngleB = sinGanma, cosAngleA = cosAlpha, sinAngleA = sinAlpha, vecZ = -this.vecZ, vecX = this.vecX;

		for (int i = 0; i < allVs; i++)
		{
			// Worked case: ganma = π/2, alpha = 0 and (vecX, vecZ) = (1, 0) give rx = −mdlY, ry =
			// mdlX and rz = mdlZ. The head tip (350·scale, 0, 0) therefore lands at (CX, CY +
			// 350·scale, CZ).
			vertices[i].rx = mdlX[i]*vecX*cosAngleB + mdlY[i]*(-cosAngleA*vecX*sinAngleB + sinAngleA*vecZ) + mdlZ[i]*(sinAngleA*vecX*sinAngleB + cosAngleA*vecZ) + CX;
			vertices[i].ry = mdlX[i]*sinAngleB + mdlY[i]*(cosAngleA*cosAngleB) + mdlZ[i]*(-sinAngleA*cosAngleB) + CY;
			vertices[i].rz = mdlX[i]*(-vecZ*cosAngleB) + mdlY[i]*(cosAngleA*vecZ*sinAngleB + sinAngleA*vecX) + mdlZ[i]*(-sinAngleA*vecZ*sinAngleB + cosAngleA*vecX) + CZ;
		}
		
		// The hub goes through the same matrix as the vertices. propVtxPos adds the result, so it
		// must run after this method.
		propCX = mdlPropCX*vecX*cosAngleB + mdlPropCY*(-cosAngleA*vecX*sinAngleB + sinAngleA*vecZ) + mdlPropCZ*(sinAngleA*vecX*sinAngleB + cosAngleA*vecZ) + CX;
		propCY = mdlPropCX*sinAngleB + mdlPropCY*(cosAngleA*cosAngleB) + mdlPropCZ*(-sinAngleA*cosAngleB) + CY;
		propCZ = mdlPropCX*(-vecZ*cosAngleB) + mdlPropCY*(cosAngleA*vecZ*sinAngleB + sinAngleA*vecX) + mdlPropCZ*(-sinAngleA*vecZ*sinAngleB + cosAngleA*vecX) + CZ;		
			
		// The search starts from vertex 0 and replaces only on a strictly smaller ry, so on a tie
		// the lower index wins. Stopping at Vs keeps the reference-plane points out of the search.
		lowestVtx = vertices[0];
		lowestVtxNo = 0;
		
		for(int i = 1; i < Vs; i++)
		{
			if(vertices[i].ry < lowestVtx.ry){lowestVtx = vertices[i]; lowestVtxNo = i;}
		}
	}

	/**
	 * Turns a model-space point into the world point explCX/CY/CZ. It uses raw alpha, beta and
	 * ganma instead of the sums and vecX/vecZ, so alphaBase and ganmaBase have no effect here.
	 * With all three angles 0, the point is only offset: (10, 0, 0) becomes (CX + 10, CY, CZ).
	 * Inside this method the parameters hide the mdlX, mdlY and mdlZ arrays.
	 */
	public void 									explPos(double mdlX, double mdlY, double mdlZ)
	{
		double sinAngleA = Math.sin(alpha), cosAngleA = Math.cos(alpha), sinAngleB = Math.sin(beta), cosAngleB = Math.cos(beta), sinAngleC = Math.sin(ganma), cosAngleC = Math.cos(ganma);

		explCX = mdlX*cosAngleB*cosAngleC + mdlY*(-cosAngleA*cosAngleB*sinAngleC + sinAngleA*sinAngleB) + mdlZ*(sinAngleA*cosAngleB*sinAngleC + cosAngleA*sinAngleB) + CX;
		explCY = mdlX*sinAngleC + mdlY*(cosAngleA*cosAngleC) + mdlZ*(-sinAngleA*cosAngleC) + CY;
		explCZ = mdlX*(-sinAngleB*cosAngleC) + mdlY*(cosAngleA*sinAngleB*sinAngleC + sinAngleA*cosAngleB) + mdlZ*(-sinAngleA*sinAngleB*sinAngleC + cosAngleA*cosAngleB) + CZ;
		
	}
	
	
	//最も低い頂点の位置から機体の中心座標を求め直す
	public void										CenterPos()		
	{		
		// Solves the vtxPos equation for the centre: the lowest vertex's world position minus its
		// model offset, rotated by the current cos/sin and heading. Called after the angles change
		// but before the next vtxPos, it moves the centre so that vertex keeps the position vtxPos
		// last gave it. Called right after vtxPos with nothing changed, it gives back the same CX,
		// CY, CZ. It needs a prior vtxPos, because lowestVtx is null until then.
		double cosAngleB = cosGanma, sinAngleB = sinGanma, cosAngleA = cosAlpha, sinAngleA = sinAlpha, vecZ = -this.vecZ, vecX = this.vecX;
		int lowestID = lowestVtxNo;
		
		CX = lowestVtx.rx - (mdlX[lowestID]*vecX*cosAngleB + mdlY[lowestID]*(-cosAngleA*vecX*sinAngleB + sinAngleA*vecZ) + mdlZ[lowestID]*(sinAngleA*vecX*sinAngleB + cosAngleA*vecZ));
		CY = lowestVtx.ry - (mdlX[lowestID]*sinAngleB        + mdlY[lowestID]*(cosAngleA*cosAngleB)                                        + mdlZ[lowestID]*(-sinAngleA*cosAngleB));
		CZ = lowestVtx.rz - (mdlX[lowestID]*(-vecZ*cosAngleB) + mdlY[lowestID]*(cosAngleA*vecZ*sinAngleB + sinAngleA*vecX) + mdlZ[lowestID]*(-sinAngleA*vecZ*sinAngleB + cosAngleA*vecX));	
	
	}
	
	/**
	 * Places the blades in three steps. The hub-relative points are turned by alphaSum, beta and
	 * ganmaSum with the explPos-style matrix. They are then spun by propAngle about the normal
	 * read from yzFace, using the axis–angle form. Finally they are offset by propCX/CY/CZ from
	 * vtxPos. yzFace's corners are vertices 261-264, which vtxPos moves and which all lie in the
	 * model plane X = 0. The spin is a pure rotation only while (nx, ny, nz) has length 1.
	 */
	public void										propVtxPos()
	{
		double cosAngleA = Math.cos(alphaSum);
		double sinAngleA = Math.sin(alphaSum);
		double cosAngleB = Math.cos(beta);
		double sinAngleB = Math.sin(beta);
		double cosAngleC = Math.cos(ganmaSum);
		double sinAngleC = Math.sin(ganmaSum);
		double cosAngleD = Math.cos(propAngle); 
		double sinAngleD = Math.sin(propAngle);
		double tmpX, tmpY, tmpZ;
		
		//回転軸はyzFaceの法線
		yzFace.setFaceNormal();
		double ux = yzFace.nx;
		double uy = yzFace.ny;
		double uz = yzFace.nz;

		for (int i = 0; i < propVs; i++) {

			tmpX = mdlPropX[i] * cosAngleB * cosAngleC + mdlPropY[i] * (-cosAngleA * cosAngleB * sinAngleC + sinAngleA * sinAngleB) + mdlPropZ[i] * (sinAngleA * cosAngleB * sinAngleC + cosAngleA * sinAngleB);
			tmpY = mdlPropX[i] * sinAngleC + mdlPropY[i] * (cosAngleA * cosAngleC) + mdlPropZ[i] * (-sinAngleA * cosAngleC);
			tmpZ = mdlPropX[i] * (-sinAngleB * cosAngleC) + mdlPropY[i] * (cosAngleA * sinAngleB * sinAngleC + sinAngleA * cosAngleB) + mdlPropZ[i] * (-sinAngleA * sinAngleB * sinAngleC + cosAngleA * cosAngleB);
			//回転項
			double rotX = tmpX * (cosAngleD + (1 - cosAngleD) * ux * ux) + tmpY * ((1 - cosAngleD) * uy * ux - sinAngleD * uz) + tmpZ * ((1 - cosAngleD) * uz * ux + sinAngleD * uy);
			double rotY = tmpX * ((1 - cosAngleD) * ux * uy + sinAngleD * uz) + tmpY * (cosAngleD + (1 - cosAngleD) * uy * uy) + tmpZ * ((1 - cosAngleD) * uz * uy - sinAngleD * ux);
			double rotZ = tmpX * ((1 - cosAngleD) * ux * uz - sinAngleD * uy) + tmpY * ((1 - cosAngleD) * uy * uz + sinAngleD * ux) + tmpZ * (cosAngleD + (1 - cosAngleD) * uz * uz);
			propVertices[i].rx = rotX + propCX;
			propVertices[i].ry = rotY + propCY;
			propVertices[i].rz = rotZ + propCZ;

		}
	}

	/**
	 * The same placement as propVtxPos, applied to the 18-point ring. It does not call
	 * setFaceNormal, so it uses whatever normal the last propVtxPos left; call it after propVtxPos
	 * in the same frame. The ring is centred on propCX/CY/CZ, the prop hub.
	 */
	public void propProxyVtxPos()
	{
		//propと逆向きに回転
		double cosAngleA = Math.cos(alphaSum);
		double sinAngleA = Math.sin(alphaSum);
		double cosAngleB = Math.cos(beta);
		double sinAngleB = Math.sin(beta);
		double cosAngleC = Math.cos(ganmaSum);
		double sinAngleC = Math.sin(ganmaSum);
		// Negating the angle flips the sign of every sin term and leaves the cos terms unchanged:
		// propAngle = 0.3 uses cos ≈ 0.955 and sin ≈ −0.296.
		double cosAngleD = Math.cos(-propAngle);
		double sinAngleD = Math.sin(-propAngle);
		double tmpX, tmpY, tmpZ;
		
		//回転軸はyzFaceの法線
		double ux = yzFace.nx;
		double uy = yzFace.ny;
		double uz = yzFace.nz;

		for (int i = 0; i < propProxyVs; i++) {

			tmpX = mdlPropProxyX[i] * cosAngleB * cosAngleC + mdlPropProxyY[i] * (-cosAngleA * cosAngleB * sinAngleC + sinAngleA * sinAngleB) + mdlPropProxyZ[i] * (sinAngleA * cosAngleB * sinAngleC + cosAngleA * sinAngleB);
			tmpY = mdlPropProxyX[i] * sinAngleC + mdlPropProxyY[i] * (cosAngleA * cosAngleC) + mdlPropProxyZ[i] * (-sinAngleA * cosAngleC);
			tmpZ = mdlPropProxyX[i] * (-sinAngleB * cosAngleC) + mdlPropProxyY[i] * (cosAngleA * sinAngleB * sinAngleC + sinAngleA * cosAngleB) + mdlPropProxyZ[i] * (-sinAngleA * sinAngleB * sinAngleC + cosAngleA * cosAngleB);

			//回転項
			double rotX = tmpX * (cosAngleD + (1 - cosAngleD) * ux * ux) + tmpY * ((1 - cosAngleD) * uy * ux - sinAngleD * uz) + tmpZ * ((1 - cosAngleD) * uz * ux + sinAngleD * uy);
			double rotY = tmpX * ((1 - cosAngleD) * ux * uy + sinAngleD * uz) + tmpY * (cosAngleD + (1 - cosAngleD) * uy * uy) + tmpZ * ((1 - cosAngleD) * uz * uy - sinAngleD * ux);
			double rotZ = tmpX * ((1 - cosAngleD) * ux * uz - sinAngleD * uy) + tmpY * ((1 - cosAngleD) * uy * uz + sinAngleD * ux) + tmpZ * (cosAngleD + (1 - cosAngleD) * uz * uz);
			propProxyVertices[i].rx = rotX + propCX;
			propProxyVertices[i].ry = rotY + propCY;
			propProxyVertices[i].rz = rotZ + propCZ;
		}
	}
		
	public void										pnlVtxPos()
	{
		// Applies the same posture matrix and centre as vtxPos to the 62 panel points, using the
		// mdlPnl values as listed, without the constructor's scale.
		double cosAngleB = cosGanma, sinAngleB = sinGanma, cosAngleA = cosAlpha, sinAngleA = sinAlpha, vecZ = -this.vecZ, vecX = this.vecX;
		for (int i = 0; i < pnlVs; i++)
		{		
			pnlVertices[i].rx = mdlPnlX[i]*vecX*cosAngleB + mdlPnlY[i]*(-cosAngleA*vecX*sinAngleB + sinAngleA*vecZ) + mdlPnlZ[i]*(sinAngleA*vecX*sinAngleB + cosAngleA*vecZ) + CX;
			pnlVertices[i].ry = mdlPnlX[i]*sinAngleB + mdlPnlY[i]*(cosAngleA*cosAngleB) + mdlPnlZ[i]*(-sinAngleA*cosAngleB) + CY;
			pnlVertices[i].rz = mdlPnlX[i]*(-vecZ*cosAngleB) + mdlPnlY[i]*(cosAngleA*vecZ*sinAngleB + sinAngleA*vecX) + mdlPnlZ[i]*(-sinAngleA*vecZ*sinAngleB + cosAngleA*vecX) + CZ;
		}
	}
	
	
	
	public void										ggVtxPos()
	{
		// Applies the same transform to the 12 gg points. mdlGGY is public and not final, so a
		// caller can rewrite it between calls and this method uses the new Y values.
		double cosAngleB = cosGanma, sinAngleB = sinGanma, cosAngleA = cosAlpha, sinAngleA = sinAlpha, vecZ = -this.vecZ, vecX = this.vecX;
		for (int i = 0; i < ggVs; i++)
		{		
			ggVertices[i].rx = mdlGGX[i]*vecX*cosAngleB + mdlGGY[i]*(-cosAngleA*vecX*sinAngleB + sinAngleA*vecZ) + mdlGGZ[i]*(sinAngleA*vecX*sinAngleB + cosAngleA*vecZ) + CX;
			ggVertices[i].ry = mdlGGX[i]*sinAngleB + mdlGGY[i]*(cosAngleA*cosAngleB) + mdlGGZ[i]*(-sinAngleA*cosAngleB) + CY;
			ggVertices[i].rz = mdlGGX[i]*(-vecZ*cosAngleB) + mdlGGY[i]*(cosAngleA*vecZ*sinAngleB + sinAngleA*vecX) + mdlGGZ[i]*(-sinAngleA*vecZ*sinAngleB + cosAngleA*vecX) + CZ;
		}
	}
	
	/**
	 * Derives alphaBase and ganmaBase. The three craftBase points are turned by angles x and y,
	 * then by (beta − x) about axis (a, b, c) using the axis–angle form, keeping only the
	 * resulting Y of each. The height difference across the 100-wide Z pair gives alphaBase, and
	 * across the 200-long X pair gives ganmaBase, each as an arcsine. It ends by calling Posture,
	 * so the sums and cached sines are current on return.
	 */
	public void										angleBase(double x, double y, double a, double b, double c)
	{
		
		double[] result = new double[3], coordinatX = new double[3], coordinatY = new double[3], coordinatZ = new double[3];
		double sinAngleA = Math.sin(x);
		double cosAngleA = Math.cos(x);
		double sinAngleB = Math.sin(y);
		double cosAngleB = Math.cos(y);
		
		// Example: beta = 3 and x = −1 give 4, which wraps to 4 − 2π ≈ −2.28. The cos and sin
		// taken below are the same either way.
		double angle = corrAngle180(beta - x);
		double sinAngleC = Math.sin(angle);
		double cosAngleC = Math.cos(angle);
		
		for (int i = 0; i < 3; i++)
		{
			// craftBaseY is all 0, so only the X and Z terms contribute to these coordinates.
			coordinatX[i] = craftBaseX[i]*cosAngleA*cosAngleB + craftBaseY[i]*(-cosAngleA*sinAngleB) + craftBaseZ[i]*sinAngleA;
			coordinatY[i] = craftBaseX[i]*sinAngleB           + craftBaseY[i]*(cosAngleB);
			coordinatZ[i] = craftBaseX[i]*(-sinAngleA*cosAngleB)  + craftBaseY[i]*(sinAngleA*sinAngleB) + craftBaseZ[i]*cosAngleA;
			//y
			result[i] = coordinatX[i]*((1 - cosAngleC)*a*b + sinAngleC*c) + coordinatY[i]*(cosAngleC + (1 - cosAngleC)*b*b) + coordinatZ[i]*((1 - cosAngleC)*c*b - sinAngleC*a);
		}
		
		// Worked case: x = 0, y = 0.1 and beta = 0 make the axis step an identity, so each result
		// is X·sin 0.1: −9.98, −9.98 and 9.98. That gives alphaBase = asin(0) = 0 and ganmaBase =
		// asin(19.97/200) ≈ 0.1, which recovers y. Math.asin returns NaN if a ratio leaves [−1,
		// 1]; the rotations keep it inside only while (a, b, c) has length 1.
		alphaBase = Math.asin((result[0] - result[1])/craftBaseWidth) ;
		ganmaBase = Math.asin((result[2] - result[1])/craftBaseLength);
		
		Posture();
	}
	
	
	public void										Posture()
	{
		// The vtxPos-style transforms read the cos/sin computed here, so this must run after any
		// change to alpha, ganma, alphaBase or ganmaBase.
		alphaSum = corrAngle180(alpha + alphaBase);
		cosAlpha = Math.cos(alphaSum);
		sinAlpha = Math.sin(alphaSum);
		// Example: alpha = 3.0 with alphaBase = 0.5 sums to 3.5, which wraps to 3.5 − 2π ≈ −2.78.
		// Since |−2.78| > π/2, isAlphaReverse is set.
		isAlphaReverse = abs(alphaSum) > Math.PI/2 ? true : false;
		
		ganmaSum = corrAngle180(ganma + ganmaBase);
		cosGanma = Math.cos(ganmaSum);
		sinGanma = Math.sin(ganmaSum);
		isGanmaReverse = abs(ganmaSum) > Math.PI/2 ? true : false;
		
		// Exclusive or: true when exactly one of the two sums is beyond ±π/2, and false when both
		// are.
		isReverse = isAlphaReverse ^ isGanmaReverse;
	}
	
	
	/**
	 * Shifts by at most one 2π, so the result lies in [−π, π] for inputs in [−3π, 3π]; exactly ±π
	 * comes back unchanged. For example, 4.0 becomes 4.0 − 2π ≈ −2.28, while 10.0 becomes about
	 * 3.72, still above π.
	 */
	private double corrAngle180(double correctX)
	{
		double corrAngle;
		
		if(correctX > Math.PI)
		{
			corrAngle = correctX - Math.PI * 2;
		}
		else if(correctX < -Math.PI)
		{
			corrAngle = correctX + Math.PI * 2;
		}
		else
		{
			corrAngle = correctX;
		}
		return corrAngle;
	}
	
	/**
	 * Integer.MIN_VALUE has no positive counterpart, so negating it overflows and returns the same
	 * negative value.
	 */
	private static final int abs(int i)
	{
		return i > 0 ? i : -i;
	}
	/**
	 * Used by Posture. For NaN the comparison is false and NaN is returned; −0.0 returns 0.0.
	 */
	private static final double abs(double d)
	{
		return d > 0 ? d : -d;
	}
	
}
