// Stand-in for the host's table of encodings by name. It knows the one name its callers ask for:
// "AMR_AMR_WB", the AMR wide-band encoding that AudioConverter produces.
package com.qnext.media.audio.codecs.share.sampled;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

public final class Encodings {
	private static final Map<String, AudioFormat.Encoding> ENCODINGS = new HashMap<String, AudioFormat.Encoding>();

	static {
		ENCODINGS.put("AMR_AMR_WB", new AudioFormat.Encoding("AMR_AMR_WB"));
	}

	private Encodings() {
	}

	/** The encoding of that name, null when the host has none. */
	public static AudioFormat.Encoding getEncoding(String name) {
		return ENCODINGS.get(name);
	}
}
