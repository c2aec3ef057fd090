package qnext.external.services.jukebox.core.data.command;

import qnext.external.services.common.data.Duid;

/**
 * Asks the server to write tags into the files of tracks: the values are title, artist, album and
 * genre, in this order, null for one left as it is. The server reads it as a TagEditRequest.
 */
public class SetPropertiesCommand
{
	private Duid[] duids = new Duid[0];
	private String[] values = new String[4];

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
}
