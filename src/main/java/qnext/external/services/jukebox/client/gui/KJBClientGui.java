/*
 * Builds and runs the jukebox client window. initialize runs on the Swing event thread and looks
 * up the panel, skin API, client and data services in the registry of the MainView container. It
 * then builds the skin, player, category tree, tables, menus and drop handler, restores saved
 * table settings and starts the navigator on the node store. User actions reach inner listeners
 * for the toolbar icons, count label, table header, player events and focus, and these route them
 * to the CategoryNavigator, the table views and the ItemFilter playlist. Four TableViewState
 * objects keep sort settings per view (albums or details) and per kind of category (queue or any
 * other). The initState field goes from 0 to 1 in dispose, after which initialize and
 * onPropertiesChanged return early.
 */
package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceSplitter;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.Skin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.client.gui.BaseClientGui;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.DataService;
import qnext.external.services.common.gui.skin.SkinColors;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.gui.skin.SkinForm;
import qnext.external.services.common.gui.skin.SkinForm.MissingSkinFrameException;
import qnext.external.services.common.gui.table.HeaderRenderers;
import qnext.external.services.common.gui.table.sortable.SortableTable;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.audio.PlayerOptions;
import qnext.external.services.jukebox.audio.suggest.SuggestionCache;
import qnext.external.services.jukebox.audio.suggest.SuggestionQueue;
import qnext.external.services.jukebox.client.browser.BrowserInfo;
import qnext.external.services.jukebox.client.gui.albums.AlbumDataModel;
import qnext.external.services.jukebox.client.gui.callback.PlayerCallbacks;
import qnext.external.services.jukebox.client.gui.menu.PlayerMenu;
import qnext.external.services.jukebox.client.gui.menu.PlaylistMenu;
import qnext.external.services.jukebox.client.gui.menu.CategoryMenu;
import qnext.external.services.jukebox.client.gui.properties.KJBPropertiesDialog;
import qnext.external.services.jukebox.client.gui.queue.TrackListPanel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueTableModel;
import qnext.external.services.jukebox.client.gui.table.renderers.CurrentSongRenderer;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxSkinHandler;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.client.gui.dnd.TableTransferHandler;
import qnext.external.services.jukebox.client.gui.tree.CategoryNode;
import qnext.external.services.jukebox.client.gui.tree.CategoryTree;
import qnext.external.services.jukebox.client.session.ClientSession;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.client.session.StatusReporter;
import qnext.external.services.jukebox.client.session.TrackDetail;
import qnext.external.services.jukebox.client.network.KJBPlayerState;
import qnext.external.services.jukebox.playback.PlayerUi;
import qnext.external.services.jukebox.playback.Playlist;
import qnext.external.services.jukebox.player.ui.PlaybackListener;
import qnext.external.services.jukebox.player.ui.controls.PlayerControls;
import qnext.external.services.jukebox.shared.Features;
import qnext.external.services.jukebox.shared.settings.PlayerSettings;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.shared.types.PlayMode;
import qnext.external.services.lib.component.core.ComponentContainer;
import qnext.external.services.lib.component.core.ComponentRegistry;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class KJBClientGui extends BaseClientGui {

	public final static int STATE_NEW = 0;
	public final static int STATE_RUNNING = 0;
	/**
	 * Holds 0 until dispose sets the literal value 1; STATE_NEW and STATE_RUNNING both equal 0, so
	 * only the value 1 is ever tested as the disposed state.
	 */
	private int initState = STATE_NEW;
	public final static boolean ENABLE_LOGGING = false;

	private boolean propertiesVisible;

	private JPanel mainPanel;
	private CategoryMenu categoryMenu;
	private PlaylistMenu playlistMenu;
	private ToolbarActionListener toolbarActionListener;

	private JukeboxSkinHandler transportListener;
	private CategoryNavigator playbackController;
	private JukeboxView mainSkin;
	private TrackDetail currentDetail;
	private Duid currentDuid;
	private Duid otherDuid;
	private PlayMode currentPlayMode;

	/**
	 * Component container whose registry supplies every lookup in initialize and getConnection; it
	 * is also returned by getComponentContainer and getMainView.
	 */
	private MainView services = new MainView();
	private QueueController queueController;
	private ItemFilter playlist;
	private FocusTracker focusTracker;
	private JComponent focusedComponent;

	/**
	 * Class objects are taken from freshly built instances when the class loads, and initialize
	 * uses them as registry lookup keys.
	 */
	private static final Class browserClassRef = new BrowserInfo().getClass();
	private static final Class playerClassRef = new PlayerSettings().getClass();
	private BrowserInfo skinBinding;
	private PlayerSettings skinBindingPlayer;

	/*
	 * Only one of the details and albums views is displayed at a time; the
	 * albums mode setting decides which one.
	 */
	private CategoryTree treeController;
	/**
	 * detailsView wraps the skin's details table and nowPlayingView wraps the now-playing table in
	 * play-now mode; categoryView is built over the same details table, so both main views share
	 * one SortableTable.
	 */
	private TrackListPanel detailsView;
	private TrackListPanel nowPlayingView;
	private AlbumDataModel categoryView;

	/**
	 * Is playback enabled for the client?
	 */
	private boolean playbackEnabled;

	/**
	 * Is shuffle mode initially enabled?
	 */
	private boolean shuffleEnabled;

	/**
	 * Sort states of the table for the albums and details views.
	 */
	private TableViewState albumsState;
	private TableViewState albumsHiddenState;
	private TableViewState detailsState;
	private TableViewState detailsHiddenState;

	private boolean hasSubscription;
	private PlayerCallbacks skinExtension;

	private SuggestionCache cacheService;
	/**
	 * Created with the window, so togglePlayback and onPlaylistEvent can use it without a null
	 * check even before initialize runs.
	 */
	private SuggestionQueue playlistQueue = new SuggestionQueue();

	private KJBPlayerState jukeboxClient;
	private StatusReporter selectionService;
	/**
	 * Splitter position asked for while the splitter still had zero width; the resize listener
	 * applies it and clears it back to null.
	 */
	private Double pendingSplitterPos;
	private SplitterResizeListener splitterListener;
	private TableHeaderPressListener headerListener;
	private boolean initialized;
	private TableTransferHandler dropHandler;
	private PlaylistMouseHandler mouseHandler;
	/**
	 * Selected, checked and unchecked rows taken from the outgoing view in setAlbumsMode and
	 * reapplied by restoreSelection; onPlaylistEvent nulls all three lists.
	 */
	private List pendingItems;
	private List pendingFolders;
	private List pendingTracks;

	/**
	 * Returns the queue sort state of whichever view is active, never one of the hidden states.
	 */
	public TableViewState getActiveTableState() {
		return categoryView.isAlbumsMode() ? albumsState : detailsState;
	}

	/**
	 * Copies each view's non-queue sort into its queue state, so afterwards the queue sorts the
	 * same way as the other categories in that view.
	 */
	public void refreshTableStates() {
		detailsState.copyFrom(detailsHiddenState);
		albumsState.copyFrom(albumsHiddenState);
	}

	@Override
	public ComponentContainer getComponentContainer() {
		return services;
	}

	public void onCreate2() {
	}

	/**
	 * The window registers itself before the container activates, so components it activates can
	 * look the window up.
	 */
	public void initServices() {
		services.getRegistry().register(this);
		services.activate();
	}

	/**
	 * Initialize dependencies and skin properties. This must be done in the
	 * EDT.
	 */
	public void initialize() {

		// Off the event thread the method calls itself through invokeAndWait, which blocks the
		// caller until setup is done; exceptions from either level are only printed, and the
		// return keeps the body from running twice.
		if (!SwingUtilities.isEventDispatchThread()) {

			/**
			 * Initialize the skin in the EDT
			 * */
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						try {
							initialize();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return;
		}

		// Already disposed
		if (1 == initState) {
			return;
		}

		// Set before any lookups; dispose reads it to choose full cleanup, and it stays true even
		// if initialize returns early at attachToFrame.
		initialized = true;
		ComponentRegistry registry = services.getRegistry();
		mainPanel = (JPanel) registry.lookup(JPanel.class);
		SkinAPI api = (SkinAPI) registry.lookup(SkinAPI.class);

		skinBinding = (BrowserInfo) registry.lookup(browserClassRef);
		skinBindingPlayer = (PlayerSettings) registry.lookup(playerClassRef);

		KJBClient client = (KJBClient) registry.lookup(KJBClient.class);

		// Without a KJBClient, playback and subscription stay false and the saved-settings block
		// further down is skipped.
		if (null != client) {
			playbackEnabled = client.isPlaybackEnabled();
			hasSubscription = null != client.getSubscription();
		}

		SkinColors.load(api.getSkin());

		/**
		 * Create the main skin and add its contents to the main panel
		 * */
		mainSkin = new JukeboxView();
		mainSkin.setPlaylistMode(playbackEnabled);
		mainSkin.setStatusBarProgress(true);
		// skinContext is an inherited field; the skin API and content pane go into it before the
		// skin handler and extensions are added.
		skinContext = mainSkin.getContext();
		skinContext.setSkinApi(api);
		skinContext.setContentPane(mainPanel);

		/**
		 * Register the skin handler
		 * */
		transportListener = new JukeboxSkinHandler();
		skinContext.addSkinHandler(transportListener);

		/**
		 * Create the playback controller
		 * */
		playbackController = new CategoryNavigator(this);
		// The skin handler forwards transport actions from the skin to this navigator, which also
		// receives the window itself.
		transportListener.setController(playbackController);

		/**
		 * Add the skin extensions
		 * */
		String skinPath = mainSkin.getSkinPath();
		// The extension XML is resolved under the main skin's path, and that path is passed as its
		// base, so for skin path P the file read is P/PLJBClient.xml.
		api.loadSkinExtension(this, skinPath + "/PLJBClient.xml", skinPath);
		CurrentSongRenderer.loadAttributes(api.getSkin());

		/**
		 * Attach the main skin to the frame and select the default play mode.
		 * */
		try {
			// If the skin frame is missing, initialize stops here and the player, tree, tables,
			// menus and services stay null.
			mainSkin.attachToFrame();
		} catch (MissingSkinFrameException ex) {
			return;
		}

		// Runs before the player and tables exist. When no play mode is available it renders the
		// service page into the main panel and returns, but initialize still goes on.
		selectDefaultMode();
		/**
		 * Initialize the underlying player
		 * */
		BaseAPI baseApi = (BaseAPI) registry.lookup(BaseAPI.class);
		// The player state is built around this window, bound to the skin's player panel, and then
		// given the listener that handles previous/next, shuffle and repeat events.
		jukeboxClient = new KJBPlayerState(this);

		PlayerUi.bindPlayer(api, baseApi, mainSkin.getPlayerPanel(),
				jukeboxClient);

		jukeboxClient.getView().addListener(new PlayerEventListener());

		focusTracker = new FocusTracker();
		// The details view must exist before categoryView is built below, because AlbumDataModel
		// takes detailsView's table.
		initTreeController();
		initTables();
		initNowPlayingTable();

		categoryMenu = new CategoryMenu(this);
		playlistMenu = new PlaylistMenu(this);
		toolbarActionListener = new ToolbarActionListener();

		// Each toolbar icon is optional in the skin, so a listener is attached only to icons that
		// are present; dispose removes them with the same checks.
		if (null != mainSkin.getCategoryMenuIcon()) {
			mainSkin.getCategoryMenuIcon().addActionListener(toolbarActionListener);
		}

		if (null != mainSkin.getNowPlayingMenuIcon()) {
			mainSkin.getNowPlayingMenuIcon().addActionListener(toolbarActionListener);
		}

		if (null != mainSkin.getViewIcon()) {
			mainSkin.getViewIcon().addActionListener(toolbarActionListener);
		}

		DataService dataApi = (DataService) registry.lookup(DataService.class);
		selectionService = new StatusReporter(dataApi);
		categoryView = new AlbumDataModel(this, mainSkin.getScrollPane(),
				detailsView.getTable());
		queueController = new QueueController(this);

		// The queue controller and player state get events from the parent container's event
		// registry, not from this window's own registry.
		ComponentRegistry eventRegistry = services.getParentContainer()
				.getEventRegistry();

		eventRegistry.register(queueController);
		eventRegistry.register(jukeboxClient);

		/**
		 * Restore the table settings from the last session
		 * */
		if (null != client) {
		// Saved column counts are applied only when they are positive; a missing value, zero or a
		// negative value leaves the model's defaults.
		Integer detailsColumns = (Integer) client
				.getProperty("service.jukebox.details.table.columns");
		AlbumDataModel albumModel = getCategoryView();

		if (null != detailsColumns && 0 < detailsColumns.intValue()) {
			albumModel.setDetailsColumns(detailsColumns.intValue());
		}

		Integer albumsColumns = (Integer) client
				.getProperty("service.jukebox.albums.table.columns");

		if (null != albumsColumns && 0 < albumsColumns.intValue()) {
			albumModel.setAlbumsColumns(albumsColumns.intValue());
		}

		// Albums view is the default; a saved value other than "albums" selects details, and
		// setAlbumsMode does nothing when the mode already matches.
		boolean albumsActive = true;
		String activeView = (String) client
				.getProperty("service.jukebox.active.view");

		if (null != activeView) {
			albumsActive = activeView.equals("albums");
		}

		setAlbumsMode(albumsActive);
		// Goes through setSplitterPosition, which stores the value until the first resize if the
		// splitter is not laid out yet.
		Double splitterPos = (Double) client
				.getProperty("service.jukebox.category.splitter.pos");

		if (null != splitterPos) {
			setSplitterPosition(splitterPos);
		}
		}

		/**
		 * Register the drag and drop handler.
		 */
		dropHandler = new TableTransferHandler(this);
		// Drops go to the query component; presses on the count label select the clicked item and
		// may open the player menu.
		mainSkin.getQuery().getBaseComponent().setTransferHandler(dropHandler);
		mouseHandler = new PlaylistMouseHandler();

		((InstanceQuery) mainSkin.getCountLabel()).getBaseComponent()
				.addMouseListener(mouseHandler);
		// Started last, once every view, menu and handler exists, using the node store looked up
		// from the registry.
		playbackController.start(getConnection());
	}

	/**
	 * Returns the last focused table's owner only when that panel is in play-now mode; any other
	 * focus, or none, gives the default view. The cast assumes every SortableTable owner is a
	 * TrackListPanel.
	 */
	public ContentView getCurrentView() {
		if (focusedComponent instanceof SortableTable) {
			TrackListPanel panel = (TrackListPanel) ((SortableTable) focusedComponent)
					.getOwner();

			if (panel.isPlayNowMode()) {
				return panel;
			}
		}

		return getDefaultContentView();
	}

	/**
	 * The albums model is used in albums mode and the details panel otherwise.
	 */
	public ContentView getDefaultContentView() {
		return (categoryView.isAlbumsMode() ? categoryView : detailsView);
	}

	/**
	 * Get the listener tracking the focused component
	 * */
	public FocusListener getFocusListener() {
		return focusTracker;
	}

	public KJBPlayerState getClient() {
		return jukeboxClient;
	}

	public PlayerCallbacks getSkinExtension() {
		return skinExtension;
	}

	public SuggestionCache getCacheService() {
		return cacheService;
	}

	public SuggestionQueue getPlaylistQueue() {
		return playlistQueue;
	}

	public void onSelectionChanged(ClientSession jukeboxPlaylist) {
	}

	/**
	 * Show the service page in the main panel.
	 * */
	public void loadSkinImage() {
		try {
			// The page URL comes from the registry's BaseAPI; a malformed URL is only printed, and
			// the panel is left unchanged.
			URL url = ServiceClient.getErrorPageURL((BaseAPI) services.getRegistry().lookup(BaseAPI.class));
			ServiceClient.renderPage(mainPanel, mainSkin.getSkinApi(), url);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cascade a change of a track's duid to the underlying playlist and update
	 * the skin accordingly.
	 * */
	public void onPropertiesChanged(Duid oldDuid, Duid newDuid) {
		// After dispose, initState is 1 and the change is ignored.
		if (initState != STATE_NEW) {
			return;
		}

		// The playlist is updated first; the current duid follows only when it was the duid that
		// changed.
		playlist.replaceDuid(oldDuid, newDuid);

		if (null != currentDuid && true == currentDuid.equals(oldDuid)) {
			currentDuid = newDuid;
		}

		KJBPropertiesDialog dialog = playbackController.getPropertiesDialog();

		if (dialog != null) {
			dialog.replaceTrackId(oldDuid, newDuid);
			TreePath path = treeController.getSelectedPath();
			// Path component 1 is the tree's category label. It picks dialog field 1, 2 or 3 for
			// artists, albums or genres and reselects root, category and the new label. For
			// example, root > Artists > X with field 1 now Y becomes root > Artists > Y. Other
			// categories keep their selection.
			String categoryName = path.getPathComponent(1).toString();
			String label = null;

			if (categoryName.equals(playbackController.getArtistsLabel())) {
				label = dialog.getFieldValue(1);
			} else if (categoryName.equals(playbackController.getAlbumsLabel())) {
				label = dialog.getFieldValue(2);
			} else if (categoryName.equals(playbackController.getGenresLabel())) {
				label = dialog.getFieldValue(3);
			}

			if (null != label) {
				TreePath newPath = new TreePath(new Object[] { path.getPathComponent(0), categoryName, label });
				treeController.setSelectedPath(newPath);
			}
		}
	}

	/**
	 * Select the initial play mode, or show the service page when no mode is
	 * available.
	 * */
	private void selectDefaultMode() {
		// items is null when there are no player settings; mode ends up true exactly when there is
		// no list or the list has no elements.
		List items = (null == skinBindingPlayer ? null : skinBindingPlayer
				.getPlayModes());

		boolean placeholder = (null == items || 0 == items.size());
		boolean empty = (false == placeholder && true == items.isEmpty());
		boolean mode = (placeholder || empty);

		/**
		 * No modes are available
		 * */
		if (mode && !shuffleEnabled) {
			loadSkinImage();
			return;
		}

		if (shuffleEnabled) {
		}

		PlayMode defaultMode = null;

		// Without settings the mode is DEFAULT, or PREFERRED when that feature is on. With
		// settings the first listed mode wins unless the feature is on and PREFERRED is listed:
		// for [A, PREFERRED] the result is PREFERRED with the feature on and A with it off.
		if (null == skinBindingPlayer) {
			defaultMode = PlayMode.DEFAULT;

			if (Features.PREFERRED_MODE_ENABLED) {
				defaultMode = PlayMode.PREFERRED;
			}
		} else {
			items = skinBindingPlayer.getPlayModes();

			Iterator iterator = items.iterator();

			defaultMode = (PlayMode) iterator.next();

			if (Features.PREFERRED_MODE_ENABLED
					&& items.contains(PlayMode.PREFERRED)) {
				defaultMode = PlayMode.PREFERRED;
			}
		}

		// setPlayMode ignores a mode equal to the current one.
		setPlayMode(defaultMode);
	}

	/**
	 * Resets the toolbar display properties to their default settings.
	 */
	private void resetToolbar() {
		/**
		 * Reset the primary icons in the skin
		 */
		mainSkin.setSongTypeView(null);
		mainSkin.setTableSelectionExists(false);

	}

	private void initTreeController() {
		treeController = new CategoryTree(this);
	}

	/**
	 * Create the details table view.
	 * */
	private void initTables() {
		InstanceTable table = mainSkin.getDetailsTable();
		// false means the table is not in play-now mode, so getCurrentView never returns this
		// panel.
		detailsView = new TrackListPanel(this, table, false);

		/**
		 * Add the listener for managing sort mode
		 */
		QueueTableModel model = detailsView.getModel();
		// The header listener records each sort change into the matching TableViewState. All four
		// states below start from the details model's initial sort, so both views and both kinds
		// of category begin identical.
		headerListener = new TableHeaderPressListener(model);
		detailsView.getTable().getTableHeader().addMouseListener(headerListener);

		/**
		 * Register each of the hidden table states and primary table states
		 */
		detailsHiddenState = new TableViewState(model.isSorted(),
				model.isSortAscending(), model.getSortColumn());
		detailsState = new TableViewState(model.isSorted(),
				model.isSortAscending(), model.getSortColumn());
		albumsHiddenState = new TableViewState(model.isSorted(),
				model.isSortAscending(), model.getSortColumn());
		albumsState = new TableViewState(model.isSorted(),
				model.isSortAscending(), model.getSortColumn());
	}

	/**
	 * Create the Now Playing table view.
	 * */
	private void initNowPlayingTable() {
		InstanceTable table = mainSkin.getNowPlayingTable();
		// true puts this panel in play-now mode, which getCurrentView checks.
		nowPlayingView = new TrackListPanel(this, table, true);
	}

	/**
	 * Show the contents of the selected category node and update the table
	 * state accordingly.
	 * */
	public void onPlaylistEvent(CategoryNode node) {
		// Pending rows from an earlier view switch are dropped so restoreSelection cannot apply
		// them to a different category.
		pendingItems = null;
		pendingFolders = null;
		pendingTracks = null;

		CategoryType category = node.getCategory();
		Duid duid = node.getItem().getDuid();
		ContentView currentSession = getDefaultContentView();
		// Row count and session selection are updated before the early return below, so they
		// change even when the view already shows this duid.
		playlist.setRowCount(treeController.getTree().getRowCount());
		playlist.getSession().setSelection(duid, node.toString(), treeController.getSelectedDuids().size());

		// If the default view already holds a session for this duid, lock state, sort state and
		// the play button are left as they are.
		if ((null != currentSession.getSession()) && (currentSession.getSession().getDuid().equals(duid))) {
			return;
		}

		// The suggestions category loads the suggestion queue instead of starting a session on the
		// view.
		if (category.equals(CategoryType.SUGGESTIONS)) {
			playlistQueue.load();
		} else {
			currentSession.startSession(duid);
		}

		// Search locks the table, making it non-interactive and showing the info label, when the
		// playlist is not loading and has no pending items. Suggestions are interactive only with
		// a positive queue count. Other categories are unlocked, after resetting the queue when
		// shuffle is on.
		if (category.equals(CategoryType.SEARCH)) {
			boolean locked = ((false == playlist.isLoading() && 0 >= playlist.getPendingCount()));
			setTableLocked(locked);
		} else if (category.equals(CategoryType.SUGGESTIONS)) {
			boolean disable = (playlistQueue.getCount() <= 0);
			detailsView.setInteractive(false == disable);
		} else {
			if (isShuffleEnabled()) {
				boolean enabled = treeController.hasItems();

				detailsView.setInteractive(enabled);
				playlistQueue.reset(true, true);
			}

			setTableLocked(false);
		}

		TableViewState state = null;

		// Queue categories use the view's queue state and all others the hidden state; for example
		// albums mode with QUEUE gives albumsState and details mode with TRACKS gives
		// detailsHiddenState. The chosen state is applied to the shared details table.
		if (categoryView.isAlbumsMode()) {
			if (CategoryType.QUEUE == category) {
				state = albumsState;
			} else {
				state = albumsHiddenState;
			}
		} else {
			if (CategoryType.QUEUE == category) {
				state = detailsState;
			} else {
				state = detailsHiddenState;
			}
		}

		state.applyTo(detailsView.getTable());

		/**
		 * Show the category in the skin.
		 */
		mainSkin.setSongTypeView(category);

		/**
		 * Enable playing for the current table selection
		 */
		boolean playable = false;

		// Tracks, playlists and folders are always playable; artist and album categories are
		// playable only when the session counts at least one track for the duid.
		if ((CategoryType.TRACKS == category)
				|| (CategoryType.PLAYLISTS == category || CategoryType.FOLDERS == category)) {
			playable = true;
		}

		if (CategoryType.ARTISTS == category || CategoryType.ALBUMS == category || CategoryType.ARTIST == category || CategoryType.ALBUM == category) {
			ClientSession jukeboxPlaylist = playlist.getSession();

			if (0 < jukeboxPlaylist.getTrackCount(duid)) {
				playable = true;
			}
		}

		jukeboxClient.getView().getControls().setPlayEnabled(playable);
	}

	public void togglePlayback() {
		// With shuffle on and an active suggestion queue, the button moves the queue forward
		// instead of asking the navigator to toggle playback.
		if ((shuffleEnabled) && (playlistQueue.isActive())) {
			/**
			 * Advance the active suggestion queue.
			 */
			playlistQueue.next();
		} else {
			playbackController.togglePlayback();
		}
	}

	public TrackListPanel getDetailsView() {
		return detailsView;
	}

	public TrackListPanel getNowPlayingView() {
		return nowPlayingView;
	}

	public CategoryTree getTreeController() {
		return treeController;
	}

	public AlbumDataModel getCategoryView() {
		return categoryView;
	}

	/**
	 * Create a new track detail for the specified {@code duid}
	 * */
	public void setCurrentItem(Duid duid) {

		// The previous detail is released before a new one replaces it. The new detail gets the
		// current play mode and joins the container, both tables repaint to mark the current song,
		// and the album model and queue controller are told.
		if (null != currentDetail) {

			/**
			 * Release the previous detail
			 * */
			currentDetail.release();
			currentDetail = null;
			currentDuid = null;
		}

		currentDuid = duid;
		currentDetail = new TrackDetail(duid, mainSkin);
		currentDetail.setPlayMode(currentPlayMode);
		services.addComponent(currentDetail);
		detailsView.getTable().repaint();
		nowPlayingView.getTable().repaint();
		categoryView.setCurrentDuid(duid);
		queueController.updateCurrentItem();
	}

	/**
	 * Update the state of the previous/next buttons.
	 */
	public void refreshNavigation() {

		// Off the event thread the call is posted with invokeLater and returns at once, unlike
		// initialize, which waits.
		if (!SwingUtilities.isEventDispatchThread()) {

			try {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							refreshNavigation();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return;
		}

		// With no playlist or no item list, the buttons keep their previous state.
		if (null == playlist) {
			return;
		}

		List list = playlist.getItems();

		if (null == list) {
			return;
		}

		// Previous is enabled when the index is above 0 and next when it is below size - 1; with 5
		// items, index 0 gives previous off and next on, and index 4 the reverse. While shuffling,
		// both are on for any non-empty list.
		int size = list.size();
		int position = playbackController.getCurrentIndex() + 0;

		/**
		 * Update the previous/next buttons
		 */
		boolean previous = (0 < position);
		boolean next = (position < (size - 1));

		if (playbackController.isShuffling()) {
			previous = (0 < (size));
			next = previous;
		}

		PlayerControls controls = jukeboxClient.getView().getControls();

		controls.setPreviousEnabled(previous);
		controls.setNextEnabled(next);

		getQueueController().refresh();
	}

	public void setPlayMode(PlayMode playMode) {
		// An equal mode is ignored; on a change the current detail takes the new mode and its
		// position goes back to 0.0.
		if ((currentPlayMode != null)
				&& (currentPlayMode.equals(playMode))) {
			return;
		}

		currentPlayMode = playMode;

		if (null != currentDetail) {
			/**
			 * Pass the new mode on to the current detail.
			 * */
			currentDetail.setPlayMode(currentPlayMode);
			currentDetail.setPosition(0.0);
		}
	}

	public TrackDetail getCurrentDetail() {
		return currentDetail;
	}

	public Duid getCurrentDuid() {
		return currentDuid;
	}

	public QueueController getQueueController() {
		return queueController;
	}

	/**
	 * Wires the tree and the details view to the filter, so it needs initialize to have created
	 * both; onPlaylistEvent and canPlaySelection read the playlist without a null check.
	 */
	public void setPlaylist(ItemFilter playlist) {
		this.playlist = playlist;
		treeController.setClient(playlist);
		detailsView.setListener(playlist);
	}

	public ItemFilter getPlaylist() {
		return playlist;
	}

	public ItemFilter getPlaylistManager() {
		return playlist;
	}

	/** The command hub every user action of the window reaches. */
	public CategoryNavigator getNavigator() {
		return playbackController;
	}

	public JukeboxView getView() {
		return mainSkin;
	}

	public JukeboxView getJukeboxView() {
		return mainSkin;
	}

	public SkinForm getSkinManager() {
		return mainSkin;
	}

	public MainView getMainView() {
		return services;
	}

	public SkinAPI getSkinApi() {
		return mainSkin.getSkinApi();
	}

	public SkinAPI getSkinProvider() {
		return getSkinApi();
	}

	public ContentView getContentView() {
		return getDefaultContentView();
	}

	public FocusListener getFocusHandler() {
		return getFocusListener();
	}

	public AlbumDataModel getBrowserView() {
		return getCategoryView();
	}

	public Duid getPlayingDuid() {
		return getCurrentDuid();
	}

	/** The client's node store: the window's data. */
	public NodeStore getConnection() {
		// Looked up in the registry on each call rather than kept in a field.
		return (NodeStore) services.getRegistry().lookup(NodeStore.class);
	}

	/** Where the window's data services are found. */
	public ServiceRegistry getDataContext() {
		return services.getRegistry();
	}

	/**
	 * The text is resolved through the skin API of the main skin.
	 */
	public String getLocalizedString(Integer id) {
		return LocaleStrings.getString(getSkinApi(), id);
	}

	/** Whether the window runs its first session (until it is disposed). */
	public boolean isNewSession() {
		// True until dispose changes initState to 1.
		return STATE_NEW == initState;
	}

	/** The view state is restored within initialize, so nothing waits for it afterwards. */
	public boolean isRestoring() {
		return false;
	}

	/** Whether the tree edits the sorted lists too (not only the user playlists). */
	public boolean isEditMode() {
		return false;
	}

	public JComponent getFocusedComponent() {
		return focusedComponent;
	}

	public Duid getOtherDuid() {
		return otherDuid;
	}

	public void setOtherDuid(Duid otherDuid) {
		this.otherDuid = otherDuid;
	}

	public BrowserInfo getSkinBinding() {
		return skinBinding;
	}

	public boolean isPlaybackEnabled() {
		return playbackEnabled;
	}

	/**
	 * Check whether shuffle mode is enabled.
	 */
	public boolean isShuffleEnabled() {
		return shuffleEnabled;
	}

	public boolean hasSubscription() {
		return hasSubscription;
	}

	public StatusReporter getSelectionService() {
		return selectionService;
	}

	/**
	 * Check whether the current selection can be played.
	 */
	public boolean canPlaySelection() {
		// An empty playlist or an empty selection cannot be played. A single selected item under
		// the ARTISTS or ALBUMS category is refused too: one selected album gives false, two give
		// true.
		if (0 == playlist.getRowCount()) {
			return false;
		}

		int type = playlist.getSelectionCount();

		if (0 == type) {
			return false;
		}

		/**
		 * A single artist or album selection does not count.
		 */
		CategoryType category = treeController.getSelectedType();

		if ((null != category)
				&& (1 == type)) {
			if ((CategoryType.ARTISTS == category)
					|| (CategoryType.ALBUMS == category)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Always returns null.
	 */
	public PlayerOptions getPlayerOptions() {
		return null;
	}

	/**
	 * Return the relative position of the splitter.
	 * */
	public double getSplitterRatio() {
		// Ratio of divider location to usable width, that is width minus divider size: width 810,
		// divider size 10 and location 200 give 0.25. Without a splitter the result is 0.
		InstanceSplitter splitter = mainSkin.getSplitter();

		if (null == splitter) {
			return 0;
		}

		double divider = splitter.getDividerLocation();
		double size = splitter.getWidth() - splitter.getDividerSize();

		return divider / size;
	}

	/**
	 * Position the splitter automatically after the window is sized.
	 * */
	public void setSplitterPosition(double position) {
		// A laid-out splitter takes the value at once. Otherwise one resize listener is installed,
		// only on the first deferred call, and the value is stored; if several calls come before
		// layout, the last one wins.
		InstanceSplitter splitter = mainSkin.getSplitter();

		if (null == splitter) {
			return;
		}

		if (0 < splitter.getWidth()) {
			splitter.setDividerLocation(position);
			return;
		}

		if (null == splitterListener) {
			splitterListener = new SplitterResizeListener();
			splitter.addComponentListener(splitterListener);
		}

		pendingSplitterPos = Double.valueOf(position);
	}

	/**
	 * Applies the stored position on the first resize after it is set and clears it; the listener
	 * stays attached until dispose removes it.
	 */
	private class SplitterResizeListener implements ComponentListener {

		public void componentResized(ComponentEvent event) {
			if (null == pendingSplitterPos) {
				return;
			}

			mainSkin.getSplitter().setDividerLocation(pendingSplitterPos);
			pendingSplitterPos = null;
		}

		public void componentMoved(ComponentEvent event) {
		}

		public void componentShown(ComponentEvent event) {
		}

		public void componentHidden(ComponentEvent event) {
		}
	}

	/**
	 * Switch between the albums and the details view.
	 * */
	public void setAlbumsMode(boolean enable) {
		// Does nothing if the mode is unchanged. Otherwise the model switches first, then the
		// shared table gets the new resize mode and sort state, the view icon and tooltip change,
		// and the session moves across.
		if (enable == categoryView.isAlbumsMode()) {
			return;
		}

		categoryView.setAlbumsMode(enable);
		CategoryType category = treeController.getSelectedType();
		SortableTable table = detailsView.getTable();
		String iconName = null;
		Integer hintName = null;
		ContentView primary = null;
		ContentView secondary = null;
		int resizeMode = 0;
		TableViewState state = null;

		// primary is the view being left and secondary the one being shown: turning albums on
		// leaves detailsView for categoryView.
		if (enable) {
			iconName = "Image.Jukebox.Contents.Albums";
			hintName = LocaleStrings.ALBUMS_VIEW_TIP;
			primary = detailsView;
			secondary = categoryView;
			resizeMode = SortableTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;

			if (CategoryType.QUEUE == category) {
				state = albumsState;
			} else {
				state = albumsHiddenState;
			}
		} else {
			iconName = "Image.Jukebox.Contents.Details";
			hintName = LocaleStrings.DETAILS_VIEW_TIP;
			primary = categoryView;
			secondary = detailsView;
			resizeMode = SortableTable.AUTO_RESIZE_ALL_COLUMNS;

			if (CategoryType.QUEUE == category) {
				state = detailsState;
			} else {
				state = detailsHiddenState;
			}
		}

		// Rows are taken from the outgoing view and kept for restoreSelection; this method does
		// not reapply them.
		pendingItems = primary.getSelectedRows();
		pendingFolders = primary.getCheckedRows();
		pendingTracks = primary.getUncheckedRows();
		table.setAutoResizeMode(resizeMode);
		state.applyTo(table);

		String tip = LocaleStrings.getString(mainSkin.getSkinApi(), hintName);

		mainSkin.getViewIcon().setToolTipText(tip);
		mainSkin.getViewIcon().setIcon(Skin.findImage(iconName));

		// The outgoing view's session is cleared and the incoming view starts one on the same
		// duid, so the same content stays on screen.
		if (null != primary.getSession()) {
			Duid duid = primary.getSession().getDuid();

			primary.clearSession();
			secondary.startSession(duid);
		}
	}

	/**
	 * Applies each pending list to the current default view, skipping null or empty lists.
	 */
	public void restoreSelection() {
		if ((null != pendingItems) && (false == pendingItems.isEmpty())) {
			getDefaultContentView().selectRows(pendingItems);
		}

		if ((null != pendingFolders) && (false == pendingFolders.isEmpty())) {
			getDefaultContentView().queueRows(pendingFolders);
		}

		if ((null != pendingTracks) && (false == pendingTracks.isEmpty())) {
			getDefaultContentView().dequeueRows(pendingTracks);
		}
	}

	@Override
	public void dispose() {
		// The first call changes initState from 0 to 1 under a lock with a second check, so only
		// one caller goes on; later calls see 1 and return.
		if (STATE_NEW == initState) {
			synchronized (this) {
				if (STATE_NEW == initState) {
					initState = 1;
				}
			}
		} else if (1 == initState) {
			return;
		}

		// Before initialize has set this flag, only the base class is disposed.
		if (!initialized) {
			super.dispose();
			return;
		}

		if (null != skinExtension) {
			skinExtension.onClose();
		}

		// Navigator and player close first, then listeners are removed with the same null checks
		// initialize used to add them.
		playbackController.dispose();

		if (null != jukeboxClient) {
			jukeboxClient.close();
		}

		if (null != mainSkin.getCategoryMenuIcon()) {
			mainSkin.getCategoryMenuIcon()
					.removeActionListener(toolbarActionListener);
		}

		if (null != mainSkin.getNowPlayingMenuIcon()) {
			mainSkin.getNowPlayingMenuIcon()
					.removeActionListener(toolbarActionListener);
		}

		if (null != mainSkin.getViewIcon()) {
			mainSkin.getViewIcon()
					.removeActionListener(toolbarActionListener);
		}

		InstanceSplitter splitter = mainSkin.getSplitter();

		if (null != splitter) {
			splitter.removeComponentListener(splitterListener);
		}

		if (null != detailsView) {
			detailsView.getTable().getTableHeader()
					.removeMouseListener(headerListener);
		}

		// Views, the status reporter and the pending row list are disposed together before the
		// base class.
		CollectionUtils.disposeAll(new Object[] { treeController,

		categoryView,

		detailsView,

		nowPlayingView,

		selectionService,

		pendingItems });

		super.dispose();
	}

	/**
	 * Locking makes the details view non-interactive and shows the info label; unlocking reverses
	 * both.
	 */
	public void setTableLocked(boolean mode) {
		detailsView.setInteractive(false == mode);
		mainSkin.setInfoLabelVisible(mode);
	}

	public boolean isPropertiesVisible() {
		return propertiesVisible;
	}

	/**
	 * While properties are visible, an open properties dialog is marked busy.
	 */
	public void setPropertiesVisible(boolean propertiesVisible) {
		this.propertiesVisible = propertiesVisible;
		KJBPropertiesDialog dialog = playbackController.getPropertiesDialog();

		if (dialog != null) {
			dialog.setBusy(propertiesVisible);
		}
	}

	private class ToolbarActionListener implements ActionListener {

		/**
		 * The category menu opens one pixel above the icon's bottom edge and the now-playing menu
		 * at the edge itself; an icon at y 4 with height 20 gives y 23 or 24. The view icon
		 * toggles albums mode.
		 */
		public void actionPerformed(ActionEvent event) {
			int x = 0;
			int y = 0;
			int state = 0;

			Object source = event.getSource();

			if (source == mainSkin.getCategoryMenuIcon()) {
				state = categoryMenu.computeState();
				categoryMenu.setState(state);
				InstanceToolIcon icon = mainSkin.getCategoryMenuIcon();
				x = icon.getX();
				y = icon.getY() + icon.getHeight() - 1;
				categoryMenu.show(icon.getParent(), x, y);
			} else if (source == mainSkin.getNowPlayingMenuIcon()) {
				state = playlistMenu.computeState();
				playlistMenu.setState(state);
				InstanceToolIcon icon = mainSkin.getNowPlayingMenuIcon();
				x = icon.getX();
				y = icon.getY() + icon.getHeight();
				playlistMenu.show(icon.getParent(), x, y);
			} else if (source == mainSkin.getViewIcon()) {
				boolean enabled = categoryView.isAlbumsMode();
				setAlbumsMode(false == enabled);
			}
		}
	}

	private class PlaylistMouseHandler implements MouseListener {
		public void mouseClicked(MouseEvent event) {
		}

		/**
		 * Each press selects the clicked item before any popup; both press and release check for
		 * the popup trigger because platforms signal it on either one.
		 */
		public void mousePressed(MouseEvent event) {
			selectClickedItem();

			if (event.isPopupTrigger()) {
				showPopup(event);
			}
		}

		public void mouseReleased(MouseEvent event) {
			if (event.isPopupTrigger()) {
				showPopup(event);
			}
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
		}

		/**
		 * With no selected duid, no current item, or a selection equal to the current item, null
		 * duid and title are passed on. Tree editing is cancelled before the navigator selects the
		 * item.
		 */
		private void selectClickedItem() {
			ClientSession playlist = KJBClientGui.this.playlist.getSession();
			Duid duid = playlist.getSelectedDuid();
			String title = playlist.getSelectedTitle();

			if (null == duid || null == KJBClientGui.this.playlist.getCurrentItem() || duid.equals(KJBClientGui.this.playlist.getCurrentItem()
				.getDuid())) {
				/**
				 * The current item itself is not selected
				 * */
				duid = null;
				title = null;
			}

			KJBClientGui.this.getTreeController().getTree()
				.cancelEditing();
			KJBClientGui.this.playbackController.selectItem(duid, title, true, true);
		}

		/**
		 * A new menu is built for each popup, its state computed, and it is shown at the click
		 * point relative to the clicked component.
		 */
		private void showPopup(MouseEvent event) {
			PlayerMenu menu = new PlayerMenu(KJBClientGui.this);
			int state = menu.computeState();

			menu.setState(state);

			Component source = (Component) event.getSource();
			int x = event.getX();
			int y = event.getY();

			menu.show(source, x, y);
		}
	}

	private class TableHeaderPressListener extends MouseAdapter {

		private final QueueTableModel model;

		public TableHeaderPressListener(QueueTableModel model) {
			this.model = model;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// A details session keyed by QUEUE_DUID counts as the queue whatever the tree shows;
			// otherwise the tree's selected type decides.
			CategoryType category = null != detailsView.getSession() && ItemFilter.QUEUE_DUID.equals(detailsView.getSession().getKey())
					? CategoryType.QUEUE : treeController.getSelectedType();
			TableViewState state = null;

			if (categoryView.isAlbumsMode()) {
				if (CategoryType.QUEUE == category) {
					state = albumsState;
				} else {
					state = albumsHiddenState;
				}
			} else {
				if (CategoryType.QUEUE == category) {
					state = detailsState;
				} else {
					state = detailsHiddenState;
				}
			}

			// The model's current sort is stored in the state chosen for this view and category.
			state.setSort(model.isSorted(), model.isSortAscending(),
					model.getSortColumn());

			// For the queue, the playlist order follows the rows as displayed and the navigation
			// buttons are refreshed.
			if (CategoryType.QUEUE == category) {
				playlist.updateOrder(detailsView.getAllRows());
				refreshNavigation();
			}
		}
	}

	/**
	 * Sort state of a table.
	 * */
	public class TableViewState {

		private boolean sortEnabled;
		private boolean sortAscending;
		private int sortColumn;

		public TableViewState(boolean sorted, boolean ascending, int column) {
			setSort(sorted, ascending, column);
		}

		/**
		 * Copies all three fields from another state, like copyFrom.
		 */
		public TableViewState(TableViewState state) {
			setSort(state.sortEnabled, state.sortAscending, state.sortColumn);
		}

		public void copyFrom(TableViewState state) {
			setSort(state.sortEnabled, state.sortAscending, state.sortColumn);
		}

		public void setSort(boolean enable, boolean ascending, int column) {
			sortEnabled = enable;
			sortAscending = ascending;
			sortColumn = column;
		}

		public boolean isSortEnabled() {
			return sortEnabled;
		}

		public boolean isSortAscending() {
			return sortAscending;
		}

		public int getSortColumn() {
			return sortColumn;
		}

		/**
		 * Apply the current sort settings to {@code table}
		 * */
		public void applyTo(SortableTable table) {
			// The table model must be a QueueTableModel. Enabled states sort by column and
			// direction, and disabled ones unsort.
			QueueTableModel model = (QueueTableModel) table.getModel();

			if (sortEnabled) {
				model.applySort(sortColumn, sortAscending);
			} else {
				model.unsort();
			}

			JTableHeader header = table.getTableHeader();
			HeaderRenderers renderer = table.getHeaderRenderer();
			// The indicator code is 0 when unsorted, 2 when ascending and 1 when descending; the
			// stored column is passed even when unsorted.
			int resource = (!sortEnabled ? 0
					: (sortAscending ? 2
							: 1));

			renderer.setSortIndicator(sortColumn, resource);
			renderer.update(table);
			header.repaint();
		}
	}

	private class PlayerEventListener implements PlaybackListener {

		/**
		 * Previous/next updates refresh the buttons and return true. Shuffle changes carry a
		 * Boolean and repeat changes a RepeatMode, and both go to the navigator. Those and any
		 * other events return false.
		 */
		public boolean handleEvent(PlaybackListener.PlaybackEvent event, Object state) {
			if (PlaybackListener.PlaybackEvent.UPDATE_PREVIOUS_NEXT == event) {
				refreshNavigation();
				return true;
			}

			if (PlaybackListener.PlaybackEvent.SHUFFLE_MODE_CHANGED == event) {
				if (((Boolean) state).booleanValue()) {
					playbackController.enableShuffle();
				} else {
					playbackController.disableShuffle();
				}
			} else if (PlaybackListener.PlaybackEvent.REPEAT_MODE_CHANGED == event) {
				Playlist.RepeatMode mode = (Playlist.RepeatMode) state;

				if (Playlist.RepeatMode.REPEAT_OFF == mode) {
					playbackController.setRepeatOff();
				} else if (Playlist.RepeatMode.REPEAT_ALL == mode) {
					playbackController.setRepeatAll();
				} else if (Playlist.RepeatMode.REPEAT_ONE == mode) {
					playbackController.setRepeatOne();
				}

			}

			return false;
		}
	}

	/**
	 * Track the last focused component.
	 */
	private class FocusTracker implements FocusListener {

		/**
		 * The source is stored as a JComponent; since focusLost does nothing, the last focused
		 * component stays recorded for getCurrentView.
		 */
		public void focusGained(FocusEvent event) {
			focusedComponent = (JComponent) event.getSource();
		}

		public void focusLost(FocusEvent event) {
		}
	}
}
