/*
 * Payload-free command holding only the event TTS id.
 */
package com.sonyericsson.j2.commands;

public class EventTts extends Command {

	public EventTts() {
		super(COMMAND_EVENT_TTS);
	}

}
