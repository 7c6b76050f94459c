/*
 * Covers the app's start: the rows it registers in LWM's content provider, the activity choosing
 * between the service and the upgrade screen, and the service's connection with its status
 * notification. It also covers the thirty-minute stop while the service is disconnected. Provider
 * rows are counted through the content resolver. Started and stopped services and activities are
 * read from Robolectric's shadows. Time moves only when advance() idles the main looper, so the
 * timers fire within the durations given, with no real waiting.
 */
package com.sonyericsson.extras.smartwatch;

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
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.j2.AhaActivity;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.connection.PersistantAddressStorage;
import com.sonyericsson.j2.lwm.LwmContract;
import com.sonyericsson.j2.lwm.LwmUpgradeActivity;
import com.sonyericsson.j2.lwm.LwmUpgradeController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.LwmStandIn;
import standin.WatchStandIn;

/** The app's start, and LWM starting the service. */
public class StartTest extends AppTestCase {

    @Test
    public void startRegistersWithLwmOnceAndBuildsEngine() {
        // The counts of 1 before any call here show the registration that the app's start made.
        assertNotNull(engine());
        assertEquals(1, count(LwmContract.HostApp.URI));
        assertEquals(1, count(LwmContract.Device.URI));
        // The id is kept to prove that the second registration reuses the host app row instead of
        // inserting a new one.
        long hostAppId = hostAppId();

        // Every start registers again: the same host app row, its device rows replaced.
        assertTrue(app.registerWithLwm(app.getLwmConfig()));
        assertEquals(1, count(LwmContract.HostApp.URI));
        assertEquals(hostAppId, hostAppId());
        assertEquals(1, count(LwmContract.Device.URI));
        assertEquals(1, count(LwmContract.Display.URI));
        assertEquals(1, count(LwmContract.Led.URI));
    }

    @Test
    public void oldLwmGetsTheUpgradeDialogInsteadOfTheService() {
        // One below the minimum version code is the highest version the upgrade check must reject.
        LwmStandIn.installLwmPackage(app, LwmUpgradeController.MIN_LWM_VERSION_CODE - 1);
        // Even with a watch address in the intent, the activity must not start the service.
        Activity activity = Robolectric.buildActivity(AhaActivity.class,
                new Intent(app, AhaActivity.class).putExtra("Address", WATCH_ADDRESS)).setup().get();
        assertNull(shadowOf(app).getNextStartedService());
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(LwmUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The activity finishes itself after opening the upgrade screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceConnectsAndShowsConnectionStatus() throws Exception {
        connectWatch();
        assertTrue(engine().getConnectionController().isConnected());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // statusText reads notification id 1, whose text follows the connection state.
        assertEquals(app.getString(R.string.connected_notification_content), statusText());

        watch.disconnect();
        assertEquals(app.getString(R.string.disconnected_notification_content), statusText());
    }

    @Test
    public void serviceWithoutAddressConnectsToTheStoredOne() throws Exception {
        // Storing the address first is what lets a start without an Address extra find the watch.
        new PersistantAddressStorage(app).setAddress(WATCH_ADDRESS);
        watch = new WatchStandIn(WATCH_ADDRESS, null, System.out);
        // There is no Address extra here; the service intent the activity starts is taken from the
        // shadow and used to build the service.
        Robolectric.buildActivity(AhaActivity.class, new Intent(app, AhaActivity.class)).setup();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AhaService.class, started).create().startCommand(0, 1);
        watch.idle(300);
        // The watch accepts the connection the app opens; the loop then polls up to 100 short
        // idles until the controller reports connected.
        watch.acceptAppConnection();
        for (int i = 0; i < 100 && !engine().getConnectionController().isConnected(); i++) {
            watch.idle(20);
        }
        assertTrue(engine().getConnectionController().isConnected());
    }

    @Test
    public void serviceStopsAfterThirtyMinutesDisconnected() throws Exception {
        connectWatch();
        watch.disconnect();
        // Twenty minutes is inside the thirty-minute window, so the service is still running.
        advance(Duration.ofMinutes(20));
        // The watch comes back through the listening socket: the countdown is cancelled.
        watch.connectToApp(engine().getConnectionController());
        // Reconnecting must cancel the countdown: the 40 minutes that follow pass the old deadline
        // with no stop.
        watch.idle(300);
        assertTrue(engine().getConnectionController().isConnected());
        advance(Duration.ofMinutes(40));
        assertNull(shadowOf(app).getNextStoppedService());

        watch.disconnect();
        // Advancing 29 and then 2 more minutes brackets the limit, counted from this second
        // disconnect: no stop at 29 minutes, a stop by 31.
        advance(Duration.ofMinutes(29));
        assertNull(shadowOf(app).getNextStoppedService());
        advance(Duration.ofMinutes(2));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("AhaService not stopped", stopped);
        assertEquals(AhaService.class.getName(), stopped.getComponent().getClassName());
        // After the stop, the connection controller reports disconnected.
        assertFalse(engine().getConnectionController().isConnected());
    }

    @Test
    public void serviceThatNeverConnectsStopsAfterThirtyMinutes() {
        Robolectric.buildActivity(AhaActivity.class, new Intent(app, AhaActivity.class)).setup();
        Robolectric.buildService(AhaService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // A service that never connected gets the same 29 and 31 minute bracket, with no watch
        // involved.
        advance(Duration.ofMinutes(29));
        assertNull(shadowOf(app).getNextStoppedService());
        advance(Duration.ofMinutes(2));
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    private static void advance(Duration time) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private String statusText() {
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(1);
        // String.valueOf turns a missing text into "null" instead of throwing, so the comparison
        // fails with a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private int count(Uri table) {
        // A null projection, selection and order returns every row of the table;
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    private long hostAppId() {
        try (Cursor c = app.getContentResolver().query(LwmContract.HostApp.URI, null,
                LwmContract.HostApp.PACKAGE_NAME + " = ?", new String[] {app.getPackageName()},
                null)) {
            // Fails the test if registration left no host app row for this package.
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow(LwmContract.ID));
        }
    }
}
