// Stand-in for the host's file-transfer callbacks: the owner of a send or of a registered receive
// path hears of its events, confirms a receive and prepares a send.
package qnext.peernode.transfer;

public interface FileTransferMonitor {
	void updateEvent(FileEvent event, boolean justCreated);

	boolean confirmReceive(FileEvent event);

	void prepareSend(FileEvent event);
}
