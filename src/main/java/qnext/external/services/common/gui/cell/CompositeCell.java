package qnext.external.services.common.gui.cell;

import com.qnext.skin.InstanceLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.IconPanel;
import qnext.external.services.common.gui.theme.Theme;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.data.simple.KBitmaskInt;

/**
 * Table, list or tree cell that supports an icon and multiple text entries.
 * The icon is placed at the left hand side, the text components are stacked
 * vertically at the center.
 */
public class CompositeCell
   {
   private static final boolean ALLOW_EDIT_FLAG_OFF = false;

   /**
    * Flag bit marking an editable text component.
    */
   public static final int EDITABLE_BIT = 0x00000001;
   private static final boolean ALLOW_EDIT_FLAG_ON = true;

   protected final Theme resources;
   /**
    * The cell information is presented via this component.
    */
   protected final JComponent panel;
   protected final JComponent fieldPanel;
   /**
    * Icon presentation, left hand side of the panel.
    */
   protected final IconPanel iconPanel;
   /**
    * Text components of the cell.
    */
   protected final JComponent[] components;
   /**
    * Cached values, available between calls of
    * {@link #getListComponent(JList, Object, int, boolean, boolean)} and editing related services
    */
   private CellValue renderValue;

   /**
    * Cell without editable components.
    * 
    * @param edgeSize
    *           Panel height (and icon edge)
    * @param componentCount
    *           Number of value components
    * @param resources
    *           style provider resource container
    */
   public CompositeCell( Dimension edgeSize, int componentCount, Theme resources )
      {
      this( edgeSize, componentCount, -1, resources );
      }

   public CompositeCell( Dimension edgeSize, int componentCount, int editColumns, Theme resources )
      {
      this( edgeSize, buildFlags( componentCount, editColumns ), resources );
      }

   /**
    * Builds one bitmask per text component, with at most one editable slot. For example, count 3
    * and edit column 1 give {0, EDITABLE_BIT, 0}. A negative edit column leaves every entry 0, and
    * an edit column at or above the count throws.
    */
   private static int[] buildFlags( int componentCount, int editColumns )
      {
      if( componentCount < 1 )
         {
         throw new IllegalArgumentException( "Component should contain at least one text component" );
         }
      int flags[] = new int[componentCount];
      if( editColumns >= 0 )
         {
         if( editColumns >= componentCount )
            {
            throw new IllegalArgumentException( "Invalid edit component" );
            }
         flags[editColumns] = EDITABLE_BIT;
         }
      // keep 'false == flag' for all but the activated one
      return flags;
      }

   /**
    * @param edgeSize
    *           Panel height (and icon edge)
    * @param editColumns
    *           flags per text component (bit values are {@link #EDITABLE_BIT}). If none requested then the flag is <code>0</code>
    * @param resources
    *           style provider resource container
    */
   protected CompositeCell( 
   	Dimension edgeSize, int[] editColumns, Theme resources
   	)
      {
      // The array length sets the number of text components; each entry is tested only for
      // EDITABLE_BIT.
      final int componentCount = editColumns.length;
      if( componentCount < 1 )
         {
         throw new IllegalArgumentException( "Component should contain at least one text component" );
         }
      this.resources = resources;
      // A null theme throws here, before any child component is created.
      if( null == resources )
         {
         throw new NullPointerException( "provider resources" );
         }
      panel = new JPanel( new BorderLayout(  0, 0 ) );
      // Only the height comes from edgeSize; the preferred width of 0 leaves the width to the
      // list, table or tree that lays the cell out.
      Dimension preferredSize = new Dimension( 0, edgeSize.height );
      panel.setPreferredSize( preferredSize );
      panel.setFocusable( false );
      panel.setOpaque( true );
      
      // icon panel, left hand responsible component
      iconPanel = new IconPanel( edgeSize );
      iconPanel.setOpaque( false );
      iconPanel.setFocusable( false );
      panel.add( iconPanel, BorderLayout.WEST );
      
      // text field panel, center responsible component
      fieldPanel = new JPanel();
      //
      // float text between top and buttom
      //
      GridLayout grid = new GridLayout( componentCount, 1, 0, 0 );
      fieldPanel.setLayout( grid );
      fieldPanel.setBorder( null );
      fieldPanel.setOpaque( false );
      fieldPanel.setFocusable( false );
      panel.add( fieldPanel, BorderLayout.CENTER );
      // 
      // components 
      //
      final Border editBorder = resources.getBorder( "Border.Input" );
      // Non-editable components get an empty border with the same insets as the input border, so
      // label text lines up with the text in editable fields. If the theme has no input border,
      // labels get no border either.
      EmptyBorder emptyBorderHolder;
      if( null != editBorder )
         {
         // The theme border is asked for insets with a null component, so it must accept null
         // here.
         Insets inset = editBorder.getBorderInsets( null );
         emptyBorderHolder = new EmptyBorder( inset );
         }
      else
         {
         emptyBorderHolder = null;
         }
      components = new JComponent[componentCount];
      for( int i = 0; i < components.length; i ++ )
         {
         boolean allowEdit = KBitmaskInt.isSet( editColumns[i], EDITABLE_BIT );
         JComponent value;
         if( false == allowEdit )
            {
            value = new JLabel();
            }
         else
            {
            value = new JTextField();
            }
         if( allowEdit )
            {
            JTextField field = (JTextField) value;
            field.setEditable( allowEdit );
            value.setBorder( editBorder );
            }
         else
            {
            value.setBorder( emptyBorderHolder );
            }
         // only editable components are opaque and focusable
         value.setOpaque( allowEdit );
         value.setFocusable( allowEdit );
         components[i] = value;
         fieldPanel.add( value );
         }
      }

   /**
    * @param source
    *           The list source, mandatory parameter
    * @param value
    *           Should be compatible with {@link #toRenderValue(Object)}
    */
   public Component getListComponent( JList source, Object value, int index, boolean isSelected, boolean cellHasFocus )
      {
      // The list index is passed as the row index, so it also drives the alternate row color.
      return renderComponent( source, value, isSelected, cellHasFocus, index );
      }

   /**
    * @param source
    *           The table source
    * @param value
    *           Should be compatible with {@link #toRenderValue(Object)}
    * @param row
    *           The table row for the required information
    * @param column
    *           The table column for the required information
    * @return panel The respective single cell panel
    */
   public Component getTableComponent( JTable source, Object value, boolean isSelect, boolean hasFocus, int row, int column )
      {
      // The column is ignored; only the row affects the background.
      return renderComponent( source, value, isSelect, hasFocus, row );
      }

   /**
    * The expanded and leaf flags are ignored; the tree row drives the alternate color.
    */
   public Component getTreeComponent( JTree tree, Object value, boolean selected, boolean ignored, boolean leaf, int row, boolean hasFocus )
      {
      return renderComponent( tree, value, selected, hasFocus, row );
      }
   /**
    * <p>
    * Renderer component implementation method.
    * </p>
    * @param isSelect Whether the cell is selected, picks the selection colors.
    */
   protected Component renderComponent( 
      JComponent source, Object modelValue, boolean isSelect, boolean hasFocus, int index
      )
      {
   	// The model value must be a non-null CellValue, or toRenderValue throws. The value is cached
   	// in renderValue for the editing calls that follow the render. Every child is restyled on each
   	// call because the same components are reused for every row.
   	iconPanel.setComponent( source );
      // Get the actual information
      final CellValue jobValue = renderValue = toRenderValue( modelValue );
      Color fontColor = pickForeground( source, modelValue, isSelect, hasFocus, index );
		Color panelColor = pickBackground( source, modelValue, isSelect, hasFocus, index );
      Font font = source.getFont();
      final boolean sourceEnabled = source.isEnabled();
      // icon component value extraction
      final Icon icon = jobValue.getIcon( iconPanel.getPreferredSize() );
      // invoke tool tip value extraction for the entire component
      String toolTipText = jobValue.getToolTipText();
      // extract the text values (note: array, dedicated slots)
      String[] texts = jobValue.getTexts();

      // determine the border values
      String borderKey = ( true == hasFocus ) ? "Border.Cell.Focus" : "Border.Cell.NoFocus";
      // A missing theme entry gives a null border, which clears any border left from the previous
      // row.
      Border border = resources.getBorder( borderKey );
      //
      // Renderer panel
      //
      applyStyle( panel, sourceEnabled, fontColor, toolTipText, font );
      panel.setBackground( panelColor );
      panel.setBorder( border );
      //
      // extracted text values persistence
      //
      applyStyle( fieldPanel, sourceEnabled, fontColor, toolTipText, font );
      // Icon handling
      iconPanel.setIcon( icon );
      //
      // Text handling
      //
      for( int i = 0; i < components.length; i ++ )
         {
         JComponent info = components[i];
         applyStyle( info, sourceEnabled, fontColor, toolTipText, font );
         String label;
         // A short or null text slot renders as an empty string, and extra texts are ignored. For
         // example, 3 components with texts {"a", null} show "a", "", "".
         if( i < texts.length && null != texts[ i ] )
            {
            label = texts[i];
            }
         else
            {
            label = "";
            }
          // Editable components are JTextField instances and end in the JTextComponent branch.
          if( info instanceof JLabel )
            {
            ((JLabel) info).setText( label );
            }
         else
            {
            if( info instanceof InstanceLabel )
               {
               ((InstanceLabel) info).setText( label );
               }
            else
               {
               ((JTextComponent) info).setText( label );
               }
            }
         }
      return panel;
      }

   /**
    * Selected cells use the source's selection foreground. JTree has no selection color getter, so
    * the look-and-feel key is read instead. Any other source type logs a warning and keeps its own
    * foreground.
    */
   protected Color pickForeground( JComponent source, Object modelValue, boolean isSelect, boolean hasFocus, int index )
      {
      Color color;
      if( true == isSelect )
         {
         if( source instanceof JList )
            {
            color = ((JList) source).getSelectionForeground();
            }
         else
            {
            if( source instanceof JTable )
               {
               color = ((JTable) source).getSelectionForeground();
               }
            else
               {
               if( source instanceof JTree )
                  {
                  color = UIManager.getColor( "Tree.selectionForeground" );
                  }
               else
                  {
                  DebugLog.log( "Unknown component type: " + source.getClass(),
                  DebugLog.Level.WARN, false );
                  // this branch will never be invoked unless the calling code is wrong and responsible.
                  color = source.getForeground();
                  }
               }
            }
         }
      else
         {
         color = source.getForeground();
         }
      return color;
      }

   /**
    * Picks the background color: the source selection background for selected
    * cells, the theme alternate color for odd rows and the source background
    * otherwise.
    */
   protected Color pickBackground( JComponent source, Object modelValue, boolean isSelect, boolean hasFocus, int index )
      {
		Color color;
		if( true == isSelect )
			{
         if( source instanceof JList )
            {
            color = ((JList)source).getSelectionBackground();
            }
         else
            {
            if( source instanceof JTable )
               {
               color = ((JTable)source).getSelectionBackground();
               }
            else
               {
               if( source instanceof JTree )
                  {
						color = UIManager.getColor( "Tree.selectionBackground" );
                  }
               else
                  {
                  DebugLog.log( "Unknown component type: " + source.getClass(), 
                  	DebugLog.Level.WARN, false
                  	);
						// this branch will never be invoked unless the calling code is wrong and responsible.
						color =  source.getBackground();
                  }
               }
            }
			}
      else
			{
			// The low bit of the index picks the alternate color: row 3 gets the alternate color
			// and row 4 the source background. An index of -1 also has the low bit set.
			final boolean isAlternate = ( 0 != (index & 1) ? true : false );
			if( true == isAlternate )
				{
				color = resources.getColor( "Service.Color.List.Alternate" );
				}
			else
				{
				color =  source.getBackground();
				}
			}
		return color;
      }

   /**
    * A null model throws NullPointerException, and a value that is not a CellValue throws
    * ClassCastException. Subclasses can override this to adapt other model types.
    */
   protected CellValue toRenderValue( Object model )
      {
      if( null == model )
         {
         throw new NullPointerException( "render value" );
         }
      return (CellValue)model;
      }

   /**
    * Common services for the styling of every component: {@link JLabel} or
    * {@link JTextField}. The text itself is not set here.
    * 
    * @param target
    *           Component to be styled
    * @param enabled
    * @param fontColor
    * @param toolTipText
    * @param font
    */
   private static void applyStyle( JComponent target, boolean enabled, Color fontColor, String toolTipText, Font font )
      {
      target.setEnabled( enabled );
      target.setForeground( fontColor );
      target.setToolTipText( toolTipText );
      target.setFont( font );
      }

   /**
    * Adds the listener to every editable text component.
    * 
    * @param listener
    *           Should never be <code>null</code>
    */
   protected void addEditorListener( ActionListener listener ) throws IllegalStateException
      {
      // Attaches the listener to every editable text field. It throws if there is none, for
      // example for a cell built with edit column -1.
      int editors = 0;
      for( int i = 0; i < components.length; i ++ )
         {
         JComponent component = components[i];
         if( !( component instanceof JTextField ) || !( ((JTextField) component).isEditable() ) )
            {
            continue;
            }
         editors ++;
         ((JTextField) component).addActionListener( listener );
         }
      if( editors <= 0 )
         {
         throw new IllegalStateException( "Cannot find any editable component" );
         }
      }

   /**
    * Provides panel preferred size.
    */
   public Dimension getPreferredSize()
      {
      return panel.getPreferredSize();
      }

   /**
    * Provide the underline data model information
    * 
    * @return Model information as it was build at the last render of the component
    */
   protected CellValue getRenderValue()
      {
      return renderValue;
      }
	/**
	 * Provides the texts of all the value components.
	 */
   protected String[] getValues()
	   {
	   // Returns the texts as the components hold them now: the last rendered values, plus any
	   // user edits in an editable field. The array is in component order.
	   String[] result = new String[components.length];
	   for( int i = 0; i < components.length; i ++ )
		   {
		   JComponent target = components[i];
		   String value;
		   if( target instanceof JLabel )
			   {
			   value = ((JLabel)target).getText();
			   }
		   else if( target instanceof InstanceLabel )
			   {
			   value = ((InstanceLabel)target).getText();
			   }
		   else
			   {
			   value = ((JTextComponent)target).getText();
			   }
		   result[i] = value;
		   }
	   return result;
	   }
   /**
    * Edits the given value component. 
    * @param index Value component index, range is the {@link #components} array length.
    * @param eventOfEditing Event that invoked the edit
    * @throws IllegalStateException
    * @throws ArrayIndexOutOfBoundsException
    */
	protected boolean editCell( int index, EventObject eventOfEditing )
			throws IllegalStateException, ArrayIndexOutOfBoundsException
	   {
	   // An index outside the components array throws ArrayIndexOutOfBoundsException; a label at
	   // that index throws IllegalStateException from beginEdit.
	   JComponent target = components[index];
	   return beginEdit( target, eventOfEditing );
	   }
   /**
    * @param component Should never be <code>null</code>
    * @param eventOfEditing Table or list cell event that invoked the edit.
    * @throws IllegalStateException
    */
   private boolean beginEdit( JComponent component, final EventObject eventOfEditing ) throws IllegalStateException
      {
      if( true != component instanceof JTextField )
         {
         throw new IllegalStateException( "Component is not editable: " + component );
         }
      final JTextField edit = (JTextField) component;
      if( true != edit.isEditable() )
         {
         throw new IllegalStateException( "Component is not editable: " + component );
         }
      // A failed focus request is only logged; editing still starts and the method still returns
      // true.
      boolean focused = edit.requestFocusInWindow();
      if( false == focused )
      	{
         DebugLog.log( "Cannot get focus for editing of " + edit, DebugLog.Level.WARN, true );
      	}
      // Select all text for quick in place editing (quick-edit).
      // For mouse events the selection is done later on the event thread.
      if( eventOfEditing instanceof MouseEvent )
			{
			// Deferring runs selectAll after the events already queued, including the rest of the
			// handling of the mouse event that started the edit.
			SwingUtilities.invokeLater( new Runnable()
				{
				public void run()
					{
					edit.selectAll();
					}
				} 
				);
			}
		else
			{
			edit.selectAll();
			}
		// Always true; a component that cannot be edited is reported by an exception instead.
		return true;
      }
   }
