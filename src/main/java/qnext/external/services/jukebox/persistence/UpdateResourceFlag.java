/*
 * Sets the flag column of the one global row whose uid is params[0] to the Boolean in params[1].
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import qnext.external.services.lib.media.MediaSong;

/**
 * Sets the favourite flag of one resource.
 */
class UpdateResourceFlag extends QueryTemplate {

	UpdateResourceFlag(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.UPDATE_RESOURCE_FLAG;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		// The SQL puts the SET value before WHERE uid, so params[1] goes to placeholder 1 and
		// params[0] to placeholder 2.
		statement.setBoolean(1, ((Boolean) params[1]).booleanValue());
		statement.setString(2, ((MediaSong) params[0]).toString());
	}
}
