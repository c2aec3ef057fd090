/*
 * Sets the shared flag for the song whose string form is bound, running as an update that returns
 * the affected row count. The statement text is logged when tracing is enabled.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.media.MediaSong;

class UpdateSharedFlag extends QueryTemplate {

	UpdateSharedFlag(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.UPDATE_SHARED;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
		MediaSong globalId = (MediaSong) params[0];
		// params[1] must be a non-null Boolean; unboxing null throws NullPointerException before
		// anything is bound.
		boolean flag = ((Boolean) params[1]).booleanValue();
		// The flag fills placeholder 1 and the song id placeholder 2, the reverse of the params
		// order.
		statement.setBoolean(1, flag);
		statement.setString(2, globalId.toString());
	}

	@Override
	protected void afterExecute(PreparedStatement statement,
			Object... params) throws SQLException {
		if (TraceLogger.loggingEnabled)
			registry.logStatement("UPDATE 'shared' in GLOBAL TABLE",
					statement.toString());
	}
}
