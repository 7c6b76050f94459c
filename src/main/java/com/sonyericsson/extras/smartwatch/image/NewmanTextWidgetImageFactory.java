/*
 * Renders a message in the no_widgets layout's text view into an RGB_565 bitmap that is 128 wide
 * and at most 110 high. The layout is inflated once in the constructor and reused for every call.
 * Each call therefore overwrites the previous text before measuring, laying out and drawing, so
 * calls must not overlap.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.R;

/**
 * Factory for creating text widget images. Used to create widget images when
 * there are 0 widgets in the widget list.
 */
public class NewmanTextWidgetImageFactory {

    private final int MAX_WIDTH = 128;
    private final int MAX_HEIGHT = 110;
    private final LinearLayout linearLayout;
    private final TextView noWidgetsView;

    public NewmanTextWidgetImageFactory(Context context){

			// The wrapper's width is fixed to 128 and its height follows the content.
			LinearLayout root = new LinearLayout(context);
			root.setLayoutParams(new ViewGroup.LayoutParams(this.MAX_WIDTH,
			        ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Because a root is given, inflate attaches the layout to it and returns the root, so
	        // linearLayout is that 128-wide wrapper.
	        linearLayout = (LinearLayout)(LinearLayout.inflate(context,
	                R.layout.no_widgets,
	                root));

	        noWidgetsView = (TextView)root.findViewById(R.id.noWidgetsView);
    }

    /**
     * Sets the text into the text view and sets the visibility.
     * @param textView Text view.
     * @param text Text string.
     */
    private void setText(TextView textView, String text) {
        // A null message hides the view; setText still runs, so no earlier text is left in it.
        if (text == null) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(text);
    }

    public Bitmap createTextWidgetImage(String message) {
        setText(this.noWidgetsView, message);
        // The width is exactly 128 and the height at most 110; text that would need more height is
        // measured at 110.
        this.linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(this.MAX_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(this.MAX_HEIGHT, View.MeasureSpec.AT_MOST));
        this.linearLayout.layout(0, 0, this.MAX_WIDTH, this.linearLayout.getMeasuredHeight());

        // The bitmap takes the laid-out size, so short messages give a bitmap shorter than 110.
        Bitmap bitmap = Bitmap.createBitmap(this.linearLayout.getWidth(),
                this.linearLayout.getHeight(),
                Bitmap.Config.RGB_565);
        // Marked at default density, as the other rendered layouts are, so canvases at that
        // density draw it without rescaling.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmap);

        this.linearLayout.draw(canvas);

        return bitmap;
    }





}
