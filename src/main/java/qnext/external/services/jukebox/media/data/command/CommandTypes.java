/*
 * Registers nine message value codecs, numbered 1 to 9, with Wire when the class is initialized.
 * Each codec's write and read handle the same fields in the same order, using DataOutputStream on
 * one side and DataReader on the other. Text that may be null goes through writeText and readText.
 * Two types come back as other classes: a SetPropertiesCommand reuses the TagEditRequest codec and
 * is read as a TagEditRequest, and a SaveCommand is read as an empty TagEditResult.
 */
package qnext.external.services.jukebox.media.data.command;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.request.TransferRequest;
import qnext.external.services.common.data.result.DataResult;
import qnext.external.services.common.data.store.Wire;
import qnext.external.services.jukebox.core.cover.CoverRequest;
import qnext.external.services.jukebox.core.data.command.PlaylistCommand;
import qnext.external.services.jukebox.core.data.command.SaveCommand;
import qnext.external.services.jukebox.core.data.command.SetPropertiesCommand;
import qnext.external.services.jukebox.media.data.result.IdChangeResult;
import qnext.external.services.jukebox.media.data.result.TagEditCancel;
import qnext.external.services.jukebox.media.data.result.TagEditRequest;
import qnext.external.services.jukebox.media.data.result.TagEditResult;
import qnext.external.services.lib.storage.stream.DataReader;

/**
 * Registers the commands and results a client and the server exchange, with how each is written:
 * <pre>
 * 1 TagEditRequest   int n, n x long id, int m, m x (boolean set [, UTF value])
 * 2 TagEditCancel    nothing
 * 3 IdChangeResult   long old id, long new id
 * 4 TagEditResult    boolean failed, boolean unchanged
 * 5 TransferRequest  boolean set [, UTF remote name], int n (-1 for none), n x (UTF key, UTF value)
 * 6 SetPropertiesCommand  as TagEditRequest; read on the server as one
 * 7 SaveCommand      nothing; read on the server as a TagEditResult of changed tracks
 * 8 PlaylistCommand  int action, long playlist (0 for none), text name, int n, n x long song id
 * 9 CoverRequest     as CoverRequest.CODEC writes it
 * </pre>
 * Making one registers them (once).
 */
public class CommandTypes
{
	/**
	 * This block runs once per class initialization. Wire.register skips a class that is already
	 * registered, but it throws IllegalArgumentException if another class already holds one of
	 * these numbers.
	 */
	static
	{
		// Held in a local variable so that codec 6 can delegate to it, which gives a
		// SetPropertiesCommand exactly the bytes of a TagEditRequest.
		final Wire.Codec tagEdit = new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out) throws IOException
			{
				TagEditRequest request = (TagEditRequest) value;
				Duid[] ids = request.getIds();
				// The count comes before the ids so that read can size its array before reading
				// them.
				out.writeInt(ids.length);
				for (int i = 0; i < ids.length; i++)
				{
					out.writeLong(ids[i].longValue());
				}
				String[] values = request.getValues();
				out.writeInt(values.length);
				for (int i = 0; i < values.length; i++)
				{
					writeText(values[i], out);
				}
			}

