// Stand-in for the host's (de)serializer of the meta data kept with each scanner index entry.
package com.qnext.filescan;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface MetaDataSerialize {
	void write(Object metaData, DataOutput out) throws IOException;

	Object read(DataInput in) throws IOException;
}
