// A stand-in for a sound device, for machines that have none: a mixer whose output lines take
// audio at the pace of its format and discard it, so that the default MIDI sequencer (through
// its synthesizer) and the AudioClips open and play. Registered in
// META-INF/services/javax.sound.sampled.spi.MixerProvider; only the test class path carries it.
import java.util.concurrent.locks.LockSupport;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NullSoundDevice extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("Null sound device", "stubs",
			"Discards all audio", "1") {};
	static final Line.Info OUT = new Line.Info(SourceDataLine.class);
	static final Dev MIXER = new Dev();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		if(info != null && info != INFO) throw new IllegalArgumentException();
		return MIXER;
	}

	static class Base implements Line {
		boolean open;

		public Line.Info getLineInfo() { return OUT; }
		public void open() { open = true; }
		public void close() { open = false; }
		public boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type t) { return false; }
		public Control getControl(Control.Type t) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener l) {}
		public void removeLineListener(LineListener l) {}
	}

	static class Dev extends Base implements Mixer {
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] {OUT}; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : getTargetLineInfo(); }
		public Line.Info[] getTargetLineInfo(Line.Info i) { return getTargetLineInfo(); }
		public boolean isLineSupported(Line.Info i) { return OUT.matches(i); }
		public Line getLine(Line.Info i) { return new Out(); }
		public int getMaxLines(Line.Info i) { return AudioSystem.NOT_SPECIFIED; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] l, boolean b) { throw new IllegalArgumentException(); }
		public void unsynchronize(Line[] l) { throw new IllegalArgumentException(); }
		public boolean isSynchronizationSupported(Line[] l, boolean b) { return false; }
	}

	/** Takes the bytes written no faster than they would play, then drops them. */
	static class Out extends Base implements SourceDataLine {
		AudioFormat format;
		int bufferSize;
		volatile boolean running;
		volatile long frames, due;

		public void open(AudioFormat f, int size) {
			format = f;
			bufferSize = size > 0 ? size : (int)f.getFrameRate() * f.getFrameSize() / 2;
			open = true;
		}
		public void open(AudioFormat f) { open(f, AudioSystem.NOT_SPECIFIED); }
		public void close() { open = running = false; }
		public int write(byte[] b, int off, int len) {
			int n = len / format.getFrameSize();
			// A writer that waited (or a new start) is not owed the time it spent idle.
			due = Math.max(due, System.nanoTime()) + (long)(n * 1e9 / format.getFrameRate());
			for(long t; (t = due - System.nanoTime()) > 0;) LockSupport.parkNanos(t);
			frames += n;
			return len;
		}
		public void drain() {}
		public void flush() {}
		public void start() { running = true; }
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		public int available() { return bufferSize; }
		public int getFramePosition() { return (int)frames; }
		public long getLongFramePosition() { return frames; }
		public long getMicrosecondPosition() { return (long)(frames * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
	}
}
