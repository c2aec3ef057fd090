package qnext.external.services.lib.common;

/**
 * Status of a library task: 0 started, 5 done (data: result), 6 cancelled, 7 failed (data: message).
 */
public interface ProgressListener
{
    void onStatus(int code, Object data);
}
