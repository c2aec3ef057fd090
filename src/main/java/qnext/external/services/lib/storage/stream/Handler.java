package qnext.external.services.lib.storage.stream;

/**
 * A handler of a stream.
 */
public interface Handler
{
}
