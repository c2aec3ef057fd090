// Stand-in for the host skin's wizard: a skin dialog that shows one pane (a skin frame) at a time.
package com.qnext.skin;

public class Wizard {
	private static final String CHILD_SUFFIX = "wizard";

	private final SkinDialog dialog;

	public Wizard(SkinDialog dialog) {
		this.dialog = dialog;
	}

	/** The id under which a component of the shown pane is found. */
	public static String convertComponentForChild(String id) {
		return id + "." + CHILD_SUFFIX;
	}

	public void setWizardPane(String frameName, WizardPane pane) {
		SkinWindow window = dialog.getSkinContentPane();
		window.unregister(window);
		window.removeAll();
		Skin.getShared().build(frameName, dialog, window, window, CHILD_SUFFIX, null);
	}

	public SkinFrame getSkinFrame() {
		return dialog;
	}
}
