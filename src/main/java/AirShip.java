/**
 * The enemy airship: a cigar hull with three tail fins and a propeller disc, nose along model +X,
 * right along +Z. Every model point lies within D of the centre, the 520 that MainPanel takes as
 * the ship's radius.
 */
public class AirShip
{
	/**
	 * Model vertices: 0 nose, 1 to 165 eleven rings of 15 (ring i, point j at 1 + 15i + j), 166
	 * tail, 167 to 181 three fins of 5, 182 to 201 the disc. moveShip counts every vertex from 167
	 * up as off the hull, and getShipVtxNearHill scans all 202. The twelve reference-plane
	 * vertices follow, as in Craft.
	 */
	private final int								Vs = 202;
	private final int								allVs = Vs + 12;

	//機体の中心座標と姿勢角 (alpha roll about x, beta heading about y, ganma pitch about z)
	public double									CX,	CY,	CZ;
	public double									alpha,	beta,	ganma;

	//中心から機首・機尾までの長さ (the lever of setShipEnergy and the ship's bound)
	public final double								D = 520;

	/**
	 * Ring stations from nose to tail. The long band between rings 4 and 5 carries faces 76 and
	 * 85, where the side boards sit. Point j of a ring lies at 36 + 24j degrees from the top
	 * towards +Z, so slot 1 (face 76) and slot 10 (face 85) mirror each other at 72 degrees
	 * right and left of the top.
	 */
	private final double[]							ringX = {480, 420, 340, 250, 150, -150, -250, -340, -420, -470, -500};
	private final double[]							ringR = { 50,  88, 112, 126, 130,  130,  125,  110,   86,   60,   36};

	//尾翼の輪郭 (axial x, radial h), at the top, the right and the left
	private final double[]							finX = {-280, -400, -450, -495, -490};
	private final double[]							finH = { 115,  200,  230,  150,   40};
	private final double[]							finA = {0, Math.PI/2, -Math.PI/2};

	private final double[]							mdlX = new double[allVs];
	private final double[]							mdlY = new double[allVs];
	private final double[]							mdlZ = new double[allVs];

	public Vertex[]									vertices = new Vertex[allVs];
	/**
	 * 0 to 14 nose fan, 15 to 164 ten bands of 15 quads (band i joins ring i-1 to ring i), 165
	 * to 179 tail fan, 180 to 185 the fins (both sides of each), 186 and 187 both sides of the
	 * propeller disc, which the painter draws unshaded.
	 */
	public Face[]									faces = new Face[188];
	public int[]									col = new int[188];
	public Face										xyFace, yzFace, zxFace;
	public double									explCX, explCY, explCZ;	//爆発の発生点

	public int										lowestVtxNo;	//最も低い頂点の番号
	public Vertex									lowestVtx;		//最も低い頂点

	/**
	 * Collision spheres on the long axis; each radius is the hull radius at its station, and each
	 * sphere stays within D of the centre.
	 */
	private final double[]							mdlElemX = {400, 300, 200, 100, 0, -100, -200, -300, -400};
	public final double[]							elemR = { 94, 118, 128, 130, 130, 130, 127, 116, 92};
	public double[]									elemCX = new double[9], elemCY = new double[9], elemCZ = new double[9];

	/**
	 * Side boards: eight panels in a row on face 76 (right) and face 85 (left), lifted just off
	 * the hull. The left board is the right one mirrored in Z.
	 */
	private final double[]							mdlSbX = new double[18];
	private final double[]							mdlSbY = new double[18];
	private final double[]							mdlSbZ = new double[18];
	private Vertex[]								sbrVertices = new Vertex[18];
	private Vertex[]								sblVertices = new Vertex[18];
	public Face[]									sbrFaces = new Face[8];
	public Face[]									sblFaces = new Face[8];
	public final int[]								sbCol = {0xFFFFFF, 0xDD0000, 0xFFFFFF, 0xDD0000, 0xFFFFFF, 0xDD0000, 0xFFFFFF, 0xDD0000};

	//回転行列 (as Arrow.vtxPos builds it)
	private final double[]							m = new double[9];

