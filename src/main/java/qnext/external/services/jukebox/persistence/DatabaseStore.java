/*
 * Keeps media library resources in a SQL database through one query object per operation, all
 * built in initialize() on the shared connection with this store passed in. The constructor
 * creates a root category with uid 1 and one main category per category column. initialize() must
 * run before any other method that queries, because every query field and the schema stay null
 * until then. Loading a file compares the stored row with the file's state and re-reads the file
 * when it is new or changed. It then resolves the three category parent ids through a
 * ResourceInserter, inserts the row and gathers child ids for a follow-up parent check. Every
 * statement opened through openStatement is tracked in one list and closed together by close().
 */
package qnext.external.services.jukebox.persistence;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.media.MediaManager;
import qnext.external.services.jukebox.core.medialibrary.SongSource;
import qnext.external.services.jukebox.core.medialibrary.key.SongKey;
import qnext.external.services.jukebox.medialibrary.TraceLogger;
import qnext.external.services.lib.api.CancelCheck;
import qnext.external.services.lib.api.LoadListener;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.api.ResourceChangeListener;
import qnext.external.services.lib.api.ResourceHandler;
import qnext.external.services.lib.data.model.ContentSource;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;
import qnext.external.services.lib.data.model.NamedItem;
import qnext.external.services.lib.data.resource.ResourceException;
import qnext.external.services.lib.data.util.Enumerations;
import qnext.external.services.lib.resource.audio.AudioLoader;
import qnext.external.services.lib.resource.audio.AudioResource;

public final class DatabaseStore {

    private static final boolean TRACE_ENABLED = false;
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Root, extra and the three column category names, in that order.
     */
    public static String[] ALL_CATEGORY_NAMES = { DbConstants.ROOT_CATEGORY, DbConstants.EXTRA_CATEGORY,
            DbConstants.FIRST_CATEGORY, DbConstants.SECOND_CATEGORY, DbConstants.THIRD_CATEGORY };
    public static final String ROOT_NAME = DbConstants.ROOT_CATEGORY;
    /**
     * Column names of the three category levels. insertResource reads them in reverse order.
     * readResource indexes them by PARENT_COLUMNS position, so PARENT_COLUMNS must not be longer
     * than this array.
     */
    private static final String[] CATEGORY_COLUMNS =
        {DbConstants.FIRST_CATEGORY, DbConstants.SECOND_CATEGORY, DbConstants.THIRD_CATEGORY};
    /**
     * Type codes matched by index with CATEGORY_COLUMNS and DbConstants.CATEGORY_IDS when the main
     * categories are built.
     */
    private static final int[] CATEGORY_TYPES = { -11, -10, -8 };
    static final int MAX_RESULTS = 10;

    /**
     * Turns a numeric uid read from the database into the MediaSong key used throughout this
     * store.
     */
    static MediaSong newResourceId(long uid) {
        return new SongKey(uid);
    }

    /**
     * Builds category objects with known or generated ids, and resources from files or from row
     * tag maps.
     */
    private final ResourceFactory factory = new ResourceFactory(
            new SongSource());
    private final LibraryItem rootCategory;
    /**
     * One category per CATEGORY_COLUMNS entry, filled in the constructor. getResources exposes it,
     * and allLoaded strips its ids out of child sets.
     */
    private final LibraryItem[] mainCategories =
        new LibraryItem[ CATEGORY_COLUMNS.length ];
    /**
     * Holds every Statement opened through openStatement, so close() can close them all at once.
     */
    private final List statements = new LinkedList();
    private SchemaManager schema;
    private QueryTemplate resourceCountQuery;
    private QueryTemplate loadAllEntries;
    private QueryTemplate insertResourceQuery;
    private QueryTemplate childCountQuery;
    private QueryTemplate loadResourceById;
    private QueryTemplate loadResourceByFile;
    private QueryTemplate childIdQuery;
    private QueryTemplate insertGlobalRecord;
    private QueryTemplate updateFlagsQuery;
    private QueryTemplate flagAndCounterQuery;
    private QueryTemplate baseQuery;
    private QueryTemplate setFlagOnQuery;
    private QueryTemplate setFlagOffQuery;
    private QueryTemplate loadByIdQuery;
    private QueryTemplate updateGlobalUid;
    private QueryTemplate updateSharedFlag;
    private QueryTemplate updateGlobalFlag;
    private QueryTemplate updateResourceFlag;
    private QueryTemplate categoryInfoQuery;
    private QueryTemplate childrenListQuery;
    private QueryTemplate categoryCountQuery;
    private QueryTemplate selectAllRowsQuery;
    private QueryTemplate parentLookupQuery;
    private QueryTemplate resourceExistsQuery;
    private QueryTemplate listChildrenQuery;
    private QueryTemplate searchQuery;
    private ResourceInserter resourceInserter;
    /**
     * When true, inserts also write or copy flag and counter values, and cache lookups read them.
     */
    private final boolean cacheEnabled;

