/*
 * Skin component ids for this dialog. Each one is PREFIX plus a suffix, so TABLE_ID is
 * "PROPERTIES_DLG.Table". PropertiesDialog passes them to findComponent.
 */
package qnext.external.services.common.gui.properties;

import qnext.external.services.common.gui.skin.SkinKeys;

public class PropertiesDialogIds extends SkinKeys {

	public static final String DIALOG_ID = "PROPERTIES_DLG";
	static final String PREFIX = DIALOG_ID + ".";
	public static final String TABLE_ID = PREFIX + "Table";
	public static final String FILE_NAME_LABEL_ID = PREFIX + "FileName.Label";
	public static final String IMAGE_ID = PREFIX + "image";
	public static final String OK_BUTTON_ID = PREFIX + "OK.button";
	public static final String CANCEL_BUTTON_ID = PREFIX + "Cancel.button";
	public static final String UPDATE_BUTTON_ID = PREFIX + "Update.button";

}
