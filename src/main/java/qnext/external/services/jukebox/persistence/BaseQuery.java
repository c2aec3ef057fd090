/*
 * Lists the ids in the global table whose shared flag equals the Boolean in params[0]. It hands
 * each id to the ResourceHandler in params[1] instead of returning a collection.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import qnext.external.services.lib.api.ResourceHandler;

/**
 * The resources whose shared flag has the given value.
 */
class BaseQuery extends QueryTemplate {

	BaseQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.BASE_QUERY;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		statement.setBoolean(1, ((Boolean) params[0]).booleanValue());
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		ResourceHandler handler = (ResourceHandler) params[1];
		// Rows come ordered by uid, so the handler sees the ids in ascending order. An empty
		// result makes no calls, and the method always returns null.
		while (rs.next()) {
			handler.handle(DatabaseStore.newResourceId(rs.getLong(1)));
		}
		return null;
	}
}
