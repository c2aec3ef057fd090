package qnext.external.services.common.background;

import com.qnext.filescan.BackgroundFileListener;
import com.qnext.filescan.BackgroundFileScanner;
import com.qnext.filescan.BackgroundFilter;
import com.qnext.filescan.FileEntry;
import com.qnext.filescan.FileScannerAPI;
import com.qnext.filescan.MetaDataSerialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.DateFormats;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.system.RuntimeInfo;
import qnext.external.services.lib.external.util.text.TextUtil;

/**
 * Base wrapper for the file scanner.
 * <p>
 * The following examples handle different use cases:
 * <li>Run asynchronously background process to find files <code>*.java</code>
 * in the directory <code>C:\work</code>
 * 
 * <pre>
 * <code>Set listener asynchronous and recursive (infinite delay and not used) 
 * FileScanManager automation = new FileScanManager("C:\work", this, "*.java");
 * 
 * // set some delays (in milliseconds)
 * // automation.setDelays(5, 3 * 1000);
 * 
 * // add some filters
 * automation.addFilter(new File("C:\work\client"));
 * // start the scanner
 * automation.start();</code>
 * </pre>
 * 
 * 
 * 
 */
public final class FileScanManager {

	/**
	 * Scan the directory in recursive mode.
	 */
	public static final int FLAG_RECURSIVE = 0x01;

	/**
	 * Scan only the current directory and its subtree in recursive mode. (same as
	 * FLAG_RECURSIVE)
	 */
	public static final int FLAG_SUBTREE = FLAG_RECURSIVE;

	/**
	 * Apply pattern to the parent directory name only. This is useful when need
	 * to search for files under particular directory.
	 */
	public static final int FLAG_PARENT_DIR = 0x02;

	/**
	 * Ignore file name case.
	 */
	public static final int FLAG_IGNORE_CASE = 0x04;

	/**
	 * Apply/Use the patterns as they are without additional normalization.
	 */
	public static final int FLAG_NO_NORMALIZE = 0x10;

	/**
	 * Build pattern looking for absolute path. i.e. path that can denote a
	 * directory as well. Example absolute path would return /home/temp, if we
	 * search for /home/temp or /home/temp/
	 */
	public static final int FLAG_ABSOLUTE = 0x08;

	/**
	 * Create the definition for the file
	 */
	public static final int OP_ADD = 1;

	/**
	 * Default search flag
	 */
	private static final int FLAG_DEFAULT = FLAG_RECURSIVE;

	/**
	 * Remove the definition of the file
	 */
	public static final int OP_REMOVE = 2;

	/**
	 * Refresh the definition of the file for persent state
	 */
	public static final int OP_REFRESH = 3;

	/**
	 * Names of handled operations, starting from the first one.
	 */
	private static final String[] OP_NAMES = { "Create", "Delete", "Refresh" };

	private static final int traceLevel = DebugLog
	    .getIntProperty("TraceBackgrScanLevel", 0);

	private static final int searchTraceLevel = DebugLog
	    .getIntProperty("TraceBackgrScanLevelSearch", 0);

	private static final boolean debugEnabled = true;

	private static final boolean verboseEnabled = true;

	/**
	 * Delay by default, should be used when no value is set
	 */
	private static final long DEFAULT_PASS_DELAY = 60 * 60 * 1000;

	/**
	 * Default delay between the files and the minimum delay
	 */
	private static final long MIN_FILE_DELAY = 10;

	/**
	 * Character class matching one character that is not a path separator: "[^/]" on Unix. On
	 * Windows the backslash must be escaped inside the class, giving "[^\\]".
	 */
	private static final String NON_SEPARATOR_PATTERN = ("[^" + (File.separatorChar == '\\'

	? "\\" + File.separatorChar
	    : File.separatorChar)) + ']';

	/**
	 * Replaced by createScanner() on every restart, so anything taken from getAPI() belongs to the
	 * scanner that was current at that moment.
	 */
	private BackgroundFileScanner scanner;

	private final String[] patterns;
	private final String rootPath;
	private final BackgroundFileListener listener;
	/**
	 * Keys are File objects and values are their BackgroundFilter. Keys compare by File.equals, so
	 * the same directory spelled differently counts as a separate filter. The map is guarded by
	 * its own lock and outlives each scanner, so createScanner() can reinstall it.
	 */
	private final HashMap filters = new HashMap();

