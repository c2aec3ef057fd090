package qnext.external.services.lib.storage.stream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object with a binary form.
 */
public interface Streamable
{
    void writeTo(DataOutputStream out) throws IOException;

    void readFrom(DataReader in) throws IOException;
}
