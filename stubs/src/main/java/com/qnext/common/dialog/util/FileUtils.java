// Stand-in for the host's file dialog utilities: lists a folder's entries on the local disk.
package com.qnext.common.dialog.util;

import java.io.File;

public final class FileUtils {
	private FileUtils() {
	}

	/** The entries of a folder (null for anything else); the depth is not used, callers recurse themselves. */
	public static File[] listFiles(File dir, int depth) {
		return dir.listFiles();
	}
}
