/*
 * Tests the new-events AEA, which gathers the unread events of every extension into one flow, from
 * the watch's side. Each test connects the watch, moves it to a menu level and then sends watch
 * requests. It checks the answering frames and the broadcasts the app sends to extensions. The
 * helper adds a second notification extension so that the flow mixes events from two sources
 * alongside the rows EventTestCase provides. Each test reports the event level to the app before
 * it asks for event counts or names.
 */
package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Test;

import java.util.Arrays;

/** The "new events" AEA, the unread events of all extensions in one flow. */
public class NewEventsTest extends EventTestCase {

    /**
     * One package name is shared by the extension row and the source row, and the action broadcast
     * must be addressed to it.
     */
    private static final String MAIL = "com.example.mail";

    /** A second notification extension with one unread event, id 4, from Fay. */
    private void registerMailWithOneEvent() {
        // Extension id 4 is the value the registration row's EXTENSION_ID points at, and key4 is
        // the key the action broadcast must carry.
        insert(LwmContract.Extension.URI, LwmContract.ID, 4, LwmContract.Extension.NAME, "Mail",
                LwmContract.Extension.PACKAGE_NAME, MAIL,
                LwmContract.Extension.EXTENSION_KEY, "key4");
        // Registers under this app's package with only the notification API version above 0, so
        // the extension is a notification source for this host app.
        insert(LwmContract.ApiRegistration.URI, LwmContract.ApiRegistration.EXTENSION_ID, 4,
                LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME, app.getPackageName(),
                LwmContract.ApiRegistration.NOTIFICATION_API_VERSION, 1,
                LwmContract.ApiRegistration.WIDGET_API_VERSION, 0,
                LwmContract.ApiRegistration.CONTROL_API_VERSION, 0,
                LwmContract.ApiRegistration.SENSOR_API_VERSION, 0);
        // Source id 2 is the id the event row below points at; the action label gives the event an
        // action at position 0.
        insert(LwmContract.Source.URI, LwmContract.ID, 2, LwmContract.Source.PACKAGE_NAME, MAIL,
                LwmContract.Source.ICON_2,
                "android.resource://com.sonyericsson.extras.smartwatch/drawable/about",
                LwmContract.Source.ACTIONS[0], "Open");
        // Between the seeded Meeting (Bo) and Hello (Cy).
        insert(LwmContract.Event.URI, LwmContract.Event.SOURCE_ID, 2,
                LwmContract.Event.MESSAGE, "Mail", LwmContract.Event.DISPLAY_NAME, "Fay",
                LwmContract.Event.PUBLISHED_TIME, 1700000150000L,
                LwmContract.Event.READ_STATUS, 0);
    }

    @Test
    public void newEventsFlowShowsTheUnreadEventsOfAllExtensions() throws Exception {
        connectWatch();
        registerMailWithOneEvent();
        selectApp(NEW_EVENTS);
        // Payload 0 is the position the event level opens at, the head of the combined flow.
        assertEquals(0, await("EVENT_LEVEL_START").payload[0]);
        level(MenuLevel.EventLevel);
        // Three events: the two unread ones from the seed plus the mail one, so the flow spans
        // both extensions.
        assertEquals(3, request("EVENT_COUNT_RSP", "EVENT_COUNT_REQ").payload[0]);
        String[] senders = new String[3];
        // Reading names at positions 0 to 2 shows the order, newest first, which puts the mail
        // event between the two seeded ones.
        for (int i = 0; i < 3; i++) {
            senders[i] = new String(
                    request("EVENT_DISPLAY_NAME_RSP", "EVENT_DISPLAY_NAME_REQ", i).payload);
        }
        assertEquals(Arrays.asList("Cy", "Fay", "Bo"), Arrays.asList(senders));

        // The action goes to the extension that owns the event, with that extension's key.
        send("EVENT_ACTION_BUTTON_SELECT", 1, 0);
        // Takes the first event-action broadcast; this test sends only one event action.
        Intent action = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AhaIntentSender.ACTION_EVENT_ACTION.equals(i.getAction()))
                .findFirst().get();
        assertEquals(MAIL, action.getPackage());
        assertEquals("key4", action.getStringExtra(AhaIntentSender.EXTRA_EXTENSION_KEY));
        // Position 1 must resolve to the mail event's id, so the action names the event the watch
        // showed there.
        assertEquals(4, action.getIntExtra(AhaIntentSender.EXTRA_EVENT_ID, -1));

        // A read event leaves the flow; the watch reloads the level.
        send("EVENT_READ", 0);
        // Position 0 was the newest event, the row with id 3, and its read status is now 1.
        assertEquals(1, readStatus(3));
        // On the event level the invalidate payload is 1; the widget test below sees 0.
        assertEquals(1, await("LEVEL_INVALIDATE").payload[0]);
        // The count drops from 3 to 2 because the read event has left the flow.
        assertEquals(2, request("EVENT_COUNT_RSP", "EVENT_COUNT_REQ").payload[0]);
    }

    @Test
    public void widgetImageFollowsTheUnreadEventsAndTheFlowSetting() throws Exception {
        connectWatch();
        level(MenuLevel.WidgetLevel);
        // The widget index is looked up through the provider rather than fixed, so a change in
        // list order does not break the test.
        Aea newEvents = engine().getAeaProvider().getAea(NEW_EVENTS);
        int index = engine().getAeaProvider().getWidgetList().indexOf(newEvents);
        // The image bytes are kept so they can be compared after the two changes.
        byte[] before = request("WIDGET_IMAGE_RSP", "WIDGET_IMAGE_REQ", index, 1).payload;
        // A new event and an extension leaving the flow each make the watch reload widgets.
        insertUnreadMessage("Di", "Coffee?");
        assertEquals(0, await("LEVEL_INVALIDATE").payload[0]);
        // Turning off the flow setting of the messages extension removes its events from the
        // new-events widget.
        setting(MESSAGES, R.string.show_in_new_event_flow_key, false);
        assertEquals(0, await("LEVEL_INVALIDATE").payload[0]);
        byte[] after = request("WIDGET_IMAGE_RSP", "WIDGET_IMAGE_REQ", index, 1).payload;
        // Only inequality is checked, so any change in the rendered image passes.
        assertFalse(Arrays.equals(before, after));
    }

    @Test
    public void leavingTheFlowShowsNoEventsAndReturningShowsThemAgain() throws Exception {
        connectWatch();
        selectApp(NEW_EVENTS);
        await("EVENT_LEVEL_START");
        level(MenuLevel.EventLevel);
        // Once the only extension with events leaves the flow, the event level has nothing to
        // show, and the watch receives the no-events screen's open-app request.
        setting(MESSAGES, R.string.show_in_new_event_flow_key, false);
        await("OPEN_APP_START_REQ");
        setting(MESSAGES, R.string.show_in_new_event_flow_key, true);
        // When the extension returns to the flow, the event level starts again at position 0.
        assertEquals(0, await("EVENT_LEVEL_START").payload[0]);
    }

    @Test
    public void disablingTheOnlyExtensionWithEventsShowsNoEvents() throws Exception {
        connectWatch();
        selectApp(NEW_EVENTS);
        await("EVENT_LEVEL_START");
        level(MenuLevel.EventLevel);
        // Disabling the extension also empties the flow, not only clearing its flow setting.
        setting(MESSAGES, R.string.enable_aea_pref_key, false);
        await("OPEN_APP_START_REQ");
    }
}
