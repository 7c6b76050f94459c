/*
 * Parses an incoming debug frame into an ASCII message string for logging.
 */
package com.sonyericsson.j2.commands;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DebugMessage extends Command {

	private String message;

	public DebugMessage(byte[] buffer) {
		super(COMMAND_DEBUG_MESSAGE);

		ByteBuffer bb = ByteBuffer.wrap(buffer);
		((Buffer) bb).position(1);
		// The length at index 1 is read as signed, so a value above 32767, or one running past the
		// buffer end, leads to the fallback text.
		int msgLen = bb.getShort();
		try {
			message = new String(buffer, DATA_START_INDEX, msgLen, "ASCII");
		} catch (Exception e) {
			message = "Unexpected encoding.";
		}

	}

	@Override
	public String toString() {
		return super.toString("MSG=%s", message);
	}

}
