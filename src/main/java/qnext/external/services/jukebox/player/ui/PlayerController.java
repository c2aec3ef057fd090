/*
 * Connects a skinned player window to a PlayerControl. It builds the skin controls and hangs Swing
 * listeners on the sliders, buttons, cover image and analyzer panel, turning user input into calls
 * such as play, seekTo, setVolume and playlist shuffle or repeat changes. In the other direction,
 * owners call setTrack, onPlayModeChanged, onPlaybackStarted and setProgressPercent, and these
 * funnel into refreshView. refreshView moves label and slider updates onto the event dispatch
 * thread and merges repeated requests through refreshQueued under refreshLock. The needsRefresh
 * and trackChanged flags carry pending work from those setters to the next refresh, which then
 * rebuilds the track labels or reloads the cover art. Registered PlaybackListeners are told of
 * shuffle, repeat and navigation changes, and dispose detaches what attachListeners added and
 * stops further refreshes.
 */
package qnext.external.services.jukebox.player.ui;

import com.qnext.media.audio.file.IAudioData;
import com.qnext.media.audio.file.mpeg1.ID3.TagContent;
import com.qnext.media.audio.visualizer.Analyzer;
import com.qnext.media.audio.visualizer.Analyzer.DisplayMode;
import com.qnext.media.audio.visualizer.AnalyzerPanel;
import com.qnext.media.audio.visualizer.FactoryAnalyzer;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.dnd.FileDropHandler;
import qnext.external.services.common.gui.dnd.FileDropListener;
import qnext.external.services.common.gui.skin.SkinnedSliderUI;
import qnext.external.services.common.gui.skin.SkinPanelContext;
import qnext.external.services.common.gui.skin.SkinForm.MissingSkinFrameException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.network.PlaybackSession;
import qnext.external.services.jukebox.client.network.TimeValue;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.core.cover.CoverArt;
import qnext.external.services.jukebox.core.cover.MediaImportTask;
import qnext.external.services.jukebox.core.cover.MediaListener;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.jukebox.core.cover.TagFileReader;
import qnext.external.services.jukebox.media.info.AudioInfo;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.external.services.jukebox.playback.PlayerControl;
import qnext.external.services.jukebox.playback.Playlist;
import qnext.external.services.jukebox.playback.Playlist.RepeatMode;
import qnext.external.services.jukebox.playback.Track;
import qnext.external.services.jukebox.player.ui.PlaybackListener.PlaybackEvent;
import qnext.external.services.jukebox.player.ui.menu.AlbumMenu;
import qnext.external.services.jukebox.player.ui.controls.AnalyzerMenuConstants;
import qnext.external.services.jukebox.player.ui.controls.AnalyzerPopupMenu;
import qnext.external.services.jukebox.player.ui.controls.ControlsCallback;
import qnext.external.services.jukebox.player.ui.controls.PlayerControls;
import qnext.external.services.jukebox.player.ui.controls.PlayerControlsListener;
import qnext.external.services.jukebox.playback.impl.VisualizerSink;
import qnext.external.services.lib.audio.PlayerException;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class PlayerController {
    /**
     * Values of the state field; only dispose changes it, and only from normal to disposed.
     */
    private static final int STATE_NORMAL = 0;

    private static final int STATE_DISPOSED = 1;

    /**
     * PlaybackListeners added through addListener. Both addListener and notifyListeners
     * synchronize on this list, so events can be sent from any thread while listeners are being
     * added.
     */
    private final Collection listeners = new LinkedList();

    private final SkinAPI skinApi;

    private final InstancePanel rootPanel;

    private PlayerControls controls;

    private SliderChangeHandler sliderChange;

    private SliderPressHandler sliderPress;

    private SliderReleaseHandler sliderRelease;

    private SliderMotionListener sliderMotion;

    private ControlButtonListener buttonListener;

    /**
     * True while mute is on. setMuted compares against it, so asking for the state already in
     * force does nothing.
     */
    private boolean muted;

    /**
     * Volume slider position as a fraction of its range, saved when mute turns on and put back
     * when mute turns off with restore set.
     */
    private double savedVolume;

    // Cached DisplayMode to set on creation of Analyzer.
    private Analyzer.DisplayMode displayMode;

    /**
     * True when the bitrate, sample rate and total time labels need to be refreshed.
     */
    private boolean needsRefresh;

    /**
     * True iff the track has changed and the new track needs to look for cover art.
     */
    private boolean trackChanged;

    /**
     * Runs refreshView() on the AWT event dispatch thread.
     */
    final Runnable refreshTask = new Runnable()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run()
        {
            // Exceptions are caught and printed so a failing refresh does not escape into the
            // event dispatch thread.
            try
            {
                refreshView();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    };

    private final PlayerControl playerState;

    /**
     * Duration of the current track, or null when the track has no audio info. The progress
     * slider, the seek tooltips and the total time label all scale by it.
     */
    private TimeValue totalTime;

    /**
     * Track last passed to setTrack; null until then. The cover lookup, the cover menu and dropped
     * files do nothing while it is null.
     */
    private Track currentTrack;

    /**
     * Shuffle flag used by the shuffle button only when the player has no playlist to ask.
     */
    private boolean shuffled;

    /**
     * Repeat mode used by the repeat button only when the player has no playlist to ask.
     */
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

    private Analyzer spectrumAnalyzer;

    private AnalyzerPanel analyzerPanel;

    private AnalyzerPopupMenu analyzerMenu;

    private MouseListener analyzerMouse;

    private MouseListener coverMouse;

    private AlbumMenu coverMenu;

    /**
     * True while refreshTask is queued but has not yet run. refreshView sets it under refreshLock
     * and the queued run clears it, so many background calls produce one refresh.
     */
    private boolean refreshQueued;

    private final Object refreshLock = new Object();

    private TagChangeHandler tagListener;

    private BaseAPI playerApi;

    /**
     * Checked by refreshView, which returns without touching the controls once this is
     * STATE_DISPOSED.
     */
    private int state = STATE_NORMAL;

    private boolean showingProgress;

    /**
     * The value -1 means no progress is being shown. updateTooltips puts it back to -1 after
     * showing 100, so a later report of 100 counts as a change again.
     */
    private int progressPercent = -1;

    public PlayerController( PlayerControl playerControl, SkinAPI skinApi, InstancePanel rootPanel )
    {
        playerState = playerControl;
        this.skinApi = skinApi;
        this.rootPanel = rootPanel;
        // initControls reads playerState, skinApi and rootPanel, so it runs only after all three
        // are assigned.
        initControls();
    }

    public void addListener( PlaybackListener listener )
    {
        synchronized( listeners )
        {
            listeners.add( listener );
        }
    }

    /**
     * Every listener receives the event, even after an earlier one has consumed it. The result is
     * true if at least one listener returned true, which lets updateNavigationButtons skip its own
     * update.
     */
    public boolean notifyListeners( PlaybackEvent event, Object arg )
    {
        boolean consumed = false;
        synchronized( listeners )
        {
            for( Iterator it = listeners.iterator(); it.hasNext(); )
            {
                PlaybackListener listener = (PlaybackListener) it.next();
                if( listener.handleEvent( event, arg ) )
                {
                    consumed = true;
                }
            }
        }
        return consumed;
    }

    public void setPlayerApi( BaseAPI api )
    {
        playerApi = api;
    }

    public PlayerControls getControls()
    {
        return controls;
    }

    public PlayerControl getPlayerState()
    {
        return playerState;
    }

    private void initControls()
    {
        controls = new PlayerControls();

        controls.setMode( 2 );

        SkinPanelContext skinContext = controls.getContext();

        skinContext.setSkinApi( skinApi );
        skinContext.setContentPane( rootPanel );

        PlayerControlsListener controlsListener = new PlayerControlsListener();
        skinContext.setControlsListener( controlsListener );

        controlsListener.setCallback( new ControlsCallback( this ) );

        // A missing skin frame is only logged and construction carries on; later code tests each
        // control getter for null before using it.
        try
        {
            controls.attachToFrame();
        }
        catch( MissingSkinFrameException e )
        {
            DebugLog.logException( e );
        }

        // The analyzer panel exists only when the skin offers an analyzer area. createAnalyzer,
        // disposeAnalyzer and the analyzer mouse handler all depend on it.
        if( null != controls.getAnalyzerArea() )
        {
            analyzerPanel = new AnalyzerPanel( controls.getAnalyzerArea(), skinApi );
        }

        coverMenu = new AlbumMenu( skinApi, controls );
        analyzerMenu = new AnalyzerPopupMenu( skinApi, controls );

        attachListeners();

        // Passing null makes setVolume take the volume from the slider's current position, so the
        // player starts at whatever the skin's slider shows. setShuffle and setRepeatMode then put
        // the playlist and both button icons into the off state.
        setVolume( null );
        setShuffle( false );
        setRepeatMode( RepeatMode.REPEAT_OFF );
    }

    /**
     * The volume and progress sliders and the buttons must receive updates.
     */
    private void attachListeners()
    {
        InstanceSlider volumeSlider = controls.getVolumeSlider();
        if( null != volumeSlider )
        {
            sliderChange = new SliderChangeHandler();
            volumeSlider.addChangeListener( sliderChange );

            sliderPress = new SliderPressHandler();
            volumeSlider.addMouseListener( sliderPress );
        }

        InstanceSlider progressSlider = controls.getProgressSlider();
        if( null != progressSlider )
        {
            // The knob position maps linearly to a fraction of the track. With a minimum of 0 on a
            // 300-second track, each of the 300 steps is one second.
            progressSlider.setMaximum( 300 );
            // The knob starts at the beginning until the first refresh moves it.
            progressSlider.setValue( progressSlider.getMinimum() );
            sliderRelease = new SliderReleaseHandler();
            progressSlider.addMouseListener( sliderRelease );

            sliderMotion = new SliderMotionListener();
            progressSlider.addMouseMotionListener( sliderMotion );
        }

        // One listener serves all eight buttons and tells them apart by the event source. Buttons
        // the skin lacks come back null and are skipped.
        buttonListener = new ControlButtonListener();
        InstanceToolIcon buttons[] = new InstanceToolIcon[] { controls.getMuteButton(), controls.getPreviousButton(),
                                                             controls.getPlayButton(), controls.getStopButton(),
                                                             controls.getPauseButton(), controls.getNextButton(),
                                                             controls.getShuffleButton(), controls.getRepeatButton() };
        for( int i = 0; i < buttons.length; i += 1 )
        {
            if( null != buttons[i] )
            {
                buttons[i].addActionListener( buttonListener );
            }
        }

        // Accept cover art files dropped onto the cover image.
        FileDropHandler dropHandler = new FileDropHandler( new CoverDropHandler() );
        InstanceImage imageControl = controls.getCoverImage();
        if( null != imageControl )
        {
            imageControl.setTransferHandler( dropHandler );
        }

        // Right-click context menus for the cover and the analyzer.
        if( null != controls.getCoverImage() )
        {
            coverMouse = new CoverMouseHandler();
            controls.getCoverImage().addMouseListener( coverMouse );
        }
        if( null != analyzerPanel )
        {
            analyzerMouse = new AnalyzerMouseHandler();
            analyzerPanel.addMouseListener( analyzerMouse );
        }

        // Listen for cover art changes.
        MediaManager.getInstance().addListener( getTagListener() );
    }

    private void detachListeners()
    {
        // Removes the same handler objects that attachListeners added, which is why those handlers
        // are kept in fields.
        InstanceSlider volumeSlider = controls.getVolumeSlider();
        if( null != volumeSlider )
        {
            volumeSlider.removeChangeListener( sliderChange );
            volumeSlider.removeMouseListener( sliderPress );
        }

        InstanceSlider progressSlider = controls.getProgressSlider();
        if( null != progressSlider )
        {
            progressSlider.removeMouseListener( sliderRelease );
            progressSlider.removeMouseMotionListener( sliderMotion );
        }

        InstanceToolIcon buttons[] = new InstanceToolIcon[] { controls.getMuteButton(), controls.getPreviousButton(),
                                                             controls.getPlayButton(), controls.getStopButton(),
                                                             controls.getPauseButton(), controls.getNextButton(),
                                                             controls.getShuffleButton(), controls.getRepeatButton() };
        for( int i = 0; i < buttons.length; i += 1 )
        {
            if( null != buttons[i] )
            {
                buttons[i].removeActionListener( buttonListener );
            }
        }

        // Right-click context menu
        if( null != controls.getCoverImage() )
        {
            controls.getCoverImage().removeMouseListener( coverMouse );
        }
        if( null != controls.getAnalyzerArea() )
        {
            controls.getAnalyzerArea().removeMouseListener( analyzerMouse );
        }
        if( null != analyzerPanel )
        {
            analyzerPanel.removeMouseListener( analyzerMouse );
        }

        // getTagListener returns the one cached TagChangeHandler, so this removes the instance
        // registered in attachListeners.
        MediaManager.getInstance().removeListener( getTagListener() );
    }

    /**
     * Called when a session starts playing. It gives the session an analyzer and re-evaluates the
     * previous and next buttons for the new position in the playlist.
     */
    public void onPlaybackStarted( PlaybackSession session )
    {
        createAnalyzer( session );
        updateNavigationButtons();
    }

    public void releaseAnalyzer( PlaybackSession session )
    {
        disposeAnalyzer( session );
    }

    public void createAnalyzer( PlaybackSession session )
    {
        if( null != spectrumAnalyzer )
        {
            return;
        }
        if( null == analyzerPanel )
        {
            return;
        }

        // At most one analyzer exists at a time; the session receives it wrapped in a
        // VisualizerSink.
        spectrumAnalyzer = FactoryAnalyzer.createSpectrumAnalyzer( skinApi, analyzerPanel );
        session.setVisualizer( new VisualizerSink( spectrumAnalyzer ) );
        // On the first creation, displayMode is null. It is loaded from playerApi's stored
        // settings when an API is set, and otherwise falls back to the default. Later analyzers
        // get the cached mode re-applied, so a mode picked by the user survives from one session
        // to the next.
        if( null == displayMode )
        {
            if( null != playerApi )
            {
                spectrumAnalyzer.loadDisplayMode( playerApi );
                displayMode = spectrumAnalyzer.getDisplayMode();
            }
            else
            {
                displayMode = Analyzer.DEFAULT_DISPLAY_MODE;
            }
        }
        else
        {
            setDisplayMode( displayMode );
        }
    }

    public void disposeAnalyzer( PlaybackSession session )
    {
        if( null == spectrumAnalyzer )
        {
            return;
        }

        // Detaches the sink from the session first, then destroys the analyzer and clears the
        // field so that createAnalyzer can build a new one.
        session.setVisualizer( null );
        spectrumAnalyzer.destroy();
        spectrumAnalyzer = null;

        // Repaint the panel once the analyzer is gone.
        analyzerPanel.repaint();
    }

    public void setAnalyzerVisible( final boolean visible )
    {
        // When called off the event thread, the method re-posts itself with invokeLater and
        // returns at once, so the panel is only touched on the event thread and the change happens
        // later.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            try
            {
                SwingUtilities.invokeLater( new Runnable()
                {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void run()
                    {
                        try
                        {
                            setAnalyzerVisible( visible );
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                } );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            return;
        }

        if( null == analyzerPanel )
        {
            return;
        }

        analyzerPanel.setVisible( visible );

        if( visible && null != spectrumAnalyzer )
        {
            // Reinitialize the analyzer once the panel is shown again.
            spectrumAnalyzer.reinit();
        }
    }

    /**
     * Moves the engine to the player's position.
     */
    public void seekEngine( PlaybackSession engine )
    {
        if( null == engine )
        {
            return;
        }
        try
        {
            // The cast drops any fraction of a second before seeking. A failed seek is only
            // logged.
            engine.seek( (long) playerState.getPosition().getSeconds() );
        }
        catch( PlayerException e )
        {
            DebugLog.logException( e );
        }
    }

    public void onRefreshRequest( PlaybackSession session )
    {
        // Updates position and tooltips without setting needsRefresh, so the bitrate, sample rate
        // and total time labels are rebuilt only if an earlier change left the flag set.
        refreshView();
    }

    public void onPlayModeChanged( PlaybackSession session, PlayMode mode )
    {
        // Playing shows the analyzer and stopped hides it. Any other mode, such as paused, leaves
        // its visibility as it was.
        if( PlayMode.PLAYING == mode )
        {
            setAnalyzerVisible( true );
        }
        else if( PlayMode.STOPPED == mode )
        {
            setAnalyzerVisible( false );
        }

        // The track labels depend on the play mode, since they are blank while stopped, so they
        // are rebuilt on this refresh.
        needsRefresh = true;
        refreshView();
    }

    public void setMuted( boolean flag, boolean restore )
    {
        if( flag == muted )
        {
            return;
        }

        InstanceSlider volumeSlider = controls.getVolumeSlider();
        if( null != volumeSlider )
        {
            // Example: a slider from 0 to 100 at 40 saves 0.4. Dropping the knob to the minimum
            // fires the slider's change listener, which calls setVolume and sends volume 0 to the
            // player.
            if( flag )
            {
                savedVolume = getSliderFraction( volumeSlider );
                volumeSlider.setValue( volumeSlider.getMinimum() );
            }
        }

        // muted changes only after the knob has moved. If it were already true, the
        // setMuted(false, false) inside the listener's setVolume would see mute on and switch it
        // straight back off.
        muted = flag;

        if( null != volumeSlider )
        {
            if( !flag )
            {
                if( restore )
                {
                    // Because muted is already false, the change event from restoring the knob
                    // goes through setVolume as an ordinary volume change. Without restore the
                    // knob stays at the minimum.
                    setSliderFraction( volumeSlider, savedVolume );
                }
            }
        }

        InstanceToolIcon muteButton = controls.getMuteButton();
        if( null != muteButton )
        {
            muteButton.setIcon( Skin.findImage( flag ? "Image.Jukebox.Button.Mute.On"
                                                     : "Image.Jukebox.Button.Mute.Off" ) );
        }
    }

    /**
     * Updates the playback facade and the volume slider.
     */
    public void setVolume( Double volume )
    {
        // Leave mute mode without restoring the saved volume.
        setMuted( false, false );

        // Because of the first step, moving the volume slider while muted ends mute at the new
        // position instead of restoring the saved one.
        InstanceSlider volumeSlider = controls.getVolumeSlider();
        if( null != volumeSlider )
        {
            // A null volume means "take it from the slider"; 0.5 is used only when there is no
            // slider either.
            if( null == volume )
            {
                volume = Double.valueOf( getSliderFraction( volumeSlider ) );
            }
        }

        if( null == volume )
        {
            volume = Double.valueOf( .5 );
        }

        // A volume passed in goes only to the player; the slider knob is left where it is.
        playerState.setVolume( volume.doubleValue() );

        if( null != volumeSlider )
        {
            // The "%0%" placeholder receives the volume as a rounded percentage, so 0.756 shows as
            // 76.
            volumeSlider.setToolTipText( LocaleStrings.getString( skinApi, LocaleStrings.VOLUME_TOOLTIP ).replaceFirst( "%0%",
                                                                                                                        String.valueOf( Math.round( volume.doubleValue() * 100 ) ) ) );
        }

        updateTooltips();
    }

    private double getSliderFraction( InstanceSlider slider )
    {
        int knob = slider.getValue();
        int maximum = slider.getMaximum();
        int minimum = slider.getMinimum();

        // Knob position as a fraction of the slider range, from 0 at the minimum to 1 at the
        // maximum. For example, value 30 on a slider from 0 to 120 gives 0.25.
        return ( (double) knob - minimum ) / ( maximum - minimum );
    }

    private void setSliderFraction( InstanceSlider slider, double fraction )
    {
        int maximum = slider.getMaximum();
        int minimum = slider.getMinimum();
        // Rounds to the nearest step: 0.333 on a slider from 0 to 100 gives 33.
        int knob = (int) Math.round( ( fraction * ( maximum - minimum ) ) + minimum );
        slider.setValue( knob );
    }

    public void setTrack( Track track )
    {
        currentTrack = track;
        // track must be non-null, since getInfo is called on it directly.
        AudioInfo info = track.getInfo();
        if( null == info )
        {
            totalTime = null;
        }
        else
        {
            long micros = info.getLong( IAudioData.AUDIO_FILE_DURATION_MICRO_SEC );
            // The duration is read in microseconds, and updateSliderPosition later divides
            // position micros by these micros.
            totalTime = new TimeValue( micros );
        }

        // Both flags stay set until refreshView runs on the event thread, so the labels and the
        // cover follow the new track even when this is called from another thread.
        needsRefresh = true;
        trackChanged = true;
        refreshView();
    }

    private void refreshView()
    {
        if( !SwingUtilities.isEventDispatchThread() )
        {
            /*
             * Redraw tasks coalesce until a refresh occurs.
             */
            synchronized( refreshLock )
            {
                if( refreshQueued )
                {
                    return;
                }

                // refreshTask calls back into this method on the event thread, where the flag is
                // cleared. Until then, further off-thread calls return without queuing more tasks.
                refreshQueued = true;

                try
                {
                    SwingUtilities.invokeLater( refreshTask );
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }

                return;
            }
        }

        // The event-thread half also holds refreshLock, so clearing refreshQueued and reading
        // state cannot interleave with a background caller queuing a new task.
        synchronized( refreshLock )
        {
            // Cleared before the work below, so a request made while this refresh runs queues
            // another refresh after it.
            refreshQueued = false;

            if( STATE_DISPOSED == state )
            {
                return;
            }
            if( null != playerState )
            {
                TimeValue currentTime = playerState.getPosition();
                InstanceSlider progressSlider = controls.getProgressSlider();
                if( null != progressSlider )
                {
                    /*
                     * Don't set the slider value while dragging.
                     */
                    if( !( (SkinnedSliderUI) progressSlider.getUI() ).isDragging() )
                    {
                        updateSliderPosition( currentTime );
                    }
                }

                if( null != controls.getElapsedLabel() )
                {
                    String textString = "";
                    // The elapsed label is blank while stopped. Otherwise the seconds are
                    // truncated before formatting, so 75.4 seconds is formatted as 75.
                    if( PlayMode.STOPPED != playerState.getState() )
                    {
                        textString = TimeValue.formatTime( (long) currentTime.getSeconds() );
                    }
                    controls.getElapsedLabel().setText( textString );
                }
            }

            // The title labels are updated on every refresh so that progress and drag text follow
            // the latest state.
            updateTooltips();

            if( needsRefresh )
            {
                needsRefresh = false;
                updateTrackInfo();
            }

            if( trackChanged )
            {
                trackChanged = false;
                // Cover loading runs only once per setTrack, because the flag is cleared first.
                loadCover();
            }
        }
    }

    /**
     * Moves the progress slider to the played fraction of the track; while the
     * total time is unknown, the slider goes back to its minimum.
     */
    private void updateSliderPosition( TimeValue currentTime )
    {
        InstanceSlider progressSlider = controls.getProgressSlider();
        if( null == progressSlider )
        {
            return;
        }

        // Example: 90 s into a 360 s track on a slider from 0 to 300 gives 0.25, which puts the
        // knob at 75. An unknown or zero total time leaves the fraction at 0.
        double fractionPlayed = 0;
        if( null != totalTime && 0 < totalTime.getMicros() )
        {
            fractionPlayed = ( (double) currentTime.getMicros() ) / totalTime.getMicros();
        }

        int minimum = progressSlider.getMinimum();
        int maximum = progressSlider.getMaximum();
        int oldKnob = progressSlider.getValue();
        int newKnob = minimum + (int) Math.round( fractionPlayed * ( maximum - minimum ) );
        if( newKnob != oldKnob )
        {
            progressSlider.setValue( newKnob );
        }

        // The slider is disabled while stopped and enabled in every other play mode.
        if( PlayMode.STOPPED == playerState.getState() )
        {
            progressSlider.setEnabled( false );
        }
        else
        {
            progressSlider.setEnabled( true );
        }
    }

    /**
     * Sets the image for the cover art.
     */
    private void setCoverBytes( byte[] data )
    {
        Image imageHandle = MediaImportTask.toImage( data );
        setCover( imageHandle );
    }

    public void setCover( Image imageHandle )
    {
        if( null == imageHandle )
        {
            // null stands for "no cover", and the skin's default cover is shown instead.
            imageHandle = Skin.findImage( "Image.Jukebox.Default.Cover" ).getImage();
        }

        if( null != controls.getCoverImage() )
        {
            controls.getCoverImage().setIcon( new ImageIcon( imageHandle ) );
        }
    }

    private void updateTrackInfo()
    {
        // Values are shown only when a track is set and the player is not stopped; otherwise all
        // three labels are blanked.
        PlayMode playMode = playerState.getState();
        boolean isPlaying = false;
        if( null != currentTrack && PlayMode.STOPPED != playMode )
        {
            isPlaying = true;
        }
        AudioInfo info = null;
        if( isPlaying )
        {
            info = currentTrack.getInfo();
        }

        SkinWindow contentPane = null;
        InstanceLabel labelTest = controls.getBitrateLabel();
        if( null != labelTest )
        {
            String newString = "";
            if( isPlaying )
            {
                if( null != info )
                {
                    long bitrate = info.getLong( IAudioData.AUDIO_FILE_BITRATE_NOMINAL );
                    // The nominal bitrate is shown in thousands with integer division, so 128000
                    // shows as 128.
                    newString = String.valueOf( bitrate / 1000 );
                }
            }

            if( !newString.equals( labelTest.getText() ) )
            {
                labelTest.setText( newString );

                // A label whose text changed may need a new size, so the skin content pane re-lays
                // out the label's parent. The pane is looked up once and reused for the other two
                // labels.
                SkinFrame frame = SkinWindow.getSkinFrame( labelTest );
                if( null != frame )
                {
                    contentPane = frame.getSkinContentPane();
                    contentPane.resizeComponents( labelTest.getParent(), false );
                }
            }
        }

        labelTest = controls.getSampleRateLabel();
        if( null != labelTest )
        {
            String newString = "";

            if( isPlaying )
            {
                if( null != info )
                {
                    long sampleRate = info.getLong( IAudioData.AUDIO_FILE_SAMPLE_RATE );
                    // Integer division drops the remainder, so 44100 shows as 44.
                    newString = String.valueOf( sampleRate / 1000 );
                }
            }

            if( !newString.equals( labelTest.getText() ) )
            {
                labelTest.setText( newString );
                if( null == contentPane )
                {
                    SkinFrame frame = SkinWindow.getSkinFrame( labelTest );
                    if( null != frame )
                    {
                        contentPane = frame.getSkinContentPane();
                    }
                }
                if( null != contentPane )
                {
                    contentPane.resizeComponents( labelTest.getParent(), false );
                }
            }
        }

        labelTest = controls.getTotalTimeLabel();
        if( null != labelTest )
        {
            String newString = "";

            if( isPlaying )
            {
                if( null != totalTime )
                {
                    // The total time is truncated to whole seconds before formatting, and the
                    // label stays blank when the duration is unknown.
                    newString = TimeValue.formatTime( (long) totalTime.getSeconds() );
                }
            }

            if( !newString.equals( labelTest.getText() ) )
            {
                labelTest.setText( newString );
                if( null == contentPane )
                {
                    SkinFrame frame = SkinWindow.getSkinFrame( labelTest );
                    if( null != frame )
                    {
                        contentPane = frame.getSkinContentPane();
                    }
                }
                if( null != contentPane )
                {
                    contentPane.resizeComponents( labelTest.getParent(), false );
                }
            }
        }
    }

    /**
     * Looks up the cover art of the current track and shows it, or the
     * default cover if none is found.
     */
    private void loadCover()
    {
        // When called off the event thread, the method re-posts itself with invokeLater and
        // returns, so the cover icon is only set on the event thread.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            try
            {
                SwingUtilities.invokeLater( new Runnable()
                {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void run()
                    {
                        try
                        {
                            loadCover();
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                } );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            return;
        }

        // The result may be a byte[], a File or an Image, and each is turned into an Image for
        // setCover. null selects the default cover.
        Object artValue = findCoverData();

        if( artValue instanceof byte[] )
        {
            setCoverBytes( (byte[]) artValue );
        }
        else if( artValue instanceof File )
        {
            setCover( MediaImportTask.toImage( (File) artValue ) );
        }
        else if( artValue instanceof Image )
        {
            setCover( (Image) artValue );
        }
        // If no image is found, show the default image.
        else if( null == artValue )
        {
            setCover( (Image) null );
        }
    }

    /**
     * Finds cover art for the current track: from the media manager, then,
     * for tracks read from a file, from the picture tag and from the file.
     * Returns null or a byte[], File or Image value.
     */
    private Object findCoverData()
    {
        if( null == currentTrack )
        {
            return null;
        }
        Object imageValue = null;
        String trackKey = getTrackKey();
        // A cover stored in the media manager under this track's key takes precedence over any
        // picture tag or cover file.
        CoverArt coverArt = MediaManager.getInstance().getCoverArt( trackKey );
        if( null != coverArt )
        {
            imageValue = coverArt.getData();
        }

        if( null == imageValue )
        {
            // The picture tag and the file lookup are tried only for tracks whose source is a
            // File.
            if( currentTrack.getSource() instanceof File )
            {
                if( null == imageValue )
                {
                    Map tags = currentTrack.getTags();
                    if( null != tags )
                    {
                        // The picture tag's binary content is returned as is, for loadCover to
                        // decode.
                        TagContent picTag = (TagContent) tags.get( TagKeys.getInstance().PICTURE_KEY );
                        if( null != picTag )
                        {
                            imageValue = picTag.getBinaryContent();
                        }
                    }
                }

                if( null == imageValue )
                {
                    // This last fallback reads the cover from the track's own file through
                    // TagFileReader.
                    imageValue = TagFileReader.readCover( (File) currentTrack.getSource() );
                }
            }
        }
        return imageValue;
    }

    /**
     * Builds the media manager's key for the current track from its title,
     * artist and album tags.
     */
    public String getTrackKey()
    {
        // Returns null when there is no track or the track has no tags, so the cover menu and
        // dropped files then work with a null key.
        if( null == currentTrack || null == currentTrack.getTags() )
        {
            return null;
        }
        Map tagValues = currentTrack.getTags();
        String artistName = (String) tagValues.get( TagKeys.getInstance().AUTHOR_KEY );
        String albumName = (String) tagValues.get( TagKeys.getInstance().ALBUM_KEY );
        // The key is built from title, artist and album, in that order, so tracks sharing all
        // three tags share one cover.
        String trackKey = MediaManager.buildTrackKey( (String) tagValues.get( TagKeys.getInstance().TITLE_KEY ), artistName, albumName );
        return trackKey;
    }

    public void setDisplayMode( DisplayMode mode )
    {
        // The mode is cached even with no analyzer present, so createAnalyzer applies it to the
        // next analyzer.
        displayMode = mode;
        if( null != spectrumAnalyzer )
        {
            spectrumAnalyzer.setDisplayMode( mode );
        }
    }

    /**
     * <p>Move forward in mode sequence. 1 - Off 2 - Spectrum 3 - Scope</p>
     */
    private void cycleDisplayMode()
    {
        // A null displayMode, before any analyzer set one, matches none of the branches and stays
        // unchanged.
        if( DisplayMode.OFF == displayMode )
        {
            setDisplayMode( DisplayMode.SPECTRUM );
        }
        else if( DisplayMode.SPECTRUM == displayMode )
        {
            setDisplayMode( DisplayMode.SCOPE );
        }
        else if( DisplayMode.SCOPE == displayMode )
        {
            setDisplayMode( DisplayMode.OFF );
        }
    }

    /**
     * Shows the text and tool tip on the label, where the skin has the label.
     */
    private static void showText( InstanceLabel label, String text, String tip )
    {
        if( null != label )
        {
            label.setToolTipText( tip );
            label.setText( text );
        }
    }

    /**
     * Shows the title and artist of the current track in the title and artist
     * labels, or a progress, volume or seek text in the title label while one
     * of those is under way.
     */
    private void updateTooltips()
    {
        InstanceLabel titleLabel = controls.getTitleLabel();
        InstanceLabel artistLabel = controls.getArtistLabel();
        // Nothing to do when the skin has neither label.
        if( null == titleLabel && null == artistLabel )
        {
            return;
        }

        // Stays empty unless progress text is built. Empty text is also what blanks both labels
        // when there is no track to show.
        String tipString = "";
        if( showingProgress )
        {
            PlayMode playMode = playerState.getState();
            // Progress text takes priority over drag text and track names, but only while playing.
            // When paused or stopped, the cases below apply instead.
            if( PlayMode.STOPPED != playMode && PlayMode.PAUSED != playMode )
            {
                tipString = LocaleStrings.getString( controls.getSkinApi(), LocaleStrings.PROGRESS_TOOLTIP ).replaceFirst( "%0%",
                                                                                                                           ( progressPercent + "%" ) );
                showText( titleLabel, tipString, null );

                // At 100 the progress display ends and refreshTask is posted directly, so the next
                // pass through this method shows the track names again.
                if( 100 == progressPercent )
                {
                    progressPercent = -1;
                    showingProgress = false;
                    refreshQueued = true;
                    SwingUtilities.invokeLater( refreshTask );
                }

                return;
            }
        }

        InstanceSlider volumeSlider = controls.getVolumeSlider();
        // While the volume knob is being dragged, the title label shows its percentage; a fraction
        // of 0.42 shows as 42.
        if( null != volumeSlider && ( (SkinnedSliderUI) volumeSlider.getUI() ).isDragging() )
        {
            double fraction = getSliderFraction( volumeSlider );
            String mainString = LocaleStrings.getString( skinApi, LocaleStrings.VOLUME_TOOLTIP ).replaceFirst( "%0%",
                                                                                                               String.valueOf( Math.round( fraction * 100 ) ) );
            showText( titleLabel, mainString, null );
            return;
        }
        InstanceSlider progressSlider = controls.getProgressSlider();
        if( null != progressSlider && ( (SkinnedSliderUI) progressSlider.getUI() ).isDragging() )
        {
            int knob = progressSlider.getValue();
            int minimum = progressSlider.getMinimum();
            int maximum = progressSlider.getMaximum();
            // Example: knob 150 on a slider from 0 to 300 with a 240 s track gives fraction 0.5.
            // Then "%0%" gets the time for 120 s, "%1%" the time for 240 s and "%2%" gets 50.
            double fraction = ( (double) ( knob - minimum ) / ( maximum - minimum ) );
            // An unknown total time counts as zero seconds, so both times are formatted from zero.
            double totalSeconds = null == totalTime ? 0 : totalTime.getSeconds();
            String progString = LocaleStrings.getString( skinApi, LocaleStrings.SEEK_TOOLTIP );
            progString = progString.replaceFirst( "%0%", TimeValue.formatTime( (long) ( fraction * totalSeconds ) ) );
            progString = progString.replaceFirst( "%1%", TimeValue.formatTime( (long) totalSeconds ) );
            progString = progString.replaceFirst( "%2%", String.valueOf( (int) Math.round( fraction * 100 ) ) );
            showText( titleLabel, progString, null );
            return;
        }

        if( null != currentTrack )
        {
            Map tags = currentTrack.getTags();
            if( null != tags )
            {
                String artistName = (String) tags.get( TagKeys.getInstance().AUTHOR_KEY );
                String titleName = (String) tags.get( TagKeys.getInstance().TITLE_KEY );
                String fullName = "".equals( artistName ) ? titleName : ( artistName + " - " + titleName );
                // Each label's tooltip repeats its own text.
                showText( titleLabel, titleName, titleName );
                showText( artistLabel, artistName, artistName );
                return;
            }
        }
        // With no track or no tags, both labels are cleared.
        showText( titleLabel, tipString, null );
        showText( artistLabel, tipString, null );
    }

    /**
     * Enables the previous and next buttons as the playlist allows, unless a
     * listener handles the update.
     */
    public void updateNavigationButtons()
    {
        // When called off the event thread, the method re-posts itself with invokeLater so the
        // buttons are changed only on the event thread.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            try
            {
                SwingUtilities.invokeLater( new Runnable()
                {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void run()
                    {
                        try
                        {
                            updateNavigationButtons();
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                } );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            return;
        }

        // Listeners may handle the update themselves.
        if( notifyListeners( PlaybackEvent.UPDATE_PREVIOUS_NEXT, null ) )
        {
            return;
        }

        // Without a playlist, both buttons are disabled.
        Playlist playlist = playerState.getPlaylist();
        boolean previousStatus = false;
        boolean nextStatus = false;
        if( null != playlist )
        {
            nextStatus = playlist.hasNext();
            previousStatus = playlist.hasPrevious();
        }
        controls.setPreviousEnabled( previousStatus );
        controls.setNextEnabled( nextStatus );
    }

    public void setShuffle( boolean flag )
    {
        // Listeners are told before the playlist and the button change. Their result is ignored
        // here, and the controller's own update always follows.
        notifyListeners( PlaybackEvent.SHUFFLE_MODE_CHANGED, Boolean.valueOf( flag ) );

        Playlist playlist = getPlayerState().getPlaylist();
        if( null != playlist )
        {
            playlist.setShuffle( flag );
        }

        // Cached for the shuffle button to toggle when there is no playlist.
        shuffled = flag;

        InstanceToolIcon shuffleButton = controls.getShuffleButton();
        if( null != shuffleButton )
        {
            shuffleButton.setIcon( Skin.findImage( flag ? "Image.Jukebox.Button.Shuffle.On"
                                                        : "Image.Jukebox.Button.Shuffle.Off" ) );
            Integer tooltipKey = flag ? LocaleStrings.SHUFFLE_ON_TOOLTIP : LocaleStrings.SHUFFLE_OFF_TOOLTIP;
            shuffleButton.setToolTipText( LocaleStrings.getString( skinApi, tooltipKey ) );
        }
    }

    public void setRepeatMode( RepeatMode mode )
    {
        // Listeners are told first; as in setShuffle, their result does not stop the update below.
        notifyListeners( PlaybackEvent.REPEAT_MODE_CHANGED, mode );

        Playlist playlist = getPlayerState().getPlaylist();
        if( null != playlist )
        {
            playlist.setRepeatMode( mode );
        }

        repeatMode = mode;
        // The buttons are re-evaluated after the playlist has taken the new mode, because hasNext
        // and hasPrevious are read from it.
        updateNavigationButtons();

        InstanceToolIcon repeatButton = controls.getRepeatButton();
        if( null != repeatButton )
        {
            String imageKey = "";
            Integer tooltipKey = null;
            if( RepeatMode.REPEAT_OFF == mode )
            {
                imageKey = "Image.Jukebox.Button.Repeat.Off";
                tooltipKey = LocaleStrings.REPEAT_OFF_TOOLTIP;
            }
            else if( RepeatMode.REPEAT_ALL == mode )
            {
                imageKey = "Image.Jukebox.Button.Repeat.All";
                tooltipKey = LocaleStrings.REPEAT_ALL_TOOLTIP;
            }
            else if( RepeatMode.REPEAT_ONE == mode )
            {
                imageKey = "Image.Jukebox.Button.Repeat.One";
                tooltipKey = LocaleStrings.REPEAT_ONE_TOOLTIP;
            }
            repeatButton.setIcon( Skin.findImage( imageKey ) );
            String tipString = LocaleStrings.getString( skinApi, tooltipKey );
            repeatButton.setToolTipText( tipString );
        }
    }

    public void setProgressPercent( int percent )
    {
        // Repeated equal values do nothing. A new value switches the title label to progress text,
        // which updateTooltips keeps showing while playing until it has shown 100.
        if( percent == progressPercent )
        {
            return;
        }

        progressPercent = percent;
        showingProgress = true;

        refreshView();
    }

    public void dispose()
    {
        if( STATE_NORMAL == state )
        {
            synchronized( this )
            {
                if( STATE_NORMAL == state )
                {
                    // Once state is disposed, refreshView returns without touching the controls,
                    // and a later call to dispose returns at once.
                    state = STATE_DISPOSED;
                }
            }
        }
        else if( STATE_DISPOSED == state )
        {
            // Already disposed.
            return;
        }

        detachListeners();

        MediaManager.getInstance().removeListener( getTagListener() );

        InstanceImage image = controls.getCoverImage();
        if( null != image )
        {
            // Clearing the transfer handler stops files dropped on the cover image from reaching
            // CoverDropHandler.
            image.setTransferHandler( null );
        }

        // The listener holder is emptied before the controls are disposed.
        controls.getContext().getListenerHolder().setListener( null );
        controls.dispose();
    }

    /**
     * Shows the track time under the mouse as the progress slider's tooltip.
     */
    private void updateSliderTooltip( MouseEvent event )
    {
        String tipString = "";
        InstanceSlider progressSlider = controls.getProgressSlider();
        if( null == progressSlider )
        {
            return;
        }
        int X = event.getX();
        if( null != totalTime )
        {
            // Outside the slider track, or while the total time is unknown, tipString stays empty
            // and the tooltip is removed.
            if( 6 <= X && progressSlider.getWidth() - 6 >= X )
            {
                // The slider track lies 6 pixels inside each end of the slider.
                double leftFractionX = X - 6;
                // Example: width 112 and X 56 give (56 - 6) / 100 = 0.5, so a 200 s track previews
                // 100 s.
                double fraction = leftFractionX / ( progressSlider.getWidth() - 12 );
                double totalSeconds = totalTime.getSeconds();

                tipString = LocaleStrings.getString( skinApi, LocaleStrings.SEEK_PREVIEW_TOOLTIP );
                tipString = tipString.replaceFirst( "%0%", TimeValue.formatTime( (long) ( fraction * totalSeconds ) ) );
                tipString = tipString.replaceFirst( "%1%", TimeValue.formatTime( (long) totalSeconds ) );
            }
        }
        String origString = progressSlider.getToolTipText();
        // The tooltip is set only when its text differs. Empty text becomes null, which turns a
        // Swing tooltip off.
        if( null == origString || !origString.equals( tipString ) )
        {
            if( 0 == tipString.length() )
            {
                tipString = null;
            }
            progressSlider.setToolTipText( tipString );
        }
    }

    public MediaListener getTagListener()
    {
        // Created on first use and kept, so attachListeners, detachListeners and dispose all use
        // the same instance.
        if( null == tagListener )
        {
            tagListener = new TagChangeHandler();
        }
        return tagListener;
    }

    /**
     * Applies volume slider changes.
     */
    private class SliderChangeHandler implements ChangeListener
    {
        /**
         * {@inheritDoc}
         */
        public void stateChanged( ChangeEvent event )
        {
            // Each slider change, whether from the user or from setMuted moving the knob, becomes
            // a setVolume call that reads the slider's value.
            setVolume( null );
        }
    }

    /**
     * Updates the tooltips when the volume slider is released.
     */
    private class SliderPressHandler extends MouseAdapter
    {
        /**
         * {@inheritDoc}
         */
        public void mouseReleased( MouseEvent event )
        {
            // Refreshes the labels so the title can leave the volume text once the slider UI no
            // longer reports dragging.
            updateTooltips();
        }
    }

    /**
     * Updates the tooltips while the mouse drags or moves over the progress slider.
     */
    private class SliderMotionListener implements MouseMotionListener
    {
        /**
         * {@inheritDoc}
         */
        public void mouseDragged( MouseEvent e )
        {
            // Dragging refreshes the title label's seek text, while plain movement updates the
            // hover preview tooltip.
            updateTooltips();
        }

        /**
         * {@inheritDoc}
         */
        public void mouseMoved( MouseEvent e )
        {
            updateSliderTooltip( e );
        }
    }

    /**
     * Seeks to the progress slider's position when it is released.
     */
    private class SliderReleaseHandler extends MouseAdapter
    {
        /**
         * {@inheritDoc}
         */
        public void mousePressed( MouseEvent event )
        {
            // Lets the title label switch to seek text as soon as the slider UI reports a drag.
            updateTooltips();
        }

        /**
         * {@inheritDoc}
         */
        public void mouseReleased( MouseEvent event )
        {
            updateTooltips();

            // progressSlider is non-null here, because this handler is added only when the slider
            // exists.
            InstanceSlider progressSlider = controls.getProgressSlider();
            int knob = progressSlider.getValue();
            int maximum = progressSlider.getMaximum();
            int minimum = progressSlider.getMinimum();
            double fraction = ( ( (double) knob - minimum ) / ( maximum - minimum ) );
            // seekTo takes a fraction of the track: knob 225 on a slider from 0 to 300 seeks to
            // 0.75.
            playerState.seekTo( fraction );
        }
    }

    /**
     * One listener for all control buttons. The source is compared by reference against each
     * control getter, and a source matching no button is ignored.
     */
    private class ControlButtonListener implements ActionListener
    {
        /**
         * Dispatches the player control buttons.
         */
        public void actionPerformed( ActionEvent event )
        {
            Object src = event.getSource();

            /*
             * Toggles mute state and volume.
             */
            if( src == controls.getMuteButton() )
            {
                setMuted( !muted, true );
            }
            /*
             * Go to previous track.
             */
            else if( src == controls.getPreviousButton() )
            {
                getPlayerState().previous();
            }
            /*
             * Start playback.
             */
            else if( src == controls.getPlayButton() )
            {
                getPlayerState().play();
            }
            /*
             * Stop playback.
             */
            else if( src == controls.getStopButton() )
            {
                getPlayerState().stop();
            }
            /*
             * Pauses the current playback.
             */
            else if( src == controls.getPauseButton() )
            {
                getPlayerState().pause();
            }
            /*
             * Skip to next track.
             */
            else if( src == controls.getNextButton() )
            {
                getPlayerState().next();
            }
            /*
             * Toggles shuffle mode.
             */
            else if( src == controls.getShuffleButton() )
            {
                boolean nextMode = false;

                Playlist playlist = getPlayerState().getPlaylist();
                if( null != playlist )
                {
                    // The playlist's flag is toggled when a playlist exists; the cached flag is
                    // used only without one.
                    nextMode = playlist.isShuffle();
                }
                else
                {
                    nextMode = shuffled;
                }

                setShuffle( !nextMode );
            }
            /*
             * Toggles repeat mode.
             */
            else if( src == controls.getRepeatButton() )
            {
                RepeatMode nextMode = null;

                Playlist playlist = getPlayerState().getPlaylist();
                if( null != playlist )
                {
                    nextMode = playlist.getRepeatMode();
                }
                else
                {
                    nextMode = repeatMode;
                }

                // Cycles off, all, one and back to off; for example, REPEAT_ALL becomes
                // REPEAT_ONE.
                if( RepeatMode.REPEAT_OFF == nextMode )
                {
                    nextMode = RepeatMode.REPEAT_ALL;
                }
                else if( RepeatMode.REPEAT_ALL == nextMode )
                {
                    nextMode = RepeatMode.REPEAT_ONE;
                }
                else if( RepeatMode.REPEAT_ONE == nextMode )
                {
                    nextMode = RepeatMode.REPEAT_OFF;
                }

                setRepeatMode( nextMode );
            }
        }
    }

    /**
     * Shows the cover art context menu.
     */
    private class CoverMouseHandler extends MouseAdapter
    {
        /**
         * {@inheritDoc}
         */
        public void mousePressed( MouseEvent event )
        {
            // Both press and release are checked, because Swing reports the popup trigger on press
            // on some platforms and on release on others.
            showCoverMenu( event );
        }

        /**
         * {@inheritDoc}
         */
        public void mouseReleased( MouseEvent event )
        {
            showCoverMenu( event );
        }

        /**
         * Shows the cover menu on a popup trigger while a track is set.
         */
        public void showCoverMenu( MouseEvent event )
        {
            if( !event.isPopupTrigger() )
            {
                return;
            }
            if( null == currentTrack )
            {
                return;
            }

            String trackSelector = getTrackKey();
            // The entry for this track's key is selected before the menu is shown at the click
            // point.
            int menuIndex = coverMenu.findIndex( trackSelector );
            coverMenu.selectIndex( menuIndex );
            coverMenu.show( controls.getCoverImage(), event.getX(), event.getY() );
        }
    }

    /**
     * Context menu.
     */
    private class AnalyzerMouseHandler extends MouseAdapter
    {
        /**
         * {@inheritDoc}
         */
        public void mousePressed( MouseEvent event )
        {
            // A plain left click cycles the display mode; anything else may open the menu.
            if( !event.isPopupTrigger() && 1 == event.getButton() )
            {
                cycleDisplayMode();
            }
            else
            {
                // A press that is a popup trigger shows the menu here; showAnalyzerMenu returns at
                // once for other presses, such as a middle click.
                showAnalyzerMenu( event );
            }
        }

        /**
         * {@inheritDoc}
         */
        public void mouseReleased( MouseEvent event )
        {
            showAnalyzerMenu( event );
        }

        public void showAnalyzerMenu( MouseEvent event )
        {
            if( !event.isPopupTrigger() )
            {
                return;
            }

            int menuIndex = analyzerMenu.findIndex( AnalyzerMenuConstants.getInstance().menuItemId );
            analyzerMenu.selectIndex( menuIndex );
            /*
             * Find the current index.
             */
            int modeIndex = analyzerMenu.indexOfMode( displayMode );
            // The entry for the current displayMode is checked, so the menu reflects the mode last
            // set by a click or by setDisplayMode.
            analyzerMenu.setCheckedIndex( modeIndex );
            analyzerMenu.show( analyzerPanel, event.getX(), event.getY() );
        }
    }

    /**
     * Imports supported files dropped onto the cover image as cover art of the
     * current track.
     */
    private class CoverDropHandler implements FileDropListener
    {
        /**
         * {@inheritDoc}
         */
        public boolean onFileDrop( File file )
        {
            if( null == currentTrack )
            {
                // With no track, the drop is still reported as handled, but nothing is imported.
                return true;
            }

            // Only file names the media manager supports are imported. The import runs as a task
            // submitted to the media manager rather than inside the drop call.
            boolean isValid = MediaManager.isSupportedFile( file.getName() );
            if( isValid )
            {
                String trackKey = getTrackKey();
                MediaImportTask task = new MediaImportTask( trackKey, file );
                MediaManager.getInstance().submit( task );
            }

            return true;
        }

        /**
         * {@inheritDoc}
         */
        public boolean canDrop()
        {
            // Every drop is accepted; unsupported files are filtered out in onFileDrop.
            return true;
        }
    }

    private class TagChangeHandler implements MediaListener
    {
        /**
         * {@inheritDoc}
         */
        public void onCoverChanged( CoverArt art )
        {
            // Any cover change reloads the current track's cover; loadCover moves the work to the
            // event thread when notified from another thread.
            loadCover();
        }
    }
}
