/*
 * Player that defers each transport action to PlayerImpl when autoPlay is set and otherwise
 * handles it itself through the navigator's show calls, setSeeking and setState. next and previous
 * clear autoPlay, pausing first if it was set, and leave the choice of track to the navigator.
 * stream fetches a track node and its full-quality chunk folder from the store and builds a
 * KJBNetDataHandler whose requests are answered by further store fetches. Then, on a new thread,
 * it swaps that handler in for the previous one, loads the track, sets autoPlay, and opens and
 * starts the engine.
 */
package qnext.external.services.jukebox.client.network;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import com.qnext.media.audio.file.IAudioData;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.list.duid.DuidSource;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.session.TrackDetail;
import qnext.external.services.jukebox.client.state.PlayMode;
import qnext.external.services.jukebox.engine.media.ChunkTimeTable;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.chunk.AudioChunk;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.media.info.AudioInfo;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;
import qnext.external.services.jukebox.playback.Track;
import qnext.external.services.jukebox.playback.impl.PlayerImpl;
import qnext.external.services.lib.audio.PlayerException;
import qnext.external.services.lib.tagio.TagKeys;

public class KJBPlayerState
		extends PlayerImpl
{
	private KJBClientGui						gui;
	private CategoryNavigator controls;
	private KJBNetDataHandler stream;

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
			startEngine();
		}
	}

	@Override
	public void startEngine()
	{
		if( autoPlay )
			super.startEngine();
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
		// A paused player ignores stop, and a stopped one treats stop as play.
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
			// Without a current track detail the seek is ignored; otherwise the detail turns the
			// fraction into a position that the view applies to the engine.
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

	/**
	 * Plays a track of the server: the chunks of its full-quality folder, fetched from the
	 * store, stream into the engine. A track whose folder the server cannot make is skipped.
	 */
	public void stream( final Duid duid, final NodeStore store )
	{
		// Two nested fetches: first the track node, then its full-quality chunk folder; the
		// failure path reaches the navigator through SwingUtilities.invokeLater on the event
		// thread.
		store.fetch( duid, node -> store.fetch( ChunkContainer.folderDuid( duid, QualityLevel.FULL ), folder -> {
			// Any error code, or a folder that is not a ChildList, skips to the next track.
			if( 0 != node.getErrorCode() || 0 != folder.getErrorCode() || false == folder instanceof ChildList )
			{
				SwingUtilities.invokeLater( () -> controls.showNext() );
				return;
			}
			MediaProperties props = ( (PropertyInterface)node ).getProperty();
			final ChildList.Entries chunks = ( (ChildList)folder ).getChildList();
			long micros = props.getLong( "Duration", 0 );
			long size = ( (PropertyInterface)folder ).getProperty().getLong( "Size [Bytes]", 1 );
			final long[] ends = new long[chunks.getCount()];
			for( int i = 0; i < ends.length; i++ )
				ends[i] = 0 >= micros ? i + 1 : i == ends.length - 1 ? micros : micros * 65536L * ( i + 1 ) / size;
			final Map info = new HashMap();
			info.put( IAudioData.AUDIO_FILE_DURATION_MICRO_SEC, Long.valueOf( micros ) );
			// Nominal bits per second from size and duration: 655360 bytes over 10000000
			// microseconds give 524288, and Math.max keeps a zero duration from dividing by zero.
			info.put( IAudioData.AUDIO_FILE_BITRATE_NOMINAL, Long.valueOf( size * 8000000L / Math.max( 1, micros ) ) );
			final Map tags = new HashMap();
			tags.put( TagKeys.getInstance().TITLE_KEY, props.getString( "Title" ) );
			tags.put( TagKeys.getInstance().AUTHOR_KEY, props.getString( "Artist" ) );
			tags.put( TagKeys.getInstance().ALBUM_KEY, props.getString( "Album" ) );
			final KJBNetDataHandler handler = new KJBNetDataHandler( new AudioInfo( info ), new ChunkTimeTable( ends ),
				new DuidSource() {
					public int getCount() { return chunks.getCount(); }
					public Duid getDuid( int index ) { return chunks.getDuid( index ); }
				}, status -> {} );
			handler.setCallback( new ChunkCallback() {
				public void onBuffering( int level ) {}
				public void onReady( int level ) {}
			} );
			// A duid that appears more than once in one request gets time 0 on its first
			// occurrence and its end time after that, which matches the handler's extra chunk-0
			// request; when request is false nothing is fetched.
			handler.initStream( ( duids, request ) -> {
				Set seen = new HashSet();
				for( Iterator it = new java.util.ArrayList( duids ).iterator(); request && it.hasNext(); )
				{
					final Duid chunk = (Duid)it.next();
					final long time = seen.add( chunk ) && 1 < Collections.frequency( duids, chunk ) ? 0
						: ends[ChunkContainer.chunkIndexOf( chunk )];
					// Each fetched chunk goes to the handler's receiver, and a node that is not a
					// ChunkNode is delivered as empty bytes.
					store.fetch( chunk, n -> handler.getReceiver().receiveChunk( new AudioChunk( chunk, time,
						n instanceof ChunkNode ? ( (ChunkNode)n ).getBytes() : new byte[0] ) ) );
				}
			}, QualityLevel.HIGH );
			// Disposing the previous handler waits for its worker to stop, so this swap, the load
			// and the engine open run on their own thread rather than the store's callback.
			new Thread( () -> {
				if( null != stream ) stream.dispose();
				stream = handler;
				Track track = new Track() {
					public Object getSource() { return handler; }
					public AudioInfo getInfo() { return new AudioInfo( info ); }
					public Map getTags() { return tags; }
				};
				load( track );
				autoPlay = true;
				try
				{
					engine.open( handler );
					info.put( IAudioData.AUDIO_FILE_SAMPLE_RATE, Long.valueOf( engine.getSampleRate() ) );
					if( null != view ) view.setTrack( track ); // shown again with the stream's sample rate
				}
				catch( PlayerException e )
				{
					DebugLog.logException( e );
				}
				startEngine();
			}, "KJBPlayerState stream" ).start();
		} ) );
	}
}
