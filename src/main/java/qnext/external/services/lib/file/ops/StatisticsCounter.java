package qnext.external.services.lib.file.ops;

import java.io.File;

/**
 * Counts all the visited files, folders and other entries and adds their size.
 */
public class StatisticsCounter extends EntryStatistics {

    @Override
    public void onItem(Object obj, int dataType) {
        // Expects File items, so any other object throws ClassCastException. Only regular files
        // add their length.
        File file = (File) obj;

        if (true == file.isFile()) {
            fileCount++;
            totalSize += file.length();
        } else if (true == file.isDirectory()) {
            folderCount++;
        } else {
            //Other types
            otherCount++;
        }
    }
}
