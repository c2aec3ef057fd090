package qnext.external.services.jukebox.core.data.command;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.result.DataResult;

/**
 * Asks the server to write tags into the files of tracks: the values are title, artist, album and
 * genre, in this order, null for one left as it is. The server reads it as a TagEditRequest; its
 * listener takes the server's answers (IdChangeResult per re-read track, then a TagEditResult).
 */
public class SetPropertiesCommand
{
	private Duid[] duids = new Duid[0];
	private String[] values = new String[4];
	private DataResult.Listener listener;

	public Duid[] getDuids()
	{
		return duids;
	}

	public void setDuids(Duid[] duids)
	{
		this.duids = duids;
	}

	public String[] getValues()
	{
		return values;
	}

	public void setValues(String[] values)
	{
		this.values = values;
	}

	public DataResult.Listener getListener()
	{
		return listener;
	}

	public void setListener(DataResult.Listener listener)
	{
		this.listener = listener;
	}
}
