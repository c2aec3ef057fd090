/*
 * Updates the uid column of the global table from an old song id to a new one: params[0] is the
 * new id and params[1] the old. The statement runs as an update and is logged when tracing is on.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.media.MediaSong;

class UpdateGlobalUid extends QueryTemplate {

	UpdateGlobalUid(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.UPDATE_GLOBAL_UID;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
		MediaSong newId = (MediaSong) params[0];
		MediaSong oldId = (MediaSong) params[1];

		// The old id goes to placeholder 1 and the new id to placeholder 2, the reverse of the
		// params order; a null old id is bound as SQL NULL.
		statement
				.setString(1, oldId != null ? oldId.toString() : null);
		// newId must be non-null, because toString is called on it directly.
		statement.setString(2, newId.toString());
	}

	@Override
	protected void afterExecute(PreparedStatement statement,
			Object... params) throws SQLException {
		if (TraceLogger.loggingEnabled)
			registry.logStatement("UPDATE 'global_uid' in GLOBAL TABLE",
					statement.toString());
	}
}
