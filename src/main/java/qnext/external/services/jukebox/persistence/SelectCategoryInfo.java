/*
 * Gives QueryTemplate the category-info statement, binds the text of the given id as its only
 * parameter, and reads the first row into a name and a type.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The name and type of a category, given by its id or uid, or null.
 */
class SelectCategoryInfo extends QueryTemplate {

	SelectCategoryInfo(Connection connection, DatabaseStore registry) {
		super(connection, registry);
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
		// Only the first row is read, as {String name, Integer type}; null means that no row
		// matched.
		return rs.next() ? new Object[] { rs.getString(1), Integer.valueOf(rs.getInt(2)) } : null;
	}
}
