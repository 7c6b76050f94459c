/*
 * Dispatches each command decoded from the watch by its msg.what code and sends the matching reply
 * through ahaCommandSender. Replies are built from the extension provider, the extension that
 * currently has focus in accessoryState, the event provider and the settings, and unknown codes
 * are passed to the base class. Widget and notification touches set that focus, and the later
 * event requests (background, icon, image, text blocks, action buttons, read) look events up by
 * index in whichever extension is focused, so they depend on a touch having set focus first.
 * Touch-style commands send an Ack before they do any work. Most request branches catch runtime
 * failures and reply with an empty or zero response. Every call is timed, and the worst time seen
 * is kept.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.CommandHandler;
import com.sonyericsson.j2.commands.Ack;
import com.sonyericsson.j2.commands.AppIconRequest;
import com.sonyericsson.j2.commands.AppIconResponse;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.DebugGetAccValuesResponse;
import com.sonyericsson.j2.commands.EmptyAppIconResponse;
import com.sonyericsson.j2.commands.EmptyEventBackgroundResponse;
import com.sonyericsson.j2.commands.EmptyEventImageResponse;
import com.sonyericsson.j2.commands.EmptyNotificationIconResponse;
import com.sonyericsson.j2.commands.EmptyNotificationStandbyImageResponse;
import com.sonyericsson.j2.commands.EventActionButtonSelect;
import com.sonyericsson.j2.commands.EventActionButtonTextRequest;
import com.sonyericsson.j2.commands.EventActionButtonTextResponse;
import com.sonyericsson.j2.commands.EventActionButtonsCountRequest;
import com.sonyericsson.j2.commands.EventActionButtonsCountResponse;
import com.sonyericsson.j2.commands.EventBackgroundRequest;
import com.sonyericsson.j2.commands.EventBackgroundResponse;
import com.sonyericsson.j2.commands.EventIconRequest;
import com.sonyericsson.j2.commands.EventIconResponse;
import com.sonyericsson.j2.commands.EventImageRequest;
import com.sonyericsson.j2.commands.EventImageResponse;
import com.sonyericsson.j2.commands.EventLevelStart;
import com.sonyericsson.j2.commands.EventRead;
import com.sonyericsson.j2.commands.EventTextBlockCountRequest;
import com.sonyericsson.j2.commands.EventTextBlockCountResponse;
import com.sonyericsson.j2.commands.EventTextBlockRequest;
import com.sonyericsson.j2.commands.EventTextBlockResponse;
import com.sonyericsson.j2.commands.LevelInvalidate;
import com.sonyericsson.j2.commands.NotificationIconResponse;
import com.sonyericsson.j2.commands.NotificationStandbyImageResponse;
import com.sonyericsson.j2.commands.OpenAppAcceleration;
import com.sonyericsson.j2.commands.OpenAppTouch;
import com.sonyericsson.j2.commands.WidgetCountResponse;
import com.sonyericsson.j2.commands.WidgetImageRequest;
import com.sonyericsson.j2.commands.WidgetImageResponse;
import com.sonyericsson.j2.commands.WidgetNameRequest;
import com.sonyericsson.j2.commands.WidgetNameResponse;
import com.sonyericsson.j2.commands.WidgetTouchEvent;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlAea;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.Source;
import com.sonyericsson.j2.content.TouchUtil;
import com.sonyericsson.j2.fota.FotaController;
import com.sonyericsson.j2.preferences.DebugDoubleKnockPreferences;

/**
 * Registered with the protocol parser.
 */
public class NewmanCommandHandler extends CommandHandler {

    /**
     * Receives the accelerometer samples carried by open-app acceleration commands.
     */
    private final LocalServerConnection mLocalServerConnection;
    /**
     * The same stack is also handed to the base class; here it supplies the controlling extension
     * for app touches and is where widget touches start extensions.
     */
    private final ControlLevelAeaStack mControlAeaStack;
    /**
     * Used only to start the debug double-knock preferences activity.
     */
    private Context mContext;
    /**
     * Largest handleMessage duration in milliseconds seen by this instance; it starts at 0 and
     * only grows through Math.max.
     */
    private int worstTimeHandleMessage;

