// Stand-in for the host skin's component query: what a skinned widget says of its skin definition.
package com.qnext.skin;

public interface InstanceQuery {
	FrameComponent getFrameComponent();

	ComponentBounds getComponentBounds();

	/** The Swing component of the widget: the widget itself. */
	default javax.swing.JComponent getBaseComponent() {
		return (javax.swing.JComponent) this;
	}
}
