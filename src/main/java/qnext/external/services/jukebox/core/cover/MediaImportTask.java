/*
 * Pairs a track key with an image file to import as that track's cover, and decodes image bytes or
 * files with ImageIO. Null input, data that no registered reader recognises and failed reads all
 * come back as null rather than an exception.
 */
package qnext.external.services.jukebox.core.cover;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Imports an image file as the cover of a track key.
 */
public class MediaImportTask
{
    private final String trackKey;

    private final File file;

    public MediaImportTask(String trackKey, File file)
    {
        this.trackKey = trackKey;
        this.file = file;
    }

    public String getTrackKey()
    {
        return trackKey;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * The image of encoded bytes, null when they are no image.
     */
    public static Image toImage(byte[] data)
    {
        try
        {
            // Null data short-circuits. ImageIO.read itself returns null when no reader recognises
            // the bytes, so both no-image cases end in null.
            return null == data ? null : ImageIO.read(new ByteArrayInputStream(data));
        }
        catch (IOException ex)
        {
            // The failure is logged only at TRACE and mapped to null, so callers cannot tell
            // broken data from non-image data.
            DebugLog.logExceptionWithLevel(ex, DebugLog.Level.TRACE);
            return null;
        }
    }

    public static Image toImage(File file)
    {
        try
        {
            return null == file ? null : ImageIO.read(file);
        }
        catch (IOException ex)
        {
            // A file that cannot be read ends up here and, like bad bytes, yields null.
            DebugLog.logExceptionWithLevel(ex, DebugLog.Level.TRACE);
            return null;
        }
    }
}
