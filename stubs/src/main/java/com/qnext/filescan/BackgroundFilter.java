// Stand-in for the host's background scanner filter: one watched folder, its name globs and flags.
package com.qnext.filescan;

import java.io.File;

import qnext.external.services.lib.file.ops.PatternFilter;

public class BackgroundFilter {
	private final String path;
	private final PatternFilter names;
	private final int flags;

	/**
	 * @param path watched folder
	 * @param patterns name globs (a null glob takes every name); folders always pass
	 * @param include always true from the callers; the stand-in only includes
	 * @param flags 1 = recursive
	 */
	public BackgroundFilter(String path, String[] patterns, boolean include, int flags) {
		StringBuilder globs = new StringBuilder();
		for (String p : patterns) {
			globs.append(globs.length() > 0 ? "|" : "").append(null != p ? p : "*");
		}
		this.path = new File(path).getAbsolutePath();
		this.names = new PatternFilter(globs.toString());
		this.flags = flags;
	}

	public String getPath() {
		return path;
	}

	boolean isRecursive() {
		return 0 != (flags & 1);
	}

	boolean accept(File file) {
		return names.accept(file);
	}
}
