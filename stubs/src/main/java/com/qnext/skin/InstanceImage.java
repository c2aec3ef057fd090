// Stand-in for the host skin's image: a plain javax.swing.JLabel that knows its skin definition; its
// icon is repeated across the width when the frame data says so.
package com.qnext.skin;

import java.awt.Graphics;

import javax.swing.Icon;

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
		if (!frameComponent.getTileSet().isTileX() || null == icon || 0 >= icon.getIconWidth()) {
			super.paintComponent(g);
			return;
		}
		for (int x = 0; x < getWidth(); x += icon.getIconWidth()) {
			icon.paintIcon(this, g, x, 0);
		}
	}
}
