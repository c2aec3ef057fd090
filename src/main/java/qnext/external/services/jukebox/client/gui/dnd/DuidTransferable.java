/*
 * Wraps a list of duids in one custom data flavor for Swing drag and drop. A static helper pulls
 * such a list back out of any Transferable. The tree handler builds one when a drag starts, and
 * each drop handler calls extractDuids. The list is held as given, and getTransferData returns
 * that same list.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Transferable that supports duid transfers
 */
public class DuidTransferable implements Transferable
{
	public static final DataFlavor DUID_FLAVOR =
		new DataFlavor("application/x-java-list-duid;class=java.util.List", null);

	private final DataFlavor[] FLAVORS = {DUID_FLAVOR};

	private List duids = null;

	public DuidTransferable (List duids)
	{
		// Transfer a set of duids
		this.duids = duids;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// Returns a copy so that callers cannot change the flavor array this instance checks
		// against.
		return FLAVORS.clone();
	}

	public boolean isDataFlavorSupported (DataFlavor flavor)
	{
		for (int i = 0; i < FLAVORS.length; i++)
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
		if (flavor.equals(DUID_FLAVOR))
		{
			return duids;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Returns null when the transferable does not advertise DUID_FLAVOR, and also null when
	 * fetching the data throws, after the exception is logged; the drop handlers treat null as
	 * carrying no duids.
	 */
	public static List extractDuids (Transferable transferable)
	{
		List duids = null;

		// Check if data contains duid data
		boolean containsDuids = false;

		for (DataFlavor flavor: transferable.getTransferDataFlavors())
		{
			if (DUID_FLAVOR.equals(flavor))
			{
				containsDuids = true;
			}
		}

		if (containsDuids == false)
		{
			return null;
		}

		try
		{
			duids = (List) transferable.getTransferData(DUID_FLAVOR);
		}
		catch (UnsupportedFlavorException ufe)
		{
			DebugLog.logException(ufe);
		}
		catch (IOException ioe)
		{
			DebugLog.logException(ioe);
		}

		return duids;
	}
}
