/*
 * Declares an empty package-private class with no fields, constructor or methods.
 */
package qnext.external.services.jukebox.client.gui.menu;

class BClosure
{
}
