package qnext.external.services.jukebox.player.ui.controls;

/**
 * The ids of the analyzer menu's items.
 */
public final class AnalyzerMenuConstants
{
    private static final AnalyzerMenuConstants INSTANCE = new AnalyzerMenuConstants();

    /**
     * The heading item of the display modes.
     */
    public final String menuItemId = "JB.Analyzer.Menu.DisplayMode";

    private AnalyzerMenuConstants()
    {
    }

    public static AnalyzerMenuConstants getInstance()
    {
        return INSTANCE;
    }
}
