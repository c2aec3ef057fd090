// Stand-in for the host's audio file format with properties (tags, duration) as its readers give it.
package com.qnext.media.audio.codecs.share.sampled.file;

import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

public class TAudioFileFormat extends AudioFileFormat {
	public TAudioFileFormat(Type type, AudioFormat format, int frameLength, Map<String, Object> properties) {
		super(type, format, frameLength, properties);
	}
}
