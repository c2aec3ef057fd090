package qnext.external.services.common.gui.table.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.SortableCell;
import qnext.external.services.common.gui.table.sort.RowComparator;
import qnext.external.services.common.gui.table.sort.RowSortable;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Keeps two lists of the same Row objects: rows in display order and unsortedRows in insertion
 * order. While not sorted they hold the rows at the same indexes; once sorted, only identity links
 * them, so removals use Vector.remove(Object).
 */
public class MultiTypeTableModel extends AbstractTableModel implements Disposable, RowSortable
{
	protected Vector columns;
	protected Vector rows;
    protected Vector icons;
    protected Vector unsortedRows;
    protected RowComparator comparator;
	protected boolean ascending = false;
	/**
	 * -1 means toggleSort has not been called yet, so the first toggle always sorts ascending.
	 */
	private int sortColumn = -1;
    private boolean sorted = false;
    
	/**
	 * Static, so row ids are unique across every instance of this model, not per table; the first
	 * id handed out is 0.
	 */
	private static long nextRowId = 0;

	/**
	 * Creates a new <code>MultiTypeTableModel</code> instance.
	 */
	public MultiTypeTableModel( Vector columns, Vector icons )
	{
        // The vectors are copied, so later changes to the caller's vectors do not reach the model.
        if (null != columns) {
		this.columns = new Vector( columns );
	}
        else {
            this.columns = new Vector();
        }
        if (null != icons) {
    		this.icons = new Vector( icons );
        }
        else {
            this.icons = new Vector();
        }

		rows = new Vector();
        unsortedRows = new Vector();
	}

	public MultiTypeTableModel( Vector columns )
	{
		this( columns, null );
	}

	protected MultiTypeTableModel() {
		this( null, null );
	}

