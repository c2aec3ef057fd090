/*
 * Drag and drop handler for the main track table. A drag exports the selected items of the
 * resolved TrackListPanel as songs. A drop ignores the component it lands on and targets the
 * active playlist instead. When the active playlist is the queue, the dropped songs or duids are
 * queued; otherwise they are added to the active playlist. canImport bases its decision on the
 * content view's session.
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
import qnext.external.services.jukebox.client.gui.ContentView;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;

public class TableTransferHandler extends TransferHandler
{
	private KJBClientGui gui;

	public TableTransferHandler (KJBClientGui gui)
	{
		this.gui = gui;
	}

	@Override
	protected Transferable createTransferable (JComponent comp)
	{
		TrackListPanel tlp = getSourceTable(comp);
		if (null == tlp)
			return null;

		List songs = tlp.getSelectedItems();

		return new SongTransferable(songs);
	}

	@Override
	public boolean importData (JComponent comp, Transferable t)
	{
		List songs;
		List duids;

		songs = SongTransferable.extractSongs(t);
		duids = DuidTransferable.extractDuids(t);

		if ((null == songs) && (null == duids))
		{
			return false;
		}

		CategoryNavigator navigator =
			gui.getNavigator();

		Duid destination;

		// The target comes from the playlist manager's active playlist, not from the component
		// under the drop.
		destination = gui.getPlaylistManager().getActivePlaylist().getPlaylistDuid();
		Duid playingDuid = gui.getPlaylistManager().getQueue().getDuid();

		if (playingDuid.equals(destination) == false)
		{
			if (duids != null)
			{
				// A duid list that is empty, or whose first entry is the queue's own duid, is
				// skipped, so the queue is not added into a playlist.
				if ((0 < duids.size()) && (false == duids.get(0).equals(playingDuid)))
				{
					navigator.addDuidsToPlaylist(duids, destination);
				}
			}
			else
			{
				navigator.addSongsToPlaylist(songs, destination);
			}
		}
		else
		{
			if (duids != null)
			{
				// The same first-entry check keeps the queue from being queued into itself.
				if ((0 < duids.size()) && (false == duids.get(0).equals(playingDuid)))
				{
					navigator.queueDuids(duids);
				}
			}
			else
			{
				navigator.queueSongs(songs);
			}
		}

		// Reports success even when a duid list was skipped above.
		return true;
	}

	@Override
	public boolean canImport (JComponent comp, DataFlavor[] flavors)
	{
		if (comp != gui.getView().getQuery())
		{
		}

		ContentView cv = gui.getContentView();

		Duid queue = gui.getPlaylistManager().getActivePlaylist().getPlaylistDuid();
		// When the content view has no session, session stays null, queue.equals(null) is false,
		// and a song drop is allowed.
		Duid session = null == cv.getSession() ? null : cv.getSession().getKey();

		int i;

		for (i = 0; i < flavors.length; i++)
		{
			if (SongTransferable.SONG_FLAVOR.equals(flavors[i]))
			{
				// Songs are refused when the content view already shows the active playlist, since
				// they would be dropped back where they came from.
				return queue.equals(session) ? false : true;
			}

			if (DuidTransferable.DUID_FLAVOR.equals(flavors[i]))
			{
				// Duid drops are accepted whatever the content view shows.
				return true;
			}
		}

		return false;
	}

	/**
	 * Unwraps an InstanceScrollPane to its SortableTable view and casts the table's owner to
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
			return (TrackListPanel) ((SortableTable) comp).getOwner();

		return null;
	}

	@Override
	public int getSourceActions (JComponent comp)
	{
		return COPY_OR_MOVE;
	}
}