	private long fileDelay = MIN_FILE_DELAY;
	/**
	 * One hour (60 * 60 * 1000 = 3,600,000 ms) unless setDelays() changes it. A negative value
	 * blocks start and makes revalidate() close the scanner.
	 */
	private long passDelay = DEFAULT_PASS_DELAY;

	/**
	 * Initial states for the scanner on the first construction or explicit
	 * created
	 */
	private static final int STATE_CREATED = 1;

	/**
	 * When the scanner is started, if it is closed then it is restarted.
	 */
	private static final int STATE_STARTED = 2;

	/**
	 * Scanner is closed and cannot be restarted
	 */
	private static final int STATE_CLOSED = 3;

	/**
	 * State of the scanner
	 */
	private volatile int state = STATE_CREATED;

	/**
	 * Default flags used for the search
	 */
	private final int flags;

	/**
	 * <p>
	 * Creates a new <code>FileScanManager</code> class instance.
	 * </p>
	 * 
	 * @param rootPath
	 *          Initial path for the search
	 * @param pattern
	 *          Pattern of the search
	 */
	public FileScanManager(String rootPath, BackgroundFileListener listener,
	    String pattern) {
		this(rootPath, listener, pattern, FLAG_DEFAULT);
	}

	/**
	 * <p>
	 * Creates a new <code>FileScanManager</code> class instance.
	 * </p>
	 * 
	 * @param rootPath
	 *          Initial path for the search
	 * @param pattern
	 *          Pattern of the search
	 * @param flags
	 *          Default flags used when no search flags are passed to the methods
	 *          of the scanner
	 */
	public FileScanManager(String rootPath, BackgroundFileListener listener,
	    String pattern, int flags) {
		this.rootPath = rootPath;
		this.patterns = new String[] { pattern };
		this.listener = listener;
		this.flags = flags;

		if (traceLevel >= 1) {
			DebugLog.debugMessage("Construct scanner. Pattern: " + pattern);
		}

		// The scanner exists from construction on, in the created state and with no filters.
		createScanner();
	}

	/**
	 * Sets the delays (in milliseconds). The scanner will process a single
	 * file/directory and wait for the set delay for the next portion of items. It
	 * is strongly recommend to increase first the delay beteen files and chek
	 * the performance. Then use delay between passes.
	 * 
	 * @param fileDelay
	 *          Dealy between files/directores while iterating for same pass
	 * @param passDelay
	 *          Delay between passes, i.e. scanning whole i.e. scan only given
	 *          patterns/filters.
	 */
	public synchronized void setDelays(long fileDelay, long passDelay) {
		// Clamped to at least MIN_FILE_DELAY: 5 becomes 10, 10 stays 10, 25 stays 25.
		this.fileDelay = (fileDelay > MIN_FILE_DELAY) ? fileDelay : MIN_FILE_DELAY;
		// Stored as given, even when negative, because startOrRestart() and revalidate() read the
		// sign.
		this.passDelay = passDelay;

		applyDelays();
	}

	/**
	 * Internal method for appying the given delays and the default on
	 */
	private void applyDelays() {
		scanner.setDelayBetweenFiles(fileDelay);

		// delay between passes betwen passes
		if (this.passDelay > 0) {
			scanner.setDelayBetweenPasses(this.passDelay);
		} else {
			// A zero or negative field value sends the one-hour default to the scanner, while the
			// field keeps its own value.
			scanner.setDelayBetweenPasses(DEFAULT_PASS_DELAY);
		}

		if (traceLevel >= 1) {
			DebugLog.debugMessage("Scanner set delays: files="
			    + scanner.getDelayBetweenFiles() + "; passes="
			    + scanner.getDelayBetweenPasses());
		}
	}

	/**
	 * Casts the given object to file
	 * 
	 * @param o
	 *          Object to be cast to file
	 * @return File with the same path as the given object
	 * @throws ClassCastException
	 *           Exception if the object cannot be cast to file
	 * @throws NullPointerException
	 *           When null object is passed
	 */
	private static File toFile(Object o) throws ClassCastException {
		// A null argument raises NullPointerException, not ClassCastException.
		if (null == o) {
			throw new NullPointerException("Scanner path");
		}

		if (o instanceof String) {
			return new File((String) o);
		}

		if (o instanceof File) {
			return (File) o;
		}

		throw new ClassCastException("Invalid item type: " + o.getClass());
	}

