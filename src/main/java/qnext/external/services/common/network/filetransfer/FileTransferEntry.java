/*
 * Wraps one peer-node FileEvent so callers see a transfer through a fixed source and destination
 * path plus live status, progress and byte counts. Both paths are built once in the constructor,
 * while every other getter reads the wrapped event again on each call, so an entry keeps
 * reflecting the event's current state. The cancel, pause and unpause requests are forwarded
 * straight to the event, with an optional trace line written first.
 */
package qnext.external.services.common.network.filetransfer;

import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileEvent;
import qnext.external.services.develop.diagnostics.DebugLog;

public class FileTransferEntry {

    private final FileEvent event;
    private final FilePath path;
    private final KPath destination;

    /**
     * Throws NullPointerException for a null event. The source path is the send path on the
     * sending side and the receive path otherwise, so on a receiver getSourcePath returns the
     * local receive path.
     */
    public FileTransferEntry(FileEvent event) {
        this.event = event;
        if (event == null) {
            throw new NullPointerException("event cannot be null");
        }
        if (event.isSender()) {
            path = new FilePath(event.getSendPath());
        } else {
            path = new FilePath(event.getReceivePath());
        }
        destination = new KPath(event.getDestinationPath());
    }

    public FilePath getSourcePath() {
        return path;
    }

    public KPath getDestinationPath() {
        return destination;
    }

    public int getPercent() {
        return event.getPercent();
    }

    public int getUid() {
        return event.getUID();
    }

    public int getBps() {
        return event.getBPS();
    }

    public long getSize() {
        return event.getSize();
    }

    public int getStatus() {
        return event.getStatus();
    }

    public int getReason() {
        return event.getReason();
    }
    
    public boolean isSender() {
        return event.isSender();
    }

    public boolean isActive() {
        return event.isActive();
    }

    public boolean isProcessing() {
        return event.isProcessing();
    }

    public boolean isPaused() {
        return event.isPaused();
    }

    public long getBytesProcessed() {
        return event.getBytesProcessed();
    }

    public long getBytesExisting() {
        return event.getBytesExisting();
    }

    public boolean isReceiveFileOpened() {
        return event.getReceiveFileOpened();
    }

    /**
     * Uses the status read at call time, so the same entry can go from unfinished to finished as
     * the event progresses.
     */
    public boolean isFinished() {
        return isTerminalStatus(getStatus());
    }

    /**
     * The trace runs before forwarding, so the logged state is the one before the cancel takes
     * effect.
     */
    public void cancel() {
        if(true==KFileTransfer.toTRACE){
            trace("Request CANCEL");
        }
        event.cancel();
    }

    public void pause() {
        if(true==KFileTransfer.toTRACE){
            trace("Request PAUSE");
        }
        event.pause();
    }

    public void unpause() {
        if(true==KFileTransfer.toTRACE){
            trace("Request UNPAUSE");
        }
        event.unpause();
    }

    /**
     * True for exactly three fixed status codes; any other value, zero included, counts as not
     * finished.
     */
    public static boolean isTerminalStatus(int status) {
        return status == 11 || status == 10 || status == 3;
    }

    @Override
    public String toString() {
        // Every value is read live from the event, so two calls can print different states; trace
        // uses this text.
        return "src=" + getSourcePath() +
                "; dst=" + getDestinationPath() +
                "; status=" + getStatus() +
                "; reason=" + getReason() +
                "; active=" + isActive() +
                "; processing=" + isProcessing() +
                "; progress=" + getPercent() +
                "; bytes=" + getBytesProcessed() +
                "; sender=" + isSender();
    }

    /**
     * Appends toString, so each traced request logs the full entry state.
     */
    private void trace(String text) {
        if (KFileTransfer.toTRACE) {
            DebugLog.debugMessage("FTAPI " + text + ": " + this);
        }
    }
}
