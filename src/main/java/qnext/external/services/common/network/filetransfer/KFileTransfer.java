/*
 * Connects the peer-node file transfer API to a single listener. init must run first to obtain the
 * FileTransferAPI: several methods return false or null, or do nothing, until it is set, while
 * addTagName, removeTagName, confirmView and addSubscriber call it unchecked. This object is
 * passed as the monitor to sendFile and registerFile. Its updateEvent, confirmReceive and
 * prepareSend wrap each FileEvent in a new FileTransferEntry and relay it to the listener, with
 * update and finish notices moved onto the Swing event thread. Registered paths are tracked so
 * they can be unregistered when a receive finishes or all at once. Pending save-as names are
 * applied when a receive is confirmed.
 */
package qnext.external.services.common.network.filetransfer;

import com.qnext.skin.InstanceQuery;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.client.implement.PeerNodeAPI;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileEventSubscriber;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.peernode.transfer.FileTransferMonitor;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

public class KFileTransfer implements FileTransferMonitor {

    public final static int QUERY_REPLACE = 0;
    public final static int AUTO_REPLACE = 1;
    public final static int AUTO_RENAME = 2;

    /**
     * Read once when the class loads and defaults to false; it is package-visible, so
     * FileTransferEntry checks the same flag.
     */
    static final boolean toTRACE = DebugLog.getBooleanProperty("FileTransfer", false);
    /**
     * When set, API calls made from the client side off the Swing event thread log a warning
     * through checkEventThread.
     */
    private static final boolean validateThread = DebugLog.getBooleanProperty("FileTransferValidateThread", false);

    /**
     * notifyUpdate and notifyFinished arrive on the Swing event thread. confirmReceive2 is called
     * on the caller's thread, and its result decides whether the receive is accepted.
     */
    public interface FileTransferListener {
        void notifyUpdate(FileTransferEntry entry, boolean justCreated);
        void notifyFinished(FileTransferEntry entry);
        boolean confirmReceive2(FileTransferEntry entry);
        void notifySend(FileTransferEntry entry);
    }

    private FileTransferAPI transferAPI;
    private FileTransferListener listener;

    private boolean serverSide;

    /**
     * Full path strings, guarded by the list's own monitor. add does not check for duplicates, so
     * a path registered twice is stored twice and each unregisterPath removes one copy.
     */
    private final LinkedList registeredFiles = new LinkedList();
    /**
     * Two separate locks, so confirmReceive is not blocked by an updateEvent in progress, or the
     * other way round.
     */
    private final Object eventLock = new Object();
    private final Object confirmLock = new Object();

    /**
     * Created on first use and keyed by FilePath. Hashtable rejects null keys and values, so a
     * null name throws.
     */
    private Hashtable saveAsNames;

    /**
     * Stays null until addSubscriber runs; until then updateEvent skips subscribing.
     */
    FileEventSubscriber fileEventSubscriber;