    /**
     * Each column's value class must declare a public static no-argument newRenderObject that
     * returns a TableCellRenderer. It is invoked with a null target. A failure only logs and moves
     * on to the next column.
     */
    public void installRenderers(JTable table) {
		for (int i = 0; i < columns.size(); i++) {
            ColumnInfo ci = (ColumnInfo)columns.get(i);
            
            try {
                Method m = ci.getValueClass().getMethod("newRenderObject", (Class[])null);

                if (null != m) 
                {
                    TableCellRenderer renderer = (TableCellRenderer)m.invoke(null, (Object[])null);
                    
                    table.setDefaultRenderer(ci.getValueClass(), renderer);
                } 
            } 
            catch (NoSuchMethodException e) {
                DebugLog.log("NoSuchMethodException in MultiTypeTableModel", DebugLog.Level.WARN, false);
            }
            catch (SecurityException e) {
                DebugLog.log("SecurityException in MultiTypeTableModel", DebugLog.Level.WARN, false);
            }
            catch (IllegalAccessException e) {
                DebugLog.log("IllegalAccessException in MultiTypeTableModel", DebugLog.Level.WARN, false);
            }
            catch (InvocationTargetException e) {
                DebugLog.log("InvocationTargetException in MultiTypeTableModel", DebugLog.Level.WARN, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing null to JTable.setDefaultRenderer removes the entry for that class, so the table
     * falls back to its inherited renderer.
     */
    public void removeRenderers(JTable table) 
    {
		for (int i = 0; i < columns.size(); i++) {
            ColumnInfo ci = (ColumnInfo)columns.get(i);
            
			if (null != ci) {
                TableCellRenderer renderer = table.getDefaultRenderer( ci.getValueClass() );

                renderer = null;
				
				table.setDefaultRenderer( ci.getValueClass(), renderer );
			}
		}
    }
	
    /**
     * Replaces the contents in place so the icons Vector itself is kept.
     */
    public void setIcons(Vector icons) 
    {
        this.icons.removeAllElements();
        this.icons.addAll(icons);
    }
   
    /**
     * Throws if column is not below the number of icons given.
     */
    public Icon getIcon(int column)
    {
        return (Icon)icons.get(column);
    }
    

	/**
	 * <code>setCellValue</code> method sets the value in the recieved row and 
     * column to the value recieved.
	 * @param value a new cell value
	 * @param row a row
	 * @param column a column number
	 * @exception TableException if the value class cannot be cast to the
	 * column value class.
	 */
	public void setCellValue( Object value, int row, int column ) throws TableException
	{
        // Get attributes for the requested cell:
		ColumnInfo ci = (ColumnInfo)columns.get( column );
        
        // An out-of-range row, or a row with fewer values than column, is a silent no-op. No table
        // event is fired here. A null value fails isInstance and throws.
        if (row >= 0 && row < getRowCount())
        {
            Row r = (Row)rows.get( row );
    		
            if (r != null && 
                r.getValueCount() > column) 
            {
                if( !ci.getValueClass().isInstance( value ) ) 
                { 
                    // If the value of the column class cannot be cast to a
                    // value of the row values column class, throw an 
                    // exception explaining both the expected and received
                    // classes.
                    throw new TableException( ci.getValueClass().getName(), 
                      row, column );
                }
                else {
                    r.setValue( column, value );
                }
            }
        }
	}

	public Object getCell( int row, int column )
	{
		Object value = null;
        
        if (row >= 0 && row < getRowCount()) {
		Row r = (Row)rows.get( row );

            if (r != null && 
                r.getValueCount() > column) 
            {
                value = r.getValue( column );
            }
        }
        
		return value;
	}


	/**
	 * row must hold at least getColumnCount values. If one column throws TableException, earlier
	 * columns are already written and no update event is fired. The target row keeps its own id.
	 */
	public void setRow( Row row, int rowIndex ) throws TableException
	{
		int colCnt = getColumnCount();

		for( int i = 0; i < colCnt; i ++ )
		{
			setCellValue( row.getValue( i ), rowIndex, i );
		}
        
        fireTableRowsUpdated(rowIndex, rowIndex);
	}

    /**
     * Create a copy of the row at the given index.
     * @param rowIndex
     * @return A clone of the requested row, or null if the row is not found.
     */
    public Row copyRow( int rowIndex )
    {
        Row ret = null;
        if (rowIndex >= 0  &&  rowIndex < getRowCount()) {
            // The copy has id 0 and null user data, and shares the cell value objects with the
            // source.
            ret = new Row(null);
        
            int colCnt = getColumnCount();
            
            for( int i = 0; i < colCnt; i ++ )
            {
                ret.addValue( getCell( rowIndex, i ) );
            }
        }
        
        return ret;
    }
    
    /**
     * Replace the row at the given index with the given row data.
     *
     * @param row Row data to use to replace the row at the given index.
     * @param index Index of the row to replace.
     * @return -1 if the given index in invalid (not found), else return the row
     * id of the newly inserted row.
     */
     public long replaceRow(Row row, int index)
    {
        long ret = -1;
        
        // index is an insertion-order position, as used by setRowAt; the replacement always gets a
        // fresh id.
        if (index >= 0 && index < getRowCount()) {
            ret = nextRowId();

            setRowAt(ret, row, index);
        }
        
        return ret;
    }
    
     /**
      * idx indexes unsortedRows. The replaced row is found in the display list by identity. If it
      * is not found, idx is used there as well.
      */
     public void setRowAt(long rowId, Row row, int idx)
    {
        if (idx >= 0 && idx < getRowCount()) {

            row.setId(rowId);
            //get the row currently stored at this unsorted position
            Row source = (Row)unsortedRows.get(idx);
            
            //insert it in the new position
            unsortedRows.set(idx, row);
            
            //now update the sorted rows
            int sortedIdx = idx;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.elementAt(i) == source) {
                    sortedIdx = i;
                    break;
                }
            }
            
            rows.set(sortedIdx, row);

            // A replaced row may belong somewhere else in the sorted order, so the whole display
            // list is re-sorted.
            if (null != comparator && 
                true == sorted)
            {
                resort();
            }
            
            fireTableRowsUpdated(idx, idx);
        }
        else {
            DebugLog.log("Try to set invalid row: " + idx, 
                DebugLog.Level.WARN, true);
        }
    }

    public Row getRowAt(int row)
    {
        Row ret = null;
        
		if (row >= 0 && row < getRowCount()) {
            ret = (Row)rows.get(row);
        }
        
        return ret;
    }
    
	/**
	 * Linear scan that returns the first match, so it relies on ids being unique.
	 */
	public Row findRowById( long rowId )
	{
        Row row;
		Row ret = null;
        
		for( int i = 0; i < rows.size(); i++ )
		{
			row = (Row)rows.get( i );

			if( row != null &&
				row.getId() == rowId )
			{
				ret = row;
                
                break;
			}
		}
        
        return ret;
	}
    
    public synchronized long getRowId( int rowIndex )
    {
        long ret = -1;
        
        Row row = getRowAt( rowIndex );

        if ( row != null ) {
            ret = row.getId();
        }

        return ret;
    }
    
    public synchronized int indexOfRowId( long rowId )
    {
        int ret = -1;
        
        for( int i = 0; i < rows.size(); i++ )
        {
            Row row = (Row)rows.get( i );

            if( row != null &&
                row.getId() == rowId )
            {
                ret = i;

                break;
            }
        }

        return ret;
    }
    
    public synchronized long[] getRowIds(int[] rowIdxs) 
    {
        long[] ret = new long[rowIdxs.length];
        
        for (int i = 0; i < rowIdxs.length; i++) {
            // An invalid index yields -1 in that slot.
            ret[i] = getRowId(rowIdxs[i]);
        }
        
        return ret;
    }
    
 	/**
 	 * Returns null both for an unknown id and for a row with fewer values than column.
 	 */
 	public synchronized Object getCellById( long rowId, int column )
	{
		Object ret = null;

        for( int i = 0; i < rows.size(); i++ )
        {
            Row row = (Row)rows.get( i );

            if( row != null &&
                row.getId() == rowId )
            {
                if (row.getValueCount() > column)
                {
                    ret = row.getValue( column );
                }
                
                break;
            }
        }

		return ret;
	}

    public synchronized Row copyRowById( long rowId )
    {
        Row ret = null;

        for( int i = 0; i < rows.size(); i++ )
        {
            Row row = (Row)rows.get( i );

            if( row != null &&
                row.getId() == rowId )
            {
                // As in copyRow, the copy carries neither the id nor the user data.
                ret = new Row(null);

                int colCnt = getColumnCount();

                for( int j = 0; j < colCnt; j ++ )
                {
                    ret.addValue( getCell( i, j ) );
                }
                
                break;
            }
        }

        return ret;
    }

    /**
     * Get the row object with the given rowId.  CAUTION: This method returns 
     * the live row contained by the table model.  Clients must not edit this
     * row except by calling the table model's setRow method.  Calling
     * Row-specific edit methods will alter the display without alerting the
     * table model.  You have been warned.
     * @param rowId
     * @return A pointer to the live row object contained by the table model.
     */
	public synchronized Row getRowById( long rowId )
	{
        Row ret = null;
        Row row;
        
		for( int i = 0; i < rows.size(); i++ ) {
			row = (Row)rows.get( i );

			if( row != null &&
				row.getId() == rowId ) {
                ret = row;

                break;
			}
		}

        return ret;
	}
    
	public long addRow( Row newRow ) throws TableException
	{
		long rowId = nextRowId();

		addRowWithId( rowId, newRow );

		return rowId;
	}

	/**
	 * rowId is not checked for uniqueness. Types are checked only after the row is stored, so a
	 * TableException leaves it in both lists.
	 */
	public void addRowWithId( long rowId, Row newRow ) throws TableException
	{
		newRow.setId( rowId );
        
        unsortedRows.add( newRow );

        if (null != comparator && 
            true == sorted)
        {
            insertSorted(newRow);
        }
        else {
    		rows.add( newRow );

    		int index = rows.size() - 1;

            fireTableRowsInserted( index, index );
        }
        
        checkRowTypes( newRow, rows.size() - 1 );
	}

	public long insertRow( Row newRow, int index ) throws TableException
	{
		long rowId = nextRowId();

		insertRowWithId( rowId, newRow, index );

		return rowId;
	}

	/**
	 * When sorted, index only places the row in insertion order and the comparator decides its
	 * display position. When not sorted, a negative index appends, and an index above getRowCount
	 * throws from Vector.add.
	 */
	public void insertRowWithId( long rowId, Row newRow, int index ) throws TableException
	{
        if (null != comparator && 
            true == sorted)
        {
            if( index < 0 || index == getRowCount() ) {
                unsortedRows.add( newRow );
            }
            else {
                unsortedRows.add( index, newRow );
            }
            
            newRow.setId( rowId );
            
            this.insertSorted(newRow);
        }
        else {
            if( index < 0 ) 
            {
                addRowWithId( rowId, newRow );  
            }
            else 
            {
                newRow.setId( rowId );
                
                if( index == getRowCount() ) {
                    rows.add( newRow );
                    unsortedRows.add( newRow );
                }
                else {
                    rows.add( index, newRow );
                    unsortedRows.add( index, newRow );
                }

                checkRowTypes( newRow, index );
                
                fireTableRowsInserted( index, index );
            }
        }
	}
    
    private long insertSorted(Row insertedRow)
    {
        // Needs rows already ordered by this comparator. A miss returns -(insertionPoint)-1, e.g.
        // -3 becomes 2. A hit inserts at the matching position.
        int index = Collections.binarySearch(rows, insertedRow, comparator);
        
        if (index < 0) {
            index = Math.abs(index) - 1;
        }
        
        rows.add(index, insertedRow);

        fireTableRowsInserted( index, index );
        
        return insertedRow.getId();
    }




	/**
	 * @exception IndexOutOfBoundsException <code>IndexOutOfBoundsException</code> 
	*/
	public void truncateRows( int truncateTo )
	{
		// Keeps the first truncateTo rows in display order. A larger value pads with null rows,
		// which getCell treats as empty. A negative value throws.
		rows.setSize( truncateTo );
        if (true == sorted) {
            // Sorted: the rows kept are not the first ones in insertion order, so unsortedRows is
            // filtered by membership, keeping its order.
            unsortedRows.retainAll( rows );
        }
        unsortedRows.setSize( truncateTo );
        fireTableDataChanged();
	}

	public void removeRows( int fromRow, int rowCnt )
	{
		// Clamped to the rows available: 10 rows, fromRow 8, rowCnt 5 removes 2. Nothing is
		// removed and no event is fired when max is not positive.
		int max = Math.min( rowCnt, (getRowCount() - fromRow) );

		for( int i = 0; i < max; i ++ )
		{
            Object row = rows.remove( fromRow );

            if (true == sorted) {
    			unsortedRows.remove( row );
            }
           else {
    			unsortedRows.remove( fromRow );
           }
		}

		if( max > 0 ) 
		{
			fireTableRowsDeleted( fromRow, (fromRow + max - 1) );
		}
	}

    /**
     * Remove the rows associated with the given row indexes.
     * @param rowIndexes The row indexes to remove.  This parameter should be 
     * sorted.
     * @return long[] A array of the removed row ids.
     */
    public long[] removeRowsByIndex(int[] rowIndexes)
    {
        long[] rowIds = new long[rowIndexes.length];
        Object row;
        
        for (int i = 0; i < rowIndexes.length; i++) {
            // Indexes must be ascending. Each earlier removal shifts later rows up by one, so [2,
            // 5] removes index 2, then 4.
            int adjIdx = rowIndexes[i] - i;
            rowIds[i] = getRowId(adjIdx);

            row = rows.remove( adjIdx );
            
            if (true  == sorted) {
                unsortedRows.remove( row );
            }
            else {
                unsortedRows.remove( adjIdx );
            }

            fireTableRowsDeleted( (rowIndexes[i] - i), (rowIndexes[i] - i) );
        }
        
        return rowIds;
    }
    
	/**
	 * row is a display index; an out-of-range value throws from Vector.remove.
	 */
	public Object removeRow( int row )
	{
        Object ret = null;

        if (true == sorted)
        {
            ret = rows.remove( row );
            
            unsortedRows.remove( ret );
            
            fireTableRowsDeleted( row, row );
        }
        else {
            ret =  rows.remove( row );
            
            unsortedRows.remove( row );
            
            fireTableRowsDeleted( row, row );
        } 
        
        return ret;
	}

    /**
     * Remove a row by its index in the ORIGINAL (unsorted) model source,
     * assuming the table was sorted in the first place.
     * @param row
     * @return The removed row object, treat it as if it were a row.
     */
	public Object removeRowFromSource( int row )
	{
        Object ret = null;

        // Only in sorted mode do source and display indexes differ; otherwise this is removeRow.
        if (true == sorted)
        {
            ret = unsortedRows.remove( row );
            
            int sortedIdx = rows.indexOf( ret );
            
            if (sortedIdx >= 0) {
                rows.remove( sortedIdx );
                
                fireTableRowsDeleted( sortedIdx, sortedIdx );
            }
        }
        else {
            ret =  removeRow(row);
        }
        
        return ret;
	}
    
    private void resort()
    {
        if (null != comparator && 
             true == sorted)
        {
            Collections.sort(this.rows, this.comparator);
            fireTableDataChanged();
        }
    }
    
	/**
	 * Unlike removeRows, the count is not clamped, so asking for more rows than remain after
	 * fromRow throws. One delete event is fired per row, always at fromRow.
	 */
	public Object[] extractRows( int fromRow, int rowCnt )
	{
		Object[] rowObjects = null;

		Object o = null;

		rowObjects = new Object[rowCnt];

		for( int i = fromRow; i < (fromRow + rowCnt); i ++ )
		{
			o = rows.remove( fromRow );
    
            if (true == sorted) {
                unsortedRows.remove( o );
            }
           else {
                unsortedRows.remove( fromRow );
           }

			rowObjects[i - fromRow] = o;
	 
            fireTableRowsDeleted( fromRow, fromRow );
 		}

		return rowObjects;
	}

	public void clearRows()
	{
		int rowCount = rows.size();

		// An empty model fires no event.
		if( rowCount > 0 )
		{
			rows.removeAllElements();
            unsortedRows.removeAllElements();
            
			fireTableRowsDeleted( 0, (rowCount - 1) );
		}
	}

	/**
	 * Checks whether objects are a valid MultiTypeTableModel row, that is whether it's
	 * contents match classes expected by the model.
	 * @param objects a row
	 * @param row an <code>int</code> row number
	 * @exception TableException if types don't match
	 */
	public void checkRowTypes( Row objects, int row ) throws TableException
	{
        // An out-of-range row index skips the check entirely. Values past the row's length and
        // past the column count are not checked. A null value throws.
        if (row >= 0 && row < getRowCount()) {
            for( int i = 0; i < getColumnCount(); i++ )
            {
                ColumnInfo ci = (ColumnInfo)columns.get( i );
                
                if (objects.getValueCount() > i &&
                    !ci.getValueClass().isInstance( objects.getValue( i ) ) )
                {
                    // If the value of the column class cannot be cast to a
                    // value of the row values column class, throw an 
                    // exception explaining both the expected and received
                    // classes.
                    throw new TableException( ci.getValueClass().getName(), 
                      row, i );
                }
            }
        }

		return;
	}

	/**
	 * Sorts by this column with compareValues, not with comparator. Clicking the same column again
	 * flips the direction. The sort marks the model sorted, so unsort later restores insertion
	 * order.
	 */
	public void toggleSort( int columnIndex )
	{
		if( columnIndex != sortColumn )
		{
			// Initialize first click so as to sort in ascending order:
			ascending = true;
		}
		else
		{
			// Toggle sort order:
			ascending = !ascending;
		}

		sortColumn = columnIndex;
		sorted = true;

		// Sort the model data (bubble-sort):
		boolean outOfOrder = true;
		int rCnt;
		int row;
		int comparison;
		Object row1;

		// Repeats full passes until one makes no swap; adjacent rows are swapped by removing one
		// and reinserting it after its neighbour.
		while ( outOfOrder )
		{
			outOfOrder = false;
	
			// Get number of rows in the model:
			rCnt = 0;

			if( rows != null )
			{
				rCnt = rows.size();
			}

			// Loop through rows to finish sort:
			for( row=0; row < (rCnt-1); row++ )
			{
				// Compare the two values to be sure they can be
				// compared:
				comparison = compareRows( row, columnIndex );

				// If values are not in order, swap the rows
				if( ( (ascending) && (comparison > 0) ) ||
					( (!ascending) && (comparison < 0) ) )
				{
					// Switch values for that row
					row1 = rows.remove( row );
					rows.insertElementAt( row1, row+1 );
						
					outOfOrder = true;
				}
			}
		}

		fireTableDataChanged();
	}

	protected int compareRows( int rowIndex, int columnIndex )
	{
		return( compareValues( getCell( rowIndex, columnIndex ), getCell( rowIndex+1, columnIndex ) ) );
	}

	/**
	 * The type of lowValue picks the comparison, and highValue must be of the same kind or a
	 * ClassCastException is thrown. Strings ignore case. Ascending puts true before false. A null
	 * or unknown lowValue logs and returns 0.
	 */
	protected int compareValues( Object lowValue, Object highValue )
		throws ClassCastException
	{
		int retVal = 0;

		// Determine the value type, and compare values accordingly:
		if( lowValue instanceof SortableCell )
		{
			retVal = ((SortableCell)lowValue).compareTo( (SortableCell)highValue );
		}
		else if( lowValue instanceof String )
		{
			retVal = ((String)lowValue).compareToIgnoreCase( (String)highValue );
		}
		else if( lowValue instanceof Number )
		{
			retVal = compareNumbers( (Number)lowValue, (Number)highValue );
		}
		else if( lowValue instanceof Boolean )
		{
			if( ((Boolean)lowValue).booleanValue() != 
				((Boolean)highValue).booleanValue() )
			{
				if( ((Boolean)lowValue).booleanValue() )
				{
					// lowValue is true, highValue is false. :
					retVal = -1;
				}
				else
				{
					// lowValue is false, highValue is true:
					retVal = 1;
				}
			}
			else
			{
				retVal = 0;
			}
		}
		else
		{
            DebugLog.log("Try to compare uncomparable objects: " + lowValue + "|" + highValue, DebugLog.Level.WARN, false);
		}

		return( retVal );
	}

	/**
	 * Dispatches on lowNumber's type only; Short is compared as double and other Number types
	 * return 0. In the Integer branch a Long 4294967296 on the high side becomes 0. In the Double
	 * branch NaN compares equal to everything.
	 */
	protected int compareNumbers( Number lowNumber, Number highNumber )
	{
		int retVal = 0;
		
		if( lowNumber instanceof Long )
		{
			long lowL = 0;
			long highL = 0;

			try
			{
				lowL = lowNumber.longValue();
			} 
			catch( Exception e )
			{
			}

			try
			{
				highL = highNumber.longValue();
			} 
			catch( Exception e )
			{
			}

			if( lowL > highL )
			{
				retVal = 1;
			}
			else if( lowL == highL )
			{
				retVal = 0;
			}
			else
			{
				retVal = -1;
			}
		}
		else if( lowNumber instanceof Integer )
		{
			int lowI = 0;
			int highI = 0;

			try
			{
				lowI = lowNumber.intValue();
			} 
			catch( Exception e1 )
			{
			}

			try
			{
				highI = highNumber.intValue();
			} 
			catch( Exception e )
			{
			}

			if( lowI > highI )
			{
				retVal = 1;
			}
			else if( lowI == highI )
			{
				retVal = 0;
			}
			else
			{
				retVal = -1;
			}
		}
		else if( lowNumber instanceof Float )
		{
			float lowF = 0;
			float highF = 0;

			try
			{
				lowF = lowNumber.floatValue();
			} 
			catch( Exception e )
			{
			}

			try
			{
				highF = highNumber.floatValue();
			} 
			catch( Exception e )
			{
			}

			if( lowF > highF )
			{
				retVal = 1;
			}
			else if( lowF == highF )
			{
				retVal = 0;
			}
			else
			{
				retVal = -1;
			}
		}
		else if( lowNumber instanceof Double || lowNumber instanceof Short )
		{
			double lowD = 0;
			double highD = 0;

			try
			{
				lowD = lowNumber.doubleValue();
			} 
			catch( Exception e )
			{
			}

			try
			{
				highD = highNumber.doubleValue();
			} 
			catch( Exception e )
			{
			}

			if( lowD > highD )
			{
				retVal = 1;
			}
			else if( lowD < highD )
			{
				retVal = -1;
			}
		}

		return( retVal );
	}

	// Inherited abstract methods from AbstractTableModel:
	public int getColumnCount()
	{
		return columns.size();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		return (getCell( rowIndex, columnIndex ) );
	}	

	// Methods overriden from AbstractTableModel:
	@Override
	public String getColumnName( int column )
	{
        String ret = null;
		// Returns null for a column at or past the count; a negative column throws.
		if( column < getColumnCount() )
            ret = ((ColumnInfo)columns.get( column )).getName();
        
        return ret;
	}

	@Override
	public Class getColumnClass( int column )
	{
		return( ((ColumnInfo)columns.get( column )).getValueClass() );
	}

	/**
	 * <code>nextRowId</code> returns the id of the next introduced row
	 * @return a <code>long</code> value
	 */
	protected synchronized long nextRowId()
	{
		// Post-increment: the current value is returned, then the shared counter advances.
		return( nextRowId++ );
	}

	public void dispose()
	{
		disposeLists();
	}

	public void disposeLists()
	{
        CollectionUtils.dispose(columns);
        CollectionUtils.dispose(rows);
        CollectionUtils.dispose(unsortedRows);
        CollectionUtils.dispose(icons);
	}

    /**
     * 
     * @param column The column by which the table should be sorted.
     * @param ascending true if the results should be sorted in ascending order.
     */
    public void applySort(int column, boolean ascending) {
        // comparator is never assigned in this class, so a subclass must set it before sorting.
        if (null == comparator) {
            throw new NullPointerException("Comparator not set for table model.");
        }
        
        this.sorted = true;
        this.comparator.setColumn(column);
        this.comparator.setAscending(ascending);

        // Only the display list is reordered; unsortedRows is left alone so unsort can restore
        // insertion order.
        Collections.sort(this.rows, this.comparator);
       
        fireTableDataChanged();     
    }
    
    public void unsort()
    {
        this.sorted = false;

        // Rebuilt from insertion order, which drops any order set by applySort or toggleSort.
        this.rows.clear();
        this.rows.addAll(this.unsortedRows);
        
        fireTableDataChanged();
    }
    
    public boolean isSorted()
    {
        return this.sorted;
    }  
}
