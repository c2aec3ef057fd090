package qnext.external.services.jukebox.core.medialibrary.key;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.media.MediaSong;

/**
 * Id of a song or category of the media library.
 */
public class SongKey extends Duid implements MediaSong
{
    public SongKey(long uid)
    {
        super(uid);
    }
}
