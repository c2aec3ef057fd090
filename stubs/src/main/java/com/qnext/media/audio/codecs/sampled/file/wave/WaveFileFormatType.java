// Stand-in for the host's WAVE file type: the file names it reads.
package com.qnext.media.audio.codecs.sampled.file.wave;

public final class WaveFileFormatType {
	private WaveFileFormatType() {
	}

	public static String getValidExtensionPattern() {
		return "*.wav";
	}
}
