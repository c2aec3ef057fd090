package qnext.external.services.lib.file.ops;

import com.qnext.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Common file operations class.
 */
public final class FileOps {

    /**
     * Operation success
     */
    public static final int SUCCESS = 0;

    /**
     * Deletion failed flag
     */
    public static final int ERR_DELETE_FAILED = -1;

    /**
     * Could not access file system flag
     */
    public static final int ERR_NO_PERMISSION = -2;

    /**
     * Exception occurred during operation flag
     */
    public static final int ERR_EXCEPTION = -3;

    /**
     * Invalid argument.
     */
    public static final int ERR_INVALID = -4;

    /**
     * Operation failed, e.g. the item could not be created or renamed.
     */
    public static final int ERR_FAILED = -5;

    /**
     * Object cannot be found
     */
    public static final int ERR_NOT_FOUND = -6;

    /**
     * The listing depth type for getting immediate children only.
     */
    public static final int DEPTH_CHILDREN = 1;

    /**
     * Second listing level.
     */
    public static final int LEVEL_WARN = 2;

    /**
     * Enables extra output.
     */
    private static final boolean DEBUG_ENABLED = false;

// METHODS //////////////////////////////////////////////////////////////////////

    /**
     * Creates a file system entry with the given name.
     * @param targetPath File path to create at.
     * @param folder The new item should be a folder or not.
     * @param withFullPath Flag for creating all or just the folder
     * from the total supplied path.
     * @param verLevel Check afterwards that the item exists.
     * @param resultParent OUT: A KPath instance which will receive the new
     * item's name. If passed as null, the new item will be placed at
     * the end of the targetPath argument (e.g. named "Folder").
     * If supplied, a new folder will receive a sequential numeric name
     * (e.g. "Folder (2)")
     * @return Result flag - SUCCESS on file created.
     */
    public static final int create(FilePath targetPath, boolean folder,
            boolean withFullPath, boolean verLevel, KPath resultParent) {

        File target = targetPath.getFile();
        boolean success = false;

        try {
            if (false == folder) {
                if (true == withFullPath) {
                    // mkdirs() returns false when the parent already exists, so the isDirectory()
                    // test keeps that case a success.
                    success = target.getParentFile().mkdirs() || target.getParentFile().isDirectory();

                } else {
                    success = true;
                }

                if (true == success) {
                    // createNewFile() returns false for an existing file, which ends in ERR_FAILED
                    // unless verLevel is set.
                    success = target.createNewFile();
                }

            } else if (true == withFullPath) {
                success = target.mkdirs();

            } else {
                if (null != resultParent) {
                    // With resultParent given, the name becomes the next free one. For example,
                    // "Folder" turns into "Folder (2)" when "Folder" exists.
                    target = nextFreeFile(target);
                }

                // An already existing target leaves success false. mkdir() creates only the last
                // element, so a missing parent is reported as ERR_NOT_FOUND instead.
                if (null != target && false == target.exists()) {
                    if (false == target.getParentFile().exists()) {
                        return ERR_NOT_FOUND;
                    }

                    if (null != resultParent) {
                        // The chosen name is recorded before mkdir(), so resultParent holds it
                        // even if mkdir() then fails.
                        resultParent.addChild(target.getName());
                    }

                    success = target.mkdir();
                }
            }

        } catch (IOException e) {
            //DEBUG
            DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
        }

        // verLevel replaces the outcome with an existence test, so an item that was already there
        // also yields SUCCESS.
        if (true == verLevel) {
            success = target.exists();
        }

        return ((true == success) ? SUCCESS : ERR_FAILED);
    }


    /**
     * Finds the next free file in a sequence with the given base path.
     * The first file in the sequence has no identifier. Subsequent files have
     * ascending integer values appended to the file name, e.g. "file_name (2).txt"
     * @param baseFile Original file file to use a base.
     * @return The new file descriptor starting with index = 2 and inclusive.
     */
    public static final File nextFreeFile(File baseFile) {
        File resultFile = new File(baseFile.getAbsolutePath());
        // Numbering starts at 2, because the unnumbered base name counts as the first in the
        // sequence.
        long index = 2;

        if (true == resultFile.isDirectory()) {
            // Tries "Dir (2)" up to "Dir (999)". If the base does not exist, the loop never runs
            // and the base itself is returned. create() still tests exists() on the result.
            for (; true == resultFile.exists() && index < 1000; index++) {
                String fileName = baseFile.getAbsolutePath() + " (" + index + ")";
                resultFile = new File(fileName);
            }

        } else {
            File parent = resultFile.getParentFile();

            for (; true == resultFile.exists() && index < 1000; index++) {
                String fileName;
                String ext = FileUtil.getExtension(resultFile);
                if (null == ext) {
                    ext = "";
                }

                //The original name with no extension
                fileName = baseFile.getName();
                // Cuts the extension, then the dot left before it: "report.txt" becomes "report",
                // giving "report (2).txt".
                String fileNoExt = fileName.substring(0, fileName.length() - ext.length());
                if (true == fileNoExt.endsWith(".")) {
                    fileNoExt = fileNoExt.substring(0, fileNoExt.length() - 1);
                }

                fileName = fileNoExt + " (" + index + ")" + "." + ext;
                resultFile = new File(parent, fileName);
            }
        }

        return resultFile;
    }


