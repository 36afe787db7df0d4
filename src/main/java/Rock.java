/**
 * A rock of type 0, 1 or 2. Every per-type table here is indexed by type, so the type must be in
 * that range. Vertex positions, face centres and element centres are all set once, in the
 * constructor.
 */
public class Rock {
	// Rock vertices and faces
	private int Vs;
	/**
	 * Fs and proxyFs are the lengths of faces, faceCenter, proxyFaces and proxyFaceCenter, and the
	 * loops below rely on that.
	 */
	public int Fs, type;
	private Vertex[] vertices;
	public Face[] faces;
	
	// Rock position
	public double CX, CY, CZ, beta;
	
	// Rock face centers: for z-sorting
	public double[][] faceCenter;
	
	// Rock color
	public int col;
	
	// Proxy: for collision-detection
	private int proxyVs;
	public int proxyFs;
	public double[][] proxyFaceCenter;
	public Vertex[] proxyVertices;
	public Face[] proxyFaces;
	
	// Collision-element centers in world position
	public int[] elemCX, elemCY, elemCZ;
	
	// Collision-elements of each rock, for precise collision-detection
	public final int[] elems = {9, 27, 45};
	
	// Height of each rock
	public final int[] height = {20, 40, 60};
	
	// Vertex count of each rock
	private final int[] rockTypeVs = {11, 12, 12};

	// Face count of each rock
	private final int[] rockTypeFs = {12, 17, 17};
	
	// Proxy: vertex count of each rock
	private final int[] rockTypeProxyVs = {8, 8, 8};
	
	// Proxy: face count of each rock
	private final int[] rockTypeProxyFs = {5, 5, 5};
	
	// Rocks defined here
	private final int mdlRockX[][] = {
		{0, 16, 2, -16, -18,	// forehead
		-2, 20, 16, -4, -20,	// jaw, taiwan
		-18},					// chin
		{0, 0, 8, -2, -6,		// forehead
		8, 18, -12, -14, 16,	// jaw, taiwan
		26, 3},					// chin
		{0, 0, 8, -2, -6,		// forehead
		8, 18, -12, -14, 16,	// jaw, taiwan
		26, 3}					// chin
	};
	/**
	 * Types 1 and 2 share their X and Z rows and their face lists. Only the Y of vertices 0 to 2
	 * differs, which raises the top from 40 to 60 to match height. A Y of 0 is the base, so every
	 * model stands on CY.
	 */
	private final int mdlRockY[][] = {
		{20, 20, 20, 20, 20,	// forehead
		0, 0, 0, 0, 0,			// jaw, taiwan
		0},						// chin, down
		{40, 35, 36, 18, 10,	// forehead
		20, 18, 0, 0, 0,		// jaw-taiwan, down
		0, 0},
		{60, 50, 52, 18, 10,	// forehead
		20, 18, 0, 0, 0,		// jaw-taiwan, down
		0, 0}
	};
	/**
	 * Each X, Y and Z row must hold rockTypeVs[type] entries (11, 12, 12), since rockVtxPos reads
	 * index i up to Vs-1 in all three.
	 */
	private final int mdlRockZ[][] = {
		{-15, 0, 15, 10, -8,	// forehead
		-20, -15, 18, 24, 12,	// jaw, taiwan
		-10},					// chin
		{0, 10, 4, -6, 10,		// forehead
		20, 10, -4, 16, 28,		// jaw, taiwan
		4, -16},				// chin, down
		{0, 10, 4, -6, 10,		// forehead
		20, 10, -4, 16, 28,		// jaw, taiwan
		4, -16}					// chin, down
	};
	
