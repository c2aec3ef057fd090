// Stand-in for the host's RTSP media lookup: how its RTSP server finds the media of a bucket id (the
// last part of the RTSP URL), its data and its description.
package com.qnext.media.rtsp;

import java.io.File;

import javax.media.protocol.DataSource;

public interface MediaLookup {
	File findMedia(String bucketId);

	DataSource getDataSource(String bucketId);

	MediaInfo getMediaInfo(String bucketId);

	/** What the server tells a client about a bucket: its name, duration in seconds and tracks. */
	public interface MediaInfo {
		String getName();

		long getDuration();

		int getTrackCount();
	}
}
