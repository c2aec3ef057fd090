package qnext.external.services.lib.external.util.lifecycle;

/**
 * An object that releases what it holds when it is no longer used.
 */
public interface Disposable
{
    void dispose();
}
