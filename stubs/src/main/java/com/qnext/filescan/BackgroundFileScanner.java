// Stand-in for the host's background folder scanner: a daemon thread that walks each filter's folder
// every pass, keeps an index path -> entry and reports added, changed and removed files. The thread
// is its own index (getAPI() returns this).
package com.qnext.filescan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class BackgroundFileScanner extends Thread implements FileScannerAPI {
	private final BackgroundFileListener listener;
	private final List<BackgroundFilter> filters = new CopyOnWriteArrayList<BackgroundFilter>();
	private final ConcurrentSkipListMap<String, Entry> index = new ConcurrentSkipListMap<String, Entry>();
	private volatile long fileDelay = 10;
	private volatile long passDelay = 60 * 60 * 1000;
	private volatile boolean closed;

	/** @param rootPath only names the thread */
	public BackgroundFileScanner(BackgroundFileListener listener, String rootPath) {
		super("BackgroundFileScanner " + rootPath);
		this.listener = listener;
		setDaemon(true);
	}

	public void setDelayBetweenFiles(long millis) { fileDelay = millis; }

	public long getDelayBetweenFiles() { return fileDelay; }

	public void setDelayBetweenPasses(long millis) { passDelay = millis; }

	public long getDelayBetweenPasses() { return passDelay; }

	public void addFileFilter(BackgroundFilter filter) { filters.add(filter); }

	public void removeFileFilter(BackgroundFilter filter) { filters.remove(filter); }

	public FileScannerAPI getAPI() { return this; }

	public boolean isClosed() { return closed; }

	/** Stops the thread and returns when it has ended. */
	public void close() {
		closed = true;
		interrupt();
		try {
			if (currentThread() != this) join();
		} catch (InterruptedException e) {
			currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		while (!closed) {
			listener.scanStarting();
			Set<String> seen = new HashSet<String>();
			for (BackgroundFilter filter : filters) {
				File root = new File(filter.getPath());
				listener.fileSetStarting(filter.getPath());
				if (root.exists()) {
					seen.add(root.getAbsolutePath());
					check(root);
					walk(root, filter, seen);
				}
				listener.fileSetEnding(filter.getPath());
			}
			for (Entry e : index.values()) {
				if (!closed && !seen.contains(e.path) && index.remove(e.path, e)) listener.fileRemoved(e);
			}
			listener.scanEnding();
			pause(passDelay);
		}
	}

	private void walk(File dir, BackgroundFilter filter, Set<String> seen) {
		File[] children = dir.listFiles();
		for (int i = 0; null != children && i < children.length && pause(fileDelay); i++) {
			if (filter.accept(children[i])) {
				seen.add(children[i].getAbsolutePath());
				check(children[i]);
				if (filter.isRecursive() && children[i].isDirectory()) walk(children[i], filter, seen);
			}
		}
	}

	/** Compares the file with its entry and reports the difference. */
	private void check(File file) {
		String path = file.getAbsolutePath();
		Entry old = index.get(path);
		if (!file.exists()) {
			if (null != old && index.remove(path, old)) listener.fileRemoved(old);
			return;
		}
		Entry now = new Entry(file, null != old ? old.meta : null);
		if (null == old) {
			index.put(path, now);
			listener.fileAdded(now);
		} else if (!now.dir && (now.lastModified != old.lastModified || now.size != old.size)) {
			index.put(path, now);
			listener.fileChanged(now);
		}
	}

	/** @return false when the scanner was closed */
	private boolean pause(long millis) {
		try {
			sleep(millis);
		} catch (InterruptedException e) {
			// close() wakes the thread
		}
		return !closed;
	}

	public int size() { return index.size(); }

	public FileEntry get(File file) { return index.get(file.getAbsolutePath()); }

	public FileEntry add(File file, BackgroundFilter filter, Object metaData) {
		Entry e = new Entry(file, metaData);
		index.put(e.path, e);
		return e;
	}

	public boolean remove(FileEntry entry) { return index.remove(entry.getPath(), entry); }

	public void refreshImmediately(File file, BackgroundFilter filter) { check(file); }

	public FileEntry[] find(String regex, boolean subElements) {
		List<FileEntry> found = new ArrayList<FileEntry>();
		iterate(regex, subElements, found::add);
		return found.toArray(new FileEntry[0]);
	}

	public void iterate(String regex, boolean subElements, FileCollectionIterate iterator) {
		Pattern p = Pattern.compile(null != regex ? regex : ".*");
		for (Entry e : index.values()) {
			String s = e.path;
			while (null != s && !p.matcher(s).matches()) s = subElements ? new File(s).getParent() : null;
			if (null != s && !iterator.process(e)) return;
		}
	}

	public void iterate(FileEntry root, String nameRegex, boolean withSubDir, boolean recursive,
			FileCollectionIterate iterator) {
		Pattern p = Pattern.compile(null != nameRegex ? nameRegex : ".*");
		String under = null != root ? root.getPath() + File.separator : "";
		for (Entry e : index.tailMap(under).values()) {
			if (!e.path.startsWith(under)) return;
			boolean depthOk = recursive || null == root || e.path.indexOf(File.separatorChar, under.length()) < 0;
			if (depthOk && (withSubDir || !e.dir) && p.matcher(e.getName()).matches() && !iterator.process(e)) return;
		}
	}

	public void read(MetaDataSerialize ser, InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		Map<String, Entry> entries = new HashMap<String, Entry>();
		for (int n = data.readInt(); n > 0; n--) {
			Entry e = new Entry(data.readUTF(), data.readLong(), data.readLong(), data.readBoolean(),
					data.readBoolean() ? ser.read(data) : null);
			entries.put(e.path, e);
		}
		index.clear();
		index.putAll(entries);
		listener.scanReset();
	}

	public void write(MetaDataSerialize ser, OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		List<Entry> entries = new ArrayList<Entry>(index.values());
		data.writeInt(entries.size());
		for (Entry e : entries) {
			data.writeUTF(e.path);
			data.writeLong(e.lastModified);
			data.writeLong(e.size);
			data.writeBoolean(e.dir);
			data.writeBoolean(null != e.meta);
			if (null != e.meta) ser.write(e.meta, data);
		}
		data.flush();
	}

	private static final class Entry implements FileEntry {
		final String path;
		final long lastModified;
		final long size;
		final boolean dir;
		final Object meta;

		Entry(File file, Object meta) {
			this(file.getAbsolutePath(), file.lastModified(), file.length(), file.isDirectory(), meta);
		}

		Entry(String path, long lastModified, long size, boolean dir, Object meta) {
			this.path = path;
			this.lastModified = lastModified;
			this.size = size;
			this.dir = dir;
			this.meta = meta;
		}

		public String getPath() { return path; }

		public String getName() { return new File(path).getName(); }

		public long getLastModified() { return lastModified; }

		public Object getMetaData() { return meta; }

		@Override
		public String toString() { return path; }
	}
}
