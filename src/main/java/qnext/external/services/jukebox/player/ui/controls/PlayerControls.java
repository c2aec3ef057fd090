/*
 * Looks up the named components of one skin frame once, in buildUi, keeps each in a field, and
 * hands them to callers through getters. Callers read and drive the controls through these
 * references, and the three setters enable or disable buttons. A resize of the content pane is
 * forwarded to the context's listener holder's controlsResized whenever a holder is set at that
 * moment.
 */
package qnext.external.services.jukebox.player.ui.controls;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.SkinSliderUI;

import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinnedSliderUI;

/**
 * The player's transport bar: buttons, volume and progress sliders, labels, cover and analyzer area,
 * built from the frame JB_PLAYER of player.xml into the player's panel.
 */
public class PlayerControls extends SkinForm
{
    /**
     * This name is both what getFrameName reports and the prefix of every component path that find
     * builds, so the two stay in step.
     */
    private static final String FRAME = "JB_PLAYER";

    private InstancePanel analyzerArea;
    private InstanceSlider volumeSlider;
    private InstanceSlider progressSlider;
    private InstanceToolIcon muteButton;
    private InstanceToolIcon previousButton;
    private InstanceToolIcon playButton;
    private InstanceToolIcon stopButton;
    private InstanceToolIcon pauseButton;
    private InstanceToolIcon nextButton;
    private InstanceToolIcon shuffleButton;
    private InstanceToolIcon repeatButton;
    private InstanceImage coverImage;
    private InstanceLabel elapsedLabel;
    private InstanceLabel bitrateLabel;
    private InstanceLabel sampleRateLabel;
    private InstanceLabel totalTimeLabel;
    private InstanceLabel titleLabel;
    private InstanceLabel artistLabel;

    public String getFrameName()
    {
        return FRAME;
    }

    public String getSkinFolder()
    {
        return "qnext/external/services/jukebox/player/ui/controls";
    }

    public String getSkinFileName()
    {
        return "player.xml";
    }

    public SkinKeys getResourceKeys()
    {
        return null;
    }

    /**
     * Builds the qualified path, e.g. "Volume" becomes "JB_PLAYER.Volume". Callers cast the
     * result, so a component of another type under that name throws ClassCastException in buildUi.
     */
    private Object find(String name)
    {
        return findComponent2(FRAME + "." + name);
    }

    /**
     * Every field stays null until this runs. A lookup that returns null leaves its field and
     * getter null, and only slider checks for that.
     */
    protected void buildUi()
    {
        analyzerArea = (InstancePanel) find("Analyzer");
        volumeSlider = slider("Volume");
        progressSlider = slider("Progress");
        muteButton = (InstanceToolIcon) find("Mute");
        previousButton = (InstanceToolIcon) find("Previous");
        playButton = (InstanceToolIcon) find("Play");
        stopButton = (InstanceToolIcon) find("Stop");
        pauseButton = (InstanceToolIcon) find("Pause");
        nextButton = (InstanceToolIcon) find("Next");
        shuffleButton = (InstanceToolIcon) find("Shuffle");
        repeatButton = (InstanceToolIcon) find("Repeat");
        coverImage = (InstanceImage) find("Cover");
        elapsedLabel = (InstanceLabel) find("Elapsed");
        bitrateLabel = (InstanceLabel) find("Bitrate");
        sampleRateLabel = (InstanceLabel) find("SampleRate");
        totalTimeLabel = (InstanceLabel) find("Total");
        titleLabel = (InstanceLabel) find("Title");
        artistLabel = (InstanceLabel) find("Artist");
        getContentPane().addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // The holder can be absent, so a resize that happens before one is set is simply
                // dropped and never replayed later.
                if (null != getContext().getListenerHolder())
                {
                    getContext().getListenerHolder().controlsResized();
                }
            }
        });
    }

    /**
     * A slider of the frame, with the skinned UI that seeks only by dragging.
     */
    private InstanceSlider slider(String name)
    {
        InstanceSlider slider = (InstanceSlider) find(name);
        // A slider that is not found comes back as null with no UI change, so getVolumeSlider or
        // getProgressSlider can return null.
        if (null != slider)
        {
            // Without opacity Swing does not fill the slider's background, so whatever the skin
            // paints behind it shows through.
            slider.setOpaque(false);
            slider.setUI(new SkinnedSliderUI(slider, new SkinSliderUI(slider)));
        }
        return slider;
    }

    public JComponent getAnalyzerArea()
    {
        return analyzerArea;
    }

    public InstanceSlider getVolumeSlider()
    {
        return volumeSlider;
    }

    public InstanceSlider getProgressSlider()
    {
        return progressSlider;
    }

    public InstanceToolIcon getMuteButton()
    {
        return muteButton;
    }

    public InstanceToolIcon getPreviousButton()
    {
        return previousButton;
    }

    public InstanceToolIcon getPlayButton()
    {
        return playButton;
    }

    public InstanceToolIcon getStopButton()
    {
        return stopButton;
    }

    public InstanceToolIcon getPauseButton()
    {
        return pauseButton;
    }

    public InstanceToolIcon getNextButton()
    {
        return nextButton;
    }

    public InstanceToolIcon getShuffleButton()
    {
        return shuffleButton;
    }

    public InstanceToolIcon getRepeatButton()
    {
        return repeatButton;
    }

    public InstanceImage getCoverImage()
    {
        return coverImage;
    }

    public InstanceLabel getElapsedLabel()
    {
        return elapsedLabel;
    }

    public InstanceLabel getBitrateLabel()
    {
        return bitrateLabel;
    }

    public InstanceLabel getSampleRateLabel()
    {
        return sampleRateLabel;
    }

    public InstanceLabel getTotalTimeLabel()
    {
        return totalTimeLabel;
    }

    public InstanceLabel getTitleLabel()
    {
        return titleLabel;
    }

    public InstanceLabel getArtistLabel()
    {
        return artistLabel;
    }

    /**
     * The three setters dereference their button without a check. They need buildUi to have run
     * and found it, else they throw NullPointerException.
     */
    public void setPreviousEnabled(boolean enabled)
    {
        previousButton.setEnabled(enabled);
    }

    public void setNextEnabled(boolean enabled)
    {
        nextButton.setEnabled(enabled);
    }

    public void setPlayEnabled(boolean enabled)
    {
        playButton.setEnabled(enabled);
    }

    /**
     * The status of the player ("Loaded", "Unloaded"), shown as the tool tip of the bar.
     */
    public void setText(String text)
    {
        // The text goes on the content pane, not on a control, and passing null removes the tool
        // tip.
        getContentPane().setToolTipText(text);
    }
}
