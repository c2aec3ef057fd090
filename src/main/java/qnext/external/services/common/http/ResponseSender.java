/*
 * Writes one prepared payload to an HTTPConnect response according to an integer type code fixed
 * at construction. send passes that code to dispatch. dispatch can also be called directly with
 * another code, reusing the same data and lastModified. Text codes write a String or StringBuffer,
 * set Content-Type and commit a status. Binary codes hand a byte array and lastModified to
 * Response.send. XML and JSON are gzip-compressed through sendGzipped when Accept-Encoding
 * mentions gzip. Static helpers gzip bytes and format dates in the HTTP GMT pattern.
 */
package qnext.external.services.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.client.http.Response;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.Level;

import java.util.Base64;

public class ResponseSender
{
  /**
   * confDate becomes lastModified, which is passed to Response.send for the binary codes and for
   * compressed XML or JSON.
   */
  public ResponseSender(int type, Object data, long confDate)
  {
    responseType = type;
    this.data = data;
    lastModified = confDate;
  }

  /**
   * Uses the current time as lastModified.
   */
  public ResponseSender(int type, Object data)
  {
    this(type, data, System.currentTimeMillis());
  }

  public boolean send(HTTPConnect connect)
  {
    return dispatch(connect, responseType);
  }

  /**
   * Returns false only when a raw byte send in codes 14, 15 or 16 reports failure. Text, binary,
   * redirect and status responses leave the result true. An unknown code is logged at ERROR and
   * also returns true.
   */
  public boolean dispatch(HTTPConnect connect, int type)
  {
    boolean ok = true;
    Response response = connect.response;

    switch(type)
    {
    // For the text codes, data that is neither a String nor a StringBuffer writes no body, but the
    // headers are still added and the response committed. Only the CSS code throws
    // IllegalArgumentException for such data.
    case 0: // html
      if (data instanceof String)
        response.out((String)data);
      else if (data instanceof StringBuffer)
        response.out((StringBuffer)data);

      response.addHeader("Content-Type", MIME_HTML + CHARSET_UTF8_SUFFIX);
      response.commit(STATUS_OK, false);
      break;

    case 1: // css
      if (data instanceof String)
        response.out((String)data);
      else if (data instanceof StringBuffer)
        response.out((StringBuffer)data);
      else
        throw new IllegalArgumentException("Response CSS data is not a valid type : " + data);

      response.addHeader("Content-Type", MIME_CSS);
      response.commit(STATUS_OK, false);
      break;

    case 2: // javascript
      if (data instanceof String)
        response.out((String)data);
      else if (data instanceof StringBuffer)
        response.out((StringBuffer)data);
        
      response.addHeader("Content-Type", MIME_JAVASCRIPT
                         + CHARSET_UTF8_SUFFIX);

      response.commit(STATUS_OK, false);
      break;

    case 3: // xml
      // if requested, gzip the xml response
      if (true == RequestContext.acceptsGzip(connect))
      {
        // When sendGzipped returns false, control falls to the uncompressed path below. The
        // compressed form carries a UTF-8 charset on its Content-Type, while the plain XML form
        // does not.
        if (sendGzipped(data, response, MIME_XML))
          break;
      }
      
      if (data instanceof String)
        response.out((String)data);
      else if (data instanceof StringBuffer)
        response.out((StringBuffer)data);

      response.addHeader("Content-Type", MIME_XML);
      response.commit(STATUS_OK, false);
      break;

    case 4: // json
      // if requested, gzip the json response
      if (true == RequestContext.acceptsGzip(connect))
      {
        if (sendGzipped(data, response, MIME_JSON))
          break;
      }
      
      if (data instanceof String)
        response.out((String)data);
      else if (data instanceof StringBuffer)
        response.out((StringBuffer)data);

      response.addHeader("Content-Type", MIME_JSON
                         + CHARSET_UTF8_SUFFIX);

      response.commit(STATUS_OK, false);
      break;

    case 5: // plain text
      if (data instanceof String)
        response.out((String)data);
      else if (data instanceof StringBuffer)
        response.out((StringBuffer)data);

      response.addHeader("Content-Type", MIME_PLAIN);
      response.commit(STATUS_OK, false);
      break;

    case 6: // flash
      response.send((byte[])data, MIME_FLASH, lastModified,
                    false);
      break;

    case 7: // jpeg
      response.send((byte[])data, MIME_JPEG, lastModified,
                    false);
      break;

    case 8: // gif
      response.send((byte[])data, MIME_GIF, lastModified,
                    false);
      break;

    case 9: // png
      // Answers 304 Not Modified whenever the request has any parseable If-Modified-Since after
      // the epoch, without comparing it to lastModified. Otherwise it sends the image bytes.
      if (hasIfModifiedSince(connect.request))
      {
        response.addHeader("Content-Type", MIME_PNG);       
        response.commit(STATUS_NOT_MODIFIED, false);
      }
      else
      {
        response.send((byte[])data, MIME_PNG, lastModified,
                      false);
      }

      break;
      
    case 11: // file not found
      response.commit(STATUS_NOT_FOUND, false);
      break;

    case 12: // forbidden
      response.commit(STATUS_FORBIDDEN, false);
      break;


    case 13: // gzipped javascript
      // response body already gzip-ed, just send it with
      // appropriate headers
      
      response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
      // The data must already be gzip bytes; only the Content-Encoding header is added before
      // sending.
      response.send((byte[])data, MIME_JAVASCRIPT, lastModified,
                    false);
      break;

    // Frames one chunk of HTTP/1.1 chunked coding: the length in hex plus CRLF, then the raw
    // bytes, then CRLF, so a 300-byte array starts with "12c\r\n". The brace blocks below belong
    // to this same case, and any failed send stops the sequence.
    case 14: // one chunk: length line, data, trailing CRLF
    {
      try
      {
        byte[] outputChunked
          = (Integer.toHexString(((byte[])data).length) +
             "\r\n").getBytes("US-ASCII");

        ok = connect.response.send(outputChunked);
      }
      catch (UnsupportedEncodingException uex)
      {
        DebugLog.logExceptionWithLevel(uex, Level.WARN);
      }

      if (false == ok)
        break;
    }

    {
      ok = response.send((byte[])data);

      if (false == ok)
        break;
    }

    {
      try
      {
        byte[] outputChunked = "\r\n".
          getBytes("US-ASCII");

        ok = connect.response.send(outputChunked);
      }
      catch (UnsupportedEncodingException uex)
      {
        DebugLog.logExceptionWithLevel(uex, Level.WARN);
      }
      break;
    }

    // A zero-length chunk followed by an empty line ends a chunked body.
    case 15: // last chunk
      try
      {
        ok = connect.response.send(
          "0\r\n\r\n".
          getBytes("US-ASCII"));
      }
      catch (UnsupportedEncodingException uex)
      {
        DebugLog.logExceptionWithLevel(uex, Level.WARN);
      }

      break;

    case 16: // partial binary data
    {
      // Writes the bytes as they are, with no headers, framing or commit.
      ok = response.send((byte[])data);
      break;
    }

    case 17: // no output, only mark as finished
    {
      // Writes nothing; getFinished reports true afterward.
      setFinished(true);
      break;
    }

    case 18: // redirect
    {
      // data must be the target String. It goes into the Location header with a 301 status.
      String target = (String)data;
      response.addHeader(HEADER_LOCATION, target);
      response.commit(STATUS_MOVED_PERMANENTLY, false);
      break;
    }

    default:
      DebugLog.log("Passed unknown response type: " + type, Level.ERROR, true);
    }

    return ok;
  }

