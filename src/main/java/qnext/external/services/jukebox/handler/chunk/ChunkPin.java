/*
 * Walks a track's chunk tree through a PinTree and gathers the bytes that fall inside a requested
 * range. A TrackNode update picks the child for the chosen QualityLevel and hands it to a new
 * child pin. A ChunkContainer update starts a child pin at its first chunk. A ChunkNode update
 * counts its bytes, trims them to startOffset and length, and appends them to the shared
 * chunkQueue before the next chunk is requested. In synchronous mode nothing is queued, the next
 * request runs inline, and completion of a root pin wakes threads waiting on it. Otherwise the
 * request is added as a Runnable to the shared pendingTasks list.
 */
package qnext.external.services.jukebox.handler.chunk;

import java.util.HashSet;
import java.util.LinkedList;

import qnext.external.services.common.data.NodeRequest;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.pin.PinTree;
import qnext.external.services.common.data.pin.UpdatePin;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.handler.JukeboxQuery;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.lib.core.event.update.UpdateEvent;

public class ChunkPin extends UpdatePin
{
	private static final boolean DEBUG = false;
	
	protected ChunkContainer currentFolder;
	private TrackNode nodeSource;
	private JukeboxQuery request;
	/**
	 * Running byte total that includes the current chunk, and it is compared against startOffset
	 * and length.
	 */
	private int bytesReceived;
	private long startOffset;
	/**
	 * -1 means the range has no end bound.
	 */
	private long length = -1;
	/**
	 * 0 until the first dispose, then 1.
	 */
	private int state = 0;
	private LinkedList chunkQueue;
	private LinkedList pendingTasks;
	/**
	 * Distinct nodes already handled by this pin. Its size also tells a chunk pin when every child
	 * of currentFolder has been seen.
	 */
	private HashSet seenDuids;
	private boolean synchronous;
	private ChunkPin childTask;
	private QualityLevel cursor;
	
	public ChunkPin(PinTree sTree, SendNodeSet sender, boolean synchronous)
	{
		super(sTree, sender);
		
		this.synchronous = synchronous;
		seenDuids = new HashSet();
	}
	
	@Override
	public void complete(boolean success)
	{
		super.complete(success);
		
		// Only a root pin in synchronous mode wakes threads waiting on its monitor.
		if ((null == parent) && synchronous)
		{
			synchronized (this)
			{
				this.notifyAll();
			}
		}
	}
	
	public void setCursor(QualityLevel cursor)
	{
		this.cursor = cursor;
	}
	
	public void setNodeSource(TrackNode nodeSource)
	{
		this.nodeSource = nodeSource;
	}
	
	public void setChunkQueue(LinkedList queue)
	{
		this.chunkQueue = queue;
	}

	public void setPendingTasks(LinkedList queue)
	{
		this.pendingTasks = queue;
	}

	public void setCurrentFolder(ChunkContainer currentFolder)
	{
		this.currentFolder = currentFolder;
	}

	public void setRequest(JukeboxQuery request)
	{
		this.request = request;
	}

	public void setRange(long offset, long length)
	{
		this.startOffset = offset;
		this.length = length;
	}

	public ChunkPin getChildTask()
	{
		return childTask;
	}

	public ChunkContainer getCurrentFolder()
	{
		return currentFolder;
	}

