package qnext.external.services.jukebox.playback.impl;

import com.qnext.media.audio.file.IAudioData;

import java.io.File;
import java.util.Map;

import javax.swing.SwingUtilities;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.client.network.PlaybackSession;
import qnext.external.services.jukebox.client.network.TimeValue;
import qnext.external.services.jukebox.media.info.AudioInfo;
import qnext.external.services.jukebox.player.ui.PlayerController;
import qnext.external.services.jukebox.playback.PlayerControl;
import qnext.external.services.jukebox.playback.Playlist;
import qnext.external.services.jukebox.playback.Track;
import qnext.external.services.lib.audio.PlayerEvent;
import qnext.external.services.lib.audio.PlayerEventListener;
import qnext.external.services.lib.audio.PlayerException;

public class PlayerImpl implements PlayerControl
{
    final static protected boolean DEBUG = false;
    protected PlaybackSession engine;
    private PlayerListener listener;
    protected PlayerController view;
    private Track track;
    private Playlist playlist;
    
    private static Float DEFAULT_VOLUME = Float.NaN;
    private Float volume = DEFAULT_VOLUME;
    
    private PlayMode state;
    
    public static final String LOADED = "Loaded";
    public static final String UNLOADED = "Unloaded";
    private String status = "Undefined";
    protected TimeValue position;
    private long positionOffset;
    
    public boolean autoPlay = false;
    
    private boolean seeking;
    private boolean pendingPlay;
    
    private int loadState = 0;
    
    public void setView(PlayerController view)
    {
        this.view = view;
        
        if(null == engine)
        {
            setStatus(UNLOADED);
            setState(PlayMode.PAUSED);
        }
    }
    
    public PlayerController getView()
    {
        return view;
    }
    
    public void setPositionOffset(long micro)
    {
        positionOffset = micro;
    }
    
    @Override
    public void load(Track track)
    {
        Object source = track.getSource();
        if(source instanceof File)
            autoPlay = true;
        
        load();
        
        this.track = track;
        if(null != view)
        {
            view.setTrack(track);
        }
        if(source instanceof File)
        {
            try
            {
                engine.open((File)source);
            } catch (PlayerException e)
            {
                DebugLog.logExceptionWithMessageAndLevel(e, "Open", DebugLog.Level.TRACE);
            }
        }
    }

    @Override
    public void play()
    {
        if(PlayMode.STOPPED == state)
        {
            resume();
            return;
        }
        if(PlayMode.PLAYING == state)
            return;
        if(PlayMode.LOADING == state)
        {
            pendingPlay = true;
            pause();
            return;
        }
        
        if(null == engine)
        {
            if(null != playlist)
            {
                Track track = playlist.current();
                if(null != track)
                    load(track);
            }
        }
        startEngine();
    }
    
    
    protected void startEngine()
    {
        if(null == engine)
            return;
        
        try
        {
            engine.start();
        } catch (PlayerException e)
        {
            DebugLog.logException(e);
        }
        setSeeking(false);
        setState(PlayMode.PLAYING);
    }
    
    @Override
    public void pause()
    {
    	pauseEngine(true);
    }
    
    protected void pauseEngine(boolean gc)
    {
        if(null == engine)
            return;
        
        try
        {
            engine.pause();
        } catch (PlayerException e)
        {
            DebugLog.logException(e);
        }
        setSeeking(true);
        if(gc)
        	resetPosition();
        setState(PlayMode.PAUSED);
    }
    
    protected void setSeeking(boolean value)
    {
        seeking = value;
    }
    
    protected void resetPosition()
    {
        position = new TimeValue(0L);
        positionOffset = 0;
    }
    
    @Override
    public void stop()
    {
        if(null == engine)
            return;
        if(PlayMode.PAUSED == state)
            return;
        if(PlayMode.STOPPED == state)
        {
            resume();
            return;
        }
        engine.stop();
        setSeeking(true);
        setState(PlayMode.STOPPED);
    }    
    
    protected void resume()
    {
        if(null == engine)
            return;
        try
        {
            engine.resume();
        } catch (PlayerException e)
        {
            DebugLog.logException(e);
        }
        setSeeking(false);
        setState(PlayMode.PLAYING);
    }
    