  public void disableCache(HTTPConnect connect)
  {
    // disable caching of the response
    connect.response.addHeader("Cache-Control", "no-cache");
  }

  /**
   * Encodes the text as UTF-8, compresses it and sends it with Content-Encoding gzip and a UTF-8
   * charset on the given type. Returns false only when gzip produced no bytes, which leaves the
   * caller to send the uncompressed form.
   */
  protected boolean sendGzipped(Object data, Response response,
                                String contentType)
  {
    // convert to byte array
    String dataStr = null;
    if (data instanceof String)
      dataStr = (String)data;
    else if (data instanceof StringBuffer)
      dataStr = data.toString();

    // gzip the data
    byte[] bytesUnzipped = null;
    try
    {
      bytesUnzipped = dataStr.getBytes("utf-8");
    }
    catch (UnsupportedEncodingException ex)
    {
      DebugLog.logException(ex);
      // If UTF-8 encoding fails, an empty byte array is compressed rather than the call being
      // abandoned.
      bytesUnzipped = new byte[0];
    }

    byte[] bytes = gzip(bytesUnzipped);

    if (null != bytes)
    {
      response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
      // send the data
      response.send(bytes, contentType + CHARSET_UTF8_SUFFIX, lastModified,
                    false);
      return true;
    }

    return false;
  }

