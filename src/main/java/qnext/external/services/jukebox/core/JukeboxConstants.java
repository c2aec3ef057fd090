package qnext.external.services.jukebox.core;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Feature flags and constants of the Jukebox. The debugging ones are read from the debug property
 * file (kdbg).
 */
public final class JukeboxConstants
{
    public static final boolean DEBUG = DebugLog.getBooleanProperty("JukeboxDebug", false);

    public static final boolean SKIN_NOTIFICATIONS = true;

    /**
     * Debug stream of the library scheduler; null: no output.
     */
    public static final String mediaLibraryLogTag = DebugLog.getProperty("MediaLibraryLogTag", null);

    /**
     * Writes the SQL of each library to its ml&lt;id&gt;.logger file.
     */
    public static final boolean TRACE_LOGGING = DebugLog.getBooleanProperty("TraceLogging", false);

    private JukeboxConstants()
    {
    }
}
