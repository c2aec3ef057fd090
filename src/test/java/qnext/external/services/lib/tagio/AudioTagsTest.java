package qnext.external.services.lib.tagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.qnext.media.audio.codecs.sampled.file.au.AuEncoding;
import com.qnext.media.audio.codecs.sampled.file.smart.SmartEncoding;
import com.qnext.media.audio.codecs.sampled.file.wave.WaveEncoding;

public class AudioTagsTest {
	private static final TagKeys KEYS = TagKeys.getInstance();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** One second of a 440 Hz tone, 16-bit mono at 44.1 kHz. */
	public static File makeWav(File file) throws IOException {
		byte[] pcm = new byte[88200];
		for (int i = 0; i < 44100; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 44100), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	public static File makeMp3(File file) throws IOException {
		File wav = makeWav(new File(file.getParentFile(), file.getName() + ".wav"));
		new de.sciss.jump3r.Main().run(new String[] {"--silent", wav.getPath(), file.getPath()});
		return file;
	}

	File makeOgg(String name) throws IOException {
		File file = new File(temp.getRoot(), name);
		try (InputStream in = getClass().getResourceAsStream("tone.ogg")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	static Map read(File file) throws Exception {
		Map tags = new HashMap();
		AudioTags.readTags(file, tags);
		return tags;
	}

	static void assertAboutOneSecond(Map tags) {
		long micros = (Long) tags.get(KEYS.DURATION_KEY);
		assertTrue("duration " + micros, micros > 900000 && micros < 1200000);
	}

	@Test
	public void readsMp3OggAndWavTagsWithTheNameAsTitleAndTheDuration() throws Exception {
		Map wav = read(makeWav(temp.newFile("tone.wav")));
		assertEquals("tone.wav", wav.get(KEYS.TITLE_KEY));
		assertEquals("WAVE", wav.get(KEYS.ENCODING_KEY));
		assertEquals("", wav.get(KEYS.ALBUM_KEY));
		assertAboutOneSecond(wav);

		Map mp3 = read(makeMp3(new File(temp.getRoot(), "beep.mp3")));
		assertEquals("beep.mp3", mp3.get(KEYS.TITLE_KEY));
		assertTrue(((String) mp3.get(KEYS.ENCODING_KEY)).startsWith("MPEG"));
		assertAboutOneSecond(mp3);

		Map ogg = read(makeOgg("hum.ogg"));
		assertEquals("hum.ogg", ogg.get(KEYS.TITLE_KEY));
		assertTrue(((String) ogg.get(KEYS.ENCODING_KEY)).startsWith("OGG"));
		assertAboutOneSecond(ogg);
	}

	@Test
	public void writesTitleArtistAlbumAndGenreIntoMp3AndOgg() throws Exception {
		for (File file : new File[] {makeMp3(new File(temp.getRoot(), "a.mp3")), makeOgg("b.ogg")}) {
			Map tags = read(file);
			tags.put(KEYS.TITLE_KEY, "Blue Train");
			tags.put(KEYS.AUTHOR_KEY, "John Coltrane");
			tags.put(KEYS.ALBUM_KEY, "Blue Train");
			tags.put(KEYS.GENRE_KEY, "Jazz");
			TagWriter.writeTags(file, tags);
			Map back = read(file);
			for (String key : new String[] {KEYS.TITLE_KEY, KEYS.AUTHOR_KEY, KEYS.ALBUM_KEY, KEYS.GENRE_KEY}) {
				assertEquals(file.getName() + " " + key, tags.get(key), back.get(key));
			}
		}
		File wav = makeWav(temp.newFile("c.wav"));
		byte[] before = Files.readAllBytes(wav.toPath());
		Map tags = read(wav);
		tags.put(KEYS.TITLE_KEY, "Untouched");
		TagWriter.writeTags(wav, tags);
		assertArrayEquals(before, Files.readAllBytes(wav.toPath()));
	}

	@Test
	public void formatIsDetectedFromTheEncoding() {
		assertEquals(AudioFormatType.MPEG, AudioTags.detectFormat(format(new AudioFormat.Encoding("MPEG1L3"))));
		assertEquals(AudioFormatType.OGG, AudioTags.detectFormat(format(new AudioFormat.Encoding("VORBISENC"))));
		assertEquals(AudioFormatType.WAVE, AudioTags.detectFormat(format(new WaveEncoding("PCM_SIGNED"))));
		assertEquals(AudioFormatType.AU, AudioTags.detectFormat(format(new AuEncoding("ULAW"))));
		assertEquals(AudioFormatType.AAC, AudioTags.detectFormat(format(SmartEncoding.AAC)));
		assertEquals(AudioFormatType.WMA, AudioTags.detectFormat(format(SmartEncoding.WMA)));
		assertEquals(AudioFormatType.UNKNOWN, AudioTags.detectFormat(format(AudioFormat.Encoding.PCM_SIGNED)));
	}

	private static AudioFormat format(AudioFormat.Encoding encoding) {
		return new AudioFormat(encoding, 8000, 16, 1, 2, 8000, false);
	}

	@Test
	public void id3v1GenreNumbersBecomeNames() throws Exception {
		Map tags = new HashMap();
		Map props = new HashMap();
		props.put("mp3.id3tag.genre", "(17)");
		Mp3TagMapper.getInstance().copyTags(props, tags);
		assertEquals("Rock", tags.get(KEYS.GENRE_KEY));
		props.put("mp3.id3tag.genre", "Trip-Hop");
		Mp3TagMapper.getInstance().copyTags(props, tags);
		assertEquals("Trip-Hop", tags.get(KEYS.GENRE_KEY));
	}

	@Test
	public void missingOrBlankValuesTakeTheDefaults() throws Exception {
		Map tags = new HashMap();
		Map props = new HashMap();
		props.put("title", " \t ");
		props.put("author", "  Miles\u0000  Davis ");
		VorbisTagMapper.getInstance().copyTags(props, tags);
		assertEquals("", tags.get(KEYS.TITLE_KEY));
		assertEquals("Miles Davis", tags.get(KEYS.AUTHOR_KEY));
		assertEquals("", tags.get(KEYS.ALBUM_KEY));
		assertEquals("OGG", tags.get(KEYS.ENCODING_KEY));
		assertEquals(0L, tags.get(KEYS.DURATION_KEY));
	}
}
