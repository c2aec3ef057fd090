// Stand-in for the host skin's description of a table header column: its name, whether the name is
// underlined under the mouse, its icon and tool tip, and its left and right text insets.
package com.qnext.skin;

import javax.swing.Icon;

public class SkinTableColumnDescription {
	final String name;
	final boolean enabled;
	final boolean underline;
	final Icon icon;
	final String toolTip;
	final int leftInset;
	final int rightInset;

	public SkinTableColumnDescription(String name, boolean enabled, boolean underline, Icon icon, String toolTip,
			int leftInset, int rightInset) {
		this.name = name;
		this.enabled = enabled;
		this.underline = underline;
		this.icon = icon;
		this.toolTip = toolTip;
		this.leftInset = leftInset;
		this.rightInset = rightInset;
	}
}
