/*
 * Handles keyboard and mouse selection for the album table. The constructor attaches one key
 * listener to the table and one mouse listener to both the table and its header, and dispose
 * removes them again. Navigation keys pick a target row relative to the selected entry, and Shift
 * and Control decide whether that row replaces the selection, extends a range from an anchor, or
 * leaves the selection alone. The anchorItem field is shared by the key and mouse paths: it is set
 * on the first Shift extension and cleared by every plain or toggle selection.
 */
package qnext.external.services.jukebox.client.gui.albums;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

import qnext.external.services.jukebox.client.gui.menu.TrackContextMenu;
import qnext.external.services.jukebox.client.gui.queue.model.QueueEntry;
import qnext.external.services.jukebox.client.gui.skin.CategoryNavigator;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

public class SelectionHandler implements Disposable {
	private AlbumDataModel view;
	private MouseInputListener mouseListener;
	private KeyListener keyListener;
	/**
	 * Start of a Shift range; while null, the next Shift action takes the currently selected entry
	 * as the anchor.
	 */
	private QueueEntry anchorItem;
	/**
	 * 0 until dispose first runs, then 1, so later calls return before removing listeners again.
	 */
	private int disposed = 0;

	public SelectionHandler(AlbumDataModel v) {
		this.view = v;
		keyListener = createKeyListener();
		view.getTable().addKeyListener(keyListener);
		mouseListener = createMouseListener();
		view.getTable().addMouseListener(mouseListener);
		view.getHeaderView().addMouseListener(mouseListener);
	}

	protected KeyListener createKeyListener() {
		return new KeyHandler();
	}
	protected MouseInputListener createMouseListener() {
		return new MouseHandler();
	}

	/**
	 * Shift selects from the anchor to the target row, keeping earlier selections only if Control
	 * is also held; Control alone just drops the anchor; no modifier leaves only the target
	 * selected. The target is scrolled into view in each of these cases.
	 */
	protected void handleKeyEvent(KeyEvent e) {
		QueueEntry lead = getKeyTargetItem(e);
		if (null == lead) {
			return;
		}
		QueueEntry current = view.getSelectedEntry();
		if (e.isShiftDown()) {
			// With nothing selected, Shift navigation selects nothing and only scrolls to the
			// target row.
			if (null != current) {
				if (null == anchorItem) {
					anchorItem = current;
				}
				if (!e.isControlDown()) {
					view.setAllSelected(false);
				}
				view.selectRange(anchorItem, lead);
			}
		} else if (e.isControlDown()) {
			anchorItem = null;
		} else {
			view.setAllSelected(false);
			anchorItem = null;
			view.setSelected(lead,true);
		}
		view.ensureVisible(lead);
	}

