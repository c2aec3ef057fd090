package qnext.external.services.lib.data.library;

import java.util.Comparator;

import qnext.external.services.lib.data.model.LibraryItem;

/**
 * Orders library items by name, ignoring case; items of the same name by id, so that none is lost
 * in a sorted set.
 */
public class LibraryItemComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        LibraryItem item1 = (LibraryItem) o1;
        LibraryItem item2 = (LibraryItem) o2;
        int result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(item1.getName()), String.valueOf(item2.getName()));
        return 0 != result ? result : item1.getId().compareTo(item2.getId());
    }
}
