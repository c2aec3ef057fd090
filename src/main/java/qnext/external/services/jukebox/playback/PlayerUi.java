/*
 * Links PlayerImpl instances to skinned Swing views and offers a global hotkey that opens a
 * standalone player window. The attach and bind methods create a PlayerController around a player
 * and hand it back through setView, so player and view refer to each other. Pressing Ctrl+Alt+P
 * builds a dialog with createPlayerDialog and attaches a new player to the dialog's canvas. Files
 * dropped on the canvas go into a playlist, and the player is closed when the dialog is hidden.
 * The hotkey exists only after installHotkey has run; later calls change nothing.
 */
package qnext.external.services.jukebox.playback;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinWindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFrame;

import qnext.external.services.common.gui.dnd.FileDropHandler;
import qnext.external.services.common.gui.dnd.FileDropListener;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.player.ui.PlayerController;
import qnext.external.services.jukebox.playback.impl.PlayerImpl;
import qnext.external.services.jukebox.playback.impl.PlaylistImpl;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class PlayerUi
{
    /**
     * Shared by all callers; non-null once installHotkey has registered it with the keyboard focus
     * manager.
     */
    private static PlayerHotkeyHandler hotkeyHandler;

    public static PlayerControl newPlayer()
    {
        return new PlayerImpl();
    }
    
    /**
     * attach player to UI
     */
    public static PlayerControl attachPlayer(SkinAPI skinApi, InstancePanel panel)
    {
    	// Passes no BaseAPI, so bindPlayer skips setPlayerApi on the controller.
    	return attachPlayerWithApi(skinApi, null, panel);
    }
    
    public static PlayerControl attachPlayerWithApi(SkinAPI skinApi, BaseAPI baseApi,
            InstancePanel panel)
    {
        PlayerImpl player = new PlayerImpl();
        bindPlayer(skinApi, baseApi, panel, player);
        return player;
    }
    
    public static void attachPlayerTo(SkinAPI skinApi, InstancePanel panel, PlayerImpl player)
    {
        bindPlayer(skinApi, null, panel, player);
    }
    
    public static void bindPlayer(SkinAPI skinApi, BaseAPI baseApi, InstancePanel panel, PlayerImpl player)
    {
        PlayerController view = new PlayerController(player, skinApi, panel);
        if (null != baseApi)
        {
            view.setPlayerApi(baseApi);
        }
        // Hands the controller back to the player; setView also shows Unloaded and sets state to
        // PAUSED when no engine is loaded yet.
        player.setView(view);
    }
   
    public static SkinDialog createPlayerDialog(final SkinAPI skin)
    {
        JFrame parentFrame = skin.getSkinFrame(0).getFrame();
        SkinDialog dialog = null;
        try
        {
            dialog = new SkinDialog(skin.getSkin(), null, parentFrame, "Default.Title.Size", false, new Dimension(400, 60));
            
        } catch (SkinException e)
        {
            DebugLog.logException(e);
        }
        
        dialog.setResizable(true);
        dialog.setTitle("Music Player");
        
        // playCanvas
        InstancePanel playCanvas = skin.getUtility().createTemplatePanel("Default.Static");
        ComponentBounds bounds = playCanvas.getComponentBounds();
        // These bound expressions make the canvas fill the parent inside its border, with the
        // height reduced by a further 30.
        bounds.setX("parent.border.left");
        bounds.setWidth("parent.width-parent.border.width");
        bounds.setY("parent.border.top");
        bounds.setHeight("parent.height-parent.border.height - 30");

        playCanvas.getFrameComponent().setTag("Player.Container");
        playCanvas.getFrameComponent().setSkinBounded(true);
        playCanvas.getFrameComponent().getBounds().copy(bounds);
        playCanvas.setOpaque(true);
        playCanvas.setBackground(Color.WHITE);
        // The hotkey handler later fetches this canvas back as component 0 of the content
        // container.
        dialog.getSkinContentPane().getContentContainer().add(playCanvas);

        dialog.setVisible(true);
        // Recomputes the sizes of skin-bounded components once the dialog is visible.
        SkinWindow.getSkinFrame(playCanvas).getSkinContentPane().resizeComponents();

        return dialog;
    }
    
    public static void installHotkey(SkinAPI api)
    {
        // Prevents a second post-processor from being registered; the SkinAPI passed in later
        // calls is ignored.
        if(null != hotkeyHandler)
            return;
        hotkeyHandler = new PlayerHotkeyHandler(api);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(hotkeyHandler);
    }
    
    private static class PlayerHotkeyHandler implements KeyEventPostProcessor
    {
        private SkinAPI skin;
        
        private PlayerHotkeyHandler(SkinAPI skin)
        {
            this.skin = skin;
        }
        @Override
        public boolean postProcessKeyEvent(KeyEvent e)
        {
            if(e.getID() != KeyEvent.KEY_PRESSED) return false;
            // Only key presses with both Ctrl and Alt held are considered; all other events fall
            // through untouched.
            if(!(e.isAltDown() && e.isControlDown()))return false;
            // Only the P key opens a player, and each press opens another dialog with its own new
            // player.
            switch (e.getKeyCode())
            {
                case 'P':
                    break;
                default:
                    return false;
            }

            final SkinDialog dialog = createPlayerDialog(skin);
            InstancePanel playCanvas = (InstancePanel) dialog.getSkinContentPane()
                .getContentContainer().getComponent(0);
            
            final PlayerControl player = attachPlayer(skin, playCanvas);
            
            playCanvas.setTransferHandler(new FileDropHandler(new FileDropListener() {

                @Override
                public boolean onFileDrop(File data)
                {
                    Playlist playlist = player.getPlaylist();
                    // The playlist is created on the first drop and reused afterwards, so later
                    // drops append to it.
                    if(null == playlist)
                    {
                        playlist = new PlaylistImpl();
                        player.setPlaylist(playlist);
                    }
                    // Only a PlaylistImpl can be appended to; with another Playlist type the drop
                    // is accepted but nothing is added.
                    if(playlist instanceof PlaylistImpl)
                    {
                        PlaylistImpl playlistImpl = (PlaylistImpl) player.getPlaylist();
                        Track track = PlayerFactory.createTrack(data);
                        playlistImpl.add(track);
                        // load to play immediately
                        player.load(track);
                        player.play();
                    }
                    // Reports the drop as handled in every case.
                    return true;
                }

                @Override
                public boolean canDrop()
                {
                    return true;
                }
            }));

            SkinWindow.getSkinFrame(playCanvas).getSkinContentPane().resizeComponents();
            
            dialog.addComponentListener(new ComponentListener()
            {
                @Override
                public void componentShown(ComponentEvent e)
                {
                }
    
                @Override
                public void componentResized(ComponentEvent e)
                {
                }
    
                @Override
                public void componentMoved(ComponentEvent e)
                {
                }
    
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    // Hiding the dialog detaches the drop handler and closes the player, which
                    // unloads its engine and disposes its view.
                    playCanvas.setTransferHandler(null);
                    player.close();
                }
            });
            
            // Returning false lets the focus manager continue its normal handling of the key
            // event.
            return false;
        }
        
    }
}
