/*
 * Turns jukebox command codes into writes on the connection's Response. The media-specific codes
 * are handled here, and the others are converted to the generic RC_ codes of the ResponseSender
 * superclass. What data must hold depends on the code: a Long length, a byte array, a String, or
 * any object for a Content-Length value.
 */
package qnext.external.services.jukebox.handler;

import java.io.UnsupportedEncodingException;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.common.http.RequestContext;
import qnext.external.services.common.http.ResponseSender;
import qnext.external.services.develop.diagnostics.DebugLog;

public class MediaResponse extends ResponseSender
{
	private static final String MIME_MPEG = "audio/mpeg";
	protected static final String MIME_ASF = "video/x-ms-asf";
	protected static final String MIME_M3U = "audio/m3u";

	/**
	 * Set through setStreaming before dispatch and checked on every dispatch call.
	 */
	protected boolean streaming;

	public MediaResponse(int action, Object data, long processingTimeMillis)
	{
		super(action, data, processingTimeMillis);
	}
	
	public MediaResponse(int action, Object data)
	{
		super(action, data);
	}
	
	@Override
	public boolean dispatch(HTTPConnect connect, int rc)
	{
		boolean sent = true;
		Response response = connect.response;
		
		// Runs before the switch, so the cache-disabling headers are in place whichever code then
		// sends.
		if (streaming)
		{
			// Prevent media from caching.
			//
			super.disableCache(connect);
		}

		switch (rc)
		{
			case JukeboxCodes.CMD_STREAM:
			{
				// Sends headers with the declared length and an empty body. If data is not a Long,
				// the cast throws ClassCastException.
				setContentLength(response, ((Long)data).longValue());
				sent = response.send(new byte [0], MIME_MPEG, System.currentTimeMillis(), false);
			}
			break;
			
			case JukeboxCodes.CMD_NOOP:
			{
				// No response is transmitted here.
				//
			}
			break;

			case JukeboxCodes.CMD_SEND_BYTES:
			{
				// Here data must be a byte array.
				sent = response.send((byte[])data);
			}
			break;

			case JukeboxCodes.CMD_PASS_3A:
			{
				sent = super.dispatch(connect, JukeboxCodes.RC_XML);
			}
			break;

			case JukeboxCodes.CMD_PASS_3B:
			{
				sent = super.dispatch(connect, JukeboxCodes.RC_XML);
			}
			break;
			
			case JukeboxCodes.CMD_SEND_TEXT:
			{
				String text = (String)data;

				try
				{
					// The result of send is not stored, so this case always reports true. An
					// encoding failure is only logged.
					response.send(text.getBytes("utf-8"), "video/x-ms-asf; charset=UTF-8", System.currentTimeMillis(), false);
				}
				catch (UnsupportedEncodingException e)
				{
					DebugLog.logException(e);
				}
			}
			break;
			
			case JukeboxCodes.CMD_SEND_M3U:
			{
				// Writes the body, then adds the header, then commits the status line directly,
				// and sent stays true.
				response.out((String)data);
				response.addHeader("Content-Type", MIME_M3U);
				response.commit("HTTP/1.1 200 OK ", false);
			}
			break;
			
			case JukeboxCodes.CMD_CHUNKED:
			{
				// Opens a chunked reply with a null body. Chunks that follow are expected through
				// CMD_PASS_14 (RC_CHUNK) and end with CMD_PASS_15 (RC_LAST_CHUNK).
				response.addHeader("Transfer-Encoding", "chunked");
				sent = response.send(null, MIME_MPEG, System.currentTimeMillis(), false);
			}
			break;

			case JukeboxCodes.CMD_PASS_14:
			{
				sent = super.dispatch(connect, JukeboxCodes.RC_CHUNK);
			}
			break;

			case JukeboxCodes.CMD_PASS_15:
			{
				sent = super.dispatch(connect, JukeboxCodes.RC_LAST_CHUNK);
			}
			break;

			case JukeboxCodes.CMD_CONTENT_LENGTH:
			{
				// Only adds a header and transmits nothing, so sent stays true.
				response.addHeader("Content-Length", data.toString());
			}
			break;

			case JukeboxCodes.CMD_CLOSE:
			{
				connect.response.addHeader("Connection", "Close");
				if (RequestContext.isIE6(connect))
				{
					// IE6 clients also get a Content-Length of -1 on this closing reply.
					connect.response.addHeader("Content-Length", "-1");
				}
				sent = response.send(null, MIME_MPEG, System.currentTimeMillis(), false);
			}
			break;

			case JukeboxCodes.CMD_PASS_16:
			{
				sent = super.dispatch(connect, JukeboxCodes.RC_BYTES);
			}
			break;

			case JukeboxCodes.CMD_PASS_17_CLOSE:
			{
				sent = super.dispatch(connect, JukeboxCodes.RC_FINISHED);
				
				// The connection is closed whatever the superclass dispatch returned.
				connect.closeConnection();
			}
			break;
	
			default:
			{
				// Codes not listed above go to the superclass unchanged.
				sent = super.dispatch(connect, rc);
			}
			break;
		}
		
		return sent;
	}
	
	public boolean isStreaming()
	{
		return streaming;
	}
	
	public void setStreaming(boolean isStreaming)
	{
		this.streaming = isStreaming;
	}
}
