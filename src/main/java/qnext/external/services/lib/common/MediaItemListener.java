package qnext.external.services.lib.common;

import qnext.external.services.lib.media.MediaSong;

/**
 * Told when an item of the media library (a category) has changed.
 */
public interface MediaItemListener
{
    void itemChanged(MediaSong item);
}
