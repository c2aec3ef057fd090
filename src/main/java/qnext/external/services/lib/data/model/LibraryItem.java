package qnext.external.services.lib.data.model;

import qnext.external.services.lib.media.MediaSong;

/**
 * A category or item of the media library: its id and its name.
 */
public interface LibraryItem
{
    MediaSong getId();

    String getName();
}
