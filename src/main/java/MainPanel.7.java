import java.awt.Label;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import javax.swing.JPanel;

public class MainPanel extends JPanel
implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener {

	//ゲームの画面サイズ
	private int stageW;
	private int stageWValue;
	private int stageH;
	private int stageHValue;
	//クッキー（スコア記録、サウンド設定など）
	private int c_BGM;
	private int c_Sound;
	private int c_PrevScore;
	private String c_PrevDay;
	private String c_PrevTime;
	private int c_HiScore;
	private String c_HiScDay;
	private String c_HiScTime;

	//動作モード
	private boolean isSound;
	private boolean isBGM;

	//フレームの各種設定（パネルサイズ）
	public static int PanelWIDTH;
	public static int PanelHEIGHT;
	public static int userPanelWIDTH;
	public static int userPanelHEIGHT;

	private Label lblScorePrevValue, lblDayPrevValue, lblTimePrevValue;
	private Label lblScoreHiScValue, lblDayHiScValue, lblTimeHiScValue;

	//クッキー情報の読み込み
	private void getCookie(boolean isResizeOnly) {
		try {
			//クッキーの読み込み
			BufferedReader br = new BufferedReader(new FileReader("info.txt"));
			String line;
			int st = 0;
			int ed = 0;
			// Every line overwrites all fields, so only the last line takes effect.
			while ((line = br.readLine()) != null) {
				// Each field is the text after the next "=" up to the following ",". Fields are
				// read in a fixed order, and even the last one needs a trailing comma, or
				// substring throws.
				st = line.indexOf("=") + 1;
				ed = line.indexOf(",", st);
				c_BGM = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_Sound = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				userPanelWIDTH = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				userPanelHEIGHT = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_PrevScore = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_PrevDay = line.substring(st, ed);
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_PrevTime = line.substring(st, ed);
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_HiScore = Integer.parseInt(line.substring(st, ed));
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_HiScDay = line.substring(st, ed);
				st = line.indexOf("=", ed) + 1;
				ed = line.indexOf(",", st);
				c_HiScTime = line.substring(st, ed);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// After a failed read, fields already parsed keep their new values. Out-of-range sizes
		// fall back: width to the full panel width, height to half the panel height, so a
		// PanelHEIGHT of 900 gives 450.
		if (userPanelWIDTH < 500 || userPanelWIDTH > PanelWIDTH) userPanelWIDTH = PanelWIDTH;
		if (userPanelHEIGHT < 400 || userPanelHEIGHT > PanelHEIGHT) userPanelHEIGHT = PanelHEIGHT / 2;

		//サイズ決定後、サイズのみの場合はすぐに戻る
		stageW = stageWValue = userPanelWIDTH;
		// The stage is 80 pixels shorter than the panel, so a height of 450 gives 370.
		stageH = stageHValue = userPanelHEIGHT - 80;
		// A resize-only call leaves the sound modes and score labels unchanged.
		if (isResizeOnly) return;

		//動作モード
		isBGM = c_BGM > 0 ? true : false;
		isSound = c_Sound > 0 ? true : false;

		//スコア表示領域
		boolean isScore = false;
		// A day shorter than 10 characters counts as no record.
		if (c_PrevDay != null && c_PrevDay.length() >= 10) {
			isScore = true;
			// Scores are stored in thousandths: 12345 shows as 12.345.
			lblScorePrevValue.setText(Double.toString( (double) c_PrevScore / 1000));
			lblDayPrevValue.setText(c_PrevDay);
			lblTimePrevValue.setText(c_PrevTime);
		} else {
			lblScorePrevValue.setText("データが");
			lblDayPrevValue.setText("ありませ");
			lblTimePrevValue.setText("ん。");
		}
		if (c_HiScDay != null && c_HiScDay.length() >= 10) {
			lblScoreHiScValue.setText(Double.toString( (double) c_HiScore / 1000));
			lblDayHiScValue.setText(c_HiScDay);
			lblTimeHiScValue.setText(c_HiScTime);
		} else if (isScore) {
			// With no valid high score, the previous score becomes the high score.
			c_HiScore = c_PrevScore;
			c_HiScDay = c_PrevDay;
			c_HiScTime = c_PrevTime;
			lblScoreHiScValue.setText(Double.toString( (double) c_HiScore / 1000));
			lblDayHiScValue.setText(c_HiScDay);
			lblTimeHiScValue.setText(c_HiScTime);
		} else {
			lblScoreHiScValue.setText("データが");
			lblDayHiScValue.setText("ありませ");
			lblTimeHiScValue.setText("ん。");
		}
		requestFocusInWindow();
	}

}