    /**
     * Null until setListener is called. logStatement calls it whenever TraceLogger.loggingEnabled
     * is set, so a listener must be set before logging is turned on.
     */
    private TraceLogger listener = null;

    public DatabaseStore(final boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        // The root always has uid 1. Each main category takes its uid from CATEGORY_IDS, its name
        // from CATEGORY_COLUMNS and its type from CATEGORY_TYPES at the same index, so
        // CATEGORY_IDS needs at least three entries.
        rootCategory = factory.categoryById(
                1, "root", -100 );
        for( int i = 0; i < CATEGORY_COLUMNS.length; i++ ) {
            mainCategories[ i ] = factory.categoryById( 
                    DbConstants.CATEGORY_IDS[ i ],
                    CATEGORY_COLUMNS[ i ],
                    CATEGORY_TYPES[ i ] );
        }
    }
    
    public void setListener( final TraceLogger listener ) {
        this.listener = listener;
    }

    public void initialize( final Connection conn ) throws SQLException {
        // The schema is opened before any query is built. initData runs last because it reaches
        // categoryCountQuery through hasResourceIn.
        schema = new SchemaManager( conn, this );
        schema.open();
        resourceCountQuery = new ResourceCountQuery( conn, this );
        loadAllEntries = new LoadAllEntries( conn, this );
        insertResourceQuery = new InsertResourceQuery( conn, this );
        childCountQuery = new ChildCountQuery( conn, this );
        loadResourceById = new LoadResourceById( conn, this );
        loadResourceByFile = new LoadResourceByFile( conn, this );
        childIdQuery = new SelectLongColumns( conn, this );
        insertGlobalRecord = new InsertGlobalRecord( conn, this );
        updateFlagsQuery = new UpdateFlagsQuery( conn, this );
        flagAndCounterQuery = new SelectFlagAndCounter( conn, this );
        baseQuery = new BaseQuery( conn, this );
        setFlagOnQuery = new SetFlagQuery( conn, this );
        setFlagOffQuery = new ScalarQuery( conn, this );
        loadByIdQuery = new LoadById( conn, this );
        updateGlobalUid = new UpdateGlobalUid( conn, this );
        updateSharedFlag = new UpdateSharedFlag( conn, this );
        updateGlobalFlag = new UpdateGlobalFlag( conn, this );
        updateResourceFlag = new UpdateResourceFlag( conn, this );
        categoryInfoQuery = new SelectCategoryInfo( conn, this );
        childrenListQuery = new TypedChildrenQuery( conn, this );
        categoryCountQuery = new CategoryCountQuery( conn, this );
        selectAllRowsQuery = new SelectAllRows( conn, this );
        parentLookupQuery = new ParentLookupQuery( conn, this );
        resourceExistsQuery = new ResourceExistsQuery( conn, this );
        listChildrenQuery = new ListChildrenQuery( conn, this );
        searchQuery = new SearchQuery( conn, this );
        // The inserter's check uses hasResourceIn, so it asks categoryCountQuery whether the
        // category counts as present under the given parent song.
        resourceInserter = new ResourceInserter(
                conn, this, new ResourceInserter.Checker() {
                    public boolean check( final LibraryItem categoryResource,
                            final MediaSong resource ) throws SQLException 
                    {
                        return hasResourceIn( categoryResource, resource );
                    }
                } );
        initData();
    }

    /**
     * Seeds the root and main categories only into an empty schema, and commits when no root
     * category is reported. With the cache on it also calls isDirty, without using the result.
     */
    private void initData() throws SQLException {
        if( isSchemaEmpty() ) {
            insertRootCategories();
        }
        if( false == hasRootCategory() ) {
            commitSchema();
        }
        if( cacheEnabled ) {
            isDirty();
        }
    }
    
    /**
     * Hands the cache setting to the schema, then repeats initialize()'s data setup. This needs
     * initialize() to have run, or schema is null.
     */
    public void refresh() throws SQLException {
        schema.setCacheEnabled( cacheEnabled );
        initData();
    }

    private void commitSchema() throws SQLException {
        schema.commit();
    }

