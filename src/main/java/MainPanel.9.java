import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener,ComponentListener {
	private int orgnCol[];
	private int onCrSSStartIndex;
	private int objDistance[];
	private boolean objVisible[];
	private Craft craft = new Craft(0.25);
	private boolean isSmokeScreen = false;
	private boolean isSSStop = false;
	private boolean onCrSSV[];
	private int onCrSSX[];
	private int onCrSSY[];
	private int onCrSSSize[];
	private double crSSBlur[];
	private int onCrSSTimes;
	private double onCrSSCX[], onCrSSCY[], onCrSSCZ[];
	private int onCrPreSSs;
	private int stageW,stageH;
	private int gcx;
	private int gcy;
	private final Projector PRJ;

	/**
	 * Returns the background colour at the given point, clamped to the stage.
	 */
	private int getObjBackCol(int x, int y) {
		// Only coordinates at or past the edge are pulled back: with stageW 100 and stageH 50,
		// (120, 10) reads index 10*100+99 = 1099. An index beyond orgnCol gives 0.
		int idx = stageW * (y < stageH ? y : stageH - 1) + (x < stageW ? x : stageW - 1);
		if (idx < orgnCol.length) {
			return orgnCol[idx];
		}
		return 0;
	}

	private double[] getExplMdlPos(Face face, Face face1, Face face2, double x, double y,
			double z) {
		double posXYZ[] = new double[3];
		// The normal must be set before nx, ny and nz are read below.
		face.setFaceNormal();
		double fc[] = face.getFaceCenter();
		double dis = distanceHP(face.nx, face.ny, face.nz, fc, x, y, z);
		// face gives the z component, face1 x and face2 y. The sign says which side of each face's
		// plane the point lies on. The (int) cast drops the fraction.
		posXYZ[2] = face.nx * (x - fc[0]) + face.ny * (y - fc[1]) + face.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		face1.setFaceNormal();
		fc = face1.getFaceCenter();
		dis = distanceHP(face1.nx, face1.ny, face1.nz, fc, x, y, z);
		posXYZ[0] = face1.nx * (x - fc[0]) + face1.ny * (y - fc[1]) + face1.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		face2.setFaceNormal();
		fc = face2.getFaceCenter();
		dis = distanceHP(face2.nx, face2.ny, face2.nz, fc, x, y, z);
		posXYZ[1] = face2.nx * (x - fc[0]) + face2.ny * (y - fc[1]) + face2.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;

		return posXYZ;
	}

	private double[] getExplMdlPos(Face face, Face face1, Face face2, double x, double y,
			double z, double maxDis) {
		double dis;
		double posXYZ[] = new double[3];
		face.setFaceNormal();
		double fc[] = face.getFaceCenter();
		dis = distanceHP(face.nx, face.ny, face.nz, fc, x, y, z);
		posXYZ[2] = face.nx * (x - fc[0]) + face.ny * (y - fc[1]) + face.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		face1.setFaceNormal();
		fc = face1.getFaceCenter();
		dis = distanceHP(face1.nx, face1.ny, face1.nz, fc, x, y, z);
		posXYZ[0] = face1.nx * (x - fc[0]) + face1.ny * (y - fc[1]) + face1.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		face2.setFaceNormal();
		fc = face2.getFaceCenter();
		dis = distanceHP(face2.nx, face2.ny, face2.nz, fc, x, y, z);
		posXYZ[1] = face2.nx * (x - fc[0]) + face2.ny * (y - fc[1]) + face2.nz
				* (z - fc[2]) < 0 ? (int) -dis : (int) dis;
		// scale the position down so it lies within maxDis
		double mdis = distancePP(posXYZ);
		// Each component is scaled by the same factor, so the direction is kept.
		if (mdis > maxDis) {
			posXYZ[0] *= maxDis / mdis;
			posXYZ[1] *= maxDis / mdis;
			posXYZ[2] *= maxDis / mdis;
		}

		return posXYZ;
	}

	/**
	 * Updates the smoke screen trail of the craft.
	 */
	private void setSmokeScreen() {
		int of = onCrSSStartIndex;
		double x, y, z;
		int i;

		craft.explPos(craft.ssX, craft.ssY, craft.ssZ);
		x = craft.explCX;
		y = craft.explCY;
		z = craft.explCZ;
		// The assignment stores the head's visibility as well as testing it.
		if (objVisible[of] = PRJ.displayPos(x, y, z)) {
			// A head whose ppr is 2 or more is hidden and the trail is left as it was.
			if (PRJ.ppr < 2) {
				objDistance[of] = (int) (PRJ.distance);
				double dmpScrn = 0.8;
				if (isSSStop) {// stopping: the trail shrinks
					onCrSSTimes--;
					// The smoke ends once fewer than 2 puffs remain.
					if (onCrSSTimes < 2) {
						isSmokeScreen = false;
						isSSStop = false;
					}
					// Capped at 31 so the copy of i + 1 below stays within the 32 slots.
					onCrPreSSs = (onCrSSTimes > 31) ? 31 : onCrSSTimes;

					// Shifting toward index 0 drops the newest puff, so the trail shrinks from the
					// craft end.
					for (i = 0; i < onCrPreSSs; i++) {
						onCrSSCX[i] = onCrSSCX[i + 1];
						onCrSSCY[i] = onCrSSCY[i + 1];
						onCrSSCZ[i] = onCrSSCZ[i + 1];
						crSSBlur[i] = crSSBlur[i + 1];
					}
					for (i = 0; i < onCrPreSSs; i++) {
						// (i + 1) / 2 is integer division, so i = 4 gives 2.
						onCrSSCX[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCY[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCZ[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						if ((onCrSSV[i] = PRJ.displayPos(onCrSSCX[i],
								onCrSSCY[i], onCrSSCZ[i]))) {
							onCrSSX[i] = PRJ.dcx + gcx;
							onCrSSY[i] = PRJ.dcy + gcy;
							// Size grows with age, and index 0 gets size 0.
							onCrSSSize[i] = (int) (PRJ.ppr * 5 * i);
						}
					}
				} else if (onCrSSTimes < 32) {// trail still growing
					if (onCrSSTimes == 0) {
						// On the first call every slot takes the current position.
						for (i = 0; i < 32; i++) {
							onCrSSCX[i] = craft.explCX;
							onCrSSCY[i] = craft.explCY;
							onCrSSCZ[i] = craft.explCZ;
						}
					} else {
						// The copy runs from the tail down so no slot is overwritten before it is
						// copied.
						for (i = onCrSSTimes; i > 0; i--) {
							onCrSSCX[i] = onCrSSCX[i - 1];
							onCrSSCY[i] = onCrSSCY[i - 1];
							onCrSSCZ[i] = onCrSSCZ[i - 1];
						}
						onCrSSCX[0] = craft.explCX;
						onCrSSCY[0] = craft.explCY;
						onCrSSCZ[0] = craft.explCZ;
					}
					for (i = 0; i <= onCrSSTimes; i++) {
						// The blur stops shrinking below 0.1. Index 18 gets 0.8*0.9^19 = 0.108,
						// and index 19 onward get 0.097.
						if (dmpScrn > 0.1) {
							dmpScrn *= 0.9;
						}
						crSSBlur[i] = dmpScrn;
						onCrSSCX[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCY[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCZ[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						if ((onCrSSV[i] = PRJ.displayPos(onCrSSCX[i],
								onCrSSCY[i], onCrSSCZ[i]))) {
							onCrSSX[i] = PRJ.dcx + gcx;
							onCrSSY[i] = PRJ.dcy + gcy;
							onCrSSSize[i] = (int) (PRJ.ppr * 5 * i);
						}
					}
					onCrSSTimes++;
					onCrPreSSs = onCrSSTimes;
				} else {// trail at full length
					for (i = 31; i > 0; i--) {
						onCrSSCX[i] = onCrSSCX[i - 1];
						onCrSSCY[i] = onCrSSCY[i - 1];
						onCrSSCZ[i] = onCrSSCZ[i - 1];
					}
					onCrSSCX[0] = craft.explCX;
					onCrSSCY[0] = craft.explCY;
					onCrSSCZ[0] = craft.explCZ;
					for (i = 0; i < 32; i++) {
						if (dmpScrn > 0.1) {
							dmpScrn *= 0.9;
						}
						crSSBlur[i] = dmpScrn;
						onCrSSCX[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCY[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						onCrSSCZ[i] += intRand(5) - 2 + intRand(i + 1) - (i + 1)
								/ 2;
						if ((onCrSSV[i] = PRJ.displayPos(onCrSSCX[i],
								onCrSSCY[i], onCrSSCZ[i]))) {
							onCrSSX[i] = PRJ.dcx + gcx;
							onCrSSY[i] = PRJ.dcy + gcy;
							onCrSSSize[i] = (int) (PRJ.ppr * 5 * i);
						}
					}
					if (onCrSSTimes < 32) {
						onCrSSTimes++;
					}
					onCrPreSSs = onCrSSTimes;
				}
			} else {
				objVisible[of] = false;
			}
		}
	}

}