	// Proxy models defined here
	private final int[][] mdlRockProxyX = {
		{20, 20, -20, -20,			// up
		20, 20, -20, -20},			// down
		{20, 20, -20, -20,			// up
		20, 20, -20, -20},			// down
		{20, 20, -20, -20,			// up
		20, 20, -20, -20}			// down
	};
	/**
	 * The proxy is a 40 by 40 box whose top Y equals height[type] (20, 40, 60) and whose base is
	 * at 0.
	 */
	private final int[][] mdlRockProxyY = {
		{20, 20, 20, 20,			// up
		0, 0, 0, 0},				// down
		{40, 40, 40, 40,			// up
		0, 0, 0, 0},				// down
		{60, 60, 60, 60,			// up
		0, 0, 0, 0}					// down
	};
	private final int[][] mdlRockProxyZ = {
		{-20, 20, 20, -20,			// up
		-20, 20, 20, -20},			// down
		{-20, 20, 20, -20,			// up
		-20, 20, 20, -20},			// down
		{-20, 20, 20, -20,			// up
		-20, 20, 20, -20}			// down
	};
	
	// Collision-element defined here, for precise collision-detection
	public final int elemR = 10;
	/**
	 * Each row must hold elems[type] entries (9, 27, 45). Every group of nine is one 3 by 3 layer
	 * on an elemR grid in x and z.
	 */
	private final int[][] mdlRockElemX = {
		{-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR},					// left, middle, right
		{-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR},					// left, middle, right
		{-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR, 					// left, middle, right
		-elemR, 0, elemR,					// left, middle, right
		-elemR, 0, elemR}					// left, middle, right
	};
	/**
	 * The layer Y grows by elemR per group of nine. Type 0 has one layer at 10, type 1 has three
	 * (10 to 30) and type 2 has five (10 to 50), all below that type's height.
	 */
	private final int[][] mdlRockElemY = {
		{elemR, elemR, elemR, 				// up
		elemR, elemR, elemR, 				// up
		elemR, elemR, elemR},				// up
		{elemR, elemR, elemR, 				// up
		elemR, elemR, elemR, 				// up
		elemR, elemR, elemR, 				// up
		elemR*2, elemR*2, elemR*2, 			// middle
		elemR*2, elemR*2, elemR*2, 			// middle
		elemR*2, elemR*2, elemR*2, 			// middle
		elemR*3, elemR*3, elemR*3, 			// down
		elemR*3, elemR*3, elemR*3, 			// down
		elemR*3, elemR*3, elemR*3},			// down
		{elemR, elemR, elemR, 				// up
		elemR, elemR, elemR, 				// up
		elemR, elemR, elemR, 				// up
		elemR*2, elemR*2, elemR*2, 			// middle
		elemR*2, elemR*2, elemR*2, 			// middle
		elemR*2, elemR*2, elemR*2, 			// middle
		elemR*3, elemR*3, elemR*3, 			// middle
		elemR*3, elemR*3, elemR*3, 			// middle
		elemR*3, elemR*3, elemR*3, 			// middle
		elemR*4, elemR*4, elemR*4, 			// middle
		elemR*4, elemR*4, elemR*4, 			// middle
		elemR*4, elemR*4, elemR*4, 			// middle
		elemR*5, elemR*5, elemR*5, 			// down
		elemR*5, elemR*5, elemR*5, 			// down
		elemR*5, elemR*5, elemR*5}			// down
	};
	/**
	 * Entry k sits at x column k%3, z row (k/3)%3 and layer k/9. The three element tables must
	 * keep that same ordering.
	 */
	private final int[][] mdlRockElemZ = {
		{elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR},			// back
		{elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR,				// back
		elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR,				// back
		elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR},			// back
		{elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR,				// back
		elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR,				// back
		elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR,				// back
		elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR,				// back
		elemR, elemR, elemR,				// front
		0, 0, 0,							// middle
		-elemR, -elemR, -elemR}				// back
	};
	