  /**
   * True only when the header is present, parses with the HTTP date pattern and lies after the
   * epoch. A malformed value is logged and treated as absent.
   */
  protected boolean hasIfModifiedSince(Request request)
  {
    //see if the request includes an If-Modified-Since header with a
    //parseable date after the epoch
    String if_modified_since = request.getHeader("If-Modified-Since");

    if(null == if_modified_since)
      return false;

    Date requestedSince = null;
    // A fresh local formatter is used here rather than the shared HTTP_DATE_FORMAT, so this call
    // needs no lock.
    DateFormat df = new SimpleDateFormat(HTTP_DATE_PATTERN);
    try
    {
      requestedSince = df.parse(if_modified_since);
    }
    catch (ParseException ex)
    {
      DebugLog.logException(ex);
      return false;
    }

    if(null != requestedSince && 0 < requestedSince.getTime())
      return true;

    return false;
  }

  /**
   * Compresses into an in-memory buffer. close writes the gzip trailer, so it must run before
   * toByteArray or the output would be incomplete. Returns null after a logged IOException.
   */
  public static byte[] gzip(byte[] data)
  {
    byte[] result = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    try
    {
      GZIPOutputStream os_gzip =  new GZIPOutputStream(os);
      os_gzip.write(data);
      os_gzip.flush();
      os_gzip.close();
      result = os.toByteArray();
    }
    catch (IOException ex)
    {
      DebugLog.logException(ex);
    }

    return result;
  }

  public static final String formatDate(Date date)
  {
    // SimpleDateFormat keeps mutable state, so the shared instance is locked for each format call.
    synchronized (HTTP_DATE_FORMAT)
    {
      return HTTP_DATE_FORMAT.format(date);
    }
  }

  protected void setContentLength(Response response, long length)
  {
    response.addHeader("Content-Length", String.valueOf(length));
  }

  protected void setDateHeader(Response response)
  {
    response.addHeader("Date", formatDate(new Date()));
  }

  protected void setExpiresHeader(Response response)
  {
     // Sets Expires to 30 days from now, in HTTP date form.
     Date expires = new Date();
     // expires one month later
     expires.setTime(expires.getTime() + ONE_MONTH_MILLIS);
     response.addHeader("Expires", formatDate(expires));
  }

  /**
   * Returns a quoted filename encoded per browser. For IE it is percent-encoded UTF-8 with spaces
   * as %20, so "my file.txt" becomes "my%20file.txt". For agents containing Mozilla but not Safari
   * it becomes a Base64 encoded word "=?UTF-8?B?...?=". Any other agent gets the name unchanged.
   * IE is tested first, so an agent that matches both IE and Mozilla gets the IE form.
   */
  protected String encodeFilename(String filename, HTTPConnect connect)
  {
    String encodedFileName = filename;

    if (RequestContext.isIE(connect))
    {
      try
      {
        encodedFileName = URLEncoder.encode(encodedFileName, "UTF-8");
        // URLEncoder writes spaces as '+', and this line turns each one into %20.
        encodedFileName = encodedFileName.replaceAll("\\+", "%20");
      }
      catch (UnsupportedEncodingException ex)
      {
        DebugLog.logException(ex);
      }
    }
    else if (RequestContext.isMozilla(connect) &&
             false == RequestContext.isSafari(connect))
    {
      byte[] output = null;

      try
      {
        byte[] input = encodedFileName.getBytes("UTF-8");
        String base64Data = Base64.getEncoder().encodeToString(input).
          replaceAll("\r\n", "");

        encodedFileName = "=?UTF-8?B?" + base64Data + "?=";
      }
      catch (UnsupportedEncodingException ex)
      {
        DebugLog.logException(ex);
      }
    }

    return '"' + encodedFileName + '"';
  }

