/*
 * Fetches the shared flag and transfer counter for a song keyed by its string form, returning them
 * as a two-element array, or null when no row matches.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.media.MediaSong;

class SelectFlagAndCounter extends QueryTemplate {

	SelectFlagAndCounter(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_SHARED_AND_COUNTER;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
		statement.setString(1, ((MediaSong) params[0]).toString());
	}

	@Override
	protected Object readResult(PreparedStatement statement,
			ResultSet rs, Object... params) throws SQLException {
		Object ret = null;
		if (rs.next()) {
			boolean sharedFlag = rs.getBoolean(1);
			long transferCounter = rs.getLong(2);
			// Autoboxing makes element 0 a Boolean and element 1 a Long, so callers must cast each
			// element to that type.
			ret = new Object[] {sharedFlag, transferCounter};
		}
		return ret;
	}
}
