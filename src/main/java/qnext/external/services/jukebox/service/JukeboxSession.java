package qnext.external.services.jukebox.service;

import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.jukebox.commands.JukeboxCommandHandler;
import qnext.external.services.jukebox.config.settings.JukeboxSettings;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.services.api.ServiceAPI;

/**
 * The server's session: the library it shares, the nodes it publishes from it and the command
 * handler (the "connection") that answers the peers' requests.
 */
public class JukeboxSession
{
	/**
	 * What the session's library controller reports to.
	 */
	public static class SessionConfig
	{
		private final JukeboxServiceListener listener;
		private final JukeboxServerConfiguration config;

		SessionConfig(JukeboxServiceListener listener, JukeboxServerConfiguration config) { this.listener = listener; this.config = config; }

		public JukeboxServiceListener getListener() { return listener; }

		public JukeboxServerConfiguration getServerConfig() { return config; }
	}

	private final Object			lock = new Object();
	private SessionConfig			sessionConfig;
	private JukeboxServiceState		state;
	private String					sessionKey;
	private MediaLibrary			library;
	private SendNodeSet				sendNodes;
	private JukeboxCommandHandler	connection;

	public void init(ServiceAPI api, JukeboxServerConfiguration config, JukeboxServiceListener listener)
	{
		sessionConfig = new SessionConfig(listener, config);
		state = new JukeboxServiceState(api, this);
		sessionKey = api.getZoneName();
	}

	public SessionConfig getSessionConfig() { return sessionConfig; }

	public JukeboxServiceState getState() { return state; }

	public Object getLock() { return lock; }

	public MediaLibrary getLibrary() { return library; }

	public void setLibrary(MediaLibrary library)
	{
		synchronized (lock)
		{
			this.library = library;
			releaseResources();
			refreshSendNodes();
		}
	}

	public SendNodeSet getSendNodes() { return sendNodes; }

	/**
	 * Publishes the library's nodes anew, as the library is now.
	 */
	public void refreshSendNodes()
	{
		synchronized (lock)
		{
			if (null != library) sendNodes = new SendNodeSet(library);
		}
	}

	/**
	 * The playlists are categories of the published tree: it is published anew.
	 */
	public void reloadPlaylists() { refreshSendNodes(); }

	/**
	 * The command handler of the library, made when first asked for.
	 */
	public JukeboxCommandHandler getConnection()
	{
		synchronized (lock)
		{
			if (null == connection && null != library)
			{
				connection = new JukeboxCommandHandler(new JukeboxSettings(), sessionKey);
				connection.setConnector(library);
			}
			return connection;
		}
	}

	/**
	 * Stops answering requests: the command handler and its running work end.
	 */
	public void stop()
	{
		synchronized (lock)
		{
			CollectionUtils.dispose(connection);
			connection = null;
		}
	}

	/**
	 * Drops the published nodes and the command handler; both are made again when asked for.
	 */
	public void releaseResources()
	{
		synchronized (lock)
		{
			stop();
			sendNodes = null;
		}
	}

	public void dispose()
	{
		synchronized (lock)
		{
			releaseResources();
			library = null;
		}
	}
}
