/*
 * Holds the jukebox skin's lookup keys in one shared instance obtained through getInstance.
 * Instance keys are built from the "JBS." prefix returned by getPrefix or from the base class's
 * getServicePrefix, while static keys are literal strings used as they stand. The command and view
 * names are the values JukeboxSkinHandler compares incoming selections against, so changing one
 * changes which navigator method runs. The service name and prefix are also exposed as static
 * constants that must keep the same values as the overridden methods.
 */
package qnext.external.services.jukebox.client.gui.skin;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.skin.BaseSkin;
import qnext.external.services.jukebox.core.JukeboxConstantsProvider;

/**
 * Instance fields are initialized during construction by calling getPrefix or getServicePrefix, so
 * those methods must not depend on state set later in the constructor.
 */
public class JukeboxSkin extends BaseSkin
{
    // skin key for displaying just one category
    //
    public final String category = getPrefix() + "category";

    // key for generic "content" component
    //
    public final String content = getPrefix() + "content";

    // key for "content" of albums
    //
    public final String contentAlbums = getPrefix() + "content.albums";

    // key for "content" of details
    //
    public final String contentDisplay = getPrefix() + "content.display";

    // toolbar buttons
    //
    public final String playNow = getPrefix() + "playnow";

    // status bar of contents area
    //
    public final String status = getPrefix() + "status";

    // progress bar
    //
    public final String progressBase = getPrefix() + "progress.base";

    // no results
    //
    public final String searchNotFound = getPrefix() + "search.not.found";

    // mute-unmute speaker
    //
    public final String volumeSoundToggle = getPrefix() + "Jukebox.Client.VolumePanel.ToggleIcon.SoundOnOff";

    // song count label on categories panel
    //
    public final String categorySongCount = getPrefix() + "Jukebox.Client.Category.Label.SongCount";

    // my radio table
    //
    public final String myRadioTable = getPrefix() + "Jukebox.Client.MyRadio.Table";

    // global search parameter selection combo
    //
    public final String searchParamsCombo = getPrefix() + "Jukebox.Global.Search.Params.Combo";
    /**
     * Paired with the search parameter combo above; resolves to
     * "JBS.Jukebox.Global.Search.TextEdit".
     */
    public final String searchTextEdit = getPrefix() + "Jukebox.Global.Search.TextEdit";

    // instructions label for browse
    //
    public final String instructionsCreateLabel = getPrefix() + "Label.InstructionsCreate";

    // browse upload/import button
    //
    public final String categoryImportButton = getPrefix() + "Jukebox.Client.Category.Panel.Library.ImportButton";

    // player
    //
    public final String player = getPrefix() + "Player";

    // menu for causing primary item list to display desired category
    //
    public final String categoryMenu = getPrefix() + "category.menu";

    // primary item list
    //
    public final String categoryTitle = getPrefix() + "category.title";

    // primary item sorting
    //
    public final String categorySortArrow = getPrefix() + "category.sort.arrow";
    /**
     * Key for the sort control itself, beside the arrow key above; resolves to
     * "JBS.category.sort".
     */
    public final String categorySort = getPrefix() + "category.sort";
    
    // category splitter
    //
    public final String categorySplitter = getPrefix() + "category.splitter";

    // menu for adding title to playlist
    //
    public final String playNowMenu = getPrefix() + "playnow.menu";

    // title of the play now area
    //
    public final String playNowTitle = getPrefix() + "playnow.title";

    // playlist drag and drop
    //
    public final String playlistDragAndDrop = getPrefix() + "playlist.draganddrop";

    // instructions in playlist table empty state
    //
    public final String playlistPrompt = getPrefix() + "playlist.prompt";

    /**
     * Unprefixed, unlike the instance keys above, so it is used exactly as written.
     */
    public static final String focusKey = "focus";
    /**
     * These upper-case keys already carry their full namespace and are not prefixed.
     */
    public static final String tableHeaderInsetLeft = "SERVICE.JUKEBOX.TABLE.HEADER.INSET.LEFT";
    public static final String tableHeaderInsetRight = "SERVICE.JUKEBOX.TABLE.HEADER.INSET.RIGHT";
    public static final String tableHeaderRolloverUnderline = "SERVICE.JUKEBOX.TABLE.HEADER.ROLLOVER.UNDERLINE";
    public static final String categoryRolloverBorderColor = "SERVICE.JUKEBOX.SERVICE.CATEGORY.ROLLOVER.COLOR.BORDER";
    public static final String categoryRolloverColor = "SERVICE.JUKEBOX.SERVICE.CATEGORY.ROLLOVER.COLOR";

