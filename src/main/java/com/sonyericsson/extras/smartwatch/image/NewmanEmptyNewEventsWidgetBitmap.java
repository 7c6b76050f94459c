/*
 * Empty-state widget for new events. Its corner icon is a fixed drawable resource, decoded with
 * the inherited bitmap options instead of being read from event data.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sonyericsson.extras.smartwatch.R;

public class NewmanEmptyNewEventsWidgetBitmap extends NewmanEmptyWidgetBitmap {

    public NewmanEmptyNewEventsWidgetBitmap(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected Bitmap getIcon() {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.newman_all_events_widget_icn, mBitmapOptions);
    }
}
