// Stand-in for the host's analyzer input over a javax.sound SourceDataLine.
package com.qnext.media.audio.visualizer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

public class SourceDLAudioDataLine implements IAudioDataLine {
	private final SourceDataLine line;

	public SourceDLAudioDataLine(SourceDataLine line) {
		this.line = line;
	}

	public AudioFormat getFormat() {
		return line.getFormat();
	}
}
