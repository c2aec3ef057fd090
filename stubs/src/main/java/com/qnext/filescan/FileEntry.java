// Stand-in for the host's background scanner index entry: one file or folder.
package com.qnext.filescan;

public interface FileEntry {
	/** Absolute path. */
	String getPath();

	String getName();

	long getLastModified();

	Object getMetaData();
}