	/**
	 * Adds filter to scanner.
	 * 
	 * @param o
	 *          <code>String</code> or <code>File</code>
	 */
	public void addFilter(Object o) {
		File file = toFile(o);

		// Only the subtree bit reaches the filter, as 1 or 0; the other manager flags are not
		// passed on.
		int flags = KBitmaskInt.isSet(this.flags, FLAG_SUBTREE) ? 1 : 0;

		BackgroundFilter filter = new BackgroundFilter(file.getPath(), patterns,
		    true, flags);

		synchronized (filters) {
			// A duplicate path is not added twice; it only logs a warning.
			if (null == filters.get(file)) {
				scanner.addFileFilter(filter);

				// Recorded in the map as well as in the scanner, so a recreated scanner gets the
				// filter again.
				filters.put(file, filter);

				if (traceLevel >= 1) {
					DebugLog.debugMessage("Add filter: " + file);
				}
			} else {
				// filter is already installed
				DebugLog.log("Filter is already added: " + file, DebugLog.Level.WARN,
				    false);
			}
		}
	}

	/**
	 * Adds collection of <code>File</code> and/or <code>String</code> objects.
	 * 
	 * @param files
	 *          Collection of objects
	 * @see qnext.external.services.common.background.FileScanManager#addFilter(java.lang.Object)
	 */
	public void addFilters(Collection files) {
		for (Object o : files) {
			addFilter(o);
		}
	}

	/**
	 * Removes the filter for passed <code>File</code> or <code>String</code>
	 * object.
	 * 
	 * @param o
	 *          Object whose filter need to be removed
	 */
	public void removeFilter(Object o) {
		File file = toFile(o);

		synchronized (filters) {
			// A path that has no filter only logs a warning.
			BackgroundFilter filter = (BackgroundFilter) filters.get(file);

			if (null != filter) {
				scanner.removeFileFilter(filter);

				filters.remove(file);

				if (traceLevel >= 1) {
					DebugLog.debugMessage("Remove filter: " + file);
				}
			} else {
				DebugLog.log("Cannot find filter for removing: " + file,
				    DebugLog.Level.WARN, false);
			}
		}
	}

	/**
	 * Removes set of filters for files from the given collection
	 * 
	 * @param files
	 *          Collection of <code>File</code> or <code>String</code> objects
	 *          whose filters need to be removed.
	 * @see qnext.external.services.common.background.FileScanManager#removeFilter(java.lang.Object)
	 */
	public void removeFilters(Collection files) {
		for (Object file : files) {
			removeFilter(file);
		}
	}

	/**
	 * Getter for the installed filters
	 * 
	 * @return The number of installed and active filters
	 */
	public int getFilterCount() {
		synchronized (this.filters) {
			return this.filters.size();
		}
	}

	/**
	 * Creates new scanner with installed filter.
	 */
	private synchronized void createScanner() {
		// Replaces the reference without closing the previous scanner; startOrRestart() closes a
		// started one before calling this.
		scanner = new BackgroundFileScanner(listener, rootPath);

		state = STATE_CREATED;

		if (traceLevel >= 1) {
			DebugLog.debugMessage("Create scanner: " + scanner.hashCode());
		}

		// Delays and filters are reapplied because setDelays() and addFilter() only configured the
		// previous scanner.
		applyDelays();

		synchronized (filters) {
			for (Iterator i = filters.values().iterator(); i.hasNext();) {
				BackgroundFilter filter = (BackgroundFilter) i.next();

				scanner.addFileFilter(filter);
			}
		}
	}

