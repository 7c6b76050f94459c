/*
 * Carries a size as a four-byte payload.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

public class FotaSizeResponse extends Command {

	public FotaSizeResponse(int size) {
		super(COMMAND_FOTA_SIZE_RSP, 4);
        ByteBuffer bb = ByteBuffer.wrap(data, 0, data.length);
        // Big-endian: size 1024 is stored as 0x00 0x00 0x04 0x00.
        bb.putInt(size);
	}

}
