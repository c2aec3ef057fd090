/*
 * Holds the single descriptor of the Jukebox service; the private constructor fills the inherited
 * ServiceConstants fields once, and getInstance() returns that same object.
 */
package qnext.external.services.jukebox.core;

import java.awt.Dimension;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.jukebox.KDynamicSource;

/**
 * The descriptor of the Jukebox service.
 */
public final class JukeboxConstantsProvider extends ServiceConstants
{
	private static final JukeboxConstantsProvider instance = new JukeboxConstantsProvider();

	private JukeboxConstantsProvider()
	{
		// These are the class names of the server, client and configuration sides, given as
		// strings.
		serverIdentification		= "qnext.external.services.jukebox.KJBService";
		clientIdentification		= "qnext.external.services.jukebox.KJBClient";
		configurationIdentification	= "qnext.external.services.jukebox.KJBConfiguration";
		version						= KDynamicSource.JAR_VERSION;

		// Only texts slots 1 to 3 and messages slot 2 are set here; the other slots keep their
		// inherited values.
		texts[1]	= "Jukebox Sharing";
		texts[2]	= "Jukebox";
		texts[3]	= "Jukebox";
		messages[2]	= "Your Jukebox and the one you connect to have incompatible versions. Please update both to the latest version.";

		flags			= 1 | 4 | 8;
		contentShared	= true;
		autoConnect		= true;
		minimumSize		= new Dimension(640, 480);
		stringPrefix	= "JUKEBOX";
		skinDirectory	= "jukebox";
		cachePrefix		= "jb";
	}

	public static ServiceConstants getInstance() { return instance; }
}
