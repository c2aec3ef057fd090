/*
 * Build constants: a disabled debug flag plus the jar version and build-time strings.
 */
package qnext.external.services.jukebox;

public class KDynamicSource 
{
	public static final boolean isDEBUG = false;
	
	public static final String JAR_VERSION = "04.00.000.0304";
	public static final String DATE_BUILD = "2010.06.01 11:06:47:046 GMT";
}