    /**
     * Renames the file or folder to the given path.
     */
    public static final int rename(FilePath fromFile, FilePath toFile) {

        int result = SUCCESS;
        File oldFile = fromFile.getFile();
        File newFile = toFile.getFile();

        if (false == oldFile.exists()) {
            result = ERR_NOT_FOUND;
            return result;
        }

        try {
            // File.renameTo() signals failure by returning false, which maps to ERR_FAILED.
            result = ((true == oldFile.renameTo(newFile)) ? SUCCESS : ERR_FAILED);
        } catch (SecurityException sex) {
            //DEBUG
            DebugLog.logExceptionWithLevel(sex, DebugLog.Level.ERROR);
            result = ERR_NO_PERMISSION;

        } catch (Throwable e) {
            //DEBUG
            DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
        }

        return result;
    }


    /**
     * Deletes the file or folder at the specified file path.
     * If deleting a folder, it has to be empty!
     * @param filePath A file path instance containing the file descriptor.
     * @return Result flag - SUCCESS on deletion.
     */
    public static final int delete(FilePath filePath) {
        return delete(filePath, false);
    }


    /**
     * Deletes the file or folder with optionally recursive deletion.
     * @param filePath A file path instance containing the file descriptor.
     * @param tree Delete subdirectories recursively.
     * @return Result flag - SUCCESS on deletion.
     */
    public static final int delete(FilePath filePath, boolean tree) {
        final File itm = filePath.getFile();
        int result = SUCCESS;

        if (true == tree) {
            result = deleteTree(itm);
        } else {
            result = deleteSingle(itm);
        }
        return result;
    }


    /**
     * Deletes a file or folder, optionally recursively.
     */
    public static final int delete(File item, boolean tree) {
        int result = SUCCESS;
        if (true == tree) {
            result = deleteTree(item);
        } else {
            result = deleteSingle(item);
        }
        return result;
    }


    /**
     * Deletes the single current item.
     */
    private static final int deleteSingle(File item) {
        int result = SUCCESS;

        if (false == item.exists()) {
            result = ERR_NOT_FOUND;
            return result;
        }

        // Only entries accepted by FilePath.isFileSystem are deleted. Others yield
        // ERR_NO_PERMISSION and are left untouched.
        if (false == FilePath.isFileSystem(item)) {
            result = ERR_NO_PERMISSION;
        } else {
            try {
                // File.delete() returns false for a non-empty directory, which ends in
                // ERR_DELETE_FAILED.
                if (true != item.delete()) {
                    result = ERR_DELETE_FAILED;
                }
            } catch (SecurityException sex) {
                //DEBUG
                DebugLog.logExceptionWithLevel(sex, DebugLog.Level.ERROR);
                result = ERR_NO_PERMISSION;

            } catch (Throwable e) {
                //DEBUG
                DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
                result = ERR_EXCEPTION;
            }
        }

        return result;
    }


    /**
     * Deletes the children recursively, then the item itself.
     * Returns the first error met.
     */
    private static final int deleteTree(File file) {
        int res = SUCCESS;

        if (true == file.isDirectory()) { //Check is needed!
            // Children go first, because a directory can only be removed once it is empty. If the
            // listing fails, items is null and the directory itself is still tried.
            final File[] items = listChildren(file, DEPTH_CHILDREN);

            if (null != items) {
                // Every child is attempted even after a failure, but only the first error is kept.
                for (int i = 0; i < items.length; i++) {
                    int itemRes = deleteTree(items[i]);
                    if (itemRes != SUCCESS && res == SUCCESS) {
                        res = itemRes;
                    }
                }
            }
        }

        // The item itself is kept if anything below it failed, so a partial failure leaves its
        // path in place.
        if (res == SUCCESS) {
            res = deleteSingle(file);
        }
        return res;
    }


    /**
     * Plain file search process without extra conditions or verification.
     * @param fileRoot The original file object
     * @param depth The listing depth passed to the file lister.
     * @param filter A name filter to apply.
     * @return A generic Vector or null if directory is invalid.
     */
    public static final Vector listFiltered(File fileRoot, int depth, NamedFileFilter filter) {
        final File[] items = listChildren(fileRoot, depth);

        Vector result;
        if (null != items) {
            result = new Vector(items.length);
        } else {
            // null, not an empty Vector, signals that the root could not be listed. The walkers
            // stop on it.
            return null;
        }

        for (int i = 0; i < items.length; i++) {
            try {
                // A null filter accepts everything. A filter that throws drops only that item, and
                // the rest of the listing continues.
                if (null == filter || filter.accept(items[i])) {
                    result.add(items[i]);
                }

            } catch (Throwable t) {
                //DEBUG
                DebugLog.logExceptionWithLevel(t, DebugLog.Level.WARN);
            }
        }

        return result;
    }


