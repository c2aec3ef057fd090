/*
 * Connects a jukebox client to this node's data flow. When dispatch is asked for, it first builds
 * a component graph, then prepares and starts it and takes the GUI from it. The graph holds the
 * client, its core, a cache-backed node store, a listener holder, client API parts, player
 * settings, this node, the client model and the node root. Byte arrays arriving in handleData go
 * to the sink handed to ListenerHolder.setOutputSink. Messages delivered to the holder's listener
 * are posted to the thread listener. saveViewState, sendCommand and dispose all rely on fields
 * that only a successful graph build sets, and dispose moves itself onto the Swing event thread
 * before tearing down.
 */
package qnext.external.services.jukebox.client;

import javax.swing.SwingUtilities;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ThreadInfo;
import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheManager;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.interf.DataService;
import qnext.external.services.common.data.interf.MessageSink;
import qnext.external.services.common.data.interf.SinkExchange;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.data.test.hooks.TestHook;
import qnext.external.services.common.network.DataHandler;
import qnext.external.services.common.network.ValueAcceptor;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.client.graph.ClientGraph;
import qnext.external.services.jukebox.client.graph.ItemFilter;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.albums.AlbumDataModel;
import qnext.external.services.jukebox.client.model.ClientModel;
import qnext.external.services.jukebox.media.cache.NodeSetCacheFactory;
import qnext.external.services.jukebox.media.data.command.CommandTypes;
import qnext.external.services.jukebox.core.cover.CoverRequest;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.jukebox.media.nodes.NodeRoot;
import qnext.external.services.jukebox.shared.settings.PlayerSettings;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.component.core.ComponentRegistry;
import qnext.external.services.lib.graph.core.Status;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class JukeboxClientNode extends KBaseClient
		implements Disposable,DataHandler,DataService {
	
	/**
	 * The client passed as the constructor's extra argument; it supplies identity, cache settings,
	 * context and the client API, and getExtraState returns it.
	 */
	private KJBClient jukeboxClient;
	
	/**
	 * Built around the cache in buildClientGraph; the cache is null when caching is disabled or
	 * the open failed.
	 */
	private NodeStore cacheNode;
	
	/**
	 * Target for byte arrays in handleData; written only through ListenerHolder.setOutputSink and
	 * cleared by dispose.
	 */
	private MessageSink outputSink;
	
	private ListenerHolder listenerHolder
		= new ListenerHolder();
	
	private Cache cache;
	
	private ClientGraph clientGraph;
	
	private KJBClientGui clientGui;
	
	/**
	 * 0 until dispose first runs, then 1 for good; any later dispose that finds 1 and no queued
	 * rerun returns at once.
	 */
	private int uiState = 0;
	
	/**
	 * True only while a dispose rerun is queued on the event thread; that rerun clears it and is
	 * the call that does the teardown.
	 */
	private boolean pendingUiUpdate;
	
	public JukeboxClientNode(CommonAPI api,BroadcastNode node,
			Object extra) {
		
		super(api,node);
		
		jukeboxClient = (KJBClient) extra;

		// Registers this node as its own data handler, so incoming data reaches handleData.
		setDataHandler(this);
		
	}
	
	/**
	 * A failed graph build logs and refuses dispatch without consulting the base class; only a
	 * successful build defers to it.
	 */
	@Override
	protected boolean allowsDispatch() {
		
		if (false == buildClientGraph()) {
			
			DebugLog.logMessage(
					"Could not build client graph "
					+ getClass().getName());
			
			return (false);
			
		}
		
		return (super.allowsDispatch());
		
	}
	
	@Override
	public Object getExtraState() {
		
		return (jukeboxClient);
		
	}
	
	/**
	 * Returns true only when prepare reports PREPARED and start reports SUCCESS; an exception from
	 * the graph constructor, prepare, resolve or start yields false.
	 */
	private boolean buildClientGraph() {
		
		new CommandTypes();

		int localId = jukeboxClient.getIdentity().getLocalID();
		// The parts are joined as strings, e.g. prefix "jb", thread id 3 and local id 7 give
		// "jb37".
		String cacheId = jukeboxClient.getConstant().getCachePrefix() + getActiveThreadId() + localId;
		
		NodeSetCacheFactory cacheFactory = null;
		
		if (false == jukeboxClient.isCacheDisabled()) {

			// A null result only logs; setup goes on and the factory is still given the null
			// cache.
			cache = CacheManager.open(api,cacheId);
			
			if (null == cache) {
				
				String name = getClass().getName();
				
				DebugLog.logMessage("Without cache in " + name);
				
			}
			
			cacheFactory = new NodeSetCacheFactory();
			
			cacheFactory.setCache((Cache) cache);
			
		}
		
		// The store is created even with caching disabled, in which case it wraps a null cache.
		cacheNode = new NodeStore(cache);
		cacheNode.init();
				
		TestHook hook 
			= TestHook.get(1);
	
		if (null != hook)
			hook.attach(cacheNode,jukeboxClient);
		
		try {
			
			clientGraph = new ClientGraph(
					listenerHolder.getClass());

		} catch (Exception ex) {

			ex.printStackTrace();
			
			return (false);
			
		}
		
		ClientAPI clientApi = jukeboxClient.getClientApi();
		
		// Everything registered before prepare is available to the graph's components; clientGui
		// is later resolved from this same registry.
		ComponentRegistry builder = clientGraph.getRegistry();
		
		builder.register(jukeboxClient);
		
		builder.register(jukeboxClient.getCore());
		
		builder.register(listenerHolder);
		builder.register(cacheNode);
		
		builder.register(clientApi.resource);
		builder.register(clientApi.skin);
		builder.register(clientApi);
		builder.register(new PlayerSettings());
		builder.register(this);
		
		MediaManager.getInstance().attach(api);
		
		builder.register((ClientModel) jukeboxClient.getContext()
			.getClientModel());
		
		NodeRoot rootBuilder 
			= (NodeRoot) jukeboxClient.getContext().getNodeRoot();
		
		if (null != rootBuilder) {
		
			builder.register(rootBuilder);
			
			// The factory is mapped to the store only when caching is enabled and a node root
			// exists.
			if (null != cacheFactory) {
			
				cacheFactory.setNodeFactory(rootBuilder.getNodeFactory());
				
				NodeSetCacheFactory.putNodeSetCacheFactory(
						cacheNode,cacheFactory);
				
			}
			
		}

		Status result;
		
		boolean isOk;
		
		try {
			result = clientGraph.prepare();
		
			isOk = Status.PREPARED == result;
			
			if (true == isOk) {
	
				// The GUI is looked up by class after prepare succeeds and before start.
				clientGui = (KJBClientGui) builder.resolve(
						new KJBClientGui().getClass());
				
				result = clientGraph.start();
				
				isOk = Status.SUCCESS == result;

			}
		} catch(Exception ex) {
			
			DebugLog.logException(ex);
			
			isOk = false;
			
		}
			
		return (isOk);
		
	}
	
	/**
	 * Needs a built graph, since clientGui is set only there. Column settings and the active view
	 * are saved only when a browser model exists, while the splitter ratio is always saved. For
	 * example, an album view stores "albums" under the active-view key.
	 */
	public void saveViewState() {
		
		AlbumDataModel model = clientGui.getBrowserView();
		
		if (null != model) {
			
			int detailWidths = model.getDetailColumns();
			
			jukeboxClient.setProperty(
					"service.jukebox.details.table.columns",
					Integer.valueOf(detailWidths),false);
			
			int albumWidths = model.getAlbumColumns();
		
			jukeboxClient.setProperty(
					"service.jukebox.albums.table.columns",
					Integer.valueOf(albumWidths),false);
			
			String activeView 
				= model.isAlbumView() 
				? "albums" 
				: "details";
			
			jukeboxClient.setProperty(
					"service.jukebox.active.view",
					activeView,false);
			
		}
		
		double ratio = clientGui.getSplitterRatio();
		
		jukeboxClient
			.setProperty("service.jukebox.category.splitter.pos",
					Double.valueOf(ratio),false);
		
	}
	
	/**
	 * Only byte arrays are forwarded and reported as processed; any other object is logged and
	 * false is returned.
	 */
	public boolean handleData(ValueAcceptor source,
			ThreadInfo info,int id,Object target) {
		
		boolean didProcess = false;
		
		if (target instanceof byte[]) {
			
			outputSink.deliver(target);
			
			didProcess = true;
			
		} else {
			
			DebugLog.logMessage("Object in the server");
			
		}
		
		return (didProcess);
		
	}
	
	/**
	 * Posts on channel 0 of the inherited thread listener.
	 */
	protected void dispatchMessage(Object message) {
		
		threadListener.post(0,message);
		
	}
	
	public void sendCommand(String input) {
		
		ItemFilter filter
			= clientGraph.getFilter();
		
		try {
			// A DataException is printed and swallowed, so callers get no sign of failure.
			filter.apply(input);
		} catch (DataException e) {
		
			e.printStackTrace();
			
		}
		
	}
	
	/** Asks the server for an album's cover; the one found becomes the album's cover. */
	public void requestCover(final String albumId) {
		cacheNode.execute(new CoverRequest(albumId, null, (item, result) ->
			MediaManager.getInstance().putCover(albumId, ((CoverRequest) result).getData())));
	}
	
	/**
	 * Releases the client graph and cache. A call from outside the Swing
	 * event thread is re-run on it; later calls return while that is pending.
	 */
	@Override
	public void dispose() {
		
		// The queued rerun lands here: it clears the flag and falls through to the teardown below.
		if (true == SwingUtilities.isEventDispatchThread()
				&& true == pendingUiUpdate) {
			
			pendingUiUpdate = false;
			
		} else if (uiState == 0) {
			
			// The second check under the lock lets only one caller move the state from 0 to 1.
			synchronized (this) {
				
				if (uiState == 0) {
					
					uiState = 1;
					
					// Off the event thread, teardown is deferred: a rerun is queued and this call
					// returns without releasing anything.
					if (false 
							== SwingUtilities.isEventDispatchThread()) {
						
						pendingUiUpdate = true;
						
						SwingUtilities.invokeLater(new Runnable() {
							
							public void run() {
								
								dispose();
								
							}
							
						});
						
						return;
						
					}
					
				}
				
			}
			
		} else if (uiState == 1)
			return;
		
		// Reached by a first call made on the event thread or by the queued rerun.
		TestHook hook 
			= TestHook.get(1);
		
		if (null != hook)
			hook.detach(cacheNode);
	
		// The graph is disposed first, then the store, then the holder.
		CollectionUtils.disposeAll(new Object[] {
				clientGraph,cacheNode,
				listenerHolder
		});
		
		// The cache release and the factory unmapping happen only when a cache was opened.
		if (null != cache) {
		
			CacheManager.release(cache);
			
			NodeSetCacheFactory.removeNodeSetCacheFactory(cacheNode);
			
		}
		
		clientGraph = null;
		listenerHolder = null;
		outputSink = null;
		
	}
	
	/**
	 * Inner class registered in the graph. Its listener routes deliveries to dispatchMessage, and
	 * setOutputSink writes the enclosing node's outputSink.
	 */
	public class ListenerHolder implements SinkExchange,Disposable {
		
		private MessageSink listener = new MessageSink() {
		
					public void deliver(Object message) {
					
						JukeboxClientNode.this.dispatchMessage(message);
					
					}
				};
		
		public MessageSink getListener() {
			return (listener);
		}
		
		public void setOutputSink(MessageSink value) {
			
			outputSink = value;
			
		}
		
		/**
		 * After this, getListener returns null.
		 */
		public void dispose() {
			
			CollectionUtils.disposeAll(
					listener);
			
			listener = null;
			
		}
		
	}
	
}
