/*
 * Wraps a path string kept by KPath together with a lazily created File from one shared
 * FileSystemView, so that ordinary files, drives, roots and shell items can be named, displayed,
 * compared and found again from text. Constructors normalise file-system roots and store either
 * the absolute path or the system display name. setPath and addChild drop the cached File and both
 * bit caches so they are rebuilt from the new path. Property queries read a raw bitmask of facts
 * once through readBits and reuse it, while hasFlag and checkBit fold those raw bits into the
 * public FILE, DIRECTORY, DRIVE, COMPUTER and ROOT categories. resolveFile and fromPath turn text
 * back into a File, falling back to a name-by-name search down from the roots when the path does
 * not exist as given.
 */
package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.FileUtil;

import sun.awt.shell.ShellFolder;

public class FilePath extends KPath {
	
	/**
	 * Public category codes taken by hasFlag and checkBit; each is a distinct power of two, and
	 * the answer for each is computed from the private FLAG_ bits rather than read directly.
	 */
	public static final int FILE = 1;
	public static final int DIRECTORY = 2;
	public static final int DRIVE = 4;
	public static final int COMPUTER = 8;
	public static final int ROOT = 0x10;
	
	/**
	 * Shared by every instance and every static helper; all platform queries in this class go
	 * through it.
	 */
	private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	/**
	 * Built by getFile on first use and cleared whenever the path changes; being transient it is
	 * null after deserialisation, and getFile then rebuilds it.
	 */
	private transient File file = null;
	/**
	 * Public-category bits produced by computeDerivedBits; null until hasFlag first needs them.
	 */
	private transient KBitmaskInt derivedBits;
	/**
	 * Raw FLAG_ bits from readBits, filled by the first property query and reused until setPath or
	 * addChild clears them, so later changes on disk are not seen by this instance.
	 */
	private transient KBitmaskInt cachedBits;
	
	/**
	 * Raw bit positions written by readBits; the low five share values with the public codes but
	 * form a separate space.
	 */
	private static final int FLAG_FILE = 1;
	private static final int FLAG_DIRECTORY = 2;
	private static final int FLAG_DRIVE = 4;
	private static final int FLAG_COMPUTER = 8;
	private static final int FLAG_ROOT = 0x10;
	private static final int FLAG_TRAVERSABLE = 0x20;
	private static final int FLAG_EXISTS = 0x40;
	private static final int FLAG_FILESYSTEM_ROOT = 0x80;
	private static final int FLAG_LINK = 0x100;
	private static final int FLAG_HIDDEN = 0x200;
	private static final int FLAG_UNKNOWN = 0x400;
	private static final int FLAG_READABLE = 0x800;
	private static final int FLAG_WRITABLE = 0x1000;
	private static final int FLAG_REMOVABLE = 0x2000;
	
	/**
	 * Read once when the class loads; when true, hidden entries still count as accessible in
	 * isAccessibleFile.
	 */
	private static final boolean SHOW_HIDDEN_FILES = Boolean.getBoolean("qnext.show.hidden.files");
	
	public FilePath(final String path) {
		this(path, false);
	}
	
	/**
	 * With mustBeDir set, the stored string is passed through ensureEndsWithSeparator after KPath
	 * has taken it.
	 */
	public FilePath(final String path, final boolean mustBeDir) {
		super(path);
		if (true == mustBeDir) {
			ensureEndsWithSeparator();
		}
	}
	
	public FilePath(final String parent, final String child) {
		super(parent, child);
	}
	
	/**
	 * Goes through createChildFile, so the child is normalised the same way as in File-based
	 * construction; a null child throws NullPointerException.
	 */
	public FilePath(final FilePath parent, final String child) {
		this(createChildFile(parent.getFile(), child));
	}
	
	public FilePath(final KPath path) {
		super(path.getFullName());
	}
	
	public FilePath(final FilePath other) {
		this(other.getFile());
	}
	
