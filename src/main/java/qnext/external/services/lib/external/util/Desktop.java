package qnext.external.services.lib.external.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Helper class to manage local file system library dependent functions.
 */
public class Desktop {

// Public constants -----------------------------------------------------------  
  public static final String httpScheme = "http";
  public static final String httpsScheme = "https";
  public static final String fileScheme = "file";
  public static final String ftpScheme = "ftp";
  public static final String mailtoScheme = "mailto";
  
  /** Unknown/empty/default OS type **/
  public final static int OS_UNKNOWN = 0;
  /** Windows OS type **/
  public final static int OS_WINDOWS = 1;
  /** Linux/KDE OS type **/
  public final static int OS_LINUX = 2;
  /** MacOS OS type **/
  public final static int OS_MAC = 3;
  /** Unixes OS type **/
  public final static int OS_UNIX = 4;
  
// Private constants ----------------------------------------------------------
  private final static String WINDOWS_98 = "windows 98";
  private final static String WINDOWS_ME = "windows me";
 
// Private static fields ------------------------------------------------------
  /// Current OS type
  private static int osType = OS_UNKNOWN;
  private static String osName = "Unknown";
  private static boolean bigEndian = false;
  /** Java version numbers
   */
  private static int[] javaVersion = {1,0,0,0};
  /** Line separator */
  public static String lineSeparator = "\n";
  /** Path separator */
  public static String pathSeparator = "/";
  /** Slash char  */
  public static char slashChar = '/';
  /** OS dependent file separator char */
  public static char fileSeparatorChar = '/';
  private static Method openUrlMethod = null;
  private static boolean  fileManagerInitialized = false;
  
// Private static final fields ------------------------------------------------  
  private final static FileSystemView fileSystemView = FileSystemView.getFileSystemView();
  
  private final static String SLASH = "/";

  private final static String myComputerName ="My Computer";
  private final static String usrDirName ="usr";
  private final static String usersDirName ="Users";
  
// Static initializtion -------------------------------------------------------
  static {
    // initOs runs first; most methods here branch on osType.
    initOs();
    initEndian();
    parseJavaVersion();
    try {
      // The default is returned only when access is denied; an unset property yields null.
      lineSeparator = getPropertyOrDefault("line.separator", "\n");
      pathSeparator = getPropertyOrDefault("path.separator", ".");
    } catch(Exception e) {
      DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
    }
    
    // Taken from File.separatorChar regardless of the property reads above.
    fileSeparatorChar = File.separatorChar;
  }

  private static void initEndian() {
    try {
      bigEndian = ByteOrder.BIG_ENDIAN.equals(ByteOrder.nativeOrder());
    } catch(Error err) {
      DebugLog.logExceptionWithLevel(err, DebugLog.Level.WARN);

      // Fall back to the system properties
      String endian = null;
      // Fallback order is sun.cpu.endian containing "big", then os.arch containing "ppc"; with
      // neither, bigEndian stays false.
      try {
        endian = System.getProperty("sun.cpu.endian");
      } catch(Exception e) {
        DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
      }
      if (null != endian) {
        bigEndian = endian.toLowerCase().indexOf("big") > -1;
      } else {
        try {
          endian = System.getProperty("os.arch");
        } catch(Exception e) {
          DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
        }
        if (null != endian) {
          bigEndian = endian.toLowerCase().indexOf("ppc") > -1;
        }
      }
    }
  }

  private static void parseJavaVersion() {
    String version = null;
    try {
      version = System.getProperty("java.version");
    } catch(Exception e) {
      DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
      return;
    }
    // Splits on both '.' and '_', so "1.8.0_292" gives {1, 8, 0, 292}; a token that is not a
    // number leaves its slot at 0.
    StringTokenizer st = new StringTokenizer(version, "._");
    int pos = st.countTokens(), i = 0;
    // The array length equals the token count and replaces the {1,0,0,0} default; that default is
    // kept only when the property read throws.
    javaVersion = new int[pos];
    for (i = 0; i < (pos - 1); i++) {
      String token = st.nextToken();
      try {
        javaVersion[i] = Integer.parseInt(token);
      } catch(NumberFormatException e) {
        // just skip any non-digit symbol
      }
    }
    // Last token: use only its leading digits
    version = st.nextToken();
    // The last token keeps only its leading digits, so "17-ea" (a single token) becomes {17}; with
    // no leading digit the slot stays 0.
    for (i = 0 ; i < version.length(); ++i) {
      if (false == Character.isDigit(version.charAt(i))) {
        break;
      }
    }
    if (i > 0) {
      javaVersion[pos - 1] = Integer.parseInt(version.substring(0, i));
    }
    
  }

// Public methods -------------------------------------------------------------

