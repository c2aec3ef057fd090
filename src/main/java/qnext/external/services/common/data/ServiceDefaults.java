package qnext.external.services.common.data;

/**
 * Defaults of the service for the user running it.
 */
public final class ServiceDefaults
{
    private ServiceDefaults()
    {
    }

    /**
     * The user's id: a number, the same in every run for one system user.
     */
    public static Object getUserId()
    {
        return Long.valueOf(Integer.toUnsignedLong(System.getProperty("user.name", "").hashCode()));
    }

    /**
     * The credential the user's own changes are made with: the user's id.
     */
    public static Object getUserCredential()
    {
        return getUserId();
    }
}
