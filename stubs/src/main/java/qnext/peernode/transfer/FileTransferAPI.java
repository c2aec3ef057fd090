// Stand-in for the host's file-transfer API (peer-node API "File Transfer"): sends files to a peer,
// registers the paths a peer receives into, finds running transfers, keeps virtual folder roots.
package qnext.peernode.transfer;

import java.io.File;

import com.qnext.skin.InstanceQuery;

import qnext.client.implement.PeerNodeAPI;

public interface FileTransferAPI extends PeerNodeAPI {
	/**
	 * Sends the file at src to the peer of thread id mode, into dest plus the part of src below root.
	 * @param replace 0 asks the receiver (confirmReceive), 1 replaces, 2 renames the received file
	 */
	boolean sendFile(int mode, String src, String root, String dest, FileTransferMonitor monitor, boolean notify, int replace);

	void registerFile(String path, FileTransferMonitor monitor);

	void unregisterFile(String path);

	/** The transfer with the peer of thread id mode sending (toSend) or receiving the path, or null. */
	FileEvent findAbsoluteEvent(int mode, String path, boolean toSend);

	void addVirtual(int mode, String name, String path);

	void removeVirtual(int mode, String name);

	String getVirtual(int mode, String name);

	void confirmView(File file);

	FileEventSubscriber addSubscriber(int style, InstanceQuery filter, String tag);
}
