/*
 * Drives the whole game through a real Airrace window. Each test builds the frame, waits until the
 * panel's isAppRunning field turns true, then acts through the panel's own key listener methods,
 * Button ActionEvents and Checkbox ItemEvents, all on the event dispatch thread, and reads or
 * writes MainPanel's private fields by reflection to check the result. info.txt is deleted before
 * every test, so a test starts without stored settings unless it writes them itself. After every
 * test the panel is stopped and its loop thread must end within ten seconds. waitFor polling, not
 * fixed sleeps, bridges the game loop's own timing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The game's jobs, each through the real MainPanel as Airrace builds it, driven through its own
 * listeners and controls. info.txt lies in the working folder (target/ under Maven).
 */
class AirraceTest {

	static final Path INFO = Path.of("info.txt");
	/**
	 * A previous score of 12345 and a best of 1, so any real run is slower than the stored best;
	 * the labels divide by 1000, showing 12.345 and 0.001.
	 */
	static final String RECORDS = "prevscore=12345,prevdate=2026/12/01,prevtime=10:00:00,"
			+ "hiscore=1,hidate=2026/11/30,hitime=09:00:00,";

	Airrace frame;
	MainPanel panel;

	@BeforeEach
	void noRecords() throws IOException {
		Files.deleteIfExists(INFO);
	}

	@AfterEach
	void stopTheGame() throws Exception {
		// A test that failed before the panel was built leaves nothing to stop.
		if(panel == null) return;
		// The loop thread is read before stop() so the test can join it and then check that it
		// ended.
		Thread t = get("thread");
		panel.stop();
		t.join(10000);
		frame.dispose();
		assertFalse(t.isAlive(), "stop() ends the game loop");
	}

	@Test
	void startOpensTheWindowAtTheStoredSizeWithTheTitleScene() throws Exception {
		// Stored size 800 by 600 with music and sound off.
		Files.writeString(INFO, "bgm=0,sound=0,width=800,height=600," + RECORDS);
		frame = new Airrace();
		panel = (MainPanel) frame.getContentPane().getComponent(0);
		assertFalse(panel.getReady(), "Loading image... until the images are read");
		frame.setVisible(true);
		waitFor(() -> (boolean) get("isAppRunning"));
		assertEquals("AIR RACE", frame.getTitle());
		assertEquals(new Dimension(800, 600), panel.getSize());
		// Half a second lets the loop paint into pixAll before its colours are counted.
		Thread.sleep(500);
		Set<Integer> colours = new HashSet<>();
		for(int p : (int[]) get("pixAll")) colours.add(p);
		assertTrue(colours.contains(0xaaccff), "sky");
		assertTrue(colours.size() > 100, "scene drawn: " + colours.size() + " colours");
		// The Reset button sits 79 pixels above the panel's bottom: 600 - 79 = 521, the same rule
		// the resize test checks.
		assertEquals(new Rectangle(10, 521, 72, 20), ((Button) get("btnReset")).getBounds());
		assertEquals("\u7df4    \u7fd2      ", text("lblScoreValue"));
	}

