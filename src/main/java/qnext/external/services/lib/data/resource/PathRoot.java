/*
 * Maps absolute file system entries to tree paths and back, and registers them in the inherited
 * PathTree under unique names beneath one root path. fileToPath splits a File into components with
 * buildPath, keeping a file system root as a single component, and toFile joins components back
 * with the platform separator. registerFile checks the file and verifies that this round trip
 * gives back the same file. It then registers the path under a name chosen by createUniqueName,
 * while the lookup and removal methods delegate to the inherited resolve, find, unregister and
 * remove.
 */
package qnext.external.services.lib.data.resource;

import java.io.File;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;
import qnext.external.services.lib.range.KRange;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.PathTree;
import qnext.external.services.lib.external.util.path.TypedTreePath;

import sun.awt.shell.ShellFolder;

/**
 * Utility class for conversion of files into tree paths and vice verse.
 * Uses treePath to store information about root point and file names.
 */
public class PathRoot extends PathTree
{
    private static final boolean       strictFlag  = false;

    /**
     * Fill character passed to name formatting when generating unique names.
     */
    private static final char          nullChar    = 0;

    /**
     * Path root.
     */
    private final TypedTreePath rootPath;


    /**
     * Every unique name created later is a child of this root.
     */
    public PathRoot(Object root)
    {
        rootPath = new TypedTreePath(root);
    }
    
    /**
     * Throws IllegalArgumentException for a relative, missing or non-file-system path, so only
     * existing absolute entries reach the tree.
     */
    public final boolean registerFile(File file)
    {
        // perform checks
    
        if(false == file.isAbsolute())
            throw new IllegalArgumentException("Path should be absolute: "
                            + file.getPath());
        // physical access
        if(false == file.exists())
            throw new IllegalArgumentException("Path does not exist: "
                            + file.getPath());
    
        // check type
        if(false == FilePath.isFileSystem(file))
            throw new IllegalArgumentException(
                            "Path should be file system item: " + file);
    
        // translate directories
        if(file instanceof ShellFolder)
            file = new File(file.getAbsolutePath());
    
        // process path
        TypedTreePath path = fileToPath(file);
        // A failed round trip is only logged, and registration still goes ahead with the path
        // built from the file.
        File def = toFile(path);
        if(def.exists() != file.exists() || false == file.equals(def))
            DebugLog.log("Backward existing check failed: path=" + path
                            + "; itemOrg=" + def.getPath() + "; itemNew="
                            + file.getPath(), Level.WARN, true);
    
        // try to register
        return super.register(path,createUniqueName((String)path.getLastPathComponent()));
    }


    /**
     * Remove particular point from the tree.
     */
    public boolean removeFile(File file)
    {
        return super.unregister(fileToPath(file), false);
    }


    /**
     * Tries counters from -1 upward, formatting each into a candidate name and stopping at the
     * first one not found under the root. Counters -1 through 199 are checked, and reaching 200
     * throws IllegalStateException.
     */
    private TypedTreePath createUniqueName(String key)
    {
        TypedTreePath path = null;
        String translatedKey = key;
        // try numbered variants of the name until a free one is found
        for(int counter = -1;; counter++)
        {
            // construct name
            translatedKey = FileUtil.formatName(key, counter, -1, nullChar);
            path = new TypedTreePath(rootPath, translatedKey);
            if(counter >= 200)
                throw new IllegalStateException(
                                "Cannot create a valid name after 200 iterations: "
                                                + translatedKey);
            if(null == super.find(path, true))
                break;
        }
        return path;
    }


    
    /**
     * Convert to file.
     */
    public final File getFile(TypedTreePath path)
    {
        // Only a path known to the tree is converted; an unknown one yields null rather than a
        // File.
        TypedTreePath registered = super.resolve(path, false);
        if(null == registered)
            return null;
        return toFile(registered);
    }


    public final TypedTreePath lookupPath(File file)
    {
        return super.resolve(fileToPath(file), true);
    }


    public final boolean removePath(TypedTreePath path)
    {
        return super.remove(path, true);
    }


    /**
     * A separator is appended after every component, including the last, and File normalizes the
     * doubled and trailing separators. For example, the components "/", "home" and "a.mp3" give
     * /home/a.mp3.
     */
    private final static File toFile(TypedTreePath path)
    {
        StringBuffer fullName = new StringBuffer();
        // path must be valid
        KRange range = path.getRange();
        for(;range.advance(1);)
        {
            fullName.append(range.current());
            fullName.append(Desktop.fileSeparatorChar);
        }
        File file = new File(fullName.toString());

        return file;
    }


    /**
     * Shell folder objects are replaced by plain Files, so the path is built from ordinary path
     * names.
     */
    private final static TypedTreePath fileToPath(File file)
    {
        if(file instanceof ShellFolder)
            file = new File(file.getAbsolutePath());
        return buildPath(null, file);
    }


    /**
     * Build path recursively. Append one component and stack out.
     * File system roots are kept as a whole path component.
     */
    private final static TypedTreePath buildPath(TypedTreePath prefix, File file)
    {
        // Recurses to the parent first, so components come out root first. For example,
        // /home/u/a.mp3 gives "/", then "home", "u" and "a.mp3", with the root kept as its whole
        // path string.
        File parent = file.getParentFile();
        if(null != parent && false == FilePath.isFileSystemRoot(file))
            prefix = buildPath(prefix, file.getParentFile());
        if(parent != null && true != FilePath.isFileSystemRoot(file))
            return new TypedTreePath(prefix, file.getName());
        else
            return new TypedTreePath(prefix, file.getPath());
    }


    public boolean hasPath(TypedTreePath path)
    {
        return null != super.find(path,true);
    }


    @Override
    public String toString()
    {
        return "Root path: " + rootPath + "\n" + super.toString();
    }
}
