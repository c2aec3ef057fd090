/*
 * Holds one SQL string that the base class prepares and caches. Each acquire() clears the
 * previously bound parameters before the statement is handed out, so earlier values are dropped
 * before reuse.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import qnext.external.services.develop.diagnostics.DebugLog;

class ParamStatement extends BaseStatement {

    private final String queryText;

    protected ParamStatement( 
            final Connection conn,
            final DatabaseStore store,
            final String sql ) 
    {
        super( conn, store );
        this.queryText = sql;
    }

    protected ParamStatement( final int count,
            final Connection conn,
            final DatabaseStore store,
            final String sql ) 
    {
        // count is passed straight through to BaseStatement's constructor.
        super( count, conn, store );
        this.queryText = sql;
    }

    @Override
    public PreparedStatement prepare() {
        return ( PreparedStatement )prepareCached( queryText );
    }

    @Override
    public PreparedStatement acquire() {
        final PreparedStatement statement =
            ( PreparedStatement )super.acquire();
        try {
            // A failure to clear is only logged, and the statement is returned anyway.
            statement.clearParameters();
        }
        catch( SQLException e ) {
            DebugLog.logExceptionWithLevel( e, DebugLog.Level.WARN );
        }
        return statement;
    }
}
