// Stand-in for the host's background scanner index: entries by path, regex queries, single-file
// updates and persistence.
package com.qnext.filescan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileScannerAPI {
	int size();

	FileEntry get(File file);

	/** Adds an entry by hand; the filter may be null. */
	FileEntry add(File file, BackgroundFilter filter, Object metaData);

	boolean remove(FileEntry entry);

	/** Checks the one file again now and reports what changed. */
	void refreshImmediately(File file, BackgroundFilter filter);

	/** Entries whose absolute path matches the regex (or, with subElements, lies under one that does). */
	FileEntry[] find(String regex, boolean subElements);

	void iterate(String regex, boolean subElements, FileCollectionIterate iterator);

	/**
	 * Entries under root (all when null) whose name matches nameRegex (all when null); folders only
	 * withSubDir, direct children only unless recursive.
	 */
	void iterate(FileEntry root, String nameRegex, boolean withSubDir, boolean recursive,
			FileCollectionIterate iterator);

	void read(MetaDataSerialize ser, InputStream in) throws IOException;

	void write(MetaDataSerialize ser, OutputStream out) throws IOException;
}
