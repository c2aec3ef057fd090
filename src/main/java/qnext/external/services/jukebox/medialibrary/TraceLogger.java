package qnext.external.services.jukebox.medialibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;
import qnext.external.services.jukebox.core.JukeboxConstants;

/**
 * Appends trace lines to a log file when trace logging is enabled
 */
public final class TraceLogger
{
	//////////////////////////////////////////////////////////////////////
	// Internal data
	//////////////////////////////////////////////////////////////////////

    /**
	 * Enables writing of the trace lines
	 */
	public static final boolean loggingEnabled = JukeboxConstants.TRACE_LOGGING;

	// File name strings
	private static final String filePrefix = "ml";
	private static final String fileInfix = "";
	private static final String fileExtension = "logger";

	/**
	 * Data
	 */
	private final File logFile;
	private final PrintWriter writer;
	
	//////////////////////////////////////////////////////////////////////
	// Construction
	//////////////////////////////////////////////////////////////////////

	/**
     * Constructs a log file named as filePrefix+lifLoadKey+fileInfix+'.'+fileExtension
	 * in the media library directory
	 *
     * @param lifLoadKey defines a unique part of file name
	 */
	TraceLogger(Object lifLoadKey) {
		// When logging is disabled both fields stay null, and no file is created or opened.
		if (loggingEnabled) {
			String parentDir = MediaLibraryManager.getParentDirectory();
			// The key enters the name through its string form, placed between the prefix and the
			// infix.
			String fileName = filePrefix + lifLoadKey + fileInfix + '.' + fileExtension;
			logFile = new File(parentDir, fileName);
			writer = openWriter(logFile);
		} else {
			logFile = null;
			writer = null;
		}
	}
	
	private static PrintWriter openWriter(File logFile) {
		if (loggingEnabled) {
			PrintWriter writer = null;
			try {
				// The file is opened in append mode, so a logger built again with the same key
				// extends the existing file.
				FileOutputStream os = new FileOutputStream(logFile, true);
				// Auto-flush makes each println reach the file at once.
				writer = new PrintWriter(os, true);
			} catch (FileNotFoundException nfe) {
				// On failure writer stays null, and every later log call is silently dropped.
				DebugLog.logException(nfe, Level.WARN);
			}
			return writer;
		}

		return null;
	}
	
	//////////////////////////////////////////////////////////////////////
	// Logging
	//////////////////////////////////////////////////////////////////////

	File getLogFile() {
		return logFile;
	}
	
	/**
	 * Internal TraceLogger message routine
	 */
	public void log(String pref, String message) {
		if (loggingEnabled)
			log(pref + " : " + message);
	}

	/**
	 * Internal TraceLogger message routine
	 */
	public void log(String message) {
		if (loggingEnabled && null != writer) writer.println(message);
	}

	/**
	 * Internal TraceLogger message close
	 */
	void close() {
		if (loggingEnabled && null != writer) {
			// PrintWriter does not throw on writes after close, so log calls made after this are
			// lost rather than failing.
			writer.close();
		}
	}
}
