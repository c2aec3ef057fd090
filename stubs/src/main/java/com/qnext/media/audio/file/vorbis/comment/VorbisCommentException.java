// Stand-in for the host's Vorbis comment write failure.
package com.qnext.media.audio.file.vorbis.comment;

public class VorbisCommentException extends Exception {
	public VorbisCommentException(Throwable cause) {
		super(cause);
	}
}
