// Stand-in for the host skin's combo box: a plain javax.swing.JComboBox that knows its skin definition.
package com.qnext.skin;


public class InstanceComboBox extends javax.swing.JComboBox implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
