// Stand-in for the host's ID3 tag writer, handing on to jaudiotagger. Text properties by index:
// 0 album, 1 genre, 2 title, 3 artist; an empty value removes the field.
package com.qnext.media.audio.file.mpeg1.ID3;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class MP3File {
	private static final FieldKey[] TEXT_FIELDS = {FieldKey.ALBUM, FieldKey.GENRE, FieldKey.TITLE, FieldKey.ARTIST};

	private final AudioFile audio;
	private final Tag tag;

	public MP3File(File file) throws IOException {
		try {
			audio = AudioFileIO.read(file);
			tag = audio.getTagOrCreateAndSetDefault();
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	public void setTextProperty(int index, String value) throws IOException {
		try {
			if (null == value || value.isEmpty()) {
				tag.deleteField(TEXT_FIELDS[index]);
			} else {
				tag.setField(TEXT_FIELDS[index], value);
			}
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	public void update() throws IOException {
		try {
			audio.commit();
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}
}
