/*
 * Answers jukebox HTTP requests. It can return category listings, song listings, search results
 * and playlists in XML player, ASX or M3U form, and it can stream song audio as a series of coded
 * responses. Requests identified by query parameters go through getRequestType and dispatch, and
 * requests identified by URL path go through dispatchPath. Both routes end in the build or stream
 * methods, which read song metadata from the media library and playlist data from the playlist
 * client. Category types found while listing the root are kept in categoryOwners, so a later
 * request for a category's children can label them without a path lookup. Streaming submits a node
 * request to the shared PinTree and then drains a chunk queue that a ChunkPin fills, running
 * pending tasks on the request thread whenever that queue runs short.
 */
package qnext.external.services.jukebox.handler;

import com.qnext.media.audio.codecs.sampled.file.smart.SmartEncoding;
import com.qnext.media.audio.codecs.share.sampled.Encodings;
import com.qnext.media.codec.smart.SmartEncoderException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.http.RequestContext;
import qnext.external.services.common.http.RequestHandler;
import qnext.external.services.common.http.ResponseSender;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.client.playlist.PlaylistItem;
import qnext.external.services.jukebox.control.commands.AmrReader;
import qnext.external.services.jukebox.control.commands.PlaylistCommands;
import qnext.external.services.jukebox.core.JukeboxConstantsProvider;
import qnext.external.services.jukebox.medialibrary.MediaLibrary;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.data.types.util.DurationFormatter;
import qnext.external.services.jukebox.core.settings.QualityConfig;
import qnext.external.services.jukebox.handler.chunk.ChunkPin;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.library.LibraryItemComparator;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.data.model.NamedItem;
import qnext.external.services.lib.external.util.text.TextUtil;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.services.api.CommonAPI;

/**
 * This class handles HTTP requests bound for the jukebox.
 */
public class JukeboxHttpHandler extends RequestHandler implements JukeboxCodes
{
  /**
   * Chooses the 110/111/112 codes for stream start, chunk and stop instead of 113/114/115. It
   * starts false and no method here assigns it.
   */
  private boolean useAlternateCodes = false;

  /**
   * Tag and attribute names used in the XML outputs. The extra indentation places a name under the
   * tag it belongs to, for example song with path and title under player.
   */
  private static final String categoriesTag = "categories";
  private static final String categoryTag = "category";
  private static final String nameAttr = "name";
  private static final String isFolderAttr = "isFolder";
  private static final String typeAttr = "type";
  private static final String uidAttr = "uid";
  private static final String qualityAttr = "quality";
  private static final String playerTag = "player";
      private static final String songTag = "song";
      private static final String pathAttr = "path";
      private static final String titleAttr = "title";
  private static final String showDisplayAttr = "showDisplay";
  private static final String showPlaylistAttr = "showPlaylist";
  private static final String autoStartAttr = "autoStart";

  private static final String albumAttr = "album";
  private static final String artistAttr = "artist";
  private static final String genreAttr = "genre";


      private static final String playlistsTag = "playlists";


  private static final String songsTag = "songs";
  private static final String artistTag = "artist";
  private static final String albumTag = "album";
  private static final String genreTag = "genre";
  private static final String lengthAttr = "length";
  private static final String idAttr = "id";

  private static final String mySessionTag = "mysession";

  private static final String repeatTag = "repeat";

  /**
   * ASX structure: an asx root holding entry elements, each with title, author and a ref whose
   * href is the song path.
   */
  private static final String asxTag = "asx";
  private static final String versionAttr = "version";
      private static final String titleTag = "title";
      private static final String authorTag = "author";
      private static final String entryTag = "entry";
          private static final String refTag = "ref";
          private static final String hrefAttr = "href";

  /**
   * Echoed on the songs root by buildSongListing, so the client can match the response to the tree
   * node it asked about.
   */
  private static final String nodeAttr = "node";
  private static final String parentAttr = "parent";

    private static final String parent2Attr = "parent2";
    private static final String parent3Attr = "parent3";

  /**
   * Supplies the server configuration, the account path for the playlist client and the send node
   * set used in streaming.
   */
  private KJBService service;
  private final MediaLibrary library;
  /**
   * A single PinTree, created in the constructor and shared by every stream this handler serves.
   */
  private PinTree dataManager;

  /**
   * Maps a category item id to "artist", "album" or "genre". Entries are written while the root is
   * listed and by resolveCategoryType, and none are removed.
   */
  private HashMap categoryOwners = new HashMap();

  private static final TagKeys tagKeys = TagKeys.getInstance();

  // This regex matches URL paths such as
  //   /1023059875.mp3
  //   /1606356400.ogg
  //   /1234567878.amr
  public static final String mediaPathRegex = "/([0-9]+)\\.(mp3|ogg|amr)";
  /**
   * Case-insensitive, so /123.MP3 matches as well. Group 1 is the numeric id and group 2 the
   * extension.
   */
  public static final Pattern mediaPathPattern = Pattern.compile(mediaPathRegex, Pattern.CASE_INSENSITIVE);

  // This regex matches URL paths such as
  //   /1023059875/Categories.xml
  public static final String categoriesPathRegex = "/[0-9]+/(playlist)*Categories\\.(xml|js)";
    /**
     * The "playlist" prefix may appear any number of times, including none. dispatchPath reads
     * group 2, the extension, to set the output format.
     */
    public static final Pattern categoriesPathPattern = Pattern.compile(categoriesPathRegex, Pattern.CASE_INSENSITIVE);

  // This regex matches URL paths such as
  //   /1023059875/Songs.xml
  //   /1023059875/Songs0.xml
  //   /1023059875/Songs1373.xml
  public static final String songsPathRegex = "/[0-9]+/(playlist)*Songs([0-9]*)\\.(xml|js|m3u)";
  /**
   * Group 2 holds the optional digits after Songs and group 3 the extension. An m3u extension
   * routes to buildPlaylist instead of buildSongListing.
   */
  public static final Pattern songsPathPattern = Pattern.compile(songsPathRegex, Pattern.CASE_INSENSITIVE);

  /**
   * Group 1 is the song id that dispatchPath passes to buildSongInfo. Only the .js form is
   * matched.
   */
  public static final String songInfoPathRegex = "/([0-9]+)/songInfo\\.js";
  public static final Pattern songInfoPathPattern = Pattern.compile(songInfoPathRegex, Pattern.CASE_INSENSITIVE);

