package qnext.external.services.jukebox.core.medialibrary;

import java.util.concurrent.atomic.AtomicLong;

import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.lib.data.model.ContentSource;
import qnext.external.services.lib.media.MediaSong;

/**
 * Gives new song and category ids, above the fixed ids of the root and main categories and above
 * every id a library opened in this run already holds.
 */
public class SongSource implements ContentSource
{
    private static final AtomicLong lastId = new AtomicLong(9);

    public MediaSong nextId()
    {
        return new SongKey(lastId.incrementAndGet());
    }

    /**
     * Makes the ids given from now on greater than the given one.
     */
    public static void seed(long usedId)
    {
        lastId.accumulateAndGet(usedId, Math::max);
    }
}
