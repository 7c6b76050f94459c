/*
 * Dispatches accessory messages, handled on this Handler's thread, by the command code in
 * msg.what, and answers through the AhaCommandSender. The parsed command arrives in msg.obj and is
 * cast in each branch. The handshake runs as protocol version, then a VersionRequest, then the
 * version response, which either asks for a firmware upgrade or notifies version compatibility
 * observers. App requests index into the AeaProvider app list, and event requests read the AEA an
 * app select stored as focused in AccessoryState. Control and extension commands drive the
 * ControlLevelAeaStack, and FOTA commands go to the FotaController and its FirmwareFetcher.
 */
package com.sonyericsson.j2;

import android.os.Handler;
import android.os.Message;

import com.sonyericsson.j2.commands.Ack;
import com.sonyericsson.j2.commands.AppCountResponse;
import com.sonyericsson.j2.commands.AppNameImageResponse;
import com.sonyericsson.j2.commands.AppNameRequest;
import com.sonyericsson.j2.commands.AppNameTextResponse;
import com.sonyericsson.j2.commands.AppSelect;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.EventCountResponse;
import com.sonyericsson.j2.commands.EventDisplayNameRequest;
import com.sonyericsson.j2.commands.EventDisplayNameResponse;
import com.sonyericsson.j2.commands.EventLevelStart;
import com.sonyericsson.j2.commands.EventTimeRequest;
import com.sonyericsson.j2.commands.EventTimeResponse;
import com.sonyericsson.j2.commands.FotaBlockRequest;
import com.sonyericsson.j2.commands.FotaBlockResponse;
import com.sonyericsson.j2.commands.FotaSizeResponse;
import com.sonyericsson.j2.commands.FwUpgradeNeededNotification;
import com.sonyericsson.j2.commands.LevelNotification;
import com.sonyericsson.j2.commands.ProtocolVersion;
import com.sonyericsson.j2.commands.SyncResponse;
import com.sonyericsson.j2.commands.VersionRequest;
import com.sonyericsson.j2.commands.VersionResponse;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.fota.FirmwareFetcher;
import com.sonyericsson.j2.fota.FotaController;

import java.util.LinkedList;

/**
 * Handles the requests and responses coming from the accessory.
 */
public class CommandHandler extends Handler {
    protected final AeaProvider aeaProvider;
    protected final AhaCommandSender ahaCommandSender;
    protected final AhaImageFactory ahaImageFactory;
    protected final AccessoryState accessoryState;
    protected final AhaSettings ahaSettings;
    protected final AhaIntentSender ahaIntentSender;
    protected final EventProvider mEventProvider;
    private FotaController mFotaController;
    private final FirmwareFetcher mFirmwareFetcher;
    private final ControlLevelAeaStack mControlAeaStack;
    private LinkedList<VersionCompatibilityObserver> versionCompatibilityObservers = new LinkedList<VersionCompatibilityObserver>();

    /**
     * CommandHandler constructor.
     * @param ahaCommandSender Object to handle sending commands.
     * @param aeaProvider The AeaProvider used for gathering AppLevel information.
     * @param ahaImageFactory Factory used for image creation.
     * @param accessoryState Saved states of the accessory.
     * @param ahaSettings AhaSettings object for accessing settings.
     * @param ahaIntentSender Used for sending intents.
     * @param eventProvider provider for getting events to store the model.
     * @param controller Controls firmware upgrades.
     * @param controlAeaStack The 'stack' of AEAs that are currently feeding the accessory, with the most recently triggered on top.
     */
    public CommandHandler(final AhaCommandSender ahaCommandSender,
            final AeaProvider aeaProvider,
            final AhaImageFactory ahaImageFactory,
            final AccessoryState accessoryState,
            final AhaSettings ahaSettings, final AhaIntentSender ahaIntentSender, final EventProvider eventProvider,
            final FotaController controller, final ControlLevelAeaStack controlAeaStack) {
        this.ahaCommandSender = ahaCommandSender;
        this.aeaProvider = aeaProvider;
        this.ahaImageFactory = ahaImageFactory;
        this.accessoryState = accessoryState;
        this.ahaSettings = ahaSettings;
        this.ahaIntentSender = ahaIntentSender;
        this.mFotaController = controller;
        // The fetcher is taken from the controller once here, so the controller argument must not
        // be null, and FOTA requests use the fetcher it returned at construction.
        this.mFirmwareFetcher = mFotaController.getFirmwareFetcher();
        this.mEventProvider = eventProvider;
        this.mControlAeaStack = controlAeaStack;
    }

