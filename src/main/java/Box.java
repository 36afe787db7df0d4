/**
 * The box-shaped building: a w by h by d block centred on (CX, CY, CZ) and turned by beta, w
 * along model x, h along y and d along z. It never moves, so everything is placed once here.
 * mVertices 0..3 are the base corners (-x,+z), (-x,-z), (+x,-z), (+x,+z) and 4..7 the roof
 * corners above them. mFaces are the whole sides: 0 at -z and 1 at +z (w wide), 2 at -x and 3 at
 * +x (d wide), 4 the roof and 5 the bottom, each wound from its top-left corner as seen from
 * outside, so every normal points out. For drawing, side f is split into Fs[f] faces.
 */
public class Box {
	// Largest edge of a drawn face: small faces keep the depth sort right next to the craft.
	private static final int cell = 100;
	private static final int mVs = 8;
	public Vertex[] mVertices = new Vertex[mVs];
	public Face[] mFaces = new Face[6];
	public double[][] mFaceCenter = new double[6][3];
	public double CX, CY, CZ;
	public double beta;                    //heading
	public int boxH;                       //roof height (world y)
	//Drawn faces: faces[f][k] splits side f into a grid
	public int[] Fs = new int[6];
	public Face[][] faces = new Face[6][];
	public double[][][] faceCenter = new double[6][][];
	public int[][] col = new int[6][];
	public boolean[] visible;              //side drawn at all
	public boolean[] paintMethod;          //true: textured with objCol, false: flat col
	//Texture frame per side: columns run from objP along objVecH, rows along objVecV
	public double[][] objP = new double[6][];
	public double[][] objVecH = new double[6][];
	public double[][] objVecV = new double[6][];
	public int[][][] objCol;

	/**
	 * color, draw, textured and texture are per side. A texture is drawn one pixel per unit
	 * from the side's top-left corner, so side f needs one of its size, rows by columns.
	 */
	public Box(int w, int h, int d, double cx, double cy, double cz, double beta,
			int[] color, boolean[] draw, boolean[] textured, int[][][] texture) {
		CX = cx;
		CY = cy;
		CZ = cz;
		this.beta = beta;
		boxH = (int)(cy + h / 2.0);
		visible = draw;
		paintMethod = textured;
		objCol = texture;
		double sh = Math.sin(beta);
		double ch = Math.cos(beta);
		for(int k = 0; k < mVs; k++) {
			double mdlX = (k % 4 < 2 ? -w : w) / 2.0;
			double mdlY = (k < 4 ? -h : h) / 2.0;
			double mdlZ = (k % 4 == 1 || k % 4 == 2 ? -d : d) / 2.0;
			mVertices[k] = new Vertex();
			mVertices[k].rx = mdlX*ch + mdlZ*sh + CX;
			mVertices[k].ry = mdlY + CY;
			mVertices[k].rz = mdlX*(-sh) + mdlZ*ch + CZ;
		}
		// Corners of each side: top-left, top-right, bottom-right, bottom-left.
		int[][] side = {{6, 5, 1, 2}, {4, 7, 3, 0}, {5, 4, 0, 1}, {7, 6, 2, 3}, {4, 5, 6, 7}, {0, 3, 2, 1}};
		for(int f = 0; f < 6; f++) {
			Vertex p = mVertices[side[f][0]];
			mFaces[f] = new Face(p, mVertices[side[f][1]], mVertices[side[f][2]], mVertices[side[f][3]]);
			mFaces[f].setFaceNormal();
			mFaceCenter[f] = mFaces[f].getFaceCenter();
			objP[f] = new double[]{p.rx, p.ry, p.rz};
			objVecH[f] = edge(p, mVertices[side[f][1]]);
			objVecV[f] = edge(p, mVertices[side[f][3]]);
			int nH = cells(objVecH[f]);
			int nV = cells(objVecV[f]);
			Vertex[][] grid = new Vertex[nH+1][nV+1];
			for(int i = 0; i <= nH; i++)
				for(int j = 0; j <= nV; j++) {
					grid[i][j] = new Vertex();
					grid[i][j].rx = p.rx + objVecH[f][0]*i/nH + objVecV[f][0]*j/nV;
					grid[i][j].ry = p.ry + objVecH[f][1]*i/nH + objVecV[f][1]*j/nV;
					grid[i][j].rz = p.rz + objVecH[f][2]*i/nH + objVecV[f][2]*j/nV;
				}
			Fs[f] = nH*nV;
			faces[f] = new Face[Fs[f]];
			faceCenter[f] = new double[Fs[f]][];
			col[f] = new int[Fs[f]];
			// Row by row from the top, each wound like its side, so it keeps the side's normal.
			for(int k = 0; k < Fs[f]; k++) {
				int i = k % nH, j = k / nH;
				faces[f][k] = new Face(grid[i][j], grid[i+1][j], grid[i+1][j+1], grid[i][j+1]);
				faces[f][k].setFaceNormal();
				faceCenter[f][k] = faces[f][k].getFaceCenter();
				col[f][k] = color[f];
			}
		}
	}

	private static double[] edge(Vertex a, Vertex b) {
		return new double[]{b.rx - a.rx, b.ry - a.ry, b.rz - a.rz};
	}

	// Sizes are whole units, so rounding drops the turn's rounding error before dividing up.
	private static int cells(double[] v) {
		return ((int)Math.round(Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2])) + cell - 1) / cell;
	}
}
