package qnext.external.services.lib.file.ops;

import java.io.File;
import java.util.List;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.task.Traversable;

/**
 * Utility class for recursively examining a list of files
 * using a file filter instance to filter out unwanted files.
 */
public final class FileWalker {

    /**
     * Walk the entire supplied subtree calling the supplied method object.
     * @param file Root folder of the walk. Must be a directory
     * @param action the performer object.
     * @param filter A file filter object.
     * @param maxLevel Limits the descent depth.
     */
    public static void walk(File file, FileAction action, NamedFileFilter filter,
            int maxLevel) {
        walkLimited(file, action, filter, 0, maxLevel);
    }

    /**
     * Method that limits the tree depth.
     */
    private static void walkLimited(File file, FileAction action, NamedFileFilter filter,
            int currentLevel, int targetLevel) {
        // The filter also applies to the root, so a rejected root produces no calls at all.
        if (null != filter && false == filter.accept(file)) {
            return;
        }

        // The same filter prunes children, so rejected entries get no perform() call and no
        // descent.
        List children = FileOps.listFiltered(file, FileOps.DEPTH_CHILDREN, filter);

        //DEBUG
        if (null == children) {
            DebugLog.log("Cannot list folder: " + file.getPath(), DebugLog.Level.WARN, false);
            return;
        }

        for (int i = 0; i < children.size(); i++) {
            File f = (File) children.get(i);
            try {
                // perform() runs on each child before its subtree, at the parent's level. The
                // root's children get 0.
                action.perform(f, currentLevel);
                //Recursion
                if (true == FilePath.isLink(f)) {
                    // maxLevel 1 visits only the root's children, and each higher value allows one
                    // more descent.
                    if (currentLevel + 1 < targetLevel) {
                        walkLimited(f, action, filter, currentLevel + 1, targetLevel);
                    }
                }
            } catch (Throwable t) {
                // A failure on one child, in perform() or below it, is logged and the remaining
                // siblings are still walked.
                DebugLog.log("File Process failed on: " + f.getPath(), DebugLog.Level.WARN, false);
            }
        }
    }


    /**
     * Walkthrough folder tree using the provided object.
     * @param file The tree root file.
     * @param pred A callback object with client specific code.
     * @param filter The file/folder filter.
     * @param maxLevel Restricts the descent depth.
     * @return The last step result.
     */
    public static Object fold(File file, Traversable pred, NamedFileFilter filter,
            int maxLevel) {
        // fold lists with depth LEVEL_WARN, whereas walk lists with DEPTH_CHILDREN.
        return foldLimited(file, pred, filter, FileOps.LEVEL_WARN, maxLevel);
    }


    /**
     * Method that limits the tree depth.
     */
    public static Object foldLimited(File file, Traversable pred, NamedFileFilter filter,
            int listDepth, int maxLevel) {
        Object result;

        //Pre-visit step
        result = pred.begin(file, 0);

        // begin() and process() run once for the root at depth 0, even when the walk is cancelled
        // or the root is rejected.
        foldDirectory(file, pred, filter, result, listDepth, 0, maxLevel);

        //Post-visit step (of file)
        result = pred.process(file, 0, result);
        return result;
    }


    /**
     * Visit each item and its children recursively.
     * @return The operation result of the step or null if stopped.
     */
    private static Object foldDirectory(File file, Traversable pred, NamedFileFilter filter,
            Object prevResult, int listDepth, int fileLevel, int targetDepth) {
        Object result = prevResult;

        //Check the cooperative cancel
        if (pred.isCancelled()) {
            return null;
        }

        if (null != filter && false == filter.accept(file)) {
            return null;
        }

        Vector children = FileOps.listFiltered(file, listDepth, filter);

        //DEBUG
        if (null == children) {
            DebugLog.log("Cannot list folder: " + file.getPath(), DebugLog.Level.WARN, false);
            return null;
        }

        try {
            // onDirectory runs before any child. A RuntimeException from it skips the whole
            // subtree.
            result = pred.onDirectory(file, children, fileLevel, result);
        } catch (RuntimeException e) {
            DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
            DebugLog.log("File Process failed on dir: " + file.getPath(), DebugLog.Level.WARN, false);
            return null;
        }

        // Each child receives this folder's onDirectory result as prevResult. onFile results are
        // not passed to siblings.
        for (int i = 0; i < children.size(); i++) {
            File f = (File) children.get(i);

            try {
                boolean isDir = FilePath.isLink(f);

                //Check the cooperative cancel. Cancelling should be as fast as possible
                if (pred.isCancelled()) {
                    return null;
                }

                //Recursion to child directory
                if (true == isDir) {
                    // Subfolders at or beyond targetDepth are skipped entirely, without an
                    // onDirectory call.
                    if (fileLevel + 1 < targetDepth) {
                        foldDirectory(f, pred, filter, result, listDepth, fileLevel + 1, targetDepth);
                    }
                } else {
                    pred.onFile(f, fileLevel, result);
                }

                //Cancel if user canceled
                if (true == pred.isCancelled()) {
                    // Returning null on cancel lets each enclosing level see isCancelled() and
                    // stop as well.
                    return null;
                }

            } catch (Exception e) {
                DebugLog.logExceptionWithLevel(e, DebugLog.Level.WARN);
                DebugLog.log("File Process failed on: " + f.getPath(), DebugLog.Level.WARN, false);
            }
        }

        return result;
    }

//------------------------------------------------------------------------------
} //public final class FileWalker
