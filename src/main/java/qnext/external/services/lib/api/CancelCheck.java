/*
 * Asks whether the work it guards has been cancelled.
 */
package qnext.external.services.lib.api;

public interface CancelCheck
{
    boolean isCancelled();
}
