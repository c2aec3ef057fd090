// Stand-in for the host's per-entry callback of a scanner index iteration.
package com.qnext.filescan;

public interface FileCollectionIterate {
	/** @return false to stop the iteration */
	boolean process(FileEntry entry);
}
