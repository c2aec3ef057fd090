package qnext.external.services.common.data.interf;

/**
 * Takes messages going one way: to the server, or to the client's data layer.
 */
public interface MessageSink
{
    void deliver(Object message);
}
