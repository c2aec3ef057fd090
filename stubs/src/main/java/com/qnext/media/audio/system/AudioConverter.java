// Stand-in for the host's audio converter. The machine has no AMR-WB encoder: asked for AMR_AMR_WB, it
// reads (decodes) the whole input to learn its duration and gives a well-formed AMR-WB storage-format
// stream (RFC 4867: the "#!AMR-WB\n" header, then one frame per 20 ms of the input) whose frames are of
// the mode the bit rate asks for, with zero speech bits and the quality bit clear (damaged), so that a
// decoder conceals them as silence. The stream has the length a real encoding would have; not the sound.
// Other encodings are handed on to javax.sound.
package com.qnext.media.audio.system;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.qnext.media.audio.codecs.share.sampled.Encodings;

public final class AudioConverter {
	private static final byte[] AMR_WB_HEADER = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);
	/** AMR-WB modes 0-8: bit rate and speech bytes per frame. */
	private static final int[] MODE_BITRATES = { 6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850 };
	private static final int[] MODE_BYTES = { 17, 23, 32, 36, 40, 46, 50, 58, 60 };
	private static final float AMR_WB_RATE = 16000f;
	private static final int FRAMES_PER_SECOND = 50;

	private AudioConverter() {
	}

	/**
	 * Converts the stream to the encoding at the bit rate (bit/s). The other format fields (channels,
	 * sample rate, sample size, frame size) are -1 for "as the source"; AMR-WB fixes them (16 kHz mono).
	 */
	public static AudioInputStream autoConvert(AudioInputStream in, AudioFormat.Encoding encoding, int bitrate,
			int channels, float sampleRate, int sampleSizeInBits, int frameSize) throws IOException {
		if (false == Encodings.getEncoding("AMR_AMR_WB").equals(encoding)) {
			return AudioSystem.getAudioInputStream(encoding, in);
		}
		long micros = readDuration(in);
		int mode = MODE_BITRATES.length - 1;
		while (mode > 0 && bitrate > 0 && MODE_BITRATES[mode] > bitrate) {
			mode--;
		}
		int frameBytes = 1 + MODE_BYTES[mode];
		long frames = (micros * FRAMES_PER_SECOND + 999999L) / 1000000L;
		byte[] amr = new byte[(int) (AMR_WB_HEADER.length + frames * frameBytes)];
		System.arraycopy(AMR_WB_HEADER, 0, amr, 0, AMR_WB_HEADER.length);
		for (int at = AMR_WB_HEADER.length; at < amr.length; at += frameBytes) {
			amr[at] = (byte) (mode << 3); // frame type, Q = 0: speech bits damaged
		}
		// frames of several bytes but no fixed frame size: javax.sound counts the length in bytes
		AudioFormat format = new AudioFormat(encoding, AMR_WB_RATE, AudioSystem.NOT_SPECIFIED, 1,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
		return new AudioInputStream(new ByteArrayInputStream(amr), format, amr.length);
	}

	/** Reads the stream to its end, decoding it to PCM when it is not; its duration in microseconds. */
	private static long readDuration(AudioInputStream in) throws IOException {
		AudioInputStream pcm = in;
		AudioFormat format = in.getFormat();
		if (false == AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
				&& false == AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding())
				&& false == AudioFormat.Encoding.PCM_FLOAT.equals(format.getEncoding())) {
			float rate = format.getSampleRate();
			int channels = format.getChannels();
			format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels, 2 * channels, rate, false);
			pcm = AudioSystem.getAudioInputStream(format, in);
		}
		try {
			byte[] buffer = new byte[64 * 1024];
			long bytes = 0;
			for (int n = pcm.read(buffer); n >= 0; n = pcm.read(buffer)) {
				bytes += n;
			}
			return (long) (bytes / format.getFrameSize() * 1000000.0 / format.getFrameRate());
		} finally {
			pcm.close();
		}
	}
}
