package qnext.external.services.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.lib.graph.core.Status;

/**
 * Command tasks run together, in the order they were added: a command first, then the senders it feeds.
 */
public class CommandBatch {

	/**
	 * A step of a batch; false when it could not do its part.
	 */
	public interface Task {
		boolean run();
	}

	private final List tasks = new ArrayList();

	public void add(Task task) {
		tasks.add(task);
	}

	/**
	 * Runs the tasks in order and stops at the first that fails.
	 */
	public Status run() {
		for (Iterator it = tasks.iterator(); it.hasNext();) {
			if (false == ((Task) it.next()).run()) {
				return Status.FAILED;
			}
		}
		return Status.SUCCESS;
	}
}