    /**
     * Image keys for the active content marker, the sort direction and the category tree icons,
     * all used as written.
     */
    public static final String contentActiveKey = "Service.Jukebox.Content.Active";
    public static final String sortDownImage = "Image.Jukebox.Sort.Down";
    public static final String sortUpImage = "Image.Jukebox.Sort.Up";
    public static final String treeIconAlbum = "Jukebox.TreeIcon.Album";
    public static final String treeIconArtist = "Jukebox.TreeIcon.Artist";
    public static final String treeIconGenre = "Jukebox.TreeIcon.Genre";
    public static final String treeIconPlayingNow = "Jukebox.TreeIcon.PlayingNow";
    public static final String treeIconPlaylists = "Jukebox.TreeIcon.Playlists";
    public static final String treeIconSharePlaylist = "Jukebox.TreeIcon.SharePlaylist";

    /**
     * One icon key per audio format, plus a shared key for a mixed selection.
     */
    public static final String fileIconOgg = "Jukebox.FileIcon.Ogg";
    public static final String fileIconMp3 = "Jukebox.FileIcon.Mp3";
    public static final String fileIconMp4 = "Jukebox.FileIcon.Mp4";
    public static final String fileIconAac = "Jukebox.FileIcon.Aac";
    public static final String fileIconWma = "Jukebox.FileIcon.Wma";
    public static final String fileIconWav = "Jukebox.FileIcon.Wav";
    public static final String fileIconAu = "Jukebox.FileIcon.Au";
    public static final String fileIconAiff = "Jukebox.FileIcon.Aiff";
    public static final String fileIconMultiple = "Jukebox.FileIcon.Multiple";

    /**
     * Key for a song entry, used as written.
     */
    public static final String songKey = "Jukebox.Song";

    /**
     * Images for the category entries, one per category label below.
     */
    public static final String categoryArtistImage = "Image.Jukebox.Category.Artist";
    public static final String categoryAlbumImage = "Image.Jukebox.Category.Album";
    public static final String categoryGenreImage = "Image.Jukebox.Category.Genre";
    public static final String categoryPlaylistImage = "Image.Jukebox.Category.Playlist";
    public static final String categoryNowPlayingImage = "Image.Jukebox.Category.Now.Playing";
    public static final String categorySearchImage = "Image.Jukebox.Category.Search";

    /**
     * One image per content view, matching the albums and details view names further down.
     */
    public static final String contentsAlbumsImage = "Image.Jukebox.Contents.Albums";
    public static final String contentsDetailsImage = "Image.Jukebox.Contents.Details";

    /**
     * Column header keys use getServicePrefix from the base class instead of getPrefix, so their
     * namespace follows the base class.
     */
    public final String tableHeaderTrack = getServicePrefix() + "TableHeader.Track";
    public final String tableHeaderArtist = getServicePrefix() + "TableHeader.Artist";
    public final String tableHeaderAlbum = getServicePrefix() + "TableHeader.Album";
    public final String tableHeaderGenre = getServicePrefix() + "TableHeader.Genre";
    public final String tableHeaderLength = getServicePrefix() + "TableHeader.Length";
    public final String tableHeaderYear = getServicePrefix() + "TableHeader.Year";

    /**
     * Labels for the category list, in the same service namespace as the headers.
     */
    public final String categoryArtistsLabel = getServicePrefix() + "CategoryArtists";
    public final String categoryAlbumsLabel = getServicePrefix() + "CategoryAlbums";
    public final String categoryGenreLabel = getServicePrefix() + "CategoryGenre";
    public final String categoryPlaylistsLabel = getServicePrefix() + "CategoryPlaylists";
    public final String categoryNowPlayingLabel = getServicePrefix() + "CategoryNowPlaying";
    public final String categorySearchResultsLabel = getServicePrefix() + "CategorySearchResults";

