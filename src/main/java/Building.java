/*
 * Builds a box-shaped building mesh with one ring of four corners per floor level and a flat roof.
 * It also builds a separate eight-corner box used for the map. The constructor allocates Vertex
 * objects that the faces share, fills the integer model coordinates, and calls bldgVtxPos to turn
 * the model around the vertical axis by beta and move it to CX, CY, CZ. After that it takes each
 * face's normal and centre. The rest of the file holds geometry helpers: distances between points,
 * planes and lines, angle wrapping, abs and a bounded random int.
 */
import java.util.Random;

public class Building {
	private final double pi = Math.acos(-1.0);
	private static final Random rand = new Random();
	//Model Coordinate
	private int HW, HD;
	private int[] mdlX, mdlY, mdlZ;
	//Plane Coordinate
	public int Vs, Fs;
	public int topStartFace;
	public int height, radius;
	public Vertex[] vertices;
	public Face[] faces;
	public double CX, CY, CZ;               //座標：中心
	public double beta;                    //振舞：水平回転角
	public double[][] faceCenter;
	public int[] col;
	//for Map
	public final int mFs = 5;
	public final int mVs = 8;
	public Vertex[] mVertices = new Vertex[mVs];
	public Face[] mFaces = new Face[mFs];
	public double[][] mFaceCenter = new double[mFs][3];
	private int[] mMdlX = new int[mVs];
	private int[] mMdlY = new int[mVs];
	private int[] mMdlZ = new int[mVs];

