package qnext.external.services.jukebox.core.cover;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.common.data.store.Wire;
import qnext.external.services.lib.storage.stream.DataReader;

/**
 * A client's request for the cover of an album, and the server's answer: the album's key and the
 * bytes of the image found (none in the request, or when nothing is found).
 */
public class CoverRequest extends DataResult
{
    /** Written as: UTF album key, int length (-1 for none), the image bytes. */
    public static final Wire.Codec CODEC = new Wire.Codec()
    {
        public void write(Object value, DataOutputStream out) throws IOException
        {
            CoverRequest request = (CoverRequest) value;
            out.writeUTF(request.albumId);
            out.writeInt(null == request.data ? -1 : request.data.length);
            if (null != request.data)
            {
                out.write(request.data);
            }
        }

        public Object read(DataReader in, DataResult.Listener replies) throws IOException
        {
            String albumId = in.readUTF();
            int length = Wire.readCount(in, 1);
            byte[] data = 0 > length ? null : new byte[length];
            if (null != data)
            {
                in.readFully(data);
            }
            return new CoverRequest(albumId, data, replies);
        }

        public DataResult.Listener getListener(Object value)
        {
            return ((CoverRequest) value).listener;
        }
    };

    private final String albumId;

    private final byte[] data;

    private final DataResult.Listener listener;

    /**
     * @param listener where the answer goes
     */
    public CoverRequest(String albumId, byte[] data, DataResult.Listener listener)
    {
        this.albumId = albumId;
        this.data = data;
        this.listener = listener;
    }

    public String getAlbumId()
    {
        return albumId;
    }

    public byte[] getData()
    {
        return data;
    }

    public DataResult.Listener getListener()
    {
        return listener;
    }
}
