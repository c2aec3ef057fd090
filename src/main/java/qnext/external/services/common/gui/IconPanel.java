/*
 * Puts an icon label of a fixed square size at the west of a BorderLayout and one replaceable
 * component in the centre, and sizes the panel from both; the panel is transparent.
 */
package qnext.external.services.common.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An icon in a square of a given edge on the left of a component.
 */
public class IconPanel extends JPanel {
	private final JLabel iconLabel = new JLabel();
	private final Dimension edge;
	private JComponent component;

	public IconPanel(Dimension edge) {
		super(new BorderLayout());
		this.edge = edge;
		iconLabel.setPreferredSize(edge);
		iconLabel.setHorizontalAlignment(JLabel.CENTER);
		add(iconLabel, BorderLayout.WEST);
		setOpaque(false);
	}

	public void setComponent(JComponent component) {
		if (null != this.component) {
			remove(this.component);
		}
		this.component = component;
		add(component, BorderLayout.CENTER);
	}

	public void setIcon(Icon icon) {
		iconLabel.setIcon(icon);
	}

	@Override
	public Dimension getPreferredSize() {
		// The width adds the icon square and the component, and the height takes the larger: a
		// 16x16 square and a 100x12 component give 116x16, and no component gives the bare square.
		Dimension size = null == component ? new Dimension() : component.getPreferredSize();
		return new Dimension(edge.width + size.width, Math.max(edge.height, size.height));
	}
}
