import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The rules MainPanel's ship collisions rest on.
 */
class AirShipTest {

	@Test
	void vtxPosFollowsCentreAndHeading() {
		AirShip level = new AirShip();
		AirShip s = new AirShip();
		double b = 2.2, cb = Math.cos(b), sb = Math.sin(b);
		s.CX = 300; s.CY = 800; s.CZ = -4000; s.beta = b;
		s.vtxPos();
		// Every vertex, reference planes included, is the level one turned by beta about y and moved.
		for (int i = 0; i < s.vertices.length; i++) {
			Vertex v = level.vertices[i], w = s.vertices[i];
			assertEquals(v.rx*cb + v.rz*sb + 300, w.rx, 1e-9, "vertex " + i);
			assertEquals(v.ry + 800, w.ry, 1e-9, "vertex " + i);
			assertEquals(-v.rx*sb + v.rz*cb - 4000, w.rz, 1e-9, "vertex " + i);
		}
		// moveShip flies along (cos beta, 0, -sin beta), so the nose must lead that way.
		assertEquals(300 + s.D*cb, s.vertices[0].rx, 1e-9);
		assertEquals(-4000 - s.D*sb, s.vertices[0].rz, 1e-9);
		for (int i = 0; i < 9; i++) {
			assertEquals(level.elemCX[i]*cb + level.elemCZ[i]*sb + 300, s.elemCX[i], 1e-9);
			assertEquals(level.elemCY[i] + 800, s.elemCY[i], 1e-9);
			assertEquals(-level.elemCX[i]*sb + level.elemCZ[i]*cb - 4000, s.elemCZ[i], 1e-9);
		}
	}

	@Test
	void lowestVtxIsTheLowestVertex() {
		AirShip s = new AirShip();
		// Rolled onto the right side, so a fin tip (167 and up) is lowest.
		s.CY = 500; s.alpha = 1.3; s.beta = 0.5; s.ganma = 0.2;
		s.vtxPos();
		assertSame(s.vertices[s.lowestVtxNo], s.lowestVtx);
		assertTrue(s.lowestVtxNo >= 167);
		// getShipVtxNearHill scans the 202 model vertices.
		for (int i = 0; i < 202; i++) assertTrue(s.vertices[i].ry >= s.lowestVtx.ry, "vertex " + i);
	}

	@Test
	void elementsAndVerticesStayWithinTheBound() {
		AirShip s = new AirShip();
		s.CX = -700; s.CY = 900; s.CZ = 50; s.alpha = 0.4; s.beta = 4.0; s.ganma = -0.3;
		s.vtxPos();
		s.sbrVtxPos();
		s.sblVtxPos();
		// The craft tests the ship only within 520 + craft.maxR of its centre.
		for (int i = 0; i < 9; i++)
			assertTrue(Math.hypot(Math.hypot(s.elemCX[i] + 700, s.elemCY[i] - 900), s.elemCZ[i] - 50) + s.elemR[i] <= 520, "element " + i);
		for (int i = 0; i < 202; i++) assertWithin(s, s.vertices[i]);
		for (int k = 0; k < 8; k++)
			for (Face f : new Face[] {s.sbrFaces[k], s.sblFaces[k]})
				for (Vertex v : f.v) assertWithin(s, v);
	}

	private static void assertWithin(AirShip s, Vertex v) {
		assertTrue(Math.hypot(Math.hypot(v.rx - s.CX, v.ry - s.CY), v.rz - s.CZ) <= 520 + 1e-9);
	}
}
