/*
 * Checks that the home list shows one titled row per screen and that a click on row i starts the
 * matching activity. That activity must be declared so the package manager can resolve it. On one
 * listed old model the usage tips row is left out and the other rows keep their order. The options
 * menu is created but holds no items.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.preferences.AppSortListActivity;
import com.sonyericsson.j2.preferences.WidgetSortListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;

/** The home screen list opens each screen; its options menu. */
public class HomeTest extends AppTestCase {

    @Test
    public void eachRowOpensItsScreenAndMenuIsEmpty() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Class<?>[] screens = {ClockPreferences.class, NewmanExtensions.class,
                AppSortListActivity.class, WidgetSortListActivity.class, UsageTips.class,
                NewmanFirmwarePreferences.class};
        int[] titles = {R.string.home_clocks, R.string.home_applications,
                R.string.home_sort_apps, R.string.home_sort_widgets, R.string.home_usage_tips,
                R.string.home_about};
        assertOpens(home, screens, titles);

        RoboMenu menu = new RoboMenu(home);
        // onCreateOptionsMenu returns true, yet it adds nothing to the menu.
        assertTrue(home.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }

    @Test
    public void oldListedModelsHaveNoUsageTips() {
        // Manufacturer Sony Ericsson with model U20i is handled as a model without usage tips, so
        // only five rows remain.
        ShadowBuild.setManufacturer("Sony Ericsson");
        ShadowBuild.setModel("U20i");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertOpens(home, new Class<?>[] {ClockPreferences.class, NewmanExtensions.class,
                AppSortListActivity.class, WidgetSortListActivity.class,
                NewmanFirmwarePreferences.class}, new int[] {R.string.home_clocks,
                R.string.home_applications, R.string.home_sort_apps, R.string.home_sort_widgets,
                R.string.home_about});
    }

    private void assertOpens(HomeActivity home, Class<?>[] screens, int[] titles) {
        ListView list = home.findViewById(R.id.listView1);
        // The row count must equal the number of expected screens, so an extra or a missing row
        // fails before any title is compared.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle);
            assertEquals(home.getString(titles[i]), title.getText().toString());
            shadowOf(list).performItemClick(i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // resolveActivity returns null when no declared activity matches the intent, so a
            // screen absent from the manifest fails here.
            assertNotNull("declared", home.getPackageManager().resolveActivity(started, 0));
        }
    }
}