    @Override
    public void handleMessage(final Message msg) {
        try {
            // Each msg.what matches at most one branch; a code not listed here is ignored without
            // a reply.
            if (msg.what == Command.COMMAND_SYNC_REQUEST) {
                ahaCommandSender.sendCommand(new SyncResponse());
            } else if (msg.what == Command.COMMAND_LEVEL_NOTIFICATION) {
                // The Ack goes out before setLevel, which calls the AccessoryState observers, so
                // the acknowledgement is sent before any of their callbacks run.
                ahaCommandSender.sendCommand(new Ack());
                LevelNotification uiLevelNotification = (LevelNotification) msg.obj;
                accessoryState.setLevel(uiLevelNotification.getUiLevel());
            } else if (msg.what == Command.COMMAND_VERSION_RESPONSE) {
                VersionResponse versionResponse = (VersionResponse) msg.obj;
                accessoryState.setVersion(versionResponse.getVersion());
                mFotaController.checkIfUpgradeRecommended();

                // Accessories using a protocol version below the current one need a firmware
                // upgrade.
                if (accessoryState.getProtocolVersion() < Protocol.PROTOCOL_VERSION) {
                    ahaCommandSender.sendCommand(new FwUpgradeNeededNotification());
                } else {
                    // Observers hear of compatibility only when the protocol version is not below
                    // Protocol.PROTOCOL_VERSION, so an outdated accessory never reaches them from
                    // here.
                    notifyVersionCompatibilityVerified();
                }

            } else if (msg.what == Command.COMMAND_PROTOCOL_VERSION) {
                AhaLog.d("Handling protocol version.");
                final ProtocolVersion pv = (ProtocolVersion) msg.obj;
                accessoryState.setProtocolVersion(pv.getProtocolVersion());
                ahaCommandSender.sendCommand(new VersionRequest());
            } else if (msg.what == Command.COMMAND_APP_COUNT_REQ) {
                // The count comes from the same app list that name and select requests index into,
                // so the accessory's indices 0 to count minus 1 match positions in that list.
                ahaCommandSender.sendCommand(new AppCountResponse(aeaProvider.getAppList().size()));
            } else if (msg.what == Command.COMMAND_APP_NAME_REQ) {
                AppNameRequest anReq = (AppNameRequest) msg.obj;
                // Out-of-range indices get no response at all; with three apps, for example, index
                // 3 or -1 fails this test and nothing is sent.
                if (anReq.getAppIndex() >= 0 && anReq.getAppIndex() < aeaProvider.getAppList().size()) {
                    Aea aea = aeaProvider.getAppList().get(anReq.getAppIndex());
                    Command response;
                    // The request decides whether the name is sent as an image or as plain text.
                    if (anReq.isTextImageRequested()) {
                        response = new AppNameImageResponse(aea.getNameImage());
                    } else {
                        response = new AppNameTextResponse(aea.getName());
                    }
                    ahaCommandSender.sendCommand(response);
                }
            } else if (msg.what == Command.COMMAND_APP_SELECT) {
                // The selection is acknowledged before the AEA is looked up, so the Ack is sent
                // even if the lookup then fails.
                ahaCommandSender.sendCommand(new Ack());

                AppSelect appSelect = (AppSelect) msg.obj;
                Aea selectedAea = aeaProvider.getAppList().get(appSelect.getAppIndex());

                // An AEA using the control API is started on the control stack even if it also
                // uses the notification API; one using neither gets only the Ack.
                if (selectedAea.usesControlApi()) {
                    mControlAeaStack.startAea(selectedAea);

                } else if (selectedAea.usesNotificationApi()) {
                    // With at least one event, the accessory is sent into the event level; with
                    // zero events, the AEA from getNoEvents is started on the control stack
                    // instead.
                    if (selectedAea.getTotalEventCount() > 0) {
                        // The focused AEA is what the event count, time and display name requests
                        // later answer from.
                        accessoryState.focusAea(selectedAea);
                        // The event level opens at the index the AEA reports as its first event to
                        // show.
                        ahaCommandSender.sendCommand(new EventLevelStart(selectedAea.getIndexOfFirstEventToShow()));
                    } else {
                        mControlAeaStack.startAea(selectedAea.getNoEvents());
                    }
                }
            } else if (msg.what == Command.COMMAND_OPEN_APP_START_RSP) {
                // Control level started
                accessoryState.setControlLevelStarted();
                // The started flag is set before resuming, so the state already reports a started
                // control level when the paused AEA resumes.
                mControlAeaStack.resumePausedAea();

            } else if (msg.what == Command.COMMAND_OPEN_APP_IMAGE_ACK) {
                // Control image handled by the accessory
                mControlAeaStack.dequeueFirstControlImage();

            } else if (msg.what == Command.COMMAND_OPEN_APP_STOP_REQ) {
                // Control level stopped
                ahaCommandSender.sendCommand(new Ack());
                accessoryState.setControlLevelStopped();
                // The stop request is acknowledged and the level flag cleared before the control
                // stack is told to stop its controlling AEAs.
                mControlAeaStack.stopAllControllingAeas();

            } else if (msg.what == Command.COMMAND_EVENT_COUNT_REQ) {
                // Without a focused AEA, as before any app select with events, the accessory is
                // told there are 0 events.
                Aea aea = accessoryState.getFocusedAea();
                if (aea != null) {
                    ahaCommandSender.sendCommand(new EventCountResponse(aea.getTotalEventCount()));
                } else {
                    ahaCommandSender.sendCommand(new EventCountResponse(0));
                }

            } else if (msg.what == Command.COMMAND_EVENT_TIME_REQ) {
                EventTimeRequest etmr = (EventTimeRequest) msg.obj;
                try {
                    // If there is no focused AEA, or getEvent throws a RuntimeException, the reply
                    // is an empty time string, so the request still gets an answer.
                    String time = accessoryState.getFocusedAea().getEvent(etmr.getEventIndex()).getFormattedPublishedTime();
                    ahaCommandSender.sendCommand(new EventTimeResponse(time));
                } catch (RuntimeException e) {
                    ahaCommandSender.sendCommand(new EventTimeResponse("")); // return empty EventTimeResponse
                }
            } else if (msg.what == Command.COMMAND_EVENT_DISPLAY_NAME_REQ) {
                EventDisplayNameRequest esr = (EventDisplayNameRequest) msg.obj;
                try {
                    // Same fallback as the time request: any RuntimeException here yields an empty
                    // display name reply.
                    String eventText = accessoryState.getFocusedAea().getEvent(esr.getEventIndex()).getDisplayName();
                    ahaCommandSender.sendCommand(new EventDisplayNameResponse(eventText));
                } catch (RuntimeException e) {
                    ahaCommandSender.sendCommand(new EventDisplayNameResponse("")); // return empty EventDisplayNameResponse
                }
            } else if (msg.what == Command.COMMAND_FOTA_DONE) {
                // Firmware transfer done
                mFirmwareFetcher.done();
            } else if (msg.what == Command.COMMAND_FOTA_SIZE_REQ) {
                // Only restart fw upgrade if it was interrupted or not ongoing
                if (mFotaController.isUpdateInterrupted() || !mFotaController.isUpdateOngoing()) {
                    // An upgrade that is interrupted or not ongoing is restarted on a size
                    // request, while an ongoing one that is not interrupted continues untouched.
                    mFotaController.restartFailedUpgrade();
                }
                ahaCommandSender.sendCommand(new FotaSizeResponse(mFirmwareFetcher.getFirmwareSize()));
            } else if (msg.what == Command.COMMAND_FOTA_BLOCK_REQ) {
                FotaBlockRequest cmd = (FotaBlockRequest) msg.obj;
                // Offset and size come from the accessory's request and are passed unchanged to
                // the fetcher; the returned data goes back as one block response.
                ahaCommandSender.sendCommand(new FotaBlockResponse(mFirmwareFetcher.getBlockData(cmd.getOffset(), cmd.getSize())));
            } else if (msg.what == Command.COMMAND_PAUSE_EXTENSION) {
                // Pause the controlling AEA
                mControlAeaStack.pauseControllingAea();
            } else if (msg.what == Command.COMMAND_RESUME_EXTENSION) {
                // Resume the paused AEA
                mControlAeaStack.resumePausedAea();
            }
        } catch (Exception ex) {
            // Exceptions from any branch end up here and are only logged; nothing beyond what was
            // already sent goes back for that command, and later messages are still handled.
            AhaLog.d(ex, "Failed handling command: %s.", msg.obj);
        }
    }

    /**
     * Adds observer which observes version compatibility notifications.
     *
     * @param observer
     *            The observer.
     */
    public void addVersionCompatibilityObserver(VersionCompatibilityObserver observer) {
        // The list accepts the same observer more than once, and each entry is notified
        // separately.
        versionCompatibilityObservers.add(observer);
    }

    /**
     * Notifies observers that version compatibility has been verified.
     */
    private void notifyVersionCompatibilityVerified() {
        for (VersionCompatibilityObserver o : versionCompatibilityObservers) {
            o.onVersionCompatibilityVerified();
        }
    }

    /**
     * Interface to be used for observing notifications about version compatibility.
     */
    public interface VersionCompatibilityObserver {
        /**
         * Notification that the version compatibility has been verified.
         */
        public void onVersionCompatibilityVerified();
    }
}
