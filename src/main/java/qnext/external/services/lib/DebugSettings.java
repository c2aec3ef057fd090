package qnext.external.services.lib;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Debug settings of the library code, from the debug property file.
 */
public final class DebugSettings
{
    /**
     * The debug stream of library traces; null: no traces.
     */
    public static final String LOG_TAG = DebugLog.getProperty("LibLogTag", null);

    private DebugSettings()
    {
    }
}
