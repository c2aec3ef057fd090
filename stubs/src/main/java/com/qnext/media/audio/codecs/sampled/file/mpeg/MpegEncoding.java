// Stand-in for the host's MPEG audio encodings: mp3spi names them MPEG1L3, MPEG2L2, ...
package com.qnext.media.audio.codecs.sampled.file.mpeg;

import javax.sound.sampled.AudioFormat;

public final class MpegEncoding {
	private MpegEncoding() {
	}

	public static boolean isMPEG(AudioFormat.Encoding encoding) {
		return encoding.toString().startsWith("MPEG");
	}
}
