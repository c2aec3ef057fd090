package qnext.external.services.jukebox.setup.gui.share;

/**
 * What the service shares, as chosen in the sharing wizard.
 */
public class ServiceSettings
{
	private boolean mediaDisabled;
	private boolean itunesEnabled;
	private boolean wmpEnabled;

	/**
	 * Whether media sharing is switched off.
	 */
	public boolean isMediaDisabled() { return mediaDisabled; }

	public void setMediaDisabled(boolean mediaDisabled) { this.mediaDisabled = mediaDisabled; }

	/**
	 * Whether the tracks and playlists of the iTunes library are shared too.
	 */
	public boolean isItunesEnabled() { return itunesEnabled; }

	public void setItunesEnabled(boolean itunesEnabled) { this.itunesEnabled = itunesEnabled; }

	/**
	 * Whether the tracks and playlists of the Windows Media Player library are shared too.
	 */
	public boolean isWmpEnabled() { return wmpEnabled; }

	public void setWmpEnabled(boolean wmpEnabled) { this.wmpEnabled = wmpEnabled; }
}
