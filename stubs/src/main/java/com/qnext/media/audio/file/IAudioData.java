// Stand-in for the host's audio data keys: the keys of the map AudioDataParser.parseAudioInfo gives.
package com.qnext.media.audio.file;

public interface IAudioData {
	/** Long, the duration in microseconds. */
	String AUDIO_FILE_DURATION_MICRO_SEC = "audio.duration.micros";

	/** Long, samples per second. */
	String AUDIO_FILE_SAMPLE_RATE = "audio.samplerate.hz";

	/** Long, bits per second. */
	String AUDIO_FILE_BITRATE_NOMINAL = "audio.bitrate.nominal.bps";

	/** Long, bits per second. */
	String AUDIO_FILE_BITRATE_LOWER = "audio.bitrate.lower.bps";

	/** Long, bits per second. */
	String AUDIO_FILE_BITRATE_UPPER = "audio.bitrate.upper.bps";
}
