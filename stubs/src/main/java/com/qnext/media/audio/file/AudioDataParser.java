// Stand-in for the host's audio data parser: reads a file's duration, sample rate and bitrates through
// javax.sound (AudioSystemFactory) into a map keyed by the IAudioData constants.
package com.qnext.media.audio.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.qnext.media.audio.AudioSystemFactory;

public class AudioDataParser {
	private AudioDataParser() {
	}

	public static Map parseAudioInfo(File file) throws IOException, UnsupportedAudioFileException {
		AudioFileFormat aff = AudioSystemFactory.getDefault().getAudioFileFormat(file);
		AudioFormat format = aff.getFormat();
		Map props = aff.properties();
		Map<String, Long> info = new HashMap<String, Long>();
		info.put(IAudioData.AUDIO_FILE_DURATION_MICRO_SEC, Long.valueOf(number(props.get("duration"))));
		long rate = format.getSampleRate() > 0 ? Math.round(format.getSampleRate()) : 0;
		info.put(IAudioData.AUDIO_FILE_SAMPLE_RATE, Long.valueOf(rate));
		long nominal = number(props.get("mp3.bitrate.nominal.bps"));
		long lower = 0;
		long upper = 0;
		if (nominal <= 0) {
			nominal = number(props.get("ogg.bitrate.nominal.bps"));
			lower = number(props.get("ogg.bitrate.min.bps"));
			upper = number(props.get("ogg.bitrate.max.bps"));
		}
		if (nominal <= 0 && format.getSampleSizeInBits() > 0 && format.getChannels() > 0) {
			nominal = rate * format.getChannels() * format.getSampleSizeInBits();
		}
		if (nominal <= 0 && aff.getByteLength() > 0 && number(props.get("duration")) > 0) {
			nominal = aff.getByteLength() * 8000000L / number(props.get("duration"));
		}
		info.put(IAudioData.AUDIO_FILE_BITRATE_NOMINAL, Long.valueOf(nominal));
		info.put(IAudioData.AUDIO_FILE_BITRATE_LOWER, Long.valueOf(lower > 0 ? lower : nominal));
		info.put(IAudioData.AUDIO_FILE_BITRATE_UPPER, Long.valueOf(upper > 0 ? upper : nominal));
		return info;
	}

	private static long number(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}
}
