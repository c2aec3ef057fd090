package qnext.external.services.jukebox.client.gui.properties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.albums.AlbumDataModel;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.media.data.result.IdChangeResult;
import qnext.external.services.jukebox.media.data.result.TagEditResult;

/**
 * Takes the server's answers to a tag edit on the window's event thread: a track re-read under a new id
 * goes to KJBClientGui.onPropertiesChanged; once the edit is done the dialog is no longer busy, the list
 * shown and the tree are read again and the edited tracks are selected when the table or the album view
 * shows them.
 */
public class TagEditListener implements DataResult.Listener
{
	private final KJBClientGui gui;
	/**
	 * Never cleared, so it holds the new id of every IdChangeResult this listener received. A wait
	 * ends once that many rows are found.
	 */
	private final Set newIds = new HashSet();

	public TagEditListener(KJBClientGui gui)
	{
		this.gui = gui;
	}

	public void applyUpdate(VersionedItem item, final DataResult value)
	{
		// Everything runs on the event thread in arrival order, so ids added by earlier
		// IdChangeResults are in newIds before a TagEditResult starts the selection.
		SwingUtilities.invokeLater(() -> {
			if (value instanceof IdChangeResult)
			{
				IdChangeResult change = (IdChangeResult) value;
				newIds.add(change.getNewId());
				gui.onPropertiesChanged(change.getOldId(), change.getNewId());
			}
			else if (value instanceof TagEditResult)
			{
				gui.setPropertiesVisible(false);
				// The listener goes on before load() below, so the change the reload brings is not
				// missed.
				if (gui.getCategoryView().isAlbumsMode())
				{
					selectWhenShown(gui.getCategoryView());
				}
				else
				{
					selectWhenShown(gui.getDetailsView());
				}
				gui.getContentView().getSession().load();
				gui.getTreeController().selectCategoryLater(gui.getTreeController().getCategoryType(), true);
			}
		});
	}

	/** Selects the rows of the edited tracks once the table lists them; waits no longer than the list shown after the edit's own. */
	private void selectWhenShown(final TrackListPanel view)
	{
		view.getModel().addTableModelListener(new TableModelListener()
		{
			private final Wait pending = new Wait(view.getSession());

			public void tableChanged(TableModelEvent event)
			{
				// Deferred so the rows are scanned after the table itself has handled this change.
				// A table model calls the listeners added later first, which is before the table's
				// own.
				SwingUtilities.invokeLater(() -> {
					int found = 0;
					for (int row = 0; row < view.getRowCount(); row++)
					{
						if (newIds.contains(view.getItemKeyAt(row)))
						{
							found++;
							// Adds to the selection, so rows found by earlier changes stay
							// selected.
							view.getTable().addRowSelectionInterval(row, row);
						}
					}
					if (pending.isOver(found, view.getSession()))
					{
						view.getModel().removeTableModelListener(this);
					}
				});
			}
		});
	}

	/** Selects the edited tracks once the album view lists them; waits no longer than the list shown after the edit's own. */
	private void selectWhenShown(final AlbumDataModel view)
	{
		view.getTable().addPropertyChangeListener("content", new PropertyChangeListener()
		{
			private final Wait pending = new Wait(view.getSession());

			public void propertyChange(PropertyChangeEvent event)
			{
				int found = 0;
				for (int row = 0; row < view.getRowCount(); row++)
				{
					if (newIds.contains(view.getEntry(row).getDuid2()))
					{
						found++;
						view.setSelected(view.getEntry(row), true);
					}
				}
				if (pending.isOver(found, view.getSession()))
				{
					view.getTable().removePropertyChangeListener("content", this);
				}
			}
		});
	}

	/** A wait for the edited tracks in a view: over once all are found, or once the view leaves the list shown after the edit's own. */
	private class Wait
	{
		private final CategoryView edited;
		private CategoryView reselected;

		Wait(CategoryView edited)
		{
			this.edited = edited;
		}

		boolean isOver(int found, CategoryView shown)
		{
			// The first session seen other than the edited one is kept as reselected. The wait
			// ends when a session unlike both shows, or when every new id is found. With no new
			// ids, found 0 equals size 0 and the first event ends it.
			if (edited != shown && null == reselected)
			{
				reselected = shown;
			}
			return found == newIds.size() || (edited != shown && reselected != shown);
		}
	}
}
