/*
 * Supplies the Swing look-and-feel delegate for a CellSelectionTable, replacing the stock table
 * mouse, focus and key handling with cell-based selection, temporary highlighting of drop targets,
 * and type-ahead search. installUI first fills in a default drag handler and mouse handler,
 * because super.installUI then calls installDefaults and installListeners, which build the
 * autoscroller and attach those handlers. After that it installs the optional TableExtension and
 * remaps the column key actions. The extension is consulted again while painting and when a mouse
 * release is processed. The nested handlers share the table and cellTable fields, which refer to
 * the same installed component.
 */
package qnext.external.services.common.gui.table.cellselection;

import com.qnext.skin.InstanceTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.text.Position;

import qnext.external.services.common.gui.TableExtension;
import qnext.external.services.common.gui.extension.ExtensionFactory;
import qnext.external.services.common.gui.extension.PropertySource;
import qnext.external.services.common.gui.dnd.CellSelectionAutoscroller;
import qnext.external.services.common.gui.dnd.DragMouseHandler;
import qnext.external.services.common.gui.dnd.DragPointProvider;
import qnext.external.services.common.gui.dnd.DragSupport;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.Desktop;

/**
 * <code>CellSelectionTableUI</code> is a BasicTableUI extension to <code>CellSelectionTable</code>.
 * <p>
 * Overrides default table UI in order to change default behavior to support cell based selection.
 */
public class CellSelectionTableUI extends BasicTableUI implements DragPointProvider {

    /**
     * Comes from the constructor or is created in installUI; it feeds the autoscroller and answers
     * getDragPoint.
     */
    private DragSupport dragSupport;
    /**
     * The installed component cast to its concrete type; it is null until installUI runs, which is
     * what selectCells checks for.
     */
    private CellSelectionTable cellTable;
    private DragMouseHandler mouseSupport;
    private CellSelectionAutoscroller autoScroller;
    private TableExtension tableExtension;
    private KeySearchListener keySearchListener;

    /**
     * Both arguments go unused: passing nulls makes installUI create the default
     * DragSelectionHandler and CellSelectionDragListener for the table.
     */
    public CellSelectionTableUI(PropertySource propertySource, ExtensionFactory extensionFactory) {
        this((DragSupport) null, (DragMouseHandler) null);
    }

    /**
     * Either handler may be null, in which case installUI creates a default bound to the installed
     * table.
     */
    public CellSelectionTableUI(DragSupport dragSupport, DragMouseHandler mouseSupport) {
        this.dragSupport = dragSupport;
        this.mouseSupport = mouseSupport;
    }

    /**
     * Only an extension set before installUI gets install() called on it; one set later is still
     * used for painting and the release check.
     */
    public void setTableExtension(TableExtension tableExtension) {
        this.tableExtension = tableExtension;
    }

    @Override
    public void installUI(JComponent component) {
        // The component must be a CellSelectionTable, or this cast throws ClassCastException.
        cellTable = (CellSelectionTable) component;
        if (null == dragSupport) {
            dragSupport = new DragSelectionHandler(cellTable);
        }
        if (null == mouseSupport) {
            mouseSupport = new CellSelectionDragListener(cellTable);
        }
        // super.installUI sets the inherited table field and calls installDefaults and
        // installListeners, which use dragSupport and mouseSupport, so both must already be
        // non-null here.
        super.installUI(component);
        if (null != tableExtension) {
            tableExtension.install(component);
        }
        // This runs after super.installUI, because BasicTableUI sets up the table's keyboard
        // actions there and the lookups below read them through the ActionMap. If a row action is
        // missing, put receives null, which removes the column key.
        bindColumnActions();
    }

    @Override
    public void uninstallUI(JComponent component) {
        // The extension is uninstalled before the base class tears down, the reverse of the order
        // in installUI.
        if (null != tableExtension) {
            tableExtension.uninstall(component);
        }
        super.uninstallUI(component);
    }

    /**
     * Removes the drop target while super.installDefaults() runs and restores it afterwards,
     * so the table keeps its own drop target.
     */
    @Override
    protected void installDefaults() {
        DropTarget dropTarget = table.getDropTarget();
        table.setDropTarget(null);
        super.installDefaults();
        table.setDropTarget(dropTarget);
    }

    public TableExtension getTableExtension() {
        return tableExtension;
    }

