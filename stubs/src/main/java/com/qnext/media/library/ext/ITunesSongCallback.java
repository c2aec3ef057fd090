// Stand-in for the host's callback of the iTunes library reader: one song (its track id in the
// library and the file: URI of its file) per call; false stops the reading.
package com.qnext.media.library.ext;

public interface ITunesSongCallback {
	boolean addSong(int index, String uri);
}
