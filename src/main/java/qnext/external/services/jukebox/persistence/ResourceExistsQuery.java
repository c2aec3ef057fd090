/*
 * Deletes the categories row whose uid is the Long in params[0]. It logs the statement afterwards
 * when tracing is on.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import qnext.external.services.jukebox.medialibrary.TraceLogger;

/**
 * Deletes a category that nothing refers to any more.
 */
class ResourceExistsQuery extends QueryTemplate {

	ResourceExistsQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.DELETE_CATEGORY;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		// Unlike most queries here, the id arrives as a Long and is bound with setLong, not as
		// text. A null params[0] fails on unboxing.
		statement.setLong(1, ((Long) params[0]).longValue());
	}

	@Override
	protected void afterExecute(PreparedStatement statement, Object... params) throws SQLException {
		if (TraceLogger.loggingEnabled)
			registry.logStatement("DELETE in CATEGORIES TABLE", statement.toString());
	}
}
