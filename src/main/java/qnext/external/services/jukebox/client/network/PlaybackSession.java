package qnext.external.services.jukebox.client.network;

import com.qnext.media.audio.AudioSystemFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.audio.AudioSink;
import qnext.external.services.lib.audio.PlayerEvent;
import qnext.external.services.lib.audio.PlayerEventListener;
import qnext.external.services.lib.audio.PlayerException;

/**
 * The player's audio engine, after JavaZoom's BasicPlayer: decodes a file through
 * javax.sound (the MP3 and Vorbis SPIs) to 16-bit signed little-endian PCM and plays
 * it to a SourceDataLine on its own daemon thread. The volume is a gain applied to
 * the samples. onData, the end of media and playback errors are reported from the
 * playback thread; the other events from the thread that asked for the change.
 * onData's micros are the track position at the end of the buffer handed to the
 * line (which plays it within its buffer time).
 */
public class PlaybackSession
{
	/** Frames read and played per buffer. */
	private static final int BUFFER_FRAMES = 1024;

	/** Reads in a row that give no bytes (a decoder not ready yet) taken as the end. */
	private static final int MAX_IDLE_READS = 10000;

	/** Guards the streams and the position; taken after this, never before it. */
	private final Object streamLock = new Object();

	// Guarded by this.
	private int status = PlayerEvent.UNKNOWN;
	private Object file;
	private SourceDataLine line;
	private Thread thread;
	private Float pendingVolume;

	// Guarded by streamLock.
	private AudioInputStream encoded;
	private AudioInputStream decoded;
	private AudioFormat pcmFormat;
	private long bytesRead;
	private long offsetMicros;
	private volatile int generation;

	private volatile Map properties = Collections.EMPTY_MAP;
	private volatile PlayerEventListener listener;
	private volatile AudioSink visualizer;
	private volatile double gain = 1.0;

	/**
	 * Opens a file for playing from its start: reports its properties through
	 * onMetadata, then OPENED.
	 */
	public void open( Object file ) throws PlayerException
	{
		halt();
		synchronized( this )
		{
			// File and status stay cleared while the streams open and after a failed open, so
			// start fails with "No file open" until OPENED.
			this.file = null;
			status = PlayerEvent.UNKNOWN;
		}
		try
		{
			synchronized( streamLock )
			{
				openStreams( file );
			}
		}
		catch( PlayerException e )
		{
			notifyEvent( PlayerEvent.ERROR, e.getMessage() );
			throw e;
		}
		Map props;
		try
		{
			// Any failure to read the properties gives an empty map; the open still succeeds.
			props = new HashMap( AudioSystemFactory.getDefault().getAudioFileFormat( (File)file ).properties() );
		}
		catch( Exception e )
		{
			props = new HashMap();
		}
		// Set before the status turns OPENED, so onMetadata and every later onData get the new
		// map.
		properties = Collections.unmodifiableMap( props );
		synchronized( this )
		{
			this.file = file;
			status = PlayerEvent.OPENED;
		}
		PlayerEventListener l = listener;
		if( null != l )
		{
			try
			{
				l.onMetadata( this, properties );
			}
			catch( RuntimeException e )
			{
				DebugLog.logException( e );
			}
		}
		notifyEvent( PlayerEvent.OPENED, null );
	}

