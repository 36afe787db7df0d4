import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LineTest {

	/** The craft's edge test projects a point onto v[0] + t*d and needs t in [0,1] on the edge. */
	@Test
	void directionFollowsTheMovedVerticesFromFirstToSecond() {
		Vertex a = new Vertex(), b = new Vertex();
		Line line = new Line(a, b);
		a.rx = 1; a.ry = 2; a.rz = 3;
		b.rx = 4; b.ry = 6; b.rz = 3;
		line.setLineDirection();
		assertEquals(3, line.dx);
		assertEquals(4, line.dy);
		assertEquals(0, line.dz);
		assertEquals(b.rx, line.v[0].rx + line.dx);
		assertEquals(b.ry, line.v[0].ry + line.dy);
	}
}
