//-----------------------------------------------------------------------------

public class Finish{
	
	/**
	 * Vs matches the length of the three model arrays and Fs the number of faces the constructor
	 * fills, so changing either needs matching data and face definitions.
	 */
	public final int Vs = 60;
	public final int Fs = 12;
	
	/**
	 * Offsets and angles read by vtxPos; the constructor leaves them at 0, so its own placement
	 * applies no rotation and no offset.
	 */
	public double CX, CY, CZ;
	public double alpha, beta, ganma;
	
	/**
	 * Rows are replaced by getFaceCenter results in the constructor and are not recomputed when
	 * vtxPos runs again.
	 */
	public final double[][] faceCenter = new double[Fs][3];
	public final int[] col = new int[Fs];
	
	/**
	 * Every vertex starts at x = -2, so all outlines lie in one plane before rotation; entries
	 * 0-9, 10-13, 14-23, 24-27, 28-47 and 48-59 belong to the six outlines in that order.
	 */
	private final int[] mdlX = 
	{
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2
	};
	
	private final int[] mdlY = 
	{
		 8,  8,  4,  4,  2,  2, -2, -2, -8, -8, 
		 8,  8, -8, -8,  8,  8, -2,  8,  8, -8,
		-8,  2, -8, -8,  8,  8, -8, -8,  2,  4, 
		 4,  3,  2, -1, -5, -8, -8, -7, -5, -2, 
		-4, -4, -2,  1,  5,  8,  8,  7,  8,  8, 
		 2,  2,  8,  8, -8, -8, -2, -2, -8, -8
	};
	

	private final int[] mdlZ = 
	{
		-32, -20, -20, -28, -28, -20, -20, -28, -28, -32, 
		-16, -12, -12, -16,  -8,  -4,   0,   0,   4,   4, 
		  0,  -4,  -4,  -8,   8,  12,  12,   8,  27,  24, 
		 22,  20,  20,  28,  28,  24,  20,  16,  17,  20, 
		 22,  24,  24,  16,  16,  20,  24,  28,  32,  36, 
		 36,  40,  40,  44,  44,  40,  40,  36,  36,  32
	};
	

	private final Vertex[] vertices = new Vertex[Vs];
	public final Face[] faces = new Face[Fs];
	
	public Finish(double scale){

		for(int i = 0; i < Vs; i++) vertices[i] = new Vertex();
		
		for(int i = 0; i < Fs; i++) col[i] = 0xff8844;

		// every outline is added twice with opposite winding, so it shows from both sides
		faces[0] = new Face(
			vertices[ 0], vertices[ 1], 
			vertices[ 2], vertices[ 3], 
			vertices[ 4], vertices[ 5], 
			vertices[ 6], vertices[ 7], 
			vertices[ 8], vertices[ 9]
		);

		faces[1] = new Face(
		    vertices[ 9], vertices[ 8], 
			vertices[ 7], vertices[ 6], 
			vertices[ 5], vertices[ 4], 
			vertices[ 3], vertices[ 2], 
			vertices[ 1], vertices[ 0]
		);
		
		faces[2] = new Face(
		    vertices[10], vertices[11], 
			vertices[12], vertices[13]
		);
		
		faces[3] = new Face(
		    vertices[13], vertices[12], 
			vertices[11], vertices[10]
		);

		faces[4] = new Face(
			vertices[14], vertices[15], 
			vertices[16], vertices[17], 
			vertices[18], vertices[19], 
			vertices[20], vertices[21], 
			vertices[22], vertices[23]
		);

		faces[5] = new Face(
		    vertices[23], vertices[22], 
			vertices[21], vertices[20], 
			vertices[19], vertices[18], 
			vertices[17], vertices[16], 
			vertices[15], vertices[14]
		);
		
		faces[6] = new Face(
		    vertices[24], vertices[25], 
			vertices[26], vertices[27]
		);

		faces[7] = new Face(
		    vertices[27], vertices[26], 
			vertices[25], vertices[24]
		);

		faces[8] = new Face(
			vertices[28], vertices[29], 
			vertices[30], vertices[31], 
			vertices[32], vertices[33], 
			vertices[34], vertices[35], 
			vertices[36], vertices[37], 
			vertices[38], vertices[39], 
			vertices[40], vertices[41], 
			vertices[42], vertices[43], 
			vertices[44], vertices[45], 
			vertices[46], vertices[47]
		);

		faces[9] = new Face(
		    vertices[47], vertices[46], 
			vertices[45], vertices[44], 
			vertices[43], vertices[42], 
			vertices[41], vertices[40], 
			vertices[39], vertices[38], 
			vertices[37], vertices[36], 
			vertices[35], vertices[34], 
			vertices[33], vertices[32], 
			vertices[31], vertices[30], 
			vertices[29], vertices[28]
		);

		faces[10] = new Face(
			vertices[48], vertices[49], 
			vertices[50], vertices[51], 
			vertices[52], vertices[53], 
			vertices[54], vertices[55], 
			vertices[56], vertices[57], 
			vertices[58], vertices[59]
		);

		faces[11] = new Face(
		    vertices[59], vertices[58], 
			vertices[57], vertices[56], 
			vertices[55], vertices[54], 
			vertices[53], vertices[52], 
			vertices[51], vertices[50], 
			vertices[49], vertices[48]
		);

		// The compound assignment multiplies an int by a double and truncates back to int, so with
		// scale 1.5 the values -2, 3 and -5 become -3, 4 and -7. Because the arrays are fields,
		// the scaling happens once per object, and it must come before vtxPos.
		for(int i = 0; i < Vs; i++){
			mdlX[i] *= scale;
			mdlY[i] *= scale;
			mdlZ[i] *= scale;
		}

		// Positions must exist before the loop below, because the normals and centers read each
		// vertex's rx, ry and rz.
		vtxPos();
		
		for(int i = 0; i < Fs; i++){
		    faces[i].setFaceNormal();
		    faceCenter[i] = faces[i].getFaceCenter();
		}
		
	}

	/**
	 * Rewrites every vertex position from the model data through one combined rotation by alpha,
	 * beta and ganma plus the CX, CY, CZ offset. With all angles 0 the sines are 0 and the cosines
	 * 1, so each vertex is just its model point shifted by the offset. Normals and faceCenter are
	 * not updated here.
	 */
	public void vtxPos(){

		final double sa = Math.sin(alpha);
		final double ca = Math.cos(alpha);
		final double sb = Math.sin(beta);
		final double cb = Math.cos(beta);
		final double sg = Math.sin(ganma);
		final double cg = Math.cos(ganma);

		for (int i = 0; i < Vs; i++){
			vertices[i].rx = mdlX[i]*cb*cg + mdlY[i]*(-ca*cb*sg + sa*sb) + mdlZ[i]*(sa*cb*sg + ca*sb) + CX;
			vertices[i].ry = mdlX[i]*sg    + mdlY[i]*(ca*cg)             + mdlZ[i]*(-sa*cg)          + CY;
			vertices[i].rz = mdlX[i]*(-sb*cg) + mdlY[i]*(ca*sb*sg + sa*cb) + mdlZ[i]*(-sa*sb*sg + ca*cb) + CZ;
		}
		
	}

}
