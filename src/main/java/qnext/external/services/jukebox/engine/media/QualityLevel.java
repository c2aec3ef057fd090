package qnext.external.services.jukebox.engine.media;

/**
 * The quality a track is streamed in: FULL is the file itself, LOW the track as a lower-bitrate MP3.
 * A track's node lists its quality folders in the order of the index.
 */
public enum QualityLevel {
	FULL(Integer.MAX_VALUE), LOW(64000), AMR(23850), AAC(64000);

	public static final QualityLevel HIGH = FULL;
	public static final QualityLevel BEST = FULL;
	public static final QualityLevel REDUCED = LOW;

	private final int maxBitrate;

	private QualityLevel(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	/**
	 * The highest bitrate of the quality, in bits per second.
	 */
	public int getMaxBitrate() {
		return maxBitrate;
	}

	/**
	 * The quality's name in requests and answers: "high", "low", "amr" or "aac".
	 */
	public String getLabel() {
		return FULL == this ? "high" : name().toLowerCase();
	}

	public static int toIndex(QualityLevel quality) {
		return quality.ordinal();
	}
}
