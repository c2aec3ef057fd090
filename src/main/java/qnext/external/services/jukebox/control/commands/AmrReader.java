/*
 * Transcodes an audio file to the requested encoding and bitrate when constructed, keeps the whole
 * result in memory and hands it out by chunk index, counted from 1. An IllegalArgumentException
 * from the converter becomes a SmartEncoderException, and the input stream is closed in every
 * case.
 */
package qnext.external.services.jukebox.control.commands;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.qnext.media.audio.AudioSystemFactory;
import com.qnext.media.audio.system.AudioConverter;
import com.qnext.media.codec.smart.SmartEncoderException;

/**
 * A file transcoded to AMR-WB (or another encoding the converter makes), read in chunks of a fixed size.
 */
public class AmrReader {
	private final byte[] data;
	private final int chunkSize;

	public AmrReader(File file, AudioFormat.Encoding encoding, int bitrate, int chunkSize)
		throws IOException, UnsupportedAudioFileException, SmartEncoderException {
		
		this.chunkSize = chunkSize;
		AudioInputStream in = null;
		try {
			in = AudioConverter.autoConvert(AudioSystemFactory.getDefault().getAudioInputStream(file),
				encoding, bitrate, -1, -1.0F, -1, -1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[chunkSize];
			// The loop reads until read() returns -1. Chunks are cut later from the joined bytes,
			// so short reads here do not matter.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		}
		catch (IllegalArgumentException ex) {
			throw new SmartEncoderException("cannot encode " + file + " to " + encoding, ex);
		}
		finally {
			if (null != in) {
				in.close();
			}
		}
	}

	/**
	 * The chunk at that index, counted from 1; null past the end of the data.
	 */
	public byte[] read(int index) {
		// With chunkSize 100 and 250 bytes of data, index 3 starts at 200 and returns 50 bytes,
		// while index 4 starts at 250 and gives null. An index of 0 or below also gives null.
		int start = (index - 1) * chunkSize;
		if (index < 1 || start >= data.length) {
			return null;
		}
		return Arrays.copyOfRange(data, start, Math.min(data.length, start + chunkSize));
	}
}
