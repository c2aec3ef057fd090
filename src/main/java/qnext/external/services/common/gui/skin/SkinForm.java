/*
 * Base for a skinned form that binds itself to a skin frame and then builds its UI through the
 * abstract buildUi. Each entry point (attachToFrame, openComponent, showDialog and showWizardPane)
 * first calls ensureSkinLoaded and then stores the frame and content pane in the shared
 * SkinPanelContext. Each ends with initialize, which loads the static shared fonts and colours
 * once, hands the content pane to the template host, creates the lifecycle helper and calls
 * buildUi. The mode field decides how findComponent2 resolves skin ids and whether dispose removes
 * a child template.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinParser;
import com.qnext.skin.SkinUtility;
import com.qnext.skin.SkinWindow;
import com.qnext.skin.Wizard;
import com.qnext.skin.WizardPane;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

public abstract class SkinForm implements FormSpec, Disposable
{
  /**
   * Thrown by attachToFrame when the content pane is not inside a skin frame.
   */
  public class MissingSkinFrameException extends RuntimeException
  {
  }

  private static final String DOT = ".";
  /**
   * Each constructed form takes the next id, starting at 100; in child mode, qualifyId appends
   * this id to component ids.
   */
  private static int nextId = 100;

  private static Font defaultFont;
  private static Color selectionColor;

  private static Color alternateColor;
  private static ComponentAttributes headerAttributes;
  private static ComponentAttributes friendAttributes;
  private static ComponentAttributes standardAttributes;

  /**
   * true means the shared resources below still have to be loaded; loadSharedResources sets it to
   * false on its first run, and later calls return at once.
   */
  private static boolean defaultsLoaded = true;

  private int id;

  private SkinParser skinParser;

  private LifecycleHelper lifecycleHelper;

  private boolean initialized = false;

  protected SkinPanelContext context = new SkinPanelContext();

  // 1 = normal, 2 = child, 3 = wizard
  private int mode = 1;

  private int loadState = 0;

  public SkinForm()
  {
    id = nextId++;
    context.setForm(this);
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public int getMode()
  {
    return mode;
  }

  /**
   * find the component taking current mode
   * into account, e.g. it will use qualified
   * id when in Child mode
   * @param id the component id in the skin
   * @return the matching component
   */
  protected InstanceQuery findComponent2(String id)
  {
    // Child mode turns an id such as Button into Button.100 for the form whose id is 100; wizard
    // mode lets Wizard rewrite the id; every other mode uses the id unchanged.
    switch (mode)
    {
      case 2: // child mode
        id = qualifyId(id);
        break;

      case 3: // wizard mode
        id = Wizard.convertComponentForChild(id);
        break;
      default:
        break;
    }
    return getSkinWindow().findComponent(id);
  }

  private void initDefaults()
  {
    loadSharedResources(context.getSkinApi().getUtility());
  }

  public static void loadSharedResources(SkinUtility utility)
  {
    if (false == defaultsLoaded)
    {
      return;
    }
    defaultsLoaded = false;
    Skin skin = utility.getSkin();
    defaultFont = utility.createTemplateLabel().getFont();
    selectionColor = utility.createTemplateTextField().getSelectionColor();
    headerAttributes = skin.findTemplate("Service.Font.Header").getAttributes();
    friendAttributes = skin.findTemplate("Service.Font.Friend").getAttributes();
    standardAttributes = skin.findTemplate("Service.Font.Standard")
        .getAttributes();
    alternateColor = skin.resolveColor(SkinKeys.ALTERNATE_COLOR_KEY, null);
    // An existing UIManager entry for the alternate colour is not overwritten.
    if (null == UIManager.getColor(SkinKeys.ALTERNATE_COLOR_KEY))
    {
      UIManager.put(SkinKeys.ALTERNATE_COLOR_KEY, alternateColor);
    }
  }

  public void attachToFrame() {
    ensureSkinLoaded();

    // The form's content pane must already sit inside a skin frame; the frame found here is stored
    // in the context before initialize runs.
    SkinFrame skinFrame = SkinWindow.getSkinFrame(getContentPane());
    if (null == skinFrame) {
      throw new MissingSkinFrameException();
    }
    getSkinApi().getUtility().addChildTemplate(skinFrame, getTemplateHost(),
          getFrameName(), (JPanel) getContentPane(), getId());

    context.setSkinFrame(skinFrame);
    context.setFrame(skinFrame.getFrame());

    initialize();
  }

  public SkinPanel openComponent(Class componentClass)
  {
    ensureSkinLoaded();

    JFrame frame = getFrame();
    JDialog dialog = getDialog();
    Class[] args;
    // When the context holds a dialog, the panel class needs a (SkinPanelContext, boolean)
    // constructor and receives true; otherwise it needs a constructor that takes only the context.
    // A reflection failure is printed, not rethrown.
    if (null != dialog)
    {
      args = new Class[]
      {new SkinPanelContext().getClass(), boolean.class};
    }
    else
    {
      args = new Class[]
      {new SkinPanelContext().getClass()};
    }
    SkinPanel skinPanel = null;
    try
    {
      Constructor constructor = componentClass.getConstructor(args);
      Object[] objArgs;
      if (null != dialog)
      {
        objArgs = new Object[]
        {context, Boolean.TRUE};
      }
      else
      {
        objArgs = new Object[]
        {context};
      }
      skinPanel = (SkinPanel) constructor.newInstance(objArgs);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    context.setSkinFrame(skinPanel);
    // A frame already held by the context is kept; only a missing one is taken from the new panel.
    if (null == getFrame())
    {
      context.setFrame(skinPanel.getFrame());
    }
    context.setContentPane(skinPanel.getSkinContentPane());
    // The form is initialized before the panel, so the form's buildUi runs first.
    initialize();
    skinPanel.initialize();
    return skinPanel;
  }

  public void showDialog()
  {
    ensureSkinLoaded();
    JFrame frame = getFrame();
    JDialog dialog = getDialog();
    SkinFrame skinFrame;
    // The dialog, when present, becomes the owner of the new skin dialog; otherwise the frame
    // does.
    if (null != dialog)
    {
      skinFrame = getSkinApi().getUtility()
          .createSkinDialog(getTemplateHost(), dialog, getFrameName(),
              isResizable(), null);
    }
    else
    {
      skinFrame = getSkinApi().getUtility()
          .createSkinDialog(getTemplateHost(), frame, getFrameName(),
              isResizable(), null);
    }
    context.setSkinFrame(skinFrame);
    context.setContentPane(skinFrame.getSkinContentPane());
    initialize();
  }

  public void showWizardPane(Wizard wizard, WizardPane pane)
  {

    ensureSkinLoaded();
    wizard.setWizardPane(getFrameName(), pane);
    getContext().setSkinFrame(wizard.getSkinFrame());
    SkinWindow contentPane = wizard.getSkinFrame().getSkinContentPane();
    getContext().setContentPane(contentPane);
    // Wizard mode is set before initialize, so any findComponent2 call made from buildUi already
    // uses the Wizard id conversion.
    setMode(3);
    initialize();
  }

  /**
   * Shared defaults are loaded first, and initialized becomes true only after buildUi returns, so
   * an exception in buildUi leaves the form uninitialized.
   */
  public void initialize()
  {
    initDefaults();
    if (null != getTemplateHost())
    {
      getTemplateHost().setContent(getContentPane());
    }

    lifecycleHelper = new LifecycleHelper(this);

    buildUi();
    initialized = true;
  }

  protected abstract void buildUi();

  protected int getId()
  {
    return id;
  }

  protected String qualifyId(String id)
  {
    StringBuffer retval = new StringBuffer(id);
    retval.append(DOT);
    retval.append(this.id);
    return retval.toString();
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  public SkinPanelContext getContext()
  {
    return context;
  }

  public SkinFrame getSkinFrame()
  {
    return context.getSkinFrame();
  }

  public SkinWindow getSkinWindow()
  {
    return context.getSkinFrame().getSkinContentPane();
  }

  public SkinAPI getSkinApi()
  {
    return context.getSkinApi();
  }

  public TemplateHost getTemplateHost()
  {
    return context.getTemplateHost();
  }

  public JFrame getFrame()
  {
    return context.getFrame();
  }

  public JDialog getDialog()
  {
    return context.getDialog();
  }

  public static Font getDefaultFont()
  {
    return defaultFont;
  }

  public static Color getSelectionColor2()
  {
    return selectionColor;
  }

  public static Color getAlternateColor()
  {
    return alternateColor;
  }

  public static ComponentAttributes getHeaderAttributes()
  {
    return headerAttributes;
  }

  public static ComponentAttributes getFriendAttributes()
  {
    return friendAttributes;
  }

  public static ComponentAttributes getStandardAttributes()
  {
    return standardAttributes;
  }

  public JComponent getContentPane()
  {
    return context.getContentPane();
  }

  public LifecycleHelper getLifecycleHelper()
  {
    return lifecycleHelper;
  }

  public SkinModel getSkinModel()
  {
    return context.getTemplateHost().getModel();
  }

  public boolean isResizable()
  {
    return false;
  }

  public abstract SkinKeys getResourceKeys();

  public SkinParser getSkinParser()
  {
    return skinParser;
  }

  // ---------------------------------------------------------------

  protected void ensureSkinLoaded()
  {
    // Ensure that Skin is available for this container's use
    if (getSkinApi().getUtility().frameExists(getFrameName()))
    {
      // A frame already registered under this form's name means its skin was loaded earlier, so no
      // parse happens and skinParser keeps its previous value.
      return;
    }
    String skinFolder = getSkinFolder();
    // For example, folder skins/media and file media.xml give skins/media/media.xml.
    String fullSkinPath = skinFolder + "/" + getSkinFileName();
    skinParser = getSkinApi()
        .loadSkinExtension(this, fullSkinPath, skinFolder);
    if (null == skinParser)
    {
      throw new NullPointerException(
          "Unable to load default skinApi extension!");
    }
  }

  protected void releaseTemplate()
  {
    if (null == getSkinApi())
    {
      return;
    }
    // Only child mode has anything to release; every other mode returns without action.
    switch (getMode())
    {
      case 2: // child mode
      {
        SkinFrame skinFrame = getSkinFrame();
        if (null != skinFrame)
        {
          getSkinApi().getUtility()
              .removeChildTemplate(skinFrame, (JPanel) getContentPane());
        }
      }
    }
  }

  public static void setBounds(InstanceQuery instanceComponent, String x,
      String y, String width, String height)
  {
    instanceComponent.getFrameComponent().setSkinBounded(true);
    ComponentBounds bounds = instanceComponent.getComponentBounds();
    bounds.setX(x);
    bounds.setY(y);
    bounds.setWidth(width);
    bounds.setHeight(height);
  }

  public void dispose() {
    // only the first call releases the template
    if (loadState == 0) {
        // The first call moves loadState from 0 to 1 and then releases the template; a call made
        // after that sees 1 and returns without releasing again.
        synchronized (this) {
            if (loadState == 0) {
                loadState = 1;
            }
        }
    } else if (loadState == 1) {
        return;
    }
    releaseTemplate();
  }
}
