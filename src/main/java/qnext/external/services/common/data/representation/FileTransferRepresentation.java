package qnext.external.services.common.data.representation;

import java.util.Date;
import java.util.Map;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.InputRepresentation;
import qnext.external.services.common.data.interf.OutputRepresentation;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.navigation.PathResolver;
import qnext.external.services.common.data.representation.navigation.TransferOutput;
import qnext.external.services.common.data.representation.navigation.TransferSelectRepresentation;
import qnext.external.services.common.data.request.TransferRequest;
import qnext.external.services.common.network.filetransfer.FileTransferEntry;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.framework.component.InputSelector;
import qnext.external.services.lib.framework.component.LifecycleComponent;
import qnext.external.services.lib.framework.component.LifecycleHandler;
import qnext.external.services.lib.framework.component.LifecycleState;
import qnext.external.services.lib.framework.component.SelectorOwner;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.event.Event;

/**
 * Transfer representation of a remote node. This representation receives events regarding the state of a file transfer.
 * The representation is started once through its input channel and pauses/continues/stops afterwards.
 * 
 */
public class FileTransferRepresentation extends AbstractRepresentation
{
	private VersionedItem node;
	private FilePath path;
	private String nodeName;
	private String remoteName;
	private TransferSelectListener inSelector;
	private TransferOutput outRepresentation;
	private boolean listening;
	
	private KBaseClient client;
	private int clientId;
	private KFileTransfer fileTransfer;
	private IDataCommandable dataCommandable;
	private int state = STATE_NEW;
	private static final int STATE_NEW 			= 0;
	private static final int STATE_DISPOSING 	= 1;
	private boolean started;
	
	private PathResolver pathMapper;
	private Map options;
	
	public class TransferBinder extends AbstractRepresentation.Binder
	{
		public TransferBinder(LifecycleComponent factory)
		{
			super(factory);
		}
		
		@Override
		public LifecycleState onInit()
		{
			ServiceRegistry registry = getRegistry();
			// find actual file transfer classes
			client = (KBaseClient) registry.lookup(KBaseClient.class);
			// The client id is taken once at init; pause and stop look up the transfer entry with
			// it.
			clientId = client.getActiveThreadId();			
			// fileTransferClass is static, so it is set once and shared by all instances.
			if (null == fileTransferClass)
			{
				try 
				{
					fileTransferClass = KFileTransfer.class;
				}
				catch (Throwable e) 
				{
					DebugLog.logException(e);
				}
			}
			
			fileTransfer = (KFileTransfer) registry.lookup(fileTransferClass);
			dataCommandable = (IDataCommandable) registry.lookup(IDataCommandable.class);
			return super.onInit();
		}
	
		@Override
		public LifecycleState onActivate()
		{
			return super.onActivate();
		}
		
		@Override
		public LifecycleState onRelease()
		{
			// The selector is only registered once a node has arrived, so unregister only in that
			// case.
			if (true == listening)
			{
				selectorRegistry.unregister(inSelector);
			}
			return super.onRelease();
		}
	}

	@Override
	protected LifecycleHandler createHandler()
	{
		return new TransferBinder(this);
	}
	
	/**
	 * Sets the output channel which receives events from this representation.
	 * 
	 * @param outRep The output representation
	 */
	@Override
	public void setOutUpdateRepresentation(OutputRepresentation outRep)
	{
		this.outRepresentation = (TransferOutput) outRep;
	}

	/**
	 * Retrieves the input channel which receives events.
	 * 
	 * @return The input channel.
	 */
	@Override
	public InputRepresentation getInSelectRepresentation()
	{
		if (null == inSelector)
		{
			inSelector = new TransferSelectListener(this);
		}
		return inSelector;
	}
	
	@Override
	protected void onNodeReceived(Event event)
	{
		TreeNode2 node = (TreeNode2) event.getValue();
		// ignore notifications for foreign nodes
		if (node.getDuid().equals(getNodeDuid())
				&& node instanceof PropertyInterface)
		{
			this.node = new VersionedItem(node);
			
			// gain node properties - fail if not available
			MediaProperties property = ((PropertyInterface) node).getProperty();
			String name = property.getString("Name");
			long size = property.getLong("Size [Bytes]", -1L);
			long lastMod = property.getLong("DateModified", -1L);
			// A missing name or size aborts; the selector then stays unregistered and queued
			// events are not handled.
			if (null == name || -1L == size)
			{
				DebugLog.logMessage("Node properties are not set");
				return;
			}
			
			this.nodeName = name;
			// send node size to user
			outRepresentation.onTransferUpdate(new Event(new Long(size)));

			// send last modification date to user
			outRepresentation.onTransferUpdate(new Event(new Date(lastMod)));
			
			// sending eventually pending events when a node is received
			if (false == listening)
			{
				selectorRegistry.register(inSelector);
				listening = true;
			}
		}
	}
	
	
	
