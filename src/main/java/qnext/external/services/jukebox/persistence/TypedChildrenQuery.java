package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The tracks of a category: those whose album, artist or genre it is, once the category is found.
 */
class TypedChildrenQuery extends SelectCategoryInfo {

	private final QueryTemplate[] columnQueries = new QueryTemplate[DbConstants.PARENT_COLUMNS.length];

	TypedChildrenQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
		for (int i = 0; i < columnQueries.length; i++) {
			columnQueries[i] = new ChildrenQuery(connection, registry, DbConstants.PARENT_COLUMNS[i]);
		}
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		if (rs.next()) {
			for (int i = 0; i < columnQueries.length; i++) {
				columnQueries[i].execute(params);
			}
		}
		return null;
	}
}
