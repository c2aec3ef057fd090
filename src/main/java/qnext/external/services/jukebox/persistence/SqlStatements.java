/*
 * Holds every SQL string of the library database. Categories and resources share one uid space:
 * the root category is 1, and the main categories hang under it. Resources point at their album,
 * author and genre categories through three uid columns. The global table keeps per-resource
 * shared and favourite flags plus a link uid. Many strings bind the same id to several
 * placeholders, so their binders must repeat it.
 */
package qnext.external.services.jukebox.persistence;

/**
 * The SQL of the library database (HSQLDB). Ids are bound as their decimal text.
 */
final class SqlStatements {

	/**
	 * IF NOT EXISTS lets SchemaManager.open run these on every open. The tables come before the
	 * indexes that need them. The indexes serve lookups by name, by each category uid column, and
	 * by parent_uid.
	 */
	static final String[] CREATE_TABLES = {
		"CREATE CACHED TABLE IF NOT EXISTS categories (uid BIGINT PRIMARY KEY, name VARCHAR(256),"
			+ " type INTEGER NOT NULL, parent_uid BIGINT)",
		"CREATE CACHED TABLE IF NOT EXISTS resources (uid BIGINT PRIMARY KEY, name VARCHAR(256) NOT NULL,"
			+ " size BIGINT, date BIGINT, title VARCHAR(128), duration BIGINT, encoding VARCHAR(128),"
			+ " year VARCHAR(128), album_uid BIGINT, author_uid BIGINT, genre_uid BIGINT)",
		"CREATE INDEX IF NOT EXISTS resources_name ON resources (name)",
		"CREATE INDEX IF NOT EXISTS resources_album ON resources (album_uid)",
		"CREATE INDEX IF NOT EXISTS resources_author ON resources (author_uid)",
		"CREATE INDEX IF NOT EXISTS resources_genre ON resources (genre_uid)",
		"CREATE INDEX IF NOT EXISTS categories_parent ON categories (parent_uid)",
	};

	// the shared and favourite flags and the link of each resource
	static final String CREATE_GLOBAL = "CREATE CACHED TABLE IF NOT EXISTS global (uid BIGINT PRIMARY KEY,"
		+ " shared BOOLEAN DEFAULT FALSE NOT NULL, flag BOOLEAN DEFAULT FALSE NOT NULL, global_uid BIGINT DEFAULT 0)";

	/**
	 * HSQLDB keeps unquoted table names in upper case, hence 'CATEGORIES'. A count of 0 is what
	 * SchemaManager.open takes as a fresh schema.
	 */
	static final String TABLE_EXISTS = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'CATEGORIES'";
	static final String COUNT_CATEGORIES = "SELECT COUNT(*) FROM categories";
	/**
	 * SchemaManager.count reads the returned uid, so hasRootCategory sees 1 when the root exists.
	 * With no row it sees 0.
	 */
	static final String SELECT_ROOT = "SELECT uid FROM categories WHERE uid = 1";
	/**
	 * Takes the maximum across both tables because they share one id space. With both tables
	 * empty, MAX gives NULL, which getLong reads as 0 before SongSource.seed gets it.
	 */
	static final String MAX_UID = "SELECT MAX(uid) FROM (SELECT uid FROM categories UNION SELECT uid FROM resources) AS ids";
	/**
	 * getReferenceCounts binds the same category id to all three placeholders. A category counts a
	 * resource whichever of the three columns names it.
	 */
	static final String REFERENCE_COUNT = "SELECT COUNT(*) FROM resources WHERE album_uid = ? OR author_uid = ? OR genre_uid = ?";
	/**
	 * HSQLDB command that writes the database state to disk. SchemaManager.flush runs it after
	 * committing.
	 */
	static final String CHECKPOINT = "CHECKPOINT";
	/**
	 * HSQLDB command that closes the database. SchemaManager.close runs it after committing or
	 * rolling back.
	 */
	static final String SHUTDOWN = "SHUTDOWN";

