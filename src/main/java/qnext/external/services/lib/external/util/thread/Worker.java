package qnext.external.services.lib.external.util.thread;

/**
 * A named daemon thread, started by the constructor, that runs its Task at once and again after
 * each wake() that comes while or after it runs, until it is asked to stop.
 */
public class Worker
{
	private final Task task;
	private final Thread thread;
	private boolean woken = true;
	private boolean stopRequested;

	/**
	 * @param priority
	 *            the thread priority, clamped to Thread.MIN_PRIORITY..Thread.MAX_PRIORITY
	 */
	public Worker( String name, Task task, int priority )
	{
		this.task = task;
		thread = new Thread( this::loop, name );
		thread.setDaemon( true );
		thread.setPriority( Math.max( Thread.MIN_PRIORITY, Math.min( Thread.MAX_PRIORITY, priority ) ) );
		thread.start();
	}

	/**
	 * Has the task run again as soon as the thread is free.
	 */
	public synchronized void wake()
	{
		woken = true;
		notifyAll();
	}

	/**
	 * The thread ends once the running task returns; a pending wake is dropped.
	 */
	public synchronized void requestStop()
	{
		stopRequested = true;
		notifyAll();
	}

	public boolean isRunning()
	{
		return thread.isAlive();
	}

	private void loop()
	{
		while( true )
		{
			synchronized( this )
			{
				while( !woken && !stopRequested )
				{
					try
					{
						wait();
					}
					catch( InterruptedException e )
					{
						return;
					}
				}
				if( stopRequested )
					return;
				woken = false;
			}
			task.run();
		}
	}
}
