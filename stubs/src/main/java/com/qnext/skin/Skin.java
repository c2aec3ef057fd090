// Stand-in for the host skin: the definitions read from the skin XML files that were loaded (frames,
// templates, colours, constants, integers, borders, images, properties, strings) and the string
// tables of the languages loaded. A frame is built as plain Swing widgets laid out by their bounds
// expressions. A missing image is a blank placeholder.
//
// Skin XML: <skin> holding <frame id width height title> elements of widgets (label, button, icon,
// toggle, image, table, tree, combo, text, panel, scroll, splitter, slider, and those skin extensions
// register) with id, x, y, width, height,
// text, tooltip, image, visible and action (the path a button's press or Enter in a text field passes
// to the frame's application callback); a panel's or splitter's widget elements are built into it (a
// splitter's first two are its sides, their width the side's preferred width), and <template id font
// foreground>, <color id value="r,g,b">, <constant id value>, <integer id value>, <border id color
// width>, <image id file>, <property id value>, <string id value>.
package com.qnext.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Skin {
	private static final Map<String, java.util.function.Supplier<InstanceQuery>> EXTENSIONS = new java.util.concurrent.ConcurrentHashMap<>();
	private static final Skin SHARED = new Skin();
	private static final ImageIcon BLANK = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));

	/** Loads the string tables of languages: skins/languages/&lt;name&gt;.properties on the class path. */
	public final class Registry {
		public void loadLanguage(String name) {
			try (InputStream in = Skin.class.getClassLoader().getResourceAsStream("skins/languages/" + name + ".properties")) {
				if (null == in) {
					throw new IllegalArgumentException("No language " + name);
				}
				Properties table = new Properties();
				table.load(new java.io.InputStreamReader(in, "UTF-8"));
				for (String key : table.stringPropertyNames()) {
					put("string", key, table.getProperty(key));
				}
			} catch (java.io.IOException ex) {
				throw new IllegalStateException(ex);
			}
		}

		/** Makes a widget of a skin extension known: skin XML elements of the tag are built by the factory. */
		public void registerComponent(String tag, java.util.function.Supplier<InstanceQuery> factory) {
			EXTENSIONS.put(tag, factory);
		}
	}

	/** The edit menu (cut, copy, paste) of text components, by its mouse listener. */
	public static final class EditContextMenu {
		private final Object listener = new MouseAdapter() {
		};

		public Object getMenuListener(InstanceQuery component) {
			return listener;
		}
	}

	public final Registry registry = new Registry();
	private final EditContextMenu editMenu = new EditContextMenu();
	private final Map<String, Object> definitions = new HashMap<String, Object>();

	private Skin() {
		load(Skin.class.getClassLoader(), "com/qnext/skin/base.xml", "com/qnext/skin");
	}

	public static Skin getShared() {
		return SHARED;
	}

	private synchronized void put(String kind, String id, Object value) {
		definitions.put(kind + ":" + id, value);
	}

	private synchronized Object get(String kind, String id) {
		return definitions.get(kind + ":" + id);
	}

	/** Reads a skin XML file from the loader's class path; null when it cannot. */
	public SkinParser load(ClassLoader loader, String path, String folder) {
		URL url = loader.getResource(path);
		if (null == url) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			for (Node n = document.getDocumentElement().getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element) {
					define((Element) n, loader, folder);
				}
			}
			return new SkinParser(document);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private void define(Element e, ClassLoader loader, String folder) {
		String kind = e.getTagName();
		String id = e.getAttribute("id");
		String value = e.getAttribute("value");
		if ("frame".equals(kind)) {
			put(kind, id, e);
		} else if ("template".equals(kind)) {
			put(kind, id, new ComponentTemplate(new ComponentAttributes(Font.decode(e.getAttribute("font")),
					parseColor(e.getAttribute("foreground")))));
		} else if ("color".equals(kind)) {
			put(kind, id, parseColor(value));
		} else if ("border".equals(kind)) {
			put(kind, id, new FrameBorder(parseColor(e.getAttribute("color")), Integer.parseInt(e.getAttribute("width"))));
		} else if ("image".equals(kind)) {
			URL image = loader.getResource(folder + "/" + e.getAttribute("file"));
			put(kind, id, null == image ? BLANK : new ImageIcon(image));
		} else {
			put(kind, id, value);
		}
	}

	private static Color parseColor(String rgb) {
		if (null == rgb || rgb.isEmpty()) {
			return null;
		}
		String[] parts = rgb.split(",");
		return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
	}

	boolean hasFrame(String name) {
		return null != get("frame", name);
	}

	/**
	 * Builds the widgets of a frame into the target, registers them in the window by id (qualified
	 * ".suffix" when a suffix is given) and sizes a dialog as the frame says.
	 */
	void build(String frameName, SkinFrame frame, Container target, final SkinWindow window, String suffix, ApplicationCallback callback) {
		Element definition = (Element) get("frame", frameName);
		if (null == definition) {
			throw new IllegalArgumentException("No skin frame " + frameName);
		}
		buildChildren(definition, target, window, suffix, callback);
		if (target != window) {
			target.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					window.resizeComponents();
				}
			});
		}
		if (frame instanceof JDialog && target == window) {
			JDialog dialog = (JDialog) frame;
			dialog.setTitle(definition.getAttribute("title"));
			window.setPreferredSize(new java.awt.Dimension(Integer.parseInt(definition.getAttribute("width")),
					Integer.parseInt(definition.getAttribute("height"))));
			dialog.pack();
		}
		window.resizeComponents();
	}

	/**
	 * Builds the widget elements under a parent element into the target; a widget with elements of its
	 * own holds them (a splitter its first two, as its sides).
	 */
	private void buildChildren(Element parent, Container target, SkinWindow window, String suffix, ApplicationCallback callback) {
		for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				InstanceQuery widget = widget(e.getTagName());
				FrameComponent data = widget.getFrameComponent();
				data.setTag(e.getTagName());
				data.setID(e.getAttribute("id"));
				data.setText(e.getAttribute("text"));
				data.setToolTip(e.getAttribute("tooltip"));
				data.setSkinBounded(!(target instanceof InstanceSplitter));
				ComponentBounds bounds = widget.getComponentBounds();
				bounds.setX(e.getAttribute("x"));
				bounds.setY(e.getAttribute("y"));
				bounds.setWidth(e.getAttribute("width"));
				bounds.setHeight(e.getAttribute("height"));
				Component component = (Component) widget;
				if (component instanceof javax.swing.JLabel) {
					((javax.swing.JLabel) component).setText(data.getText());
				} else if (component instanceof javax.swing.AbstractButton) {
					((javax.swing.AbstractButton) component).setText(data.getText());
				}
				if (!e.getAttribute("image").isEmpty() && component instanceof javax.swing.AbstractButton) {
					((javax.swing.AbstractButton) component).setIcon(findImage(e.getAttribute("image")));
				} else if (!e.getAttribute("image").isEmpty() && component instanceof javax.swing.JLabel) {
					((javax.swing.JLabel) component).setIcon(findImage(e.getAttribute("image")));
				}
				if (!data.getToolTip().isEmpty()) {
					((javax.swing.JComponent) component).setToolTipText(data.getToolTip());
				}
				if (!e.getAttribute("action").isEmpty()) {
					java.awt.event.ActionListener perform = event -> callback.perform(e.getAttribute("action"), widget);
					if (component instanceof javax.swing.AbstractButton) {
						((javax.swing.AbstractButton) component).addActionListener(perform);
					} else if (component instanceof javax.swing.JTextField) {
						((javax.swing.JTextField) component).addActionListener(perform);
					}
				}
				if (null != e.getElementsByTagName("*").item(0) && component instanceof Container) {
					((Container) component).setLayout(component instanceof InstanceSplitter ? ((Container) component).getLayout() : null);
					buildChildren(e, (Container) component, window, suffix, callback);
					if (component instanceof InstanceSplitter) {
						InstanceSplitter splitter = (InstanceSplitter) component;
						splitter.setDividerLocation(splitter.getLeftComponent().getPreferredSize().width);
					}
					component.addComponentListener(new ComponentAdapter() {
						@Override
						public void componentResized(ComponentEvent event) {
							SkinWindow.layout((Container) event.getComponent());
							event.getComponent().revalidate();
							event.getComponent().repaint();
						}
					});
				}
				component.setVisible(!"false".equals(e.getAttribute("visible")));
				if (target instanceof InstanceSplitter && e.getAttribute("width").matches("\\d+")) {
					component.setPreferredSize(new java.awt.Dimension(Integer.parseInt(e.getAttribute("width")), 0));
				}
				Component shown = component;
				if (widget instanceof InstanceTable || widget instanceof InstanceTree) {
					InstanceScrollPane pane = new InstanceScrollPane(component);
					pane.getComponentBounds().copy(bounds);
					pane.getFrameComponent().setSkinBounded(data.isSkinBounded());
					shown = pane;
				}
				if (target instanceof InstanceSplitter) {
					InstanceSplitter splitter = (InstanceSplitter) target;
					shown.setMinimumSize(new java.awt.Dimension(0, 0));
					if (null == splitter.getLeftComponent() || splitter.getLeftComponent() instanceof javax.swing.JButton) {
						splitter.setLeftComponent(shown);
					} else {
						splitter.setRightComponent(shown);
					}
				} else {
					target.add(shown);
				}
				window.register(null == suffix ? data.getID() : data.getID() + "." + suffix, widget);
			}
		}
	}

	private static InstanceQuery widget(String tag) {
		if (EXTENSIONS.containsKey(tag)) {
			return EXTENSIONS.get(tag).get();
		}
		switch (tag) {
			case "label": return new InstanceLabel();
			case "button": return new InstanceButton();
			case "image": return new InstanceImage();
			case "table": return new InstanceTable();
			case "combo": return new InstanceComboBox();
			case "slider": return new InstanceSlider();
			case "icon": return new InstanceToolIcon();
			case "toggle": return new InstanceToggleIcon();
			case "tree": return new InstanceTree();
			case "splitter": return new InstanceSplitter();
			case "scroll": return new InstanceScrollPane(null);
			case "text": return new InstanceTextField();
			default: return new InstancePanel();
		}
	}

	public ComponentTemplate findTemplate(String id) {
		return (ComponentTemplate) get("template", id);
	}

	public Color resolveColor(String id, Color defaultColor) {
		Color color = (Color) get("color", id);
		return null == color ? defaultColor : color;
	}

	/** Sets the enabled state "id=true|false" of a component of the frame. */
	public void performStateAction(SkinFrame frame, String action) {
		String[] parts = action.split("=");
		InstanceQuery component = frame.getSkinContentPane().findComponent(parts[0]);
		if (null != component) {
			((Component) component).setEnabled(Boolean.parseBoolean(parts[1]));
		}
	}

	public EditContextMenu getEditContextMenu() {
		return editMenu;
	}

	public int findIntegerTableEntry(String id, int defaultValue) {
		Object value = get("integer", id);
		return null == value ? defaultValue : Integer.parseInt((String) value);
	}

	/** A constant of the loaded skins as a whole number, or the default. */
	public int findConstantInteger(String id, int defaultValue) {
		String value = findConstant(id);
		return null == value ? defaultValue : Integer.parseInt(value.trim());
	}

	public Color getSelectionColor() {
		return resolveColor("Color.Selection", UIManager.getColor("Table.selectionBackground"));
	}

	public FrameBorder findBorder(String id) {
		return (FrameBorder) get("border", id);
	}

	public String findConstant(String id) {
		return (String) get("constant", id);
	}

	/** A string of the loaded languages; null when missing. */
	public String findStringTableEntry(String id) {
		return findStringTableEntry(id, true);
	}

	/** A string of the loaded languages; a missing one is null when asked, else its id. */
	public String findStringTableEntry(String id, boolean nullIfMissing) {
		String value = (String) get("string", id);
		return null != value || nullIfMissing ? value : id;
	}

	public Color getFocusColor() {
		return resolveColor("Service.Color.Focus", UIManager.getColor("Table.focusCellBackground"));
	}

	public Color getRolloverColor() {
		return resolveColor("Color.Rollover", UIManager.getColor("Table.selectionBackground"));
	}

	public Color getRolloverBorderColor() {
		return resolveColor("Color.Border.Rollover", Color.GRAY);
	}

	public String getProperty(String id) {
		return (String) get("property", id);
	}

	public static void prepareGraphics(Graphics g) {
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
	}

	/** An image of the loaded skins, or a blank placeholder. */
	public static ImageIcon findImage(String id) {
		ImageIcon icon = (ImageIcon) SHARED.get("image", id);
		return null == icon ? BLANK : icon;
	}

	/** An image of the loaded skins, or the fallback. */
	static ImageIcon findImage(String id, ImageIcon fallback) {
		ImageIcon icon = (ImageIcon) SHARED.get("image", id);
		return null == icon ? fallback : icon;
	}

	public static Icon findImage(String id, boolean scaled) {
		return findImage(id);
	}
}
