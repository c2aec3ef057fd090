package qnext.external.services.common.data.node;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.cache.ExtendedCache;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.send.SendDataTree;
import qnext.external.services.common.data.send.event.SendEvent;
import qnext.external.services.common.data.send.event.SendListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.storage.error.CacheException;
import qnext.external.services.lib.storage.stream.ByteArraySource;
import qnext.external.services.lib.storage.stream.DataReader;
import qnext.external.services.lib.storage.stream.Handler;
import qnext.external.services.lib.storage.stream.Streamable;

/**
 * It represents the basic data element contained by the data tree.
 */
public class TreeNode2 extends VersionedItem implements SendListener, Streamable, Cacheable, Disposable {
	/**
	 * Read once when the class loads, so changing the property later has no effect; the same
	 * applies to measureCacheGet.
	 */
	public static final String measureCacheSetTag = "MeasureServerNodeCacheSet";
	public static final boolean measureCacheSet = DebugLog.getBooleanProperty(measureCacheSetTag, false);
	public static final String measureCacheGetTag = "MeasureServerNodeCacheGet";
	public static final boolean measureCacheGet = DebugLog.getBooleanProperty(measureCacheGetTag, false);
	static {
		// A log file stream is registered only for the measurements that are switched on.
		if (true == measureCacheGet) {
			DebugLog.addFileStream(TreeNode2.measureCacheGetTag, "./services/KDbg_"+TreeNode2.measureCacheGetTag+".log", 0);
		}
		if (true == measureCacheSet) {
			DebugLog.addFileStream(TreeNode2.measureCacheSetTag, "./services/KDbg_"+TreeNode2.measureCacheSetTag+".log", 0);
		}
	}
	private static final String listSeparator = ", ";
	public static final String measureSeparator = ", ";
	private static Logger logger = Logger.getLogger("qnext.external.services.common.data.treemodel");
	
	private final transient NodeType nodeType;	// Sender/receiver type

	private transient int index;				// Index in the data tree
	private transient boolean initialized;		// Data reception was complete
	private transient boolean loadedFromCache = false;	// This node was loaded from the cache
	// We have a set of active extractors. If this becomes empty again, the node is set initialized.
	private transient Set activeExtractors;

    /**
     * Default error code, whenever the node is not getting errored.
     */
	public static final int DEFAULT_ERROR = 0;
	private int errorCode = DEFAULT_ERROR;
	public static final transient int UNDEFINED_ID = -1;
	
	// Reference to the owning data tree
	private transient DataTree dataTree;

	/**
	 * 0 means the node is still attached to its tree and 1 means it has been detached; only
	 * detachFromTree moves it from 0 to 1.
	 */
	private transient int detachState = 0;
    private static final Handler nullLock = null;

	/**
	 * Constructor invoked from SPI by the data reception/creation functions.
	 */
	public TreeNode2(NodeSpec nodeSpec) {
		// The VersionedItem(Duid) constructor calls getTuid() before this class's fields are set,
		// so the override must not read instance state; here it returns the constant Tuid.NODE.
		super(nodeSpec.getDuid());
		this.initialized = false;
		this.nodeType = nodeSpec.getNodeType();
		// This is the first assignment, so it always takes effect; later setDataTree calls are
		// ignored.
		setDataTree(nodeSpec.getDataTree());

		return;
	}

	public Object getKind() {
		return "Node";
	}
	
	protected final boolean isSender() {
		return nodeType == NodeType.SENDER;
	}

	protected final boolean isReceiver() {
		return nodeType == NodeType.RECEIVER;
	}

	/**
	 * isReceiverOnly - Tells whether the node is of the receiver-only type.
	 * 
	 * @return true if the node type is RECEIVER_ONLY.
	 */
	public final boolean isReceiverOnly() {
		return nodeType == NodeType.RECEIVER_ONLY;
	}

	protected final boolean isNotNode() {
		return nodeType == NodeType.NOT_NODE;
	}

	protected final NodeType getNodeType() {
		return nodeType;
	}

	public final boolean isInitialized() {
		return initialized;
	}
	
	public boolean isLoadedFromCache() {
		return loadedFromCache;
	}
	
