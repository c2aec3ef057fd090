/*
 * Declares the command codes that MediaResponse.dispatch switches on, each as an offset from
 * CMD_BASE. Because the interface extends ResponseCodes, the RC_ codes that dispatch hands on to
 * its superclass can be reached through it.
 */
package qnext.external.services.jukebox.handler;

import qnext.external.services.common.http.ResponseCodes;

public interface JukeboxCodes
	extends ResponseCodes
{
	int CMD_BASE				= 100;
	int CMD_STREAM				= CMD_BASE + 1;
	int CMD_NOOP				= CMD_BASE + 2;
	int CMD_SEND_BYTES			= CMD_BASE + 3;
	/**
	 * The offset CMD_BASE + 4 (104) is not assigned, so the codes run from 101 to 103 and then
	 * from 105 to 117.
	 */
	int CMD_PASS_3A				= CMD_BASE + 5;
	int CMD_PASS_3B				= CMD_BASE + 6;
	int CMD_UNUSED_107			= CMD_BASE + 7;
	int CMD_SEND_TEXT			= CMD_BASE + 8;
	int CMD_SEND_M3U			= CMD_BASE + 9;
	int CMD_CHUNKED				= CMD_BASE + 10;
	int CMD_PASS_14				= CMD_BASE + 11;
	int CMD_PASS_15				= CMD_BASE + 12;
	int CMD_CLOSE				= CMD_BASE + 13;
	int CMD_PASS_16				= CMD_BASE + 14;
	int CMD_PASS_17_CLOSE		= CMD_BASE + 15;
	int CMD_CONTENT_LENGTH		= CMD_BASE + 16;
	int CMD_UNUSED_117			= CMD_BASE + 17;
};
