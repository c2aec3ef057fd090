/*
 * Integer codes naming each kind of response: content types, error responses, chunked or raw byte
 * output, completion and redirect.
 */
package qnext.external.services.common.http;

// Response codes understood by ResponseSender.dispatch.
public interface ResponseCodes
{
  int RC_HTML = 0;
  int RC_CSS = 1;
  int RC_JAVASCRIPT = 2;
  int RC_XML = 3;
  int RC_JSON = 4;
  int RC_TEXT = 5;
  int RC_FLASH = 6;
  int RC_JPEG = 7;
  int RC_GIF = 8;
  int RC_PNG = 9;
  /**
   * No code in this set takes the value 10, so the error codes start at 11.
   */
  int RC_NOT_FOUND = 11;
  int RC_FORBIDDEN = 12;
  int RC_GZIPPED_JAVASCRIPT = 13;
  int RC_CHUNK = 14;
  int RC_LAST_CHUNK = 15;
  int RC_BYTES = 16;
  int RC_FINISHED = 17;
  int RC_REDIRECT = 18;
}
