/*
 * Drives the firmware update end to end against the watch side provided by AppTestCase.
 * startUpdateFromTheOffer connects, reports protocol 3 and firmware 0.0.9, follows the offer into
 * FotaActivity, confirms twice and expects FOTA_REBOOT; rebootAndReconnect then plays the watch
 * dropping and rejoining the link. Tests send the watch's size, block and done messages, or drop
 * the link at chosen points. They then check the controller's state, the progress and status
 * notifications and the text on the kept screen. Helpers find notifications by id and search the
 * view tree for visible text or buttons.
 */
package com.sonyericsson.j2.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

/**
 * The firmware update. The watch stand-in reports an older firmware, the user starts the
 * update on FotaActivity, the watch reboots, reconnects to the app and fetches the bundled
 * firmware block by block.
 */
public class FotaTest extends AppTestCase {

    /**
     * Notification ids looked up through notification(): 2 for the transfer progress, 3 for the
     * status text.
     */
    private static final int PROGRESS_ID = 2;
    private static final int STATUS_ID = 3;

    /**
     * The FotaActivity opened by startUpdateFromTheOffer, or rebuilt by a test, whose shown text
     * is checked after each step.
     */
    private FotaActivity screen;

    @Test
    public void bundledFirmwareReachesTheWatch() throws Exception {
        startUpdateFromTheOffer();
        assertNotNull(notification(PROGRESS_ID));
        // The progress notification stays ongoing while the update runs.
        assertTrue((notification(PROGRESS_ID).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        rebootAndReconnect();

        byte[] firmware = firmware();
        // FOTA_SIZE_RSP carries the firmware size as a big-endian int at the start of its payload.
        assertEquals(firmware.length, ByteBuffer.wrap(find(send("FOTA_SIZE_REQ"), "FOTA_SIZE_RSP").payload).getInt());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Blocks under the stand-in pipe's 1024 bytes; the last one is short.
        for (int offset = 0; offset < firmware.length; offset += 512) {
            // Each block reply's payload is appended in request order; the last request still asks
            // for 512 bytes.
            got.write(find(send("FOTA_BLOCK_REQ", block(offset, 512)), "FOTA_BLOCK_RSP").payload);
            // Progress runs from 0 to 1000 by bytes delivered: with a 1300-byte image the first
            // block gives round(512 * 1000 / 1300) = 394, and the last block reaches 1000.
            assertEquals(Math.round(Math.min(offset + 512, firmware.length) * 1000f / firmware.length),
                    ((ProgressBar) screen.findViewById(R.id.downloadProgressBar)).getProgress());
        }
        assertArrayEquals(firmware, got.toByteArray());
        assertTrue(shows(screen, R.string.fota_downloading));
        // The notification's RemoteViews are inflated into a throwaway FrameLayout to read its
        // progress bar, which must be determinate and full after the last block.
        ProgressBar bar = notification(PROGRESS_ID).contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.progess);
        assertFalse(bar.isIndeterminate());
        assertEquals(1000, bar.getProgress());

        // FOTA_DONE removes the progress notification and replaces the status text with the
        // completed message.
        send("FOTA_DONE");
        assertTrue(engine().getFotaController().isUpdateCompleted());
        assertNull(notification(PROGRESS_ID));
        assertEquals(app.getString(R.string.fota_completed), text(notification(STATUS_ID)));
        assertTrue(shows(screen, R.string.fota_completed));
    }

    @Test
    public void disconnectDuringTransferInterruptsAndSizeRequestRestarts() throws Exception {
        startUpdateFromTheOffer();
        rebootAndReconnect();
        // A transfer is under way once a size request and one block have been served.
        send("FOTA_SIZE_REQ");
        send("FOTA_BLOCK_REQ", block(0, 512));
        // A drop during the transfer interrupts at once, with no reboot wait.
        watch.disconnect();

        FotaController fota = engine().getFotaController();
        assertTrue(fota.isUpdateInterrupted());
        assertNull(notification(PROGRESS_ID));
        assertEquals(app.getString(R.string.fota_interrupted), text(notification(STATUS_ID)));
        assertTrue(shows(screen, R.string.fota_interrupted));

        // The watch comes back and starts over: the update runs again.
        watch.connectToApp(engine().getConnectionController());
        // A new size request after reconnecting restarts the update and clears the interrupted
        // state.
        assertNotNull(find(send("FOTA_SIZE_REQ"), "FOTA_SIZE_RSP"));
        assertTrue(fota.isUpdateOngoing());
        assertFalse(fota.isUpdateInterrupted());
        assertNotNull(notification(PROGRESS_ID));
    }

    @Test
    public void rebootWithoutReconnectAbortsAfterThreeMinutes() throws Exception {
        startUpdateFromTheOffer();
        // Dropping the link for the reboot starts a wait: at 179 seconds the update is still
        // pending, and at 180 it is interrupted.
        watch.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertFalse(engine().getFotaController().isUpdateInterrupted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(engine().getFotaController().isUpdateInterrupted());
        assertEquals(app.getString(R.string.fota_interrupted), text(notification(STATUS_ID)));
        // The interrupted screen offers the update again.
        screen = Robolectric.buildActivity(FotaActivity.class).setup().get();
        click(screen, R.string.update_accessory);
        assertTrue(shows(screen, R.string.fota_make_sure));
    }

    @Test
    public void thirdDropBeforeTheTransferAborts() throws Exception {
        startUpdateFromTheOffer();
        // Two reboots with reconnects are tolerated, each checked in rebootAndReconnect; the third
        // drop, still before any size request, interrupts immediately.
        rebootAndReconnect();
        rebootAndReconnect();
        watch.disconnect();
        assertTrue(engine().getFotaController().isUpdateInterrupted());
        assertNull(notification(PROGRESS_ID));
    }

    @Test
    public void offerIsIgnorableAndNotMadeToAnUpToDateWatch() throws Exception {
        connectWatch();
        send("PROTOCOL_VERSION", 3);
        // 0.0.9 is older than the bundled 0.1, so an offer activity is started; cancelling it
        // finishes the screen and posts no status notification.
        send("VERSION_RESPONSE", '0', '.', '0', '.', '9');
        screen = Robolectric.buildActivity(FotaActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        click(screen, android.R.string.cancel);
        assertTrue(screen.isFinishing());
        assertNull(notification(STATUS_ID));

        // A watch already at 0.1 gets no offer and no notification, and the screen reports that no
        // update is needed.
        send("VERSION_RESPONSE", '0', '.', '1');
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notification(STATUS_ID));
        screen = Robolectric.buildActivity(FotaActivity.class).setup().get();
        assertTrue(shows(screen, R.string.fota_not_needed));
    }

    /**
     * The watch reports 0.0.9: the offer opens FotaActivity with the bundled version in it and in
     * the status notification; the user confirms on both screens and the watch is told to reboot.
     */
    private void startUpdateFromTheOffer() throws Exception {
        connectWatch();
        send("PROTOCOL_VERSION", 3);
        send("VERSION_RESPONSE", '0', '.', '0', '.', '9');
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(FotaActivity.class.getName(), offer.getComponent().getClassName());
        // Expected text is the version label followed by the bundled version 0.1, shown in both
        // the status notification and the screen.
        String version = app.getString(R.string.fota_version) + " 0.1";
        assertEquals(version, text(notification(STATUS_ID)));

        screen = Robolectric.buildActivity(FotaActivity.class, offer).setup().get();
        assertTrue(shows(screen, R.string.fota_recommendation));
        assertEquals(version, ((TextView) screen.findViewById(R.id.fotaAccessoryVersion)).getText().toString());
        // The first click moves from the recommendation to the make-sure page; the second starts
        // the update.
        click(screen, R.string.update_accessory);
        assertTrue(shows(screen, R.string.fota_make_sure));
        click(screen, R.string.update_accessory);
        // The reboot command must be among the frames returned by watch.idle(500).
        assertNotNull(find(watch.idle(500), "FOTA_REBOOT"));
        assertTrue(shows(screen, R.string.fota_connecting));
    }

    /** The watch drops the link to reboot and connects to the app again. */
    private void rebootAndReconnect() throws Exception {
        watch.disconnect();
        // The reboot drop alone must not interrupt the update.
        assertFalse(engine().getFotaController().isUpdateInterrupted());
        watch.connectToApp(engine().getConnectionController());
        watch.idle(300);
    }

    private static int[] block(int offset, int size) {
        // The 8-byte payload is offset then size, each a big-endian int; offset 512 and size 512
        // give 0, 0, 2, 0, 0, 0, 2, 0.
        byte[] bytes = ByteBuffer.allocate(8).putInt(offset).putInt(size).array();
        int[] payload = new int[8];
        for (int i = 0; i < 8; i++) {
            // Masking with 0xff turns each signed byte into 0 to 255, so a byte such as 0x80 is
            // not passed as a negative number.
            payload[i] = bytes[i] & 0xff;
        }
        return payload;
    }

    private byte[] firmware() throws Exception {
        try (InputStream in = app.getResources().openRawResource(R.raw.firmware)) {
            // The bundled raw firmware resource, read whole, is what the watch must receive byte
            // for byte.
            return in.readAllBytes();
        }
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first active notification with that id, or null when none is posted.
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == id) {
                return n.getNotification();
            }
        }
        return null;
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text extra into "null" rather than failing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void click(Activity activity, int textResId) {
        // Only a visible Button with exactly this text qualifies; a missing one fails the test
        // with its label.
        View button =
                shown(activity.getWindow().getDecorView(), activity.getString(textResId), true);
        assertNotNull("no button " + activity.getString(textResId), button);
        button.performClick();
        idle();
    }

    /** Whether the screen shows that text. */
    private static boolean shows(Activity activity, int textResId) {
        // Idles before looking, so text set by pending work is on screen.
        idle();
        return shown(activity.getWindow().getDecorView(), activity.getString(textResId), false) != null;
    }

    private static View shown(View v, String text, boolean button) {
        // isShown also requires every ancestor to be visible; with button set, only Button views,
        // which are themselves TextViews, can match.
        if (v instanceof TextView && (!button || v instanceof Button) && v.isShown()
                && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text, button);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
