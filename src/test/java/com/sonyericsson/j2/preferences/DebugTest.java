/*
 * Drives the Debug preference screen and the double knock screen against a connected watch from
 * AppTestCase. click performs a list-row click and returns the frames sent to the watch, while row
 * reads a preference after letting the screen's one-second refresh run. Tests cover toggling and
 * resetting the connection and the DFU and FOTA reboot commands. They also cover the knock screen:
 * it requests accelerometer values, receives them through a new intent and sends them back edited,
 * refusing empty values and values outside 0 to 255.
 */
package com.sonyericsson.j2.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.j2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.WatchStandIn.Frame;

/** The Debug screen and its double knock screen. */
public class DebugTest extends AppTestCase {

    /** Rows of the Debug screen, in debug_preferences.xml's order. */
    private static final int DISCONNECTIONS = 0;
    private static final int CONNECT = 1;
    private static final int FOTA_REBOOT = 2;
    private static final int KNOCK = 3;
    private static final int DFU = 4;

    private DebugPreferences openDebug() {
        // Each call builds a new screen through its full setup.
        return Robolectric.buildActivity(DebugPreferences.class).setup().get();
    }

    /** Clicks the row at that position and returns what the app then sent to the watch. */
    private List<Frame> click(DebugPreferences screen, int position) {
        ListView list = screen.getListView();
        // Populates the rows so the position can be clicked.
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(position));
        // Frames the watch got within 300 ms after the click.
        return watch.idle(300);
    }

    /** Title and summary of a row, after the screen's once-a-second status update. */
    private static String row(DebugPreferences screen, String key) {
        // Advances the main looper one second so the screen's periodic status update has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Preference pref = screen.findPreference(key);
        return pref.getTitle() + ": " + pref.getSummary();
    }

    @Test
    public void debugScreenShowsAndDrivesTheConnection() throws Exception {
        connectWatch();
        DebugPreferences screen = openDebug();
        // While connected, the row's title offers Disconnect and its summary shows the state.
        assertEquals("Disconnect: Connected", row(screen, "debugConnect"));
        // Clicking the connect row while connected closes the link.
        click(screen, CONNECT);
        assertEquals("Connect: Disconnected", row(screen, "debugConnect"));

        // A new screen reads the count, which the disconnect above raised to 1; clicking that row
        // resets it to 0.
        screen = openDebug();
        assertEquals("Disconnections: 1 (tap to reset)", row(screen, "debugDisconnectionsCount"));
        click(screen, DISCONNECTIONS);
        assertEquals("Disconnections: 0 (tap to reset)", row(screen, "debugDisconnectionsCount"));

        // Robolectric hands out one Bluetooth socket, closed by now: let it make a fresh one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        click(screen, CONNECT);
        watch.acceptAppConnection();
        // Polls in 20 ms steps, at most 100 times, until the controller reports connected.
        for (int i = 0; i < 100 && !engine().getConnectionController().isConnected(); i++) {
            watch.idle(20);
        }
        assertEquals("Disconnect: Connected", row(screen, "debugConnect"));
    }

    @Test
    public void closedDebugScreenStopsUpdating() throws Exception {
        connectWatch();
        ActivityController<DebugPreferences> debug =
                Robolectric.buildActivity(DebugPreferences.class).setup();
        // Destroys the screen before the connection changes.
        debug.pause().stop().destroy();
        engine().getConnectionController().closeConnection();
        // The row still shows Connected, so a destroyed screen no longer refreshes.
        assertEquals("Disconnect: Connected", row(debug.get(), "debugConnect"));
    }

    @Test
    public void debugScreenEntersDfuOpensKnockAndRebootsForFota() throws Exception {
        connectWatch();
        DebugPreferences screen = openDebug();
        // The DFU row sends ENTER_DFU_MODE.
        assertNotNull(find(click(screen, DFU), "ENTER_DFU_MODE"));
        click(screen, KNOCK);
        // The knock row opens the double knock screen.
        assertEquals(DebugDoubleKnockPreferences.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Last: the app closes the link after it, as the watch reboots.
        assertNotNull(find(click(screen, FOTA_REBOOT), "FOTA_REBOOT"));
    }

    /** Opens the knock screen, which asks the watch, and delivers the watch's answer to it. */
    private DebugDoubleKnockPreferences openKnockWithValues() throws Exception {
        ActivityController<DebugDoubleKnockPreferences> knock =
                Robolectric.buildActivity(DebugDoubleKnockPreferences.class).setup();
        // Setting up the screen makes it ask the watch for the current values.
        assertNotNull(find(watch.idle(300), "DEBUG_GET_ACC_VALUES_REQ"));
        // Enabled, 5 parameters: (0, 10) (1, 20) (2, 30) (3, 40) (4, 200).
        send("DEBUG_GET_ACC_VALUES_RSP", 1, 5, 0, 10, 1, 20, 2, 30, 3, 40, 4, 200);
        // The answer comes back as an intent for the same screen, handed to the open one through
        // newIntent.
        Intent values = shadowOf(app).getNextStartedActivity();
        assertEquals(DebugDoubleKnockPreferences.class.getName(),
                values.getComponent().getClassName());
        knock.newIntent(values);
        return knock.get();
    }

    @Test
    public void knockValuesAreShownEditedAndSet() throws Exception {
        connectWatch();
        DebugDoubleKnockPreferences knock = openKnockWithValues();
        // Flag 1 checks the enable box; the set-value field shows index 4's current value, 200,
        // and the new-value field for index 1 is prefilled with 20.
        assertTrue(((CheckBox) knock.findViewById(R.id.checkBoxEnableDoubleKnock)).isChecked());
        assertEquals("200", text(knock, R.id.timeWindowSetVal));
        assertEquals("20", text(knock, R.id.tapThsNewVal));

        ((EditText) knock.findViewById(R.id.tapThsNewVal)).setText("25");
        knock.findViewById(R.id.btnSetVals).performClick();
        List<Frame> sent = watch.idle(300);
        // Sent as received: flag, count, then index and value pairs; 200 needs a byte cast, being
        // above Java's signed byte range.
        assertArrayEquals(new byte[] {1, 5, 0, 10, 1, 25, 2, 30, 3, 40, 4, (byte) 200},
                find(sent, "DEBUG_SET_ACC_VALUES").payload);
        // After setting, the screen asks the watch for its values again.
        assertNotNull(find(sent, "DEBUG_GET_ACC_VALUES_REQ"));
    }

    @Test
    public void knockValuesCanBeSetBeforeTheWatchAnswers() throws Exception {
        connectWatch();
        DebugDoubleKnockPreferences knock =
                Robolectric.buildActivity(DebugDoubleKnockPreferences.class).setup().get();
        // Fields in index order 0 to 4.
        int[] fields = {R.id.tapCfgNewVal, R.id.tapThsNewVal, R.id.timeLimitNewVal,
                R.id.timeLatencyNewVal, R.id.timeWindowNewVal};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) knock.findViewById(fields[i])).setText(String.valueOf(i + 1));
        }
        knock.findViewById(R.id.btnSetVals).performClick();
        // Without an answer the flag is 0, and each index i carries the value i + 1 typed above.
        assertArrayEquals(new byte[] {0, 5, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5},
                find(watch.idle(300), "DEBUG_SET_ACC_VALUES").payload);
    }

    @Test
    public void badKnockValuesAreRefused() throws Exception {
        connectWatch();
        DebugDoubleKnockPreferences knock = openKnockWithValues();
        ((EditText) knock.findViewById(R.id.timeLimitNewVal)).setText("256");
        knock.findViewById(R.id.btnSetVals).performClick();
        // 256 does not fit a byte and is refused with the time-limit field's index, 2.
        assertEquals("Error: Only values between 0-255 allowed. Bad value. Index:2, Val:256",
                ShadowToast.getTextOfLatestToast());
        ((EditText) knock.findViewById(R.id.timeLimitNewVal)).setText("");
        knock.findViewById(R.id.btnSetVals).performClick();
        // An empty field is refused too, with only its index.
        assertEquals("Error: Bad value. Index:2", ShadowToast.getTextOfLatestToast());
        // Neither refused click sent values to the watch.
        assertNull(find(watch.idle(300), "DEBUG_SET_ACC_VALUES"));
    }

    private static String text(DebugDoubleKnockPreferences knock, int id) {
        return ((EditText) knock.findViewById(id)).getText().toString();
    }
}
