package qnext.external.services.jukebox.medialibrary;

import java.io.File;

import qnext.external.services.lib.media.MediaSong;

/**
 * Finds the song of a file in a library, loading the file when the library does not hold it yet.
 */
public interface LibraryQuery
{
    MediaSong findSong(File file);
}