			public Object read(DataReader in, DataResult.Listener replies) throws IOException
			{
				// Each id takes 8 bytes, so readCount refuses a count such as 1000 when fewer than
				// 8000 bytes remain, before the array is allocated.
				Duid[] ids = new Duid[Wire.readCount(in, 8)];
				for (int i = 0; i < ids.length; i++)
				{
					ids[i] = new Duid(in.readLong());
				}
				// A size of 1 is used because each text takes at least its presence byte.
				String[] values = new String[Wire.readCount(in, 1)];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = readText(in);
				}
				return new TagEditRequest(ids, values, replies);
			}

			public DataResult.Listener getListener(Object value)
			{
				return ((TagEditRequest) value).getListener();
			}
		};
		Wire.register(1, TagEditRequest.class, tagEdit);
		Wire.register(2, TagEditCancel.class, new Wire.Codec()
		{
			// This type writes no fields, because the kind byte and type number already identify
			// it.
			public void write(Object value, DataOutputStream out)
			{
			}

			public Object read(DataReader in, DataResult.Listener replies)
			{
				return new TagEditCancel();
			}
		});
		Wire.register(3, IdChangeResult.class, new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out) throws IOException
			{
				out.writeLong(((IdChangeResult) value).getOldId().longValue());
				out.writeLong(((IdChangeResult) value).getNewId().longValue());
			}

			public Object read(DataReader in, DataResult.Listener replies) throws IOException
			{
				IdChangeResult result = new IdChangeResult();
				result.setOldId(new Duid(in.readLong()));
				result.setNewId(new Duid(in.readLong()));
				return result;
			}
		});
		Wire.register(4, TagEditResult.class, new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out) throws IOException
			{
				out.writeBoolean(((TagEditResult) value).isFailed());
				out.writeBoolean(((TagEditResult) value).isUnchanged());
			}

			public Object read(DataReader in, DataResult.Listener replies) throws IOException
			{
				TagEditResult result = new TagEditResult();
				result.setFailed(in.readBoolean());
				result.setUnchanged(in.readBoolean());
				return result;
			}
		});
		Wire.register(5, TransferRequest.class, new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out) throws IOException
			{
				TransferRequest request = (TransferRequest) value;
				writeText(request.getRemoteName(), out);
				Map options = request.getOptions();
				// Writing -1 keeps a null map apart from an empty one. When the map is null, the
				// loop iterates an empty HashMap and writes nothing after the -1.
				out.writeInt(null == options ? -1 : options.size());
				for (Iterator it = (null == options ? new HashMap() : options).entrySet().iterator(); it.hasNext();)
				{
					Map.Entry option = (Map.Entry) it.next();
					// Keys and values are turned into strings with String.valueOf, so they are
					// always read back as Strings, and a null becomes "null".
					out.writeUTF(String.valueOf(option.getKey()));
					out.writeUTF(String.valueOf(option.getValue()));
				}
			}

			public Object read(DataReader in, DataResult.Listener replies) throws IOException
			{
				TransferRequest request = new TransferRequest();
				request.setRemoteName(readText(in));
				// A negative count leaves options null and the loop runs zero times, so a -1
				// round-trips back to a null map.
				int count = in.readInt();
				Map options = 0 > count ? null : new HashMap();
				for (int i = 0; i < count; i++)
				{
					options.put(in.readUTF(), in.readUTF());
				}
				request.setOptions(options);
				return request;
			}
		});
		Wire.register(6, SetPropertiesCommand.class, new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out) throws IOException
			{
				SetPropertiesCommand command = (SetPropertiesCommand) value;
				// The command's duids and values are wrapped in a TagEditRequest with no listener
				// only so that tagEdit can write them. The listener is reached through getListener
				// and never goes on the wire.
				tagEdit.write(new TagEditRequest(command.getDuids(), command.getValues(), null), out);
			}

			public Object read(DataReader in, DataResult.Listener replies) throws IOException
			{
				// The server receives a TagEditRequest carrying replies, not a
				// SetPropertiesCommand.
				return tagEdit.read(in, replies);
			}

			public DataResult.Listener getListener(Object value)
			{
				return ((SetPropertiesCommand) value).getListener();
			}
		});
		Wire.register(7, SaveCommand.class, new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out)
			{
			}

			// Nothing is read here, and replies is not attached, so the server gets a new
			// TagEditResult with its default flags.
			public Object read(DataReader in, DataResult.Listener replies)
			{
				return new TagEditResult();
			}
		});
		Wire.register(8, PlaylistCommand.class, new Wire.Codec()
		{
			public void write(Object value, DataOutputStream out) throws IOException
			{
				PlaylistCommand command = (PlaylistCommand) value;
				out.writeInt(command.getAction());
				// A null playlist is written as 0, and read maps 0 back to null, so 0 stands for
				// "no playlist" in both directions.
				out.writeLong(null == command.getPlaylist() ? 0 : command.getPlaylist().longValue());
				writeText(command.getName(), out);
				out.writeInt(command.getSongs().length);
				for (int i = 0; i < command.getSongs().length; i++)
				{
					out.writeLong(command.getSongs()[i].longValue());
				}
			}

			public Object read(DataReader in, DataResult.Listener replies) throws IOException
			{
				int action = in.readInt();
				long playlist = in.readLong();
				String name = readText(in);
				// Song ids are 8 bytes each, checked in the same way as the ids of a tag edit.
				Duid[] songs = new Duid[Wire.readCount(in, 8)];
				for (int i = 0; i < songs.length; i++)
				{
					songs[i] = new Duid(in.readLong());
				}
				return new PlaylistCommand(action, 0 == playlist ? null : new Duid(playlist), name, songs, replies);
			}

			public DataResult.Listener getListener(Object value)
			{
				return ((PlaylistCommand) value).getListener();
			}
		});
		// CoverRequest supplies its own codec, which writes the album key and a length-prefixed
		// image.
		Wire.register(9, CoverRequest.class, CoverRequest.CODEC);
	}

	private static void writeText(String text, DataOutputStream out) throws IOException
	{
		// The presence flag lets null text round-trip, since DataOutputStream.writeUTF throws
		// NullPointerException on a null string.
		out.writeBoolean(null != text);
		if (null != text)
		{
			out.writeUTF(text);
		}
	}

	private static String readText(DataReader in) throws IOException
	{
		// The UTF string is read only when the flag is true, which mirrors writeText byte for
		// byte.
		return in.readBoolean() ? in.readUTF() : null;
	}
}
