// Stands in for a sound device where the machine has none: a mixer of any number of StandInLine
// source lines for PCM_SIGNED and PCM_UNSIGNED formats; no target lines, no controls.
package standin.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class StandInMixer implements Mixer {
	private static final int ANY = AudioSystem.NOT_SPECIFIED;

	static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
			new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
			new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true) }, ANY, ANY);

	private static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "standin",
			"Takes PCM at its frame rate where the machine has no sound device", "1.0") {
	};

	private final List<Line> lines = new ArrayList<Line>();

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { SOURCE_INFO };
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
		return info.matches(SOURCE_INFO);
	}

	public Line getLine(Line.Info info) throws LineUnavailableException {
		if (false == isLineSupported(info)) {
			throw new IllegalArgumentException("Not supported: " + info);
		}
		return new StandInLine(this);
	}

	/** Says 1 (though it gives any number) so that javax.sound prefers a real mixing device. */
	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? 1 : 0;
	}

	synchronized void opened(Line line, boolean open) {
		if (open) {
			lines.add(line);
		} else {
			lines.remove(line);
		}
	}

	public synchronized Line[] getSourceLines() {
		return lines.toArray(new Line[lines.size()]);
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("No synchronization");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("No synchronization");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	/**
	 * Does nothing, and isOpen gives true before open and after close alike, unlike a real mixer,
	 * whose isOpen reports false until it is opened and again once it is closed.
	 */
	public void open() {
	}

	public void close() {
	}

	public boolean isOpen() {
		return true;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("No controls");
	}

	/**
	 * The listener is not kept, so it is never told of anything; this mixer fires no OPEN or CLOSE
	 * events.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
