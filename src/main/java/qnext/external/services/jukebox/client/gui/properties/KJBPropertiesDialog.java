/*
 * Shows and edits the properties of one or more selected tracks in a parameter table. onCreate
 * starts one TrackLoader per selected item, and MetadataCollector merges each loader's report into
 * the volatile fields, replacing values that differ between items with the localized
 * multiple-values marker. Once every item has reported, refreshFields runs on the Swing event
 * thread to fill the rows, icon and heading and to decide whether editing is allowed. onApply
 * sends the first four row values as a SetPropertiesCommand, and hiding the panel sends a
 * SaveCommand when an apply has happened, unloads the loaders and closes. setSelectedItems,
 * setClientGui, setSkinConfig and setReady must be called before showDialog, since onCreate and
 * refreshFields read them.
 */
package qnext.external.services.jukebox.client.gui.properties;

import com.qnext.media.audio.codecs.sampled.file.mpeg.MpegAudioFileReader;
import com.qnext.skin.SkinException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.MetadataListener;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.gui.skin.SkinPanelContext;
import qnext.external.services.common.gui.table.ParameterTablePanel;
import qnext.external.services.jukebox.client.loader.TrackLoader;
import qnext.external.services.jukebox.client.gui.DefaultTextProvider;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.core.locale.text.LocaleStrings;
import qnext.external.services.jukebox.engine.media.node.TrackNode;
import qnext.external.services.jukebox.data.types.util.DurationFormatter;
import qnext.external.services.jukebox.core.data.command.SaveCommand;
import qnext.external.services.jukebox.core.data.command.SetPropertiesCommand;
import qnext.external.services.lib.async.event.result.ResultEvent;
import qnext.services.api.SkinAPI;

public class KJBPropertiesDialog extends ParameterTablePanel
{
    /**
     * Set by the owner; refreshFields enables editing only when this is true and the merged file
     * type is editable.
     */
    private boolean ready;
    /**
     * Holds VersionedItem entries; onApply and componentHidden send their commands against the
     * first one, and replaceTrackId swaps entries in place.
     */
    private List selectedItems;
    private JukeboxView skinConfig;
    private ComponentVisibilityListener componentListener;
    private KJBClientGui clientGui;
    /**
     * One loader per selected item, in selection order; each is unloaded when the panel is hidden.
     */
    private TrackLoader[] trackItems;
    /**
     * Stored in a merged field when the selected items disagree; onApply and getFieldValue treat a
     * cell holding it as no value, so an untouched mixed row is never written back.
     */
    private final String multipleValuesMarker = getLocalizedString(LocaleStrings.MULTIPLE_VALUES);

    // these arrive on a thread to retrieve metadata
    //
    private volatile String title;
    /**
     * Written by MetadataCollector on the loader thread and read by refreshFields on the event
     * thread; volatile makes the loader's writes visible there.
     */
    private volatile String artist;
    private volatile String album;
    private volatile String genre;
    private volatile String year;
    /**
     * Unlike the text fields this is a sum over all items, not a merged value.
     */
    private volatile Long totalDuration;
    private volatile String modifiedDate;
    private volatile String size;
    /**
     * Combined through FileType.merge, so a mixed selection becomes MULTI_EDIT or MULTI_NO_EDIT.
     */
    private volatile FileType fileType;
    private volatile String fileName;

    public KJBPropertiesDialog(SkinPanelContext skinPanelCtx) throws SkinException
    {
        // Delegates with expandable set to false.
        this(skinPanelCtx, false);
    }

    public KJBPropertiesDialog(SkinPanelContext skinPanelCtx, boolean expandable) throws SkinException
    {
        super(skinPanelCtx, expandable);

        // close myself if parent hides me
        //
        componentListener = new ComponentVisibilityListener();
        // Removed again in release.
        addComponentListener(componentListener);
    }

    public void setSelectedItems(List selectedItems)
    {
        this.selectedItems = selectedItems;
    }

