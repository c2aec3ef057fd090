// Stand-in for the host's empty BackgroundFileListener adapter.
package com.qnext.filescan;

public class BackgroundFileAdapter implements BackgroundFileListener {
	public void fileAdded(FileEntry entry) { }

	public void fileChanged(FileEntry entry) { }

	public void fileRemoved(FileEntry entry) { }

	public void scanStarting() { }

	public void scanEnding() { }

	public void scanReset() { }

	public void fileSetStarting(String path) { }

	public void fileSetEnding(String path) { }
}
