import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener {
	private Pylon pylon[];

	private boolean isPylonCut[];
	private boolean isIncline[];
	private double pylonBeta[], pylonVBeta[];//pylonBetaの初期値保持
	private double plnTime[];

	private double[] plnVel;//cutした時の速度
	private double[] plnGanmaV;//ganmaの速度

	private double shipEnergy, shipGanmaV;
	private double[] plnVY0;//cut時のY速度
	private AirShip ship;

	private int passCount;//pylonの通過数

	private void getShipEnergy() {
		// Speed is shipGanmaV*D. With shipGanmaV = 0.5 and D = 10, the speed is 5 and the first
		// term is 12.5.
		shipEnergy = 1. * (shipGanmaV * ship.D) * (shipGanmaV * ship.D) / 2. + 9.8 * ship.D * abs(Math.sin(ship.ganma));
	}

	private int pylonCol(int i) {
		int col = 0;

		// Green marks the pylon(s) to pass next. The pattern repeats every 9 passes, and any other
		// i returns 0.
		switch (i) {
			case 0:
			case 1:
				if (passCount == 0 || passCount == 9 || passCount == 18) col = 0x00ff00;
				else col = 0x889999;
				break;
			case 2:
				if (passCount == 1 || passCount == 10) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 3:
				if (passCount == 2 || passCount == 11) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 4:
				if (passCount == 3 || passCount == 12) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 5:
			case 6:
				if (passCount == 4 || passCount == 13) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 7:
			case 8:
				if (passCount == 5 || passCount == 14) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 9:
			case 10:
				if (passCount == 6 || passCount == 15) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 11:
			case 12:
				if (passCount == 7 || passCount == 16) col = 0x00ff00;
				else col = 0xff0000;
				break;
			case 13:
				if (passCount == 8 || passCount == 17) col = 0x00ff00;
				else col = 0xff0000;
				break;
		}
		return col;
	}

	private void movePylonCut(int i) {//pylonがcutされた後の動き
		// Each call advances time by 0.1 and adds the current Y velocity plnVY0 - 9.8*t straight
		// to rCY. With plnVY0 = 5, the first call adds 4.02.
		plnTime[i] = plnTime[i] + 0.1;
		pylon[i].rCY = pylon[i].rCY + (plnVY0[i] - 9.8 * plnTime[i]);//y速度
		pylon[i].rCX = pylon[i].rCX + plnVel[i] * Math.cos(pylonVBeta[i]);//x速度
		pylon[i].rCZ = pylon[i].rCZ + plnVel[i] * (-Math.sin(pylonVBeta[i]));//z速度
		pylon[i].rganma = pylon[i].rganma + plnGanmaV[i];//angle成長
		pylon[i].rvtxPos();
		// Once the lowest vertex drops below 0 (the ground), the pylon is rebuilt from pylonBeta
		// and its CX/CZ, and isPylonCut is cleared so this method stops moving it.
		if (pylon[i].rlowestVtx.ry < 0) {
			pylon[i].rCY -= pylon[i].rlowestVtx.ry;
			pylon[i] = new Pylon(i, pylonCol(i), isIncline[i], pylon[i].CX, pylon[i].CZ, pylonBeta[i]);//初期化
			setStartIndex();
			setPylonShadow(i);
			isPylonCut[i] = false;
		}
	}
}
