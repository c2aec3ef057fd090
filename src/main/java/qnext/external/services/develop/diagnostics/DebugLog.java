/*
 * Static diagnostics toolkit with four parts: level-filtered messages written to standard error,
 * named output streams kept in one shared table, typed settings read lazily from a debug property
 * file, and stack-trace text, plus many toString helpers that simply delegate to DbgEx. Level
 * messages all funnel into log(String, Level, boolean), which checks the shared current level and
 * can append a stack trace built by stackTraceString. Named output funnels into printToStream,
 * which looks up a DebugStream by name and writes through printLine. Class initialization reads
 * the StackTraceMax and ErrorLevel properties first, then registers the "D" and "BufStr" streams.
 */
package qnext.external.services.develop.diagnostics;

import com.qnext.commonutil.dev.DbgEx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.SwingUtilities;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.services.api.DebugPropertyFile;

/**
 * Static class for logging diagnostic information.
 */

public final class DebugLog {
	/**
	 * Source of indentation prefixes: substring(0, numTabs) is taken from it, so numTabs must lie
	 * between zero and its length or substring throws.
	 */
	private static final String TABS = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

	public static final boolean enabled = true;
	private static final boolean alwaysOn = true;

	/**
	 * Passed as a limit to the stack-trace methods, where (i - skip) < limit then never stops the
	 * loop.
	 */
	public static final int NO_LIMIT = Integer.MAX_VALUE;

	public static final int DEFAULT_LEVEL = 0;

	//Defined streams.  If you don't know what these are, then the standard stream D is usually good enough.
	public static final String DEFAULT_STREAM_NAME = "D";
	public static final String BUFFER_STREAM_NAME = "BufStr";

	//Use methods to get a File or folder.
	public static final int FOLDER_DEBUG  = 1;

	private static final String NEWLINE = "\n";
	private static final char TAB_CHAR = '\t';

	/**
	 * Resolved once by initDebugFolder and cached for the life of the class; null means not yet
	 * resolved.
	 */
	private static String debugFolder = null;
	private static final Object folderLock = new Object();

	private static final Object propsLock = new Object();

	/**
	 * Created lazily on the first getProperty call, under propsLock; it is also first read while
	 * the static fields below are being initialized.
	 */
	private static DebugPropertyFile props;
	private static final String PROPERTY_FILE_NAME = "kdbg";

	/**
	 * Maps stream names to DebugStream entries; every read and write synchronizes on the table
	 * itself. Hashtable rejects null keys, which is why findStream and removeStream return early
	 * on null.
	 */
	private static final Hashtable streams = new Hashtable();

	/**
	 * Initialized from properties before the static block runs; the default leaves enough headroom
	 * that skip arithmetic cannot overflow.
	 */
	private static int stackTraceMax = getIntProperty("StackTraceMax", Integer.MAX_VALUE-5);
	/**
	 * Must be assigned before the static block, because Level.isEnabled reads this field. An
	 * ErrorLevel outside 1..4 is clamped to 3 by the Level constructor, so a property value of 7
	 * behaves as ERROR.
	 */
	private static Level level = new Level(getIntProperty("ErrorLevel",Level.ERROR.value));

	static {
		// TRACE is enabled only when the current level value is 1.
		if (true == Level.TRACE.isEnabled()) {
			System.out.println("Init Error Level = " + level.value);
		}
		// Both built-in streams use level 0; "D" writes straight to System.out, while "BufStr"
		// collects text in memory until flushed.
		DebugStream stream = new DebugStream(System.out,DEFAULT_LEVEL);
		synchronized (streams) {
			streams.put(DebugLog.DEFAULT_STREAM_NAME,stream);
		}
		stream = new ConsoleDebugStream(DEFAULT_LEVEL);
		synchronized (streams) {
			streams.put(DebugLog.BUFFER_STREAM_NAME,stream);
		}
	}

	private DebugLog() {
		//This prevents this class from being instantiated.
	}

	//Method to set the level.
	public static void setLevel(final Level newLevel) {
		// Takes effect for every later isEnabled check, since all Level instances compare against
		// this one shared field.
		level = newLevel;
		System.out.println("Error Level = " + level.value);
	}