	/**
	 * Plays from the present position on a new thread; resumes when paused.
	 */
	public void start() throws PlayerException
	{
		Thread player = null;
		synchronized( this )
		{
			if( null == file )
				throw new PlayerException( "No file open" );
			if( PlayerEvent.PLAYING == status )
				return;
			if( PlayerEvent.PAUSED != status )
			{
				AudioFormat format;
				synchronized( streamLock )
				{
					// Streams opened by a seek made while stopped are kept, so playing starts from
					// there; after a stop they were closed and reopen at the start.
					if( null == decoded )
						openStreams( file );
					format = pcmFormat;
				}
				// A volume held for the next start applies now; setVolume clears it.
				if( null != pendingVolume )
					setVolume( pendingVolume.doubleValue() );
				try
				{
					line = AudioSystem.getSourceDataLine( format );
					line.open( format );
					line.start();
				}
				catch( LineUnavailableException e )
				{
					line = null;
					throw new PlayerException( "No sound line for " + format, e );
				}
				catch( IllegalArgumentException e )
				{
					line = null;
					throw new PlayerException( "No sound line for " + format, e );
				}
				status = PlayerEvent.PLAYING;
				thread = new Thread( new Playback(), "PlaybackSession" );
				thread.setDaemon( true );
				player = thread;
			}
		}
		// No new thread means the session was paused.
		if( null == player )
			resume();
		else
		{
			// PLAYING is told before the thread starts, so it comes before any onData.
			notifyEvent( PlayerEvent.PLAYING, null );
			player.start();
		}
	}

	public void pause() throws PlayerException
	{
		synchronized( this )
		{
			if( PlayerEvent.PLAYING != status )
				return;
			status = PlayerEvent.PAUSED;
			// Output stops at once; the playback thread waits before its next read until resume
			// wakes it.
			if( null != line )
				line.stop();
		}
		notifyEvent( PlayerEvent.PAUSED, null );
	}

	/**
	 * Plays on where pause stopped; a session that is not playing starts.
	 */
	public void resume() throws PlayerException
	{
		boolean paused;
		synchronized( this )
		{
			paused = PlayerEvent.PAUSED == status;
			if( paused )
			{
				status = PlayerEvent.PLAYING;
				if( null != line )
					line.start();
				notifyAll();
			}
		}
		if( !paused )
		{
			start();
			return;
		}
		notifyEvent( PlayerEvent.RESUMED, null );
	}

	/**
	 * Moves to the given second of the track, playing or not. The micros onData
	 * reports go on from there.
	 */
	public void seek( long seconds ) throws PlayerException
	{
		Object f;
		synchronized( this )
		{
			f = file;
		}
		if( null == f )
			throw new PlayerException( "No file open" );
		synchronized( streamLock )
		{
			// Closing bumps the generation, so the playback thread drops buffers read from the old
			// streams and does not take their end for the end of media.
			closeStreams();
			if( f instanceof KJBNetDataHandler )
				( (KJBNetDataHandler)f ).seek( Math.max( 0, seconds ) * 1000000L );
			openStreams( f );
			int frame = pcmFormat.getFrameSize();
			// Bytes for the time, cut to whole frames: 10 s of 44100 Hz stereo is 10 × 44100 × 4 =
			// 1,764,000 bytes. The offset is what was really skipped, so a seek past the end lands
			// at the end.
			long bytes = Math.max( 0, seconds ) * (long)( pcmFormat.getFrameRate() * frame );
			offsetMicros = f instanceof KJBNetDataHandler ? Math.max( 0, seconds ) * 1000000L
				: toMicros( skip( decoded, bytes - bytes % frame ) );
		}
		SourceDataLine l;
		synchronized( this )
		{
			l = line;
		}
		// Drops audio from before the seek that the line still holds.
		if( null != l )
			l.flush();
		notifyEvent( PlayerEvent.SEEKED, null );
	}

	/**
	 * Ends playing and goes back to the start of the track; STOPPED unless stopped
	 * already (or at the end of media).
	 */
	public void stop()
	{
		if( halt() )
			notifyEvent( PlayerEvent.STOPPED, null );
	}

	/**
	 * Stops and lets the file go.
	 */
	public void close()
	{
		stop();
		synchronized( this )
		{
			file = null;
			status = PlayerEvent.UNKNOWN;
		}
		properties = Collections.EMPTY_MAP;
	}

	/**
	 * The engine's state as a PlayerEvent type: UNKNOWN (no file), OPENED,
	 * PLAYING, PAUSED or STOPPED.
	 */
	public synchronized int getStatus()
	{
		return status;
	}

