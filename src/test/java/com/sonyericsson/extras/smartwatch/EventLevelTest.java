/*
 * Walks the event level of the seeded Messages extension through EventTestCase's helpers. request
 * sends a frame, and await scans the watch's log forward for the named answer, so answers are
 * taken in order and each is consumed once. Event requests carry the event index as their first
 * payload byte, with 0 as the newest event, and text block and button requests add a second index.
 * Actions and read marks go out as a broadcast and an LWM update. With no extension selected, the
 * app still answers each event request with empty or zero values.
 */
package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Test;

import java.util.List;

import standin.WatchStandIn.Frame;

/** The event level of a notification extension, selected on the watch's app list. */
public class EventLevelTest extends EventTestCase {

    /**
     * A URI for one of the app's own drawables, used as both the event image and the profile image
     * so the image requests have data to return.
     */
    private static final String IMAGE =
            "android.resource://com.sonyericsson.extras.smartwatch/drawable/applications";

    @Test
    public void eventLevelShowsTheSelectedExtensionsEvents() throws Exception {
        connectWatch();
        // Newest first: Hello (Cy, unread), Meeting (Bo, unread), Lunch (Anna, read).
        selectApp(MESSAGES);
        // The first payload byte is the event index to show; 0 is Hello, the newest event.
        assertEquals(0, await("EVENT_LEVEL_START").payload[0]);
        // Reports the watch on the event level by sending LEVEL_NOTIFICATION with the level's
        // ordinal.
        level(MenuLevel.EventLevel);
        assertEquals(3, request("EVENT_COUNT_RSP", "EVENT_COUNT_REQ").payload[0]);
        assertTrue(request("EVENT_TIME_RSP", "EVENT_TIME_REQ", 1).payload.length > 0);
        // Index 1 is Meeting, so the display name payload is the plain bytes of Bo.
        assertEquals("Bo", new String(
                request("EVENT_DISPLAY_NAME_RSP", "EVENT_DISPLAY_NAME_REQ", 1).payload));
        assertTrue(request("EVENT_ICON_RSP", "EVENT_ICON_REQ", 1).payload.length > 0);
        // Seeded events have neither a profile image nor an event image.
        assertEquals(0, request("EVENT_BACKGROUND_RSP", "EVENT_BACKGROUND_REQ", 1).payload.length);
        assertEquals(0, request("EVENT_IMAGE_RSP", "EVENT_IMAGE_REQ", 1).payload.length);
        // The first byte of this answer is Meeting's number of text blocks.
        byte[] count = request("EVENT_TEXT_BLOCK_COUNT_RSP", "EVENT_TEXT_BLOCK_COUNT_REQ", 1).payload;
        assertTrue(count[0] > 0);
        // An empty block answer is a single byte, as the no-focus test shows, so more than one
        // byte means text came back.
        assertTrue(request("EVENT_TEXT_BLOCK_RSP", "EVENT_TEXT_BLOCK_REQ", 1, 0).payload.length > 1);
        // Meeting has two action buttons; the text request asks for button 1, the second of them.
        assertEquals(2, request("EVENT_ACTION_BUTTONS_COUNT_RSP",
                "EVENT_ACTION_BUTTONS_COUNT_REQ", 1).payload[0]);
        assertTrue(request("EVENT_ACTION_BUTTON_TEXT_RSP",
                "EVENT_ACTION_BUTTON_TEXT_REQ", 1, 1).payload.length > 0);
    }

    @Test
    public void actionGoesToTheExtensionAndReadReachesLwm() throws Exception {
        connectWatch();
        selectApp(MESSAGES);
        // The payload is event index 1 followed by button index 1.
        assertNotNull(find(send("EVENT_ACTION_BUTTON_SELECT", 1, 1), "ACK"));
        // Takes the first event-action broadcast sent since startup.
        Intent action = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AhaIntentSender.ACTION_EVENT_ACTION.equals(i.getAction()))
                .findFirst().get();
        assertEquals(MESSAGES, action.getPackage());
        assertEquals("key1", action.getStringExtra(AhaIntentSender.EXTRA_EXTENSION_KEY));
        // Event index 1 on the watch maps to LWM event id 2, so ids differ from list positions.
        assertEquals(2, action.getIntExtra(AhaIntentSender.EXTRA_EVENT_ID, -1));
        assertEquals(1, action.getIntExtra(AhaIntentSender.EXTRA_ACTION_INDEX, -1));

        // Marks event index 1, Meeting, as read.
        List<Frame> read = send("EVENT_READ", 1);
        assertNotNull(find(read, "ACK"));
        // Reading is no new event: the watch gets no notification for the other unread one.
        assertNull(find(read, "NOTIFICATION"));
        // LWM row 2 is now read, while row 3, the other unread event, is untouched.
        assertEquals(1, readStatus(2));
        assertEquals(0, readStatus(3));
    }

    @Test
    public void eventImagesReachTheWatch() throws Exception {
        connectWatch();
        // Inserted with the current time, this becomes the newest Messages event, index 0, and it
        // carries both image URIs.
        insert(LwmContract.Event.URI, LwmContract.Event.SOURCE_ID, 1,
                LwmContract.Event.MESSAGE, "Look", LwmContract.Event.DISPLAY_NAME, "Di",
                LwmContract.Event.PUBLISHED_TIME, System.currentTimeMillis(),
                LwmContract.Event.READ_STATUS, 0, LwmContract.Event.EVENT_IMAGE_URI, IMAGE,
                LwmContract.Event.PROFILE_IMAGE_URI, IMAGE);
        selectApp(MESSAGES);
        assertTrue(request("EVENT_BACKGROUND_RSP", "EVENT_BACKGROUND_REQ", 0).payload.length > 0);
        // Expects more than four bytes, unlike the empty answer given for an event without an
        // image.
        assertTrue(request("EVENT_IMAGE_RSP", "EVENT_IMAGE_REQ", 0).payload.length > 4);
    }

    @Test
    public void withoutFocusedExtensionTheWatchStillGetsAnswers() throws Exception {
        connectWatch();
        // No APP_SELECT has been sent, so no extension is focused, yet each request still gets its
        // answer frame.
        assertEquals(0, request("EVENT_COUNT_RSP", "EVENT_COUNT_REQ").payload[0]);
        assertEquals(0, request("EVENT_TIME_RSP", "EVENT_TIME_REQ", 0).payload.length);
        assertEquals(0, request("EVENT_DISPLAY_NAME_RSP", "EVENT_DISPLAY_NAME_REQ", 0).payload.length);
        assertEquals(0, request("EVENT_ICON_RSP", "EVENT_ICON_REQ", 0).payload.length);
        assertEquals(0, request("EVENT_TEXT_BLOCK_COUNT_RSP", "EVENT_TEXT_BLOCK_COUNT_REQ", 0).payload[0]);
        // An empty text block is still one byte long, unlike the other empty answers.
        assertEquals(1, request("EVENT_TEXT_BLOCK_RSP", "EVENT_TEXT_BLOCK_REQ", 0, 0).payload.length);
        assertEquals(0, request("EVENT_ACTION_BUTTONS_COUNT_RSP",
                "EVENT_ACTION_BUTTONS_COUNT_REQ", 0).payload[0]);
        assertEquals(0, request("EVENT_ACTION_BUTTON_TEXT_RSP",
                "EVENT_ACTION_BUTTON_TEXT_REQ", 0, 0).payload.length);
    }
}
