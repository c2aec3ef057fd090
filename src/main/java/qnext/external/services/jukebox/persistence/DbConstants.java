package qnext.external.services.jukebox.persistence;

/**
 * Names and ids of the library's categories and columns.
 */
final class DbConstants {

	static final String ROOT_CATEGORY = "root";
	static final String EXTRA_CATEGORY = "extra";
	// the main categories bear the names of the tags they group by
	static final String FIRST_CATEGORY = "album";
	static final String SECOND_CATEGORY = "author";
	static final String THIRD_CATEGORY = "genre";

	// uids of the main categories, in the order above; the root is 1
	static final int[] CATEGORY_IDS = { 2, 3, 4 };

	// columns of a resource row named as the attributes they hold
	static final String[] RESOURCE_COLUMNS = { "name", "size", "date", "title", "duration", "encoding", "year" };

	// the category uids of a resource row, in the order of the main categories
	static final String[] PARENT_COLUMNS = { "album_uid", "author_uid", "genre_uid" };

	static final String CHILDREN_QUERY_PATTERN = "SELECT uid FROM resources WHERE {0} = ? ORDER BY uid";

	private DbConstants() {
	}
}
