/*
 * Drag and drop handler for track list panels shown in a scroll pane. A drag exports the panel's
 * selected items as songs. A drop of songs or duids goes to the queue when the panel's session key
 * is the queue, and otherwise to the playlist that key names. getSourceTable resolves the
 * component for every operation, and canImport gates drops by flavor, drag source and panel mode.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import com.qnext.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.table.sortable.SortableTable;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;

public class PanelTransferHandler extends TransferHandler
{
	private KJBClientGui gui;

	public PanelTransferHandler(KJBClientGui gui)
	{
		this.gui = gui;
	}

	@Override
	protected Transferable createTransferable(JComponent comp)
	{
		TrackListPanel tlp = getSourceTable(comp);
		// A component that does not resolve to a track list panel produces no transferable, so no
		// drag starts from it.
		if (null == tlp)
			return null;

		List songs = tlp.getSelectedItems();

		// Package list in a transferable
		return new SongTransferable(songs);
	}

	@Override
	public boolean importData(JComponent comp, Transferable t)
	{
		List songs;
		List duids;

		songs = SongTransferable.extractSongs(t);
		duids = DuidTransferable.extractDuids(t);

		// When a transferable carries both lists, the duid branches below win and the songs are
		// ignored.
		if ((null == songs) && (null == duids))
			return false;

		CategoryNavigator navigator =
			gui.getNavigator();

		// The panel's session key names the target, and it is compared with the queue's duid to
		// choose between queueing and adding.
		Duid destination = getSourceTable(comp).getSession().getKey();

		// If the destination is the queue, append
		Duid queue = gui.getPlaylistManager().getQueue().getDuid();
		if (queue.equals(destination))
		{
			if (duids != null)
			{
				navigator.queueDuids(duids);
				return true;
			}

			navigator.queueSongs(songs);
			return false;
		}

		// Add to the specified destination
		if (duids != null)
		{
			navigator.addDuidsToPlaylist(duids, destination);
			return true;
		}

		navigator.addSongsToPlaylist(songs, destination);

		return false;
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] flavors)
	{
		// Get the duid of the panel that will be dropped onto
		TrackListPanel tlp = getSourceTable(comp);
		if (null == tlp)
		{
			return false;
		}

		Duid destination = tlp.getSession().getKey();

		int i;

		// The first flavor that decides ends the loop; a duid flavor on a panel outside play-now
		// mode does not end it, so a later song flavor can still allow the drop.
		for (i = 0; i < flavors.length; i++)
		{
			if (SongTransferable.SONG_FLAVOR.equals(flavors[i]))
			{
				// Allow only if this category is not the source category
				// of the drop
				Duid source = gui.getTreeController().getDropHandler().getDropUser();
				// Refuses a song drop onto the same category that the tree's drop handler reports
				// as the drop user.
				return destination.equals(source) ? false : true;
			}

			if (DuidTransferable.DUID_FLAVOR.equals(flavors[i]))
			{
				if (tlp.isPlayNowMode())
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unwraps an InstanceScrollPane to its SortableTable view, then casts the table's owner to
	 * TrackListPanel; any other component yields null.
	 */
	private TrackListPanel getSourceTable (JComponent comp)
	{
		if (comp instanceof InstanceScrollPane)
		{
			InstanceScrollPane sp = (InstanceScrollPane) comp;
			Component view = sp.getViewport().getView();
			if (view instanceof SortableTable)
			{
				comp = (JComponent) view;
			}
		}

		if (comp instanceof SortableTable)
		{
			return (TrackListPanel) ((SortableTable) comp).getOwner();
		}

		return null;
	}

	@Override
	public int getSourceActions(JComponent comp)
	{
		return COPY_OR_MOVE;
	}
}
