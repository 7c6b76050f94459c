/*
 * Models a framed protocol command: a numeric id, a declared payload length and an optional byte
 * payload, plus helpers for writing and parsing frames. An outgoing frame is a three-byte header
 * (one id byte, then the length as a big-endian 16-bit value) followed by the payload.
 * writeToStream emits the header, then the payload, then calls the onSent hook, and toByteArray
 * reuses that same path in memory. Subclasses fill data in their constructors, override
 * writeToStream or onSent to add behaviour, and read incoming frames through getByteBuffer, which
 * positions a buffer just past the header.
 */
package com.sonyericsson.j2.commands;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Base class for all commands.
 */
public class Command {

    /**
     * Command ids are written as a single header byte, so each value must lie in 0 to 255; hex
     * values such as 0xB1, 0xA0 and 0xC0 fall outside the numeric runs of the groups they are
     * listed in.
     */
    public static final int COMMAND_PING = 0;
    public static final int COMMAND_ACK = 1;
    public static final int COMMAND_NAK = 2;
    public static final int COMMAND_TIME_NOTIFICATION = 4;
    public static final int COMMAND_LEVEL_NOTIFICATION = 6;
    public static final int COMMAND_VERSION_REQUEST = 7;
    public static final int COMMAND_VERSION_RESPONSE = 8;
    public static final int COMMAND_PROTOCOL_VERSION = 10;
    public static final int COMMAND_LEVEL_INVALIDATE = 11;
    public static final int COMMAND_ENTER_DFU_MODE = 12;
    public static final int COMMAND_FW_UPGRADE_NEEDED_NOTIFICATION = 13;

    /* Widgets */
    public static final int COMMAND_WIDGET_COUNT_REQ = 16;
    public static final int COMMAND_WIDGET_COUNT_RSP = 17;
    public static final int COMMAND_WIDGET_NAME_REQ = 18;
    public static final int COMMAND_WIDGET_NAME_RSP = 19;
    public static final int COMMAND_WIDGET_IMAGE_REQ = 20;
    public static final int COMMAND_WIDGET_IMAGE_RSP = 21;
    public static final int COMMAND_WIDGET_TOUCH = 22;
    public static final int COMMAND_WIDGET_INVALIDATE = 23;
    public static final int COMMAND_APP_COUNT_REQ = 32;
    public static final int COMMAND_APP_COUNT_RSP = 33;
    public static final int COMMAND_APP_NAME_REQ = 34;
    public static final int COMMAND_APP_NAME_RSP = 35;
    public static final int COMMAND_APP_ICON_REQ = 36;
    public static final int COMMAND_APP_ICON_RSP = 37;
    public static final int COMMAND_APP_SELECT = 38;

    /* Open app APIs */
    public static final int COMMAND_OPEN_APP_START_REQ = 48;
    public static final int COMMAND_OPEN_APP_START_RSP = 49;
    public static final int COMMAND_OPEN_APP_TOUCH = 50;
    public static final int COMMAND_OPEN_APP_STOP_REQ = 51;
    public static final int COMMAND_OPEN_APP_STOP = 52;
    public static final int COMMAND_OPEN_APP_IMAGE = 53;
    public static final int COMMAND_OPEN_APP_IMAGE_ACK = 54;
    public static final int COMMAND_OPEN_APP_VIBRATE = 55;
    public static final int COMMAND_OPEN_APP_SENSOR_START = 56;
    public static final int COMMAND_OPEN_APP_SENSOR_STOP = 57;
    public static final int COMMAND_OPEN_APP_ACCELERATION = 58;
    public static final int COMMAND_OPEN_APP_LIGHT_SENSOR = 59;
    public static final int COMMAND_OPEN_APP_KEYEVENT = 60;
    public static final int COMMAND_OPEN_APP_SET_SCREENSTATE = 61;
    public static final int COMMAND_OPEN_APP_BATTERY_SENSOR = 62;
    public static final int COMMAND_OPEN_APP_SET_SWIPE_MODE = 63;
    public static final int COMMAND_OPEN_APP_CLEAR_SCREEN = 0xB1;

