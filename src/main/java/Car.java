/**
 * A car on the ground: model x forward, y up, z to the right, origin 9 above the ground (the CY
 * initStage gives). The body is 150 long, 60 wide and 48 high; wheels have radius 12.
 */
public class Car {
	/**
	 * Farthest vertex from the centre: the top corners of the front and rear, (±75, 24, ±30) ≈ 84.3.
	 */
	public static final int maxR = 85;
	/**
	 * Collision elements: 0..11 along the lower body, 12..17 in the cabin.
	 */
	public static final int[] carElemR = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 12, 12, 12, 12, 12, 12};
	//Model Coordinate: left half (z < 0) at 0..HL-1, its mirror image at HL..2HL-1
	private static final int HL = 54;
	private final double[] mdlX = new double[2*HL];
	private final double[] mdlY = new double[2*HL];
	private final double[] mdlZ = new double[2*HL];
	private final double[] mdlElemX = new double[18];
	private final double[] mdlElemY = new double[18];
	private final double[] mdlElemZ = new double[18];
	private final double[] mdlWheelX = new double[24];
	private final double[] mdlWheelY = new double[24];
	private final double[] mdlWheelZ = new double[24];
	// Hubs: 0 front left, 1 front right, 2 rear left, 3 rear right
	private final double[] mdlHubX = {46, 46, -46, -46};
	private final double[] mdlHubZ = {-25, 25, -25, 25};
	private final double mdlHubY = 3;
	// Side profile of the proxy, counter-clockwise in (x, y); it reaches down to the wheels' bottom.
	private final double[] mdlProxyX = {-75, -58, 58, 75, 75, 20, 2, -28, -40, -75};
	private final double[] mdlProxyY = {3, -9, -9, 3, 24, 24, 39, 39, 24, 24};
	//Plane Coordinate
	private final Vertex[] vertices = new Vertex[2*HL];
	private final Vertex[][] wheelVertices = new Vertex[4][24];
	private final Vertex[] proxyVertices = new Vertex[20];
	/**
	 * Colour slots of initCars: 0 roof, 1..4 windscreen, rear and side windows, 5..20 body (5, 6
	 * sides, 7..10 pillars, 11, 12 front and rear panels, 13..15 hood with the light stripe 14,
	 * 16 front bumper, 17, 18 shoulders beside the cabin, 19 rear bumper, 20 trunk), 21..25
	 * underside, 26..57 wheel wells, 58, 59 tail lamps, 60, 61 headlights.
	 */
	public Face[] faces = new Face[62];
	/**
	 * Per wheel: 0 and 1 the discs, 2..13 the tread.
	 */
	public Face[][] wheelFaces = new Face[4][14];
	public Face[] proxyFaces = new Face[12];
	public double lowestCarProxyVtxY;
	public double[] carElemCX = new double[18], carElemCY = new double[18], carElemCZ = new double[18];
	public double CX, CY, CZ;
	/**
	 * vtxPos, carProxyVtxPos and wheelVtxPos read the heading from carVecX and carVecZ, and the
	 * tilt from the cached cosines and sines, as Craft.vtxPos does; carBeta and the alpha and ganma
	 * angles themselves are kept for MainPanel.
	 */
	public double carAlpha, carAlphaBase, carAlphaSum, carCosAlpha, carSinAlpha;
	public double carGanma, carGanmaBase, carGanmaSum, carCosGanma, carSinGanma;
	public double carBeta, carVecX, carVecZ;
	/**
	 * The wheels roll forward by wheelAngle; wheelBeta is each wheel's heading, like carBeta.
	 */
	public double wheelAngle;
	public double[] wheelBeta = new double[4];
	// Work: the last point turned by turn()
	private double px, py, pz;

	public Car() {
		final double[][] left = {
			{-75, 3, -30}, {75, 3, -30}, {75, 24, -30}, {-75, 24, -30},	// 0..3 left side corners
			{75, 14, -30}, {75, 14, -18}, {75, 24, -18},				// 4..6 around the headlight
			{-75, 14, -30}, {-75, 14, -18}, {-75, 24, -18},				// 7..9 around the tail lamp
			{75, 24, -6}, {20, 24, -6}, {20, 24, -30},					// 10..12 stripe, hood rear
			{20, 24, -26}, {-40, 24, -26}, {-40, 24, -30},				// 13..15 cabin foot, trunk
			{12, 24, -26}, {-32, 24, -26},								// 16, 17 pillar feet
			{2, 39, -23}, {-3, 39, -23}, {-23, 39, -23}, {-28, 39, -23}	// 18..21 roof edge
		};
		for(int i = 0; i < 22; i++) {
			mdlX[i] = left[i][0];
			mdlY[i] = left[i][1];
			mdlZ[i] = left[i][2];
		}
		// Wheel arches, radius 16 about the hub: 22 + 16j + k on the side, 8 more on the inner wall;
		// k runs from the rear end over the top to the front end.
		for(int j = 0; j < 2; j++) {
			for(int k = 0; k < 8; k++) {
				int o = 22 + 16*j + k;
				mdlX[o] = mdlX[o+8] = (j == 0 ? -46 : 46) - 16*Math.cos(Math.PI*k/7);
				mdlY[o] = mdlY[o+8] = 3 + 16*Math.sin(Math.PI*k/7);
				mdlZ[o] = -30;
				mdlZ[o+8] = -18;
			}
		}
		for(int i = 0; i < HL; i++) {
			mdlX[i+HL] = mdlX[i];
			mdlY[i+HL] = mdlY[i];
			mdlZ[i+HL] = -mdlZ[i];
		}
		for(int i = 0; i < 2*HL; i++)
			vertices[i] = new Vertex();

		// Seen from outside every face runs clockwise, so setFaceNormal points outward; each right
		// face is its left twin mirrored (+HL) and reversed.
		Vertex[] v = vertices;
		final int R = HL;
		faces[0] = new Face(v[18], v[R+18], v[R+21], v[21]);
		faces[1] = new Face(v[13], v[R+13], v[R+18], v[18]);
		faces[2] = new Face(v[14], v[21], v[R+21], v[R+14]);
		faces[3] = new Face(v[16], v[19], v[20], v[17]);
		faces[4] = new Face(v[R+17], v[R+20], v[R+19], v[R+16]);
		faces[5] = new Face(v[3], v[0], v[22], v[23], v[24], v[25], v[26], v[27], v[28], v[29],
				v[38], v[39], v[40], v[41], v[42], v[43], v[44], v[45], v[1], v[2]);
		faces[6] = new Face(v[R+2], v[R+1], v[R+45], v[R+44], v[R+43], v[R+42], v[R+41], v[R+40], v[R+39], v[R+38],
				v[R+29], v[R+28], v[R+27], v[R+26], v[R+25], v[R+24], v[R+23], v[R+22], v[R+0], v[R+3]);
		faces[7] = new Face(v[16], v[13], v[18], v[19]);
		faces[8] = new Face(v[R+19], v[R+18], v[R+13], v[R+16]);
		faces[9] = new Face(v[14], v[17], v[20], v[21]);
		faces[10] = new Face(v[R+21], v[R+20], v[R+17], v[R+14]);
		faces[11] = new Face(v[6], v[5], v[R+5], v[R+6]);
		faces[12] = new Face(v[8], v[9], v[R+9], v[R+8]);
		faces[13] = new Face(v[10], v[11], v[12], v[2]);
		faces[14] = new Face(v[10], v[R+10], v[R+11], v[11]);
		faces[15] = new Face(v[R+2], v[R+12], v[R+11], v[R+10]);
		faces[16] = new Face(v[4], v[1], v[R+1], v[R+4]);
		faces[17] = new Face(v[12], v[13], v[14], v[15]);
		faces[18] = new Face(v[R+15], v[R+14], v[R+13], v[R+12]);
		faces[19] = new Face(v[0], v[7], v[R+7], v[R+0]);
		faces[20] = new Face(v[3], v[15], v[R+15], v[R+3]);
		// Underside: rear overhang, between the rear wells, between the axles, between the front
		// wells, front overhang.
		faces[21] = new Face(v[R+22], v[22], v[0], v[R+0]);
		faces[22] = new Face(v[R+37], v[37], v[30], v[R+30]);
		faces[23] = new Face(v[R+38], v[38], v[29], v[R+29]);
		faces[24] = new Face(v[R+53], v[53], v[46], v[R+46]);
		faces[25] = new Face(v[R+1], v[1], v[45], v[R+45]);
		// Wells: seven arch panels and the inner wall each, facing into the well.
		int f = 26;
		for(int j = 0; j < 2; j++) {
			int o = 22 + 16*j, n = o + 8;
			for(int k = 0; k < 7; k++) {
				faces[f++] = new Face(v[o+k], v[n+k], v[n+k+1], v[o+k+1]);
				faces[f++] = new Face(v[R+o+k+1], v[R+n+k+1], v[R+n+k], v[R+o+k]);
			}
			faces[f++] = new Face(v[n+7], v[n+6], v[n+5], v[n+4], v[n+3], v[n+2], v[n+1], v[n]);
			faces[f++] = new Face(v[R+n], v[R+n+1], v[R+n+2], v[R+n+3], v[R+n+4], v[R+n+5], v[R+n+6], v[R+n+7]);
		}
		faces[58] = new Face(v[7], v[3], v[9], v[8]);
		faces[59] = new Face(v[R+8], v[R+9], v[R+3], v[R+7]);
		faces[60] = new Face(v[2], v[4], v[5], v[6]);
		faces[61] = new Face(v[R+6], v[R+5], v[R+4], v[R+2]);

		// Wheel: a 12-sided prism about the hub, 9 wide; 0..11 the left rim, 12..23 the right.
		for(int k = 0; k < 12; k++) {
			mdlWheelX[k] = mdlWheelX[k+12] = 12*Math.cos(Math.PI*k/6);
			mdlWheelY[k] = mdlWheelY[k+12] = 12*Math.sin(Math.PI*k/6);
			mdlWheelZ[k] = -4.5;
			mdlWheelZ[k+12] = 4.5;
		}
		for(int w = 0; w < 4; w++) {
			Vertex[] a = wheelVertices[w];
			for(int k = 0; k < 24; k++)
				a[k] = new Vertex();
			wheelFaces[w][0] = new Face(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11]);
			wheelFaces[w][1] = new Face(a[12], a[23], a[22], a[21], a[20], a[19], a[18], a[17], a[16], a[15], a[14], a[13]);
			for(int k = 0; k < 12; k++)
				wheelFaces[w][2+k] = new Face(a[k], a[12+k], a[12+(k+1)%12], a[(k+1)%12]);
		}

		// Proxy: the side profile as a prism 60 wide; 0 left, 1 right, 2..11 the band.
		Vertex[] p = proxyVertices;
		for(int i = 0; i < 20; i++)
			p[i] = new Vertex();
		proxyFaces[0] = new Face(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]);
		proxyFaces[1] = new Face(p[10], p[19], p[18], p[17], p[16], p[15], p[14], p[13], p[12], p[11]);
		for(int k = 0; k < 10; k++)
			proxyFaces[2+k] = new Face(p[k], p[10+k], p[10+(k+1)%10], p[(k+1)%10]);

		// Elements: two rows of six along the lower body, two rows of three in the cabin.
		for(int e = 0; e < 18; e++) {
			boolean low = e < 12;
			mdlElemX[e] = low ? -62.5 + 25*(e/2) : -24 + 16*((e-12)/2);
			mdlElemY[e] = low ? 13 : 31;
			mdlElemZ[e] = (e%2 == 0 ? -1 : 1) * (low ? 15 : 12);
		}
	}

	/**
	 * Places the body and the collision elements from CX, CY, CZ, the heading and the tilt.
	 */
	public void vtxPos() {
		for(int i = 0; i < 2*HL; i++) {
			turn(mdlX[i], mdlY[i], mdlZ[i], carVecX, -carVecZ);
			vertices[i].rx = px + CX;
			vertices[i].ry = py + CY;
			vertices[i].rz = pz + CZ;
		}
		for(int e = 0; e < 18; e++) {
			turn(mdlElemX[e], mdlElemY[e], mdlElemZ[e], carVecX, -carVecZ);
			carElemCX[e] = px + CX;
			carElemCY[e] = py + CY;
			carElemCZ[e] = pz + CZ;
		}
	}

	/**
	 * Places the proxy like the body and keeps the world y of its lowest corner, so that
	 * CY -= lowestCarProxyVtxY sets the car on the ground at y = 0.
	 */
	public void carProxyVtxPos() {
		for(int i = 0; i < 20; i++) {
			turn(mdlProxyX[i%10], mdlProxyY[i%10], i < 10 ? -30 : 30, carVecX, -carVecZ);
			proxyVertices[i].rx = px + CX;
			proxyVertices[i].ry = py + CY;
			proxyVertices[i].rz = pz + CZ;
			if(i == 0 || proxyVertices[i].ry < lowestCarProxyVtxY) lowestCarProxyVtxY = proxyVertices[i].ry;
		}
	}

	/**
	 * Rolls wheel w by wheelAngle, turns it to wheelBeta[w] with the body's tilt and sets it on its
	 * hub, which follows the body.
	 */
	public void wheelVtxPos(int w) {
		turn(mdlHubX[w], mdlHubY, mdlHubZ[w], carVecX, -carVecZ);
		double hx = px + CX, hy = py + CY, hz = pz + CZ;
		double ca = Math.cos(wheelAngle), sa = Math.sin(wheelAngle);
		double ch = Math.cos(wheelBeta[w]), sh = Math.sin(wheelBeta[w]);
		for(int k = 0; k < 24; k++) {
			turn(mdlWheelX[k]*ca + mdlWheelY[k]*sa, -mdlWheelX[k]*sa + mdlWheelY[k]*ca, mdlWheelZ[k], ch, sh);
			wheelVertices[w][k].rx = px + hx;
			wheelVertices[w][k].ry = py + hy;
			wheelVertices[w][k].rz = pz + hz;
		}
	}

	/**
	 * The rotation of Arrow.vtxPos with alpha and ganma from the cached cosines and sines and the
	 * heading as (cos, sin) = (ch, sh).
	 */
	private void turn(double x, double y, double z, double ch, double sh) {
		double cg = carCosAlpha, sg = carSinAlpha, cr = carCosGanma, sr = carSinGanma;
		px = x*ch*cr + y*(-cg*ch*sr + sg*sh) + z*(sg*ch*sr + cg*sh);
		py = x*sr + y*cg*cr - z*sg*cr;
		pz = -x*sh*cr + y*(cg*sh*sr + sg*ch) + z*(-sg*sh*sr + cg*ch);
	}
}
