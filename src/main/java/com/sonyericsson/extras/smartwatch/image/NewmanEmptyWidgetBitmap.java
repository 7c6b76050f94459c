/*
 * Draws an empty widget in three layers on the shared canvas. First the parent draws with the
 * widget_frame drawable, then the empty_widget layout is inflated at the widget dimensions and
 * drawn, and last the icon from getIcon goes in the lower-right corner. Subclasses change only
 * getIcon.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.extras.smartwatch.R;

public class NewmanEmptyWidgetBitmap extends NewmanWidgetBitmap {

    public NewmanEmptyWidgetBitmap(Context context, int width, int height) {
        super(context, width, height, R.drawable.widget_frame);
    }

    @Override
    protected void draw() {
        // The parent draws first so the frame sits beneath the layout and the icon.
        super.draw();
        final int w = mContext.getResources().getDimensionPixelSize(R.dimen.widget_width);
        final int h = mContext.getResources().getDimensionPixelSize(R.dimen.widget_height);
        LinearLayout root = new LinearLayout(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);

        LinearLayout emptyWidgetLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.empty_widget, root);
        emptyWidgetLayout.measure(w, h);
        emptyWidgetLayout.layout(0, 0, w, emptyWidgetLayout.getMeasuredHeight());
        emptyWidgetLayout.draw(mCanvas);

        Bitmap sourceIcon = getIcon();

        // The icon is inset one pixel from the bottom-right edge. For example, a 128-pixel-wide
        // widget with a 30-pixel icon gives iconX = 97.
        if (sourceIcon != null) {
            // Calculate position of lower right icon
            final int iconX = mWidth - sourceIcon.getWidth() - 1;
            final int iconY = mHeight - sourceIcon.getHeight() - 1;
            // Draw icon
            mCanvas.drawBitmap(sourceIcon, iconX, iconY, mPaint);
        }
    }

    /**
     * The default returns no icon, so the base class draws none.
     */
    protected Bitmap getIcon() {
        return null;
    }
}
