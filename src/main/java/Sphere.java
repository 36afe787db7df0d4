/**
 * Builds a sphere mesh of radius mR centred on the origin, with a pole vertex at top and bottom
 * and steps-1 rings of divs vertices between them, then joins them into triangles. The constructor
 * fills only model coordinates and faces; vtxPos must be called after CX, CY, CZ are set to place
 * the shared Vertex objects in the world.
 */
public class Sphere {
	private final double pi = Math.PI;
	
	private double[] mdlX, mdlY, mdlZ;
	public int Vs, Fs, motherR;
	public Vertex[] vertices;
	public Face[] faces;
	public double CX, CY, CZ;
	public int col;
	
	public Sphere(int mR, int steps, int divs, int col) {
		// Two poles plus the rings; for steps 4 and divs 6 this gives 20 vertices, and 12 cap plus
		// 24 band triangles make 36 faces.
		Vs = (steps - 1) * divs + 2;
		Fs = 2 * divs + 2 * divs * (steps - 2);
		motherR = mR;
		this.col = col;
		
		mdlX = new double[Vs];
		mdlY = new double[Vs];
		mdlZ = new double[Vs];
		
		mdlX[0] = 0.0;
		mdlY[0] = mR;
		mdlZ[0] = 0.0;
		
		double angleA = pi / steps;
		double angleB = 2 * pi / divs;
		double polar;
		double azimuth;
		double radius;
		
		for (int i=1; i<steps; i++) {
			polar = i * angleA;
			radius = mR * Math.sin(polar);
			
			for (int j=0; j<divs; j++) {
				azimuth = j * angleB;
				// Ring i occupies indices (i-1)*divs+1 to i*divs, after the top pole at index 0.
				mdlX[(i - 1) * divs + j + 1] = -radius * Math.cos(azimuth);
				mdlY[(i - 1) * divs + j + 1] = mR * Math.cos(polar);
				mdlZ[(i - 1) * divs + j + 1] = -radius * Math.sin(azimuth);
			}
		}
		
		mdlX[Vs - 1] = 0.0;
		mdlY[Vs - 1] = -mR;
		mdlZ[Vs - 1] = 0.0;
		
		vertices = new Vertex[Vs];
		for (int i=0; i<Vs; i++) {
			vertices[i] = new Vertex();
		}
		
		faces = new Face[Fs];
		for (int i=0; i<divs-1; i++) {
			faces[i] = new Face(vertices[0], vertices[i+1],
									vertices[i+2]);
		}
		// Closes the top fan by joining the last vertex of the first ring back to its first
		// vertex.
		faces[divs-1] = new Face(vertices[0], vertices[divs],
									vertices[1]);		
		for (int i=1; i<steps-1; i++) {	// faces [divs*(1+2*(i-1)) ~ divs*(1+2*i)-1]
			for (int j=0; j<divs-1; j++) {
				faces[divs*(1+2*(i-1))+j*2] = 
									new Face(vertices[(i-1)*divs+1+j],
									vertices[i*divs+1+j],
									vertices[(i-1)*divs+2+j]);
				faces[divs*(1+2*(i-1))+j*2+1] = 
									new Face(vertices[(i-1)*divs+2+j],
									vertices[i*divs+1+j],
									vertices[i*divs+2+j]);
			}
			// These two triangles wrap each band from the end of its rings back to their first
			// vertices.
			faces[divs*(1+2*i)-2] = new Face(vertices[i*divs],
										vertices[(i+1)*divs],
										vertices[i*divs+1]);
			faces[divs*(1+2*i)-1] = new Face(vertices[i*divs],
										vertices[i*divs+1],
										vertices[(i-1)*divs+1]);
		}
		for (int i=0; i<divs-1; i++) {
			faces[(1+2*(steps-2))*divs+i] = new Face(
											vertices[(steps-1)*divs+1],
											vertices[(steps-2)*divs+2+i],
											vertices[(steps-2)*divs+1+i]);
		}
		faces[Fs-1] = new Face(vertices[(steps-1)*divs+1],
								vertices[(steps-2)*divs+1],
								vertices[(steps-1)*divs]);
	}
	
	public void vtxPos() {
		for (int i=0; i<Vs; i++) {
			vertices[i].rx = mdlX[i] + CX;
			vertices[i].ry = mdlY[i] + CY;
			vertices[i].rz = mdlZ[i] + CZ;
		}
	}
}
