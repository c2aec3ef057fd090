/*
 * Turns skin selection events into CategoryNavigator calls and tells the skin framework which
 * paths belong to the jukebox. onSelection takes the first command name in the given collection
 * and runs the navigator method whose JukeboxSkin constant equals it; unknown names and empty
 * collections do nothing. matchesPath accepts the jukebox albums and details paths and leaves
 * every other path to the base handler.
 */
package qnext.external.services.jukebox.client.gui.skin;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.BaseSkinHandler;
import qnext.external.services.develop.diagnostics.DebugLog;

public class JukeboxSkinHandler extends BaseSkinHandler
{
    private static final boolean debug = false;

    public JukeboxSkinHandler()
    {
    }

    /**
     * dispatches the first selected command to the category navigator
     */
    @Override
    protected void onSelection(InstanceQuery query, Collection exception)
    {
        // nothing to dispatch to without a navigator
        //
        if (null == navigator)
            return;

        // Assumes the navigator held by the base handler is a CategoryNavigator.
        CategoryNavigator nav = (CategoryNavigator) navigator;

        // The collection holds command names despite its parameter name; only its first element is
        // dispatched.
        Iterator it = exception.iterator();
        try
        {
            // On an empty collection next throws NoSuchElementException, which the catch below
            // swallows so nothing is dispatched.
            Object command = it.next();
            if (command.equals(JukeboxSkin.downloadMusicCommand))
            {
                // Download is turned off: the command only logs a warning.
                DebugLog.log("This feature is disabled!", DebugLog.Level.WARN, true);
            }
            else if (command.equals(JukeboxSkin.newPlaylistCommand))
            {
                nav.newPlaylist();
            }
            else if (command.equals(JukeboxSkin.renamePlaylistCommand))
            {
                nav.renamePlaylist();
            }
            else if (command.equals(JukeboxSkin.deletePlaylistCommand))
            {
                nav.deletePlaylist();
            }
            else if (command.equals(JukeboxSkin.playCommand))
            {
                nav.play();
            }
            else if (command.equals(JukeboxSkin.removeSongsCommand))
            {
                nav.removeSongs();
            }
            else if (command.equals(JukeboxSkin.showPropertiesCommand))
            {
                nav.showProperties();
            }
            else if (command.equals(JukeboxSkin.albumsView))
            {
                nav.setAlbumsMode(true);
            }
            else if (command.equals(JukeboxSkin.detailsView))
            {
                nav.setAlbumsMode(false);
            }
            else if (command.equals(JukeboxSkin.importCommand))
            {
                nav.importMusic();
            }
            else if (command.equals(JukeboxSkin.createRadioCommand))
            {
                nav.createRadio();
            }
            else if (command.equals(JukeboxSkin.globalSearchCommand))
            {
                nav.globalSearch();
            }
        }
        catch (NoSuchElementException e)
        {
        }
    }

    /**
     * accepts the jukebox albums and details paths
     */
    @Override
    protected boolean matchesPath(String[] path)
    {
        // Needs at least three segments; for example ["application", "jukebox", "albums"] matches,
        // and anything else is decided by the base class.
        if (3 <= path.length && "application".equals(path[0]) && "jukebox".equals(path[1]) &&
            ("albums".equals(path[2]) || "details".equals(path[2])))
        {
            return true;
        }

        return super.matchesPath(path);
    }

    @Override
    protected String getServiceName()
    {
        // Takes the name from the skin singleton so handler and skin report the same service.
        return JukeboxSkin.getInstance().getServiceName();
    }
}