    private boolean hasRootCategory() throws SQLException {
        return schema.hasRootCategory();
    }

    private boolean isDirty() throws SQLException {
        return schema.isDirty();
    }

    private boolean isSchemaEmpty() throws SQLException {
        return schema.isEmpty();
    }

    /**
     * The root is checked with a null parent and each main category with the root's id as parent.
     * A false result is only logged. An SQLException ends the loop and is logged as a warning, so
     * startup goes on either way.
     */
    private void insertRootCategories() {
        try {
            if( !hasResourceIn( rootCategory, null ) ) {
                DebugLog.logMessage( "Could not insert the root category" );
            }
            final MediaSong uid = rootCategory.getId();
            for( int i = 0; i < mainCategories.length; i++ ) {
                if( !hasResourceIn( mainCategories[ i ], uid ) ) {
                    DebugLog.logMessage(
                            "Could not insert the a main category : "
                                    + mainCategories[ i ] );
                }
            }
        }
        catch( SQLException e ) {
            DebugLog.logExceptionWithLevel( e, DebugLog.Level.WARN );
        }
    }

    /**
     * Enumerates the three main categories only; the root is not included.
     */
    public Enumeration getResources() {
        return Enumerations.fromArray( mainCategories );
    }

    public void close( final boolean forCommit ) throws SQLException {
        // The schema is closed before the tracked statements. If one statement's close throws, the
        // ones after it stay open and the list keeps its entries.
        schema.close( forCommit );
        for( final Iterator it = statements.iterator(); it.hasNext(); ) {
            final Statement stmt = ( Statement )it.next();
            stmt.close();
        }
        statements.clear();
    }

    public void flushSchema() throws SQLException {
        schema.flush();
    }

    public int getResourceCount() throws SQLException {
        return ( ( Integer )resourceCountQuery.execute() ).intValue();
    }

    public LibraryNode loadResource( final MediaSong uid )
            throws SQLException {
        return ( LibraryNode )loadResourceById.execute( uid );
    }

    public LibraryNode loadResourceFromFile( final File fileName )
            throws SQLException {
        return ( LibraryNode )loadResourceByFile.execute( fileName );
    }

    /**
     * categoryInfoQuery yields null or an array of {name, Integer type}. A category is built only
     * when the name is non-null. artistList then gets the mapped name, or null when the name is
     * missing or the type is unmapped, and is left alone when there is no row. Example: {"X", 3}
     * builds a category of type 3 and adds DbConstants.THIRD_CATEGORY.
     */
    public LibraryItem findCategory( final MediaSong uid,
            final List artistList ) throws SQLException {
        LibraryItem resource = null;
        String categoryName = null;
        final Object[] columns = ( Object[] )
            categoryInfoQuery.execute( uid );
        if( null != columns ) {
            final String resourceName = ( String )columns[ 0 ];
            if( null != resourceName ) {
                final int categoryId = ( ( Integer )columns[ 1 ] )
                    .intValue();
                resource = factory.newCategory( uid, resourceName, categoryId );
                categoryName = categoryNameFor( categoryId );
            }
            if( null != artistList ) {
                artistList.add( categoryName );
            }
        }
        return resource;
    }

    public void listChildrenOrRoots(
            final MediaSong uid,
            final ResourceHandler handler ) throws SQLException {
        final long rootUid = 0;
        // With no uid, every row is listed through selectAllRowsQuery, with null in the first
        // parameter slot and the handler second. Otherwise only uid's children are listed.
        if( null == uid ) {
            selectAllRowsQuery.execute(
                    new Object[]{ null, handler } );
        }
        else {
            listChildrenQuery.execute( uid, handler );
        }
    }

    public void listAllOrChildren( 
            final MediaSong uid,
            final ResourceHandler handler ) throws SQLException {
        final long rootUid = 0;
        // With no uid, all entries are loaded with just the handler. Otherwise childrenListQuery
        // lists uid's children.
        if( null == uid ) {
            loadAllEntries.execute( handler );
        }
        else {
            childrenListQuery.execute( uid, handler );
        }
    }

    public void search(
            final MediaSong category,
            final String text,
            final ResourceHandler handler ) throws SQLException {
        searchQuery.execute( category, text, handler );
    }

