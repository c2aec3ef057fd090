package qnext.external.services.lib.external.util.thread;

/**
 * The work a Worker runs each time it is woken.
 */
public interface Task
{
	public void run();
}
