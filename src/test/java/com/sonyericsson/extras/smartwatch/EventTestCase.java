package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.lwm.LwmContract;

import java.util.List;

import standin.WatchStandIn.Frame;

/**
 * Helpers of the event tests: the seeded notification extension, waiting for
 * answers that take the watch's link more than a moment, settings as the extension settings
 * screen writes them, and LWM's read status.
 */
public abstract class EventTestCase extends AppTestCase {

    protected static final String MESSAGES = "com.example.messages";
    protected static final String NEW_EVENTS = "com.sonyericsson.j2.newevents";

    /** Index in the watch's log of the first frame that no await has passed yet. */
    private int unseen;

    /** Sends a frame and waits for the named answer. */
    protected Frame request(String answerName, String name, int... payload) throws Exception {
        send(name, payload);
        return await(answerName);
    }

    /**
     * The next frame of that name that the app sent after those already awaited, waiting up to
     * 20 s for it (big frames cross the stand-in's link slowly).
     */
    protected Frame await(String name) {
        long end = System.currentTimeMillis() + 20000;
        do {
            List<Frame> log = watch.getLog();
            for (int i = unseen; i < log.size(); i++) {
                if (log.get(i).name().equals(name)) {
                    unseen = i + 1;
                    return log.get(i);
                }
            }
            watch.idle(100);
        } while (System.currentTimeMillis() < end);
        fail("No " + name + " from the app");
        return null;
    }

    /** Selects the extension on the watch's app list, as the user does; returns the answer. */
    protected List<Frame> selectApp(String packageName) throws Exception {
        Aea aea = engine().getAeaProvider().getAea(packageName);
        assertNotNull(packageName + " unknown", aea);
        return send("APP_SELECT", engine().getAeaProvider().getAppList().indexOf(aea));
    }

    protected List<Frame> level(MenuLevel level) throws Exception {
        return send("LEVEL_NOTIFICATION", level.ordinal());
    }

    /** An extension setting as the extension settings screen stores it. */
    protected void setting(String packageName, int keyRes, Object value) {
        SharedPreferences.Editor editor =
                app.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(app.getString(keyRes), (Boolean) value);
        } else {
            editor.putString(app.getString(keyRes), (String) value);
        }
        editor.commit();
        idle();
    }

    /** Inserts an unread event of the seeded Messages source, newer than the seeded ones. */
    protected Uri insertUnreadMessage(String sender, String message) {
        return insert(LwmContract.Event.URI, LwmContract.Event.SOURCE_ID, 1,
                LwmContract.Event.MESSAGE, message, LwmContract.Event.DISPLAY_NAME, sender,
                LwmContract.Event.PUBLISHED_TIME, System.currentTimeMillis(),
                LwmContract.Event.READ_STATUS, 0);
    }

    protected int readStatus(int eventId) {
        try (Cursor c = app.getContentResolver().query(LwmContract.Event.URI,
                new String[] {LwmContract.Event.READ_STATUS}, LwmContract.ID + " = ?",
                new String[] {String.valueOf(eventId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
