/*
 * Widget version of the sortable list. It sets the screen title, enables the up button, takes its
 * items from the engine's widget list and saves each new position as a widget order keyed by
 * package name.
 */
package com.sonyericsson.j2.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.content.Aea;

import java.util.List;

/**
 * Sort widget list
 */
public class WidgetSortListActivity extends SortableAeaListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sort_widgets);
        ActionBarHelper.setDisplayHomeAsUpEnabled(this, true);
    }

    @Override
    protected List<Aea> getAeaList() {
        return ((Aha)getApplicationContext()).getAhaEngine().getAeaProvider().getWidgetList();
    }

    @Override
    protected void setAeaOrder(Aea aea, int order) {
        AhaSettings ahaSettings = getAhaEngine().getAhaSettings();
        // The order is stored per package name, so each position written during a drop replaces
        // that package's earlier value.
        ahaSettings.setWidgetOrder(aea.getPackageName(), order);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the activity; the method returns true for every item, whether
            // handled or not.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

}
