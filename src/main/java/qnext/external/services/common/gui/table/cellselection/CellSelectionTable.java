package qnext.external.services.common.gui.table.cellselection;

import com.qnext.skin.ComponentTable;
import com.qnext.skin.FrameComponent;
import com.qnext.skin.FrameTable;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.SelectionWindowHandler;
import qnext.external.services.common.gui.TableExtension;
import qnext.external.services.common.gui.extension.ExtendableComponent;
import qnext.external.services.common.gui.extension.ExtensionFactory;
import qnext.external.services.common.gui.extension.PropertyBridge;
import qnext.external.services.common.gui.extension.PropertySource;
import qnext.external.services.common.gui.skin.PopupHandler;
import qnext.external.services.common.gui.skin.SkinPanelContext;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * Skinned table that supports rectangular cell selection, window drag selection
 * extended with the shift or shortcut key, and a popup handler.
 */
public class CellSelectionTable 
	extends InstanceTable
	implements SelectionWindowHandler, ExtendableComponent, Disposable {

	// Property bridging to UI 
	private PropertyBridge propertyBridge ;
	
	// Focus/selection listeners installed on viewport, so they don't interfere with 
	// cell editing
	protected ClickFocusListener viewportPressListener ;
	
	// listener to handle drag cancelling with edit mode
	private MouseMotionListener viewportDragListener ; 
	
	// Support for rectangular cell selection.
	protected CellSelectionModel cellSelectionModel ;
	
	// Helper object shared between the table UI and this table 
	protected TableExtension tableUIHelper ;
	
	// popup menu support
	private PopupHandler popupHandler ;
	private PopupTrigger popupTrigger ;
	
	// checks if we are currently dragging the mouse in the JTable.
	private boolean dragging ;
	
	// columns that cannot be selected
	private int[] nonSelectableColumns ;
	
	// Used to track, for shift-extended selections, where selection first 
	// started.
	private int anchorRow ;
	private int anchorColumn ;
	
	// Used to track the position from which the drag began
	private int dragStartRow ;
	/**
	 * These four markers hold -1 between drags and while the window is below the rows. -1 marks
	 * the next update as a first entry.
	 */
	private int dragEndRow ;
	private int dragStartColumn ;
	private int dragEndColumn ;
	
	// Used for shift/ctrl key window drag selection - saves current
	// selections while dragging (sync'd with drag start)
	private Set savedSelection ;
	
	// Whether cell editing should be activated
	private boolean editEnabled = true ;
	
	// whether debug output is enabled.
	private static boolean debug = false ;
	
	// User's custom object, e.g. a data object from which the table
	// is rendered
	private Object userObject ;
	
	// The column a typed prefix is searched in (-1: each column of the row), set by the user.
	protected int searchColumn ;
	
	// Cleanup state: 0 = not disposed, 1 = disposal started.
	private int disposeState = 0 ;
	 
	
	private void stopCellEditing() {

		// stop cell editing in case we were editing a cell.
		// and the user starts dragging the mouse.
		if(true == isEditing()) {

			// Editing can be on with no editor returned, hence the null check.
			TableCellEditor cellEditor = getCellEditor() ;
			if(null != cellEditor) {
				cellEditor.stopCellEditing() ;
			}
		}		
	}
	
	/**
	 * Scroll the last row of the table into view.
	 * 
	 * @param table JTable
	 * 
	 * @throws IllegalArgumentException if the table is null or there are
	 * no rows in the table
	 */
	public static void scrollToLastRow(JTable table) {
		
		if (null == table) {
			throw new IllegalArgumentException("Table is null!");
		}
		
		// The count comes from the model, not from the view.
		int lastRow = table.getModel().getRowCount() - 1;
		if (lastRow < 0) {
			throw new IllegalArgumentException("No rows in the table!");
		}
		CellSelectionTable.scrollRectVertically(table, getFullRowRect(table, lastRow));
	}
	
	
	/**
	 * Returns the position and size of a given row in view coordinates,
	 * spanning the full width of the table inside its insets.
	 * 
	 * @param table JTable
	 * @param row int
	 * @return Rectangle
	 * 
	 * @throws IllegalArgumentException if the table is null or the row does not exist
	 */
	public static Rectangle getFullRowRect(JTable table, int row) {
		
		if (null == table) {
			throw new IllegalArgumentException("Table is null!");
		}
		
		// Only the upper bound is checked here.
		if (row >= table.getModel().getRowCount()) {
			throw new IllegalArgumentException("No such row!");
		}
		
		// Column -1 gives a rect with the row's y and height. x and width are then set to span the
		// table inside its insets: width 300 with insets 2 and 2 gives x 2, width 296.
		Rectangle rect = table.getCellRect(row, -1, true);
		Insets insets = table.getInsets();
		rect.x = insets.left ;
		rect.width = table.getWidth() - insets.left - insets.right ;
		return rect;
	}
	
	
	/**
	 * Scroll rectangle into view vertically.
	 * @param comp JComponent
	 * @param rect Rectangle
	 * 
	 * @throws IllegalArgumentException if data is null
	 */
	public static void scrollRectVertically(JComponent comp, Rectangle rect) {
		
		if (null == comp) {
			throw new IllegalArgumentException("JComponent is null!");
		}
		
		if (null == rect) {
			throw new IllegalArgumentException("Rectangle is null!");
		}
		
		scrollYRangeVisible(comp, rect.y, rect.y + rect.height);
	}
	
	
	/**
	 * Scroll component vertically.
	 * @param comp JComponent
	 * @param yTop upper bound for range in y direction(vertical)
	 * @param yBottom lower bound for range in y direction(vertical)
	 * 
	 * @throws IllegalArgumentException if data is null or if yTop is greater than yBottom
	 */
	private static void scrollYRangeVisible(JComponent comp, int yTop, int yBottom) {
		
		if (null == comp) {
			throw new IllegalArgumentException("JComponent is null!");	
		}
		
		if (yTop > yBottom) {
			throw new IllegalArgumentException("Rectangle height is less than 0");
		}
		
		// Worked example: with the visible rect at y 100 and height 200, the range 150 to 180
		// returns at once. The range 320 to 338 scrolls to a rect at y 320, height 18.
		Rectangle visRect = comp.getVisibleRect();
		
		if ((visRect.y <= yTop)
				&& ((visRect.y + visRect.height) >= yBottom)) {
			//isInterval already visible
			return;
		}
		// The visible rect keeps its x and width, so only vertical scrolling is asked for.
		visRect.y = yTop;
		visRect.height = yBottom - yTop;
		comp.scrollRectToVisible(visRect);
	}
	
	
	/**
	 * Creates a table replacing the given unskinned table, using the API's skin.
	 * 
	 * @param api SkinAPI
	 * @param comp InstanceTable
	 */
	public CellSelectionTable(SkinAPI api, InstanceTable comp) {
		this(api.getUtility().getSkin(), comp);
	}
	
	
	/**
	 * Creates a table replacing the given unskinned table, using given skin.
	 * 
	 * @param frame Skin
	 * @param comp InstanceTable
	 */
	public CellSelectionTable(Skin frame, InstanceTable comp) {
		// The new table takes the source table's insets and an empty FrameTable. attachTo then
		// puts it in the source's viewport.
		this(frame, (ComponentTable) comp.getComponentTemplate(), new FrameTable(), comp.getInsets());
		attachTo(comp, this);
	}
	
	
	/**
	 * @param frame SkinFrame
	 * @param tableData ComponentTable
	 * @param initialData FrameTable
	 * @param skinInsets Insets
	 */
	public CellSelectionTable(SkinFrame frame, 
							   	   ComponentTable tableData, 
							   	   FrameTable initialData, 
							   	   Insets skinInsets) {
		
		super(frame, tableData, initialData, skinInsets) ;
	}

	
	
	/**
	 * @param frame Skin
	 * @param tableData ComponentTable
	 * @param initialData FrameTable
	 * @param skinInsets Insets
	 */
	public CellSelectionTable(Skin frame, 
							   	   ComponentTable tableData, 
							   	   FrameTable initialData, 
							   	   Insets skinInsets) {
		
		super(frame, tableData, initialData, skinInsets) ;
	}

	
	
	/**
	 * Initializes this object and its UI with the given property source
	 * and extension factory.
	 */
	public void initializeWith(PropertySource propertySource,
			 							ExtensionFactory extensionFactory) {
		
		// Install UI, using mixin.
		setUpUI(propertySource, extensionFactory) ;
	}
	
	
	
	/**
	 * Initialize this object and its UI.
	 */
	public void initialize() {
		
		// Install UI, using mixin.
		setUpUI(null, null) ;
	}
	
	
	
	/**
	 * Permits or denies cell editing.
	 * 
	 * @param enabled boolean
	 */
	public void setEditEnabled(boolean enabled) {
		this.editEnabled = enabled ;
	}
	
	
	/**
	 * Returns whether cell editing is allowed.
	 * 
	 * @return boolean
	 */
	public boolean isEditEnabled() {
		return this.editEnabled ;
	}
	
	
	/**
	 * Sets popup handler. Uses similar pattern to JPopupMenu behavior.
	 * 
	 * @param popupHandler PopupHandler
	 */
	public void setPopupHandler(PopupHandler popupHandler) {
		
		// if we are removing the popup menu on the table
		if ((null == popupHandler) && (null != this.popupTrigger)) {
			// Clearing the handler also removes the trigger's listeners from the table and the
			// viewport.
			this.popupTrigger.uninstallListeners() ;
			this.popupTrigger = null ;
		}
		
		this.popupHandler = popupHandler ;
		// One trigger is created for the first non-null handler. Later handlers reuse it, since
		// the handler field is read when a popup is shown.
		if ((null != popupHandler) && (null == this.popupTrigger)) {

			// install popup listeners.
			this.popupTrigger = new PopupTrigger() ;
			this.popupTrigger.installListeners() ;
		}
	}

	
	
	/**
	 * Returns popup handler, if any.
	 * 
	 * @return PopupHandler
	 */
	public PopupHandler getPopupHandler() {
		return this.popupHandler ;
	}
	
	
	
	/**
	 * Sets up the UI of the component, using mixin helper for the table
	 */
	protected void setUpUI(PropertySource propertySource,
									   ExtensionFactory extensionFactory) {

		// Add selection model for cell selection.
		installSelectionModel()  ;
		
		// create the mixin for the table
		this.tableUIHelper = new TableExtension(this) ;
		
		// create the ui with the property source and extension factory
		CellSelectionTableUI kui = new CellSelectionTableUI(propertySource, extensionFactory) ;
		
		// Let the UI reference the mixin.
		kui.setTableExtension(this.tableUIHelper) ;
		// setUpUI order: the mixin must exist before the viewport UI is built from it.
		// savedSelection must exist before any drag reaches startDragSelection.
		setUI(kui) ;
		
		// Install viewport listeners for various ui support functions.
		installViewportListeners() ;

		// Save current selections for shift/ctrl key drags.
		this.savedSelection = new HashSet() ;
	}
	
	
	/**
	 * Attaches given table to the viewport of the given table, replacing
	 * it as view and initializing it with properties from its
	 * FrameComponent.
	 * 
	 * @param srcTable InstanceTable
	 * @param destTable CellSelectionTable
	 * @return CellSelectionTable
	 */
	public static CellSelectionTable attachTo(InstanceTable srcTable, 
			CellSelectionTable destTable) {

		// Get JTable's viewport.
		JViewport jviewport = (JViewport) srcTable.getParent() ;
		
		// Replace original JTable in its viewport.
		jviewport.setView(destTable) ;

		// Set proper state for the new table.
		destTable.setFocusable(true) ;
		// The cast above requires srcTable to be the view of a JViewport. With the client property
		// set to false, typing in the table does not start an edit on its own.
		destTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE) ;		

		// Copy the original component's properties, so that it is compatible
		// with standard skinning mechanics.
		FrameComponent destFrameComp = destTable.getFrameComponent() ;
		FrameComponent srcFrameComp = srcTable.getFrameComponent() ;
		
		// Tag, ID, text and tooltip are copied so skin lookups treat the new table like the one it
		// replaces.
		destFrameComp.setTag(srcFrameComp.getTag()) ;
		destFrameComp.setID(srcFrameComp.getID()) ;
		destFrameComp.setText(srcFrameComp.getText()) ;
		destFrameComp.setToolTip(srcFrameComp.getToolTip()) ;

		return destTable ;	
	}
	
	
	/**
	 * Applies default style parameters to table.
	 */
	public void applyDefaultStyle() {
		
		// turn off vertical & horizontal grid lines on the JTable and 
		// set row height spacing
		setShowHorizontalLines(false);
		// Row height 18 set here is also the divisor isInClickZone uses to find the row under a
		// point.
		setShowVerticalLines(false) ;
		setIntercellSpacing(new Dimension(0,0)) ;
		setRowHeight(18);
	}
	
	
	
	/**
	 * Look and feel updates do not replace an installed CellSelectionTableUI.
	 */
	public void updateUI() {
		
		// if we have not installed a CellSelectionTableUI
		if(!(getUI() instanceof CellSelectionTableUI)) {
			// update ui, the normal way
			super.updateUI() ;
		}
	}
	
	
	/**
	 * Install needed listeners on viewport for selection and focus.
	 */
	public void installViewportListeners() {

		// Listeners are installed only if the table is already the view of a JViewport. Otherwise
		// nothing is installed and dispose has nothing to remove.
		Container parent = getParent();
		if (parent instanceof JViewport) {

			// Want to give viewport its own UI for own painting as required.
			JViewport jviewport = (JViewport) parent;
			jviewport.setUI(new CellSelectionViewportUI(this.tableUIHelper));

			// create our click focus listener
			this.viewportPressListener = new ClickFocusListener() ;
			
			// create our drag listener, which stops cell editing if the
			// user is editing and the starts dragging the mouse
			this.viewportDragListener = new DragEditStopper() ;
			
			
			jviewport.addMouseListener(this.viewportPressListener) ;
			
			// add listener for dragging the mouse
			jviewport.addMouseMotionListener(this.viewportDragListener) ;
		}
		
	}
	
	
	
	/**
	 * Install needed listeners on viewport for property changes.
	 */
	public void installPropertyListeners(PropertySource propSource) {
		
		Container parent = getParent() ;
		if(parent instanceof JViewport) {
			
			JViewport jviewport = (JViewport) parent ;
			
			// create component and viewport property bridging to UI
			this.propertyBridge = new PropertyBridge(propSource) ;
			this.propertyBridge.addComponent(this) ;
			this.propertyBridge.addComponent(jviewport) ;			
			this.propertyBridge.initialize() ;

			// Add component and viewport listeners that notify UI of props
			addPropertyChangeListener(this.propertyBridge) ;
			jviewport.addPropertyChangeListener(this.propertyBridge) ;
		}
	}
	
	
	
	/**
	 * Installs default table selection model. 
	 */
	public void installSelectionModel() {
		
		// Install selection model
		setCellSelectionModel(new CellSelectionModel()) ;
	}
	
	
	
	/**
	 * Set cell selection model.
	 * 
	 * @param newModel CellSelectionModel 
	 */
	public void setCellSelectionModel(CellSelectionModel newModel) {
		
		// Have new one supplied & then added as property change
		// listener.
		if (newModel == null) {
			throw new IllegalArgumentException("Cannot set a null KTableSelectionModel");
		}

		// The old model stops receiving this table's property changes and the new one starts, so
		// only one model follows the table at a time.
		CellSelectionModel oldModel = this.cellSelectionModel;
		this.cellSelectionModel = newModel;
		// Set a model at the other end too!
		newModel.setTableModel(getModel());

		if (oldModel != null) {
			removePropertyChangeListener(oldModel);
		}

		// As a property change listener of this table, the model also receives later property
		// changes, including the one fired next.
		addPropertyChangeListener(newModel);
		firePropertyChange("tableSelectionModel", oldModel, newModel);
	}
	
	
	
	/**
	 * Get cell selection model
	 */
	public CellSelectionModel getCellSelectionModel() {
		return this.cellSelectionModel;
	}

		
	/**
	 * Implement spreadsheet-like selection behavior, with support for
	 * toggle and extended selection.
	 */
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {

		// "selected" is read before any model is changed, so the column, cell and row updates all
		// act on the state from before the click.
		ListSelectionModel listSelect = this.getSelectionModel() ;
		ListSelectionModel colSelect = this.getColumnModel().getSelectionModel();
		CellSelectionModel tableSelect = this.getCellSelectionModel() ;
		
		// Determine if the clicked cell is currently selected
		boolean selected = isCellSelected(rowIndex, columnIndex);

		// Update the column selection
		updateListSelection(colSelect, columnIndex, toggle, extend, selected) ;

		// if we have enabled cell selection
		if(true == this.getCellSelectionEnabled()) {

			// extend cell selection, add to the cell selection in either case
			updateCellSelection(tableSelect, rowIndex, columnIndex, toggle, extend, selected) ;
		}

		// Always update row selection
		updateListSelection(listSelect, rowIndex, toggle, extend, selected) ;

		if (getAutoscrolls()) {
			Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
			if (cellRect != null) {
				scrollRectToVisible(cellRect);
			}
		}
	}
	
	
	
	/**
	 * Update list selection for the given toggle and extend modes.
	 * 
	 * @param listSelect ListSelectionModel
	 * @param lead int
	 * @param toggle boolean
	 * @param extend boolean
	 * @param selected boolean
	 */
	private void updateListSelection(ListSelectionModel listSelect, 
			int lead, 
			boolean toggle, 
			boolean extend, 
			boolean selected) {
		
		if (toggle) {
			if (extend) {
				// We are adding to selection model in a different row or column only
				if (false == selected) {
					// Add lead to selection
					listSelect.setLeadSelectionIndex(lead);
				}
				else {
					// With the default ListSelectionModel, making the old lead the anchor for a
					// moment makes setLeadSelectionIndex act on the span from the old lead to the
					// new one, using the old lead's state. The real anchor is restored afterwards.
					int oldLead = listSelect.getLeadSelectionIndex();
					int oldAnchor = listSelect.getAnchorSelectionIndex();
					// This suppresses event notification
					setAdjusting(true);
					// setAdjusting marks both the row and the column models as adjusting, so
					// listeners see these three changes as one adjusting run, closed by
					// setAdjusting(false).
					listSelect.setAnchorSelectionIndex(oldLead);
					listSelect.setLeadSelectionIndex(lead);
					listSelect.setAnchorSelectionIndex(oldAnchor);
					setAdjusting(false);
				}
				// No longer pivot on old row
				listSelect.setAnchorSelectionIndex(lead);
			} 
			else {
				// Selecting another row - remove old one, all others
				int anchor = listSelect.getAnchorSelectionIndex();
				// Only the anchor is kept and the lead is then moved from it. With anchor 2 and
				// lead 5, rows 2 to 5 end up selected.
				setAdjusting(true);
				listSelect.clearSelection();
				listSelect.setSelectionInterval(anchor, anchor);
				listSelect.setLeadSelectionIndex(lead);
				setAdjusting(false);
			}
		} 
		else {
			// Without toggle, the anchor always moves to the clicked index. Extend then flips just
			// that index; otherwise it becomes the only selection.
			setAdjusting(true);
			listSelect.setAnchorSelectionIndex(lead);
			if (extend) {
				if (selected) {
					listSelect.removeSelectionInterval(lead, lead);
				} else {
					listSelect.addSelectionInterval(lead, lead);
				}
			} 
			else {
				listSelect.setSelectionInterval(lead, lead);
			}
			setAdjusting(false);
		}
	}

	
	
	/**
	 * Update cell selection, supporting cell toggle and extended modes.
	 */
	private void updateCellSelection(CellSelectionModel cellSelect, 
			int lead, 
			int lastColumnIndex, 
			boolean toggle, 
			boolean extend, 
			boolean selected) {

		// Only the non-toggle branch below moves anchorRow/anchorColumn, so a toggle range keeps
		// pivoting on the last non-toggle click.
		if (toggle) {
			if (extend) {
				// Adding lead cell.
				cellSelect.setLead(lead, lastColumnIndex) ;
			}
			else if(!this.dragging){
				// Selecting another cell.
				// Remove all others
				cellSelect.clearSelection() ;
				// While a window drag is running this branch is skipped, so the drag code alone
				// builds the cell selection.
				if (selected) {
					// Remove selected interval from anchor to lead.
					cellSelect.removeSelectionInterval(this.anchorRow, 
										this.anchorColumn, 
										lead, 
										lastColumnIndex) ;
				}
				else {
					// Add interval from anchor to lead.
					cellSelect.addSelectionInterval(this.anchorRow, 
										this.anchorColumn, 
										lead, 
										lastColumnIndex) ;
				}
				
				// add the cell in any case
				cellSelect.setLead(lead, lastColumnIndex) ;				
			}
		} 
		else {
			// Adjusting - only fire selection event for new colindex/rowindex
			cellSelect.setValueIsAdjusting(true) ;

			if (extend) {

				if (selected) {
					// Remove the cell from selection
					cellSelect.removeCell(lead, lastColumnIndex) ;
				}
				else {
					// Add cell to selection
					cellSelect.addCell(lead, lastColumnIndex) ;
				}
				
				
			} else {
				// Remove all others - single cell selection
				cellSelect.clearSelection() ;
				
				
				// Add selected cell which is current lead
				cellSelect.selectCell(lead, lastColumnIndex) ;
			}
			// The anchor is stored even when the cell was removed, so the next range starts from
			// the cell last clicked.
			this.anchorRow = lead;
			this.anchorColumn = lastColumnIndex;

			cellSelect.setValueIsAdjusting(false) ;

		}
	}
	

	
	/**
	 * Returns true if the given cell is selected.
	 * 
	 * @param row int
	 * @param column int
	 * @return boolean
	 */
	public boolean isCellSelected(int row, int column) {
		
		// Valid cell. 
		if (false == isValidCell(row, column)) {
			// Negative indexes, as returned by rowAtPoint outside the rows, read as unselected
			// instead of reaching the model.
			return false ;
		}
		
		// Without cell selection the answer comes from the row list model alone, whatever the
		// column.
		if(this.getCellSelectionEnabled()) {
			return this.cellSelectionModel.isCellSelected(row, column) ; 
		}
		else {
			return super.isRowSelected(row);
		}
	}
	
	

	/**
	 * Selects a single cell.
	 * 
	 * @param row int
	 * @param column int
	 * @return boolean
	 */
	public boolean selectCell(int row, int column) {
		
		boolean selected = false ;
		if(isValidCell(row, column)) {
			this.cellSelectionModel.addCell(row, column) ;
			selected = true ;
		}
		
		return selected ;
	}
	

	/**
	 * Replace selection (clear current selection & then select).
	 * 
	 * @param row int
	 * @param column int
	 * @return boolean
	 */
	public boolean replaceSelectionWithCell(int row, int column) {
		
		boolean selected = false ;
		
		if(isValidCell(row, column)) {
			
			// Remove all other selections.
			clearSelection() ;
			
			// select this cell.
			this.cellSelectionModel.addCell(row, column) ;
			selected = true ;
		}
		
		return selected ;
	}
	
	

	/**
	 * Select cell once.
	 * 
	 * @param row int
	 * @param column int
	 * @return boolean
	 */
	public boolean selectCellOnce(int row, int column) {
		
		boolean selected = false ;
		
		// Returns false and changes nothing when the cell is already selected. Otherwise the cell
		// model is set directly and changeSelection then also moves the row and column list
		// selections and the anchor to it.
		if(isValidCell(row, column) && (false == isCellSelected(row, column))) {
			
			// Remove all other selections.
			replaceSelectionWithCell(row, column) ;
			changeSelection(row, column, false, false) ;
			selected = true ;
		}
		
		return selected ;
	}

	
	
	/**
	 * Selects an entire row.
	 * 
	 * @param row int
	 * @return boolean
	 */
	public boolean selectRow(int row) {
		
		boolean selected = false ;
		if(isValidRow(row)) {
			
			// Remove all other selections.
			clearSelection() ;
			
			// Select the row, 1 cell at a time.
			int colCount = getColumnCount() ;
			// Only the cell model is filled here; the row list model is left cleared.
			for ( int colIndex = 0; colIndex < colCount; colIndex++ ) {
				
				// select this cell.
				this.cellSelectionModel.selectCell(row, colIndex) ;
			}
			selected = true ;
		}
		
		return selected ;
	}
	
	
	
	/**
	 * Returns first column with selection, or, if nothing selected, -1,
	 */
	public int getSelectedColumn() {
		
		// The scan is row by row, so the result is the column of the first selected cell in the
		// topmost selected row. With (0,3) and (1,1) selected, it returns 3.
		int rowCount = getRowCount() ;
		int colCount = getColumnCount() ;
		for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			for(int colIndex = 0; colIndex < colCount; colIndex++) {
				if (isCellSelected(rowIndex, colIndex)) {
					return colIndex ;
				}
			}
		}
		
		return -1 ;
	}
	
	
	/**
	 * Called when user tries to select all, as in ctrl-a.
	 * Extends standard selectAll to support selecting all
	 * cells.
	 */
	public void selectAll() {

		// Select all in cell model.
		this.cellSelectionModel.selectAll(getRowCount(), getColumnCount()) ;

		// Select all in list model.
		super.selectAll() ;
	}
	
	
	
	/**
	 * Clears the list selection and, if there is a cell model, the cell selection.
	 */
	public void clearSelection() {

		// do super class behavior
		super.clearSelection() ;

		// clear our cell range.
		if (null != this.cellSelectionModel) {
			// cellSelectionModel is null until setUpUI installs one, and clearSelection can run
			// before that.
			this.cellSelectionModel.clearSelection() ;
		}
	}

	

	/**
	 * Deselect a single cell.
	 * 
	 * @param row int
	 * @param column int
	 * @return boolean
	 */
	public boolean deselectCell(int row, int column) {
		
		boolean selected = false ;
		if(isValidCell(row, column)) {
			this.cellSelectionModel.removeCell(row, column) ;
			selected = true ;
		}
		
		return selected ;
	}
	
	
	/**
	 * @param row
	 * @param column
	 * @return true if neither index is negative
	 */
	private boolean isValidCell(int row, int column) {
		// Only negative indexes are rejected; indexes past the last row or column pass.
		return (-1 < row) && (-1 < column);
	}
	
	
	/**
	 * @param row
	 * @return true if the row index is not negative
	 */
	private boolean isValidRow(int row) {
		return isValidCell(row, 0);
	}
	

	/**
	 * Returns true if the given Point falls in the click zone of its cell
	 * (the zone outside the rendered content, where a press starts a selection
	 * window rather than selecting the cell).
	 * 
	 * @param point Point
	 * @return True if the point lies in a region of the table that can be clicked
	 * into, otherwise false.
	 */
	public boolean isDragExcluded(Point point) {
		return isInClickZone(point) ;
	}

	public boolean isInClickZone(Point point) {
		
		if(false == isEnabled()) {
			// disabled forms do not allow click zone
			return false ;
		}
		
		// Get row and column click on.
		int rowNum = point.y / getRowHeight() ;
		// The row is found by dividing y by the fixed row height, which holds only while every row
		// has the same height: y 40 with height 18 gives row 2.
		int colNum = columnAtPoint(point) ;
		
		// if we have defined non selectable columns
		if(null != this.nonSelectableColumns) {
			
			// A listed column counts as click zone over its full width, before any renderer is
			// consulted.
			for(int i = 0; i < this.nonSelectableColumns.length; i++) {
				
				if(this.nonSelectableColumns[i] == colNum) {
					
					// the whole column counts as click zone
					return true ;
				}				
			}
		}
		
		Object cellValue = this.getValueAt(rowNum, colNum) ;

		// Get the rendering component, to measure the content and read its alignment
		TableCellRenderer cellRenderer = this.getCellRenderer(rowNum, colNum) ;
		Component dummyComp =
			cellRenderer.getTableCellRendererComponent(this, cellValue, false, false, rowNum, colNum);

		// The renderer is asked for an unselected, unfocused component, so the measured width does
		// not depend on the selection styling.
		Dimension d = dummyComp.getPreferredSize() ;
		
		Rectangle invisibleRect = getCellRect(rowNum, colNum, true) ;
		
		Point translatedPoint = new Point() ;
		translatedPoint.x = point.x - invisibleRect.x ;
		translatedPoint.y = point.y - invisibleRect.y ;

		// Determine column alignment, from rendering component.
		boolean rightAligned = false ;
		boolean centerAligned = false ;
				
		// icon size
		int iconWidth = 0 ;
		int iconHeight = 0 ;
		
		int iconTextGap = 0 ;
		Insets insets = new Insets(0,0,0,0) ;
		
		
		if(dummyComp instanceof JLabel) {
			JLabel testLabel = (JLabel)dummyComp ;
			
			if(testLabel.RIGHT == testLabel.getHorizontalAlignment()) {
				rightAligned = true ;
			}
			else if(testLabel.CENTER == testLabel.getHorizontalAlignment()) {
				centerAligned = true ;
				
				
				// get this icon data
				if(null != testLabel.getIcon()) {
					
					// get the size
					iconWidth = testLabel.getIcon().getIconWidth() ;
					iconHeight = testLabel.getIcon().getIconHeight() ;
					iconTextGap = testLabel.getIconTextGap() ;
	
					// border
					insets = testLabel.getBorder().getBorderInsets(testLabel) ;
				}
			}
		}
			
		// Left aligned, the zone is right of the content width. For content 30 wide, that is x >
		// 30. Icon size and border are read only in the centred case.
		int columnWidth = invisibleRect.width ;
		int columnCenter = columnWidth / 2 ;
		
		if(rightAligned == true) {
			// Right aligned: the click zone is left of the content. For a cell 100 wide with
			// content 30 wide, that is x < 70.
			return (translatedPoint.x < invisibleRect.width - (int)d.getWidth()) ;				
		}
		else if(centerAligned == true) {
			// column cell is centered.
			
			int posx = translatedPoint.x ;
			int posy = translatedPoint.y ;

			// get boundaries for text width			
			int centerLeftBoundary = columnCenter - (Math.max(d.width / 2, iconWidth / 2) ) ;
			int textLeftBound = 0 ;

			// get x position of text					
			if(iconWidth == 0) {
				textLeftBound = columnCenter - (d.width / 2) ;
			}					
			else {
				// there is an icon, so position text center from icon
				textLeftBound = columnCenter - (iconWidth / 2) ;
			}

			// get boundaries for text x position
			int textRightBound = 0 ;
			if(iconWidth == 0) {
				textRightBound = textLeftBound + d.width ;									
			}					
			else {
				// there is an icon, so position text center from icon
				textRightBound = textLeftBound + iconWidth ;
			}

			// now create the actual boundaries
			int centerRightBoundary = centerLeftBoundary + Math.max(d.width, iconWidth) ;
			// The height limit is icon height plus icon-text gap plus the top and bottom border
			// insets. It stays 0 when the label has no icon, so the side strips then never count.
			int fullBoundary = iconHeight + iconTextGap + insets.bottom + insets.top ;


			if(posx < centerLeftBoundary) {

				// out of left boundary
				return true ;
			}
			else if(posx > centerLeftBoundary && posx < textLeftBound) {

				if(posy < fullBoundary) {

					// left side of text, but inside of height boundary
					return true ;
				}
			}
			else if(posx > centerLeftBoundary + Math.max(d.width, iconWidth)) {

				// out of right boundary
				return true ;
			}
			else if(posx > textRightBound && posx < centerRightBoundary) {

				if(posy < fullBoundary) {
					// right side of text, but inside of height boundary
					return true ;	
				}
			}

			return false ;	
		}
		else {
			// left aligned - click zone is right of the rendered content
			return (translatedPoint.x > (int)d.getWidth()) ;	
		}
	}
	
	
	
	/**
	 * Starts a window drag selection on the table background.
	 * With shift or the shortcut key down the current selection is saved, so
	 * the drag can extend it; otherwise the current selection is cleared.
	 * 
	 * @param event MouseEvent
	 */
	public void startDragSelection(MouseEvent event) {
			
		if(debug) DebugLog.debugMessage("KCellSelectionTable::selectionWindowStart()") ;
						
		// if we have not disabled drag selection
		if(true == getDragEnabled()) {
								
			// Drag selection starts only while JTable drag is enabled. Turning it off here means
			// further start calls are ignored until endDragSelection turns it back on and clears
			// savedSelection.
			this.dragging = true ;
			
			// disable automatic drag selection
			setDragEnabled(false) ;
			
			// The saved set is filled once per drag, at its start. Updates replay it and may
			// shrink it under shift.
			if (event.isShiftDown() ||
					qnext.external.services.lib.external.util.Desktop.isShortcutDown(event)) {
							
					// Save current selection.
					saveCurrentSelection() ;					
					
			} 
			else {
				
				// Remove all other selections when regular select
				clearSelection() ;
			}			
			
			this.dragStartRow = -1 ;
			this.dragEndRow = -1;
			this.dragStartColumn = -1 ;
			this.dragEndColumn = -1 ;
			
		}
	}
		
			
			
	
	/**
	 * Handles a selection window dragged on the table background.
	 * This includes selections started on table, but extending into the
	 * surrounding viewport. 
	 */
	public void updateDragSelection(MouseEvent event, Component component, Rectangle rect) {
		
		if(debug) DebugLog.debugMessage("KCellSelectionTable::selectionWindowDrag()") ;
							
		//	Note: selection window considered as rectangle with 2 corners P1 and P2, rows and columns will be selected
		//	if the corresponding cells' corners intersect the selection window
		
		// Convert rect into coordinates within JTable.
		rect = SwingUtilities.convertRectangle(component, rect, this);		
				
		// Determine the coordinates of the far selection window corner		
		int x2 = rect.x + rect.width ;
		int y2 = rect.y + rect.height ;

		Point dragPoint = rect.getLocation() ;
		Point releasePoint = new Point(x2, y2) ;
		
		// get the row and column that drag started from
		int oldRow = rowAtPoint(dragPoint) ;
		int oldColumn = columnAtPoint(dragPoint) ;

		// get the row and column that drag ended at
		int endRow = rowAtPoint(releasePoint) ;
		int endColumn = columnAtPoint(releasePoint);
		
		// Check if selection is toggle (ctrl down) or extended (shift down).
		// or both
		boolean isShiftDown = event.isShiftDown() ;
		boolean isShortcutDown = qnext.external.services.lib.external.util.Desktop.isShortcutDown(event) ;
		boolean isDragWindowSelection = (isShiftDown == true || isShortcutDown == true) ;
		
		CellSelectionModel tableSelect = getCellSelectionModel() ;
		
		int rowCount = getRowCount() ;

		// clamp the rows when the window extends above or below the table
		if(dragPoint.y < 0) {
			// These clamps let a window that starts above or ends below the table still cover its
			// first or last row. With no rows, endRow becomes -1.
			oldRow = 0 ;
		}
	
		if(releasePoint.y > getHeight() - 1) {						
			endRow = rowCount - 1 ;
		}
		
		// get the previous drag coordinates
		int firstRowIndex = this.dragStartRow ;
		int lastRowIndex = this.dragEndRow ;
		int firstColumnIndex = this.dragStartColumn ;		
		int lastColumnIndex = this.dragEndColumn ;	
		
		// If the row OR column are still negative,
		// then the drag started within a cell and is starting the first loop.
		boolean isFirstEntry ;
		// The markers are -1 after startDragSelection and after the window leaves the rows. The
		// first update after that therefore has no earlier range to remove.
		if(getCellSelectionEnabled()) {	
			isFirstEntry = (-1 == firstColumnIndex || -1 == lastColumnIndex) ;
		}
		else {
			isFirstEntry = (-1 == firstRowIndex || -1 == lastRowIndex) ;
		}
		
		// If the selection window starts below the rows of the table (in the JViewport),
		// clean up from the previous selection
		if( oldRow == -1 && endRow != -1) {			
			
			// After clamping, endRow is normally the last row, so this branch covers windows whose
			// top corner lies below the rows.
			if(debug) DebugLog.debugMessage("Window selection is outside table (in JViewport) ") ;
			
			// should take care of ctrl+shift cases
			if(isDragWindowSelection == false && savedSelection.isEmpty() == false) {
				
				if(debug) DebugLog.debugMessage("Clear selection, when window selection is in JViewport") ;
				clearSelection() ;
			}
			else {
				if(debug) DebugLog.debugMessage("isFirstEntry " + isFirstEntry) ;
				// Clear the old selection unless this is the first instance of selection
				if( isFirstEntry != true ) {
					// Only the range of the previous update is removed here; cells outside it,
					// such as restored saved cells, stay.
					if(getCellSelectionEnabled()) {
						
						// Remove last column from selection
						for(int colIndex = 0; colIndex < getColumnCount(); colIndex++) {
							if( colIndex >= firstColumnIndex && colIndex <= lastColumnIndex ) {
								setAdjusting(true) ;
								tableSelect.removeRowRange(firstRowIndex, lastRowIndex, colIndex) ;
								if (colIndex != getColumnCount()-1)
									setAdjusting(false) ;																
							}
						}
					}
					else {
						// Be sure we have valid markers and not iterating past max, when clean up.
						if ((firstRowIndex > -1)  &&	(firstRowIndex < rowCount) &&
							  (lastRowIndex > -1) && (lastRowIndex < rowCount)) {	
							
							// FIRST REMOVE CURRENT SELECTION INTERVAL
							removeRowSelectionInterval(firstRowIndex, lastRowIndex) ;        	
						}
					}
					
					// If CTRL is down, then restore the previous selection, after removing last one above.
					if (isShortcutDown) {
						restoreSelection() ;
					}
				}
				
				// Force repaint, in case this happens in viewport, and no table clear above.
				if (getCellSelectionEnabled()) {
					repaint() ;
				}			
			}
			
			// erase the row indices when outside the JTable
			this.dragStartRow = -1 ;
			this.dragEndRow = -1;
			this.dragStartColumn = -1 ;
			this.dragEndColumn = -1 ;			
			
			return ;
		}

		// clamp the columns when the window extends left or right of the table
		if(dragPoint.x < 0) {
			oldColumn = 0 ;
		}
		
		if(releasePoint.x > getWidth() - 1) {						
			endColumn = getColumnCount() - 1 ;
		}
				
		if(debug) {
			DebugLog.debugMessage("Starting selection with params : ") ;
			DebugLog.debugMessage("startRow=" + oldRow + " startCol=" + oldColumn + " endRow=" + endRow + " endCol=" + endColumn) ;
		}
		
		// If cell selection, then make that update to model afterwards
		// If row selection, then update list model itself directly
		if (getCellSelectionEnabled()) {
			// Check if selection requires refresh as new coords have been added
			if (	isFirstEntry == true || 
						this.dragStartRow != oldRow || this.dragEndRow != endRow ||
						this.dragStartColumn != oldColumn || this.dragEndColumn != endColumn) {

				// Clear current selection from model - preferable to delta...
				clearSelection() ;

				// Changes to add to end of original selection
				if (isDragWindowSelection) {
					
					// Begin by restoring saved selections
					restoreSelection() ;
					
					// The cell model was just cleared and the saved selection replayed, so each
					// update applies the window afresh over the saved state.
					for ( int rowIndex = oldRow; rowIndex <= endRow; rowIndex++) {
						for ( int colIndex = oldColumn; colIndex <= endColumn; colIndex++) {

							// If shift pressed and cell previously saved, then we want to 
							// remove from saved selection state (one-time action).
							Cell cell = new Cell(rowIndex, colIndex) ;
							// Removing a cell from savedSelection under shift is permanent for
							// this drag, so later restores no longer replay it.
							boolean isSaved = savedSelection.contains(cell) ;
							if (isShiftDown && isSaved) {

								// Remove from saved.
								savedSelection.remove(cell) ;
							}
							else {
								// Extend - select from anchor to cell.
								selectCell(rowIndex, colIndex) ;
							}
							
							// If control pressed and cell previously saved, then we want to 
							// deselect it (one-time action).
							if (isShortcutDown && isSaved) {

								// Deselect from saved.
								deselectCell(rowIndex, colIndex) ;
							}
							else {
								// Extend - select from anchor to cell.
								selectCell(rowIndex, colIndex) ;
							}
						}
					}
				}
				else {
					// Without shift or the shortcut key, the window replaces the selection: every
					// column between the clamped edges gets the row range oldRow..endRow.
					for ( int colIndex = 0; colIndex < getColumnCount(); colIndex++) {
						if( colIndex >= oldColumn && colIndex <= endColumn ) {

							// Add selected from previous starting position
							tableSelect.addRowRange(oldRow, endRow, colIndex) ;
						}
					}
				}
				
				// Storing the rectangle lets later updates skip the rebuild while the window still
				// covers the same cells.
				this.dragStartColumn = oldColumn ;			
				this.dragEndColumn = endColumn ;
				this.dragStartRow = oldRow ;
				this.dragEndRow = endRow ;
			}					
		}
		else {
			// Row selection only (much simpler).
			// Check if selection requires refresh as new rows have been added
			if ( isFirstEntry == true || 
					 this.dragStartRow != oldRow || this.dragEndRow != endRow ) {
				
				if (isDragWindowSelection) {
					
					// Clear current selection from model - preferable to delta...
					// if shift/ctrl must clear and start again.
					clearSelection() ;
					
					// Restore current selections, in case user shift/ctrl deselects
					restoreSelection() ;
					
					for ( int rowIndex = oldRow; rowIndex <= endRow; rowIndex++) {
						
						// Extend - select from anchor to cell.
						// If not already selected and free (on saved list), then toggle.
						Cell cell = new Cell(rowIndex, 0) ;
						// Row mode keys saved rows by column 0, matching saveCurrentSelection.
						boolean isSaved = savedSelection.contains(cell) ;
						if (isShortcutDown && isSaved) {
							removeRowSelectionInterval(rowIndex, rowIndex) ;
						}
						else {
							addRowSelectionInterval(rowIndex, rowIndex) ;
						}
						
						if (isShiftDown && isSaved) {
							savedSelection.remove(cell) ;
						}
						
					}
				}
				else {
					
					// Regular selection of the new interval
					
					// 	Be sure we have valid markers and not iterating past max, when clean up.
					if ((oldRow > -1) && (endRow > -1) && (endRow < rowCount)){
						// Finally, add selected from start position.
						setRowSelectionInterval(oldRow, endRow) ;
					}
				}
				
				// Only the row markers are kept in row mode; the column markers stay -1.
				this.dragStartRow = oldRow ;
				this.dragEndRow = endRow ;				
			}			
		}

		// Check if a user released the mouse on a cell
		// If so start a new selection (i.e. simulate
		// mouse down on the first cell)

		Point p = (Point) SwingUtilities.convertPoint((Component)event.getSource(),event.getPoint(),this);

		int row = rowAtPoint(p);
		int column = columnAtPoint(p);
		// A release right of the last column is treated as the last column.
		if (column == -1) {
			column = getColumnCount() - 1;
		}

		// If the user released the mouse on a cell and
		// this isn't a shift/ctrl selection, then
		// we need to restart the selection.
		if ((row != -1) && (column != -1) && !isShortcutDown && !isShiftDown) {
			// toggle and extend both true make updateCellSelection only move the lead, and the row
			// and column list models go through updateListSelection.
			changeSelection(row, column, true, true);
		}		

		// always repaint
		repaint() ;
	}
	
	
	
	/**
	 * The user has released the left mouse button on the table.. stop selection
	 * End Window Selection
	 */
	public void endDragSelection(MouseEvent event, boolean childHasFocus) {
				
		// if we were dragging.
		if(true == this.dragging) {
			
			// no longer dragging
			this.dragging = false ;
			
			// enable automatic drag selection
			setDragEnabled(true) ;
				
			// After mouse selection end, clear our saved selection state.
			savedSelection.clear() ;
		}
	}
	
	
	/**
	 * Defines the columns that will be inaccessible to selection
	 * 
	 * @param colIndexArray an array defining the columns that should be non-selectable
	 */
	public void setNonSelectableColumns(int[] colIndexArray) {
		// The array is stored as given, so later changes to it affect the click zone.
		this.nonSelectableColumns = colIndexArray ;
	}
	

	/**
	 * Returns client data set by user
	 */
	public Object getUserObject() {
		
		return this.userObject ;
	}
	
	/**
	 * Sets data to be associated with this table, for later use
	 * by user. Class does not use this data.
	 */
	public void setUserObject(Object obj) {
		
		this.userObject = obj ;
	}
	
	/**
	 * Get current press Point, in terms of JTable coordinates
	 */
	public java.awt.Point getPressPoint() {
		
		// Requires a CellSelectionTableUI, that is, initialize has run and dispose has not.
		return ((CellSelectionTableUI)getUI()).getDragPoint() ;
	}
	
	
	/**
	 * Sets whether any change in JTable selection is adjusting.
	 */
	public void setAdjusting(boolean noNotify) {
		
		ListSelectionModel listSelect = getSelectionModel() ;
		ListSelectionModel colSelect = getColumnModel().getSelectionModel();
		
		// Both the row and the column list models are switched together, whichever one the caller
		// changes.
		listSelect.setValueIsAdjusting(noNotify) ;	
		colSelect.setValueIsAdjusting(noNotify) ;
	}
	
	
	/**
	 * Add listener for popup menu click.
	 * @param listener ActionListener
	 */
	public void addPopupActionListener(ActionListener listener) {
		
		((CellSelectionTableUI)getUI()).addSelectionListener(listener) ;
	}
	
	
	/**
	 * Drag code uses Cell as a HashSet key, so equals and hashCode must agree on row and column.
	 */
	class Cell
	{
		int row ;
		int column ;
		
		public Cell(int row, int column)
		{
			this.row = row ;
			this.column = column ;
		}
		
		public int getRow()
		{
			return this.row ;
		}
		
		public int getColumn()
		{
			return this.column ;
		}
		
		public boolean equals(Object obj)
		{
			// Identity is tried first; otherwise matching row and column make two cells equal.
			boolean isEqual = super.equals(obj) ;
			if(!isEqual && obj instanceof Cell)
			{
				Cell c = (Cell) obj ;
				if(c.getRow() == this.row && c.getColumn() == this.column)
				{
					isEqual = true ;
				}
			}
			return isEqual ;
		}
		
		public int hashCode()
		{
			// Equal cells give equal products, which is all HashSet needs. Distinct cells such as
			// (2,3) and (3,2) both hash to 6 and are told apart by equals, and any cell in row or
			// column 0 hashes to 0.
			return this.row * this.column ;
		}
	}

	
	/**
	 * Saves the current selection, so a shift/ctrl drag can restore it.
	 */
	private void saveCurrentSelection()
	{
		
		
		// Save current selection, so can restore when shift/ctrl basis (sync'd with table press).
		if(getCellSelectionEnabled()) {
			
			// Multiple selection behavior.
			int rowCount = getRowCount() ;
			int colCount = getColumnCount() ;
			
			// store the selected cells
			for ( int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				for ( int colIndex = 0; colIndex < colCount; colIndex++) {
					if( isCellSelected(rowIndex, colIndex) == true ) {
	
						// store the cell in the selection list.
						savedSelection.add(new Cell(rowIndex, colIndex)) ;
					}
				}
			}
		}
		else {
			
			// In row mode each selected row is saved as the cell (row, 0).
			int[] selectedRows = getSelectedRows() ;
			for(int i=0; i<selectedRows.length; i++) {
				
				int rowIndex = selectedRows[i] ;
				
				// Just store row in dummy column 0.
				savedSelection.add(new Cell(rowIndex, 0)) ;
			}
		}		
	}
	
	
	private void restoreSelection() {
		
		// Replay of original selections, in case user shift/ctrl deselects
		for(Iterator it = savedSelection.iterator(); it.hasNext();) {
			Object obj = it.next() ;
			if (obj instanceof Cell)
			{
				Cell cell = (Cell) obj ;
				int rowIndex = cell.getRow() ;
				int colIndex = cell.getColumn() ;
				
				// Saved cells are replayed through whichever selection mode is active now.
				if(getCellSelectionEnabled()) {
					selectCell(rowIndex, colIndex) ;
				}
				else {
					addRowSelectionInterval(rowIndex, rowIndex) ;	
				}
			}
		}		
	}
	
	
	/**
	 * Sets the column a typed prefix is searched in.
	 * 
	 * @param column int
	 */
	public void setSearchColumn(int column) {
		
		this.searchColumn = column ;
	}
	
	
	/**
	 * Returns the column a typed prefix is searched in.
	 * 
	 * @return int
	 */
	public int getSearchColumn() {
		
		return this.searchColumn ;
	}
	
	
	/**
	 * Stops cell editing when the mouse is dragged in the viewport.
	 */
	protected class DragEditStopper 
		implements MouseMotionListener {

		public void mouseDragged(MouseEvent event) {
			stopCellEditing() ;
		}

		public void mouseMoved(MouseEvent event) {
		}
	}
	
	
	/**
	 * We want to create our own mouse listener for the table background
	 * to handle clicks for editing.
	 */
	protected class ClickFocusListener 
		implements MouseListener {

		public void mouseClicked(MouseEvent event) {		
		}

		public void mouseEntered(MouseEvent event) {
		}
		
		public void mouseExited(MouseEvent event) {
		}
				
		public void mousePressed(MouseEvent event) {

			// we do not want to focus on the table if its disabled
			if(false == isEnabled()) {
				return ;
			}				
			
			// If instance is focusable, then give it focus when clicked outside
			// cells.
			if((false == isFocusOwner()) && (true == isFocusable())) {
				
				// give this table the focus.
				CellSelectionTable.this.requestFocusInWindow() ;
			}
		}
		
		public void mouseReleased(MouseEvent event) {
			
			// we do not want to clear the selection on the table if its disabled
			if(false == isEnabled()) {
				return ;
			}
			
			// if the click resulted in some new selection.
			// then do not clear the current selection, which will be the new selection
			if(true == event.isConsumed()) {
				// A consumed release has already produced a new selection, which must be kept.
				return ;
			}
						
			// Clear selection if mouse release event not for a ctrl key combination.
			int mask  = InputEvent.CTRL_DOWN_MASK ;
			
			// Only the control modifier keeps the selection on a release over the viewport
			// background; shift does not.
			if(0 == (event.getModifiersEx() & mask)) {
				
				// not a window drag selection. stop cell editing if we were it.
				stopCellEditing() ;
				
				// we are not using extension for cell selection
				if (false == ((CellSelectionTableUI) getUI()).getTableExtension().isExtensionActive()) {
					
					// clear the selection in the table
					clearSelection() ;
				}	
			}	
		}
	}
	
	
	protected class PopupTrigger 
		implements MouseListener {
		
		public PopupTrigger() {

		}
		
		
		/**
		 * Add listeners.
		 */
		public void installListeners() {
			
			CellSelectionTable.this.addMouseListener(this) ;
			Container parentCont = CellSelectionTable.this.getParent() ;			
			if(parentCont instanceof JViewport) {
				
				JViewport port = (JViewport) parentCont ;
				port.addMouseListener(this) ;
			}
		}
		
		
		/**
		 * Uninstall listeners.
		 */
		public void uninstallListeners() {
			
			CellSelectionTable.this.removeMouseListener(this) ;
			Container parentCont = CellSelectionTable.this.getParent() ;			
			if(parentCont instanceof JViewport) {
				
				JViewport port = (JViewport) parentCont ;
				port.removeMouseListener(this) ;
			}
		}
		
		
		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
		}
		
		public void mouseExited(MouseEvent event) {
		}
				
		/**
		 * The popup trigger is checked on both press and release because platforms differ in which
		 * of the two reports it.
		 */
		public void mousePressed(MouseEvent event) {
			
			// if we received a popup trigger.
			if(true == event.isPopupTrigger()) {
				
				// show the popup menu
				showPopup(event) ;
			}
		}
		
		public void mouseReleased(MouseEvent event) {
			
			// if we received a popup trigger.
			if(true == event.isPopupTrigger()) {
				
				// show the popup menu
				showPopup(event) ;
			}
		}
		
		
		/**
		 * Show the popup menu to user and highlight the row they clicked on
		 * @param event MouseEvent
		 */
		public void showPopup(MouseEvent event) {

			// The event is copied to a final local so the Runnable can read its coordinates.
			final MouseEvent theEvent = event ;
			
			// perform this later on the event thread, so the row highlight
			// is applied before the popup is shown
			SwingUtilities.invokeLater(
								new Runnable() {
									
									public void run() {
										
										// get the row from the popup handler
										int selRow = popupHandler.getSelectedRow() ;
										
										// now tell the popup handler which row_index to highlight
										popupHandler.setHighlightedRow(selRow) ;
										
										// now show the popup at the given position on the table
										popupHandler.show(CellSelectionTable.this, theEvent.getX(), theEvent.getY()) ;	
									}
								}) ;
		}
	}
	
	
	
	/**
	 * Simple create method, since not direct component in new UI model
	 * 
	 * @param skinContext SkinPanelContext
	 * @param comp InstanceTable
	 * @return CellSelectionTable
	 */
	public static CellSelectionTable create(SkinPanelContext skinContext, 
			InstanceTable comp) {
		
		SkinAPI api = skinContext.getSkinApi() ;
		CellSelectionTable kTable = new CellSelectionTable(api, comp);

		// The constructor has already put the table into the viewport through attachTo, so
		// initialize finds the viewport for its listeners.
		kTable.initialize() ;

		// Set up default style
		kTable.applyDefaultStyle() ;
		
		return kTable ;
	}
	
	
	/**
	 * Installs tab key strokes as the table's focus traversal keys.
	 */
	public void installKeyBindings() {
	
		// Tab moves forward, Shift+Tab backward, Ctrl+Shift+Tab up a focus cycle, Ctrl+Tab down a
		// cycle.
		SkinUtils.setFocusTraversalKey(this, KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)) ;
		
		SkinUtils.setFocusTraversalKey(this, KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK)) ;
		
		SkinUtils.setFocusTraversalKey(this, KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) ;
		
		SkinUtils.setFocusTraversalKey(this, KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS,
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK)) ;
	}
	
	
	/**
	 * Releases listeners, UI and references of this table.
	 */
	public void dispose() {
		
		// If we were already disposed of or in process of disposal, no need to repeat
		// testing.
		if(this.disposeState == 0) {
			
			// ensure thread safe
			synchronized(this) {
				// Once set to 1 the state is never reset, so any later call returns at once.
				if(this.disposeState == 0) {
					this.disposeState = 1 ;
				}				
			}
		}
		else if(this.disposeState == 1) {
			// dispose is currently in process, ignore this call
			return ;
		}	
		
		// The handler and trigger are set together by setPopupHandler, so both are released here.
		if(null != this.popupHandler && null != this.popupTrigger) {
			
			// Uninstall popup listeners on table & viewport
			this.popupTrigger.uninstallListeners() ;
			this.popupTrigger = null ;
			this.popupHandler = null ;
		}
		
		// Uninstall listeners on table & viewport
		Container parentCont = getParent() ;
		// The parent is read once before setView(null) detaches the table, then reused at the end.
		if(parentCont instanceof JViewport) {
			JViewport vp = (JViewport) parentCont ;
			vp.removeMouseListener(this.viewportPressListener) ;
			vp.removeMouseMotionListener(this.viewportDragListener) ;	
			
			// manually remove property listener
			this.removePropertyChangeListener(this.propertyBridge) ;
			vp.removePropertyChangeListener(this.propertyBridge) ;
			vp.setUI(null) ;
		}
		
		// dispose of model
		int columnCount = this.getColumnCount() ;
		// The column count is read once, so removeColumn runs exactly that many times.
		for ( int colIndex = 0; colIndex < columnCount; colIndex++) {
			cellSelectionModel.removeColumn() ;
		}
		
		// clear our UI
		setUI(null) ;
		
		// release out object reference
		userObject = null ;

		
		// remove anchor reference from ourselves
		if(parentCont instanceof JViewport) {
			
			// cut the reference to ourselves
			((JViewport) parentCont).setView(null) ;
		}
	}
}
