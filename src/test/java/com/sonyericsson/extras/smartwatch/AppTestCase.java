package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.j2.AhaActivity;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInApp;
import standin.WatchStandIn;
import standin.WatchStandIn.Frame;

/**
 * Runs the app as the start does: LWM's stand-in seeded from src/test/resources/lwm-seed.txt,
 * then NewmanAha; {@link #connectWatch()} starts AhaService through AhaActivity and connects the
 * watch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public abstract class AppTestCase {

    protected static final String WATCH_ADDRESS = "00:11:22:33:44:55";

    protected StandInApp app;
    protected WatchStandIn watch;
    protected ServiceController<AhaService> service;

    @BeforeClass
    public static void seedLwm() {
        System.setProperty("lwm.seed", "src/test/resources/lwm-seed.txt");
    }

    @Before
    public void startApp() {
        app = (StandInApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        idle();
    }

    protected AhaEngine engine() {
        return app.getAhaEngine();
    }

    /** LWM starts AhaActivity with the watch's address; the service connects to the watch. */
    protected void connectWatch() throws Exception {
        watch = new WatchStandIn(WATCH_ADDRESS, null, System.out);
        Robolectric.buildActivity(AhaActivity.class,
                new Intent(app, AhaActivity.class).putExtra("Address", WATCH_ADDRESS)).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("AhaService not started", started);
        service = Robolectric.buildService(AhaService.class, started).create().startCommand(0, 1);
        watch.idle(300);
        watch.acceptAppConnection();
        for (int i = 0; i < 100 && !engine().getConnectionController().isConnected(); i++) {
            watch.idle(20);
        }
    }

    /** Sends a frame from the watch and returns what the app answered. */
    protected List<Frame> send(String name, int... payload) throws Exception {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        watch.send(WatchStandIn.id(name), bytes);
        return watch.idle(300);
    }

    /** The first frame of that name, or null. */
    protected static Frame find(List<Frame> frames, String name) {
        for (Frame f : frames) {
            if (f.name().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** Inserts a row into LWM's stand-in as an extension or LWM itself would. */
    protected Uri insert(Uri table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        Uri row = app.getContentResolver().insert(table, values);
        idle();
        return row;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
