/*
 * Shows a two-column property/value table inside a PropertiesDialog. create builds the dialog,
 * gives it the form's skin API and frame, and opens the panel class through it. initialize then
 * sets up the dialog's table with an editable model, renderers and a ComboCellEditor, and calls
 * the onCreate and onShow hooks. Subclasses fill the table from those hooks with putRow,
 * setComboItems and setRowSelected, and onApply runs when the update button is pressed. Rows are
 * found by their key text, but combo models and bold rows are stored by row index, so the row must
 * exist before those calls.
 */
package qnext.external.services.common.gui.table;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;
import com.qnext.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.ComboCellEditorBase;
import qnext.external.services.common.gui.skin.LocaleStrings;
import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.common.gui.skin.SkinPanel;
import qnext.external.services.common.gui.skin.SkinPanelContext;
import qnext.external.services.common.gui.properties.PropertiesDialog;
import qnext.services.api.SkinAPI;

public class ParameterTablePanel
	extends SkinPanel
{
	/**
	 * Owner dialog, set in initialize and cleared in release.
	 */
	protected PropertiesDialog dialog;
	private Icon rowIcon;
	/**
	 * Controls whether value cells can be edited, whether new combo boxes are editable, and
	 * whether the renderer draws combo rows as combo boxes.
	 */
	private boolean editable;
	/**
	 * When false, the renderer draws no selection or focus highlight.
	 */
	private boolean enabled;
	private InstanceTable table;
	protected DefaultTableModel model; 
	private KeyHandler keyHandler; 
	/**
	 * Created on first use and maps an Integer row index to that row's combo model; null means no
	 * row has a combo.
	 */
	private HashMap comboModels;
	/**
	 * Integer row indexes whose key cell is drawn in the header font, kept apart from the table's
	 * own selection.
	 */
	private HashSet selectedRows = new HashSet();
	/**
	 * Table background captured in initialize and applied again by setEnabled.
	 */
	private Color background;
	private boolean  showIcons;
	// 0 = normal, 1 = closing
	private int state = 0;
	
	public ParameterTablePanel(SkinPanelContext context, boolean expandable) throws SkinException
	{
		super(context, expandable);
	}

	public ParameterTablePanel(SkinPanelContext context) throws SkinException
	{
		super(context);
	}

	/**
	 * expandable goes to the dialog's setDirty, not to a panel constructor. The cast throws
	 * ClassCastException if openComponent returns anything that is not a ParameterTablePanel.
	 */
	public static ParameterTablePanel create(SkinForm form, boolean expandable, Class componentClass)
	{
		PropertiesDialog pd = new PropertiesDialog();
		
		pd.setDirty(expandable);
		
		pd.getContext().setSkinApi(form.getSkinApi());
		pd.getContext().setFrame(form.getSkinFrame().getFrame());
		
		SkinFrame skinFrame = form.getSkinFrame();
		if(skinFrame instanceof SkinDialog) {
			pd.getContext().setDialog((JDialog)(SkinDialog)skinFrame);
		}
		
		return (ParameterTablePanel)pd.openComponent(componentClass);
	}
	
	public void initialize()
	{
		dialog = (PropertiesDialog)getOwnerComponent();
		rowIcon = dialog.getPropertyIcon();
		
		table = ((PropertiesDialog)getOwnerComponent()).getTable();
		background = table.getBackground();
		// Stops typing from starting an edit, so editing starts only through F2, editSelectedRow
		// or a single click on a value cell.
		table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		table.setShowHorizontalLines(false);
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		model = new EditableTableModel();
		table.setModel(model);
		
		model.addColumn(getLocalizedString(LocaleStrings.PROPERTIES_COLUMN_PROPERTY));
		model.addColumn(getLocalizedString(LocaleStrings.PROPERTIES_COLUMN_VALUE));

		TableColumnModel columnModel = table.getColumnModel();
		
		TableColumn col = columnModel.getColumn(0); 
		col.setCellRenderer(new AttributeCellRenderer ());
		col.setWidth(115);
		
		// While column 0 is marked as the resizing column, doLayout keeps its 115 width and fits
		// the other column around it; clearing the mark afterwards restores normal auto-resize.
		table.getTableHeader().setResizingColumn(col);
		table.doLayout();
		table.getTableHeader().setResizingColumn(null);
		
		col = columnModel.getColumn(1); 
		col.setCellRenderer(new AttributeCellRenderer ());
		
		ComboCellEditor cce = new ComboCellEditor();
		cce.setClickCountToStart(1);
		col.setCellEditor(cce);
		
		// The hooks run after both columns and the editor exist, so subclasses can add rows right
		// away.
		onCreate();
		onShow();
		
		keyHandler = new KeyHandler();
		addKeyListener(keyHandler);
		// When the table sits in a JScrollPane, its parent's parent is the scroll pane, so keys
		// are still caught when focus is on the pane and not the table.
		table.getParent().getParent().addKeyListener(keyHandler);
		table.addKeyListener(keyHandler);
		
		dialog.getUpdateButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onApply();
			}
		});
		
		table.setRowHeight( 18 );
		getSkinContentPane().resizeComponents();
	}
	
	public void setShowIcons(boolean yes)
	{
		showIcons = yes;
	}
	
	public void setHeading(String heading)
	{
		dialog.getFileNameLabel().setText("[b]" + heading + "[/b]");
	}
	
	/**
	 * Does nothing once close has set state to 1. Marking the panel busy turns off editing and the
	 * update button.
	 */
	protected void setBusy(boolean busy)
	{
		if(1 == state) {
			return;
		}
	  
	  editable = !busy;
	  
	  setEnabled(editable);
	  
	  dialog.getUpdateButton().setEnabled(editable);
	}
	
	/**
	 * Edit mode hides OK and shows update and cancel, and makes cancel the default button; leaving
	 * edit mode does not reset the default buttons.
	 */
	public void setEditMode(boolean edit)
	{
		editable = edit;
		
		InstanceButton ialog = dialog.getOkButton();
		InstanceButton iupdate = dialog.getUpdateButton();
		InstanceButton icancel = dialog.getCancelButton();
		
		ialog.setVisible(!edit);
		iupdate.setVisible(edit);
		icancel.setVisible(edit);
		
		if(true == (edit)) {
		  ialog.setDefault(false);
		  icancel.setDefault(true);
		}
		
		getSkinContentPane().resizeComponents();
	}
	
	/**
	 * Does not call super.setEnabled; it stores the flag for the renderer and paints the scroll
	 * pane with the table background so the area below the last row matches.
	 */
	@Override
	public void setEnabled(boolean yes)
	{
		enabled = yes;
		
		table.setBackground(background);
		
		Container dad = table.getParent().getParent();
		if(dad instanceof JScrollPane) {
			JScrollPane sp = (JScrollPane)dad;
			sp.setOpaque(true);
			sp.setBackground(table.getBackground());
		}
	}
	
	protected void onCreate()
	{
	}
	
	protected void onShow()
	{
	}
	
	protected void onApply()
	{
	}
	
	/**
	 * Replaces the value when the key exists, so putRow("Size","1 KB") then putRow("Size","2 KB")
	 * leaves a single Size row holding 2 KB.
	 */
	protected void putRow(String key, String value)
	{
	  int row = findRow(key);
	  if(-1 != row) {
	      model.setValueAt((Object)value, row, 1);
	      return;
	  }
	  
	  Vector vector = new Vector();
	  vector.add((Object) key);
	  vector.add((Object) value);
	  model.addRow(vector);
	}	

	/**
	 * Unknown keys are ignored. The entry is stored by row index, so it stays with the position
	 * and not with the key.
	 */
	protected void setRowSelected(String key, boolean yesno)
	{
	  int row = findRow(key);
	  if(-1 == row) {
	    return;
	  }

	  Integer rowObj = new Integer(row);
	  
	  if(true == (yesno)) {
	    selectedRows.add(rowObj);
	  }
	  else selectedRows.remove(rowObj);
	}
	
	/**
	 * Must run after putRow for the same key; a second call replaces that row's earlier model.
	 */
	protected void setComboItems(String key, String[] items)
	{
		int row = findRow(key);
		if(-1 == row) {
			return;
		}
		
		if(comboModels == null) {
			comboModels = new HashMap();
		}
		
		comboModels.put(new Integer(row), new DefaultComboBoxModel(items));
	}
	
	@Override
	protected void release()
	{
		dialog.close();
		dialog = null;
		
		table.getColumnModel().getColumn(1).setCellEditor(null);
		
		super.release();
	} 	
	
	private DefaultComboBoxModel getComboModel(int row)
	{
		return comboModels == null ? null 
				: (DefaultComboBoxModel)comboModels.get(new Integer(row)); 
	}
	
	/**
	 * Linear scan that returns the first row whose key equals property. property must be non-null
	 * because equals is called on it.
	 */
	protected int findRow(String property)
	{
		for(int row = 0; row < model.getRowCount(); row++) {
			
			if(property.equals(model.getValueAt(row, 0))) {
				return row;
			}
		}	
		
		return -1;
	}
	
	protected String formatSize(long size)
	{
		return Toolbox.bytesToDisplay(size, " bytes", " KB", " MB");
	}
	
	/**
	 * With no row selected, getSelectedRow is -1, editCellAt returns false, and nothing is
	 * focused.
	 */
	public void editSelectedRow()
	{
		startEdit(table.getSelectedRow());
	}
	
	/**
	 * Selects the existing text and focuses the editor, so typing replaces the whole value.
	 */
	private void startEdit(int row)
	{
		table.editCellAt(row, 1);
		Component editor = table.getEditorComponent();
		if(editor instanceof JTextField) {
			((JTextField)editor).selectAll();
			editor.requestFocus();
		}
		else if(editor instanceof JComboBox) {
			ComboBoxEditor cbe = ((JComboBox)editor).getEditor();
			cbe.selectAll();
			cbe.getEditorComponent().requestFocus();
		}
	}
	
	protected boolean canEditCell(int row, int column)
	{
		if(false == editable) {
			return false;
		}
		
		if(0 == column) {
			return false;
		}
		return true;
	}

	/**
	 * Editability is fixed when the combo box is built; both the editor and the renderer cache
	 * theirs, so a later setEditMode does not change them.
	 */
	protected InstanceComboBox createComboBox(SkinAPI skinApi)
	{
		InstanceComboBox result;
		result = skinApi.getUtility().createTemplateComboBox();
		
		result.setEditable(editable);
		
		return result;
	}



	/**
	 * The state is checked again inside the lock so that one call flips it; any later call sees 1
	 * and returns before super.close.
	 */
	@Override
	public void close()
	{
		if(state == 0) {
			synchronized(this) {
				if(state == 0) {
					state = 1;
				}
			}
		}
		else if(state == 1) {
			return ;
		}
		super.close();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// custom components
	//
	///////////////////////////////////////////////////////////////////////////
	
	private class KeyHandler
	extends KeyAdapter
	{
		/**
		 * Escape hides the panel only when no cell is being edited, which leaves Escape to the
		 * active editor. F2 is consumed and starts an edit of the selected row.
		 */
		@Override
		public void keyPressed(KeyEvent event)
		{
			int keyCode = event.getKeyCode();
			switch(keyCode)
			{
			case KeyEvent.VK_ESCAPE:
			{
				if(false == table.isEditing()) {
        	setVisible(false);
				}
				break;
			}
			case KeyEvent.VK_F2:
			{
				event.consume();
				editSelectedRow();
				break;
			}
			}
		}
	}
	
	/**
	 * Each time a value cell is edited, it picks the base text delegate for rows without a combo
	 * model and the combo delegate for rows with one.
	 */
	protected class ComboCellEditor
	extends ComboCellEditorBase
	{
		private InstanceComboBox comboBox;
		private EditorDelegate comboDelegate;
		/**
		 * Field initializers run after the superclass constructor, so this keeps the delegate that
		 * constructor set, before initEditor runs.
		 */
		private final EditorDelegate defaultDelegate = delegate;
		
		public ComboCellEditor()
		{ 
			super(dialog);
			initEditor();
			textField.setBorder(new EmptyBorder(0, 4, 0, 2)); 
		}
		
		@Override
		protected String getEditValue()
		{
			// Reads the selected row, not necessarily the row being edited.
			int selectedRow = table.getSelectedRow();
			return (String) model.getValueAt(selectedRow, 1); 
		}
		
		@Override
		protected boolean validate(String curItem, String newItem)
		{
			return true;
		}

		@Override
		protected void reset()
		{
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table,
				  Object value,
				  boolean isSelected,
				  int row,
				  int column)
		{
			DefaultComboBoxModel model = getComboModel(row);
			if(null == model) {
				delegate = defaultDelegate;
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
			
			// One combo box is built on first use and reused; later edits only swap its model.
			if(null == comboBox)
			{
				comboBox = createComboBox(dialog.getSkinApi());
				comboBox.setMaximumRowCount(5);
				
				JComponent editor = (JComponent)comboBox.getEditor().getEditorComponent();
				editor.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent e)
					{
						// Moving focus away from the typed text commits the edit.
						stopCellEditing();
					}
				});
				editor.setNextFocusableComponent(table);				
				
				comboDelegate = new EditorDelegate()
				{
					@Override
					public void setValue(Object obj)
					{
						comboBox.setSelectedItem(obj);
					}
					
					@Override
					public Object getCellEditorValue()
					{
						Object item = comboBox.getSelectedItem();
						return null == item ? null : item.toString().trim();
					}
					
					@Override
					public boolean stopCellEditing()
					{
						// JComboBox.actionPerformed copies the editor text into the selected item
						// before the value is read.
						comboBox.actionPerformed(new ActionEvent(ComboCellEditor.this, 0, ""));
						
						return super.stopCellEditing();
					}
				};
				
				comboBox.addActionListener(delegate);
			}
			

			comboBox.setModel(model);
			delegate = comboDelegate;
			delegate.setValue(value);
			
			return comboBox;
		}
	}
	
	/**
	 * Sends every editability check to canEditCell, so subclasses can override the rule.
	 */
	private class EditableTableModel
	extends DefaultTableModel
	{
	  @Override
	  public boolean isCellEditable(int row, int col)
	  {
	  	return canEditCell(row, col);
	  }
	}
	
	protected class AttributeCellRenderer 
	extends DefaultTableCellRenderer 
	{
		private Border emptyBorder = new EmptyBorder(0, 4, 0, 0);
		private InstanceComboBox rowComboBox;
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		{
			if(false == enabled) {
				isSelected = false;
				hasFocus = false;
			}
			
			ComponentAttributes attrs = SkinForm.getStandardAttributes();
			if (column == 0)
			{
				// The key column is always drawn without selection or focus.
				super.getTableCellRendererComponent(table, value, false, false, row, column);
				setForeground(attrs.getForeground());
				if (selectedRows.contains(new Integer(row)))
				{
					setFont(SkinForm.getHeaderAttributes().getFont());
				}
				else
				{
					setFont(attrs.getFont());
				}
				
				if (showIcons && (null != rowIcon))
				{
					setIcon(rowIcon);
				}
				return this;
			}
			
			DefaultComboBoxModel model = getComboModel(row);	
			// Values are drawn as plain labels when editing is off or the row has no combo model.
			if(false == (editable) || null == model)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setForeground(attrs.getForeground());
				// Adds left padding only when no icon is set.
				if(getIcon() == null) {
					setBorder(emptyBorder);
				}
				return this;	
			}
			
			// One combo box is used to draw every combo row; its enabled state is set only when it
			// is created.
			if(null == rowComboBox) {			
				rowComboBox = createComboBox(dialog.getSkinApi());
				if(false == enabled) {
					rowComboBox.setEnabled(false);
				}
			}
			
			if(isSelected) {
				rowComboBox.setForeground(attrs.getForeground());
				rowComboBox.setBackground(table.getSelectionBackground());
			}
			else {
				rowComboBox.setForeground(attrs.getForeground());
				rowComboBox.setBackground(table.getBackground());
			}
			
			rowComboBox.setFont(attrs.getFont());
			rowComboBox.setSelectedItem(value);
			
			return rowComboBox;	
		}
	}
}
