// Stand-in for the host's icon API: the system's icon of a file or folder.
package qnext.services.api;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class IconAPI {
	public Icon getFileIcon(File file) {
		return FileSystemView.getFileSystemView().getSystemIcon(file);
	}
}