	/**
	 * Starts the file transfer and sends the remote node over the registered connection, using the 
	 * options received on the input channel.
	 */
	private void startTransfer()
	{
		// Needs path and remoteName from earlier KPath and String events; options stays null if no
		// Map arrived.
		fileTransfer.registerFile(path);
		TransferRequest request = new TransferRequest();
		request.setRemoteName(remoteName);
		request.setOptions(options);
		dataCommandable.execute(node, request);
	}

	/**
	 * Pauses the running file transfer of the remote file denoted by this representation.
	 * If the transfer is already paused, it will be unpaused.
	 */
	private void pauseTransfer()
	{
		// Pause acts as a toggle; with no matching entry nothing happens.
		FileTransferEntry event = fileTransfer.findAbsoluteEvent(clientId, path, false);
		if (null != event)
		{
			if (true == event.isPaused())
			{
				event.unpause();
			}
			else 
			{
				event.pause();
			}
		}
	}
	
	/**
	 * Stops the running file transfer of the remote file denoted by this representation.
	 */
	private void stopTransfer()
	{
		FileTransferEntry event = fileTransfer.findAbsoluteEvent(clientId, path, false);
		if (null != event)
		{
			// just unregister if it's a receiving transfer
			if (false == event.isSender())
			{
				fileTransfer.unregisterFile(path);
				// TODO: delete file / folder if it's just partial?
			}
			event.cancel();
		}
	}
	
	/** file transfer client class */
	private static Class fileTransferClass;
	
	@Override
	public void dispose()
	{
		// Same one-shot dispose guard as the other representations.
		switch (state)
		{
		case STATE_NEW:
			synchronized (this)
			{
				if (state == STATE_NEW)
				{
					state = STATE_DISPOSING;
				}
			}
			break;
		case STATE_DISPOSING:
			return;
		}
				
		super.dispose();

		fileTransfer = null;
		client = null;
	}
	
	private class TransferSelectListener extends InputSelector implements TransferSelectRepresentation
	{
		public TransferSelectListener(SelectorOwner parent)
		{
			super(parent);
		}

		public void navigate(Event event)
		{
			// fetch the node on the first selection
			if (false == started)
			{
				fetchNode();
				started = true;
			}
			Object value = event.getValue();
			if (value instanceof TransferCommand)
			{
				TransferCommand command = (TransferCommand) value;
				// STOP runs at once and is not dispatched; START and PAUSE go through dispatch to
				// handleEvent.
				if (TransferCommand.Type.STOP == command.getType())
				{
					stopTransfer();
					return;
				}
			}
			else if (value instanceof PathResolver)
			{
				// The resolver and options are stored before dispatch, so events handled later see
				// them.
				pathMapper = (PathResolver) value;
			}
			else if (value instanceof Map)
			{
				options = (Map) value;
			}
			dispatch(event);
		}

		public void onSelect(Duid duid)
		{
			requestNode(duid);
		}

		public void handleEvent(Event event)
		{
			Object value = event.getValue();
			if (value instanceof String)
			{
				String message = (String) value;
				remoteName = message;
			}
			else if (value instanceof KPath)
			{
				KPath kPath = (KPath) value;
				// the KPath is the parent node, so we have to append the actual filename
				FilePath filePath = new FilePath(nodeName);
				// The KPath names the parent, so the node's own name is appended as the child.
				path = (FilePath) kPath.getWithChild(filePath);	
				
				// The resolver only applies if navigate received one before this KPath.
				if (null != pathMapper)
				{
					Duid duid = getNodeDuid();
					path = pathMapper.resolvePath(duid, path);
				}
				
				outRepresentation.onTransferUpdate(new Event(path));
			}
			else if (value instanceof TransferCommand)
			{
				TransferCommand command = (TransferCommand) value;
				if (TransferCommand.Type.START == command.getType())
				{
					startTransfer();
				}
				else if (TransferCommand.Type.PAUSE == command.getType())
				{
					pauseTransfer();
				}
			}
		}
	}
}
