package qnext.external.services.jukebox.client.model;

/**
 * The client's model, registered in the client graph for its components to find.
 */
public class ClientModel
{
}
