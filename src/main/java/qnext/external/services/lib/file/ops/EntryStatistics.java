package qnext.external.services.lib.file.ops;

import qnext.external.services.lib.task.ProgressListener;

/**
 * Abstract implementation of entry counters.
 */
public abstract class EntryStatistics implements ProgressListener {

    /**
     * Subclasses increment these counters directly. reset() is never called from this class, so
     * reuse needs an explicit call.
     */
    protected long fileCount;
    protected long folderCount;
    protected long otherCount;
    protected long totalSize;

    /**
     * Zero all the counters.
     */
    protected void reset() {
        fileCount = 0;
        folderCount = 0;
        otherCount = 0;
        totalSize = 0;
    }

    /**
     * Returns the number of counted entries.
     * @return The sum of all the counters.
     */
    public long getTotalCount() {
        // totalSize is not part of this sum, because it counts bytes and not entries.
        return fileCount + folderCount + otherCount;
    }

    public long getFileCount() {
        return fileCount;
    }

    public long getFolderCount() {
        return folderCount;
    }

    public long getOtherCount() {
        return otherCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "Files: " + fileCount + "; Folders: " + folderCount + "; Other: " + otherCount
                + "; Total size: " + totalSize;
    }
}
