package qnext.external.services.jukebox.core.medialibrary.impl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import qnext.external.services.jukebox.medialibrary.FileBackedLibrary;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;

/**
 * The media library of a service: its folders are scanned again after each period of its time to
 * stay; without downloads retained its database files last only as long as the program runs.
 */
public class DefaultMediaLibrary extends FileBackedLibrary {

	private final boolean retainDownloads;

	public DefaultMediaLibrary(Object id, long maxTtsTime, List files, ServiceSettings config, boolean retainDownloads) {
		super(id, files, MediaLibraryManager.NO_TIME_LIMIT == maxTtsTime
				? maxTtsTime : MediaLibraryManager.clampMinTime(maxTtsTime));
		this.retainDownloads = retainDownloads;
	}

	public Enumeration getTempFiles() {
		return retainDownloads ? Collections.enumeration(Collections.EMPTY_LIST) : databaseFiles();
	}
}
