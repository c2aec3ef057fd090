/*
 * Reads the optional quality parameter from a request property map through a LengthProperty keyed
 * "quality", returning it as a String or null when none is found.
 */
package qnext.external.services.jukebox.audio;

import com.qnext.service.resource.ResourceException;

import java.util.Map;

import qnext.external.services.common.data.resource.LengthProperty;

public final class QualityParams {
    public static final LengthProperty qualityKey = new LengthProperty("quality");
    public static String getQuality(Map params) throws ResourceException {
       String quality = (String) qualityKey.getValue(params);
       if (null != quality)
          return quality;
       return null;
    }
}
