// Stand-in for the host skin's image: a plain javax.swing.JLabel that knows its skin definition.
package com.qnext.skin;


public class InstanceImage extends javax.swing.JLabel implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