  /**
   * Builds the PinTree once, so all streams from this handler share it. It also registers
   * style.css and sets the application name on the RequestHandler base.
   */
  public JukeboxHttpHandler(KJBService service, MediaLibrary library, CommonAPI api)
  {
    super(api);
    this.service = service;
    this.library = library;

    dataManager = new PinTree();

    styleSheets.add("style.css");

    appName = "QnextJukebox";
  }

  /**
   * Builds a playlist for a library node or a stored playlist, and can place a chosen start song
   * first. XML returns code 3, ASX code 108 and M3U code 109.
   */
  public MediaResponse buildPlaylist(JukeboxQuery query)
  {
    String format = query.getOutputFormat();

    // A null format or "xml" selects the player XML. Any other value besides asx or m3u leaves all
    // three flags false, so nothing is built and the response carries code -1 and a null body.
    boolean outputIsXml = null == format || format.equalsIgnoreCase("xml") ? true : false;
    boolean outputIsAsx = null != format && format.equalsIgnoreCase("asx") ? true : false;
    boolean outputIsM3u = null != format && format.equalsIgnoreCase("m3u") ? true : false;

    Long id = query.getUid();
    String startSong = query.getSongId();
    boolean isPlaylist = query.isPlaylist();

    StringBuffer buf = null;
    Element root = null;
    Element repeat = null;

    if (true == outputIsXml)
    {
      root = XmlUtil.createElement(playerTag);
      root.setAttribute(showDisplayAttr, "yes");
      root.setAttribute(showPlaylistAttr, "yes");
    }
    else if (true == outputIsAsx)
    {
      root = XmlUtil.createElement(asxTag);
      root.setAttribute(versionAttr, "3.0");

      Element encodingParam = XmlUtil.addChild(root, "param");
      encodingParam.setAttribute("name", "encoding");
      encodingParam.setAttribute("value", "utf-8");

      repeat = XmlUtil.addChild(root, repeatTag);
    }
    else if (true == outputIsM3u)
    {
      buf = new StringBuffer();
      buf.append("#EXTM3U\r\n");
    }

    Collection songs = null;
    SongKey songKey = null;
    LibraryItem item = null;

    // A uid of -1 skips the library lookup, so item stays null and the request is handled as a
    // playlist.
    if (id.longValue() != -1)
    {
      songKey = new SongKey(id.longValue());
      item = library.buildItem(songKey, null);
    }

    // Any uid the library cannot resolve is treated as a playlist id, so one URL shape serves both
    // library nodes and stored playlists.
    if (null == item)
      isPlaylist = true;

    if (true == isPlaylist)
    {
      // collectSongs merges every playlist only when it is given null. Here it gets the query's
      // uid, so only the playlist with an equal id contributes songs.
      songs = collectSongs(id);
    }
    else
    {
      songs = library.getTracks(songKey);
    }

    // Position of startSong among the songs that have metadata, or -1 until it is found. It is set
    // once and kept across both ASX passes.
    int matchIndex = -1;

    // An asx playlist needs two passes: the first pass writes the songs from
    // the start song onward, the second pass writes the songs before it.
    // For other playlist formats, a single pass is sufficient.
    int passCount = 1;
    
    if (true == outputIsAsx)
    {
      passCount = 2;
    }

    // Non-ASX formats run pass 0 only. For ASX, each pass walks the whole collection, and cnt
    // restarts at zero on each pass.
    for (int pass = 0; pass < passCount; pass++)
    {
      int cnt = 0;
      Iterator it = songs.iterator();

      while (it.hasNext())
      {
        MediaSong song = (MediaSong) it.next();
        LibraryNode node = library.getMetadata(song);

        // Songs without metadata are skipped before cnt++, so cnt and matchIndex count only songs
        // that can be written.
        if (null == node)
          continue;

        if (-1 == matchIndex && song.toString().equals(startSong))
        {
          matchIndex = cnt;
        }

        // Every path ends in .mp3 whatever the encoding is. mediaPathPattern routes the path back
        // to streamSong, which chooses the quality.
        String songPath = song.toString() + ".mp3";

        String title = (String) node.getProperty(tagKeys.TITLE_KEY);
        String displayTitle = title;

        if (true == outputIsXml)
        {
          Element songElem = XmlUtil.addChild(root, songTag);
          songElem.setAttribute(pathAttr, songPath);
          songElem.setAttribute(titleAttr, displayTitle);
        }
        else if (true == outputIsAsx)
        {
          // Example: songs A, B, C, D with startSong C. Pass 0 finds C at index 2 and writes C and
          // D. Pass 1 writes the songs with cnt below 2, which are A and B, giving the order C, D,
          // A, B. With no startSong, pass 0 writes every song and pass 1 writes none. If startSong
          // is given but not present, neither pass writes an entry.
          boolean output = 0 == pass && (-1 != matchIndex || null == startSong) || 1 == pass && cnt < matchIndex;

          if (true == output)
          {
            String author = (String) node.getProperty(tagKeys.AUTHOR_KEY);

            // Entries are added under the repeat element, not directly under the asx root.
            Element entry = XmlUtil.addChild(repeat, entryTag);

            Element entryTitle = XmlUtil.addChild(entry, titleTag);
            entryTitle.setTextContent(title);

            Element entryAuthor = XmlUtil.addChild(entry, authorTag);
            entryAuthor.setTextContent(author);

            Element ref = XmlUtil.addChild(entry, refTag);
            ref.setAttribute(hrefAttr, songPath);
          }
        }
        else if (true == outputIsM3u)
        {
          buf.append("#EXTINF:");
          // #EXTINF takes whole seconds, so the duration is divided by 1,000,000 with truncation.
          // For example, 215,400,000 becomes 215.
          Long duration = (Long) node.getProperty(tagKeys.DURATION_KEY);
          buf.append("" + duration.longValue()/1000000);
          buf.append(",");
          // The resulting line reads "#EXTINF:215,Title,AUTHOR:Artist", followed by the song path
          // on the next line.
          buf.append(title);
          buf.append(",");
          String author = (String) node.getProperty(tagKeys.AUTHOR_KEY);
          buf.append("AUTHOR:");
          buf.append(author);
          buf.append("\r\n");
          buf.append(songPath);
          buf.append("\r\n");
        }

        cnt++;
      }
    }

    if (true == outputIsXml)
    {
      String attrValue = null;

      // autoStart is "yes" when no start song matched. Otherwise it is the 1-based position, so
      // matchIndex 2 gives "3".
      if (-1 == matchIndex)
      {
        attrValue = "yes";
      }
      else
      {
        attrValue = String.valueOf(matchIndex + 1);
      }

      root.setAttribute(autoStartAttr, attrValue);
    }

    String result = null;

    if (true == outputIsAsx || true == outputIsXml)
    {
      result = XmlUtil.documentToString(root.getOwnerDocument(), false);
    }
    else if (true == outputIsM3u)
    {
      result = buf.toString();
    }

    int code = -1;

    if (true == outputIsXml)
    {
      code = 3;
    }
    else if (true == outputIsAsx)
    {
      code = 108;
    }
    else if (true == outputIsM3u)
    {
      code = 109;
    }

    return new MediaResponse(code, result);
  }

