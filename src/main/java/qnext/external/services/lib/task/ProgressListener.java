package qnext.external.services.lib.task;

/**
 * Told of each item a task visits.
 */
public interface ProgressListener
{
    void onItem(Object obj, int dataType);
}
