package qnext.external.services.jukebox.commands;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.send.CommandDispatcher;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.medialibrary.MediaLibrary2;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Reads the library record of a track, by its key; fails for a track the library does not have.
 */
public class MediaDataCommand extends CommandDispatcher.Command {

	private final MediaLibrary2 connector;

	private LibraryNode item;

	public MediaDataCommand(MediaLibrary2 connector) {
		this.connector = connector;
	}

	public boolean run() {
		item = connector.getMetadata(new SongKey(((Duid) key).longValue()));
		return null != item;
	}

	@Override
	public Object getValue(String tag) {
		return item.getProperty(tag);
	}
}
