/**
 * The camera: the eye and its angles, shared by every instance, and the perspective projection of
 * a world point onto the stage, in pixels from its centre (gcx, gcy) with y growing downward.
 */
public class Projector {
	//Eye position; alpha roll, beta heading, ganma pitch, turned as in Arrow.vtxPos
	public static double eyeX, eyeY, eyeZ;
	public static double alpha, beta, ganma;
	//Distance from the eye to the screen, in pixels
	public static int eyeLen;
	/**
	 * Screen axes in world coordinates, set by setScrn: a pixel (x, y) lies at onscreen0 +
	 * axisX * -(x - gcx) + axisY * (y - gcy), so axisX points to the screen's left and axisY down.
	 */
	public static double axisX_l, axisX_m, axisX_n;
	public static double axisY_l, axisY_m, axisY_n;
	//Screen centre, eyeLen along the line of sight
	public static double onscreenX0, onscreenY0, onscreenZ0;
	//reverse: the view is upside down, so the sky lies below the horizon on the screen
	//ganmaReverse: the pitch is past 90 degrees, so the world's up is flipped on the roll dial
	public static boolean reverse, ganmaReverse;
	//Line of sight
	private static double sightL, sightM, sightN;

	//Last point shown by displayPos
	public int dcx, dcy;
	public double ppr;
	public int distance;

	/**
	 * Call after the eye or an angle changes. The line of sight, the screen's up and its right are
	 * the model x, y and z axes turned by Arrow.vtxPos's matrix.
	 */
	public static void setScrn() {
		double sa = Math.sin(alpha), ca = Math.cos(alpha);
		double sb = Math.sin(beta), cb = Math.cos(beta);
		double sg = Math.sin(ganma), cg = Math.cos(ganma);
		sightL = cb * cg;
		sightM = sg;
		sightN = -sb * cg;
		axisX_l = -sa * cb * sg - ca * sb;
		axisX_m = sa * cg;
		axisX_n = sa * sb * sg - ca * cb;
		axisY_l = ca * cb * sg - sa * sb;
		axisY_m = -ca * cg;
		axisY_n = -ca * sb * sg - sa * cb;
		onscreenX0 = eyeX + eyeLen * sightL;
		onscreenY0 = eyeY + eyeLen * sightM;
		onscreenZ0 = eyeZ + eyeLen * sightN;
		ganmaReverse = cg < 0;
		reverse = ca * cg < 0;
	}

	/**
	 * Projects a world point with the current camera; false, leaving the fields as they were,
	 * when it lies behind the eye or nearer than 1.
	 */
	public boolean displayPos(double x, double y, double z) {
		x -= eyeX;
		y -= eyeY;
		z -= eyeZ;
		double depth = x * sightL + y * sightM + z * sightN;
		// A shown point needs distance >= 1: run()'s paint loop stops at the first distance 0.
		if(depth < 1) return false;
		ppr = eyeLen / depth;
		dcx = (int)Math.round(-(x * axisX_l + y * axisX_m + z * axisX_n) * ppr);
		dcy = (int)Math.round((x * axisY_l + y * axisY_m + z * axisY_n) * ppr);
		distance = (int)depth;
		return true;
	}
}