    /** Event Commands */
    public static final int COMMAND_EVENT_LEVEL_START = 64;
    public static final int COMMAND_EVENT_COUNT_REQ = 65;
    public static final int COMMAND_EVENT_COUNT_RSP = 66;
    public static final int COMMAND_EVENT_BACKGROUND_REQ = 67;
    public static final int COMMAND_EVENT_BACKGROUND_RSP = 68;
    public static final int COMMAND_EVENT_ICON_REQ = 69;
    public static final int COMMAND_EVENT_ICON_RSP = 70;
    public static final int COMMAND_EVENT_IMAGE_REQ = 71;
    public static final int COMMAND_EVENT_IMAGE_RSP = 72;
    public static final int COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ = 75;
    public static final int COMMAND_EVENT_TEXT_BLOCK_COUNT_RSP = 76;
    public static final int COMMAND_EVENT_TEXT_BLOCK_REQ = 77;
    public static final int COMMAND_EVENT_TEXT_BLOCK_RSP = 78;
    public static final int COMMAND_EVENT_TIME_REQ = 79;
    public static final int COMMAND_EVENT_TIME_RSP = 80;
    public static final int COMMAND_EVENT_DISPLAY_NAME_REQ = 81;
    public static final int COMMAND_EVENT_DISPLAY_NAME_RSP = 82;
    public static final int COMMAND_EVENT_READ = 83;
    public static final int COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ = 84;
    public static final int COMMAND_EVENT_ACTION_BUTTONS_COUNT_RSP = 85;
    public static final int COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ = 86;
    public static final int COMMAND_EVENT_ACTION_BUTTON_TEXT_RSP = 87;
    public static final int COMMAND_EVENT_ACTION_BUTTON_SELECT = 88;
    public static final int COMMAND_EVENT_TTS = 89;
    public static final int COMMAND_EVENT_LEVEL_UPDATE = 0xC0;
    public static final int COMMAND_PAUSE_EXTENSION = 0xA0;
    public static final int COMMAND_RESUME_EXTENSION = 0xA1;

    /* Notifications */
    public static final int COMMAND_NOTIFICATION = 96;
    public static final int COMMAND_NOTIFICATION_ICON_REQ = 97;
    public static final int COMMAND_NOTIFICATION_ICON_RSP = 98;
    public static final int COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ = 99;
    public static final int COMMAND_NOTIFICATION_STANDBY_IMAGE_RSP = 100;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ = 101;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_RSP = 102;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ = 103;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_RSP = 104;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ = 105;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TIME_RSP = 106;
    public static final int COMMAND_NOTIFICATION_UNREAD_EVENTS_COUNT = 107;
    public static final int COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX = 108;
    public static final int COMMAND_NOTIFICATION_CLEAR_EVENTS = 109;
    public static final int COMMAND_NOTIFICATION_TOUCH = 111;
    public static final int COMMAND_PREF_CHANGE = 112;

    /* FOTA */
    public static final int COMMAND_FOTA_REBOOT = 128;
    public static final int COMMAND_FOTA_DONE = 129;
    public static final int COMMAND_FOTA_SIZE_REQ = 130;
    public static final int COMMAND_FOTA_SIZE_RSP = 131;
    public static final int COMMAND_FOTA_BLOCK_REQ = 132;
    public static final int COMMAND_FOTA_BLOCK_RSP = 133;

    /* Media info */
    public static final int COMMAND_MEDIA_INFO_SONG_TITLE = 0x94;
    public static final int COMMAND_MEDIA_INFO_ARTIST_NAME = 0x95;

    /* Contact Info */
    public static final int COMMAND_CONTACT_INFO_NAME_REQ = 0x90;
    public static final int COMMAND_CONTACT_INFO_NAME_RSP = 0x91;

    /* Sync commands */
    public static final int COMMAND_SYNC_REQUEST = 254;
    public static final int COMMAND_SYNC_RESPONSE = 255;

    /* Debug commands */
    public static final int COMMAND_DEBUG_SET_ACC_VALUES = 221;
    public static final int COMMAND_DEBUG_GET_ACC_VALUES_REQ = 222;
    public static final int COMMAND_DEBUG_GET_ACC_VALUES_RSP = 223;
    public static final int COMMAND_DEBUG_MESSAGE = 208;

    /* Widget touch */
    public static final int DATA_WIDGET_TOUCH_SHORT_PRESS = 0;
    public static final int DATA_WIDGET_TOUCH_LONG_PRESS = 1;

