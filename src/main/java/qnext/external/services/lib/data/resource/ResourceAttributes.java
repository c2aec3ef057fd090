/*
 * Holds the resource attribute names: four fixed keys (name, date, size and type), exposed as
 * fields, followed by any extra names passed to the constructor, in that order.
 */
package qnext.external.services.lib.data.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;

import qnext.external.services.lib.data.util.Enumerations;

public class ResourceAttributes
{
    private static final String[]   names    = {"name",
                                                "date",
                                                "size",
                                                "type"};
    
    public final String             nameKey  = names[0];

    public final String             dateKey  = names[1];

    public final String             sizeKey  = names[2];

    public final String             typeKey  = names[3];

    /**
     * Created on the first call to getInstance, with no extra names.
     */
    private static ResourceAttributes instance = null;

    private ArrayList               attributes;

    /**
     * Initial capacity comes from the extra list when one is given, otherwise from the four base
     * names; the list grows as needed either way.
     */
    protected ResourceAttributes(Collection list)
    {
        int length = names.length;
        if (null != list) length = list.size();
        attributes = new ArrayList(length);
        attributes.addAll(Arrays.asList(names));
        if (null != list) attributes.addAll(list);
    }


    public static ResourceAttributes getInstance()
    {
        if (null == instance) instance = new ResourceAttributes(null);
        return instance;
    }


    public Enumeration attributeNames()
    {
        return Enumerations.fromList(attributes);
    }
}
