/*
 * Drives the usage tips pager with its buttons and with synthetic touch swipes, then checks each
 * page's title, video and highlighted dot. There are five pages. The left button hides on the
 * first page and the right button on the last. The current page is kept across activity
 * recreation.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Usage tips pages, by buttons and swipes, with their dots. */
public class UsageTipsTest extends AppTestCase {

    @Test
    public void buttonsAndSwipesTurnPages() {
        UsageTips tips = Robolectric.buildActivity(UsageTips.class).setup().get();
        assertPage(tips, 0, R.string.usage_guide_double_tap, R.raw.usage_tips_1);
        assertEquals(View.INVISIBLE, tips.findViewById(R.id.left_button).getVisibility());

        tips.findViewById(R.id.right_button).performClick();
        assertPage(tips, 1, R.string.usage_guide_swipe_to_navigate, R.raw.usage_tips_2);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.left_button).getVisibility());

        // Down at x 300 and up at x 150 is a 150-pixel leftward move, which is taken as forward.
        swipe(tips, 300, 150); // right to left: forward
        assertPage(tips, 2, R.string.usage_guide_tap_to_select, R.raw.usage_tips_3);
        swipe(tips, 150, 300); // left to right: back
        // A 50-pixel move turns no page, so after the back swipe the pager stays on page 1.
        swipe(tips, 150, 200); // too short: no page change
        assertPage(tips, 1, R.string.usage_guide_swipe_to_navigate, R.raw.usage_tips_2);
        tips.findViewById(R.id.left_button).performClick();
        assertPage(tips, 0, R.string.usage_guide_double_tap, R.raw.usage_tips_1);
    }

    @Test
    public void lastPageStopsAndSurvivesRecreation() {
        ActivityController<UsageTips> controller = Robolectric.buildActivity(UsageTips.class).setup();
        // Five 200-pixel forward swipes from page 0: four reach page 4 and the fifth leaves it
        // there.
        for (int i = 0; i < 5; i++) {
            swipe(controller.get(), 300, 100);
        }
        assertPage(controller.get(), 4, R.string.usage_guide_tap_to_open, R.raw.usage_tips_5);
        assertEquals(View.INVISIBLE,
                controller.get().findViewById(R.id.right_button).getVisibility());

        controller.recreate();
        assertPage(controller.get(), 4, R.string.usage_guide_tap_to_open, R.raw.usage_tips_5);
    }

    /**
     * Feeds the layout's own touch listener one down event and one up event, 10 ms apart and both
     * at y 100. Only the x positions differ, so each call varies only the horizontal distance and
     * direction.
     */
    private static void swipe(UsageTips tips, int fromX, int toX) {
        View layout = tips.findViewById(R.id.usage_tips_layout);
        View.OnTouchListener listener = shadowOf(layout).getOnTouchListener();
        listener.onTouch(layout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        listener.onTouch(layout, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    private static void assertPage(UsageTips tips, int page, int title, int video) {
        assertEquals(tips.getString(title),
                ((TextView) tips.findViewById(R.id.title_text)).getText().toString());
        // The video is addressed by an android.resource URI built from the package name and the
        // raw resource id.
        assertEquals("android.resource://" + tips.getPackageName() + "/" + video,
                shadowOf((VideoView) tips.findViewById(R.id.video)).getVideoURIString());
        ViewGroup dots = tips.findViewById(R.id.dots);
        // The index of the highlighted dot among the dots' children is the page number.
        assertEquals(page, dots.indexOfChild(tips.findViewById(R.id.dot_highlighted)));
    }
}
