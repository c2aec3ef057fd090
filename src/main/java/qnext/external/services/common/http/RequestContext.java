/*
 * Wraps one HTTPConnect and answers questions about its request: parameter values turned into
 * boolean or int, a field cut out of a raw multipart body, a byte Range header, the wanted output
 * format, the resource path and the browser family from the User-Agent. Instance methods read
 * connect and connect.request. Static helpers take the connection as an argument, so
 * ResponseSender can use them without building a context. The format field is the only mutable
 * state: setFormat stores it and isJson and isXmlOutput read it, so those two see only a value set
 * before they are called.
 */
package qnext.external.services.common.http;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.convert.NumberConverter;

// Helper class contains some HTTP specific functionality.
public class RequestContext
{
  public RequestContext(HTTPConnect connect)
  {
    this.connect = connect;
  }

  public HTTPConnect getConnect()
  {
    return connect;
  }

  public String getEncoding()
  {
    return connect.request.getEncoding();
  }

  public boolean isBinaryQuery()
  {
    return connect.request.isBinaryQuery();
  }

  public boolean isMultipart()
  {
    return connect.request.isMultipart();
  }

  public byte[] getBinaryQuery()
  {
    return connect.request.getBinaryQuery();
  }

  /**
   * Rejects a null name at once. A parameter the request lacks comes back as null, and
   * getBooleanParam turns that null into an exception.
   */
  public String getParam(String name)
  {
    if (null == name)
    {
      throw new NullPointerException("HTTP request parameter name");
    }

    String value = connect.request.getParam(name);

    return value;
  }

  /**
   * Matches case-insensitively against two word sets: true/on/yes gives true and false/off/no
   * gives false, so "YES" gives true. A missing parameter raises IllegalStateException, and any
   * other text, such as "1", raises NumberFormatException.
   */
  public boolean getBooleanParam(String name)
    throws IllegalStateException, NumberFormatException
  {
    String value = getParam(name);

    if (null == value)
    {
      throw new IllegalStateException("Parameter " + name + " is not specified");
    }
    else if ("true".equalsIgnoreCase(value) ||
             "on".equalsIgnoreCase(value) ||
             "yes".equalsIgnoreCase(value))
    {
      return true;
    }
    else if ("false".equalsIgnoreCase(value) ||
             "off".equalsIgnoreCase(value) ||
             "no".equalsIgnoreCase(value))
    {
      return false;
    }
    else
    {
      throw new NumberFormatException("Parameter " + name + " value '" + value +
                                      "' is not boolean");
    }
  }

  public final int getIntParam(String name, int defValue)
  {
    return NumberConverter.toInt(getParam(name), defValue);
  }

  /**
   * Decodes the whole binary body as UTF-8 and cuts it at every CRLF into lines. Text after the
   * last CRLF is dropped, and a value that spans several lines yields only its first line. Returns
   * null when no line holds the field's Content-Disposition header.
   */
  public String getMultipartField(String name)
  {
    String data = null;

    try
    {
      byte[] rawRequest = connect.request.getBinaryQuery();
      String request = new String(rawRequest, "utf-8");

      Collection<String> lines = new LinkedList<String>();
      while (true)
      {
        int leftLineDelimiter = request.indexOf("\r\n");

        if (-1 == leftLineDelimiter)
        {
          break;
        }

        String line = request.substring(0, leftLineDelimiter);
        lines.add(line);

        request = request.substring(leftLineDelimiter + 2);
      }

      // locate line with field name; the value follows one line later
      String nameToken = "Content-Disposition: form-data; name=\"" + name + "\"";
      Iterator<String> iter = lines.iterator();
      while (iter.hasNext())
      {
        if (iter.next().contains(nameToken))
        {
          // Skips the one line after the header, the blank line that ends the part headers, and
          // returns the line after it.
          iter.next();
          String fieldData = iter.next();
          return fieldData;
        }
      }
    }
    catch (UnsupportedEncodingException ux)
    {
      DebugLog.logException(ux);
    }

    return data;
  }

  public String getHtml()
  {
    return getParam(FORMAT_HTML);
  }

  public String getXml()
  {
    return getParam(FORMAT_XML_TAG);
  }

  public String getGif()
  {
    return getParam(FORMAT_GIF);
  }

  public String getPng()
  {
    return getParam(FORMAT_PNG);
  }

  public String getScript()
  {
    return getParam(FORMAT_SCRIPT);
  }

