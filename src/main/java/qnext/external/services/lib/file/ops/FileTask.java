package qnext.external.services.lib.file.ops;

import java.util.Vector;

import qnext.external.services.lib.control.Cancellable;
import qnext.external.services.lib.task.ProgressListener;
import qnext.external.services.lib.task.TaskCallback;
import qnext.external.services.lib.task.Traversable;

/**
 * FileTask class for a FileWalker.
 */
public class FileTask implements Traversable {

// MEMBER VARIABLES ////////////////////////////////////////////////////////////

    /**
     * Test option
     */
    static protected final boolean logEnabled = false;

    /**
     * Type flag of this task.
     */
    static protected final String typeFlag = "D";

    /**
     * Set when a cancel is requested.
     */
    private volatile boolean cancelled = false;

    /**
     * The callback UI interface.
     */
    protected final ProgressListener listener;

    /**
     * The optional cooperative cancel token.
     */
    private final Cancellable cancelToken;

    /**
     * Provides the callback that notifies specific steps of the process.
     */
    protected final TaskCallback callback;

// CTOR ////////////////////////////////////////////////////////////////////////

    /**
     * Create a new folder tree processor.
     */
    public FileTask(ProgressListener listener, TaskCallback evtCallback) {
        this(listener, evtCallback, null);
    }

    /**
     * Create a new folder tree processor with cooperative cancel functionality.
     */
    public FileTask(ProgressListener listener, TaskCallback evtCallback, Cancellable cancelToken) {
        this.listener = listener;
        this.callback = evtCallback;
        this.cancelToken = cancelToken;
    }

// METHODS /////////////////////////////////////////////////////////////////////

    /**
     * From Traversable interface.
     */
    @Override
    public Object begin(Object obj, int depth) {
        // Clears an earlier local cancel so the task can run another walk. The cancel token is not
        // reset, so a cancelled token keeps this task cancelled.
        cancelled = false;
        return null;
    }

    /**
     * From Traversable interface. Called at the end of the walk.
     */
    public Object process(Object obj, int depth, Object prevResult) {
        // The null returned here is what FileWalker.fold() hands back to its caller.
        return null;
    }

    /**
     * The default implementation does the UI code and callback.
     * Override this to add actual operation.
     * @param obj A file object
     * @param depth The iteration depth {root == 0}
     * @param prevResult The result of the previous step which can be null.
     * @return The result of this method.
     */
    public Object onFile(Object obj, int depth, Object prevResult) {
        // The listener is notified before the callback. Either one may be null and is then
        // skipped.
        notifyListener(obj);
        notifyCallback(obj);

        return null;
    }

    /**
     * The default implementation does the UI code and callback.
     * Override this to add actual operation. This happens before children are processed.
     * @param obj A file object
     * @param children The folder listing of a non-trivial object.
     * @param depth The iteration level {root == 0}
     * @param prevResult The object returned by the previous step.
     * @return Any object.
     */
    public Object onDirectory(Object obj, Vector children, int depth, Object prevResult) {
        notifyListener(obj);
        notifyCallback(obj);
        return null;
    }

    /**
     * Requests the task instance to stop any operation in progress.
     * Child classes Should modify this if they create and call any other threads.
     */
    public void cancel() {
        // cancelled is volatile, so a cancel from another thread is seen by the walking thread at
        // its next isCancelled() check.
        cancelled = true;
        if (null != cancelToken) {
            cancelToken.cancel();
        }
    }

    /**
     * Check if this task was stopped. The stopping may happen async.
     * This is from Traversable
     */
    @Override
    public boolean isCancelled() {
        // && binds tighter than ||, so this is true if cancel() was called here or the token was
        // cancelled elsewhere.
        return cancelled || null != cancelToken && cancelToken.isCancelled();
    }

    /**
     * Returns the UI current listener.
     */
    public ProgressListener getListener() {
        return listener;
    }

// MESSAGES ANS CALLBACKS //////////////////////////////////////////////////////

    /**
     * Provides the notification dispatch procedure.
     */
    protected void notifyListener(Object obj) {
        final int dataType = 2;
        if (null != listener) {
            listener.onItem(obj, dataType);
        }
    }

    /**
     * Notifies the callback, if any.
     */
    protected void notifyCallback(Object obj) {
        final int reason = 4;
        if (null != callback) {
            callback.onEvent(reason, obj);
        }
    }

//------------------------------------------------------------------------------
} //class FileTask
