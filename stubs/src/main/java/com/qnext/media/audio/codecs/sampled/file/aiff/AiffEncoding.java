// Stand-in for the host's AIFF encoding: the encoding of audio data read from a AIFF file, named as
// the data's own encoding (PCM_SIGNED, ...).
package com.qnext.media.audio.codecs.sampled.file.aiff;

import javax.sound.sampled.AudioFormat;

public class AiffEncoding extends AudioFormat.Encoding {
	public AiffEncoding(String name) {
		super(name);
	}

	public static boolean isAIFF(AudioFormat.Encoding encoding) {
		return encoding instanceof AiffEncoding;
	}
}
