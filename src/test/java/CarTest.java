import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CarTest {

	/** Sets a car up as initStage does, but turned to 2 rad, where a slipped sign shows. */
	private static Car car(double cy) {
		Car car = new Car();
		double beta = 2.0;
		car.CX = 600; car.CY = cy; car.CZ = -4000;
		car.carCosAlpha = car.carCosGanma = 1;
		car.carBeta = beta;
		car.carVecX = Math.cos(beta);
		car.carVecZ = -Math.sin(beta);
		for(int w = 0; w < 4; w++) car.wheelBeta[w] = beta;
		return car;
	}

	/** Along and across the heading, from the car's centre. */
	private static double[] local(Car car, double x, double z) {
		return new double[]{(x - car.CX)*car.carVecX + (z - car.CZ)*car.carVecZ,
				(x - car.CX)*-car.carVecZ + (z - car.CZ)*car.carVecX};
	}

	@Test
	void bodyWheelsAndElementsFollowCentreAndHeading() {
		Car car = car(9);
		car.vtxPos();
		for(int f = 58; f < 62; f++) {
			double[] c = car.faces[f].getFaceCenter();
			// Tail lamps 58, 59 at the back, headlights 60, 61 ahead along (carVecX, carVecZ).
			assertEquals(f < 60 ? -75 : 75, local(car, c[0], c[2])[0], 1e-9);
		}
		for(int e = 0; e < 18; e++) {
			double[] l = local(car, car.carElemCX[e], car.carElemCZ[e]);
			assertTrue(Math.abs(l[0]) < 75 && Math.abs(l[1]) < 30, "element " + e);
		}
		for(int w = 0; w < 4; w++) {
			car.wheelVtxPos(w);
			Face disc = car.wheelFaces[w][0];
			disc.setFaceNormal();
			// With wheelBeta = carBeta the wheel rolls along the heading.
			assertEquals(0, disc.nx*car.carVecX + disc.nz*car.carVecZ, 1e-9);
			double[] c = disc.getFaceCenter();
			double[] l = local(car, c[0], c[2]);
			assertTrue(Math.abs(l[0]) < 75 && Math.abs(l[1]) <= 30, "wheel " + w);
			for(Face f : car.wheelFaces[w]) for(Vertex v : f.v)
				assertTrue(Math.hypot(Math.hypot(v.rx - car.CX, v.ry - car.CY), v.rz - car.CZ) < Car.maxR);
		}
		for(Face f : car.faces) for(Vertex v : f.v)
			assertTrue(Math.hypot(Math.hypot(v.rx - car.CX, v.ry - car.CY), v.rz - car.CZ) < Car.maxR);
	}

	/** moveCar subtracts lowestCarProxyVtxY from CY every frame. */
	@Test
	void subtractingTheLowestProxyYSetsTheWheelsOnTheGround() {
		Car car = car(57);
		car.carProxyVtxPos();
		car.CY -= car.lowestCarProxyVtxY;
		car.carProxyVtxPos();
		assertEquals(0, car.lowestCarProxyVtxY, 1e-9);
		car.vtxPos();
		double lowest = Double.MAX_VALUE;
		for(Face f : car.faces) for(Vertex v : f.v) lowest = Math.min(lowest, v.ry);
		assertTrue(lowest > 0);
		lowest = Double.MAX_VALUE;
		for(int w = 0; w < 4; w++) {
			car.wheelVtxPos(w);
			for(Face f : car.wheelFaces[w]) for(Vertex v : f.v) lowest = Math.min(lowest, v.ry);
		}
		assertEquals(0, lowest, 1e-9);
		// moveCar counts an element as outside a proxy face when it lies along the normal.
		for(Face f : car.proxyFaces) {
			f.setFaceNormal();
			double[] c = f.getFaceCenter();
			assertTrue((c[0] - car.CX)*f.nx + (c[1] - car.CY)*f.ny + (c[2] - car.CZ)*f.nz > 0);
		}
	}
}
