package qnext.external.services.jukebox.core.data.command;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.result.DataResult;

/**
 * A change of the server's playlists a client asks for: the action, the playlist (none to create
 * one), a name and song ids. Its listener takes the server's answer once the change is saved.
 */
public class PlaylistCommand
{
	public static final int CREATE = 1, RENAME = 2, ADD = 3, REMOVE = 4, DELETE = 5, SHARE = 6, UNSHARE = 7;

	private final int action;
	private final Duid playlist;
	private final String name;
	private final Duid[] songs;
	private final DataResult.Listener listener;

	public PlaylistCommand(int action, Duid playlist, String name, Duid[] songs, DataResult.Listener listener)
	{
		this.action = action;
		this.playlist = playlist;
		this.name = name;
		this.songs = null == songs ? new Duid[0] : songs;
		this.listener = listener;
	}

	public int getAction()
	{
		return action;
	}

	public Duid getPlaylist()
	{
		return playlist;
	}

	public String getName()
	{
		return name;
	}

	public Duid[] getSongs()
	{
		return songs;
	}

	public DataResult.Listener getListener()
	{
		return listener;
	}
}
