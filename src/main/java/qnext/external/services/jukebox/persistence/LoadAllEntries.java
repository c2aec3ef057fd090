/*
 * Sends every id from the select-all-entries query to a handler the caller supplies, wrapping each
 * long as a resource id; rows are not collected into a result.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import qnext.external.services.lib.api.ResourceHandler;

class LoadAllEntries extends QueryTemplate {

	LoadAllEntries(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SELECT_ALL_ENTRIES;
	}

	@Override
	protected Object readResult(PreparedStatement statement,
			ResultSet rs, Object... params) throws SQLException {
		// params[0] must be a ResourceHandler or the cast fails before any row is read.
		ResourceHandler tmp = (ResourceHandler) params[0];
		while (rs.next()) {
			long id = rs.getLong(1);
			tmp.handle(DatabaseStore.newResourceId(id));
		}
		// The inherited default returns null, so execute yields null here.
		return super.readResult(statement, rs, params);
	}
}
