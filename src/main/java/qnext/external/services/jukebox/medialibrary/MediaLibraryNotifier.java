package qnext.external.services.jukebox.medialibrary;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Gives notice of media libraries opened and closed while a skin (a window of the host) is attached.
 */
final class MediaLibraryNotifier
{
    private static SkinAPI skin;

    private MediaLibraryNotifier()
    {
    }

    static synchronized void setSkin(SkinAPI api)
    {
        skin = api;
    }

    static void libraryAdded(MediaLibrary library)
    {
        notice("Media library opened: " + library.getId());
    }

    static void libraryRemoved(MediaLibrary library)
    {
        notice("Media library closed: " + library.getId());
    }

    private static synchronized void notice(String text)
    {
        if (null != skin)
        {
            DebugLog.debugMessage(text);
        }
    }
}
