/*
 * The due time is fixed from the wall clock when the task is made; getDelay counts down to it, and
 * compareTo orders tasks by remaining delay, so the earliest due sorts first. Cancelling the task
 * is also what its ICancel reports.
 */
package qnext.external.services.lib.concurrent.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.common.ICancel;

/**
 * A task that becomes due a given time after it is made; its cancellation is its cancel signal.
 */
public class DelayedFutureTask extends FutureTask implements Delayed, ICancel
{
    private final long dueMillis;

    private final boolean log;

    public DelayedFutureTask(Callable task, long delayMillis, boolean log)
    {
        super(task);
        // A 500 ms delay made at clock time t makes the task due at t + 500.
        dueMillis = System.currentTimeMillis() + delayMillis;
        this.log = log;
    }

    public long getDelay(TimeUnit unit)
    {
        return unit.convert(dueMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public int compareTo(Delayed other)
    {
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }

    public boolean isCancelRequested()
    {
        return isCancelled();
    }

    @Override
    protected void done()
    {
        // done runs once the task finishes in any way; only a cancellation is traced, and only
        // when log was set.
        if (log && isCancelled())
        {
            DebugLog.log("Task cancelled: " + this, DebugLog.Level.TRACE, false);
        }
    }
}
