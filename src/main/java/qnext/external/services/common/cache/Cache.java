package qnext.external.services.common.cache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * A cache on files: one file in its folder for each key, holding the item's binary form.
 */
public class Cache implements CacheStore
{
    private final File folder;

    private volatile boolean open = true;

    public Cache(File folder)
    {
        this.folder = folder;
    }

    public File getFolder()
    {
        return folder;
    }

    /** Stores nothing and loads nothing any more. */
    void close()
    {
        open = false;
    }

    private File fileOf(Cacheable item)
    {
        return new File(folder, item.getCacheKey() + ".node");
    }

    public void store(Cacheable item)
    {
        byte[] data = open ? item.serialize() : null;
        if (null == data)
        {
            return;
        }
        File file = fileOf(item);
        try
        {
            File written = File.createTempFile("node", ".tmp", folder);
            Files.write(written.toPath(), data);
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex)
        {
            DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
        }
    }

    /**
     * Loads the item from its file; false if there is none or the item refuses it.
     */
    public boolean load(Cacheable item)
    {
        File file = fileOf(item);
        try
        {
            return open && file.isFile() && item.deserialize(Files.readAllBytes(file.toPath()));
        }
        catch (IOException ex)
        {
            DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
            return false;
        }
    }

    public String dump(Cacheable item)
    {
        File file = fileOf(item);
        return file + " (" + file.length() + " bytes)";
    }
}
