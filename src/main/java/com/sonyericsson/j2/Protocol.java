/*
 * Turns a raw byte stream from a connected peer into Command objects and delivers them to an
 * Android Handler. handleIncoming runs a byte-by-byte state machine over the frame header and
 * payload, keeping the partial frame in incomingDataVariables between calls. A frame can therefore
 * arrive split across any number of buffers. When a frame is complete, protocolParse picks the
 * Command subclass from the first byte. The commands parsed from one buffer are then posted, in
 * arrival order, to the handler given to setHandler. The constructor also stores a static Context
 * that other code reads through getCurrentContext.
 */
package com.sonyericsson.j2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sonyericsson.j2.commands.AppCountRequest;
import com.sonyericsson.j2.commands.AppIconRequest;
import com.sonyericsson.j2.commands.AppNameRequest;
import com.sonyericsson.j2.commands.AppSelect;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.ContactInfoNameRequest;
import com.sonyericsson.j2.commands.ControlPauseExtension;
import com.sonyericsson.j2.commands.ControlResumeExtension;
import com.sonyericsson.j2.commands.DebugGetAccValuesResponse;
import com.sonyericsson.j2.commands.DebugMessage;
import com.sonyericsson.j2.commands.EventActionButtonSelect;
import com.sonyericsson.j2.commands.EventActionButtonTextRequest;
import com.sonyericsson.j2.commands.EventActionButtonsCountRequest;
import com.sonyericsson.j2.commands.EventBackgroundRequest;
import com.sonyericsson.j2.commands.EventCountRequest;
import com.sonyericsson.j2.commands.EventDisplayNameRequest;
import com.sonyericsson.j2.commands.EventIconRequest;
import com.sonyericsson.j2.commands.EventImageRequest;
import com.sonyericsson.j2.commands.EventRead;
import com.sonyericsson.j2.commands.EventTextBlockCountRequest;
import com.sonyericsson.j2.commands.EventTextBlockRequest;
import com.sonyericsson.j2.commands.EventTimeRequest;
import com.sonyericsson.j2.commands.EventTts;
import com.sonyericsson.j2.commands.FotaBlockRequest;
import com.sonyericsson.j2.commands.FotaDone;
import com.sonyericsson.j2.commands.FotaSizeRequest;
import com.sonyericsson.j2.commands.LevelNotification;
import com.sonyericsson.j2.commands.NotificationClearEvents;
import com.sonyericsson.j2.commands.NotificationCurrentEventIndex;
import com.sonyericsson.j2.commands.NotificationIconRequest;
import com.sonyericsson.j2.commands.NotificationLatestEventDisplayNameRequest;
import com.sonyericsson.j2.commands.NotificationLatestEventTextRequest;
import com.sonyericsson.j2.commands.NotificationLatestEventTimeRequest;
import com.sonyericsson.j2.commands.NotificationStandbyImageRequest;
import com.sonyericsson.j2.commands.NotificationTouchEvent;
import com.sonyericsson.j2.commands.OpenAppAcceleration;
import com.sonyericsson.j2.commands.OpenAppBatterySensor;
import com.sonyericsson.j2.commands.OpenAppImageAck;
import com.sonyericsson.j2.commands.OpenAppKeyEvent;
import com.sonyericsson.j2.commands.OpenAppLightSensor;
import com.sonyericsson.j2.commands.OpenAppStartResponse;
import com.sonyericsson.j2.commands.OpenAppStopRequest;
import com.sonyericsson.j2.commands.OpenAppTouch;
import com.sonyericsson.j2.commands.Ping;
import com.sonyericsson.j2.commands.ProtocolVersion;
import com.sonyericsson.j2.commands.VersionResponse;
import com.sonyericsson.j2.commands.WidgetCountRequest;
import com.sonyericsson.j2.commands.WidgetImageRequest;
import com.sonyericsson.j2.commands.WidgetNameRequest;
import com.sonyericsson.j2.commands.WidgetTouchEvent;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Each instance keeps its own partial-frame state, but the Context field is static and so is
 * shared by all instances.
 */
public class Protocol {

    /**
     * The current version of the control protocol.
     */
    public final static int PROTOCOL_VERSION = 3;
    /**
     * The states run CMD, LENGTH1, LENGTH2, then DATA, one state per received byte. DATA is
     * skipped when the announced length is zero.
     */
    private enum IncomingState { CMD, LENGTH1, LENGTH2, DATA };

