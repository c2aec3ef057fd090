/*
 * Reads jukebox request values from a RequestContext. An explicit query parameter is tried first,
 * and the resource path is parsed only when that parameter is absent. The playlist flag, song id
 * and part, and uid all follow this order. The song id uses JukeboxHttpHandler.mediaPathPattern,
 * and the other two use the patterns declared here. The remaining accessors return a parameter as
 * it is or passed through TextUtil.decode.
 */
package qnext.external.services.jukebox.handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.RequestContext;
import qnext.external.services.lib.external.util.text.TextUtil;

public class JukeboxQuery extends RequestContext
{
	private static final String SONG_ID = "songId";
	private static final String ACTION = "action";
	public static final String GET_CATEGORIES = "getCategories";
	public static final String GET_SONGS = "getSongs";
	private static final String DATA = "data";
	private static final String PLAYLIST = "playlist";
	private static final String UID = "uid";
	private static final String NODE = "node";
	private static final String PARENT = "parent";
	private static final String PARENT2 = "parent2";
	private static final String PARENT3 = "parent3";
	private static final String IS_PLAYLIST = "isPlaylist";
	private static final String QUALITY = "quality";
	private static final String SEARCH = "search";
	
	/**
	 * Group 1 is the optional "playlist" prefix, so "/12/playlistSongs" gives "playlist" and
	 * "/12/Songs" gives a null group because the repetition matched zero times.
	 */
	public static final String PLAYLIST_PATTERN_TEXT = "/[0-9]+/(playlist)*(Categories|Songs)";
	public static final Pattern PLAYLIST_PATTERN = Pattern.compile(PLAYLIST_PATTERN_TEXT);

	/**
	 * Group 1 holds everything after the numeric segment, so "/42/playlistSongs7" gives
	 * "playlistSongs7".
	 */
	public static final String ID_PATTERN_TEXT = "/[0-9]+/((playlist)*(Categories|Songs)([0-9]*))";
	public static final Pattern ID_PATTERN = Pattern.compile(ID_PATTERN_TEXT);
	
	public JukeboxQuery(HTTPConnect connect)
	{
		super(connect);
	}
	
	public boolean isPlaylist()
	{
		boolean isPlaylist = false;
		
		// An isPlaylist parameter takes precedence, and any value other than "true" (in any case)
		// yields false.
		String string = getParam(IS_PLAYLIST);
		if (null != string)
		{
			isPlaylist = (null != string) && string.equalsIgnoreCase("true");
		}
		else
		{
			String resource = getResource();
			Matcher matcher = PLAYLIST_PATTERN.matcher(resource);
			if (matcher.find() && (0 < matcher.groupCount()))
			{
				// A null group means the path had no "playlist" prefix, which leaves the result
				// false.
				string = matcher.group(1);
				isPlaylist = (null != string) && string.equals("playlist");
			}
		}
		
		return isPlaylist;
	}
	
	/**
	 * Returns {songId, songPart}. When the songId parameter is present the part stays null. The
	 * path is parsed again on every call, including the separate calls from getSongId and
	 * getSongPart.
	 */
	public String[] getIdParts()
	{
		String[] array = new String[2];

		String songId = getParam(SONG_ID);
		String songPart = null;
		
		if (null == songId)
		{
			String resource = getResource();

			Matcher matcher = JukeboxHttpHandler.mediaPathPattern.matcher(resource);
			if (matcher.find())
			{
				songId = matcher.group(1);
				songPart = matcher.group(2);
			}
		}
		
		array[0] = songId;
		array[1] = songPart;
		
		return array;
	}
	
	public String getSongId()
	{
		return getIdParts()[0];
	}
	
	public String getSongPart()
	{
		return getIdParts()[1];
	}
	
	public String getAction()
	{
		return getParam(ACTION);
	}
	
	public String getData()
	{
		return getParam(DATA);
	}
	
	public String getPlaylist()
	{
		return getParam(PLAYLIST);
	}
	
	public String getQuality()
	{
		return getParam(QUALITY);
	}
	
	/**
	 * A missing quality parameter, or any value other than "low" in any case, counts as high
	 * quality.
	 */
	public boolean isHighQuality()
	{
		String quality = getQuality();
		if (null == quality)
			return true;
		else
			return false == quality.equalsIgnoreCase("low");
	}
	
	/**
	 * A decoded uid parameter that TextUtil.decode turns into null returns -1. A path that does
	 * not match ID_PATTERN returns 0. A non-numeric decoded value makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public long getUid()
	{
		String string = null;
		
		String uid = getParam(UID);
		if (null != uid)
		{
			string = TextUtil.decode(uid);
			if (null == string)
			{
				return -1L;
			}
		}
		else
		{
			String resource = getResource();
			Matcher matcher = ID_PATTERN.matcher(resource);
			if (matcher.find())
			{
				int start = matcher.start();
				int end = matcher.end();
				int length = 0;
				
				if (0 < matcher.groupCount())
				{
					string = matcher.group(1);
					if ((null != string) && (0 < string.length()))
					{
						length = string.length();
					}
				}
				
				// The id lies between the leading slash and the slash before group 1. For
				// "/42/playlistSongs7", start is 0, end is 18 and the group length is 14, so
				// substring(1, 18-14-1) gives "42".
				string = resource.substring(start+1, end-length-1);
			}
		}
		
		if (null == string)
		{
			return 0;
		}
		else
		{
			return Long.parseLong(string);
		}
	}
	
	public String getNode()
	{
		return TextUtil.decode(getParam(NODE));
	}

	public String getParent()
	{
		return TextUtil.decode(getParam(PARENT));
	}

	public String getParent2()
	{
		return TextUtil.decode(getParam(PARENT2));
	}

	public String getParent3()
	{
		return TextUtil.decode(getParam(PARENT3));
	}
	
	public String getSearch()
	{
		return TextUtil.decode(getParam(SEARCH));
	}
}
