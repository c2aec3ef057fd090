package qnext.external.services.common.gui.table.cellselection;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.common.gui.TableExtension;

/**
 * The UI of a cell-selection table's viewport: it paints the selection window over the viewport.
 */
public class CellSelectionViewportUI extends BasicViewportUI {
	private final TableExtension extension;

	public CellSelectionViewportUI(TableExtension extension) {
		this.extension = extension;
	}

	@Override
	public void paint(Graphics g, JComponent component) {
		super.paint(g, component);
		extension.paint(g, component);
	}
}
