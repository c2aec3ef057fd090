package qnext.external.services.common.data.resource;

import com.qnext.service.resource.ResourceException;

/**
 * Property checks min-max length.
 *
 *
 */
public final class LengthProperty extends Property
{
    /** */
    private final int minLength;

    /**
     * Both bounds are inclusive. With 2 and 5, lengths 2 through 5 pass, while lengths 1 and 6
     * throw.
     */
    private final int maxLength;

    /**
     * Property with default minLength 0 and maxLength Integer.MAX_VALUE.
     *
     * @param key
     */
    public LengthProperty(String key)
    {
        this(key, 0, Integer.MAX_VALUE);
    }

    /**
     * Creating property
     */
    public LengthProperty(String key, int minLength, int maxLength)
    {
        super(key);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Check that the length lies within the bounds.
     *
     * @param result
     * @throws ResourceException
     */
    protected void checkLength(String result) throws ResourceException
    {
        // A null string fails here with NullPointerException, but validate rejects null before
        // reaching this.
        int length = result.length();
        if (length < minLength)
        {
            throw new PropertyException("Too low length: '" + result + "' for prop: " + this);
        }
        if (length > maxLength)
        {
            throw new PropertyException("Too high length: '" + result + "' for prop: " + this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String parse(String value) throws ResourceException
    {
        // There is no type checker
        return value;
    }

    /**
     * Values are cast to String. Any other type raises ClassCastException, which validate and the
     * non-String branch of getValue turn into a PropertyException.
     */
    @Override
    protected void checkValue(Object value) throws ResourceException
    {
        checkLength(((String) value));
    }
}
