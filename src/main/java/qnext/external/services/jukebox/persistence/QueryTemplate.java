/*
 * Wraps one SQL statement drawn from a ParamStatement pool: subclasses supply the SQL and may
 * override bind, readResult or readUpdateCount, and afterExecute. execute acquires a statement,
 * binds the params, and runs it as an update or a query according to isUpdate. It then lets the
 * subclass turn the outcome into a return value, calls afterExecute, and releases the statement in
 * a finally block so it goes back even when a step throws.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class QueryTemplate {
	private final Connection connection;
	protected final DatabaseStore registry;
	// true runs executeUpdate, false runs executeQuery
	private final boolean isUpdate;
	private ParamStatement pool;

	protected QueryTemplate(Connection connection, DatabaseStore registry) {
		this(connection, registry, false);
	}

	protected QueryTemplate(Connection connection, DatabaseStore registry,
			boolean isUpdate) {
		this.connection = connection;
		this.registry = registry;
		this.isUpdate = isUpdate;

		// prepare calls the overridable getSql while this constructor runs, so a subclass getSql
		// must not read its own instance fields, which are not yet assigned.
		prepare();
	}

	protected abstract String getSql();

	void prepare() {
		String sql = getSql();

		pool = new ParamStatement(connection, registry, sql);
	}

	Object execute(Object... params) throws SQLException {
		PreparedStatement statement = pool.acquire();
		Object ret;
		try {
			bind(statement, params);

			if (isUpdate) {
				int updateCount = statement.executeUpdate();
				ret = readUpdateCount(statement, updateCount, params);
			} else {
				ResultSet results = statement.executeQuery();
				ret = readResult(statement, results, params);
				results.close();
			}

			afterExecute(statement, params);
		} finally {
			// Release runs on every path, including after a bind or execute failure.
			pool.release(statement);
		}
		return ret;
	}

	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
	}

	protected void afterExecute(PreparedStatement statement, Object... params)
			throws SQLException {
	}

	protected Object readResult(PreparedStatement statement,
			ResultSet rs, Object... params) throws SQLException {
		return null;
	}

	protected Object readUpdateCount(PreparedStatement statement,
			int updateCount, Object... params) throws SQLException {
		// Boxes the count into an Integer; for example, a single inserted row gives 1.
		return updateCount;
	}
}
