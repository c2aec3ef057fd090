/*
 * Builds a Swing diagnostic panel that queries a MediaLibrary and prints timed results into a text
 * area. buildMainPanel puts a query bar on top, a trace-option bar at the bottom, and a split pane
 * in the middle, with the library tree on the left and the output on the right. Every button is
 * routed through actionPerformed by its command string. Queries start from the node selected in
 * the tree. Top-level nodes come from library.enumerateIds, and deeper levels are loaded on demand
 * through a popup "Build" item, limited by each node's remaining depth. The UI fields are assigned
 * only while the panel is built, so handlers can run only after buildMainPanel.
 */
package qnext.external.services.jukebox.medialibrary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;
import qnext.external.services.lib.media.MediaSong;
import qnext.external.services.lib.data.model.LibraryItem;
import qnext.external.services.lib.data.model.LibraryNode;

/**
 * This is a TraceQueryPanel class which displays
 * the UI to communicate with the MediaLibrary
 *
 */
final class TraceQueryPanel implements ActionListener
{
	//////////////////////////////////////////////////////////////////////
	// Internal data
	//////////////////////////////////////////////////////////////////////

	/**
	 * Error messages
	 */
	private static final int emptyError = 0;
	private static final int noRootError = 1;
	private static final int libraryError = 2;
	private static final int internalError = 3;
	/**
	 * Indexed by the four error constants above, so their order must match, e.g.
	 * printErrorIndex(noRootError) prints "!1: No query root!".
	 */
	private static final String []errorMessages = {
		"Empty collection!",
		"No query root!",
		"Media library exception: ",
		"Internal exception: "
	};

	/**
	 * Predefined options
	 */
	private static final String categoryOption = "Category";
	private static final String resourceOption = "Resource";
	/**
	 * The three trace options decide what printResults prints for each item, and whether queries
	 * first map each item to its metadata.
	 */
	private static final String byUidOption = "By UID";
	private static final String byNameOption = "By Name";
	private static final String wholeOption = "Whole";

	/**
	 * Command flags
	 */
	private static final String requestCommand = "Request";
	/**
	 * Command strings double as button labels, because addButton sets each button's action command
	 * to its label.
	 */
	private static final String asStringCommand = "AsString";
	private static final String getSharedCommand = "GetShared";
	private static final String clearCommand = "Clear";

	/**
	 * UI elements
	 */
	private JComboBox typeBox;
	private JTextField keyField;
	private JTextField countField;
	private JTextArea outputArea;
	/** Displays context data on the resources */
	private JTree queryTree;
	private JComboBox traceByBox;
	private JCheckBox shortTraceBox;
	private JCheckBox clearRequestBox;

	/**
	 * Target of every query, tree expansion and status dump; fixed at construction.
	 */
	private final MediaLibrary library;

	//////////////////////////////////////////////////////////////////////
	// Construction
	//////////////////////////////////////////////////////////////////////

	/**
	 * Creates the query panel bound to the given library
	 * @param library
	 */
	public TraceQueryPanel(MediaLibrary library) {
		// Builds no UI; the UI fields stay null until buildMainPanel runs, as both factory methods
		// arrange.
		this.library = library;
	}

	//////////////////////////////////////////////////////////////////////
	// Factory methods
	//////////////////////////////////////////////////////////////////////

	/**
	 * Returns dialog containing query panel
	 */
	public static JDialog createDialog(MediaLibrary library, Frame parent) {
		final TraceQueryPanel panel = new TraceQueryPanel(library);
		// The dialog is sized 700 by 450 and returned without being made visible.
		JDialog dlg = new JDialog(parent);
		dlg.setSize(700, 450);
		dlg.setTitle("Enter query to the Media Library");
		dlg.addWindowListener(new WindowAdapter () {
			public void windowClosed(WindowEvent we) {
				// Only logs the close to standard output.
				System.out.println("Query Dlg Closed");
				super.windowClosed(we);
		}});
		
		Container c = dlg.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(panel.buildMainPanel(), BorderLayout.CENTER);

		return dlg;
	}

	/**
	 * Returns container holding the query panel
	 */
	public static Container createPanel(MediaLibrary library) {
		// Returns just the built panel, for embedding without a dialog.
		return new TraceQueryPanel(library).buildMainPanel();
	}

