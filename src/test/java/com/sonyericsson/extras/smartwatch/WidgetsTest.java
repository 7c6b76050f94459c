/*
 * Drives the watch's widget level. Each test connects, tells the app the watch shows widgets,
 * sends widget requests and reads the answering frames. It checks counts, names, decoded images,
 * and the broadcasts sent to extensions on touch and on image refresh. The package-private static
 * helpers decode image frames through WatchImages into bitmaps, filter the broadcasts Robolectric
 * recorded by action, and put the watch on the widget level. Rows or widget settings changed
 * before connecting change the widget list the watch sees.
 */
package com.sonyericsson.extras.smartwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sonyericsson.j2.AccessoryState.MenuLevel;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.ExtensionIntentReceiver;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.WatchImages;
import standin.WatchStandIn.Frame;

/**
 * The widgets on the watch. The seed gives two widgets: "New events" (notification API,
 * two unread events) and "Weather" (widget API).
 */
public class WidgetsTest extends AppTestCase {

    /**
     * These action values are the touch argument after the widget index, and the same value is
     * expected back in the broadcast's EXTRA_ACTION.
     */
    private static final int SHORT_PRESS = 0;
    private static final int LONG_PRESS = 1;

    /**
     * Gives each decode a fresh folder for its saved image files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void widgetsShowCountNamesImagesAndTouchGoesToTheExtension() throws Exception {
        connectOnWidgetLevel(this);
        // find picks the response frame out of the frames the watch received after the request.
        assertEquals(2, find(send("WIDGET_COUNT_REQ"), "WIDGET_COUNT_RSP").payload[0]);
        assertEquals("New events", text(find(send("WIDGET_NAME_REQ", 0), "WIDGET_NAME_RSP")));
        assertEquals("Weather", text(find(send("WIDGET_NAME_REQ", 1), "WIDGET_NAME_RSP")));
        // Widget 1 is the weather widget, and its image is 128 by 110.
        Bitmap image = widgetImage(1);
        assertEquals(128, image.getWidth());
        assertEquals(110, image.getHeight());

        // The arguments are widget 1, a short press, x 10 and y 20. The watch gets only an ACK,
        // while the extension gets a broadcast with its key and the same action and coordinates.
        assertNotNull(find(send("WIDGET_TOUCH", 1, SHORT_PRESS, 10, 20), "ACK"));
        Intent touch = lastBroadcast(app, AhaIntentSender.ACTION_WIDGET_TOUCH);
        assertEquals("com.example.weather", touch.getPackage());
        assertEquals("key2", touch.getStringExtra(AhaIntentSender.EXTRA_EXTENSION_KEY));
        assertEquals(SHORT_PRESS, touch.getIntExtra(AhaIntentSender.EXTRA_ACTION, -1));
        assertEquals(10, touch.getIntExtra(AhaIntentSender.EXTRA_X, -1));
        assertEquals(20, touch.getIntExtra(AhaIntentSender.EXTRA_Y, -1));
    }

    /** Notification API: a short press in the centre opens the events, or the no-events screen. */
    @Test
    public void notificationWidgetOpensEventLevelOrNoEventsScreen() throws Exception {
        connectOnWidgetLevel(this);
        // A short press at 2,2 and a long press at the centre both miss; only a short press at
        // 64,55, the centre of a 128 by 110 widget, opens the events.
        assertNull(find(send("WIDGET_TOUCH", 0, SHORT_PRESS, 2, 2), "EVENT_LEVEL_START"));
        assertNull(find(send("WIDGET_TOUCH", 0, LONG_PRESS, 64, 55), "EVENT_LEVEL_START"));
        // The newest unread event (Hello) comes first; the event requests ask the touched AEA.
        assertEquals(0, find(send("WIDGET_TOUCH", 0, SHORT_PRESS, 64, 55), "EVENT_LEVEL_START")
                .payload[0]);
        // The count of 2 is the seed's two unread events.
        assertEquals(2, find(send("EVENT_COUNT_REQ"), "EVENT_COUNT_RSP").payload[0]);

        ContentValues read = new ContentValues();
        read.put(LwmContract.Event.READ_STATUS, 1);
        // Marks every event read; the idle lets the app handle the change before the next touch.
        app.getContentResolver().update(LwmContract.Event.URI, read, null, null);
        idle();
        List<Frame> answer = send("WIDGET_TOUCH", 0, SHORT_PRESS, 64, 55);
        assertNull(find(answer, "EVENT_LEVEL_START"));
        // With no unread events, the same touch opens the no-events screen; answering its start
        // request brings that screen's image.
        assertNotNull(find(answer, "OPEN_APP_START_REQ"));
        assertNotNull(find(send("OPEN_APP_START_RSP"), "OPEN_APP_IMAGE"));
    }

    /** Control API: a long press on the widget starts control of the extension. */
    @Test
    public void controlWidgetLongPressStartsControl() throws Exception {
        // An extension with both notification and control APIs. It is enabled before connecting,
        // so the widget list the watch sees has it at index 2.
        insert(LwmContract.Extension.URI, LwmContract.ID, 4, LwmContract.Extension.NAME, "Both",
                LwmContract.Extension.PACKAGE_NAME, "com.example.both",
                LwmContract.Extension.EXTENSION_KEY, "key4");
        insert(LwmContract.ApiRegistration.URI, LwmContract.ApiRegistration.EXTENSION_ID, 4,
                LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME, app.getPackageName(),
                LwmContract.ApiRegistration.NOTIFICATION_API_VERSION, 1,
                LwmContract.ApiRegistration.CONTROL_API_VERSION, 1);
        engine().getAhaSettings().enableWidget("com.example.both", true);
        connectOnWidgetLevel(this);
        assertEquals("Both", text(find(send("WIDGET_NAME_REQ", 2), "WIDGET_NAME_RSP")));

        // A long press asks the watch to open an app, and only after the watch answers does the
        // control-start broadcast go to the extension.
        assertNotNull(find(send("WIDGET_TOUCH", 2, LONG_PRESS, 64, 55), "OPEN_APP_START_REQ"));
        send("OPEN_APP_START_RSP");
        Intent start = lastBroadcast(app, AhaIntentSender.ACTION_CONTROL_START);
        assertEquals("com.example.both", start.getPackage());
    }

