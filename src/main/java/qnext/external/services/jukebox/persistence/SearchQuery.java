/*
 * Gives QueryTemplate the search statement, binds a lowercased substring pattern and a category id
 * to it, and hands the id of each matching row to a ResourceHandler.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.lib.api.ResourceHandler;
import qnext.external.services.lib.media.MediaSong;

/**
 * The tracks whose title, artist, album or genre holds a text, in one category or in all.
 */
class SearchQuery extends QueryTemplate {

	SearchQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SEARCH;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		// Example: the text "Rock" gives "%rock%", which fills parameters 1 to 4.
		String like = "%" + ((String) params[1]).toLowerCase() + "%";
		for (int i = 1; i <= 4; i++) {
			statement.setString(i, like);
		}
		// A null category binds 0 to parameters 5 to 8; otherwise the MediaSong's text must parse
		// as a long, or NumberFormatException is thrown.
		long category = null == params[0] ? 0 : Long.parseLong(((MediaSong) params[0]).toString());
		for (int i = 5; i <= 8; i++) {
			statement.setLong(i, category);
		}
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		// Every row's first column becomes a resource id; null is returned because the results go
		// only to the handler.
		ResourceHandler handler = (ResourceHandler) params[2];
		while (rs.next()) {
			handler.handle(DatabaseStore.newResourceId(rs.getLong(1)));
		}
		return null;
	}
}