    /**
     * Only a stored AudioResource is refreshed, and only its child ids are re-read into childs.
     * updated is true exactly when the resource has children, and only then is the listener told,
     * with the stored id and no new resource.
     */
    public boolean updateFile(
            final File fileName,
            final ResourceChangeListener notify,
            final Set childs ) throws SQLException
    {
        boolean updated = false;
        final LibraryNode resource = loadResourceFromFile( fileName );
        if( resource != null && resource instanceof AudioResource ) {
            updated = ( loadChildren( resource, childs ) );
        }
        if( null != notify && updated ) {
            notify.resourceChanged( resource.getId(), null );
        }
        return updated;
    }

    /**
     * Always reads the file from disk and ignores any stored row. A load failure is logged and
     * leaves loaded null, so nothing is inserted and false is returned. externalListener is still
     * called, with null in that case.
     */
    public boolean importFile(
            final File fileName,
            final ResourceChangeListener notify,
            final LoadListener externalListener,
            final Set childs ) throws SQLException
    {
        boolean updated = false;
        LibraryNode loaded = null;
        try {
            loaded = factory.loadFile( fileName );
        }
        catch( InterruptedException e ) {
            DebugLog.log( e.getMessage(), DebugLog.Level.TRACE, false );
        }
        catch( ResourceException e ) {
            DebugLog.log( e.getMessage(), DebugLog.Level.WARN, false );
        }
        catch( Exception e ) {
            DebugLog.logExceptionWithLevel( e, DebugLog.Level.ERROR );
        }
        // markLoaded and attachFile run for any loaded audio resource, whether or not the insert
        // succeeded.
        if( loaded != null && loaded instanceof AudioResource ) {
            updated = ( insertResource( loaded, null, childs ) );
            MediaManager.markLoaded( ( AudioResource )loaded );
            MediaManager.attachFile( ( AudioResource )loaded, fileName );
        }
        if( null != notify && updated ) {
            notify.resourceChanged( null, loaded );
        }
        if( null != externalListener ) {
            externalListener.loaded( loaded, 3 );
        }
        return updated;
    }

    /**
     * Returns null when the file has no stored row. Otherwise it returns a CachedResult marked
     * modified when getFileState gives 2, carrying flag and counter values only when the cache is
     * on; refreshCachedFile consumes it.
     */
    public Object getCachedFile( final File file ) throws SQLException {
        final LibraryNode resource = loadResourceFromFile( file );
        if( null != resource ) {
            boolean modified = factory.getFileState( resource, file )
                == 2;
            Object[] values = null;
            if( cacheEnabled ) {
                values = ( Object[] )flagAndCounterQuery
                    .execute( resource.getId() );
            }
            return new CachedResult( resource, modified, values );
        }
        return null;
    }

    /**
     * Anything but a CachedResult, null included, is ignored. A modified file is fully reimported
     * without carried-over values. An unmodified one reinserts the stored resource with its cached
     * flag and counter values and skips reading the file.
     */
    public void refreshCachedFile(
            final File fileName,
            final Object cache,
            final ResourceChangeListener notify,
            final LoadListener externalListener )
            throws SQLException {
        if( cache instanceof CachedResult ) {
            final CachedResult result = ( CachedResult )cache;
            if( result.modified ) {
                importFile( fileName, notify, externalListener, null );
            }
            else {
                boolean updated = false;
                final LibraryNode resource = result.resource;
                if( resource instanceof AudioResource ) {
                    updated = ( insertResource(
                            resource, result.values, null ) );
                }
                if( null != notify && updated ) {
                    notify.resourceChanged( null, resource );
                }
                if( null != externalListener ) {
                    externalListener.loaded( resource, 3 );
                }
            }
        }
    }

    public void loadFile(
            final File fileName,
            final ResourceChangeListener notify,
            final LoadListener externalListener ) throws SQLException {
        // Child ids go into a fresh insertion-ordered set, which this call then checks with
        // allLoaded.
        loadFileInternal( fileName, notify, externalListener,
                new LinkedHashSet(), true );
    }

    public void loadFileNoCascade(
            final File fileName,
            final ResourceChangeListener notify,
            final LoadListener externalListener,
            final Set childs ) throws SQLException {
        // The caller owns childs. Child ids found here are only added to it, and allLoaded is not
        // called.
        loadFileInternal(
                fileName, notify, externalListener, childs, false );
    }