    /**
     * The shared collaborators go to the base class, which exposes them as ahaCommandSender,
     * aeaProvider, accessoryState and so on; only the local server connection, the context and a
     * second reference to the control stack are kept here.
     */
    public NewmanCommandHandler(final AhaCommandSender ahaCommandSender,
            final AeaProvider aeaProvider, final AhaImageFactory ahaImageFactory,
            final AccessoryState accessoryState, final AhaSettings ahaSettings,
            final AhaIntentSender ahaIntentSender, final EventProvider eventProvider,
            final FotaController fotaController, final LocalServerConnection localServerConnection,
            final ControlLevelAeaStack controlAeaStack, final Context context) {
        super(ahaCommandSender, aeaProvider, ahaImageFactory, accessoryState,
                ahaSettings, ahaIntentSender, eventProvider, fotaController, controlAeaStack);

        mLocalServerConnection = localServerConnection;
        mContext = context;
        mControlAeaStack = controlAeaStack;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Start time for the duration measured in the finally block.
        final long t = System.currentTimeMillis();
        try {
            // The payload is logged only when present, because calling toString on a null obj
            // would throw before any branch runs.
            if (msg.obj != null) {
                AhaLog.d("Received: %s.", msg.obj.toString());
            }
            // The widget count request reads nothing from msg.obj; every other branch casts
            // msg.obj to the command class that matches its code.
            if (msg.what == Command.COMMAND_WIDGET_COUNT_REQ) {
                ahaCommandSender.sendCommand(new WidgetCountResponse(aeaProvider.getWidgetCount()));
            } else if (msg.what == Command.COMMAND_WIDGET_NAME_REQ) {
                // The requested index is passed to getWidget without a range check; if that lookup
                // throws or yields null, the exception reaches the outer catch and no name reply
                // is sent.
                final WidgetNameRequest wnReq = (WidgetNameRequest) msg.obj;
                ahaCommandSender.sendCommand(
                        new WidgetNameResponse(aeaProvider.getWidget(wnReq.getWidgetIndex())
                                .getName()));
            } else if (msg.what == Command.COMMAND_WIDGET_IMAGE_REQ) {
                final WidgetImageRequest wiReq = (WidgetImageRequest) msg.obj;
                // The scale factor from the request is passed through to the image data, whereas
                // the other image branches pass 1.
                final Aea aea = aeaProvider.getWidget(wiReq.getWidgetIndex());
                ahaCommandSender.sendCommand(
                        new WidgetImageResponse(
                                aea.getWidgetImage().getImageData(wiReq.getScaleFactor())));
            } else if (msg.what == Command.COMMAND_WIDGET_TOUCH) {
                // The Ack goes out before the index is validated, so the watch is acknowledged
                // even when the touch is then ignored.
                ahaCommandSender.sendCommand(new Ack());
                final WidgetTouchEvent wte = (WidgetTouchEvent) msg.obj;
                Aea aea = null;
                // Only indexes from 0 to count minus 1 are accepted; with 3 widgets, an index of 3
                // or -1 leaves aea null and nothing else happens. A found widget becomes the
                // focused extension, so later event requests read its events.
                if (wte.getIndex() >= 0 && wte.getIndex() < aeaProvider.getWidgetCount()) {
                    aea = aeaProvider.getWidget(wte.getIndex());
                    if (aea != null) {
                        accessoryState.focusAea(aea);
                    }
                }
                if (aea != null) {
                    // The widget API is checked first, so a widget that uses it gets every raw
                    // touch even if it also uses the notification or control API. Otherwise only a
                    // short press on a notification widget or a long press on a control widget
                    // does anything.
                    if (aea.usesWidgetApi()) {
                        aea.handleTouch(wte.getAction(), wte.getX(), wte.getY());
                    } else if ((wte.getAction() == Command.DATA_WIDGET_TOUCH_SHORT_PRESS)
                            && (aea.usesNotificationApi())) {
                        // touching the widget launches the events view in the
                        // extension
                        final boolean touchedWidget = TouchUtil.isWithinArea(
                                NewmanConsts.WIDGET_WIDTH, NewmanConsts.WIDGET_HEIGHT, 80, 80,
                                wte.getX(), wte.getY());
                        // The touch point is tested with TouchUtil against the widget width and
                        // height and the two 80 values; a short press outside that area is
                        // ignored.
                        if (touchedWidget) {
                            // If the extension has events, the watch is told to open the event
                            // level at the first event to show. With none, the extension returned
                            // by getNoEvents is started on the control stack instead.
                            if (aea.getTotalEventCount() > 0) {
                                ahaCommandSender.sendCommand(
                                        new EventLevelStart(aea.getIndexOfFirstEventToShow()));
                            } else {
                                mControlAeaStack.startAea(aea.getNoEvents());
                            }
                        }
                    } else if ((wte.getAction() == Command.DATA_WIDGET_TOUCH_LONG_PRESS)
                            && aea.usesControlApi()) {
                        // A long press starts the widget's own extension on the control stack.
                        mControlAeaStack.startAea(aea);
                    }
                }
            } else if (msg.what == Command.COMMAND_APP_ICON_REQ) {
                final AppIconRequest air = (AppIconRequest) msg.obj;
                try {
                    // The app index is used directly on the app list. Only a NullPointerException,
                    // such as a missing icon image, turns into the empty icon reply; any other
                    // exception reaches the outer catch with no reply.
                    ahaCommandSender.sendCommand(new AppIconResponse(aeaProvider.getAppList()
                            .get(air.getAppIndex()).getAppIconImage()
                            .getImageData(1)));
                } catch (final NullPointerException e) {
                    AhaLog.d("Faulty appLevelImageUri for extension.");
                    ahaCommandSender.sendCommand(new EmptyAppIconResponse());
                }
            } else if (msg.what == Command.COMMAND_OPEN_APP_TOUCH) {
                // Touches on an open app are acknowledged first and then forwarded to whichever
                // extension currently controls the screen.
                ahaCommandSender.sendCommand(new Ack());
                final OpenAppTouch oat = (OpenAppTouch) msg.obj;
                final ControlAea controllingAea = mControlAeaStack.getControllingAea();
                if (controllingAea != null) {
                    // A touch point whose action is 3 goes to swipe and every other action goes to
                    // touch; with no controlling extension the touch is only logged.
                    if (oat.getOpenAppTouchPoint().getAction() == 3) {
                        controllingAea.swipe(oat.getOpenAppTouchPoint());
                    } else {
                        controllingAea.touch(oat.getOpenAppTouchPoint());
                    }
                } else {
                    AhaLog.d("Skipped handling app touch, no controlling AEA.");
                }
            } else if (msg.what == Command.COMMAND_OPEN_APP_ACCELERATION) {
                ahaCommandSender.sendCommand(new Ack());
                final OpenAppAcceleration oaa = (OpenAppAcceleration) msg.obj;
                // Accuracy, timestamp and the three axes are forwarded unchanged to the local
                // server connection.
                mLocalServerConnection.sendAccelerometerData(oaa.getAccuracy(), oaa.getTimestamp(),
                        oaa.getX(), oaa.getY(), oaa.getZ());
            } else if (msg.what == Command.COMMAND_EVENT_BACKGROUND_REQ) {
                final EventBackgroundRequest ebr = (EventBackgroundRequest) msg.obj;
                try {
                    // A null focused extension or a failing event lookup throws inside the try,
                    // and the catch turns that into the empty background reply.
                    final AhaImage profileImage =
                            accessoryState.getFocusedAea().getEvent(ebr.getEventIndex())
                                    .getProfileImage();
                    // A missing profile image also produces the empty reply, so every failure
                    // inside this branch still answers the watch.
                    if (profileImage != null) {
                        ahaCommandSender.sendCommand(
                                new EventBackgroundResponse(profileImage
                                        .getImageData(1)));
                    } else {
                        ahaCommandSender.sendCommand(new EmptyEventBackgroundResponse());
                    }
                } catch (final RuntimeException e) {
                    ahaCommandSender.sendCommand(new EmptyEventBackgroundResponse());
                }
            } else if (msg.what == Command.COMMAND_EVENT_ICON_REQ) {
                final EventIconRequest eir = (EventIconRequest) msg.obj;
                try {
                    // The icon is rendered from the event source's getIcon2 value. On any runtime
                    // failure the reply is a normal icon response with zero bytes rather than a
                    // separate empty type.
                    ahaCommandSender.sendCommand(new EventIconResponse(ahaImageFactory
                            .createEventIcon(accessoryState.getFocusedAea()
                                    .getEvent(eir.getEventIndex()).getSource().getIcon2())
                            .getImageData(1)));
                } catch (final RuntimeException e) {
                    ahaCommandSender.sendCommand(new EventIconResponse(new byte[0]));
                }
            } else if (msg.what == Command.COMMAND_EVENT_IMAGE_REQ) {
                final EventImageRequest eimgr = (EventImageRequest) msg.obj;
                try {
                    final AhaImage eventImage =
                            accessoryState.getFocusedAea().getEvent(eimgr.getEventIndex())
                                    .getEventImage();
                    if (eventImage != null) {
                        // Width and height travel with the pixel data, so the watch gets the image
                        // size in the same reply.
                        ahaCommandSender.sendCommand(new EventImageResponse(eventImage.getWidth(),
                                eventImage.getHeight(),
                                eventImage.getImageData(1)));
                    } else {
                        ahaCommandSender.sendCommand(new EmptyEventImageResponse());
                    }
                } catch (final RuntimeException e) {
                    ahaCommandSender.sendCommand(new EmptyEventImageResponse());
                }
            } else if (msg.what == Command.COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ) {
                final EventTextBlockCountRequest etbcr = (EventTextBlockCountRequest) msg.obj;
                try {
                    // Both the block count and the text height come from the same event; any
                    // failure, including no focused extension, falls back to count 0 and height 0.
                    final Event event =
                            accessoryState.getFocusedAea().getEvent(etbcr.getEventIndex());
                    ahaCommandSender.sendCommand(
                            new EventTextBlockCountResponse(event.getTextBlockCount(),
                                    event.getTextHeight()));
                } catch (final RuntimeException ex) {
                    // This is the only event request branch that logs the exception before sending
                    // its fallback.
                    AhaLog.d(ex, "Failed handling command: %s.", msg.obj);
                    ahaCommandSender.sendCommand(new EventTextBlockCountResponse(0, 0));
                }
            } else if (msg.what == Command.COMMAND_EVENT_TEXT_BLOCK_REQ) {
                final EventTextBlockRequest etbr = (EventTextBlockRequest) msg.obj;
                try {
                    final Event event =
                            accessoryState.getFocusedAea().getEvent(etbr.getEventIndex());
                    // The same block index selects both the text block and its height, so the two
                    // values in the reply always describe the same block.
                    final int blockIndex = etbr.getTextBlockIndex();
                    ahaCommandSender.sendCommand(
                            new EventTextBlockResponse(event.getTextBlock(blockIndex),
                                    event.getTextBlockTextHeight(blockIndex)));
                } catch (final RuntimeException e) {
                    // The fallback is an empty byte array with height 0.
                    ahaCommandSender.sendCommand(new EventTextBlockResponse(new byte[0], 0));
                }
            } else if (msg.what == Command.COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ) {
                final EventActionButtonsCountRequest cmd = (EventActionButtonsCountRequest) msg.obj;
                try {
                    final Event event =
                            accessoryState.getFocusedAea().getEvent(cmd.getEventIndex());
                    // The button count comes from the event's source, not from the event, so all
                    // events of one source report the same number; the fallback is 0.
                    ahaCommandSender.sendCommand(new EventActionButtonsCountResponse(
                            event.getSource().getActionsCount()));
                } catch (final RuntimeException e) {
                    ahaCommandSender.sendCommand(new EventActionButtonsCountResponse(0));
                }
            } else if (msg.what == Command.COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ) {
                final EventActionButtonTextRequest cmd = (EventActionButtonTextRequest) msg.obj;
                try {
                    final Event event =
                            accessoryState.getFocusedAea().getEvent(cmd.getEventIndex());
                    // The label of the selected action is rendered to an image, and only the image
                    // bytes are sent.
                    final AhaImage image =
                            ahaImageFactory.createEventActionButtonTextImage(event.getSource()
                                    .getActionText(cmd.getActionButtonIndex()));
                    ahaCommandSender.sendCommand(new EventActionButtonTextResponse(image
                            .getImageData(1)));
                } catch (final RuntimeException e) {
                    ahaCommandSender.sendCommand(new EventActionButtonTextResponse(new byte[0]));
                }
            } else if (msg.what == Command.COMMAND_EVENT_ACTION_BUTTON_SELECT) {
                // This branch has no inner try, so a failure after the Ack ends in the outer catch
                // and the action is not sent.
                ahaCommandSender.sendCommand(new Ack());
                final EventActionButtonSelect cmd = (EventActionButtonSelect) msg.obj;
                final Event event =
                        accessoryState.getFocusedAea().getEvent(cmd.getEventIndex());
                final Source source = event.getSource();
                // The extension key comes from the extension found by the source's package name,
                // which need not be the focused one. The intent carries the event's id and the
                // chosen button index.
                source.sendActionIntent(ahaIntentSender, event.getLwmId(),
                        cmd.getActionButtonIndex(),
                        aeaProvider.getAea(source.getPackageName()).getExtensionKey());
            } else if (msg.what == Command.COMMAND_EVENT_READ) {
                // A read mark is acknowledged first; if it fails, it is logged and skipped with no
                // further reply.
                ahaCommandSender.sendCommand(new Ack());
                final EventRead er = (EventRead) msg.obj;
                try {
                    final Aea aea = accessoryState.getFocusedAea();
                    final Event event = aea.getEvent(er.getEventIndex());
                    aea.markEventAsRead(event);
                } catch (final RuntimeException ex) {
                    AhaLog.d(ex, "Skipped marking event as read.");
                }
            } else if (msg.what == Command.COMMAND_NOTIFICATION_ICON_REQ) {
                // The response stays null until an icon is built, and every path that fails to
                // build one ends in the empty icon response below.
                NotificationIconResponse response = null;
                // get the source for last event the user was notified about
                final Event latestUnreadEvent =
                        mEventProvider.getEventById(ahaSettings.getLastNotifiedEventId());
                if (latestUnreadEvent != null) {
                    final Source latestUnreadSource = latestUnreadEvent.getSource();
                    if (latestUnreadSource != null) {
                        try {
                            response = new NotificationIconResponse(
                                    ahaImageFactory.createNotificationStatusbarIcon(
                                            latestUnreadSource).getImageData(1));
                        } catch (final NullPointerException e) {
                            // Only a NullPointerException is absorbed here; any other exception
                            // from the image factory reaches the outer catch and no reply is sent.
                            AhaLog.d("Faulty iconBlackWhiteUri for source.");
                        }
                    }
                }
                if (response == null) {
                    response = new EmptyNotificationIconResponse();
                }
                ahaCommandSender.sendCommand(response);
            } else if (msg.what == Command.COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ) {
                NotificationStandbyImageResponse response = null;
                // get the source for last event the user was notified about
                final Event latestUnreadEvent =
                        mEventProvider.getEventById(ahaSettings.getLastNotifiedEventId());
                if (latestUnreadEvent != null) {
                    final Source latestUnreadSource = latestUnreadEvent.getSource();
                    if (latestUnreadSource != null) {
                        // When notification messages are enabled for the source's package, the
                        // standby reply carries the event's text notification. Otherwise it
                        // carries a standby image rendered for the source.
                        if (ahaSettings.isNotificationMessageEnabled(latestUnreadSource
                                .getPackageName())) {
                            response = new NotificationStandbyImageResponse(
                                    latestUnreadEvent.getTextNotification());
                        } else {
                            response = new NotificationStandbyImageResponse(
                                    ahaImageFactory
                                            .createNotificationStandbyImage(latestUnreadSource)
                                            .getImageData(1));
                        }
                    }
                }
                // The empty reply covers a missing event and a missing source alike.
                if (response == null) {
                    response = new EmptyNotificationStandbyImageResponse();
                }
                ahaCommandSender.sendCommand(response);
            } else if (msg.what == Command.COMMAND_NOTIFICATION_TOUCH) {
                // Unlike the widget touch, this branch sends no Ack. It focuses the extension of
                // the last notified event's package, then sends LevelInvalidate(1) and
                // EventLevelStart at that event's index; focus is set first so that the event
                // requests which follow look up this extension's events.
                final Event latestUnreadEvent =
                        mEventProvider.getEventById(ahaSettings.getLastNotifiedEventId());
                if (latestUnreadEvent != null) {
                    final Source latestUnreadSource = latestUnreadEvent.getSource();
                    if (latestUnreadSource != null) {
                        final Aea aea = aeaProvider.getAea(latestUnreadSource.getPackageName());
                        if (aea != null) {
                            accessoryState.focusAea(aea);
                            ahaCommandSender.sendCommand(new LevelInvalidate(1));
                            ahaCommandSender.sendCommand(new EventLevelStart(aea
                                    .getIndexOfEvent(latestUnreadEvent)));
                        }
                    }
                }
            } else if (msg.what == Command.COMMAND_DEBUG_GET_ACC_VALUES_RSP) {
                // received debug accelerometer values, shown in the double knock preferences
                DebugGetAccValuesResponse cmd = (DebugGetAccValuesResponse) msg.obj;
                // The activity is started from the handler's context; with NEW_TASK it can be
                // started from a context that is not an activity. SINGLE_TOP together with
                // CLEAR_TOP brings an existing instance to the front instead of stacking a new
                // one.
                Intent intent = new Intent(mContext, DebugDoubleKnockPreferences.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The parameters travel under the extra key "doubleKnockParams", which the
                // preferences activity must read under the same key.
                intent.putExtra("doubleKnockParams",
                        cmd.getDoubleKnockParams());
                mContext.startActivity(intent);
            } else {
                // Codes not matched here are handled by the base class, still inside this try and
                // timing block.
                super.handleMessage(msg);
            }
        } catch (final Exception ex) {
            // Any exception from a branch is logged with the payload and goes no further, so one
            // bad command does not stop later messages; the watch gets no reply for that command
            // unless the branch had already sent one.
            AhaLog.d(ex, "Failed handling command: %s.", msg.obj);
        } finally {
            // Running in finally means failed commands are timed too; the millisecond difference
            // is cast to int before being compared with the worst time.
            final int timeElapsed = (int) (System.currentTimeMillis() - t);
            worstTimeHandleMessage = Math.max(worstTimeHandleMessage, timeElapsed);
            AhaLog.d("handleMessage timings, last:%d ms, worst:%d ms.",
                    timeElapsed, worstTimeHandleMessage);
        }
    }

}