	/**
	 * Sets the volume, 0 (silent) to 1 (as decoded), at once.
	 */
	public void setVolume( double volume )
	{
		gain = Math.max( 0.0, Math.min( 1.0, volume ) );
		synchronized( this )
		{
			pendingVolume = null;
		}
	}

	/**
	 * Sets the volume now, or from the next start; NaN or null leaves it be.
	 */
	public void applyVolume( Float volume, boolean now )
	{
		if( null == volume || volume.isNaN() )
			return;
		if( now )
			setVolume( volume.doubleValue() );
		else
			synchronized( this )
			{
				pendingVolume = volume;
			}
	}

	/**
	 * The sample rate of the open stream in Hz; 0 before one is open.
	 */
	public long getSampleRate()
	{
		synchronized( streamLock )
		{
			return null == pcmFormat ? 0 : Math.round( pcmFormat.getSampleRate() );
		}
	}

	public synchronized void setListener( PlayerEventListener listener )
	{
		this.listener = listener;
	}

	public synchronized void removeListener( PlayerEventListener listener )
	{
		if( this.listener == listener )
			this.listener = null;
	}

	/**
	 * Also hands the PCM to the sink, or to none when null.
	 */
	public void setVisualizer( AudioSink sink )
	{
		visualizer = sink;
	}

	/**
	 * Stops the thread and the line and closes the streams; true when a file was
	 * open and not yet stopped.
	 */
	private boolean halt()
	{
		Thread t;
		SourceDataLine l;
		boolean opened;
		synchronized( this )
		{
			// True for OPENED, PLAYING and PAUSED; a second stop gives false and no event.
			opened = PlayerEvent.UNKNOWN != status && PlayerEvent.STOPPED != status;
			if( null != file )
				status = PlayerEvent.STOPPED;
			t = thread;
			// A cleared thread tells the playback thread to leave at its next check; notifyAll
			// wakes it if paused.
			thread = null;
			l = line;
			line = null;
			notifyAll();
		}
		if( null != l )
		{
			l.stop();
			l.flush();
		}
		// The playback thread can get here through a listener; joining itself would only wait out
		// the timeout.
		if( null != t && Thread.currentThread() != t )
		{
			try
			{
				// Waits at most 2 s; the line is closed only after that.
				t.join( 2000 );
			}
			catch( InterruptedException e )
			{
				// Keeps the interrupt for the caller.
				Thread.currentThread().interrupt();
			}
		}
		if( null != l )
			l.close();
		synchronized( streamLock )
		{
			closeStreams();
		}
		return opened;
	}

	/** Under streamLock: the file's stream and its 16-bit PCM conversion, at the start. */
	private void openStreams( Object f ) throws PlayerException
	{
		try
		{
			encoded = f instanceof KJBNetDataHandler
				? AudioSystem.getAudioInputStream( new BufferedInputStream( ( (KJBNetDataHandler)f ).getStream() ) )
				: AudioSystemFactory.getDefault().getAudioInputStream( (File)f );
			AudioFormat source = encoded.getFormat();
			// A source that does not give its channels or rate is taken as stereo at 44100 Hz.
			int channels = source.getChannels() > 0 ? source.getChannels() : 2;
			float rate = source.getSampleRate() > 0 ? source.getSampleRate() : 44100f;
			// 16-bit signed little-endian, so a frame is 2 bytes per channel.
			AudioFormat target = new AudioFormat( AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels, 2 * channels, rate,
				false );
			AudioInputStream in = encoded;
			if( source.getEncoding().toString().toUpperCase().startsWith( "VORBIS" ) )
				in = new AudioInputStream( new EndPadding( encoded ), source, encoded.getFrameLength() );
			// A source already in that format is played as is, so decoded and encoded can be one
			// stream; closeStreams then closes it once.
			decoded = source.matches( target ) ? encoded : AudioSystem.getAudioInputStream( target, in );
			pcmFormat = decoded.getFormat();
		}
		catch( UnsupportedAudioFileException e )
		{
			closeStreams();
			throw new PlayerException( "Cannot decode " + f, e );
		}
		catch( IOException e )
		{
			closeStreams();
			throw new PlayerException( "Cannot read " + f, e );
		}
		catch( IllegalArgumentException e )
		{
			closeStreams();
			throw new PlayerException( "Cannot convert " + f + " to PCM", e );
		}
		// Every open starts the position at zero; seek sets the offset after this.
		bytesRead = 0;
		offsetMicros = 0;
	}