    /**
     * Null events are ignored. Under eventLock, a newly created event is subscribed first, then
     * the listener gets an update. If the status is terminal, a receive path is unregistered and
     * the listener is told the transfer finished.
     */
    public void updateEvent(final FileEvent event,final  boolean justCreated) {
        if (event == null) {
            return;
        }
        synchronized (eventLock) {
            if(fileEventSubscriber!=null){
                if(justCreated){
                    // subscribe the owning event if there is one, else the event itself
                    FileEvent event2Add = null;
                    // An event with an owner is subscribed through that owner, so child events
                    // share one subscription.
                    if(event.getOwner()!=null){
                        event2Add = event.getOwner();
                    }else{
                        event2Add = event;
                    }
                    // The contains check keeps an event from being added twice, but revalidate
                    // runs for every new event.
                    if(!fileEventSubscriber.contains(event2Add)){
                        fileEventSubscriber.addEvent(event2Add);
                    }
                    fileEventSubscriber.revalidate();
                }
            }
            // The entry reads the event live, so a posted notice may see values newer than those
            // at this call.
            final FileTransferEntry entry = wrap(event);
            if (toTRACE) {
                trace("updateEvent: " + DebugLog.objectToString(event) + " " + entry);
            }

            // Off the event thread the notice is posted and listener exceptions are only logged.
            // On the event thread it is called directly, and exceptions propagate to the caller.
            if (false==SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // listener is read when the task runs, so a listener cleared after
                            // posting gets nothing.
                            if(listener != null){
                                listener.notifyUpdate(entry, justCreated);
                            }
                        } catch (Throwable t) {
                            DebugLog.logExceptionWithLevel(t, DebugLog.Level.ERROR);
                        }
                    }
                });
            } else {
                if(listener != null){
                    listener.notifyUpdate(entry, justCreated);
                }
            }

            // Both notices are posted in order by invokeLater, so notifyUpdate for the final state
            // reaches the listener before notifyFinished.
            if (entry.isFinished()) {
                if (false==entry.isSender()) {
                    unregisterPath(event.getReceivePath());
                }

                if (false==SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                if(listener != null){
                                    listener.notifyFinished(entry);
                                }
                            } catch (Throwable t) {
                                DebugLog.logExceptionWithLevel(t, DebugLog.Level.ERROR);
                            }
                        }
                    });
                } else {
                    if(listener != null){
                        listener.notifyFinished(entry);
                    }
                }
            }
        }

    }

    /**
     * Returns true when there is no listener, and also when the listener throws, because result
     * keeps its initial value. A pending save-as name is removed and applied before the listener
     * decides, so it is used once even if the receive is declined.
     */
    public boolean confirmReceive(FileEvent event) {
        synchronized (confirmLock) {
            boolean result = true;
            if (listener != null) {
                try {
                    FileTransferEntry entry = wrap(event);
                    if (null != saveAsNames) {
                        // Matches only when the FilePath given to setSaveAsName is an equal
                        // Hashtable key to the receive path built here.
                        String saveName = (String)saveAsNames.remove(entry.getSourcePath());
                        if (null != saveName) {
                            event.setSaveAsName(saveName);
                        }
                    }
                    result = listener.confirmReceive2(entry);
                    if (toTRACE) {
                        trace("confirmFileReceive: " + DebugLog.objectToString(event) + " " + entry + " returns ");
                    }
                } catch (Throwable t) {
                    DebugLog.logExceptionWithLevel(t, DebugLog.Level.ERROR);
                }
            }
            return result;
        }
    }

    /**
     * Runs on the caller's thread with no lock, and listener exceptions propagate.
     */
    public void prepareSend(FileEvent event) {
        FileTransferEntry entry = wrap(event);
        if (listener != null) listener.notifySend(entry);
    }

    /**
     * ClientAPI is tested before ServiceAPI, and serverSide is set to match. If commonAPI is
     * neither, or the accessed API is not a FileTransferAPI, the result is false. Exceptions are
     * logged and also give false.
     */
    public boolean init(CommonAPI commonAPI) {
        boolean result = false;

        try {
            PeerNodeAPI peerNodeAPI = null;
            if (commonAPI instanceof ClientAPI) {
                ClientAPI clientAPI = (ClientAPI) commonAPI;
                peerNodeAPI = clientAPI.accessPeerNodeAPI("File Transfer");
                serverSide = false;
            } else if (commonAPI instanceof ServiceAPI) {
                ServiceAPI serviceAPI = (ServiceAPI) commonAPI;
                peerNodeAPI = serviceAPI.accessPeerNodeAPI("File Transfer");
                serverSide = true;
            }

            if (peerNodeAPI instanceof FileTransferAPI) {
                transferAPI = (FileTransferAPI)peerNodeAPI;
                result = true;
            }
        } catch (Exception e) {
             DebugLog.logException(e);
        }

        return result;
    }
    
    public boolean isServerSide() {
        return serverSide;
    }
    
    public void setFileListener(FileTransferListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false before init. A source with an empty parent name uses KPath.getRoot() as its
     * root. destPath is changed in place to end with a separator, so the caller's object is
     * modified.
     */
    public boolean sendFileAbsolute(int transferMode, KPath sourcePath, KPath destPath, int replaceMode) {
        boolean result = false;
        if(true==toTRACE){
            trace("sendFileAbsolute: " + sourcePath + "; dest: " + destPath);
        }
        if (transferAPI != null) {
            if(true==validateThread){ checkEventThread(); }
            String rootPath = sourcePath.getParentName();
            if (rootPath.length() == 0) {
                rootPath = KPath.getRoot();
            }
            destPath.ensureEndsWithSeparator();

            result = transferAPI.sendFile(
                    transferMode, sourcePath.getFullName(), rootPath, destPath.getFullName(),
                    this, true, replaceMode);
        }
        return result;
    }

    /**
     * The path is recorded only when the API is present, so before init nothing is registered or
     * remembered.
     */
    public void registerFile(KPath path) {
        if (transferAPI != null) {
            transferAPI.registerFile(path.getFullName(), this);
            synchronized (registeredFiles) {
                if(true==toTRACE){
                    trace("Register file: " + path.getFullName());
                }
                registeredFiles.add(path.getFullName());
            }
        }
    }

    public void unregisterFile(KPath path) {
        unregisterPath(path.getFullName());
    }

    /**
     * Returns null before init or when the API finds no matching event. Otherwise a new wrapper is
     * returned for each call.
     */
    public FileTransferEntry findAbsoluteEvent(int mode, KPath path, boolean toSend) {
        FileTransferEntry entry = null;
        if (transferAPI != null) {
            if(true==validateThread){ checkEventThread(); }
            FileEvent event = transferAPI.findAbsoluteEvent(mode, path.getFullName(), toSend);
            if (event != null) {
                entry = wrap(event);
            }
        }
        return entry;
    }

    public void addTagName(int mode, String name, FilePath location) {
        String path = location.getFullName(false);
        if(true==toTRACE){
            trace("addTagName: " + path + " -> " + name);
        }
        if(true==validateThread){ checkEventThread(); }
        transferAPI.addVirtual(mode, name, path);
    }

    public void removeTagName(int mode, String name) {
        if(true==toTRACE){
            trace("removeTagName: " + name);
        }
        if(true==validateThread){ checkEventThread(); }
        transferAPI.removeVirtual(mode, name);
    }

    /**
     * This method translates the virtual path tag to system path.
     * @param absoluteObjPath Each KPath may contain virtual root name and then it might
     * be translated to actual system path on client or server side.
     * Once translated, the KPath may be used for local operations on client
     * or local operations on server. However if client asks the server to
     * do some virtual path operation, it should send virtual absoluteObjPath to
     * server, rather than system path.
     * @return The system path on client or server
     *
     */
    public FilePath getSystemPathFromTag(int mode, KPath absoluteObjPath) {
        // The tag is resolved to a system directory, and the rest of the full name after the tag's
        // length is appended. For example, a full name "Music/a.mp3" with root "Music" adds
        // "/a.mp3" to the resolved path. An unknown tag, or any Throwable including an
        // uninitialized API, gives null.
        String rootName = absoluteObjPath.getRootName();    // tag name of the virtual directory
        String absoluteObjString = absoluteObjPath.getFullName();
        FilePath result = null;

        try {
            if(true==validateThread){ checkEventThread(); }
            String resolvedPath = transferAPI.getVirtual(mode, rootName);
            if(null!=resolvedPath){
                result = new FilePath(resolvedPath);
                result.addChild(absoluteObjString.substring(rootName.length()));
            }else{
                DebugLog.log("Can't find virtual path from FTAPI,"+" it is allready removed : "+absoluteObjPath,
                        DebugLog.Level.TRACE, false);
            }
        } catch(Throwable z) {
            z.printStackTrace();
        }

        if(true==toTRACE){
            trace("getSystemPathFromTag: " + mode + ": '" + absoluteObjPath + "' -> '" + result + '\'');
        }

        return result;
    }

    /**
     * True only when the tag currently resolves; errors count as missing.
     */
    public boolean isExistVirtualPath(int mode, KPath absoluteObjPath) {
        String rootName = absoluteObjPath.getRootName();    // tag name of the virtual directory
        try {
            if(true==validateThread){ checkEventThread(); }
            if(null==transferAPI.getVirtual(mode, rootName)){
                return false;
            }
        } catch(Throwable z) {
            z.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Not synchronized. The name waits until confirmReceive consumes it for a matching receive.
     */
    public void setSaveAsName(FilePath file, String saveAsName) {
        if (null == saveAsNames) {
            saveAsNames = new Hashtable();
        }
        saveAsNames.put(file, saveAsName);
    }

    public void confirmView(File file) {
        if(true==validateThread){ checkEventThread(); }
        transferAPI.confirmView(file);
    }

    /**
     * The FileTransferEntry constructor throws on null, and only updateEvent guards against it.
     */
    private FileTransferEntry wrap(FileEvent event) {
        return new FileTransferEntry(event);
    }

    private void trace(String text) {
        if (toTRACE) {
            DebugLog.debugMessage("FTAPI " + sideName() + ' ' + text);
        }
    }

    /**
     * Output appears only with tracing on. It lists paths registered but not yet unregistered.
     */
    public void dumpRegisteredFiles() {
        if (toTRACE) {
            synchronized (registeredFiles) {
                if (registeredFiles.size() > 0) {
                    DebugLog.debugMessage("==================== " + sideName() + " - dumpRegisteredFiles() ====================");
                    DebugLog.debugMessage("!!! There are " + registeredFiles.size() + " unregistered files left:");
                    for (String path : (LinkedList<String>)registeredFiles) {
                        DebugLog.debugMessage("   " + path);
                    }
                    DebugLog.debugMessage("========================== dumpRegisteredFiles() =======================");
                } else {
                    DebugLog.debugMessage("==================== " + sideName() + " - dumpRegisteredFiles() - NO ===============");
                }
            }
        }
    }

    /**
     * Removing through the iterator lets the list shrink while it is being walked. Before init the
     * list is left unchanged.
     */
    public void unregisterAll() {
        if (transferAPI != null) {
            synchronized (registeredFiles) {
                Iterator it = registeredFiles.iterator();
                while(it.hasNext()) {
                    String fileName = (String)it.next();
                    transferAPI.unregisterFile(fileName);
                    it.remove();
                    if(true==toTRACE){
                        trace("Removing on close: " + fileName);
                    }
                }
            }
        }
    }

    /**
     * The API call happens outside the lock, and the list entry is removed even without an API.
     * Removing an absent path changes nothing.
     */
    private void unregisterPath(String fullPath) {
        if (transferAPI != null) {
            transferAPI.unregisterFile(fullPath);
        }
        synchronized (registeredFiles){
            if(true==toTRACE){
                trace("Unregister file: " + fullPath);
            }
            registeredFiles.remove(fullPath);
        }
    }

    private String sideName() {
        return isServerSide()?"Server":"Client";
    }

    /**
     * Warns only on the client side; server-side calls never warn, whatever thread they are on.
     */
    private final void checkEventThread() {
        if(true==validateThread){
            if(false==serverSide && false==SwingUtilities.isEventDispatchThread()){
                DebugLog.log("Not event dispatch thread in FTAPI. Possible deadlock!",
                        DebugLog.Level.WARN, true);
            }
        }
    }

    /**
     * Replaces any earlier subscriber reference, so updateEvent adds later events only to the
     * newest one. Requires init.
     */
    public FileEventSubscriber addSubscriber(int style, InstanceQuery filter, String tag) {
        fileEventSubscriber = transferAPI.addSubscriber(style, filter, tag);
        return fileEventSubscriber;
    }
}
