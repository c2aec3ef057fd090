package qnext.external.services.lib.api;

/**
 * Takes each item a store query yields.
 */
public interface ResourceHandler
{
    void handle(Object item);
}
