/*
 * Declares an operation that can be asked to stop and reports whether it was.
 */
package qnext.external.services.lib.control;

public interface Cancellable
{
    void cancel();

    boolean isCancelled();
}