	/**
	 * beta is a rotation about the vertical axis in radians, as fed to Math.sin and Math.cos. The
	 * integer centre is stored as double.
	 */
	public Rock(int type, int CX, int CY, int CZ, double beta, int col) {
		this.type = type;
		this.CX = CX;
		this.CY = CY;
		this.CZ = CZ;
		this.beta = beta;
		this.col = col;
		Vs = rockTypeVs[type];
		Fs = rockTypeFs[type];
		proxyVs = rockTypeProxyVs[type];
		proxyFs = rockTypeProxyFs[type];
		vertices = new Vertex[Vs];
		faces = new Face[Fs];
		proxyVertices = new Vertex[proxyVs];
		proxyFaces = new Face[proxyFs];
		faceCenter = new double[Fs][3];
		proxyFaceCenter = new double[proxyFs][3];
		elemCX = new int[elems[type]];
		elemCY = new int[elems[type]];
		elemCZ = new int[elems[type]];
		
		for (int i=0; i<Vs; i++) {
			vertices[i] = new Vertex();
		}
		
		// Face indices in each case must stay below rockTypeVs[type]. Cases 1 and 2 build the same
		// topology.
		switch(type) {
			case 0:
				// Forehead
				faces[0] = new Face(vertices[0], vertices[1], vertices[2], vertices[3], vertices[4]);
				
				// Jaw, Taiwan
				faces[1] = new Face(vertices[4], vertices[3], vertices[10]);
				faces[2] = new Face(vertices[3], vertices[9], vertices[10]);
				faces[3] = new Face(vertices[3], vertices[8], vertices[9]);
				faces[4] = new Face(vertices[3], vertices[2], vertices[8]);
				faces[5] = new Face(vertices[2], vertices[7], vertices[8]);
				faces[6] = new Face(vertices[2], vertices[1], vertices[7]);
				faces[7] = new Face(vertices[1], vertices[6], vertices[7]);
				faces[8] = new Face(vertices[1], vertices[0], vertices[6]);
				faces[9] = new Face(vertices[0], vertices[5], vertices[6]);
				faces[10] = new Face(vertices[0], vertices[4], vertices[5]);
				
				// Chin, Down
				faces[11] = new Face(vertices[4], vertices[10], vertices[5]);
				break;
			case 1:
				// Forehead
				faces[0] = new Face(vertices[0], vertices[2], vertices[1]);
				faces[1] = new Face(vertices[0], vertices[1], vertices[3]);
				faces[2] = new Face(vertices[1], vertices[4], vertices[3]);
				faces[3] = new Face(vertices[1], vertices[5], vertices[4]);
				faces[4] = new Face(vertices[1], vertices[2], vertices[5]);
				faces[5] = new Face(vertices[2], vertices[6], vertices[5]);
				faces[6] = new Face(vertices[2], vertices[0], vertices[6]);
				faces[7] = new Face(vertices[0], vertices[3], vertices[6]);
				
				// Jaw, Taiwan
				faces[8] = new Face(vertices[3], vertices[4], vertices[7]);
				faces[9] = new Face(vertices[4], vertices[8], vertices[7]);
				faces[10] = new Face(vertices[4], vertices[9], vertices[8]);
				faces[11] = new Face(vertices[4], vertices[5], vertices[9]);
				faces[12] = new Face(vertices[5], vertices[10], vertices[9]);
				faces[13] = new Face(vertices[5], vertices[6], vertices[10]);
				faces[14] = new Face(vertices[6], vertices[11], vertices[10]);
				faces[15] = new Face(vertices[6], vertices[3], vertices[11]);
				faces[16] = new Face(vertices[3], vertices[7], vertices[11]);
				break;
			case 2:
				// Forehead
				faces[0] = new Face(vertices[0], vertices[2], vertices[1]);
				faces[1] = new Face(vertices[0], vertices[1], vertices[3]);
				faces[2] = new Face(vertices[1], vertices[4], vertices[3]);
				faces[3] = new Face(vertices[1], vertices[5], vertices[4]);
				faces[4] = new Face(vertices[1], vertices[2], vertices[5]);
				faces[5] = new Face(vertices[2], vertices[6], vertices[5]);
				faces[6] = new Face(vertices[2], vertices[0], vertices[6]);
				faces[7] = new Face(vertices[0], vertices[3], vertices[6]);
				
				// Jaw, Taiwan
				faces[8] = new Face(vertices[3], vertices[4], vertices[7]);
				faces[9] = new Face(vertices[4], vertices[8], vertices[7]);
				faces[10] = new Face(vertices[4], vertices[9], vertices[8]);
				faces[11] = new Face(vertices[4], vertices[5], vertices[9]);
				faces[12] = new Face(vertices[5], vertices[10], vertices[9]);
				faces[13] = new Face(vertices[5], vertices[6], vertices[10]);
				faces[14] = new Face(vertices[6], vertices[11], vertices[10]);
				faces[15] = new Face(vertices[6], vertices[3], vertices[11]);
				faces[16] = new Face(vertices[3], vertices[7], vertices[11]);
				break;
			default:
				break;
		}
		
		for (int i=0; i<proxyVs; i++) {
			proxyVertices[i] = new Vertex();
		}
		
		// All types share one proxy: face 0 is the top made of vertices 0 to 3, and faces 1 to 4
		// are the sides. There is no bottom face.
		proxyFaces[0] = new Face(proxyVertices[0], proxyVertices[1], proxyVertices[2], proxyVertices[3]);
		proxyFaces[1] = new Face(proxyVertices[0], proxyVertices[3], proxyVertices[7], proxyVertices[4]);
		proxyFaces[2] = new Face(proxyVertices[0], proxyVertices[4], proxyVertices[5], proxyVertices[1]);
		proxyFaces[3] = new Face(proxyVertices[2], proxyVertices[1], proxyVertices[5], proxyVertices[6]);
		proxyFaces[4] = new Face(proxyVertices[3], proxyVertices[2], proxyVertices[6], proxyVertices[7]);
		
		// This must run before the loops below, because normals and centres are taken from the
		// positions it sets.
		rockVtxPos();
		
		// Centres are computed only here. rockVtxPos is private and called only by this
		// constructor, so later changes to CX, CY, CZ or beta move neither the vertices nor these
		// centres.
		for (int i=0; i<Fs; i++) {
			faces[i].setFaceNormal();
			faceCenter[i] = faces[i].getFaceCenter();
		}
		for (int i=0; i<proxyFs; i++) {
			proxyFaces[i].setFaceNormal();
			proxyFaceCenter[i] = proxyFaces[i].getFaceCenter();
		}
	}
	
