/*
 * Inserts one resources row with eleven placeholders: the node's uid, its seven attributes, and
 * the uids of its genre, artist and album.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Inserts a resource row: its attributes and the uids of its genre, artist and album.
 */
class InsertResourceQuery extends QueryTemplate {

	InsertResourceQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.INSERT_RESOURCE;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		LibraryNode resource = (LibraryNode) params[0];
		int index = 1;
		statement.setString(index++, resource.getId().toString());
		// Placeholders 2 to 8 take the node's properties in RESOURCE_COLUMNS order. That order
		// must keep matching the column list of INSERT_RESOURCE.
		for (int i = 0; i < DbConstants.RESOURCE_COLUMNS.length; i++) {
			statement.setObject(index++, resource.getProperty(DbConstants.RESOURCE_COLUMNS[i]));
		}
		// Placeholders 9 to 11 are genre_uid, author_uid and album_uid, so params[1..3] must come
		// in that order, as ResourceInserter.resolve returns them. 1 + 7 + 3 gives the eleven
		// placeholders, and a null id here throws on toString.
		for (int i = 1; i <= 3; i++) {
			statement.setString(index++, params[i].toString());
		}
	}

	@Override
	protected void afterExecute(PreparedStatement statement, Object... params) throws SQLException {
		if (TraceLogger.loggingEnabled)
			registry.logStatement("INSERT in RESOURCES TABLE", statement.toString());
	}
}