    /*
     * The first/last column commands are remapped to delegate to the row-based commands.
     */
    private static final String SELECT_FIRST_COLUMN = "selectFirstColumn";
    private static final String SELECT_FIRST_COLUMN_EXTEND = "selectFirstColumnExtendSelection";
    private static final String SELECT_LAST_COLUMN = "selectLastColumn";
    private static final String SELECT_LAST_COLUMN_EXTEND = "selectLastColumnExtendSelection";
    private static final String SELECT_FIRST_ROW = "selectFirstRow";
    private static final String SELECT_FIRST_ROW_EXTEND = "selectFirstRowExtendSelection";
    private static final String SELECT_LAST_ROW = "selectLastRow";
    private static final String SELECT_LAST_ROW_EXTEND = "selectLastRowExtendSelection";

    /**
     * Key bindings aimed at the first or last column now run the first or last row actions
     * instead, with and without extending the selection.
     */
    private void bindColumnActions() {
        ActionMap actionMap = cellTable.getActionMap();
        actionMap.put(SELECT_FIRST_COLUMN, actionMap.get(SELECT_FIRST_ROW));
        actionMap.put(SELECT_FIRST_COLUMN_EXTEND, actionMap.get(SELECT_FIRST_ROW_EXTEND));
        actionMap.put(SELECT_LAST_COLUMN, actionMap.get(SELECT_LAST_ROW));
        actionMap.put(SELECT_LAST_COLUMN_EXTEND, actionMap.get(SELECT_LAST_ROW_EXTEND));

    }

    @Override
    protected void installListeners() {
        // super.installListeners is not called, so only the listeners registered in this method
        // are attached; these two protected BasicTableUI fields are filled here so
        // uninstallListeners can remove them.
        focusListener = createFocusListener();
        mouseInputListener = createMouseInputListener();

        // The autoscroller is driven by the drag support, which installUI has already guaranteed
        // to be non-null.
        autoScroller = new CellSelectionAutoscroller(dragSupport);
        autoScroller.addTarget(cellTable);

        // The viewport is registered only if the table is already inside one when the UI is
        // installed.
        if (cellTable.getParent() instanceof JViewport) {
            JViewport parent = (JViewport) cellTable.getParent();
            autoScroller.addTarget(parent);
            parent.addPropertyChangeListener(autoScroller);
        }

        // Started before the table listeners are added, so it is running when the first property
        // or mouse event arrives.
        autoScroller.start();

        table.addPropertyChangeListener(autoScroller);
        table.addFocusListener(focusListener);
        table.addMouseListener(mouseInputListener);
        table.addMouseMotionListener(mouseInputListener);

        // The drag gesture handler listens alongside the selection handler, so each press and drag
        // reaches both.
        table.addMouseListener(mouseSupport);
        table.addMouseMotionListener(mouseSupport);

        // A new search listener with empty search state is made on each install and removed in
        // uninstallListeners.
        keySearchListener = new KeySearchListener();
        table.addKeyListener(keySearchListener);
    }

    @Override
    protected void uninstallListeners() {
        table.removeFocusListener(focusListener);
        table.removeMouseListener(mouseInputListener);
        table.removeMouseMotionListener(mouseInputListener);

        table.removeKeyListener(keySearchListener);

        table.removePropertyChangeListener(autoScroller);
        // The viewport looked up here is the table's current parent, which is the one registered
        // in installListeners if the table has not been moved.
        if (cellTable.getParent() instanceof JViewport) {
            ((JViewport) cellTable.getParent()).removePropertyChangeListener(autoScroller);
        }

        table.removeMouseListener(mouseSupport);
        table.removeMouseMotionListener(mouseSupport);

        // Cleared so that a later install creates fresh handlers.
        focusListener = null;
        mouseInputListener = null;
    }

    @Override
    protected MouseInputListener createMouseInputListener() {
        return new TableMouseInputHandler();
    }

    /**
     * Replaces BasicTableUI's press, drag and release handling without calling super for them,
     * while moved, entered and exited only add a focus-row repaint before delegating. On platforms
     * other than macOS, selection is applied on both press and release: a plain click on an
     * unselected cell selects it twice with the same result. A press on an already selected cell
     * only sets the adjusting flag, so a group drag can start, and the release then reduces the
     * selection to that cell.
     */
    public class TableMouseInputHandler extends BasicTableUI.MouseInputHandler {

        /**
         * Deepest editor child under the last press; events are forwarded to it while editing, and
         * it is cleared after the release is forwarded.
         */
        private Component editorComponent;
        /**
         * Set by each drag and reset only by the macOS release path, where it makes that release
         * do nothing.
         */
        private boolean dragged;
        /**
         * Whether the last press was a popup trigger; only the macOS release path reads it.
         */
        private boolean popupPressed;
        /**
         * Last non-null focused item, used when the table reports none.
         */
        private Point lastFocusPoint;

