// Stand-in for the host's native Ogg Vorbis library. The machine has a Vorbis decoder (vorbisspi) but
// no Vorbis encoder, so the library that would encode Ogg is never available.
package com.qnext.media.audio.codecs.lowlevel.ogg;

public final class Ogg {
	private Ogg() {
	}

	public static boolean isLibraryAvailable() {
		return false;
	}
}
