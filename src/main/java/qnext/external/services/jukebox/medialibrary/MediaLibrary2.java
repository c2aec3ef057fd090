package qnext.external.services.jukebox.medialibrary;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import qnext.external.services.lib.common.BaseListener;
import qnext.external.services.lib.common.MediaItemListener;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * Contract of the jukebox media library: lookup, metadata, listeners, marking, moving and loading
 * of items.
 */
public interface MediaLibrary2 {
	/**
	 * Listeners added here cover the whole library; addItemListener attaches to a single item.
	 */
	public void addListener(BaseListener pListener);

	public void removeListener(BaseListener pListener);

	public boolean isReady();

	/**
	 * Looks up a media library item.
	 */
	public MediaSong lookupItem(Object item, boolean doFollowHierarchy);

	/**
	 * Resolves item's physical file, if any.
	 */
	public File getFileFor(MediaSong item);

	public int getItemCount();

	/**
	 * Obtains specific item metadata.
	 */
	public LibraryNode getMetadata(MediaSong item);

	/**
	 * Unlike getMetadata, this starts from a file and not from an item already in the library.
	 */
	public LibraryNode readMetadata(File mediaFile);

	public boolean hasItem(MediaSong item);

	public LibraryItem buildItem(MediaSong item, List newFiles);

	public Collection getChildren(MediaSong pCategoryItem);

	public Collection getTracks(MediaSong pCategoryItem);

	public void addItemListener(MediaSong item, MediaItemListener listener);

	public void removeItemListener(MediaSong pItem, MediaItemListener pListener);

	public Collection searchItems(MediaSong pItem, final String text);
	
	public void appendStatus(StringBuffer info);

	public Enumeration enumerateIds();

	public boolean isUpdating();

	public boolean isValid(MediaSong pItem);

	/**
	 * isFavorite is a Boolean object, so unlike isMarked it can also be null.
	 */
	public Collection filterItems(boolean isMarked, Boolean isFavorite);

	public MediaSong resolveItem(MediaSong item);

	public void markItem(MediaSong item, boolean value);

	public void setFavorite(MediaSong item, boolean value);

	/**
	 * Moves selected item.
	 * @param item - media library item.
	 * @param destination - new root node.
	 */
	public void moveItem(MediaSong item, MediaSong destination);

	/**
	 * Loads a file into the library, again when it has changed or when forced.
	 * @return the file's item, null when it cannot be loaded.
	 */
	public MediaSong addFile(File file, boolean force);

	/**
	 * Scans the library's folders again.
	 */
	void refresh();
}