	/** Under streamLock. */
	private void closeStreams()
	{
		try
		{
			if( null != decoded )
				decoded.close();
			if( null != encoded && encoded != decoded )
				encoded.close();
		}
		catch( IOException e )
		{
			DebugLog.logException( e );
		}
		decoded = null;
		encoded = null;
		bytesRead = 0;
		offsetMicros = 0;
		// Marks every buffer read from the closed streams as stale.
		generation++;
	}

	private long toMicros( long bytes )
	{
		// For example 4096 bytes at 44100 Hz stereo (176,400 bytes a second) are about 23,219 µs.
		return (long)( bytes * 1E06 / ( pcmFormat.getFrameRate() * pcmFormat.getFrameSize() ) );
	}

	/** Reads and drops up to count bytes; gives the bytes dropped. */
	private static long skip( AudioInputStream in, long count ) throws PlayerException
	{
		byte[] scratch = new byte[BUFFER_FRAMES * 16 * in.getFormat().getFrameSize()];
		long done = 0;
		try
		{
			// idle counts empty reads in a row and resets on any byte, so only a stalled decoder
			// hits the limit; at the end of the stream fewer than count come back.
			for( int idle = 0; done < count && idle < MAX_IDLE_READS; idle++ )
			{
				int n = in.read( scratch, 0, (int)Math.min( scratch.length, count - done ) );
				if( n < 0 )
					break;
				if( n > 0 )
					idle = 0;
				done += n;
			}
		}
		catch( IOException e )
		{
			throw new PlayerException( "Cannot seek", e );
		}
		return done;
	}

	/** Fills the buffer but at the end of the stream; gives the bytes read, whole frames. */
	private static int read( AudioInputStream in, byte[] buffer ) throws IOException
	{
		int done = 0;
		for( int idle = 0; done < buffer.length && idle < MAX_IDLE_READS; idle++ )
		{
			int n = in.read( buffer, done, buffer.length - done );
			if( n < 0 )
				break;
			if( n > 0 )
				idle = 0;
			done += n;
		}
		// The buffer holds whole frames, so this drops bytes only when reading stopped early.
		return done - done % in.getFormat().getFrameSize();
	}

	/** Scales the 16-bit little-endian samples by the gain. */
	private void applyGain( byte[] pcm )
	{
		double g = gain;
		if( g >= 1.0 )
			return;
		for( int i = 0; i + 1 < pcm.length; i += 2 )
		{
			// Low byte unsigned, high byte signed: 0x00,0x80 is -32768, at gain 0.5 -16384,
			// written back as 0x00,0xC0. With the gain below 1 the result always fits 16 bits.
			int sample = (int)Math.round( (short)( ( pcm[i + 1] << 8 ) | ( pcm[i] & 0xff ) ) * g );
			pcm[i] = (byte)sample;
			pcm[i + 1] = (byte)( sample >> 8 );
		}
	}

	private void notifyEvent( int type, Object description )
	{
		PlayerEventListener l = listener;
		if( null == l )
			return;
		try
		{
			l.onEvent( new PlayerEvent( type, description ) );
		}
		catch( RuntimeException e )
		{
			DebugLog.logException( e );
		}
	}

