package qnext.external.services.jukebox.core.category;

import javax.swing.ImageIcon;

import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;

/**
 * The kind of a category of the jukebox: of a tree node, a list or a view. One set of constants for
 * the tree, the menus, the views and the skin; constants are compared by identity.
 */
public enum CategoryType
{
	// node kinds of the tree
	HOME, BROWSE, DEFAULT, NEW, ITEM, FOLDER, GROUP,
	// main lists
	LIBRARY, ARTISTS, ALBUMS, GENRES, PLAYLISTS, FOLDERS, TRACKS, RECENT, SHARED, FAVOURITES,
	// values of a main list
	ARTIST, ALBUM, GENRE, SHARED_PLAYLIST, USER_PLAYLIST, SORTED_LIST, CURRENT_PLAYLIST,
	TRACK, STREAM,
	// lists of the player and the search
	QUEUE, NOW_PLAYING, PLAY_NOW, SUGGESTIONS, SEARCH, SEARCH_RESULT, SEARCH_RESULTS,
	// views of the skin
	ALBUM_ITEM, ALBUM_CATEGORY, ARTIST_ITEM, ARTIST_CATEGORY, GENRE_ITEM, GENRE_CATEGORY, PLAYLIST_ITEM,
	LIBRARY_PLAYLIST, PLAYLIST_CATEGORY, MY_RADIO_ITEM, FIND_MUSIC_ITEM;

	/** A playlist of the user: the menus and the drop name it PLAYLIST, the tree USER_PLAYLIST. */
	public static final CategoryType PLAYLIST = USER_PLAYLIST;

	/**
	 * The category of a list item from its CategoryName property.
	 * @return null for an item without one (the root)
	 */
	public static CategoryType categoryOf(DataRequest2 response)
	{
		String name = response.getProperties().getString("CategoryName");
		if (null == name)
		{
			return null;
		}
		if (name.equals("ListArtist") || name.equals("Artists"))
			return ARTISTS;
		if (name.equals("ListAlbum") || name.equals("Albums"))
			return ALBUMS;
		if (name.equals("ListGenre") || name.equals("Genres"))
			return GENRES;
		if (name.equals("ListPlaylist") || name.equals("SListPlaylist"))
			return PLAYLISTS;
		if (name.equalsIgnoreCase("Artist") || name.equals("author"))
			return ARTIST;
		if (name.equalsIgnoreCase("Album"))
			return ALBUM;
		if (name.equalsIgnoreCase("Genre"))
			return GENRE;
		if (name.equals("Playlist"))
			return USER_PLAYLIST;
		if (name.equals("SPlaylist"))
			return SHARED_PLAYLIST;
		if (name.equals("SearchResults"))
			return SEARCH_RESULTS;
		if (name.equals("NowPlaying") || name.equals("Queue"))
			return QUEUE;
		return ITEM;
	}

	/**
	 * The node kind of a list item: BROWSE for the main lists, FOLDER for the playlist list, DEFAULT for
	 * the queue, ITEM for the rest.
	 * @return null for an item without a category (the root)
	 */
	public static CategoryType kindOf(DataRequest2 response)
	{
		CategoryType category = categoryOf(response);
		if (null == category)
			return null;
		switch (category)
		{
			case ARTISTS:
			case ALBUMS:
			case GENRES:
				return BROWSE;
			case PLAYLISTS:
				return FOLDER;
			case QUEUE:
				return DEFAULT;
			default:
				return ITEM;
		}
	}

	/** The tree icon of a list item; null for none. */
	public static ImageIcon iconOf(DataRequest2 response, JukeboxView view)
	{
		CategoryType category = categoryOf(response);
		if (null == category)
			return null;
		switch (category)
		{
			case ARTISTS:
			case ARTIST:
				return view.getArtistIcon();
			case ALBUMS:
			case ALBUM:
				return view.getAlbumIcon();
			case GENRES:
			case GENRE:
				return view.getGenreIcon();
			case PLAYLISTS:
			case USER_PLAYLIST:
				return view.getPlaylistsIcon();
			case SHARED_PLAYLIST:
				return view.getSharePlaylistIcon();
			case QUEUE:
				return view.getPlayingNowIcon();
			default:
				return view.getFolderOpenIcon();
		}
	}
}
