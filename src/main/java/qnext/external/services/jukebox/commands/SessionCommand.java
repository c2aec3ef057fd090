/*
 * Computes, for each category key, a pair of total track duration and category name, and caches it
 * in the shared map. run() first empties that map when slot[0] is null, then reuses or builds the
 * pair and copies it into valueBuffer. getValue() reads from that buffer, so it reflects the
 * latest run.
 */
package qnext.external.services.jukebox.commands;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.send.CommandDispatcher;
import qnext.external.services.jukebox.config.settings.JukeboxSettings;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.medialibrary.MediaLibrary2;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tagio.TagKeys;

/**
 * Reads what a category (or the root) shows in a session: its name and the total duration of its
 * tracks. The values are cached by category until the slot is cleared (the library changed); the last
 * ones are left in the value buffer, duration then name.
 */
public class SessionCommand extends CommandDispatcher.Command {

	private static final TagKeys KEYS = TagKeys.getInstance();

	private final Map cache;
	private final MediaLibrary2 connector;
	private final Object[] slot;
	private final Object[] valueBuffer;

	public SessionCommand(Map cache, MediaLibrary2 connector, JukeboxSettings settings,
			String sessionKey, Object[] slot, Object[] valueBuffer) {
		this.cache = cache;
		this.connector = connector;
		this.slot = slot;
		this.valueBuffer = valueBuffer;
	}

	public boolean run() {
		synchronized (cache) {
			// A null slot[0] marks the cache as stale. Clearing under the map's lock and then
			// storing the connector means only the first run after a reset empties it.
			if (null == slot[0]) {
				cache.clear();
				slot[0] = connector;
			}
		}
		Object[] values = (Object[]) cache.get(key);
		if (null == values) {
			// The root key means every track: category stays null and the name stays empty.
			MediaSong category = NodeSettings.ROOT_DUID.equals(key) ? null : new SongKey(((Duid) key).longValue());
			String name = "";
			if (null != category) {
				LibraryItem item = connector.buildItem(category, new LinkedList());
				if (null == item) {
					return false;
				}
				name = item.getName();
			}
			long duration = 0;
			for (Iterator it = connector.getTracks(category).iterator(); it.hasNext();) {
				Object track = it.next();
				// Tracks may arrive as LibraryItems or as MediaSong keys. A missing record or a
				// non-numeric duration adds 0, so durations 200 and null total 200.
				LibraryNode node = connector.getMetadata(track instanceof LibraryItem
						? ((LibraryItem) track).getId() : (MediaSong) track);
				Object length = null == node ? null : node.getProperty(KEYS.DURATION_KEY);
				duration += length instanceof Number ? ((Number) length).longValue() : 0;
			}
			values = new Object[] { Long.valueOf(duration), name };
			cache.put(key, values);
		}
		// Duration goes to index 0 and name to index 1, the order getValue() expects.
		System.arraycopy(values, 0, valueBuffer, 0, 2);
		return true;
	}

	@Override
	public Object getValue(String tag) {
		return KEYS.DURATION_KEY.equals(tag) ? valueBuffer[0] : KEYS.TITLE_KEY.equals(tag) ? valueBuffer[1] : null;
	}
}
