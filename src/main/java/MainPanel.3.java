import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JPanel;

/**
 * Game panel that acts as its own mouse, key, component, button and checkbox listener, so every
 * control added in init reports back to this one object.
 */
public class MainPanel extends JPanel
	implements Runnable, MouseListener,
	KeyListener, ActionListener, ItemListener, ComponentListener {

	/*■チェックボックス*/
	private Checkbox chkBGM, chkSound;

	private Button btnReset;

	private Label lblTime, lblTimeValue, lblTimeUnit,
		lblAltitude, lblAltitudeValue, lblAltitudeUnit,
		lblVelocity, lblVelocityValue, lblVelocityUnit, lblVMax, lblEven;

	/*■前回記録ボタン*/
	private Button btnDispPrev;

	private boolean isDispPrev;

	private Label lblScorePrev, lblScorePrevValue, lblDayPrev,
		lblDayPrevValue, lblTimePrev, lblTimePrevValue;

	/*■最速記録ボタン*/
	private Button btnDispHiSc;

	private boolean isDispHiSc;

	private Label lblScoreHiSc, lblScoreHiScValue, lblDayHiSc,
		lblDayHiScValue, lblTimeHiSc, lblTimeHiScValue;

	private boolean isSizeChange;

	/*■車*/
	private int Cars = 10;
	private Car[] car;
	private int[] objCar;
	private int[][] carCol;
	private final int wheelCol[] = new int[14];

	/*■サウンド*/
	private boolean isSound, isBGM;

	/*■画面バッファ*/
	private Image m_off;

	/*■ステージサイズ*/
	private int stageW, stageWValue;
	private int stageH, stageHValue;

	/*■ステージ座標原点*/
	private int gcx, gcy;

	/*■日付*/
	private int dateLeft, dateTop;
	private Image iDate;

	/*■画像取り込み完了フラグ*/
	private boolean isLoaded;

	/*■音*/
	private AudioClip car_slip, car_car, race_start, sndFinish,
	sndCraftShip, sndCraftBox, sndShipBox,
	sndCraftGrnd, sndShipGrnd, sndPylonCut, sndCounter;

	/*■BGM・Sound設定値*/
	private int c_BGM, c_Sound;

	/*■パネルサイズ値*/
	public static int userPanelWIDTH;
	public static int userPanelHEIGHT;

	/**
	 * Until isLoaded is set, only a loading message is drawn. After that, either the off-screen
	 * frame plus the date image is shown, or, while isSizeChange is set, a size prompt replaces
	 * it.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isLoaded) {
			if (!isSizeChange) {
				g.drawImage(m_off, 0, 0, this);
				g.drawImage(iDate, dateLeft, dateTop, this);
			} else {
				// Width and height minus one keep the outline inside the stage, since drawRect
				// covers one pixel more than its size.
				g.drawRect(0, 0, stageWValue - 1, stageHValue - 1);
				g.setFont(new Font("SansSerif", Font.BOLD, 24));
				g.setColor(Color.RED);
				// The text starts at the horizontal centre rather than being centred on it, so it
				// extends to the right of the middle.
				g.drawString(Integer.toString(stageWValue) + "×"
					+ Integer.toString(stageHValue), stageWValue / 2, userPanelHEIGHT / 2);
				g.setColor(Color.BLUE);
				g.drawString("ここをクリック！", stageWValue / 2, userPanelHEIGHT / 2 + 24);
			}
		} else {
			g.clearRect(0, 0, userPanelWIDTH, userPanelHEIGHT);
			g.setFont(new Font("SansSerif", Font.BOLD, 24));
			g.setColor(Color.BLUE);
			g.drawString("Loading image...", userPanelWIDTH / 2, userPanelHEIGHT / 2);
		}
	}

	/**
	 * userPanelWIDTH and userPanelHEIGHT must be set before this runs, because the stage size and
	 * origin are computed from them once here.
	 */
	public void init() {
		/*■バージョン情報*/
		System.out.println("ver 1.00");

		Projector.eyeLen = 400;

		setBackground(new Color(0xAA, 0xEE, 0x00));
		addMouseListener(this);
		addKeyListener(this);
		addComponentListener(this);
		// With no layout manager, each added control keeps a zero size until its bounds are set
		// explicitly.
		setLayout(null);

		stageW = stageWValue = userPanelWIDTH;

		// The stage is 80 pixels shorter than the panel. For example, a 640×480 panel gives a
		// 640×400 stage. A panel height under 80 makes the stage height negative.
		stageH = stageHValue = userPanelHEIGHT - 80;

		// The stage origin is the stage centre, which is (320, 200) for a 640×400 stage.
		gcx = stageW / 2;
		gcy = stageH / 2;

		/*■<前回記録>*/
		Font f1 = new Font("SansSerif", Font.BOLD, 12);
		/*■表示ボタンクリックフラグ*/
		isDispPrev = false;
		btnDispPrev = new Button("表示");
		btnDispPrev.setBackground(new Color(0, 68, 136));
		btnDispPrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		btnDispPrev.setFont(f1);
		add(btnDispPrev);
		btnDispPrev.addActionListener(this);
		lblScorePrev = new Label("前回記録", Label.RIGHT);
		lblScorePrev.setBackground(new Color(0, 68, 136));
		lblScorePrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScorePrev);
		lblScorePrevValue = new Label("", Label.RIGHT);
		lblScorePrevValue.setBackground(new Color(0, 68, 136));
		lblScorePrevValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScorePrevValue);
		/*■はじめは非表示*/
		lblScorePrev.setVisible(false);
		lblScorePrevValue.setVisible(false);

		lblDayPrev = new Label("日付", Label.RIGHT);
		lblDayPrev.setBackground(new Color(0, 68, 136));
		lblDayPrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayPrev);
		lblDayPrevValue = new Label("", Label.CENTER);
		lblDayPrevValue.setBackground(new Color(0, 68, 136));
		lblDayPrevValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayPrevValue);
		lblDayPrev.setVisible(false);
		lblDayPrevValue.setVisible(false);
		lblTimePrev = new Label("時刻", Label.RIGHT);
		lblTimePrev.setBackground(new Color(0, 68, 136));
		lblTimePrev.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimePrev);
		lblTimePrevValue = new Label("", Label.CENTER);
		lblTimePrevValue.setBackground(new Color(0, 68, 136));
		lblTimePrevValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimePrevValue);
		lblTimePrev.setVisible(false);
		lblTimePrevValue.setVisible(false);

		/*■<最速記録>*/
		/*■表示ボタンクリックフラグ*/
		isDispHiSc = false;
		btnDispHiSc = new Button("表示");
		btnDispHiSc.setBackground(new Color(0, 68, 136));
		btnDispHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		btnDispHiSc.setFont(f1);
		add(btnDispHiSc);
		btnDispHiSc.addActionListener(this);
		lblScoreHiSc = new Label("最速記録", Label.RIGHT);
		lblScoreHiSc.setBackground(new Color(0, 68, 136));
		lblScoreHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScoreHiSc);
		lblScoreHiScValue = new Label("", Label.RIGHT);
		lblScoreHiScValue.setBackground(new Color(0, 68, 136));
		lblScoreHiScValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblScoreHiScValue);
		/*■はじめは非表示*/
		lblScoreHiSc.setVisible(false);
		lblScoreHiScValue.setVisible(false);

		lblDayHiSc = new Label("日付", Label.RIGHT);
		lblDayHiSc.setBackground(new Color(0, 68, 136));
		lblDayHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayHiSc);
		lblDayHiScValue = new Label("", Label.CENTER);
		lblDayHiScValue.setBackground(new Color(0, 68, 136));
		lblDayHiScValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblDayHiScValue);
		lblDayHiSc.setVisible(false);
		lblDayHiScValue.setVisible(false);

		lblTimeHiSc = new Label("時刻", Label.RIGHT);
		lblTimeHiSc.setBackground(new Color(0, 68, 136));
		lblTimeHiSc.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimeHiSc);
		lblTimeHiScValue = new Label("", Label.CENTER);
		lblTimeHiScValue.setBackground(new Color(0, 68, 136));
		lblTimeHiScValue.setForeground(new Color(0xAA, 0xEE, 0xFF));
		add(lblTimeHiScValue);
		lblTimeHiSc.setVisible(false);
		lblTimeHiScValue.setVisible(false);

		/*■<BGM><Sound>*/
		getCookie(false);
		// getCookie must run first, because it fills c_BGM and c_Sound. Any value above zero turns
		// the checkbox on.
		isBGM = (c_BGM > 0);
		chkBGM = new Checkbox("BGM", isBGM);
		chkBGM.setBackground(Color.YELLOW);
		add(chkBGM);
		chkBGM.addItemListener(this);
		isSound = (c_Sound > 0);
		chkSound = new Checkbox("Sound", isSound);
		chkSound.setBackground(Color.YELLOW);
		add(chkSound);
		chkSound.addItemListener(this);

		/*■<RESET>*/
		btnReset = new Button("Reset");
		btnReset.setBackground(new Color(0xAA, 0xEE, 0xFF));
		add(btnReset);
		btnReset.addActionListener(this);

		/*■走行中表示*/
		Color c_BG = new Color(34, 51, 68);
		Color c_FG = new Color(170, 170, 255);

		lblTime = new Label("経過時間", Label.LEFT);
		lblTime.setBackground(c_BG);
		lblTime.setForeground(c_FG);
		add(lblTime);
		lblTimeValue = new Label("", Label.RIGHT);
		lblTimeValue.setBackground(c_BG);
		lblTimeValue.setForeground(c_FG);
		add(lblTimeValue);
		lblTimeUnit = new Label("秒");
		lblTimeUnit.setBackground(c_BG);
		lblTimeUnit.setForeground(c_FG);
		add(lblTimeUnit);

		lblAltitude = new Label("高度", Label.LEFT);
		lblAltitude.setBackground(c_BG);
		lblAltitude.setForeground(c_FG);
		add(lblAltitude);
		lblAltitudeValue = new Label("", Label.RIGHT);
		lblAltitudeValue.setBackground(c_BG);
		lblAltitudeValue.setForeground(c_FG);
		add(lblAltitudeValue);
		lblAltitudeUnit = new Label("m");
		lblAltitudeUnit.setBackground(c_BG);
		lblAltitudeUnit.setForeground(c_FG);
		add(lblAltitudeUnit);

		lblVelocity = new Label("速度", Label.LEFT);
		lblVelocity.setBackground(c_BG);
		lblVelocity.setForeground(c_FG);
		add(lblVelocity);
		lblVelocityValue = new Label("", Label.RIGHT);
		lblVelocityValue.setBackground(c_BG);
		lblVelocityValue.setForeground(c_FG);
		add(lblVelocityValue);
		lblVelocityUnit = new Label("km/hr");
		lblVelocityUnit.setBackground(c_BG);
		lblVelocityUnit.setForeground(c_FG);
		add(lblVelocityUnit);

		lblVMax = new Label("max");
		lblVMax.setForeground(new Color(128, 64, 0));
		add(lblVMax);

		lblEven = new Label("even");
		lblEven.setForeground(new Color(128, 64, 0));
		add(lblEven);

		Color srcc = new Color(0, 68, 68);
		Color skyc = new Color(136, 170, 255);

		/*■サウンドデータ読み込み*/
		try {
			// All clips load in one try block, so a runtime exception on one clip skips every clip
			// after it, and those fields stay null.
			car_car = Applet.newAudioClip(getClass().getResource("sounds/car_car.au"));
			race_start = Applet.newAudioClip(getClass().getResource("sounds/start.au"));
			car_slip = Applet.newAudioClip(getClass().getResource("sounds/car_slip.au"));
			sndFinish = Applet.newAudioClip(getClass().getResource("sounds/finish.au"));

			sndShipBox = Applet.newAudioClip(getClass().getResource("sounds/shipBox.au"));
			sndShipGrnd = Applet.newAudioClip(getClass().getResource("sounds/shipGrnd.au"));
			sndCraftShip = Applet.newAudioClip(getClass().getResource("sounds/craftShip.au"));
			sndCraftBox = Applet.newAudioClip(getClass().getResource("sounds/craftBox.au"));
			sndCraftGrnd = Applet.newAudioClip(getClass().getResource("sounds/craftGrnd.au"));
			sndPylonCut = Applet.newAudioClip(getClass().getResource("sounds/pylonCut.au"));
			sndCounter = Applet.newAudioClip(getClass().getResource("sounds/counter.au"));
		} catch (RuntimeException e) {
		}
		/*■BGMのみライブラリに追加*/
		String[] bgmName = {
			"Vivaldi_violinconcerto.mid",
			"Mozart_symp_40.mid"
		};
		/*■BGMをライブラリに登録*/
		int nLen = bgmName.length;
		// Each BGM file is loaded on its own, so a failure is printed and the remaining files are
		// still tried.
		for (int i = 0; i < nLen; i++) {
			try {
				MidiEngine.load("midis/" + bgmName[i]);
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*■車*/
	private void initCars() {
		/*■オブジェクト*/
		objCar = new int[Cars];

		/*■車インスタンス*/
		car = new Car[Cars];
		// objCar, car and carCol are all sized by Cars, so their indices line up car by car.
		for (int i = 0; i < Cars; i++) {
			car[i] = new Car();
		}

		/*■車の色*/
		carCol = new int[Cars][62];

		/*■車体・タイヤ*/
		for (int i = 0; i < Cars; i++) {

			// Only cars 0 to 9 have cases. If Cars is raised above 10, the extra rows keep 0 in
			// every slot that is set per car. Cars 8 and 9 repeat the colours of cars 0 and 1.
			switch (i) {
				case 0:
					carCol[0][0] = 0xAAAAAA;
					break;
				case 1:
					carCol[1][0] = 0x44AAAA;
					break;
				case 2:
					carCol[2][0] = 0xAAAA44;
					break;
				case 3:
					carCol[3][0] = 0x33EE44;
					break;
				case 4:
					carCol[4][0] = 0xDDDDDD;
					break;
				case 5:
					carCol[5][0] = 0xDDDDDD;
					break;
				case 6:
					carCol[6][0] = 0xDDDDDD;
					break;
				case 7:
					carCol[7][0] = 0xDDDDDD;
					break;
				case 8:
					carCol[8][0] = 0xAAAAAA;
					break;
				case 9:
					carCol[9][0] = 0x44AAAA;
					break;
			}
			// Slots 1 to 4 hold the same value for every car.
			for (int j = 1; j < 5; j++) {
				carCol[i][j] = 0x99EEAA;
			}
			for (int j = 5; j < 21; j++) {
				// Slot 14 keeps one fixed value for all cars, while the rest of slots 5 to 20 take
				// the car's own value.
				if (j == 14) {
					carCol[i][j] = 0xEEEEEE;
				} else {
					switch (i) {
						case 0:
							carCol[0][j] = 0xEE0000;
							break;
						case 1:
							carCol[1][j] = 0x44CCDD;
							break;
						case 2:
							carCol[2][j] = 0xFFCC22;
							break;
						case 3:
							carCol[3][j] = 0x99EE44;
							break;
						case 4:
							carCol[4][j] = 0xFFEEEE;
							break;
						case 5:
							carCol[5][j] = 0xFF8800;
							break;
						case 6:
							carCol[6][j] = 0x88BB99;
							break;
						case 7:
							carCol[7][j] = 0x8888CC;
							break;
						case 8:
							carCol[8][j] = 0xEE0000;
							break;
						case 9:
							carCol[9][j] = 0x44CCDD;
							break;
					}
				}
			}
			for (int j = 21; j < 26; j++) {
				switch (i) {
					case 0:
						carCol[0][j] = 0x998877;
						break;
					case 1:
						carCol[1][j] = 0x228888;
						break;
					case 2:
						carCol[2][j] = 0x888822;
						break;
					case 3:
						carCol[3][j] = 0x888822;
						break;
					case 4:
						carCol[4][j] = 0x888822;
						break;
					case 5:
						carCol[5][j] = 0x888822;
						break;
					case 6:
						carCol[6][j] = 0x888822;
						break;
					case 7:
						carCol[7][j] = 0x888822;
						break;
					case 8:
						carCol[8][j] = 0x998877;
						break;
					case 9:
						carCol[9][j] = 0x228888;
						break;
				}
			}
			// Slots 26 to 57 take a per-car value. Together with the bands before it and the pairs
			// at 58 to 61, this fills every one of the 62 slots.
			for (int j = 26; j < 58; j++) {
				switch (i) {
					case 0:
						carCol[0][j] = 0x887766;
						break;
					case 1:
						carCol[1][j] = 0x117777;
						break;
					case 2:
						carCol[2][j] = 0x777711;
						break;
					case 3:
						carCol[3][j] = 0x777711;
						break;
					case 4:
						carCol[4][j] = 0x777711;
						break;
					case 5:
						carCol[5][j] = 0x777711;
						break;
					case 6:
						carCol[6][j] = 0x777711;
						break;
					case 7:
						carCol[7][j] = 0x777711;
						break;
					case 8:
						carCol[8][j] = 0x887766;
						break;
					case 9:
						carCol[9][j] = 0x117777;
						break;
				}
			}
			// Cars 0 and 8 get a different value pair in slots 58 to 61 from all the other cars.
			if (i == 0 || i == 8) {
				carCol[i][59] = carCol[i][58] = 0xff8800;
				carCol[i][61] = carCol[i][60] = 0xaaffff;
			} else {
				carCol[i][59] = carCol[i][58] = 0xff0000;
				carCol[i][61] = carCol[i][60] = 0xaaeeff;
			}
		}

		/*■輪*/
		for (int i = 0; i < 2; i++) {
			// Slots 0 and 1 of wheelCol share one value. Slots 2 to 13 alternate between two
			// values by even and odd index.
			wheelCol[i] = 0x888888;
		}
		for (int i = 2; i < 14; i++) {
			if (i % 2 == 0) {
				wheelCol[i] = 0x443333;
			} else {
				wheelCol[i] = 0x444444;
			}
		}
	}
}
