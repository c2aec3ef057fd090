// Stand-in for the host's MPEG audio parser: tells whether a stream starts as MPEG audio (an ID3v2 tag
// or an MPEG audio frame header at its first byte).
package com.qnext.media.audio.file.mpeg1;

import java.io.IOException;
import java.io.InputStream;

public class MPEGDataParser {
	private MPEGDataParser() {
	}

	/**
	 * Reads the first bytes of the stream (it is not reset) and answers true for an ID3v2 tag or a
	 * valid MPEG audio frame header (sync, version, layer, bitrate and sample rate indexes not reserved).
	 */
	public static boolean isMPEGStream(InputStream in) {
		byte[] b;
		try {
			b = in.readNBytes(3);
		} catch (IOException e) {
			return false;
		}
		if (b.length < 3)
			return false;
		if ('I' == b[0] && 'D' == b[1] && '3' == b[2])
			return true;
		int b1 = b[1] & 0xFF;
		int b2 = b[2] & 0xFF;
		return 0xFF == (b[0] & 0xFF) && 0xE0 == (b1 & 0xE0) && 0x08 != (b1 & 0x18) && 0 != (b1 & 0x06)
				&& 0xF0 != (b2 & 0xF0) && 0x0C != (b2 & 0x0C);
	}
}
