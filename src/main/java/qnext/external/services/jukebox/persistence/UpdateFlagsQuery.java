/*
 * Inserts, rather than updates, one global row. params[0] is the resource id, params[1] the shared
 * Boolean and params[2] the Long link, while flag keeps its FALSE default.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import qnext.external.services.lib.media.MediaSong;

/**
 * Writes the flags record of a re-loaded resource: its uid, shared flag and link.
 */
class UpdateFlagsQuery extends QueryTemplate {

	UpdateFlagsQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.INSERT_FLAGS;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		statement.setString(1, ((MediaSong) params[0]).toString());
		statement.setBoolean(2, ((Boolean) params[1]).booleanValue());
		// A null Boolean or Long fails on unboxing before the statement runs.
		statement.setLong(3, ((Long) params[2]).longValue());
	}
}