	//Method to access the level.
	public static Level getLevel() {
		return level;
	}

	public static void log(final String msg) {
		log(msg,Level.ERROR,false);
	}

	public static void logMessage(final String msg) {
		log(msg);
	}

	public static void log(final Throwable ex, final Level logLevel) {
		logExceptionWithLevel(ex,logLevel);
	}

	/**
	 * Builds "[value] " followed by msg, so an ERROR message "x" prints as "[3] x". A null msg
	 * prints the prefix alone. With addTrace, a skip of 1 also drops this method's own frame, so
	 * the trace starts at the caller.
	 */
	public static void log(final String msg, final Level logLevel, final boolean addTrace) {
		if (true == logLevel.isEnabled()) {
			String message = logLevel.toString();
			if (null != msg) {
				message += msg;
			}
			if (true == addTrace) {
				message += NEWLINE + stackTraceString(1,stackTraceMax,false,true);
			}
			System.err.println(message);
		}
	}

	/**
	 * The string concatenation happens only after the level check, so a disabled level skips
	 * calling toString on obj.
	 */
	public static void logWithObject(final String msg, final Object obj, final Level logLevel, final boolean addTrace) {
		if (true == logLevel.isEnabled()) {
			log(msg + NEWLINE + obj,logLevel,addTrace);
		}
	}

	public static void logException(final Throwable ex) {
		logExceptionWithMessage(ex,"");
	}

	public static void logException(final Throwable ex, final Level logLevel) {
		logExceptionWithLevel(ex,logLevel);
	}

	public static void logExceptionWithMessage(final Throwable ex, final String msg) {
		logExceptionWithMessageAndLevel(ex, msg, Level.ERROR);
	}

	public static void logExceptionWithLevel(final Throwable ex, final Level logLevel) {
		logExceptionWithMessageAndLevel(ex,"",logLevel);
	}

	/**
	 * The message line is printed before the stack trace, and both go to System.err so they stay
	 * together; a disabled level prints neither.
	 */
	public static void logExceptionWithMessageAndLevel(final Throwable ex, final String msg, final Level logLevel) {
		if (true == logLevel.isEnabled()) {
			log(msg,logLevel,false);
			ex.printStackTrace(System.err);
		}
	}

	public static void checkEventDispatchThread() {
		if (false == SwingUtilities.isEventDispatchThread()) {
			// Passing true appends the calling stack so the offending call site can be found.
			log("Not Event Dispatch Thread",Level.WARN,true);
		}
	}

	/**
	 * Opens the file in append mode with UTF-8 encoding and closes it after each call. Any
	 * failure, including numTabs larger than the TABS length, is caught and logged only at TRACE,
	 * so at the default level nothing is reported.
	 */
	public static void writeToFile(final String msg, final File fileObjDirectory, int numTabs, boolean addNewline) {
		try {
			FileOutputStream fos = new FileOutputStream(fileObjDirectory, true);
			OutputStreamWriter osWriter = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bufWriter = new BufferedWriter(osWriter);

			bufWriter.write(TABS.substring(0, numTabs) + msg);

			if (true == addNewline) {
				bufWriter.newLine();
			}
			bufWriter.close();
		}
		catch (Exception e) {
			logExceptionWithLevel(e,Level.TRACE);
		}
	}

	//---------------------------------- Streams ---------------------------------------------------------------------|
	public static PrintStream getConsoleStream() {
		// Returns a fresh, separate in-memory buffer on each call, not the registered "BufStr"
		// stream; its text reaches System.out only when it is flushed or closed.
		return (new ConsoleDebugStream()).out;
	}

	private static DebugStream findStream(final String name) {
		DebugStream stream = null;
		if (null == name) {
			return null;
		}
		synchronized (streams) {
			stream = (DebugStream) streams.get(name);
		}
		return stream;
	}

	private static void removeStream(String name) {
		if (null == name) {
			return;
		}
		synchronized (streams) {
			streams.remove(name);
		}
	}

