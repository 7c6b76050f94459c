/*
 * Renders an event's date-time, name, title and message, without images, into an RGB_565 bitmap
 * 110 pixels wide. The constructor inflates event_text and finds its four text views.
 * createEventImage fills them, measures with exact width and capped height, lays out and draws.
 * NewmanAhaTextImage cuts the result into blocks and then recycles it.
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
import com.sonyericsson.j2.content.Event;

public class NewmanEventTextImageFactory {

    /**
     * The width is forced exactly. The height may grow to MAX_HEIGHT with AT_MOST, and content
     * beyond that is cut off.
     */
    private final int MAX_WIDTH = 110;
    private final int MAX_HEIGHT = 3300;
    /**
     * A longer message is cut to 3000 characters plus "...", so 3200 characters become 3003.
     */
    private final int MAX_MESSAGE_LENGTH = 3000;
    private final LinearLayout linearLayout;
    private final TextView dateTimeView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView nameView;
    private Event event;

    public NewmanEventTextImageFactory(Context context, Event event) {
        this.event = event;
        LinearLayout root = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MAX_WIDTH,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);

        linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.event_text, root);

        dateTimeView = (TextView) root.findViewById(R.id.eventDateTimeView);
        nameView = (TextView) root.findViewById(R.id.eventNameView);
        titleView = (TextView) root.findViewById(R.id.eventTitleView);
        messageView = (TextView) root.findViewById(R.id.eventMessageView);
    }

    /**
     * The text is set as given, with no line-break or HTML conversion. A null text hides the view
     * with GONE so it takes no vertical space.
     */
    private void setText(TextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }

    }

    /**
     * The views must be filled before measuring, because their visibility sets the height. The
     * caller owns the returned bitmap and must recycle it.
     */
    public Bitmap createEventImage() {
        setText(dateTimeView, event.getFormattedPublishedTime());
        setText(nameView, event.getDisplayName());
        setText(titleView, event.getTitle());

        String message = event.getMessage();

        if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
            message = message.substring(0, MAX_MESSAGE_LENGTH);
            message = message + "...";
        }

        setText(messageView, message);
        linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MAX_HEIGHT, View.MeasureSpec.AT_MOST));
        // Layout is needed so that getWidth and getHeight return the measured size rather than
        // zero.
        linearLayout.layout(0, 0, MAX_WIDTH, linearLayout.getMeasuredHeight());
        int width = linearLayout.getWidth();
        int height = linearLayout.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmap);
        linearLayout.draw(canvas);
        return bitmap;
    }
}