  /**
   * Lists the categories at a level of the tree. The result is an XML document (code 105) or a
   * JavaScript callback call of the form "callback({...});" (code 4).
   */
  public MediaResponse buildCategories(JukeboxQuery query)
  {
    boolean outputIsXml = query.isXmlOutput();

    Object result = null;
    StringBuffer buf = null;
    Element root = null;

    if (true == outputIsXml)
    {
      root = XmlUtil.createElement(categoriesTag);
      result = root;
    }
    else
    {
      buf = new StringBuffer();
      // callbackName strips unsafe characters from the callback name before it is written ahead of
      // the object literal.
      buf.append(callbackName(query));
      buf.append("({");
      result = buf;
    }

    int order = 0;
    Long id = query.getUid();
    String nodeId = query.getNode();
    // A uid of 1 selects the root listing. So does a uid of -1 together with node "categoryTree".
    // A uid of 5 is the Playlists entry that the root listing adds, and the branch below checks it
    // first.
    boolean isRoot = 1L == id.longValue()
                 || -1L == id.longValue() && null != nodeId && nodeId.equals("categoryTree");
    AtomicBoolean markChildren = null;
    String type = null;
    Collection items = null;
    
    // Playlists are listed as non-folders with the type "playlists".
    if (5 == id.longValue())
    {
      items = loadPlaylists();
      markChildren = new AtomicBoolean(false);
      type = playlistsTag;
    }
    else if (true == isRoot)
    {
      // The quality label lists the LOW label, then the HIGH label, separated by a space, for
      // whichever levels are configured. If neither level is configured, it stays null.
      QualityConfig quality = ((JukeboxServerConfiguration) service.getConfiguration().getServerConfig()).getQualitySettings();
      List list = quality.getQualities();

      String quality2 = null;

      boolean containsLow = true == list.contains(QualityLevel.LOW);

      if (true == containsLow)
      {
        quality2 = QualityLevel.LOW.getLabel();
      }

      boolean containsHigh = true == list.contains(QualityLevel.HIGH);

      if (true == containsHigh)
      {
        String s = "";

        if (null != quality2)
          s = quality2 + " ";
        
        quality2 = s + QualityLevel.HIGH.getLabel();
      }

      if (true == outputIsXml)
      {
        root.setAttribute(qualityAttr, quality2);
      }
      else
      {
        buf.append("quality: '");
        buf.append(quality2);
        buf.append("', categories: [");
      }

      AtomicBoolean first_2 = new AtomicBoolean(true);
      
      // Each main category item's name is compared with the tag keys to choose its type and
      // display name. If a name matches none of them, type keeps the previous item's value (null
      // for the first item) and the raw name is shown.
      Enumeration keys = library.enumerateIds();

      while (keys.hasMoreElements())
      {
        LibraryItem item = (LibraryItem) keys.nextElement();
        String name = item.getName();
        MediaSong uid = item.getId();

        if (tagKeys.AUTHOR_KEY.equals(name))
        {
          type = "artist";
          name = "Artist";
        }
        else if (tagKeys.ALBUM_KEY.equals(name))
        {
          type = "album";
          name = "Album";
        }
        else if (tagKeys.GENRE_KEY.equals(name))
        {
          type = "genre";
          name = "Genre";
        }

        // Caches the type, so resolveCategoryType can label this category's children on a later
        // request without a path lookup.
        categoryOwners.put(uid, type);

        boolean isFolder = true;

        if (true == outputIsXml)
        {
          appendCategoryElement(root, name, isFolder, type, uid.toString());
        }
        else
        {
          appendCategoryJson(buf, name, isFolder, type, uid.toString(), first_2);
        }
      }

      // The Playlists entry is added only when at least one playlist exists. Its uid "5" routes a
      // later request to the playlists branch above.
      int playlistCount = countPlaylists();

      if (0 < playlistCount)
      {
        String playlists = "Playlists";

        if (true == outputIsXml)
        {
          appendCategoryElement(root, playlists, true, playlistsTag, "5");
        }
        else
        {
          appendCategoryJson(buf, playlists, true, playlistsTag, "5", first_2);
        }
      }

      if (true != outputIsXml)
      {
        buf.append("]");
      }

      // Takes everything after "mySession=", 10 characters long, to the end of the header.
      // appendSessionSongs then cuts at the first ";". For example, "a=1; mySession=12|34; b=2"
      // yields "12|34".
      String cookies = RequestContext.getHeader(query.getConnect(), "Cookie");

      if (null != cookies)
      {
        int at = cookies.indexOf("mySession=");

        if (-1 != at)
        {
          at += 10;

          String sessionSongIds = cookies.substring(at);

          if (null != sessionSongIds && 0 < sessionSongIds.length())
          {
            if (true != outputIsXml)
            {
              // The full JSON root shape is "quality: '...', categories: [...], mysession: {songs:
              // [...]}".
              buf.append(", mysession: {songs: [");
            }

            // result is either the root Element or buf, matching outputIsXml. appendSessionSongs
            // casts it back accordingly.
            appendSessionSongs(result, sessionSongIds, outputIsXml);

            if (true != outputIsXml)
            {
              buf.append("]}");
            }
          }
        }
      }
    }
    else
    {
      // For any other category, resolveCategoryType fills a two-slot array: slot 0 holds the child
      // type and slot 1 holds the folder flag for every child.
      SongKey songKey = new SongKey(id.longValue());

      Object[] mainName = new Object[2];

      resolveCategoryType(songKey, mainName);
      type = (String) mainName[0];
      markChildren = (AtomicBoolean) mainName[1];

      items = library.getChildren(songKey);
    }

    // Both the playlists branch and the subcategory branch set items and markChildren before this
    // point. Non-root JSON carries "categories: [...]" with no quality field.
    if (false == isRoot)
    {
      if (false == outputIsXml)
      {
        buf.append("categories: [");
      }

      AtomicBoolean first = new AtomicBoolean(true);

      Iterator it = items.iterator();

      while (it.hasNext())
      {
        LibraryItem item = (LibraryItem)it.next();
        String name = item.getName();

        MediaSong uid = item.getId();

        // All children share one flag, so a listing shows either all folders or no folders.
        boolean isFolder = markChildren.get();

        if (false == outputIsXml)
        {
          appendCategoryJson(buf, name, isFolder, type, uid.toString(), first);
        }
        else
        {
          appendCategoryElement(root, name, isFolder, type, uid.toString());
        }
      }

      if (false == outputIsXml)
      {
        buf.append("]");
      }
    }

    MediaResponse ret = null;

    if (false == outputIsXml)
    {
      buf.append("});");
      ret = new MediaResponse(4, buf);
    }
    else
    {
      String s = XmlUtil.documentToString(root.getOwnerDocument(), false);
      ret = new MediaResponse(105, s);
    }

    // The Long id unboxes for the comparison. The root (1), playlists (5) and categoryTree (-1)
    // responses all fall below 6 and are marked as streaming.
    if (id < 6)
    {
      ret.setStreaming(true);
    }

    return ret;
  }