	@Test
	void aRaceCountsDownThenShowsTimeAltitudeAndSpeed() throws Exception {
		start();
		Rectangle start = ((Polygon) get("polyBtnStart")).getBounds();
		// A click at the centre of the start polygon's bounding box, sent straight to the panel.
		onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, (int) start.getCenterX(), (int) start.getCenterY(), 1, false)));
		// Status 1 comes first and status 2 follows; in between the score label clears and lblEven
		// shows while the craft stands on the ground.
		waitFor(() -> (int) get("gameStatus") == 1);
		waitFor(() -> "".equals(text("lblScoreValue")));
		waitFor(() -> ((Label) get("lblEven")).isVisible()); // level on the ground
		waitFor(() -> (int) get("gameStatus") == 2);
		headForTheStartGate();
		// X stays held as the throttle; lblVMax reads VR before the takeoff and Max after it.
		press(KeyEvent.VK_X);
		waitFor(() -> "VR".equals(text("lblVMax")) && ((Label) get("lblVMax")).isVisible());
		takeOff();
		waitFor(() -> ((Label) get("lblVMax")).isVisible() && text("lblVMax").equals("Max"));
		waitFor(() -> (int) get("passCount") == 1);
		waitFor(() -> "1".equals(text("lblTimeValue")), 5000);
		assertTrue(Integer.parseInt(text("lblVelocityValue")) > 0);
		Craft craft = get("craft");
		// The altitude label follows CY * 0.04 - 1 within 2; for example CY = 150 gives 5.
		assertEquals(craft.CY * 0.04 - 1.0, Integer.parseInt(text("lblAltitudeValue")), 2.0, "altitude follows");
	}

	@Test
	void theKeysSteerTheCraftAndTheGroundEndsItInGameOver() throws Exception {
		race();
		press(KeyEvent.VK_X);
		takeOff(); // Up climbs, K levels
		Craft craft = get("craft");
		assertTrue(craft.CY > 100);
		double beta = craft.beta;
		// L turns the heading: beta must fall by more than 0.2.
		press(KeyEvent.VK_L);
		waitFor(() -> craft.beta < beta - 0.2);
		release(KeyEvent.VK_L);
		press(KeyEvent.VK_U);
		waitFor(() -> (double) get("craftAlphaV") < 0);
		release(KeyEvent.VK_U);
		// Comma stays pressed until the crash, so the craft keeps going until it meets the ground.
		press(KeyEvent.VK_COMMA);
		waitFor(() -> (boolean) get("isAccident"));
		assertTrue((int) get("onCraftExpls") + (int) get("onGrndExpls") > 0, "explosion");
		// Status 3 follows the accident without a goal, and the game returns to status 0 within 20
		// seconds.
		waitFor(() -> (int) get("gameStatus") == 3);
		assertFalse((boolean) get("isGoal"));
		waitFor(() -> (int) get("gameStatus") == 0, 20000);
	}

	@Test
	void theGoalStoresThePreviousAndTheFasterBestRecord() throws Exception {
		// Music and sound on, with the same records as the other tests.
		Files.writeString(INFO, "bgm=1,sound=1,width=800,height=600," + RECORDS);
		race();
		finishTheLastLap();
		String info = Files.readString(INFO);
		int score = (int) get("gotScore");
		assertTrue(info.contains(",prevscore=" + score + ","), info);
		// The race is slower than the stored best of 1, so the hiscore entries stay as they were.
		assertTrue(info.contains(",hiscore=1,hidate=2026/11/30,"), "the slower run keeps the best");
		assertEquals(Double.toString(score / 1000.0), text("lblScoreValue"));
		// Delete clears the records; the next goal becomes the best.
		type(KeyEvent.VK_DELETE);
		waitFor(() -> (int) get("gameStatus") == 0);
		Craft craft = get("craft");
		// The craft lands before Enter starts a new race.
		waitFor(() -> craft.CY < 40); // the reset keeps the height: wait for the landing
		type(KeyEvent.VK_ENTER);
		waitFor(() -> (int) get("gameStatus") == 2);
		// The reset leaves the craft in line with pylon 0 again, so it is turned once more.
		headForTheStartGate();
		finishTheLastLap();
		// With the records cleared, this second run's score becomes the best.
		assertTrue(Files.readString(INFO).contains(",hiscore=" + get("gotScore") + ","));
	}

	@Test
	void theRecordButtonsShowHideReadAndDelete() throws Exception {
		Files.writeString(INFO, "bgm=0,sound=0,width=800,height=600," + RECORDS);
		start();
		Button prev = get("btnDispPrev"), best = get("btnDispHiSc");
		click(prev);
		assertEquals("\u975e\u8868\u793a", prev.getLabel());
		assertTrue(((Label) get("lblScorePrevValue")).isVisible());
		assertEquals("12.345", text("lblScorePrevValue"));
		click(prev);
		assertEquals("\u8868\u793a", prev.getLabel());
		assertFalse(((Label) get("lblScorePrevValue")).isVisible());
		click(best);
		assertEquals("0.001", text("lblScoreHiScValue"));
		assertEquals("2026/11/30", text("lblDayHiScValue"));
		// Empty dates and times make the three previous-record labels show one message in place of
		// values.
		Files.writeString(INFO, "bgm=0,sound=0,width=800,height=600,prevscore=2000,prevdate=,prevtime=,"
				+ "hiscore=0,hidate=,hitime=,");
		click(get("btnUpdate"));
		assertEquals("\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093\u3002",
				text("lblScorePrevValue") + text("lblDayPrevValue") + text("lblTimePrevValue"));
		Files.writeString(INFO, "bgm=0,sound=0,width=800,height=600," + RECORDS);
		click(get("btnUpdate"));
		assertEquals("12.345", text("lblScorePrevValue"));
		// Delete clears the records on disk as well, leaving prevscore=0.
		type(KeyEvent.VK_DELETE);
		assertEquals("\u524a\u9664\u3057\u307e\u3057\u305f\u3002", text("lblDayHiScValue") + text("lblTimeHiScValue"));
		assertTrue(Files.readString(INFO).contains(",prevscore=0,"));
	}

	@Test
	void musicAndSoundSwitchAndAreStored() throws Exception {
		start();
		// Without info.txt, music starts with piece 0 on the title screen.
		assertTrue(MidiEngine.sequencer.isRunning());
		assertEquals(MidiEngine.pieces.get(0), MidiEngine.sequencer.getSequence(), "title piece");
		Checkbox bgm = get("chkBGM"), sound = get("chkSound");
		onEdt(() -> {
			// Checkbox.setState fires no ItemEvent, so the event is dispatched by hand to reach
			// the listener.
			bgm.setState(false);
			bgm.dispatchEvent(new ItemEvent(bgm, ItemEvent.ITEM_STATE_CHANGED, bgm, ItemEvent.DESELECTED));
		});
		assertFalse(MidiEngine.sequencer.isRunning());
		// Settings stay the first two entries of info.txt, bgm before sound; sound is still on by
		// default.
		assertTrue(Files.readString(INFO).startsWith("bgm=0,sound=1,"));
		// S switches the sound checkbox and M the music one; each change is written to info.txt at
		// once.
		type(KeyEvent.VK_S);
		assertFalse(sound.getState());
		assertTrue(Files.readString(INFO).startsWith("bgm=0,sound=0,"));
		type(KeyEvent.VK_M);
		assertTrue(bgm.getState());
		assertTrue(MidiEngine.sequencer.isRunning());
		assertTrue(Files.readString(INFO).startsWith("bgm=1,sound=0,"));
		type(KeyEvent.VK_ENTER);
		waitFor(() -> (int) get("gameStatus") == 2);
		// Starting a race swaps the title piece for piece 1.
		assertEquals(MidiEngine.pieces.get(1), MidiEngine.sequencer.getSequence(), "race piece");
		assertTrue(MidiEngine.sequencer.isRunning());
	}

	@Test
	void resetRestartsTheStageAndAltResetGoesBackToTheTitle() throws Exception {
		race();
		Craft craft = get("craft");
		double startX = craft.CX;
		press(KeyEvent.VK_X);
		takeOff();
		waitFor(() -> (int) get("passCount") == 1);
		release(KeyEvent.VK_X);
		// Reset sends the game back to status 0 with the pass count and speed cleared and the
		// craft near its start.
		click(get("btnReset"));
		waitFor(() -> (int) get("gameStatus") == 0 && (int) get("passCount") == 0 && (double) get("craftVel") == 0);
		assertEquals(startX, craft.CX, 10.0);
		// With Alt held, Reset returns to the title, whose prologue runs again.
		press(KeyEvent.VK_ALT);
		click(get("btnReset"));
		waitFor(() -> (int) get("plgStatus") < 3); // the title's prologue runs again
	}

	@Test
	void aFallingAirshipLevelsASlightRoll() throws Exception {
		start();
		// A dead, falling airship at position 4 with no roll speed and a roll of -0.01 must level
		// out to exactly 0.
		AirShip ship = get("ship");
		set("isShipRising", false);
		set("isShipAlive", false);
		set("shipPos", 4);
		set("shipAlphaV", 0.0);
		ship.alpha = -0.01;
		waitFor(() -> ship.alpha == 0, 3000); // not turned round to 2π - 0.01
	}

	@Test
	void theViewKeysMoveTheEye() throws Exception {
		start();
		type(KeyEvent.VK_A);
		assertTrue((boolean) get("isInnerEye"));
		type(KeyEvent.VK_A);
		assertFalse((boolean) get("isInnerEye"));
		// Shift stays down from B through R, so those keys act in their Shift forms; R restores
		// eyeLen 400, eyeRelY 160 and depression 0.20.
		press(KeyEvent.VK_SHIFT);
		type(KeyEvent.VK_B);
		assertTrue((boolean) get("isBirdsEye"));
		assertEquals(1600, (int) get("eyeRelY"));
		type(KeyEvent.VK_B);
		assertEquals(160, (int) get("eyeRelY"));
		type(KeyEvent.VK_Q);
		assertEquals(410, Projector.eyeLen);
		type(KeyEvent.VK_SLASH);
		assertEquals(170, (int) get("eyeRelY"));
		type(KeyEvent.VK_N);
		assertEquals(0.19, (double) get("eyeDepression"), 1e-9);
		type(KeyEvent.VK_R);
		assertEquals(400, Projector.eyeLen);
		assertEquals(160, (int) get("eyeRelY"));
		assertEquals(0.20, (double) get("eyeDepression"), 1e-9);
		release(KeyEvent.VK_SHIFT);
		type(KeyEvent.VK_T);
		assertTrue((boolean) get("isTest"));
		type(KeyEvent.VK_T);
		assertFalse((boolean) get("isTest"));
		double beta = Projector.beta;
		// Ctrl+Left turns the view, moving Projector.beta by more than 0.3.
		press(KeyEvent.VK_CONTROL);
		press(KeyEvent.VK_LEFT);
		waitFor(() -> Math.abs(Projector.beta - beta) > 0.3);
		release(KeyEvent.VK_LEFT);
		release(KeyEvent.VK_CONTROL);
		type(KeyEvent.VK_V);
		assertFalse((boolean) get("isViewAround"));
	}

	@Test
	void resizingLaysTheStageOutAgainAndStoresTheSize() throws Exception {
		// Zero sizes, as on a first start, make the panel size itself from the screen: a 1920 by
		// 1080 screen gives 1904 by 520.
		MainPanel.userPanelWIDTH = MainPanel.userPanelHEIGHT = 0; // as on a first start
		start();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(new Dimension(screen.width - 16, (screen.height - 40) / 2), panel.getSize(), "size from the screen");
		onEdt(() -> frame.setSize(700, 500));
		// The stage takes the panel's full width and its height less 80.
		waitFor(() -> panel.getWidth() == 700 && (int) get("stageW") == 700);
		int h = panel.getHeight();
		waitFor(() -> (int) get("stageH") == h - 80);
		onEdt(() -> {}); // the resize handler writes info.txt after it sets stageH
		assertEquals(h - 79, ((Button) get("btnReset")).getY());
		assertTrue(Files.readString(INFO).contains(",width=700,height=" + h + ","));
		// Too small a window clamps the stage to 500 by 320 and stores 500 by 400, since 400 - 80
		// = 320.
		onEdt(() -> frame.setSize(300, 300));
		waitFor(() -> (int) get("stageW") == 500 && (int) get("stageH") == 320);
		onEdt(() -> {});
		assertTrue(Files.readString(INFO).contains(",width=500,height=400,"));
	}

	@Test
	void thePublicCallsReplayTheMusicAndTakeTheFocus() throws Exception {
		start();
		assertTrue(panel.getReady());
		MidiEngine.stop();
		// replayMidi restarts the title piece after the music was stopped.
		panel.replayMidi();
		assertTrue(MidiEngine.sequencer.isRunning());
		assertEquals(MidiEngine.pieces.get(0), MidiEngine.sequencer.getSequence());
		// Focus moves to the Reset button first so that panel.focus has to take it back.
		onEdt(() -> get("btnReset", Button.class).requestFocusInWindow());
		waitFor(() -> !panel.isFocusOwner());
		onEdt(panel::focus);
		waitFor(panel::isFocusOwner);
	}

	// ---- driving the game

	void start() throws Exception {
		// The frame reads whatever info.txt holds, which is nothing after noRecords unless the
		// test wrote it.
		frame = new Airrace();
		panel = (MainPanel) frame.getContentPane().getComponent(0);
		frame.setVisible(true);
		waitFor(() -> (boolean) get("isAppRunning"));
	}

	void race() throws Exception {
		start();
		// Enter from the title screen starts the race.
		type(KeyEvent.VK_ENTER);
		waitFor(() -> (int) get("gameStatus") == 2);
		headForTheStartGate();
	}

	/** The craft starts in line with pylon 0; a player turns it a little to pass the gate. */
	void headForTheStartGate() {
		Craft craft = get("craft");
		// vecX and vecZ are kept equal to (cos beta, -sin beta) because the craft flies along
		// them; for beta = π + 0.02 that is about (-0.9998, 0.02).
		craft.beta = Math.PI + 0.02;
		craft.vecX = Math.cos(craft.beta);
		craft.vecZ = -Math.sin(craft.beta);
	}

	/** With the throttle held: climbs over the rocks by the road and levels off below the gate tops. */
	void takeOff() throws Exception {
		Craft craft = get("craft");
		// Up is pressed only once the speed reaches 100; it climbs until CY passes 100, then K
		// rolls the wings level within 0.02.
		waitFor(() -> (double) get("craftVel") >= 100);
		press(KeyEvent.VK_UP);
		waitFor(() -> craft.CY > 100);
		release(KeyEvent.VK_UP);
		press(KeyEvent.VK_K);
		waitFor(() -> Math.abs(craft.ganma) < 0.02);
		release(KeyEvent.VK_K);
	}

	/** Skips to the last lap, then flies through the start gate, which is the goal. */
	void finishTheLastLap() throws Exception {
		set("gameStartTime", System.currentTimeMillis());
		set("passCount", 18);
		// With passCount at 18 and the clock reset just before, passing the start gate is the
		// goal.
		press(KeyEvent.VK_X);
		takeOff();
		waitFor(() -> (boolean) get("isGoal"));
		release(KeyEvent.VK_X);
		waitFor(() -> (boolean) get("isRegist"));
		// A short pause before the caller reads info.txt after the record is registered.
		Thread.sleep(200);
	}

	void press(int key) throws Exception {
		// Key events go straight to the listener methods, so the panel needs no focus.
		onEdt(() -> panel.keyPressed(key(KeyEvent.KEY_PRESSED, key)));
	}

	void release(int key) throws Exception {
		onEdt(() -> panel.keyReleased(key(KeyEvent.KEY_RELEASED, key)));
	}

	void type(int key) throws Exception {
		press(key);
		release(key);
	}

	KeyEvent key(int id, int key) {
		// Modifiers are 0: Shift, Ctrl and Alt reach the panel only as their own key presses.
		return new KeyEvent(panel, id, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
	}

	void click(Button b) throws Exception {
		// The button's label serves as the action command.
		onEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	String text(String label) {
		return ((Label) get(label)).getText();
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	void waitFor(BooleanSupplier c) throws InterruptedException {
		// Sixty seconds, enough for a full takeoff or landing.
		waitFor(c, 60000);
	}

	void waitFor(BooleanSupplier c, long ms) throws InterruptedException {
		// Polls every 20 ms; on timeout it reports the craft's position, heading, status and pass
		// count to show where the game stopped.
		long end = System.currentTimeMillis() + ms;
		while(!c.getAsBoolean()){
			if(System.currentTimeMillis() > end){
				Craft craft = get("craft");
				throw new AssertionError("timed out; craft at " + craft.CX + ", " + craft.CY + ", " + craft.CZ
						+ " beta " + craft.beta + ", gameStatus " + get("gameStatus") + ", passCount " + get("passCount"));
			}
			Thread.sleep(20);
		}
	}

	// ---- reading the panel's state

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			// Reads a private MainPanel field by name; the cast to T is unchecked, and a
			// misspelled name fails as an AssertionError.
			Field f = MainPanel.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(panel);
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	<T> T get(String name, Class<T> type) {
		// Gives a target type where inference has none, as in a lambda body.
		return type.cast(get(name));
	}

	void set(String name, Object value) throws ReflectiveOperationException {
		// Field.set unboxes the value to the field's primitive type, so set("passCount", 18)
		// stores an int.
		Field f = MainPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(panel, value);
	}
}
