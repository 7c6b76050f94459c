/*
 * Lists ten clock faces in a single-choice list and writes the tapped one's index into the
 * engine's settings. When the screen is built, the engine is reached through the application
 * context, the stored clock type is read back, and the row whose index equals it is checked. Each
 * Clock pairs that stored index with an icon and with title and summary strings, which
 * ClockAdapter shows with its own row layout.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.NewmanStoredAhaSettings;
import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.preferences.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference for changing the clock on Newman. Shows an activity with a list of
 * available clocks to chose from.
 */
public class ClockPreferences extends PreferenceActivity {

    private NewmanStoredAhaSettings mNewmanSettings;

    private ClockAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarHelper.setDisplayHomeAsUpEnabled(this, true);

        setTitle(R.string.home_clocks);
        // Needs the application object to be an Aha, otherwise the cast throws.
        Aha aha = (Aha) getApplicationContext();
        AhaEngine engine = aha.getAhaEngine();
        // Casts the engine's settings to NewmanStoredAhaSettings, which supplies the
        // get/setClockType calls used below.
        mNewmanSettings = (NewmanStoredAhaSettings) engine.getAhaSettings();

        ArrayList<Clock> clocks = new ArrayList<Clock>(10);

        // The first argument is the value saved as the clock type. The click handler stores
        // clock.index rather than the list position, so rows can be reordered without changing
        // what is saved.
        clocks.add(new Clock(0, R.drawable.large_digital,
                R.string.clock_large_digital_title,
                R.string.clock_visible_when_tapped_summary));
        clocks.add(new Clock(1, R.drawable.clock1,
                R.string.clock_analog_title, R.string.clock_visible_when_tapped_summary));
        clocks.add(new Clock(2, R.drawable.clock2,
                R.string.clock_analog_title, R.string.clock_visible_when_tapped_summary));
        clocks.add(new Clock(3, R.drawable.clock3,
                R.string.clock_analog_title, R.string.clock_visible_when_tapped_summary));
        clocks.add(new Clock(4, R.drawable.clock4,
                R.string.clock_large_abstract_title,
                R.string.clock_visible_when_tapped_summary));
        clocks.add(new Clock(5, R.drawable.clock5,
                R.string.clock_large_abstract_title,
                R.string.clock_visible_when_tapped_summary));

        clocks.add(new Clock(6, R.drawable.small_digital,
                R.string.clock_small_digital_title,
                R.string.clock_visible_on_movement_summary));
        clocks.add(new Clock(7, R.drawable.analog,
                R.string.clock_analog_title, R.string.clock_visible_on_movement_summary));
        clocks.add(new Clock(8, R.drawable.clock9,
                R.string.clock_analog_title, R.string.clock_visible_on_movement_summary));

        // Index 9 reuses the clock1 icon but carries the gesture-activated title and summary.
        clocks.add(new Clock(9, R.drawable.clock1,
                R.string.clock_gesture_activated_title,
                R.string.clock_gesture_activated_summary));

        mAdapter = new ClockAdapter(ClockPreferences.this, clocks);
        setListAdapter(mAdapter);

        getListView().setItemsCanFocus(false);
        // Single-choice mode lets setItemChecked below mark exactly one row and lets taps move the
        // check.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setFocusable(true);
        getListView().setFocusableInTouchMode(true);
        getListView().requestFocus();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A negative position closes the screen instead of changing the setting.
                if (position < 0) {
                    ClockPreferences.this.finish();
                    return;
                } else {
                    Clock clock = mAdapter.getItem(position);
                    // The choice is saved at once on tap, with no confirm step.
                    mNewmanSettings.setClockType(clock.index);
                }
            }
        });

        int selectedClock = mNewmanSettings.getClockType();

        // If the stored type matches no index from 0 to 9, no row is checked.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final Clock clock = mAdapter.getItem(i);
            if (clock.index == selectedClock) {
                getListView().setItemChecked(i, true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                break;
        }
        // Returns true for every menu item, so all items count as handled; only home closes the
        // screen.
        return true;
    }

    private static class Clock {
        final int index;
        final int iconId;
        final int titleId;
        final int summaryId;

        Clock(int index, int iconId, int titleId, int summaryId) {
            this.index = index;
            this.iconId = iconId;
            this.titleId = titleId;
            this.summaryId = summaryId;
        }
    }

    /**
     * The layout passed to super is not used for rows, because getView always inflates
     * radio_preference_icon itself.
     */
    private static class ClockAdapter extends ArrayAdapter<Clock> {

        public ClockAdapter(Context context, List<Clock> objects) {
            super(context, android.R.layout.simple_list_item_single_choice, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and only inflates a new one when
            // convertView is null.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(R.layout.radio_preference_icon, parent, false);
            }

            Clock clock = getItem(position);

            final TextView titleView = (TextView) row.findViewById(android.R.id.title);
            // The title text is still set below but stays hidden, so each row shows only the icon
            // and the summary.
            titleView.setVisibility(View.GONE); // hide title altogether
            final TextView summaryView = (TextView) row.findViewById(android.R.id.summary);
            final ImageView iconView = (ImageView) row.findViewById(R.id.icon);

            titleView.setText(clock.titleId);
            summaryView.setText(clock.summaryId); // show summary as title
            iconView.setImageResource(clock.iconId);

            return row;
        }

    }

}
