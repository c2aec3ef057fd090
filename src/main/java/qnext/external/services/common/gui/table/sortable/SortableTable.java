package qnext.external.services.common.gui.table.sortable;

import com.qnext.skin.InstanceTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.PopupHandler;
import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.common.gui.skin.SkinnedMenu;
import qnext.external.services.common.gui.table.HeaderRenderers;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.sort.RowSortable;
import qnext.services.api.SkinAPI;

/**
 * The cell selection table that takes the place of a skin table in its scroll pane and sorts
 * its model ({@link RowSortable}) by the column whose header is pressed: ascending, then
 * descending, then in the model's own order. The sortable columns are the sort column and
 * those given to {@link #setSortableColumns(int[])} (model columns). It also shows a context
 * menu on the rows, keeps its owner and tells a list controller when a drag starts on it.
 */
public class SortableTable extends CellSelectionTable {
	private final InstanceTable skinTable;
	private HeaderRenderers headerRenderers;
	private int[] sortableColumns = new int[0];
	private int sortColumn = -1;
	private ActionListener listController;
	private final HeaderSortListener sortListener = new HeaderSortListener();
	private final DragNotifier dragNotifier = new DragNotifier();

	/**
	 * @param api the skin
	 * @param table the skin's table, replaced by this one in its scroll pane
	 * @param view the form holding the table
	 */
	public SortableTable(SkinAPI api, InstanceTable table, SkinForm view) {
		super(api, table);
		this.skinTable = table;
	}

	/** Installs the cell selection UI and the skin table's look. */
	public void installSkin() {
		initialize();
		applyDefaultStyle();
		setFont(skinTable.getFont());
		setForeground(skinTable.getForeground());
		setBackground(skinTable.getBackground());
		setSelectionForeground(skinTable.getSelectionForeground());
		setSelectionBackground(skinTable.getSelectionBackground());
	}

	/** Takes the skin table's header look, and sorts on a header press. */
	public void installHeader() {
		JTableHeader header = getTableHeader();
		JTableHeader skinHeader = skinTable.getTableHeader();
		if (null != skinHeader) {
			header.setFont(skinHeader.getFont());
			header.setForeground(skinHeader.getForeground());
			header.setBackground(skinHeader.getBackground());
		}
		header.removeMouseListener(sortListener);
		header.addMouseListener(sortListener);
	}

	/**
	 * Shows the menu, its items enabled by its state, on a popup trigger over the rows; the row
	 * under the mouse is selected first when it is not.
	 */
	public void setContextMenu(final SkinnedMenu menu) {
		setPopupHandler(null == menu ? null : new PopupHandler() {
			public int getSelectedRow() {
				return SortableTable.this.getSelectedRow();
			}

			public void setHighlightedRow(int row) {
				// the selection is the highlight
			}

			public void show(Component invoker, int x, int y) {
				int row = rowAtPoint(SwingUtilities.convertPoint(invoker, new Point(x, y), SortableTable.this));
				if (-1 != row && !isRowSelected(row)) {
					changeSelection(row, 0, false, false);
				}
				menu.setState(menu.computeState());
				menu.show(invoker, x, y);
			}
		});
	}

	public void setOwner(Object owner) {
		setUserObject(owner);
	}

	public Object getOwner() {
		return getUserObject();
	}

	public void setSortableColumns(int[] columns) {
		sortableColumns = columns.clone();
	}

	/** The column the table is sorted by first; it is sortable too. */
	public void setSortColumn(int column) {
		sortColumn = column;
	}

	/** Tells the controller (an action event from this table) when a drag starts on the rows. */
	public void setListController(ActionListener controller) {
		if (null == listController) {
			addMouseListener(dragNotifier);
			addMouseMotionListener(dragNotifier);
		}
		listController = controller;
	}

	/** New header renderers, keeping the sort indicator of the previous ones. */
	public void createHeaderRenderers() {
		HeaderRenderers renderers = new HeaderRenderers();
		if (null != headerRenderers) {
			renderers.setSortIndicator(headerRenderers.getSortColumn(), headerRenderers.getSortState());
		}
		headerRenderers = renderers;
	}

	public HeaderRenderers getHeaderRenderers() {
		return headerRenderers;
	}

	/** Same as {@link #getHeaderRenderers()}. */
	public HeaderRenderers getHeaderRenderer() {
		return headerRenderers;
	}

	private boolean isSortable(int column) {
		if (column == sortColumn) {
			return true;
		}
		for (int i = 0; i < sortableColumns.length; i++) {
			if (sortableColumns[i] == column) {
				return true;
			}
		}
		return false;
	}

	/** Sorts by the model column: ascending, or the next state when it is the sorted column. */
	private void sortBy(int column) {
		RowSortable model = (RowSortable) getModel();
		int state = HeaderRenderers.ASCENDING;
		if (model.isSorted() && null != headerRenderers && column == headerRenderers.getSortColumn()) {
			state = HeaderRenderers.ASCENDING == headerRenderers.getSortState() ? HeaderRenderers.DESCENDING
					: HeaderRenderers.NOT_SORTED;
		}
		if (HeaderRenderers.NOT_SORTED == state) {
			model.unsort();
		} else {
			model.applySort(column, HeaderRenderers.ASCENDING == state);
		}
		if (null != headerRenderers) {
			headerRenderers.setSortIndicator(column, state);
		}
		getTableHeader().repaint();
	}

	@Override
	public void dispose() {
		getTableHeader().removeMouseListener(sortListener);
		removeMouseListener(dragNotifier);
		removeMouseMotionListener(dragNotifier);
		listController = null;
		super.dispose();
	}

	private class HeaderSortListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent event) {
			JTableHeader header = getTableHeader();
			if (!SwingUtilities.isLeftMouseButton(event) || event.isPopupTrigger()
					|| null != header.getResizingColumn() || !(getModel() instanceof RowSortable)) {
				return;
			}
			int view = header.columnAtPoint(event.getPoint());
			if (-1 == view) {
				return;
			}
			int column = convertColumnIndexToModel(view);
			if (isSortable(column)) {
				sortBy(column);
			}
		}
	}

	private class DragNotifier extends MouseAdapter {
		private boolean notified;

		@Override
		public void mousePressed(MouseEvent event) {
			notified = false;
		}

		@Override
		public void mouseDragged(MouseEvent event) {
			if (notified || null == listController || !getDragEnabled()) {
				return;
			}
			notified = true;
			listController.actionPerformed(new ActionEvent(SortableTable.this, ActionEvent.ACTION_PERFORMED, "drag"));
		}
	}
}
