package qnext.external.services.jukebox.core.cover;

import java.awt.Image;
import java.io.File;

/**
 * The cover of a track's album: its image data (bytes, a file or an image).
 */
public class CoverArt
{
    private final String key;

    private final Object data;

    public CoverArt(String key, Object data)
    {
        this.key = key;
        this.data = data;
    }

    public String getKey()
    {
        return key;
    }

    public Object getData()
    {
        return data;
    }

    /**
     * The cover as an image; null when its data is no image.
     */
    public Image getImage()
    {
        if (data instanceof Image)
        {
            return (Image) data;
        }
        return data instanceof File ? MediaImportTask.toImage((File) data)
                : data instanceof byte[] ? MediaImportTask.toImage((byte[]) data) : null;
    }
}
