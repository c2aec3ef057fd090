package qnext.external.services.lib.file.ops;

import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * File filter with a description field.
 */
public interface NamedFileFilter extends FilenameFilter, FileFilter {

    /**
     * The label shown for this filter. PatternFilter returns its spec unless given another.
     */
    public String getDescription();
}
