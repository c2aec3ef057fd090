// Stand-in for the host skin's panel: a plain javax.swing.JPanel that knows its skin definition.
package com.qnext.skin;

public class InstancePanel extends javax.swing.JPanel implements InstanceQuery {
	private final FrameComponent frameComponent;
	private final ComponentBounds bounds = new ComponentBounds();

	public InstancePanel() {
		frameComponent = new FramePanel();
	}

	/** A panel of a frame with the template's colours, its content laid out by the skin. */
	public InstancePanel(SkinFrame frame, ComponentTemplate template, FramePanel data, java.awt.Insets insets) {
		super(null);
		frameComponent = data;
		if (null != template && null != template.getAttributes()) {
			setForeground(template.getAttributes().getForeground());
		}
	}

	/** Skin components may overlap: each repaint paints the ones above too. */
	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
