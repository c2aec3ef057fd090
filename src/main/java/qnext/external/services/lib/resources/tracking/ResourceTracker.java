package qnext.external.services.lib.resources.tracking;

/**
 * Counts the holders of the shared service resources.
 */
public class ResourceTracker
{
	private static int holders = 0;

	public static synchronized void acquire() { holders++; }

	public static synchronized void release() { holders--; }
}