	// ========================================================
	// ActionListener Interface

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		// Any Throwable, including a NumberFormatException from a non-numeric Count field, is
		// printed as error 3 and logged instead of reaching Swing.
		try {
			if (cmd.equals(clearCommand))
				clearOutput();
			else if (cmd.equals(asStringCommand))
				dumpContents();
			else if (cmd.equals(getSharedCommand))
				requestShared(true);
			else if (cmd.equals(requestCommand))
				runRequest();
			else 
				DebugLog.log("Unknown cmd: " + cmd, Level.WARN, true);
		} catch (Throwable th) {
			printErrorMessage(internalError, th.getMessage());
			DebugLog.logException(th, Level.WARN);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// UI definition 
	//////////////////////////////////////////////////////////////////////

	private JPanel buildMainPanel() {
		JPanel p = new JPanel(new BorderLayout());

		p.add(buildTracePanel(), BorderLayout.SOUTH);
		p.add(buildQueryPanel(), BorderLayout.NORTH);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		p.add(split, BorderLayout.CENTER);

		// outputArea is created here, before any button can fire; every print writes through it.
		outputArea = new JTextArea();
		outputArea.setEditable(false);
		JScrollPane sp = new JScrollPane(outputArea);
		sp.setAutoscrolls(true);
		split.setRightComponent(sp);
		queryTree = buildTree();
		JScrollPane qsp = new JScrollPane(queryTree);
		split.setLeftComponent(qsp);

		return p;
	}

	private JButton addButton(String name, String tooltip, char mnemonic, Container parent) {
		JButton button = new JButton(name);
		button.setToolTipText(tooltip);
		// The label doubles as the action command so that actionPerformed can match it against the
		// command constants.
		button.setActionCommand(name);
		button.addActionListener(this);
		// A mnemonic of '\0' means the button gets none.
		if ('\0' != mnemonic)
			button.setMnemonic(mnemonic);
		parent.add(button);
		return button;
	}

	private JPanel buildTracePanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Trace by:"));
		traceByBox = new JComboBox();
		traceByBox.addItem(byUidOption);
		traceByBox.addItem(byNameOption);
		traceByBox.addItem(wholeOption);
		panel.add(traceByBox);

		shortTraceBox = new JCheckBox("Short trace");
		shortTraceBox.setToolTipText("Trace only general information, no exact resource");
		panel.add(shortTraceBox);
		clearRequestBox = new JCheckBox("Clear request");
		clearRequestBox.setToolTipText("Clear output window before each new request");
		panel.add(clearRequestBox);

		addButton(clearCommand, "Clear output trace window", 'C', panel);
		return panel;
	}

	private JPanel buildQueryPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Type:"));
		typeBox = new JComboBox();
		typeBox.setToolTipText("Type of requested query (for resources or for property)");
		typeBox.addItem(categoryOption);
		typeBox.addItem(resourceOption);
		panel.add(typeBox);
		panel.add(new JLabel("Key:"));
		keyField = new JTextField("", 20);
		keyField.setToolTipText("Resorce keyword. Used only when type is 'Resource'");
		panel.add(keyField);

		JButton b = addButton(requestCommand, "Request query from Media Library and print results", 'R', panel);
		panel.add(new JLabel("Count: "));
		countField = new JTextField("1");
		countField.setPreferredSize(new Dimension(30, 20));
		panel.add(countField);