	public Building(int floors, int bW, int bD, double pX, double pY, double pZ, double h, int[] color) {
		// Holds one ring of four corners per level, plus four roof edge midpoints and one roof
		// centre; for example, 3 floors give 16 + 5 = 21 vertices.
		this.Vs = 4*(floors+1)+4+1;
		// Each floor has four walls, and the roof has four corner triangles and four triangles
		// around the centre; for example, 3 floors give 20 faces.
		this.Fs = 4*floors+4+4;
		// This is the first roof face index. It also equals the index of the first corner of the
		// top ring, and the roof faces below use it that way.
		this.topStartFace = 4*floors;
		this.height = 100*floors;
		// HD sets the model X extent and HW sets the Z extent, so bD spans X and bW spans Z.
		this.HW = bW/2; this.HD = bD/2;
		// Gives the horizontal half-diagonal; for example, bW=60 and bD=80 give HW=30, HD=40 and a
		// radius of 50.
		this.radius = (int)this.distancePP(HW, 0, HD);
		this.CX = pX;
		this.CY = pY;
		this.CZ = pZ;
		this.beta = h;
		this.vertices = new Vertex[this.Vs];
		this.faces = new Face[this.Fs];
		this.col = new int[this.Fs];
		this.faceCenter = new double[this.Fs][3];

		for(int k = 0; k < this.Vs; k++)
			this.vertices[k] = new Vertex();
		// k/4 is the floor index, so wall colours alternate by floor; color needs at least three
		// entries.
		for(int k = 0; k < topStartFace; k++) {
			if(k/4 % 2 == 0)
				this.col[k] = color[0];
			else
				this.col[k] = color[1];
		}
		for(int f = topStartFace; f < this.Fs; f++)
			this.col[f] = color[2];
		// Floor k joins ring k (vertices 4k..4k+3) to ring k+1 (vertices 4k+4..4k+7), giving one
		// quad per side.
		for(int k = 0; k < floors; k++) {
			this.faces[k*4] = new Face(
					this.vertices[k*4], this.vertices[k*4+4],
					this.vertices[k*4+5+2], this.vertices[k*4+3]);
			this.faces[k*4+1] = new Face(
					this.vertices[k*4+1], this.vertices[k*4+4+1],
					this.vertices[k*4+4], this.vertices[k*4]);
			this.faces[k*4+2] = new Face(
					this.vertices[k*4+2], this.vertices[k*4+4+2],
					this.vertices[k*4+5], this.vertices[k*4+1]);
			this.faces[k*4+3] = new Face(
					this.vertices[k*4+3], this.vertices[k*4+5+2],
					this.vertices[k*4+4+2], this.vertices[k*4+2]);
		}
		int rooftopCstartV = 4*floors+4;
		// Each corner triangle joins a top-ring corner to the two edge midpoints next to it; for
		// example, corner (-HD,-HW) joins (0,-HW) and (-HD,0).
		this.faces[topStartFace] = new Face(this.vertices[topStartFace],
				this.vertices[topStartFace+5], this.vertices[topStartFace+4]);
		this.faces[topStartFace+1] = new Face(this.vertices[topStartFace+1],
				this.vertices[topStartFace+5+1],this.vertices[topStartFace+5]);
		this.faces[topStartFace+2] = new Face(this.vertices[topStartFace+2],
				this.vertices[topStartFace+5+2],this.vertices[topStartFace+5+1]);
		this.faces[topStartFace+3] = new Face(this.vertices[topStartFace+3],
				this.vertices[topStartFace+4],this.vertices[topStartFace+5+2]);

		// These four triangles fan around the roof centre, between pairs of midpoints; with the
		// corner triangles they cover the whole flat roof.
		this.faces[topStartFace+4] = new Face(this.vertices[topStartFace+8],
				this.vertices[topStartFace+4],this.vertices[topStartFace+5]);
		this.faces[topStartFace+5] = new Face(this.vertices[topStartFace+8],
				this.vertices[topStartFace+5],this.vertices[topStartFace+6]);
		this.faces[topStartFace+6] = new Face(this.vertices[topStartFace+8],
				this.vertices[topStartFace+6],this.vertices[topStartFace+7]);
		this.faces[topStartFace+7] = new Face(this.vertices[topStartFace+8],
				this.vertices[topStartFace+7],this.vertices[topStartFace+4]);

		this.mdlX = new int[Vs];
		// Corners go round in order: (-HD,-HW), (HD,-HW), (HD,HW), (-HD,HW). The wall faces above
		// rely on this order.
		for(int k = 0; k <= floors; k++) {
			mdlX[k*4  ] = -HD;
			mdlX[k*4+1] =  HD;
			mdlX[k*4+2] =  HD;
			mdlX[k*4+3] = -HD;
		}
		mdlX[rooftopCstartV  ] = -HD;
		mdlX[rooftopCstartV+1] = 0;
		mdlX[rooftopCstartV+2] =  HD;
		mdlX[rooftopCstartV+3] = 0;
		mdlX[rooftopCstartV+4] = 0;

		this.mdlY = new int[Vs];
		for(int k = 0; k <= floors; k++) {
			// Ring k sits at k*100, so the top ring matches height.
			mdlY[k*4  ] = mdlY[k*4+1] = mdlY[k*4+2] = mdlY[k*4+3] = k*100;
		}
		mdlY[rooftopCstartV + 1] = mdlY[rooftopCstartV + 2] = mdlY[rooftopCstartV + 3] = mdlY[rooftopCstartV + 4] = mdlY[rooftopCstartV] = height;
		this.mdlZ = new int[Vs];
		for(int k = 0 ; k <= floors; k++) {
			mdlZ[k*4  ] = -HW;
			mdlZ[k*4+1] = -HW;
			mdlZ[k*4+2] = HW;
			mdlZ[k*4+3] = HW;
		}
		mdlZ[rooftopCstartV  ] = 0;
		mdlZ[rooftopCstartV+1] = -HW;
		mdlZ[rooftopCstartV+2] = 0;
		mdlZ[rooftopCstartV+3] = HW;
		mdlZ[rooftopCstartV+4] = 0;

		// Map vertices 0-3 form the base and 4-7 the top, at the same corners; mFaces are four
		// sides and a top, with no bottom.
		mMdlX[0] = -HD;
		mMdlX[1] =  HD;
		mMdlX[2] =  HD;
		mMdlX[3] = -HD;
		mMdlX[4] = -HD;
		mMdlX[5] =  HD;
		mMdlX[6] =  HD;
		mMdlX[7] = -HD;
		mMdlY[0] = 0;
		mMdlY[1] = 0;
		mMdlY[2] = 0;
		mMdlY[3] = 0;
		mMdlY[4] = this.height;
		mMdlY[5] = this.height;
		mMdlY[6] = this.height;
		mMdlY[7] = this.height;
		mMdlZ[0] = -HW;
		mMdlZ[1] = -HW;
		mMdlZ[2] = HW;
		mMdlZ[3] = HW;
		mMdlZ[4] = -HW;
		mMdlZ[5] = -HW;
		mMdlZ[6] = HW;
		mMdlZ[7] = HW;
		for(int k = 0 ; k < mVs; k++)
			mVertices[k] = new Vertex();
		mFaces[0] = new Face(mVertices[4], mVertices[4+3], mVertices[3], mVertices[0]);
		mFaces[1] = new Face(mVertices[5], mVertices[5-1], mVertices[0], mVertices[1]);
		mFaces[2] = new Face(mVertices[6], mVertices[6-1], mVertices[1], mVertices[2]);
		mFaces[3] = new Face(mVertices[7], mVertices[7-1], mVertices[2], mVertices[3]);
		mFaces[4] = new Face(mVertices[4], mVertices[4+1], mVertices[5+1], mVertices[6+1]);

		// Places the vertices before the loops below take the face normals and centres. faceCenter
		// and mFaceCenter are set only here; bldgVtxPos does not refresh them.
		this.bldgVtxPos();
		for(int k = 0; k < Fs; k++) {
			this.faces[k].setFaceNormal();
			this.faceCenter[k] = this.faces[k].getFaceCenter();
		}
		for(int k = 0; k < mFs; k++) {
			this.mFaces[k].setFaceNormal();
			this.mFaceCenter[k] = this.mFaces[k].getFaceCenter();
		}
	}
	/**
	 * Turns the model around Y by beta and leaves heights unchanged; for example, beta=π/2 maps
	 * model (HD,-HW) to (-HW,-HD) before the shift by CX, CZ.
	 */
	public void bldgVtxPos() {
		double sh = Math.sin(beta);
		double ch = Math.cos(beta);
		for(int k = 0; k < Vs; k++) {
			vertices[k].rx = mdlX[k]*ch + mdlZ[k]*sh +CX;
			vertices[k].ry = mdlY[k] +CY;
			vertices[k].rz = mdlX[k]*(-sh) + mdlZ[k]*ch +CZ;
		}
		for(int k = 0; k < mVs; k++) {
			mVertices[k].rx = mMdlX[k]*ch + mMdlZ[k]*sh +CX;
			mVertices[k].ry = mMdlY[k] +CY;
			mVertices[k].rz = mMdlX[k]*(-sh) + mMdlZ[k]*ch +CZ;
		}
	}

