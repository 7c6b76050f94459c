/*
 * Robolectric tests that drag rows of the app and widget sort screens with synthesized touch
 * events, then check that the watch gets an invalidate frame, that the list shows the new order,
 * and that the watch's name requests answer in that order after the engine reloads. drag returns
 * the watch frames that the checks search.
 */
package com.sonyericsson.j2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ListActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.j2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.WatchStandIn.Frame;

/** The sort screens reorder by drag and drop, save the order and invalidate the watch. */
public class SortTest extends AppTestCase {

    @Test
    public void draggingAnAppDownReordersSavesAndInvalidatesTheWatch() throws Exception {
        connectWatch();
        ListActivity screen = Robolectric.setupActivity(AppSortListActivity.class);
        // New events, Messages, Remote: New events is dragged onto Remote.
        List<Frame> answer = drag(screen.getListView(), 0, 2);
        assertEquals(0, find(answer, "LEVEL_INVALIDATE").payload[0]);
        assertEquals("Messages", label(screen.getListView(), 0));
        assertEquals("New events", label(screen.getListView(), 2));

        // Reloading first proves that the order was saved and not only shown: name requests by
        // index must follow the dragged order.
        engine().refreshAeaData();
        assertEquals("Messages", text(send("APP_NAME_REQ", 0, 0)));
        assertEquals("Remote", text(send("APP_NAME_REQ", 1, 0)));
        assertEquals("New events", text(send("APP_NAME_REQ", 2, 0)));
    }

    @Test
    public void draggingAWidgetUpReordersSavesAndInvalidatesTheWatch() throws Exception {
        connectWatch();
        ListActivity screen = Robolectric.setupActivity(WidgetSortListActivity.class);
        // New events, Weather: Weather is dragged onto New events.
        assertNotNull(find(drag(screen.getListView(), 1, 0), "LEVEL_INVALIDATE"));

        engine().refreshAeaData();
        assertEquals("Weather", text(send("WIDGET_NAME_REQ", 0)));
        assertEquals("New events", text(send("WIDGET_NAME_REQ", 1)));
    }

    /** A user's drag: pressed on the row's label, moved to the other row, released. */
    private List<Frame> drag(ListView list, int from, int to) {
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // All four events share one down time, so they form one gesture; the middle move targets
        // the halfway row, e.g. 1 for a drag from 0 to 2, or 0.5 for 1 to 0, which labelY
        // truncates to row 0.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, labelY(list, from), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, labelY(list, (from + to) / 2f), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, x, labelY(list, to), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, labelY(list, to), 0));
        // The frames collected by watch.idle(300) after the release are what the tests search for
        // LEVEL_INVALIDATE.
        return watch.idle(300);
    }

    private static float labelY(ListView list, float row) {
        // Rows are the ListView's visible children, so a row number matches an adapter position
        // only while the list is scrolled to the top.
        View r = list.getChildAt((int) row);
        View label = r.findViewById(R.id.label);
        // The label's top is relative to its row, and the row's top is relative to the list, so
        // the sum is the label's centre in list coordinates; a row top of 96, label top of 10 and
        // height of 40 give 126.
        return r.getTop() + label.getTop() + label.getHeight() / 2f;
    }

    private static String label(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.label)).getText().toString();
    }

    private static String text(List<Frame> frames) {
        // Only the first frame's payload is read, decoded with the platform default charset.
        return new String(frames.get(0).payload);
    }
}
