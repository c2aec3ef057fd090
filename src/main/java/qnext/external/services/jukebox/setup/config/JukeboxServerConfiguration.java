package qnext.external.services.jukebox.setup.config;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.jukebox.core.config.JukeboxConfiguration;
import qnext.external.services.jukebox.core.settings.QualityConfig;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;
import qnext.external.services.jukebox.setup.gui.share.dialog.ContentShareDialog;

/**
 * The configuration of a jukebox server: what it shares and how it streams. It is linked to the
 * configuration the server publishes to its clients.
 */
public class JukeboxServerConfiguration extends GuiConfiguration {

	private List sharedPlaylists = new ArrayList();
	private ServiceSettings serviceSettings = new ServiceSettings();
	private QualityConfig qualitySettings = new QualityConfig();
	private Object libraryId;
	private JukeboxConfiguration clientConfiguration;
	private ContentShareDialog contentShareDialog;

	/**
	 * Gives a new configuration what it needs before use: its client configuration.
	 */
	public static void prepare(JukeboxServerConfiguration config) {
		if (null == config.getClientConfiguration()) config.setClientConfiguration(new JukeboxConfiguration());
	}

	/**
	 * The shared folders, audio files and playlist files, as paths.
	 */
	public List getSharedPlaylists() { return sharedPlaylists; }

	public void setSharedPlaylists(List sharedPlaylists) { this.sharedPlaylists = sharedPlaylists; }

	public ServiceSettings getServiceSettings() { return serviceSettings; }

	public void setServiceSettings(ServiceSettings serviceSettings) { this.serviceSettings = serviceSettings; }

	public QualityConfig getQualitySettings() { return qualitySettings; }

	public void setQualitySettings(QualityConfig qualitySettings) { this.qualitySettings = qualitySettings; }

	/**
	 * The id of the media library the server shares (MediaLibraryManager.getUserLibraryId()),
	 * or null to take the one stored with the zone.
	 */
	public Object getLibraryId() { return libraryId; }

	public void setLibraryId(Object libraryId) { this.libraryId = libraryId; }

	public JukeboxConfiguration getClientConfiguration() { return clientConfiguration; }

	public void setClientConfiguration(JukeboxConfiguration clientConfiguration) { this.clientConfiguration = clientConfiguration; }

	/**
	 * The sharing wizard's page that edits this configuration (not stored: it has no getter).
	 */
	public void setContentShareDialog(ContentShareDialog contentShareDialog) { this.contentShareDialog = contentShareDialog; }

	@Override
	public void update(boolean store) {
		if (null != contentShareDialog) contentShareDialog.update(this, store);
	}
}
