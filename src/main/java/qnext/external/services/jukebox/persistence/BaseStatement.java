package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

/**
 * A pool of statements of one kind, prepared when first needed, so that several threads can run
 * the same statement at once.
 */
class BaseStatement {

	private static final int DEFAULT_POOL_SIZE = 4;

	private final Connection connection;
	private final DatabaseStore store;
	private final int poolSize;
	private final LinkedList free = new LinkedList();

	protected BaseStatement(Connection conn, DatabaseStore store) {
		this(DEFAULT_POOL_SIZE, conn, store);
	}

	protected BaseStatement(int poolSize, Connection conn, DatabaseStore store) {
		this.connection = conn;
		this.store = store;
		this.poolSize = poolSize;
	}

	public Statement prepare() {
		return prepareCached(null);
	}

	protected Statement prepareCached(String sql) {
		try {
			return store.openStatement(connection, sql);
		}
		catch (SQLException e) {
			throw new IllegalStateException("Cannot prepare: " + sql, e);
		}
	}

	public Statement acquire() {
		synchronized (free) {
			if (false == free.isEmpty()) {
				return (Statement) free.removeFirst();
			}
		}
		return prepare();
	}

	public void release(Statement statement) {
		synchronized (free) {
			if (free.size() < poolSize) {
				free.addLast(statement);
				return;
			}
		}
		try {
			statement.close();
		}
		catch (SQLException e) {
			// closed with its connection anyway
		}
	}
}
