package qnext.external.services.jukebox.client.session;

import javax.swing.JTable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.gui.queue.model.QueueTableModel;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.client.network.TimeValue;
import qnext.external.services.jukebox.shared.types.PlayMode;

/**
 * The track being played: its id, the play mode it is played in and how far it has got (a fraction of
 * its length). Its length is read from the rows the view's tables show for it.
 */
public class TrackDetail
{
	private final Duid duid;
	private JukeboxView view;
	private PlayMode playMode;
	private double position;

	public TrackDetail(Duid duid, JukeboxView view)
	{
		this.duid = duid;
		this.view = view;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public PlayMode getPlayMode()
	{
		return playMode;
	}

	public void setPlayMode(PlayMode playMode)
	{
		this.playMode = playMode;
	}

	public double getPosition()
	{
		return position;
	}

	/**
	 * @param position the fraction of the track played, 0 to 1
	 */
	public void setPosition(double position)
	{
		// Clamped into 0 to 1: 1.2 becomes 1.0 and -0.1 becomes 0.0.
		this.position = Math.max(0.0, Math.min(1.0, position));
	}

	/**
	 * The time in the track at a fraction of its length; 0 when its length is not known.
	 */
	public TimeValue fractionToPosition(double fraction)
	{
		Long micros = findDuration();
		// The fraction is not clamped here. For example 0.5 of 240,000,000 µs gives 120,000,000.
		return new TimeValue(null == micros ? 0L : Math.round(fraction * micros.longValue()));
	}

	/** Lets go of the view; the detail is not used after. */
	public void release()
	{
		// After this, findDuration finds no length, so fractionToPosition gives 0.
		view = null;
	}

	/** The length of the track in microseconds, from the details or the now-playing table. */
	private Long findDuration()
	{
		if (null == view)
		{
			return null;
		}
		// The details table is asked first, and the first row that has a duration wins. Tables
		// with another model are skipped.
		JTable[] tables = { view.getDetailsTable(), view.getNowPlayingTable() };
		for (int i = 0; i < tables.length; i++)
		{
			if (null != tables[i] && tables[i].getModel() instanceof QueueTableModel)
			{
				QueueTableModel model = (QueueTableModel) tables[i].getModel();
				int row = model.findRowIndex(false, duid);
				// -1 means the track has no row in that table.
				QueueEntry entry = -1 == row ? null : model.getEntry(false, row);
				if (null != entry && null != entry.getDuration())
				{
					return entry.getDuration();
				}
			}
		}
		return null;
	}
}
