import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CubeBoxTest {

	private static final double BETA = Math.PI / 6;

	private static Box box() {
		int[] col = new int[6];
		boolean[] on = {true, true, true, true, true, false};
		int[][][] tex = {new int[600][1200], new int[600][1200], new int[600][900], new int[600][900], null, null};
		return new Box(1200, 600, 900, 8000, 350, -4000, BETA, col, on, on, tex);
	}

	/** setRoad offsets corner k outward along model x (cos β, -sin β) and z (sin β, cos β). */
	@Test
	void boxCornersAndRoofMatchSizeCentreAndBeta() {
		Box b = box();
		double[][] sign = {{-1, 1}, {-1, -1}, {1, -1}, {1, 1}};
		for(int k = 0; k < 8; k++) {
			double sx = sign[k % 4][0] * 600, sz = sign[k % 4][1] * 450;
			assertEquals(8000 + sx * Math.cos(BETA) + sz * Math.sin(BETA), b.mVertices[k].rx, 1e-9);
			assertEquals(-4000 - sx * Math.sin(BETA) + sz * Math.cos(BETA), b.mVertices[k].rz, 1e-9);
			assertEquals(k < 4 ? 50 : 650, b.mVertices[k].ry, 1e-9);
		}
		assertEquals(650, b.boxH);
		// Each textured side spans its texture, one pixel per unit, from a top corner.
		for(int f = 0; f < 4; f++) {
			assertEquals(b.objCol[f][0].length, len(b.objVecH[f]), 1e-9);
			assertEquals(b.objCol[f].length, len(b.objVecV[f]), 1e-9);
			assertEquals(b.boxH, b.objP[f][1], 1e-9);
		}
	}

	/** Culling, shadows and push-outs all take n as pointing away from the solid. */
	@Test
	void everyNormalPointsOutward() {
		Box b = box();
		int drawn = 0;
		for(int f = 0; f < 6; f++) {
			Face m = b.mFaces[f];
			assertTrue(dot(m, b.mFaceCenter[f], b.CX, b.CY, b.CZ) > 0);
			for(int k = 0; k < b.Fs[f]; k++) {
				Face s = b.faces[f][k];
				assertEquals(1, s.nx * m.nx + s.ny * m.ny + s.nz * m.nz, 1e-9);
				assertEquals(0, dot(m, b.faceCenter[f][k], b.mFaceCenter[f][0], b.mFaceCenter[f][1], b.mFaceCenter[f][2]), 1e-6);
			}
			drawn += b.Fs[f];
		}
		assertEquals(2 * (72 + 54 + 108), drawn);
		Cube c = new Cube(200, 10, 50, 300, 5.0, 0.0, new int[6], null, null, null);
		c.beta = 2.0;
		c.ganma = 0.4;
		c.vtxPos();
		for(int f = 0; f < 6; f++)
			assertTrue(dot(c.mFaces[f], c.mFaces[f].getFaceCenter(), c.CX, c.CY, c.CZ) > 0);
	}

	/** beta and ganma come from the step to the next road point, as setRoad works them out. */
	@Test
	void cubeLiesAtItsCentreAlongTheRoad() {
		double dx = -500, dy = 170, dz = 150, flat = Math.hypot(dx, dz);
		Cube c = new Cube(200, 10, 50, 0, 5.0, 0.0, new int[6], null, null, null);
		c.CX = 100;
		c.CY = 200;
		c.CZ = -1750;
		c.beta = 2 * Math.PI - Math.acos(dx / flat);
		c.ganma = Math.atan(dy / flat);
		c.vtxPos();
		double[] back = c.mFaces[2].getFaceCenter(), front = c.mFaces[3].getFaceCenter();
		double step = Math.sqrt(flat * flat + dy * dy);
		assertEquals(dx / step * 200, front[0] - back[0], 1e-9);
		assertEquals(dy / step * 200, front[1] - back[1], 1e-9);
		assertEquals(dz / step * 200, front[2] - back[2], 1e-9);
		// Upright on the road: top minus bottom is square to the road.
		double[] top = c.mFaces[4].getFaceCenter(), bottom = c.mFaces[5].getFaceCenter();
		double up = 0;
		for(int i = 0; i < 3; i++) up += (top[i] - bottom[i]) * (front[i] - back[i]);
		assertEquals(0, up, 1e-9);
		assertEquals(100, (front[0] + back[0]) / 2, 1e-9);
		assertEquals(200, (front[1] + back[1]) / 2, 1e-9);
		assertEquals(-1750, (front[2] + back[2]) / 2, 1e-9);
	}

	private static double dot(Face f, double[] p, double x, double y, double z) {
		return (p[0] - x) * f.nx + (p[1] - y) * f.ny + (p[2] - z) * f.nz;
	}

	private static double len(double[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}
}
