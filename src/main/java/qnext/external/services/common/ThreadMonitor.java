/*
 * Keeps one shared count of running service threads, raised on start and lowered on finish or stop
 * under the class lock.
 */
package qnext.external.services.common;

/**
 * Counts the service threads running.
 */
public class ThreadMonitor
{
	private static int running = 0;

	public static synchronized void threadStarted() { running++; }

	public static synchronized void threadFinished() { running--; }

	public static void threadStopped() { threadFinished(); }
}
