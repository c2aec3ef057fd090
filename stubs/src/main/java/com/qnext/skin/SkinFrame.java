// Stand-in for the host skin's frame: a window whose content is a skin window.
package com.qnext.skin;

import javax.swing.JFrame;

public interface SkinFrame {
	JFrame getFrame();

	SkinWindow getSkinContentPane();
}
