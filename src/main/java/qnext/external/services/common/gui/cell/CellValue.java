package qnext.external.services.common.gui.cell;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * <p>
 * Provide services, wrapping a table/list cell rendering data.
 * </p>
 */
public interface CellValue
   {
   /**
    * Provide the icon for the given edge size.
    * 
    * @param edge
    *           Size available for the icon
    * @return The icon to be displayed
    */
   public Icon getIcon(Dimension edge);

   /**
    * Text to be displayed as the tool tip of the cell.
    * 
    * @return the tool tip text
    */
   public String getToolTipText();

   /**
    * Should provide the texts to be displayed for the cell.
    * 
    * @return The cell texts, one per text component
    */
   public String[] getTexts();
   }
