package qnext.external.services.lib.data.model;

import qnext.external.services.lib.media.MediaSong;

/**
 * Gives the ids of new library records.
 */
public interface ContentSource
{
    MediaSong nextId();
}
