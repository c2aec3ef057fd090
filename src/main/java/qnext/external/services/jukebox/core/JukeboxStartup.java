package qnext.external.services.jukebox.core;

import com.qnext.utility.TempFileManager;

import qnext.external.services.jukebox.core.media.MediaManager;

/**
 * Starts, once, the shared parts the service sides use: the temporary file manager, which removes
 * the libraries' downloads when the program ends, and the media manager of the covers.
 */
public final class JukeboxStartup
{
	private static boolean started = false;

	private JukeboxStartup()
	{
	}

	public static synchronized void start()
	{
		if (false == started)
		{
			TempFileManager.getInstance();
			MediaManager.getInstance();
			started = true;
		}
	}
}
