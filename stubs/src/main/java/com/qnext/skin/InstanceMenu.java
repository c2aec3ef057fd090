// Stand-in for the host skin's submenu: a plain javax.swing.JMenu that knows its skin definition.
package com.qnext.skin;

public class InstanceMenu extends javax.swing.JMenu implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public InstanceMenu(String text) {
		super(text);
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
