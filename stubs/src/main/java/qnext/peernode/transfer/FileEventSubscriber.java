// Stand-in for the host's subscription to file-transfer events (the list a transfer window shows):
// the events added while they are active.
package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.List;

public class FileEventSubscriber {
	private final List<FileEvent> events = new ArrayList<FileEvent>();

	public synchronized boolean contains(FileEvent event) {
		return events.contains(event);
	}

	public synchronized void addEvent(FileEvent event) {
		events.add(event);
	}

	/** Drops the events that have ended. */
	public synchronized void revalidate() {
		events.removeIf(event -> !event.isActive());
	}
}
