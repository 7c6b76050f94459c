/*
 * Supplies the app list and stores each app's sort position for the sortable list screen it
 * extends, and the action bar's up arrow closes the screen.
 */
package com.sonyericsson.j2.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.content.Aea;

import java.util.List;

public class AppSortListActivity extends SortableAeaListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sort_applications);
        ActionBarHelper.setDisplayHomeAsUpEnabled(this, true);
    }

    @Override
    protected List<Aea> getAeaList() {
        return ((Aha)getApplicationContext()).getAhaEngine().getAeaProvider().getAppList();
    }

    @Override
    protected void setAeaOrder(Aea aea, int order) {
        AhaSettings ahaSettings = getAhaEngine().getAhaSettings();
        // The order is stored under the app's package name, not its display name.
        ahaSettings.setAppOrder(aea.getPackageName(), order);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        // Returns true for every item, so no menu item is passed on as unhandled; only the home
        // item does anything.
        return true;
    }

}