	double distanceHP(double px, double py, double pz,		//Calculating the Distance between a Point and a Plane
			double[] O, double A, double B, double C) {

		// D makes O satisfy Ax+By+Cz+D=0, and dividing by the normal's length gives the true
		// distance; for example, normal (0,1,0), O at the origin and p=(3,5,7) give 5.
		double D = -(A * O[0] + B * O[1] + C * O[2]);
		return abs(px * A + py * B + pz * C + D) / distancePP(A, B, C);
	}
	double distanceHP(double px, double py, double pz,		//Calculating the Distance between a Point and a Plane
			double[] O, double[] N) {

		double D = -(N[0] * O[0] + N[1] * O[1] + N[2] * O[2]);
		return abs(px * N[0] + py * N[1] + pz * N[2] + D) / distancePP(N[0], N[1], N[2]);
	}
	double distanceLP(double[] M, double[] O, int px, int py, int pz) {
		// K projects p-O onto direction M; the result is the distance from p to the foot O+K*M.
		// For example, M=(1,0,0), O at the origin and p=(2,3,0) give K=2 and a distance of 3.
		double K = ( M[0] * (px-O[0]) + M[1] * (py-O[1]) + M[2] * (pz-O[2]) ) / ( M[0] * M[0] + M[1] * M[1] + M[2] * M[2] );
		return distancePP((px - (K*M[0]+O[0]) ), (py - (K*M[1]+O[1]) ), (pz - (K*M[2]+O[2]) ) );
	}
	double distanceLP(double[] M, double[] O, double px, double py, double pz) {
		double K = ( M[0] * (px-O[0]) + M[1] * (py-O[1]) + M[2] * (pz-O[2]) ) / ( M[0] * M[0] + M[1] * M[1] + M[2] * M[2] );
		return distancePP((px - (K*M[0]+O[0]) ), (py - (K*M[1]+O[1]) ), (pz - (K*M[2]+O[2]) ) );
	}
	double distanceLP(double[] M, double Ox, double Oy, double Oz, double px, double py, double pz) {
		double K = ( M[0] * (px-Ox) + M[1] * (py-Oy) + M[2] * (pz-Oz) ) / ( M[0] * M[0] + M[1] * M[1] + M[2] * M[2] );
		return distancePP((px - (K*M[0]+Ox) ), (py - (K*M[1]+Oy) ), (pz - (K*M[2]+Oz) ) );
	}

