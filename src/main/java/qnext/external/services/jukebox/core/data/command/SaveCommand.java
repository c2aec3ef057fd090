package qnext.external.services.jukebox.core.data.command;

/**
 * Tells the server the tag edits are done: it refreshes its library (read there as a changed
 * TagEditResult).
 */
public class SaveCommand
{
}
