// Stand-in for the host's temporary file handle.
package com.qnext.utility;

import java.io.File;

public class TempFile {
	private final File file;

	TempFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