  public String getStyle()
  {
    return getParam(FORMAT_STYLE);
  }

  public String getSwf()
  {
    return getParam(FORMAT_SWF);
  }

  public String getCallback()
  {
    return getParam(PARAM_CALLBACK);
  }

  /**
   * Parses a single bytes range into {start, end}, with -1 for an omitted bound: "bytes=0-499"
   * gives {0, 499}, "bytes=500-" gives {500, -1} because split drops the trailing empty string,
   * and "bytes=-500" gives {-1, 500}. Returns null when the header is absent, the unit is not
   * bytes, or a bound fails to parse.
   */
  public int[] getRange()
  {
    String rangeHeader = getHeader(getConnect(), "Range");

    if (null == rangeHeader)
    {
      return null;
    }

    String[] sub = rangeHeader.split("=");

    if (sub.length < 2 || false == sub[0].equalsIgnoreCase("bytes"))
    {
      return null;
    }

    sub = sub[1].split("-");

    // A list of ranges such as "0-1,5-6" splits into three parts here and is refused.
    if (sub.length > 2)
    {
      return null;
    }

    int[] range = new int[] { -1, -1 };

    for (int i = 0; i < sub.length; ++i)
    {
      if (0 < sub[i].length())
      {
        try
        {
          range[i] = Integer.parseInt(sub[i]);
        }
        catch (NumberFormatException nx)
        {
          return null;
        }
      }
    }

    return range;
  }

  /**
   * An explicit output parameter wins. Otherwise the resource extension is used, taken from the
   * first dot that has no slash after it, so "/a/file.tar.gz" gives "tar.gz". Returns null when
   * neither is present.
   */
  public String getOutputFormat()
  {
    String output = getParam(PARAM_OUTPUT);

    if (null == output)
    {
      String resource = getResource();

      final Matcher matcher = EXTENSION_PATTERN.matcher(resource);
      if (matcher.find())
      {
        output = resource.substring(matcher.start() + 1);
      }
    }

    return output;
  }

  /**
   * True when setFormat stored FORMAT_XML. Otherwise it falls back to an output parameter equal to
   * "xml", compared case-sensitively.
   */
  public boolean isXmlOutput()
  {
    if (null != format && format == FORMAT_XML)
    {
      return true;
    }

    // check param next
    String output = getParam(PARAM_OUTPUT);
    return null != output && output.equals(FORMAT_XML_SHORT);
  }


  public void setFormat(String format)
  {
    this.format = format;
  }

