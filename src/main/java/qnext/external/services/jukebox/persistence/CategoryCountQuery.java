/*
 * Inserts one row into the categories table. params[0] is the category, and params[1] is the id of
 * its parent, or null for a category with no parent such as the root.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import java.sql.Types;

import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.media.MediaSong;

/**
 * Inserts a category row under its parent, none for the root.
 */
class CategoryCountQuery extends QueryTemplate {

	CategoryCountQuery(Connection connection, DatabaseStore registry) {
		super(connection, registry, true);
	}

	@Override
	protected String getSql() {
		return SqlStatements.INSERT_CATEGORY;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		DatabaseStore.CategoryResource category = (DatabaseStore.CategoryResource) params[0];
		statement.setString(1, category.getId().toString());
		statement.setString(2, category.getName());
		statement.setInt(3, category.getType());
		// parent_uid is a BIGINT column, so a missing parent is stored as SQL NULL of that type.
		// ParentLookupQuery reads that NULL back as no parent.
		if (null == params[1]) {
			statement.setNull(4, Types.BIGINT);
		}
		else {
			statement.setString(4, ((MediaSong) params[1]).toString());
		}
	}

	@Override
	protected void afterExecute(PreparedStatement statement, Object... params) throws SQLException {
		// The statement text is only built and logged while TraceLogger.loggingEnabled is set, and
		// only after the insert has run.
		if (TraceLogger.loggingEnabled)
			registry.logStatement("INSERT in CATEGORIES TABLE", statement.toString());
	}
}
