/*
 * Adapts the queue panel's edit operations to an AlbumDataModel: clearing, removing, appending and
 * inserting go to the model instead of the queue panel's own handling. Incoming items are turned
 * into QueueEntry objects before the model receives them.
 */
package qnext.external.services.jukebox.client.gui.albums;

import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.jukebox.client.gui.queue.QueuePanel;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.services.api.SkinAPI;

public class TrackListAdapter extends QueuePanel
{
    private AlbumDataModel view;
    
    /**
     * Passes the model's client GUI to QueuePanel, whose clientGui field toItem later reads for
     * the skin API.
     */
    public TrackListAdapter(AlbumDataModel view)
    {
        super(view.getClientGui());
        this.view = view;
    }
    
    @Override
    protected void refreshView()
    {
        super.refreshView();
    }
    
    @Override
    protected void clearQueue()
    {
        view.clearQueue();
    }
    
    @Override
    protected void removeItem(int row)
    {
        view.removeItem(row);
    }
    
    @Override
    protected void appendItem(Object item, int position)
    {
        QueueEntry entry = toItem(item);
        view.appendEntry(entry, position);
    }
    
    @Override
    protected void insertItem(Object item, int position)
    {
        QueueEntry entry = toItem(item);
        view.insertEntry(entry, position);
    }
    
    /**
     * Each item must be a DataRequest2, or the cast throws ClassCastException. Properties are read
     * by name and the request's track data is handed to the new entry. Example: an Error of 256
     * gives playable false and errored false, any other error gives playable true and errored
     * true, and no error gives playable true and errored false.
     */
    private QueueEntry toItem(Object item)
    {
        DataRequest2 request = (DataRequest2) item;        
        MediaProperties properties = request.getProperties();        
        SkinAPI skinApi = clientGui.getSkinApi();
        String title = properties.getString("Title");
        String artist = properties.getString("Artist");
        String album = properties.getString("Album");
        String genre = properties.getString("Genre");
        String year = properties.getString("Year");
        Long duration = properties.getLong("Duration");
        String error = properties.getString("Error");
        boolean playable = true;
        boolean errored = false;
        
        // Error "256" only marks the track as not playable; any other error flags it as errored.
        if (null != error) {
            if (true == error.equals("256")) {
                playable = false;
            }
            else {
                errored = true;
            }
        }
        
        return QueueEntry.createEntry(title,
                                      0, 
                                      artist, 
                                      album, 
                                      genre, 
                                      year, 
                                      duration, 
                                      playable, 
                                      errored, 
                                      request.getTrackData(),
                                      false,
                                      skinApi);
    }
}
