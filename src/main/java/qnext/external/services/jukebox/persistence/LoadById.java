/*
 * Finds the row id for a song's global uid: the song's string form is the only bound parameter,
 * and the first matching row's id comes back as a resource id, or null when no row matches.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.media.MediaSong;

class LoadById extends QueryTemplate {
	LoadById(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_ID_BY_GLOBAL_UID;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
		MediaSong globalId = ((MediaSong) params[0]);
		statement.setString(1, globalId.toString());
	}

	@Override
	protected Object readResult(PreparedStatement statement,
			ResultSet rs, Object... params) throws SQLException {
		// Only the first row is read, and any further matches are ignored.
		if (rs.next()) {
			long id = rs.getLong(1);
			return DatabaseStore.newResourceId(id);
		}
		return null;
	}
}
