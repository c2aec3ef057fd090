package qnext.external.services.jukebox.core.media;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import qnext.external.services.jukebox.core.cover.CoverArt;
import qnext.external.services.jukebox.core.cover.MediaImportTask;
import qnext.external.services.jukebox.core.cover.MediaListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.concurrent.NamedThreadFactory;

import qnext.external.services.lib.resource.audio.AudioResource;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.services.api.BaseAPI;
import qnext.services.api.CommonAPI;

/**
 * The media of the Jukebox: for each album (artist and album name) the files of its loaded tracks,
 * and the covers of albums and tracks, imported in the background, kept in the covers folder of the
 * account and told to the listeners.
 */
public final class MediaManager
{
    private static final TagKeys KEYS = TagKeys.getInstance();

    private static final Map albumFiles = new HashMap();

    private static final MediaManager INSTANCE = new MediaManager();

    private final List listeners = new ArrayList();

    private final Map covers = new HashMap();

    private final ExecutorService imports = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("JB Media", "Import", Thread.NORM_PRIORITY - 1));

    /** where the covers are kept; null when the api has no account folder */
    private File coverFolder;

    private MediaManager()
    {
    }

    /**
     * Joins the host api of the side that uses the covers (server, client or configuration): the
     * covers are then those kept in its account folder.
     */
    public void attach(BaseAPI api)
    {
        synchronized (covers)
        {
            coverFolder = api instanceof CommonAPI ? new File(((CommonAPI) api).getAccountPath(), "jukebox/covers") : null;
            covers.clear();
        }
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
     * The cover of an album key or of a track key (without one of its own, its album's), or null.
     */
    public CoverArt getCoverArt(String key)
    {
        CoverArt art;
        synchronized (covers)
        {
            if (null != key && null != coverFolder && false == covers.containsKey(key))
            {
                Image image = MediaImportTask.toImage(coverFile(key));
                covers.put(key, null == image ? null : new CoverArt(key, image));
            }
            art = (CoverArt) covers.get(key);
        }
        int album = null == key ? -1 : key.lastIndexOf('\n');
        return null == art && 0 <= album && key.indexOf('\n') < album ? getCoverArt(key.substring(0, album)) : art;
    }

    /**
     * Imports a cover file in the background; the listeners are told when it is there.
     */
    public void submit(final MediaImportTask task)
    {
        imports.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    putCover(task.getTrackKey(), Files.readAllBytes(task.getFile().toPath()));
                }
                catch (IOException ex)
                {
                    DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
                }
            }
        });
    }

    /**
     * Makes the image data the cover of the key, kept in the account folder, and tells the listeners;
     * data that is no image is dropped.
     */
    public void putCover(String key, byte[] data)
    {
        Image image = MediaImportTask.toImage(data);
        if (null == image || null == key)
        {
            return;
        }
        CoverArt art = new CoverArt(key, image);
        synchronized (covers)
        {
            covers.put(key, art);
            try
            {
                if (null != coverFolder)
                {
                    coverFolder.mkdirs();
                    Files.write(coverFile(key).toPath(), data);
                }
            }
            catch (IOException ex)
            {
                DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
            }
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

    /** The file of a key's cover, named by the key's name-based UUID. */
    private File coverFile(String key)
    {
        return new File(coverFolder, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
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
     * Records the file of a track just loaded into a library.
     */
    public static void markLoaded(AudioResource resource)
    {
        attachFile(resource, new File((String)resource.getProperty(KEYS.nameKey)));
    }

    public static void attachFile(AudioResource resource, File file)
    {
        synchronized (albumFiles)
        {
            String key = albumKey(resource.getProperty(KEYS.AUTHOR_KEY), resource.getProperty(KEYS.ALBUM_KEY));
            Set files = (Set) albumFiles.get(key);
            if (null == files)
            {
                albumFiles.put(key, files = new LinkedHashSet());
            }
            files.add(file.getAbsoluteFile());
        }
    }

    /**
     * The files of the loaded tracks of an album key (artist and album name), in load order.
     */
    public static List getAlbumFiles(String albumKey)
    {
        synchronized (albumFiles)
        {
            Set files = (Set) albumFiles.get(albumKey);
            return null == files ? new ArrayList() : new ArrayList(files);
        }
    }
}
