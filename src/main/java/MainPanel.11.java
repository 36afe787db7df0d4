import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Comparator;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener,
		ComponentListener {

	private Craft craft = new Craft(0.25);	/** ユーザ機 */

	private double craftAlphaV;						/** craft.alpha の変化量 */
	private int craftTransRoll;
	private boolean isCraftSpinAlpha;
	private boolean isCraftCtrl;
	private boolean isSmokeScreen;					/** 煙幕使用中か */

	private double[] onBldgCX;
	private double[] onBldgCY;
	private double[] onBldgCZ;
	private int[] onBldgTimes;
	private int onBldgExpls;
	private double[] onBoxCX;
	private double[] onBoxCY;
	private double[] onBoxCZ;
	private int[] onBoxTimes;
	private int onBoxExpls;
	private double[] onGrndCX;
	private double[] onGrndCY;
	private double[] onGrndCZ;
	private int[] onGrndTimes;
	private int onGrndExpls;
	private double[] onHillCX;
	private double[] onHillCY;
	private double[] onHillCZ;
	private int[] onHillTimes;
	private int onHillExpls;
	private double[] onCraftCX;
	private double[] onCraftCY;
	private double[] onCraftCZ;
	private int[] onCraftTimes;
	private int onCraftExpls;
	private double[] onShipCX;
	private double[] onShipCY;
	private double[] onShipCZ;
	private int[] onShipTimes;
	private int onShipExpls;

	private int craftPos;


	/** 爆発を追加する。満杯なら最も古いものを捨てる */
	private void onGrndAdd(double x, double y, double z) {
		// When all 10 slots are used, the oldest entry at index 0 is dropped by shifting the rest
		// down one. This keeps the arrays ordered oldest first and puts the new entry at the end.
		// The arrays must hold at least 10 elements.
		if (onGrndExpls == 10) {
			onGrndExpls--;
			for (int h = 0; h < onGrndExpls; h++) {
				onGrndCX[h] = onGrndCX[h + 1];
				onGrndCY[h] = onGrndCY[h + 1];
				onGrndCZ[h] = onGrndCZ[h + 1];
				onGrndTimes[h] = onGrndTimes[h + 1];
			}
		}
		onGrndCX[onGrndExpls] = x;
		onGrndCY[onGrndExpls] = y;
		onGrndCZ[onGrndExpls] = z;
		onGrndTimes[onGrndExpls] = 0;
		onGrndExpls++;
	}

	private void onHillAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 6.
		if (onHillExpls == 6) {
			onHillExpls--;
			for (int h = 0; h < onHillExpls; h++) {
				onHillCX[h] = onHillCX[h + 1];
				onHillCY[h] = onHillCY[h + 1];
				onHillCZ[h] = onHillCZ[h + 1];
				onHillTimes[h] = onHillTimes[h + 1];
			}
		}
		onHillCX[onHillExpls] = x;
		onHillCY[onHillExpls] = y;
		onHillCZ[onHillExpls] = z;
		onHillTimes[onHillExpls] = 0;
		onHillExpls++;
	}

	private void onBldgAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 5.
		if (onBldgExpls == 5) {
			onBldgExpls--;
			for (int h = 0; h < onBldgExpls; h++) {
				onBldgCX[h] = onBldgCX[h + 1];
				onBldgCY[h] = onBldgCY[h + 1];
				onBldgCZ[h] = onBldgCZ[h + 1];
				onBldgTimes[h] = onBldgTimes[h + 1];
			}
		}
		onBldgCX[onBldgExpls] = x;
		onBldgCY[onBldgExpls] = y;
		onBldgCZ[onBldgExpls] = z;
		onBldgTimes[onBldgExpls] = 0;
		onBldgExpls++;
	}

	private void onBoxAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 5.
		if (onBoxExpls == 5) {
			onBoxExpls--;
			for (int h = 0; h < onBoxExpls; h++) {
				onBoxCX[h] = onBoxCX[h + 1];
				onBoxCY[h] = onBoxCY[h + 1];
				onBoxCZ[h] = onBoxCZ[h + 1];
				onBoxTimes[h] = onBoxTimes[h + 1];
			}
		}
		onBoxCX[onBoxExpls] = x;
		onBoxCY[onBoxExpls] = y;
		onBoxCZ[onBoxExpls] = z;
		onBoxTimes[onBoxExpls] = 0;
		onBoxExpls++;
	}

	private void onShipAdd(double x, double y, double z) {
		// Same drop-oldest scheme with a limit of 10.
		if (onShipExpls == 10) {
			onShipExpls--;
			for (int h = 0; h < onShipExpls; h++) {
				onShipCX[h] = onShipCX[h + 1];
				onShipCY[h] = onShipCY[h + 1];
				onShipCZ[h] = onShipCZ[h + 1];
				onShipTimes[h] = onShipTimes[h + 1];
			}
		}
		onShipCX[onShipExpls] = x;
		onShipCY[onShipExpls] = y;
		onShipCZ[onShipExpls] = z;
		onShipTimes[onShipExpls] = 0;
		onShipExpls++;
	}

	private void onCraftAdd(double x, double y, double z) {
		// Any explosion added on the craft cancels the smoke screen while craftPos is 0 or the
		// craft is not under control.
		if (craftPos == 0 || !isCraftCtrl) isSmokeScreen = false;
		// Same drop-oldest scheme with a limit of 10.
		if (onCraftExpls == 10) {
			onCraftExpls--;
			for (int h = 0; h < onCraftExpls; h++) {
				onCraftCX[h] = onCraftCX[h + 1];
				onCraftCY[h] = onCraftCY[h + 1];
				onCraftCZ[h] = onCraftCZ[h + 1];
				onCraftTimes[h] = onCraftTimes[h + 1];
			}
		}
		onCraftCX[onCraftExpls] = x;
		onCraftCY[onCraftExpls] = y;
		onCraftCZ[onCraftExpls] = z;
		onCraftTimes[onCraftExpls] = 0;
		onCraftExpls++;
	}

	/** 距離の大きい順（奥から手前）に並べる */
	class ObjDepthComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// A larger distance sorts first, so far objects are drawn before near ones. Equal
			// distances, and NaN, compare as 0.
			if (((ObjDepth)o1).distance < ((ObjDepth)o2).distance)
				return 1;
			else if (((ObjDepth)o1).distance > ((ObjDepth)o2).distance)
				return -1;
			return 0;
		}
	}

	/** craft.alpha を増やしながら alpha へ戻し、stopLimit を越えたら alpha に固定する */
	private void restoreCraftAlphaInc(double alpha, double resumeLimit, double stopLimit, double initialV, double factor) {
		// Within resumeLimit of the target, or when no transition is running (craftTransRoll 0),
		// the speed restarts at initialV.
		if (craft.alpha - alpha < resumeLimit) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		}
		else if (craftTransRoll == 0) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		} else {
			// abs keeps the step positive whatever the sign of the previous speed. For example,
			// speed 0.1 and factor 2 give 0.2 on the next call.
			craftAlphaV = factor * abs(craftAlphaV);
			// Past stopLimit the angle snaps to alpha, the speed and roll state reset and the
			// posture is recomputed.
			if (craft.alpha - alpha > stopLimit) {
				craft.alpha = alpha;
				craftAlphaV = 0.0;
				craftTransRoll = 0;
				craft.Posture();
				isCraftSpinAlpha = false;
			}
		}
	}

	/** craft.alpha を減らしながら alpha へ戻し、stopLimit を下回ったら alpha に固定する */
	private void restoreCraftAlphaDec(double alpha, double resumeLimit, double stopLimit, double initialV, double factor) {
		if (craft.alpha - alpha > resumeLimit) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		}
		else if (craftTransRoll == 0) {
			craftAlphaV = initialV;
			craftTransRoll = 2;
		} else {
			// abs with the minus sign keeps the step negative. For example, speed 0.1 and factor 2
			// give -0.2.
			craftAlphaV = -factor * abs(craftAlphaV);
			if (craft.alpha - alpha < stopLimit) {
				craft.alpha = alpha;
				craftAlphaV = 0.0;
				craftTransRoll = 0;
				craft.Posture();
				isCraftSpinAlpha = false;
			}
		}
	}
}
