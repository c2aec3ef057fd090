/*
 * Inserts one row into the global table for a song by binding the song's string form as the only
 * parameter; the statement runs as an update, and the executed text is passed to the registry's
 * log only when trace logging is on.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.media.MediaSong;

class InsertGlobalRecord extends QueryTemplate {

	InsertGlobalRecord(Connection connection, DatabaseStore registry) {
		// Passing true makes execute run executeUpdate, so it returns the boxed affected-row
		// count.
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.INSERT_GLOBAL;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
		MediaSong globalId = (MediaSong) params[0];
		statement.setString(1, globalId.toString());
	}

	@Override
	protected void afterExecute(PreparedStatement statement,
			Object... params) throws SQLException {
		if (TraceLogger.loggingEnabled)
			registry.logStatement("INSERT in GLOBAL TABLE",
					statement.toString());
	}
}