    /**
     * Stays null until setHandler is called; while null, handleIncoming still parses frames but
     * discards the resulting commands.
     */
    private Handler protocolHandler;
    private File file = null;
    /**
     * Holds the frame being assembled between handleIncoming calls, so its fields must only be
     * changed by the parser or by resetVariables.
     */
    private IncomingDataVariables incomingDataVariables = new IncomingDataVariables();

    /**
     * Overwritten by every Protocol constructor, so it holds the context of the most recently
     * created instance.
     */
    private static Context context;

    public Protocol(Context context) {
        Protocol.context=context;
    };

    /**
     * Returns null if no Protocol has been constructed yet.
     */
    public static Context getCurrentContext()
    {
        return context;
    }

    public void setHandler(Handler handler) {
        this.protocolHandler = handler;
    }

    /**
     * Drops any half-received frame and returns the parser to CMD. Without this, leftover bytes
     * from an earlier stream would be read as the start of the next frame's header or payload.
     */
    public void resetIncomingDataVariables(){
        incomingDataVariables.resetVariables();
    }

    /**
     * Feeds raw bytes into the frame parser. A frame is one command byte, a two byte big endian
     * data length and the data itself. Complete frames are parsed and posted to the handler.
     */
    public void handleIncoming(byte[] buffer, int nrBytes) {
        // Commands are gathered first and posted only after the whole buffer is consumed, so a
        // buffer that ends mid-frame posts only its completed frames.
        ArrayList<Command> incommingCommands = new ArrayList<Command>();

        // Only the first nrBytes entries of buffer are read; the rest of the array is ignored.
        for (int bufferPos = 0; bufferPos < nrBytes; bufferPos++) {
            byte data = buffer[bufferPos];
            switch (incomingDataVariables.state) {
            case CMD:
                incomingDataVariables.cmd = data;
                incomingDataVariables.state = IncomingState.LENGTH1;
                break;
            case LENGTH1:
            {
                incomingDataVariables.len1 = data;
                // The mask stops sign extension, because Java bytes are signed. For example,
                // length bytes 0x01 then 0x02 give (1 << 8) = 256 here and 256 + 2 = 258 at
                // LENGTH2, so 258 payload bytes follow.
                incomingDataVariables.dataLength = (0xff & buffer[bufferPos]) << 8;
                incomingDataVariables.state = IncomingState.LENGTH2;
                break;
            }
            case LENGTH2:
            {
                incomingDataVariables.len2 = data;
                incomingDataVariables.dataLength += (0xff & buffer[bufferPos]);
                // The array holds the three header bytes plus the payload, so the parsers see the
                // whole frame; 258 payload bytes give a 261-byte array.
                incomingDataVariables.message = new byte[incomingDataVariables.dataLength+3];
                incomingDataVariables.message[0] = incomingDataVariables.cmd;
                incomingDataVariables.message[1] = incomingDataVariables.len1;
                incomingDataVariables.message[2] = incomingDataVariables.len2;
                // A zero-length frame is complete once its header is read, so it is parsed at
                // once. Entering DATA instead would swallow the next frame's command byte as
                // payload.
                if (incomingDataVariables.dataLength > 0) {
                    incomingDataVariables.dataPos = 3;
                    incomingDataVariables.state = IncomingState.DATA;
                } else {
                    Command command = protocolParse(incomingDataVariables.message, incomingDataVariables.message.length);
                    if (command != null) {
                        incommingCommands.add(command);
                    }
                    // Resetting returns the parser to CMD, so the very next byte is read as a new
                    // command.
                    incomingDataVariables.resetVariables();
                }
                break;
            }
            case DATA:
                incomingDataVariables.message[incomingDataVariables.dataPos++] = data;
                // dataLength is reused as a countdown of payload bytes still expected, reaching
                // zero exactly when dataPos equals message.length.
                incomingDataVariables.dataLength--;
                if (incomingDataVariables.dataLength == 0) {
                    Command command = protocolParse(incomingDataVariables.message, incomingDataVariables.message.length);
                    if (command != null) {
                        incommingCommands.add(command);
                    }
                    incomingDataVariables.resetVariables();
                }
                break;
            }
        }
        if (protocolHandler != null) {
            for (Command c : incommingCommands) {
                // The message's what field is the command id, the two int arguments are unused
                // (-1), and the Command itself travels as obj. sendToTarget hands it to the
                // handler's own thread.
                protocolHandler.obtainMessage(c.getId(), -1, -1, c).sendToTarget();
            }
        }
    }

