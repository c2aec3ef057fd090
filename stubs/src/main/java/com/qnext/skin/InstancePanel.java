// Stand-in for the host skin's panel: a plain javax.swing.JPanel that knows its skin definition.
package com.qnext.skin;


public class InstancePanel extends javax.swing.JPanel implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