  /**
   * Looks only at the value given to setFormat, never at request parameters, so it stays false
   * until setFormat("json") has been called.
   */
  public boolean isJson()
  {
    if (null != format && format.equals(FORMAT_JSON))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public int getSessionID()
  {
    return connect.getSessionID();
  }

  public int getSourceUID()
  {
    return connect.getSourceUID();
  }

  public int getDestinationUID()
  {
    return connect.getDestinationUID();
  }

  public boolean isInternetExplorer()
  {
    return isIE(connect);
  }

  public boolean isIE7()
  {
    return isIE7Static(connect);
  }

  public static String getHeader(HTTPConnect connect, String name)
  {
    return connect.request.getHeader(name);
  }

  /**
   * A plain substring test on Accept-Encoding: any header containing "gzip" counts, and quality
   * values are not read. An absent header gives false.
   */
  public static boolean acceptsGzip(HTTPConnect connect)
  {
    String encodings = getHeader(connect, HEADER_ACCEPT_ENCODING);
    return (null != encodings) &&
      -1 != encodings.indexOf(ResponseSender.ENCODING_GZIP);
  }

  /**
   * Maps an absent User-Agent to an empty string, so every browser test below returns false
   * instead of failing.
   */
  private static String getUserAgent(HTTPConnect connect)
  {
    String userAgent = getHeader(connect, HEADER_USER_AGENT);
    return null == userAgent ? "" : userAgent;
  }

  /**
   * Each browser test is a case-sensitive substring search in the User-Agent, and several can be
   * true for one agent.
   */
  public static boolean isIE(HTTPConnect connect)
  {
    return -1 != getUserAgent(connect).indexOf("MSIE");
  }

  public static boolean isIE6(HTTPConnect connect)
  {
    return -1 != getUserAgent(connect).indexOf("MSIE 6");
  }

  public static boolean isIE7Static(HTTPConnect connect)
  {
    return -1 != getUserAgent(connect).indexOf("MSIE 7");
  }

  public static boolean isOpera(HTTPConnect connect)
  {
    return -1 != getUserAgent(connect).indexOf("Opera");
  }

  public static boolean isMozilla(HTTPConnect connect)
  {
    return -1 != getUserAgent(connect).indexOf("Mozilla");
  }

  public static boolean isSafari(HTTPConnect connect)
  {
    return -1 != getUserAgent(connect).indexOf("Safari");
  }

  public String getResource()
  {
    return connect.getResource();
  }

  /**
   * Returns the text after the last slash: "/img/logo.png" gives "logo.png", "/img/" gives an
   * empty string, and a resource with no slash gives null.
   */
  public String getFileName()
  {
    String resource = getResource();
    int lastSlashPos = resource.lastIndexOf('/');

    if (-1 != lastSlashPos)
    {
      String fileName = resource.substring(lastSlashPos + 1);
      return fileName;
    }

    return null;
  }

  /**
   * True only when the resource is exactly "/" and countParams reports zero parameters.
   */
  public boolean isRoot()
  {
    String resource = getResource();
    int queryCount = connect.request.countParams();

    return resource.equals("/") && 0 == queryCount;
  }

  private final void copyHeaders(Map<String, String> target)
  {
    Request request = connect.request;
    for (int i = 0, count = request.countHeaders(); i < count; ++i)
    {
      String key = request.getHeaderKey(i);
      target.put(key, request.getHeader(key));
    }
  }

  private final void copyQuery(Map<String, String> target)
  {
    Request request = connect.request;
    for (int i = 0, count = request.countQuery(); i < count; ++i)
    {
      String key = request.getQueryKey(i);
      target.put(key, request.getQuery(key));
    }
  }

  private final void copyParams(Map<String, String> target)
  {
    Request request = connect.request;
    for (int i = 0, count = request.countParams(); i < count; ++i)
    {
      String key = request.getParamKey(i);
      target.put(key, request.getParam(key));
    }
  }

  /**
   * Merges into one map in this order: headers, then query, then params. Because put replaces an
   * existing entry, a param with the same key as a query entry or a header wins. Called only by
   * toString to build a debug dump.
   */
  private final Map<String, String> collectParams()
  {
    Map<String, String> map = new HashMap<String, String>();

    copyHeaders(map);
    copyQuery(map);
    copyParams(map);

    return map;
  }

  @Override
  public String toString()
  {
    Map<String, String> map = collectParams();
    String resource = getResource();

    return DebugLog.mapToString(resource, map, 1);
  }

  /**
   * Compares two paths case-insensitively after dropping at most one leading slash from each.
   * "/Index.html" and "index.html" both give length 10 and match. "//a" and "/a" do not match,
   * since only one slash is removed.
   */
  public static final boolean equalsIgnoringLeadingSlash(String first, String second)
  {
    int firstStart = first.startsWith("/") ? 1 : 0;
    int secondStart = second.startsWith("/") ? 1 : 0;

    int firstLength = first.length() - firstStart;
    int secondLength = second.length() - secondStart;

    boolean ignoreCase = true;
    return firstLength == secondLength &&
      first.regionMatches(ignoreCase, firstStart, second, secondStart,
                          firstLength);
  }

  protected final HTTPConnect connect;
  /**
   * Set only through setFormat; it stays null until then, which makes isJson false.
   */
  private String format;

  public static final String HEADER_USER_AGENT = "User-Agent";
  public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

  private static final String FORMAT_HTML = "html";
  private static final String FORMAT_SCRIPT = "script";
  private static final String FORMAT_XML_TAG = "xml";
  private static final String FORMAT_STYLE = "style";
  private static final String FORMAT_SWF = "swf";

  private static final String FORMAT_GIF = "gif";
  private static final String FORMAT_PNG = "png";

  private static final String PARAM_CALLBACK = "callback";

  private static final String PARAM_OUTPUT = "output";
  private static final String FORMAT_XML_SHORT = "xml";

  /**
   * Matches everything after a dot that has no later slash, up to the end of the path.
   * getOutputFormat uses the match start rather than the group.
   */
  public static final String EXTENSION_PATTERN_TEXT = "\\.([^/]+)$";
  public static final Pattern EXTENSION_PATTERN =
    Pattern.compile(EXTENSION_PATTERN_TEXT);
  
  public static final String FORMAT_XML = "xml";
  public static final String FORMAT_JSON = "json";

}