    private void loadFileInternal(
            final File fileName,
            final ResourceChangeListener notify,
            final LoadListener externalListener,
            final Set childs,
            final boolean loadChilds ) throws SQLException {
        boolean updated = false;
        boolean updatedChilds = false;
        LibraryNode loaded = null;
        final LibraryNode resource = loadResourceFromFile( fileName );
        // 3: not stored yet, 2: modified, 4: failed to load
        int status = 3;
        // With a stored row, getFileState decides the status. A stored audio resource is
        // reattached to the file before any reload.
        if( resource != null ) {
            status = factory.getFileState( resource, fileName );
            if( resource instanceof AudioResource ) MediaManager.attachFile( ( AudioResource )resource, fileName );
        }
        // Only new or changed files are read. A ResourceException or other exception marks status
        // 4. An InterruptedException keeps the old status and leaves loaded null.
        if( status == 3 || status == 2 ) {
            try {
                loaded = factory.loadFile( fileName );
            }
            catch( InterruptedException e ) {
                DebugLog.log( e.getMessage(), DebugLog.Level.TRACE, false );
            }
            catch( ResourceException e ) {
                DebugLog.log( e.getMessage(), DebugLog.Level.WARN, false );
                status = 4;
            }
            catch( Exception e ) {
                DebugLog.logExceptionWithLevel( e, DebugLog.Level.ERROR );
                status = 4;
            }
        }
        // A changed or unreadable stored file gets its current child ids gathered into childs.
        // updatedChilds is true only when it has children.
        if( null != resource ) {
            if( status == 2
                    || status == 4 )
            {
                updatedChilds = loadChildren( resource, childs );
            }
        }
        if( loaded != null && loaded instanceof AudioResource ) {
            Object[] values = null;
            // Flag and counter values are copied only for a previously stored, changed file while
            // the cache is on. A new file instead gets a fresh global record inside
            // insertResource.
            if( cacheEnabled ) {
                if( null != resource
                        && status == 2 )
                {
                    values = ( Object[] )flagAndCounterQuery
                        .execute( resource.getId() );
                }
            }
            updated = ( insertResource( loaded, values, childs ) );
            MediaManager.markLoaded( ( AudioResource )loaded );
        }
        // The parent check runs only on the cascading path and only when something changed. Its
        // result does not affect this method.
        if( loadChilds && ( updated || updatedChilds ) ) {
            allLoaded( childs, null );
        }
        if( null != notify ) {
            // Status 4 reports the stored id with no new resource. Status 3 reports only the new
            // resource. Status 2 reports both, and only when both the child reload and the insert
            // succeeded.
            if( status == 4 && updatedChilds ) {
                notify.resourceChanged( resource.getId(), null );
            }
            else if( status == 3 && updated ) {
                notify.resourceChanged( null, loaded );
            }
            else if( status == 2
                    && updatedChilds
                    && updated ) {
                notify.resourceChanged( resource.getId(), loaded );
            }
        }
        if( null != externalListener ) {
            // The freshly loaded resource is preferred over the stored one. If neither exists, the
            // listener is not called.
            if( null != loaded ) {
                externalListener.loaded( loaded, 3 );
            }
            else if( null != resource ) {
                externalListener.loaded( resource, 3 );
            }
        }
    }

    public boolean allLoaded( Set childs, final CancelCheck listener )
            throws SQLException
    {
        // A null set counts as fully loaded, and a cancel before any work returns false.
        if( null == childs ) {
            return true;
        }
        else if( null != listener && listener.isCancelled() ) {
            return false;
        }
        // Main category ids are removed from the caller's set first, so childs is changed in place
        // and they never count against the result.
        for( int i = 0; i < mainCategories.length; i++ ) {
            childs.remove( mainCategories[ i ]
                .getId() );
        }
        int count = 0;
        // Each remaining id counts when parentLookupQuery finds a parent for it. A cancel mid-loop
        // leaves count below the set size, so the result is false. Example: childs {a, b} where
        // only a has a parent gives 1 against 2, so false.
        for( Iterator it = childs.iterator(); it.hasNext(); ) {
            final MediaSong resource =
                ( MediaSong )it.next();
            if( null != listener && listener.isCancelled() ) {
                break;
            }
            final MediaSong parent =
                ( MediaSong )parentLookupQuery
                    .execute( resource );
            if( null != parent ) {
                count++;
            }
        }
        return count == childs.size();
    }

    private boolean hasResourceIn(
            final LibraryItem categoryResource,
            final MediaSong parentUid )
            throws SQLException {
        int count = 0;
        // Only CategoryResource items are queried; any other LibraryItem gives false. True means
        // the count query returned a positive number.
        if( categoryResource instanceof CategoryResource ) {
            count = ( ( Integer )categoryCountQuery.execute(
                    ( CategoryResource )categoryResource, parentUid ) )
                .intValue();
        }
        return 0 < count;
    }

