// Stand-in for the host's reader of the iTunes library: it reads the library's XML file (a property
// list, "iTunes Music Library.xml") with the JDK's DOM. The file is the one the system property
// itunes.library names, else ~/Music/iTunes/iTunes Music Library.xml. Each track with a file goes to
// the callback as (Track ID, file: URI); the playlists (but the library's own, Master or Distinguished
// Kind) are kept as name -> list of Track IDs. No file, or one that cannot be read: no library.
package com.qnext.media.library.ext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TunesMediaLibrary {
	private final ITunesSongCallback callback;
	private final Map playlists = new LinkedHashMap();

	public TunesMediaLibrary(ITunesSongCallback callback) {
		this.callback = callback;
	}

	/** Reads the library: its songs to the callback until it answers false, then its playlists. */
	public void start() {
		File file = new File(System.getProperty("itunes.library",
				System.getProperty("user.home") + "/Music/iTunes/iTunes Music Library.xml"));
		playlists.clear();
		if (!file.isFile()) {
			return;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Map library = dict((Element) children(factory.newDocumentBuilder().parse(file).getDocumentElement()).get(0));
			for (Iterator it = dict((Element) library.get("Tracks")).values().iterator(); it.hasNext();) {
				Map track = dict((Element) it.next());
				Element location = (Element) track.get("Location");
				if (null != location && !callback.addSong(Integer.parseInt(text(track, "Track ID")),
						location.getTextContent().replace("file://localhost/", "file:///"))) {
					return;
				}
			}
			for (Iterator it = children((Element) library.get("Playlists")).iterator(); it.hasNext();) {
				Map playlist = dict((Element) it.next());
				if (playlist.containsKey("Distinguished Kind") || (playlist.containsKey("Master")
						&& "true".equals(((Element) playlist.get("Master")).getTagName()))) {
					continue;
				}
				List songs = new ArrayList();
				Element items = (Element) playlist.get("Playlist Items");
				for (Iterator items2 = null == items ? null : children(items).iterator(); null != items2 && items2.hasNext();) {
					songs.add(Integer.valueOf(text(dict((Element) items2.next()), "Track ID")));
				}
				playlists.put(text(playlist, "Name"), songs);
			}
		} catch (Exception ex) {
			System.err.println("Cannot read the iTunes library " + file + ": " + ex);
			playlists.clear();
		}
	}

	/** The playlists read: name -> list of the Track IDs (Integer) of their songs. */
	public Map getPlaylists() {
		return playlists;
	}

	private static List children(Element parent) {
		List elements = new ArrayList();
		for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element) {
				elements.add(n);
			}
		}
		return elements;
	}

	/** A property-list dict as key -> value element. */
	private static Map dict(Element dict) {
		Map entries = new LinkedHashMap();
		List elements = children(dict);
		for (int i = 0; i + 1 < elements.size(); i += 2) {
			entries.put(((Element) elements.get(i)).getTextContent(), elements.get(i + 1));
		}
		return entries;
	}

	private static String text(Map dict, String key) {
		return ((Element) dict.get(key)).getTextContent().trim();
	}
}
