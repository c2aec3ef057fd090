package qnext.external.services.lib.external.util.path;

import java.io.File;

/**
 * A path held as a string whose parts are divided by SEPARATOR. Its first part is the root name,
 * which may be the tag of a virtual folder.
 */
public class KPath implements Cloneable
{
    public static final String SEPARATOR = File.separator;

    /**
     * Divides the display names of a path.
     */
    public static final String NAME_SEPARATOR = SEPARATOR;

    protected String pathString;

    public KPath(String path)
    {
        setPath(path);
    }

    public KPath(String parent, String child)
    {
        this(parent);
        addChild(child);
    }

    public static String getRoot()
    {
        return SEPARATOR;
    }

    protected void ensureValid()
    {
        if (null == pathString)
        {
            throw new NullPointerException("path");
        }
    }

    protected void setPath(String wholePath)
    {
        pathString = wholePath;
        ensureValid();
    }

    /**
     * Appends a child part; separators leading the child are dropped.
     */
    public void addChild(String child)
    {
        int start = 0;
        while (child.startsWith(SEPARATOR, start))
        {
            start += SEPARATOR.length();
        }
        if (pathString.length() > 0)
        {
            ensureEndsWithSeparator();
        }
        setPath(pathString + child.substring(start));
    }

    public void ensureEndsWithSeparator()
    {
        if (false == pathString.endsWith(SEPARATOR))
        {
            setPath(pathString + SEPARATOR);
        }
    }

    public String getFullName()
    {
        return pathString;
    }

    /**
     * The path with or without a trailing separator; the root keeps its separator.
     */
    public String getFullName(boolean endSeparator)
    {
        String name = pathString;
        while (name.length() > SEPARATOR.length() && name.endsWith(SEPARATOR))
        {
            name = name.substring(0, name.length() - SEPARATOR.length());
        }
        if (endSeparator && false == name.endsWith(SEPARATOR))
        {
            name += SEPARATOR;
        }
        return name;
    }

    private int lastSeparator()
    {
        return getFullName(false).lastIndexOf(SEPARATOR);
    }

    /**
     * The last part of the path.
     */
    public String getItemName()
    {
        return getFullName(false).substring(lastSeparator() + SEPARATOR.length());
    }

    /**
     * The path without its last part, "" when it has a single part.
     */
    public String getParentName()
    {
        int index = lastSeparator();
        return index < 0 ? "" : getFullName(false).substring(0, 0 == index ? SEPARATOR.length() : index);
    }

    /**
     * The first part of the path.
     */
    public String getRootName()
    {
        String name = getFullName(false);
        int index = name.indexOf(SEPARATOR, name.startsWith(SEPARATOR) ? SEPARATOR.length() : 0);
        return index < 0 ? name : name.substring(0, index);
    }

    public KPath getParent()
    {
        String parent = getParentName();
        return parent.length() > 0 && false == parent.equals(pathString) ? new KPath(parent) : null;
    }

    public boolean isRoot()
    {
        return null == getParent();
    }

    /**
     * True when the given path is the direct parent of this one.
     */
    public boolean isInParent(KPath path)
    {
        KPath parent = getParent();
        return null != parent && parent.equals(path);
    }

    /**
     * True when the given path is this path or one of its ancestors.
     */
    public boolean isInPath(KPath path)
    {
        String name = getFullName(false);
        String ancestor = path.getFullName(false);
        return name.equals(ancestor) || name.startsWith(path.getFullName(true));
    }

    /**
     * This path with the child's parts appended, of the child's own class.
     */
    public KPath getWithChild(KPath child)
    {
        KPath result = (KPath)child.clone();
        result.setPath(pathString);
        result.addChild(child.getFullName());
        return result;
    }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new InternalError(ex);
        }
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof KPath && getFullName(false).equals(((KPath)other).getFullName(false));
    }

    @Override
    public int hashCode()
    {
        return getFullName(false).hashCode();
    }

    @Override
    public String toString()
    {
        return pathString;
    }
}
