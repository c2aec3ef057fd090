package qnext.external.services.lib.data.simple;

/**
 * An int used as a set of flags. Every flag is given by its mask value (1, 2, 4, ...).
 */
public class KBitmaskInt
{
    private int bitmask;

    public KBitmaskInt()
    {
        this(0);
    }

    public KBitmaskInt(int bitmask)
    {
        this.bitmask = bitmask;
    }

    public static boolean isSet(int value, int mask)
    {
        return 0 != (value & mask);
    }

    public boolean isBitSet(int mask)
    {
        return isSet(bitmask, mask);
    }

    public void setBit(boolean on, int mask)
    {
        bitmask = on ? bitmask | mask : bitmask & ~mask;
    }

    public int getBitmask()
    {
        return bitmask;
    }
}
