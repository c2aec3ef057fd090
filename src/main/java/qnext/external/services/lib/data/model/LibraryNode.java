package qnext.external.services.lib.data.model;

import qnext.external.services.lib.media.MediaSong;

/**
 * A record of the media library: its id and its attributes by key.
 */
public interface LibraryNode
{
    MediaSong getId();

    Object getProperty(Object key);
}
