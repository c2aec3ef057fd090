// Stand-in for the host's Vorbis encoding: vorbisspi names it VORBISENC.
package com.qnext.media.audio.codecs.sampled.file.jorbis;

import javax.sound.sampled.AudioFormat;

public final class VorbisEncoding {
	private VorbisEncoding() {
	}

	public static boolean isVORBIS(AudioFormat.Encoding encoding) {
		return "VORBISENC".equals(encoding.toString());
	}
}
