package qnext.external.services.jukebox.service;

/**
 * The service side a JukeboxSession reports to.
 */
public interface JukeboxServiceListener
{
	/**
	 * The library has been scanned: the shared playlists are to be loaded again.
	 */
	public void reloadSharedPlaylists();
}
