// Stand-in for the host's AIFF file type: the file names it reads.
package com.qnext.media.audio.codecs.sampled.file.aiff;

public final class AiffFileFormatType {
	private AiffFileFormatType() {
	}

	public static String getValidExtensionPattern() {
		return "*.aif|*.aiff|*.aifc";
	}
}
