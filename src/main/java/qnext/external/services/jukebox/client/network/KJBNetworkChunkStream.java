package qnext.external.services.jukebox.client.network;

import java.io.InputStream;
import java.util.LinkedList;

/**
 * The decoder's input for a streamed track: the received chunks' bytes in play order. The
 * buffer holds about BUFFER_SECONDS of audio at the stream's bitrate; a read waits for data
 * until the end of the stream is set, and tells the callback when it had to wait
 * (onBuffering) and when data came (onReady). Readers and writers may synchronize on it.
 */
public class KJBNetworkChunkStream
		extends InputStream
{
	/** Seconds of audio the buffer takes before it refuses a chunk. */
	private static final int BUFFER_SECONDS = 10;

	/** Bits per second assumed when the bitrate is unknown. */
	private static final int DEFAULT_BITRATE = 128000;

	/** Milliseconds a read waits before it looks again. */
	private static final int READ_WAIT = 10;

	private final int capacity;
	private final ChunkCallback callback;
	private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
	/** Read position in the first chunk. */
	private int offset;
	private int buffered;
	private boolean endOfStream;
	private boolean disposed;
	private boolean waiting;

	/**
	 * @param bitrate
	 *            the stream's bitrate in bits per second (0 or less: unknown)
	 */
	public KJBNetworkChunkStream( int bitrate, ChunkCallback callback )
	{
		int rate = bitrate > 0 ? bitrate : DEFAULT_BITRATE;
		capacity = (int)Math.min( Integer.MAX_VALUE, (long)rate / 8 * BUFFER_SECONDS );
		this.callback = callback;
	}

	/**
	 * @return how full the buffer is, 0..100
	 */
	public synchronized int getBufferLevel()
	{
		return (int)Math.min( 100, (long)buffered * 100 / capacity );
	}

	/**
	 * Appends a chunk's bytes unless the buffer is full; an empty buffer always takes it.
	 * @return false when the buffer is full (offer it again later)
	 */
	public synchronized boolean offerChunk( byte[] data )
	{
		if( disposed )
			return false;
		if( null == data || 0 == data.length )
			return true;
		if( 0 < buffered && buffered + data.length > capacity )
			return false;
		chunks.add( data );
		buffered += data.length;
		notifyAll();
		return true;
	}

	/**
	 * Drops the buffered data (a seek); the end-of-stream mark is left as it is.
	 */
	public synchronized void reset()
	{
		chunks.clear();
		offset = 0;
		buffered = 0;
		notifyAll();
	}

	/**
	 * @param endOfStream
	 *            true once the last chunk is in: reads then end when the buffer is empty
	 */
	public synchronized void setEndOfStream( boolean endOfStream )
	{
		this.endOfStream = endOfStream;
		notifyAll();
	}

	public synchronized void dispose()
	{
		disposed = true;
		reset();
	}

	@Override
	public synchronized int available()
	{
		return buffered;
	}

	@Override
	public int read()
	{
		byte[] one = new byte[1];
		return 1 == read( one, 0, 1 ) ? one[0] & 0xFF : -1;
	}

	@Override
	public synchronized int read( byte[] b, int off, int len )
	{
		if( 0 == len )
			return 0;
		if( !awaitData() )
			return -1;
		int count = 0;
		while( count < len && !chunks.isEmpty() )
		{
			byte[] chunk = chunks.getFirst();
			int n = Math.min( len - count, chunk.length - offset );
			System.arraycopy( chunk, offset, b, off + count, n );
			count += n;
			offset += n;
			if( offset == chunk.length )
			{
				chunks.removeFirst();
				offset = 0;
			}
		}
		buffered -= count;
		return count;
	}

	/**
	 * Waits until there are bytes to read.
	 * @return false at the end of the stream or once disposed
	 */
	private boolean awaitData()
	{
		while( 0 == buffered )
		{
			if( disposed || endOfStream )
				return false;
			if( !waiting )
			{
				waiting = true;
				if( null != callback )
					callback.onBuffering( 0 );
			}
			try
			{
				wait( READ_WAIT );
			}
			catch( InterruptedException e )
			{
				Thread.currentThread().interrupt();
				return false;
			}
		}
		if( waiting )
		{
			waiting = false;
			if( null != callback )
				callback.onReady( getBufferLevel() );
		}
		return true;
	}
}
