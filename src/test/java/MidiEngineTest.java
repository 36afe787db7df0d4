import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import javax.sound.midi.Sequencer;

import org.junit.jupiter.api.Test;

/** Runs on the stand-in sound device from stubs/ where the machine has none. */
class MidiEngineTest {

	/** init() loads the title piece, then the race piece; run() switches between them. */
	@Test
	void playsTheNthLoadedPieceInPlaceOfTheOneBeforeAndStops() throws Exception {
		MidiEngine.stop(); // as the game may, before any piece has loaded
		MidiEngine.load("midis/Vivaldi_violinconcerto.mid");
		MidiEngine.load("midis/Mozart_symp_40.mid");

		MidiEngine.play(0);
		assertTrue(MidiEngine.sequencer.isRunning());
		assertSame(MidiEngine.pieces.get(0), MidiEngine.sequencer.getSequence());
		assertEquals(Sequencer.LOOP_CONTINUOUSLY, MidiEngine.sequencer.getLoopCount());

		MidiEngine.play(1);
		assertTrue(MidiEngine.sequencer.isRunning());
		assertSame(MidiEngine.pieces.get(1), MidiEngine.sequencer.getSequence());

		MidiEngine.stop();
		assertFalse(MidiEngine.sequencer.isRunning());
	}

	/** init() catches the IOException of a missing piece and goes on; run() still calls play. */
	@Test
	void aMissingPieceFailsToLoadWithIOExceptionAndPlaysAsNothing() {
		int n = MidiEngine.pieces.size();
		assertThrows(IOException.class, () -> MidiEngine.load("midis/missing.mid"));
		assertDoesNotThrow(() -> MidiEngine.play(n));
	}
}
