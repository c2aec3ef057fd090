/*
 * Supplies the scalar query's SQL to BaseQuery and otherwise inherits everything from it.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;

class ScalarQuery extends BaseQuery {

	ScalarQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.SCALAR_QUERY;
	}
}
