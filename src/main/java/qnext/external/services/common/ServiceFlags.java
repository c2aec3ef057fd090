package qnext.external.services.common;

/**
 * Switches of the service framework.
 */
public class ServiceFlags
{
	// Servers and clients register on the ServiceMonitor
	public static boolean monitoringEnabled	= false;
	public static boolean MONITOR_ENABLED	= monitoringEnabled;
}
