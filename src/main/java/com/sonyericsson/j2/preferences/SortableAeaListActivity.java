/*
 * Shows a list of Aea items that the user reorders by drag and drop on a TouchListView. Subclasses
 * supply the list and persist each new position. onCreate fetches the list once, wraps it in an
 * adapter and registers the drop listener. The listener rewrites that same list in place, saves
 * every shifted index through setAeaOrder, refreshes the adapter and sends a command.
 */
package com.sonyericsson.j2.preferences;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.LevelInvalidate;
import com.sonyericsson.j2.content.Aea;

import java.util.List;

/**
 * Base list activity for sortable AEA elements.
 */
public abstract class SortableAeaListActivity extends ListActivity {

    private ArrayAdapter<Aea> adapter;
    /**
     * This is the same list object the adapter wraps, so in-place edits made in drop appear after
     * notifyDataSetChanged.
     */
    private List<Aea> aeaList;

    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            Aea movedAea = aeaList.get(from);

            // Do this before we overwrite positions of other Aeas.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Aea aea = aeaList.get(i + 1);
                    aeaList.set(i, aea);
                    setAeaOrder(aea, i);
                }
            } else {
                // Moving upward mirrors this: with from 3 and to 1, index 3 gets item 2, index 2
                // gets item 1, and then index 1 gets the moved item.
                for (int i = from; i > to; i--) {
                    Aea aea = aeaList.get(i - 1);
                    aeaList.set(i, aea);
                    setAeaOrder(aea, i);
                }
            }

            aeaList.set(to, movedAea);
            setAeaOrder(movedAea, to);

            adapter.notifyDataSetChanged();
            // Once the new order is stored, a LevelInvalidate command goes to the engine's command
            // sender.
            getAhaEngine().getCommandSender().sendCommand(new LevelInvalidate(0));
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.xml.sort_aea_preferences);

        aeaList = getAeaList();
        adapter = new AeaAdapter(aeaList);
        setListAdapter(adapter);

        // The cast requires the list view in the layout to be a TouchListView.
        TouchListView tlv = (TouchListView) getListView();
        tlv.setDropListener(onDrop);
    }

    protected AhaEngine getAhaEngine() {
        return ((Aha) getApplicationContext()).getAhaEngine();
    }

    protected abstract List<Aea> getAeaList();

    protected abstract void setAeaOrder(Aea aea, int order);

    class AeaAdapter extends ArrayAdapter<Aea> {
        public AeaAdapter(List<Aea> aeaList) {
            super(SortableAeaListActivity.this, R.xml.tlv_row, aeaList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.xml.tlv_row, parent, false);
            }
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(getItem(position).getName());
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row reports itself as disabled, so rows do not act as clickable list items.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
