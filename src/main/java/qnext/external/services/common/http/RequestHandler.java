/*
 * A request's path runs process, then createRequest, then dispatch. dispatch picks a sender by
 * parameter or by file extension, and process has the sender write the reply. sendContent checks
 * the name, loads it as a class resource beside getServiceClass, and picks the content's form by
 * type. createRequest, createResponse, dispatch, dispatchPath and getServiceClass are overridable
 * hooks. A RuntimeException thrown while dispatching is logged and makes process return false.
 */
package qnext.external.services.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.CommonAPI;

// Base of a service's HTTP server: a request becomes a RequestContext, dispatch picks the
// ResponseSender that answers it. The base serves the service's static web content: the files
// under "web/" beside the service class, asked for by parameter (html, style, script, swf, gif,
// png) or by path; an html file is a page body, given a head with the style sheets and the
// application name.
public abstract class RequestHandler implements HttpServer, ResponseCodes
{
  public RequestHandler(CommonAPI api)
  {
    this.api = api;
  }

  public boolean process(HTTPConnect connect, int kind)
  {
    RequestContext request = createRequest(connect, kind);
    ResponseSender sender = null;

    try
    {
      sender = dispatch(request);
    }
    catch (RuntimeException ex)
    {
      DebugLog.logExceptionWithMessage(ex, "HTTP request " + request.getResource());
    }

    // Returns false when dispatch threw or returned null. Otherwise it returns whatever the
    // sender's send reports.
    return null != sender && sender.send(connect);
  }

  public int getRequestType(RequestContext request)
  {
    // The checks run in a fixed order, so a request with several parameters is typed by the first
    // non-null one. For example, gif and html both set gives RC_GIF. A result of -1 sends dispatch
    // to dispatchPath.
    if (null != request.getGif())
      return RC_GIF;

    if (null != request.getPng())
      return RC_PNG;

    if (null != request.getSwf())
      return RC_FLASH;

    if (null != request.getHtml())
      return RC_HTML;

    if (null != request.getScript())
      return RC_JAVASCRIPT;

    if (null != request.getStyle())
      return RC_CSS;

    return -1;
  }

  /**
   * The base ignores kind and builds the context from the connection alone.
   */
  public RequestContext createRequest(HTTPConnect connect, int kind)
  {
    return new RequestContext(connect);
  }

  public ResponseSender createResponse(int code, Object content)
  {
    return new ResponseSender(code, content);
  }

  public ResponseSender dispatch(RequestContext request)
  {
    int type = getRequestType(request);

    switch (type)
    {
      case RC_HTML:
        return sendContent(request.getHtml(), type);
      case RC_CSS:
        return sendContent(request.getStyle(), type);
      case RC_JAVASCRIPT:
        return sendContent(request.getScript(), type);
      case RC_FLASH:
        return sendContent(request.getSwf(), type);
      case RC_GIF:
        return sendContent(request.getGif(), type);
      case RC_PNG:
        return sendContent(request.getPng(), type);
      default:
        return dispatchPath(request);
    }
  }

  // Requests that no parameter names: the root page (index.html), or a web file named by the path.
  protected ResponseSender dispatchPath(RequestContext request)
  {
    if (request.isRoot())
    {
      return sendContent(ROOT_PAGE, RC_HTML);
    }

    // Drops the first character, the leading slash. For example, "/img/logo.PNG" gives the name
    // "img/logo.PNG" and the extension "png". The extension is lowercased but the name keeps its
    // case for the lookup. A name with no dot gets the extension "", which matches nothing and
    // gives a 404.
    String name = request.getResource().substring(1);
    int dot = name.lastIndexOf('.');
    String extension = -1 == dot ? "" : name.substring(dot + 1).toLowerCase();

    // EXTENSIONS and EXTENSION_TYPES are parallel arrays, so index i of one gives the type at
    // index i of the other. Both "jpg" and "jpeg" map to RC_JPEG.
    for (int i = 0; i < EXTENSIONS.length; ++i)
    {
      if (EXTENSIONS[i].equals(extension))
      {
        return sendContent(name, EXTENSION_TYPES[i]);
      }
    }

    return createResponse(RC_NOT_FOUND, null);
  }

