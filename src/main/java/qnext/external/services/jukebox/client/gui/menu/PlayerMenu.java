/*
 * Context menu whose entries are the skin's action keys. The SkinPopupMenu base asks this class
 * for the item count, each key, each action's flags, any submenu and the listener. getItemFlags
 * builds a bitmask from the selected category type and from the shuffle, playback and playability
 * state; the bit at position n enables entry n of menuKeys. One shared MenuActionListener turns
 * the chosen entry's action command into a navigator call. The add-to-playlist entry opens a
 * PlaylistSubMenu.
 */
package qnext.external.services.jukebox.client.gui.menu;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxSkin;
import qnext.external.services.jukebox.core.category.CategoryType;

public class PlayerMenu extends SkinPopupMenu {

	/**
	 * Order matters, because each key's index is its flag's bit position; for example FLAG_64 is
	 * bit 6, which is addToPlaylistAction, and FLAG_8 is bit 3, which is savePlaylistAction.
	 */
	private static final String [] menuKeys = {
		JukeboxSkin.getInstance().playSongAction, 
		JukeboxSkin.getInstance().playingNowAction,
		JukeboxSkin.getInstance().newPlaylistAction,
		JukeboxSkin.getInstance().savePlaylistAction,
		JukeboxSkin.getInstance().renamePlaylistAction,
		JukeboxSkin.getInstance().deletePlaylistAction,
		JukeboxSkin.getInstance().addToPlaylistAction,
		JukeboxSkin.getInstance().clearSearchResultsAction,
		JukeboxSkin.getInstance().playlistShareAction,
		JukeboxSkin.getInstance().playlistUnshareAction,
		JukeboxSkin.getInstance().shareAllAction,
		JukeboxSkin.getInstance().unshareAllAction,
		JukeboxSkin.getInstance().shareAction,
		JukeboxSkin.getInstance().unshareAction,
	};

	// Menu entry bits, one per entry of menuKeys in the same order.
	private static final int FLAG_1 = 1;
	private static final int FLAG_2 = 2;
	private static final int FLAG_4 = 4;
	private static final int FLAG_8 = 8;
	private static final int FLAG_16 = 16;
	private static final int FLAG_32 = 32;
	private static final int FLAG_64 = 64;
	private static final int FLAG_128 = 128;
	private static final int FLAG_256 = 256;
	private static final int FLAG_512 = 512;
	private static final int FLAG_1024 = 1024;
	private static final int FLAG_2048 = 2048;
	private static final int FLAG_4096 = 4096;
	private static final int FLAG_8192 = 8192;

	private ItemFilter playback;
	private JukeboxSkin resources;

	private MenuActionListener listener;

	private KJBClientGui gui;
	/**
	 * Set by dismiss so that a repeated call does not close the menu a second time; nothing here
	 * clears it again.
	 */
	private boolean closed;
	
	public PlayerMenu(KJBClientGui gui)
	{
		super(gui.getSkinManager(), false);
		this.gui = gui;
		this.resources = JukeboxSkin.getInstance();
	}

	public void setPlayback(ItemFilter playback) {
		this.playback = playback;
	}

	protected void dismiss() {
		if (true == closed) {
			return;
		}
		closed = true;
		super.close();
	}

	@Override
	protected int getItemCount() {
		return menuKeys.length;
	}

	@Override
	protected String getItemKey(int index) {
		return menuKeys[index];
	}
	
	@Override
	protected boolean isSubmenu(String action)
	{
		// Compares by reference, so the action must be the same string instance that the skin
		// holds; isSelectable uses equals instead.
		if (resources.addToPlaylistAction == action) {
			return true;
		}
		return false;
	}
	
	@Override
	protected SkinPopupMenu createSubmenu(String action)
	{
		if (resources.addToPlaylistAction == action) {
			return new PlaylistSubMenu(gui);
		}
		
		return null;
	}
	
