import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/**
 * The background music: MIDI pieces read from the class path, numbered in the order they were
 * loaded, played one at a time on the default sequencer.
 */
class MidiEngine {

	static Sequencer sequencer;
	static final List<Sequence> pieces = new ArrayList<>();

	public static void load(String path)
			throws MidiUnavailableException, InvalidMidiDataException, IOException {
		URL url = MidiEngine.class.getResource(path);
		if(url == null) throw new FileNotFoundException(path);
		Sequence piece = MidiSystem.getSequence(url);
		if(sequencer == null){
			Sequencer s = MidiSystem.getSequencer();
			s.open();
			sequencer = s;
		}
		pieces.add(piece);
	}

	/** Plays piece n from its start, looping, in place of whatever plays. */
	public static void play(int n) {
		// init() goes on when a piece fails to load; the game then runs without that music.
		if(n >= pieces.size()) return;
		sequencer.stop();
		try {
			sequencer.setSequence(pieces.get(n));
		} catch(InvalidMidiDataException e) {
			// Cannot happen: MidiSystem read this piece in load.
			throw new IllegalStateException(e);
		}
		sequencer.setTickPosition(0);
		sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
		sequencer.start();
	}

	/** Also called before any piece has loaded, and when nothing plays. */
	public static void stop() {
		if(sequencer != null) sequencer.stop();
	}
}