    /**
     * The java standard listing of file and folder objects.
     * @param rootItem Listing origin
     * @param depth 1 for direct children only.
     * @return The items array or null if invalid call.
     */
    public static final File[] listChildren(File rootItem, int depth) {
        if (null == rootItem) {
            return null;
        }

        try {
            // Only entries that FilePath.isLink accepts and that exist are listed. Anything else,
            // including any exception, yields null.
            if (true == FilePath.isLink(rootItem) && true == rootItem.exists()) {
                return FileUtils.listFiles(rootItem, depth);
            } else {
                DebugLog.log("Try to list invalid item: " + rootItem, DebugLog.Level.WARN, true);
            }
        } catch (Throwable e) {
            //DEBUG
            DebugLog.logExceptionWithLevel(e, DebugLog.Level.ERROR);
        }

        return null;
    }


    /**
     * Copies file to destination location.
     */
    public static void copy(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            // The exists() test will be done by FileInputStream()
            if (true == src.equals(dst)) {
                throw new IOException("Source and destination cannot be the same");
            }

            inChannel = new FileInputStream(src).getChannel();
            // FileOutputStream truncates an existing destination. If opening it fails, the finally
            // block still closes the input channel.
            outChannel = new FileOutputStream(dst).getChannel();

            long size = inChannel.size();
            // The whole source is mapped at once. FileChannel.map rejects sizes above
            // Integer.MAX_VALUE, so such files throw here.
            outChannel.write(inChannel.map(FileChannel.MapMode.READ_ONLY, 0, size));
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }


    /**
     *
     * Creates a temporary file in a safe but acceptable manner.
     * @param prefix Prefix for the file name
     * @param baseDir The base folder for the resulting file.
     * @return The resulting file descriptor.
     * @throws IOException If no writable folder is found or the file cannot be created.
     */
    public static File createTempFile(String prefix, File baseDir) throws IOException {
        if (null == prefix) {
            prefix = "";
        }

        //Get the effective base directory
        String separator;
        String baseDirString = null;
        if (null != baseDir) {
            if (true == baseDir.isDirectory()) {
                baseDirString = baseDir.getAbsolutePath();
            } else {
                // A baseDir that is not a directory, such as a file path, stands for its parent
                // folder.
                baseDirString = new File(baseDir.getAbsolutePath()).getParent();
            }
        }

        // Without a writable baseDir, the first writable folder in this fixed order is used.
        if (baseDir == null || (baseDir != null && !isWritableDir(baseDirString))) {
            // Drive letter separator
            separator = ":";

            String separatorFile = System.getProperty("file.separator");
            if ((isWritableDir(separatorFile + "tmp"))) {
                baseDirString = separatorFile + "tmp";
            } else if ((isWritableDir(separatorFile + "var" + separatorFile + "tmp"))) {
                baseDirString = separatorFile + "var" + separatorFile + "tmp";
            } else if ((isWritableDir("c" + separator + separatorFile + "temp"))) {
                baseDirString = "c" + separator + separatorFile + "temp";
            } else if ((isWritableDir("c" + separator + separatorFile + "windows" + separatorFile + "temp"))) {
                baseDirString = "c" + separator + separatorFile + "windows" + separatorFile + "temp";
            } else if ((isWritableDir(separatorFile))) {
                baseDirString = separatorFile;
            } else if ((isWritableDir("."))) {
                baseDirString = ".";
            } else {
                throw new IOException("Could not find directory for temporary file");
            }
        }

        Random rd = new SecureRandom();
        File f = null;
        // Pick a random five-digit name not used yet
        do {
            // Masking clears the sign bit, so the remainder is 0..89999 and the number is
            // 10000..99999, always five digits.
            int number = (rd.nextInt() & Integer.MAX_VALUE) % 90000 + 10000;
            f = new File(baseDirString, prefix + Integer.toString(number) + ".tmp");
        } while (false == f.createNewFile());
        // createNewFile() atomically fails for an existing name, so the loop above draws until an
        // unused name is created, with no retry limit.
        FileOutputStream fos = new FileOutputStream(f);
        // close the file, otherwise can't delete
        fos.close();

        return f;
    }


    /**
     * Checks if baseDir is a directory and is File.canWrite().
     */
    private static boolean isWritableDir(String baseDir) {
        File f = new File(baseDir);
        if (f.isDirectory() && f.canWrite()) {
            return true;
        } else {
            return false;
        }
    }


//------------------------------------------------------------------------------
} //public final class FileOps