	//点と点の2点間の距離を求める
	double distancePP(int x, int y, int z) {
		// The squaring is done in int, so components must stay below 46341 in magnitude.
		return Math.sqrt(x*x + y*y + z*z);
	}
	
	//点と点の2点間の距離を求める ver2
	double distancePP(double x, double y, double z) {
		return Math.sqrt(x*x + y*y + z*z);
	}
	
	//点と点の2点間の距離を求める ver3
	double distancePP(double[] P, double[] Q) {
		return Math.sqrt( (P[0]-Q[0])*(P[0]-Q[0]) + (P[1]-Q[1])*(P[1]-Q[1]) + (P[2]-Q[2])*(P[2]-Q[2]) );
	}
	double distancePP(int[] P, int[] Q) {
		return Math.sqrt( (P[0]-Q[0])*(P[0]-Q[0]) + (P[1]-Q[1])*(P[1]-Q[1]) + (P[2]-Q[2])*(P[2]-Q[2]) );
	}

	/**
	 * Shifts by only one 2π step; for example, 4 becomes about -2.283, while inputs beyond ±3π
	 * stay outside [-π, π].
	 */
	private double corrAngle180(double r){
		if(r > pi){
			return (r-2*(pi));
		}else if(r< -pi){
			return (r+2*(pi));
		}else{
			return r;
		}
	}
	/**
	 * Also shifts by only one 2π step, towards the range [0, 2π].
	 */
	private double corrAngle360(double r) {
		if(r > (pi * 2)) {
			return (r - 2 * (pi));
		} else if(r < 0) {
			return (r + 2 * (pi));
		} else
			return r;
	}
	/**
	 * acos gives 0 to π, and a positive d3 reflects the angle to 2π minus that value; for example,
	 * d1=0, d2=1, d3=1 give 3π/2.
	 */
	private double aCos(double d1, double d2, double d3) {
		double a = Math.acos(d1/d2);
		if(d3 > 0)
			return 2 * pi - a;
		else
			return a;
	}
	private static final int abs(int a) {
		if(a > 0)
			return a;
		else
			return -a;
	}
	private static final double abs(double a) {
		if(a > 0)
			return a;
		else
			return -a;
	}
	private static final int intRand(int num) {
		// The remainder lies in (-num, num), and negating it gives 0 to num-1; for example, -7 % 5
		// = -2 returns 2. A num of 0 throws ArithmeticException.
		int n = rand.nextInt() % num;
		if( n < 0 )
			return -n;
		else
			return n;
	}
}
