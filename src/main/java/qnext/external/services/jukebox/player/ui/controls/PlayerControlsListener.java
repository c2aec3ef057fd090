package qnext.external.services.jukebox.player.ui.controls;

import com.qnext.media.audio.visualizer.Analyzer.DisplayMode;

/**
 * Holds the listener of the controls (their controller's callback) and hands their events on to it.
 */
public class PlayerControlsListener
{
    private Object listener;

    public void setListener(Object listener)
    {
        this.listener = listener;
    }

    public void setCallback(ControlsCallback callback)
    {
        setListener(callback);
    }

    public void controlsResized()
    {
        if (listener instanceof ControlsCallback)
        {
            ((ControlsCallback) listener).refresh();
        }
    }

    public void displayModeChosen(DisplayMode mode)
    {
        if (listener instanceof ControlsCallback)
        {
            ((ControlsCallback) listener).setDisplayMode(mode);
        }
    }
}