  private static void initMacFileManager() {
    // Set before the lookup so the lookup runs at most once, even when no manager class is found.
    fileManagerInitialized = true;
    if (OS_MAC == osType) {
      Class managerClass = null;
      try {
        managerClass = Class.forName("com.apple.eio.FileManager");
      } catch(ClassNotFoundException cnfe) {
      }
      // This runs even when the first lookup succeeded, so MRJFileUtils, when present, replaces
      // the earlier class.
      try {
        managerClass = Class.forName("com.apple.mrj.MRJFileUtils");
      } catch(ClassNotFoundException cnfe) {
      }
      if (null != managerClass) {
        Class[] params = new Class[] {String.class};
        try {
          // Expects a static openURL(String), since it is later invoked with a null target.
          openUrlMethod = managerClass.getMethod("openURL", params);
        } catch(NoSuchMethodException e) {
        }
      }
      if (null == openUrlMethod) {
        System.err.println("Cannot init correctly File Manager");
      }
    }
  }
  /**
   * @return true if current platform is Windows
   */
  public static boolean isWindows() {
    return OS_WINDOWS == osType;
  }

  /**
   * @return true if current platform is Windows 98 or Windows Me
   */
  public static boolean isWindows98OrMe() {
    // Matches the full os.name exactly, ignoring case, not just its prefix.
    return osName.equalsIgnoreCase(WINDOWS_98) || osName.equalsIgnoreCase(WINDOWS_ME);
  }

  /**
   * @return true if current platform is Mac OS
   */
  public static boolean isMacOs() {
    return OS_MAC == osType;
  }

  /**
   * @return true if current platform has big endian order, false ortherwise
   */
  public static boolean isBigEndian() {
    return bigEndian;
  }

  /**
   * @param me (Mouse event with control or apple (on mac) key down
   * @return true if ctrl is downpressed on all o.s. except mac which uses the Meta key
   */
  public static boolean isShortcutDown(MouseEvent me) {
    // Mac uses the Meta key as the shortcut modifier; other systems use Control.
    return isMacOs()? me.isMetaDown() : me.isControlDown() ;
  }

  public static int[] getJavaVersion() {
    // Returns the internal array itself, so changes made by the caller affect later comparisons.
    return javaVersion;
  }

  public final static int compareJavaVersion( int[] version) 
    throws NullPointerException, IllegalArgumentException
  {
    return compareVersions(javaVersion, version);
  }
  

  /** 
   * Compare weak version of 2 .-sepsrated versions
   *
   * @param version1 array of version values
   * @param version2 array of version values
   * @return 0 - both equal, -1 - first < second, 1 - first > second
   * @throws NullPointerException if either version is null
   * @throws IllegalArgumentException if either version has negative subversion
   */
  public final static int compareVersions( int[] version1, int[] version2) 
    throws NullPointerException, IllegalArgumentException 
  {
    // Both arrays must be non-empty with no negative element before any comparison; a null array
    // throws NullPointerException on its length.
    if (false == ((version1.length > 0) && (version2.length > 0))) {
      throw new IllegalArgumentException("Empty version");
    }
      
    for (int i = 0; i < version1.length; ++i) {        
      if (version1[i] < 0) {
        throw new IllegalArgumentException("Negative subversion 1 " 
          + DebugLog.intArrayRangeToString(version1, 0, version1.length, ".") + " on pos" + i);
      }
    }
    for (int i = 0; i < version2.length; ++i) {        
      if (version2[i] < 0) {
        throw new IllegalArgumentException("Negative subversion 2 " 
          + DebugLog.intArrayRangeToString(version2, 0, version2.length, ".") + " on pos" + i);
      }
    }
        
    int result = 0;
    
    // Only the common prefix is compared element by element; the first differing element decides.
    for (int i = 0; (i < version1.length) && (i < version2.length) && (0 == result); ++i) {
      if (version1[i] < version2[i]) {
        result = -1;
      } else if (version1[i] > version2[i]) {
        result = 1;
      } 
    }
      
    // With equal prefixes the longer array is greater, so {1,8} against {1,8,0} gives -1.
    if (0 == result) {
      if (version1.length < version2.length) {
        result = -1;
      } else if (version1.length > version2.length) {
        result = 1;
      }
    }
      
    return result;
  }
// Private methods ------------------------------------------------------------
  private static void initOs() {
    osName = "Unknown";
    try {
      osName = System.getProperty("os.name");
    } catch(Exception e) {
      DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
    }
    // Only the first three letters of os.name decide the type, ignoring case: "Windows 10" gives
    // OS_WINDOWS, "Mac OS X" OS_MAC; anything else, such as "SunOS", is OS_UNKNOWN.
    String prefix = osName.toLowerCase().substring(0, Math.min(3, osName.length()));
    if (prefix.equalsIgnoreCase("win")) {
      osType = OS_WINDOWS;
    } else if (prefix.equalsIgnoreCase("lin")) {
      osType = OS_LINUX;
    } else if (prefix.equalsIgnoreCase("mac")) {
      osType = OS_MAC;
    } else if (prefix.equalsIgnoreCase("uni")) {
      osType = OS_UNIX;
    } else {
      osType = OS_UNKNOWN;
    }
  }

