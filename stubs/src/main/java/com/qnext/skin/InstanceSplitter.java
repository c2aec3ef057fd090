// Stand-in for the host skin's splitter: a plain javax.swing.JSplitPane that knows its skin definition.
package com.qnext.skin;

public class InstanceSplitter extends javax.swing.JSplitPane implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