	/**
	 * The assignment inside the super call makes the normalised File both the source of the path
	 * string and the cached file, so getFile does not recreate it.
	 */
	public FilePath(File file) {
		super(toPathString(file = normalizeFile(file)));
		this.file = file;
	}
	
	/**
	 * ShellFolder objects pass through untouched; a plain File that the view reports as a
	 * file-system root is recreated by the view from its path.
	 */
	private static final File normalizeFile(File file) {
		if (false == file instanceof ShellFolder) {
			if (isFileSystemRoot(file)) {
				file = createFile(file.getPath());
			}
		}
		return file;
	}
	
	/**
	 * File-system entries store their absolute path; items outside the file system store the
	 * view's display name instead.
	 */
	private static final String toPathString(final File file) {
		return isFileSystem(file) ? file.getAbsolutePath() : fileSystemView
				.getSystemDisplayName(file);
	}
	
	@Override
	protected void ensureValid() {
		// A path containing the NUL character is rejected before KPath's own checks run.
		if (-1 != pathString.indexOf(0)) {
			throw new IllegalArgumentException("Invalid 0 symbol in path: " + pathString);
		}
		super.ensureValid();
		// on Windows a path with a single leading separator gets a second one
		if (Desktop.isWindows() && pathString.startsWith(SEPARATOR)
				&& pathString.indexOf(SEPARATOR, 1) != 1) {
			// For example, a string with one leading separator followed by a name gains a second
			// one, while a string whose second character is already a separator is left alone.
			pathString = SEPARATOR + pathString;
		}
	}
	
	@Override
	protected void setPath(final String wholePath) {
		super.setPath(wholePath);
		// Clearing the File and both bit caches after the base update makes the next query rebuild
		// them from the new path instead of answering for the old one.
		file = null;
		cachedBits = null;
		derivedBits = null;
	}
	
	@Override
	public void addChild(final String child) {
		super.addChild(child);
		// Same invalidation as setPath, because the added child changes the path the caches
		// describe.
		file = null;
		cachedBits = null;
		derivedBits = null;
	}
	
	public static final boolean isFileSystem(final File file) {
		return fileSystemView.isFileSystem(file);
	}
	
	public static final boolean isFloppyDrive(final File file) {
		return fileSystemView.isFloppyDrive(file);
	}
	
	/**
	 * True for items whose name should come from the view: items outside the file system, drives,
	 * file-system roots and top-level roots.
	 */
	private static final boolean usesSystemName(final File file) {
		return false == isFileSystem(file) || isDrive(file) || isFileSystemRoot(file)
				|| isRootFile(file);
	}
	
	public final String getDisplayName() {
		return displayNameOf(getFile());
	}
	
	/**
	 * Special items get the view's display name and ordinary ones File.getName; an empty result
	 * falls back to the raw path, so a root with an empty getName still shows something.
	 */
	public static final String displayNameOf(final File file) {
		if (null == file) {
			throw new NullPointerException("file");
		}
		String name;
		if (usesSystemName(file)) {
			name = fileSystemView.getSystemDisplayName(normalizeFile(file));
		} else {
			name = file.getName();
		}
		return name.length() > 0 ? name : file.getPath();
	}
	
	public final String getDisplayPath() {
		return displayPathOf(getFile());
	}
	
	/**
	 * Special items use the display name, or the raw path when the view gives null or empty;
	 * ordinary files use the absolute path. toString relies on this.
	 */
	private static final String displayPathOf(final File file) {
		String val;
		if (usesSystemName(file)) {
			val = fileSystemView.getSystemDisplayName(normalizeFile(file));
			if (null == val || val.length() <= 0) {
				val = file.getPath();
			}
		} else {
			val = file.getAbsolutePath();
		}
		return val;
	}
	
	public static final String pathOrName(final File file) {
		if (isFileSystem(file)) {
			return file.getAbsolutePath();
		}
		return file.getName();
	}
	
	public String getFileName() {
		if (isFileSystem(getFile())) {
			return getFile().getAbsolutePath();
		}
		return getFile().getName();
	}
	