	@Override
	protected int getItemFlags(String action) {

		// Make sure the menu is removed from the screen
		dismiss();
		
		if (resources.addToPlaylistAction == action) {
			// Integer.MAX_VALUE has all 31 low bits set, which covers every one of the fourteen
			// entries.
			return Integer.MAX_VALUE;
		}
		
		CategoryType type = gui.getTreeController().getSelectedType();
		if (null == type) {
			type = gui.getTreeController().getSelectedType();
		}

		// A null type, or any type not listed below, leaves the mask at 0, so no entry is enabled.
		int iFlags = 0;

		if (CategoryType.QUEUE == type)
		{
			// For the queue the mask is 1 | 8 = 9, which enables play song and save playlist.
			iFlags = FLAG_1 | FLAG_8;
		} else if (CategoryType.SEARCH_RESULTS == type)
		{
			iFlags = FLAG_1 | FLAG_2 | FLAG_8 | FLAG_64 | FLAG_128;
		} else if (CategoryType.PLAYLISTS == type)
		{
			// The playlists folder offers new playlist, plus share all and unshare all (bits 10
			// and 11) when shuffle is enabled.
			iFlags = FLAG_4;

			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_1024 | FLAG_2048;
			}
		} else if (CategoryType.PLAYLIST == type)
		{
			// A playlist offers play song, playing now, rename and delete; bit 8 (playlist share)
			// depends on playback, and bits 12 and 13 (share and unshare) depend on shuffle.
			iFlags = FLAG_1 | FLAG_2 | FLAG_16 | FLAG_32;

			if (true == gui.isPlaybackEnabled()) {
				iFlags |= FLAG_256;
			}

			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_4096 | FLAG_8192;
			}
		}
		else if (CategoryType.SHARED_PLAYLIST == type) {
			// A shared playlist gets rename, delete and bit 9 (playlist unshare) only when
			// playback is enabled.
			iFlags = FLAG_1 | FLAG_2;

			if (true == gui.isPlaybackEnabled()) {
				iFlags |= FLAG_16 | FLAG_32 | FLAG_512;
			}
		} else if (CategoryType.ALBUM == type) {
			// Album, artist and genre use the same mask, 1 | 2 | 8 | 64 = 75, and add share and
			// unshare when shuffle is enabled.
			iFlags = FLAG_1 | FLAG_2 | FLAG_8 | FLAG_64;

			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_4096 | FLAG_8192;
			}
		} else if (CategoryType.ARTIST == type) {
			iFlags = FLAG_1 | FLAG_2 | FLAG_8 | FLAG_64;

			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_4096 | FLAG_8192;
			}
		} else if (CategoryType.GENRE == type)
		{
			iFlags = FLAG_1 | FLAG_2 | FLAG_8 | FLAG_64;

			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_4096 | FLAG_8192;
			}
		}

		else if (CategoryType.ALBUMS == type
				|| CategoryType.ARTISTS == type
				|| CategoryType.GENRES == type) {
			iFlags = FLAG_1 | FLAG_2;

			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_1024 | FLAG_2048;
			}
		}

		else if (CategoryType.GROUP == type)
		{
			// A group enables nothing unless shuffle is enabled, and then only share all and
			// unshare all.
			if (true == gui.isShuffleEnabled()) {
				iFlags |= FLAG_1024 | FLAG_2048;
			}
		}

		// If the selection can't be played, disable add to playlist
		if (0 != (iFlags & FLAG_64)) {
			if (false == gui.canPlaySelection()) {
				iFlags -= FLAG_64;
			}
		}

		return iFlags;
	}

	@Override
	protected ActionListener getActionListener(int index) {
		// Built on first use; the same listener serves every entry, and the index is ignored
		// because the action command identifies the entry.
		if (null == listener) {
			listener = new MenuActionListener();
		}
		return listener;
	}

	@Override
	protected boolean isSelectable(String action) {

		if (action.equals(resources.savePlaylistAction)) {
			return true;
		}

		if (action.equals(resources.deletePlaylistAction)) {
			return true;
		}

		if (action.equals(resources.addToPlaylistAction)) {
			return true;
		}

		return false;
	}

	private class MenuActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {

			// The event source must be an InstanceMenuItem, whose action command is one of the
			// skin's action keys.
			String action = ((InstanceMenuItem) ae.getSource())
			.getActionCommand();

			CategoryNavigator navigator = (CategoryNavigator) gui
			.getNavigator();

			// Commands with no branch below, such as the add-to-playlist key, fall through and do
			// nothing.
			if (resources.newPlaylistAction.equals(action)) {
				navigator.newPlaylist();
			} else if (resources.renamePlaylistAction.equals(action)) {
				navigator.renamePlaylist();
			} else if (resources.deletePlaylistAction.equals(action)) {
				navigator.deletePlaylist();
			} else if (resources.savePlaylistAction.equals(action)) {
				navigator.savePlaylist();
			} else if (resources.playingNowAction.equals(action)) {
				navigator.playingNow();
			} else if (resources.playSongAction.equals(action)) {
				navigator.playSong();
			} else if (resources.clearSearchResultsAction.equals(action)) {
				navigator.clearSearchResults();
			} else if (resources.playlistShareAction.equals(action)) {
				navigator.sharePlaylist();
			} else if (resources.playlistUnshareAction.equals(action)) {
				navigator.unsharePlaylist();
			} else if (resources.shareAllAction.equals(action)) {
				navigator.shareAll();
			} else if (resources.unshareAllAction.equals(action)) {
				navigator.unshareAll();
			} else if (resources.shareAction.equals(action)) {
				navigator.share();
			} else if (resources.unshareAction.equals(action)) {
				navigator.unshare();
			}
		}
	}

}
