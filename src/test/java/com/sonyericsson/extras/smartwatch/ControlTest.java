package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.j2.ExtensionIntentReceiver;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.ControlExtensionStandIn;
import standin.WatchStandIn.Frame;

/** Control extensions on the watch's control level. */
public class ControlTest extends AppTestCase {

    /**
     * Package of the seeded control extension, listed as Remote.
     */
    private static final String REMOTE = "com.example.control";

    /** Selects the AEA of that package on the watch's app list. */
    private List<Frame> select(String packageName) throws Exception {
        // The index in the engine's app list is the index the watch sends in APP_SELECT, so both
        // sides must share this ordering.
        List<Aea> apps = engine().getAeaProvider().getAppList();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equals(packageName)) {
                return send("APP_SELECT", i);
            }
        }
        // Fails the test instead of selecting a wrong index when the package is absent.
        throw new AssertionError(packageName + " is not on the app list");
    }

    @Test
    public void controlExtensionRunsOnTheControlLevel() throws Exception {
        ControlExtensionStandIn remote = new ControlExtensionStandIn(app, REMOTE);
        connectWatch();
        // Selecting only asks the watch to start the control level; the extension hears nothing
        // until the watch answers.
        assertNotNull(find(select(REMOTE), "OPEN_APP_START_REQ"));
        assertTrue(remote.getReceived().isEmpty());

        Frame image = find(send("OPEN_APP_START_RSP"), "OPEN_APP_IMAGE");
        assertNotNull(image);
        // At 0,0, the whole screen in RGB565 little-endian: the extension's blue.
        assertEquals(2 + 128 * 128 * 2, image.payload.length);
        // Bytes 0 and 1 are x = 0 and y = 0; the first pixel 0x001f, pure blue in RGB565, arrives
        // low byte first as 0x1f, 0.
        assertEquals(Arrays.asList(0, 0, 0x1f, 0), Arrays.asList((int) image.payload[0],
                (int) image.payload[1], (int) image.payload[2], (int) image.payload[3]));

        // The payload 0, 10, 20, 0 reaches the extension as CONTROL_TOUCH 0 10 20.
        assertNotNull(find(send("OPEN_APP_TOUCH", 0, 10, 20, 0), "ACK"));
        // A first byte of 3 reaches the extension as CONTROL_SWIPE with the last byte, 2.
        send("OPEN_APP_TOUCH", 3, 0, 0, 2);
        // Stop is acknowledged and reaches the extension as CONTROL_STOP, leaving no AEA in
        // control.
        assertNotNull(find(send("OPEN_APP_STOP_REQ"), "ACK"));
        // With no AEA in control, touches are acknowledged and dropped.
        assertNotNull(find(send("OPEN_APP_TOUCH", 0, 30, 40, 0), "ACK"));
        // The touch sent after stop is absent: there are exactly four entries, in the order sent.
        assertEquals(Arrays.asList("CONTROL_START", "CONTROL_TOUCH 0 10 20", "CONTROL_SWIPE 2",
                "CONTROL_STOP"), remote.getReceived());
    }

    /** One image at a time: the image the extension sends on resume waits for the last one's ack. */
    @Test
    public void pauseAndResumeReachTheExtensionAndImagesWaitForAcks() throws Exception {
        ControlExtensionStandIn remote = new ControlExtensionStandIn(app, REMOTE);
        connectWatch();
        select(REMOTE);
        // The start image is now outstanding and has not been acked.
        assertNotNull(find(send("OPEN_APP_START_RSP"), "OPEN_APP_IMAGE"));

        send("PAUSE_EXTENSION");
        // Resume makes the extension send a new image, but the app holds it back because the start
        // image is still unacknowledged.
        assertNull(find(send("RESUME_EXTENSION"), "OPEN_APP_IMAGE"));
        assertEquals(Arrays.asList("CONTROL_START", "CONTROL_PAUSE", "CONTROL_RESUME"),
                remote.getReceived());
        // The first ack releases the held image; the second finds nothing waiting, so no image
        // follows.
        assertNotNull(find(send("OPEN_APP_IMAGE_ACK"), "OPEN_APP_IMAGE"));
        assertNull(find(send("OPEN_APP_IMAGE_ACK"), "OPEN_APP_IMAGE"));
    }

    /** A dropped link ends the control level: the next select asks the watch to start it again. */
    @Test
    public void droppedLinkStopsTheControllingExtension() throws Exception {
        ControlExtensionStandIn remote = new ControlExtensionStandIn(app, REMOTE);
        connectWatch();
        select(REMOTE);
        send("OPEN_APP_START_RSP");
        // Dropping the link makes the app send the extension CONTROL_STOP without any request from
        // the watch.
        watch.disconnect();
        assertEquals(Arrays.asList("CONTROL_START", "CONTROL_STOP"), remote.getReceived());
        // After reconnecting, a new select starts over with OPEN_APP_START_REQ instead of resuming
        // the old session.
        watch.connectToApp(engine().getConnectionController());
        assertNotNull(find(select(REMOTE), "OPEN_APP_START_REQ"));
    }

    /** Sends a control image of that size and offset as an extension does. */
    private List<Frame> pushImage(String packageName, int width, int height, int x, int y) {
        // A blank RGB_565 bitmap of the given size; only its size and offset matter to the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Addressed to the app's own package as an extension's broadcast to the host would be; x
        // and y place the image's top-left corner on the watch screen.
        app.sendBroadcast(new Intent(ExtensionIntentReceiver.ACTION_CONTROL_IMAGE)
                .setPackage(app.getPackageName())
                .putExtra(ExtensionIntentReceiver.EXTRA_PACKAGE_NAME, packageName)
                .putExtra(ExtensionIntentReceiver.EXTRA_DATA, png.toByteArray())
                .putExtra(ExtensionIntentReceiver.EXTRA_X, x)
                .putExtra(ExtensionIntentReceiver.EXTRA_Y, y));
        return watch.idle(300);
    }

    @Test
    public void partialImagesKeepTheirOffsetAndStrayOnesAreDropped() throws Exception {
        new ControlExtensionStandIn(app, REMOTE);
        connectWatch();
        select(REMOTE);
        send("OPEN_APP_START_RSP");
        // Acks the start image so the partial image below can be sent at once.
        send("OPEN_APP_IMAGE_ACK");

        Frame image = find(pushImage(REMOTE, 32, 16, 10, 20), "OPEN_APP_IMAGE");
        assertNotNull(image);
        // 32 by 16 pixels at two bytes each, plus the two offset bytes, gives 2 + 1024 = 1026.
        assertEquals(2 + 32 * 16 * 2, image.payload.length);
        // The offset travels as the first two payload bytes, x and then y.
        assertEquals(10, image.payload[0]);
        assertEquals(20, image.payload[1]);
        send("OPEN_APP_IMAGE_ACK");
        // Past the right edge, and from an extension not in control.
        assertNull(find(pushImage(REMOTE, 32, 16, 100, 0), "OPEN_APP_IMAGE"));
        // Weather is not the extension in control, so its image is dropped as well.
        assertNull(find(pushImage("com.example.weather", 32, 16, 0, 0), "OPEN_APP_IMAGE"));
    }

    /** A notification extension with no events shows the no-events screen on the control level. */
    @Test
    public void aeaWithoutEventsShowsTheNoEventsImage() throws Exception {
        String quiet = "com.example.quiet";
        // Registers extension id 4 with the notification API only and no events inserted for it,
        // so selecting it goes straight to the control level.
        insert(LwmContract.Extension.URI, LwmContract.ID, 4, LwmContract.Extension.NAME, "Quiet",
                LwmContract.Extension.PACKAGE_NAME, quiet,
                LwmContract.Extension.EXTENSION_KEY, "key4");
        insert(LwmContract.ApiRegistration.URI, LwmContract.ApiRegistration.EXTENSION_ID, 4,
                LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME, app.getPackageName(),
                LwmContract.ApiRegistration.NOTIFICATION_API_VERSION, 1,
                LwmContract.ApiRegistration.CONTROL_API_VERSION, 0);
        connectWatch();
        List<Frame> answer = select(quiet);
        assertNull(find(answer, "EVENT_LEVEL_START"));
        assertNotNull(find(answer, "OPEN_APP_START_REQ"));
        Frame image = find(send("OPEN_APP_START_RSP"), "OPEN_APP_IMAGE");
        assertNotNull(image);
        // Only checks that the image covers more than one 128-pixel row in RGB565; its content is
        // not compared.
        assertTrue(image.payload.length > 2 + 128 * 2);
    }
}
