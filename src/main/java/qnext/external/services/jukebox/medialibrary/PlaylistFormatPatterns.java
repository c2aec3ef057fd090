package qnext.external.services.jukebox.medialibrary;

/**
 * File names of the playlist formats.
 */
final class PlaylistFormatPatterns
{
    private PlaylistFormatPatterns()
    {
    }

    static String getValidExtensionPattern()
    {
        return "*.m3u|*.pls|*.asx";
    }
}
