/*
 * Drag and drop handler for the category tree. A drag collects the duid of each selected node into
 * a DuidTransferable and passes the selected paths to the tree's drop handler. A drop of songs or
 * duids acts on the tree's current selection. The root creates a new playlist, the queue appends,
 * and the playlists folder creates a playlist. A playlist or shared playlist receives the items.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.tree.CategoryNode;
import qnext.external.services.jukebox.client.gui.tree.CategoryTree;
import qnext.external.services.jukebox.core.category.CategoryType;

public class TreeTransferHandler extends TransferHandler
{
	private KJBClientGui gui;

	public TreeTransferHandler (KJBClientGui gui)
	{
		this.gui = gui;
	}

	@Override
	protected Transferable createTransferable (JComponent comp)
	{
		List duids;

		if (comp instanceof JTree)
		{
			CategoryTree ctt = gui.getTreeController();

			TreePath [] paths = ctt.getTree().getSelectionPaths();
			// Gives the dragged paths to the tree's drop handler, and then reads each path's last
			// component as a CategoryNode to collect its duid.
			ctt.getDropHandler().setSelectedPaths(paths);

			duids = new ArrayList();
			for (TreePath path: paths)
			{
				CategoryNode node = (CategoryNode) path.getLastPathComponent();
				duids.add(node.getItem().getDuid());
			}

			return new DuidTransferable(duids);
		}

		return null;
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

		// If dropping on a tree
		if (comp instanceof JTree)
		{
			JTree tree = (JTree) comp;
			CategoryTree ctt = gui.getTreeController();

			// The target is read from the tree's current selection, not from the drop point.
			Duid destDuid = ctt.getSelectedDuid();
			CategoryType destType = ctt.getSelectedType();

			// If dropping on the root, create a new playlist
			if (null == destDuid)
			{
				// The two checks are independent, so a transferable that carries both lists
				// creates two playlists.
				if (songs != null)
					navigator.createPlaylistFromSongs(songs);

				if (duids != null)
					navigator.createPlaylistFromDuids(duids);
			}

			// If dropping on the queue,
			// append songs to the end
			else if (CategoryType.QUEUE == destType)
			{
				// Duids take precedence here and in the next two branches; songs are used only
				// when no duid list was found.
				if (duids != null)
				{
					navigator.queueDuids(duids);
					return true;
				}

				navigator.queueSongs(songs);
			}

			// If dropping on the user playlists 'folder',
			// add as new playlist
			else if (CategoryType.PLAYLISTS == destType)
			{
				if (duids != null)
				{
					navigator.createPlaylistFromDuids(duids);
					return true;
				}

				navigator.createPlaylistFromSongs(songs);
			}

			// If dropping on a playlist,
			// add to that playlist
			else if ((CategoryType.PLAYLIST == destType)
					|| (CategoryType.SHARED_PLAYLIST == destType))
			{
				if (duids != null)
				{
					navigator.addDuidsToPlaylist(duids, ctt.getSelectedDuid());
					return true;
				}

				navigator.addSongsToPlaylist(songs, destDuid);
			}
		}

		// Returns true for any drop that carries songs or duids, including drops on other category
		// types or on non-tree components, where nothing is changed.
		return true;
	}

	@Override
	public boolean canImport (JComponent comp, DataFlavor[] flavors)
	{
		int i;

		// Accepts either custom flavor on any component, with no check of the target or the drag
		// source.
		for (i = 0; i < flavors.length; i++)
		{
			if (SongTransferable.SONG_FLAVOR.equals(flavors[i]))
			{
				return true;
			}

			if (DuidTransferable.DUID_FLAVOR.equals(flavors[i]))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public int getSourceActions (JComponent comp)
	{
		return COPY_OR_MOVE;
	}
}