	/**
	 * Replaces any existing entry under the same name. A null name makes Hashtable.put throw.
	 */
	public static void addStream(String name, PrintStream stream, int level) {
		DebugStream entry = new DebugStream(stream,level);
		synchronized (streams) {
			streams.put(name,entry);
		}
	}

	public static void setOutput(String name, PrintStream stream, int level) {
		addStream(name,stream,level);
	}

	/**
	 * The file constructor truncates an existing file. On failure nothing is registered: I/O
	 * errors are logged at WARN and anything else at ERROR.
	 */
	public static void addFileStream(String name, String path, int level) {
		try {
			DebugStream entry = new DebugStream(path,level);
			synchronized (streams) {
				streams.put(name,entry);
			}
		}
		catch (IOException ex) {
			logExceptionWithLevel(ex,Level.WARN);
		}
		catch (Throwable ex) { //try to prevent a crash if this fails.
			logExceptionWithLevel(ex,Level.ERROR);
		}
	}

	/**
	 * Only file streams are closed, and their file is then deleted. Streams that wrap a caller's
	 * PrintStream are only removed from the table, and their PrintStream is left open.
	 */
	public static void closeStream(final String name) {
		DebugStream stream = findStream(name);
		if (null != stream) {
			if (null != stream.path) { //if file stream
				stream.out.close();
				File file = new File(stream.path);
				if (true == file.exists()) {
					file.delete();
				}
			}
			removeStream(name);
		}
	}

	/**
	 * Unknown names are silently ignored.
	 */
	public static void setStreamLevel(String name, int level) {
		DebugStream stream = findStream(name);
		if (null != stream) {
			stream.level = level;
		}
	}

	//String streamName Name of stream to which you want to send output
	//int msgLevel Level of the message
	public static void printToStream(final String streamName, final int msgLevel, final String msg, final int numTabs, final boolean addNewLine) {
		DebugStream stream = findStream(streamName);
		if (null != stream) {
			String label = "";
			// Only streams writing to System.out are tagged with their name, so text on the shared
			// console can be told apart. For example, "D" with "hi" prints "#D: hi".
			if (true == stream.out.equals(System.out)) {
				label = "#" + streamName + ": ";
			}
			printLine(stream.out,msgLevel,msg,numTabs,addNewLine,label);
		}
		else {
			// A missing stream is reported only at TRACE level, so by default the message is
			// dropped without notice.
			log("KDbg: Cannot find stream " + streamName,Level.TRACE, false);
		}
	}

	//Write to a PrintStream a line.
	private static void printLine(PrintStream out, int msgLevel, String msg, int numTabs, boolean addNewLine, String label) {
		if (msgLevel >= msgLevel) { //always true: the message level is not filtered here
			// The label goes before the indentation, giving "#D: \t\tmsg" for two tabs. Unlike
			// writeToFile, this method does not catch an out-of-range numTabs.
			String result = label + TABS.substring(0,numTabs) + msg;
			if (true == addNewLine) {
				out.println(result);
			}
			else {
				out.print(result);
			}
		}
	}

	/*
	 * Print an indented line to the named stream.
	 */
	public static void debugTagged(String tag, String msg, int numTabs) {
		// These wrappers all pass Integer.MAX_VALUE as the message level and differ only in stream
		// name, indentation and whether a newline is added.
		printToStream(tag, Integer.MAX_VALUE, msg, numTabs, true);
	}


	/*
	 * Print an indented line to the default stream.
	 */
	public static void debugIndented(final String msg, final int numTabs) {
		printToStream(DEFAULT_STREAM_NAME, Integer.MAX_VALUE, msg, numTabs, true);
	}

	/*
	 * Print a line to the named stream.
	 */
	public static void debug(String tag, final String msg) {
		printToStream(tag, Integer.MAX_VALUE, msg, 0, true);
	}

	/*
	 * Print a line to the default stream.
	 */
	public static void debugMessage(final String msg) {
		printToStream(DEFAULT_STREAM_NAME, Integer.MAX_VALUE, msg, 0, true);
	}

	/*
	 * Print to the named stream without a newline.
	 */
	public static void debugNoNewline(String tag, final String msg) {
		printToStream(tag, Integer.MAX_VALUE, msg, 0, false);
	}

