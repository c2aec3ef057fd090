package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.lib.api.ResourceHandler;
import qnext.external.services.lib.media.MediaSong;

/**
 * The child categories of a category: the values of a main category, the artists of a genre,
 * the albums of an artist.
 */
class ListChildrenQuery extends QueryTemplate {

	ListChildrenQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.LIST_CHILDREN;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		for (int i = 1; i <= 3; i++) {
			statement.setString(i, ((MediaSong) params[0]).toString());
		}
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		ResourceHandler handler = (ResourceHandler) params[1];
		while (rs.next()) {
			handler.handle(registry.createCategory(rs.getLong(1), rs.getString(2), rs.getInt(3)));
		}
		return null;
	}
}
