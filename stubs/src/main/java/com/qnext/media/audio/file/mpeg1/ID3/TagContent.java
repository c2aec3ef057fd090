// Stand-in for the host's binary ID3 tag value (the embedded picture).
package com.qnext.media.audio.file.mpeg1.ID3;

public class TagContent {
	private final byte[] content;

	public TagContent(byte[] content) {
		this.content = content;
	}

	public byte[] getBinaryContent() {
		return content;
	}
}
