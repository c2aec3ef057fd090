package qnext.external.services.jukebox.core.cover;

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
}
