/*
 * Shows the home menu as a list of icon-and-title rows, each opening a settings activity. Two
 * arrays are built side by side, list for display and whichActivity for targets, and a tapped
 * position indexes straight into whichActivity. On some devices the usage-tips row and its
 * activity are both left out, so the two arrays keep the same length and order.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.preferences.AppSortListActivity;
import com.sonyericsson.j2.preferences.WidgetSortListActivity;

/**
 * Show a home screen with menu of TOC items
 */
public class HomeActivity extends Activity {

    private ListView listView1;
    /**
     * Must match list entry for entry, because the click handler uses the row position as the
     * index here.
     */
    private Class<?>[] whichActivity = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        HomeListItem[] list;
        // Both branches build the same items in the same order, except that the usage-tips entry
        // appears only in this one.
        if (supportsUsageTipsVideo()) {
            list = new HomeListItem[] {
                    new HomeListItem(R.drawable.clocks, getString(R.string.home_clocks)),
                    new HomeListItem(R.drawable.applications, getString(R.string.home_applications)),
                    new HomeListItem(R.drawable.sort_apps, getString(R.string.home_sort_apps)),
                    new HomeListItem(R.drawable.sort_widgets, getString(R.string.home_sort_widgets)),
                    new HomeListItem(R.drawable.usage_tips, getString(R.string.home_usage_tips)),
                    new HomeListItem(R.drawable.about, getString(R.string.home_about))
                    };
            whichActivity = new Class[] {
                ClockPreferences.class,
                NewmanExtensions.class,
                AppSortListActivity.class,
                WidgetSortListActivity.class,
                UsageTips.class,
                NewmanFirmwarePreferences.class
                };
        } else {
            list = new HomeListItem[] {
                    new HomeListItem(R.drawable.clocks, getString(R.string.home_clocks)),
                    new HomeListItem(R.drawable.applications, getString(R.string.home_applications)),
                    new HomeListItem(R.drawable.sort_apps, getString(R.string.home_sort_apps)),
                    new HomeListItem(R.drawable.sort_widgets, getString(R.string.home_sort_widgets)),
                    new HomeListItem(R.drawable.about, getString(R.string.home_about))
                    };
            whichActivity = new Class[] {
                ClockPreferences.class,
                NewmanExtensions.class,
                AppSortListActivity.class,
                WidgetSortListActivity.class,
                NewmanFirmwarePreferences.class
                };
        }

        HomeListItemAdapter adapter = new HomeListItemAdapter(this, R.layout.listview_item_row, list);
        listView1 = (ListView) findViewById(R.id.listView1);
        listView1.setAdapter(adapter);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Example: on a device without the video, position 4 is About and opens
                // NewmanFirmwarePreferences, not UsageTips.
                HomeActivity.this.startActivity(new Intent(view.getContext(), whichActivity[position]));
            }
        });
    }


    /**
     * Returns false only when the manufacturer string contains "Sony Ericsson" and the model
     * starts with one of the listed prefixes. For example, model "E15i" from that maker gives
     * false, while the same model from any other maker gives true.
     */
    private boolean supportsUsageTipsVideo() {
        String[] notSupportedModels = {"U20", "E15", "E10"};

        if (Build.MANUFACTURER.contains("Sony Ericsson")) {
            for (String m : notSupportedModels) {
                if (Build.MODEL.startsWith(m)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Opens NewmanExtensions as a new activity and leaves this one on the back stack.
     */
    public void onBackClick(View v) {
        startActivity(new Intent(this, NewmanExtensions.class));
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has no cases, so every menu item is accepted as handled and does nothing.
        switch (item.getItemId()) {
        }
        return true;
    }

}
