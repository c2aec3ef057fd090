package qnext.external.services.jukebox.service.commands;

/**
 * Processes the peers' requests for album covers on the server.
 */
public class CoverRequestProcessor
{
}
