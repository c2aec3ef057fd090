package qnext.external.services.lib.external.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.text.TextUtil;

import sun.awt.shell.ShellFolder;

public class FileUtil
{
	private static final transient boolean           ignoreCase = Desktop.isWindowsPlatform();
	private static final transient FileSystemView    fileSystemView = FileSystemView.getFileSystemView();
	private static final char[]                      invalidChars = {
		'/', '\\', ':', '*', '?', '"', '<', '>', '|', '\0' };

	private static final String[]                    shortcutExtensions = {
		".lnk", ".pif", ".url" };
	private static final int                         shortcutMinLength = 4;   // great enough for ".lnk"

	/**
	 * @param file the file to get string for
	 * @return extension (without leading '.') to lower case or if there's no extension, null
	 *
	 */
	public static String getExtension(File file)
	{
		return getExtension(null != file ? file.getName() : null);
	}

	/**
	 * @param fileName the string to extract extension from (excluding any leading path)
	 * @return extension (without leading '.') in lowercase, or null if there's no extension
	 *
	 */
	public static String getExtension(String fileName)
	{
		String suffix = null;

		int i = -1;
		if (null != fileName && fileName.length() != 0)
		{
			i = fileName.lastIndexOf('.');
		}
		// A dot at index 0 (".profile") or at the end ("name.") gives no extension, so both return
		// null. "Photo.JPG" gives "jpg".
		if (i > 0 && i < fileName.length() - 1)
		{
			int separator = fileName.lastIndexOf('/');

			// A dot in a directory part, as in "a.b/c", is not an extension. Only '/' is checked
			// here.
			if (-1 == separator || separator < i )
			{
				suffix = fileName.substring(i+1).toLowerCase();
			}
		}
		return suffix;
	}

	/**
	 * @param fileName path from which to extract the base name
	 * @return the filename with the extension removed
	 *
	 */
	public static String getBaseName(String fileName)
	{
		String name = null;
		// A null fileName throws NullPointerException here. Any leading path is dropped before the
		// dot is looked for.
		name = new File(fileName).getName();

		int i = -1;
		if (null != name && name.length() != 0)
		{
			i = name.lastIndexOf('.');
		}
		// The same dot rules as getExtension apply, so ".profile" and "name." come back unchanged,
		// and "dir/a.tar.gz" gives "a.tar".
		if (i > 0 && i < name.length() - 1)
		{
			name = name.substring(0,i);
		}
		return(name);
	}

	/**
	 * Converts separators in s path into separatorChar
	 *
	 * @param path path to convert
	 * @param separatorChar separator char to use for example a '\' or '/'
	 */
	public static final String normalizeSeparators(String path, char separatorChar)
	{
		String result = path;
		// Both the platform separator and '/' are mapped to separatorChar, so a mixed path ends up
		// with one kind.
		if (separatorChar != Desktop.fileSeparatorChar)
		{
			result = result.replace(Desktop.fileSeparatorChar, separatorChar);
		}
		if (separatorChar != Desktop.slashChar)
		{
			result = result.replace(Desktop.slashChar, separatorChar);
		}
		return (TextUtil.replaceChars(result, separatorChar));
	}

	/**
	 * Appends separatorChar to path unless path already ends with it.
	 *
	 * @param path path to append the separator to
	 * @param separatorChar separator char to use for example a '\' or '/'
	 */
	public static String appendTrailingSeparator(String path, char separatorChar)
	{
		int len = path.length();
		// An empty path yields slashChar, whichever separatorChar was asked for.
		if (len <= 0) return String.valueOf(Desktop.slashChar);

		return ( path.charAt(len - 1) != separatorChar ? path += separatorChar : path );
	}

	/**
	 * @return string containing all characters that are invalid for file names.
	 *
	 */
	public static String getInvalidChars()
	{
		return new String(invalidChars);
	}

