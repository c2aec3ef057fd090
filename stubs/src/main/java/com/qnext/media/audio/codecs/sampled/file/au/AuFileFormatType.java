// Stand-in for the host's AU file type: the file names it reads.
package com.qnext.media.audio.codecs.sampled.file.au;

public final class AuFileFormatType {
	private AuFileFormatType() {
	}

	public static String getValidExtensionPattern() {
		return "*.au|*.snd";
	}
}
