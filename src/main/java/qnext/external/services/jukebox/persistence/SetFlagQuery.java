package qnext.external.services.jukebox.persistence;

import java.sql.Connection;

/**
 * The favourite resources whose shared flag has the given value.
 */
class SetFlagQuery extends BaseQuery {

	SetFlagQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	/**
	 * Only the statement is its own here; the rest comes from BaseQuery.
	 */
	@Override
	protected String getSql() {
		return SqlStatements.SET_FLAG_QUERY;
	}
}
