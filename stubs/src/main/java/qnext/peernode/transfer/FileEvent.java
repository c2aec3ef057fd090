// Stand-in for the host's file-transfer event: one side (sender or receiver) of a file transfer, with
// its state and the pause, unpause and cancel it offers; both sides act on the same running copy.
package qnext.peernode.transfer;

import java.io.File;

public class FileEvent {
	public static final int WAITING = 0;
	public static final int RUNNING = 1;
	public static final int COMPLETED = 3;
	public static final int CANCELLED = 10;
	public static final int FAILED = 11;

	public static final int REASON_NONE = 0;
	public static final int REASON_REFUSED = 1;
	public static final int REASON_ERROR = 2;

	final LocalFileTransfer.Copy copy;
	final boolean sender;
	/** The thread id of the peer on the other side. */
	final int peer;
	final FileTransferMonitor monitor;

	FileEvent(LocalFileTransfer.Copy copy, boolean sender, int peer, FileTransferMonitor monitor) {
		this.copy = copy;
		this.sender = sender;
		this.peer = peer;
		this.monitor = monitor;
	}

	/** The event of the folder this file is sent with: none, files are sent one by one. */
	public FileEvent getOwner() {
		return null;
	}

	public String getSendPath() {
		return copy.source.getPath();
	}

	public String getReceivePath() {
		return copy.target.getPath();
	}

	public String getDestinationPath() {
		return copy.destination;
	}

	/** Receives the file under this name, in the same folder. */
	public void setSaveAsName(String name) {
		copy.target = new File(copy.target.getParentFile(), name);
	}

	public boolean isSender() {
		return sender;
	}

	public int getPercent() {
		return 0 == copy.size ? (COMPLETED == copy.status ? 100 : 0) : (int) (copy.processed * 100 / copy.size);
	}

	public int getUID() {
		return copy.uid;
	}

	public int getBPS() {
		return (int) (copy.processed * 1000 / Math.max(1, System.currentTimeMillis() - copy.started));
	}

	public int getStatus() {
		return copy.status;
	}

	public int getReason() {
		return copy.reason;
	}

	public long getSize() {
		return copy.size;
	}

	public long getBytesProcessed() {
		return copy.processed;
	}

	/** The length of the file found at the receive path before the copy. */
	public long getBytesExisting() {
		return copy.existing;
	}

	public boolean isActive() {
		return copy.status < COMPLETED;
	}

	public boolean isProcessing() {
		return RUNNING == copy.status && !copy.paused;
	}

	public boolean isPaused() {
		return copy.paused;
	}

	public boolean getReceiveFileOpened() {
		return copy.opened;
	}

	public void cancel() {
		copy.cancel();
	}

	public void pause() {
		copy.pause(true);
	}

	public void unpause() {
		copy.pause(false);
	}
}