        /**
         * Converts the press from table coordinates into editor coordinates and finds the deepest
         * child there, so a press on a nested control such as a check box inside a panel editor
         * reaches that control.
         */
        private void updateEditorComponent(MouseEvent event) {
            Component editorComponent = table.getEditorComponent();
            Point point = event.getPoint();
            Point tablePoint = SwingUtilities.convertPoint(table, point, editorComponent);
            this.editorComponent = SwingUtilities.getDeepestComponentAt(editorComponent, tablePoint.x, tablePoint.y);
        }

        /**
         * Re-dispatches the event in the editor child's coordinates only while the table is
         * editing; it returns whether the event was forwarded.
         */
        private boolean forwardToEditor(MouseEvent event) {
            if (editorComponent != null && table.isEditing()) {
                MouseEvent previewPressEventTableCoord = SwingUtilities.convertMouseEvent(table, event, editorComponent);
                editorComponent.dispatchEvent(previewPressEventTableCoord);
                return true;
            }
            return false;
        }

        public void setDragSelecting(boolean dragSelecting) {
            cellTable.setAdjusting(dragSelecting);
        }

        private boolean isIgnored(MouseEvent event) {
            return event.isConsumed() || !table.isEnabled();
        }

        /**
         * Shared by press and release, so the branches below also run on release events; only the
         * MOUSE_PRESSED check decides whether the selection is held for a drag.
         */
        void handlePress(MouseEvent event) {
            if (isIgnored(event)) {
                return;
            }

            /* Depending on the current cell selection mode, changes column/row selection indexes */
            Point point = event.getPoint();
            int rowAtPoint = table.rowAtPoint(point);
            int columnAtPoint = table.columnAtPoint(point);

            // Presses outside every cell change neither selection nor focus.
            if ((columnAtPoint == -1) || (rowAtPoint == -1)) {
                return;
            }

            /* Editing Cell */
            if (table.editCellAt(rowAtPoint, columnAtPoint, event)) {
                // A press that starts editing on a point inside a multi-row selection returns
                // before forwarding and before any selection change, so the whole group stays
                // selected.
                if (isPointSelected(point) && table.getSelectedRowCount() > 1) {
                    return;
                }
                updateEditorComponent(event);
                forwardToEditor(event);
            }
            /* Request Focus on Table */
            else if (table.isRequestFocusEnabled()) {
                table.requestFocus();
            }

            /* Cell selection */
            CellEditor cellEditor = table.getCellEditor();
            // With no editor present the selection always proceeds; an active editor can veto it
            // through shouldSelectCell.
            if (cellEditor == null || cellEditor.shouldSelectCell(event)) {
                event.isPopupTrigger();
                /* Checks for event.getID to exclude mouse-drag */
                boolean requestDrag = (event.getID() == MouseEvent.MOUSE_PRESSED)
                        && (Desktop.isShortcutDown(event) || isPointSelected(event.getPoint()));
                // A press with the shortcut key held, or one over a selected point, sets the
                // adjusting flag and skips the selection. The matching release event is not
                // MOUSE_PRESSED, so it clears the flag and applies the selection, which makes a
                // shortcut-click toggle exactly once.
                setDragSelecting(requestDrag);
                if (false == requestDrag) {
                    applySelection(event);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent event) {

            // Consumed presses skip even the focus repaint, while a disabled table still gets the
            // repaint and is filtered later by isIgnored.
            if (event.isConsumed()) {
                return;
            }

            repaintFocusRow(event);

            // Recorded before handlePress so the macOS release can tell whether a popup menu was
            // opened by this press.
            popupPressed = event.isPopupTrigger();
            handlePress(event);
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            // Unlike press and release, dragging ignores consumption and checks only whether the
            // table is enabled.
            if (!table.isEnabled()) {
                return;
            }
            dragged = true;

            Point point = event.getPoint();
            int rowAtPoint = table.rowAtPoint(point);
            int columnAtPoint = table.columnAtPoint(point);
            /* Pseudo auto-scroller for cell scrolling */
            if (true == cellTable.getAutoscrolls()) {
                // getCellRect still returns a rectangle for row or column -1, so the index checks
                // on the next line decide whether scrolling happens.
                Rectangle cellRect = cellTable.getCellRect(rowAtPoint, columnAtPoint, false);
                if (cellRect != null && columnAtPoint != -1 && rowAtPoint != -1) {
                    cellTable.scrollRectToVisible(cellRect);
                }
            }

            boolean pointSelected = isPointSelected(point);

            /* Attempts to carry out mouse dragging change when point is not selected. */
            if (-1 != rowAtPoint) {
                if (-1 != columnAtPoint) {
                    if (!pointSelected) {
                        // A plain drag over an unselected cell replaces the selection with that
                        // cell. Dragging over selected cells, or with shift or the shortcut key
                        // held, leaves the selection alone, so a drag of the existing selection
                        // can begin.
                        if (!Desktop.isShortcutDown(event) && !event.isShiftDown() && !cellTable.isDragExcluded(event.getPoint())) {
                            table.changeSelection(rowAtPoint, columnAtPoint, false, false);
                        }
                    }
                }
            }
        }

        /**
         * Uses the focused item's y as a row index and repaints that whole row. When the table
         * reports no focused item, the last one is repainted instead and is kept, so that row is
         * repainted on every later event until a new focus appears.
         */
        public void repaintFocusRow(MouseEvent event) {

            // The table must be an InstanceTable, or this cast throws ClassCastException.
            Point containerFocusedItem = ((InstanceTable) table).getContainerFocusedItem();

            if(null == containerFocusedItem) {
                containerFocusedItem = lastFocusPoint;
            }

            if (null != containerFocusedItem) {
                int y = containerFocusedItem.y;
                Rectangle rect = table.getCellRect(y, 0, true);
                // getCellRect covers only column 0, so the width is stretched to the table's width
                // to repaint the entire row.
                rect.setSize(table.getWidth(), rect.getSize().height);
                table.repaint(rect);
            }

            lastFocusPoint = containerFocusedItem;

        }

        @Override
        public void mouseMoved(MouseEvent event) {

            // The repaint comes before the base handler runs, the same order used by the entered
            // and exited handlers.
            repaintFocusRow(event);

            super.mouseMoved(event);
        }

        @Override
        public void mouseEntered(MouseEvent event) {

            repaintFocusRow(event);

            super.mouseEntered(event);

        }

        @Override
        public void mouseExited(MouseEvent event) {

            repaintFocusRow(event);

            super.mouseExited(event);
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            // Consumed releases and releases on a disabled table are skipped before the platform
            // branch.
            if (isIgnored(event)) {
                return;
            }

            Point point = event.getPoint();
            boolean pointSelected = isPointSelected(point);

            // On macOS the method returns here, so the editor is not sent the release,
            // editorComponent is not cleared, and the extension's cancel check is not consulted.
            if (true == Desktop.isMacOs()) {

                /* Mac OS defers action on mouseReleased. Uses "dragged" flag to detect dragging selection. */
                if (true == dragged) {
                    /* Ignore mouseReleased if dragged when dragging mouse. */
                    dragged = false;
                } else {
                    /* Process event when not dragged. Displayed popup menu will block event process, so ignore processing. */
                    if (false == popupPressed || false == pointSelected) {
                        // A popup opened on a selected point leaves the selection as it is, so the
                        // menu acts on the whole selection.
                        handlePress(event);
                    }
                }
                return;
            }

            // The release goes to the editor child recorded at press time, even if the pointer has
            // moved off it, and the reference is dropped afterwards.
            forwardToEditor(event);
            editorComponent = null;

            int rowAtPoint = table.rowAtPoint(point);
            int columnAtPoint = table.columnAtPoint(point);
            if (-1 == rowAtPoint || -1 == columnAtPoint) {
                return;
            }

            // The extension can veto release-time selection, for example after it has handled the
            // gesture itself.
            boolean cancelRelease = null != tableExtension && tableExtension.isReleaseCancelled();
            if (false == cancelRelease) {
                /* Skips the release when a popup is triggered over an already selected point. */
                if (!event.isPopupTrigger() || !pointSelected) {
                    handlePress(event);
                }
            }
        }

        /**
         * Checks the cell in cell-selection mode and the row otherwise, so in row mode any column
         * of a selected row counts as selected.
         */
        private boolean isPointSelected(Point point) {
            boolean cellSelected;
            int rowAtPoint = table.rowAtPoint(point);
            int columnAtPoint = table.columnAtPoint(point);
            if (table.getCellSelectionEnabled()) {
                cellSelected = table.isCellSelected(rowAtPoint,
                        columnAtPoint);
            } else {
                cellSelected = table.isRowSelected(rowAtPoint);
            }
            return cellSelected;
        }

        /**
         * The shortcut key toggles and shift extends: a shift-click extends from the anchor to the
         * clicked cell, and a shortcut-click adds or removes the single cell.
         */
        private void applySelection(MouseEvent event) {
            Point point = event.getPoint();
            int rowAtPoint = table.rowAtPoint(point);
            int columnAtPoint = table.columnAtPoint(point);

            boolean shiftDown = event.isShiftDown();
            boolean popupTrigger = event.isPopupTrigger();
            boolean shortcutDown = Desktop.isShortcutDown(event);
            boolean extend = shiftDown;
            /* Blocks selection from occurring when displaying popup to avoid changing row selection. */
            if (!popupTrigger || !isPointSelected(point)) {
                table.changeSelection(rowAtPoint, columnAtPoint, shortcutDown, extend);
            }
        }

    }

    @Override
    protected FocusListener createFocusListener() {
        // Replaces BasicTableUI's focus handler with one that only repaints.
        return new FocusRepaintHandler();
    }

    /**
     * <code>FocusRepaintHandler</code> is a focus listener for table repaint.
     */
    public class FocusRepaintHandler implements FocusListener {

        private void repaintAnchorCell() {
            int rowCount = table.getRowCount();
            int columnCount = table.getColumnCount();
            int anchorRow = table.getSelectionModel().getAnchorSelectionIndex();
            int anchorColumn = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();

            // An empty table, or an anchor of -1 or one left beyond the bounds after rows or
            // columns were removed, causes nothing to be repainted.
            boolean hasAnchor = (anchorRow >= 0) && (anchorRow < rowCount) && (anchorColumn >= 0)
                    && (anchorColumn < columnCount);
            if (!hasAnchor) {
                return;
            }
            /*
             * Repaints every cell of the anchor row, so that a selection made through
             * the header is redrawn as well.
             */
            for (int i = 0; i < columnCount; i++) {
                // For example, anchor row 2 in a three-column table repaints cells (2,0), (2,1)
                // and (2,2).
                Rectangle cellRect = table.getCellRect(anchorRow, i, false);
                table.repaint(cellRect);
            }
        }

        @Override
        public void focusGained(FocusEvent event) {
            repaintAnchorCell();
        }

        @Override
        public void focusLost(FocusEvent event) {
            repaintAnchorCell();
        }
    }

    /**
     * Lets the inner listeners reach the inherited table field.
     */
    protected JTable getTable() {
        return table;
    }

    /*
     * Selects the cell given row/column depending on selection mode of cellTable. The column is an index
     * with respect to the view.
     */

    protected void selectCells(int row, int column, boolean toggle, boolean extend) {
        // Nothing happens before installUI has set cellTable.
        if (null != cellTable) {
            // Only the column is converted to a model index; the row is used as given.
            int convertedColumn = cellTable.convertColumnIndexToModel(column);
            CellSelectionModel selectionModel = cellTable.getCellSelectionModel();
            // The anchor comes from the clicked column's own selection model; -1 means there is
            // none, and extend then falls back to a plain single selection.
            int anchorSelectionIndex = selectionModel.getColumnSelectionModel(convertedColumn).getAnchorSelectionIndex();
            if (table.getCellSelectionEnabled()) {
                if (toggle) {
                    if (selectionModel.isSelected(row, convertedColumn)) {
                        selectionModel.removeSelection(row, convertedColumn);
                    } else {
                        selectionModel.addSelection(row, convertedColumn);
                    }
                } else if (extend && anchorSelectionIndex != -1) {
                    selectionModel.extendSelection(anchorSelectionIndex, row, convertedColumn);
                } else {
                    selectionModel.clearSelection();
                    selectionModel.setSelection(row, convertedColumn);
                }
            } else {
                // Row mode applies the same toggle, extend or replace choice to every column p
                // from 0 to the view column count, using p directly as the column index. Whether a
                // toggle adds or removes the row depends only on the clicked cell.
                int columnCount = table.getColumnCount();
                if (toggle) {
                    if (selectionModel.isSelected(row, convertedColumn)) {
                        for (int p = 0; p < columnCount; p++) {
                            selectionModel.removeSelection(row, p);
                        }
                    } else {
                        for (int p = 0; p < columnCount; p++) {
                            selectionModel.addSelection(row, p);
                        }
                    }
                } else if (extend && anchorSelectionIndex != -1) {
                    for (int p = 0; p < columnCount; p++) {
                        selectionModel.extendSelection(anchorSelectionIndex, row, p);
                    }
                } else {
                    selectionModel.clearSelection();
                    for (int p = 0; p < columnCount; p++) {
                        selectionModel.setSelection(row, p);
                    }
                }
            }

        }

    }

    public void addSelectionListener(ActionListener listener) {
        // Selection listeners are registered with the drag mouse handler, not with the table.
        mouseSupport.addActionListener(listener);
    }

    /**
     * Lets the table extension paint on top of the table.
     */
    @Override
    public void paint(Graphics graphics, JComponent component) {
        // The extension paints after the cells, so its drawing appears on top of them.
        super.paint(graphics, component);

        if (null != tableExtension) {
            tableExtension.paint(graphics, component);
        }
    }

    /**
     * Search result: a column of -1 with a valid row means a match in the search column, which
     * selects the row; -1 for both means no match.
     */
    class CellLocation {

        int row;
        int column;

        public CellLocation(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

    }

    /**
     * Type-ahead search: keys typed within the delay build a prefix, which is matched
     * case-insensitively against the search column, or against every cell when there is no search
     * column. Matching starts just after the current selection and wraps around.
     */
    private class KeySearchListener implements KeyListener {

        /**
         * Milliseconds, compared against KeyEvent timestamps, within which a key continues the
         * current prefix.
         */
        private long typingDelay = 1000L;
        /**
         * The prefix actually searched; it stays a single letter while that same letter repeats,
         * so each press moves to the next match.
         */
        private String searchPrefix = "";
        /**
         * Every key typed in the current burst, including repeated letters.
         */
        private String typedText = "";
        private long lastKeyTime = 0;

        @Override
        public void keyPressed(KeyEvent event) {
        }

        @Override
        public void keyReleased(KeyEvent event) {
        }

        @Override
        public void keyTyped(KeyEvent event) {
            JTable table = getTable();
            // Search runs only while the table is focused, enabled and has rows.
            if (table == null || table.getRowCount() <= 0 || !table.hasFocus()
                    || !table.isEnabled()) {
                return;
            }

            // Alt, Control and Meta combinations are left to key bindings; shift is allowed so
            // upper-case letters can be typed.
            if (event.isAltDown() || event.isControlDown()
                    || event.isMetaDown()) {
                return;
            }

            // find the selected column
            int startIndex = -1;
            boolean byLine = false;
            // A search column of -1 means cell-by-cell search, starting at the selected column;
            // otherwise startIndex stays -1 and is reset to 0 below.
            if (-1 == cellTable.getSearchColumn()) {
                // cell based selection
                byLine = true;
                startIndex = cellTable.getSelectedColumn();
            }

            boolean startingFromSelection = true;
            boolean moveToNext = false;

            char c = event.getKeyChar();

            long time = event.getWhen();
            int selectedIndex = getTable().getSelectionModel().getLeadSelectionIndex();
            // For example, "a" starts a burst and moves past the current selection; "b" typed 400
            // ms later makes the prefix "ab" and searches from the current row without advancing.
            // Typing "a" twice instead keeps the prefix "a" and advances to the next match.
            if (time - lastKeyTime < typingDelay) {
                typedText += c;
                if ((searchPrefix.length() == 1) && (c == searchPrefix.charAt(0))) {
                    // Subsequent same key presses move the keyboard focus to the
                    // next
                    // object that starts with the same letter.
                    moveToNext = true;
                } else {
                    searchPrefix = typedText;
                }
            } else {
                moveToNext = true;
                typedText = "" + c;
                searchPrefix = typedText;
            }
            lastKeyTime = time;

            // Start the search after the current cell or row
            if (moveToNext) {
                // next cell in the same row, or first cell of the next row
                if (byLine && startIndex < cellTable.getColumnCount() - 1) {
                    startIndex++;
                } else {
                    startIndex = 0; // go to row below and look from begining

                    selectedIndex++;
                }
            }
            // check bounds for the row
            if (selectedIndex < 0 || selectedIndex >= getTable().getRowCount()) {
                // With no lead selection (-1), or a lead past the last row, the search starts at
                // row 0, and no second pass is made because the first pass already covers every
                // row.
                startingFromSelection = false; // wrap around scenario
                selectedIndex = 0;
            }

            // check bounds for startIndex
            if (startIndex < 0 || startIndex >= cellTable.getColumnCount()) {
                startIndex = 0;
            }

            // findMatchingCell wraps around the rows itself, but columns before startIndex in the
            // starting row are not checked; the second pass from (0,0) below covers them.
            CellLocation l = findMatchingCell(searchPrefix, selectedIndex, startIndex, Position.Bias.Forward);

            int row = l.getRow();
            int cellColumn = l.getColumn();

            if (row != -1 && cellColumn == -1) {
                // A search-column match selects the whole row, while a cell match selects just
                // that cell.
                getTable().getSelectionModel().setSelectionInterval(row, row);
                scrollToRow(row);
            } else if (cellColumn != -1) {
                // check for cell
                cellTable.selectCellOnce(row, cellColumn);
                scrollToRow(row);
            } else { // No Match so wrap around
                // The second pass is skipped when the first already began at row 0 after the
                // bounds reset.
                if (!startingFromSelection) {
                    return;
                }
                l = findMatchingCell(searchPrefix, 0, 0, Position.Bias.Forward);
                row = l.getRow();
                cellColumn = l.getColumn();
                if (row != -1 && cellColumn == -1) {
                    getTable().getSelectionModel().setSelectionInterval(row, row);
                    scrollToRow(row);
                } else if (cellColumn != -1) {
                    // check for cell
                    cellTable.selectCellOnce(row, cellColumn);
                    scrollToRow(row);
                }

            }
        }

        /**
         * Visits each row once, starting at startingRow and stepping cyclically in the direction
         * of the bias. startingColumn applies only to the first row visited. Values are read by
         * model column index, and String.valueOf makes a null value compare as the text "null".
         */
        public CellLocation findMatchingCell(String prefix, int startingRow, int startingColumn,
                Position.Bias bias) {
            JTable table = getTable();
            int max = table.getRowCount();

            // keyTyped clamps the starting row beforehand, so these exceptions signal a direct
            // caller passing bad arguments.
            if (prefix == null) {
                throw new IllegalArgumentException();
            } else if (startingRow < 0 || startingRow >= max) {
                throw new IllegalArgumentException();
            }
            prefix = prefix.toUpperCase();

            // start search from here
            int increment = (bias == Position.Bias.Forward) ? 1 : -1;
            int row = startingRow;

            int columnIndex = cellTable.getSearchColumn();

            do {
                String text;
                if (-1 != columnIndex) {
                    text = String.valueOf(table.getModel().getValueAt(row, columnIndex));
                    if (null != text && text.toUpperCase().startsWith(prefix)) {
                        return new CellLocation(row, -1);
                    }
                } else {
                    int columnCount = table.getModel().getColumnCount();
                    int column = startingColumn;
                    while (column < columnCount) {
                        text = String.valueOf(table.getModel().getValueAt(row, column));
                        if (null != text && text.toUpperCase().startsWith(prefix)) {
                            return new CellLocation(row, column);
                        }
                        column++;
                    }
                    // reset for a full row
                    startingColumn = 0;
                }

                // Adding max keeps the index non-negative when stepping backward: with 5 rows, row
                // 4 forward gives 0 and row 0 backward gives 4.
                row = (row + increment + max) % max;
            } while (row != startingRow);
            return new CellLocation(-1, -1);
        }

        /**
         * Assumes every row has the table's fixed row height. A row outside the visible area is
         * scrolled so that its top lands mid-view: with height 20, row 30 sits at y 600, and a
         * 400-pixel view showing 0 to 400 moves to show 400 to 800.
         */
        public void scrollToRow(int rowIndex) {
            int rowHeight = table.getRowHeight();
            int y = rowHeight * rowIndex;
            Rectangle clipRegion = table.getVisibleRect();

            if (y < clipRegion.getY()
                    || (clipRegion.getY() + clipRegion.getHeight() < y
                    + rowHeight)) {
                Rectangle newClipRegion = new Rectangle(
                        (int) clipRegion.getX(),
                        (int) (y - (int) clipRegion.height / 2), (int) clipRegion.getWidth(),
                        (int) clipRegion.height);
                table.scrollRectToVisible(newClipRegion);
            }
        }

    }

    /**
     * Marks the drop target under a drag by temporarily selecting its cell or row, and undoes that
     * selection on exit or drop. Only a selection it added itself on an edit-enabled table is
     * recorded and later removed; cells the user had already selected are left as they are.
     */
    public static class DragSelectionHandler extends DragSupport {

        protected final CellSelectionTable table;
        /**
         * The column of the temporary cell selection; -1 means none, or row mode.
         */
        private int dragColumn = -1;
        /**
         * The row of the temporary selection; -1 means none.
         */
        private int dragRow = -1;

        public DragSelectionHandler(CellSelectionTable table) {
            this.table = table;
        }

        @Override
        protected void dragEnter(JComponent component) {

        }

        @Override
        protected void dragExit(JComponent component) {
            clearDragSelection();
        }

        @Override
        protected void dragDrop(JComponent component) {
            clearDragSelection();
        }

        private void clearDragSelection() {
            // A recorded column means a single cell was selected; otherwise a recorded row is
            // removed only while it is still within the row count, since rows may have changed
            // during the drag.
            if (-1 != dragColumn) {
                table.deselectCell(dragRow, dragColumn);
                dragColumn = -1;
            } else if (-1 < dragRow && table.getRowCount() > dragRow) {
                try {
                    table.removeRowSelectionInterval(dragRow, dragRow);
                } catch (IllegalArgumentException ex) {
                    // The failure is logged as a warning and the drag continues.
                    DebugLog.log(" IllegalArgumentException when deselect occur during D&D", DebugLog.Level.WARN, false);
                }

            }
            dragRow = -1;
        }

        private void selectDragCell(Point point) {
            int rowAtPoint = table.rowAtPoint(point);
            // Clears the adjusting flag that a press on a selected cell may have set.
            table.setAdjusting(false);
            if (true == table.getCellSelectionEnabled()) {
                int columnAtPoint = table.columnAtPoint(point);
                if (table.isEditEnabled()) {
                    if (false == table.isCellSelected(rowAtPoint, columnAtPoint)) {
                        // Moving to a different cell first removes the previous temporary cell, so
                        // at most one temporary selection exists.
                        if (rowAtPoint != dragRow || columnAtPoint != dragColumn) {
                            clearDragSelection();
                        }

                        dragRow = rowAtPoint;
                        dragColumn = columnAtPoint;

                        table.selectCell(rowAtPoint, columnAtPoint);
                    }
                } else {
                    // Without edit permission the selection is simply replaced and not recorded,
                    // so exit and drop leave it in place.
                    table.selectCellOnce(rowAtPoint, columnAtPoint);
                }
            } else {
                if (table.isEditEnabled()) {
                    if (false == table.isRowSelected(rowAtPoint)) {
                        if (rowAtPoint != dragRow) {
                            clearDragSelection();
                        }
                        dragRow = rowAtPoint;
                        if (rowAtPoint >= 0) {
                            table.addRowSelectionInterval(rowAtPoint, rowAtPoint);
                        }
                    }
                } else {
                    if (rowAtPoint >= 0) {
                        table.setRowSelectionInterval(rowAtPoint, rowAtPoint);
                    }
                }
            }
        }

        @Override
        protected void updateDragTarget(JComponent component, Point point) {
            // The target is selected first; the viewport check afterwards can then clear that
            // table's whole selection when the point falls outside its cells.
            selectDragCell(point);

            if (component != null && component instanceof JViewport) {
                Component[] components = ((JViewport) component).getComponents();
                for (int i = 0; i < components.length; i++) {
                    Component component1 = components[i];
                    if (component1 != null && component1 instanceof JTable) {
                        clearEmptyDropSelection((JTable) component1, point);
                    }
                }
            }

        }

        /**
         * Clears the entire selection of the given table, including selections the user made,
         * whenever the point misses every cell.
         */
        private void clearEmptyDropSelection(final JTable table, final Point point) {
            int rowAtPoint = table.rowAtPoint(point);
            int columnAtPoint = table.columnAtPoint(point);
            if (rowAtPoint < 0 || columnAtPoint < 0) {
                table.clearSelection();
            }

        }

    }

    /**
     * Starts a drag only when the base gesture test passes, dragging is enabled on the table, and
     * the press point is not drag-excluded, checked in that order.
     */
    public static class CellSelectionDragListener extends DragMouseHandler {

        protected final CellSelectionTable table;

        public CellSelectionDragListener(CellSelectionTable table) {
            this.table = table;
        }

        @Override
        protected boolean isDragGesture(MouseEvent event) {
            if (false == super.isDragGesture(event)) {
                return false;
            }

            if (false == table.getDragEnabled()) {
                return false;
            }

            return false == table.isDragExcluded(event.getPoint());
        }
    }

    @Override
    public Point getDragPoint() {
        // Delegates to the drag support set in the constructor or in installUI.
        return dragSupport.getDragPoint();
    }

}
