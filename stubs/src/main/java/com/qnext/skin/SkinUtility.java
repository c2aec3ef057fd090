// Stand-in for the host skin's utility: template widgets, frames built into panels and dialogs.
package com.qnext.skin;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class SkinUtility {
	private final Skin skin;

	public SkinUtility(Skin skin) {
		this.skin = skin;
	}

	public Skin getSkin() {
		return skin;
	}

	public InstanceLabel createTemplateLabel() {
		return new InstanceLabel();
	}

	public InstanceTextField createTemplateTextField() {
		return new InstanceTextField();
	}

	public InstanceImage createTemplateImage() {
		return new InstanceImage();
	}

	/**
	 * A menu item for an action key; without a text, the text is the skin's string of the key.
	 * @param kind 0 for a plain item
	 */
	public AbstractButton constructMenuItem(String action, String text, Icon icon, String toolTip, int kind) {
		InstanceMenuItem item = new InstanceMenuItem(null == text ? skin.findStringTableEntry(action, false) : text);
		item.setActionCommand(action);
		item.setIcon(icon);
		item.setToolTipText(toolTip);
		return item;
	}

	/** A submenu for an action key; without a text, the text is the skin's string of the key. */
	public JMenuItem constructMenu(String text, String action) {
		InstanceMenu menu = new InstanceMenu(null == text ? skin.findStringTableEntry(action, false) : text);
		menu.setActionCommand(action);
		return menu;
	}

	/** A text pane in a scroll pane (the view of the scroll pane's viewport). */
	public InstanceScrollPane createTemplateTextEdit(boolean scrollable, boolean multiLine) {
		return new InstanceScrollPane(new InstanceTextPane());
	}

	public InstanceComboBox createTemplateComboBox() {
		return new InstanceComboBox();
	}

	/** A panel of a template of the skin. */
	public InstancePanel createTemplatePanel(String template) {
		InstancePanel panel = new InstancePanel();
		panel.setLayout(null);
		return panel;
	}

	public boolean frameExists(String frameName) {
		return skin.hasFrame(frameName);
	}

	/** Builds a frame into a panel of a skin frame; its components are found by id + "." + childId. */
	public void addChildTemplate(SkinFrame frame, ApplicationCallback callback, String frameName, JPanel panel, int childId) {
		panel.setLayout(null);
		skin.build(frameName, frame, panel, frame.getSkinContentPane(), String.valueOf(childId), callback);
	}

	public void removeChildTemplate(SkinFrame frame, JPanel panel) {
		frame.getSkinContentPane().unregister(panel);
		panel.removeAll();
	}

	public SkinDialog createSkinDialog(ApplicationCallback callback, Window owner, String frameName, boolean resizable,
			Object options) {
		return new SkinDialog(skin, owner, frameName, resizable);
	}
}
