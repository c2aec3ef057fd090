// Stand-in for the host's file drop handler: the files a drop carries.
package com.qnext.common.dialog.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

public class FileTransferHandler {
	/** The dropped files; none when the drop carries no file list. */
	public static File[] getFiles(Transferable transfer) {
		try {
			List<?> files = (List<?>) transfer.getTransferData(DataFlavor.javaFileListFlavor);
			return files.toArray(new File[files.size()]);
		} catch (Exception ex) {
			return new File[0];
		}
	}
}
