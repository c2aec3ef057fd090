/*
 * Renders table, list and tree cells by handing every Swing renderer callback to one shared
 * CompositeCell, so all three views get the same reused panel, refilled from the value on each
 * call.
 */
package qnext.external.services.common.gui.cell;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import qnext.external.services.common.gui.theme.Theme;

/**
 * Table cell, list cell and tree cell render.
 *
 */
public class CellRenderer implements TableCellRenderer, ListCellRenderer, TreeCellRenderer
   {
   /**
 	* Provides actual information generation services for the rendered cells.
 	*/
	protected final CompositeCell cell;
	protected CellRenderer( CompositeCell target )
		{
		cell = target;
		}
	public CellRenderer( Dimension edgeSize, int componentCount, Theme resources )
	   {
	   // An edit column of -1 leaves every text component a non-editable label; a componentCount
	   // below 1 or a null theme throws.
	   this( new CompositeCell( edgeSize, componentCount, -1, resources ) );
	   }
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
		// Only the row reaches the styling: an unselected odd row, such as 3 (3 & 1 = 1), gets the
		// theme's alternate background.
		return cell.getTableComponent( table, value, isSelected, hasFocus, row, column );
		}
   public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean hasFocus )
      {
      return cell.getListComponent( list, value, index, isSelected, hasFocus );
      }
   public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus )
      {
      // The expanded and leaf flags do not affect the rendered panel.
      return cell.getTreeComponent( tree, value, selected, expanded, leaf, row, hasFocus );
      }
   public Dimension getPreferredSize()
      {
      // Width is 0; height is the edge size height.
      return cell.getPreferredSize();
      }
   }
