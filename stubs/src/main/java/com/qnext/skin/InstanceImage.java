// Stand-in for the host skin's image: a plain javax.swing.JLabel that knows its skin definition; its
// icon is repeated across the width when the frame data says so, and drawn scaled down into the
// bounds when it is larger (a cover).
package com.qnext.skin;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class InstanceImage extends javax.swing.JLabel implements InstanceQuery {
	private final FrameImage frameComponent = new FrameImage();
	private final ComponentBounds bounds = new ComponentBounds();

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Icon icon = getIcon();
		if (icon instanceof ImageIcon && (icon.getIconWidth() > getWidth() || icon.getIconHeight() > getHeight())) {
			double scale = Math.min((double) getWidth() / icon.getIconWidth(), (double) getHeight() / icon.getIconHeight());
			g.drawImage(((ImageIcon) icon).getImage(), 0, 0, (int) (scale * icon.getIconWidth()), (int) (scale * icon.getIconHeight()), this);
			return;
		}
		if (!frameComponent.getTileSet().isTileX() || null == icon || 0 >= icon.getIconWidth()) {
			super.paintComponent(g);
			return;
		}
		for (int x = 0; x < getWidth(); x += icon.getIconWidth()) {
			icon.paintIcon(this, g, x, 0);
		}
	}
}
