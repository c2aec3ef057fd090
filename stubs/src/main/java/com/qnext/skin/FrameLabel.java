// Stand-in for the host skin's label frame data: whether the text wraps.
package com.qnext.skin;

public class FrameLabel extends FrameComponent {
	private boolean wrap = true;

	public boolean isWrap() {
		return wrap;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}
}
