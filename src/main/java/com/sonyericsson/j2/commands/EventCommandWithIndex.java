/*
 * Base for incoming event commands whose payload starts with a one-byte event index.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class EventCommandWithIndex extends Command {

	protected final int eventIndex;

	public EventCommandWithIndex(int commandId, byte[] buffer) throws IOException {
		super(commandId);
        ByteBuffer bb = getByteBuffer(buffer, true);
		// The byte is read signed, so indexes 128 to 255 come out negative.
		eventIndex = bb.get();
	}

	@Override
	public String toString() {
		return super.toString("EVENT_INDEX=%d", eventIndex);
	}

	public int getEventIndex() {
		return eventIndex;
	}

}
