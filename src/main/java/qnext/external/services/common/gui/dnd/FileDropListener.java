package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * Takes the files dropped on a component.
 */
public interface FileDropListener {
	/**
	 * @return false when the file is refused
	 */
	boolean onFileDrop(File file);

	boolean canDrop();
}