    /**
     * Return OS dependent library name
     * @param baseName library name without any prefix and/or suffix
     */
  public static final String getNativeLibraryName(String baseName) {
    // For base "foo": "foo.dll" on Windows, "foo.so" on Linux and Unix, "libfoo.dylib" on Mac;
    // other systems use the runtime's own mapping.
    switch(osType) {
    case OS_WINDOWS:
      return baseName + ".dll";
    case OS_LINUX:
    case OS_UNIX:
      return baseName + ".so";
    case OS_MAC:
      return "lib" + baseName + ".dylib";
    default:
      return System.mapLibraryName(baseName);
    }
  }
  
  /**
   * @return OS dependent users directory under the file system root
   */
  public static final String getDefaultUserDir() {
    final String root = getFileSystemRoot();
    switch(osType) {
      case OS_WINDOWS:
        return root + File.separator + myComputerName;
      case OS_LINUX:
      case OS_UNIX:
        return root + File.separator + usrDirName;
      case OS_MAC:
        return root + File.separator + usersDirName;
      default:
        System.err.println("Unsupported OS: " + osName);
        return root;
    }
  } 
  /**
   * @return name of the single file system root, or "/" otherwise
   */
   public final static String getFileSystemRoot() {
     // Falls back to "/" unless the view reports exactly one root; otherwise that root's name is
     // used.
     final File[] roots = fileSystemView.getRoots() ;
     if (null == roots || 1 != roots.length) {
       return SLASH;
     }
     return roots[0].getName();
  }
  /**
   * @param property name
   * @param defaultValue returned if access to the property is denied
   * @return property string value if available in the current java start context
   */
  public static final String getPropertyOrDefault( String property, String defaultValue) {
    try {
      return System.getProperty(property);
    } catch(SecurityException se) {
      DebugLog.logExceptionWithLevel(se, DebugLog.Level.WARN);
      return defaultValue;
    }
  }

  /**
   * @return OS type
   */
  public static final int getOsType() {
    return osType;
  }
  /**
   * Check if parameter is a local file and file exists.
   * Throws security/malformed exception and report error if for some reason
   * cannot open existing file
   * @return true if passed parameter is a local file and file exists
   *         false if passed parameter is not a file or file does not exist
   */
  private static boolean openLocalFile(File file) {
    try {
      if (true == file.exists()) {
        // Read permission is checked only when a SecurityManager is installed; a denial is logged
        // and returns false instead of propagating.
        final SecurityManager security = System.getSecurityManager();
        if (null != security) {
          security.checkRead(file.getPath());
        }
        // File URLs go straight to the launcher, because isSupportedProtocol accepts only http,
        // https and mailto.
        return openUrlInBrowser(Desktop.toUrl(file.getPath(), Desktop.fileScheme));
      } else {
        DebugLog.log("Try to open not existing file: " + file, DebugLog.Level.WARN, true);
      }
    } catch(SecurityException se) { // apply not local security
      DebugLog.logExceptionWithLevel(se, DebugLog.Level.WARN);
    } catch(MalformedURLException e) {
      DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
    }
    return false;
  }
  /**
   * @return true if find and explore specified file or directory
   */
  public static final boolean exploreFile(File file) {
    // Only traversable items, such as directories, are opened here; regular files go through
    // exploreRegularFile.
    if (true == fileSystemView.isTraversable(file)) {
      return Desktop.openLocalFile(file.getAbsoluteFile());
    } else {
      DebugLog.log("Cannot explore not-Traversable file system item: " + file, DebugLog.Level.ERROR, true);
      return false;
    }
  }
  