  /**
   * Gets the label and folder flag for uid's children. A cached category type is kept as the
   * children's type: genre and artist children are folders, album children are not. Without a
   * cached type, the first entry of the item's path decides. Under Genre the children are artists
   * and are folders. Under Artist they are albums and are not folders. Under Album the type
   * becomes null and a warning is logged.
   */
  private void resolveCategoryType(MediaSong uid, Object[] mainName)
  {
    String type;

    type = (String) categoryOwners.get(uid);

    // If the uid has no cached category type, then look up its path (using a List object)
    //   and derive the type from the first entry in the List.

    if (null != type)
    {
      if ("genre".equals(type))
      {
        type = "genre";
        mainName[1] = new AtomicBoolean(true);
      }
      else if ("artist".equals(type))
      {
        type = "artist";
        mainName[1] = new AtomicBoolean(true);
      }
      else if ("album".equals(type))
      {
        type = "album";
        mainName[1] = new AtomicBoolean(false);
      }
      else
      {
        mainName[1] = new AtomicBoolean(false);
      }

      mainName[0] = type;

      return;
    }

    List list = new LinkedList();
    LibraryItem main = library.buildItem(uid, list);

    // buildItem fills list with the item's path. A null first entry means uid is itself a main
    // category.
    type = (String) list.get(0);

    // A main category has no main category of its own: its name is its tag key, as in the root listing
    if (null == type && null != main)
    {
      String name = main.getName();
      categoryOwners.put(uid, tagKeys.AUTHOR_KEY.equals(name) ? "artist" : tagKeys.GENRE_KEY.equals(name) ? "genre" : "album");
      resolveCategoryType(uid, mainName);
      return;
    }

    if (tagKeys.GENRE_KEY.equals(type))
    {
      type = "artist";
      mainName[1] = new AtomicBoolean(true);
    }
    else if (tagKeys.AUTHOR_KEY.equals(type))
    {
      type = "album";
      mainName[1] = new AtomicBoolean(false);
    }
    else if (tagKeys.ALBUM_KEY.equals(type))
    {
      mainName[1] = new AtomicBoolean(false);

      DebugLog.log("Receive HTTP request for album category children", DebugLog.Level.WARN, false);
      type = null;
    }

    mainName[0] = type;
  }

  /**
   * Adds one category element with name, isFolder, type and uid attributes.
   */
  private void appendCategoryElement(Element root, String name, boolean isFolder, String type, String uid)
  {
    Element categoryElem = XmlUtil.addChild(root, categoryTag);

    categoryElem.setAttribute(nameAttr, name);
    categoryElem.setAttribute(isFolderAttr, String.valueOf(isFolder));
    categoryElem.setAttribute(typeAttr, type);
    categoryElem.setAttribute(uidAttr, uid);
  }

  /**
   * The shared first flag puts a comma between entries but not before the first one. Only the name
   * goes through escapeJs; type and uid are written as given. Example output: {name: 'Artist',
   * isFolder: true, type: 'artist', uid: '2'}.
   */
  private void appendCategoryJson(StringBuffer buf, String name, boolean isFolder, String type, String uid, AtomicBoolean first)
  {
    if (true == first.get())
    {
      first.set(false);
    }
    else
    {
      buf.append(",");
    }

    buf.append("{");
    buf.append("name: '");
    buf.append(TextUtil.escapeJs(name));
    buf.append("', isFolder: ");
    buf.append(isFolder);
    buf.append(", type: '");
    buf.append(type);
    buf.append("', uid: '");
    buf.append(uid);
    buf.append("'}");
  }

  /**
   * Turns each stored playlist into a NamedItem keyed by a SongKey of its playlist id. The TreeSet
   * orders items with LibraryItemComparator and drops any that it ranks as equal. It returns an
   * empty set when there is no playlist client.
   */
  protected Collection loadPlaylists()
  {
    Collection ret = new TreeSet(new LibraryItemComparator());

    JukeboxServerConfiguration config = (JukeboxServerConfiguration) service.getConfiguration().getServerConfig();

    PlaylistClient plClient = PlaylistCommands.getPlaylistClient(service.getServiceAPI().getAccountPath(), config);

    if (null != plClient)
    {
      List playlists = plClient.getItems();

      for (Iterator it = playlists.iterator(); it.hasNext(); )
      {
        PlaylistItem plItem = (PlaylistItem) it.next();
        String plName = plItem.getName();
        Duid plid = plItem.getPlaylistId();

        SongKey plKey = new SongKey(plid.longValue());

        NamedItem plObject = new NamedItem(plKey, plName);

        ret.add(plObject);
      }
    }

    return ret;
  }

