/*
 * Answers a node's tag values from a peer's CachedResult or, when none was given, from the library
 * record found by the command's Duid key. run() must come before getValue(), which reads the
 * source that run() settled on.
 */
package qnext.external.services.jukebox.commands;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.result.CachedResult;
import qnext.external.services.common.data.send.CommandDispatcher;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.medialibrary.MediaLibrary2;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Answers a node from the values a peer had cached for it; without them, from the library record.
 */
public class CachedDataCommand extends CommandDispatcher.Command {

	private final MediaLibrary2 connector;

	private final CachedResult cache;

	private LibraryNode item;

	public CachedDataCommand(MediaLibrary2 connector, CachedResult cache) {
		this.connector = connector;
		this.cache = cache;
	}

	public boolean run() {
		if (null == cache) {
			item = connector.getMetadata(new SongKey(((Duid) key).longValue()));
		}
		// A present cache always succeeds; otherwise success needs a found record, so getValue()
		// never reads a null item after true.
		return null != cache || null != item;
	}

	@Override
	public Object getValue(String tag) {
		return null != cache ? cache.getValue(tag) : item.getProperty(tag);
	}
}
