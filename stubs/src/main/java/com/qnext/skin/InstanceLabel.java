// Stand-in for the host skin's label: a plain javax.swing.JLabel that knows its skin definition.
package com.qnext.skin;


public class InstanceLabel extends javax.swing.JLabel implements InstanceQuery {
	private FrameComponent frameComponent = new FrameLabel();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}

	public InstanceLabel() {
	}

	public InstanceLabel(SkinFrame frame, ComponentTemplate template, FrameLabel data, java.awt.Insets insets) {
		if (null != data) {
			frameComponent = data;
		}
		if (null != template && null != template.getAttributes()) {
			setFont(template.getAttributes().getFont());
			setForeground(template.getAttributes().getForeground());
		}
	}

	/** The skin's [b]..[/b] and [i]..[/i] marks are shown as bold and italic. */
	@Override
	public void setText(String text) {
		super.setText(null != text && text.contains("[") ? "<html>" + text.replace("[b]", "<b>").replace("[/b]", "</b>")
				.replace("[i]", "<i>").replace("[/i]", "</i>") + "</html>" : text);
	}
}
