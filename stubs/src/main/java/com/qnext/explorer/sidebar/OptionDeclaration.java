// Stand-in for the host's declaration of a content-share option: one thing a service's sharing page
// lets the user choose, as the host's wizard lists it (an id, a text and an icon).
package com.qnext.explorer.sidebar;

import javax.swing.Icon;

public class OptionDeclaration {
	private final String id;
	private final String text;
	private final Icon icon;

	public OptionDeclaration(String id, String text, Icon icon) {
		this.id = id;
		this.text = text;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Icon getIcon() {
		return icon;
	}
}