	/**
	 * Home and End return the first or last row even when nothing is selected. Every other key
	 * moves relative to the selected entry, and the method returns null for an empty table, no
	 * selection, or a selected entry whose index is not found.
	 */
	private QueueEntry getKeyTargetItem(KeyEvent e) {
		int rowCount = view.getRowCount();
		if (0 == rowCount) {
			return null;
		}
		boolean forward;
		int isPage = 0;
		if (KeyEvent.VK_UP == e.getKeyCode()) {
			forward = false;
		} else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
			forward = true;
		} else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
			forward = false;
		} else if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
			forward = true;
		} else if (KeyEvent.VK_PAGE_UP == e.getKeyCode()) {
			isPage = -1;
			forward = false;
		} else if (KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
			isPage = 1;
			forward = true;
		} else if (KeyEvent.VK_HOME == e.getKeyCode()) {
			return view.getEntry(0);
		} else if (KeyEvent.VK_END == e.getKeyCode()) {
			return view.getEntry(rowCount - 1);
		} else {
			// any other key steps one row back
			forward = false;
		}

		QueueEntry lead = view.getSelectedEntry();
		if (null == lead) {
			return null;
		}

		int target = view.indexOf(lead);
		if (target == -1) {
			return null;
		}
		if (0 == isPage) {
			if (forward) {
				target = target + 1;
			} else {
				target = target - 1;
			}
		} else {
			// Page keys move by the table's visible row count, e.g. 10 rows, selection at index 8,
			// 5 visible rows: Page Down gives 13, which is clamped below to 9.
			int page = view.getTable().visibleRowCount();
			if (forward) {
				target = target + page;
			} else {
				target = target - page;
			}
		}
		// Clamping keeps the target inside 0 to rowCount - 1, so Up on the first row returns the
		// first row again.
		if (target < 0) {
			target = 0;
		}
		if (rowCount <= target) {
			target = rowCount - 1;
		}
		return view.getEntry(target);
	}
	
	public void dispose() {
		if (disposed == 0) {
			synchronized (this) {
				if (disposed == 0) {
					disposed = 1;
				}
			}
		} else if (disposed == 1){
			return;
		}
		view.getTable().removeKeyListener(keyListener);
		view.getTable().removeMouseListener(mouseListener);
		view.getHeaderView().removeMouseListener(mouseListener);
	}
	
	public class KeyHandler extends KeyAdapter {
		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			QueueEntry selection = view.getSelectedEntry();
			CategoryNavigator navi = view.getClientGui().getNavigator();
			// Enter does nothing without a selected entry; Alt+Enter enqueues instead of playing.
			// Delete calls the navigator even when nothing is selected.
			if (KeyEvent.VK_ENTER == e.getKeyCode() && null != selection) {
				if (e.isAltDown()) {
					navi.enqueueSelected();
				} else {
					navi.playSelected();
				}
			} else if (KeyEvent.VK_DELETE == e.getKeyCode()) {
				navi.removeSelected();
			} else if (KeyEvent.VK_SPACE == e.getKeyCode()) {
				if (null != selection) {
					boolean isSelected = view.isSelected(selection);
					// Without Control, Space only adds the entry to the selection; with Control it
					// toggles the entry.
					if (!e.isControlDown()) {
						if (!isSelected) {
							view.setSelected(selection, true);
						}
					} else {
						view.setSelected(selection, !isSelected);
					}
					view.getTable().repaint();
				}
			} else if (KeyEvent.VK_UP == e.getKeyCode() || KeyEvent.VK_DOWN == e.getKeyCode()
					|| KeyEvent.VK_LEFT == e.getKeyCode() || KeyEvent.VK_RIGHT == e.getKeyCode()
					|| KeyEvent.VK_HOME == e.getKeyCode() || KeyEvent.VK_END == e.getKeyCode()
					|| KeyEvent.VK_PAGE_UP == e.getKeyCode() || KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
				handleKeyEvent(e);
				// Navigation keys are marked consumed once this handler has moved the selection.
				e.consume();
			} else if (KeyEvent.VK_A == e.getKeyCode() && e.isControlDown()) {
				view.setAllSelected(true);
				view.getTable().repaint();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

	}
	public class MouseHandler implements MouseInputListener {

		public void mouseClicked(MouseEvent e) {
			// Two or more clicks on a row play the selection; popup-trigger clicks and clicks made
			// while nothing is selected are ignored.
			if (e.isPopupTrigger() || 0 == view.getSelectedCount()) {
				return;
			}
			if (1 < e.getClickCount() && null != view.getTable().itemAt(e.getPoint(), null)) {
				CategoryNavigator navi = view.getClientGui().getNavigator();
				navi.playSelected();
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			// A plain press on an unselected row replaces the selection at once, while a press on
			// a row that is already selected keeps a multi-row selection intact until release.
			view.resetSelectionState();

			QueueEntry selFile = view.getTable().itemAt(e.getPoint(), null);
			if (null == selFile) {
				return;
			}

			boolean isSelected = view.isSelected(selFile);
			if (!Desktop.isShortcutDown(e) && !e.isShiftDown()) {
				if (!isSelected) {
					view.setAllSelected(false);
					anchorItem = null;
					view.setSelected(selFile, true);
					view.ensureVisible(selFile);
				}
			}

			// Shows the menu on platforms whose popup trigger is the press.
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			// Consumed releases change nothing.
			if (e.isConsumed()) {
				return;
			}

			QueueEntry here = view.getTable().itemAt(e.getPoint(), null);
			if (null == here) { return; }
			QueueEntry selected = view.getSelectedEntry();
			boolean isSelected = view.isSelected(here);

			if (!e.isPopupTrigger()) {
				if (e.isShiftDown()) {
					if (null != selected) {
						if (null == anchorItem) {
							anchorItem = selected;
						}
						if (!Desktop.isShortcutDown(e)) {
							view.setAllSelected(false);
						}
						view.selectRange(anchorItem, here);
					}
				} else if (Desktop.isShortcutDown(e)) {
					view.setSelected(here, !isSelected);
					anchorItem = null;
				}
				view.ensureVisible(here);

				// A plain release collapses the selection to this row, so pressing and releasing
				// one row of a multi-row selection leaves only that row selected.
				if (!Desktop.isShortcutDown(e) && !e.isShiftDown()) {
					view.setSelectedWithAnchor(false,here);
					view.setSelected(here,true);
					anchorItem = null;
				}
			} else {
				// Right-clicking an unselected row without the shortcut key selects only that row,
				// so the menu acts on it.
				if (!Desktop.isShortcutDown(e) && !isSelected) {
					view.setSelectedWithAnchor(false,here);
					view.setSelected(here,true);
					view.ensureVisible(here);
					anchorItem = null;
				}
			}
			// Shows the menu on platforms whose popup trigger is the release.
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
		}

		private void showPopupMenu(MouseEvent e) {
			TrackContextMenu menu = new TrackContextMenu(view.getClientGui());
			// The menu computes its own state and is then shown at the event point, in the
			// coordinates of the source component.
			menu.setState(menu.computeState());
			menu.show((Component) e.getSource(), e.getX(), e.getY());
		}
	}
}
