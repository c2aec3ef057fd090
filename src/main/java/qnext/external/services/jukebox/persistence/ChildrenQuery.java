/*
 * Runs one prepared query whose SQL is DbConstants.CHILDREN_QUERY_PATTERN with a column name
 * filled in. execute is given a MediaSong and a ResourceHandler: the song's text is bound as the
 * only parameter, and each result row's first-column uid is handed to the handler as a song key.
 */
package qnext.external.services.jukebox.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.api.ResourceHandler;

class ChildrenQuery extends QueryTemplate {

    private final String sql;
    
    ChildrenQuery( 
            final Connection conn,
            final DatabaseStore store, 
            final String columnName ) 
    {
        super( conn, store );
        // The column name fills the pattern's first placeholder. prepare() must come after this
        // assignment, because getSql() reads the field.
        this.sql = MessageFormat.format( DbConstants.CHILDREN_QUERY_PATTERN, new Object[]{
                columnName
        } );
        prepare();
    }

    @Override
    protected String getSql() {
        return sql;
    }

    @Override
    protected void bind( 
            PreparedStatement stmt, 
            Object... params )
            throws SQLException 
    {
        // params[0] must be a MediaSong, and its toString() text is the bound value.
        stmt.setString( 1, ( ( MediaSong )params[ 0 ] )
                .toString() );
    }
    
    @Override
    protected Object readResult(
            final PreparedStatement stmt,
            final ResultSet result,
            final Object... params ) 
        throws SQLException 
    {
        final ResourceHandler handler =
            ( ResourceHandler )params[ 1 ];
        // An empty result calls the handler zero times. Otherwise each row's numeric id is wrapped
        // as a key before it is handed over.
        while( result.next() ) {
            handler.handle(
                    DatabaseStore.newResourceId(
                    result.getLong( 1 ) ) );
        }
        return super.readResult( stmt, result, params );
    }
}
