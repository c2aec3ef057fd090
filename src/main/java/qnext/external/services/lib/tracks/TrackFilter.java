package qnext.external.services.lib.tracks;

import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Chooses the tracks that go into a track list; this one takes every track.
 */
public class TrackFilter
{
    public boolean accept(LibraryNode track)
    {
        return true;
    }
}