		addButton(asStringCommand, "Traces the contents of the Media Library as string", 'S', panel);
		// The GetShared button exists only if library.isUpdating() is true when the panel is
		// built; it is never added or removed later.
		if (library.isUpdating())
			addButton(getSharedCommand, "Request the shared resources in the Media Library and prints the resuts", 'S', panel);
		b.requestFocus();
		return panel;
	}

	private JTree buildTree() {
		final JTree tree = new JTree();
		tree.setRootVisible(true);
		// Top-level nodes come from library.enumerateIds, and TraceTreeModel casts each element to
		// LibraryItem.
		tree.setModel(new TraceTreeModel(library.enumerateIds()));

		JMenuItem pmi = new JMenuItem("Build");
		pmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				TreePath path = tree.getSelectionPath();
				// Acts on the current selection, which showPopupMenu sets to the clicked node
				// before showing the menu.
				if (null == path)
					return;

				TraceNode node = (TraceNode) path.getLastPathComponent();
				// Only a node that still allows children and has none yet is built, so a node that
				// already has children is not loaded again.
				if (!node.getAllowsChildren() || !node.isLeaf())
					return;
				addChildren(node);

				tree.expandPath(path);
		}});

		final JPopupMenu pm = new JPopupMenu();
		pm.add(pmi);

		tree.addMouseListener(new MouseAdapter() {
			// The popup trigger is checked on both press and release because platforms differ in
			// which event carries it.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopupMenu(e);
			}
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopupMenu(e);
			}

			private void showPopupMenu(MouseEvent e) {
				// Check for tree node under the cursor
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (null == path)
					return; // no pop-up
				TraceNode node = (TraceNode) path.getLastPathComponent();
				// The menu appears only for buildable nodes. Selecting the path first lets the
				// Build action find the same node.
				if (!node.getAllowsChildren() || !node.isLeaf())
					return;
				tree.setSelectionPath(path);
				pm.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		tree.setToolTipText("Media Library Tree");
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);		
				// The root holds a null user object and keeps the default text; every other node
				// shows its item's name, with the id as its tooltip.
				LibraryItem item = (LibraryItem) ((TraceNode)value).getUserObject();
				if (null != item) {
					setToolTipText(item.getId().toString());
					setText(((LibraryItem)item).getName());
				}
				return this;
			}
		});
		
		return tree;
	}

	//////////////////////////////////////////////////////////////////////
	// Implementation
	//////////////////////////////////////////////////////////////////////

	/**
	 * Requests query from MediaLibrary and prints the results
	 */
	private void runRequest() {
		// The lead selection is the query root; with nothing selected, error 1 is printed instead.
		TreePath path = queryTree.getLeadSelectionPath();
		if (null != path) {
			TraceNode node = (TraceNode) path.getLastPathComponent();
			LibraryItem item = (LibraryItem) node.getUserObject();

			if (clearRequestBox.isSelected())
				clearOutput();

			String query = keyField.getText();
			// An empty key becomes null, which switches Resource queries from searchItems to
			// getTracks.
			if (0 == query.length()) 
				query = null;
			
			int requestCount = Integer.valueOf(countField.getText());
			long total = 0;
			// Runs the query requestCount times and prints results only on the last pass. With a
			// count of 3, the passes are i = 0, 1, 2 and only i = 2 meets i >= 2. A count of 0 or
			// less runs nothing.
			for (int i=0; i<requestCount; ++i) {
				total += performQuery((String)typeBox.getSelectedItem(), query, item.getId(), i >= requestCount - 1);
			}
			// The summed time is printed only when more than one request ran.
			if (requestCount > 1)
				printLine("All Requests took: " + total + " ms");
		} else
			printErrorIndex(noRootError);
	}

	private long performQuery(String type, String key, MediaSong resourceId, boolean printResults) {
		try {
			// traceById is true for every trace option except By UID; when true, each Resource
			// result is replaced by library.getMetadata of that item before printing.
			boolean traceById = !byUidOption.equals(traceByBox.getSelectedItem());

			long requestStartTime = System.currentTimeMillis();
			Collection result;
			// Category lists the children of the root id and ignores both the key and the trace
			// option.
			if (type.equals(categoryOption))
				result = library.getChildren(resourceId);
			else {
				if (!traceById)
					if (key == null)
						result = library.getTracks(resourceId);
					else
						result = library.searchItems(resourceId, key);
				else {
					Collection items;
					if (key == null)
						items = library.getTracks(resourceId);
					else
						items = library.searchItems(resourceId, key);
					result = new ArrayList(items.size());		
					for (Iterator it = items.iterator(); it.hasNext();) {
						result.add(library.getMetadata((MediaSong) it.next()));
					}
				}
			}

			// Only the library call is timed; printing is left out of the duration.
			long duration = System.currentTimeMillis() - requestStartTime;
			if (printResults) {
				printLine("Request took: " + duration + " ms");
				printResults(result);
			}
			return duration;
		} catch (Exception mle) {
			printErrorMessage(libraryError, mle.getMessage());
			DebugLog.logException(mle, Level.WARN);
			// On any exception, the message is printed as error 2 and -1 is returned as the
			// duration.
			return -1;
		}
	}

	/**
	 * Requests the shared (or not shared) resources and prints the results
	 */
	private void requestShared(boolean shared) {
		try {
			// Same rule as in performQuery: every option except By UID maps results to metadata.
			boolean traceById = !byUidOption.equals(traceByBox.getSelectedItem());

			long requestStartTime = System.currentTimeMillis();

			Collection result;
			if (!traceById) 
				result = library.filterItems(shared, null);
			else {
				Collection items;
				// filterItems receives the shared flag and null as its second argument;
				// actionPerformed always passes true for the flag.
				items = library.filterItems(shared, null);
				result = new ArrayList(items.size());		
				for (Iterator it = items.iterator(); it.hasNext();) {
					result.add(library.getMetadata((MediaSong) it.next()));
				}
			}

			long duration = System.currentTimeMillis() - requestStartTime;
			printLine("Request took: " + duration + " ms");
			printResults(result);
		} catch (Exception mle) {
			printErrorMessage(libraryError, mle.getMessage());
			DebugLog.logException(mle, Level.WARN);
		}
	}
	
	/**
	 * Prints the Media Library as string
	 */
	private void dumpContents() {
		StringBuffer buffer = new StringBuffer();
		// The library writes its status into the buffer, which is then printed as a single line.
		library.appendStatus(buffer);
		printLine("Search contents: " + buffer);
	}

	private void printResults(Collection items) {
		// A null or empty collection prints error 0 instead of a count.
		if (null != items && (0 < items.size())) {
			printLine("Found: " + items.size());
			if (!shortTraceBox.isSelected()) {
				// More than 200 items asks for confirmation first. YES_OPTION equals OK_OPTION, so
				// only Yes continues; No returns without the closing separator line.
				if (items.size() > 200) {
					if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
						SwingUtilities.windowForComponent(traceByBox), 
						"Found: " + items.size() +". ", 
						"Are you sure for long trace?", 
						JOptionPane.YES_NO_OPTION))
						return;
				}
				int i = 0;
				for (Iterator it = items.iterator(); it.hasNext(); ++i) {
					Object item = it.next(), traceValue = item;
					// The trace option is read again for each item. By Name and By UID pick the
					// name or id of LibraryItem and LibraryNode values. Whole, or any other item
					// type, prints the item itself through string concatenation.
					Object opt = traceByBox.getSelectedItem();
					if (item instanceof LibraryItem) {
						LibraryItem li = (LibraryItem) item;
						if (byNameOption.equals(opt)) traceValue = li.getName();
						else if (byUidOption.equals(opt)) traceValue = li.getId();
					} else if (item instanceof LibraryNode) {
						LibraryNode data = (LibraryNode) item;
						if (byNameOption.equals(opt)) traceValue = data.getProperty("name");
						else if (byUidOption.equals(opt)) traceValue = data.getId();
					}
					// Each line is a tab, the zero-based index, '=' and the traced value, e.g. a
					// tab then 0=value for the first item.
					printLine("\t" + i + '=' + traceValue);
				}
			}
			printLine("=========");
		} else
			printErrorIndex(emptyError);
	}

	private void printErrorIndex(int errorIndex) {
		// Looks up the fixed text for the index, so the index must be from 0 to 3.
		printErrorMessage(errorIndex, errorMessages[errorIndex]);
	}

	private void printErrorMessage(int errorIndex, String errorMessage) {
		// Every error line starts with '!' and its index, e.g. "!0: Empty collection!".
		printLine("!" + errorIndex + ": " + errorMessage);
	}

	private void printLine(String line) {
		printText(line, true);
	}
	
	private void printText(String text, boolean addNewLine) {
		if (addNewLine) {
			outputArea.append(text + '\n');
		} else
			outputArea.append(text);
	}

	private void clearOutput() {
		outputArea.setText("");
	}

	private void addChildren(TraceNode node) {
		// Relies on the node carrying a LibraryItem, which holds for every node except the root.
		LibraryItem item = (LibraryItem) node.getUserObject();

		int offset = 0;
		// Children are inserted in the library's order at increasing offsets. The model is
		// notified after each insert so the view redraws the node.
		for (Iterator iter = library.getChildren(item.getId()).iterator(); iter.hasNext(); ++offset) {
			LibraryItem childItem = (LibraryItem) iter.next();
			
			// Each child gets one less remaining depth than its parent. A node with depth 2 gets
			// children with depth 1, which can be built once more into children with depth 0 that
			// allow none.
			node.insert(new TraceNode(childItem, node.getRemainingDepth() - 1), offset);
			((DefaultTreeModel) queryTree.getModel()).nodeStructureChanged(node);
		}
	}

	private static class TraceTreeModel extends DefaultTreeModel {

		public TraceTreeModel(Enumeration ids) {
			// Nodes are added straight to the root before any view uses the model, so no change
			// events are needed for them.
			super(null);
			TraceNode root = TraceNode.createRoot();
			setRoot(root);

			for (; ids.hasMoreElements();) {
				root.add(TraceNode.createNode((LibraryItem) ids.nextElement()));
			}
		}
	}

	private static class TraceNode extends DefaultMutableTreeNode {
		/**
		 * Remaining depth counts how many further levels a node may load through Build;
		 * getAllowsChildren is true only above 0.
		 */
		private final static int ROOT_DEPTH = 4;
		private final int depth;

		public static TraceNode createRoot() {
			TraceNode node = new TraceNode(null, ROOT_DEPTH);
			return node;
		}

		public static TraceNode createNode(LibraryItem item) {
			// A top-level node's depth is its id's string form parsed as an integer, minus one. An
			// id printing as 3 gives depth 2. An id that isn't an integer is logged and gives -1,
			// so that node can never be built.
			String mask = item.getId().toString();
			int depth = 0;
			try {
				depth = Integer.parseInt(mask);
			} catch (NumberFormatException ne) {
				DebugLog.logException(ne, Level.WARN);
			}
			return new TraceNode(item, depth - 1); 
		}

		public TraceNode(LibraryItem item, int depth) {
			super(item);
			this.depth = depth;
		}

		public int getRemainingDepth() {
			return depth;
		}

		/**
		 * Overrides the stored tree-node flag so that whether a node is buildable follows its
		 * remaining depth.
		 */
		public boolean getAllowsChildren() {
			return depth > 0;
		}
	}
	

}