    /**
     * Widgets showing ask widget extensions for images; an image the extension pushes (of any
     * size) reaches the watch while it shows widgets.
     */
    @Test
    public void pushedWidgetImageInvalidatesTheWidgetLevel() throws Exception {
        connectWatch();
        // Counts the refresh requests already sent, so that only the one caused by entering the
        // widget level is checked.
        int asked = broadcasts(app, AhaIntentSender.ACTION_WIDGET_START_REFRESH_IMAGE).size();
        send("LEVEL_NOTIFICATION", MenuLevel.WidgetLevel.ordinal());
        List<Intent> asks = broadcasts(app, AhaIntentSender.ACTION_WIDGET_START_REFRESH_IMAGE);
        assertEquals(asked + 1, asks.size());
        assertEquals("com.example.weather", asks.get(asked).getPackage());

        // Pushing a 256 by 220 red PNG invalidates the level, and the widget image comes back 110
        // high with red at its centre, so the pushed image is scaled to the widget.
        assertNotNull(find(pushWidgetImage("com.example.weather", Color.RED), "LEVEL_INVALIDATE"));
        Bitmap image = widgetImage(1);
        assertEquals(110, image.getHeight());
        assertEquals(Color.RED, image.getPixel(64, 55));

        // Once the watch reports the event level, a pushed image causes no invalidate.
        send("LEVEL_NOTIFICATION", MenuLevel.EventLevel.ordinal());
        assertNull(find(pushWidgetImage("com.example.weather", Color.BLUE), "LEVEL_INVALIDATE"));
    }

    @Test
    public void emptyWidgetWhenThereIsNone() throws Exception {
        // Both widgets from the seed are turned off.
        engine().getAhaSettings().enableWidget("com.example.weather", false);
        engine().getAhaSettings().enableWidget("com.sonyericsson.j2.newevents", false);
        connectOnWidgetLevel(this);
        // The count is 1, not 0, because the list then holds a single placeholder widget.
        assertEquals(1, find(send("WIDGET_COUNT_REQ"), "WIDGET_COUNT_RSP").payload[0]);
        // The "no widgets available" text: 128 wide, as high as the text, white on black.
        Bitmap image = widgetImage(0);
        assertEquals(128, image.getWidth());
        assertTrue(hasColor(image, Color.WHITE));
        List<Frame> answer = send("WIDGET_TOUCH", 0, SHORT_PRESS, 64, 55);
        // Touching the placeholder gets one answering frame and sends no touch broadcast.
        assertEquals(1, answer.size());
        assertTrue(broadcasts(app, AhaIntentSender.ACTION_WIDGET_TOUCH).isEmpty());
    }

    private List<Frame> pushWidgetImage(String packageName, int color) throws Exception {
        // The image is twice the widget's size in one solid colour, sent as PNG bytes in the
        // broadcast the app's extension receiver handles.
        Bitmap bitmap = Bitmap.createBitmap(256, 220, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        app.sendBroadcast(new Intent(ExtensionIntentReceiver.ACTION_WIDGET_IMAGE)
                .setPackage(app.getPackageName())
                .putExtra(ExtensionIntentReceiver.EXTRA_PACKAGE_NAME, packageName)
                .putExtra(ExtensionIntentReceiver.EXTRA_DATA, png.toByteArray()));
        // Returns the frames the watch receives while idling, so callers can look for an
        // invalidate.
        return watch.idle(300);
    }

    private Bitmap widgetImage(int index) throws Exception {
        return decode(folder, Command.COMMAND_WIDGET_IMAGE_RSP,
                find(send("WIDGET_IMAGE_REQ", index, 1), "WIDGET_IMAGE_RSP"));
    }

    /** Decodes an image frame as the watch does. */
    static Bitmap decode(TemporaryFolder folder, int id, Frame frame) throws Exception {
        // WatchImages saves the payload as the watch would and returns a string that starts with
        // the saved PNG's path, which is cut just after ".png".
        String saved = new WatchImages(folder.newFolder()).save(id, frame.payload);
        byte[] png = Files.readAllBytes(Paths.get(saved.substring(0, saved.indexOf(".png") + 4)));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    static boolean hasColor(Bitmap image, int color) {
        // Scans row by row and stops at the first match; a bitmap without the colour returns
        // false.
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Frame frame) {
        return new String(frame.payload);
    }

    /** The broadcasts of that action the app has sent, oldest first. */
    static List<Intent> broadcasts(Application app, String action) {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Checks each recorded broadcast in send order, so the list stays oldest first.
            if (i.getAction().equals(action)) {
                sent.add(i);
            }
        }
        return sent;
    }

    static Intent lastBroadcast(Application app, String action) {
        List<Intent> sent = broadcasts(app, action);
        // Fails with the action's name when nothing was sent, instead of an index error from get.
        assertFalse(action + " not sent", sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    /** Connects the watch and puts it on the widget level. */
    static void connectOnWidgetLevel(AppTestCase test) throws Exception {
        test.connectWatch();
        // The level is sent as its MenuLevel ordinal, the same way the watch reports a level
        // change.
        test.send("LEVEL_NOTIFICATION", MenuLevel.WidgetLevel.ordinal());
    }
}
