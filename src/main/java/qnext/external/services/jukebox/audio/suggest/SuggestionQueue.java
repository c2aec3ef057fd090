package qnext.external.services.jukebox.audio.suggest;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;

/**
 * The play queue of suggested tracks: loading it makes it active from its first track, next steps
 * through it; it stops being active when it is reset or has run out.
 */
public class SuggestionQueue
{
	private final List tracks = new ArrayList();
	private int position;
	private boolean active;

	/** Starts playing the suggestions from the first. */
	public synchronized void load()
	{
		position = 0;
		active = true;
	}

	/** The suggestions not played yet. */
	public synchronized int getCount()
	{
		return tracks.size() - position;
	}

	/**
	 * @param clear forget the suggestions
	 * @param stop stop playing them
	 */
	public synchronized void reset(boolean clear, boolean stop)
	{
		if (clear)
		{
			tracks.clear();
		}
		if (stop)
		{
			active = false;
		}
		position = 0;
	}

	public synchronized boolean isActive()
	{
		return active && 0 < getCount();
	}

	/** The next suggested track, null when there is none left (the queue then stops). */
	public synchronized Duid next()
	{
		if (0 >= getCount())
		{
			active = false;
			return null;
		}
		return (Duid) tracks.get(position++);
	}
}
