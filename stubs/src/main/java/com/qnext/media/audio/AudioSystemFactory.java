// Stand-in for the host's audio system: hands on to javax.sound.sampled.AudioSystem and the SPIs on the
// class path (mp3spi, vorbisspi). As the host's readers do, the file format it gives carries a
// "duration" in microseconds for every format, an encoding that names the container of PCM data
// (WAVE, AU, AIFF) and, for MP3, the embedded picture as "mp3.picture" and the ID3 year (mp3spi's
// "date") as "year".
package com.qnext.media.audio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import com.qnext.media.audio.codecs.sampled.file.aiff.AiffEncoding;
import com.qnext.media.audio.codecs.sampled.file.au.AuEncoding;
import com.qnext.media.audio.codecs.sampled.file.mpeg.MpegEncoding;
import com.qnext.media.audio.codecs.sampled.file.wave.WaveEncoding;
import com.qnext.media.audio.codecs.share.sampled.file.TAudioFileFormat;
import com.qnext.media.audio.file.mpeg1.ID3.TagContent;

public final class AudioSystemFactory {
	private static final IAudioSystem DEFAULT = new IAudioSystem() {
		public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
			AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
			AudioFormat format = aff.getFormat();
			Map<String, Object> props = new HashMap<String, Object>(aff.properties());
			if (false == props.containsKey("duration") && aff.getFrameLength() > 0 && format.getFrameRate() > 0) {
				props.put("duration", Long.valueOf((long) (aff.getFrameLength() * 1000000.0 / format.getFrameRate())));
			}
			AudioFormat.Encoding encoding = format.getEncoding();
			AudioFileFormat.Type type = aff.getType();
			if (AudioFileFormat.Type.WAVE.equals(type)) {
				encoding = new WaveEncoding(encoding.toString());
			} else if (AudioFileFormat.Type.AU.equals(type)) {
				encoding = new AuEncoding(encoding.toString());
			} else if (AudioFileFormat.Type.AIFF.equals(type) || AudioFileFormat.Type.AIFC.equals(type)) {
				encoding = new AiffEncoding(encoding.toString());
			} else if (MpegEncoding.isMPEG(encoding)) {
				putPicture(file, props);
				if (props.containsKey("date")) {
					props.put("year", props.get("date"));
				}
			}
			AudioFormat typed = new AudioFormat(encoding, format.getSampleRate(), format.getSampleSizeInBits(),
					format.getChannels(), format.getFrameSize(), format.getFrameRate(), format.isBigEndian(),
					format.properties());
			return new TAudioFileFormat(type, typed, aff.getFrameLength(), props);
		}

		public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
			return AudioSystem.getAudioInputStream(file);
		}
	};

	private AudioSystemFactory() {
	}

	public static IAudioSystem getDefault() {
		return DEFAULT;
	}

	private static void putPicture(File file, Map<String, Object> props) {
		try {
			Tag tag = AudioFileIO.read(file).getTag();
			Artwork artwork = null == tag ? null : tag.getFirstArtwork();
			if (null != artwork) {
				props.put("mp3.picture", new TagContent(artwork.getBinaryData()));
			}
		} catch (Exception ex) {
			// no readable tag: no picture
		}
	}
}
