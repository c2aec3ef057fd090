// Stand-in for the host's WAVE encoding: the encoding of audio data read from a WAVE file, named as
// the data's own encoding (PCM_SIGNED, ...).
package com.qnext.media.audio.codecs.sampled.file.wave;

import javax.sound.sampled.AudioFormat;

public class WaveEncoding extends AudioFormat.Encoding {
	public WaveEncoding(String name) {
		super(name);
	}

	public static boolean isWAVE(AudioFormat.Encoding encoding) {
		return encoding instanceof WaveEncoding;
	}
}
