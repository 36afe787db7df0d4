//-----------------------------------------------------------------------------

public class Hill{
	
	private final double pi = Math.PI;
	
	private double[] mdlX, mdlY, mdlZ;
	
	/**
	 * Vs is one apex plus steps rings of divs points, and Fs is a fan of divs triangles plus
	 * 2*divs triangles for each later band; steps 3 and divs 8 give 25 vertices and 40 faces.
	 */
	public int Vs;
	public int Fs;
	
	public int motherR, footR;
	
	Vertex[] vertices;
	Face[] faces;
	
	double CX, CY, CZ;
	
	double faceCenter[][];
	int col[];
	
	/**
	 * Builds a spherical cap of radius mR, running from the apex down to angle mAngle from the +y
	 * axis, and shifts it by CY so the bottom ring sits at y 0. mR 100 and mAngle π/3 give footR
	 * (int)86.6 = 86, CY -50 and an apex at y 50.
	 */
	public Hill(int mR, double mAngle, int steps, int divs, int cx, int cz){
		
		Vs = divs*steps+1;

		Fs = divs*(steps-1)*2 + divs;
		
		motherR = mR;
		footR = (int)(mR*Math.sin(mAngle));

		CX = cx;
		CY = -mR*Math.cos(mAngle);
		CZ = cz;
		
		mdlX = new double[Vs];
		mdlY = new double[Vs];
		mdlZ = new double[Vs];

		mdlX[0] = 0.0;
		mdlY[0] = mR;
		mdlZ[0] = 0.0;
		
		double[] R = new double[steps];

		for(int i = 0; i < steps; i++){
			
			// The first ring sits one step below the apex and the last one at exactly mAngle.
			final double lat = (i+1)*mAngle/steps;
			
			R[i] = mR*Math.sin(lat);
			
			for(int j = 0; j < divs; j++){
				// The +1 skips index 0, which holds the apex.
				mdlX[i*divs +j +1] = R[i]*Math.cos(j*2*pi/divs);
				mdlY[i*divs +j +1] = mR*Math.cos(lat);
				mdlZ[i*divs +j +1] = R[i]*Math.sin(j*2*pi/divs);
			}
		}
		
		col = new int[Fs];

		for(int i = 0; i < Fs; i++) col[i] = 0x99cc22;
		
		vertices = new Vertex[Vs]; 
		for(int i = 0; i < Vs; i++) vertices[i] = new Vertex();
		
		faces = new Face[Fs];
		
		for(int i = 0; i < divs-1; i++)
			faces[i] = new Face(vertices[0], vertices[i+1], vertices[i+2]);
		
		// Closes the fan by joining the last point of ring 0, index divs, back to index 1.
		faces[divs-1] = new Face(vertices[0], vertices[divs], vertices[1]);

		for(int i = 1; i < steps; i++){
			
			for(int j = 0; j < (divs-1); j++){
				
				// Band i joins ring i-1 to ring i and fills slots divs*(2i-1) to divs*(2i+1)-1;
				// for i 1 that starts at divs, right after the fan, and the last band ends at
				// Fs-1.
				faces[divs*(2*i-1) + j*2] = 
				new Face(vertices[(i-1)*divs+1+j], vertices[i*divs+1+j], vertices[i*divs+2+j]);
				
				faces[divs*(2*i-1) + j*2 +1] = 
				new Face(vertices[(i-1)*divs+1+j], vertices[i*divs+2+j], vertices[(i-1)*divs+2+j]);

			}

			// These two triangles close the seam: index i*divs is the last point of ring i-1 and
			// (i+1)*divs is the last point of ring i.
			faces[divs*(2*i+1)-2 ] = 
			new Face(vertices[i*divs], vertices[(i+1)*divs], vertices[i*divs+1]);
			
			faces[divs*(2*i+1)-1 ] = 
			new Face(vertices[i*divs], vertices[i*divs+1], vertices[(i-1)*divs+1]);

		}
		
		// Positions must be set before the normals and centers below read them.
		hlVtxPos();
		
		faceCenter = new double[Fs][];
		
		for(int i = 0; i < Fs; i++){
			faces[i].setFaceNormal();
			faceCenter[i] = faces[i].getFaceCenter();
		}

	}

	private void hlVtxPos(){
		
		for(int i = 0; i < Vs; i++){
			vertices[i].rx = mdlX[i] +CX;
			vertices[i].ry = mdlY[i] +CY;
			vertices[i].rz = mdlZ[i] +CZ;
		}
		
	}
	
