/**
 * Models a flat seven-point arrow in the model X-Z plane, with every Y set to zero: the tip sits
 * at X = 45*size, the barbs at Z = ±18*height, and the shaft, 22*height wide, runs back to X = 0.
 * The two faces list the same seven Vertex objects in opposite orders, so the shape has a face for
 * each side. vtxPos rotates each model point by alpha, beta and ganma, then shifts it by CX, CY,
 * CZ, writing into those shared vertices. Callers set the angles or centre and then call vtxPos to
 * move both faces. The constructor calls it once, with everything at zero.
 */
public class Arrow {
	//Model Coordinate
	private static final int Vs = 7;
	private double[] mdlX = new double[Vs];
	private double[] mdlY = new double[Vs];
	private double[] mdlZ = new double[Vs];
	//Plane Coordinate
	private Vertex[] vertices = new Vertex[Vs];
	//Faces
	public final int Fs = 2;
	public Face[] faces = new Face[Fs];
	//Center Coordinate
	public double CX,CY,CZ;
	//Rotation angles
	public double alpha;
	public double beta;
	public double ganma;
	//Color
	public int[] col = new int[Fs];

	public Arrow(double size, double height, int color0, int color1) {
		col[0] = color0;
		col[1] = color1;
		mdlX[0] = +45 *size;
		mdlX[1] = +25 *size;
		mdlX[2] = +25 *size;
		mdlX[3] =   0 *size;
		mdlX[4] =   0 *size;
		mdlX[5] = +25 *size;
		mdlX[6] = +25 *size;
		for(int k = 0; k < Vs; k++) {
			mdlY[k] = 0;
		}
		mdlZ[0] =   0 *height;
		mdlZ[1] = +18 *height;
		mdlZ[2] = +11 *height;
		mdlZ[3] = +11 *height;
		mdlZ[4] = -11 *height;
		mdlZ[5] = -11 *height;
		mdlZ[6] = -18 *height;

		for(int k = 0; k < Vs; k++)
			vertices[k] = new Vertex();

		faces[0] = new Face(vertices[0], vertices[1], vertices[2], vertices[3], vertices[4], vertices[5], vertices[6]);
		faces[1] = new Face(vertices[6], vertices[5], vertices[4], vertices[3], vertices[2], vertices[1], vertices[0]);
		CX = CY = CZ = 0;
		alpha = beta = ganma = 0;
		vtxPos();
	}
	public void vtxPos() {
		double sg = Math.sin(alpha);
		double sh = Math.sin(beta);
		double sr = Math.sin(ganma);
		double cg = Math.cos(alpha);
		double ch = Math.cos(beta);
		double cr = Math.cos(ganma);

		for(int k = 0; k < Vs; k++) {
			vertices[k].rx = mdlX[k] * ch * cr +
							 mdlY[k] * (-cg * ch * sr + sg * sh) +
							 mdlZ[k] * (sg * ch * sr + cg * sh) + CX;
			vertices[k].ry = mdlX[k] * sr +
							 mdlY[k] * (cg * cr) +
							 mdlZ[k] * (-sg * cr) + CY;
			vertices[k].rz = mdlX[k] * (-sh * cr) +
							 mdlY[k] * (cg * sh * sr + sg * ch) +
							 mdlZ[k] * (-sg * sh * sr + cg * ch) + CZ;
		}
	}
}