  /**
   * Returns 0 when there is no playlist client or its item list is null. Otherwise it returns the
   * raw playlist count.
   */
  private int countPlaylists()
  {
    JukeboxServerConfiguration config = (JukeboxServerConfiguration) service.getConfiguration().getServerConfig();

    PlaylistClient plClient = PlaylistCommands.getPlaylistClient(service.getServiceAPI().getAccountPath(), config);

    if (null == plClient)
      return 0;

    List list = plClient.getItems();

    if (null == list)
      return 0;

    return list.size();
  }

  /**
   * Appends a song for each "|"-separated id that has metadata. In XML, a mysession/songs pair is
   * added even when no song qualifies.
   */
  private void appendSessionSongs(Object result, String sessionSongIds, boolean outputIsXml)
  {
    StringBuffer buf = null;
    Element root = null;

    if (true == outputIsXml)
    {
      // Songs go into <mysession><songs>...</songs></mysession>
      Element sessionElem = XmlUtil.addChild((Element) result, mySessionTag);
      root = XmlUtil.addChild(sessionElem, songsTag);
    }
    else
    {
      buf = (StringBuffer) result;
    }

    try
    {
      // Everything from the first ";" onward belongs to later cookies and is dropped.
      int at = sessionSongIds.indexOf(";");

      if (-1 != at)
        sessionSongIds = sessionSongIds.substring(0, at);

      AtomicBoolean first = new AtomicBoolean(true);

      StringTokenizer st = new StringTokenizer(sessionSongIds, "|");

      while (true == st.hasMoreElements())
      {
        String songId = (String) st.nextElement();

        if (null != songId && 0 != songId.length())
        {
          String songIdString = songId.toString();
          // A non-numeric id throws NumberFormatException. The catch below logs it and ends the
          // loop, keeping the songs already appended.
          long songIdLong = Long.valueOf(songIdString);

          SongKey songKey = new SongKey(songIdLong);

          LibraryNode songNode = library.getMetadata(songKey);

          if (null != songNode)
          {
            if (true == outputIsXml)
              appendSongXml(songNode, root);
            else
              appendSongJson(songNode, buf, first);
          }
        }
      }
    }
    catch (Throwable t)
    {
      DebugLog.logException(t);
    }
  }

  /**
   * Returns SongKeys for the playlist with a matching id. With null, it returns every playlist's
   * songs in playlist order, duplicates included. It returns an empty list when there is no
   * playlist client.
   */
  protected List collectSongs(Long playlistId)
  {
    List songWaitList = new LinkedList();

    JukeboxServerConfiguration config = (JukeboxServerConfiguration) service.getConfiguration().getServerConfig();
    PlaylistClient plClient = PlaylistCommands.getPlaylistClient(service.getServiceAPI().getAccountPath(), config);

      if (null != plClient)
      {
        List plItems = plClient.getItems();

        for (Iterator itr = plItems.iterator(); itr.hasNext(); )
        {
          PlaylistItem item = (PlaylistItem)itr.next();
          // Boxing the long into a Long lets playlistId.equals compare values. Long.equals is
          // false for any other boxed type.
          Long val = item.getPlaylistId().longValue();

          if (null == playlistId || playlistId.equals(val))
          {
            List plSongs = item.getSongs();

            for (Iterator itr2 = plSongs.iterator(); itr2.hasNext(); )
            {
              Duid songKey = (Duid) itr2.next();
              SongKey key = new SongKey(songKey.longValue());
              songWaitList.add(key);
            }
          }
        }
      }

    return songWaitList;
  }

  /**
   * Returns library search results for the query's search text. dispatch always sets the json
   * format first, so in practice it returns code 4. An XML request would return code 106.
   */
  private ResponseSender buildSongs(JukeboxQuery query)
  {
    boolean outputIsXml = query.isXmlOutput();

    StringBuffer buf = null;
    Element root = null;

    if (true == outputIsXml)
    {
      root = XmlUtil.createElement(songsTag);
    }
    else
    {
      buf = new StringBuffer();
      buf.append(callbackName(query));
      buf.append("({songs: [");
    }

    String search = query.getSearch();

    // The first argument to searchItems is null here.
    Collection tracks = library.searchItems(null, search);

    AtomicBoolean first = new AtomicBoolean(true);
      
    Iterator itr = tracks.iterator();

    while (itr.hasNext())
    {
      MediaSong songKey = (MediaSong) itr.next();
      LibraryNode songNode = library.getMetadata(songKey);

      if (null != songNode)
      {
        if (true == outputIsXml)
          appendSongXml(songNode, root);
        else
          appendSongJson(songNode, buf, first);
      }
    }

    MediaResponse ret = null;

    if (false == outputIsXml)
    {
      buf.append("]});");
      ret = new MediaResponse(4, buf);
    }
    else
    {
      String result = XmlUtil.documentToString(root.getOwnerDocument(), false);
      ret = new MediaResponse(106, result);
    }

    return ret;
  }

  /**
   * Lists the tracks under a library node or a playlist. The result is a songs XML document (code
   * 106) or a JSON callback (code 4).
   */
  public MediaResponse buildSongListing(JukeboxQuery query)
  {
    boolean outputIsXml = query.isXmlOutput();

    Long id = query.getUid();
    String nodeId = query.getNode();
    String parentId = query.getParent();
   String parentId2 = query.getParent2();
   String parentId3 = query.getParent3();
    boolean isPlaylist = query.isPlaylist();

    // With neither a node id nor a uid, it returns an empty body: code 3 for XML, code 4 for JSON.
    if (null == nodeId && -1 == id.longValue())
    {
      if (true == outputIsXml)
      {
        return new MediaResponse(3, "");
      }
      else
      {
        return new MediaResponse(4, "");
      }
    }

    StringBuffer buf = null;
    Element root = null;

    if (true == outputIsXml)
    {
      root = XmlUtil.createElement(songsTag);
      if (null != nodeId)
      {
        root.setAttribute(nodeAttr, nodeId);
      }
      if(null !=parentId)
      {
        root.setAttribute(parentAttr, parentId);
      }
        if(null !=parentId2)
        {
          root.setAttribute(parent2Attr, parentId2);
        }
         if(null !=parentId3)
         {
           root.setAttribute(parent3Attr, parentId3);
         }

    }
    else
    {
      buf = new StringBuffer();
      buf.append(callbackName(query));
      buf.append("({songs: [");
    }

    Collection songs = null;

    // Unlike buildPlaylist, there is no fallback to playlists when the library has no item for the
    // uid. A query with a node id but uid -1 looks up SongKey(-1).
    if (true == isPlaylist)
    {
      songs = collectSongs(id);
    }
    else
    {
      SongKey songKey = new SongKey(id.longValue());

      songs = library.getTracks(songKey);
    }

    AtomicBoolean first = new AtomicBoolean(true);
    
    
    Iterator itr = songs.iterator();
    
    while (itr.hasNext())
    {
      MediaSong songKey = (MediaSong) itr.next();
      LibraryNode songNode = library.getMetadata(songKey);

      if (null != songNode)
      {
        if (true == outputIsXml)
          appendSongXml(songNode, root);
        else
          appendSongJson(songNode, buf, first);
      }
    }

    MediaResponse ret = null;

    if (false == outputIsXml)
    {
      buf.append("]});");
      ret = new MediaResponse(4, buf);
    }
    else
    {
      String result = XmlUtil.documentToString(root.getOwnerDocument(), false);
      ret = new MediaResponse(106, result);
    }

    return ret;
  }

