package qnext.external.services.jukebox.setup.gui.skin;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.FrameComponent;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Skin;

import javax.swing.JCheckBox;

/**
 * The widgets the Jukebox adds to the skin for its own frames: <code>&lt;check&gt;</code>, a check box.
 */
public final class JukeboxSkinExtensions
{
	/**
	 * A check box of a skin frame: its text is the element's text.
	 */
	public static class SkinCheckBox extends JCheckBox implements InstanceQuery
	{
		private final FrameComponent frameComponent = new FrameComponent();
		private final ComponentBounds bounds = new ComponentBounds();

		public FrameComponent getFrameComponent() { return frameComponent; }

		public ComponentBounds getComponentBounds() { return bounds; }
	}

	private JukeboxSkinExtensions() { }

	/**
	 * Makes the Jukebox's widgets known to the skin; done before its frames are loaded.
	 */
	public static void registerSkinExtensions()
	{
		Skin.getShared().registry.registerComponent("check", SkinCheckBox::new);
	}
}
