/*
 * Counts the rows of the resources table. It binds no parameters and boxes the single COUNT(*)
 * value as an Integer.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The number of resources.
 */
class ResourceCountQuery extends QueryTemplate {

	ResourceCountQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.RESOURCE_COUNT;
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		// Falls back to 0 if no row comes back.
		return Integer.valueOf(rs.next() ? rs.getInt(1) : 0);
	}
}
