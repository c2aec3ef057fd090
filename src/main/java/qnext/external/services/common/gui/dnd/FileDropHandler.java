/*
 * Accepts a drop only when it carries a Java file list and the listener can take drops now, then
 * offers each file in the list to the listener.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Hands the files of a file-list drop, one by one, to a listener that can take drops.
 */
public class FileDropHandler extends TransferHandler {
	private final FileDropListener listener;

	public FileDropHandler(FileDropListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && listener.canDrop();
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (false == canImport(support)) {
			return false;
		}
		boolean accepted = false;
		try {
			List files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (Iterator it = files.iterator(); it.hasNext();) {
				// The result is true when at least one file was accepted, and each file is still
				// offered after one is refused.
				accepted |= listener.onFileDrop((File) it.next());
			}
		}
		catch (Exception ex) {
			// A failure while reading the transfer data or while handling a file is logged as a
			// warning, and the result keeps whatever was accepted before it.
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		return accepted;
	}
}
