package qnext.external.services.common.gui.cell;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * <p>
 * Provides basic UI data model from abstract list data.
 * </p>
 * <p>
 * Single column table model that also serves as a list model.
 * </p>
 */
public class ListTableModel extends AbstractTableModel implements ListModel
   {
   protected static final boolean ALLOW_NULL       = false ;
   protected static final boolean ALLOW_DUPLICATES = false ;
   /**
    * Data model is kept as a list of objects.
    */
   private final List rows ;
   private final String columnName ;
/**
 * Creates a model backed by a new linked list.
 * @param columnName Column presentation name (together with the entire column this may also serve as the table header)
 */
public ListTableModel( String columnName )
   {
   this( new LinkedList(), columnName );
   }

/**
 * Creates a model over the given data.
 * @param rows Data backing object
 * @param columnName Column presentation name (together with the entire column this may also serve as the table header)
 */
protected ListTableModel( List rows, String columnName )
   {
   if( null == rows )
      {
      throw new NullPointerException( "model data" );
      }
   if( null == columnName )
      {
      throw new NullPointerException( "column name" );
      }
   this.rows = rows;
   this.columnName = columnName;
   }

/**
 * Validates the given column against {@link #getColumnCount()}.
 * @param column Model column to be checked
 */
protected void checkColumn( int column ) throws IllegalArgumentException
   {
   if( column < 0 || column >= getColumnCount() )
      {
      throw new IllegalArgumentException( "Unexpected column: " + column );
      }
   }

/**
 * The number of records within the table.
 */
public final int getRowCount()
   {
   return rows.size();
   }

/**
 * Returns the number of columns in the table.<br>
 * This base class assumes a single column, sub classes should overview this method 
 * in order to return the real number of columns in the data model.
 */
public int getColumnCount()
   {
   return 1;
   }

/**
 * The given column preferred header name.
 * @param column Column inside the model
 */
@Override
public String getColumnName( int column )
   {
   checkColumn( column );
   return columnName;
   }

/**
 * Returns the table data for a given row,column.
 * @param row The row within the respective value
 * @param column The value column, validated via {@link #checkColumn(int)}
 * @return The stored row value, never <code>null</code>
 */
public final Object getValueAt( int row, int column ) throws IllegalArgumentException
   {
   checkColumn( column );
   Object value = rows.get( row );
   if( null == value )
      {
      throw new NullPointerException( "Found null value on " + row + 'x' + column );
      }
   return value;
   }

/**
 * Notifies table model listeners and list data listeners of a table event.
 * This method will:
 * <ul>
 * <li>	Pass the table event to all the {@link javax.swing.event.TableModelListener table listeners}</li>
 * <li> Pass a {@link javax.swing.event.ListDataEvent} to all the {@link javax.swing.event.ListDataListener list listeners}
 * in case the event first row is not {@link  javax.swing.event.TableModelEvent#HEADER_ROW}</li>
 * </ul>
 * @param event  Table model event
 */
@Override
public void fireTableChanged( final TableModelEvent event )
   {
   final Object[] arr = listenerList.getListenerList();
   ListDataEvent listEvent = null;
   for( int i = (arr.length - 2); i >= 0; i -= 2 )
      {
      if( arr[i] == TableModelListener.class )
         {
         ((TableModelListener)arr[i+1]).tableChanged( event );
         continue;
         }
      if( arr[i] != ListDataListener.class )
         {
         continue;
         }
      final int firstRowIndex = event.getFirstRow();
      if( TableModelEvent.HEADER_ROW == firstRowIndex )
         {
         // no DATA changed
         continue;
         }
      ListDataEvent listD = listEvent;
      if( null == listD )
         {
			final int eventType;
         switch( event.getType() )
            {
            case TableModelEvent.DELETE:
               eventType = ListDataEvent.INTERVAL_REMOVED;
               break;
            case TableModelEvent.INSERT:
               eventType = ListDataEvent.INTERVAL_ADDED;
               break;
            case TableModelEvent.UPDATE:
               eventType = ListDataEvent.CONTENTS_CHANGED;
               break;
            default:
					DebugLog.log( "Unknown table event type: " + event.getType(), DebugLog.Level.WARN, false );
					// this is an unexpected event from other universe
					continue;
            }
         listD = listEvent = new ListDataEvent( event.getSource(), eventType, 
         	event.getFirstRow(), event.getLastRow()
         	);
         }
      final ListDataListener listener = (ListDataListener)arr[i+1];
      switch( listD.getType() )
         {
         case ListDataEvent.INTERVAL_ADDED:
            listener.intervalAdded( listD );
            break;
         case ListDataEvent.INTERVAL_REMOVED:
            listener.intervalRemoved( listD );
            break;
         default:
            listener.contentsChanged( listD );
         }
		}
   }

/**
 * Provides a generic access for the number of records within the data model.
 */
public int getSize()
   {
   return getRowCount();
   }

/**
 * Same as {@link #getValueAt(int, int)} with a fixed second parameter value of <code>0</code>.
 */
public Object getElementAt( int index )
   {
   return getValueAt( index, 0 );
   }

/**
 * List data listener registration services.
 */
public void addListDataListener( ListDataListener listener )
   {
   listenerList.add( ListDataListener.class, listener );
   }
/**
 * List data listener registration services.
 */
public void removeListDataListener( ListDataListener listener )
   {
   listenerList.remove( ListDataListener.class, listener );
   }
/**
 * List data listener registration services.
 */
public ListDataListener[] getListDataListeners()
   {
   final Object[] all = listenerList.getListeners( ListDataListener.class );
   return (ListDataListener[])all;
   }

/**
 * Technical method for inserting new data at <u>existing</u> index location. 
 * @param index Index location for data insertion
 * @param value Data to be stored
 */
protected void insertRow( int index, Object value ) throws NullPointerException
	{
	if( true != ALLOW_NULL && null == value )
		{
		throw new NullPointerException( "Add value" );
		}
	rows.add( index, value );
	fireTableRowsInserted( index, index );
	}

/**
 * Single row removal, fires a table rows deleted message.
 * @param index In model index of the removed item
 * @return The removed value (to be garbage collected, unless still exists in other data models)
 */
protected Object removeAt( int index )
	{
	Object removed = rows.remove( index );
	fireTableRowsDeleted( index, index );
	return removed;
	}
/**
 * Multiple row removal.<br>
 * This method will only fire a single table rows deleted message.
 * @param indices Array of indices into the data model that should be removed
 * @see #removeAt(int)
 */
public final void removeRows( int[] indices )
   {
   if( indices.length <= 0 )
      {
      return;
      }
   Arrays.sort( indices );
	int firstRemovedIndex = getSize(); // min boundary
	int lastRemovedIndex  = 0; // max boundary
   for( int i = indices.length -1; i >= 0; i -- )
		{
		final int removeIndex = indices[i];
		if( removeIndex < firstRemovedIndex )
			{
			firstRemovedIndex = removeIndex;
			}
		if( removeIndex > lastRemovedIndex )
			{
			lastRemovedIndex = removeIndex;
			}
		rows.remove( removeIndex );
      }
	fireTableRowsDeleted( 
		firstRemovedIndex /* index 0 based */, 
		lastRemovedIndex /* index 0 based */
		);
   }

public Object getItem( int index )
   {
   return rows.get( index );
   }
public void append( Object value ) throws NullPointerException
   {
   insertRow( getSize(), value );
   }

public boolean addIfAbsent( Object value )
	{
	if( true != ALLOW_DUPLICATES && null == value )
		{
		throw new NullPointerException( "Add value" );
		}
	if( true == rows.contains( value ) )
		{
		// ignore
		return false;
		}
	insertRow( rows.size(), value );
	return true;
	}

public boolean remove( Object value ) throws NullPointerException
	{
	if( null == value )
		{
		throw new NullPointerException( "Remove value" );
		}
	int index = rows.indexOf( value );
	if( -1 != index )
		{
		removeAt( index );
		return true;
		}
	return false;
	}

public int removeAllOccurrences( Object value ) throws NullPointerException
	{
	if( null == value )
		{
		throw new NullPointerException( "Remove value" );
		}
	int removed = 0;
	while( true )
		{
		int index = rows.indexOf( value );
		if( -1 != index )
			{
			removeAt( index );
			removed++;
			continue;
			}
		break;
		}
	return removed;
	}

public int removeObjects( Object[] values )
   {
   if( values.length > 0 && getSize() > 0 )
      {
      int removed = 0;
      for( int i = 0; i < values.length; i ++ )
         {
         Object remove = values[i];
         boolean ok = remove( remove );
         if( ok )
         	{
         	removed ++;
         	}
         }
      return removed;
      }
   return 0;
   }

public void clear()
   {
   int size = rows.size();
   if( size > 0 )
	   {
	   rows.clear();
	   fireTableRowsDeleted( 0, size - 1 );
	   }
   }

public void sort( Comparator c ) throws NullPointerException
   {
   if( null == c )
      {
      throw new NullPointerException( "comparator" );
      }
   Collections.sort( rows, c );
   fireTableDataChanged();
   }
/**
 * Index of the given item within the data model.
 * @param listItem Item to search for
 * @return The item index, <code>-1</code> if absent
 */
public int indexOf( Object listItem ) throws NullPointerException
   {
   if( null == listItem )
      {
      throw new NullPointerException( "Value to search" );
      }
   return rows.indexOf( listItem );
   }
public void setValue( int index, Object newItem ) throws IndexOutOfBoundsException
   {
   if( null == newItem )
      {
      throw new NullPointerException( "value" );
		}
   rows.set( index, newItem );
   fireTableRowsUpdated( index, index );
   }
/**
 * Application code should rather call {@link #setValue(int, Object)} for table sub-classes.
 */
@Override
public void setValueAt( Object newItem, int row, int column ) throws ClassCastException
   {
   checkColumn( column );
   setValue( row, newItem );
   }
/**
 * Does nothing here; sub classes may override it to rename the column.
 */
protected void setColumnName( String newName )
   {
   }

@Override
public String toString()
	{
	return DebugLog.valueToString( this );
	}

   }