  /**
   * Always JSON, code 4. For the path "/42/songInfo.js" the id is "42". The result is
   * callback({songs: [...]}) holding one song, or an empty array when the id has no metadata.
   */
  public MediaResponse buildSongInfo(JukeboxQuery query, String id)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(callbackName(query));
    buf.append("({songs: [");

    // The regex only admits digits, so parseLong fails only for values outside the long range.
    long at = Long.parseLong(id);
    MediaSong key = new SongKey(at);

    LibraryNode songNode = library.getMetadata(key);

    if (null != songNode)
    {
      appendSongJson(songNode, buf, new AtomicBoolean(true));
    }

    buf.append("]});");

    return new MediaResponse(4, buf);
  }

  /**
   * String.valueOf turns a null callback into "null". Every character except letters, digits, "_",
   * "$" and "." is removed, so "cb(1);x" becomes "cb1x".
   */
  private static String callbackName(JukeboxQuery query)
  {
    String callback = String.valueOf(query.getCallback());

    return callback.replaceAll("[^A-Za-z0-9_$.]", "");
  }

  /**
   * Writes one single-quoted object literal with title, artist, album, genre, length and id in
   * that order. Text fields go through escapeJs; the id is written as given.
   */
  private void appendSongJson(LibraryNode songNode, StringBuffer buf, AtomicBoolean first)
  {
    String title = (String) songNode.getProperty(tagKeys.TITLE_KEY);
    String artist = (String) songNode.getProperty(tagKeys.AUTHOR_KEY);
    String album = (String) songNode.getProperty(tagKeys.ALBUM_KEY);
    String genre = (String) songNode.getProperty(tagKeys.GENRE_KEY);
    Object length = songNode.getProperty(tagKeys.DURATION_KEY);
    String id = String.valueOf(songNode.getId());

    if (true == first.get())
    {
      first.set(false);
    }
    else
    {
      buf.append(",");
    }

    buf.append("{");
    buf.append("title:");
    buf.append("'");
    buf.append(TextUtil.escapeJs(title));
    buf.append("'");

    buf.append(",artist:");
    buf.append("'");
    buf.append(TextUtil.escapeJs(artist));
    buf.append("'");
    
    buf.append(",album:");
    buf.append("'");
    buf.append(TextUtil.escapeJs(album));
    buf.append("'");
    
    buf.append(",genre:");
    buf.append("'");
    buf.append(TextUtil.escapeJs(genre));
    buf.append("'");

    // The duration property is cast to Long and turned into display text by DurationFormatter.
    length = DurationFormatter.formatDuration((Long) length);
    buf.append(",length:");
    buf.append("'");
    buf.append(length);
    buf.append("'");

    buf.append(",id:");
    buf.append("'");
    buf.append(id);
    buf.append("'");

    buf.append("}");
  }

  /**
   * Adds a song element with the same fields as appendSongJson, but as attributes.
   */
  private void appendSongXml(LibraryNode songNode, Element root)
  {
    String title = (String) songNode.getProperty(tagKeys.TITLE_KEY);
    String artist = (String) songNode.getProperty(tagKeys.AUTHOR_KEY);
    String album = (String) songNode.getProperty(tagKeys.ALBUM_KEY);
    String genre = (String) songNode.getProperty(tagKeys.GENRE_KEY);
    Object length = songNode.getProperty(tagKeys.DURATION_KEY);
    String id = String.valueOf(songNode.getId());

    Element songElem = XmlUtil.addChild(root, songTag);

    songElem.setAttribute(idAttr, id);

    String title2 = title;
    String artist2 = artist;
    String album2 = album;
    String genre2 = genre;

    songElem.setAttribute(titleAttr, title2);
    songElem.setAttribute(artistAttr, artist2);
    songElem.setAttribute(albumAttr, album2);
    songElem.setAttribute(genreAttr, genre2);
    String length2 = DurationFormatter.formatDuration((Long) length);
    songElem.setAttribute(lengthAttr, length2);
  }

  /**
   * Streams a song. It sends a start response, then a response for each chunk the ChunkPin queues,
   * then returns a stop response. Songs without metadata get code 11 and are not streamed.
   */
  public MediaResponse streamSong(JukeboxQuery query)
  {
    // getIdParts supplies the id and the extension at index 0 and index 1.
    String[] songId_ext = query.getIdParts();
    String id = songId_ext[0];
    String ext = songId_ext[1];

    JukeboxServerConfiguration config = (JukeboxServerConfiguration) service.getConfiguration().getServerConfig();
    // High quality is used only when LOW is not among the configured quality levels.
    boolean useHighQuality = !config.getQualitySettings().getQualities().contains(QualityLevel.LOW);

    Duid folderId = Duid.fromString(id);
    long at = Long.parseLong(id);
    SongKey key = new SongKey(at);

    LibraryNode metadata = library.getMetadata(key);

    if (null != metadata)
    {
      // AMR requests bypass the chunk pipeline and read the file directly.
      if ("amr".equalsIgnoreCase(ext))
      {
        return streamAmr(query, key);
      }
      else
      {
        String enc = (String) metadata.getProperty(tagKeys.ENCODING_KEY);

        // Songs in these encodings always stream at low quality, even when only HIGH is
        // configured.
        if (enc.equalsIgnoreCase(SmartEncoding.WMA.toString())
         || enc.equalsIgnoreCase(SmartEncoding.AAC.toString())
         || enc.equalsIgnoreCase("WAVE")
         || enc.equalsIgnoreCase("AU")
         || enc.equalsIgnoreCase("AIFF"))
        {
          useHighQuality = false;
        }
      }
    }
    else
      return new MediaResponse(11, null);

    SendNodeSet sendNodes = service.getSendNodeSet();

    int startCode = -1;

    if (true == useAlternateCodes)
    {
      startCode = 110;
    }
    else
    {
      startCode = 113;
    }

    // For a high-quality stream on such a request, wait for the high-quality
    // request to finish and send its result first
    if (true == useHighQuality && true == query.isIE7())
    {
      LinkedList pendingTasks = new LinkedList();
      ChunkPin net = new ChunkPin(dataManager, sendNodes, true);

      net.setRequest(query);
      net.setPendingTasks(pendingTasks);
      net.setCursor(QualityLevel.HIGH);

      Duid target = folderId;
      NodeRequest req = new NodeRequest(target, net, true);
      dataManager.submit(sendNodes, req);

      synchronized (net)
      {
        while (false == net.isDone())
        {
          try
          {
            // The timed wait re-checks isDone every 20 ms even without a notify. An interrupt is
            // logged and the wait continues.
            net.wait(20);
          }
          catch (InterruptedException ex)
          {
            DebugLog.logException(ex);
          }
        }
      }

      Integer size = (Integer) net.getResult();

      MediaResponse sizeResponse = new MediaResponse(116, size);

      sizeResponse.send(query.getConnect());

      ChunkPin child = net.getChildTask();
      
      Duid fid = child.getCurrentFolder().getDuid();
      child.setDuid(fid);

      net.setDuid(folderId);

      child.finish();
      net.finish();
    }

    MediaResponse startResponse = new MediaResponse(startCode, null);

    startResponse.send(query.getConnect());

    QualityLevel quality2 = null;

    // Pick the quality of the streamed data
    if (true == useHighQuality)
    {
      quality2 = QualityLevel.HIGH;
    }
    else
    {
      quality2 = QualityLevel.LOW;
    }

    LinkedList chunkWaitList = new LinkedList();
    LinkedList pendingTasks = new LinkedList();

    // The main task fills chunkWaitList with byte arrays and places Runnables in pendingTasks for
    // this thread to run.
    ChunkPin net = new ChunkPin(dataManager, sendNodes, false);

    net.setRequest(query);
    net.setChunkQueue(chunkWaitList);
    net.setPendingTasks(pendingTasks);
    net.setCursor(quality2);

    int[] range = query.getRange();
    // Converts an inclusive byte range into an offset and a length. For example, [100, 199]
    // becomes setRange(100, 100). An end of -1 passes length -1. No range is set when the start is
    // negative.
    if (null != range && 0 <= range[0])
      net.setRange(range[0], -1 == range[1] ? -1 : range[1] - range[0] + 1);

    Duid target = folderId;
    NodeRequest req = new NodeRequest(target, net, true);
    dataManager.submit(sendNodes, req);

    boolean wait = true;
    boolean skipWait = true;
    byte[] chunk = null;
    // remaining is the queue size before the current chunk is removed. At HIGH quality, a pending
    // task runs when 5 or fewer chunks were queued. At LOW quality, one runs only on a round where
    // the queue was empty.
    int deficitLimit = QualityLevel.HIGH == quality2 ? 5 : 0;
    int chunkIndex = 0;
    int remaining = 0;

    // Ends when the task is done and the queue is empty, or when a send returns false.
    while (true)
    {
      synchronized (chunkWaitList)
      {
        // skipWait is true at the start and after each sent chunk, so the queue is checked again
        // at once. Only after an empty poll does the loop wait 20 ms.
        if (true != skipWait)
        {
          try
          {
            chunkWaitList.wait(20);
          }
          catch (InterruptedException ex)
          {
            DebugLog.logException(ex);
          }
        }

        boolean done = net.isDone();

        if (true == done && 0 == chunkWaitList.size())
        {
          break;
        }

        remaining = chunkWaitList.size();

        if (0 < remaining)
        {
          chunk = (byte[]) chunkWaitList.removeFirst();
        }
        else
        {
          chunk = null;
        }
      }

      if (remaining <= deficitLimit)
      {
        Runnable handler = null;

        // The lock is held only while a task is dequeued. The task itself runs outside it.
        synchronized (pendingTasks)
        {
          if (0 < pendingTasks.size())
            handler = (Runnable) pendingTasks.removeFirst();
        }

        if (null != handler)
        {
          // run the next pending task while the chunk queue is short
          handler.run();
        }
      }

      if (null == chunk)
      {
        skipWait = false;

        continue;
      }

      skipWait = true;

      MediaResponse mediaResponse = null;
      int code = -1;
      
      if (true == useAlternateCodes)
      {
        code = 111;
      }
      else
      {
        code = 114;
      }
      
      mediaResponse = new MediaResponse(code, chunk);

      // A false result from send ends the loop and changes the default stop code from 115 to 102.
      wait = mediaResponse.send(query.getConnect());

      if (false == wait)
        break;
    }

    // The completion handler is cleared before the child and parent tasks are finished.
    net.setCompletionHandler(null);

    ChunkPin child = net.getChildTask();
    
    Duid fid = child.getCurrentFolder().getDuid();
    child.setDuid(fid);

    net.setDuid(folderId);

    child.finish();
    net.finish();

    MediaResponse stopResponse = null;

    // The alternate code set always stops with 112, whether or not the last send succeeded.
    if (true == useAlternateCodes)
    {
      stopResponse = new MediaResponse(112, null);
    }
    else
    {
      int code = 115;
      
      if (false == wait)
        code = 102;
        
      stopResponse = new MediaResponse(code, null);
    }

    return stopResponse;
  }

  /**
   * Sends an AMR file as chunks read by AmrReader, with indices starting at 1, until read returns
   * null or a send fails. Exceptions are logged. The stop code is returned in every case, even
   * when the failure came before the start response was sent.
   */
  public MediaResponse streamAmr(JukeboxQuery query, MediaSong songKey)
  {
    File file = library.getFileFor(songKey);
    
    try
    {
      AudioFormat.Encoding encoding = Encodings.getEncoding("AMR_AMR_WB");

      AmrReader reader = new AmrReader(file, encoding, 23850, 8192);

      int startCode = -1;

      if (true == useAlternateCodes)
      {
        startCode = 110;
      }
      else
      {
        startCode = 113;
      }

      MediaResponse startResponse = new MediaResponse(startCode, null);

      startResponse.send(query.getConnect());

      int idx = 0;
      byte[] chunk = null;
      
      chunk = reader.read(++idx);

      boolean wait = true;
      
      while (null != chunk)
      {
        MediaResponse mediaResponse = null;
        int code = -1;

        if (true == useAlternateCodes)
        {
          code = 111;
        }
        else
        {
          code = 114;
        }

        mediaResponse = new MediaResponse(code, chunk);

        wait = mediaResponse.send(query.getConnect());

        if (false == wait)
          break;
        
        chunk = reader.read(++idx);
      }

    }
    catch (IOException ex)
    {
      DebugLog.logException(ex);
    }
    catch (SmartEncoderException ex)
    {
      DebugLog.logException(ex);
    } 
    catch (UnsupportedAudioFileException ex)
    {
      DebugLog.logException(ex);
    }
    
    int code = -1;

    if (true == useAlternateCodes)
    {
      code = 112;
    }
    else
    {
      code = 115;
    }

    return new MediaResponse(code, null);
  }

  /**
   * Returns only a positioned console div followed by the closing body and html tags, to be
   * appended to a page that is already open.
   */
  public String renderConsolePage(JukeboxQuery query)
  {
    StringBuffer buf = new StringBuffer();

    buf.append("<div id='console' style='position:absolute; top: 600; left: 300; width=100%;'></div>");
    buf.append("</body></html>");
    
    return buf.toString();
  }

  /**
   * The order of the checks sets the precedence: playlist, gif, png, songId, action, swf, html,
   * script, style, then search. For example, a query with both songId and action returns 100. It
   * returns -1 when nothing matches.
   */
  @Override
  public int getRequestType(RequestContext request)
  {
    JukeboxQuery query = (JukeboxQuery) request;

    if (null != query.getPlaylist())
      return 107;

    if (null != query.getGif())
      return 8;

    if (null != query.getPng())
      return 9;

    if (null != query.getSongId())
      return 100;

    String action = query.getAction();

    if (null != action)
    {
      if (action.equalsIgnoreCase("getCategories"))
        return 105;
      else if (action.equalsIgnoreCase("getSongs"))
        return 106;
    }

    if (null != query.getSwf())
      return 6;
    
    if (null != query.getHtml())
      return 0;

    if (null != query.getScript())
      return 2;

    if (null != query.getStyle())
      return 1;
    
    if (null != query.getSearch())
      return 117;

    return -1;
  }

  /**
   * Every connection becomes a JukeboxQuery, which the casts in getRequestType, dispatch and
   * dispatchPath rely on.
   */
  @Override
  public RequestContext createRequest(HTTPConnect connect, int type)
  {
    RequestContext ret = new JukeboxQuery(connect);
    return ret;
  }

  @Override
  public ResponseSender createResponse(int code, Object content)
  {
    MediaResponse ret = new MediaResponse(code, content);
    return ret;
  }

  /**
   * Codes 100, 105, 106, 107 and 117 go to this class's builders. Every other type, including -1,
   * goes to the base dispatch.
   */
  @Override
  public ResponseSender dispatch(RequestContext request)
  {
    ResponseSender ret = null;
    JukeboxQuery query = (JukeboxQuery) request;

    int type = getRequestType(query);
    
    switch (type)
    {
      case 100:
        ret = streamSong(query);
        break;
      case 105:
        ret = buildCategories(query);
        break;
      case 106:
        ret = buildSongListing(query);
        break;
      case 107:
        ret = buildPlaylist(query);
        break;
      case 117:
        // Search results are always JSON.
        query.setFormat("json");
        ret = buildSongs(query);
        break;
      default:
        ret = super.dispatch(request);
    }

    return ret;
  }

  /**
   * Uses find rather than matches, so a pattern may match anywhere in the resource. The checks run
   * in order: media, categories, songs, then song info. Anything unmatched goes to the base class.
   */
  @Override
  protected ResponseSender dispatchPath(RequestContext request)
  {
    ResponseSender ret = null;
    JukeboxQuery query = (JukeboxQuery) request;
    String resource = request.getResource();

    Matcher songMatch = mediaPathPattern.matcher(resource);
    boolean songMatchFound = songMatch.find();

    if (true == songMatchFound)
    {
      ret = streamSong(query);

      return ret;
    }

    Matcher category = categoriesPathPattern.matcher(resource);
    boolean categoryFound = category.find();

    if (true == categoryFound)
    {
      // A js extension sets the json format and xml sets xml.
      String type = category.group(2);

      if (type.equals("js"))
        query.setFormat("json");
      else if (type.equals("xml"))
        query.setFormat("xml");

      ret = buildCategories(query);

      return ret;
    }

    Matcher songs = songsPathPattern.matcher(resource);
    boolean songsFound = songs.find();

    if (true == songsFound)
    {
      String type = songs.group(3);

      if (type.equals("m3u"))
      {
        // The m3u path goes to buildPlaylist, which reads its output format from the query.
        ret = buildPlaylist(query);
      }
      else
      {
        if (type.equals("js"))
          query.setFormat("json");
        else if (type.equals("xml"))
          query.setFormat("xml");
        
        ret = buildSongListing(query);
      }

      return ret;
    }

    Matcher songInfo = songInfoPathPattern.matcher(resource);
    boolean songInfoFound = songInfo.find();

    if (true == songInfoFound)
    {
      String id = songInfo.group(1);

      ret = buildSongInfo(query, id);

      return ret;
    }

    return super.dispatchPath(request);
  }

  /**
   * Returns the jukebox constants provider instance.
   */
  @Override
  protected ServiceConstants createDescriptor()
  {
    return JukeboxConstantsProvider.getInstance();
  }

  /**
   * Identifies KJBService as the service class.
   */
  @Override
  protected Class getServiceClass()
  {
    return KJBService.class;
  }
}
