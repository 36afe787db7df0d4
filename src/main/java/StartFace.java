/**
 * Builds a fixed 3D model of five parts, each made of one or two flat polygons whose vertices are
 * hard-coded in X and Z with Y left at zero, then places it in space. The constructor fills the
 * per-part polygon counts Fs, the vertex counts Vs and the coordinate tables, allocates one Face
 * per polygon and multiplies every coordinate by scale. It then calls vtxPos, which rotates by the
 * stored angles, shifts by the centre (CX, CY, CZ) and writes the result into each Face vertex.
 * Only after that does it ask each Face for its normal and centre, keeping the centre in
 * faceCenter; col is only stored.
 */
public class StartFace {
	public final int Ms = 5; //構成物体の数
	
	/**
	 * Fs[i] is the number of polygons in part i; every loop below bounds j by it, so it must be
	 * set before Vs, faces and the coordinate rows are sized.
	 */
	public int[] Fs = new int[Ms]; //構成された面の数
	/**
	 * Jagged: Vs[i][j] is the vertex count of polygon j in part i and sizes both the coordinate
	 * rows and the Face built for that polygon.
	 */
	private int[][] Vs = new int[Ms][]; //各面にある頂点の数
	
	/**
	 * Indexed [part][polygon][vertex]; entries start as model integers and are overwritten in
	 * place by the scaling step, so after construction they hold scaled values.
	 */
	private int[][][] mdlX = new int[Ms][][]; //面の頂点座標(X軸)
	private int[][][] mdlY = new int[Ms][][]; //面の頂点座標(Y軸)
	private int[][][] mdlZ = new int[Ms][][]; //面の頂点座標(Z軸)
	
	public Face[][] faces = new Face[Ms][]; //Face[]はその図形の面を意味する。
	
	public double CX, CY, CZ; //回転の中心座標(CX,CY,CZ)
	
	/**
	 * Replaced with one getFaceCenter result per polygon, in the same [part][polygon] shape as
	 * faces.
	 */
	public double[][][] faceCenter = new double[Ms][][]; 
	
	public int col; //物体の色指定
	
	private double alpha, beta, ganma; //回転角度
	
