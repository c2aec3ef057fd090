/*
 * Turns data-command nodes into library-backed commands and handles the results that come back.
 * execute looks at the node's type and builds a CommandBatch of one data command plus sender steps
 * linked to the node. It runs that batch and accepts the node only when the run returns SUCCESS.
 * applyUpdate takes results: cached results are parked by Duid until a matching CachedNodeRequest
 * takes them, and successful update results go to ResultProcessor. A tag-edit request starts a
 * background thread that writes tags, and a cancel stops it. A changed tag-edit result clears the
 * shared slot and refreshes the library. setConnector should come before execute, since each
 * command keeps the connector it was created with.
 */
package qnext.external.services.jukebox.commands;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import qnext.external.services.common.data.CommandBatch;
import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.command.CachedNodeRequest;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.result.CachedResult;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.common.data.send.CommandDispatcher;
import qnext.external.services.common.data.send.DurationSender;
import qnext.external.services.common.data.send.LabelSender;
import qnext.external.services.common.data.send.channel.Channel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.config.settings.JukeboxSettings;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.media.data.command.TrackRequest;
import qnext.external.services.jukebox.media.data.command.TrackUpdate;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.jukebox.media.data.result.IdChangeResult;
import qnext.external.services.jukebox.media.data.result.TagEditCancel;
import qnext.external.services.jukebox.media.data.result.TagEditRequest;
import qnext.external.services.jukebox.media.data.result.TagEditResult;
import qnext.external.services.jukebox.media.data.result.UpdateResult;
import qnext.external.services.jukebox.medialibrary.MediaLibrary2;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.graph.core.GraphComponent;
import qnext.external.services.lib.graph.core.Status;
import qnext.external.services.lib.tagio.TagKeys;
import qnext.external.services.lib.tagio.TagWriter;
import qnext.external.services.lib.media.MediaSong;