    /**
     * Actions for the play-now area, all in the service namespace.
     */
    public final String viewNowPlayingAction = getServicePrefix() + "PlayNow.ViewNowPlaying";
    public final String viewPlaylistAction   = getServicePrefix() + "PlayNow.ViewPlaylist";
    public final String clearListAction      = getServicePrefix() + "PlayNow.ClearList";
    public final String playSongAction       = getServicePrefix() + "PlaySong";
    public final String playSelectedAction   = getServicePrefix() + "PlaySelected";
    public final String playingNowAction     = getServicePrefix() + "PlayingNow";

    /**
     * Playlist management actions, from creating and renaming to adding and removing songs.
     */
    public final String newPlaylistAction           = getServicePrefix() + "PlaylistNew";
    public final String savePlaylistAction          = getServicePrefix() + "PlaylistSaveNew";
    public final String renamePlaylistAction        = getServicePrefix() + "PlaylistRename";
    public final String deletePlaylistAction        = getServicePrefix() + "PlaylistDelete";
    public final String removeFromPlaylistAction    = getServicePrefix() + "RemoveFromPlaylist";
    public final String removeFromNowPlayingAction  = getServicePrefix() + "RemoveFromNowPlaying";
    public final String addToPlaylistAction         = getServicePrefix() + "PlaylistAddTo";

    /**
     * Actions that switch the category view or open properties.
     */
    public final String artistViewAction = getServicePrefix() + "ArtistView";
    public final String albumViewAction = getServicePrefix() + "AlbumView";
    public final String genreViewAction = getServicePrefix() + "GenreView";
    public final String propertiesAction = getServicePrefix() + "Properties";

    /**
     * Entry keys for own and shared playlists.
     */
    public final String playlistItemAction = getServicePrefix() + "PlaylistItem";
    public final String sharedPlaylistItemAction = getServicePrefix() + "SharedPlaylistItem";    

    /**
     * Action that clears the search results category.
     */
    public final String clearSearchResultsAction = getServicePrefix() + "ClearSearchResults";

    /**
     * Share and unshare one playlist.
     */
    public final String playlistShareAction     = getServicePrefix() + "PlaylistShare";
    public final String playlistUnshareAction   = getServicePrefix() + "PlaylistUnshare";

    /**
     * Actions on a saved radio entry.
     */
    public final String playRadioAction = getServicePrefix() + "PlayRadio";
    public final String editRadioAction = getServicePrefix() + "EditRadio";
    public final String removeRadioAction = getServicePrefix() + "RemoveRadio";

    /**
     * Share or unshare everything at once.
     */
    public final String shareAllAction = getServicePrefix() + "ShareAll";
    public final String unshareAllAction = getServicePrefix() + "UnshareAll";

    /**
     * Share or unshare the current selection.
     */
    public final String shareAction = getServicePrefix() + "Share";
    public final String unshareAction = getServicePrefix() + "Unshare";

    /**
     * Command names compared by JukeboxSkinHandler.onSelection; each matching name calls one
     * navigator method, and downloadMusicCommand only logs a warning there.
     */
    public final static String downloadMusicCommand = "DownloadMusic";
    public final static String newPlaylistCommand = "NewPlaylist";
    public final static String renamePlaylistCommand = "RenamePlaylist";
    public final static String deletePlaylistCommand = "DeletePlaylist";
    public final static String playCommand = "Play";
    public final static String removeSongsCommand = "RemoveSongs";
    public final static String showPropertiesCommand = "ShowProperties";
    public final static String importCommand = "Import";
    public final static String createRadioCommand = "CreateRadio";
    public final static String globalSearchCommand = "GlobalSearch";

    /**
     * View names dispatched as albums mode on or off; the same literals are accepted as the third
     * path segment by JukeboxSkinHandler.matchesPath.
     */
    public final static String albumsView = "albums";
    public final static String detailsView = "details";