	@Override
	public KPath getParent() {
		final File parentFile = getFile().getParentFile();
		File dir = parentFile;
		if (null == dir) {
			dir = fileSystemView.getParentDirectory(getFile());
		}
		FilePath parentPath;
		if (null != dir) {
			parentPath = new FilePath(dir);
		} else {
			parentPath = null;
		}
		return parentPath;
	}
	
	@Override
	public Object clone() {
		// Rebuilds from the path string, so the copy starts with empty caches and creates its own
		// File.
		return new FilePath(pathString);
	}
	
	public File getFile() {
		if (null == file) {
			file = createFile(getFullName());
		}
		return file;
	}
	
	public boolean exists2() {
		return getFile().exists();
	}
	
	/**
	 * Each of these queries fills cachedBits on first use and answers from it afterwards; an item
	 * that was missing or special at that first read reports false for every bit except possibly
	 * FLAG_UNKNOWN.
	 */
	public boolean isDrive() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_DRIVE);
	}
	
	public boolean isDirectory() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_DIRECTORY);
	}
	
	public boolean isFile() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_FILE);
	}
	
	public boolean isTraversable() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_TRAVERSABLE);
	}
	
	@Override
	public boolean isRoot() {
		return isRootFile(getFile());
	}
	
	/**
	 * A root in the view's sense that also has no parent directory in the view, that is, the top
	 * of the view's hierarchy.
	 */
	public static boolean isRootFile(final File file) {
		return fileSystemView.isRoot(file)
				&& null == fileSystemView.getParentDirectory(file);
	}
	
	public boolean isFloppy() {
		return isFloppyDrive(getFile());
	}
	
	public boolean isCompactDisc() {
		return isCompactDisc(getFile());
	}
	
	public boolean isRemovable() {
		return isRemovable(getFile());
	}
	
	public boolean isFileSystemRoot() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_FILESYSTEM_ROOT);
	}
	
	public static boolean isFileSystemRoot(final File file) {
		if (null != file) {
			return fileSystemView.isFileSystemRoot(file);
		}
		return false;
	}
	
	public boolean isLink() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_LINK);
	}
	
	public boolean isReadable() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_EXISTS)
				&& cachedBits.isBitSet(FLAG_READABLE);
	}
	
	public boolean isWritable() {
		if (null == cachedBits) {
			cachedBits = readBits(getFile());
		}
		return cachedBits.isBitSet(FLAG_EXISTS)
				&& cachedBits.isBitSet(FLAG_WRITABLE);
	}
	
	@Override
	public String toString() {
		return getDisplayPath();
	}
	
	public static final boolean isDrive(final File file) {
		return fileSystemView.isDrive(file);
	}
	
	public static final boolean isComputerNode(final File file) {
		return fileSystemView.isComputerNode(file);
	}
	
	/**
	 * Only drives are examined, and the answer depends on the start of the view's type description
	 * text. Any exception is logged at WARN and reported as false.
	 */
	public static final boolean isCompactDisc(final File file) {
		try {
			if (false == isDrive(file)) {
				return false;
			}
			String desc = fileSystemView.getSystemTypeDescription(file);
			if (desc.startsWith("Compact Disc") || desc.startsWith("CD Drive")) {
				return true;
			}
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return false;
	}
	
	public static boolean isRemovable(final File file) {
		return isFloppyDrive(file) || isCompactDisc(file);
	}
	
	/**
	 * Case-insensitive on Windows, exact elsewhere; a null path throws NullPointerException.
	 */
	public static boolean pathEquals(final String path, final String other) {
		boolean equals;
		if (Desktop.isWindows()) {
			equals = path.equalsIgnoreCase(other);
		} else {
			equals = path.equals(other);
		}
		return equals;
	}
	
	/**
	 * Takes one of the public codes. When either cache is missing, both are rebuilt, so the first
	 * call re-reads cachedBits even if a property query filled it earlier.
	 */
	public boolean hasFlag(final int bit) {
		if (null == derivedBits || null == cachedBits) {
			cachedBits = readBits(getFile());
			if (null == cachedBits) {
				return false;
			}
			computeDerivedBits(cachedBits);
		}
		return derivedBits.isBitSet(bit);
	}
	
	/**
	 * DIRECTORY comes from isDirectoryBits, DRIVE from isWritableDirectory, COMPUTER from
	 * isRegularFile, ROOT from isFileNotDrive and FILE from isAccessibleFile; checkBit applies the
	 * same mapping without caching.
	 */
	private void computeDerivedBits(final KBitmaskInt bits) {
		if (null == derivedBits) {
			derivedBits = new KBitmaskInt();
		}
		derivedBits.setBit(isDirectoryBits(bits), DIRECTORY);
		derivedBits.setBit(isWritableDirectory(bits), DRIVE);
		derivedBits.setBit(isRegularFile(bits), COMPUTER);
		derivedBits.setBit(isFileNotDrive(bits), ROOT);
		derivedBits.setBit(isAccessibleFile(bits), FILE);
	}
	
	/**
	 * FLAG_UNKNOWN records the special-state check; every other flag is set only when the file
	 * exists and is not special, so a missing file yields an empty mask. An exception inside the
	 * try is logged at WARN and the bits set so far are returned.
	 */
	private static KBitmaskInt readBits(final File file) {
		final KBitmaskInt bits = new KBitmaskInt();
		final boolean isSpecialState = isSpecialState(file);
		try {
			boolean fileExists;
			fileExists = file.exists();
			bits.setBit(isSpecialState, FLAG_UNKNOWN);
			if (fileExists && !isSpecialState) {
				bits.setBit(file.isFile(), FLAG_FILE);
				bits.setBit(file.isDirectory(), FLAG_DIRECTORY);
				bits.setBit(isDrive(file), FLAG_DRIVE);
				bits.setBit(isComputerNode(file), FLAG_COMPUTER);
				bits.setBit(isRootFile(file), FLAG_ROOT);
				bits.setBit(isFileSystem(file), FLAG_TRAVERSABLE);
				bits.setBit(fileExists, FLAG_EXISTS);
				bits.setBit(isFileSystemRoot(file), FLAG_FILESYSTEM_ROOT);
				bits.setBit(isLink(file), FLAG_LINK);
				bits.setBit(isHidden(file), FLAG_HIDDEN);
				bits.setBit(isRemovable(file), FLAG_REMOVABLE);
				bits.setBit(file.canRead(), FLAG_READABLE);
				bits.setBit(file.canWrite(), FLAG_WRITABLE);
			}
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return bits;
	}
	
	/**
	 * Reads fresh bits on every call; a code outside the five public ones gives false.
	 */
	public static boolean checkBit(final File file, final int bit) {
		final KBitmaskInt bits = readBits(file);
		if (null == bits) {
			return false;
		}
		boolean val;
		switch (bit)
			{
		case FILE:
			val = isAccessibleFile(bits);
			break;
		case DIRECTORY:
			val = isDirectoryBits(bits);
			break;
		case DRIVE:
			val = isWritableDirectory(bits);
			break;
		case COMPUTER:
			val = isRegularFile(bits);
			break;
		case ROOT:
			val = isFileNotDrive(bits);
			break;
		default:
			val = false;
			}
		return val;
	}
	
	public static final boolean isSpecialState(final File file) {
		return FileUtil.isLink2(file);
	}
	
	/**
	 * Readable, not hidden unless SHOW_HIDDEN_FILES is set or the item is a drive, and not
	 * special. Example: a readable hidden file with the property unset fails, while the same bits
	 * plus FLAG_DRIVE pass.
	 */
	private static final boolean isAccessibleFile(final KBitmaskInt bits) {
		try {
			boolean val;
			val = bits.isBitSet(FLAG_READABLE);
			if (val) {
				val = SHOW_HIDDEN_FILES || false == bits.isBitSet(FLAG_HIDDEN)
						|| true == bits.isBitSet(FLAG_DRIVE);
				if (val) {
					val = false == bits.isBitSet(FLAG_UNKNOWN);
				}
			}
			return val;
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return false;
	}
	
	/**
	 * Fails when FILE and DIRECTORY agree (both set or both clear) or when any of ROOT,
	 * FILESYSTEM_ROOT, DRIVE, COMPUTER or UNKNOWN is set; a set DIRECTORY bit also needs LINK. The
	 * rest must be accessible, existing and traversable. Example: FILE, EXISTS, TRAVERSABLE and
	 * READABLE pass, while DIRECTORY with those same bits but without LINK fails.
	 */
	private static boolean isDirectoryBits(final KBitmaskInt bits) {
		try {
			boolean val[] = new boolean[] {
					bits.isBitSet(FLAG_FILE) == bits.isBitSet(FLAG_DIRECTORY),
					bits.isBitSet(FLAG_ROOT), bits.isBitSet(FLAG_FILESYSTEM_ROOT),
					bits.isBitSet(FLAG_DRIVE), bits.isBitSet(FLAG_COMPUTER),
					bits.isBitSet(FLAG_UNKNOWN)
			};
			for (int i = 0; i < val.length; i++) {
				if (val[i]) {
					return false;
				}
			}
			if (bits.isBitSet(FLAG_DIRECTORY)) {
				if (!bits.isBitSet(FLAG_LINK)) {
					return false;
				}
			}
			
			return isAccessibleFile(bits) && bits.isBitSet(FLAG_EXISTS)
					&& bits.isBitSet(FLAG_TRAVERSABLE);
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return false;
	}
	
	/**
	 * Answers through FileUtil.isTraversable; readBits stores the result as FLAG_LINK.
	 */
	public static boolean isLink(final File file) {
		return FileUtil.isTraversable(file);
	}
	
	public static boolean isHidden(final File file) {
		if (null != file) {
			return fileSystemView.isHiddenFile(file);
		}
		return false;
	}
	
	/**
	 * The result is EXISTS and TRAVERSABLE without UNKNOWN; FLAG_FILE is not required, so existing
	 * traversable directories also pass.
	 */
	private static boolean isRegularFile(final KBitmaskInt bits) {
		try {
			boolean val;
			val = bits.isBitSet(FLAG_EXISTS) && false == bits.isBitSet(FLAG_UNKNOWN);
			if (val) {
				val = true == bits.isBitSet(FLAG_TRAVERSABLE);
				if (val && bits.isBitSet(FLAG_FILE)) {
					val = true;
				}
			}
			return val;
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return false;
	}
	
	private static boolean isFileNotDrive(final KBitmaskInt bits) {
		boolean val = false;
		try {
			val = isRegularFile(bits) && false == bits.isBitSet(FLAG_DRIVE);
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return val;
	}
	
	/**
	 * Existing, not special, a directory and traversable; when the item is removable it must also
	 * be writable. Example: a traversable directory flagged removable without WRITABLE fails, and
	 * the same directory without REMOVABLE passes.
	 */
	private static boolean isWritableDirectory(final KBitmaskInt bits) {
		try {
			boolean val;
			val = bits.isBitSet(FLAG_EXISTS) && false == bits.isBitSet(FLAG_UNKNOWN);
			if (val) {
				val = true == bits.isBitSet(FLAG_DIRECTORY)
						&& true == bits.isBitSet(FLAG_TRAVERSABLE);
				if (val) {
					if (bits.isBitSet(FLAG_REMOVABLE)) {
						val = bits.isBitSet(FLAG_WRITABLE);
					}
				}
			}
			return val;
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return false;
	}
	
	@Override
	public boolean isInParent(final KPath path) {
		if (path instanceof FilePath) {
			return FileUtil.isParentOf(((FilePath) path).getFile(), getFile());
		}
		return super.isInParent(path);
	}
	
	/**
	 * Builds a one-line diagnostic text with tab-separated fields; a failed canonical lookup is
	 * written into the text instead of being thrown.
	 */
	public static String describe(final File item) {
		final StringBuffer sb = new StringBuffer();
		sb.append("Item: ").append(item);
		try {
			sb.append("\tCanonical path = ").append(item.getCanonicalPath());
		} catch (IOException ex) {
			sb.append("   !!! No Canonical path !!!");
		}
		sb.append("\tAbsolute path   = ").append(item.getAbsolutePath());
		sb.append("\tPath            = ").append(item.getPath());
		sb.append("\tName            = ").append(item.getName());
		sb.append("\tisFile          = ").append(item.isFile());
		sb.append("\tisDir           = ").append(item.isDirectory());
		sb.append("\tisTraversable   = ").append(fileSystemView.isTraversable(item));
		sb.append("\tisRoot          = ").append(fileSystemView.isRoot(item));
		sb.append("\tisFileSysRoot   = ").append(
				fileSystemView.isFileSystemRoot(item));
		sb.append("\tisDrive         = ").append(fileSystemView.isDrive(item));
		sb.append("\tisComputer      = ").append(fileSystemView.isComputerNode(item));
		sb.append("\tisFileSystem    = ").append(fileSystemView.isFileSystem(item));
		sb.append("\texists          = ").append(item.exists());
		return sb.toString();
	}
	
	/**
	 * When system names are requested, the view's display name is used; otherwise the plain name
	 * is used, but only for file-system items. Null or empty falls back to KPath's item name of
	 * the raw path.
	 */
	private static String getItemName2(final File item,
			final boolean win32SystemItemNames) {
		String val = null;
		if (win32SystemItemNames) {
			val = fileSystemView.getSystemDisplayName(item);
		} else if (isFileSystem(item)) {
			val = item.getName();
		}
		if (null == val || val.length() <= 0) {
			val = new FilePath(item.getPath()).getItemName();
		}
		return val;
	}
	
	/**
	 * A null parent searches the view's roots. The first child whose name matches under pathEquals
	 * wins; no match, a directory that lists as null, or a match that no longer exists all give
	 * null.
	 */
	public static File findChild(final File parent, final String argString,
			final boolean win32SystemItemNames) {
		File val = null;
		File[] children;
		if (null == parent) {
			children = fileSystemView.getRoots();
		} else {
			children = parent.listFiles();
		}
		for (int i = 0; null != children && i < children.length; i++) {
			final File file = children[i];
			final String itemName = getItemName2(file, win32SystemItemNames);
			if (pathEquals(itemName, argString)) {
				val = file;
				break;
			}
		}
		if (null != val) {
			if (false == val.exists()) {
				DebugLog.log("File does not exists: " + val, DebugLog.Level.TRACE,
						true);
				val = null;
			}
		}
		return val;
	}
	
	public String getFullPath() {
		return fullPathOf(getFile(), false);
	}
	
	/**
	 * File-system items return their path directly, except roots on Windows; everything else gets
	 * a chain of names from buildPath.
	 */
	public static String fullPathOf(final File file,
			boolean win32SystemItemNames) {
		final File shellFolder = toShellFolder(file);
		if (false != isFileSystem(shellFolder)) {
			if (false == Desktop.isWindows() || true != isRootFile(shellFolder)) {
				return shellFolder.getPath();
			}
		}
		return buildPath(shellFolder, win32SystemItemNames);
	}
	
	/**
	 * Recurses up through the view's parents and joins names with NAME_SEPARATOR, adding no
	 * separator after an empty prefix. Example: names T, P and C from the top down give T,
	 * separator, P, separator, C.
	 */
	private static String buildPath(final File item,
			final boolean win32SystemItemNames) {
		final File parentDir = fileSystemView.getParentDirectory(item);
		if (null != parentDir) {
			String val = buildPath(parentDir, win32SystemItemNames);
			if (val.length() > 0) {
				val += NAME_SEPARATOR;
			}
			val += getItemName2(item, win32SystemItemNames);
			return val;
		}
		return getItemName2(item, win32SystemItemNames);
	}
	
	/**
	 * Returns null when resolveFile finds nothing.
	 */
	public static FilePath fromPath(final String itemPath) {
		File file = resolveFile(itemPath, false);
		return null != file ? new FilePath(file) : null;
	}
	
	/**
	 * Tries a direct lookup first; if that shell-folder form does not exist, the path is rebuilt
	 * by matching each name from the top down with findChild.
	 */
	public static File resolveFile(final String path,
			final boolean win32SystemItemNames) {
		File val = toShellFolder(createFile(path));
		if (val.exists()) {
			return val;
		}
		// search for intended file
		val = resolveParent(path, win32SystemItemNames);
		return val;
	}
	
	/**
	 * The recursion ends at a File with no parent, whose name is looked up among the view's roots;
	 * a null result at any level makes the next findChild search the roots again.
	 */
	private static File resolveParent(final String argString,
			final boolean win32SystemItemNames) {
		final File file = createFile(argString);
		final String parent = file.getParent();
		File parentFile;
		if (null != parent) {
			parentFile = resolveParent(parent, win32SystemItemNames);
		} else {
			parentFile = null;
		}
		// find this item's name among the children of the resolved parent
		return findChild(parentFile, file.getName(), win32SystemItemNames);
	}
	
	/**
	 * A non-shell file is normalised and replaced by the ShellFolder the platform returns;
	 * FileNotFoundException keeps the normalised file, and other exceptions propagate.
	 */
	private static File toShellFolder(final File file) {
		Object shell = file;
		if (false == shell instanceof ShellFolder) {
			try {
				shell = normalizeFile((File) shell);
				final Object folder = ShellFolder
						.getShellFolder((File) shell);
				if (null != folder) {
					shell = folder;
				}
			} catch (FileNotFoundException e) {
				// keep the file as it is
			}
		}
		return (File) shell;
	}
	
	@Override
	public boolean equals(final Object other) {
		if (other == this) {
			return true;
		}
		if (other instanceof FilePath) {
			final FilePath otherPath = (FilePath) other;
			final File otherFile = otherPath.getFile();
			final File thisFile = getFile();
			if (thisFile instanceof ShellFolder
					&& otherFile instanceof ShellFolder) {
				return thisFile.equals(otherFile);
			}
			boolean equal = super.equals(other);
			if (equal) {
				equal = isRoot() == otherPath.isRoot();
			}
			return equal;
		} else {
			return super.equals(other);
		}
	}
	
	/**
	 * Only shell folders get a description; plain files and failures give an empty string.
	 */
	public static final String getTypeDescription(final File file) {
		String val = null;
		try {
			final File ref = toShellFolder(file);
			if (ref instanceof ShellFolder) {
				val = fileSystemView.getSystemTypeDescription(ref);
			}
		} catch (Throwable e) {
			DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
		}
		return null != val ? val : "";
	}
	
	public String getTypeDescription() {
		return getTypeDescription(getFile());
	}
	
	/**
	 * Null throws NullPointerException; otherwise the view builds the File.
	 */
	public static final File createFile(final String argString) {
		if (null == argString) {
			throw new NullPointerException("path");
		}
		return fileSystemView.createFileObject(argString);
	}
	
	public static final File createFile(final String parentPath,
			final String subPath) {
		final File parent = createFile(parentPath);
		return createChildFile(parent, subPath);
	}
	
	/**
	 * Both arguments must be non-null; the view builds the child, which is then normalised like
	 * any other File here.
	 */
	public static final File createChildFile(final File pathParent,
			final String pathSub) {
		if (null == pathParent) {
			throw new NullPointerException("pathParent");
		}
		if (null == pathSub) {
			throw new NullPointerException("pathSub");
		}
		File file = fileSystemView.createFileObject(pathParent, pathSub);
		file = normalizeFile(file);
		return file;
	}
}