	public AirShip()
	{
		mdlX[0] = D;
		mdlX[166] = -D;
		for (int i = 0; i < 11; i++)
		{
			for (int j = 0; j < 15; j++)
			{
				double a = (36 + 24*j)*Math.PI/180;
				mdlX[1 + 15*i + j] = ringX[i];
				mdlY[1 + 15*i + j] = ringR[i]*Math.cos(a);
				mdlZ[1 + 15*i + j] = ringR[i]*Math.sin(a);
			}
		}
		for (int f = 0; f < 3; f++)
		{
			for (int p = 0; p < 5; p++)
			{
				mdlX[167 + 5*f + p] = finX[p];
				mdlY[167 + 5*f + p] = finH[p]*Math.cos(finA[f]);
				mdlZ[167 + 5*f + p] = finH[p]*Math.sin(finA[f]);
			}
		}
		for (int p = 0; p < 20; p++)
		{
			mdlX[182 + p] = -505;
			mdlY[182 + p] = 80*Math.cos(p*Math.PI/10);
			mdlZ[182 + p] = 80*Math.sin(p*Math.PI/10);
		}
		//基準面: the same ±100 planes as Craft's, whose normals point along +z, +x and +y
		double[] refX = {-100, 100, 100, -100, 0, 0, 0, 0, -100, 100, 100, -100};
		double[] refY = {100, 100, -100, -100, -100, -100, 100, 100, 0, 0, 0, 0};
		double[] refZ = {0, 0, 0, 0, -100, 100, 100, -100, -100, -100, 100, 100};
		for (int i = 0; i < 12; i++)
		{
			mdlX[Vs + i] = refX[i];
			mdlY[Vs + i] = refY[i];
			mdlZ[Vs + i] = refZ[i];
		}

		for (int i = 0; i < allVs; i++) vertices[i] = new Vertex();

		// Corners go clockwise seen from outside, so setFaceNormal points the normals outward.
		for (int j = 0; j < 15; j++)
		{
			int n = (j + 1)%15;
			faces[j] = new Face(vertices[0], vertices[1 + n], vertices[1 + j]);
			for (int i = 1; i < 11; i++)
				faces[15*i + j] = new Face(vertices[15*i - 14 + j], vertices[15*i - 14 + n], vertices[15*i + 1 + n], vertices[15*i + 1 + j]);
			faces[165 + j] = new Face(vertices[151 + j], vertices[151 + n], vertices[166]);
		}
		for (int f = 0; f < 3; f++)
		{
			int v = 167 + 5*f;
			faces[180 + 2*f] = new Face(vertices[v], vertices[v + 1], vertices[v + 2], vertices[v + 3], vertices[v + 4]);
			faces[181 + 2*f] = new Face(vertices[v + 4], vertices[v + 3], vertices[v + 2], vertices[v + 1], vertices[v]);
		}
		faces[186] = new Face(vertices[182], vertices[183], vertices[184], vertices[185], vertices[186], vertices[187], vertices[188], vertices[189], vertices[190], vertices[191],
				vertices[192], vertices[193], vertices[194], vertices[195], vertices[196], vertices[197], vertices[198], vertices[199], vertices[200], vertices[201]);
		faces[187] = new Face(vertices[201], vertices[200], vertices[199], vertices[198], vertices[197], vertices[196], vertices[195], vertices[194], vertices[193], vertices[192],
				vertices[191], vertices[190], vertices[189], vertices[188], vertices[187], vertices[186], vertices[185], vertices[184], vertices[183], vertices[182]);

		xyFace = new Face(vertices[Vs], vertices[Vs + 1], vertices[Vs + 2], vertices[Vs + 3]);
		yzFace = new Face(vertices[Vs + 4], vertices[Vs + 5], vertices[Vs + 6], vertices[Vs + 7]);
		zxFace = new Face(vertices[Vs + 8], vertices[Vs + 9], vertices[Vs + 10], vertices[Vs + 11]);

		for (int i = 0; i < 180; i++) col[i] = 0xC8C8D0;
		for (int i = 180; i < 186; i++) col[i] = 0xE04020;
		col[186] = col[187] = 0xDDDDFF;

		// Board points 2k and 2k+1 sit at x = 140 - 35k, 20 either side of the 72-degree line and
		// 129 from the axis, where face 76's plane is 127.
		double c = Math.cos(0.4*Math.PI), s = Math.sin(0.4*Math.PI);
		for (int i = 0; i < 18; i++)
		{
			double w = (i%2 == 0) ? -20 : 20;
			mdlSbX[i] = 140 - 35*(i/2);
			mdlSbY[i] = 129*c - w*s;
			mdlSbZ[i] = 129*s + w*c;
			sbrVertices[i] = new Vertex();
			sblVertices[i] = new Vertex();
		}
		for (int k = 0; k < 8; k++)
		{
			int v = 2*k;
			sbrFaces[k] = new Face(sbrVertices[v], sbrVertices[v + 1], sbrVertices[v + 3], sbrVertices[v + 2]);
			// Mirroring reverses the turn, so the left panels list their corners backwards.
			sblFaces[k] = new Face(sblVertices[v + 2], sblVertices[v + 3], sblVertices[v + 1], sblVertices[v]);
		}

		// MainPanel reads lowestVtx and the faces before the first moveShip.
		vtxPos();
	}

