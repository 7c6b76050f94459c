/*
 * Sends the reboot command, then closes the stream it was written to.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.io.OutputStream;

public class FotaReboot extends Command {

	public FotaReboot() {
		super(COMMAND_FOTA_REBOOT);
	}

	@Override
	public void writeToStream(OutputStream outputStream) throws IOException {
        super.writeToStream(outputStream);
        // After flushing it pauses 300 ms before closing; an interrupt ends the pause early, is
        // swallowed, and close still runs.
        outputStream.flush();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		outputStream.close();
	}

}