    protected void setStatus(String text)
    {
        boolean changed = !this.status.equals(text);
        this.status = text;
        if(changed && null != view)
        {
            view.getControls().setText(text);
        }
    }
    
    protected void setState(PlayMode state)
    {
        boolean changed = this.state != state;
        this.state = state;
        
        if(changed && null != view)
        {
            view.onPlayModeChanged(engine, state);
        }
    }
    
    public PlayMode getState()
    {
        return state;
    }
    
    @Override
    public void seekTo(double progress)
    {
        if(null == engine)
            return;
        if(null == track)
            return;
        AudioInfo info = track.getInfo();
        if(null == info)
            return;
        long duration = info.getLong(IAudioData.AUDIO_FILE_DURATION_MICRO_SEC);
        long micro = Math.round(progress*duration); 
        try
        {
        	engine.seek((long) (micro/1E06));
        } catch (PlayerException e)
        {
            DebugLog.logException(e);
        }
    }
    
    @Override
    public void next()
    {
        if(null == playlist)
            return;
        Track next = playlist.next();
        if(null == next)
        {
            pause();
            return;
        }
        PlayMode stateTmp = state;
        load(next);
        if(!PlayMode.PAUSED.equals(stateTmp))
            play();
    }

    @Override
    public void previous()
    {
        if(null == playlist)
            return;
        Track previous = playlist.previous();
        if(null == previous)
            return;
        PlayMode stateTmp = state;
        load(previous);
        if(PlayMode.PLAYING.equals(stateTmp))
            play();
    }
    
    @Override
    public void setVolume(double value)
    {
        volume = new Float(value);
        if(null == engine)
            return;
        
        engine.setVolume(value);
        engine.applyVolume(volume, true);
    }

    @Override
    public TimeValue getPosition()
    {
        if(null == position)
            position = new TimeValue(0L);
        return position;
    }
    
    @Override
    public void close()
    {
       	if (loadState == 0)
    	{
    		synchronized(this)
    		{
    			if (loadState == 0)
    			{
    				loadState = 1;
    			}
    		}
    	}
    	else if (loadState == 1) 
    		return;

    	unload();
        if(null != view)
        {
            view.dispose();
        }
    }
    
    public PlaybackSession load()
    {
        if(null != engine)
            unload();
        
        engine = new PlaybackSession();
        engine.applyVolume(volume, true);
        listener = new PlayerListener();
        engine.setListener(listener);
        
        if(null != view)
            view.onPlaybackStarted(engine);
        
        setStatus(LOADED);
        return engine;
    }
    
    public void unload()
    {
        if(null == engine)
            return;
        listener.released = true;
        engine.removeListener(listener);
        listener = null;
        
        if(null != view)
            view.releaseAnalyzer(engine);
        pauseEngine(false);
        engine.close();
        engine = null;
    }
    
    @Override
    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }
    
    @Override
    public Playlist getPlaylist()
    {
        return playlist;
    }

    private class PlayerListener implements PlayerEventListener
    {
        private boolean released;
        
        @Override
        public void onMetadata(Object engine, Map metadata)
        {
        }

        @Override
        public synchronized void onData(int type, long timeStamp, byte[] abData, Map mpParams)
        {
            if (seeking || released)
                return;
            
            long microTime = positionOffset + timeStamp;
            position = new TimeValue(microTime);
            if(null != view)
                view.onRefreshRequest(engine);
        }

        @Override
        public void onEvent(PlayerEvent evt)
        {
            if(released)
                return;
            
            if (null == evt)
            {
                DebugLog.logMessage("NPE PlayerListener state is updated with null event");
                return;
            }
            if(3 == evt.getType() && pendingPlay)
            {
                pendingPlay = false;
                SwingUtilities.invokeLater(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        play();
                    }
                });
            }
            if(8 == evt.getType())
            {
                next();
            }
            if (evt.getType() < -1)
            {
                DebugLog.debugMessage("PlayerListener : Player error " + evt);
                next();
            }

        }
    }
	
}
