/*
 * Drives the jukebox category tree: it fits the view's tree with a category model, renderer,
 * editor and listeners, builds a fresh model each time a category is shown, and re-applies
 * selection as data arrives. updateTree is the central step and runs on the event dispatch thread.
 * It syncs the client, then in turn restores the first root child, expands home or selects the
 * default category from the high and low counts, sets the no-music state, walks categoriesToLocate
 * one level at a time, and selects a pending duid. Flags such as rootChildSelected,
 * childrenExpanded and updated keep these steps from repeating, and reset clears some of them.
 * TreeDropHandler vets each drop target node and saves and restores the selection around a drag.
 */
package qnext.external.services.jukebox.client.gui.tree;

import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTextField;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.Skin;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.external.services.common.data.DataSettings;
import qnext.external.services.common.data.node.NodeFlags;
import qnext.external.services.common.data.node.NodeSettings;
import qnext.external.services.common.data.node.VersionedItem;
import qnext.external.services.common.data.node.ChildList;
import qnext.external.services.common.data.representation.DataRequest2;
import qnext.external.services.common.data.MediaProperties;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.tree.CommonTreeUI;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.menu.PlayerMenu;
import qnext.external.services.jukebox.client.gui.dnd.TreeTransferHandler;
import qnext.external.services.jukebox.client.gui.dnd.DuidTransferable;
import qnext.external.services.jukebox.client.gui.dnd.SongTransferable;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.jukebox.client.gui.skin.JukeboxView;
import qnext.external.services.jukebox.client.session.CategoryView;
import qnext.external.services.jukebox.client.model.ItemFilter;
import qnext.external.services.jukebox.client.model.MediaLibrary;
import qnext.external.services.jukebox.core.category.CategoryType;
import qnext.external.services.jukebox.engine.media.node.NodeIds;
import qnext.external.services.lib.external.util.lifecycle.CollectionUtils;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Manages the category tree of the jukebox window: its model,
 * selection, editing and drag and drop.
 */
public class CategoryTree implements Disposable {
    /**
     * Source of the jukebox view, navigator, skin, focus handler and edit-mode state. The
     * constructor and initTree read from it at once.
     */
    private KJBClientGui gui;

    private InstanceTree tree;

    private DefaultTreeModel treeModel;

    private TreeDropHandler dropHandler;

    private CategoryCellRenderer cellRenderer;

    private CategoryTreeEditor cellEditor;

    private PlayerMenu contextMenu;

    private SelectionHandler selectionHandler;

    private MouseListener mouseHandler;
    
    private ExpandHandler expandHandler;
    
    /**
     * Names still to match, one per tree level, starting with the root's own name. locateCategory
     * removes them from the front and sets the field to null once the walk finishes or is given
     * up.
     */
    private List categoriesToLocate;
    /**
     * Node whose children the next locateCategory call searches. Null means the next search starts
     * at the root.
     */
    private CategoryNode currentNode;
    /**
     * Set once selectDefault has selected a child of the default category. While it is set,
     * updateTree stops scheduling selectDefaultLater.
     */
    private boolean defaultPending = false;
    /**
     * Limits selectDefault to expanding the default category once.
     */
    private boolean defaultExpanded = false;

    /**
     * Counts supplied through setHighCount and setLowCount, with -1 meaning not reported. When
     * both are 0, updateTree takes the home-category path; when either is positive, it takes the
     * default-category path. Their sum is also the expected child count of the library node in
     * locateCategory. reset puts only lowCount back to -1.
     */
    private int highCount = -1;
    private int lowCount = -1;

    /**
     * Together with a false rootChildSelected, this lets updateTree select the first root
     * category.
     */
    private boolean loaded = false;

    /**
     * Gates two steps in updateTree: expanding the home category and the once-per-session item
     * count check.
     */
    private boolean expandOnLoad = false;

    /**
     * Set to true once a child of the root list node has been selected.
     */
    private boolean rootChildSelected = false;

    /**
     * Set to true once the home category has been expanded.
     */
    private boolean childrenExpanded = false;
    
    private boolean updatePending = false;
    
    /**
     * Set to true once the item count has been checked for a new session.
     */
    private boolean updated = false;
    
    /** True when the client reported at least one item. */
    private boolean hasItems = false;

    /**
     * When not null, the duid of the node to select.
     */
    private Duid duidToLocate = null;

    /**
     * When true, the next tree update selects duidToLocate.
     */
    private boolean locatePending = false;
    
    /** When true, the first child of the root is selected once it is loaded. */
    private boolean restorePending = false;
    
    /** Handles action events associated with the tree. */
    private CategoryNavigator actionHandler;

    /**
     * Supplies the tree, the sort button, the sort arrow label and the no-music and song-exists
     * flags.
     */
    private JukeboxView guiState;

    /** The client whose data the tree shows. */
    private ItemFilter client;
    
    /**
     * Flipped by SortToggleListener. showCategory applies it to each new root, so the chosen order
     * survives a model swap.
     */
    private Boolean sortAscending = true;
    
    /**
     * The current view for the category tree.
     */
    private CategoryView currentView;
    
    /** Handles keys pressed in the tree. */
    private KeyHandler keyHandler;
    
    private SortToggleListener sortHandler;

    /** The category that is currently visible in the tree. */
    private CategoryType categoryType;

    /** The duid of the root item of the current tree model. */
    private Duid selectedDuid;
    
    /**
     * Keeps the horizontal scroll bar at its start.
     */
    private ScrollResetListener scrollListener;
    
    /**
     * Every adjustment of the horizontal scroll bar, whatever its cause, sets it straight back to
     * 0, so the tree never shows as scrolled sideways.
     */
    private static class ScrollResetListener implements AdjustmentListener {
        private final InstanceScrollPane scrollPane;
        