	/**
	 * Initialization is one-way and happens once: false, or a second true, throws before any state
	 * changes.
	 */
	public void setInitialized(boolean flag) {
		if (false == flag) {
			// Flag must be set to true
			throw new IllegalStateException("Node setInitialized to false!");
		}
		if (true == this.initialized) {
			throw new IllegalStateException("Node setInitialized to true is called twice!");
		}
		// Set before cacheNode(), which throws for a node that is not initialized.
		this.initialized = flag;
		if (true == flag) {
			if (false == loadedFromCache) {
				cacheNode();	// Not loaded from cache, so store it there
			}
			// The node's own hook runs before the tree records the node and notifies listeners, so
			// listeners see a ready node.
			this.onInitialize();	// tell the node, that it's alive (and ready).
			dataTree.nodeInitialized(this);
			dataTree.fireNodeInitialized(this);
		}
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int e) {
		errorCode = e;
	}

	protected void onInitialize() {
		
	}
	
    /**
     * Returns the data tree the node belongs to.
     */
	public final DataTree getDataTree() {
		return dataTree;
	}

	protected final void setDataTree(DataTree dataTree) {
		if (null == this.dataTree) {
			this.dataTree = dataTree;
		}
		else {
			System.out.println("The node has dataTree reference already.");
		}
	}
	
    /**
     * Accesses all parents, from the parent to child relations table
     */
    public final Collection getParentRelations() throws DataTreeException {
    	return dataTree.getDuidParentNodeRelation().getParents(getDuid());
    }

	/**
	 * Uses the data tree reference to access the data tree and get the parent node.
	 */
	public final TreeNode2 getParentNode() throws DataTreeException {

		// With no parents, next() throws NoSuchElementException; with several, the parent returned
		// depends on the collection's iteration order.
		Duid parentDuid = (Duid)getParentRelations().iterator().next();
		return dataTree.duidToNode(parentDuid);

	}	// getParentNode
	
	public final TreeNode2 getSingleParent() throws DataTreeException {
		Collection parents = getParentRelations();
		// A null relation collection counts as having no parent.
		if (null == parents) {
			return null;
		}
		if (1 < parents.size()) {
			throw new DataTreeException("More than one parent.");
		}
		return getParentNode();
	}

    // ************************************************************************
    // Data management
    // ************************************************************************

    /**
     * Resets the node content. Does nothing by default.
     */
    protected void onReset( ) {
    	  		
    }	// onReset

	/**
	 * Returns the type id of the node.
	 * 
	 * @return the node TUID.
	 */
	@Override
	public Tuid getTuid() {
		return Tuid.NODE;
	} 
	
	public void onCreated() {
		return;
	}
	
	public void detachFromTree() {
		// First stage
		if (detachState == 0) {
			// The check is repeated under the lock so concurrent callers move the state from 0 to
			// 1 only once.
			synchronized(this) {
				if (detachState == 0) {
					detachState = 1;
				}
			}
		}
		else if (detachState == 1) {
			// Second stage
			return;
		}
		
		// Only the call that finds state 0 clears the tree reference; later calls return before
		// this line.
		dataTree = null;
		return;
	}

	public void dispose() {
		detachFromTree();
	}
	
	/**
	 * Does nothing by default.
	 */
	public void onSendEvent(SendEvent event) {
	}	// onSendEvent

	/**
	 * Send has started to transmit the initial data fetching.
	 */
	public boolean startExtraction(Object extractionRequestUniqueId) {
		if (true == initialized) {
			throw new IllegalStateException("Can't start extraction of an already initialized node: "+this);
		}
		boolean isUpdatingState;
		// Extraction is meant only for sender-side trees; any other tree type fails this cast.
		SendDataTree sdt = (SendDataTree) dataTree;
		// Locks on the same tree object as finishExtraction, so the set of extractors changes
		// consistently.
		synchronized (dataTree) {
			isUpdatingState = sdt.isUpdating();
			// An extractor is registered only while the tree is updating; the return value tells
			// the caller whether it was registered.
			if (true == isUpdatingState) {
				if (null==activeExtractors) {
					activeExtractors = new HashSet();
				}
				// A duplicate id is logged and not counted twice, so a single finish is enough to
				// remove it.
				if (false == activeExtractors.add(extractionRequestUniqueId)) {
					DebugLog.debugMessage("An extractor is already started "+extractionRequestUniqueId);
				}
			}
		} // synchronized
		return isUpdatingState;
	}
	
