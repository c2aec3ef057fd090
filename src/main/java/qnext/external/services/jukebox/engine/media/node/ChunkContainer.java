package qnext.external.services.jukebox.engine.media.node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.qnext.media.audio.AudioSystemFactory;
import com.qnext.media.audio.codecs.share.sampled.Encodings;
import com.qnext.media.audio.system.AudioConverter;

import de.sciss.jump3r.lowlevel.LameEncoder;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.interf.PropertyInterface;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.node.NodeSpec;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.media.tree.node.ChunkNode;

/**
 * The audio data of a track in one quality, as a list of chunks in order: FULL is the file's own
 * bytes, LOW the track encoded as an MP3 at the quality's bitrate, AMR as AMR-WB.
 * Folder and chunk ids are made from the track id: bit 62 set, the track id from bit 24, the
 * quality index in bits 20-23 and the chunk number (0 for the folder) below.
 */
public class ChunkContainer extends ChildList implements PropertyInterface {

	public static final Tuid TUID = new Tuid(4, "Chunk folder");

	static final int CHUNK_SIZE = 64 * 1024;

	private static final long DERIVED = 1L << 62;
	private static final long CHUNK_BITS = 0xFFFFFL;

	private transient File file;
	private transient byte[] encoded;

	public ChunkContainer(NodeSpec spec) {
		super(spec);
	}

	@Override
	public Tuid getTuid() {
		return TUID;
	}

	public static Duid folderDuid(Duid track, QualityLevel quality) {
		return new Duid(DERIVED | track.longValue() << 24 | (long) QualityLevel.toIndex(quality) << 20);
	}

	public static Duid chunkDuid(Duid folder, int index) {
		return new Duid(folder.longValue() + index + 1);
	}

	/**
	 * True for the id of a folder or a chunk.
	 */
	public static boolean isFolderOrChunk(Duid duid) {
		return 0 != (duid.longValue() & DERIVED);
	}

	public static Duid trackOf(Duid duid) {
		return new Duid((duid.longValue() & ~DERIVED) >>> 24);
	}

	public static Duid folderOf(Duid duid) {
		return new Duid(duid.longValue() & ~CHUNK_BITS);
	}

	public static QualityLevel qualityOf(Duid duid) {
		return QualityLevel.values()[(int) (duid.longValue() >>> 20 & 0xF)];
	}

	/**
	 * The index of a chunk, -1 for a folder.
	 */
	public static int chunkIndexOf(Duid duid) {
		return (int) (duid.longValue() & CHUNK_BITS) - 1;
	}

	/**
	 * Lists the chunks of a file in the folder's quality.
	 */
	public void fill(File audioFile) throws IOException {
		QualityLevel quality = qualityOf(getDuid());
		long size;
		if (QualityLevel.FULL == quality) {
			file = audioFile;
			size = audioFile.length();
		}
		else if (QualityLevel.AMR == quality) {
			encoded = encodeAmr(audioFile, quality.getMaxBitrate());
			size = encoded.length;
		}
		else {
			encoded = encodeMp3(audioFile, quality.getMaxBitrate() / 1000);
			size = encoded.length;
		}
		for (int i = 0; i * (long) CHUNK_SIZE < size; i++) {
			getChildList().add(new VersionedItem(ChunkNode.TUID, chunkDuid(getDuid(), i), getVersion()));
		}
		getProperty().setProperty("Name", quality.name());
		getProperty().setProperty("Size [Bytes]", Long.toString(size));
	}

	/**
	 * The bytes of a chunk.
	 */
	public byte[] readChunk(int index) throws IOException {
		long start = (long) index * CHUNK_SIZE;
		if (null != encoded) {
			int length = (int) Math.min(CHUNK_SIZE, encoded.length - start);
			byte[] bytes = new byte[length];
			System.arraycopy(encoded, (int) start, bytes, 0, length);
			return bytes;
		}
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) Math.min(CHUNK_SIZE, in.length() - start)];
			in.seek(start);
			in.readFully(bytes);
			return bytes;
		}
		finally {
			in.close();
		}
	}

	/**
	 * The audio file as AMR-WB at the bitrate, in bit/s.
	 */
	private static byte[] encodeAmr(File audioFile, int bitrate) throws IOException {
		try (AudioInputStream in = AudioConverter.autoConvert(AudioSystemFactory.getDefault().getAudioInputStream(audioFile),
				Encodings.getEncoding("AMR_AMR_WB"), bitrate, -1, -1f, -1, -1)) {
			return in.readAllBytes();
		}
		catch (UnsupportedAudioFileException ex) {
			throw new IOException("Cannot decode " + audioFile, ex);
		}
	}

	/**
	 * The audio file decoded and encoded as an MP3 at the bitrate, in kbit/s.
	 */
	private static byte[] encodeMp3(File audioFile, int kbps) throws IOException {
		AudioInputStream source;
		try {
			source = AudioSystemFactory.getDefault().getAudioInputStream(audioFile);
		}
		catch (UnsupportedAudioFileException ex) {
			throw new IOException("Cannot decode " + audioFile, ex);
		}
		AudioFormat format = source.getFormat();
		AudioFormat pcm = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
		AudioInputStream in = AudioSystem.getAudioInputStream(pcm, source);
		LameEncoder encoder = new LameEncoder(pcm, kbps, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_LOW, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] input = new byte[encoder.getPCMBufferSize()];
			byte[] output = new byte[encoder.getMP3BufferSize()];
			int read;
			while (0 < (read = readFully(in, input))) {
				out.write(output, 0, encoder.encodeBuffer(input, 0, read, output));
			}
			out.write(output, 0, encoder.encodeFinish(output));
		}
		finally {
			encoder.close();
			in.close();
		}
		return out.toByteArray();
	}

	private static int readFully(AudioInputStream in, byte[] buffer) throws IOException {
		int total = 0;
		int read;
		while (total < buffer.length && 0 < (read = in.read(buffer, total, buffer.length - total))) {
			total += read;
		}
		return total;
	}
}
