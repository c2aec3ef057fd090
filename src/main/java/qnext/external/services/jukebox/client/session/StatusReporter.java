package qnext.external.services.jukebox.client.session;

import java.util.HashSet;
import java.util.Set;

import qnext.external.services.common.data.interf.DataService;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Passes the window's requests about missing data to the data service, each once.
 */
public class StatusReporter implements Disposable
{
	private DataService service;
	private final Set requested = new HashSet();

	/** @param service null when the client has none: requests are then dropped */
	public StatusReporter(DataService service)
	{
		this.service = service;
	}

	/** Asks once for the cover of an album. */
	public synchronized void requestCoverLookup(String albumId)
	{
		if (null != service && null != albumId && requested.add(albumId))
		{
			service.requestCover(albumId);
		}
	}

	public synchronized void dispose()
	{
		service = null;
		requested.clear();
	}
}
