// Stand-in for the host's encodings of its native ("smart") codecs, WMA and AAC. No decoder on this
// machine yields them.
package com.qnext.media.audio.codecs.sampled.file.smart;

import javax.sound.sampled.AudioFormat;

public class SmartEncoding extends AudioFormat.Encoding {
	public static final SmartEncoding WMA = new SmartEncoding("WMA");
	public static final SmartEncoding AAC = new SmartEncoding("AAC");

	public SmartEncoding(String name) {
		super(name);
	}

	public static boolean isSmart(AudioFormat.Encoding encoding) {
		return encoding instanceof SmartEncoding;
	}

	public static boolean isAAC(AudioFormat.Encoding encoding) {
		return AAC.equals(encoding);
	}

	public static boolean isWMA(AudioFormat.Encoding encoding) {
		return WMA.equals(encoding);
	}
}
