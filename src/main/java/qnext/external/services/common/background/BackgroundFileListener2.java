/*
 * Counts file add, change and remove events from a background scan and prints progress to a stream
 * according to the TraceBackgrScanLevel property. scanStarting zeroes the state. Each file
 * callback bumps its counter, may trace the path, then passes the entry to onFileEvent. scanEnding
 * prints the duration, the toString summary and the memory status.
 */
package qnext.external.services.common.background;

import com.qnext.filescan.BackgroundFileAdapter;
import com.qnext.filescan.FileEntry;

import java.io.PrintStream;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.DateFormats;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;

/**
 * File Listener for background scans keeping statistics for a load report.
 */
public class BackgroundFileListener2 extends BackgroundFileAdapter  {
	
	/**
	 * Read once at class load: 0 prints nothing, 1 adds scan start/end reports and memory dumps, 2
	 * adds per-file lines and path length bounds, 3 adds file set boundaries.
	 */
	private static final int		traceLevel		= DebugLog.getIntProperty( "TraceBackgrScanLevel", 	0 );
	private static final boolean	ALWAYS_ENABLED	= true;
	
	public static final int 		EVENT_CHANGED	= 0;
	public static final int 		EVENT_ADDED		= 1;
	public static final int 		EVENT_REMOVED	= 2;

	
	private final PrintStream		output;
	private long					scanStartMillis		= 0;
	private long 					iterations			= 0;
	/**
	 * These counters are bumped on every event, whatever the trace level, and zeroed at each
	 * scanStarting.
	 */
	private long 					addedCount;
	private long 					changedCount;
	private long 					removedCount;
	/**
	 * Shortest and longest traced path this scan, kept only at trace level 2 or higher; a scan
	 * with no events leaves MinLen at Integer.MAX_VALUE.
	 */
	private int		 				minNameLength;
	private int		 				maxNameLength;


	public BackgroundFileListener2( ) { 
		this(System.out);
	}

	public BackgroundFileListener2(PrintStream output) {  
		 super(); 
		 this.output	= output;
	}

	@Override
	public void fileChanged(FileEntry entry) {
		changedCount++;
		if (traceLevel >= 2) recordPath("* fileChanged", entry.getPath() );
		this.onFileEvent(entry, EVENT_CHANGED);
	}
	
	@Override
	public void fileAdded(FileEntry entry) {
		addedCount++;
		if (traceLevel >= 2) recordPath("+ fileAdded", entry.getPath() );
		this.onFileEvent(entry, EVENT_ADDED);
	}
	
	@Override
	public void fileRemoved(FileEntry entry) {
		removedCount++;
		if (traceLevel >= 2) recordPath("- fileRemoved", entry.getPath() );
		this.onFileEvent(entry, EVENT_REMOVED);
	}
	
	
	/**
	 * Subclass hook, run after the matching counter is bumped and given one of the EVENT_
	 * constants; the default does nothing.
	 */
	protected void	onFileEvent(FileEntry entry, int eventType) { /* Nothing Really */ }
	
	
	@Override
	public void scanStarting() {
		// Runs before anything is printed, so the summary covers only this scan.
		resetCounters();
		if (traceLevel >= 1) {
			dumpStats(output);
			scanStartMillis = System.currentTimeMillis(); 
			trace("-> scanStarting on: " + DateFormats.formatMillis(scanStartMillis));
		}
	}

	@Override
	public void scanEnding() {
		if (traceLevel >= 1) {
			if (0 != scanStartMillis) {
				long time = System.currentTimeMillis(); 
				trace("<- scanEnding on: " + DateFormats.formatMillis(time) + "; duration=" + ( time - scanStartMillis) + " ms");
			} else {
				trace("<- scanEnding on: " + DateFormats.now());
			}
			
			trace(this.toString());
			dumpStats(output);
			trace("===============================");
		}
	}
	
	@Override
	public void scanReset() { if (traceLevel >= 1) trace("! scanReset"); }
	
	@Override
	public void fileSetStarting(String path) {
		if (traceLevel >= 3) trace("Set ->: " + path );
	}

	@Override
	public void fileSetEnding(String path) { if (traceLevel >= 3) trace("Set <-: " + path ); }

	@Override
	public String toString(){
		String stats = (traceLevel >= 2) ? "; MinLen=" + minNameLength + "; MaxLen=" + maxNameLength : "";
		return "Background File Listener: Iterations=" + iterations + "; Added=" + addedCount
				+ "; Removed=" +  removedCount  + "; Changed=" +  changedCount + stats ;
	}
	
	
	public long getTotalEvents() {
		// Sum of the three counters: 5 added, 2 changed and 1 removed gives 8. iterations is not
		// included.
		return addedCount + changedCount + removedCount;
	}

	
	//=====================================================================
	// Implementation
	//=====================================================================
	
	
	private static final void dumpStats(PrintStream output) {
		if (traceLevel >= 1) {
			System.gc(); // That could be really dangerous (may slow down a process and disorder other GC accounting processes)
			Thread.yield();
			output.println(CollectionUtils.getMemoryStatus());
		}
	}

	private final void trace(String message) {
		if (traceLevel >= 1 && null != output) output.println(message);
	}
	

	private final void resetCounters() {
		iterations			= 0;
		addedCount			= 0;
		changedCount		= 0;
		removedCount		= 0;
		scanStartMillis		= 0;
		if (traceLevel >= 2) {
			// Starting min at Integer.MAX_VALUE lets the first path length replace it.
			minNameLength			= Integer.MAX_VALUE;
			maxNameLength			= 0;
		}
	}

	
	private final void recordPath(String source, String string) {
		
		// Counts traced events only, so it stays 0 below trace level 2, because the callers invoke
		// this method only at that level.
		iterations++;
		
		if (traceLevel >= 2) {	
		
			trace("" + source + " " + string);
			
			int length = string.length();

			// Paths of length 12 then 40 leave min at 12 and max at 40.
			if (length < minNameLength) minNameLength = length;
			if (length > maxNameLength) maxNameLength = length;
		}
	}
	
	
}
