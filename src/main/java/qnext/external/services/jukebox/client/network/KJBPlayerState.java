package qnext.external.services.jukebox.client.network;

import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.session.TrackDetail;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.playback.impl.PlayerImpl;

public class KJBPlayerState
		extends PlayerImpl
{
	private KJBClientGui						gui;
	private CategoryNavigator controls;

	public KJBPlayerState( KJBClientGui gui )
	{
		this.gui = gui;
		controls = gui.getNavigator();
	}

	@Override
	public void play()
	{
		if( autoPlay )
		{
			super.play();
		}
		else
		{
			controls.showPlay();
			stopEngine();
		}
	}

	@Override
	public void stopEngine()
	{
		if( autoPlay )
			super.stopEngine();
		else
		{
			setSeeking( false );
			setState( PlayMode.PLAYING );
		}

	}

	@Override
	public void pause()
	{
		if( autoPlay )
			super.pause();
		else
		{
			controls.showPause();
			setSeeking( true );
			pauseEngine( true );
		}
	}

	@Override
	public void pauseEngine( boolean isImmediate )
	{
		if( autoPlay )
			super.pauseEngine( isImmediate );
		else
		{
			if( isImmediate )
			{
				resetPosition();
			}
			setState( PlayMode.PAUSED );
		}
	}

	@Override
	public void stop()
	{
		if( PlayMode.PAUSED == getState() ) return;
		if( PlayMode.STOPPED == getState() )
		{
			play();
		}
		else
		{
			if( autoPlay )
				super.stop();
			else
			{
				setSeeking( true );
				controls.showStop();
				setState( PlayMode.STOPPED );
			}
		}
	}

	@Override
	protected void resume()
	{
		if( autoPlay )
		{
			super.resume();
		}
		else
		{
			setSeeking( false );
			controls.showPlay();
			setState( PlayMode.PLAYING );
		}
	}

	@Override
	public void seekTo( double percent )
	{
		if( autoPlay )
			super.seekTo( percent );
		else
		{
			TrackDetail detail = gui.getCurrentDetail();
			if( null == detail ) return;
			setSeeking( true );
			position = detail.fractionToPosition( percent );
			if( null != view ) view.seekEngine( engine );
		}
	}

	@Override
	public void resetPosition()
	{
		super.resetPosition();
	}

	@Override
	public void next()
	{
		if( autoPlay ) pause();
		autoPlay = false;
		controls.showNext();
	}

	@Override
	public void previous()
	{
		if( autoPlay ) pause();
		autoPlay = false;
		controls.showPrevious();
	}
}
