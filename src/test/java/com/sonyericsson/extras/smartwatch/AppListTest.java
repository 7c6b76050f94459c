package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import standin.WatchStandIn.Frame;

/**
 * The app list on the watch. The seed gives "New events" and "Messages" (notification
 * API) and "Remote" (control API).
 */
public class AppListTest extends AppTestCase {

    /**
     * Second payload byte of APP_NAME_REQ: 0 asks for the name as text and 1 asks for it as an
     * image, which matches how each answer is decoded below.
     */
    private static final int AS_TEXT = 0;
    private static final int AS_IMAGE = 1;

    /**
     * Given to WidgetsTest.decode with each image answer; JUnit creates a fresh folder before each
     * test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appListShowsCountNamesIconsAndSelectStartsControl() throws Exception {
        connectWatch();
        // The count is the first payload byte, and 3 matches the three seeded entries.
        assertEquals(3, find(send("APP_COUNT_REQ"), "APP_COUNT_RSP").payload[0]);
        assertEquals("New events", WidgetsTest.text(find(send("APP_NAME_REQ", 0, AS_TEXT), "APP_NAME_RSP")));
        assertEquals("Messages", WidgetsTest.text(find(send("APP_NAME_REQ", 1, AS_TEXT), "APP_NAME_RSP")));
        assertEquals("Remote", WidgetsTest.text(find(send("APP_NAME_REQ", 2, AS_TEXT), "APP_NAME_RSP")));
        // Index 2 asked with AS_IMAGE returns the name drawn as an image, which is checked only
        // for containing white pixels.
        Bitmap name = WidgetsTest.decode(folder, Command.COMMAND_APP_NAME_RSP,
                find(send("APP_NAME_REQ", 2, AS_IMAGE), "APP_NAME_RSP"));
        assertTrue(WidgetsTest.hasColor(name, Color.WHITE));
        // The icon of index 2 must decode to a 36 by 36 bitmap.
        Bitmap icon = WidgetsTest.decode(folder, Command.COMMAND_APP_ICON_RSP,
                find(send("APP_ICON_REQ", 2), "APP_ICON_RSP"));
        assertEquals(36, icon.getWidth());
        assertEquals(36, icon.getHeight());

        // The select is acknowledged and answered with OPEN_APP_START_REQ in the same batch; the
        // start broadcast follows only once the watch confirms with OPEN_APP_START_RSP.
        List<Frame> answer = send("APP_SELECT", 2);
        assertNotNull(find(answer, "ACK"));
        assertNotNull(find(answer, "OPEN_APP_START_REQ"));
        send("OPEN_APP_START_RSP");
        // The broadcast goes to the extension's package and carries its LWM extension key, which
        // is key3 for Remote.
        Intent start = WidgetsTest.lastBroadcast(app, AhaIntentSender.ACTION_CONTROL_START);
        assertEquals("com.example.control", start.getPackage());
        assertEquals("key3", start.getStringExtra(AhaIntentSender.EXTRA_EXTENSION_KEY));
    }

    /** A notification app opens its events (focused for the event requests), or no events. */
    @Test
    public void selectingNotificationAppOpensItsEventsOrNoEvents() throws Exception {
        connectWatch();
        // Messages: the newest unread event (Hello) of its three comes first.
        assertEquals(0, find(send("APP_SELECT", 1), "EVENT_LEVEL_START").payload[0]);
        // A count request without an index is answered for the extension just selected, so it
        // counts the three Messages events.
        assertEquals(3, find(send("EVENT_COUNT_REQ"), "EVENT_COUNT_RSP").payload[0]);

        // The update has no selection, so it targets every event row; with all events read,
        // selecting New events opens the control level instead of the event level.
        ContentValues read = new ContentValues();
        read.put(LwmContract.Event.READ_STATUS, 1);
        app.getContentResolver().update(LwmContract.Event.URI, read, null, null);
        // Runs the main looper so the app sees the LWM change before the select.
        idle();
        List<Frame> answer = send("APP_SELECT", 0);
        assertNull(find(answer, "EVENT_LEVEL_START"));
        assertNotNull(find(answer, "OPEN_APP_START_REQ"));
        assertNotNull(find(send("OPEN_APP_START_RSP"), "OPEN_APP_IMAGE"));
    }

    @Test
    public void indexOutsideTheListGetsNoAnswer() throws Exception {
        connectWatch();
        // Index 3 is one past the last entry, so the name request gets no frame at all.
        assertTrue(send("APP_NAME_REQ", 3, AS_TEXT).isEmpty());
        // A select past the end is still acknowledged, but nothing else follows it.
        List<Frame> answer = send("APP_SELECT", 3);
        assertEquals(1, answer.size());
        assertEquals("ACK", answer.get(0).name());
    }
}