  public boolean getFinished()
  {
    return finished;
  }

  protected void setFinished(boolean fin)
  {
    finished = fin;
  }

  /**
   * responseType picks the dispatch branch in send. data is cast per branch, to byte[] for the
   * binary codes and to String for the redirect, so a mismatched type throws ClassCastException.
   */
  protected int responseType;
  protected Object data;
  protected long lastModified;
  /**
   * Set to true in this class only by code 17; read through getFinished.
   */
  private boolean finished;

  private static final boolean CASE_SENSITIVE = true;

  private static final String HTTP_VERSION = "HTTP/1.1";

  // headers
  protected static final String STATUS_OK = HTTP_VERSION + " 200 OK ";

  protected static final String STATUS_MOVED_PERMANENTLY =
    HTTP_VERSION + " 301 Moved Permanently ";

  protected static final String STATUS_NOT_MODIFIED =
    HTTP_VERSION + " 304 Not Modified ";

  protected static final String STATUS_NOT_FOUND =
    HTTP_VERSION + " 404 Not Found ";

  protected static final String STATUS_FORBIDDEN =
    HTTP_VERSION + " 403 Forbidden ";

  // these are the html response content types
  protected static final String MIME_HTML = "text/html";
  protected static final String MIME_CSS = "text/css";
  protected static final String MIME_JSON = "text/json";

  protected static final String MIME_PLAIN = "text/plain";

  protected static final String CHARSET_UTF8_SUFFIX = "; charset=UTF-8";

  protected static final String MIME_XML = "application/xml";
  protected static final String MIME_JAVASCRIPT = "application/x-javascript";
  protected static final String MIME_FLASH = "application/x-shockwave-flash";
  protected static final String MIME_OCTET_STREAM = "application/octet-stream";
  protected static final String MIME_JPEG = "image/jpeg";
  protected static final String MIME_GIF = "image/gif";
  protected static final String MIME_PNG = "image/x-png";

  protected static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
  protected static final String ENCODING_GZIP = "gzip";

  protected static final String HEADER_TRANSFER_ENCODING =
    "Transfer-Encoding";

  protected static final String ENCODING_CHUNKED = "chunked";

  protected static final String HEADER_CONTENT_DISPOSITION =
      "Content-Disposition";
  protected static final String ATTACHMENT_PREFIX =
    "attachment; filename=";

  protected static final String HEADER_LOCATION = "Location";

  // HTTP Date (GMT timezone only!!)
  private static final String HTTP_DATE_PATTERN =
    "EEE, dd MMM yyyy HH:mm:ss zzz";

  private static final SimpleDateFormat HTTP_DATE_FORMAT =
    new SimpleDateFormat(HTTP_DATE_PATTERN, Locale.US);

  /**
   * 30 days is 2,592,000,000 ms. The long literals keep the product from overflowing int, whose
   * maximum is 2,147,483,647.
   */
  public static final long ONE_MONTH_MILLIS = 30L * 24L * 60L * 60L * 1000L;

  // set --> Locale.US to prevent conversions of day/month names to
  // local system settings as defined by the HTTP specification.
  // day/month name locale is independent from time zone but to be on the
  // safe side, we use GMT time zone every time.
  static
  {
    TimeZone timeZone = TimeZone.getTimeZone("GMT");
    HTTP_DATE_FORMAT.setTimeZone(timeZone);
  }
}
