// Stand-in for the host skin's menu item: a plain javax.swing.JMenuItem that shows a check mark while
// it is selected.
package com.qnext.skin;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.BasicStroke;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class InstanceMenuItem extends JMenuItem implements InstanceQuery {
	private static final Icon CHECK = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(c.getForeground());
			g2.setStroke(new BasicStroke(2));
			g2.drawPolyline(new int[] { x + 2, x + 5, x + 10 }, new int[] { y + 6, y + 9, y + 2 }, 3);
			g2.dispose();
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}
	};

	private final FrameComponent frameComponent = new FrameComponent();
	private final ComponentBounds bounds = new ComponentBounds();

	public InstanceMenuItem(String text) {
		super(text);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setIcon(selected ? CHECK : null);
		setDisabledIcon(getIcon());
	}

	public FrameComponent getFrameComponent() {
		return frameComponent;
	}

	public ComponentBounds getComponentBounds() {
		return bounds;
	}
}
