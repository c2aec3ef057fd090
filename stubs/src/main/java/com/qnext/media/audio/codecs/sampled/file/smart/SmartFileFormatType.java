// Stand-in for the host's Smart file type: the file names it reads.
package com.qnext.media.audio.codecs.sampled.file.smart;

public final class SmartFileFormatType {
	private SmartFileFormatType() {
	}

	public static String getValidExtensionPattern() {
		return "*.wma|*.aac|*.m4a";
	}
}