	static final String SELECT_ALL_ENTRIES = "SELECT uid FROM resources ORDER BY uid";
	// the roots: the main categories
	static final String SELECT_ALL_ROWS = "SELECT uid, name, type FROM categories WHERE parent_uid = 1 ORDER BY uid";
	static final String SELECT_ID_BY_GLOBAL_UID = "SELECT uid FROM global WHERE global_uid = ?";
	static final String SELECT_SHARED_AND_COUNTER = "SELECT shared, global_uid FROM global WHERE uid = ?";
	/**
	 * The same array object as DbConstants.PARENT_COLUMNS. Its album, author, genre order matches
	 * SELECT_LONG_COLUMNS.
	 */
	static final String[] LONG_COLUMNS = DbConstants.PARENT_COLUMNS;
	static final String SELECT_LONG_COLUMNS = "SELECT album_uid, author_uid, genre_uid FROM resources WHERE uid = ?";
	static final String INSERT_GLOBAL = "INSERT INTO global (uid) VALUES (?)";
	static final String UPDATE_GLOBAL_UID = "UPDATE global SET global_uid = ? WHERE uid = ?";
	static final String UPDATE_SHARED = "UPDATE global SET shared = ? WHERE uid = ?";
	/**
	 * All global rows with a given shared value. SET_FLAG_QUERY and SCALAR_QUERY split those same
	 * rows by flag TRUE and FALSE.
	 */
	static final String BASE_QUERY = "SELECT uid FROM global WHERE shared = ? ORDER BY uid";
	static final String SET_FLAG_QUERY = "SELECT uid FROM global WHERE shared = ? AND flag = TRUE ORDER BY uid";
	static final String SCALAR_QUERY = "SELECT uid FROM global WHERE shared = ? AND flag = FALSE ORDER BY uid";

	static final String RESOURCE_COUNT = "SELECT COUNT(*) FROM resources";
	/**
	 * The category uids come genre, author, album here, the reverse of the table definition and
	 * PARENT_COLUMNS. InsertResourceQuery binds them in this order.
	 */
	static final String INSERT_RESOURCE = "INSERT INTO resources (uid, name, size, date, title, duration, encoding, year,"
		+ " genre_uid, author_uid, album_uid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	static final String DELETE_RESOURCE = "DELETE FROM resources WHERE uid = ?";
	static final String LOAD_RESOURCE_BY_ID = "SELECT * FROM resources WHERE uid = ?";
	static final String LOAD_RESOURCE_BY_FILE = "SELECT * FROM resources WHERE name = ?";
	/**
	 * flag is not listed, so new rows take its FALSE default.
	 */
	static final String INSERT_FLAGS = "INSERT INTO global (uid, shared, global_uid) VALUES (?, ?, ?)";
	/**
	 * No WHERE clause, so every global row is updated.
	 */
	static final String UPDATE_GLOBAL_FLAG = "UPDATE global SET flag = ?";
	/**
	 * The SET value comes before the WHERE uid, which is why UpdateResourceFlag binds params[1]
	 * first.
	 */
	static final String UPDATE_RESOURCE_FLAG = "UPDATE global SET flag = ? WHERE uid = ?";
	static final String SELECT_CATEGORY_INFO = "SELECT name, type FROM categories WHERE uid = ?";
	static final String INSERT_CATEGORY = "INSERT INTO categories (uid, name, type, parent_uid) VALUES (?, ?, ?, ?)";
	static final String SELECT_PARENT = "SELECT parent_uid FROM categories WHERE uid = ?";
	static final String DELETE_CATEGORY = "DELETE FROM categories WHERE uid = ?";
	/**
	 * Used by ResourceInserter.find with parent id, value type and name. A miss there leads to a
	 * new category.
	 */
	static final String FIND_CATEGORY = "SELECT uid FROM categories WHERE parent_uid = ? AND type = ? AND name = ?";
	// the values of a main category; the artists of a genre; the albums of an artist
	static final String LIST_CHILDREN = "SELECT uid, name, type FROM categories WHERE parent_uid = ?"
		+ " UNION SELECT c.uid, c.name, c.type FROM categories c JOIN resources r ON r.author_uid = c.uid WHERE r.genre_uid = ?"
		+ " UNION SELECT c.uid, c.name, c.type FROM categories c JOIN resources r ON r.album_uid = c.uid WHERE r.author_uid = ?"
		+ " ORDER BY 2";
	// tracks whose title or category names hold the text, in one category or (0) in all
	static final String SEARCH = "SELECT r.uid FROM resources r"
		+ " LEFT JOIN categories a ON a.uid = r.author_uid LEFT JOIN categories b ON b.uid = r.album_uid"
		+ " LEFT JOIN categories g ON g.uid = r.genre_uid"
		+ " WHERE (LOWER(r.title) LIKE ? OR LOWER(a.name) LIKE ? OR LOWER(b.name) LIKE ? OR LOWER(g.name) LIKE ?)"
		+ " AND (? = 0 OR r.album_uid = ? OR r.author_uid = ? OR r.genre_uid = ?) ORDER BY r.uid";

	/**
	 * Only constants; no instances.
	 */
	private SqlStatements() {
	}
}
