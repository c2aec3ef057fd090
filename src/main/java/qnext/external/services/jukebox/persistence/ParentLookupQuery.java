/*
 * Finds the parent_uid of the category whose id is in params[0]. It returns it as a resource id,
 * or null when there is none.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.lib.media.MediaSong;

/**
 * The parent of a category, or null.
 */
class ParentLookupQuery extends QueryTemplate {

	ParentLookupQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_PARENT;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		statement.setString(1, ((MediaSong) params[0]).toString());
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		if (rs.next()) {
			long parent = rs.getLong(1);
			// getLong gives 0 for SQL NULL, so wasNull separates a category without a parent from
			// a real id. Both that case and an unknown uid return null.
			if (false == rs.wasNull()) {
				return DatabaseStore.newResourceId(parent);
			}
		}
		return null;
	}
}
