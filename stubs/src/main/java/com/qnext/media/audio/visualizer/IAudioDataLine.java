// Stand-in for the host's analyzer input line: the PCM format the analyzer is fed.
package com.qnext.media.audio.visualizer;

import javax.sound.sampled.AudioFormat;

public interface IAudioDataLine {
	AudioFormat getFormat();
}
