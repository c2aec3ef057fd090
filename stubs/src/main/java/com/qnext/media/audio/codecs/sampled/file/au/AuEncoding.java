// Stand-in for the host's AU encoding: the encoding of audio data read from a AU file, named as
// the data's own encoding (PCM_SIGNED, ...).
package com.qnext.media.audio.codecs.sampled.file.au;

import javax.sound.sampled.AudioFormat;

public class AuEncoding extends AudioFormat.Encoding {
	public AuEncoding(String name) {
		super(name);
	}

	public static boolean isAU(AudioFormat.Encoding encoding) {
		return encoding instanceof AuEncoding;
	}
}