  /**
   * @return true if file was opened successfully
   */
  public static final boolean exploreRegularFile(File file) {
    if (true == file.isFile()) {
      return Desktop.openLocalFile(file.getAbsoluteFile());
    } else {
      DebugLog.log("Cannot explore non-file system item: " + file, DebugLog.Level.ERROR, true);
      return false;
    }
  }
  
  /** 
   * Executes specified command
   * @param command command name witj arguments
   * @param waitForEnd if true then wait for the process to finish and log a warning
   * on a non-zero exit code, otherwise return right after start
   * @return Process object if comman started successfully, null otherwise
   */ 
  public static Process execCommand(String command, boolean waitForEnd)  {
    Process process = null;
    try {
      // The single-string form is split into tokens on whitespace by Runtime.exec.
      process = Runtime.getRuntime().exec(command);
      if (waitForEnd) {
        // Blocks until exit; an interrupt or a start failure is logged and yields null, while a
        // non-zero exit still returns the process.
        int exitCode = process.waitFor();
        if (0 != exitCode) {
          DebugLog.log("Process '" + command + "' returns: " + exitCode, DebugLog.Level.WARN, false);
        }
      }
    } catch(Exception e) {
      DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
      return null;
    }
    return process;
  }

  private static Process execCommand(String[] cmdArray, boolean waitForEnd)  {
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(cmdArray);
      if (waitForEnd) {
        int exitCode = process.waitFor();
        if (0 != exitCode) {
          DebugLog.log("Process '" + java.util.Arrays.asList(cmdArray) + "' returns: " + exitCode, DebugLog.Level.WARN, false);
        }
      }
    } catch(Exception e) {
      DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
      return null;
    }
    return process;
  }
  
  /** 
   * Opens the url using default browser
   * @param url URL to open in browser
   * @return true on success and false otherwise
   */
  public static boolean openUrl( URL url) {
    // Rejects file, ftp and any other scheme; local files are opened through exploreFile or
    // exploreRegularFile.
    if (false == Desktop.isSupportedProtocol(url)) {
      DebugLog.log("Unknown/unsupported protocol of url: " + url, DebugLog.Level.ERROR, true);
      return false;
    }      
    return openUrlInBrowser(url);
  }

  /** 
   * Opens URL specified as a String with default http schema
   * @param query url, http is assumed when it has no protocol
   * @return true on success and false otherwise
   */
  public static boolean openUrlString( String query) {
    try {
      return openUrl(Desktop.toUrl(query, Desktop.httpScheme));
    } catch(MalformedURLException e) {
        DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
        return false;
    }  
  }
  
  private static boolean openUrlInBrowser(URL url) {
    try {

      // The Mac manager lookup is deferred to the first open call and done once.
      if (false == fileManagerInitialized) {
        initMacFileManager();
      } 
      switch (osType) {
      case OS_WINDOWS:
      case OS_LINUX: {
        // explorer needs arguments with spaces to be quoted
            String[] cmd = null;
            // The array form passes the URL as a single argument, so spaces in it are not split.
            if (OS_WINDOWS == osType) {
              // File URLs go to explorer; every other scheme goes to the url.dll
              // FileProtocolHandler.
              if (Desktop.fileScheme.equalsIgnoreCase(url.getProtocol())) {
                cmd = new String[] {"explorer", url.toString()};
              } else {
                cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url.toString()};
              }
            } else {
              cmd = new String[] {"kfmclient", "exec", url.toString()};
            }
            // execCommand returns the process even on a non-zero exit code, so only a failed start
            // or wait counts as failure here.
            if (null != Desktop.execCommand(cmd, true)) {
              return true;
            }
            break;
          }
        // Only Mac reaches here; OS_UNIX and OS_UNKNOWN take the default branch and return false
        // without the final failure log.
        case OS_MAC:
          if (null != openUrlMethod) {
            // Only spaces in the path and query are escaped; the URL is then rebuilt from
            // protocol, host, port and that file part.
            String quotedFile = url.getFile().replace(" ", "%20");  
            
            url = new URL(url.getProtocol(), url.getHost(), url.getPort(), quotedFile);
            String encodedUrl = url.toExternalForm();
            Object[]args = new Object[] { encodedUrl };
            openUrlMethod.invoke(null, args);
            return true;
          } else {
            DebugLog.log("Current OS does not support File system management!", DebugLog.Level.WARN, true);
          }
          break;
        default:
          DebugLog.logMessage("Unsupported platform: " + osName);
          return false;
      }
    } catch(Throwable t) {
      DebugLog.logExceptionWithLevel(t, DebugLog.Level.ERROR);
    }

    DebugLog.log("Fail to open url: " + url, DebugLog.Level.WARN, true);
    return false;
  }
