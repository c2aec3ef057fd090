/*
 * Loads the whole resources row whose uid is the id in params[0]. The store's readResource builds
 * the resource from the result set.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.lib.media.MediaSong;

/**
 * The resource with a uid.
 */
class LoadResourceById extends QueryTemplate {

	LoadResourceById(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.LOAD_RESOURCE_BY_ID;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		// The id is bound as its toString text, not with setLong.
		statement.setString(1, ((MediaSong) params[0]).toString());
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		return registry.readResource(rs);
	}
}
