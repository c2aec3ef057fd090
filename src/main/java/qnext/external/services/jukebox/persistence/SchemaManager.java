package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import qnext.external.services.jukebox.core.medialibrary.SongSource;

/**
 * The tables of a library database and its life on disk.
 */
class SchemaManager {

	private final Connection connection;
	private final DatabaseStore store;
	private final ParamStatement referenceCount;
	// the schema was created and not yet written out
	private boolean dirty;

	SchemaManager(Connection connection, DatabaseStore store) {
		this.connection = connection;
		this.store = store;
		referenceCount = new ParamStatement(connection, store, SqlStatements.REFERENCE_COUNT);
	}

	/**
	 * Creates the missing tables; the ids given from now on are above those the database holds.
	 */
	void open() throws SQLException {
		dirty = 0 == count(SqlStatements.TABLE_EXISTS);
		for (int i = 0; i < SqlStatements.CREATE_TABLES.length; i++) {
			run(SqlStatements.CREATE_TABLES[i]);
		}
		setCacheEnabled(true);
		SongSource.seed(count(SqlStatements.MAX_UID));
	}

	boolean isEmpty() throws SQLException {
		return 0 == count(SqlStatements.COUNT_CATEGORIES);
	}

	boolean hasRootCategory() throws SQLException {
		return 0 != count(SqlStatements.SELECT_ROOT);
	}

	boolean isDirty() {
		return dirty;
	}

	/**
	 * The flags table is there while the cache is on.
	 */
	void setCacheEnabled(boolean enabled) throws SQLException {
		if (enabled) {
			run(SqlStatements.CREATE_GLOBAL);
		}
	}

	void commit() throws SQLException {
		if (false == connection.getAutoCommit()) {
			connection.commit();
		}
	}

	void flush() throws SQLException {
		commit();
		run(SqlStatements.CHECKPOINT);
		dirty = false;
	}

	void close(boolean forCommit) throws SQLException {
		if (forCommit) {
			commit();
		}
		else if (false == connection.getAutoCommit()) {
			connection.rollback();
		}
		run(SqlStatements.SHUTDOWN);
		dirty = false;
	}

	/**
	 * For each category, the number of resources that belong to it.
	 */
	int[] getReferenceCounts(long[] categoryIds) throws SQLException {
		int[] counts = new int[categoryIds.length];
		PreparedStatement statement = referenceCount.acquire();
		try {
			for (int i = 0; i < counts.length; i++) {
				for (int p = 1; p <= 3; p++) {
					statement.setLong(p, categoryIds[i]);
				}
				ResultSet rs = statement.executeQuery();
				counts[i] = rs.next() ? rs.getInt(1) : 0;
				rs.close();
			}
		}
		finally {
			referenceCount.release(statement);
		}
		return counts;
	}

	private long count(String sql) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			ResultSet rs = statement.executeQuery(sql);
			return rs.next() ? rs.getLong(1) : 0;
		}
		finally {
			statement.close();
		}
	}

	private void run(String sql) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			statement.execute(sql);
			store.logStatement("SCHEMA", sql);
		}
		finally {
			statement.close();
		}
	}
}