// Public static methods ------------------------------------------------------
  public final static boolean isWindowsPlatform() {
    return OS_WINDOWS == osType;
  }

  /**
   * Converts the path to URL, using the given protocol when the path has none
   */
  public static URL toUrl(String path, String protocol) throws MalformedURLException {
    URL url = null;
    try {
      url = new URL(path);
    } catch(MalformedURLException e) {
      // With no fallback protocol, an unparsable path fails with the original parse error.
      if (null == protocol) {
        throw e; // fail with general exception, just to pass info further
      }
    }
    
    // Reached when parsing failed or the parsed URL has no protocol, and a fallback protocol was
    // given.
    if ((null == url) || (null == url.getProtocol())) {
      if (null != protocol) { // try to specify protocol and try again
        // Files must be absolute; they are converted through File.toURI, which also escapes
        // spaces.
        if (true == Desktop.fileScheme.equalsIgnoreCase(protocol)) {
          final File file = new File(path);
          if (false == file.isAbsolute()) {
            throw new MalformedURLException("Path is not absolute: " + path);
          }
          url = file.toURI().toURL();
        } else if (true == Desktop.mailtoScheme.equalsIgnoreCase(protocol)) {
            url = new URL(protocol + ":" + path);
        } else { // default 
          url = new URL(protocol + "://" + path);
        }
      }
    }
    if (null == url.getProtocol()) {
      throw new MalformedURLException("Cannot find protocol: " + url);
    }
    return url;
  }

  /**
   * 
   * @param param parameter to open: url or file
   * @param isUrl if true then input is a url otherwise file
   */
  public static final void openAndReport( String param, boolean isUrl) {
    final boolean result = isUrl ? openUrlString(param) : exploreFile( new File(param));
    System.err.println("Open: " + param + " -> " + result);
    try {
      // Blocks the caller for one second after reporting; an interrupt just ends the pause early.
      Thread.sleep(1000);
    } catch(InterruptedException ie) {
      // Just skip everything
    }
  }
  
  public final static String getNativeLibraryDir() {
    String userDir = "";
    try {
      userDir = System.getProperty("user.dir");
    } catch(Exception e) {
      // Just skip exception
    }
    // Ensures a trailing separator, so "/opt/app" gives "/opt/app/native/linux/" on Linux.
    if (false == userDir.endsWith(fileSeparatorChar + "")) {
      userDir += fileSeparatorChar;
    }
    final String osDir;
    switch(osType) {
    case OS_WINDOWS:
      osDir = "win32";
      break;
    case OS_LINUX:
      osDir = "linux";
      break;
    case OS_MAC:
      osDir = "mac";
      break;
    // Unix and unknown systems use the raw os.name as the directory name.
    default:
      DebugLog.logMessage("Unsupported platform: " + osName);
      osDir = osName;
      break;
    }
    final String libDir = userDir + "native" + fileSeparatorChar 
      + osDir + fileSeparatorChar;
    return libDir;
  }
  
  public final static boolean isSupportedProtocol(URL url) {
    final String protocol = url.getProtocol();
    return  (true == Desktop.httpScheme.equalsIgnoreCase(protocol))
      || (true == Desktop.httpsScheme.equalsIgnoreCase(protocol))
      || (true == Desktop.mailtoScheme.equalsIgnoreCase(protocol));   
  }
  /**
   * Check if root cause (or the exception itself) is InterruptedException
   * @param e exception to check
   * @return true if root/exception cause is InterruptedException
   * 
   */
  public static boolean isInterruptedCause(Exception e) {
    boolean isInterruptedException = false;
    if (false == isInterruptedException) {
      Throwable cause = e;
      // Walks the cause chain starting from the exception itself; any InterruptedException in it
      // yields true.
      while (null != cause) {
        isInterruptedException = cause instanceof InterruptedException;
        if (true == isInterruptedException) {
          return isInterruptedException;
        }
        cause = cause.getCause();
      }
    }
    return isInterruptedException;
  }

}
