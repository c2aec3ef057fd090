package qnext.external.services.common.data.send.event;

/**
 * Told of the nodes of the send tree that become ready.
 */
public interface SendListener {
	void onSendEvent(SendEvent event);
}
