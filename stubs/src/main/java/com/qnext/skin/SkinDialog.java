// Stand-in for the host skin's dialog: a JDialog whose content is a skin frame built from the skin XML.
package com.qnext.skin;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SkinDialog extends JDialog implements SkinFrame {
	private final SkinWindow content = new SkinWindow();

	public SkinDialog(Skin skin, Window owner, String frameName, boolean resizable) {
		super(owner);
		setContentPane(content);
		setResizable(resizable);
		skin.build(frameName, this, content, content, null, null);
	}

	/** A dialog of a skin frame of the given size. */
	public SkinDialog(Skin skin, ApplicationCallback callback, JFrame owner, String frameName, boolean resizable,
			java.awt.Dimension size) throws SkinException {
		this(skin, owner, checked(skin, frameName), resizable);
		content.setPreferredSize(size);
		pack();
	}

	private static String checked(Skin skin, String frameName) throws SkinException {
		if (!skin.hasFrame(frameName)) {
			throw new SkinException("No skin frame " + frameName);
		}
		return frameName;
	}

	public JFrame getFrame() {
		Window owner = getOwner();
		return owner instanceof JFrame ? (JFrame) owner : owner instanceof SkinFrame ? ((SkinFrame) owner).getFrame() : null;
	}

	public SkinWindow getSkinContentPane() {
		return content;
	}
}