	/**
	 * Ends the playback thread self: at the end of media (error null) or on an
	 * error. False when a seek came meanwhile and playing goes on.
	 */
	private boolean finish( Thread self, int gen, Throwable error )
	{
		SourceDataLine l;
		synchronized( this )
		{
			// halt took the thread over already; it leaves without an event.
			if( self != thread )
				return true;
			synchronized( streamLock )
			{
				// Only the end of media yields to a seek; an error ends playing whatever the
				// generation.
				if( null == error && gen != generation )
					return false;
				closeStreams();
			}
			// STOPPED makes a later stop quiet, so EOM is not followed by STOPPED.
			status = PlayerEvent.STOPPED;
			thread = null;
			l = line;
			line = null;
		}
		if( null != l )
			l.close();
		if( null == error )
			notifyEvent( PlayerEvent.EOM, null );
		else
			notifyEvent( PlayerEvent.ERROR, error.toString() );
		return true;
	}

	/**
	 * Gives a few single zero bytes after the end of an Ogg stream. The Vorbis
	 * decoder takes one page out of its buffer per read that gives bytes, so it
	 * would drop the pages it read ahead (a short file's every page) at the end.
	 */
	private static class EndPadding
			extends FilterInputStream
	{
		private int padding = 256;

		EndPadding( InputStream in )
		{
			super( in );
		}

		public int read( byte[] b, int off, int len ) throws IOException
		{
			int n = super.read( b, off, len );
			// After the inner stream ends, up to 256 reads give one zero byte each, then the end
			// again.
			if( n >= 0 || len <= 0 || padding <= 0 )
				return n;
			padding--;
			b[off] = 0;
			return 1;
		}
	}

	/**
	 * The playback thread: reads PCM, writes it to the line and the visualizer,
	 * reports it; waits while paused; drains the line at the end.
	 */
	private class Playback
			implements Runnable
	{
		public void run()
		{
			Thread self = Thread.currentThread();
			AudioSink sink = null;
			int gen = generation;
			try
			{
				while( true )
				{
					SourceDataLine out;
					synchronized( PlaybackSession.this )
					{
						// Leaves once halt or finish has given the session another thread or none.
						while( PlayerEvent.PAUSED == status && self == thread )
							PlaybackSession.this.wait();
						if( self != thread )
							return;
						out = line;
					}
					byte[] pcm = null;
					long micros = 0;
					synchronized( streamLock )
					{
						// Taken together with the read, so the buffer's generation is known.
						gen = generation;
						if( null != decoded )
						{
							byte[] buffer = new byte[BUFFER_FRAMES * pcmFormat.getFrameSize()];
							int n = read( decoded, buffer );
							if( n > 0 )
							{
								// Copied to its exact length, since the line, the sink and onData
								// all get the whole array.
								pcm = new byte[n];
								System.arraycopy( buffer, 0, pcm, 0, n );
								bytesRead += n;
								micros = offsetMicros + toMicros( bytesRead );
							}
						}
					}
					if( null == pcm )
					{
						// Plays out what the line holds before EOM; if a seek came meanwhile,
						// finish gives false and the loop reads the new streams.
						out.drain();
						if( finish( self, gen, null ) )
							return;
						continue;
					}
					applyGain( pcm );
					if( sink != visualizer )
					{
						sink = visualizer;
						if( null != sink )
						{
							sink.open( out );
							sink.start();
						}
					}
					// A seek between the read and here makes this buffer stale.
					if( gen != generation )
						continue;
					out.write( pcm, 0, pcm.length );
					if( null != sink )
						sink.write( pcm );
					PlayerEventListener l = listener;
					// Checked again because the write can block while a seek runs.
					if( null != l && gen == generation )
					{
						try
						{
							l.onData( pcm.length, micros, pcm, properties );
						}
						catch( RuntimeException e )
						{
							DebugLog.logException( e );
						}
					}
				}
			}
			catch( Throwable e )
			{
				// Any other failure ends playing with ERROR.
				DebugLog.logException( e );
				finish( self, gen, e );
			}
		}
	}
}
