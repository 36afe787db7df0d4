import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProjectorTest {

	private final Projector prj = new Projector();

	private static void look(double alpha, double beta, double ganma) {
		Projector.eyeX = 100;
		Projector.eyeY = 200;
		Projector.eyeZ = -300;
		Projector.eyeLen = 400;
		Projector.alpha = alpha;
		Projector.beta = beta;
		Projector.ganma = ganma;
		Projector.setScrn();
	}

	@Test
	void straightAheadLandsOnTheCentreAtEyeLenOverDepth() {
		look(0, 0, 0);
		assertTrue(prj.displayPos(600, 200, -300));
		assertEquals(0, prj.dcx);
		assertEquals(0, prj.dcy);
		assertEquals(400.0 / 500, prj.ppr, 1e-12);
		assertEquals(500, prj.distance);
	}

	/** The eye looks along +x with y up, so +z is its right; screen y grows downward. */
	@Test
	void rightAndAboveLandsRightAndUp() {
		look(0, 0, 0);
		assertTrue(prj.displayPos(600, 250, -200));
		assertEquals(80, prj.dcx);
		assertEquals(-40, prj.dcy);
	}

	@Test
	void behindTheEyeIsRefused() {
		look(0, 0, 0);
		assertFalse(prj.displayPos(50, 200, -300));
	}

	/** paintFace rebuilds the world point of a pixel from setScrn's axes and casts a ray to the eye. */
	@Test
	void pointRebuiltFromAPixelProjectsBackToIt() {
		look(0.7, 2.1, -0.4);
		int rgx = -(137 - 100), rgy = 45 - 80;
		double sx = Projector.onscreenX0 + Projector.axisX_l * rgx + Projector.axisY_l * rgy;
		double sy = Projector.onscreenY0 + Projector.axisX_m * rgx + Projector.axisY_m * rgy;
		double sz = Projector.onscreenZ0 + Projector.axisX_n * rgx + Projector.axisY_n * rgy;
		// Three times as far along the same ray.
		assertTrue(prj.displayPos(3 * sx - 2 * Projector.eyeX, 3 * sy - 2 * Projector.eyeY, 3 * sz - 2 * Projector.eyeZ));
		assertEquals(37, prj.dcx);
		assertEquals(-35, prj.dcy);
		assertEquals(1.0 / 3, prj.ppr, 1e-9);
	}

	/** Beta grows to the left (Ctrl+Left), ganma upward (Ctrl+Up). */
	@Test
	void climbingSinksTheHorizonAndTurningRightSlidesTheSceneLeft() {
		look(0, -0.2, 0.3);
		assertTrue(prj.displayPos(100000, 200, -300));
		assertTrue(prj.dcx < 0);
		assertEquals(400 * Math.tan(0.3), prj.dcy, 1);
	}

	/** run() draws the horizon at row eyeLen * tan(ganma) turned by -alpha. */
	@Test
	void rollTurnsTheHorizonAsRunDrawsItAndUpsideDownSetsReverse() {
		look(0.3, 1.0, 0.2);
		for(int a = -30; a <= 30; a += 15) {
			double h = 1.0 + Math.toRadians(a);
			assertTrue(prj.displayPos(100 + 5000 * Math.cos(h), 200, -300 - 5000 * Math.sin(h)));
			assertEquals(400 * Math.tan(0.2), prj.dcx * Math.sin(0.3) + prj.dcy * Math.cos(0.3), 1.5);
		}
		assertFalse(Projector.reverse);
		look(2.8, 1.0, 0.2);
		assertTrue(Projector.reverse);
		look(2.8, 1.0, 2.0);
		assertFalse(Projector.reverse);
		assertTrue(Projector.ganmaReverse);
	}
}
