/*
 * Identity rests on the id alone, so items with the same id and different names are equal and hash
 * alike.
 */
package qnext.external.services.lib.data.model;

import qnext.external.services.lib.media.MediaSong;

/**
 * A library item with an id and a name.
 */
public class NamedItem implements LibraryItem
{
    private final MediaSong id;

    private final String name;

    public NamedItem(MediaSong id, String name)
    {
        // id must not be null, since equals and hashCode call methods on it.
        this.id = id;
        this.name = name;
    }

    public MediaSong getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String paramString()
    {
        return id + ", " + name;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof NamedItem && id.equals(((NamedItem)other).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        // Prints as NamedItem[id, name], taken from paramString.
        return getClass().getSimpleName() + "[" + paramString() + "]";
    }
}
