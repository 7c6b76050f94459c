package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.StoredAhaSettings;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Test;

import java.util.Arrays;

/**
 * A new unread event in LWM becomes a notification on the watch, and later changes
 * invalidate or switch the level the watch shows.
 */
public class NotificationTest extends EventTestCase {

    @Test
    public void newEventNotifiesTheWatchAndTouchOpensIt() throws Exception {
        connectWatch();
        insertUnreadMessage("Di", "Coffee?");
        assertEquals(1, await("NOTIFICATION").payload[0]);
        assertEquals(4, engine().getAhaSettings().getLastNotifiedEventId());
        assertTrue(request("NOTIFICATION_ICON_RSP", "NOTIFICATION_ICON_REQ").payload.length > 0);
        assertTrue(request("NOTIFICATION_STANDBY_IMAGE_RSP", "NOTIFICATION_STANDBY_IMAGE_REQ")
                .payload.length > 0);

        send("NOTIFICATION_TOUCH");
        assertEquals(1, await("LEVEL_INVALIDATE").payload[0]);
        assertEquals(0, await("EVENT_LEVEL_START").payload[0]);
        assertSame(engine().getAeaProvider().getAea(MESSAGES),
                engine().getAccessoryState().getFocusedAea());
        assertEquals("Di", new String(
                request("EVENT_DISPLAY_NAME_RSP", "EVENT_DISPLAY_NAME_REQ", 0).payload));
    }

    @Test
    public void notificationSettingChoosesStandbyImageOrNone() throws Exception {
        connectWatch();
        insertUnreadMessage("Di", "Coffee?");
        await("NOTIFICATION");
        byte[] message = request("NOTIFICATION_STANDBY_IMAGE_RSP",
                "NOTIFICATION_STANDBY_IMAGE_REQ").payload;
        setting(MESSAGES, R.string.notify_pref_key2, StoredAhaSettings.NOTIFY_ENABLED_ICON);
        byte[] icon = request("NOTIFICATION_STANDBY_IMAGE_RSP",
                "NOTIFICATION_STANDBY_IMAGE_REQ").payload;
        assertTrue(icon.length > 0);
        assertFalse(Arrays.equals(message, icon));

        setting(MESSAGES, R.string.notify_pref_key2, StoredAhaSettings.NOTIFY_DISABLED);
        insertUnreadMessage("Ed", "Tea?");
        assertNull(find(watch.idle(1000), "NOTIFICATION"));
        assertEquals(4, engine().getAhaSettings().getLastNotifiedEventId());
    }

    @Test
    public void laterChangesInvalidateOrSwitchTheEventLevel() throws Exception {
        connectWatch();
        selectApp(MESSAGES);
        level(MenuLevel.EventLevel);
        // A new event of the extension shown: the watch reloads the level.
        insertUnreadMessage("Di", "Coffee?");
        assertEquals(1, await("LEVEL_INVALIDATE").payload[0]);
        // An old event removed: reload too.
        app.getContentResolver().delete(LwmContract.Event.URI, LwmContract.ID + " = 1", null);
        assertEquals(1, await("LEVEL_INVALIDATE").payload[0]);
        // No events left: the no-events screen (a control level) replaces the event level.
        app.getContentResolver().delete(LwmContract.Event.URI, null, null);
        await("OPEN_APP_START_REQ");
        // A new event while that screen shows: back to the event level, at the new event.
        insertUnreadMessage("Ed", "Tea?");
        assertEquals(0, await("EVENT_LEVEL_START").payload[0]);
    }
}