        public ScrollResetListener(InstanceScrollPane scrollPane) {
            this.scrollPane = scrollPane;
        }
        
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            scrollPane.getHorizontalScrollBar().setValue(0);
        }
    }

    /**
     * Path that locateCategory restores when no names were given. The selection handler and a
     * completed locate update it, and a change of category clears it through
     * setSelectedPath(null).
     */
    private TreePath selectedPath;
    
    /** 0 while in use, 1 once disposed. */
    private int state = 0;
    
    /**
     * The navigator must be fetched before initTree, because the cell editor registers it as a
     * listener during setup.
     */
    public CategoryTree(KJBClientGui gui) {
        this.gui = gui;
        this.guiState = gui.getJukeboxView();
        
        this.actionHandler
            = gui.getNavigator();
        
        initTree();
    }
    
    /**
     * Needs to run before showCategory, locateCategory, updateTree or the restore and select
     * helpers, since they use client without a null check. The context menu already exists here,
     * because initTree created it.
     */
    public void setClient(ItemFilter client) {
        this.client = client;
        contextMenu.setPlayback(client);
    }

    /**
     * Initializes the tree, model, renderer, and action.
     */
    private void initTree() {
        // The placeholder root uses ROOT_DUID until showCategory installs a model rooted at the
        // client's root item.
        tree = gui.getJukeboxView().getTree();
        CategoryNode root = new CategoryNode(new VersionedItem(NodeIds.CATEGORY_TUID, NodeSettings.ROOT_DUID, DataSettings.defaultVersion()));
        treeModel = new CategoryTreeModel(root);
        tree.setModel(treeModel);
        tree.setAutoscrolls(false);

        // Expects the tree to sit in a viewport inside an InstanceScrollPane, so the scroll pane
        // is the tree's grandparent and the cast fails otherwise. dispose repeats this lookup to
        // remove the listener.
        InstanceScrollPane scrollPane
            = (InstanceScrollPane)tree.getParent().getParent();
        
        scrollListener = new ScrollResetListener(scrollPane);
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollListener);

        CommonTreeUI treeUI = new CommonTreeUI();
        tree.setUI(treeUI);

        cellRenderer = new CategoryCellRenderer(gui.getSkinProvider().getSkin());
        tree.setCellRenderer(cellRenderer);
        
        InstanceTextField field
            = gui.getSkinProvider().getUtility().createTemplateTextField();
        
        // The editor's sort mode follows the edit-mode state at creation time only. The navigator
        // receives the editor's stop and cancel events.
        CategoryCellEditor editor
            = new CategoryCellEditor(field, tree);
        editor.setSortMode(gui.isEditMode());
        editor.addCellEditorListener(actionHandler);
        cellEditor = new CategoryTreeEditor(tree, cellRenderer, editor);
        tree.setCellEditor(cellEditor);
        // When editing is interrupted, for example by a selection change, the edit is committed
        // through stopCellEditing rather than cancelled.
        tree.setInvokesStopCellEditing(true);
        tree.setEditable(true);
        // With the root hidden but root handles shown, the root's children appear as top-level
        // rows that can be expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setScrollsOnExpand(false);
        
        sortHandler = new SortToggleListener();
        guiState.getSortButton().addActionListener(sortHandler);
        
        // Allows several unrelated rows to be selected. getSelectedDuids returns them all, and
        // showPopup extends the selection with Ctrl.
        tree.getSelectionModel().setSelectionMode
            (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        
        // Expanding a category node starts its data request, and collapsing it releases the node.
        expandHandler = new ExpandHandler();
        tree.addTreeWillExpandListener(expandHandler);
        
        selectionHandler = new SelectionHandler();
        tree.addTreeSelectionListener(selectionHandler);
        
        contextMenu = new PlayerMenu(gui);
        mouseHandler = new MouseHandler();
        tree.addMouseListener(mouseHandler);
        
        keyHandler = new KeyHandler();
        tree.addKeyListener(keyHandler);
        tree.addFocusListener(gui.getFocusHandler());
        

        // Drags leave through the TreeTransferHandler. Incoming drops go to TreeDropHandler, which
        // asks that same handler through canImport and importData.
        tree.setDragEnabled(true);

        TreeTransferHandler dropper = new TreeTransferHandler(gui);
        tree.setTransferHandler(dropper);

        // Installing a custom DropTarget routes every drag event through TreeDropHandler's
        // overrides instead of the default drop handling.
        dropHandler = new TreeDropHandler();
        tree.setDropTarget(dropHandler);
        
        tree.setRowHeight(20);
        tree.requestFocus();
    }

    /**
     * Runs showCategory later on the event dispatch thread. The state check happens at run time,
     * so a dispose in between cancels the switch.
     */
    public void selectCategoryLater(final CategoryType categoryType,
        final boolean restore) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (1 == state) {
                    return;
                }
                showCategory(categoryType, restore);
            }
        });
    }
    
    public CategoryType getCategoryType() {
        return categoryType;
    }
    
    /**
     * Replaces the tree model with a new one for the given category.
     */
    private void showCategory(CategoryType categoryType,
        boolean restoreSelection) {
        // True on the first call, when no type is stored yet, or when the type differs. Re-showing
        // the same type keeps the stored selected path.
        boolean categoryChanged
            = null == this.categoryType
            || false == this.categoryType.equals(categoryType);
        
        this.categoryType = categoryType;
        
        // Property set sent with the root's load request. It gains a CategoryName property only
        // when a name is present.
        MediaProperties selection = new MediaProperties();
        
        String categoryName = null;
        if (null != categoryName) {
            selection.setProperty("CategoryName",
                categoryName);
        }
        
        // The stored path is cleared only when the category changes. restorePending asks
        // restoreSelection to select the first root child once all root children are loaded.
        if (categoryChanged) {
            setSelectedPath(null);
            if (restoreSelection) {
                restorePending = true;
            }
        }

        // The previous view is invalidated before a new one replaces it.
        if (null != currentView) {
            currentView.invalidate();
        }

        // Kept in selectedDuid so that restoreSelection can look up the root's child list in the
        // node store.
        selectedDuid = client.getRootItem().getDuid();
        VersionedItem session
            = new VersionedItem(
                NodeIds.CATEGORY_TUID,
                selectedDuid,
                DataSettings.defaultVersion());

        CategoryNode root = new CategoryNode(session);
        
        // The load request is made before the model is installed. The 0 and 0x01 arguments are
        // passed as they are.
        root.load(new DataRequest2(selection, session, 0, 0x01), 
            gui.getJukeboxView());
        
        treeModel = new CategoryTreeModel(root);

        // Each new root starts with its own order, so the current direction is applied before the
        // model goes in.
        root.setSortAscending(sortAscending);
        tree.setModel(treeModel);
        
        // The updater links the new root and tree to the view. The new view is registered with the
        // main view, and client.refresh is called only after that.
        CategoryTreeUpdater updater
            = new CategoryTreeUpdater(gui, root, tree, gui.getJukeboxView());
        
        currentView = new CategoryView(selectedDuid, updater);
        
        gui.getMainView().setCurrentView(currentView);
        
        client.refresh();
    }
    
    public CategoryView getCurrentView() {
        return currentView;
    }

    /** Selection to be restored in locateCategory(). */
    public synchronized void setSelectedPath(TreePath treePath) {
        // Resetting currentNode makes the next locateCategory start again from the root.
        this.selectedPath = treePath;
        this.currentNode = null;
    }

    /** @return the stored selected TreePath. */
    public synchronized TreePath getSelectedPath() {
        return selectedPath;
    }

    /**
     * Sets the list of category node names to locate.
     * Call locateCategory() to start locating the categories.  See
     * locateCategory() for a description of the locating process.
     */
    public synchronized void setCategoriesToLocate(List categoriesToLocate) {
        // The list is kept by reference, and locateCategory removes names from it, so the caller's
        // list shrinks as matching goes on. An empty list is logged here and dropped by the next
        // locate.
        this.categoriesToLocate = categoriesToLocate;
        if (0 == categoriesToLocate.size()) {
            DebugLog.log("WARNING categoryToLocate.size == 0",
                DebugLog.Level.WARN, false);
        }
        this.currentNode = null;
    }
    
    /**
     * Locates the category names in the tree, one level per name.
     * The children of the current node are searched for the next
     * name; a matching node is expanded, or selected when no names
     * remain.  If no child matches and all children of the current
     * node are loaded, the current node is selected.
     */
    public synchronized void locateCategory() {
        // Tree work must happen on the event dispatch thread. From any other thread the call is
        // re-posted there and returns at once.
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    locateCategory();
                }
            });
            return;
        }
        
        if (null == selectedPath
            && null == categoriesToLocate) {
            return;
        }

        // Null when no path is stored. It is used only when no names were supplied.
        List selectedPathNames = pathToNames(selectedPath);
        
        /// Without names to locate, locate the stored selected path.
        if (null == categoriesToLocate) {
            // Paths are compared by their names, not their nodes, because a new model holds new
            // node objects with the same names.
            TreePath selectedTreePath = tree.getSelectionPath();
            if (null != selectedTreePath) {
                List currentPathNames = pathToNames(selectedTreePath);
                if (true == currentPathNames.equals(selectedPathNames)) {
                    /// The path is already selected.
                    return;
                }
            }

            // pathToNames builds a new list, so consuming it here leaves selectedPath untouched.
            categoriesToLocate = selectedPathNames;

            if (null == categoriesToLocate) {
                return;
            }
        }

        if (categoriesToLocate.isEmpty()) {
            categoriesToLocate = null;
            return;
        }

        String categoryName = (String)(categoriesToLocate
            .get(0));

        // The first name is the root's own, because pathToNames starts at the root. For [Root,
        // Music, Rock], "Root" is dropped and the root's children are searched for "Music".
        if (null == currentNode) {
            /// Start at the root node; the first name is dropped.
            currentNode = (CategoryNode)tree.getModel().getRoot();
            String rootName = currentNode.toString();
            categoryName = (String)categoriesToLocate.remove(0);
            if (categoriesToLocate.isEmpty()) {
                currentNode = null;
                categoriesToLocate = null;
                return;
            }
            categoryName = (String)(categoriesToLocate.get(0));
        }

        boolean matchedNode = false;

        /// Enumerate the children of the current node until a matching
        /// name is found.
        Enumeration childEnum = currentNode.children();
        while (childEnum.hasMoreElements()) {
            CategoryNode node = (CategoryNode)childEnum.nextElement();

            /// A node without a name matches an empty name.
            boolean loading = node.isNameMissing() && 0 == categoryName.length();
            
            boolean categoryMatched = node
                .toString().equals(categoryName);
            
            matchedNode = categoryMatched || loading;

            if (false == matchedNode) {
                /// Search the next child node.
                continue;
            }

            /// Remove the category name on a match.
            categoriesToLocate.remove(0);

            currentNode = node;
            TreePath path = new TreePath(node.getPath());

            // With names left, the walk continues one level down from this node. With none left,
            // this node is the target.
            if (0 == categoriesToLocate.size()) {
                /// All names are found: select the node and start the
                /// next search at the root.
                currentNode = null;
                categoriesToLocate = null;
                
                tree.setSelectionPath(path);
                selectedPath = path;
            } else {
                /// Expand the node, or search on if it is expanded already.
                if (false == tree.isExpanded(path)) {
                    // Expanding a node starts its request through ExpandHandler. The search
                    // resumes on a later locateCategory call, such as the one each updateTree
                    // makes, once the children are present. An already expanded node is searched
                    // right away by recursion.
                    tree.expandPath(path);
                } else {
                    locateCategory();
                }
            }
            matchedNode = true;
            break;
        }

        // With no match, the code decides whether the name can still appear. If the node's
        // children equal the count of category and item entries in its stored child list, the node
        // is fully loaded, so it is selected as the closest match and the remaining names are
        // dropped. For example, 3 categories plus 2 items against 5 children selects it, while 4
        // children waits.
        if (false == matchedNode) {
            /// If all the content of the current node is loaded
            /// in the tree, then select the node.
            int childCount = currentNode.getChildCount();
            Duid rootDuid = currentNode.getItem()
                .getDuid();

            ChildList nodeIds
                = (ChildList)(client.getNodeStore()
                .duidToNode(rootDuid));
            // The node's data is not in the store yet, so the names are kept for a later call.
            if (null == nodeIds) {
                return;
            }

            ChildList.Entries rootList = nodeIds
                .getChildList();
            int creates
                = rootList.countOf(NodeIds.CATEGORY_TUID);
            int items
                = rootList.countOf(NodeFlags.ITEM_TUID);
            
            int populateCount = creates + items;
            /// The library node is compared against the counts set
            /// through setHighCount() and setLowCount().
            if (nodeIds == client.getLibrary().getLibraryNode()) {
                // For the library node, the expected count is highCount + lowCount, for example 4
                // + 6 = 10. If either count is still -1, the expected count is -1, which never
                // equals a child count, so nothing is selected yet.
                if (-1 != highCount && -1 != lowCount) {
                    populateCount = highCount + lowCount;
                } else {
                    populateCount = -1;
                }
            }
            
            if (populateCount == childCount) {
                TreePath path = new TreePath(currentNode.getPath());
                tree.setSelectionPath(path);
                categoriesToLocate = null;
            }
        }
    }

    /**
     * Clears the load and locate state of the tree and cancels the
     * requests of all nodes.
     */
    public void reset() {
        // Cancels the outstanding request of every node, breadth first from the root. Only
        // lowCount goes back to -1, so the library check in locateCategory waits until a new low
        // count arrives.
        gui.getContentView().clear();

        Enumeration nodes
            = ((CategoryNode)(treeModel
                .getRoot())).breadthFirstEnumeration();
        
        while (nodes.hasMoreElements()) {
            ((CategoryNode)(nodes
                .nextElement())).cancelRequest(false);
        }
        
        loaded = false;
        expandOnLoad = false;
        categoriesToLocate = null;
        currentNode = null;
        lowCount = -1;
        // Only a new session that reported no items clears the first-selection flags and
        // re-attaches the library to the main view. That way the home expansion and first root
        // selection happen again once data arrives.
        if (gui.isNewSession() && false == this.hasItems) {
            rootChildSelected = false;
            childrenExpanded = false;
            MediaLibrary library
                = client.getLibrary();
            if (null != library) {
                library.attach
                    (gui.getMainView());
            }
        }
        
        // Lets updateTree repeat its once-per-session item count check.
        updated = false;

        actionHandler.resetCategory(categoryType);
    }

    /** @return the currently selected node in the tree. */
    public CategoryNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (null == path) {
            return null;
        }
        return (CategoryNode)path.getLastPathComponent();
    }
    
    public List getSelectedDuids() {
        List duids = new LinkedList();

        // JTree returns null rather than an empty array when nothing is selected. That case gives
        // an empty list.
        int[] rows = tree.getSelectionRows();
        if (null == rows) {
            return duids;
        }
        
        // Sorting the rows puts the duids in display order from top to bottom, not in the order
        // they were clicked.
        Arrays.sort(rows);
        
        for (int row : rows) {
            CategoryNode rowNode
                = (CategoryNode)(tree
                    .getPathForRow(row)
                        .getLastPathComponent());
            
            duids.add(rowNode
                .getItem().getDuid());
        }
        
        return duids;
    }
    
    /** 
     * @return the duid of the selected category.
     */
    public Duid getSelectedDuid() {
        CategoryNode node = getSelectedNode();
        if (null == node) {
            return null;
        }
        
        // The hidden root stands for the whole category rather than a selectable entry, so it
        // yields null.
        if (node.isRoot()) {
            return null;
        }

        Duid duid = null;
        // Any exception from the item lookup is printed and gives a null result.
        try {
            duid = node.getItem().getDuid();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return duid;
    }
    
    /** @return the category type associated with the selected node. */
    public CategoryType getSelectedType() {
        CategoryNode node = getSelectedNode();
        if (null == node) {
            return null;
        }
        
        return node.getCategory();
    }
    
    /**
     * The search is breadth first, so the shallowest node of that type wins. Types are compared by
     * identity.
     */
    private CategoryNode findNodeByType(CategoryType catType) {
        Enumeration breadth
            = ((CategoryNode)treeModel.getRoot())
                .breadthFirstEnumeration();
        
        while (breadth.hasMoreElements()) {
            CategoryNode node = (CategoryNode)(breadth
                .nextElement());
            
            if (node.getCategory() == catType) {
                return node;
            }
        }
        return null;
    }
    
    /**
     * Selects the first node of the category.
     * @return false when the tree has none.
     */
    public boolean selectCategory(CategoryType catType) {
        CategoryNode node = findNodeByType(catType);
        if (null == node) {
            return false;
        }
        tree.setSelectionPath(new TreePath(node.getPath()));
        return true;
    }

    /**
     * @return the category node located by the given duid, if any;
     * otherwise, null.
     */
    private CategoryNode findNodeByDuid(Duid duid) {
        // Breadth first from the root, the root included, using equals on duids. Every node must
        // have an item with a non-null duid.
        Enumeration breadth
            = ((CategoryNode)treeModel.getRoot())
                .breadthFirstEnumeration();
        
        while (breadth.hasMoreElements()) {
            CategoryNode node = (CategoryNode)(breadth
                .nextElement());
            
            if (node.getItem().getDuid().equals(duid)) {
                return node;
            }
        }
        return null;
    }
    
    /** @return the kind of the selected node. */
    public CategoryType getSelectedSubType() {
        CategoryNode node = getSelectedNode();
        if (null == node) {
            return null;
        }
        
        return node.getKind();
    }
        
    /** 
     * @return the names of the nodes along the selected path,
     * starting at the root.
     */
    public List getSelectedCategoryPath() {
        return pathToNames(tree.getSelectionPath());
    }
    
    /**
     * Walks from the leaf up to the root, then reverses. For Root/Music/Rock this gives [Root,
     * Music, Rock], using each node's toString. Each call returns a new list.
     */
    public List pathToNames(TreePath path) {
        if (null == path) {
            return null;
        }
        
        List categories = new LinkedList();
        tree.getModel().getRoot();
        while (null != path) {
            categories.add(path
                .getLastPathComponent().toString());
            path = path.getParentPath();
        }
        Collections.reverse(categories);
        return categories;
    }
    
    /**
     * Expands the browse category node.
     * @return false when the node is not in the tree.
     */
    public boolean expandBrowseCategory() {
        CategoryNode node = findNodeByType(CategoryType.BROWSE);
        if (null == node) {
            return false;
        }
        tree.expandPath(new TreePath(node
            .getPath()));
        return true;
    }
    
    /**
     * Only nodes whose item has the category tuid take part. Collapsing releases the node, and
     * expanding starts its request with the main view, the GUI, the source tree and the view
     * state. Neither method vetoes.
     */
    private class ExpandHandler implements TreeWillExpandListener {
        @Override
        public void treeWillCollapse(TreeExpansionEvent event)
            throws ExpandVetoException {
            CategoryNode node = (CategoryNode)(event
                .getPath().getLastPathComponent());
            
            if (NodeIds.CATEGORY_TUID
                == node.getItem().getTuid()) {
                node.release();
            }
        }
        
        @Override
        public void treeWillExpand(TreeExpansionEvent event)
            throws ExpandVetoException {
            CategoryNode node = (CategoryNode)(event
                .getPath().getLastPathComponent());
            
            if (NodeIds.CATEGORY_TUID
                == node.getItem().getTuid()) {
                JTree tree = (JTree)event.getSource();
                node.startRequest(gui.getMainView(),
                    gui, tree, guiState);
            }
        }
    }
    
    /**
     * Expands the home category node.
     * @return false when the node is not in the tree.
     */
    private boolean expandHomeCategory() {
        CategoryNode node = findNodeByType(CategoryType.HOME);
        if (null == node) {
            return false;
        }
        tree.expandPath(new TreePath(node
            .getPath()));
        return true;
    }
    
    /**
     * Expands the default category node.
     * @return false when the node is not in the tree.
     */
    public boolean expandDefaultCategory() {
        CategoryNode node = findNodeByType(CategoryType.DEFAULT);
        if (null == node) {
            return false;
        }
        tree.expandPath(new TreePath(node
            .getPath()));
        return true;
    }

    /**
     * Brings the tree in line with the loaded data: expands and
     * selects the initial nodes, locates the pending categories
     * and selects, and perhaps edits, the pending duid.
     */
    public void updateTree(final JTree targetTree) {
        if (false == SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateTree(targetTree);
                }
            });
            return;
        }
        // The client is synced before any step reads counts or store data.
        client.syncTree();
        // Tries to select the first root child on every update until restoreSelection clears
        // restorePending.
        if (restorePending) {
            updateChildrenLater();
        }
        // All automatic expansion and selection is skipped while the GUI is restoring.
        if (!gui.isRestoring()) {
            // Both counts 0 means the home path. A positive count in either one selects the
            // default category until defaultPending is set. For example, high 0 and low 3
            // schedules selectDefaultLater. A count of -1 with no positive one takes neither path.
            if (0 == highCount && 0 == lowCount) {
                // expandHomeCategory runs last, only when the flags allow. Its success marks
                // childrenExpanded, and a root refresh is requested when no requests are pending.
                if (expandOnLoad && !childrenExpanded && expandHomeCategory()) {
                    childrenExpanded = true;
                    if (0 == client.getPendingCount()) {
                        requestRefresh();
                    }
                }
                if (loaded && !rootChildSelected) {
                    selectRootChildLater();
                }
            } else if ((0 < highCount || 0 < lowCount) && !defaultPending) {
                selectDefaultLater();
            }
        }
        // Runs once per new session after expandOnLoad is set. It records whether the client has
        // items, requests a root refresh when it has none, and sets the view flags to match.
        if (gui.isNewSession() && expandOnLoad && !updated) {
            updated = true;
            hasItems = 0 < client.getItemCount();
            if (!hasItems) {
                requestRefresh();
            }
            guiState.setShowNoMusic(!hasItems);
            guiState.setSongExists(hasItems);
        }
        locateCategory();
        // The duid is used only when locatePending is set, and both are cleared before use. So the
        // duid is consumed even when the tree is not visible or the node is missing.
        if (this.duidToLocate != null && locatePending) {
            locatePending = false;
            Duid duid = this.duidToLocate;
            this.duidToLocate = null;
            /// Only a visible tree gets a selection.
            if (targetTree.getWidth() > 0 && targetTree.getHeight() > 0
                && targetTree.getParent().getHeight() > 0) {
                CategoryNode node = findNodeByDuid(duid);
                if (node != null) {
                    TreePath path = new TreePath(node.getPath());
                    targetTree.setSelectionPath(path);
                    CategoryType category = node.getCategory();
                    boolean newItem
                        = gui.isEditMode()
                        && CategoryType.NEW == category;
                    // Item nodes always open for editing once selected. New nodes open only in
                    // edit mode.
                    if (CategoryType.ITEM == category || newItem) {
                        targetTree.startEditingAtPath(path);
                    }
                }
            }
        }
        // Cleared on every update, so setLocatePending must follow setDuidToLocate before the next
        // update for the selection to happen.
        locatePending = false;
    }

    private class SelectionHandler implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            // During a drag, dragOver moves the selection to the hovered row. Those changes are
            // ignored here, so they neither reach the GUI nor replace the stored path.
            if (true == dropHandler.isDragActive()) {
                return;
            }
            TreePath selectionPath = e.getPath();
            if (null == selectionPath) {
                return;
            }
            TreePath leadPath = e.getNewLeadSelectionPath();
            if (null == leadPath) {
                return;
            }
            // The stored path is the event's first changed path, while the node passed on is the
            // lead's. The root never triggers a playlist event.
            selectedPath = selectionPath;
            CategoryNode node
                = (CategoryNode)(leadPath
                    .getLastPathComponent());

            if (true == node.isRoot()) {
                return;
            }
            gui.onPlaylistEvent(node);
        }
    }
    
    private class MouseHandler implements MouseListener {
        public void mouseClicked(MouseEvent event) {
            int row = ((InstanceTree)event.getSource())
                .getRowForLocation(event.getX(), event.getY());
            
            // Clicks outside any row are ignored. A double click on a row opens the selection.
            if (-1 == row) {
                return;
            }
            
            if (1 < event.getClickCount()) {
                actionHandler.openSelection();
            }
        }
        public void mouseEntered(MouseEvent event) {}
        public void mouseExited(MouseEvent event) {}
        
        /**
         * Platforms differ on whether the popup trigger comes with the press or the release, so
         * both handlers check it.
         */
        public void mousePressed(MouseEvent event) {
            if (event.isPopupTrigger()) {
                tree.requestFocus();
                showPopup(event);
                return;
            }
        }
        
        public void mouseReleased(MouseEvent event) {
            InstanceTree tree = (InstanceTree)event.getSource();
            
            int row = tree.getRowForLocation(event.getX(), event.getY());
            // Any release stops an active edit first, committing it.
            if (tree.isEditing()) {
                tree.stopEditing();
            }
            
            if (event.isPopupTrigger()) {
                CategoryTree.this.tree.requestFocus();
                showPopup(event);
            } else if (false == (event.isShiftDown() || event.isControlDown())) {
                handleClick(event);
            }
        }

        /**
         * A right click on an unselected row selects it first, or adds it with Ctrl, so the menu
         * acts on that row. A click on an already selected row keeps the whole selection. The menu
         * state is computed before the menu is shown.
         */
        private void showPopup(final MouseEvent event) {
            InstanceTree tree = (InstanceTree)event.getSource();

            int row = tree.getRowForLocation(event.getX(), event.getY());
            
            if (-1 != row) {
                if (false == tree.getSelectionModel().isRowSelected(row)) {
                    TreePath path = tree.getPathForRow(row);
                    if (event.isControlDown()) {
                        tree.addSelectionPath(path);
                    } else {
                        tree.setSelectionPath(path);
                    }
                }
            }
            
            int state = contextMenu.computeState();
            contextMenu.setState(state);
            
            contextMenu.show((Component)event.getSource(),
                event.getX(), event.getY());
        }
        
        private void handleClick(MouseEvent event) {
            InstanceTree tree = (InstanceTree)event.getSource();
            
            int row = tree.getRowForLocation(event.getX(), event.getY());
            if (-1 == row) {
                return;
            }

            TreePath path = tree.getPathForRow(row);

            CategoryNode node = (CategoryNode)(path
                .getLastPathComponent());
            boolean leaf = tree.getModel().isLeaf(node);
            boolean expanded = tree.isExpanded(path);
            
            // A click anywhere on a non-leaf row toggles it, so a single click expands or
            // collapses a folder.
            if (false == leaf) {
                if (false == expanded) {
                    tree.expandPath(path);
                } else {
                    tree.collapsePath(path);
                }
                return;
            }
            
            Rectangle bounds = tree.getRowBounds(row);
            Rectangle iconBounds
                = cellRenderer.getIconBounds
                    (tree, node, expanded, leaf);
            
            if (null == iconBounds) {
                return;
            }
            
            // Converts the click into row-relative coordinates, the space in which the renderer
            // reports icon bounds.
            int x = event.getX() - bounds.x;
            int y = event.getY() - bounds.y;
            
            if (iconBounds.x <= x && x <= iconBounds.x + iconBounds.width
                && iconBounds.y <= y && y <= iconBounds.y + iconBounds.height) {
                if (false == leaf) {
                    if (false == expanded) {
                        tree.expandPath(path);
                    } else {
                        tree.collapsePath(path);
                    }
                }
            }
        }
    }
    
    /**
     * Reverses the sort order and keeps the selected paths.
     */
    private class SortToggleListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            CategoryNode root = (CategoryNode)treeModel.getRoot();
            // The selection is saved before the reload because rebuilding the structure under the
            // root can drop it. The saved paths are applied again afterwards.
            sortAscending = false == sortAscending;
            
            TreePath[] selectedPaths = tree.getSelectionPaths();
            root.setSortAscending(sortAscending);
            treeModel.reload(root);
            tree.setSelectionPaths(selectedPaths);
            // Ascending order shows the Down image. The name is looked up in the skin.
            String name
                = sortAscending
                    ? "Image.Jukebox.Sort.Down"
                    : "Image.Jukebox.Sort.Up";
            
            ImageIcon image
                = Skin.findImage(name);
            
            guiState.getSortArrowImage().setIcon(image);
        }
    }
    
    /**
     * Passes Enter and Delete to the action handler.
     */
    private class KeyHandler implements KeyListener {
        public void keyTyped(KeyEvent event) {

        }

        public void keyPressed(KeyEvent event) {
            if (KeyEvent.VK_ENTER == event.getKeyCode()) {
                actionHandler.activateSelection();
            }
            else if (KeyEvent.VK_DELETE == event.getKeyCode()) {
                actionHandler.deleteSelection();
            }
        }

        public void keyReleased(KeyEvent event) { }
    }

    /**
     * Handles drag/drop of items on the tree.  The transferable
     * must be accepted by the node under the cursor.
     */
    public class TreeDropHandler
        extends DropTarget implements ActionListener {
        /**
         * selectedPaths is the selection saved to restore after a drag, and dropUser is the key of
         * the content view's session. dragActive stays true from dragEnter until drop or dragExit,
         * and it silences SelectionHandler.
         */
        private TreePath[] selectedPaths;
        private Duid dropUser;
        private boolean dragActive;
        
        /**
         * Stores the selection and the duid of the current list.
         */
        public void actionPerformed(ActionEvent event) {
            // Saves the current selection and the current list's key so that drag events can
            // restore and compare against them.
            selectedPaths = tree.getSelectionPaths();
            dropUser
                = gui.getContentView()
                    .getSession().getKey();
        }
        
        @Override
        public void dragEnter(DropTargetDragEvent event) {
            // Only the flag is set. dragOver then handles acceptance and selection.
            dragActive = true;
        }
        
        /**
         * Checks run in this order: a row must be under the point; a dragged category may not land
         * on itself; dragged songs may not land on the list whose key is dropUser; the node must
         * be an item, default or folder node, or a new node in edit mode; and the transfer handler
         * must accept the flavors.
         */
        public boolean canDrop(JTree tree,
            Point point, Transferable transferable) {
            TreePath path
                = tree.getPathForLocation(point.x, point.y);

            if (null == path) {
                return false;
            }

            CategoryNode node
                = (CategoryNode)(path
                    .getLastPathComponent());

            Duid nodeDuid = node.getItem().getDuid();
            List categoryDuids
                = DuidTransferable
                    .extractDuids
                        (transferable);

            // Only the first dragged duid is compared. Dropping [A, B] onto A is refused, while
            // dropping it onto B passes this check.
            if (null != categoryDuids) {
                /// Cannot drag and drop a category on itself.
                ///
                if (nodeDuid.equals(categoryDuids.get(0))) {
                    return false;
                }
            }
            
            List songs
                = SongTransferable
                    .extractSongs
                        (transferable);

            if (null != songs) {
                if (nodeDuid.equals(dropUser)) {
                    return false;
                }
            }

            CategoryType category
                = node.getKind();

            boolean newItem
                = gui
                    .isEditMode()
                && CategoryType.NEW
                    == category;
            
            if (!(CategoryType.ITEM == category
                || CategoryType.DEFAULT == category
                || CategoryType.FOLDER == category
                || newItem)) {
                return false;
            }
            
            TransferHandler dropper
                = tree
                    .getTransferHandler();
            
            return dropper.canImport
                (tree, transferable.getTransferDataFlavors());
        }
    
        @Override
        public void dragOver(DropTargetDragEvent event) {
            //// Determine which component has the active drop target.
            DropTarget target = (DropTarget)event.getSource();
            JTree component = (JTree)target.getComponent();
            
            //// Obtain the current location for the drag.  Locate the
            //// node, if any, that corresponds to the location.
            Point dropLocation = event.getLocation();

            TreePath dropPath
                = component.getPathForLocation
                    (dropLocation.x, dropLocation.y);
        
            // Over empty space the saved selection comes back and the drag is refused.
            if (null == dropPath) {
                if (null != selectedPaths) {
                    tree.setSelectionPaths(selectedPaths);
                }
                event.rejectDrag();
                return;
            }
            
            Transferable transferable
                = event.getTransferable();

            // The target row is selected as hover feedback, which SelectionHandler ignores while
            // the drag is active.
            if (canDrop(component, dropLocation, transferable)) {
                component.setSelectionPath(dropPath);
                event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                event.rejectDrag();
            }
        }
        
        @Override
        public void dropActionChanged(DropTargetDragEvent e) {
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            DropTarget target = (DropTarget)event.getSource();
            JTree component = (JTree)target.getComponent();

            DataFlavor[] flavors
                = event.getCurrentDataFlavors();
            
            Transferable transferable
                = event.getTransferable();

            Point location
                = event.getLocation();
            
            boolean accepted = false;
            // The checks are repeated at drop time. The drop is accepted with the user's action,
            // and completion reports the result of importData.
            if (canDrop(component, location, transferable)) {
                TransferHandler dropper
                    = component
                        .getTransferHandler();
                
                if (dropper.canImport(component, flavors)) {
                    event.acceptDrop(event.getDropAction());
                    accepted = true;
                    event.dropComplete(dropper.importData(component, transferable));
                }
            }
            if (false == accepted) {
                event.rejectDrop();
            }
            // The saved selection is applied whether or not the drop succeeded. A null snapshot
            // clears the selection.
            tree.setSelectionPaths(selectedPaths);
            dragActive = false;
        }

        @Override
        public void dragExit(DropTargetEvent event) {
            /// Return the selection to its original state.
            if (null != selectedPaths) {
                // Restores the selection and forgets the snapshot, so a later drag starts from a
                // fresh snapshot.
                tree.setSelectionPaths(selectedPaths);
                selectedPaths = null;
            }
            dragActive = false;
        }
        
        /**
         * @return true when a drag is active; otherwise, false.
         */
        public boolean isDragActive() {
            return dragActive;
        }

        /** @return the tree paths that are selected prior to a drop. */
        public TreePath[] getSelectedPaths() {
            return selectedPaths;
        }
        
        public Duid getDropUser() {
            return dropUser;
        }
        
        /** 
         * Sets the selected paths to restore after a drag.
         */
        public void setSelectedPaths(TreePath[] selected) {
            selectedPaths = selected;
        }
    }
    
    /**
     * Removes the listeners of the tree and clears its renderer,
     * editor, drop target, transfer handler, UI and model.
     * Calls after the first one do nothing.
     */
    public void dispose() {
        // The first call sets state to 1 and goes on to detach everything. Later calls return at
        // once. selectCategoryLater and updateChildrenLater also read this state.
        if (state == 0) {
            synchronized (this) {
                if (state == 0) {
                    state = 1;
                }
            }
        } else if (state == 1) {
            return;
        }
        
        tree.removeMouseListener(mouseHandler);
        guiState.getSortButton().removeActionListener(sortHandler);
        // This must come before setCellEditor(null), because after that getCellEditor no longer
        // returns the editor that holds the navigator listener.
        tree.getCellEditor().removeCellEditorListener(actionHandler);

        tree.removeTreeWillExpandListener(expandHandler);
        tree.removeTreeSelectionListener(selectionHandler);
        tree.removeKeyListener(keyHandler);
        tree.removeFocusListener(gui.getFocusHandler());
        tree.setCellRenderer(null);
        tree.setCellEditor(null);
        tree.setDropTarget(null);
        tree.setTransferHandler(null);
        tree.setUI(null);
        tree.setModel(null);
        
        // Repeats initTree's assumption that the tree's grandparent is the scroll pane.
        InstanceScrollPane scrollPane
            = (InstanceScrollPane)tree.getParent().getParent();
        scrollPane.getHorizontalScrollBar().removeAdjustmentListener(scrollListener);
        
        // Disposes the tree editor created in initTree.
        CollectionUtils.disposeAll(new Object[] {
            cellEditor
        });
    }
    
    public TreeDropHandler getDropHandler() {
        return dropHandler;
    }

    public InstanceTree getTree() {
        return tree;
    }

    /**
     * Read by updateTree for the home expansion and the new-session item check.
     */
    public void setExpandOnLoad(boolean expandOnLoad) {
        this.expandOnLoad = expandOnLoad;
    }

    /**
     * Read by updateTree to allow selecting the first root category.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
    /**
     * See highCount for how the values steer updateTree and locateCategory.
     */
    public void setHighCount(int highCount) {
        this.highCount = highCount;
    }

    public void setLowCount(int lowCount) {
        this.lowCount = lowCount;
    }

    /** Set to true when the duid to locate is to be selected. */
    public void setLocatePending(boolean locatePending) {
        // updateTree clears this at the end of every run, whatever it did.
        this.locatePending = locatePending;
    }

    /**
     * Sets the duid of the entry to locate when the tree updates.
     * setLocatePending must be called to set the state after
     * calling this function to select the entry.
     */
    public void setDuidToLocate(Duid duidToLocate) {
        this.duidToLocate = duidToLocate;
    }

    /**
     * @return the duid of the entry to locate if any; otherwise,
     * null.
     */
    public Duid getDuidToLocate() {
        return duidToLocate;
    }
    
    /**
     * @return true if the client reported at least one item;
     * otherwise, false.
     */
    public boolean hasItems() {
        return hasItems;
    }
    
    /**
     * Restores the selection on the event dispatch thread.
     */
    public void updateChildrenLater() {
        // Off the event dispatch thread, a task is posted that calls restoreSelection and prints
        // any exception. On that thread, a disposed tree is skipped first.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            restoreSelection();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        if (1 == state) {
            return;
        }
        
        restoreSelection();
    }
    
    /**
     * Selects the first child of the root once all children of the
     * root are in the tree, if a restore is pending.
     */
    protected void restoreSelection() {
        // Acts only when every root child is in the tree, meaning the root's child count equals
        // its stored child list's entry count. For example, 6 entries and 6 children selects; 6
        // entries and 4 children waits for a later update.
        if (!restorePending) {
            return;
        }
        
        ChildList nodeIds
            = (ChildList)(client
                .getNodeStore()
                    .duidToNode(selectedDuid));
        if (null == nodeIds) {
            return;
        }

        CategoryNode root
            = (CategoryNode)(treeModel
                .getRoot());

        if (0 == root.getChildCount()
            || root.getChildCount()
                != nodeIds.getChildList()
                    .getCount()) {
            return;
        }

        // The first child is the top row in the current sort order. It is found again by duid
        // before being selected.
        Duid firstAlpha
            = ((CategoryNode)root
                .getChildAt(0))
                    .getItem().getDuid();
        
        if (null != firstAlpha) {
            CategoryNode node = findNodeByDuid(firstAlpha);
            if (null != node) {
                tree.setSelectionPath(new TreePath(node
                    .getPath()));

                // restorePending is cleared only after a successful selection, so updateTree keeps
                // retrying until then.
                restorePending = false;
            }
        }
    }

    /**
     * Selects the first child of the default category on the event
     * dispatch thread.
     */
    public void selectDefaultLater() {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            selectDefault();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        selectDefault();
    }
    
    /**
     * Expands the default category on the first call only. Each call that finds children selects
     * the first one and sets defaultPending, which stops updateTree from scheduling more calls.
     */
    protected void selectDefault() {
        CategoryNode node = findNodeByType(CategoryType.DEFAULT);
        if (null != node) {
            if (false == defaultExpanded) {
                tree.expandPath(new TreePath(node
                    .getPath()));
                defaultExpanded = true;
            }

            if (0 == node.getChildCount()) {
                //// Nothing to select without child nodes.
                return;
            }
            CategoryNode firstChild = (CategoryNode)node.getFirstChild();
            if (null != firstChild) {
                tree.setSelectionPath(new TreePath(firstChild
                    .getPath()));
                this.defaultPending = true;
            }
        }
    }
    
    /**
     * Asks the navigator to request the root node again. updateTree uses this when the home
     * category expands with nothing pending or when a new session has no items.
     */
    public void requestRefresh() {
        actionHandler.requestNode
            (NodeIds.ROOT_DUID);
    }

    /**
     * Selects the first category of the root list on the event
     * dispatch thread.
     */
    public void selectRootChildLater() {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            selectRootChild();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        selectRootChild();
    }
    
    /**
     * Selects the first category of the root list, once.
     */
    protected void selectRootChild() {
        // Runs only until the first success. Store order decides which category comes first, not
        // the tree's sorted order.
        if (rootChildSelected) {
            return;
        }

        ChildList nodeIds
            = (ChildList)(client
                .getNodeStore()
                    .duidToNode
                        (NodeIds.ROOT_DUID));

        Duid firstItem = null;
        ChildList.Entries entries
            = nodeIds.getChildList();
        
        // Takes the first entry with the category tuid, skipping items and other kinds.
        for (int idx = 0; idx < entries.getCount(); ++idx) {
            VersionedItem child = entries.get(idx);
            if (child.getTuid().equals(NodeIds.CATEGORY_TUID)) {
                firstItem
                    = child.getDuid();

                break;
            }
        }
        if (null != firstItem) {
            CategoryNode node
                = findNodeByDuid
                    (firstItem);

            // Marked done only when the node is already in the tree, so later updates retry until
            // it appears.
            if (null != node) {
                tree.setSelectionPath(new TreePath(node
                    .getPath()));
                
                rootChildSelected = true;
            }
        }
    }
}
