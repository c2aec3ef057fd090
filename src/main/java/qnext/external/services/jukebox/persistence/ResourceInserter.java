package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.media.MediaSong;

/**
 * Finds the genre, artist and album categories of a resource under the main categories, and makes
 * those that are not there yet.
 */
class ResourceInserter {

	/**
	 * Stores a new category under its parent.
	 */
	interface Checker {
		boolean check(LibraryItem category, MediaSong parent) throws SQLException;
	}

	// types of the values of the main categories album, author and genre
	private static final int[] VALUE_TYPES = { 0, 1, 3 };

	private final DatabaseStore store;
	private final Checker checker;
	private final ParamStatement findCategory;

	ResourceInserter(Connection conn, DatabaseStore store, Checker checker) {
		this.store = store;
		this.checker = checker;
		findCategory = new ParamStatement(conn, store, SqlStatements.FIND_CATEGORY);
	}

	/**
	 * The uids of the categories named genre, artist, album (in that order, the main categories in
	 * the opposite one); each is added to the used categories.
	 */
	synchronized Object[] resolve(LibraryItem[] mainCategories, String[] names, Set childs) throws SQLException {
		Object[] ids = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			int main = mainCategories.length - 1 - i;
			MediaSong parent = mainCategories[main].getId();
			String name = null == names[i] ? "" : names[i];
			MediaSong id = find(parent, VALUE_TYPES[main], name);
			if (null == id) {
				LibraryItem category = store.createCategory(name, VALUE_TYPES[main]);
				if (false == checker.check(category, parent)) {
					throw new IllegalStateException("Cannot insert the category " + name);
				}
				id = category.getId();
			}
			if (null != childs) {
				childs.add(id);
			}
			ids[i] = id;
		}
		return ids;
	}

	private MediaSong find(MediaSong parent, int type, String name) throws SQLException {
		PreparedStatement statement = findCategory.acquire();
		try {
			statement.setString(1, parent.toString());
			statement.setInt(2, type);
			statement.setString(3, name);
			ResultSet rs = statement.executeQuery();
			MediaSong id = rs.next() ? DatabaseStore.newResourceId(rs.getLong(1)) : null;
			rs.close();
			return id;
		}
		finally {
			findCategory.release(statement);
		}
	}
}
