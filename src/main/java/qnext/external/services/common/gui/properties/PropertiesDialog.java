/*
 * A skinned dialog that, in initComponents, looks up its table, file-name label, image and OK,
 * Update and Cancel buttons by the ids in PropertiesDialogIds and keeps them in fields for callers
 * to reach through the getters. OK and Cancel both hide the window; Update gets no listener here.
 * The getters return null until initComponents has run.
 */
package qnext.external.services.common.gui.properties;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTable;

import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinDialog2;
import qnext.external.services.common.gui.skin.SkinKeys;

public class PropertiesDialog extends SkinDialog2 {

	public String getBasePath() {
		return basePath;
	}

	public String getDialogName() {
		return PropertiesDialogIds.DIALOG_ID;
	}

	public String getPropertiesFileName() {
		return propertiesFileName;
	}

	@Override
	public SkinKeys getResources() {
		return resources;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// Each cast throws ClassCastException if the skin holds a component of another type under
		// that id.
		table = (InstanceTable) findComponent(PropertiesDialogIds.TABLE_ID);
		fileNameLabel = (InstanceLabel) findComponent(PropertiesDialogIds.FILE_NAME_LABEL_ID);
		image = (InstanceImage) findComponent(PropertiesDialogIds.IMAGE_ID);
		okButton = (InstanceButton) findComponent(PropertiesDialogIds.OK_BUTTON_ID);
		updateButton = (InstanceButton) findComponent(PropertiesDialogIds.UPDATE_BUTTON_ID);
		cancelButton = (InstanceButton) findComponent(PropertiesDialogIds.CANCEL_BUTTON_ID);
		// One listener serves both buttons. It hides the window and does not dispose it, so the
		// same dialog can be shown again.
		ActionListener hide = event -> SwingUtilities.getWindowAncestor(okButton).setVisible(false);
		okButton.addActionListener(hide);
		cancelButton.addActionListener(hide);
	}

	public InstanceTable getTable() {
		return table;
	}

	public InstanceLabel getFileNameLabel() {
		return fileNameLabel;
	}

	public InstanceImage getImage() {
		return image;
	}

	public InstanceButton getOkButton() {
		return okButton;
	}

	public InstanceButton getCancelButton() {
		return cancelButton;
	}
	
	public InstanceButton getUpdateButton() {
		return updateButton;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	private static final String basePath = "qnext/external/services/common";
	private static final String propertiesFileName = "properties.xml";
	private PropertiesDialogIds resources = new PropertiesDialogIds();

	private InstanceButton cancelButton;
	private InstanceButton okButton;
	private InstanceButton updateButton;
	private InstanceImage image;
	private InstanceLabel fileNameLabel;
	private InstanceTable table;
	/**
	 * Starts false and changes only through setDirty.
	 */
	private boolean dirty;

}
