package qnext.external.services.jukebox.core.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import qnext.external.services.jukebox.core.cover.CoverArt;
import qnext.external.services.jukebox.core.cover.MediaImportTask;
import qnext.external.services.jukebox.core.cover.MediaListener;
import qnext.external.services.lib.concurrent.NamedThreadFactory;

import qnext.external.services.lib.resource.audio.AudioResource;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.services.api.BaseAPI;

/**
 * The media of the Jukebox: for each album (artist and album name) the folder its loaded tracks are
 * in, and the covers of tracks, imported in the background and told to the listeners.
 */
public final class MediaManager
{
    private static final TagKeys KEYS = TagKeys.getInstance();

    private static final Map albumFolders = new HashMap();

    private static final MediaManager INSTANCE = new MediaManager();

    private final List listeners = new ArrayList();

    private final Map covers = new HashMap();

    private final ExecutorService imports = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("JB Media", "Import", Thread.NORM_PRIORITY - 1));

    private BaseAPI api;

    private MediaManager()
    {
    }

    /**
     * Joins the host api of the side that uses the covers (server, client or configuration).
     */
    public void attach(BaseAPI api)
    {
        this.api = api;
    }

    public static MediaManager getInstance()
    {
        return INSTANCE;
    }

    public void addListener(MediaListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(MediaListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * The cover imported for a track key, or null.
     */
    public CoverArt getCoverArt(String trackKey)
    {
        synchronized (covers)
        {
            return (CoverArt) covers.get(trackKey);
        }
    }

    /**
     * Imports a cover in the background; the listeners are told when it is there.
     */
    public void submit(final MediaImportTask task)
    {
        imports.execute(new Runnable()
        {
            public void run()
            {
                CoverArt art = new CoverArt(task.getTrackKey(), task.getFile());
                synchronized (covers)
                {
                    covers.put(task.getTrackKey(), art);
                }
                List copy;
                synchronized (listeners)
                {
                    copy = new ArrayList(listeners);
                }
                for (Iterator it = copy.iterator(); it.hasNext();)
                {
                    ((MediaListener) it.next()).onCoverChanged(art);
                }
            }
        });
    }

    public static String buildTrackKey(String title, String artist, String album)
    {
        return artist + "\n" + album + "\n" + title;
    }

    /**
     * True for the name of an image file this machine reads.
     */
    public static boolean isSupportedFile(String name)
    {
        int dot = name.lastIndexOf('.');
        return 0 <= dot && Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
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
