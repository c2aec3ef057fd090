/*
 * Counts the entries handed to it during a file-collection iteration and lets a subclass decide
 * through accept which of them count as matched. A run calls reset first, then process once per
 * entry, then markFinished. Returning false from process stops the run once cancel has been
 * called.
 */
package qnext.external.services.common.background;

import com.qnext.filescan.FileCollectionIterate;
import com.qnext.filescan.FileEntry;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.control.Cancellable;

/**
 * Base iterator for the scanner
 * 
 */
public class CancellableFileIterator implements FileCollectionIterate, Cancellable {

	private static final int traceLevel = DebugLog
	    .getIntProperty("TraceBackgrScanLevel", 0);

	private static final boolean verbose = true;

	private int processed = 0;
	private int matched = 0;

	/**
	 * Volatile so that a cancel call from another thread is seen by the thread running process.
	 */
	private volatile boolean cancelled;

	private volatile boolean finished;

	public void reset() {
		cancelled = false;
		finished = false;
		processed = 0;
		matched = 0;
	}

	/**
	 * Returns the cancel flag so the caller can tell a completed run from a stopped one.
	 */
	public boolean markFinished() {
		finished = true;

		return cancelled;
	}

	public final boolean process(FileEntry e) {
		if (traceLevel >= 3) {
			DebugLog.debugMessage("Found " + processed + '=' + e.getPath());
		}

		// An entry that arrives after cancelling is not counted, and returning false asks the
		// iteration to stop.
		if (true == this.isCancelled()) {
			DebugLog.log("Already cancelled" + this, DebugLog.Level.ERROR,
			    false);
			return false;
		}

		// The count goes up before accept, so the first entry is passed as 1.
		this.processed++;

		if (true == this.accept(e, this.processed)) {
			this.matched++;
		}

		// Checked again because accept may have cancelled, in which case this entry still counts
		// but the iteration ends.
		if (false == this.isCancelled()) {
			return true;
		}

		return false;
	}

	/**
	 * Can be override for pick files by own rules
	 * 
	 * @param e
	 *          File entry
	 * @param processed
	 *          Number of already processed entries
	 * @return True if entry should be used
	 * @see qnext.external.services.common.background.FileScanManager
	 */
	protected boolean accept(FileEntry e, int processed) {
		return true;
	}

	public final int getProcessed() {
		return this.processed;
	}

	public final int getMatched() {
		return this.matched;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	protected String getLabel() {
		return "Default";
	}

	@Override
	public String toString() {
		return "FileCollectionIterator_" + getLabel();
	}
}