    private boolean resourceExists( final long resourceId )
            throws SQLException {
        // True when the existence query reports a count above zero for this numeric id.
        return 0 <
            ( ( Integer )resourceExistsQuery.execute( Long.valueOf(
                    resourceId ) ) ).intValue();
    }

    private boolean loadChildren(
            final LibraryNode parentResource,
            final Set childs ) throws SQLException {
        // Child ids and the child count come from two separate queries. The reference counts are
        // indexed together with the ids, so getReferenceCounts must return no more entries than
        // there are ids.
        final long[] childResourceIds = ( long[] )childIdQuery
                .execute( parentResource );
        boolean hasChilds = 0 < ( ( Integer )childCountQuery
            .execute( parentResource ) ).intValue();
        if( hasChilds ) {
            final int[] counts =
                schema.getReferenceCounts(
                        childResourceIds );
            for( int i = 0; i < counts.length; i++ ) {
                // An id with a count of zero or less only triggers resourceExists, whose answer is
                // not kept. Positive ones go into childs as song keys when a set is given.
                if( 0 >= counts[ i ] ) {
                    resourceExists( childResourceIds[ i ] );
                }
                else if( null != childs ) {
                    childs.add(
                            newResourceId(
                                    childResourceIds[ i ] ) );
                }
            }
        }
        // Reflects the child count query alone, even when no id was added to childs.
        return hasChilds;
    }

    private boolean insertResource(
            final LibraryNode resource,
            final Object[] flagAndCounter,
            final Set childs ) throws SQLException
    {
        // names is filled in reverse column order, so with columns {A, B, C} it holds the
        // resource's C, B and A properties in that order.
        final String[] names =
            new String[ CATEGORY_COLUMNS.length ];
        for( int i = 0; i < names.length; i++ ) {
            names[ i ] = ( String )
                resource.getProperty(
                        CATEGORY_COLUMNS[ CATEGORY_COLUMNS.length - 1 - i ] );
        }
        try {
            // The resolver must return at least three ids, which follow the resource in the insert
            // parameters.
            final Object[] ids =
                resourceInserter.resolve(
                        mainCategories, names, childs );
            boolean insert =
                1 <= ( ( Integer )insertResourceQuery.execute(
                        new Object[]{resource, ids[ 0 ], ids[ 1 ],
                            ids[ 2 ]
                        } ) ).intValue();
            // With the cache on and a successful insert, the result is replaced by the outcome of
            // the second statement. That statement is a new global record when no values were
            // carried over, or an update with flag then parent counter otherwise.
            if( cacheEnabled && insert ) {
                if( null == flagAndCounter ) {
                    insert =
                        1 <= ( ( Integer )insertGlobalRecord.execute(
                                resource.getId() ) ).intValue();
                }
                else {
                    insert =
                        1 <= ( ( Integer )updateFlagsQuery
                            .execute( new Object[]{
                                resource.getId(), flagAndCounter[ 0 ],
                                flagAndCounter[ 1 ]
                            } ) ).intValue();
                }
            }
            return insert;
        }
        catch( RuntimeException e ) {
            DebugLog.log( "Failed inserting resource : " + resource,
                    DebugLog.Level.WARN, false );
        }
        return false;
    }

    public boolean isFlagged( final MediaSong uid )
            throws SQLException {
        boolean flag;
        // Slot 0 of the flag and counter row is a Boolean flag. When no row exists, the flag is
        // false.
        final Object[] flagAndCounter = ( Object[] )flagAndCounterQuery
            .execute( uid );
        if( null != flagAndCounter ) {
            flag = ( ( Boolean )flagAndCounter[ 0 ] ).booleanValue();
        }
        else {
            flag = false;
        }
        return flag;
    }

    public MediaSong getParent( final MediaSong uid ) 
        throws SQLException {
        // Slot 1 holds the parent uid as a Long. A missing row and a uid of 0 both give null.
        final Object[] flagAndCounter = ( Object[] )flagAndCounterQuery
            .execute( uid );
        if( null != flagAndCounter ) {
            long parent = ( ( Long )flagAndCounter[ 1 ] ).longValue();
            if( 0 != parent ) {
                return newResourceId( parent );
            }
        }
        return null;
    }