    private Command protocolParse(byte[] message, int length) {
        Command command = null;
        // Frames built by handleIncoming always have at least the three header bytes, so this
        // check only matters for other callers.
        if (length >= 3) {
            try {
                // The command byte is read as unsigned 0..255 so that ids above 127 can match.
                int cmd = 0xff & message[0];
                switch (cmd) {
                /* Incoming Commands */
                case Command.COMMAND_PING:
                    // Commands that carry a payload receive the whole frame, header included, to
                    // decode themselves. Requests constructed without arguments use only the
                    // command byte.
                    command = new Ping(message);
                    break;
                case Command.COMMAND_VERSION_RESPONSE:
                    command = new VersionResponse(message);
                    break;
                case Command.COMMAND_WIDGET_COUNT_REQ:
                    command = new WidgetCountRequest();
                    break;
                case Command.COMMAND_WIDGET_NAME_REQ:
                    command = new WidgetNameRequest(message);
                    break;
                case Command.COMMAND_EVENT_COUNT_REQ:
                    command = new EventCountRequest();
                    break;
                case Command.COMMAND_EVENT_TIME_REQ:
                    command = new EventTimeRequest(message);
                    break;
                case Command.COMMAND_EVENT_DISPLAY_NAME_REQ:
                    command = new EventDisplayNameRequest(message);
                    break;
                case Command.COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ:
                    command = new EventTextBlockCountRequest(message);
                    break;
                case Command.COMMAND_EVENT_TEXT_BLOCK_REQ:
                    command = new EventTextBlockRequest(message);
                    break;
                case Command.COMMAND_EVENT_BACKGROUND_REQ:
                    command = new EventBackgroundRequest(message);
                    break;
                case Command.COMMAND_EVENT_ICON_REQ:
                    command = new EventIconRequest(message);
                    break;
                case Command.COMMAND_EVENT_IMAGE_REQ:
                    command = new EventImageRequest(message);
                    break;
                case Command.COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ:
                    command = new EventActionButtonsCountRequest(message);
                    break;
                case Command.COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ:
                    command = new EventActionButtonTextRequest(message);
                    break;
                case Command.COMMAND_EVENT_ACTION_BUTTON_SELECT:
                    command = new EventActionButtonSelect(message);
                    break;
                case Command.COMMAND_EVENT_TTS:
                    command = new EventTts();
                    break;
                case Command.COMMAND_EVENT_READ:
                    command = new EventRead(message);
                    break;
                case Command.COMMAND_PAUSE_EXTENSION:
                    command = new ControlPauseExtension();
                    break;
                case Command.COMMAND_RESUME_EXTENSION:
                    command = new ControlResumeExtension();
                    break;
                case Command.COMMAND_LEVEL_NOTIFICATION:
                    command = new LevelNotification(message);
                    break;
                case Command.COMMAND_PROTOCOL_VERSION:
                    command = new ProtocolVersion(message);
                    break;
                case Command.COMMAND_APP_COUNT_REQ:
                    command = new AppCountRequest();
                    break;
                case Command.COMMAND_APP_NAME_REQ:
                    command = new AppNameRequest(message);
                    break;
                case Command.COMMAND_WIDGET_IMAGE_REQ:
                    command = new WidgetImageRequest(message);
                    break;
                case Command.COMMAND_OPEN_APP_TOUCH:
                    command = new OpenAppTouch(message);
                    break;
                case Command.COMMAND_OPEN_APP_IMAGE_ACK:
                    command = new OpenAppImageAck();
                    break;
                case Command.COMMAND_OPEN_APP_STOP_REQ:
                    command = new OpenAppStopRequest();
                    break;
                case Command.COMMAND_OPEN_APP_ACCELERATION:
                    command = new OpenAppAcceleration(message);
                    break;
                case Command.COMMAND_CONTACT_INFO_NAME_REQ:
                    command = new ContactInfoNameRequest(message);
                    break;
                case Command.COMMAND_OPEN_APP_LIGHT_SENSOR:
                	command = new OpenAppLightSensor(message);
                	break;
                case Command.COMMAND_OPEN_APP_BATTERY_SENSOR:
                	command = new OpenAppBatterySensor(message);
                	break;
                case Command.COMMAND_OPEN_APP_START_RSP:
                    command = new OpenAppStartResponse();
                    break;
                case Command.COMMAND_OPEN_APP_KEYEVENT:
                	command = new OpenAppKeyEvent(message);
                	 break;
                case Command.COMMAND_APP_SELECT:
                	 command = new AppSelect(message);
                	 break;
                case Command.COMMAND_APP_ICON_REQ:
                	 command = new AppIconRequest(message);
                	 break;
                case Command.COMMAND_WIDGET_TOUCH:
                	 command = new WidgetTouchEvent(message);
                	 break;

                case Command.COMMAND_FOTA_SIZE_REQ:
                    command = new FotaSizeRequest();
                    break;

                case Command.COMMAND_FOTA_BLOCK_REQ:
                    command = new FotaBlockRequest(message);
                    break;

                case Command.COMMAND_FOTA_DONE:
                    command = new FotaDone();
                    break;

                case Command.COMMAND_NOTIFICATION_ICON_REQ:
                    command = new NotificationIconRequest();
                    break;

                case Command.COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ:
                    command = new NotificationStandbyImageRequest();
                    break;

                case Command.COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ:
                    command = new NotificationLatestEventTextRequest();
                    break;

                case Command.COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ:
                    command = new NotificationLatestEventDisplayNameRequest();
                    break;

                case Command.COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ:
                    command = new NotificationLatestEventTimeRequest();
                    break;
                case Command.COMMAND_NOTIFICATION_TOUCH:
                    command = new NotificationTouchEvent();
                    break;
                case Command.COMMAND_NOTIFICATION_CLEAR_EVENTS:
                    command = new NotificationClearEvents();
                    break;
                case Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX:
                    command = new NotificationCurrentEventIndex(message);
                    break;
                case Command.COMMAND_DEBUG_GET_ACC_VALUES_RSP:
                    command = new DebugGetAccValuesResponse(message);
                    break;
                case Command.COMMAND_SYNC_REQUEST:
                    // No dedicated subclass exists for this id, so a plain Command carrying only
                    // the id is produced.
                    command = new Command(Command.COMMAND_SYNC_REQUEST);
                    break;
                case Command.COMMAND_DEBUG_MESSAGE:
                    {
                        // Log the ASCII text that follows the length bytes before building the command.
                        ByteBuffer bytebuffer = ByteBuffer.wrap(message);
                        ((Buffer) bytebuffer).position(1);
                        // ByteBuffer reads big endian by default, so bytes 1 and 2 give the same
                        // length the frame header announced. getShort returns it as a signed
                        // 16-bit value.
                        int len = bytebuffer.getShort();
                        // The text starts right after the three header bytes. An out-of-range
                        // length throws and is handled by the generic catch below, so no command
                        // is produced.
                        Log.d("debug_message\t",new String( message, 3, len,"ASCII"));
                        command = new DebugMessage(message);
                    }
                    break;
                default:
                    // An unknown id leaves command null, so the frame is silently dropped after
                    // logging.
                    AhaLog.d("Unknown command: %d.", cmd);
                    break;
                }
            } catch (IllegalArgumentException e) {
                // Parsing errors are ignored.
            } catch (Exception ex) {
                // An exception can only come from a constructor or from the debug logging, both
                // before the assignment to command completes. So a failed frame is logged with its
                // exception and yields null.
                AhaLog.d(ex, "Failed parsing command.");
            }
        }
        // Returns null for unknown ids, too-short frames and any parse failure; handleIncoming
        // skips null results.
        return command;
    }

    /**
     * Carries the parser state and the frame being assembled.
     */
    private static class IncomingDataVariables {
        /**
         * The parser starts in CMD, so a fresh instance expects a command byte first.
         */
        public IncomingState state = IncomingState.CMD;
        public byte cmd;
        /**
         * The two raw length bytes are kept so they can be copied into the frame header at
         * positions 1 and 2.
         */
        public byte len1;
        public byte len2;
        public int dataLength;
        /**
         * Allocated only at LENGTH2 once the length is known; stays null in the CMD and LENGTH
         * states.
         */
        public byte[] message;
        /**
         * The next index in message to fill, starting at 3 just past the header.
         */
        public int dataPos;

        /**
         * Also releases the finished message array; the parsed Command was built from it before
         * this runs.
         */
        public void resetVariables(){
            state = IncomingState.CMD;
            cmd = 0;
            len1 = 0;
            len2 = 0;
            dataLength = 0;
            message = null;
            dataPos = 0;
        }
    }
}
