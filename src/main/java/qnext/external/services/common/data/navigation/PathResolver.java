package qnext.external.services.common.data.navigation;

import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * Resolving entry path.
 *
 *
 */
public interface PathResolver
{
	/**
	 * Resolving the duid's path.
	 * 
	 * @param duid
	 * @param defaultValue
	 * 
	 * @return File path
	 */
	public FilePath resolvePath(Duid duid, FilePath defaultValue);
}
