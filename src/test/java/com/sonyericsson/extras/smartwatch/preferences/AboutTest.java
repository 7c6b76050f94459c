/*
 * Opens the firmware preferences screen as an activity and checks its summaries, the rows that
 * open other screens and a hidden key sequence. Versions and the address come from a connected
 * watch. The test sends protocol and version frames before building the screen so that the
 * summaries show them; without a connection they show the unknown text. The click and keys helpers
 * idle the main looper after acting, so started activities and dialogs are in place before the
 * assertions.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.fota.FotaActivity;
import com.sonyericsson.j2.preferences.DebugPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About / firmware screen. */
public class AboutTest extends AppTestCase {

    @Test
    public void showsVersionsAddressAttributionsAndFotaStatus() throws Exception {
        connectWatch();
        send("PROTOCOL_VERSION", 3);
        // The version arrives as the characters of "1.0" and is read back as the accessory version
        // summary.
        send("VERSION_RESPONSE", '1', '.', '0');
        NewmanFirmwarePreferences screen = Robolectric.buildActivity(NewmanFirmwarePreferences.class)
                .setup().get();
        assertEquals("1.0", summary(screen, "firmwareVersionAccessoryPref"));
        assertEquals("1.0", summary(screen, "firmwareVersionHostappPref"));
        assertEquals(WATCH_ADDRESS, summary(screen, "accessoryBluetoothAddressPref"));

        // Row 3 opens the firmware update activity and row 4 opens the attributions dialog.
        click(screen, 3);
        assertEquals(FotaActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(screen, 4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.custom_dialog_text);
        assertEquals(app.getString(R.string.oss_attributions_text), text.getText().toString());
        // Each link is exactly its address.
        StringBuilder links = new StringBuilder();
        // Collects every link target, each followed by a space, so an extra, missing or altered
        // link changes the string.
        for (URLSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
            links.append(link.getURL()).append(' ');
        }
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0 http://www.jhlabs.com/ip/filters/ ",
                links.toString());
    }

    @Test
    public void unknownWatchShowsUnknown() {
        NewmanFirmwarePreferences screen = Robolectric.buildActivity(NewmanFirmwarePreferences.class)
                .setup().get();
        // Without a connected watch, the accessory version and the address both fall back to the
        // same unknown string.
        String unknown = app.getString(R.string.firmware_version_accessory_unknown);
        assertEquals(unknown, summary(screen, "firmwareVersionAccessoryPref"));
        assertEquals(unknown, summary(screen, "accessoryBluetoothAddressPref"));
    }

    @Test
    public void volumeUpDownDownUpOpensDebug() {
        NewmanFirmwarePreferences screen = Robolectric.buildActivity(NewmanFirmwarePreferences.class)
                .setup().get();
        // A wrong key sends the sequence back to its start.
        keys(screen, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_UP);
        // Three keys, the third out of order, start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        keys(screen, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The full order, up, down, down, up, opens the debug preferences.
        assertEquals(DebugPreferences.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String summary(NewmanFirmwarePreferences screen, String key) {
        // String.valueOf turns a missing summary into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /** Clicks the row at that position of the screen's list. */
    private static void click(NewmanFirmwarePreferences screen, int position) {
        ListView list = screen.getListView();
        // populateItems creates the list's rows so a click can reach the row at that position, and
        // the assertion requires the click to be handled.
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(position));
        idle();
    }

    private static void keys(NewmanFirmwarePreferences screen, int... codes) {
        for (int code : codes) {
            // Each key is sent as a down event and then an up event.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Idling runs the posted work, so an activity started by the sequence is recorded before
        // the caller checks.
        idle();
    }
}
