// Stand-in for the host skin's scroll pane: a plain javax.swing.JScrollPane that knows its skin definition.
package com.qnext.skin;

import java.awt.Component;

public class InstanceScrollPane extends javax.swing.JScrollPane implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public InstanceScrollPane(Component view) {
		super(view);
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
