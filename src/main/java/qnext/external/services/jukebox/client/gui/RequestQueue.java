package qnext.external.services.jukebox.client.gui;

import qnext.external.services.jukebox.client.session.CategoryView;

/**
 * Runs the list requests of the window.
 */
public interface RequestQueue
{
	/** Starts reading the view's list. */
	void enqueue(CategoryView view);
}
