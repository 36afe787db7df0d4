//-----------------------------------------------------------------------------

class Face{
	
	/**
	 * Holds vertex references in winding order. Every vertex-taking constructor stores the passed
	 * objects themselves, so a face sees position changes made later through shared Vertex
	 * objects. Finish and Hill depend on this: they build their faces first and place the vertices
	 * afterwards.
	 */
	public Vertex[] v;
	/**
	 * Unit normal written only by setFaceNormal; it stays 0,0,0 until that is called and is not
	 * refreshed when the vertices move.
	 */
	public double nx, ny, nz;
	/**
	 * Each constructor sets this equal to v.length, and getFaceCenter and setFaceNormal loop and
	 * index by it instead of by the array length.
	 */
	public int vn;

	/**
	 * Builds a face of vn unshared vertices, each created with new Vertex(); a negative vn makes
	 * the array allocation throw NegativeArraySizeException.
	 */
	public Face(int vn){
		
		this.vn = vn;
		
		v = new Vertex[this.vn];

		for(int i = 0; i < this.vn; i++) v[i] = new Vertex();
	}

	/**
	 * Triangle form; the fixed-arity overloads below repeat the same pattern for larger outlines,
	 * setting vn to the argument count and storing the references in parameter order, with no null
	 * checks.
	 */
	public Face(Vertex vertex0, Vertex vertex1, Vertex vertex2){

		vn = 3; 
		v = new Vertex[vn];

		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
	}


	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3){
		
		vn = 4; 
		v = new Vertex[vn];

		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
	}


	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4){

		vn = 5; 
		v = new Vertex[vn];

		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
	}


	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5){

		vn = 6; 
		v = new Vertex[vn];

		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6){

		vn = 7; 
		v = new Vertex[vn];

		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7){

		vn = 8; 
		v = new Vertex[vn];

		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8){

		vn = 9; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9){

		vn = 10; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
	}


	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10){

		vn = 11; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10, Vertex vertex11){

		vn = 12; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
		v[11] = vertex11;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10, Vertex vertex11, 
		Vertex vertex12, Vertex vertex13){

		vn = 14; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
		v[11] = vertex11;
		v[12] = vertex12;
		v[13] = vertex13;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10, Vertex vertex11, 
		Vertex vertex12, Vertex vertex13, 
		Vertex vertex14){

		vn = 15; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
		v[11] = vertex11;
		v[12] = vertex12;
		v[13] = vertex13;
		v[14] = vertex14;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10, Vertex vertex11, 
		Vertex vertex12, Vertex vertex13, 
		Vertex vertex14, Vertex vertex15){

		vn = 16; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
		v[11] = vertex11;
		v[12] = vertex12;
		v[13] = vertex13;
		v[14] = vertex14;
		v[15] = vertex15;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10, Vertex vertex11, 
		Vertex vertex12, Vertex vertex13, 
		Vertex vertex14, Vertex vertex15, 
		Vertex vertex16, Vertex vertex17){

		vn = 18; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
		v[11] = vertex11;
		v[12] = vertex12;
		v[13] = vertex13;
		v[14] = vertex14;
		v[15] = vertex15;
		v[16] = vertex16;
		v[17] = vertex17;
	}

	public Face(
		Vertex vertex0, Vertex vertex1, 
		Vertex vertex2, Vertex vertex3, 
		Vertex vertex4, Vertex vertex5, 
		Vertex vertex6, Vertex vertex7, 
		Vertex vertex8, Vertex vertex9, 
		Vertex vertex10, Vertex vertex11, 
		Vertex vertex12, Vertex vertex13, 
		Vertex vertex14, Vertex vertex15, 
		Vertex vertex16, Vertex vertex17, 
		Vertex vertex18, Vertex vertex19){

		vn = 20; 
		v = new Vertex[vn];
		
		v[0] = vertex0;
		v[1] = vertex1;
		v[2] = vertex2;
		v[3] = vertex3; 
		v[4] = vertex4;
		v[5] = vertex5;
		v[6] = vertex6; 
		v[7] = vertex7; 
		v[8] = vertex8;
		v[9] = vertex9;
		v[10] = vertex10;
		v[11] = vertex11;
		v[12] = vertex12;
		v[13] = vertex13;
		v[14] = vertex14;
		v[15] = vertex15;
		v[16] = vertex16;
		v[17] = vertex17;
		v[18] = vertex18;
		v[19] = vertex19;
	}
	
	/**
	 * Returns a new array holding the arithmetic mean of the vertex positions, dividing each term
	 * by vn before adding; x values 0, 3 and 6 give terms 0, 1 and 2 and a center x of 3. With vn
	 * 0 the loop does not run and the result is 0,0,0.
	 */
	double[] getFaceCenter(){
		
		double[] center = {0.0, 0.0, 0.0};
		
		for(int i = 0; i < vn; i++){
			center[0] += v[i].rx / vn;
			center[1] += v[i].ry / vn;
			center[2] += v[i].rz / vn;
		}
		
		return center;
	}
	
	/**
	 * Derives the normal from only three points, v[0], v[1] and v[last], so it assumes a planar
	 * outline; the result is (v[last]-v[0]) crossed with (v[1]-v[0]), and reversing the winding
	 * flips its sign, which is why Finish lists each outline in both orders.
	 */
	public void setFaceNormal(){
		
		// For a triangle last is 2, so the second edge runs to v[2]; with vn below 2 the read of
		// v[1] is out of range and throws.
		final int last = vn-1;
		
		final double v1x = v[1].rx - v[0].rx;
		final double v1y = v[1].ry - v[0].ry;
		final double v1z = v[1].rz - v[0].rz;
		
		final double v2x = v[last].rx - v[0].rx;
		final double v2y = v[last].ry - v[0].ry;
		final double v2z = v[last].rz - v[0].rz;
		
		// Example: v[0]=(0,0,0), v[1]=(1,0,0) and v[last]=(0,1,0) give edges (1,0,0) and (0,1,0),
		// and these three lines yield n=(0,0,-1).
		nx = v1z*v2y - v1y*v2z;
		ny = v1x*v2z - v1z*v2x;
		nz = v1y*v2x - v1x*v2y;
		
		// If the three points coincide or lie on one line, norm is 0 and the divisions below leave
		// NaN components.
		double norm = Math.sqrt(nx*nx + ny*ny + nz*nz);
		
		nx /= norm;
		ny /= norm;
		nz /= norm;

	}


}
