// Stand-in for the host skin's toggle icon: a plain borderless javax.swing.JToggleButton that knows its
// skin definition.
package com.qnext.skin;

public class InstanceToggleIcon extends javax.swing.JToggleButton implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public InstanceToggleIcon() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
