// Stand-in for the host's base service API: the skin of the host window the service is shown in,
// the host's installation folder, and pictures of peers (a blank picture: the stand-in has no peers).
package qnext.services.api;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BaseAPI {
	public SkinAPI skin = new SkinAPI();

	/** The host's installation folder, with a trailing separator: system property qnext.base, else the working folder. */
	public String getBasePath() {
		return System.getProperty("qnext.base", System.getProperty("user.dir")) + File.separator;
	}

	public Icon getPeerAvatar(int userId, int userKind, boolean online) {
		return getDefaultAvatar(userKind);
	}

	public Icon getPeerAvatar(int userId, int userKind) {
		return getDefaultAvatar(userKind);
	}

	public Icon getDefaultAvatar(int userKind) {
		return new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
	}
}
