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

    public static final boolean LIBRARY_SKIN_ENABLED = true;

    public static final boolean HOTKEYS_ENABLED = true;

    /**
     * The RTSP server: its port (RTSP_ADDRESS), the port its streams start at (RTSP_PORT) and the
     * most connections it takes (RTSP_OPTIONS). The ports can be set in the debug property file.
     */
    public static final boolean RTSP_ENABLED = true;
    public static final int RTSP_ADDRESS = DebugLog.getIntProperty("RtspPort", 554);
    public static final int RTSP_PORT = DebugLog.getIntProperty("RtspStreamPort", 6970);
    public static final int RTSP_OPTIONS = 5;

    /**
     * The resource API of the server; its test runner is not part of the Jukebox.
     */
    public static final boolean RESOURCE_SESSION_ENABLED = true;
    public static final boolean RESOURCE_TESTER_ENABLED = false;

    /**
     * AAC streams: there is no AAC encoder.
     */
    public static final boolean AAC_ENABLED = false;

    private JukeboxConstants()
    {
    }
}
