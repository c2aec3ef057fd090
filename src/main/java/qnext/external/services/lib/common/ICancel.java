/*
 * Polled by running work; DelayedFutureTask answers it with its own cancelled state.
 */
package qnext.external.services.lib.common;

public interface ICancel
{
    boolean isCancelRequested();
}
