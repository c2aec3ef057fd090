package qnext.external.services.common.data.interf;

/**
 * One end of a message link: the sink it takes messages on, and the sink it hands its own messages to.
 */
public interface SinkExchange
{
    /** Where messages for this end go. */
    MessageSink getListener();

    /** Where this end sends its messages. */
    void setOutputSink(MessageSink sink);
}
