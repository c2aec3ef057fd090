package qnext.external.services.common.gui.skin;

import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Base of a configuration bean that a setup user interface edits.
 */
public class GuiConfiguration implements Cloneable, Disposable {

	/**
	 * A shallow copy of the configuration.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Brings the configuration and the user interface that edits it in step.
	 * Nothing to do for a configuration no user interface edits.
	 *
	 * @param store true: take the values of the user interface into the configuration;
	 *              false: show the values of the configuration in the user interface
	 */
	public void update(boolean store) {
	}

	/**
	 * Releases what the configuration holds of its user interface; nothing by default.
	 */
	public void dispose() {
	}
}