	public StartFace(double scale, double cx, double cy, double cz, double alpha, double beta, double ganma, int col){ //座標変換を行う
		//中心座標の初期化
		CX=cx;
		CY=cy;
		CZ=cz;

		//回転角度の設定
		this.alpha = alpha;
		this.beta = beta;
		this.ganma = ganma;

		//色の設定
		this.col=col;
		
		/* 頭部 */
		//面 上
		Fs[0] = 1;

		//頂点数
		Vs[0] = new int[Fs[0]];

		// The same index k walks the X and Z rows, so both must hold exactly this many entries.
		Vs[0][0] = 28 ;

		//頂点の座標(Y軸は0なので宣言しない)
		mdlX[0] = new int[Fs[0]][Vs[0][0]];

		mdlX[0][0][0] = 9 ;
		mdlX[0][0][1] = 9 ;
		mdlX[0][0][2] = 14 ;
		mdlX[0][0][3] = 15 ;
		mdlX[0][0][4] = 13 ;
		mdlX[0][0][5] = 9 ;
		mdlX[0][0][6] = 3 ;
		mdlX[0][0][7] = -5 ;

		mdlX[0][0][8] = -15 ;
		mdlX[0][0][9] = -19 ;
		mdlX[0][0][10] = -21 ;
		mdlX[0][0][11] = -21 ;
		mdlX[0][0][12] = -18 ;
		mdlX[0][0][13] = -14 ;
		mdlX[0][0][14] = -6 ;
		mdlX[0][0][15] = -6 ;

		mdlX[0][0][16] = -13 ;
		mdlX[0][0][17] = -14 ;
		mdlX[0][0][18] = -13 ;
		mdlX[0][0][19] = -7 ;
		mdlX[0][0][20] = 0 ;
		mdlX[0][0][21] = 6 ;
		mdlX[0][0][22] = 14 ;
		mdlX[0][0][23] = 19 ;

		mdlX[0][0][24] = 21 ;
		mdlX[0][0][25] = 21 ;
		mdlX[0][0][26] = 19 ;
		mdlX[0][0][27] = 15 ;

		mdlZ[0] = new int[Fs[0]][Vs[0][0]];

		mdlZ[0][0][0] = -41 ;
		mdlZ[0][0][1] = -50 ;
		mdlZ[0][0][2] = -50 ;
		mdlZ[0][0][3] = -52 ;
		mdlZ[0][0][4] = -54 ;
		mdlZ[0][0][5] = -54 ;
		mdlZ[0][0][6] = -46 ;
		mdlZ[0][0][7] = -40 ;

		mdlZ[0][0][8] = -40 ;
		mdlZ[0][0][9] = -43 ;
		mdlZ[0][0][10] = -48;
		mdlZ[0][0][11] = -55 ;
		mdlZ[0][0][12] = -61 ;
		mdlZ[0][0][13] = -63 ;
		mdlZ[0][0][14] = -63 ;
		mdlZ[0][0][15] = -54 ;

		mdlZ[0][0][16] = -54 ;
		mdlZ[0][0][17] = -52 ;
		mdlZ[0][0][18] = -49 ;
		mdlZ[0][0][19] = -49 ;
		mdlZ[0][0][20] = -59 ;
		mdlZ[0][0][21] = -63 ;
		mdlZ[0][0][22] = -63 ;
		mdlZ[0][0][23] = -61 ;

		mdlZ[0][0][24] = -56 ;
		mdlZ[0][0][25] = -48 ;
		mdlZ[0][0][26] = -43 ;
		mdlZ[0][0][27] = -41 ;

		//--------------------
		//面 左
		Fs[1] = 1;

		//頂点数
		Vs[1] = new int[Fs[1]];

		Vs[1][0] = 8 ;

		//頂点の座標(Y軸は0なので宣言しない)
		mdlX[1] = new int[Fs[1]][Vs[1][0]];

		mdlX[1][0][0] = 13 ;
		mdlX[1][0][1] = 13 ;
		mdlX[1][0][2] = -20 ;
		mdlX[1][0][3] = -20 ;

		mdlX[1][0][4] = 13 ;
		mdlX[1][0][5] = 13 ;
		mdlX[1][0][6] = 20 ;
		mdlX[1][0][7] = 20 ;


		mdlZ[1] = new int[Fs[1]][Vs[1][0]];

		mdlZ[1][0][0] = -15 ;
		mdlZ[1][0][1] = -22 ;
		mdlZ[1][0][2] = -22 ;
		mdlZ[1][0][3] = -31 ;

		mdlZ[1][0][4] = -31;
		mdlZ[1][0][5] = -37 ;
		mdlZ[1][0][6] = -37 ;
		mdlZ[1][0][7] = -15 ;

		//--------------------
		//面 顔
		Fs[2] = 2;

		//頂点数
		Vs[2] = new int[Fs[2]];

		Vs[2][0] = 7 ;
		Vs[2][1] = 8 ;

		//頂点の座標(Y軸は0なので宣言しない)
		mdlX[2] = new int[Fs[2]][];

		// Parts with two polygons allocate each row separately because their vertex counts differ
		// (7 and 8 here), unlike single-polygon parts allocated as one rectangular block.
		mdlX[2][0] = new int[Vs[2][0]];
		mdlX[2][0][0] = -7 ;
		mdlX[2][0][1] = -7 ;
		mdlX[2][0][2] = 13 ;
		mdlX[2][0][3] = -7 ;

		mdlX[2][0][4] = -7 ;
		mdlX[2][0][5] = 20 ;
		mdlX[2][0][6] = 20 ;

		mdlZ[2] = new int[Fs[2]][];

		mdlZ[2][0] = new int[Vs[2][0]];
		mdlZ[2][0][0] = 10 ;
		mdlZ[2][0][1] = 1 ;
		mdlZ[2][0][2] = -1 ;
		mdlZ[2][0][3] = -3 ;

		mdlZ[2][0][4] = -12 ;
		mdlZ[2][0][5] = -9 ;
		mdlZ[2][0][6] = 6 ;


		mdlX[2][1] = new int[Vs[2][1]];

		mdlX[2][1][0] = -20 ;
		mdlX[2][1][1] = -20 ;
		mdlX[2][1][2] = -13 ;
		mdlX[2][1][3] = -13 ;

		mdlX[2][1][4] = -20 ;
		mdlX[2][1][5] = -20 ;
		mdlX[2][1][6] = -7 ;
		mdlX[2][1][7] = -7 ;



		mdlZ[2][1] = new int[Vs[2][1]];

		mdlZ[2][1][0] = 12 ;
		mdlZ[2][1][1] = 2 ;
		mdlZ[2][1][2] = 2 ;
		mdlZ[2][1][3] = -4 ;

		mdlZ[2][1][4] = -4;
		mdlZ[2][1][5] = -14;
		mdlZ[2][1][6] = -12 ;
		mdlZ[2][1][7] = 10 ;

		//--------------------
		//面 右
		Fs[3] = 2;

		//頂点数
		Vs[3] = new int[Fs[3]];

		Vs[3][0] = 11 ;
		Vs[3][1] = 12 ;

		//頂点の座標(Y軸は0なので宣言しない)
		mdlX[3] = new int[Fs[3]][];

		mdlX[3][0] = new int[Vs[3][0]];
		mdlX[3][0][0] = 5 ;
		mdlX[3][0][1] = 5 ;
		mdlX[3][0][2] = 9 ;
		mdlX[3][0][3] = 13 ;

		mdlX[3][0][4] = 14 ;
		mdlX[3][0][5] = 5 ;
		mdlX[3][0][6] = 5 ;
		mdlX[3][0][7] = 20 ;

		mdlX[3][0][8] = 20 ;
		mdlX[3][0][9] = 18 ;
		mdlX[3][0][10] = 14 ;


		mdlZ[3] = new int[Fs[3]][];

		mdlZ[3][0] = new int[Vs[3][0]];
		mdlZ[3][0][0] = 37 ;
		mdlZ[3][0][1] = 27 ;
		mdlZ[3][0][2] = 28 ;
		mdlZ[3][0][3] = 27;

		mdlZ[3][0][4] = 24 ;
		mdlZ[3][0][5] = 24 ;
		mdlZ[3][0][6] = 15 ;
		mdlZ[3][0][7] = 15 ;

		mdlZ[3][0][8] = 31 ;
		mdlZ[3][0][9] = 35 ;
		mdlZ[3][0][10] = 37 ;

		mdlX[3][1] = new int[Vs[3][1]];
		mdlX[3][1][0] = -20 ;
		mdlX[3][1][1] = -20 ;
		mdlX[3][1][2] = -2 ;
		mdlX[3][1][3] = -1 ;

		mdlX[3][1][4] = -20 ;
		mdlX[3][1][5] = -20 ;
		mdlX[3][1][6] = 5 ;
		mdlX[3][1][7] = 5 ;
		mdlX[3][1][8] = 3 ;
		mdlX[3][1][9] = 1 ;
		mdlX[3][1][10] = 0 ;
		mdlX[3][1][11] = -3 ;

		mdlZ[3][1] = new int[Vs[3][1]];
		mdlZ[3][1][0] = 37 ;
		mdlZ[3][1][1] = 28 ;
		mdlZ[3][1][2] = 27 ;
		mdlZ[3][1][3] = 24;

		mdlZ[3][1][4] = 24 ;
		mdlZ[3][1][5] = 15 ;
		mdlZ[3][1][6] = 15 ;
		mdlZ[3][1][7] = 37 ;
		mdlZ[3][1][8] = 36 ;
		mdlZ[3][1][9] = 32 ;
		mdlZ[3][1][10] = 35 ;
		mdlZ[3][1][11] = 37 ;
		//--------------------
		//面 下
		Fs[4] = 1;

		//頂点数
		Vs[4] = new int[Fs[4]];

		Vs[4][0] = 8 ;

		//頂点の座標(Y軸は0なので宣言しない)
		mdlX[4] = new int[Fs[4]][Vs[4][0]];

		mdlX[4][0][0] = 13 ;
		mdlX[4][0][1] = 13 ;
		mdlX[4][0][2] = -20 ;
		mdlX[4][0][3] = -20 ;

		mdlX[4][0][4] = 13 ;
		mdlX[4][0][5] = 13 ;
		mdlX[4][0][6] = 20 ;
		mdlX[4][0][7] = 20 ;


		mdlZ[4] = new int[Fs[4]][Vs[4][0]];

		mdlZ[4][0][0] = 63 ;
		mdlZ[4][0][1] = 56  ;
		mdlZ[4][0][2] = 56  ;
		mdlZ[4][0][3] = 47 ;

		mdlZ[4][0][4] = 47;
		mdlZ[4][0][5] = 41  ;
		mdlZ[4][0][6] = 41 ;
		mdlZ[4][0][7] = 63  ;

		//--------------------

		/* 存在するすべての面を格納 mdlY[][][]を定義しないとエラー！*/
		for(int i=0; i < Ms; ++i) {
			// faceCenter rows are pre-sized to 3 here but are replaced by getFaceCenter results at
			// the end of the constructor.
			faces[i] = new Face[Fs[i]];
			mdlY[i] = new int[Fs[i]][]; //面数
			faceCenter[i] = new double[Fs[i]][3];
			
			for(int j=0; j < Fs[i]; j++){
				// Without these zero rows the scaling and rotation loops would throw
				// NullPointerException when they read mdlY[i][j][k].
				mdlY[i][j] = new int[Vs[i][j]]; //面上の頂点数
				for(int k=0; k < Vs[i][j] ; ++k)
					mdlY[i][j][k] = 0; //Y軸は0
			}
		}
	
		/* 面を生成する。 */
		for(int i=0; i < Ms; ++i) {
			for(int j=0; j < Fs[i]; j++)
				faces[i][j] = new Face(Vs[i][j]); //面に存在する頂点数
		}

		for(int i=0 ; i<Ms; ++i){
			for(int j=0; j<Fs[i]; j++){
				for(int k=0; k<Vs[i][j]; k++){
					// Compound assignment converts the double product back to int, truncating
					// toward zero: with scale 1.5, -5 becomes -7.5 and then -7, so fractional
					// scales lose precision.
					mdlX[i][j][k] *= scale;
					mdlY[i][j][k] *= scale;
					mdlZ[i][j][k] *= scale;
				}
			}
		}
		
		/* 回転する */
		vtxPos();
		
		//-------------------------------------
		/* 中心から面までのベクトルを計算、格納 */
		for(int i=0; i < Ms; ++i) {
			for(int j=0; j < Fs[i]; j++){
				// Runs after vtxPos, so each Face already holds its rotated and shifted vertex
				// positions when the normal and centre are taken.
				faces[i][j].setFaceNormal();
				faceCenter[i][j] = faces[i][j].getFaceCenter();
			}
		}
	}
	
