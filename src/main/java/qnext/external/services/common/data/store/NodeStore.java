package qnext.external.services.common.data.store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.MessageSink;
import qnext.external.services.common.data.interf.SinkExchange;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.DataTree;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.storage.stream.ByteArraySource;
import qnext.external.services.lib.storage.stream.DataReader;

/**
 * The client's nodes: those it got from the server in its tree, those of earlier starts in the cache.
 * A node is taken from the tree or the cache when it is current: when the list it is a child of names
 * a version of it (not the default one) that the kept node has reached. Otherwise the server is asked
 * for it. Nodes from the server are kept in the tree and stored in the cache.
 * <p/>
 * The store works on one thread of its own: fetches, messages from the server and the calls of the
 * receivers all run there, in order. Messages to the server go to the output sink; messages from the
 * server are delivered to {@link #getListener()}.
 */
public class NodeStore implements Disposable, IDataCommandable, SinkExchange
{
	/** The error code of a node the server cannot make. */
	public static final int NODE_ERROR = 256;

	/** Takes a fetched node. */
	public interface Receiver
	{
		void onNode(TreeNode2 node);
	}

	/** Makes the empty node of a type, for its content to be read in. */
	public interface NodeFactory
	{
		/** @return null for a type it does not know */
		TreeNode2 createNode(Tuid tuid, NodeSpec spec);
	}

	private final Cache cache;
	private final DataTree tree;

	/** the children of the lists received, by id: their type and the version the list names */
	private final Map listed = new HashMap();
	/** the receivers waiting for the server, by id */
	private final Map pending = new HashMap();
	/** the listeners of the commands sent, by command id */
	private final Map commands = new HashMap();
	private int lastCommand;

	private volatile NodeFactory factory;
	private volatile MessageSink output;
	private ExecutorService worker;

	private final MessageSink input = new MessageSink()
	{
		public void deliver(final Object message)
		{
			run(() -> receive((byte[]) message));
		}
	};

	/**
	 * @param cache where nodes are kept between starts; null for none
	 */
	public NodeStore(Cache cache)
	{
		this.cache = cache;
		this.tree = new DataTree(cache);
	}

