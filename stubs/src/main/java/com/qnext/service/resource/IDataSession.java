// Stand-in for the host's resource-API data session: a node's data read in chunks, or a segment of it.
package com.qnext.service.resource;

public interface IDataSession {
	DataResponse getDataResponse();

	/** The next bytes, at most about chunkSize of them; null at the end of the data. */
	byte[] getNextChunk(int chunkSize) throws ResourceException;

	/** A new session on length bytes (-1: all the rest) from offset. */
	IDataSession getDataSessionSegment(long offset, long length);

	void closeDataRequest();

	long getSize();
}
