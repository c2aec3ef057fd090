// Stand-in for the host's toolbox: the event-thread helpers and byte counts for display.
package com.qnext.utility;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public final class Toolbox {
	private Toolbox() {
	}

	public static void invokeLater(Runnable r) {
		EventQueue.invokeLater(r);
	}

	/** Runs on the event thread and waits; on the event thread itself, runs at once. */
	public static void invokeAndWait(Runnable r) {
		if (EventQueue.isDispatchThread()) {
			r.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException ex) {
			throw new IllegalStateException(ex.getCause());
		}
	}

	/** A byte count in bytes, KB or MB, with the given unit words. */
	public static String bytesToDisplay(long bytes, String byteUnit, String kiloUnit, String megaUnit) {
		if (bytes < 1024) {
			return bytes + byteUnit;
		}
		if (bytes < 1024 * 1024) {
			return bytes / 1024 + kiloUnit;
		}
		return String.format("%.1f%s", bytes / (1024.0 * 1024.0), megaUnit);
	}
}