    public void setFlag(
            final boolean value, final Boolean global,
            final ResourceHandler handler ) throws SQLException {
        final long rootUid = 0;
        // global picks the query: null uses baseQuery, TRUE uses setFlagOnQuery and FALSE uses
        // setFlagOffQuery. Each receives the value first and the handler second.
        if( null == global ) {
            baseQuery.execute(
                    new Object[]{
                        Boolean.valueOf( value ), handler
                    } );
        }
        else if( global.booleanValue() ) {
            setFlagOnQuery.execute(
                    new Object[]{
                        Boolean.valueOf( value ), handler
                    } );
        }
        else {
            setFlagOffQuery.execute(
                    new Object[]{
                        Boolean.valueOf( value ), handler
                    } );
        }
    }
    
    public MediaSong loadById( final MediaSong resource )
        throws SQLException 
    {
        return ( MediaSong )loadByIdQuery.execute( resource );
    }

    public void setSharedFlag( 
            final MediaSong resource, final boolean flag ) 
        throws SQLException 
    {
        updateSharedFlag.execute(
                new Object[]{
                    resource, Boolean.valueOf( flag )
                } );
    }

    public void setFlagFor( 
            final MediaSong resource, final boolean flagged )
        throws SQLException 
    {
        // A null resource sets the global flag alone. Otherwise only that resource's flag changes.
        if( null == resource ) {
            updateGlobalFlag.execute(
                    Boolean.valueOf( flagged ) );
        }
        else {
            updateResourceFlag.execute(
                    new Object[]{
                        resource, Boolean.valueOf( flagged )
                    } );
        }
    }
    
    public void linkResource( 
            final MediaSong resource, 
            final MediaSong newParent )
        throws SQLException  
    {
        updateGlobalUid.execute( resource, newParent );
    }
    
    /**
     * Maps a type id from categoryInfoQuery to one of the three column category names. Ids not
     * listed give null. Example: 4 gives SECOND_CATEGORY, 0 gives FIRST_CATEGORY and 7 gives null.
     */
    private static String categoryNameFor( final int categoryId ) {
        String name;
        switch( categoryId ) {
        case -3:
        case 1:
        case 4:
            name = DbConstants.SECOND_CATEGORY;
            break;
        case -4:
        case 3:
            name = DbConstants.THIRD_CATEGORY;
            break;
        case -2:
        case 2:
        case 5:
        case 0:
            name = DbConstants.FIRST_CATEGORY;
            break;
        default:
            name = null;
            break;
        }
        return name;
    }

    void logStatement( final String type, final String statement ) {
        if( TraceLogger.loggingEnabled ) {
            listener.log( type, statement );
        }
    }

    /**
     * A null sql gives a plain Statement, anything else a PreparedStatement. Either way it is
     * tracked and gets closed by close(), so it must not be used after that.
     */
    Statement openStatement( final Connection conn, final String sql )
            throws SQLException {
        Statement result;
        if( null == sql ) {
            result = conn.createStatement();
        }
        else {
            result = conn.prepareStatement( sql );
        }
        statements.add( result );
        return result;
    }

    LibraryItem createCategory(
            final long resourceId,
            final String name,
            final int categoryId ) {
        return factory.categoryById( resourceId, name, categoryId );
    }

    /**
     * Unlike the overload above, the id here comes from the factory's generator rather than the
     * database.
     */
    LibraryItem createCategory( final String name, final int groupId ) {
        return factory.categoryForRoot( name, groupId );
    }

    /**
     * Advances the cursor once and reads only that row; an empty result gives null. Columns named
     * in RESOURCE_COLUMNS become tags, and each positive parent uid is resolved to a category name
     * stored under the matching category column.
     */
    LibraryNode readResource( final ResultSet result )
            throws SQLException {
        final Map tags = new HashMap();
        if( result.next() ){
            final long uid = result.getLong( "uid" );
            for( int i = 0; i < DbConstants.RESOURCE_COLUMNS.length; i++ ) {
                final String key = DbConstants.RESOURCE_COLUMNS[ i ];
                tags.put( key, result.getObject( key ) );
            }
            for( int i = 0; i < DbConstants.PARENT_COLUMNS.length; i++ ) {
                final String column = DbConstants.PARENT_COLUMNS[ i ];
                final long parent = result.getLong( column );
                // A parent uid of zero or less is logged and left out, so that category tag stays
                // unset.
                if( parent <= 0 ) {
                    DebugLog.log( "Resource with uid: " + uid
                            + " does'n have a valid parent-uid set int the column: "
                            + column, DebugLog.Level.WARN, false );
                }
                else {
                    final Object[] columns = ( Object[] )categoryInfoQuery
                            .execute( Long.valueOf( parent ) );
                    // Here the info query gets a Long uid, and it must return an array for any
                    // positive parent, since columns is read without a null check.
                    final String name = ( String )columns[ 0 ];
                    if( null != name ) {
                        tags.put( CATEGORY_COLUMNS[ i ], name );
                    }
                }
            }
            // A failure while building the resource is logged and ends in the null return.
            try {
                return factory.createResource( newResourceId( uid ), tags );
            }
            catch( ResourceException e ) {
                DebugLog.logExceptionWithLevel( e, DebugLog.Level.WARN );
            }
            catch( IOException e ) {
                DebugLog.logExceptionWithLevel( e, DebugLog.Level.WARN );
            }
        }
        return null;
    }