	/**
	 * Called by send to signal that the initial fetching completed.
	 * @param succeeded is false, if the fetching was terminated by some error.
	 */
	public void finishExtraction(Object extractionRequestUniqueId, boolean succeeded) {
		// For a receiver node the exception is only printed, and the method carries on.
		if (true == this.isReceiver()) {
			try {
				throw new IllegalStateException("updateStarted and updateFinished are designed to be used only in the server side!");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (true == initialized) {
			throw new IllegalStateException("Can't finish extraction of an already initialized node: "+this);
		}
		
		if (null == activeExtractors) {
			throw new IllegalStateException("updateFinished called without corresponding succesful updateStarted.");
		}
		synchronized (dataTree) {
			SendDataTree sdt = (SendDataTree)dataTree;
			try {
				boolean removed = activeExtractors.remove(extractionRequestUniqueId);
				if (true == removed) {
					// The set is cleared when its last extractor finishes, so the next
					// startExtraction starts a new one. Only the last extractor's succeeded flag
					// decides initialization.
					if (0==activeExtractors.size()) {
						activeExtractors = null;
						if (true == succeeded) {
							this.setInitialized(true);
						}
					}
				}
				else {
					DebugLog.debugMessage("An unknown extractor has finished "+extractionRequestUniqueId);
				}
			}
			finally {
				// The tree's update is released for every call, including unknown ids and
				// exceptions thrown by setInitialized.
				sdt.releaseUpdate();
			}
		} // synchronized
	}	// finishExtraction

	public boolean isCacheable() {
		// Subclasses opt in by overriding; the cache methods return at once while this is false.
		return false;	// By default nodes are not cacheable
	}
	
	/**
	 * Move the node data into the cache.
	 */
	public void cacheNode( ) {
		// Test if the node is allowed to be cached and return if not
		if (false == isCacheable()) {
			return;
		}
		// The cacheable check comes first, so a node that is not cacheable returns quietly even
		// when it is not initialized.
		if (false == initialized) {
			throw new IllegalStateException("Can't cache an un-initialized node: "+this);
		}
		
		// Get cache
		CacheStore cache = getDataTree().getCache();
		if (null == cache) {
			// No cache available
			return;
		}
		
		// Get the key to use in caching; without one the node itself is stored
		CacheKey key = getCacheItem();
		long cpus = 0;
		if (true == measureCacheSet) {
			cpus = NativeCpuMeasure.getCpuUsage();
		}
		// With no item key the node is stored under its own key; a non-null key requires the cache
		// to be an ExtendedCache.
		if (null == key) {
			cache.store(this);
		}
		else {
			try {
				((ExtendedCache)cache).storeWithKey(key, this);
			}
			catch (IOException ioe) {
				// Store failures are only logged; the measurement line is then skipped.
				ioe.printStackTrace();
				return;
			}
			catch (CacheException ce) {
				ce.printStackTrace();
				return;
			}
		}
		if (true == measureCacheSet) {
			long cpue = NativeCpuMeasure.getCpuUsage();
			DebugLog.debug(measureCacheSetTag, ""+getDuid()+listSeparator+cpus+listSeparator+cpue);
		}
		// Successfully stored in cache
		return;
	}	// cacheNode
	
	/**
	 * Attempt loading the node from the cache.
	 * @return true if the node was loaded from the cache, false
	 * otherwise.
	 */
	public boolean loadFromCache() {
		logger.entering("Node", "loadFromCache", new Object[]{dataTree, this});
		// Test if the node is allowed to be cached and return if not
		if (false == isCacheable()) {
			return false;
		}
		if (true == initialized) {
			throw new IllegalStateException("Can't load an already initialized node: "+this);
		}

		// Get cache
		CacheStore cache = getDataTree().getCache();
		if (null == cache) {
			// No cache available
			return false;
		}
	
		// Get the key to use in caching; without one the node itself is looked up
		CacheKey key = getCacheItem();
		long cpus = 0;
		if (true == measureCacheSet) {
			cpus = NativeCpuMeasure.getCpuUsage();
		}
		
		boolean success = false;
		Duid duid = getDuid();
		Tuid tuid = getTuid();
		try {
			// With a null item key the lookup uses the node's own key, getCacheKey().
			if (null == key) {
				success = cache.load(this);
			}
			else {
				try {
					success = ((ExtendedCache)cache).loadWithKey(key, this);
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					// An early return leaves loadedFromCache unchanged.
					return false;
				}
				catch (CacheException ce) {
					ce.printStackTrace();
					return false;
				}
			}
		}
		catch (IllegalStateException e) {
			if (true == e.getMessage().equals("Invalid bit check")) {
				String dump = cache.dump(this);
				DebugLog.debugMessage("Error reading cache item for : "+duid
					+" "
					+tuid
                    + "       dump: "
                    +dump
					);
			}
		}
		if (true == measureCacheGet) {
			long cpue = NativeCpuMeasure.getCpuUsage();
			DebugLog.debug(measureCacheGetTag, ""+getDuid()+listSeparator+cpus+listSeparator+cpue);
		}
		// setInitialized reads this flag to avoid writing back an entry that was just read from
		// the cache.
		this.loadedFromCache = success;
		logger.exiting("Node", "loadFromCache", new Object[]{dataTree, this});
		return success;
	}	// loadFromCache
	
	/**
	 * Return the key to be used in the caching.
	 * @return key which identifies the cache entity.
	 */
	public CacheKey getCacheKey() {
		// The DUID is the node's own cache key.
		return getDuid();
	}

	/**
	 * Null by default, which selects the plain store(this) and load(this) paths.
	 */
	public CacheKey getCacheItem() {
		return null;
	}
	
	/**
	 * Reads member data from the byte array "data"
	 */
    public final boolean deserialize(byte[] data) {
    	if (true == initialized) {
    		throw new IllegalStateException("Can't deserialize an already initialized node: "+this);
    	}
		// Read all member variables
		DataReader reader = null;
		VersionedItem versionedItem = null;
		boolean success = false;
		try {
			reader = new DataReader(new ByteArraySource(data));
			try {
				// This is checksum prefix
				byte[] prefixChecksum = new byte[4]; 
				reader.read(prefixChecksum);
				// The checksum covers everything after the 4-byte prefix, matching how serialize()
				// computes it.
				byte[] computedChecksum = computeChecksum(data, 4, data.length-4);
				if (! Arrays.equals(computedChecksum, prefixChecksum)) {
					DebugLog.log("Cached node checksum does not match", DebugLog.Level.TRACE, false);
					return false;
				}
			}
			catch (IOException e) {
				DebugLog.logException(e);
			}
			try {
				// Peeking leaves the cursor at the header, so readFrom below reads the header
				// again.
				versionedItem = VersionedItem.peekItem(reader);
			}
			catch (IOException ie) {
				ie.printStackTrace();
			}
			boolean check = null != versionedItem;
			if (true == check) {
				// We have a valid versioneditem, see if type matches
				check = getTuid().equals(versionedItem.getTuid());
				if (true == check) {
					// We have the correct type, check that the read data is not older
					check = getVersion().compareTo(versionedItem.getVersion()) <= 0;
					if (true == check) {
						// We have the correct type, and read data is not older
						try {
							this.readFrom(reader);
							success = true;
						}
						catch (IOException ie) {
							ie.printStackTrace();
						}
					}
				}
			}
		} finally {
			// The reader is closed on every path, including the early return on a checksum
			// mismatch.
			if (null != reader) {
				try {
					reader.close();
				}
				catch (IOException e) {
					DebugLog.logException(e);
				}
			}
		}
		return success;
	}	// deserialize

	/**
	 * Creates a byte array by calling the writeTo function and returns
	 * the byte array prefixed with its checksum.
	 */
	public final byte[] serialize() {
		if (false == initialized) {
			throw new IllegalStateException("Can't serialize an un-initialized node: "+this);
		}
		ByteArrayOutputStream bais = null;
		DataOutputStream dos = null;
		// Stays null when writeTo throws an IOException.
		byte[] result = null;
		byte[] serialization = null;
		try {
			bais = new ByteArrayOutputStream();
			dos = new DataOutputStream(bais);
			writeTo(dos);
			serialization = bais.toByteArray();
			// For example, a 10-byte payload gives a 14-byte result: bytes 0 to 3 hold the CRC and
			// bytes 4 to 13 hold the payload.
			byte[] prefixChecksum = computeChecksum(serialization, 0, serialization.length);
			result = new byte[prefixChecksum.length + serialization.length]; 
			System.arraycopy(prefixChecksum, 0, result, 0, prefixChecksum.length);
			System.arraycopy(serialization, 0, result, prefixChecksum.length, serialization.length);
		} catch (IOException ie) {
			ie.printStackTrace();
		} finally {
			if (null != dos) {
				try {
					dos.close();
				} catch (IOException e) {
					DebugLog.logException(e);
				}
			}
			if (null != bais) {
				try {
					bais.close();
				} catch (IOException e) {
					DebugLog.logException(e);
				}
			}
		}
		return result;
	}	// serialize
	
	private byte[] computeChecksum(byte[] bytes, int start, int length) {
		CRC32 crc32 = new CRC32();
		crc32.update(bytes, start, length);
		long result = crc32.getValue();
		byte[] about = new byte[4];
		// Low byte first; for example a CRC of 0x12345678 is stored as 78 56 34 12.
		about[0] = (byte)(result >>> 0);
		about[1] = (byte)(result >>> 8);
		about[2] = (byte)(result >>> 16);
		about[3] = (byte)(result >>> 24);
		return about;
	}
	
	private void logState(Object convertible) {
		String direction = null;
		if (convertible instanceof DataInputStream) {
			direction = "read ";
		}
		else if (convertible instanceof DataOutputStream) {
			direction = "write";
		}
		else {
			(new IllegalArgumentException("convertible = "+convertible)).printStackTrace();
			direction = "";
		}
		VersionedItem versionedItem = new VersionedItem(this);
		System.out.println(direction+" "+nodeType+" "+versionedItem);
		return;
	}	// logState

	/**
	 * Writes the node to the given output stream.
	 */
	@Override
	public final void writeTo(DataOutputStream convertible) throws IOException {
		// Only initialized nodes are written; reading checks the opposite state in readFields.
		if (false == initialized) {
			throw new IllegalStateException("Can't serialize an un-initialized node: "+this);
		}
		writeFields(convertible);
	}	// writeTo

	@Override
	public final void readFrom(DataReader convertible) throws IOException {
		readFields(convertible);
	}	// readFrom

	/**
	 * Called by writeTo to write the contents of the class
	 */
	protected void writeFields(DataOutputStream convertible) throws IOException {
		// Field order: the VersionedItem header (duid/version, then tuid), then errorCode.
		// readFields must read the same order, and subclasses append their fields after this call.
		super.writeTo(convertible);
		convertible.writeInt(errorCode);
	}	// writeFields

	/**
	 * Called by readFrom to read the contents of the class
	 */
	protected void readFields(DataReader convertible) throws IOException {
		if (true == initialized) {
			throw new IllegalStateException("Can't deserialize an already initialized node: "+this);
		}
		super.readFrom(convertible);
		int errorC = convertible.readInt();
		// An error code already set on the node, which is nonzero, takes precedence over the
		// cached one.
		if (DEFAULT_ERROR == errorCode) {
			// Only store error from cache if we don't have an error
			// from the server
			errorCode = errorC;
		}
	}	// readFields

	public boolean isPersistable() {
		return true;
	}	// isPersistable
	
	/**
	 * Return the data tree index at which the node is located
	 */
	public final int getIndex() {
		return index;
	}	// getIndex

	/**
	 * Assign the given index to the node.
	 */
	public final void setIndex(int index) {
		this.index = index;
	}	// setIndex

	public CacheKey[] getDependencies() {
		return null;
	}
	
	/**
	 * Return an array which contains the indexes at which other data values are located,
	 * that the current value depends upon. 
	 */
	public final int[] getParentIndexes() {
		Collection parents;

		try {
			// Get all of the nodes parents
			parents = getParentRelations();
		}	// try
		catch (DataTreeException exception) {
			return null;
		}	// catch

		int parentCount = parents.size();
		int[] indexes = null;

		// More than one parent returns null, no parents returns an empty array, and a
		// DataTreeException also returns null.
		if (1 >= parentCount) {
			// Only populate if we have at most one parent
			indexes = new int[parentCount];

			// Populate array with all the node indexes
			Iterator pit = parents.iterator();
			
			for (int i = 0; i < parentCount; i++) {
				// Cast node to a child list
				Duid parentDuid = (Duid)pit.next();
				// Every parent node must be a ChildList, or this cast throws.
				ChildList p = (ChildList) dataTree.duidToNode(parentDuid);
				indexes[i] = p.getIndex();
			}	// for
		}	// if

		return indexes;
	}
}	// Node