public class JukeboxCommandHandler extends CommandDispatcher 
	implements GraphComponent,IDataCommandable,Disposable {
	
	/**
	 * Cached results keyed by Duid: applyUpdate puts them and execute removes them; as a Hashtable
	 * it throws on a null key or value.
	 */
	private Map pendingTasks = new Hashtable();
	/**
	 * Passed to every SessionCommand, so all of them share one map.
	 */
	private Map sessionCache = new Hashtable();
	
	private MediaLibrary2 connector;
	private JukeboxSettings settings;
	
	/**
	 * One-entry array shared with every SessionCommand; clearSlot and resetSlot both set its entry
	 * to null.
	 */
	private Object[] slot = new Object[1];
	
	private final static TagKeys KEYS = TagKeys.getInstance();
	
	/**
	 * Volatile because the running task compares itself with this field on each loop pass;
	 * replacing or nulling it from another thread stops that task at its next check.
	 */
	private volatile FileFetchTask fetchTask;
	
	/**
	 * Two-entry array shared with every SessionCommand and handed out as is by getValueBuffer.
	 */
	private final Object[] valueBuffer = new Object[2];
	
	private String sessionKey;
	
	public JukeboxCommandHandler(JukeboxSettings settings,
			String sessionKey) {
		
		this.settings = settings;
		this.sessionKey = sessionKey;
		
	}
	
	public void setConnector(MediaLibrary2 connector) {
		
		this.connector = connector;
		
	}
	
	@Override
	public void commandReceived(Object sorter,String column,String value) {
		
		// The column and value arguments are ignored.
		execute(sorter);
		
	}
	
	/**
	 * Returns false when closed, when the node matches no branch, or when the batch run is not
	 * SUCCESS. A target that is not a TreeNode2 throws ClassCastException at the cast.
	 */
	@Override
	public boolean execute(Object target) {
		
        if (true == isClosed())
            return false;
        
        boolean didAccept = false;
        
        TreeNode2 node = (TreeNode2) target;
        
        boolean didExecute = false;
        
        CommandBatch task = new CommandBatch();
        
        // Builds one SessionCommand with a duration sender, and also a label sender for NodeIds
        // only.
        if (node instanceof NodeIds 
        		|| node instanceof NodeSettings) {
        	
        	SessionCommand command = new SessionCommand(sessionCache,connector,settings,
        			sessionKey,slot,valueBuffer);
        	
        	// Each command goes into both the inherited commands collection and the batch.
        	commands.add(command);
        	
        	task.add(command);
        	
        	linkSender(node,new DurationSender(),command,task);
        	
        	if (node instanceof NodeIds) {
        		
        		linkSender(node,new LabelSender(),command,task);
        		
        	}
        	
        	didExecute = true;
        	
        } else if (node instanceof TrackNode) {
        	
        	// A data command keyed by the track's key feeds duration, label, artist and album
        	// senders, and linkChain gets all five in that order.
        	TrackNode track = (TrackNode) node;
        	
        	MediaDataCommand dataTask = new MediaDataCommand(connector);
        	
        	dataTask.setKey(track.getKey());
        	
        	commands.add(dataTask);
        	task.add(dataTask);
        	
        	DurationSender durationTask = new DurationSender();
        	linkSender(track,durationTask,dataTask,task);
        	
        	LabelSender labelTask = new LabelSender();
        	linkSender(track,labelTask,dataTask,task);
        	
        	ArtistSender artistTask = new ArtistSender();
        	artistTask.setKey(track.getKey());
        	linkSender(track,artistTask,dataTask,task);
        	
        	AlbumSender albumTask = new AlbumSender();
        	 
        	linkSender(track,albumTask,dataTask,task);
        	
        	Collection chain = new LinkedList();
        	chain.add(dataTask);
        	chain.add(durationTask);
        	chain.add(labelTask);
        	chain.add(artistTask);
        	chain.add(albumTask);
        	
        	linkChain(track,chain);
        	
            didExecute = true;   
            
        } else if (node instanceof TrackRequest) {
        	
        	TrackNode track 
        		= ((TrackRequest) node).getTrack();
        	
        	Channel duration = track.getDurationChannel();
        	
        	Channel artist = track.getArtistChannel();
        	
        	Channel album = track.getAlbumChannel();
        	
            // The track's existing channels are reused when it already has a duration channel.
            // Otherwise a data command with duration, artist and album senders is built, with no
            // label sender, and their new channels are used.
            if (null == duration) {
            	
            	MediaDataCommand dataTask = new MediaDataCommand(connector);
            	
            	dataTask.setKey(track.getKey());
            	
            	commands.add(dataTask);
            	task.add(dataTask);
            	
            	DurationSender durationTask = new DurationSender();
            	linkSender(track,durationTask,dataTask,task);
            	duration = durationTask.getChannel();
            	
            	ArtistSender artistTask = new ArtistSender();
            	artistTask.setKey(track.getKey());
            	linkSender(track,artistTask,dataTask,task);
            	artist = artistTask.getChannel();
            	
            	AlbumSender albumTask = new AlbumSender();
            	 
            	linkSender(track,albumTask,dataTask,task);
            	album = albumTask.getChannel();
            	
            	Collection chain = new LinkedList();
            	chain.add(dataTask);
            	chain.add(durationTask);
            	chain.add(artistTask);
            	chain.add(albumTask);
            	
            	linkChain(track,chain);
            	
            	
            }
            
            ((TrackRequest) node).addChannel(duration);
            ((TrackRequest) node).addChannel(artist);
            ((TrackRequest) node).addChannel(album);

            didExecute = true;
            
        } else if (node instanceof TrackUpdate) {
        	
        	TrackUpdate update = (TrackUpdate) node;
        	
        	TrackNode track 
        		= update.getRequest().getTrack();
        	
        	Channel artist = track.getArtistChannel();
        	
        	Channel album = track.getAlbumChannel();
        	
            // As above, but the test is the artist channel and only artist and album senders are
            // built.
            if (null == artist) {
            	
            	MediaDataCommand dataTask = new MediaDataCommand(connector);
            	
            	dataTask.setKey(track.getKey());
            	
            	commands.add(dataTask);
            	task.add(dataTask);
            	
            	ArtistSender artistTask = new ArtistSender();
            	artistTask.setKey(track.getKey());
            	linkSender(track,artistTask,dataTask,task);
            	artist = artistTask.getChannel();
            	
            	AlbumSender albumTask = new AlbumSender();
            	 
            	linkSender(track,albumTask,dataTask,task);
            	album = albumTask.getChannel();
            	
            	Collection chain = new LinkedList();
            	chain.add(dataTask);
            	chain.add(artistTask);
            	chain.add(albumTask);
            	
            	linkChain(track,chain);
            	
            	
            }
            
            update.addChannel(artist);
            update.addChannel(album);

            didExecute = true;
            
        } else if (node instanceof CachedNodeRequest) {
        	
        	// The parked result is removed, so a second request with the same Duid finds nothing
        	// and passes null to the command.
        	CachedResult dataCache = (CachedResult) pendingTasks
        		.remove(node.getDuid());
        	
        	
        	CachedDataCommand dataTask = new CachedDataCommand(connector,dataCache);
        	
        	commands.add(dataTask);
        	task.add(dataTask);

        	linkSender(node,new DurationSender(),dataTask,task);

            didExecute = true;
            
        }
        
       // The batch runs only when one of the branches above matched.
       if (true == didExecute) {
        	
        	Status result = task.run();
        	
        	didAccept = Status.SUCCESS == result;
        	
        }
    
        return (didAccept);
        
	}
	
	/**
	 * Result types not listed here are ignored, as are unsuccessful update and tag-edit results.
	 */
	public void applyUpdate(VersionedItem item,DataResult value) {
		
		if (value instanceof CachedResult) {
			
			Duid duid = item.getDuid();
			
			pendingTasks.put(duid,value);
			
		} else if (value instanceof UpdateResult) {
			
            if (value.isSuccessful())
                ResultProcessor.process(((UpdateResult) value).getUpdates(),
                		sessionKey,settings);
            
		} else if (value instanceof TagEditRequest) {
			
            if (value.isSuccessful()) {
                
            	TagEditRequest task 
            		= (TagEditRequest) value;
            	
            	// Assigning the new task before starting it makes any earlier task stop at its
            	// next loop check, because that task no longer equals fetchTask.
            	fetchTask = new FileFetchTask(task);
            	
                new Thread(fetchTask).start();
                
            }
            
		} else if (value instanceof TagEditCancel) {
			
            if (value.isSuccessful()) {
            	
            	// A null stops the running task at its next check; its finally block still reports
            	// a result.
            	fetchTask = null;
            	
            }
			
		} else if (value instanceof TagEditResult) {
			
			// Only a result that changed something clears the slot and refreshes the library.
			if (false == ((TagEditResult) value).isUnchanged()) {
				
				clearSlot();
				
				connector.refresh();
							
			}
			
			
		}
		
	}
	
	public void clearSlot() {
		
		slot[0] = null;
		
	}
	
	/**
	 * Returns the live array, so callers' writes are seen by the SessionCommands.
	 */
	public Object[] getValueBuffer() {
		
		return (valueBuffer);
		
	}
	
	public void resetSlot() {
		
		slot[0] = null;
		
	}
	
	/**
	 * Writes the requested tags into the files of the given songs and
	 * re-adds each file to the library; stops once another task replaces it.
	 */
	private class FileFetchTask implements Runnable {
		
		private final TagEditRequest request;
		
		public FileFetchTask(TagEditRequest request) {
			
			this.request = request;
			
		}
		
		/**
		 * Builds the tag map once per song from the request values, writes it, then re-adds the
		 * file. Each song that comes back from the library is reported as an id change.
		 */
		public void run() {
			
			boolean failed = false;
			
			boolean unchanged = true;
			
			Duid[] duids = request.getIds();
			
			String[] values = request.getValues();
			
			try {

				// The key order matches the value indexes. For example, values {"T", null, null,
				// "Rock"} write only the title and genre, and a null value leaves that tag
				// untouched.
				String[] keys = new String[] {
						KEYS.TITLE_KEY,
						KEYS.AUTHOR_KEY,
						KEYS.ALBUM_KEY,
						KEYS.GENRE_KEY
				};
				
				// The loop ends early once fetchTask no longer refers to this task.
				for (int i = 0; i < duids.length && (fetchTask == this); i++) {
					
					Duid duid = duids[i];
					
					SongKey ref 
						= new SongKey(duid.longValue());
					
					LibraryNode item 
						= connector.getMetadata(ref);
					
					if (null != item) {
					
						Map tags = new HashMap();
						
						for (int k = 0; k < keys.length; k++)
							if (null != values[k])
								tags.put(keys[k],values[k]);
					
						// Nothing is written for a song when every requested value is null.
						if (tags.isEmpty() == false) {
						
							File file = connector.getFileFor(ref);
							
							if (null != file) {
							
								// The library item's encoding is added to the written tags.
								tags.put(KEYS.ENCODING_KEY,
										item.getProperty(KEYS.ENCODING_KEY));
							
								// A write failure sets failed but the file is still re-added
								// below.
								try {
								
									TagWriter.writeTags(file,tags);
								
								} catch (Exception ex) {
								
									DebugLog.logException(ex);
								
									failed = true;
								
								} 
								
								try {
								
									MediaSong addedSong 
										= connector
											.addFile(file,false);
									
									// A returned song marks the edit as changed, and the listener
									// is told the old Duid and the new one.
									if (null != addedSong) {
										
										unchanged = false;
										
										IdChangeResult result 
											= new IdChangeResult();
										
										result.setOldId(duid);
										
										result.setNewId((Duid) addedSong);
										
										request.getListener().applyUpdate(
												new VersionedItem(
														TrackNode.COMMAND_TYPE,
														duid,
														DataSettings.currentVersion()),result);
										
									}
										
								} catch (IllegalArgumentException ex) {
								
									DebugLog.logException(ex);
									
								}
								
							}
						}
						
					}
					
				}	
				
			} finally {
			
				// Runs whether the loop ends, is stopped or throws, and reports the outcome under
				// the first requested id.
				TagEditResult result = new TagEditResult();
				
				result.setFailed(failed);
				
				result.setUnchanged(unchanged);
				
				request.getListener().applyUpdate(
						new VersionedItem(
								TrackNode.COMMAND_TYPE,
								duids[0],
								DataSettings.currentVersion()),result);
				
			}
			
		}
		
	}
	
}
