/*
 * Reads every row of the select-all-rows query as id, sid and depth, has the registry build a
 * category from each, and hands it to a handler; the statement binds no parameters.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.api.ResourceHandler;

class SelectAllRows extends QueryTemplate {
	SelectAllRows(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_ALL_ROWS;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params)
			throws SQLException {
	}

	@Override
	protected Object readResult(PreparedStatement statement,
			ResultSet rs, Object... params) throws SQLException {
		// The handler comes from params[1], not params[0], so callers must pass at least two
		// arguments even though params[0] is unused here.
		ResourceHandler collection = (ResourceHandler) params[1];
		while (rs.next()) {
			long id = rs.getLong(1);
			String sid = rs.getString(2);
			int depth = rs.getInt(3);
			collection.handle(registry.createCategory(id, sid, depth));
		}
		// Results go only through the handler, so execute returns null.
		return null;
	}
}