	/*
	 * Print to the default stream without a newline.
	 */
	public static void debugNoNewlineDefault(String tag) {
		printToStream(DEFAULT_STREAM_NAME, Integer.MAX_VALUE, tag, 0, false);
	}

	//---------------------------------- Properties ------------------------------------------------------------------|
	//Get a String property.
	public static String getProperty(String name, final String defaultValue) {
		String value = defaultValue;
		try {
			// The lock covers only creation of the file object, so concurrent first calls create
			// one instance.
			synchronized (propsLock) {
				if (null == props) {
					props = new DebugPropertyFile(PROPERTY_FILE_NAME);
				}
			}
			// Any Throwable, whether from loading or lookup, is swallowed and leaves value at
			// defaultValue.
			value = props.getProperty(name);
		}
		catch (Throwable ex) {
		}
		// A missing key yields the default.
		if (null == value) {
			value = defaultValue;
		}
		return value;
	}

	//Get a boolean property.
	public static boolean getBooleanProperty(String name, final boolean defaultValue) {
		boolean returnValue = defaultValue;
		String value = getProperty(name,null);
		if (null != value) {
			// Only "true" or "false" in any letter case are recognized; values such as "yes" or
			// "1" keep the default.
			if (value.equalsIgnoreCase("false")) {
				returnValue = false;
			}
			else if (value.equalsIgnoreCase("true")) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	//Get a int property.
	public static int getIntProperty(final String name, final int defaultValue) {
		int returnValue = defaultValue;
		String value = getProperty(name,null);
		if (null != value) {
			try {
				// Unparsable text keeps the default rather than failing, for this and the long and
				// double readers below.
				returnValue = Integer.parseInt(value);
			}
			catch (NumberFormatException ex) {}
		}
		return returnValue;
	}

	/*
	 * Get a color property given with ARGB encoding in hex.
	 */
	public static Color getColorProperty(final String name, final Color defaultValue) {
		Color returnValue = defaultValue;
		String value = getProperty(name,null);
		if (null != value) {
			try {
				// Parsed as a long so that eight hex digits with the high bit set still fit. For
				// example, "80FF0000" becomes 0x80FF0000, and the int cast keeps those 32 bits,
				// giving alpha 0x80 and red 255. More than 16 hex digits overflow the long and
				// throw, which keeps the default.
				long color = Long.parseLong(value,16); //16 for hex
				if ((color >= 0) || (color <= ~0)){ //between both ends
					returnValue = new Color((int)color,true);
				}
			}
			catch (Exception ex) {}
		}
		return returnValue;
	}

	//Get a long property.
	public static long getLongProperty(final String name, final long defaultValue) {
		long returnValue = defaultValue;
		String value = getProperty(name,null);
		if (null != value) {
			try {
				returnValue = Long.parseLong(value);
			}
			catch (NumberFormatException ex) {}
		}
		return returnValue;
	}

	//Get a  double property.
	public static double getDoubleProperty(final String name, final double defaultValue) {
		double returnValue = defaultValue;
		String value = getProperty(name,null);
		if (null != value) {
			try {
				returnValue = Double.parseDouble(value);
			}
			catch (NumberFormatException ex) {}
		}
		return returnValue;
	}

	//---------------------------------- Folders and FileUtils ------------------------------------------------------------|
	private static void initDebugFolder() {
		// Resolution order is the qnext.dev.log system property, then qnext.home/debug, then
		// user.home/.qnext/debug, and finally the relative path "debug".
		synchronized (folderLock) {
			if (null != debugFolder) {
				return;
			}
			String result = null;
			try {
				result = System.getProperty("qnext.dev.log");
			}
			catch (Throwable ex) {
			}
			if (null == result) {
				try {
					String home = System.getProperty("qnext.home");
					if (null == home) {
						// With no user.home, the empty default gives the relative path
						// ".qnext/debug".
						String userHome = System.getProperty("user.home", "");
						File file = new File(userHome, ".qnext");
						home = file.getPath();
					}
					File file = new File(home, "debug");
					result = file.getPath();
				}
				catch (Throwable ex) {
				}
				if (null == result) {
					result = "debug";
				}
			}
			debugFolder = result;
		}
	}

	/**
	 * FOLDER_DEBUG is the only kind recognized; any other kind is reported on System.err but still
	 * answered with the debug folder.
	 */
	public static String getFolder(final int kind) {
		initDebugFolder();
		String result;
		switch(kind) {
			case FOLDER_DEBUG: result = debugFolder; break;
			default: {
				System.err.println("Unknown folder type: " + kind);
				result = debugFolder;
			}
		}
		return result;
	}

	public static File getFile(final int folderType, String fileName) {
		return new File(getFolder(folderType),fileName);
	}

	//---------------------------------- StackTrace ------------------------------------------------------------------|
	private static class StackProbe extends Exception {
	}

	//Return a copy of the stack trace from the current thread.
	private static StackTraceElement[] captureStackTrace() {
		// Constructing a Throwable records the current thread's stack, with element 0 being
		// captureStackTrace itself.
		StackProbe probe = new StackProbe();
		StackTraceElement[] stack = probe.getStackTrace();
		return stack;
	}

	//Convert a stack trace copy into a String.
	private static void writeStackTrace(StackTraceElement[] stackTrace, PrintWriter out, int skip, int limit, boolean asNames, boolean includeCount) {
		int i = 0;
		// Prints at most limit frames starting at index skip. For example, with 10 frames, skip 3
		// and limit 4, frames 3 to 6 are printed and i ends at 7.
		for (i = skip; (i < stackTrace.length) && ((i - skip) < limit); ++i) {
			if (true == asNames) {
				// In name mode each frame becomes "Class.method, " on one line, and a trailing
				// separator is left after the last one.
				out.print(classNameToString(stackTrace[i].getClassName())); //shorter
				out.print('.');
				out.print(stackTrace[i].getMethodName());
				out.print(", ");
			}
			else {
				out.print("\tat " + stackTrace[i]);
				// A line break goes between frames but not after the last frame printed, so the
				// text does not end in a newline.
				if ((i < (stackTrace.length - 1)) && (((i - skip) < (limit - 1)))) {
					out.println();
				}
			}
		}
		// Continuing the example, i is 7 of 10, so "... remains: 3 elements." follows on its own
		// line.
		if ((i < stackTrace.length) && (true == includeCount)) {
			out.println();
			out.print("\t ... remains: ");
			out.print(stackTrace.length - i);
			out.print(" elements.");
		}
	}

	private static String stackTraceString(int skip, final int limit, final boolean asNames, final boolean includeCount) {
		skip += 2; //skip captureStackTrace() and skip stackTraceString()
		String result = "";
		StackTraceElement[] stack = captureStackTrace();
		// The initial capacity of about 120 characters per frame is only a sizing hint for the
		// writer.
		StringWriter stringWriter = new StringWriter(stack.length * 120);
		PrintWriter printWriter = new PrintWriter(stringWriter);
		writeStackTrace(stack,printWriter,skip,limit,asNames,includeCount);
		result = stringWriter.toString();
		return result;
	}

	/**
	 * Each public wrapper passes a skip of 1 so that its own frame is left out as well.
	 */
	public static String getStackTrace2(final int limit) {
		return stackTraceString(1,limit,false,true);
	}

	public static String getStackTraceNames(final int limit) {
		return stackTraceString(1,limit,true,false);
	}

	//Returns names of the caller and its callers up to the stack trace maximum.
	public static String getCallerName() {
		return stackTraceString(1,stackTraceMax,true,false); //skip this method and record caller names
	}

	public static String getStackTraceLines() {
		return stackTraceString(1,stackTraceMax,false,true); //skip this method
	}

	public static String systemPropsToString() {
		return DbgEx.toStringSystemProps();
	}

	public static String intArrayToString(int [] list) {
		return DbgEx.toString(list);
	}

	public static String intArrayRangeToString(int [] list, int pos, int count, String label) {
		return DbgEx.toString(list,pos,count,label);
	}

	public static String floatArrayToString(float [] list, int pos, int count, String label) {
		return DbgEx.toString(list,pos,count,label);
	}

	public static String charArrayToString(char [] list, int count, int max, char delimit) {
		return DbgEx.toString(list,count,max,delimit);
	}

	public static String bytesAsHexStringLines(byte [] bytes, boolean showIndex) {
		return DbgEx.toString(bytes,showIndex);
	}

	public static String bytesAsHexStringLineRange(byte [] bytes, int pos, int count, boolean showIndex) {
		return DbgEx.toString(bytes,pos,count,showIndex);
	}

	public static String labeledBytesAsHexStringLineRange(String label, byte [] list, int pos, int count, int inset, boolean showIndex) {
		return DbgEx.toString(label, list, pos, count, inset, showIndex);
	}

	public static String labeledBytesAsHexStringLines(String label, byte [] list, boolean showIndex) {
		return DbgEx.toString(label,list,showIndex);
	}

	public static String dataFlavorToString(DataFlavor data) {
		return DbgEx.toString(data);
	}

	public static String hexString(final int n) {
		return DbgEx.toStringHex(n);
	}

	public static String objectToString(Object obj) {
		return DbgEx.toString(obj);
	}

	public static String indentString(final int amount) {
		return DbgEx.toStringIndent(amount);
	}

	public static String classToString(final Class cls) {
		return DbgEx.toStringShortest(cls);
	}

	/**
	 * The line is indented by indentString, then ends with "\n" regardless of platform.
	 */
	public static void appendLine(StringBuilder buffer, String line, int indent) {
		buffer.append(indentString(indent));
		buffer.append(line);
		buffer.append(NEWLINE);
	}

	/**
	 * Consumes the iterator, joining elements with ", " and no trailing separator; an empty
	 * iterator yields "".
	 */
	public static String iteratorToString(Iterator itr) {
		StringBuilder builder = new StringBuilder();
		while (itr.hasNext()) {
			builder.append(itr.next());
			if (true == itr.hasNext()) {
				builder.append(", ");
			}
		}
		return builder.toString();
	}

	//------------------------ Structure and component strings ------------------------|
	/**
	 * Return the information for a Node.
	 */
	public static String nodeToString(final String label, final Node node, final int depth) {
		return DbgEx.toString(label, node, depth);
	}

	public static String namedNodeMapToString(final String label, final NamedNodeMap map, final int depth) {
		return DbgEx.toString(label, map, depth);
	}

	public static String mapToString(final String label, final Map mp, final int depth) {
		return DbgEx.toString(label, mp, depth);
	}

	public static String collectionToString(final String label, Collection col, final int depth) {
		return DbgEx.toString(label, col, depth);
	}

	public static String labeledIteratorToString(final String label, Iterator itr, final int depth) {
		return DbgEx.toString(label, itr, depth);
	}

	public static String labeledArrayToString(final String label, Object [] array, final int depth) {
		return DbgEx.toString(label, array, depth);
	}

	public static String enumerationToString(final String label, Enumeration ennum, final int depth) {
		return DbgEx.toString(label, ennum, depth);
	}
	
  public static String labeledClassToString(String label, Class cls, int depth) {
		return DbgEx.toString(label,cls,depth);
	}

	public static String classDetailToString(String label, Class cls, boolean allMethods
																							, boolean depInjection, boolean inheritanceClasses, boolean inheritanceInterfaces, int depth) {
		return DbgEx.toString(label,cls,allMethods
																							, depInjection, inheritanceClasses, inheritanceInterfaces, depth);
	}

	public static String colorToString(final Color color) {
		return DbgEx.toString(color);
	}

	public static String inputMapToString(final String label, final InputMap map, final int depth, final boolean showToString) {
		return DbgEx.toString(label, map, showToString, depth);
	}

	public static String childrenToString(final String label, final Container container, final int depth) {
		return DbgEx.toStringChildren(label, container, depth);
	}

	public static String parentToString(final String label, final Component component, final int depth) {
		return DbgEx.toStringParent(label, component, depth);
	}

	public static String rectangleToString(final String label, final Rectangle rect) {
		return DbgEx.toString(label, rect, 0);
	}

	public static String addressToString(final InetAddress inet) {
		return DbgEx.toString(inet);
	}

	//The following convert various Java values to a String.
	public static String valueToString(final Object value) {
		return DbgEx.toString(value);
	}

	public static String classNameToString(final String fullClassName) {
		return DbgEx.toStringClass(fullClassName,0);
	}

	//---------------------------------- Classes ---------------------------------------------------------------------|
	protected static class ConsoleDebugStream extends DebugStream {
		/**
		 * The output reaches System.out only when flushed, because the PrintStream is built
		 * without autoflush.
		 */
		public ConsoleDebugStream() {
			super(new BufferedPrintStream(),DEFAULT_LEVEL);
		}
		public ConsoleDebugStream(int defaultLevel) {
			super(new BufferedPrintStream(),defaultLevel);
		}

	}

	protected static class BufferedPrintStream extends PrintStream {
		public BufferedPrintStream() {
			super(new ConsoleBufferStream());
		}
	}

	protected static class ConsoleBufferStream extends OutputStream {
		/**
		 * Holds written output until flush; it is shared between writer threads, so every access
		 * synchronizes on this stream.
		 */
		private StringBuilder buffer = new StringBuilder();

		@Override
		public void write(int c) throws IOException {
			// Each byte is appended as one char, so multi-byte encodings are not decoded here.
			char byteValue = (char) c;
			synchronized(this) {
				buffer.append(byteValue);
			}
		}

		//Write the content of the buffer to the normal output stream.
		protected void printBuffer() {
			String content;
			synchronized(this) {
				content = buffer.toString();
			}
			System.out.println(content);
		}

		//Emit all of the buffered bytes.
		@Override
		public void flush() {
			// Prints the buffered text as one line and then empties the buffer, so repeated
			// flushes do not repeat output.
			printBuffer();
			synchronized(this) {
				int length = buffer.length();
				buffer.delete(0,length); //0 is start, length is end
			}
		}

		@Override
		public void close() {
			// After close the buffer is gone, so the stream must not be written or flushed again.
			flush();
			synchronized(this) {
				buffer = null;
			}
		}
	}

	/**
	 * A non-null path marks a stream that owns a file, which is what closeStream checks before
	 * closing and deleting.
	 */
	private static class DebugStream {
		public PrintStream out = null;
		public String path = null;
		public int level = DEFAULT_LEVEL;
		public DebugStream(String path, int level) throws IOException {
			File file = new File(path);
			FileOutputStream fileout = new FileOutputStream(file);
			out = new PrintStream(fileout,false,"UTF-8");
			this.path = path;
			this.level = level;
		}
		public DebugStream(PrintStream out, int level) {
			this.out = out;
			path = null;
			this.level = level;
		}
	}

	/**
	 * Severity levels ordered by value from TRACE 1 to FATAL 4. Equality, hashing and ordering all
	 * use the value alone, so equal values compare and hash alike.
	 */
	public static final class Level implements Comparable {
		private int value;
		private Level(){}
		private Level(int _level_) {
			this();
			// Out-of-range values fall back to 3, the ERROR value.
			if ((_level_ < 1) || (_level_ > 4)) {
				_level_ = 3;
			}
			value = _level_;
		}

		//True when this level is at or above the current level.
		public boolean isEnabled() {
			// For example, with the current level at WARN (2), TRACE (1) is disabled while WARN,
			// ERROR and FATAL are enabled.
			return (value >= level.value);
		}

		public static final Level TRACE = new Level(1);
		public static final Level WARN = new Level(2);
		public static final Level ERROR = new Level(3);
		public static final Level FATAL = new Level(4);

		@Override
		public boolean equals(final Object obj) {
			return (0 == compareTo(obj));
		}

		@Override
		public int hashCode() {
			return value;
		}

		@Override
		public String toString() {
			// Used as the message prefix in log, so ERROR prints "[3] ".
			return "[" + value + "] ";
		}

		public int compareTo(Object obj0) {
			int result = 0;
			// The argument is cast to Level without a type check.
			int obj = ((Level)obj0).value;
			if (value < obj) {
				result = -1; //not equal
			}
			else if (value > obj) {
				result = 1; //not equal
			}
			return result;
		}
	}
}
