package stubs.sound;


import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device, for machines that have none. It gives Java Sound one mixer whose source data lines take
 * the PCM written to them at the line's rate, as a device would play it, and drop it. It is on the classpath only where
 * the start command (CHESS_SOUND_STUB=1) or a test is told to use it; elsewhere the real device plays.
 */
public class SilentMixerProvider extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "A sound device that plays nothing", "1") {
	};
	/** The one format that SoundPlayer opens: 16-bit signed little-endian PCM. */
	private static final Line.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
			new AudioFormat(AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, true, false));
	private static final SilentMixer MIXER = new SilentMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(INFO)) return MIXER;
		throw new IllegalArgumentException("Unknown mixer: " + info);
	}

	/** Base of the mixer and its lines: open state and no controls. */
	private abstract static class SilentLine implements Line {
		protected volatile boolean isOpen;

		public void open() throws LineUnavailableException {
			isOpen = true;
		}

		public void close() {
			isOpen = false;
		}

		public boolean isOpen() {
			return isOpen;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("Unsupported control: " + control);
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	private static class SilentMixer extends SilentLine implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(LINE_INFO);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info)) throw new IllegalArgumentException("Unsupported line: " + info);
			return new SilentSourceDataLine();
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("Synchronization is not supported.");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/** Takes the bytes written to it at the rate of its format, and drops them. */
	private static class SilentSourceDataLine extends SilentLine implements SourceDataLine {
		private AudioFormat format;
		private int bufferSize;
		private volatile boolean isRunning;
		/** Frames written, and the time at which the last of them is played. */
		private long framePosition;
		private long playedUntil;

		public Line.Info getLineInfo() {
			return LINE_INFO;
		}

		public void open(AudioFormat format, int bufferSize) {
			this.format = format;
			this.bufferSize = (bufferSize > 0) ? bufferSize : (int) (format.getFrameRate() * format.getFrameSize() / 2);
			isOpen = true;
		}

		public void open(AudioFormat format) {
			open(format, AudioSystem.NOT_SPECIFIED);
		}

		public synchronized int write(byte[] data, int offset, int length) {
			int frames = length / format.getFrameSize();
			long now = System.currentTimeMillis();
			playedUntil = Math.max(playedUntil, now) + (long) (frames * 1000L / format.getFrameRate());
			framePosition += frames;
			// A device blocks while its buffer is full: wait until no more than a buffer is left to play.
			long bufferMillis = (long) (bufferSize / format.getFrameSize() * 1000L / format.getFrameRate());
			sleepUntil(playedUntil - bufferMillis);
			return frames * format.getFrameSize();
		}

		public void drain() {
			sleepUntil(playedUntil);
		}

		public void flush() {
		}

		public void start() {
			isRunning = true;
		}

		public void stop() {
			isRunning = false;
		}

		public boolean isRunning() {
			return isRunning;
		}

		public boolean isActive() {
			return isRunning;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public int available() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) framePosition;
		}

		public long getLongFramePosition() {
			return framePosition;
		}

		public long getMicrosecondPosition() {
			return (long) (framePosition * 1_000_000L / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		private static void sleepUntil(long time) {
			long delay = time - System.currentTimeMillis();
			if (delay <= 0) return;
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
