package qnext.external.services.jukebox.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.services.api.ServiceAPI;

/**
 * Whether a session of the service is at work; the states of a service are dropped when it closes.
 */
public class JukeboxServiceState
{
	private static final Map states = new HashMap();

	private final JukeboxSession session;

	JukeboxServiceState(ServiceAPI api, JukeboxSession session)
	{
		this.session = session;

		synchronized (states)
		{
			List list = (List) states.get(api);
			if (null == list) states.put(api, list = new ArrayList());
			list.add(this);
		}
	}

	/**
	 * Busy while the session's library is being scanned.
	 */
	public boolean isBusy()
	{
		MediaLibrary library = session.getLibrary();
		return (null != library) && library.isUpdating();
	}

	/**
	 * Drops the states of the service's sessions.
	 */
	public static void closeAll(ServiceAPI api)
	{
		synchronized (states)
		{
			states.remove(api);
		}
	}
}