	//-------------------------------------------------------------------------

	double distanceHP(double a, double b, double c, double[] sc, double x, double y, double z){
		
		double d = -(a*sc[0] + b*sc[1] + c*sc[2]);
		
		return abs(a*x + b*y + c*z + d)/distancePP(a, b, c);

	}
	
	double distanceHP(double a, double b, double c, double[] sc, double[] bc){
		
		double d = -(a*sc[0] + b*sc[1] + c*sc[2]);
		
		return abs(a*bc[0] + b*bc[1] + c*bc[2] + d)/distancePP(a, b, c);

	}
	
	/**
	 * t places the foot of the perpendicular on the line lp + t*lv; lv (1,0,0), lp at the origin
	 * and point (4,3,0) give t 4, foot (4,0,0) and distance 3.
	 */
	double distanceLP(double[] lv, double[] lp, int x, int y, int z){
		
		double t = (lv[0]*(x-lp[0]) + lv[1]*(y-lp[1]) + lv[2]*(z-lp[2]))/(lv[0]*lv[0]+lv[1]*lv[1]+lv[2]*lv[2]);
		
		double ix = t*lv[0] + lp[0];
		double iy = t*lv[1] + lp[1];
		double iz = t*lv[2] + lp[2];
		
		return distancePP(x - ix, y - iy, z - iz);
	}

	double distanceLP(double[] lv, double[] lp, double x, double y, double z){
		
		double t = (lv[0]*(x-lp[0]) + lv[1]*(y-lp[1]) + lv[2]*(z-lp[2]))/(lv[0]*lv[0]+lv[1]*lv[1]+lv[2]*lv[2]);
		
		double ix = t*lv[0] + lp[0];
		double iy = t*lv[1] + lp[1];
		double iz = t*lv[2] + lp[2];
		
		return distancePP(x - ix, y - iy, z - iz);

	}
	
	double distanceLP(double[] lv, double x0, double y0, double z0, double x, double y, double z){
		
		double t = (lv[0]*(x-x0) + lv[1]*(y-y0) + lv[2]*(z-z0))/(lv[0]*lv[0]+lv[1]*lv[1]+lv[2]*lv[2]);
		
		double ix = t*lv[0] + x0;
		double iy = t*lv[1] + y0;
		double iz = t*lv[2] + z0;
		
		return distancePP(x - ix, y - iy, z - iz);
	}
	
	/**
	 * The products are int arithmetic, so a component beyond 46340 in magnitude overflows before
	 * the square root.
	 */
	double distancePP(int x, int y, int z){
		return Math.sqrt(x*x + y*y + z*z);
	}
	
	double distancePP(double x, double y, double z){
		return Math.sqrt(x*x + y*y + z*z);
	}

	double distancePP(double[] p1, double[] p2){
		return Math.sqrt(
			(p1[0]-p2[0])*(p1[0]-p2[0]) + 
			(p1[1]-p2[1])*(p1[1]-p2[1]) + 
			(p1[2]-p2[2])*(p1[2]-p2[2])
		);
	}

	double distancePP(int[] p1, int[] p2){
		return Math.sqrt(
			(p1[0]-p2[0])*(p1[0]-p2[0]) + 
			(p1[1]-p2[1])*(p1[1]-p2[1]) + 
			(p1[2]-p2[2])*(p1[2]-p2[2])
		);
	}

	//-------------------------------------------------------------------------

	private double corrAngle180(double angle)
	{
		// Shifts by a single turn only, so 3.5π becomes 1.5π, which is still above π.
		if(angle > pi) return angle - 2.0*pi;

		else if(angle < -pi) return angle + 2.0*pi;

		return angle;
	}

	private double corrAngle360(double angle)
	{
		if(angle > 2.0*pi) return angle - 2.0*pi;

		else if(angle < 0.0) return angle + 2.0*pi;

		return angle;
	}


	/**
	 * acos yields 0 to π; a positive z mirrors that to 2π minus the angle, so x 0, d 1 and z 1
	 * give 3π/2.
	 */
	private double aCos(double x, double d, double z)
	{	
		double angle = Math.acos(x/d);

		if(z > 0.0)
			return (2.0*pi) - angle;
		else
			return angle;

	}

	private final static int abs(int i){
		return i > 0? i: -i;
	}

	private final static double abs(double d){
		return d > 0? d: -d;
	}

}
