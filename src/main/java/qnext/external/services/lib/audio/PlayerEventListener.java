package qnext.external.services.lib.audio;

import java.util.Map;

/**
 * Callbacks of the audio engine. onData and the end-of-media event come from
 * the playback thread.
 */
public interface PlayerEventListener
{
	/**
	 * A stream was opened; props are the file's audio properties.
	 */
	public void onMetadata( Object engine, Map props );

	/**
	 * A buffer was played: bytesRead bytes of PCM, micros the track position
	 * at the end of the buffer.
	 */
	public void onData( int bytesRead, long micros, byte[] pcm, Map props );

	/**
	 * A change of state or an error (type below -1).
	 */
	public void onEvent( PlayerEvent event );
}
