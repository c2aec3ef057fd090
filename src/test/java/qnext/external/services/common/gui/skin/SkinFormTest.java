/*
 * Builds a skin form into a panel of a host skin dialog and checks that the form finds its skinned
 * components, places them in the host's content pane and lets go of them on dispose. The attached
 * form is also the starting point of the other GUI tests, so all of its setup runs inside one
 * invokeAndWait on the event thread.
 */
package qnext.external.services.common.gui.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JPanel;

import org.junit.Test;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;

import qnext.services.api.SkinAPI;

public class SkinFormTest {

	/** A form of the test skin: its frame is built into a panel of a host window. */
	public static class TestForm extends SkinForm {
		/**
		 * Filled by buildUi from the loaded skin; package-private so the test below can read the
		 * label and button texts.
		 */
		InstanceLabel title;
		InstanceButton play;
		/**
		 * Public so that table tests in other packages can build a cell selection table on it.
		 */
		public InstanceTable tracks;

		public String getFrameName() {
			return "TEST_FORM";
		}

		public String getSkinFolder() {
			return "qnext/external/services/common/gui/skin";
		}

		public String getSkinFileName() {
			return "testform.xml";
		}

		public SkinKeys getResourceKeys() {
			return null;
		}

		protected void buildUi() {
			// Names are the frame name, a dot and the element name from the skin file; each cast
			// throws if the skin declares that element with another component type.
			title = (InstanceLabel) findComponent2("TEST_FORM.Title");
			play = (InstanceButton) findComponent2("TEST_FORM.Play");
			tracks = (InstanceTable) findComponent2("TEST_FORM.Tracks");
		}
	}

	/** A form attached as a child of a host skin dialog made from the test skin. */
	public static TestForm attachedForm() throws Exception {
		// A one-element array lets the runnable hand the form back out of the event thread.
		final TestForm[] form = { new TestForm() };
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				SkinAPI api = new SkinAPI();
				// The skin API is put into the form's context before ensureSkinLoaded runs.
				form[0].getContext().setSkinApi(api);
				form[0].ensureSkinLoaded();
				SkinDialog host = api.getUtility().createSkinDialog(null, null, "TEST_HOST", true, null);
				// The host's area panel becomes the form's content pane, so attachToFrame builds
				// the form inside the host dialog rather than in a window of its own.
				JPanel area = (JPanel) host.getSkinContentPane().findComponent("TEST_HOST.Area");
				form[0].getContext().setContentPane(area);
				form[0].setMode(2);
				form[0].attachToFrame();
				host.setVisible(true);
			}
		});
		return form[0];
	}

	@Test
	public void attachedFormFindsItsComponentsLaidOutByTheSkin() throws Exception {
		final TestForm form = attachedForm();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				assertEquals("Now playing", form.title.getText());
				assertEquals("Play", form.play.getText());
				assertNotNull(form.tracks);
				assertTrue(form.isInitialized());
				assertSame(form.getContentPane(), ((Component) form.play).getParent());
				// The title is expected to span the content pane less 16 pixels, so a 400-pixel
				// pane gives a 384-pixel title.
				assertEquals(form.getContentPane().getWidth() - 16, form.title.getWidth());
				// The skin window holds no component under the bare element name; the check after
				// dispose uses the name suffixed with the form's id, which dispose is expected to
				// remove.
				assertNull(form.getSkinWindow().findComponent("TEST_FORM.Play"));
				form.dispose();
				assertNull(form.getSkinWindow().findComponent("TEST_FORM.Play." + form.getId()));
				((SkinDialog) form.getSkinFrame()).dispose();
			}
		});
	}
}
