package qnext.external.services.lib.external.util.system;

import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;

/**
 * Summary of the running JRE for log messages.
 */
public final class RuntimeInfo {

	private RuntimeInfo() {
	}

	/**
	 * @return Java version and vendor, operating system, processors and memory
	 */
	public static String describe() {
		return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor")
				+ ") on " + System.getProperty("os.name") + " " + System.getProperty("os.arch")
				+ "; processors=" + Runtime.getRuntime().availableProcessors() + "; "
				+ CollectionUtils.getMemoryStatus();
	}
}