	private void rotation()
	{
		double sa = Math.sin(alpha), ca = Math.cos(alpha), sb = Math.sin(beta), cb = Math.cos(beta), sg = Math.sin(ganma), cg = Math.cos(ganma);
		m[0] = cb*cg;	m[1] = -ca*cb*sg + sa*sb;	m[2] = sa*cb*sg + ca*sb;
		m[3] = sg;		m[4] = ca*cg;				m[5] = -sa*cg;
		m[6] = -sb*cg;	m[7] = ca*sb*sg + sa*cb;	m[8] = -sa*sb*sg + ca*cb;
	}

	private void place(Vertex v, double x, double y, double z)
	{
		v.rx = x*m[0] + y*m[1] + z*m[2] + CX;
		v.ry = x*m[3] + y*m[4] + z*m[5] + CY;
		v.rz = x*m[6] + y*m[7] + z*m[8] + CZ;
	}

	/**
	 * Places every vertex (reference planes included) and the elements from the centre and the
	 * angles, and finds the lowest model vertex.
	 */
	public void										vtxPos()
	{
		rotation();
		for (int i = 0; i < allVs; i++) place(vertices[i], mdlX[i], mdlY[i], mdlZ[i]);
		for (int i = 0; i < 9; i++)
		{
			elemCX[i] = mdlElemX[i]*m[0] + CX;
			elemCY[i] = mdlElemX[i]*m[3] + CY;
			elemCZ[i] = mdlElemX[i]*m[6] + CZ;
		}
		lowestVtx = vertices[0];
		lowestVtxNo = 0;
		for (int i = 1; i < Vs; i++)
		{
			if (vertices[i].ry < lowestVtx.ry){lowestVtx = vertices[i]; lowestVtxNo = i;}
		}
	}

	/**
	 * The world position of model point (x, y, z), in explCX, explCY and explCZ.
	 */
	public void										explPos(double x, double y, double z)
	{
		rotation();
		explCX = x*m[0] + y*m[1] + z*m[2] + CX;
		explCY = x*m[3] + y*m[4] + z*m[5] + CY;
		explCZ = x*m[6] + y*m[7] + z*m[8] + CZ;
	}

	//最も低い頂点の位置から中心座標を求め直す
	public void										CenterPos()
	{
		// Keeps lowestVtx where vtxPos left it while the angles change, so the ship turns about
		// its ground contact.
		rotation();
		int i = lowestVtxNo;
		CX = lowestVtx.rx - (mdlX[i]*m[0] + mdlY[i]*m[1] + mdlZ[i]*m[2]);
		CY = lowestVtx.ry - (mdlX[i]*m[3] + mdlY[i]*m[4] + mdlZ[i]*m[5]);
		CZ = lowestVtx.rz - (mdlX[i]*m[6] + mdlY[i]*m[7] + mdlZ[i]*m[8]);
	}

	public void										sbrVtxPos()
	{
		rotation();
		for (int i = 0; i < 18; i++) place(sbrVertices[i], mdlSbX[i], mdlSbY[i], mdlSbZ[i]);
	}

	public void										sblVtxPos()
	{
		rotation();
		for (int i = 0; i < 18; i++) place(sblVertices[i], mdlSbX[i], mdlSbY[i], -mdlSbZ[i]);
	}
}
