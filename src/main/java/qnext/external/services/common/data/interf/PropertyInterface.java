package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.MediaProperties;

/**
 * A node that carries properties.
 */
public interface PropertyInterface
{
    /**
     * The properties of the node; SendNodeSet fills new nodes by setting values on this object.
     */
    MediaProperties getProperty();
}