	/**
	 * Rotates each model point about the y axis by beta, then translates it by (CX, CY, CZ).
	 * Example: beta = pi/2 gives SB 1 and CB 0, so model point (16, 20, 0) ends at (CX, CY+20,
	 * CZ-16).
	 */
	private void rockVtxPos() {
		double SB = Math.sin(beta);
		double CB = Math.cos(beta);
		
		int t = type;

		for (int i=0; i<Vs; i++) {
			vertices[i].rx = mdlRockX[t][i] * CB + mdlRockZ[t][i] * SB + CX;
			vertices[i].ry = mdlRockY[t][i] + CY;
			vertices[i].rz = mdlRockX[t][i] * (-SB) + mdlRockZ[t][i] * CB + CZ;
		}
		for (int i=0; i<proxyVs; i++) {
			proxyVertices[i].rx = mdlRockProxyX[t][i] * CB + mdlRockProxyZ[t][i] * SB + CX;
			proxyVertices[i].ry = mdlRockProxyY[t][i] + CY;
			proxyVertices[i].rz = mdlRockProxyX[t][i] * (-SB) + mdlRockProxyZ[t][i] * CB + CZ;
		}
		// Element centres are cast to int after translation, and the cast rounds toward zero: 8.77
		// becomes 8 and -8.77 becomes -8.
		for (int i=0; i<elems[t]; i++) {
			elemCX[i] = (int)(mdlRockElemX[t][i] * CB + mdlRockElemZ[t][i] * SB + CX);
			elemCY[i] = (int)(mdlRockElemY[t][i] + CY);
			elemCZ[i] = (int)(mdlRockElemX[t][i] * (-SB) + mdlRockElemZ[t][i] * CB + CZ);
		}
	}								
}
