// Stand-in for the host skin's tool icon: a plain borderless icon button that knows its skin definition.
package com.qnext.skin;

import javax.swing.JButton;

public class InstanceToolIcon extends JButton implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public InstanceToolIcon() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