	@Override
	public void onUpdate(UpdateEvent event)
	{
		TreeNode2 node = (TreeNode2)event.getData();
		
		Duid duid = node.getDuid();
		// A duplicate update returns here without reaching the release at the end.
		if (seenDuids.contains(duid))
		{
			return;
		}
		else
		{
			seenDuids.add(duid);
		}
		
		if (node instanceof TrackNode)
		{
			TrackNode folder = (TrackNode)node;
			ChildList.Entries childList = folder.getChildList();

			int size = childList.getCount();
			int index = QualityLevel.toIndex(cursor);
			
			if (0 < size)
			{
				Duid chunkDuid = childList.getDuid(index);

				// The child shares the queues, range and cursor, and because its parent is this
				// pin, its own completion does not notify.
				ChunkPin chunkTask = new ChunkPin(tree, sender, synchronous);
				chunkTask.setNodeSource(folder);
				chunkTask.setRequest(request);
				chunkTask.setChunkQueue(chunkQueue);
				chunkTask.setPendingTasks(pendingTasks);
				chunkTask.setParent(this);
				chunkTask.setCursor(cursor);
				chunkTask.setRange(startOffset, length);
				
				childTask = chunkTask;
				
				NodeRequest r = new NodeRequest(chunkDuid, chunkTask, true);
				tree.submit(sender, r);
				return;
			}
		}
		else if (node instanceof ChunkContainer)
		{
			ChunkContainer folder = (ChunkContainer)node;
			ChildList.Entries childList = folder.getChildList();
			
			int size = childList.getCount();
			
			// The child carries the container as currentFolder so that its ChunkNode updates can
			// find their siblings.
			ChunkPin chunkTask = new ChunkPin(tree, sender, synchronous);
			chunkTask.setCurrentFolder(folder);
			chunkTask.setNodeSource(nodeSource);
			chunkTask.setRequest(request);
			chunkTask.setChunkQueue(chunkQueue);
			chunkTask.setPendingTasks(pendingTasks);
			chunkTask.setParent(this);
			chunkTask.setRange(startOffset, length);
			
			currentFolder = folder;
			
			if (0 == size)
			{
				// An empty container completes this pin, and no child request is submitted.
				ae_noChunks();
				return;
			}
			else
			{
				Duid chunkDuid = childList.getDuid(0);
				
				NodeRequest r = new NodeRequest(chunkDuid, chunkTask, true);
				tree.submit(sender, r);
				return;
			}
		}
		else if (node instanceof ChunkNode)
		{
			ChunkNode chunkNode = (ChunkNode)node;
			
			ChildList.Entries childList = currentFolder.getChildList();
			int count = childList.getCount();
			// The chunk's position among the folder's children, used to request its successor.
			int index = childList.find(chunkNode.getDuid());
			boolean done = (seenDuids.size() == count);

			byte[] bytes = chunkNode.getBytes();
			if (null != bytes)
			{
				bytesReceived += bytes.length;

				// Chunks that lie wholly before startOffset are counted but not queued.
				// Synchronous mode only counts and never queues.
				if (!synchronous && (startOffset < bytesReceived))
				{
					byte[] part = bytes;
					boolean tooLarge = ((-1L != length) && ((startOffset + length) <= bytesReceived));
					boolean tooSmall = (bytesReceived - bytes.length) <= startOffset;
					
					// Example with startOffset 1000, length 500 and 800-byte chunks: the second
					// chunk brings bytesReceived to 1600, so both flags are true, offset is 200,
					// and 500 bytes are copied from it.
					if (tooSmall && tooLarge)
					{
						// Begins in middle and ends in middle. So, 
						// chunk boundaries are larger than request.
						//
						int offset = (int)(startOffset - (bytesReceived - bytes.length));
						
						part = new byte[(int)length];
						System.arraycopy(bytes, offset, part, 0, part.length);
					}
					else if (tooSmall)
					{
						// Begins in middle and goes until end. So,
						// chunk boundary begins within the chunk data.
						//
						int length = (int)(bytesReceived - startOffset);

						// There is no size difference if the chunk begins exactly
						// on startOffset, so don't capture it here -- just take
						// capture it all.
						//
						if (length != bytes.length)
						{
							// Example with startOffset 1000 and a chunk ending at 1600: length is
							// 600, so the last 600 bytes are kept.
							part = new byte[length];
							System.arraycopy(bytes, bytes.length - part.length, part, 0, part.length);
						}
					}
					else if (tooLarge)
					{
						// Begins at chunk boundary and ends in middle. So,
						// chunk boundary ends within the chunk data.
						//
						int length = (int)((startOffset + this.length) - (bytesReceived - bytes.length));
						
						// There is no size difference if the chunk ends exactly
						// on the length boundary, so don't capture it here -- just take
						// capture it all.
						//
						if (length != bytes.length)
						{
							// Example with startOffset 1000, length 1000 and a chunk spanning 1600
							// to 2400: length is 2000-1600, so the first 400 bytes are kept.
							part = new byte[length];
							System.arraycopy(bytes, 0, part, 0, part.length);
						}
					}
					
					if (tooLarge)
					{
						// Reaching the end of the range stops the walk even when more chunks
						// remain.
						done = true;
					}
					
					synchronized (chunkQueue)
					{
						// notifyAll wakes any thread waiting on the queue for data.
						chunkQueue.addLast(part);
						chunkQueue.notifyAll();
					}
				}
			}
			else
			{
				DebugLog.log("ChunkUpdatePin: Skip chunk with no binary data.", DebugLog.Level.WARN, false);
			}
			
			if (!done)
			{
				final Duid nextDuid = childList.getDuid(index+1);
				
				Runnable r = 
					new Runnable()
					{
						public void run()
						{
							NodeRequest r = new NodeRequest(nextDuid, ChunkPin.this, true);
							tree.submit(sender, r);
							
							try
							{
								Thread.sleep(10);
							}
							catch (InterruptedException e)
							{
								DebugLog.logException(e);
							}
							sender.flush();
						}
					};
					
				// Synchronous pins request the next chunk at once, while asynchronous ones leave
				// it on pendingTasks.
				if (synchronous)
				{
					r.run();
				}
				else
				{
					synchronized (pendingTasks)
					{
						pendingTasks.addLast(r);
					}
				}
			}
			
			if (true == done)
			{
				if (true == synchronous)
				{
					// The synchronous result is the total byte count. The asynchronous result is
					// the untrimmed bytes of the last chunk.
					setResult(new Integer(bytesReceived));
				}
				else
				{
					setResult(bytes);
				}
				complete(done);
			}
		}
	
		// Every node that gets past the duplicate check is released after handling.
		release(node.getDuid());
	}

	// The chunk folder has no children, so the pin is complete.
	private void ae_noChunks()
	{
		complete(true);
	}
	
	@Override
	public void dispose()
	{
		// The first call moves state from 0 to 1, then tears down and clears references. A call
		// that finds state already at 1 returns at once.
		if (0 == state)
		{
			synchronized (this)
			{
				if (0 == state)
				{
					state = 1;
				}
			}
		}
		else if (1 == state)
		{
			return;
		}
		
		super.dispose();
		
		attachment = null;
		nodeSource = null;
		currentFolder = null;
		seenDuids = null;
		request = null;
		chunkQueue = null;
		pendingTasks = null;
		childTask = null;
	}
}
