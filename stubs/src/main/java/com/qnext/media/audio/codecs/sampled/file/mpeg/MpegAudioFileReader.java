// Stand-in for the host's MPEG file reader, as far as its ID3v1 genre names go (jaudiotagger's table).
package com.qnext.media.audio.codecs.sampled.file.mpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.tag.reference.GenreTypes;

public final class MpegAudioFileReader {
	/** ID3v1 genre names by genre number. */
	public static final String[] id3v1genres = new String[GenreTypes.getMaxStandardGenreId() + 1];

	private static final Pattern NUMBERED = Pattern.compile("\\((\\d+)\\).*");

	static {
		for (int i = 0; i < id3v1genres.length; i++) {
			id3v1genres[i] = GenreTypes.getInstanceOf().getValueForId(i);
		}
	}

	private MpegAudioFileReader() {
	}

	/** The name of an ID3v1 genre given as "(n)", or null for any other value. */
	public static String convertGenre(String genre) {
		Matcher m = NUMBERED.matcher(genre.trim());
		if (m.matches() && m.group(1).length() < 4) {
			int id = Integer.parseInt(m.group(1));
			return id < id3v1genres.length ? id3v1genres[id] : null;
		}
		return null;
	}
}
