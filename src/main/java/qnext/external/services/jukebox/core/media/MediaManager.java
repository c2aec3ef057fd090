package qnext.external.services.jukebox.core.media;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.lib.resource.audio.AudioResource;
import qnext.external.services.lib.tagio.TagKeys;

/**
 * The media of the Jukebox: for each album (artist and album name) the folder its loaded tracks are in.
 */
public final class MediaManager
{
    private static final TagKeys KEYS = TagKeys.getInstance();

    private static final Map albumFolders = new HashMap();

    private MediaManager()
    {
    }

    private static String albumKey(Object author, Object album)
    {
        return author + "\n" + album;
    }

    /**
     * Records the folder of a track just loaded into a library.
     */
    public static void markLoaded(AudioResource resource)
    {
        attachFile(resource, new File((String)resource.getProperty(KEYS.nameKey)));
    }

    public static void attachFile(AudioResource resource, File file)
    {
        synchronized (albumFolders)
        {
            albumFolders.put(albumKey(resource.getProperty(KEYS.AUTHOR_KEY), resource.getProperty(KEYS.ALBUM_KEY)),
                    file.getParentFile());
        }
    }

    /**
     * The folder of a loaded track of the album, or null.
     */
    public static File getAlbumFolder(String author, String album)
    {
        synchronized (albumFolders)
        {
            return (File)albumFolders.get(albumKey(author, album));
        }
    }
}
