// Stand-in for the host's audio system interface: audio file formats and decoded streams of files.
package com.qnext.media.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface IAudioSystem {
	AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException;

	AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException;
}
