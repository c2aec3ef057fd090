/*
 * Streams a track's chunks from a requester into a KJBNetworkChunkStream in playback order.
 * requestChunks asks for a few chunks at a time and records their duids and end times as pending.
 * receiveChunk runs as replies arrive and stores each chunk's bytes keyed by end time. The worker
 * thread running ChunkReceiver.run takes the earliest pending time, feeds its bytes into the
 * stream once they are present, and requests more. A state counter shared by the relay and the
 * worker reports buffering after a seek and ready once the stream is full or the last chunk is in;
 * initStream must run before seek, getStream or any chunk delivery.
 */
package qnext.external.services.jukebox.client.network;

import com.qnext.media.audio.file.IAudioData;
import com.qnext.media.audio.file.mpeg1.MPEGDataParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.list.duid.DuidSource;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.state.BufferStatus;
import qnext.external.services.jukebox.engine.logging.LogTags;
import qnext.external.services.jukebox.engine.media.ChunkTimeTable;
import qnext.external.services.jukebox.media.info.AudioInfo;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.chunk.AudioChunk;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.DisposeUtils;
import qnext.external.services.lib.external.util.thread.Task;
import qnext.external.services.lib.external.util.thread.Worker;

public class KJBNetDataHandler
		implements Disposable
{
	private Worker				worker;
	private StatusListener statusListener;
	private ChunkReceiver		receiver;
	/**
	 * Caps on pending end times before requestChunks stops asking: the buffered cap for HIGH
	 * quality, the normal one otherwise; MAX_PENDING_CHUNKS caps the duids still in flight.
	 */
	private static final int	MAX_PENDING_BUFFERED	= 200;
	private static final int	MAX_PENDING_NORMAL		= 50;
	private static final int	MAX_PENDING_CHUNKS		= 4;

	/**
	 * Relay and worker handshake: -1 before any seek, 0 while a level-0 buffering call is relayed,
	 * 1 while waiting to become ready, 2 once the worker has decided on ready, 3 after onReady
	 * went out.
	 */
	private int				state				= -1;
	private static final int NO_CHUNK				= -1;
	/**
	 * Highest chunk index requested so far; NO_CHUNK makes the next request start at index 0.
	 */
	private int				lastRequestedIndex	= NO_CHUNK;
	private boolean			allRequested		= false;
	private ChunkCallback	callback;

	private static final boolean	VERBOSE						= false;
	/**
	 * Received chunk bytes keyed by Long end time, while pendingTimes holds end times in the order
	 * they must reach the stream and pendingDuids the duids still awaited; the receiver and the
	 * worker change them under dataLock.
	 */
	private Hashtable				chunkData					= new Hashtable();
	private List					pendingDuids				= Collections.synchronizedList(new LinkedList());
	private List					pendingTimes				= Collections.synchronizedList(new LinkedList());
	private final Object			dataLock					= new Object();
	private ChunkRequester			chunkRequester;
	private AudioInfo				bitrateSource;
	private ChunkTimeTable			chunkTimes;
	private DuidSource				duidList;
	private boolean					closed;
	private KJBNetworkChunkStream	chunkStream;
	private boolean					lastChunkReceived;
	/**
	 * When false and rawAudio is set, the next requestChunks also asks for chunk 0 with time 0
	 * ahead of its range, and receiveChunk uses a time-0 chunk to decide rawAudio.
	 */
	private boolean					startRequested				= false;
	private ChunkCallback			relay;
	private boolean					rawAudio					= true;
	private boolean					paused						= false;
	private final Object			chunkLock					= new Object();
	private static final boolean	DEBUG						= false;

	private QualityLevel			quality;
	private boolean					lowLatency;
	private int						stage						= 0;
	private BufferedOutputStream	outputStream;

	public KJBNetDataHandler( AudioInfo bitrateSource, ChunkTimeTable chunkTimes, DuidSource duidList,
			StatusListener statusListener )
	{
		this.bitrateSource = bitrateSource;
		this.chunkTimes = chunkTimes;
		this.duidList = duidList;
		lastChunkReceived = false;
		this.statusListener = statusListener;
		receiver = new ChunkReceiver();
		relay = new StatusRelay();
		worker = new Worker( "KJBNetDataHandler Thread", receiver, 10 );
	}

	public void setLowLatency( boolean lowLatency )
	{
		this.lowLatency = lowLatency;
	}

	public void initStream( ChunkRequester chunkRequester, QualityLevel quality )
	{
		this.quality = quality;
		int lower = ( int )bitrateSource.getBitrate( IAudioData.AUDIO_FILE_BITRATE_LOWER );
		int norm = ( int )bitrateSource.getBitrate( IAudioData.AUDIO_FILE_BITRATE_NOMINAL );
		int upper = ( int )bitrateSource.getBitrate( IAudioData.AUDIO_FILE_BITRATE_UPPER );
		// Takes the highest of the three bitrates and caps it by the quality's maximum unless
		// quality is HIGH: lower 96000, nominal 128000 and upper 192000 with a 128000 cap give
		// 128000.
		int streamBitrate = Math.max( Math.max( lower, norm ), upper );

		if( quality != QualityLevel.HIGH && streamBitrate > quality.getMaxBitrate() )
			streamBitrate = quality.getMaxBitrate();
		chunkStream = new KJBNetworkChunkStream( streamBitrate, relay );
		this.chunkRequester = chunkRequester;
	}

	public void seek( long position )
	{
		// A seek past 0 clears startRequested so chunk 0 is fetched again with time 0; a seek to 0
		// or below counts it as already requested.
		if( position > 0 )
			startRequested = false;
		else
			startRequested = true;
		receiver.seek( position );
		worker.wake();
	}
	
	private void onInit()
	{
	}
	private void onClose()
	{
	}
	private void onChunkPlayed( byte[] data )
	{
	}
	
	public InputStream getStream()
			throws IllegalStateException
	{
		if( null != chunkStream ) return chunkStream;
		throw new IllegalStateException( "KJBNetworkChunkStream was not initalized. Invoke init() first" );
	}

	public boolean isRawAudio()
	{
		return rawAudio;
	}

	public void setRawAudio( boolean rawAudio )
	{
		this.rawAudio = rawAudio;
	}

	@Override
	public void dispose()
	{
		// Only the first call goes on: it moves stage from 0 to 1, and later calls find stage 1
		// and return.
		synchronized( this )
		{
			if( stage == 0 )
			{
				if( stage == 0 ) stage = 1;
			}
			else
				if( stage == 1 ) return;
		}
		// closed is set before the stop request so the run loop, which repeats while closed is
		// false, ends, and receiveChunk and requestChunks turn away further work.
		closed = true;
		if( null != worker )
		{
			worker.requestStop();
			synchronized( chunkLock )
			{
				// Polls every 10 ms until the worker has stopped, so run no longer touches the
				// queues that are cleared and nulled below.
				while( true == worker.isRunning() )
				{
					try
					{
						chunkLock.wait( 10 );
					}
					catch( InterruptedException e )
					{
						DebugLog.logException( e );
					}
				}
			}
			worker = null;
		}
		DisposeUtils.clearAll( new Object[] { pendingDuids, chunkData, pendingTimes } );
		if( null != chunkStream )
		{
			chunkStream.dispose();
			chunkStream = null;
		}
		onClose();
		pendingDuids = null;
		chunkData = null;
		pendingTimes = null;
		relay = null;
	}

	private synchronized boolean requestChunks()
	{
		if( null == chunkRequester ) return false;
		if( true == closed ) return false;
		// Once the last chunk has been requested nothing more is sent until a seek clears
		// allRequested.
		if( true == allRequested ) return true;
		int pending = pendingTimes.size();
		int MAX_PENDING;

		if( quality == QualityLevel.HIGH )
			MAX_PENDING = MAX_PENDING_BUFFERED;
		else
			MAX_PENDING = MAX_PENDING_NORMAL;
		if( lowLatency )
			MAX_PENDING = 1;
		int pendingRequests = pendingDuids.size();
		// The test is strict: with MAX_PENDING 50, 50 pending times still allow a request and 51
		// do not.
		if( MAX_PENDING < pending ) return false;
		if( MAX_PENDING_CHUNKS <= pendingRequests ) return false;
		
		int requestSpace = 1;
		if( requestSpace <= 0 ) return false;
		Collection requestDuids = new LinkedList();
		Collection requestTimes = new LinkedList();

		int lastAvailableChunkIndex = duidList.getCount() - 1;
		int nextChunkIndex = NO_CHUNK == lastRequestedIndex ? 0 : 1 + lastRequestedIndex;
		// Each call asks for at most requestSpace + 1 chunks: with lastRequestedIndex 4 and 10
		// chunks it requests 5 and 6; with 7 chunks the range ends at index 6, the last, and
		// allRequested becomes true.
		int lastRequestChunkIndex = Math.min( lastAvailableChunkIndex, nextChunkIndex + requestSpace );
		if( lastRequestChunkIndex == lastAvailableChunkIndex )
			allRequested = true;
		if( false == startRequested && rawAudio )
		{
			requestDuids.add( duidList.getDuid( 0 ) );
			requestTimes.add( new Long( 0 ) );
			startRequested = true;
		}
		for( int i = nextChunkIndex; i <= lastRequestChunkIndex; i++ )
		{
			requestDuids.add( duidList.getDuid( i ) );
			requestTimes.add( new Long( chunkTimes.getEndTime( i ) ) );
			lastRequestedIndex = i;
			if( null != LogTags.CHUNK_TAG )
			{
				DebugLog.debug( LogTags.CHUNK_TAG, "<<<<< Client requests chunk " + i + ", estimatedEndTime = "
						+ chunkTimes.getEndTime( i ) );
			}
		}
		// Pending entries are added before the request so that a reply delivered during request
		// finds its duid and time.
		pendingDuids.addAll( requestDuids );
		pendingTimes.addAll( requestTimes );
		chunkRequester.request( requestDuids, true );
		return allRequested;
	}

	public boolean isDone()
	{
		return allRequested && 0 == pendingDuids.size();
	}

	public ChunkReceiver getReceiver()
	{
		return receiver;
	}

	public void setCallback( ChunkCallback callback )
	{
		this.callback = callback;
	}

	public void setPaused( boolean paused )
	{
		this.paused = paused;
	}

	/*****************************************************************************
	 * Relays embedded status to external listener
	 */
	class StatusRelay
			implements ChunkCallback
	{
		@Override
		public void onBuffering( int bufferLevel )
		{
			// Only level 0 is relayed: state is 0 during the callback and 1 after it, which lets
			// the worker report ready; other levels are dropped.
			if( bufferLevel == 0 )
			{
				state = 0;
				callback.onBuffering( bufferLevel );
				state = 1;
			}
		}

		@Override
		public void onReady( int readyLevel )
		{
			// Forwards readiness once per seek: the worker sets state 2 before calling, and the
			// move to 3 blocks repeats until the next level-0 buffering call.
			if( 2 == state )
			{
				callback.onReady( readyLevel );
				state = 3;
			}
		}
	}

	/*****************************************************************************
	 * Inner class that takes received chunks and feeds them into the stream on
	 * the worker thread.
	 */
	public class ChunkReceiver
			implements ChunkSink, Task
	{
		/**
		 * idleCount counts consecutive idle passes for the stall report; seekPending stays true
		 * from a seek until a chunk with non-zero time, or any chunk when not raw, is stored;
		 * nextChunkIndex is the index a seek landed on and is used to reject older chunks.
		 */
		private int		idleCount;
		private boolean	seekPending;
		private int		nextChunkIndex;

		public ChunkReceiver()
		{
			onInit();
		}

		public synchronized int receiveChunk( AudioChunk chunk )
		{
			byte[] data = chunk.getData();
			Duid duid = chunk.getDuid();
			long time = chunk.getEndTime();
			if( LogTags.CHUNK_TAG != null )
			{
				DebugLog.debug( LogTags.CHUNK_TAG, ">>>>> Received chunk estimatedEndTime " + time );
			}
			// Returns -1 when closed with no stream, the stream's buffer level otherwise, or 100
			// once the last chunk has been fed.
			int state = -1;

			if( true == closed )
			{
				if( null != chunkStream ) state = chunkStream.getBufferLevel();
				return state;
			}
			// A time-0 chunk with data decides rawAudio: MPEG data makes it false.
			if( time == 0 && null != data && data.length > 0 )
			{
				InputStream chunkStream = new ByteArrayInputStream( data );
				rawAudio = !MPEGDataParser.isMPEGStream( chunkStream );
			}
			synchronized( dataLock )
			{
				Long longTime = Long.valueOf( time );
				// Drops a chunk that ends before the seek target and removes its time from
				// pendingTimes; with the target chunk ending at 50000, one ending at 30000 is
				// discarded, while a time-0 chunk is always kept when rawAudio is set.
				if( chunkTimes.getEndTime( nextChunkIndex ) > time && ( false == rawAudio || time != 0 ) )
				{
					pendingTimes.remove( longTime );
				}
				else
				{
					chunkData.put( longTime, data );
					if( ( false == rawAudio || time != 0 ) ) seekPending = false;
				}
				// The duid counts as answered whether the chunk was kept or dropped.
				pendingDuids.remove( duid );
			}
			synchronized( chunkLock ) {
				// Cuts short run's 10 ms wait on chunkLock so the new data is fed at once.
				chunkLock.notifyAll();
			}
			if( true == lastChunkReceived )
				state = 100;
			else
				state = chunkStream.getBufferLevel();
			return state;
		}

		public synchronized void seek( long position )
		{
			synchronized( dataLock )
			{
				// In-flight duids are handed to the requester with false before the queues are
				// cleared.
				chunkRequester.request( pendingDuids, false );
				chunkData.clear();
				pendingDuids.clear();
				pendingTimes.clear();
				chunkStream.reset();
				allRequested = false;
				// The index stays at NO_CHUNK only for a start from 0 before anything was
				// requested, so requesting begins at index 0; otherwise it becomes
				// findIndex(position) and requesting resumes after that index.
				if( false == startRequested || NO_CHUNK != lastRequestedIndex )
					lastRequestedIndex = chunkTimes.findIndex( position );
				nextChunkIndex = lastRequestedIndex;
				seekPending = true;
				chunkStream.setEndOfStream( false );
				lastChunkReceived = false;
			}
			// Relayed outside dataLock; this moves state to 1 so the worker can report ready
			// again.
			relay.onBuffering( 0 );
		}

		@Override
		public void run()
		{
			// Counts consecutive idle passes in which the head chunk is missing while other chunks
			// have already arrived.
			int wait = 0;
			do
			{
				boolean yield = false;
				Long nextChunkTime = null;
				byte[] nextChunk = null;
				Integer readyLevel = null;
				Integer bufferLevel = null;
				boolean hasPending = false;
				synchronized( dataLock )
				{
					if( 0 < pendingTimes.size() )
					{
						// The head of pendingTimes is the next chunk in playback order; chunks
						// that arrive earlier than it wait in chunkData.
						nextChunkTime = ( Long )pendingTimes.get( 0 );
						nextChunk = ( byte[] )chunkData.get( nextChunkTime );
					}
					else
						yield = true;
					if( null == nextChunk )
					{
						yield = true;
						hasPending = chunkData.size() > 0 && nextChunkTime != null;
						if( false == closed && null != chunkStream )
						{
							bufferLevel = chunkStream.getBufferLevel();
						}

					}
					else
					{
						// When offerChunk returns false the chunk stays queued and is offered
						// again on a later pass.
						boolean stored = chunkStream.offerChunk( nextChunk );
						int publishState = chunkStream.getBufferLevel();
						statusListener.onBufferStatus(new BufferStatus(publishState));
						if( stored )
						{
							try
							{
								pendingTimes.remove( 0 );
								chunkData.remove( nextChunkTime );
							}
							catch( Exception e )
							{
								DebugLog.logExceptionWithLevel( e, DebugLog.Level.WARN );
							}
							// Feeding the chunk whose time equals the last chunk's end time ends
							// the stream.
							if( nextChunkTime.longValue() == chunkTimes.getEndTime( chunkTimes.getCount() - 1 ) )
							{
								chunkStream.setEndOfStream( true );
								lastChunkReceived = true;
							}
							onChunkPlayed( nextChunk );
						}
						else
						{
							// A refused offer while state is 1 counts as ready at the current
							// buffer level.
							if( state == 1 )
							{
								readyLevel = Integer.valueOf( publishState );
							}
							else
							{
								idleCount = 0;
								yield = true;
							}
						}
					}
					// Also ready, at level 100, when the last chunk has been fed and no duids are
					// in flight.
					if( state == 1 && 0 == pendingDuids.size() && lastChunkReceived)
					{
						readyLevel = Integer.valueOf( 100 );
					}
				}
				if( null != readyLevel )
				{
					// state 2 lets the relay's onReady through, and the relay then moves state to
					// 3.
					state = 2;
					if( false == closed ) relay.onReady( readyLevel.intValue() );
					yield = true;
				}
				else
					if( null != bufferLevel && false == isDone() )
					{
						relay.onBuffering( bufferLevel.intValue() );
					}
				// Runs on every pass, so new requests go out as soon as the pending limits allow.
				requestChunks();
				if( yield )
				{
					synchronized( chunkLock )
					{
						try
						{
							// Waits up to 10 ms; receiveChunk's notifyAll ends the wait early.
							chunkLock.wait( 10 );
						}
						catch( InterruptedException e )
						{
							e.printStackTrace();
						}
					}
					
					idleCount++;
					wait++;
					if( false == hasPending ) wait = 0;
				}
				else
				{
					idleCount = 0;
					wait = 0;
				}
				final int WAIT_TIME = 200;	
				// After 200 such passes the missing chunk is skipped: its time and duid leave the
				// queues and the next chunk becomes the head; wait reaches 200 only in a pass
				// where hasPending held, so nextChunkTime is not null here.
				if( WAIT_TIME <= wait )
				{
					DebugLog.log( "Chunk with time " + nextChunkTime + " is not received for 6 seconds. Skipping...",
							DebugLog.Level.TRACE, false );
					wait = 0;
					pendingTimes.remove( 0 );
					int index = chunkTimes.findIndex( nextChunkTime );
					Duid duid = duidList.getDuid( index );
					pendingDuids.remove( duid );
					requestChunks();
				}
				
				final int REPORT_IDLE = 2000;
				// A stall is reported after 2000 consecutive idle passes unless playback is
				// paused, a seek is pending or the handler is done.
				if( idleCount == REPORT_IDLE )
				{
					if( false == paused && false == seekPending && false == isDone() )
					{
						statusListener.onBufferStatus(BufferStatus.STALLED);
						
						idleCount = 0;				
					}
				}
			} while( closed == false );
		}
	}
}
