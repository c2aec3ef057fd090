package qnext.external.services.jukebox.service;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ThreadInfo;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.request.TransferRequest;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.store.NodeStore;
import qnext.external.services.common.data.store.Wire;
import qnext.external.services.common.network.DataHandler;
import qnext.external.services.common.network.ValueAcceptor;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.jukebox.client.playlist.PlaylistClient;
import qnext.external.services.jukebox.commands.JukeboxCommandHandler;
import qnext.external.services.jukebox.control.commands.PlaylistCommands;
import qnext.external.services.jukebox.core.cover.CoverRequest;
import qnext.external.services.jukebox.core.data.command.PlaylistCommand;
import qnext.external.services.jukebox.media.data.result.TagEditResult;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.external.services.jukebox.media.data.command.CommandTypes;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.storage.stream.DataReader;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The server side of one peer connected to the Jukebox. It answers the peer's node requests from the
 * session's node set and passes its commands to the session's command handler; the results go back to
 * the peer. Messages (see Wire) are handled in order, on a thread of this peer.
 */
public class JukeboxServiceClient extends KBaseClient implements DataHandler
{
	private final KJBService service;
	private final ThreadPoolExecutor worker;

	/** the node set the peer browses: taken anew when it asks for the root and after a command's result */
	private volatile SendNodeSet nodes;
	/** sends the peer the files it asks for (TransferRequest); made on the first */
	private KFileTransfer fileTransfer;

	public JukeboxServiceClient(CommonAPI api, BroadcastNode node, Object service)
	{
		super(api, node);
		this.service = (KJBService) service;
		new CommandTypes();
		worker = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), r -> {
			Thread thread = new Thread(r, "Jukebox peer " + activeThreadId);
			thread.setDaemon(true);
			return thread;
		});
		worker.allowCoreThreadTimeOut(true);
		setDataHandler(this);
	}

	public boolean handleData(final ValueAcceptor source, ThreadInfo info, final int params, Object value)
	{
		if (false == value instanceof byte[] || worker.isShutdown())
		{
			return false;
		}
		final byte[] message = (byte[]) value;
		worker.execute(() -> {
			try
			{
				answer(source, params, message);
			}
			catch (IOException | RuntimeException ex)
			{
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
			}
		});
		return true;
	}

	private void answer(final ValueAcceptor source, final int params, byte[] message) throws IOException
	{
		DataReader in = Wire.open(message);
		if (Wire.REQUEST == message[0])
		{
			Duid duid = new Duid(in.readLong());
			if (null == nodes || NodeSettings.ROOT_DUID.equals(duid))
			{
				nodes = service.getSendNodeSet();
				if (null != nodes)
				{
					nodes.setPlaylists(playlists());
				}
			}
			SendNodeSet set = nodes;
			TreeNode2 node = (null == set) ? null : set.duidToNode(duid);
			source.acceptAt(params, (null != node && node.isInitialized())
					? Wire.node(node.serialize()) : Wire.error(duid, NodeStore.NODE_ERROR));
		}
		else if (Wire.COMMAND == message[0])
		{
			final int id = in.readInt();
			VersionedItem item = Wire.readItem(in);
			Object command = Wire.readValue(in, new DataResult.Listener()
			{
				public void applyUpdate(VersionedItem about, DataResult result)
				{
					nodes = null;
					byte[] reply = Wire.value(Wire.RESULT, id, about, result);
					if (null != reply)
					{
						source.acceptAt(params, reply);
					}
				}
			});
			runCommand(item, command);
		}
	}

	/**
	 * Runs a command of the peer: a data result (a tag edit, its cancel...) goes to the command handler.
	 */
	protected void runCommand(VersionedItem item, Object command)
	{
		JukeboxCommandHandler handler = service.getStaticConnection();
		if (command instanceof CoverRequest)
		{
			service.getCoverRequestProcessor().process((CoverRequest) command);
		}
		else if (command instanceof DataResult && null != handler)
		{
			handler.applyUpdate(item, (DataResult) command);
		}
		else if (command instanceof PlaylistCommand && null != playlists())
		{
			PlaylistCommands.run(playlists(), (PlaylistCommand) command);
			((PlaylistCommand) command).getListener().applyUpdate(item, new TagEditResult());
		}
		else if (command instanceof TransferRequest && null != item)
		{
			sendFile(item.getDuid(), (TransferRequest) command);
		}
		else
		{
			DebugLog.logMessage("Command not run: " + command);
		}
	}

	/** The playlists of the server's library, read from their file. */
	private PlaylistClient playlists()
	{
		return PlaylistCommands.getPlaylistClient(service.getServiceAPI().getAccountPath(),
				(JukeboxServerConfiguration) service.getConfiguration().getServerConfig());
	}

	/**
	 * Sends the file of a track to the peer, into the folder the request names on the peer's side.
	 */
	private void sendFile(Duid duid, TransferRequest request)
	{
		if (null == fileTransfer)
		{
			fileTransfer = new KFileTransfer();
			fileTransfer.init(api);
		}
		SendNodeSet set = (null == nodes) ? service.getSendNodeSet() : nodes;
		File file = (null == set) ? null : set.getFileFor(duid);
		if (null == file || null == request.getRemoteName() || false == fileTransfer.sendFileAbsolute(activeThreadId,
				new KPath(file.getAbsolutePath()), new KPath(request.getRemoteName()), KFileTransfer.QUERY_REPLACE))
		{
			DebugLog.logMessage("File not sent: " + duid);
		}
	}

	@Override
	public void dispose()
	{
		worker.shutdownNow();
		super.dispose();
	}
}
