// Stand-in for the host skin's text field: a plain javax.swing.JTextField that knows its skin definition.
package com.qnext.skin;

public class InstanceTextField extends javax.swing.JTextField implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
