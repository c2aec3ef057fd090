package qnext.external.services.lib.data.resource;

/**
 * A library resource that cannot be made or changed: -1 a value of no known data type, -2 file
 * missing, -3 path too long, -4 creation failed.
 */
public class ResourceException extends Exception
{
    private final int code;

    private final Object data;

    public ResourceException(int code)
    {
        this(code, null);
    }

    public ResourceException(int code, Object data)
    {
        super("Resource error " + code + (null == data ? "" : ": " + data));
        this.code = code;
        this.data = data;
    }

    public int getCode()
    {
        return code;
    }
}