    /**
     * Stored resource of a file together with its modification state and
     * its flag and counter values.
     */
    private static class CachedResult {

        private final LibraryNode resource;
        private final boolean modified;
        /**
         * Null when getCachedFile ran with the cache off. refreshCachedFile later hands it to
         * insertResource as the flag and counter values.
         */
        private final Object[] values;

        public CachedResult(
                final LibraryNode resource,
                final boolean modified,
                final Object[] values ) {
            super();
            this.resource = resource;
            this.modified = modified;
            this.values = values;
        }
    }

    /**
     * Category resource with an additional type.
     */
    static class CategoryResource extends NamedItem {

        /**
         * The group id given to newCategory. hasResourceIn only queries items of this class.
         */
        private int type;

        public CategoryResource(
                final MediaSong uid,
                final String name,
                final int type ) {
            super( uid, name );
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public String paramString() {
            return super.paramString() + ", " + type;
        }
    }

    /**
     * Audio resource read back from a database row, with its attributes.
     */
    static class DbResource extends AudioResource
            implements Comparable {

        /**
         * The kind attribute is set before the row's tags. A ResourceException from either is
         * logged and can leave the tags unapplied.
         */
        private DbResource( final MediaSong resourceId, final Map tags ) {
            super( resourceId );
            try {
                setAttribute( KIND_KEY, getKind() );
                setAttributes( tags );
            }
            catch( ResourceException e ) {
                DebugLog.logExceptionWithLevel( e, DebugLog.Level.WARN );
            }
        }

        @Override
        public String toString() {
            return "HsqldbResource: " + super.toString();
        }

        /**
         * A null argument fails the instanceof test and gives -1, as does a missing id on either
         * side. Otherwise the order follows the ids' own compareTo.
         */
        public int compareSongs( final DbResource song ) {
            if( false == song instanceof DbResource ) {
                return -1;
            }
            final MediaSong thisId = getId();
            final MediaSong otherId = song.getId();
            if( null != thisId && null != otherId ) {
                return thisId.compareTo( otherId );
            }
            return -1;
        }

        /**
         * An argument that is not a DbResource makes the cast throw ClassCastException.
         */
        public int compareTo( Object o ) {
            return compareSongs( ( DbResource )o );
        }
    }

    /**
     * convert and loadById are blocked with IllegalStateException. This loader only builds
     * resources from files or tag maps through createResource, and categories through newCategory.
     */
    private static class ResourceFactory extends AudioLoader {

        private ResourceFactory( ContentSource rs ) {
            super( null, rs );
        }

        @Override
        public Object convert( final Object file ) {
            throw new IllegalStateException(
                    "This method is not supported!" );
        }

        @Override
        protected final LibraryNode loadById( final MediaSong uid ) {
            throw new IllegalStateException(
                    "This method is not supported!" );
        }

        @Override
        protected LibraryNode createResource(
                final MediaSong uid,
                final Object audioFile )
        throws ResourceException, IOException
        {
            // A Map, as passed by readResource, becomes a DbResource. Anything else goes to
            // AudioLoader's own handling.
            if( audioFile instanceof Map ) {
                return new DbResource( uid, ( Map )audioFile );
            }
            else {
                return super.createResource( uid, audioFile );
            }
        }

        /**
         * Creates a category with the given fixed id.
         */
        public LibraryItem categoryById(
                final long resourceId,
                final String name,
                final int groupId ) {
            return newCategory(
                    DatabaseStore.newResourceId( resourceId ), name, groupId );
        }

        /**
         * Creates a category with a newly generated id.
         */
        public LibraryItem categoryForRoot(
                final String name,
                final int groupId ) {
            // The id comes from the inherited idGenerator, so each call gets a new key.
            return newCategory(
                    idGenerator.nextId(), name, groupId );
        }

        private LibraryItem newCategory(
                final MediaSong resourceId,
                final String name,
                final int groupId )
        {
            return new CategoryResource( resourceId, name, groupId );
        }
    }
}