	/** Starts the store's thread. */
	public synchronized void init()
	{
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), r -> {
			Thread thread = new Thread(r, "NodeStore");
			thread.setDaemon(true);
			return thread;
		});
		pool.allowCoreThreadTimeOut(true);
		worker = pool;
	}

	public void setNodeFactory(NodeFactory factory)
	{
		this.factory = factory;
	}

	public MessageSink getListener()
	{
		return input;
	}

	public void setOutputSink(MessageSink sink)
	{
		output = sink;
	}

	/** The node of the id as the store holds it now; null if it has none. */
	public TreeNode2 duidToNode(Duid duid)
	{
		return tree.duidToNode(duid);
	}

	/**
	 * Delivers the node of the id once it is there: from the client tree or cache when current, else
	 * asked from the server. The receiver is called once, on the store's thread. A node the server cannot
	 * make comes with a non-zero error code.
	 */
	public void fetch(final Duid duid, final Receiver receiver)
	{
		run(() -> lookup(duid, receiver));
	}

	public boolean execute(Object command)
	{
		return execute(null, command);
	}

	/**
	 * Sends a command about an item to the server; its results go to the command's listener.
	 * @return false if the command cannot be sent
	 */
	@Override
	public boolean execute(VersionedItem item, Object command)
	{
		Wire.Codec codec = Wire.getCodec(command);
		MessageSink sink = output;
		if (null == codec || null == sink)
		{
			return false;
		}
		int id;
		synchronized (commands)
		{
			id = ++lastCommand;
			DataResult.Listener listener = codec.getListener(command);
			if (null != listener)
			{
				commands.put(Integer.valueOf(id), listener);
			}
		}
		sink.deliver(Wire.value(Wire.COMMAND, id, item, command));
		return true;
	}

	public synchronized void dispose()
	{
		if (null != worker)
		{
			worker.shutdownNow();
		}
		output = null;
		synchronized (commands)
		{
			commands.clear();
		}
	}

	private synchronized void run(Runnable task)
	{
		if (null != worker && false == worker.isShutdown())
		{
			worker.execute(task);
		}
	}

	private void lookup(Duid duid, Receiver receiver)
	{
		VersionedItem known = (VersionedItem) listed.get(duid);
		boolean versioned = null != known && false == DataSettings.defaultVersion().equals(known.getVersion());
		TreeNode2 node = versioned ? tree.duidToNode(duid) : null;
		if (null == node || 0 > node.getVersion().compareTo(known.getVersion()))
		{
			node = versioned ? loadCached(known) : null;
		}
		if (null != node)
		{
			deliver(receiver, node);
			return;
		}
		List waiting = (List) pending.get(duid);
		if (null != waiting)
		{
			waiting.add(receiver);
			return;
		}
		pending.put(duid, waiting = new ArrayList());
		waiting.add(receiver);
		MessageSink sink = output;
		if (null == sink)
		{
			failed(duid, NODE_ERROR);
		}
		else
		{
			sink.deliver(Wire.request(duid));
		}
	}

	/** The node of the listed item from the cache, if the cache holds that version or a newer one. */
	private TreeNode2 loadCached(VersionedItem known)
	{
		TreeNode2 node = (null == cache) ? null : create(known.getTuid(), known.getDuid());
		if (null == node)
		{
			return null;
		}
		node.updateVersion(known.getVersion());
		if (false == node.loadFromCache())
		{
			return null;
		}
		initialized(node);
		return node;
	}

	private TreeNode2 create(Tuid tuid, Duid duid)
	{
		return (null == factory) ? null : factory.createNode(tuid, new NodeSpec(duid, NodeType.RECEIVER, tree));
	}

	/** Keeps the node in the tree (a node not from the cache is stored there) and learns its list. */
	private void initialized(TreeNode2 node)
	{
		node.setInitialized(true);
		if (node instanceof ChildList)
		{
			ChildList.Entries entries = ((ChildList) node).getChildList();
			for (int i = 0; i < entries.getCount(); i++)
			{
				listed.put(entries.getDuid(i), entries.get(i));
			}
		}
	}

	private void receive(byte[] message)
	{
		try
		{
			DataReader in = Wire.open(message);
			switch (message[0])
			{
			case Wire.NODE:
				received(Arrays.copyOfRange(message, 1, message.length));
				break;
			case Wire.ERROR:
				failed(new Duid(in.readLong()), in.readInt());
				break;
			case Wire.RESULT:
				DataResult.Listener listener;
				synchronized (commands)
				{
					listener = (DataResult.Listener) commands.get(Integer.valueOf(in.readInt()));
				}
				VersionedItem item = Wire.readItem(in);
				DataResult result = (DataResult) Wire.readValue(in, null);
				if (null != listener)
				{
					listener.applyUpdate(item, result);
				}
				break;
			default:
				DebugLog.logMessage("Unknown message from the server: " + message[0]);
			}
		}
		catch (IOException | RuntimeException ex)
		{
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
	}

	private void received(byte[] serialized) throws IOException
	{
		DataReader in = new DataReader(new ByteArraySource(serialized));
		in.skipBytes(4);
		VersionedItem item = VersionedItem.readItem(in);
		TreeNode2 node = create(item.getTuid(), item.getDuid());
		if (null == node || false == node.deserialize(serialized))
		{
			failed(item.getDuid(), NODE_ERROR);
			return;
		}
		initialized(node);
		List waiting = (List) pending.remove(node.getDuid());
		for (Iterator it = (null == waiting ? new ArrayList() : waiting).iterator(); it.hasNext();)
		{
			deliver((Receiver) it.next(), node);
		}
	}

	/** Gives the waiting receivers an empty node of the id with the error code. */
	private void failed(Duid duid, int code)
	{
		List waiting = (List) pending.remove(duid);
		if (null == waiting)
		{
			return;
		}
		VersionedItem known = (VersionedItem) listed.get(duid);
		TreeNode2 node = (null == known) ? null : create(known.getTuid(), duid);
		if (null == node)
		{
			node = new TreeNode2(new NodeSpec(duid, NodeType.RECEIVER, tree));
		}
		node.setErrorCode(code);
		for (Iterator it = waiting.iterator(); it.hasNext();)
		{
			deliver((Receiver) it.next(), node);
		}
	}

	private void deliver(Receiver receiver, TreeNode2 node)
	{
		try
		{
			receiver.onNode(node);
		}
		catch (RuntimeException ex)
		{
			DebugLog.logException(ex);
		}
	}
}
