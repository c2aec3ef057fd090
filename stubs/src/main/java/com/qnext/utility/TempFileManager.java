// Stand-in for the host's temporary file manager: the files registered with it are deleted when the
// program exits.
package com.qnext.utility;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TempFileManager {
	private static final TempFileManager INSTANCE = new TempFileManager();

	private final Set<TempFile> registered = new LinkedHashSet<TempFile>();

	private TempFileManager() {
		Runtime.getRuntime().addShutdownHook(new Thread("Temporary files") {
			@Override
			public void run() {
				synchronized (registered) {
					for (TempFile tmp : registered) {
						tmp.getFile().delete();
					}
				}
			}
		});
	}

	public static TempFileManager getInstance() {
		return INSTANCE;
	}

	public TempFile createTemporaryFile(File file) {
		return new TempFile(file);
	}

	public void registerTemporaryFile(TempFile tmp) {
		synchronized (registered) {
			registered.add(tmp);
		}
	}

	public void unregisterTemporaryFile(TempFile tmp) {
		synchronized (registered) {
			registered.remove(tmp);
		}
	}
}
