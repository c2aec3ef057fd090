package qnext.external.services.jukebox.client.browser;

/**
 * The skin binding of the window given by the host's browser; registered in the window's container
 * when there is one.
 */
public class BrowserInfo
{
}
