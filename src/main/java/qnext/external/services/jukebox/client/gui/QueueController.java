package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceLabel;

import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;

/**
 * Keeps the Now Playing list of the window in step with the player: the playing row in sight and the
 * track count on the list's prompt.
 */
public class QueueController
{
	private final KJBClientGui gui;

	public QueueController(KJBClientGui gui)
	{
		this.gui = gui;
	}

	/** The playing track changed: its row is brought into sight. */
	public void updateCurrentItem()
	{
		gui.getNowPlayingView().scrollToSelection();
		update();
	}

	/** Now Playing changed. */
	public void refresh()
	{
		update();
	}

	/** Shows the number of tracks of Now Playing on the prompt. */
	public void update()
	{
		ItemFilter lists = gui.getPlaylist();
		InstanceLabel label = gui.getView().getCountLabel();
		// Nothing is shown until both the playlist and the label exist.
		if (null == lists || null == label)
		{
			return;
		}
		int count = lists.getItems().size();
		String text = LocaleStrings.getString(gui.getSkinApi(),
				1 == count ? LocaleStrings.TRACK_COUNT_ONE : LocaleStrings.TRACK_COUNT_MANY);
		// "%0%" becomes the count; without a string, the bare count is shown.
		label.setText(null == text ? String.valueOf(count) : text.replace("%0%", String.valueOf(count)));
	}
}
