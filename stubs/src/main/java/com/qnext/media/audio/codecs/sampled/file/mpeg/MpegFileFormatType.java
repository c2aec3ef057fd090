// Stand-in for the host's Mpeg file type: the file names it reads.
package com.qnext.media.audio.codecs.sampled.file.mpeg;

public final class MpegFileFormatType {
	private MpegFileFormatType() {
	}

	public static String getValidExtensionPattern() {
		return "*.mp3|*.mp2";
	}
}
