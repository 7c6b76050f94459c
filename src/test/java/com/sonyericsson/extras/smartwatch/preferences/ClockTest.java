/*
 * Checks the clock picker end to end. Once a connected watch has reported its versions, the picker
 * lists ten clocks with the stored clock type checked. A click on row 6 stores the choice and
 * sends a PREF_CHANGE frame to the watch. A freshly built picker then shows row 6 checked, with a
 * background drawable of a different class from row 0's.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.NewmanStoredAhaSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WatchStandIn.Frame;

/** The clock choice. */
public class ClockTest extends AppTestCase {

    @Test
    public void chosenClockIsSavedAndPushedToTheWatch() throws Exception {
        connectWatch();
        send("PROTOCOL_VERSION", 3);
        send("VERSION_RESPONSE", '1', '.', '0');
        NewmanStoredAhaSettings settings = (NewmanStoredAhaSettings) engine().getAhaSettings();
        ListView list = Robolectric.buildActivity(ClockPreferences.class).setup().get().getListView();
        // The checked row is the stored clock type itself, so clock types and list rows share one
        // zero-based numbering.
        assertEquals(10, list.getCount());
        assertEquals(settings.getClockType(), list.getCheckedItemPosition());

        // populateItems lays out the rows so that the click on row 6 has a child view to act on.
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(6));
        Frame pushed = find(watch.idle(300), "PREF_CHANGE");
        assertNotNull(pushed);
        // The second payload byte carries the chosen row, 6.
        assertArrayEquals(new byte[] {2, 6}, pushed.payload);
        assertEquals(6, settings.getClockType());

        // A second activity reads the choice back from the settings, not from the first activity's
        // list.
        list = Robolectric.buildActivity(ClockPreferences.class).setup().get().getListView();
        assertEquals(6, list.getCheckedItemPosition());
        // The chosen row is marked: its background shows another drawable than the others'.
        shadowOf(list).populateItems();
        Drawable chosen = list.getChildAt(6).getBackground().getCurrent();
        assertNotNull(chosen);
        assertNotEquals(list.getChildAt(0).getBackground().getCurrent().getClass(), chosen.getClass());
    }
}
