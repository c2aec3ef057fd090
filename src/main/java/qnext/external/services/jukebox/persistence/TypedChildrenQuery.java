package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The tracks of a category: those whose album, artist or genre it is.
 */
class TypedChildrenQuery extends QueryTemplate {

	private final QueryTemplate[] columnQueries = new QueryTemplate[DbConstants.PARENT_COLUMNS.length];

	TypedChildrenQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
		for (int i = 0; i < columnQueries.length; i++) {
			columnQueries[i] = new ChildrenQuery(connection, registry, DbConstants.PARENT_COLUMNS[i]);
		}
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_CATEGORY_INFO;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		statement.setString(1, params[0].toString());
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
