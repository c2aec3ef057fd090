package qnext.external.services.jukebox.shared;

/**
 * Feature switches of the jukebox client.
 */
public class Features
{
	/** Whether the player offers the preferred play mode besides the default one. */
	public static boolean PREFERRED_MODE_ENABLED = false;
}
