// Stand-in for the host skin's button: a plain javax.swing.JButton that knows its skin definition.
package com.qnext.skin;


public class InstanceButton extends javax.swing.JButton implements InstanceQuery {
	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}

	/** Makes the button the default button of its window, or not. */
	public void setDefault(boolean isDefault) {
		javax.swing.JRootPane root = getRootPane();
		if (null != root) {
			root.setDefaultButton(isDefault ? this : root.getDefaultButton() == this ? null : root.getDefaultButton());
		}
	}
}
