package qnext.external.services.jukebox.core.config;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.jukebox.medialibrary.MediaLibraryManager;

/**
 * The jukebox configuration the server publishes to its clients.
 */
public class JukeboxConfiguration extends GuiConfiguration {

	private long cacheLifetime = MediaLibraryManager.CACHE_LIFETIME_MS;

	/**
	 * How long, in ms, the shared media library stays before its folders are scanned again.
	 */
	public long getCacheLifetime() { return cacheLifetime; }

	public void setCacheLifetime(long cacheLifetime) { this.cacheLifetime = cacheLifetime; }
}
