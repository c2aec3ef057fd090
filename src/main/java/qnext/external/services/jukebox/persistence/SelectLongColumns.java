/*
 * Reads the long columns named in SqlStatements.LONG_COLUMNS for the node whose id string is
 * bound, returning them as a long array in that order.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.data.model.LibraryNode;

class SelectLongColumns extends QueryTemplate {

	SelectLongColumns(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_LONG_COLUMNS;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
		statement.setString(1, ((LibraryNode) params[0]).getId().toString());
	}

	@Override
	protected Object readResult(PreparedStatement statement,
			ResultSet rs, Object... params) throws SQLException {
		// The array is sized before the row is read, so a missing row returns all zeros rather
		// than null; zero values cannot be told apart from absence.
		long[] results = new long[SqlStatements.LONG_COLUMNS.length];
		if (rs.next()) {
			// Columns are read by name, so each entry must match a column the query selects, or
			// getLong throws.
			for (int i = 0; i < results.length; i++)
				results[i] = rs.getLong(SqlStatements.LONG_COLUMNS[i]);
		}
		return results;
	}
}
