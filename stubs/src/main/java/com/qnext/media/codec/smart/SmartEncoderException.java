// Stand-in for the host's encoder failure: thrown when a native ("smart") encoder cannot transcode.
package com.qnext.media.codec.smart;

public class SmartEncoderException extends Exception {
	public SmartEncoderException(String message) {
		super(message);
	}

	public SmartEncoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
