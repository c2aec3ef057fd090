package qnext.external.services.lib.task;

/**
 * Told of the steps of a task.
 */
public interface TaskCallback
{
    void onEvent(int reason, Object obj);
}
