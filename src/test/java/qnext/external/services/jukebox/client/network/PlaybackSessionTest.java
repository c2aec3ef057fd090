package qnext.external.services.jukebox.client.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.SourceDataLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.audio.AudioSink;
import qnext.external.services.lib.audio.PlayerEvent;
import qnext.external.services.lib.audio.PlayerEventListener;
import qnext.external.services.lib.audio.PlayerException;
import qnext.external.services.lib.tagio.AudioTagsTest;

/**
 * Plays generated WAV, MP3 and OGG files through PlaybackSession and checks, with one Recorder
 * that is both listener and visualizer, the events, timestamps and PCM it reports. open wires the
 * recorder in before opening the file; playToEnd then starts, waits for end of media, and checks
 * that playback took real time, that timestamps rise and that the last is within 0.1 s of the
 * reported duration. waitUntil polls the recorder for up to 3 seconds, so the control test reads
 * state after pause, resume, seek and stop instead of at fixed moments.
 */
public class PlaybackSessionTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Records what the engine reports, as listener and as visualizer. */
	static class Recorder implements PlayerEventListener, AudioSink
	{
		/**
		 * Media time in microseconds of each data callback, in arrival order.
		 */
		final List<Long> micros = new ArrayList<Long>();
		final List<Integer> events = new ArrayList<Integer>();
		/**
		 * PCM handed to the listener; seen holds what the sink was given, and the WAV test needs
		 * both equal.
		 */
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		/**
		 * Released by the first end-of-media event.
		 */
		final CountDownLatch end = new CountDownLatch( 1 );
		/**
		 * Volatile because the engine's thread sets these and the test thread reads them.
		 */
		volatile long duration;
		volatile boolean sinkOpened, sinkStarted;

		public void onMetadata( Object engine, Map props ) { duration = (Long)props.get( "duration" ); }
		/**
		 * Synchronized with the readers below, as the engine appends while the test reads.
		 */
		public synchronized void onData( int n, long us, byte[] pcm, Map props ) { micros.add( us ); played.write( pcm, 0, n ); }
		public synchronized void onEvent( PlayerEvent e ) { events.add( e.getType() ); if( PlayerEvent.EOM == e.getType() ) end.countDown(); }
		public void open( SourceDataLine line ) { sinkOpened = line.isOpen(); }
		public synchronized void write( byte[] pcm ) { seen.write( pcm, 0, pcm.length ); }
		public void start() { sinkStarted = true; }
		synchronized int count() { return micros.size(); }
		synchronized long at( int index ) { return micros.get( index ); }
		/**
		 * -1 when nothing has arrived, so waitUntil keeps waiting for any minimum of 0 or more.
		 */
		synchronized long last() { return micros.isEmpty() ? -1 : micros.get( micros.size() - 1 ); }
		/**
		 * Long.MAX_VALUE when no timestamp lies at or after the index.
		 */
		synchronized long lowestFrom( int index ) { long low = Long.MAX_VALUE; for( int i = index; i < micros.size(); i++ ) low = Math.min( low, micros.get( i ) ); return low; }
	}

	/**
	 * Listener and visualizer are set before open, so the OPENED event is recorded as the first
	 * event.
	 */
	static PlaybackSession open( File file, Recorder r ) throws PlayerException
	{
		PlaybackSession session = new PlaybackSession();
		session.setListener( r );
		session.setVisualizer( r );
		session.open( file );
		return session;
	}

	static Recorder playToEnd( File file ) throws Exception
	{
		Recorder r = new Recorder();
		PlaybackSession session = open( file, r );
		long start = System.nanoTime();
		session.start();
		assertTrue( "end of media of " + file, r.end.await( 5, TimeUnit.SECONDS ) );
		// More than 0.8 s elapsed shows playback is paced in real time, not decoded as fast as
		// possible.
		assertTrue( "plays in real time", System.nanoTime() - start > 800000000L );
		session.close();
		assertTrue( "PCM of " + file, r.played.size() > 0 );
		for( int i = 1; i < r.micros.size(); i++ )
			assertTrue( "micros increase", r.micros.get( i ) > r.micros.get( i - 1 ) );
		// 100000 microseconds is 0.1 s.
		assertTrue( "last " + r.last() + " of " + r.duration, Math.abs( r.last() - r.duration ) < 100000 );
		return r;
	}

	static void waitUntil( Recorder r, long minMicros, int minCount ) throws InterruptedException
	{
		// When the 3-second deadline passes it returns quietly, leaving the caller's assertions to
		// fail.
		long deadline = System.currentTimeMillis() + 3000;
		while( ( r.last() < minMicros || r.count() < minCount ) && System.currentTimeMillis() < deadline )
			Thread.sleep( 5 );
	}

	@Test
	public void playsAWavToTheEndAndFeedsTheVisualizerTheSamePcm() throws Exception
	{
		Recorder r = playToEnd( AudioTagsTest.makeWav( temp.newFile( "tone.wav" ) ) );
		// The last timestamp is exactly one second, and all 88200 bytes of PCM reach both listener
		// and sink.
		assertEquals( 1000000, r.last() );
		assertEquals( 88200, r.played.size() );
		assertArrayEquals( r.played.toByteArray(), r.seen.toByteArray() );
		assertTrue( r.sinkOpened && r.sinkStarted );
		assertEquals( PlayerEvent.OPENED, (int)r.events.get( 0 ) );
		assertEquals( PlayerEvent.PLAYING, (int)r.events.get( 1 ) );
		assertEquals( PlayerEvent.EOM, (int)r.events.get( r.events.size() - 1 ) );
	}

	@Test
	public void pausesResumesSeeksAndStops() throws Exception
	{
		Recorder r = new Recorder();
		PlaybackSession session = open( AudioTagsTest.makeWav( temp.newFile( "tone.wav" ) ), r );
		session.start();
		// Waits for 0.3 s of media before pausing.
		waitUntil( r, 300000, 0 );
		session.pause();
		// The pause lets a chunk already on its way arrive before the count is taken.
		Thread.sleep( 100 );
		int count = r.count();
		long paused = r.last();
		Thread.sleep( 300 );
		assertEquals( "no data while paused", count, r.count() );
		session.resume();
		waitUntil( r, 0, count + 1 );
		// The first chunk after resume lies past where playback paused.
		assertTrue( "goes on", r.at( count ) > paused );
		count = r.count();
		session.seek( 0 );
		// Three more chunks are awaited, as chunks queued before the seek may still arrive; one of
		// them must start under 0.1 s.
		waitUntil( r, 0, count + 3 );
		assertTrue( "restarts", r.lowestFrom( count ) < 100000 );
		session.stop();
		Thread.sleep( 100 );
		count = r.count();
		Thread.sleep( 200 );
		assertEquals( "no data when stopped", count, r.count() );
		// A stopped session never reaches end of media, so the latch is still at 1.
		assertEquals( "no end of media", 1, r.end.getCount() );
		assertTrue( r.events.contains( PlayerEvent.PAUSED ) && r.events.contains( PlayerEvent.RESUMED ) );
		assertTrue( r.events.contains( PlayerEvent.SEEKED ) && r.events.contains( PlayerEvent.STOPPED ) );
	}

	@Test
	public void decodesAndPlaysMp3AndOgg() throws Exception
	{
		playToEnd( AudioTagsTest.makeMp3( new File( temp.getRoot(), "tone.mp3" ) ) );
		File ogg = new File( temp.getRoot(), "tone.ogg" );
		Files.copy( AudioTagsTest.class.getResourceAsStream( "tone.ogg" ), ogg.toPath(), StandardCopyOption.REPLACE_EXISTING );
		playToEnd( ogg );
	}

	@Test( expected = PlayerException.class )
	public void refusesAFileItCannotDecode() throws Exception
	{
		File file = temp.newFile( "noise.mp3" );
		Files.write( file.toPath(), "not audio at all".getBytes() );
		// Text bytes cannot be decoded, so open throws PlayerException.
		new PlaybackSession().open( file );
	}
}
