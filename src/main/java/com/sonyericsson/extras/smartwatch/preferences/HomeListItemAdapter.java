package com.sonyericsson.extras.smartwatch.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.R;

/**
 * Rows of the home screen list, in array order: each shows its item's icon (imgIcon) and title
 * (txtTitle) in the given row layout.
 */
class HomeListItemAdapter extends ArrayAdapter<HomeListItem> {

    private final int mLayoutResourceId;

    public HomeListItemAdapter(Context context, int layoutResourceId, HomeListItem[] data) {
        super(context, layoutResourceId, data);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        HomeListItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.title);
        return row;
    }
}
