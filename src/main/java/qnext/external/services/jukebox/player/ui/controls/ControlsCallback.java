package qnext.external.services.jukebox.player.ui.controls;

import com.qnext.media.audio.visualizer.Analyzer.DisplayMode;

import qnext.external.services.jukebox.player.ui.PlayerController;

/**
 * What the controls tell their controller: they were laid out again, a display mode was chosen.
 */
public class ControlsCallback
{
    private final PlayerController controller;

    public ControlsCallback(PlayerController controller)
    {
        this.controller = controller;
    }

    public void refresh()
    {
        controller.onRefreshRequest(null);
    }

    public void setDisplayMode(DisplayMode mode)
    {
        controller.setDisplayMode(mode);
    }
}
