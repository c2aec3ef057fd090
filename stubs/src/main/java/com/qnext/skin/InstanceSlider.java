// Stand-in for the host skin's slider: a plain javax.swing.JSlider that knows its skin definition.
package com.qnext.skin;


public class InstanceSlider extends javax.swing.JSlider implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