  // The service's descriptor; none by default.
  protected ServiceConstants createDescriptor()
  {
    return null;
  }

  // The class beside which the "web/" folder of the service's content lies.
  protected Class<?> getServiceClass()
  {
    return getClass();
  }

  private ResponseSender sendContent(String name, int type)
  {
    // Names with "..", a leading '/' or '.', a backslash, an empty segment or an empty string fail
    // the pattern. They get 403 before any lookup.
    if (false == SAFE_NAME.matcher(name).matches())
    {
      return createResponse(RC_FORBIDDEN, null);
    }

    // A relative name resolves against the package of getServiceClass. "web/a.css" is looked up in
    // that package's folder.
    URL url = getServiceClass().getResource(WEB_FOLDER + name);

    if (null == url)
    {
      return createResponse(RC_NOT_FOUND, null);
    }

    byte[] bytes;
    long lastModified;

    try
    {
      URLConnection connection = url.openConnection();
      // URLConnection reports 0 when the time is unknown, and the reply then uses startTime
      // instead.
      lastModified = connection.getLastModified();

      try (InputStream in = connection.getInputStream())
      {
        bytes = in.readAllBytes();
      }
    }
    catch (IOException ex)
    {
      // A read failure is logged and answered as not found, the same as a missing file.
      DebugLog.logException(ex);
      return createResponse(RC_NOT_FOUND, null);
    }

    Object content = bytes;

    // HTML is wrapped into a full page and CSS and JavaScript are decoded as UTF-8 text. Flash and
    // images stay raw bytes.
    if (RC_HTML == type)
    {
      content = renderPage(new String(bytes, StandardCharsets.UTF_8));
    }
    else if (RC_CSS == type || RC_JAVASCRIPT == type)
    {
      content = new String(bytes, StandardCharsets.UTF_8);
    }

    return new ResponseSender(type, content, 0 < lastModified ? lastModified : startTime);
  }

  private String renderPage(String body)
  {
    StringBuffer buf = new StringBuffer();

    buf.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/>");

    // The title is added only when appName is set. Each style sheet becomes a link to
    // "?style=name", which comes back here as an RC_CSS request.
    if (null != appName)
    {
      buf.append("<title>").append(escape(appName)).append("</title>");
    }

    for (String styleSheet : styleSheets)
    {
      buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"?style=");
      buf.append(escape(styleSheet)).append("\"/>");
    }

    buf.append("</head><body>").append(body).append("</body></html>");

    return buf.toString();
  }

  private static String escape(String text)
  {
    // '&' is replaced first so the entities added later are not escaped again. For example, "a<b"
    // becomes "a&lt;b", not "a&amp;lt;b".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  protected final CommonAPI api;
  /**
   * Protected so a service can fill them. Links are written in the collection's order.
   */
  protected final Collection<String> styleSheets = new LinkedList<String>();
  protected String appName;

  /**
   * Taken once when the handler is built. It stands as the modification time of every resource
   * whose own time is unknown.
   */
  private final long startTime = System.currentTimeMillis();

  private static final String WEB_FOLDER = "web/";
  private static final String ROOT_PAGE = "index.html";

  // path segments of letters, digits, '_', '-' and '.', none starting with '.'
  private static final Pattern SAFE_NAME =
    Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]*(/[A-Za-z0-9_-][A-Za-z0-9_.-]*)*");

  private static final String[] EXTENSIONS =
    { "html", "css", "js", "swf", "jpg", "jpeg", "gif", "png" };

  private static final int[] EXTENSION_TYPES =
    { RC_HTML, RC_CSS, RC_JAVASCRIPT, RC_FLASH, RC_JPEG, RC_JPEG, RC_GIF, RC_PNG };
}
