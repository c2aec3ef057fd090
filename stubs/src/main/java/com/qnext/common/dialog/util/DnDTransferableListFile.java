// Stand-in for the host's file-list transferable helper: whether a drop carries files.
package com.qnext.common.dialog.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class DnDTransferableListFile {
	public static boolean isFileFlavorSupported(Transferable transfer) {
		return null != transfer && transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}
}
