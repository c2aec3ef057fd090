package qnext.external.services.lib.file.ops;

import java.io.File;

/**
 * A single step on a file object. This is usually called for each of the
 * visited item in a recursive file walking operation.
 */
public interface FileAction {

    /**
     * FileWalker passes the listed folder's level, so the root's children get 0.
     */
    void perform(File file, int depth);
}
