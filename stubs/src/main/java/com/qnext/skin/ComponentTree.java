// Stand-in for the host skin's tree template: selection colours (the skin's colours
// "Tree.Select.Background|Foreground") and the expand/collapse icons (the skin's images
// "Image.Tree.Expand|Collapse", else the host's plain triangles pointing down and right).
package com.qnext.skin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class ComponentTree extends ComponentTemplate {
	private static final ImageIcon EXPANDED = triangle(new int[] { 3, 13, 8 }, new int[] { 5, 5, 11 });
	private static final ImageIcon COLLAPSED = triangle(new int[] { 5, 11, 5 }, new int[] { 3, 8, 13 });

	public ComponentTree() {
		super(null);
	}

	private static ImageIcon triangle(int[] x, int[] y) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.DARK_GRAY);
		g.fillPolygon(x, y, 3);
		g.dispose();
		return new ImageIcon(image);
	}

	public Color getSelectBackground() {
		return Skin.getShared().resolveColor("Tree.Select.Background", UIManager.getColor("Tree.selectionBackground"));
	}

	public Color getSelectForeground() {
		return Skin.getShared().resolveColor("Tree.Select.Foreground", UIManager.getColor("Tree.selectionForeground"));
	}

	public ImageIcon getExpand() {
		return Skin.findImage("Image.Tree.Expand", EXPANDED);
	}

	public ImageIcon getCollapse() {
		return Skin.findImage("Image.Tree.Collapse", COLLAPSED);
	}
}
