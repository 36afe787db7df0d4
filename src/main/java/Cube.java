/**
 * A road segment: a w by h by d block centred on (CX, CY, CZ), w along model x (the road
 * direction), h along y and d along z. MainPanel lays it on a road point by setting CX, CY, CZ,
 * beta and ganma and calling vtxPos. mFaces: 0 the left side (-z), 1 the right side (+z), 2 the
 * back end (-x), 3 the front end (+x), 4 the top and 5 the bottom, each wound from its top-left
 * corner as seen from outside, so every normal points out.
 */
public class Cube {
	//Model Coordinate
	private static final int Vs = 8;
	private double[] mdlX = new double[Vs];
	private double[] mdlY = new double[Vs];
	private double[] mdlZ = new double[Vs];
	//Plane Coordinate
	private Vertex[] vertices = new Vertex[Vs];
	public Face[] mFaces = new Face[6];
	public double CX, CY, CZ;
	public double beta;                    //heading, as cubeBeta
	public double ganma;                   //climb, as cubeGanma
	//Half diagonal
	public double radius;

	/**
	 * color, onWall, transparent and texture give each face its colour, whether it is on a wall,
	 * whether it is see-through and its texture pixels. No caller reads them back: MainPanel paints
	 * cube faces flat in its own cubeFaceCol, so they are not kept.
	 */
	public Cube(int w, int h, int d, double cx, double cy, double cz,
			int[] color, boolean[] onWall, boolean[] transparent, int[][][] texture) {
		radius = Math.sqrt(w*w + h*h + d*d) / 2.0;
		CX = cx;
		CY = cy;
		CZ = cz;
		// Base corners 0..3 run (-x,+z), (-x,-z), (+x,-z), (+x,+z); 4..7 lie above them.
		for(int k = 0; k < Vs; k++) {
			mdlX[k] = (k % 4 < 2 ? -w : w) / 2.0;
			mdlY[k] = (k < 4 ? -h : h) / 2.0;
			mdlZ[k] = (k % 4 == 1 || k % 4 == 2 ? -d : d) / 2.0;
			vertices[k] = new Vertex();
		}
		mFaces[0] = new Face(vertices[6], vertices[5], vertices[1], vertices[2]);
		mFaces[1] = new Face(vertices[4], vertices[7], vertices[3], vertices[0]);
		mFaces[2] = new Face(vertices[5], vertices[4], vertices[0], vertices[1]);
		mFaces[3] = new Face(vertices[7], vertices[6], vertices[2], vertices[3]);
		mFaces[4] = new Face(vertices[4], vertices[5], vertices[6], vertices[7]);
		mFaces[5] = new Face(vertices[0], vertices[3], vertices[2], vertices[1]);
		vtxPos();
	}
	/**
	 * Turns the model by ganma about z (raising its front), then by beta about y, as Arrow.vtxPos
	 * with alpha 0, moves it to the centre and renews the normals, which MainPanel reads unset.
	 */
	public void vtxPos() {
		double sh = Math.sin(beta);
		double sr = Math.sin(ganma);
		double ch = Math.cos(beta);
		double cr = Math.cos(ganma);

		for(int k = 0; k < Vs; k++) {
			vertices[k].rx = mdlX[k] * ch * cr - mdlY[k] * ch * sr + mdlZ[k] * sh + CX;
			vertices[k].ry = mdlX[k] * sr + mdlY[k] * cr + CY;
			vertices[k].rz = -mdlX[k] * sh * cr + mdlY[k] * sh * sr + mdlZ[k] * ch + CZ;
		}
		for(int f = 0; f < 6; f++)
			mFaces[f].setFaceNormal();
	}
}
