/*
 * Every thread it makes joins the pool's thread group, is a daemon so it does not keep the JVM
 * alive, and is numbered from 1 in creation order.
 */
package qnext.external.services.lib.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads of one group, named after the pool, at a given priority.
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final ThreadGroup group;

    private final String prefix;

    private final int priority;

    /**
     * Atomic, so concurrent newThread calls still get distinct numbers.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String poolName, String threadPrefix, int priority)
    {
        group = new ThreadGroup(poolName);
        // E.g. pool "Lib" and prefix "io" give threads "Lib io-1", "Lib io-2".
        prefix = poolName + " " + threadPrefix + "-";
        this.priority = priority;
    }

    public Thread newThread(Runnable r)
    {
        Thread thread = new Thread(group, r, prefix + count.incrementAndGet());
        thread.setDaemon(true);
        thread.setPriority(priority);
        return thread;
    }
}
