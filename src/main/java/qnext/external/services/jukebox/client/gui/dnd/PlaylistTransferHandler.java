/*
 * Acts only as a drag source: it exports the category view's selected songs as a SongTransferable.
 * canImport and importData both refuse, so no drop onto a component using this handler is
 * accepted.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.jukebox.client.gui.KJBClientGui;

public class PlaylistTransferHandler extends TransferHandler
{
	private KJBClientGui gui;

	public PlaylistTransferHandler (KJBClientGui gui)
	{
		this.gui = gui;
	}

	@Override
	protected Transferable createTransferable (JComponent comp)
	{
		List songs = gui.getCategoryView().getSelectedSongs();

		// Package list in a transferable
		return new SongTransferable(songs);
	}

	@Override
	public boolean importData (JComponent comp, Transferable t)
	{
		return false;
	}

	/**
	 * Returning false here tells Swing to reject the drop before importData is reached.
	 */
	@Override
	public boolean canImport (JComponent comp, DataFlavor[] flavors)
	{
		return false;
	}

	@Override
	public int getSourceActions (JComponent comp)
	{
		return COPY_OR_MOVE;
	}
}
