// Stand-in for the host's skin API: the shared skin, its utility, skin extensions read from the
// class path, and the host's windows.
package qnext.services.api;

import java.awt.Frame;

import javax.swing.JFrame;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinParser;
import com.qnext.skin.SkinUtility;
import com.qnext.skin.SkinWindow;

public class SkinAPI {
	private final SkinUtility utility = new SkinUtility(Skin.getShared());

	public Skin getSkin() {
		return utility.getSkin();
	}

	public SkinUtility getUtility() {
		return utility;
	}

	/** Reads the skin XML at the path from the loader's class path; null when it cannot. */
	public SkinParser loadSkinExtension(Object loader, String xmlPath, String folder) {
		return getSkin().load(loader.getClass().getClassLoader(), xmlPath, folder);
	}

	/** The host's window of an index, or null. */
	public Frame getFrame(int index) {
		Frame[] frames = Frame.getFrames();
		return index < frames.length ? frames[index] : null;
	}

	/** The host's skin window of an index; a plain window shows no skin content. */
	public SkinFrame getSkinFrame(int index) {
		final Frame frame = getFrame(index);
		if (frame instanceof SkinFrame) {
			return (SkinFrame) frame;
		}
		return new SkinFrame() {
			public JFrame getFrame() {
				return frame instanceof JFrame ? (JFrame) frame : null;
			}

			public SkinWindow getSkinContentPane() {
				return null;
			}
		};
	}
}
