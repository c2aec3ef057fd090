package qnext.external.services.jukebox.setup.gui.share.dialog;

import com.qnext.explorer.sidebar.OptionDeclaration;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import qnext.external.services.common.config.ServiceConfiguration;
import qnext.external.services.jukebox.engine.media.QualityLevel;
import qnext.external.services.jukebox.medialibrary.MediaLibraryScanner;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.external.services.jukebox.setup.gui.share.ServiceSettings;
import qnext.services.api.IconAPI;
import qnext.services.api.SkinAPI;

/**
 * The Jukebox's page of the host's sharing wizard: the folders (or audio and playlist files) shared, the
 * qualities the Web Jukebox offers, whether the iTunes and Windows Media Player playlists are shared too,
 * or that nothing is shared. The page is the skin frame PLJBIZone built into the host's panel; the
 * JukeboxServerConfiguration it edits shows and takes its choices through update.
 */
public class ContentShareDialog
{
	private static final String FRAME = "PLJBIZone";
	private static final int CHILD_ID = 0;

	private final SkinAPI skin;
	private final IconAPI icons;
	private final Set libraries = MediaLibraryScanner.detectLibraries();
	private final DefaultTableModel folders = new DefaultTableModel(new Object[] { "Shared folders and files" }, 0) {
		public boolean isCellEditable(int row, int column) { return false; }
	};
	private InstancePanel panel;
	private SkinFrame frame;
	private JukeboxServerConfiguration shown;

	public ContentShareDialog(SkinAPI skin, IconAPI icons)
	{
		this.skin = skin;
		this.icons = icons;
	}

	/**
	 * The choices of the page as the host's wizard lists them: the folders, the qualities and each external
	 * library found on this computer.
	 * @param data the configuration edited; the choices do not depend on it
	 */
	public OptionDeclaration[] getOptions(ServiceConfiguration data)
	{
		List options = new ArrayList();
		options.add(new OptionDeclaration("folders", "Folders to share", icons.getFileIcon(new File(System.getProperty("user.home")))));
		options.add(new OptionDeclaration("qualities", "Qualities offered", null));
		for (Iterator it = libraries.iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			options.add(new OptionDeclaration(name, name + " playlists", null));
		}
		return (OptionDeclaration[]) options.toArray(new OptionDeclaration[options.size()]);
	}

	/**
	 * Builds the page into the host's panel, which is shown in a skin frame.
	 */
	public void setPanel(InstancePanel panel)
	{
		this.panel = panel;
		frame = SkinWindow.getSkinFrame(panel);
		skin.getUtility().addChildTemplate(frame, null, FRAME, panel, CHILD_ID);
		JTable table = (JTable) find("JBI.folders");
		table.setModel(folders);
		table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
			protected void setValue(Object path) {
				setText((String) path);
				setIcon(icons.getFileIcon(new File((String) path)));
			}
		});
		((AbstractButton) find("JBI.folders.add")).addActionListener(e -> chooseFolders());
		((AbstractButton) find("JBI.folders.remove")).addActionListener(e -> {
			int[] rows = table.getSelectedRows();
			for (int i = rows.length - 1; 0 <= i; i--) folders.removeRow(rows[i]);
		});
		check("JBI.itunes").setEnabled(libraries.contains(MediaLibraryScanner.ITUNES_NAME));
		check("JBI.wmp").setEnabled(libraries.contains(MediaLibraryScanner.WMP_NAME));
	}

	/**
	 * Shows the choices of the configuration in the page, or takes the page's choices into it.
	 */
	public void update(JukeboxServerConfiguration config, boolean store)
	{
		if (null == panel) return; // not shown

		List qualities = config.getQualitySettings().getQualities();
		ServiceSettings settings = config.getServiceSettings();
		if (store)
		{
			List paths = new ArrayList();
			for (int row = 0; row < folders.getRowCount(); row++) paths.add(folders.getValueAt(row, 0));
			config.setSharedPlaylists(paths);
			qualities.clear();
			if (check("JBI.quality.high").isSelected()) qualities.add(QualityLevel.HIGH);
			if (check("JBI.quality.low").isSelected()) qualities.add(QualityLevel.LOW);
			settings.setItunesEnabled(check("JBI.itunes").isSelected());
			settings.setWmpEnabled(check("JBI.wmp").isSelected());
		}
		else
		{
			shown = config;
			folders.setRowCount(0);
			for (Iterator it = config.getSharedPlaylists().iterator(); it.hasNext();) folders.addRow(new Object[] { it.next() });
			check("JBI.quality.high").setSelected(qualities.contains(QualityLevel.HIGH));
			check("JBI.quality.low").setSelected(qualities.contains(QualityLevel.LOW));
			check("JBI.itunes").setSelected(settings.isItunesEnabled());
			check("JBI.wmp").setSelected(settings.isWmpEnabled());
			check("JBI.disabled").setSelected(false);
		}
	}

	/**
	 * Settles the choices before they are taken: the server must offer a quality, so with none chosen it
	 * offers the files as they are (high).
	 */
	public void applySettings()
	{
		if (!check("JBI.quality.high").isSelected() && !check("JBI.quality.low").isSelected())
			check("JBI.quality.high").setSelected(true);
	}

	/**
	 * Drops the edits: the page shows again the choices last shown.
	 */
	public void cancel()
	{
		if (null != shown) update(shown, false);
	}

	/**
	 * Takes the page out of the host's panel.
	 */
	public void dispose()
	{
		if (null != panel) skin.getUtility().removeChildTemplate(frame, panel);
		panel = null;
		shown = null;
	}

	/**
	 * Whether the user chose to share nothing.
	 */
	public boolean isShareDisabled()
	{
		return null != panel && check("JBI.disabled").isSelected();
	}

	private void chooseFolders()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		if (JFileChooser.APPROVE_OPTION != chooser.showDialog(panel, "Share")) return;

		File[] files = chooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++)
		{
			String path = files[i].getAbsolutePath();
			boolean listed = false;
			for (int row = 0; row < folders.getRowCount(); row++) listed |= path.equals(folders.getValueAt(row, 0));
			if (!listed) folders.addRow(new Object[] { path });
		}
	}

	private Object find(String id)
	{
		return frame.getSkinContentPane().findComponent(id + "." + CHILD_ID);
	}

	private AbstractButton check(String id)
	{
		return (AbstractButton) find(id);
	}
}
