/*
 * Streams a track as byte chunks taken from a queue that a ChunkPin fills. getNextChunk drains
 * whole chunks until the requested size is reached or the pin is done and the queue is empty. It
 * polls with short waits and, when the queue runs low, runs queued preload tasks on the caller's
 * thread. An empty read closes the session; closeDataRequest acts at most once, releasing and
 * disposing the pin and its child task, and a closed session rejects further reads.
 */
package qnext.external.services.jukebox.audio;

import com.qnext.service.resource.DataResponse;
import com.qnext.service.resource.IDataSession;
import com.qnext.service.resource.ResourceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.resource.ResourceDataSession;
import qnext.external.services.common.data.resource.ResourceService;
import qnext.external.services.common.data.resource.PropertyException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.engine.media.node.ChunkContainer;
import qnext.external.services.jukebox.handler.chunk.ChunkPin;

public class ChunkDataSession extends ResourceDataSession {
    private JukeboxResource owner;
    private Duid duid;
    /**
     * Shared with the pin as its chunk queue and used as the monitor getNextChunk waits on; every
     * access in this class synchronizes on it.
     */
    private final LinkedList chunks;
    /**
     * Runnables handed over through the pin, guarded by their own lock, separate from chunks.
     */
    private final LinkedList pendingTasks;
    private ChunkPin pin;
    private QualityLevel quality;
    /**
     * Set once by closeDataRequest; getNextChunk checks it before anything else.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    public ChunkDataSession(JukeboxResource owner,DataResponse response,
                            Duid duid,LinkedList chunks,LinkedList pendingTasks,
                            ChunkPin pin,QualityLevel quality) {
        super(response);
        this.owner=owner;
        this.duid=duid;
        this.chunks=chunks;
        this.pendingTasks=pendingTasks;
        this.pin=pin;
        this.quality=quality;
    }
    
    @Override
    public byte[] getNextChunk(int maxBytes) throws ResourceException {
       if (closed.get()) {
          if (ResourceService.TRACE)
             ResourceService.log("getNextChunk already closed " + this);

          throw new PropertyException("Session is already closed");
       }
       
       if (maxBytes<=0) {
          DebugLog.log("getNextChunk request invalid chunk size: " + maxBytes, DebugLog.Level.WARN, false);
          // A non-positive request falls back to a 32 KiB read.
          maxBytes=32*1024;
       }

       ByteArrayOutputStream baos=new ByteArrayOutputStream();
       // True after a chunk was taken, so the next pass polls without waiting; it starts true so
       // the first pass also skips the wait.
       boolean waited=true;
       // With FULL quality a preload task runs whenever five or fewer chunks were queued, e.g. at
       // 3 queued; other qualities run one only when the queue was empty.
       int minPreloadThreshold = QualityLevel.FULL == quality ? 5 : 0;
       // Whole chunks are appended, so the result can exceed maxBytes: with 32768 requested and
       // 20000-byte chunks, two chunks give 40000 bytes.
       while (baos.size()<maxBytes) {
          byte[] data=null;
          int sizeOfAvailableChunks = 0;
          synchronized (chunks) {
             if (!waited) {
                try {
                   // Waits up to 20 ms, or until notified on chunks, before checking the queue
                   // again.
                   chunks.wait(0x14L);
                } catch (InterruptedException ex) {
                   DebugLog.logException(ex);
                }
             }
             // the pin has finished and every queued chunk has been consumed
             if (pin.isDone() && 0 == chunks.size()) {
                break;
             }
             sizeOfAvailableChunks = chunks.size();
             if (0<sizeOfAvailableChunks)
                data=(byte[])chunks.removeFirst();
          }
          if (sizeOfAvailableChunks <= minPreloadThreshold) {
             Runnable preLoader = null;
             // queue is running low: run the next pending preload task
             synchronized (pendingTasks) {
                if (0<pendingTasks.size())
                   preLoader = (Runnable)pendingTasks.removeFirst();
             }
             // The task runs outside both locks and on the reading thread, at most one per pass.
             if (null != preLoader)
                preLoader.run();
          }
          if (null!=data) {
             try {
                baos.write(data);
             } catch (IOException ex) {
                DebugLog.logException(ex);
             }
             waited=true;
             continue;
          }
          // no chunk was available: wait before polling again
          waited=false;
       }
       // No bytes means the pin finished with nothing queued, so the session closes itself and
       // null marks the end of the stream.
       if (0==baos.size()) {
          if (ResourceService.TRACE)
             ResourceService.log("getNextChunk no data " + this);
          
          closeDataRequest(); // free pin and remove request from run queue
          return null;
       }
       byte[] result=baos.toByteArray();
       if (ResourceService.TRACE)
          ResourceService.log("getNextChunk " + result.length + " of " + this);
       return result;
    }
    
    @Override
    public IDataSession getDataSessionSegment(long offset,long length) {
       // A segment is a fresh pin-backed session over the same DUID and quality.
       return owner.openSegment(this,offset,length);
    }

    @Override
    public void closeDataRequest() {
       // getAndSet lets only the first caller tear down; later calls return at once.
       if (true == closed.getAndSet(true)) return;

       // The completion handler is detached before any release or disposal.
       pin.setCompletionHandler(null);

       // The child task releases its current container's DUID before the pin releases this
       // session's DUID, and the child is disposed before the pin.
       ChunkPin childTask = pin.getChildTask();
       ChunkContainer currentFolder = childTask.getCurrentFolder();
       if (null != currentFolder) {
          childTask.release(currentFolder.getDuid());
       } else {
          DebugLog.log("Chunk container is null for pin " + childTask,DebugLog.Level.ERROR,true);
       }

       pin.release(duid);
       childTask.dispose();
       pin.dispose();
       if (ResourceService.TRACE)
          ResourceService.log("closeDataRequest " + this);
    }
    
    @Override
    public long getSize() {
       // Always -1: this session reports no total length.
       return -1;
    }
    
    @Override
    public String toString() { return super.toString() + ", Duid " + duid; }

    public Duid getDuid() {
       return duid;
    }

    public QualityLevel getQuality() {
       return quality;
    }
}
