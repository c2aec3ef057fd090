/*
 * Carries a list of songs under one custom data flavor for Swing drag and drop, in the same shape
 * as the duid transferable. The drop handlers call the static extractSongs helper to recover the
 * list. The class also registers as a clipboard owner, but it does nothing when ownership is lost.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Transferable that supports song transfers
 */
public class SongTransferable implements Transferable, ClipboardOwner
{
	public static final DataFlavor SONG_FLAVOR =
		new DataFlavor("application/x-java-list-song;class=java.util.List", null);

	/**
	 * Shared by all instances; getTransferDataFlavors hands out clones so that this array keeps
	 * its single entry.
	 */
	private static final DataFlavor[] FLAVORS = {SONG_FLAVOR};

	private List songs = null;

	public SongTransferable (List songs)
	{
		this.songs = songs;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return FLAVORS.clone();
	}

	public boolean isDataFlavorSupported (DataFlavor flavor)
	{
		int i;

		for (i = 0; i < FLAVORS.length; i++)
		{
			if (flavor.equals(FLAVORS[i]))
			{
				return true;
			}
		}

		return false;
	}

	public Object getTransferData (DataFlavor flavor)
	throws UnsupportedFlavorException, IOException
	{
		if (flavor.equals(SONG_FLAVOR))
		{
			return songs;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	public void lostOwnership (Clipboard clipboard, Transferable transferable)
	{
	}

	/**
	 * Returns the same list that was given to the constructor.
	 */
	public List getSongs()
	{
		return songs;
	}

	/**
	 * Returns null when SONG_FLAVOR is not advertised, or when retrieval throws; the exceptions
	 * are logged, not rethrown.
	 */
	public static List extractSongs (Transferable transferable)
	{
		List songs = null;

		// Check if data contains song data
		boolean containsSongs = false;

		for (DataFlavor flavor: transferable.getTransferDataFlavors())
		{
			if (SONG_FLAVOR.equals(flavor))
			{
				containsSongs = true;
			}
		}

		if (containsSongs == false)
		{
			return null;
		}

		try
		{
			songs = (List) transferable.getTransferData(SONG_FLAVOR);
		}
		catch (UnsupportedFlavorException ufe)
		{
			DebugLog.logException(ufe);
		}
		catch (IOException ioe)
		{
			DebugLog.logException(ioe);
		}

		return songs;
	}
}
