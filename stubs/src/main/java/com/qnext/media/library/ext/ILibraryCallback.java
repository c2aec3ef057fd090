// Stand-in for the host's callback of the native (Windows Media Player) library reader: one item,
// a song or a playlist, per call; false stops the reading.
package com.qnext.media.library.ext;

public interface ILibraryCallback {
	boolean addItem(String name, String uri, String localPath);
}
