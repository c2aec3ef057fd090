// Stand-in for the host skin's per-component frame data: its tag, id, text and tool tip as the skin
// XML gives them, and whether the skin lays it out.
package com.qnext.skin;

public class FrameComponent {
	private String tag;
	private String id;
	private String text;
	private String toolTip;
	private boolean skinBounded = true;
	private final ComponentBounds bounds = new ComponentBounds();

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	/** The bounds the skin gives the component. */
	public ComponentBounds getBounds() {
		return bounds;
	}

	public boolean isSkinBounded() {
		return skinBounded;
	}

	public void setSkinBounded(boolean skinBounded) {
		this.skinBounded = skinBounded;
	}
}