	/* 座標回転(頂点の場所を決める) */
	public void vtxPos() { //座標回転
		// The six sines and cosines are computed once per call rather than once per vertex.
		double sin_X, cos_X,sin_Y,cos_Y,sin_Z,cos_Z;
		sin_X=Math.sin(alpha); //計算量を減らすため
		cos_X=Math.cos(alpha);
		sin_Y=Math.sin(beta);
		cos_Y=Math.cos(beta);
		sin_Z=Math.sin(ganma);
		cos_Z=Math.cos(ganma);

		//回転行列(3次元)
		for(int i=0; i<Ms; ++i){
			for(int j=0; j < Fs[i]; j++){
				for(int k=0; k < Vs[i][j] ; k++){
					// Each result is the model point multiplied by a fixed 3x3 matrix built from
					// the three angles, then shifted by the centre; because every mdlY entry is
					// zero the middle terms add nothing. With all three angles 0 the matrix is the
					// identity, so vertex (9, 0, -41) lands at (9+CX, CY, -41+CZ).
					faces[i][j].v[k].rx=mdlX[i][j][k]*(cos_Y*cos_Z)+mdlY[i][j][k]*(-cos_X*cos_Y*sin_Z+sin_X*sin_Y)+mdlZ[i][j][k]*(sin_X*cos_Y*sin_Z+cos_X*sin_Y)+CX;
					faces[i][j].v[k].ry=mdlX[i][j][k]*(sin_Z)+mdlY[i][j][k]*(cos_X*cos_Z)+mdlZ[i][j][k]*(-sin_X*cos_Z)+CY;
					faces[i][j].v[k].rz=mdlX[i][j][k]*(-sin_Y*cos_Z)+mdlY[i][j][k]*(cos_X*sin_Y*sin_Z+sin_X*cos_Y)+mdlZ[i][j][k]*(-sin_X*sin_Y*sin_Z+cos_X*cos_Y)+CZ;
				}
			}
		}
	}
}
