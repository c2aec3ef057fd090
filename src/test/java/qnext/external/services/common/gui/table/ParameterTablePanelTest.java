/*
 * Opens a parameter table panel owned by the attached test form and checks, on the event thread,
 * how its properties dialog shows name and value rows, keeps one row per name, switches into edit
 * mode, commits an edited value and closes.
 */
package qnext.external.services.common.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import qnext.external.services.common.gui.properties.PropertiesDialog;
import qnext.external.services.common.gui.skin.SkinFormTest;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.services.api.ClientAPI;

public class ParameterTablePanelTest {

	@Test
	public void propertiesDialogShowsAndEditsNameValueRows() throws Exception {
		final SkinFormTest.TestForm form = SkinFormTest.attachedForm();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				ClientAPI api = new ClientAPI();
				api.skin = form.getSkinApi();
				SkinUtils.initializeSkinApi(api);
				ParameterTablePanel panel = ParameterTablePanel.create(form, true, ParameterTablePanel.class);
				panel.setHeading("Blue Train");
				panel.putRow("Title", "Blue Train");
				panel.putRow("Artist", "John Coltrane");
				// Putting Title a second time replaces the value of the existing row instead of
				// adding one, so the count stays 2 and row 0 holds the later value.
				panel.putRow("Title", "Blue Train (take 2)");
				panel.setVisible(true);

				PropertiesDialog dialog = (PropertiesDialog) panel.getOwnerComponent();
				JTable table = dialog.getTable();
				assertEquals("Property", table.getColumnName(0));
				assertEquals("Value", table.getColumnName(1));
				assertEquals(2, table.getRowCount());
				assertEquals("Blue Train (take 2)", table.getValueAt(0, 1));
				assertTrue(dialog.getFileNameLabel().getText().contains("<b>Blue Train</b>"));

				// Outside edit mode the value cells are read-only; in edit mode only the value
				// column opens, the name column stays read-only.
				assertFalse(table.isCellEditable(1, 1));
				panel.setEditMode(true);
				assertTrue(dialog.getUpdateButton().isVisible() && !dialog.getOkButton().isVisible());
				assertFalse(table.isCellEditable(1, 0));
				table.setRowSelectionInterval(1, 1);
				// The editor opens on the value of the selected row 1; stopping it writes the
				// typed text back into the table.
				panel.editSelectedRow();
				((JTextField) table.getEditorComponent()).setText("Miles Davis");
				table.getCellEditor().stopCellEditing();
				assertEquals("Miles Davis", table.getValueAt(1, 1));
				assertEquals(1, panel.findRow("Artist"));
				assertEquals("5 KB", panel.formatSize(5 * 1024));
				panel.close();
				assertFalse(panel.isDisplayable());
			}
		});
	}
}
