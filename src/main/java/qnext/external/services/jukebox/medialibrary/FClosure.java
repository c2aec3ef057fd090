/*
 * Declares an empty package-private class with no members.
 */
package qnext.external.services.jukebox.medialibrary;

class FClosure {}