	/**
	 * Generic method for starting ot stopping the scanner.
	 * 
	 * @param start
	 *          Start or stop the scanner
	 */
	private synchronized void startOrRestart(boolean start)
	    throws IllegalStateException {
		// Only starting is refused on a negative pass delay; stop() still goes through.
		if ((this.passDelay < 0) && start == true) {
			DebugLog.log("Scanned cannot be started with negative delay between passes: "
			    + this.passDelay, DebugLog.Level.WARN, true);

			return;
		}

		if (this.state == STATE_STARTED) {
			// close() moves the state to closed, so the check below always builds a fresh scanner
			// after a running one.
			close();
		}

		// After stop() this leaves a new scanner in the created state, not started, which a later
		// start() reuses.
		if ((state != STATE_CREATED) || scanner.isInterrupted()) {
			createScanner();
		}

		if (start) {
			scanner.start();

			state = STATE_STARTED;

			if (traceLevel >= 1) {
				DebugLog.debugMessage("Start scanner: " + scanner.hashCode()
				    + "; delays: files=" + scanner.getDelayBetweenFiles() + "; passes="
				    + scanner.getDelayBetweenPasses());
			}
		}
	}

	/**
	 * Starts the scanning of the root ditory and filters.
	 */
	public synchronized void start() {
		startOrRestart(true);
	}

	/**
	 * Stops the scanning of the root ditory and filters and returns after the
	 * stopping.
	 */
	public synchronized void stop() {
		startOrRestart(false);
	}

	/**
	 * Closes the scanner and the thread and return after the closure of the
	 * scanner is finished.
	 */
	public synchronized void close() {
		// Only the started state moves to closed. Closing a scanner that was never started leaves
		// it in the created state, so it can still be started.
		if (STATE_CLOSED == state) {
			if (traceLevel >= 1) {
				DebugLog.debugMessage("Scanner is already closed: " + this);
			}
		} else if (STATE_CREATED == state) {
			if (traceLevel >= 1) {
				DebugLog.debugMessage("Scanner is not started yet: " + this);
			}
		} else {
			if (traceLevel >= 1) {
				DebugLog.debugMessage("Request close scanner: " + scanner.hashCode()
				    + "; time=" + DateFormats.now());
			}

			scanner.close();

			state = STATE_CLOSED;

			if (traceLevel >= 1) {
				DebugLog.debugMessage("Scanner is closed: " + scanner.hashCode()
				    + "; time=" + DateFormats.now());
			}
		}
	}

	/**
	 * <p>
	 * Based on delay between passes (when it is negative the scanner is
	 * disabled) and the stored filters stop or start the background process. This
	 * forces synchronization among the working parameters within the
	 * {@link FileScanManager}.
	 * </p>
	 * <p>
	 * Note that this method will return <code>false</code> if the scanner is
	 * not active after the revalidation procedure.
	 * </p>
	 * 
	 * @return State of the scanner after revalidation
	 */
	public synchronized boolean revalidate() {
		// Starts only when the pass delay is non-negative and at least one filter exists. A
		// running scanner is left alone rather than restarted.
		int stateIn = this.state;

		// restart scanner after failure
		if ((0 <= passDelay) && (filters.size() > 0)) {
			if (state != STATE_STARTED) {
				startOrRestart(true);
			}
		} else {
			// Has no effect if the scanner was never started.
			close();
		}

		int stateOut = this.state;

		if (traceLevel >= 1) {
			DebugLog.debugMessage("Revalidate Scanner: " + scanner.hashCode()
			    + "; states in=" + stateIn + "; out=" + stateOut + "; filters="
			    + filters.size());
		}

		return (this.state == STATE_STARTED);
	}

	/**
	 * Constructs readable and multiline presentation of the scanner.
	 * 
	 */
	public String toString() {
		// The detailed multiline form is built only at trace level 1 or higher; otherwise
		// Object.toString() is used.
		if (traceLevel >= 1) {
			StringBuffer message = new StringBuffer();

			message.append(scanner.hashCode());
			message.append("; state:").append(state);
			message.append("; isAlive=").append(scanner.isAlive());
			message.append("; isClosed=").append(scanner.isClosed());
			message.append("; items=").append(scanner.getAPI().size());
			message.append("; delays:");
			message.append(scanner.getDelayBetweenFiles()).append("; ");
			message.append(scanner.getDelayBetweenPasses()).append(Desktop.

			lineSeparator);

			synchronized (filters) {
				for (Iterator i = filters.values().iterator(); i.hasNext();) {
					BackgroundFilter filter = (BackgroundFilter) i.next();

					message.append("\t\t\t").append(filter.getPath()).append(Desktop.
					    lineSeparator);
				}
			}

			return message.toString();
		}

		return super.toString();
	}

