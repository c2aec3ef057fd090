/*
 * Static helpers for the skin-based GUI, which fall into four groups. The first builds the text
 * bound expressions (parent.width, tag{…}.x) that skin components evaluate, and positions, centres
 * and clamps windows. The second looks up dimensions, constants, colours and borders in a Skin,
 * logging and falling back to defaults when an entry is missing. The third loads the external
 * language resources and frame extensions, and the fourth runs work on the Swing event thread.
 * Most layout helpers end in setBounds, which marks the component skin-bounded before writing its
 * ComponentBounds. The only mutable shared state is resourcesLoaded, so the initializeSkinApi →
 * loadResources → verifyLanguage chain does its loading work once.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.common.dialog.util.GuiUtils;
import com.qnext.sax.Parser;
import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.ComponentBounds;
import com.qnext.skin.FrameBorder;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinDialog;
import com.qnext.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.xml.sax.SAXException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.text.TextUtil;
import qnext.services.api.BaseAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;

/**
 * Frequently used helper methods for the skin.
 */
public final class SkinUtils {

	/**
	 * Alignment codes read by alignToComponent and offsetPointByAlignment; those methods also test
	 * the literal ANCHOR_END + 2 (4) and raw 1 and 3.
	 */
	public static final int ANCHOR_NONE		= 0;
	public static final int ANCHOR_CENTER	= 1;
	public static final int ANCHOR_END		= 2;
	
	public static final String ERROR_COLOR_ID = "Status.Error.Color";
	
	/**
	 * Matches "r, g, b" with optional whitespace and only decimal digits, so signs, hex or a
	 * fourth alpha field fail to match; the range 0..255 is checked later by the Color
	 * constructor.
	 */
	private static final Pattern COLOR_PATTERN = Pattern.compile("^\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*$");

	/**
	 * The first two ids name the language resources checked by loadResources; EXTERNAL_RESOURCE_ID
	 * also names the jar added by addSkinIncludes.
	 */
	private static final String EXTERNAL_RESOURCE_ID		= "qnexternal";
	private static final String EXTERNAL_SIZE_RESOURCE_ID	= "qnexternalsize";
	private static final String TAG_PROPERTY				= "tag";

	private SkinUtils() {
	}

	/**
	 * Flags the component as skin bounded first, then stores the four strings unevaluated, so
	 * callers may pass either plain numbers or expressions over parent and tag references.
	 */
	public static void setBounds(InstanceQuery component, String x, String y, String width, String height) {
		component.getFrameComponent().setSkinBounded(true);

		//
		// Get bounds
		//
		ComponentBounds bounds = component.getComponentBounds();

		//
		// Set bounds
		//
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
	}

	/**
	 * A non-negative right or bottom value is used as a literal size; a negative one, or zero on
	 * an InstancePanel, becomes a parent-relative size. Example: left 5, right -10 gives
	 * "Parent.width - 15"; on a panel with right 0 it gives "Parent.width - 5".
	 */
	public static void setInsetBounds(InstanceQuery component, int insetLeft, int insetTop, int insetRight, int insetBottom) {
		// Only left and top must be non-negative; a negative one throws before any bound is
		// changed.
		if(0 <= insetLeft && 0 <= insetTop) {
			boolean isPanel = component instanceof InstancePanel;
			String width	= 0 <= insetRight && (false == isPanel || 0 != insetRight) ? 
							  String.valueOf(insetRight) : new StringBuilder("Parent.width - ").append(Math.abs(insetRight) + insetLeft).toString();
			String height	= 0 <= insetBottom && (false == isPanel || 0 != insetBottom) ?
							  String.valueOf(insetBottom) : new StringBuilder("Parent.height - ").append(Math.abs(insetBottom) + insetTop).toString();
			setBounds(component, String.valueOf(insetLeft), String.valueOf(insetTop), width, height);
		} else 
			throw new IllegalArgumentException(new StringBuilder("Invalid component insets: ").append(insetLeft).append('/').append(insetTop).toString());
	}
	