    public void setClientGui(KJBClientGui clientGui)
    {
        this.clientGui = clientGui;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public void setSkinConfig(JukeboxView skinConfig)
    {
        this.skinConfig = skinConfig;
    }

    @Override
    protected void onCreate()
    {
        // The panel starts disabled and read-only; only refreshFields can enable it, so a null
        // selection leaves it that way.
        setEnabled(false);
        setEditMode(false);

        if (null == selectedItems)
            return;

        // load all selected items, display, and respond to changes
        //
        int size = selectedItems.size();
        // An empty selection creates no loaders, so the collector never reaches its count and
        // refreshFields never runs.
        trackItems = new TrackLoader[size];
        MetadataCollector collector = new MetadataCollector(size);

        // Each element is cast to VersionedItem; the loop runs by count, keeping the iterator and
        // the array index aligned.
        Iterator i = selectedItems.iterator();
        for (int x = 0; x < size; x++)
        {
            TrackLoader item = new TrackLoader(((VersionedItem) i.next()).getDuid());
            trackItems[x] = item;
            item.addListener(collector);

            // clientGui must already be set; the loader gets its connection and data context
            // before load starts it.
            item.setConnection(clientGui.getConnection());
            item.setDataContext(clientGui.getDataContext());
            item.load();
        }
    }

    @Override
    protected void onApply()
    {
        super.onApply();
        // Used as a flag: it becomes 1 as soon as any row yields a value.
        int handled = 0;
        String emptyKey = DefaultTextProvider.getEmptyValue(getSkinApi());
        // Rows 0 to 3 are title, artist, album and genre as put by refreshFields; a skipped row
        // leaves its slot null. Example: the title cell holds the marker and the artist cell holds
        // "X", giving {null, "X", null, null}.
        String[] values = new String[4];
        for (int x = 0; x < 4; x++)
        {
            Object o = model.getValueAt(x, 1);
            // Null, the marker and the empty placeholder mean unchanged, so those texts are never
            // written onto the tracks.
            if (null == o || o.equals(multipleValuesMarker) || o.equals(emptyKey))
                continue;
            values[x] = o.toString();
            handled = 1;
        }

        // Nothing to send when all four rows were skipped.
        if (0 == handled)
            return;

        // Sets the flag componentHidden checks before sending a SaveCommand.
        clientGui.setPropertiesVisible(true);

        // Ids are taken in selection order, one per selected item.
        Duid[] duids = new Duid[selectedItems.size()];
        Iterator i = selectedItems.iterator();
        for (int x = 0; x < duids.length; x++)
            duids[x] = ((VersionedItem) i.next()).getDuid();

        SetPropertiesCommand command = new SetPropertiesCommand();
        command.setDuids(duids);
        command.setValues(values);
        command.setListener(new TagEditListener(clientGui));

        // The command runs through the IDataCommandable looked up from the data context, targeted
        // at the first selected item; the TagEditListener receives the result.
        IDataCommandable cmd = (IDataCommandable) clientGui.getDataContext().lookup(IDataCommandable.class);
        cmd.execute((VersionedItem) selectedItems.get(0), command);
    }

    public String getFieldValue(int x)
    {
        // Same filter as onApply: a null, marker or empty-placeholder cell in column 1 gives null,
        // otherwise the cell text.
        Object result = model.getValueAt(x, 1);
        if (null == result ||
            result.equals(multipleValuesMarker) ||
            result.equals(DefaultTextProvider.getEmptyValue(getSkinApi())))
        {
            return null;
        }

        return (String) result;
    }

    /**
     * fills the table with the collected metadata
     */
    private void refreshFields()
    {
        SkinAPI api = getSkinApi();
        // Only artist, album and genre pass through DefaultTextProvider.translate, and the result
        // overwrites the fields; the title is shown as merged.
        artist = DefaultTextProvider.translate(api, artist);
        album = DefaultTextProvider.translate(api, album);
        genre = DefaultTextProvider.translate(api, genre);

        // Row order matters: the first four rows are the ones onApply reads and canEditCell
        // allows.
        putRow(getLocalizedString(LocaleStrings.TITLE), title);
        putRow(getLocalizedString(LocaleStrings.ARTIST), artist);
        putRow(getLocalizedString(LocaleStrings.ALBUM), album);
        String key = getLocalizedString(LocaleStrings.GENRE);
        putRow(key, genre);
        // Shows the summed duration of all items.
        putRow(getLocalizedString(LocaleStrings.DURATION), DurationFormatter.formatDuration(totalDuration));
        // The year row is left out when the merged year is empty, for example when no item has a
        // year.
        if (null != year && 0 < year.length())
            putRow(getLocalizedString(LocaleStrings.YEAR), year);
        putRow(getLocalizedString(LocaleStrings.MODIFIED_DATE), modifiedDate);
        putRow(getLocalizedString(LocaleStrings.SIZE), size);

        // Defaults for when no report carried properties.
        if (null == fileType)
            fileType = FileType.OTHER;
        if (null == fileName)
            fileName = "";
        // OTHER has no icon, so the image keeps what it had.
        ImageIcon icon = fileType.getIcon(skinConfig);
        if (null != icon)
            dialog.getImage().setIcon(icon);
        // Mixed file names give the localized multiple title with "%0%" replaced by the selection
        // count, so three items put "3" in its place; otherwise the single file name is the
        // heading.
        setHeading(fileName.equals(multipleValuesMarker) ? getLocalizedString(LocaleStrings.MULTIPLE_TITLE).replaceFirst("%0%", Integer.toString(selectedItems.size())) : fileName);
        getSkinContentPane().resizeComponents();

        // Only OGG, MP3 and MULTI_EDIT are editable, and ready must also be true.
        boolean editable = fileType.isEditable();
        editable = ready && editable;
        setEnabled(editable);
        setEditMode(editable);

        // The genre row gets the sorted genre list as combo choices only when editing is enabled.
        if (editable)
            setComboItems(key, genreNames);
    }

    @Override
    protected boolean canEditCell(int row, int column)
    {
        // Rows 4 and above (duration, year, date, size) are read-only; rows 0 to 3 defer to the
        // base rules.
        if (3 < row)
            return false;
        return super.canEditCell(row, column);
    }

    public void showDialog()
    {
        // onCreate only starts the loads, so the panel appears before its fields are filled.
        onCreate();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void onOpen()
    {
    }

    @Override
    protected void release()
    {
        // Detaches the hide listener before the base release runs.
        if (null != componentListener)
            removeComponentListener(componentListener);
        super.release();
    }

    public void replaceTrackId(Duid oldTrackId, Duid newTrackId)
    {
        // Replaces only the first item whose id equals oldTrackId, with a new VersionedItem of
        // TrackNode.ITEM_TYPE at the current data version; with no match the list is unchanged,
        // and trackItems is not touched.
        ListIterator i = selectedItems.listIterator();
        while (i.hasNext())
        {
            VersionedItem item = (VersionedItem) i.next();
            Duid trackId = item.getDuid();
            if (trackId.equals(oldTrackId))
            {
                i.set(new VersionedItem(TrackNode.ITEM_TYPE, newTrackId, DataSettings.currentVersion()));
                return;
            }
        }
    }

    @Override
    public void setBusy(boolean busy)
    {
        super.setBusy(busy);
    }

    /**
     * merges the metadata of all selected items and refreshes the display
     * once every item has reported
     */
    private class MetadataCollector implements MetadataListener
    {
        /**
         * Counts every report, including those without properties, so the refresh still happens
         * when an item has none.
         */
        private int receivedCount;
        private final int expectedCount;

        public MetadataCollector(int expectedCount)
        {
            this.expectedCount = expectedCount;
        }

        /**
         * returns the common value, or the multiple values marker if the values differ
         */
        private String mergeValue(String myValue, String newValue)
        {
            // A missing value counts as empty text. Example: "Rock" then "Rock" keeps "Rock"; a
            // later "Pop" gives the marker, which then stays for all further items.
            if (null == newValue)
                newValue = "";
            if (null == myValue)
                myValue = newValue;
            else if (!myValue.equals(multipleValuesMarker) && !myValue.equals(newValue))
                myValue = multipleValuesMarker;
            return myValue;
        }

        public void onMetadataLoaded(ResultEvent result)
        {
            // Runs on the loader's thread; the merged fields are shared with the event thread.
            MediaProperties props = (MediaProperties) result.getValue();
            if (null != props)
            {
                title = mergeValue(title, props.getString("Title"));
                artist = mergeValue(artist, props.getString("Artist"));
                album = mergeValue(album, props.getString("Album"));
                genre = mergeValue(genre, props.getString("Genre"));
                year = mergeValue(year, props.getString("Year"));

                // Missing durations count as 0; items of 180000 and 240000 sum to 420000.
                Long duration = props.getLong("Duration", 0);
                if (null == totalDuration)
                    totalDuration = 0l;
                totalDuration = totalDuration + duration;

                // A zero or missing modification time merges as empty text; otherwise the epoch
                // milliseconds are shown through Date.toString.
                long date = props.getLong("DateModified", 0);
                String strDate = "";
                if (0 != date)
                    strDate = new Date(date).toString();
                modifiedDate = mergeValue(modifiedDate, strDate);

                // The byte size is formatted before merging, so equal sizes compare as equal text.
                strDate = formatSize(props.getLong("Size [Bytes]", 0));
                size = mergeValue(size, strDate);
                // Lowercased because fromEncoding matches lowercase substrings.
                FileType type = FileType.fromEncoding(props.getString("Encoding").toLowerCase());
                fileType = FileType.merge(fileType, type);

                String fileName = props.getString("Name");
                try
                {
                    // Keeps only the last path element; if File construction throws, the trace is
                    // printed and the unshortened value is merged, with a null merged as empty
                    // text.
                    fileName = new File(fileName).getName();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Qualified because the local fileName shadows the field.
                KJBPropertiesDialog.this.fileName = mergeValue(KJBPropertiesDialog.this.fileName, fileName);
            }

            // The exact equality fires once, on the last report; invokeLater moves refreshFields
            // onto the Swing event thread because it updates components.
            if (++receivedCount == expectedCount)
            {
                SwingUtilities.invokeLater
                (
                    new Runnable()
                    {
                        public void run()
                        {
                            refreshFields();
                        }
                    }
                );
            }
        }

    }

    /**
     * Maps an encoding to an icon and an editable flag: only OGG, MP3 and MULTI_EDIT allow
     * editing, OTHER has no icon, and both MULTI types share the multiple icon from JukeboxView.
     */
    private enum FileType
    {
        OGG(true) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getOggIcon(); }},
        MP3(true) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getMp3Icon(); }},
        AAC(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getAacIcon(); }},
        WMA(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getWmaIcon(); }},
        WAV(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getWavIcon(); }},
        AU(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getAuIcon(); }},
        AIFF(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getAiffIcon(); }},
        OTHER(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return null; }},
        MULTI_EDIT(true) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getMultipleIcon(); }},
        MULTI_NO_EDIT(false) { @Override public ImageIcon getIcon(JukeboxView skin) { return skin.getMultipleIcon(); }};

        private final boolean editable;

        private FileType(boolean editable)
        {
            this.editable = editable;
        }

        public boolean isEditable()
        {
            return editable;
        }

        public abstract ImageIcon getIcon(JukeboxView skin);

        public static FileType fromEncoding(String encoding)
        {
            // The first matching substring wins in the order shown, for example "mpeg" gives MP3;
            // no match gives OTHER.
            if (-1 != encoding.indexOf("ogg"))
                return OGG;
            else if (-1 != encoding.indexOf("mpeg"))
                return MP3;
            else if (-1 != encoding.indexOf("aac"))
                return AAC;
            else if (-1 != encoding.indexOf("wma"))
                return WMA;
            else if (-1 != encoding.indexOf("wav"))
                return WAV;
            else if (-1 != encoding.indexOf("au"))
                return AU;
            else if (-1 != encoding.indexOf("aiff"))
                return AIFF;
            else
                return OTHER;
        }

        public static FileType merge(FileType myType, FileType newType)
        {
            // A null type counts as OTHER; the first type is kept as is, equal types stay, and
            // differing types become MULTI_EDIT only when both are editable. Example: OGG then MP3
            // gives MULTI_EDIT; MP3 then WAV gives MULTI_NO_EDIT, which any later differing type
            // leaves unchanged.
            if (null == newType)
                newType = OTHER;
            if (null == myType)
                myType = newType;
            else if (!myType.equals(newType))
            {
                if (myType.isEditable() && newType.isEditable())
                    myType = MULTI_EDIT;
                else
                    myType = MULTI_NO_EDIT;
            }
            return myType;
        }
    }

    /**
     * Only componentHidden acts; the other callbacks are empty.
     */
    private class ComponentVisibilityListener implements ComponentListener
    {
        public void componentResized(ComponentEvent componentEvent)
        {
        }

        public void componentMoved(ComponentEvent componentEvent)
        {
        }

        public void componentShown(ComponentEvent componentEvent)
        {
        }

        public void componentHidden(ComponentEvent componentEvent)
        {
            // The save is sent only after onApply set the properties flag, against the first
            // selected item.
            if (clientGui.isPropertiesVisible())
            {
                SaveCommand cmd = new SaveCommand();
                IDataCommandable command = (IDataCommandable) clientGui.getDataContext().lookup(IDataCommandable.class);
                command.execute((VersionedItem) selectedItems.get(0), cmd);
            }

            // deregister from item loaders
            //
            if (null != trackItems)
            {
                // Unloading stops further reports for this panel; skipped when onCreate never
                // created loaders.
                for (int x = 0; x < trackItems.length; x++)
                    trackItems[x].unload();
            }
            close();
        }
    }


    private static final String[] genreNames;


    static
    {
        // Cloned before sorting so the MpegAudioFileReader array keeps its order; the copy is
        // sorted ignoring case.
        genreNames = (String[]) MpegAudioFileReader.id3v1genres.clone();
        Arrays.sort(genreNames, String.CASE_INSENSITIVE_ORDER);
    }

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
}
