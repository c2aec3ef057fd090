// Stand-in for the host's Vorbis file type: the file names it reads.
package com.qnext.media.audio.codecs.sampled.file.jorbis;

public final class VorbisFileFormatType {
	private VorbisFileFormatType() {
	}

	public static String getValidExtensionPattern() {
		return "*.ogg";
	}
}
