/*
 * Holds one table row as an ordered list of cell values, a numeric id and an arbitrary user-data
 * object; values are appended with addValue and then read or replaced by index.
 */
package qnext.external.services.common.gui.table.model;

import java.util.Vector;

public class Row {
    private Vector values;
    /**
     * Stays 0 until setId is called.
     */
    private long rowId;
    private Object userData;

    public Row(Object UserData) {
        values = new Vector();
        
        userData = UserData;
    }
    
    public Row(Row source, Object userData) {
        // The new Vector gives the copy its own list, so adding or setting values leaves the
        // source untouched, though both share the value objects.
        this.values = new Vector(source.values);
        this.rowId = source.rowId;
        
        this.userData = userData;
    }
    
    public boolean addValue(Object value) {
        return values.add(value);
    }
    
    public Object getValue(int i) {
        return values.get(i);
    }

    /**
     * idx must already exist (below getValueCount); Vector.set does not grow the list, and returns
     * the value it replaced.
     */
    public Object setValue(int idx, Object value) {
        return values.set(idx, value);
    }
    
    public int getValueCount() {
        return values.size();
    }

    public long getId() {
        return rowId;
    }
    
    public void setId(long rowId) {
        this.rowId = rowId;
    }
    
    public Object getUserData() {
        return userData;
    }
    
    public void setUserData(Object userData) {
        this.userData = userData;
    }

}
