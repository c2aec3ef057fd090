package qnext.external.services.lib.data.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class Enumerations
{
    private Enumerations()
    {
    }

    public static Enumeration fromList(List list)
    {
        return Collections.enumeration(list);
    }
}
