/*
 * Renders the no_events layout into an RGB_565 bitmap as wide as the display_width dimension. The
 * layout is inflated in the constructor and again on every refreshLanguageDependantResources call,
 * so its strings come from the locale current at that time. createNoEventsImage measures, lays out
 * and draws whichever layout is current.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.extras.smartwatch.R;

public class NewmanNoEventsImageFactory {

    private LinearLayout mLinearLayout;
    private final Context mContext;
    private final int mWidth, mHeight;

    public NewmanNoEventsImageFactory(Context context) {
        mContext = context;
        mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.display_width);
        mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.display_height);
        refreshLanguageDependantResources();
    }

    public Bitmap createNoEventsImage() {
        // Measure must precede layout so that getMeasuredHeight is valid on the next line.
        mLinearLayout.measure(mWidth, mHeight);
        // The width is fixed to the display width, while the height comes from measurement.
        mLinearLayout.layout(0, 0, mWidth, mLinearLayout.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(mLinearLayout.getWidth(),
                mLinearLayout.getHeight(),
                Bitmap.Config.RGB_565);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        Canvas canvas = new Canvas(bitmap);

        mLinearLayout.draw(canvas);
        return bitmap;
    }

    public void refreshLanguageDependantResources() {
        LinearLayout root = new LinearLayout(mContext);
        root.setLayoutParams(new ViewGroup.LayoutParams(mWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Because a root is given, inflate attaches the layout to it and returns the root itself.
        // mLinearLayout is therefore the wrapper with display-width layout params.
        mLinearLayout = (LinearLayout)(LinearLayout.inflate(mContext,
                R.layout.no_events,
                root));
    }
}
