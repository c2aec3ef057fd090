package qnext.external.services.common.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import qnext.external.services.common.gui.skin.SkinForm;

/**
 * A cell editor on a text field whose new value is checked against the value being edited; a value
 * that does not pass is dropped.
 */
public abstract class ComboCellEditorBase extends DefaultCellEditor {

	protected final SkinForm owner;
	protected final JTextField textField;

	protected ComboCellEditorBase(SkinForm owner) {
		super(new JTextField());
		this.owner = owner;
		this.textField = (JTextField) getComponent();
	}

	/**
	 * Shows the edited text in the form's standard font; one click starts editing.
	 */
	protected void initEditor() {
		setClickCountToStart(1);
		if (null != SkinForm.getStandardAttributes()) {
			textField.setFont(SkinForm.getStandardAttributes().getFont());
		}
	}

	/** The value the editing started from. */
	protected abstract String getEditValue();

	protected abstract boolean validate(String curItem, String newItem);

	/** Undoes what the editing changed beside the value. */
	protected abstract void reset();

	@Override
	public boolean stopCellEditing() {
		Object value = getCellEditorValue();
		if (false == validate(getEditValue(), null == value ? null : value.toString())) {
			reset();
			cancelCellEditing();
			return true;
		}
		return super.stopCellEditing();
	}
}
