/*
 * Type-safe enumeration of audio format kinds: eight shared constants, each holding an integer
 * code that serves as its hash, its equality key and its index into the name table used by
 * toString.
 */
package qnext.external.services.lib.tagio;

/**
 * Enumeration class for audio formats.
 */
public class AudioFormatType {
	/**
	 * Indexed by code, so the entry order must match the constants below; for example MPEG, code
	 * 1, prints as "Mpeg".
	 */
	private static final String[] TYPE_NAMES = { "Unknown", "Mpeg", "Ogg",
			"Wave", "Au", "Aiff", "AAC", "WMA" };

	public static final AudioFormatType UNKNOWN = new AudioFormatType(0);

	public static final AudioFormatType MPEG = new AudioFormatType(1);

	public static final AudioFormatType OGG = new AudioFormatType(2);

	public static final AudioFormatType WAVE = new AudioFormatType(3);

	public static final AudioFormatType AU = new AudioFormatType(4);

	public static final AudioFormatType AIFF = new AudioFormatType(5);

	public static final AudioFormatType AAC = new AudioFormatType(6);

	public static final AudioFormatType WMA = new AudioFormatType(7);

	private int code;

	private AudioFormatType(int code) {
		this.code = code;
	}

	public final int hashCode() {
		return code;
	}

	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof AudioFormatType) {
			return code == ((AudioFormatType) obj).code;
		} else {
			return false;
		}
	}

	public final String toString() {
		return TYPE_NAMES[code];
	}

}
