/*
 * Connects a skin-described Jukebox form to the code that drives it. createSkinModel supplies a
 * JukeboxSkin. buildUi first runs the inherited setup, then casts the inherited skinModel to
 * JukeboxSkin, looks up each widget by its skin id and loads the icons by image name into fields
 * that the getters expose. The setters write string properties into the skin. Most of them call
 * refreshSkin only when setSkinProperty returns true. buildUi must run before any getter or
 * setInfoLabelVisible is used, because until then every component and icon field is null.
 */
package qnext.external.services.jukebox.client.gui.skin;

import com.qnext.skin.FrameImage;
import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceSplitter;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceToggleIcon;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.Skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.skin.ServiceSkinForm;
import qnext.external.services.common.gui.skin.SkinModel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.engine.media.QualityLevel;

public class JukeboxView
    extends ServiceSkinForm
{


    /**
     * These component references stay null until buildUi resolves them from the skin ids.
     */
    private InstanceTree tree;
    private InstanceTable detailsTable;
    private InstanceTable nowPlayingTable;
    private InstanceScrollPane scrollPane;

    private InstanceToolIcon viewIcon;
    private InstanceLabel statusLabel;
    private InstanceLabel infoLabel;
    private InstanceImage progressHost;
    private InstanceImage progressOverlay;
    /**
     * These icons are filled once in buildUi from Skin.findImage and returned as they are by the
     * getters.
     */
    private ImageIcon playingNowIcon;
    private ImageIcon playlistsIcon;
    private ImageIcon sharePlaylistIcon;
    private ImageIcon folderOpenIcon;
    private ImageIcon oggIcon;
    private ImageIcon mp3Icon;
    private ImageIcon mp4Icon;
    private ImageIcon aacIcon;
    private ImageIcon wmaIcon;
    private ImageIcon wavIcon;
    private ImageIcon auIcon;
    private ImageIcon aiffIcon;
    private ImageIcon multipleIcon;
    private ImageIcon songIcon;
    private ImageIcon genreIcon;
    private ImageIcon albumIcon;
    private ImageIcon artistIcon;
    /**
     * setSongTypeView reads this for LIBRARY_PLAYLIST only: true gives PlaylistI, false gives
     * None. It is false until setPlaylistMode is called.
     */
    private boolean playlistMode;

    // Search page fields
    private InstanceTable detailTable;
    private InstanceToggleIcon volumeToggle;
    private InstanceComboBox sortCombo;
    private JTextComponent searchField;
    private InstanceLabel headerLabel;
    private InstanceButton searchButton;
    private InstancePanel playerPanel;
    private InstanceToolIcon categoryMenuIcon;
    private InstanceLabel categoryTitleLabel;
    private InstanceImage sortArrowImage;
    private InstanceButton sortButton;
    private InstanceSplitter splitter;
    private InstanceToolIcon nowPlayingMenuIcon;
    private InstanceLabel nowPlayingTitleLabel;
    private InstanceQuery query;
    private InstanceLabel countLabel;

    /**
     * This is the inherited skinModel seen as a JukeboxSkin, set in buildUi. Its fields are the
     * ids passed to findComponent2.
     */
    private JukeboxSkin skin;

    /**
     * Starts false and is not assigned anywhere else in this class, so updateFeatureState always
     * takes its first branch.
     */
    private boolean featureEnabled = false;


    /**
     * Only stores the flag. No skin property changes until setSongTypeView is called again with
     * LIBRARY_PLAYLIST.
     */
    public void setPlaylistMode( boolean mode )
    {
        playlistMode = mode;
    }


    /**
     * Returns a JukeboxSkin; buildUi casts the inherited skinModel to that type.
     */
    @Override
    protected SkinModel createSkinModel()
    {
        return new JukeboxSkin();
    }


    @Override
    protected void buildUi()
    {
        // The inherited setup runs before skinModel is read and before any component is looked up.
        super.buildUi();
        skin = (JukeboxSkin) this.skinModel;

        // Each lookup is cast to the type this form expects. A skin id that resolves to a
        // component of another class throws ClassCastException here.
        tree = (InstanceTree) findComponent2( skin.category );
        detailsTable = (InstanceTable) findComponent2( skin.content );
        nowPlayingTable = (InstanceTable) findComponent2( skin.playNow );
        scrollPane = (InstanceScrollPane) findComponent2( skin.contentAlbums );

        viewIcon = (InstanceToolIcon) findComponent2( skin.contentDisplay );
        detailTable = (InstanceTable) findComponent2( skin.myRadioTable );
        volumeToggle = (InstanceToggleIcon) findComponent2( skin.volumeSoundToggle );
        statusLabel = (InstanceLabel) findComponent2( skin.status );
        infoLabel = (InstanceLabel) findComponent2( skin.searchNotFound );

        progressHost = (InstanceImage) findComponent2( skin.progressBase );
        // Tiled overlay image for the progress indicator
        progressOverlay = getSkinApi().getUtility().createTemplateImage();
        // The overlay is created from the utility template rather than looked up, so it exists
        // even though the skin has no id for it. It is then nested inside progressHost below.
        progressOverlay.getFrameComponent().setSkinBounded( true );
        ImageIcon overlayImage = Skin.findImage( "Image.Jukebox.Progress.Overlay" );
        progressOverlay.setIcon( overlayImage );
        
        ((FrameImage) (Object) progressOverlay.getFrameComponent()).getTileSet().setTileX(true);

        // Add it on top of the progressHost
        progressHost.add( progressOverlay );

        // The tree, file-format and song icons come from fixed image names in the skin. A name the
        // skin lacks leaves whatever findImage returns for it in the field.
        albumIcon = Skin.findImage( "Jukebox.TreeIcon.Album" );
        artistIcon = Skin.findImage( "Jukebox.TreeIcon.Artist" );
        genreIcon = Skin.findImage( "Jukebox.TreeIcon.Genre" );
        playingNowIcon = Skin.findImage( "Jukebox.TreeIcon.PlayingNow" );
        playlistsIcon = Skin.findImage( "Jukebox.TreeIcon.Playlists" );
        sharePlaylistIcon = Skin.findImage( "Jukebox.TreeIcon.SharePlaylist" );
        folderOpenIcon = Skin.findImage( "Image.Search.Folder.Open" );

        oggIcon = Skin.findImage( "Jukebox.FileIcon.Ogg" );
        mp3Icon = Skin.findImage( "Jukebox.FileIcon.Mp3" );
        mp4Icon = Skin.findImage( "Jukebox.FileIcon.Mp4" );
        aacIcon = Skin.findImage( "Jukebox.FileIcon.Aac" );
        wmaIcon = Skin.findImage( "Jukebox.FileIcon.Wma" );
        wavIcon = Skin.findImage( "Jukebox.FileIcon.Wav" );
        auIcon = Skin.findImage( "Jukebox.FileIcon.Au" );
        aiffIcon = Skin.findImage( "Jukebox.FileIcon.Aiff" );
        multipleIcon = Skin.findImage( "Jukebox.FileIcon.Multiple" );

        songIcon = Skin.findImage( "Jukebox.Song" );

        // Search page
        sortCombo = (InstanceComboBox) findComponent2( skin.searchParamsCombo );
        headerLabel = (InstanceLabel) findComponent2( skin.instructionsCreateLabel );
        searchField = (JTextComponent) findComponent2( skin.searchTextEdit );
        searchButton = (InstanceButton) findComponent2( skin.categoryImportButton );
        playerPanel = (InstancePanel) findComponent2( skin.player );
        categoryMenuIcon = (InstanceToolIcon) findComponent2( skin.categoryMenu );
        categoryTitleLabel = (InstanceLabel) findComponent2( skin.categoryTitle );
        sortArrowImage = (InstanceImage) findComponent2( skin.categorySortArrow );
        sortButton = (InstanceButton) findComponent2( skin.categorySort );
        splitter = (InstanceSplitter) findComponent2( skin.categorySplitter );
        nowPlayingMenuIcon = (InstanceToolIcon) findComponent2( skin.playNowMenu );
        nowPlayingTitleLabel = (InstanceLabel) findComponent2( skin.playNowTitle );

        // This is the only lookup assigned without a cast.
        query = findComponent2( skin.playlistDragAndDrop );
        countLabel = (InstanceLabel) findComponent2( skin.playlistPrompt );
    }


    /**
     * Like every getter below, this returns the field set in buildUi, or null if buildUi has not
     * run yet.
     */
    public InstancePanel getPlayerPanel()
    {
        return playerPanel;
    }


    public InstanceToolIcon getCategoryMenuIcon()
    {
        return categoryMenuIcon;
    }


    public InstanceLabel getCategoryTitleLabel()
    {
        return categoryTitleLabel;
    }


    public InstanceImage getSortArrowImage()
    {
        return sortArrowImage;
    }


    public InstanceButton getSortButton()
    {
        return sortButton;
    }


    public InstanceSplitter getSplitter()
    {
        return splitter;
    }


    public InstanceToolIcon getNowPlayingMenuIcon()
    {
        return nowPlayingMenuIcon;
    }


    public InstanceLabel getNowPlayingTitleLabel()
    {
        return nowPlayingTitleLabel;
    }


    public InstanceButton getSearchButton()
    {
        return searchButton;
    }


    public InstanceTree getTree()
    {
        return tree;
    }


    public InstanceTable getDetailsTable()
    {
        return detailsTable;
    }


    public InstanceTable getNowPlayingTable()
    {
        return nowPlayingTable;
    }


    public InstanceQuery getQuery()
    {
        return query;
    }


    public InstanceLabel getCountLabel()
    {
        return countLabel;
    }


    public InstanceScrollPane getScrollPane()
    {
        return scrollPane;
    }


    public InstanceToolIcon getViewIcon()
    {
        return viewIcon;
    }


    public InstanceTable getDetailTable()
    {
        return detailTable;
    }


    public InstanceLabel getStatusLabel()
    {
        return statusLabel;
    }


    public InstanceLabel getInfoLabel()
    {
        return infoLabel;
    }


    public InstanceImage getProgressHost()
    {
        return progressHost;
    }


    public InstanceImage getProgressOverlay()
    {
        return progressOverlay;
    }


    public ImageIcon getAlbumIcon()
    {
        return albumIcon;
    }


    public ImageIcon getArtistIcon()
    {
        return artistIcon;
    }


    public ImageIcon getGenreIcon()
    {
        return genreIcon;
    }


    public ImageIcon getPlayingNowIcon()
    {
        return playingNowIcon;
    }


    public ImageIcon getPlaylistsIcon()
    {
        return playlistsIcon;
    }


    public ImageIcon getSharePlaylistIcon()
    {
        return sharePlaylistIcon;
    }


    public ImageIcon getFolderOpenIcon()
    {
        return folderOpenIcon;
    }


    public ImageIcon getOggIcon()
    {
        return oggIcon;
    }


    public ImageIcon getMp3Icon()
    {
        return mp3Icon;
    }


    public ImageIcon getMp4Icon()
    {
        return mp4Icon;
    }


    public ImageIcon getAacIcon()
    {
        return aacIcon;
    }


    public ImageIcon getWmaIcon()
    {
        return wmaIcon;
    }


    public ImageIcon getWavIcon()
    {
        return wavIcon;
    }


    public ImageIcon getAuIcon()
    {
        return auIcon;
    }


    public ImageIcon getAiffIcon()
    {
        return aiffIcon;
    }


    public ImageIcon getMultipleIcon()
    {
        return multipleIcon;
    }


    public ImageIcon getSongIcon()
    {
        return songIcon;
    }


    public InstanceToggleIcon getVolumeToggle()
    {
        return volumeToggle;
    }


    public InstanceComboBox getSortCombo()
    {
        return sortCombo;
    }


    public JTextComponent getSearchField()
    {
        return searchField;
    }


    public InstanceLabel getHeaderLabel()
    {
        return headerLabel;
    }


    // Stores the selected quality in the skin and refreshes it
    public void onQualityChanged( QualityLevel audioQuality )
    {
        // refreshSkin runs on every call here, whether or not setSkinProperty reports a change. A
        // null audioQuality throws NullPointerException at getLabel.
        setSkinProperty( "Quality", audioQuality.getLabel() );
        refreshSkin();
    }


    // Maps the category type to a view name; the name is not applied
    public void setSongTypeView( CategoryType songType )
    {
        // Every branch below assigns a name, so this initial value is never written to the skin.
        String viewName = "";

        // The chain compares enum constants by identity. A null songType matches none of them and
        // ends in the final else.
        if ( CategoryType.ALBUM_ITEM == songType )
        {
            viewName = "AlbumI";
        }
        else if ( CategoryType.ALBUM_CATEGORY == songType )
        {
            viewName = "AlbumC";
        }
        else if ( CategoryType.ARTIST_ITEM == songType )
        {
            viewName = "ArtistI";
        }
        else if ( CategoryType.ARTIST_CATEGORY == songType )
        {
            viewName = "ArtistC";
        }
        else if ( CategoryType.GENRE_ITEM == songType )
        {
            viewName = "GenreI";
        }
        else if ( CategoryType.GENRE_CATEGORY == songType )
        {
            viewName = "GenreC";
        }
        else if ( CategoryType.PLAYLIST_ITEM == songType )
        {
            viewName = "PlaylistI";
        }
        else if ( CategoryType.LIBRARY_PLAYLIST == songType )
        {

            // Only treated as a playlist while playlist mode is set
            if ( playlistMode )
            {
                viewName = "PlaylistI";
            }
            else
            {
                viewName = "None";
            }
        }
        else if ( CategoryType.PLAYLIST_CATEGORY == songType )
        {
            viewName = "PlaylistC";
        }
        else if ( CategoryType.NOW_PLAYING == songType )
        {
            viewName = "NowPlaying";
        }
        else if ( CategoryType.SEARCH_RESULTS == songType )
        {
            viewName = "SearchResults";
        }
        else if ( CategoryType.MY_RADIO_ITEM == songType )
        {
            viewName = "MyRadioI";
        }
        else if ( CategoryType.FIND_MUSIC_ITEM == songType )
        {
            viewName = "FindMusicI";
        }
        else
        {
            // Any type not listed above, including null, maps to None.
            viewName = "None";
        }
        // The chosen name is written to the TreeSelection skin property, and refreshSkin runs only
        // if setSkinProperty returns true. Example: ARTIST_CATEGORY writes ArtistC.
        // LIBRARY_PLAYLIST writes PlaylistI with playlist mode on and None with it off.
        if ( setSkinProperty( "TreeSelection", viewName ) ) refreshSkin();
    }


    // Refreshes the skin when the table selection state changes
    public void setTableSelectionExists( boolean selectionExists )
    {
        // String.valueOf gives the text true or false. That is the form every boolean skin
        // property in this class takes.
        if ( true == setSkinProperty( "TableSelectionExists", String.valueOf( selectionExists ) ) )
        {
            refreshSkin();
        }
    }


    // Refreshes the skin when the song selection state changes
    public void setSongExists( boolean songExists )
    {
        if ( true == setSkinProperty( "SongExists", String.valueOf( songExists ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Determines a style key for a tree or table component; the key is not applied.
     * 
     * @param component
     */
    public void applyComponentStyle( JComponent component )
    {
        // Held as Object and cast to String at the call. Only a JTree or a JTable, subclasses
        // included, gets a key.
        Object componentKey = null;

        if ( component instanceof JTree )
        {
            componentKey = "Tree";
        }
        else if ( component instanceof JTable )
        {
            componentKey = "Table";
        }
        // For any other component componentKey stays null, and the short-circuit skips
        // setSkinProperty entirely. Example: a CellSelectionTable, being a JTable subclass, would
        // set ActiveComponent to Table.
        if ( null != componentKey && setSkinProperty( "ActiveComponent", (String) componentKey ) ) refreshSkin();
    }


    /**
     * Shows or hides the status bar progress.
     * 
     * @param status
     */
    public void setStatusBarProgress( boolean status )
    {
        if ( true == setSkinProperty( "StatusBarProgress", String.valueOf( status ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Enables or disables the button of the given quality level.
     * 
     * @param quality
     * @param premiumLevel
     */
    public void setQualityEnabled( QualityLevel quality, boolean premiumLevel )
    {
        String componentKey = null;
        if ( QualityLevel.REDUCED == quality )
        {
            componentKey = "ReducedQualityEnabled";
        }
        else if ( QualityLevel.BEST == quality )
        {
            componentKey = "BestQualityEnabled";
        }

        // Unlike the other setters, this does not call refreshSkin, whatever setSkinProperty
        // returns. The key is chosen only for REDUCED and BEST.
        setSkinProperty( componentKey, String.valueOf( premiumLevel ) );
    }


    /**
     * Reports that the feature is disabled.
     * 
     * @param enableFeature
     */
    public void updateFeatureState( boolean enableFeature )
    {
        // While featureEnabled is false, every call logs the warning and returns. If it were true,
        // only enableFeature true would log, and false would do nothing.
        if ( false == this.featureEnabled )
        {
            DebugLog.log( "This feature is disabled!", DebugLog.Level.WARN, true );
            return;
        }

        if ( enableFeature )
        {
            DebugLog.log( "This feature is disabled!", DebugLog.Level.WARN, true );
            return;
        }
    }


    /**
     * Shows or hides the live plugin.
     * 
     * @param livePlugin
     */
    public void setLivePlugin( boolean livePlugin )
    {
        if ( true == setSkinProperty( "LivePlugin", String.valueOf( livePlugin ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Shows or hides the global search.
     * 
     * @param showGlobalSearch
     */
    public void setShowGlobalSearch( boolean showGlobalSearch )
    {
        // The show, enabled and message setters below all follow the same pattern: write one
        // boolean property, then refresh only when setSkinProperty returns true.
        if ( setSkinProperty( "ShowGlobalSearch", String.valueOf( showGlobalSearch ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Shows or hides the MyRadio panel.
     * 
     * @param show
     */
    public void setShowMyRadioPanel( boolean show )
    {
        if ( setSkinProperty( "ShowMyRadioPanel", String.valueOf( show ) ) )
        {
            refreshSkin();
        }
    }


    public void setGlobalSearchEnabled( boolean globalSearch )
    {
        if ( setSkinProperty( "GlobalSearchEnabled", String.valueOf( globalSearch ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Changes the Swing label directly rather than a skin property, so no refresh is involved.
     * Calling this before buildUi throws NullPointerException on infoLabel.
     */
    public void setInfoLabelVisible( boolean visible )
    {
        // Check to see if there is a state change
        if ( visible == infoLabel.isVisible() )
        {
            return;
        }
        infoLabel.setVisible( visible );
    }


    /**
     * Determines whether the "no radio" message is visible or not
     * 
     * @param value
     */
    public void setShowNoRadio( boolean value )
    {
        if ( setSkinProperty( "ShowNoRadio", String.valueOf( value ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Determines whether the "no music" message is visible or not
     * 
     * @param value
     */
    public void setShowNoMusic( boolean value )
    {
        if ( setSkinProperty( "ShowNoMusic", String.valueOf( value ) ) )
        {
            refreshSkin();
        }
    }


    /**
     * Sets whether or not a search is currently being performed.
     * 
     * @param isSearching
     */
    public void setSearching( boolean isSearching )
    {
        // The key starts with a lower-case letter, unlike every other key in this class. Skin
        // conditions must use exactly this spelling.
        if ( setSkinProperty( "isSearching", String.valueOf( isSearching ) ) )
        {
            refreshSkin();
        }
    }

}