    /**
     * Offset of the first payload byte in a variable-length frame: index 0 holds the id and
     * indexes 1 and 2 hold the length, matching the header that writeHeaderToStream produces.
     */
    protected static final int DATA_START_INDEX = 3;

    /* AHA protocol error code for busy state */
    public static final int EXTRA_ERROR_CODE_AHA_BUSY = 0x02;
    public static final int DATA_SENSOR_RATE_FASTEST = 1;
    public static final int DATA_SENSOR_RATE_GAME = 2;
    public static final int DATA_SENSOR_RATE_NORMAL = 3;
    public static final int DATA_SENSOR_RATE_UI = 4;
    public static final int DATA_SENSOR_RATE_INTERRUPT = 5;

    protected int id;
	protected int requestCommandId;
    /**
     * Value written to the header's length field; writeToStream never compares it with
     * data.length, so the two must be kept in step by whoever sets data.
     */
    protected int length;
    /**
     * Stays null when no positive length is given, and then only the header is written.
     */
    protected byte[] data;

    /**
     * Allocates a zero-filled payload only when length is positive; with zero or a negative length
     * data stays null, but the given length still goes into the header.
     */
    public Command(int id, int length) {
        this.id = id;
        this.length = length;

        if (length > 0) {
            data = new byte[length];
        }
    }

    /**
     * Length stays 0 and data null, so the frame is just three header bytes, e.g. EventTts becomes
     * 0x59 0x00 0x00.
     */
    public Command(int id) {
        this.id = id;
    }

    /**
     * Get the command data as a byte array.
     *
     * @return the command data as a byte array
     */
    public byte[] toByteArray() {
    	// Runs the full writeToStream path, including any subclass override and the onSent hook,
    	// against an in-memory stream.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			writeToStream(new DataOutputStream(baos));
		} catch (IOException e) {
			e.printStackTrace();
		}
        return baos.toByteArray();
    }

    /**
     * Write the command header to an output stream
     *
     * @param outputStream
     * @throws IOException
     */
    public void writeHeaderToStream(OutputStream outputStream) throws IOException {
    	// Big-endian by ByteBuffer default: id 0x94 with length 4 gives 0x94 0x00 0x04. The short
    	// cast keeps the low 16 bits, so only lengths 0 to 65535 are represented.
    	ByteBuffer header = ByteBuffer.allocate(3);
    	header.put((byte) id);
    	header.putShort((short) length);
    	outputStream.write(header.array());
    }
    /**
     * Order is fixed: header, payload when present, then onSent, so onSent runs only after a write
     * that did not throw.
     */
    public void writeToStream(OutputStream outputStream) throws IOException {
        writeHeaderToStream(outputStream);
        if (data != null) {
        	outputStream.write(data);
        }
        onSent();
    }

    /**
     * Hook called after each successful writeToStream, including writes made through toByteArray;
     * does nothing here.
     */
    protected void onSent() {
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Produces lines such as "[PrefChanged] LEN=2 PREFERENCE=2 VALUE=3"; the null Locale makes
     * both format calls apply no localization.
     */
    protected String toString(String pattern, Object...args) {
    	return String.format((java.util.Locale) null, "[%s] LEN=%d %s", getClass().getSimpleName(), length, String.format((java.util.Locale) null, pattern, args));
    }

    @Override
    public String toString() {
    	// The empty pattern leaves a trailing space, e.g. "[EventTts] LEN=0 ".
    	return toString("");
    }

	/**
	 * Copies the low 8 bits of each char into data from index 0; data must already exist and hold
	 * at least text.length() bytes, and length and any later bytes are left unchanged.
	 */
	public void setDataText(String text) {
    	for (int i = 0; i < text.length(); ++i) {
    		data[i] = (byte) text.charAt(i);
    	}
	}

	/**
	 * Wraps a received frame so reads start at the payload: variable-length frames skip the id and
	 * two length bytes, others skip only the id byte. The array is shared, not copied. For
	 * example, {0x41, 0x00, 0x01, 0x07} read as variable length yields 0x07 on the first get().
	 */
	protected ByteBuffer getByteBuffer(byte[] buffer, boolean isVariableLength) {
		ByteBuffer result;
		if (isVariableLength) {
			result = ByteBuffer.wrap(buffer, DATA_START_INDEX, buffer.length - DATA_START_INDEX);
		} else {
			result = ByteBuffer.wrap(buffer, 1, buffer.length - 1);
		}
    	return result;
	}
}
