// Stand-in for the host's Vorbis comment writer, handing on to jaudiotagger. It writes the tag map's
// title, author, album, genre and year as the TITLE, ARTIST, ALBUM, GENRE and DATE comments; an
// empty value removes the comment, other keys are not comments.
package com.qnext.media.audio.file.vorbis.comment;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class VorbisComment {
	private static final Map<String, FieldKey> COMMENTS = new HashMap<String, FieldKey>();

	static {
		COMMENTS.put("title", FieldKey.TITLE);
		COMMENTS.put("author", FieldKey.ARTIST);
		COMMENTS.put("album", FieldKey.ALBUM);
		COMMENTS.put("genre", FieldKey.GENRE);
		COMMENTS.put("year", FieldKey.YEAR);
	}

	private final File file;

	public VorbisComment(File file) {
		this.file = file;
	}

	public void update(Map tags) throws VorbisCommentException {
		try {
			AudioFile audio = AudioFileIO.read(file);
			Tag tag = audio.getTagOrCreateAndSetDefault();
			for (Iterator it = tags.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				FieldKey key = COMMENTS.get(entry.getKey());
				if (null == key) {
					continue;
				}
				String value = (String) entry.getValue();
				if (null == value || value.isEmpty()) {
					tag.deleteField(key);
				} else {
					tag.setField(key, value);
				}
			}
			audio.commit();
		} catch (Exception ex) {
			throw new VorbisCommentException(ex);
		}
	}
}