	public static void applyBounds(InstanceQuery component, ComponentBounds bounds) {
		SkinUtils.setBounds(component, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}
	
	/**
	 * Places the component at x = margin and centres it vertically; the width subtracts its own x
	 * twice, so the same margin is left on the right. Height "0" is passed as given.
	 */
	public static final void fillWidthWithMargin(InstanceQuery component, int margin) {
		setBounds(component, String.valueOf(margin), "(parent.height-tag{this}.height)/2", "parent.width-tag{this}.x*2", "0");
	}

	public static final void fillParent(InstanceQuery component) {
		fillParentWithBorder(component, true);
	}

	/**
	 * With a border the component is offset by the parent's left/top border and shrunk by the full
	 * border width/height; without one it covers the parent from 0,0.
	 */
	public static final void fillParentWithBorder(InstanceQuery component, boolean bWithBorder) {
		if(bWithBorder)
			setBounds(component, "parent.border.left", "parent.border.top", "parent.width-parent.border.width", "parent.height-parent.border.height");
		else
			setBounds(component, "0", "0", "parent.width", "parent.height");
	}

	/**
	 * Right and bottom insets are wrapped in parentheses so that a negative inset is subtracted
	 * correctly inside the expression.
	 */
	public static final void fillWithInsets(InstanceQuery component, Insets insets) {
		setBounds(component, String.valueOf(insets.left), String.valueOf(insets.top), 
				  new StringBuilder("parent.width - tag{this}.x - (").append(insets.right).append(')').toString(),
				  new StringBuilder("parent.height - tag{this}.y - (").append(insets.bottom).append(')').toString());
	}

	/**
	 * Builds x/y expressions from the tag of component and writes them into anchorComponent's
	 * bounds; width and height are left unchanged. alignVertical picks the x form (ANCHOR_END: x +
	 * offset, 4: x2 + offset, else centred), and alignHorizontal picks the y form (1: y + offset,
	 * 3: y2 - offset, else centred).
	 */
	public static void alignToComponent(	InstanceQuery component, int alignVertical, int offsetVertical, int alignHorizontal, 
											int offsetHorizontal, InstanceQuery anchorComponent) {
		//
		// Get the tag of the reference component
		//
		String tag = component.getFrameComponent().getTag();
		
		// A null tag cannot form a tag{…} reference, so the method logs and returns without
		// touching any bounds.
		if(null == tag) {
			DebugLog.log(new StringBuilder("Cannot align to component with empty tag: ").append(anchorComponent).toString(), DebugLog.Level.WARN, true);
			return;
		}
		
		//
		// Make sure anchorComponent is skin bounded
		//
		anchorComponent.getFrameComponent().setSkinBounded(true);

		//
		// Get bounds
		//
		ComponentBounds bounds = anchorComponent.getComponentBounds();

		//
		// Horizontal alignment
		//
		String strX;
		if(ANCHOR_END == alignVertical)
			strX = new StringBuilder(tagReference(tag, "x + ")).append(offsetVertical).toString();
		else if(ANCHOR_END + 2 == alignVertical)
			strX = new StringBuilder(tagReference(tag, "x2 + ")).append(offsetVertical).toString();
		else
			strX =	new StringBuilder(tagReference(tag, "x + ")).append("(").append(tagReference(tag, "width")).append("-").append(tagReference("this", "width")).
					append(")/2 + ").append(offsetVertical).toString();

		//
		// Vertical alignment
		//
		String strY;
		if(1 == alignHorizontal)
			strY = new StringBuilder(tagReference(tag, "y + ")).append(offsetHorizontal).toString();
		else if(3 == alignHorizontal)
			strY = new StringBuilder(tagReference(tag, "y2 - ")).append(offsetHorizontal).toString();
		else
			strY =	new StringBuilder(tagReference(tag, "y + ")).append("(").append(tagReference(tag, "height")).append("-").append(tagReference("this", "height")).
					append(")/2 + ").append(offsetHorizontal).toString();

		//
		// Set bounds
		//
		bounds.setX(strX);
		bounds.setY(strY);
	}
	
	/**
	 * Produces "tag{<tag>}.<field>"; field may carry a trailing operator such as "x + " so callers
	 * can append the operand directly.
	 */
	private static final String tagReference(String tag, String field) {
		return new StringBuilder(TAG_PROPERTY).append('{').append(tag).append("}.").append(field).toString();
	}

	/**
	 * Runs inline when already on the event dispatch thread; otherwise the runnable is queued
	 * through Toolbox and this method returns without waiting.
	 */
	public static void runOnEventThread(Runnable r) {
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			Toolbox.invokeLater(r);
	}

	public static void runOnEventThreadAndWait(Runnable r) {
		Toolbox.invokeAndWait(r);
	}
	
	/**
	 * Wraps the callable in CallableTask and returns the value it stored once
	 * Toolbox.invokeAndWait returns; an exception thrown by the callable is logged and yields
	 * null.
	 */
	public static Object callAndWait(Callable callable) {
		CallableTask task = new CallableTask(callable);
		Toolbox.invokeAndWait(task);

		return task.result;
	}

	/**
	 * Hiding happens before dispose, and both run on the event thread through runOnEventThread, so
	 * a call from another thread returns before the window is gone.
	 */
	public static void disposeWindow(final Window window) {
		runOnEventThread(new Runnable() {
			public void run() {
				if(window.isVisible())
					window.setVisible(false);
				window.dispose();
			}
		});
	}

	/**
	 * Centres horizontally and sets the top at one third of the free vertical space plus 20 px.
	 * Example: screen 1024x768, size 200x100 gives x = 412 and y = 668/3 + 20 = 242.
	 */
	public static void centerOnScreen(Component component) {
		//
		// Compute constants
		//
		int deviationY		= 20;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dlgSize	= component.getSize();

		//
		// Update the component position
		//
		component.setLocation((screenSize.width - dlgSize.width) / 2, (screenSize.height - dlgSize.height) / 3 + deviationY);
	}
	
	/**
	 * Removes every mouse listener whose exact class equals the class of the skin edit menu's
	 * listener for this component; subclasses do not match. The cast throws ClassCastException if
	 * component is not a JComponent.
	 */
	public static void removeEditMouseListeners(Skin skin, InstanceQuery component) throws ClassCastException {
		//
		// Get skin edit menu class
		//
		Class editMenuClass = skin.getEditContextMenu().getMenuListener(component).getClass();
		
		//
		// Get all mouse listeners of the component
		//
		JComponent compAWT	= (JComponent)component;
		// Iterates over a fixed copy of the listener array, so removing listeners inside the loop
		// does not disturb the index.
		List listeners		= Arrays.asList(compAWT.getMouseListeners());
		
		//
		// Find listener that is instance of the skin edit menu class
		//
		MouseListener mouseListener;
		for(int i = 0; i < listeners.size(); i++) {
			mouseListener = (MouseListener)listeners.get(i);
			
			if(mouseListener.getClass().equals(editMenuClass)) {
				compAWT.removeMouseListener(mouseListener);
			}
		}
	}
	
	/**
	 * Reads "<baseId>.width[.min|.max]" and "<baseId>.height[…]" from the skin table. Scale 1
	 * selects .min, 2 selects .max, and any other value selects no suffix. Example: baseId "Chat",
	 * scale 2 reads "Chat.width.max". A non-positive result, including a non-positive default,
	 * throws IllegalArgumentException.
	 */
	public static final Dimension findDimension(Skin skin, String baseId, int scale, int defWidth, int defHeight) throws IllegalArgumentException {
		if(null == baseId)
			throw new NullPointerException("Base id");

		//
		// Calculate scale identification
		//
		String strScale;
		if(1 == scale)
			strScale = ".min";
		else if(2 == scale)
			strScale = ".max";
		else
			strScale = "";
			
		//
		// Read dimension from the skin table
		//
		int width	= skin.findIntegerTableEntry(new StringBuilder(baseId).append(".width").append(strScale).toString(), defWidth);
		int height	= skin.findIntegerTableEntry(new StringBuilder(baseId).append(".height").append(strScale).toString(), defHeight);
		
		//
		// Check results
		//	
		if(width <= 0 || height <= 0)
			throw new IllegalArgumentException(new StringBuilder("Empty dimension for id ").append(baseId).append(": ").append(width).append('x').append(height).toString());
		
		return new Dimension(width, height);
	}

	public static final Dimension findDimension(Skin skin, String baseId, int scale, Dimension defaultSize) {
		return findDimension(skin, baseId, scale, (int)defaultSize.getWidth(), (int)defaultSize.getHeight());
	}

	public static final Dimension findDimension(Skin skin, String baseId, int defWidth, int defHeight) throws IllegalArgumentException {
		return findDimension(skin, baseId, 0, defWidth, defHeight);
	}
	
	/**
	 * Replaces the whole key set for the operation with one keystroke, so any existing traversal
	 * keys for that operation are dropped. Failures are logged, not rethrown.
	 */
	public static final void setFocusTraversalKey(Container container, int operation, KeyStroke toAdd) {
		//
		// Add key binding
		//
		Set keysSet = new HashSet();
		keysSet.add(toAdd);
		try {
			container.setFocusTraversalKeys(operation, keysSet);
		} catch(Exception ex) {
			DebugLog.log(new StringBuilder("Cannot set new focus operation: ").append(operation).append(" with traversal keys: ").
						 append(toAdd).append('(').append(ex.toString()).append(") of ").append(container).toString(), DebugLog.Level.ERROR, true);
		}
	}
	
	/**
	 * Makes Tab and Shift+Tab move focus out of the table and Ctrl(+Shift)+Tab move across focus
	 * cycles, replacing each operation's previous key set.
	 */
	public static final void setTabTraversalKeys(JTable table) {
		setFocusTraversalKey(table, KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		setFocusTraversalKey(table, KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		setFocusTraversalKey(table, KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		setFocusTraversalKey(table, KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK));
	}
	
	public static final Insets getUsableScreenInsets() {
		return GuiUtils.getLimitsUsable();
	}

	/**
	 * Shifts position in place so it becomes the component's top-left for the given anchor.
	 * ANCHOR_END leaves x as is, 4 moves it left by width - 1, and anything else centres it. For
	 * y, 1 leaves it, 3 moves it up by height - 1, and anything else centres it. Example: width
	 * 101 centred gives x -= 50.
	 */
	public static final void offsetPointByAlignment(Component component, Point position, int alignment, int exclinationPoint) {
		// Take alignment into account
		if(ANCHOR_END != alignment) {
			if(ANCHOR_END + 2 == alignment)
				position.x -= component.getWidth() - 1;
			else
				position.x -= (component.getWidth() - 1) / 2;
		}
		if(1 != exclinationPoint) {
			if(3 == exclinationPoint)
				position.y -= component.getHeight() - 1;
			else
				position.y -= (component.getHeight() - 1) / 2;
		}
	}

	/**
	 * Adjusts location in place, comparing right and bottom edges against insets.right and
	 * insets.bottom as coordinates. The left/top test wins, so a component larger than the area is
	 * pinned to its left/top edge.
	 */
	public static final void clampToUsableArea(Component component, Point location) {
		//
		// Get usable insets
		//
		Insets insets = GuiUtils.getLimitsUsable();
		
		//
		// Keep the location inside the usable area
		//
		if(location.x < insets.left)
			location.x = insets.left;
		else if(location.x + component.getWidth() > insets.right)
			location.x = insets.right - component.getWidth();
		if(location.y < insets.top)
			location.y = insets.top;
		else if(location.y + component.getHeight() > insets.bottom)
			location.y = insets.bottom - component.getHeight();
	}

	/**
	 * A missing border is logged at trace level and returned as null, so callers must handle null.
	 */
	public static final FrameBorder findFrameBorder(Skin skin, String uidBorder) throws NullPointerException {
		if(null == uidBorder)
			throw new NullPointerException("uidBorder");
		
		FrameBorder border = skin.findBorder(uidBorder);
		
		if(null == border)
			DebugLog.log(new StringBuilder("Cannot find border: ").append(uidBorder).toString(), DebugLog.Level.TRACE, false);
		
		return border;
	}

	/**
	 * Returns defValue, which may itself be null, when the skin has no such constant; the miss is
	 * always logged as a warning.
	 */
	public static final String findConstant(Skin skin, String uidConstant, String defValue) throws NullPointerException {
		if(null == uidConstant)
			throw new NullPointerException("uidConstant");
		
		String constantValue = skin.findConstant(uidConstant);
		
		if(null ==  constantValue) {
			constantValue = defValue;
			DebugLog.log(new StringBuilder("Cannot find constant: ").append(uidConstant).toString(), DebugLog.Level.WARN, true);
		}
		
		return constantValue;
	}

	/**
	 * Delegates with a null default so a miss is detectable; a missing or non-numeric constant
	 * leaves defValue, and a parse error is logged.
	 */
	public static final int findIntConstant(Skin skin, String uidConstant, int defValue) throws NullPointerException {
		int result		= defValue;
		String strValue	= findConstant(skin, uidConstant, null);
		
		if(null != strValue) {
			try {
				result = Integer.parseInt(strValue);
			} catch(NumberFormatException nfe) {
				DebugLog.log(nfe, DebugLog.Level.ERROR);
			}
		}
		
		return result;
	}
	
	/**
	 * Depth-first search in child order, returning the first match. It compares the tag or, when
	 * findByTag is false, the ID. A child that does not match is searched recursively when
	 * recursive is set. tag must be non-null because equals is called on it.
	 */
	public static InstanceQuery findInstanceByTag(Container parent, String tag, boolean findByTag, boolean recursive) {
		//
		// Get all children of the panel
		//
		Component[] allChildren			= parent.getComponents();
		InstanceQuery searchedInstance	= null;

		//
		// Loop through children and find instance with the given tag or id
		//
		for(int i = 0; i < allChildren.length; i++) {
			//
			// Finish search if wanted instance is found
			//
			Component child = allChildren[i];
			if(child instanceof InstanceQuery) {
				InstanceQuery instance = (InstanceQuery)child;

				//
				// Check tag
				//
				if(tag.equals(findByTag ? instance.getFrameComponent().getTag() : instance.getFrameComponent().getID())) {
					// Stops the search of this level as soon as a match is found; deeper searches
					// stop through the null check after recursion.
					searchedInstance = instance;
					break;
				}
			}

			//
			// Search child's children
			//
			if(recursive && child instanceof Container) {
				Container subChild = (Container)child;
				searchedInstance = findInstanceByTag(subChild, tag, findByTag, recursive);
				if(null != searchedInstance)
					break;
			}
		}
		
		//
		// Return results
		//
		return searchedInstance;
	}

	/**
	 * Falls back to red, so a missing colour shows up plainly on screen.
	 */
	public static Color resolveColorOrRed(Skin skin, String uid) throws NullPointerException {
		return resolveColorOrDefault(skin, uid, Color.RED);
	}

	public static Color resolveColorOrDefault(Skin skin, String uid, Color defaultColor) throws NullPointerException {
		if(null == uid)
			throw new NullPointerException("uid");
		
		// Passes a null default so a miss can be logged before defaultColor is substituted.
		Color color = skin.resolveColor(uid, null);
		
		if(null == color) {
			DebugLog.log(new StringBuilder("Cannot resolve color with uid: ").append(uid).toString(), DebugLog.Level.WARN, false);
			color = defaultColor;
		}

		return color;
	}

	/**
	 * Reads the colour as a raw "r,g,b" string constant rather than through resolveColor. It
	 * returns null both when the constant is missing (warning) and when it cannot be parsed
	 * (error).
	 */
	public static Color resolveColorConstant(Skin skin, String uid) throws NullPointerException {
		if(null == uid)
			throw new NullPointerException("uid");

		//
		// Try to find constant on the skin
		//
		String strColor	= skin.findConstant(uid);
		Color colorRGB	= null;
		
		if(null != strColor) {
			try {
				colorRGB = parseColor(strColor, null);
			} catch(SAXException ex) {
				DebugLog.log(new StringBuilder("Color '").append(uid).append("' contains not valid data: ").append(strColor).append(": ").
							 append(ex.toString()).toString(), DebugLog.Level.ERROR, false);
			}
		} else {
			DebugLog.log(new StringBuilder("Cannot find color with uid: ").append(uid).toString(), DebugLog.Level.WARN, false);
		}

		return colorRGB;
	}

	/**
	 * Turns every null from resolveColorConstant into defaultColor, though a null uid still throws
	 * NullPointerException.
	 */
	public static Color resolveColorConstantOrDefault(Skin skin, String uid, Color defaultColor) {
		Color color = SkinUtils.resolveColorConstant(skin, uid);
		if(null != color)
			return color;
		
		return defaultColor;
	}
	

	/**
	 * Any runtime failure while matching or building the colour is rethrown as SAXException with
	 * the cause kept. This covers an out-of-range component such as "300,0,0", which Color
	 * rejects, and a digit run too long for an int. A null input throws NullPointerException.
	 */
	public static final Color parseColor(String strColor, Color defaultValue) throws SAXException {
		//
		// Check input
		//
		if(null == strColor)
			throw new NullPointerException("strColor");
		Color parsedColor	= defaultValue;
		
		//
		// Parse the string with regular expression
		//
		try {
			Matcher match = COLOR_PATTERN.matcher(strColor);
			if(false == match.matches())
				throw new SAXException(new StringBuilder("Not valid color pattern: ").append(strColor).toString());

			//
			// Get components
			//
			if(3 != match.groupCount())
				throw new SAXException(new StringBuilder("Not valid number of color components: ").append(strColor).toString());
	
			//
			// Parse components
			//
			int r = Integer.parseInt(match.group(1));
			int g = Integer.parseInt(match.group(2));
			int b = Integer.parseInt(match.group(3));
			
			//
			// Create the color
			//
			parsedColor = new Color(r, g, b);
		} catch(RuntimeException re) {
			throw new SAXException(new StringBuilder("Not valid color data '").append(strColor).append("': ").append(re.toString()).toString(), re);
		}
		
		return parsedColor;
	}

	//===================================================================================================								
	// Public interface 	- Skin resources 
	//===================================================================================================								
	public static final SkinAPI getSkinApi(BaseAPI baseAPI) {
		SkinAPI skinAPI;

		// Each API kind exposes its own skin field, so the concrete type is tested one by one.
		// Null gives null silently, while an unrecognised type gives null and is logged.
		if(null == baseAPI)
			skinAPI = null;
		else if(baseAPI instanceof ClientAPI)
			skinAPI = ((ClientAPI)baseAPI).skin;
		else if(baseAPI instanceof ConfigurationAPI)
			skinAPI = ((ConfigurationAPI)baseAPI).skin;
		else if(baseAPI instanceof ServiceAPI)
			skinAPI = ((ServiceAPI)baseAPI).skin;
		else if(baseAPI instanceof HTTPAPI)
			skinAPI = ((HTTPAPI)baseAPI).skin;
		else if(baseAPI instanceof LiveExtensionAPI)
			skinAPI = ((LiveExtensionAPI)baseAPI).skin;
		else if(baseAPI instanceof PeerMenuAPI)
			skinAPI = ((PeerMenuAPI)baseAPI).skin;
		else {
			skinAPI = null;
			DebugLog.log(new StringBuilder("Unknown BaseAPI class: ").append(baseAPI).toString(), DebugLog.Level.ERROR, true);
		}
		
		return skinAPI;
	}

	/**
	 * Loads the shared resources through the API's skin; an API without a skin is only logged.
	 */
	public static final void initializeSkinApi(BaseAPI baseAPI) {
		//
		// Initialize the API
		//
		SkinAPI skinAPI = SkinUtils.getSkinApi(baseAPI);
		
		if(null != skinAPI)
			loadResources(skinAPI.getSkin());
		else
			DebugLog.log("Skin API is not initialized properly!", DebugLog.Level.WARN, true);
	}

	/**
	 * Set only after both languages were attempted, so later calls return early, including after
	 * calls in which verifyLanguage logged problems.
	 */
	private static volatile boolean resourcesLoaded = false;
	public static final void loadResources(Skin skin) {
		//
		// Precondition
		//
		if(null == skin || null == skin.registry) {
			DebugLog.log("Skin is not initialized properly", DebugLog.Level.WARN, true);
			return;
		}

		if(true == resourcesLoaded)
			return;

		//
		// Load localized resource files
		//
		verifyLanguage(skin, EXTERNAL_RESOURCE_ID, "IDS_QNEXTERNAL");
		verifyLanguage(skin, EXTERNAL_SIZE_RESOURCE_ID, "IDS_QNEXTERNALSIZE");
		
		
		//
		// Done
		//
		resourcesLoaded = true;
	}
	
	/**
	 * Loads the language, then checks that the string entry indicationId equals the language id
	 * itself, which signals that the right resource was loaded. A missing or different value is
	 * logged, and runtime errors are logged rather than rethrown.
	 */
	public static final void verifyLanguage(Skin skin, String language, String indicationId) {
		try {
			//
			// Load language resource
			//
			skin.registry.loadLanguage(language);
			
			String indicateValue = skin.findStringTableEntry(indicationId, true);
			if(null == indicateValue) {
				DebugLog.log(new StringBuilder("Language '").append(language).append("' maybe is not load properly. Cannot find indentification string: ").append(indicationId).toString(), DebugLog.Level.WARN, true);
			} else if(false == indicateValue.equals(language))
				DebugLog.log(new StringBuilder("Language '").append(language).append("' maybe is not load properly. Indentification string is different: ").append(indicateValue).toString(), DebugLog.Level.WARN, true);
		} catch(RuntimeException re) {
			DebugLog.log(re, DebugLog.Level.ERROR);
		}

	}

	/**
	 * Maps size codes 0, 1 and 2 to 30x24, 60x48 and 120x96, each step doubling both sides; any
	 * other code throws.
	 */
	public static final Dimension avatarSize(int size) throws IllegalArgumentException {
		//
		// Create dimension depending on avatar size
		//
		Dimension result;
		switch(size) {			
			case 0:
				result = new Dimension(30, 24);
				break;
			case 1:
				result = new Dimension(60, 48);
				break;
			case 2:
				result = new Dimension(120, 96);
				break;
			default:
				throw new IllegalArgumentException(new StringBuilder("Invalid avatar size enum: ").append(size).toString());
		}
		
		//
		// Result
		//
		return result;
	}

	/**
	 * Returns the avatar for the user, or the default avatar for the kind when none is found. It
	 * can also return null, because any exception is logged instead of rethrown.
	 */
	public static final Icon getAvatar(BaseAPI baseAPI, int userId, int userKind) throws NullPointerException, IllegalArgumentException {
		Icon user = null;
		
		//
		// Preconditions
		//
		if(null == baseAPI)
			throw new NullPointerException("BaseAPI");
		
		// userKind must be one of the four USER_KIND constants; the message reports userId.
		if(USER_KIND_PEER != userKind && USER_KIND_CONTACT != userKind && USER_KIND_UNKNOWN != userKind && USER_KIND_AGENT != userKind)
			throw new IllegalArgumentException(new StringBuilder("Invalid user uid: ").append(userId).toString());
		
		//
		// Get the avatar
		//
		try {
			// Ids of zero or below skip the peer lookups and go straight to the default avatar.
			// Otherwise the agent avatar is tried first, then the requested kind.
			if(0 < userId) {
				//
				// Try to get the agent kind avatar first
				//
				user = baseAPI.getPeerAvatar(userId, USER_KIND_AGENT, false);

				//
				// Get avatar of specified kind
				//
				if(null == user && USER_KIND_AGENT != userKind) {
					user = baseAPI.getPeerAvatar(userId, userKind);
				}
			}
			
			if(null == user)
				user = baseAPI.getDefaultAvatar(userKind);
		} catch(Exception ex) {
			DebugLog.log(ex, DebugLog.Level.WARN);
		}
		
		//
		// Done
		//
		return user;
	}
	
	/**
	 * Measures with the component's own font and reports the font's line height, not a per-string
	 * height.
	 */
	public static final Dimension getStringSize(Component debugOnly, String textContent) {
		//
		// Get font metrics
		//
		FontMetrics	fontMetrics	= getFontMetrics(debugOnly);

		//
		// Create dimension
		//
		int width = SwingUtilities.computeStringWidth(fontMetrics, textContent);
		return new Dimension(width, fontMetrics.getHeight());
	}
	
	public static final int getStringWidth(Component parent, String textContent) {
		return getStringWidth(parent, parent, textContent);
	}
	
	/**
	 * The graphics context comes from parent and the font from the second component, so text can
	 * be measured for one font in another component's rendering settings.
	 */
	public static final int getStringWidth(Component parent, Component font, String textContent) {
		//
		// Get font metrics
		//
		FontMetrics	fontMetrics	= getFontMetrics(parent, font);

		//
		// Get string width
		//
		return SwingUtilities.computeStringWidth(fontMetrics, textContent);
	}

	public static final FontMetrics getFontMetrics(Component parent) {
		return getFontMetrics(parent, parent);
	}

	/**
	 * Prefers the realized parent's graphics after Skin.prepareGraphics so that the metrics match
	 * the skin's rendering. An unrealized parent falls back to the font component's metrics and
	 * logs a warning. The graphics obtained here are disposed in finally.
	 */
	public static final FontMetrics getFontMetrics(Component parent, Component font) {
		Graphics parentGraphics	= null;
		FontMetrics	metrics		= null;

		try {
			//
			// Use the parent's graphics when it is realized
			//
			parentGraphics = parent.getGraphics();
			if(null != parentGraphics) {
				Skin.prepareGraphics(parentGraphics);
				metrics	= parentGraphics.getFontMetrics(font.getFont());
			} else {
				DebugLog.log(new StringBuilder("Component is not realized yet: ").append(parent).toString(), DebugLog.Level.WARN, true);
				metrics	= font.getFontMetrics(font.getFont());
			}
		} finally {
			if(null != parentGraphics)
				parentGraphics.dispose();
		}

		//
		// Return
		//
		return metrics;
	}
	
	/**
	 * Uses the component's current width, so a component not yet laid out (width 0) gives whatever
	 * TextUtil returns for zero width.
	 */
	public static final String fitTextToWidth(Component component, String textToFit) {
		//
		// Get font metrics for the component
		//
		FontMetrics fontMetrics	= SkinUtils.getFontMetrics(component);
		
		//
		// Truncate text to fit the width
		//
		return TextUtil.truncateToWidth(textToFit, fontMetrics, component.getWidth());
	}

	/**
	 * Kinds accepted by getAvatar; USER_KIND_AGENT is also the kind it always tries first.
	 */
	public static final int USER_KIND_UNKNOWN	= 0;
	public static final int USER_KIND_CONTACT	= 1;
	public static final int USER_KIND_PEER		= 2;
	public static final int USER_KIND_AGENT		= 3;

	/**
	 * Registers the external resource jar with the XML parser's include list; any Throwable is
	 * logged so a failure here does not stop start-up.
	 */
	public static final void addSkinIncludes() {
		//
		// Load includes
		//
		try {
			Parser.addInclude(new StringBuilder("skins/resources/").append(EXTERNAL_RESOURCE_ID).append(".jar").toString(), "share_ex/xml/inc");
		} catch(Throwable ex) {
			DebugLog.log(ex, DebugLog.Level.ERROR);
		}
	}
	
	/**
	 * InstanceLabel is tested first and receives "" for null; text components and plain labels get
	 * the value unchanged, and any other component throws.
	 */
	public static void setTextOf(JComponent component, String text) throws IllegalArgumentException {
		if(component instanceof InstanceLabel)
			((InstanceLabel)component).setText(null != text ? text : "");
		else if(component instanceof JTextComponent)
			((JTextComponent)component).setText(text);
		else if(component instanceof JLabel)
			((JLabel)component).setText(text);
		else
			throw new IllegalArgumentException(new StringBuilder("Not a text component: ").append(component).toString());
	}

	/**
	 * Loads the frame's XML extension only when the frame is not registered yet. A null skinPath
	 * is derived from the caller's package, for example class pkg.ui.Dialog and frame Main give
	 * "pkg/ui/Main.xml". It throws if the load returns null or the frame is still missing
	 * afterwards.
	 */
	public static final void ensureFrameLoaded(SkinAPI skin, Object caller, String skinPath, String uidFrame) 
	throws IllegalStateException, NullPointerException {
		//
		// Preconditions
		//
		if(null == skin) 
			throw new NullPointerException("SkinAPI");
		
		if(null == caller)
			throw new NullPointerException("loader");
		
		if(null == uidFrame)
			throw new NullPointerException("uidFrame");
		
		//
		// Load frame if it's not load yet
		//
		if(false == skin.getUtility().frameExists(uidFrame)) {
			//
			// Compute skin path
			//
			if(null == skinPath) {
				String callerName		= caller.getClass().getName();
				int lastdot				= callerName.lastIndexOf('.');
				// A class name without a dot, or whose only dot is the first character, is used
				// whole as the path.
				String callerPackage	= -1 != lastdot && lastdot > 0 ? callerName.substring(0, lastdot) : callerName;
				skinPath				= callerPackage.replace('.', '/');
			}
			
			// Ensures exactly one separator before the frame file name is appended.
			if(false == skinPath.endsWith("/"))
				skinPath += '/';

			//
			// Load the extension
			//
			String ext	= new StringBuilder(skinPath).append(uidFrame).append(".xml").toString();
			Object extension = skin.loadSkinExtension(caller, ext, skinPath);
			if(null == extension)
				throw new IllegalStateException(new StringBuilder("Cannot load skin file: ").append(ext).toString());

			//
			// Check if the frame is loaded
			//
			if(false == skin.getUtility().frameExists(uidFrame))
				throw new IllegalStateException(new StringBuilder("Cannot load properly frame: ").append(uidFrame).toString());
		}
	}

	public static final SkinDialog createSkinDialog2(SkinAPI skinAPI, Window owner, String uidFrame, boolean modal, ApplicationCallback appCallback) throws NullPointerException, IllegalStateException {
		//
		// Precondition
		//
		if(null == uidFrame)
			throw new NullPointerException("uidFrame");
		
		//
		// Create skin dialog
		//
		SkinDialog skinDialog;
		// Only JFrame or JDialog owners are passed on; any other window, or null, gets a dialog
		// created without an owner.
		if(owner instanceof JFrame) {
			skinDialog = skinAPI.getUtility().createSkinDialog(appCallback, (JFrame)owner, uidFrame, modal, null);
		} else if(owner instanceof JDialog) {
			skinDialog = skinAPI.getUtility().createSkinDialog(appCallback, (JDialog)owner, uidFrame, modal, null);
		} else {
			DebugLog.log(new StringBuilder("Null owner for frame").append(uidFrame).toString(), DebugLog.Level.WARN, false);
			skinDialog = skinAPI.getUtility().createSkinDialog(appCallback, (JFrame)null, uidFrame, modal, null);
			// In the ownerless case, the dialog's owner frame, if it has one, is given the icon of
			// skin frame 0 so that it shows the application icon.
			if(skinDialog.getOwner() instanceof Frame) {
				Frame mainFrame	= skinAPI.getFrame(0);
				Image icon		= mainFrame.getIconImage();
				((Frame)skinDialog.getOwner()).setIconImage(icon);
			}
		}

		//
		// Make sure dialog is created
		//
		if(null == skinDialog)
			throw new IllegalStateException(new StringBuilder("Cannot create skin dialog with frame id: ").append(uidFrame).toString());
		
		//
		// Done
		//
		return skinDialog;
	}

	/**
	 * Runnable adapter used by callAndWait; result is written in run and read by the caller only
	 * after Toolbox.invokeAndWait returns.
	 */
	private static final class CallableTask implements Runnable {
		private final Callable task;
		private Object result;

		private CallableTask(Callable task) {
			if(null == task)
				throw new NullPointerException("task");

			this.task = task;
		}

		/**
		 * Catches every Throwable so that a failing callable never propagates out of run; the
		 * caller sees null instead.
		 */
		public void run() {
			try {
				result = task.call();
			} catch(Throwable ex) {
				DebugLog.log(ex, DebugLog.Level.WARN);
				result = null;
			}
		}
	}

}
