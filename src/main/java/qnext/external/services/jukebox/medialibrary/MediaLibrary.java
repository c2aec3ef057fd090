/*
 * Declares what a media library offers: an ID, persistence and lifecycle calls, its temporary
 * files, and building track lists from URL lists through a filter.
 */
package qnext.external.services.jukebox.medialibrary;

import java.util.Enumeration;
import java.util.List;

import qnext.external.services.lib.tracks.TrackFilter;
import qnext.external.services.lib.tracks.TrackList;

public interface MediaLibrary extends MediaLibrary2 {

    Object getId();

    void load();

    void save();

    void delete();

    void enable();


    void getLocation();

    void clear();

    /**
     * MediaLibraryManager reads these elements as File objects when it registers and unregisters
     * temp files.
     */
    Enumeration getTempFiles();

    TrackList buildTrackListSimple(List urlList, TrackFilter filter);

    TrackList buildTrackList(List urlList, TrackFilter filter, TaskCallback callback);

    TrackList buildTrackListFrom(List urlList, MediaLibrary source, TrackFilter filter);
}
