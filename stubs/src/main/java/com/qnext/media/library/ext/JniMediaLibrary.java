// Stand-in for the host's native reader of the Windows Media Player library. The library is read
// through a Windows-only native library that cannot run here: this stand-in reports no library.
package com.qnext.media.library.ext;

public class JniMediaLibrary {
	private static final JniMediaLibrary DEFAULT = new JniMediaLibrary();

	public static JniMediaLibrary getDefault() {
		return DEFAULT;
	}

	/** Whether the native reader is there: never, here. */
	public boolean isLibraryNativeAvailable() {
		return false;
	}

	public String[] getLibraryList() {
		return new String[0];
	}

	/** The songs of a library, or of one of its playlists: none. */
	public void getSongs(String library, String playlist, ILibraryCallback callback) {
	}

	public void getPlaylists(String library, ILibraryCallback callback) {
	}
}
