/*
 * Loads the resources row whose name equals the path of the File in params[0]. It lets the store's
 * readResource turn the result set into a resource.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import java.io.File;

/**
 * The resource of a file.
 */
class LoadResourceByFile extends QueryTemplate {

	LoadResourceByFile(Connection connection, DatabaseStore registry) {
		super(connection, registry);
	}

	@Override
	protected String getSql() {
		return SqlStatements.LOAD_RESOURCE_BY_FILE;
	}

	@Override
	protected void bind(PreparedStatement statement, Object... params) throws SQLException {
		// Matching is exact text equality on getPath(), so the same file given once by a relative
		// and once by an absolute path finds different rows.
		statement.setString(1, ((File) params[0]).getPath());
	}

	@Override
	protected Object readResult(PreparedStatement statement, ResultSet rs, Object... params) throws SQLException {
		return registry.readResource(rs);
	}
}
