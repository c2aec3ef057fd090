package qnext.external.services.jukebox.setup.gui.share;

/**
 * What the service shares, as chosen in the sharing wizard.
 */
public class ServiceSettings
{
}
