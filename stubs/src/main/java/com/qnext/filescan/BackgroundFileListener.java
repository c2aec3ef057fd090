// Stand-in for the host's background scanner callbacks: files added, changed and removed, and the
// start and end of a scan pass and of each watched folder in it.
package com.qnext.filescan;

public interface BackgroundFileListener {
	void fileAdded(FileEntry entry);

	void fileChanged(FileEntry entry);

	void fileRemoved(FileEntry entry);

	void scanStarting();

	void scanEnding();

	/** The index was replaced (read from a stream). */
	void scanReset();

	void fileSetStarting(String path);

	void fileSetEnding(String path);
}
