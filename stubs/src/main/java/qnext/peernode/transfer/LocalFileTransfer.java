// Stand-in for the host's file transfer between peers ("File Transfer" of accessPeerNodeAPI). In one
// process all peers share the local disk: a send copies the file into the receiver's folder on a
// thread of its own, chunk by chunk, waiting while paused and ending on cancel (the partial file
// stays, as a broken transfer leaves it). The receiver's monitor is the one registered for the path.
package qnext.peernode.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.qnext.skin.InstanceQuery;

public class LocalFileTransfer implements FileTransferAPI {
	public static final String NAME = "File Transfer";
	private static final int AUTO_RENAME = 2;
	private static final int CHUNK = 64 * 1024;

	private static final Map<Integer, LocalFileTransfer> PEERS = new HashMap<Integer, LocalFileTransfer>();
	private static final Map<String, FileTransferMonitor> RECEIVERS = new HashMap<String, FileTransferMonitor>();
	private static final List<FileEvent> EVENTS = new ArrayList<FileEvent>();
	private static int lastUid;

	private final int threadId;
	private final Map<String, String> virtuals = new HashMap<String, String>();

	private LocalFileTransfer(int threadId) {
		this.threadId = threadId;
	}

	/** The file transfer of the peer of this thread id. */
	public static synchronized LocalFileTransfer forThread(int threadId) {
		return PEERS.computeIfAbsent(threadId, LocalFileTransfer::new);
	}

	public boolean sendFile(int mode, String src, String root, String dest, FileTransferMonitor monitor, boolean notify, int replace) {
		File source = new File(src);
		if (!source.isFile()) {
			return false;
		}
		Copy copy = new Copy(source, new File(dest, src.substring(Math.min(root.length(), src.length()))), dest, replace);
		synchronized (LocalFileTransfer.class) {
			copy.uid = ++lastUid;
			copy.out = new FileEvent(copy, true, mode, notify ? monitor : null);
			copy.in = new FileEvent(copy, false, threadId, RECEIVERS.get(key(copy.target.getPath())));
			EVENTS.add(copy.out);
			EVENTS.add(copy.in);
		}
		new Thread(copy, "File transfer " + copy.uid).start();
		return true;
	}

	public void registerFile(String path, FileTransferMonitor monitor) {
		synchronized (LocalFileTransfer.class) {
			RECEIVERS.put(key(path), monitor);
		}
	}

	public void unregisterFile(String path) {
		synchronized (LocalFileTransfer.class) {
			RECEIVERS.remove(key(path));
		}
	}

	public FileEvent findAbsoluteEvent(int mode, String path, boolean toSend) {
		synchronized (LocalFileTransfer.class) {
			for (FileEvent event : EVENTS) {
				if (toSend == event.isSender() && mode == event.peer
						&& key(toSend ? event.getSendPath() : event.getReceivePath()).equals(key(path))) {
					return event;
				}
			}
		}
		return null;
	}

	public synchronized void addVirtual(int mode, String name, String path) {
		virtuals.put(mode + ":" + name, path);
	}

	public synchronized void removeVirtual(int mode, String name) {
		virtuals.remove(mode + ":" + name);
	}

	public synchronized String getVirtual(int mode, String name) {
		return virtuals.get(mode + ":" + name);
	}

	/** The host marks a received file as seen in its transfer list; this stand-in keeps no such list. */
	public void confirmView(File file) {
	}

	public FileEventSubscriber addSubscriber(int style, InstanceQuery filter, String tag) {
		return new FileEventSubscriber();
	}

	private static String key(String path) {
		return new File(path).getAbsolutePath();
	}

	/** One running copy, shared by its two events. */
	static final class Copy implements Runnable {
		final File source;
		final String destination;
		final int replace;
		final long size;
		final long started = System.currentTimeMillis();
		volatile File target;
		volatile int status = FileEvent.WAITING;
		volatile int reason = FileEvent.REASON_NONE;
		volatile long processed;
		volatile long existing;
		volatile boolean opened;
		volatile boolean paused;
		volatile boolean cancelled;
		int uid;
		FileEvent out;
		FileEvent in;

		Copy(File source, File target, String destination, int replace) {
			this.source = source;
			this.target = target;
			this.destination = destination;
			this.replace = replace;
			this.size = source.length();
		}

		public void run() {
			int end = FileEvent.FAILED;
			int why = FileEvent.REASON_ERROR;
			try {
				changed(true);
				if (null != out.monitor) {
					out.monitor.prepareSend(out);
				}
				if (null != in.monitor && !in.monitor.confirmReceive(in)) {
					why = FileEvent.REASON_REFUSED;
					return;
				}
				File file = target;
				for (int i = 1; file.exists() && AUTO_RENAME == replace; i++) {
					String name = target.getName();
					int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
					file = new File(target.getParentFile(), name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
				}
				target = file;
				existing = file.length();
				file.getParentFile().mkdirs();
				try (InputStream from = new FileInputStream(source); OutputStream to = new FileOutputStream(file)) {
					opened = true;
					status = FileEvent.RUNNING;
					changed(false);
					byte[] chunk = new byte[CHUNK];
					for (int n; waitWhilePaused() && (n = from.read(chunk)) > 0;) {
						to.write(chunk, 0, n);
						processed += n;
						changed(false);
					}
				}
				end = cancelled ? FileEvent.CANCELLED : FileEvent.COMPLETED;
				why = FileEvent.REASON_NONE;
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			} finally {
				synchronized (LocalFileTransfer.class) {
					EVENTS.remove(out);
					EVENTS.remove(in);
				}
				reason = why;
				status = end;
				changed(false);
			}
		}

		private synchronized boolean waitWhilePaused() {
			while (paused && !cancelled) {
				try {
					wait();
				} catch (InterruptedException e) {
					cancelled = true;
				}
			}
			return !cancelled;
		}

		void pause(boolean on) {
			synchronized (this) {
				paused = on;
				notifyAll();
			}
			changed(false);
		}

		synchronized void cancel() {
			cancelled = true;
			notifyAll();
		}

		private void changed(boolean created) {
			for (FileEvent event : new FileEvent[] {out, in}) {
				if (null != event.monitor) {
					try {
						event.monitor.updateEvent(event, created);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