	/**
	 * <p>
	 * Forsces GC and prints current state of JRE.
	 * </p>
	 * 
	 */
	private static final void forceGc() {
		// Collects garbage and logs runtime state only when tracing is enabled.
		if (traceLevel >= 1) {
			System.gc();

			// give a little time the GC to finish its work
			Thread.yield();

			DebugLog.debugMessage(RuntimeInfo.describe());
		}
	}

	/**
	 * Returns the number of files that are handled by the scanner. This is the
	 * number of the entries in the scanner including directories.
	 * 
	 * @return Number of the scanner's entries (i.e. files installed in the
	 *         service).
	 */
	public int getItemCount() {
		return this.scanner.getAPI().size();
	}

	/**
	 * Loads the cache of the service.
	 * 
	 * @param ser
	 *          Serialization of the meta data
	 * @param file
	 *          File the entries are read from
	 * @return True when the load operation is success and false when there is
	 *         failure
	 */
	public boolean load(MetaDataSerialize ser, File file) {
		// Reads into the current scanner's API. Unlike save(), this does not check whether the
		// scanner is closed.
		FileScannerAPI api = this.scanner.getAPI();

		InputStream in = null;

		try {
			long startTime = 0;

			if (traceLevel >= 1) {
				forceGc();

				startTime = System.currentTimeMillis();

				DebugLog.debugMessage("Scanner " + scanner.hashCode()
				    + " starts LOAD; Count=" + api.size());
			}

			in = new BufferedInputStream(new FileInputStream(file));

			api.read(ser, in);

			if (traceLevel >= 1) {
				DebugLog.debugMessage("Scanner " + scanner.hashCode()
				    + " finished LOAD for " + (System.currentTimeMillis() - startTime)
				    + " ms; Count=" + api.size());

				forceGc();
			}

			return true;
		} catch (Exception e) {
			DebugLog.log("Could not load the entries of the scanner: " + e.toString(),
			    DebugLog.Level.WARN, false);
		} catch (OutOfMemoryError e) {
			DebugLog.log("While load scanner: " + e.toString(), DebugLog.Level.WARN,
			    true);
		} catch (Throwable t) {
			DebugLog.logException(t);
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
				}
			}
		}

		return false;
	}

	/**
	 * Saves the current state of the <code>serMeta</code> for future reload.
	 * 
	 * @param ser
	 *          Serialization of the meta data
	 * @param file
	 *          File where serialized state is stored
	 * @return True if the operation is successful
	 */
	public boolean save(MetaDataSerialize ser, File file) {
		FileScannerAPI api = this.scanner.getAPI();

		OutputStream out = null;

		try {
			// Refuses to write from a closed scanner and returns false.
			if (true == this.scanner.isClosed()) {
				DebugLog.log("Scanner is already closed and data will no be saved correctly",
				    DebugLog.Level.WARN, true);

				return false;
			}

			long startTime = 0;

			if (traceLevel >= 1) {
				startTime = System.currentTimeMillis();

				DebugLog.debugMessage("Scanner " + scanner.hashCode()
				    + " starts SAVE; count=" + api.size());
			}

			out = new BufferedOutputStream(new FileOutputStream(file));

			api.write(ser, out);
			// Flushed inside the try so that a write failure returns false. Failures in the close
			// below are only logged.
			out.flush();

			if (traceLevel >= 1) {
				DebugLog.debugMessage("Scanner " + scanner.hashCode()
				    + " finished SAVE for " + (System.currentTimeMillis() - startTime)
				    + " ms; Count=" + api.size());
			}

			return true;
		} catch (Exception e) {
			DebugLog.log("Could not save the entries for the FileScannerAPI",
			    DebugLog.Level.WARN, false);
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
				}
			}
		}

		return false;
	}

	/**
	 * Returns the FileEntry associated with the file passed to the method. The
	 * method will return <code>null</code> if the file is not in the cache.
	 * 
	 * @param file
	 *          Represents the file for which entry is requested
	 * @return <code>FileEntry</code> for the <code>file</code> argument
	 */
	public FileEntry getEntry(File file) {
		return this.scanner.getAPI().get(file);
	}

	/**
	 * Forcing refresh, creation or deletion of the entries in the cache of the
	 * scanner. For refresh the scanner must be started.
	 * 
	 * @param file
	 *          Denotes the file that should be forced.
	 * @param op
	 *          Action to be performed
	 * @param metaData
	 *          Additional meta data
	 * @return Reasult of the operation whether it is success or not.
	 */
	public boolean force(File file, int op, Object metaData) {
		FileScannerAPI api = this.scanner.getAPI();

		boolean res = false;

		// Adds the entry only when it is absent; an entry already present gives false.
		if (OP_ADD == op) {
			if (null == api.get(file)) {
				api.add(file, null, metaData);

				res = true;
			}
		} else if (OP_REMOVE == op) {
			FileEntry fe = api.get(file);

			if (null != fe) {
				// An absent entry gives false without calling remove.
				res = api.remove(fe);
			}
		} else if (OP_REFRESH == op) {
			// Refresh is allowed only while started; the state is read under this object's lock.
			synchronized (this) {
				if (STATE_STARTED != this.state) {
					DebugLog.log("Scanner is not started to force refresh",
					    DebugLog.Level.WARN, true);

					return false;
				}
			}

			if (null != api.get(file)) {
				// Needs both a cached entry and an installed filter whose path contains the file.
				BackgroundFilter filter = findFilter(file);

				if (null != filter) {
					api.refreshImmediately(file, filter);

					res = true;
				} else {
					DebugLog.log("Cannot filter for entry : " + file,
					    DebugLog.Level.TRACE, true);
					res = false;
				}
			} else {
				DebugLog.log("Cannot find entry for refresh: " + file,
				    DebugLog.Level.TRACE, false);
				res = false;
			}
		} else {
			// An unsupported op throws before the trace below, so OP_NAMES[op - 1] only sees op
			// values 1 to 3, giving indexes 0 to 2.
			throw new IllegalArgumentException("Unsupported operation: " + op);
		}

		if (traceLevel >= 3) {
			DebugLog.debugMessage("Force " + OP_NAMES[op - 1] + " over " + file
			    + "; success=" + res);
		}

		return res;
	}

	/**
	 * Removes the entry from the cache. This method does not remove the file from
	 * the filesystem.
	 * 
	 * @param fe
	 *          File entry to be removed
	 * @return Result of the operation whieth is true if the entry is found, false
	 *         otherwise
	 */
	public boolean removeEntry(FileEntry fe) {
		// Changes only the scanner cache, never the file system.
		boolean res = this.scanner.getAPI().remove(fe);
		return res;
	}

	/**
	 * Finds the installed filter whose path contains the given file.
	 */
	private BackgroundFilter findFilter(File fp) {
		BackgroundFilter res = null;

		// Returns the first filter found in HashMap order. With nested filter paths, which one is
		// returned is not fixed.
		FilePath cmpFile = new FilePath(fp);

		synchronized (this.filters) {
			for (Iterator i = this.filters.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();

				FilePath filterPath = new FilePath((File) me.getKey());

				if (true == cmpFile.isInPath(filterPath)) {
					res = (BackgroundFilter) me.getValue();
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Searches pattern by keyword.
	 * 
	 * @param parent
	 *          Search only within that parent file, where parent could marked as
	 *          regular expression.
	 * @param subPattern
	 *          Default patterns that should be used
	 * @param flags
	 *          Search flags
	 * @return List of file entries matched the pattern.
	 * @see FileScannerAPI#find(String, boolean)
	 */
	public FileEntry[] search(File parent, String subPattern, int flags) {
		final String pattern = buildPattern(parent, subPattern, flags);

		// The subtree flag decides whether matches below the parent are included.
		final boolean subElemMode = KBitmaskInt.isSet(flags, FLAG_SUBTREE);

		FileScannerAPI api = this.scanner.getAPI();

		// May be null; the trace below logs -1 in that case.
		FileEntry[] entries = api.find(pattern, subElemMode);

		// log the search results
		if (searchTraceLevel >= 2) {
			StringBuffer message = new StringBuffer();

			message.append("Scanner search by: ").append(pattern).append(" returns:");
			message.append(null != entries ? entries.length : -1);
			message.append(" results").append(Desktop.lineSeparator);

			if (null != entries) {
				for (int i = 0; i < entries.length; i++) {
					FileEntry fe = entries[i];

					message.append('\t').append(i).append("= ");
					appendEntry(fe, message);
					message.append(Desktop.lineSeparator);
				}
			}

			DebugLog.debugMessage(message.toString());
		}

		return entries;
	}

	/**
	 * Similar with {@link FileScanManager#search(File, String, int)} with one
	 * very significant different - applies the search over the collection and do
	 * not allocates a new collection. The implementor of the
	 * <code>iterator</code> can completely control the managment and detection
	 * of the interested files
	 * 
	 * @param parent
	 *          Search only within that parent file, where parent could marked as
	 *          regular expression.
	 * @param subPattern
	 *          Search pattern
	 * @param flags
	 *          Search flags
	 * @param iterator
	 *          Collection iterator invoked for all matched entries
	 * @return True when the search operation is executed successfully
	 * @see FileScannerAPI#iterate(String, boolean, FileCollectionIterate)
	 */
	public boolean iterate(File parent, String subPattern, int flags,
			CancellableFileIterator iterator) {
		long startTime = 0;

		if (searchTraceLevel >= 1) {
			startTime = System.currentTimeMillis();
		}

		FileScannerAPI api = this.scanner.getAPI();

		String pattern = buildPattern(parent, subPattern, flags);

		// Clears counters and any earlier cancel(), so a cancel made before this call is
		// discarded.
		iterator.reset();

		boolean subElemMode = KBitmaskInt.isSet(flags, FLAG_SUBTREE);

		api.iterate(pattern, subElemMode, iterator);

		// The cancellation flag returned here is not used; the method returns true either way.
		iterator.markFinished();

		if (searchTraceLevel >= 1) {
			DebugLog.debugMessage("Scanner "
			    + scanner.hashCode()
			    + " iterated search by: '"
			    + pattern
			    + "' finished for "
			    + (System.currentTimeMillis() - startTime)
			    + " ms. Found: "
			    + iterator.getProcessed()
			    + "; Used: "
			    + iterator.getMatched());
		}

		return true;
	}

	/**
	 * Builds pattern based on input folder, file name pattern and search flags.
	 * 
	 * @param parent
	 *          Search only within that parent file, where parent could marked as
	 *          regular expression.
	 * @param subPattern
	 *          Search pattern
	 * @param flags
	 *          Search flags
	 * @return The compiled pattern which could be used for the search tasks
	 */
	public static String buildPattern(File parent, String subPattern, int flags) {
		// Null is returned when both parent and subPattern are null.
		String pattern = null;

		// must have at least one search criteria - parent dir or pattern
		if ((null != parent) || (null != subPattern)) {
			StringBuffer buf = new StringBuffer();

			// unicode flag must always be first
			buf.append("(?u)");

			if (KBitmaskInt.isSet(flags, FLAG_IGNORE_CASE)) {
				buf.append("(?i)");
			}

			// apply parent directory filter as set
			if (null != parent) {
				String parentPath = parent.getAbsolutePath();

				if (false == KBitmaskInt.isSet(flags, FLAG_ABSOLUTE)) {
					// The trailing separator keeps parent "/home/temp" from matching
					// "/home/temporary". With FLAG_ABSOLUTE it is omitted, so the parent itself
					// can match.
					parentPath = FileUtil.appendTrailingSeparator(parentPath,
					    File.separatorChar);
				}

				buf.append(TextUtil.escapePattern(parentPath));
			}

			// practical reasons - to cache it
			String prefix = NON_SEPARATOR_PATTERN;
			String postfix = NON_SEPARATOR_PATTERN;

			// parent folder
			if (KBitmaskInt.isSet(flags, FLAG_PARENT_DIR)) {
				// FLAG_PARENT_DIR lets the part before the name cross separators. FLAG_ABSOLUTE
				// together with it does the same after the name.
				prefix = ".";

				// directory mode is enabled
				if (KBitmaskInt.isSet(flags, FLAG_ABSOLUTE)) {
					postfix = ".";
				}
			}

			// apply default pattern search for the name
			if ((null != subPattern) && (subPattern.length() > 0)) {
				// Example on Unix with flags 0, parent "/home/temp" and subPattern "a": "(?u)",
				// the escaped "/home/temp/", then "[^/]*", the escaped "a", then "[^/]*".
				String fileFilter = TextUtil.escapePattern(subPattern);

				// we need to support patterns like *filter*, so prepare the pattern
				// accordingly
				buf.append(prefix);
				buf.append('*');
				buf.append(fileFilter);
				buf.append(postfix);
				buf.append('*');
			} else {
				// Without a name pattern, the non-absolute form needs at least one non-separator
				// character after the parent. The absolute form allows none, so the parent path
				// itself matches.
				buf.append(prefix);

				// if no extra pattern is set and we enabled folder mode then only one
				// folder will be return
				if (false == KBitmaskInt.isSet(flags, FLAG_ABSOLUTE)) {
					// all items from given folder only
					buf.append('+');
				} else {
					// all items with given folder
					buf.append('*');
				}
			}

			pattern = buf.toString();
		}

		return pattern;
	}

	/**
	 * Append the content of the file entry to the buffer used for log purposes
	 * 
	 * @param fe
	 *          File entry value
	 * @param message
	 *          Output log message buffer
	 */
	private static void appendEntry(FileEntry fe, StringBuffer message) {
		appendEntry(fe, null, message);
	}

	/**
	 * Append the content of the file entry to the buffer used for log purposes
	 * 
	 * @param fe
	 *          File entry value
	 * @param ser
	 *          Meta data serialized
	 * @param message
	 *          Output log message buffer
	 */
	private static void appendEntry(FileEntry fe, MetaDataSerialize ser,
	    StringBuffer message) {
		message.append("; path=");
		message.append(fe.getPath());

		message.append("; name=");
		message.append(fe.getName());

		// it helps for the initial identification of the file
		message.append("; date=");
		message.append(fe.getLastModified());

		Object metaData;

		// Metadata is appended only when ser is given; the two-argument overload passes null, so
		// search traces never show it.
		if ((null != ser) && (null != (metaData = fe.getMetaData()))) {
			message.append("; object=");
			message.append(metaData);
		}
	}

	/**
	 * Same as {@link FileScanManager#iterate(File, String, int, CancellableFileIterator)}
	 * but iterates over the entry of the given root instead of a pattern built
	 * from a parent.
	 * 
	 * @param rootPath
	 *          File whose entry is used as root of the iteration (optional)
	 * @param pattern
	 *          Is search pattern (optional)
	 * @param flags
	 *          Search flags
	 * @param iterator
	 *          Collection iterator call for the iterated elements
	 */
	public void iterateRoot(File rootPath, String pattern, int flags,
			CancellableFileIterator iterator) {
		long startTime = 0;

		if (searchTraceLevel >= 1) {
			startTime = System.currentTimeMillis();
		}

		FileScannerAPI api = this.scanner.getAPI();

		// only the ignore-case flag applies to the name pattern
		String subPattern = buildPattern(null, pattern, (KBitmaskInt.isSet(flags,
		    FLAG_IGNORE_CASE) ? FLAG_IGNORE_CASE : 0));

		// Counters and cancellation are cleared here even when no iteration follows.
		iterator.reset();

		// The pattern has no directory part, because parent is null and only the ignore-case flag
		// is passed. A root that is given but not cached skips the iteration, and the counts stay
		// zero.
		FileEntry rootEntry = (rootPath != null) ? api.get(rootPath) : null;

		if ((null == rootPath) || (null != rootEntry)) {
			final boolean recursive = KBitmaskInt.isSet(flags, FLAG_RECURSIVE);
			// FLAG_PARENT_DIR is reused here as the with-subdirectory switch.
			final boolean withSubDir = KBitmaskInt.isSet(flags, FLAG_PARENT_DIR);

			api.iterate(rootEntry, subPattern, withSubDir, recursive, iterator);
		}

		iterator.markFinished();

		if (searchTraceLevel >= 1) {
			DebugLog.debugMessage("Scanner "
			    + scanner.hashCode()
			    + " iterated search over root: '"
			    + rootEntry
			    + "' by: '"
			    + subPattern
			    + "' finished for "
			    + (System.currentTimeMillis() - startTime)
			    + " ms. Found: "
			    + iterator.getProcessed()
			    + "; Used: "
			    + iterator.getMatched());
		}
	}
}
