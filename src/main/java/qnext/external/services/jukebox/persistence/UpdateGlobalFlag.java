/*
 * Sets the flag column of every global row to the Boolean in params[0]. The SQL has no WHERE
 * clause.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Sets the favourite flag of every resource.
 */
class UpdateGlobalFlag extends QueryTemplate {

	UpdateGlobalFlag(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.UPDATE_GLOBAL_FLAG;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		statement.setBoolean(1, ((Boolean) params[0]).booleanValue());
	}
}
