// Stands in for a sound device where the machine has none: a SourceDataLine that takes PCM at the
// format's frame rate. It queues up to its buffer size (half a second by default); write blocks while
// the queue is full, so playback takes real time. stop holds the queue, flush drops it, drain waits
// for it to play out; close or flush ends a blocked write. No controls.
package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class StandInLine implements SourceDataLine {
	private static final long MAX_WAIT_MILLIS = 200;

	private final StandInMixer mixer;
	private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
	private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
	private int frameSize = 4;
	private float frameRate = 44100;
	private int bufferFrames;
	private boolean open;
	private boolean running;
	/** Frames written and frames played since open. */
	private long written;
	private long played;
	/** When the frame after played falls due, while running. */
	private long clock;
	private int flushes;

	StandInLine(StandInMixer mixer) {
		this.mixer = mixer;
	}

	public void open() throws LineUnavailableException {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (false == StandInMixer.SOURCE_INFO.isFormatSupported(format)) {
			throw new IllegalArgumentException("Not PCM: " + format);
		}
		int size = format.getFrameSize() > 0 ? format.getFrameSize()
				: (format.getSampleSizeInBits() + 7) / 8 * format.getChannels();
		float rate = format.getFrameRate() > 0 ? format.getFrameRate() : format.getSampleRate();
		if (size <= 0 || rate <= 0) {
			throw new IllegalArgumentException("Frame size or rate not specified: " + format);
		}
		synchronized (this) {
			// A second open returns quietly and keeps the first format and buffer, whereas
			// javax.sound states that opening a line that is already open may throw
			// IllegalStateException.
			if (open) {
				return;
			}
			this.format = format;
			frameSize = size;
			frameRate = rate;
			bufferFrames = Math.max(1, bufferSize > 0 ? bufferSize / size : (int) (rate / 2));
			written = 0;
			played = 0;
			running = false;
			open = true;
		}
		mixer.opened(this, true);
		fire(LineEvent.Type.OPEN);
	}

	public void close() {
		synchronized (this) {
			if (false == open) {
				return;
			}
			advance();
			open = false;
			running = false;
			notifyAll();
		}
		mixer.opened(this, false);
		fire(LineEvent.Type.CLOSE);
	}

	/** Moves played on by the frames due since the clock; an empty queue restarts the clock. */
	private void advance() {
		if (false == running) {
			return;
		}
		long now = System.nanoTime();
		long due = (long) ((now - clock) * (double) frameRate / 1E9);
		if (due >= written - played) {
			played = written;
			clock = now;
		} else if (due > 0) {
			played += due;
			clock += (long) (due * 1E9 / frameRate);
		}
	}

	/** Waits for the given frames to fall due, or for a change of state. */
	private void waitFor(long frames) throws InterruptedException {
		long millis = running ? (long) Math.ceil(frames * 1000.0 / frameRate) : MAX_WAIT_MILLIS;
		wait(Math.max(1, Math.min(MAX_WAIT_MILLIS, millis)));
	}

	/**
	 * The bytes in b are never read or copied, and off is not checked against the array; only the
	 * frame count moves written on, so nothing is heard, unlike a real line, which plays the data.
	 */
	public int write(byte[] b, int off, int len) {
		if (0 != len % frameSize) {
			throw new IllegalArgumentException("Not whole frames: " + len);
		}
		int done = 0;
		synchronized (this) {
			int flushAt = flushes;
			try {
				while (done < len && open && flushAt == flushes) {
					advance();
					long free = bufferFrames - (written - played);
					long wanted = (len - done) / frameSize;
					if (free > 0) {
						long n = Math.min(free, wanted);
						written += n;
						done += n * frameSize;
					} else {
						waitFor(Math.min(wanted, bufferFrames / 4 + 1));
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return done;
	}

	public void drain() {
		synchronized (this) {
			try {
				for (advance(); open && played < written; advance()) {
					waitFor(written - played);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public synchronized void flush() {
		advance();
		written = played;
		flushes++;
		notifyAll();
	}

	public void start() {
		synchronized (this) {
			if (running || false == open) {
				return;
			}
			running = true;
			clock = System.nanoTime();
			notifyAll();
		}
		fire(LineEvent.Type.START);
	}

	public void stop() {
		synchronized (this) {
			if (false == running) {
				return;
			}
			advance();
			running = false;
			notifyAll();
		}
		fire(LineEvent.Type.STOP);
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		advance();
		return running && played < written;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized AudioFormat getFormat() {
		return format;
	}

	public synchronized int getBufferSize() {
		return bufferFrames * frameSize;
	}

	public synchronized int available() {
		advance();
		return (int) (bufferFrames - (written - played)) * frameSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		advance();
		return played;
	}

	public synchronized long getMicrosecondPosition() {
		advance();
		return (long) (played * 1E6 / frameRate);
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo() {
		return StandInMixer.SOURCE_INFO;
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

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	private void fire(LineEvent.Type type) {
		LineEvent event = new LineEvent(this, type, getLongFramePosition());
		for (LineListener listener : listeners) {
			listener.update(event);
		}
	}
}
