package qnext.external.services.lib.audio;

import javax.sound.sampled.SourceDataLine;

/**
 * Receives the PCM the engine plays, as the sound line does (the visualizer).
 */
public interface AudioSink
{
	/**
	 * The engine opened the line it plays to.
	 */
	public void open( SourceDataLine line );

	/**
	 * One buffer of PCM, as written to the line.
	 */
	public void write( byte[] pcm );

	/**
	 * Playback begins.
	 */
	public void start();
}
