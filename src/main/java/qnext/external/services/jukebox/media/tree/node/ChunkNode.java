/*
 * Stores one chunk of raw bytes as a tree node. writeFields writes them after the fields of
 * TreeNode2 as an int length followed by the bytes, and readFields reads them back in that same
 * order.
 */
package qnext.external.services.jukebox.media.tree.node;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.storage.stream.DataReader;

/**
 * One chunk of a track's audio data.
 */
public class ChunkNode extends TreeNode2 {

	public static final Tuid TUID = new Tuid(5, "Chunk");

	/**
	 * Not final, because readFields replaces it.
	 */
	private byte[] bytes;

	public ChunkNode(NodeSpec spec, byte[] bytes) {
		super(spec);
		this.bytes = bytes;
	}

	@Override
	public Tuid getTuid() {
		return TUID;
	}

	/**
	 * Returns the field's own array, so changes made to it show up in the node.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		// The length prefix lets readFields size its buffer: three bytes are written as int 3
		// followed by the three bytes.
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	@Override
	protected void readFields(DataReader in) throws IOException {
		super.readFields(in);
		byte[] read = new byte[in.readInt()];
		in.readFully(read);
		// Assigned only after the read finishes, so a read that throws leaves the previous bytes
		// in place.
		bytes = read;
	}
}