    /**
     * State keys used as written; several have prefixed counterparts further down.
     */
    public static final String qualityKey = "Quality";
    public static final String tableSelectionExistsKey = "TableSelectionExists";
    public static final String songExistsKey = "SongExists";
    public static final String treeSelectionKey = "TreeSelection";
    public static final String reducedQualityEnabledKey = "ReducedQualityEnabled";
    public static final String bestQualityEnabledKey = "BestQualityEnabled";
    public static final String statusBarProgressKey = "StatusBarProgress";
    public static final String activeComponentKey = "ActiveComponent";
    public static final String nextSongExistsKey = "NextSongExists";
    public static final String previousSongExistsKey = "PreviousSongExists";
    public static final String livePluginKey = "LivePlugin";
    public static final String showGlobalSearchKey = "ShowGlobalSearch";
    public static final String showMyRadioPanelKey = "ShowMyRadioPanel";
    public static final String globalSearchEnabledKey = "GlobalSearchEnabled";
    public static final String showNoRadioKey = "ShowNoRadio";
    public static final String showNoMusicKey = "ShowNoMusic";
    public static final String isSearchingKey = "isSearching";
    /**
     * Prefixed form of the quality key, resolving to "JBS.Quality".
     */
    public final String qualityState = getPrefix() + "Quality";
    /**
     * Playback state key; its values are the three state names that follow.
     */
    public final String playbackStateKey = getPrefix() + "PlaybackState";
    public final static String startedState = "Started";
    public final static String stoppedState = "Stopped";
    public final static String pausedState = "Paused";
    /**
     * Player state key, taking the Unloaded and Loaded values below.
     */
    public final String playerStateKey = getPrefix() + "PlayerState";
    public final static String unloadedState = "Unloaded";
    public final static String loadedState = "Loaded";
    /**
     * Prefixed tree selection key; noneState is the value when nothing is selected.
     */
    public final String treeSelectionName = getPrefix() + "TreeSelection";
    public final static String noneState = "None";
    public final static String albumIcon = "AlbumI";
    public final static String albumCaption = "AlbumC";
    public final static String artistIcon = "ArtistI";
    public final static String artistCaption = "ArtistC";
    public final static String genreIcon = "GenreI";
    public final static String genreCaption = "GenreC";
    public final static String playlistIcon = "PlaylistI";
    public final static String playlistCaption = "PlaylistC";
    /**
     * Keys for the now-playing and search-results categories.
     */
    public final static String nowPlayingKey = "NowPlaying";
    public final static String searchResultsKey = "SearchResults";
    /**
     * Icon keys for the radio and music-finding entries.
     */
    public final static String myRadioIcon = "MyRadioI";
    public final static String findMusicIcon = "FindMusicI";
    /**
     * Prefixed counterparts of unprefixed keys above, for example "JBS.TableSelectionExists"
     * beside "TableSelectionExists".
     */
    public final String tableSelectionExistsName = getPrefix() + "TableSelectionExists";
    public final String playlistExistsKey = getPrefix() + "PlaylistExists";
    public final String activeComponentName = getPrefix() + "ActiveComponent";
    /**
     * Values for the active component key: the tree or the table.
     */
    public final static String treeKey = "Tree";
    public final static String tableKey = "Table";
    /**
     * Prefixed status bar and download enable keys.
     */
    public final String statusBarProgressName = getPrefix() + "StatusBarProgress";
    public final String downloadMusicEnableKey = getPrefix() + "DownloadMusicEnable";
    /**
     * Created on first use by getInstance and shared afterwards.
     */
    private static JukeboxSkin instance;



    /**
     * Protected so callers go through getInstance.
     */
    protected JukeboxSkin()
    {
        super(2);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized JukeboxSkin getInstance()
    {
        if (null == instance)
            instance = new JukeboxSkin();
        return instance;
    }

    @Override
    public String getServiceName()
    {
        // Same literal as jukeboxServiceKey; JukeboxSkinHandler reports this name as its own.
        return "JUKEBOX.SERVICE";
    }

    @Override
    public String getPrefix()
    {
        // Returns a constant, which lets the field initializers call it during construction; every
        // getPrefix key starts with "JBS.", the same text as jukeboxPrefix.
        return "JBS.";
    }
    /**
     * Static copies of the service name and prefix for callers without an instance; keep them
     * equal to getServiceName and getPrefix.
     */
    public static final String jukeboxServiceKey = "JUKEBOX.SERVICE";
    public static final String jukeboxPrefix = "JBS.";

    @Override
    protected ServiceConstants createProvider()
    {
        return JukeboxConstantsProvider.getInstance();
    }
}