	/**
	 * @param name string with name to verify as a possible correct existing file name
	 * @return true if name is correct for a file name, false otherwise
	 *
	 */
	public static boolean isValidFileName(String name)
	{
		// Null and empty names are rejected here. hasNoInvalidChars would throw on null and accept
		// "".
		if (null == name || name.length() < 1)
		{
			return false;
		}

		return hasNoInvalidChars(name);
	}

	/**
	 * Check if a file name is valid (doesn't contain any invalid characters)
	 *
	 * @param name the name to check
	 * @return true if found no invalid characters in file name, false otherwise.
	 */
	public static boolean hasNoInvalidChars(String name)
	{
		// leading or trailing space is invalid!

		if ( name.startsWith(" ") || name.endsWith(" ") )
		{
			return false;
		}

		// The same set of characters is rejected on every platform.
		for (int i=0; i<invalidChars.length; ++i)
		{
			if ( -1 != name.indexOf( invalidChars[i] ))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Converts all separators in a file name into toSeparator and appends a trailing
	 * separator.
	 *
	 * @param name the file name to be sanitized
	 * @param toSeparator is the new separator type to which the file to be sanitized: \ or /
	 * @return the sanitized name
	 */
	public static final String sanitizeFileName(String name, char toSeparator)
	{
		String s  = normalizeSeparators(name, toSeparator);
		// The result always ends with a separator.
		return ( appendTrailingSeparator(s, toSeparator) );
	}

	/**
	 * Checks if a file is the parent to another file.
	 *
	 * @param parent is the parent file
	 * @param child  is the possible child file (or directory)
	 * @return true if and only if the child is a direct descendant of parent
	 */
	public static final boolean isParentOf(File parent, File child)
	{
		if (null == parent) throw new NullPointerException ();
		if (null == child) throw new NullPointerException ();

		return fileSystemView.isParent(parent, child);
	}

	/**
	 * Checks if a file is a (direct or indirect) ancestor to another file.
	 *
	 * @param ancestor is the ancestor file
	 * @param descendant is the possible child file (or directory)
	 * @return true if and only if descendant is a direct or indirect descendant of ancestor
	 */
	public static final boolean isAncestorOf(File ancestor ,File descendant)
	{
		if (null == ancestor ) throw new NullPointerException();
		if (null == descendant) throw new NullPointerException();

		boolean result = false;
		// Walks up from descendant one parent at a time. It stops at the first level whose parent
		// is ancestor, or when getParentDirectory returns null.
		for ( File current = descendant; null != current && false == (result = fileSystemView.isParent( ancestor, current ));
					current = fileSystemView.getParentDirectory( current ));
		return( result );
	}

	/**
	 * Replace the extension with another one, without changing case-sensitivity.
	 *
	 * @param fileName the filename to change extension on
	 * @param extension is the new extension
	 * @return the filename with its new extension
	 */
	public static String replaceExtension(String fileName, String extension)
	{
		String result = null;
		int last_slash = fileName.lastIndexOf('/');
		int last_dot   = fileName.lastIndexOf('.');

		// A dot before the last '/' belongs to a directory, so the name counts as having no
		// extension.
		if (last_dot < last_slash)
		{
			last_dot = -1;
		}

		// The new extension may be given with or without its leading dot.
		String our_extension = extension.startsWith(".") ? extension : '.' + extension;

		// A trailing dot is kept and the new extension is added after it, so "a." with "txt" gives
		// "a..txt". ".profile" with "txt" gives ".txt".
		if (last_dot >= 0 && last_dot < fileName.length() - 1)
		{
			result = fileName.substring(0,last_dot) + our_extension;
		}
		else
		{
			result = fileName + our_extension;
		}
		return ( result );
	}

	/**
	 * Reads manifest from jar file.
	 *
	 * @param jarFile is such a .jar file
	 * @return the manifest
	 */
	public static Manifest readManifest(File jarFile)
	{
		Manifest manifest = null;
		JarFile jarfile = null;
		try
		{
			jarfile = new JarFile(jarFile);
			// The result is null when the jar has no manifest. An unreadable jar also leaves null,
			// because the IOException is swallowed.
			manifest = jarfile.getManifest();
		}
		catch (IOException e)
		{	}
		finally
		{
			if (null != jarfile)
			{
				try
				{
					jarfile.close();
				}
				catch (IOException e)
				{	}
			}
		}
		return manifest;
	}

	/**
	 * Read the Jar-Version attribute from a local manifest representing the input
	 * parameter jarFile.
	 *
	 * @param jarFile is the source to read the version from
	 * @return the version string or null if not been able to read manifest or empty value
	 */
	public static String readJarVersionFromJar(String jarFile)
	{
		String version = null;
		Manifest manifest = readManifest(new File(jarFile));
		if (null != manifest)
		{
			Attributes attribs = manifest.getMainAttributes();
			// The result is null when the attribute is absent from the main section.
			version = attribs.getValue(JAR_VERSION_KEY);
		}
		return( version );
	}

	/**
	 * Read the version from a local jar manifest and return the version
	 * formatted with the given formats.
	 *
	 * @param local is the source to read the version from
	 * @return the version string or null if not been able to read manifest or empty value
	 */
	public static String getFormattedJarVersion(String local, String[] formats)
	{
		String version = readJarVersionFromJar(local);
		if (null == version )
		{
			return null;
		}

		return formatVersion(version, formats);
	}

	/**
	 * This method implements a kind of parser, cutting the version from the
	 * jar up to the "." (e.g. 1.2.3 can be converted to "01.002" using
	 * the patterns {"00","000"}).
	 *
	 * @param version is the plain version to convert
	 * @param formats is a String array containing all the parts and with
	 * 		  what format to print out these in a new string with them concatenated
	 * @return the concatenated string with formatted version parts
	 */
	private static String formatVersion(String version, String[] formats)
	{
		// One part is written per format, joined by '.', so "1.2.3" with {"00","000"} gives
		// "01.002".
		StringBuffer buffer = new StringBuffer();
		char[] chars = version.toCharArray();
		int nchars = chars.length;
		int nformats = formats.length;
		int unformatedPart = 0;

		DecimalFormat formatter = new DecimalFormat();

		for (int i=0; i<nformats; ++i)
		{
			String format = formats[i];

			Long value;		// the value to be formatted according to the current format as it is extracted

			if ( unformatedPart < nchars )	// still got some unformated part of the version left to format?
			{
				StringBuffer valueText = new StringBuffer();

				// copy chars until either end of version or next "." is reached
				// and make value out of the string in that

				while (unformatedPart < nchars)
				{
					char ch = chars[unformatedPart];
					// Any non-digit ends a field and is consumed, so "1-2" splits the same way as
					// "1.2", and digits after a letter start a new field.
					if ('0' > ch || '9' < ch )	// all non-digits are considered field delimiter char
					{
						++unformatedPart;       // the "." is correctly skipped
						break;
					}
					else
					{
						valueText.append(ch);
					}
					unformatedPart++;
				}
				String value_text = valueText.toString();
				// A field with no digits, such as the one between the dots of "1..2" or before a
				// leading "v", gives an empty string, and new Long("") throws
				// NumberFormatException out to the caller.
				value = new Long(value_text);
			}
			else
			{
				// A version with fewer parts than formats is padded with zeros, so "1" with
				// {"00","000"} gives "01.000". Version parts beyond the last format are dropped.
				value = new Long( 0 );     //  no part of the version left
			}

			// hopefully the value by now contains the number found in the version
			// and will now be formatted
			formatter.applyPattern( format );
			String formattedValue = formatter.format( value );
			buffer.append( formattedValue );

			// put a "." in between values, except for last value
			if (i < nformats - 1 )
			{
				buffer.append('.');
			}
		}
		return( buffer.toString() );
	}

	public static final String JAR_VERSION_KEY = "Jar-Version";

	/**
	 * Read the Jar-Version attribute from a local file manifest.
	 *
	 * @param local is the source to read the version from
	 * @return the version string or null if not been able to read manifest or empty value
	 */
	public static String readJarVersion(String local)
	{
		String version = null;

		File jarFile = new File( local );
		Manifest jarManifest = null;
		FileInputStream fin = null;
		try
		{
			fin = new FileInputStream(jarFile);
			// The file itself is parsed as manifest text. readJarVersionFromJar instead opens a
			// jar and reads the manifest inside it. Any read error leaves the version null.
			jarManifest = new Manifest(fin);
		}
		catch (FileNotFoundException e)
		{
		}
		catch( IOException e)
		{
		}
		finally
		{
			if (null != fin)
			{
				try
				{
					fin.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		if (null != jarManifest)
		{
			Attributes attribs = jarManifest.getMainAttributes();
			version = attribs.getValue(JAR_VERSION_KEY);
		}
		return( version );
	}

	public static String getFormattedVersionFromFile(String fileName, String[] formats)
	{
		String version = readJarVersion(fileName);
		if (null == version)
		{
			return null;
		}

		return formatVersion(version, formats);
	}

	/**
	 * @param file the file to check for traversability
	 * @return true if the file system view considers file traversable, false otherwise;
	 *         on Windows a link is never traversable
	 *
	 */
	public static final boolean isTraversable(File file)
	{
		boolean result = false;
		try
		{
			// On Windows a path that isLink2 accepts is reported as not traversable, whatever the
			// view says. Any exception also yields false.
			if (true == Desktop.isWindows() && isLink2(file))
			{
				result = false;
			}
			else
			{
				result = fileSystemView.isTraversable(file);
			}
		}
		catch (SecurityException e)
		{
			DebugLog.log(e.getMessage(), DebugLog.Level.FATAL, false);
		}
		catch (Exception e)
		{
			if ( Desktop.isInterruptedCause(e) )
			{
				DebugLog.log("Interrupted during FileUtil.isTraversable()", DebugLog.Level.TRACE, false);
			}
			else
			{
				DebugLog.logExceptionWithLevel(e, DebugLog.Level.FATAL);
			}
		}
		return (result);
	}

	/**
	 * Checks whether a file is a link. On Windows only the file extension is checked,
	 * elsewhere ShellFolder is asked.
	 *
	 * @param file the file to check if it is a link
	 * @return true if file is a link, false otherwise
	 */
	public static final boolean isLink2(File file)
	{
		if (Desktop.isWindows())
		{
			String fileName = file.getPath();

			// A path no longer than ".lnk" cannot hold a name before a shortcut extension.
			if (fileName.length() <= shortcutMinLength)
			{
				return false;
			}
			else if (-1 != TextUtil.indexOfAny(fileName, shortcutExtensions, ignoreCase))
			{
				return (true);
			}
		}
		else      // not Windows
		{
			try
			{
				// ShellFolder.getShellFolder throws for missing files, so those return false up
				// front.
				if ( false == file.exists() )
				{
					return false;
				}

				ShellFolder link = ShellFolder.getShellFolder (file);

				return ( link.isLink() );
			}
			catch (SecurityException e)
			{
				DebugLog.log(e.getMessage(), DebugLog.Level.FATAL, false);
			}
			catch (Exception e)
			{
				if ( Desktop.isInterruptedCause(e) )
				{
					DebugLog.log("Interrupted during FileUtil.isLink()", DebugLog.Level.TRACE, false);
				}
				else
				{
					DebugLog.logExceptionWithLevel(e, DebugLog.Level.FATAL);
				}
			}
		}
		// This is reached on Windows when no shortcut extension matches, and elsewhere after any
		// exception.
		return false;
	}

	/**
	 * readFile: read a file into a String object.
	 *
	 * @param file is the file to read.
	 * @param addCrAtEof is set if Desktop.lineSeparator
	 *        should be added after each line read from the file.
	 * @return contents of the file as a String object.
	 */
	public static final String readFile(File file, boolean addCrAtEof) throws IOException
	{
		return( readFileContent(file, addCrAtEof).toString() );
	}

	/**
	 * Empty lines are skipped. Lines go into the given list, or into a new one when lines is null.
	 * A missing file returns null, and a null charsetName uses the platform default.
	 */
	public static final List readLines( File file, String charsetName, List lines )
	{
		Scanner scanner = null;

		if ( null == lines )
		{
			lines = new ArrayList();
		}

		try
		{
			if ( null != charsetName)
			{
				scanner = new Scanner( file, charsetName );
			}
			else
			{
				scanner = new Scanner( file );
			}
			while (scanner.hasNextLine() )
			{
				String line = scanner.nextLine();
				if ( null != line && line.length() > 0 )
				{
					lines.add( line );
				}
			}
		}
		catch (FileNotFoundException e)
		{
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
			return null;
		}
		finally
		{
			if ( null != scanner )
			{
				scanner.close();
			}
		}
		return( lines );
	}

	/**
	 * readFileContent: read a file into a String buffer.
	 *
	 * @param file is the file to read.
	 * @param addCrAtEof is set if Desktop.lineSeparator
	 *        should be added after each line read from the file.
	 * @return content as a StringBuffer object.
	 */
	public static final StringBuffer readFileContent(File file, boolean addCrAtEof) throws IOException
	{
		int capacity = (int) file.length();
		StringBuffer lines = new StringBuffer( capacity );
		RandomAccessFile raf = new RandomAccessFile(file,"r");
		String line = null;
		do
		{
			// RandomAccessFile.readLine maps each byte to one char without decoding, so only
			// single-byte text reads correctly. Line terminators are dropped.
			line = raf.readLine();
			if ( null != line)
			{
				lines.append(line);
				if ( true == addCrAtEof )
				{
					// The separator follows every line, the last one included. Without the flag
					// all lines run together.
					lines.append(Desktop.lineSeparator);
				}
			}
		}
		while ( null != line );

		try
		{
			raf.close();
		}
		catch (IOException e)
		{
			DebugLog.logExceptionWithLevel( e, DebugLog.Level.FATAL );
		}
		return( lines );
	}


	public static final String readFileWithEncoding( File file, String encoding )
	{
		BufferedReader reader = null;
		StringBuilder text = new StringBuilder( (int) (file.length() * 2) );
		try
		{
			reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), encoding ) );

			while ( true )
			{
				String line = reader.readLine();
				if ( null == line )
				{
					break;
				}
				// Line breaks are not kept, and lines are joined with nothing between them. Any
				// failure, including an unknown encoding name, returns null.
				text.append( line );
			}
			return text.toString();
		}
		catch ( Throwable e )
		{
			DebugLog.logExceptionWithLevel( e, DebugLog.Level.ERROR );
		}
		finally
		{
			if ( null != reader )
			{
				try
				{
					reader.close();
				}
				catch ( IOException e )
				{
					DebugLog.logException( e );
				}
			}
		}
		return null;
	}

	public static final boolean writeStringWithEncoding( String str, File file, boolean append, String encoding )
	{
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file, append ), encoding ) );
			writer.write( str  );
			// The return value is fixed here, but the finally block still runs and closes the
			// writer, which flushes the buffered text.
			return true;
		}
		catch ( Throwable e )
		{
			DebugLog.logExceptionWithLevel( e, DebugLog.Level.ERROR );
		}
		finally
		{
			if ( null != writer )
			{
				try
				{
					writer.close();
				}
				catch ( IOException e )
				{
					DebugLog.logException( e );
				}
			}
		}
		return false;
	}

	public static final boolean writeString( String str, File file, boolean append )
	{
		BufferedWriter writer = null;
		try
		{
			// FileWriter uses the platform default encoding. The finally block closes the writer
			// after true is fixed.
			writer = new BufferedWriter( new FileWriter( file, append ) );
			writer.write( str );
			return true;
		}
		catch ( Throwable e )
		{
			DebugLog.logExceptionWithLevel( e, DebugLog.Level.ERROR );
		}
		finally
		{
			if ( null != writer )
			{
				try
				{
					writer.close();
				}
				catch ( IOException e )
				{
					DebugLog.logException( e );
				}
			}
		}
		return false;
	}

	/**
	 * Converts filename into a format when it contains no invalid characters according
	 * to the platform it is running on. To make the name unique, it limits the maximum
	 * length to maxChars and the counter digitCount is appended to the name.
	 *
	 * @param filename the filename to format.
	 * @param digitCount the counter value to append, or -1 to disable appending
	 * 					 a number.
	 * @param maxChars is the maximum length of name allowed,
	 *					 or -1 to not cut any chars of the name part.
	 * @param replaceChar the char replacing invalid characters, or '\0' to keep them
	 * @return the formatted name as a String object
	 */
	public static final String formatName(String filename, int digitCount, int maxChars, char replaceChar)
	{
		String name = filename;

		if (maxChars > 0 && name.length() >= maxChars)
		{
			if ( digitCount > -1 )
			{
				// Room is kept for the counter. With maxChars 10, digitCount 7 keeps 9 chars and
				// adds "7", and digitCount 25 keeps 8 and adds "25". Names are cut only when a
				// counter is appended.
				name = name.substring(0, maxChars - (int)((digitCount/10) + 1 ));
			}
		}

		if ( digitCount > -1 )
		{
			name += digitCount;
		}

		// Replacement runs after the counter is appended. A replaceChar of '\0'
		// (Character.MIN_VALUE) leaves invalid characters in place.
		if ( Character.MIN_VALUE != replaceChar)
		{
			for (int i=0; i<invalidChars.length; ++i)
			{
				name = name.replace( invalidChars[i], replaceChar );
			}
		}
		return name;
	}

	/**
	 * For a file itemFile retrieves the complete file path of the item including
	 * its parent (recursive), using its system display names.
	 *
	 * @param itemFile to retrieve the path for
	 * @return the complete path for the item
	 */
	public static final String getFullPath(File itemFile)
	{
		if (null == itemFile)
		{
			throw new IllegalArgumentException("Invalid file");
		}

		StringBuffer path = new StringBuffer();
		appendPath(itemFile, path);
		return ( path.toString() );
	}

	/**
	 * This is a private helper method for getFullPath() recursively traversing down from
	 * the root item through all its next-level parents and appending their system display
	 * names separated by Desktop.fileSeparatorChar to path parameter.
	 *
	 * @param itemFile to retrieve the parent for for then prepending to path
	 * @param path is the String buffer holding the complete path
	 */
	private static final void appendPath(File itemFile, StringBuffer path)
	{
		// The view's parent is preferred, with getParentFile as the fallback. The recursion
		// appends the root first, so names come out from root to leaf.
		File parent = fileSystemView.getParentDirectory(itemFile);
		if (null == parent)
		{
			parent = itemFile.getParentFile();
		}
		if ( null != parent )
		{
			appendPath(parent, path);
		}
		else if ( false == fileSystemView.isRoot(itemFile) )
		{
			DebugLog.log("getParent() returns null for not root item: "
						+ itemFile.getPath(), DebugLog.Level.FATAL, true);
		}
		path.append(fileSystemView.getSystemDisplayName(itemFile));
		// Every name, the last one included, is followed by a separator. These are display names,
		// so the result may not work as a real path.
		path.append(Desktop.fileSeparatorChar);
	}

	/**
	 * Obscures filePath according to platform standards.
	 *
	 * @param file is the file (or directory) to hide
	 * @return the new name obscured if obscuring according to platform standards worked
	 * 		   or the same name as the input parameter if it failed
	 */
	public static File hideFile(File file)
	{
		// Missing or already hidden files are returned unchanged, and an unlisted OS type does
		// nothing.
		if ( null != file && file.exists() && false == file.isHidden() )
		{
			switch( Desktop.getOsType() )
			{
			case 1 :
				{
					// using attrib.exe for hiding
					try
					{
						// exec does not wait for the process, so the attribute may not be set yet
						// on return. The same File is returned.
						Runtime.getRuntime().exec(new String[] { "ATTRIB.EXE", "+H", file.getPath() });
					}
					catch (IOException e)
					{
						DebugLog.logExceptionWithLevel( e, DebugLog.Level.FATAL );
					}
					break;
				}
			case 2 :
				{
					// fall through
				}
			case 3 :
				{
					// fall through
				}
			case 4 :
				{
					// hiding a file here simply means prefixing its name with a '.'
					// file being directory or not is irrelevant
					File hiddenFile = new File(file.getParentFile(), '.' + file.getName());
					// The dot-prefixed File is returned only when renameTo succeeds. Otherwise the
					// original comes back.
					if ( file.renameTo(hiddenFile) )
					{
						file = hiddenFile;
					}
					break;
				}
			default :
				{
					break;
				}
			}
		}
		return file;
	}

	public static long computeChecksum( File local, long maxBytes ) throws IOException
	{
		// at most the first 4 MB are checksummed
		long fileSize = Math.min( maxBytes, 4L * 1024 * 1024 );
		BufferedInputStream bis  = new BufferedInputStream( new FileInputStream( local ) );
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[ 1024 * 1024 ];
		int count = 0;
		for ( ; fileSize > 0; fileSize -= count )
		{
			count = bis.read( buffer );
			// End of file before the limit ends the loop, so a shorter file is checksummed whole.
			if ( count < 0 ) break;
			// A read may go past the limit, so only the remaining fileSize bytes are fed in. With
			// maxBytes 1,500,000, if the first read fills 1,048,576 bytes, the second uses at most
			// 451,424.
			crc.update( buffer, 0, (int) Math.min( count, fileSize ) );
		}
		bis.close();
		return crc.getValue();
	}

	public static boolean copyFile( File from, File to )
		 throws FileNotFoundException
	{
		// Only a source that is not a regular file throws. Every other failure is logged and
		// returns false, and the target may then be partly written.
		if ( false == from.isFile() )
		{
			throw new FileNotFoundException( "Source file is not existing: "+from );
		}

		InputStream is = null;
		OutputStream os = null;
		boolean result = true;
		try
		{
			is = new BufferedInputStream( new FileInputStream( from ) );
			os = new FileOutputStream( to );
			copyStream( is, os );
		}
		catch ( Throwable e )
		{
			DebugLog.logExceptionWithMessageAndLevel( e, "Could not copy "+ from+" to "+to
				, DebugLog.Level.ERROR );
			result = false;
		}
		finally
		{
			if ( null != is )
			{
				try
				{
					is.close();
				}
				catch ( IOException e )
				{
					DebugLog.logException( e );
				}
			}
			if ( null != os )
			{
				try
				{
					os.close();
				}
				catch ( IOException e )
				{
					DebugLog.logException( e );
				}
			}
		}
		return result;
	}

	public static void copyStream( InputStream is, OutputStream os )
		throws IOException
	{
		// Neither stream is closed here, so the caller owns both. The output is flushed once at
		// the end.
		byte[] buffer = new byte[128*1024];
		while ( true )
		{
			int len = is.read( buffer );
			if ( len == -1 )
			{
				break;
			}
			os.write( buffer, 0, len );
		}
		os.flush();
	}
}
