/*
 * Deletes the resources row whose uid is the id of the LibraryNode in params[0]. It touches
 * neither the categories table nor the global table.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Deletes the row of a resource; the count is that of the rows deleted.
 */
class ChildCountQuery extends QueryTemplate {

	ChildCountQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.DELETE_RESOURCE;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		statement.setString(1, ((LibraryNode) params[0]).getId().toString());
	}

	@Override
	protected void afterExecute(PreparedStatement statement, Object... params) throws SQLException {
		// Logging happens after execution, and only while tracing is on.
		if (TraceLogger.loggingEnabled)
			registry.logStatement("DELETE in RESOURCES TABLE", statement.toString());
	}
}
