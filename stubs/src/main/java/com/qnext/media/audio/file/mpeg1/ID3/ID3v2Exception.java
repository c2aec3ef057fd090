// Stand-in for the host's ID3 write failure, with its error code.
package com.qnext.media.audio.file.mpeg1.ID3;

public class ID3v2Exception extends Exception {
	public ID3v2Exception(int code) {
		super("ID3v2 error " + code);
	}
}
