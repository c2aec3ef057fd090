package qnext.external.services.jukebox.client.gui;

import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.session.CategoryView;

/**
 * A view of the tracks of a list: the details table or the album view. Rows are given as their
 * entries; "checked" rows are queued, "unchecked" ones not.
 */
public interface ContentView
{
	/** The list shown; null when none. */
	CategoryView getSession();

	/** Shows the list of the id. */
	void startSession(Duid duid);

	/** Stops showing the list. */
	void clearSession();

	/** Stops showing the list and empties the view. */
	void clear();

	List getSelectedRows();

	List getCheckedRows();

	List getUncheckedRows();

	void selectRows(List rows);

	void queueRows(List rows);

	void dequeueRows(List rows);

	/** Brings the playing or selected row into sight. */
	void scrollToSelection();

	int getTrackCount();

	int getSelectionCount();
}
