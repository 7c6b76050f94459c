/*
 * Renders one event into a single bitmap by filling the text and image views of an inflated
 * layout, then measuring, laying out and drawing that layout off screen. The constructor inflates
 * the layout and looks up its views once, and createEventImage then fills them from the event. A
 * null field hides its view, so the layout closes up around it. The result is 128 pixels wide, as
 * tall as the content up to 3300 pixels, and uses RGB_565.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Event;

public class NewmanCompleteEventImageFactory {

    /**
     * The width is forced exactly when measuring. The height is only bounded by MAX_HEIGHT with
     * AT_MOST, so taller content is cut off rather than growing the bitmap.
     */
    private final int MAX_WIDTH = 128;
    private final int MAX_HEIGHT = 3300;
    /**
     * A longer message is cut to this many characters and "..." is appended, so a 3500-character
     * message becomes 3003 characters.
     */
    private final int MAX_MESSAGE_LENGTH = 3000;
    private final LinearLayout linearLayout;
    private final ImageView iconView;
    private ImageView backgroundView;
    private ImageView imageView;
    private final TextView dateTimeView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView nameView;
    private Event event;
    private Context context;

    public NewmanCompleteEventImageFactory(Context context, Event event) {
        this.event = event;
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        // The root gets a fixed width and a wrap-content height, so the inflated layout's
        // parameters resolve against a 128-pixel-wide parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MAX_WIDTH,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);

        // Inflating with a parent attaches the layout to root and returns root, so linearLayout is
        // root itself and the lookups below search the inflated views.
        linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.event, root);

        iconView = (ImageView) root.findViewById(R.id.eventIconView);
        backgroundView = (ImageView) root.findViewById(R.id.eventBackgroundView);
        imageView = (ImageView) root.findViewById(R.id.eventImageView);
        dateTimeView = (TextView) root.findViewById(R.id.eventDateTimeView);
        nameView = (TextView) root.findViewById(R.id.eventNameView);
        titleView = (TextView) root.findViewById(R.id.eventTitleView);
        messageView = (TextView) root.findViewById(R.id.eventMessageView);
    }

    /**
     * A null text hides the view with GONE so it takes no space. Otherwise each run of one or two
     * line breaks (\n or \r\n) becomes one <br/>, so "a\n\nb" becomes "a<br/>b". Html.fromHtml
     * then parses any markup and toString drops the styling before the smiley pass.
     */
    private void setText(TextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            String s = Html.fromHtml(text.replaceAll("(\\r?\\n){1,2}", "<br/>")).toString();
            textView.setText(Smileyfier.getSmiledText(context, s));
        }

    }

    /**
     * A null URI hides the view. A RuntimeException thrown while parsing or setting the URI is
     * logged and also hides the view, so one bad image does not stop the whole render.
     */
    private void setImage(ImageView imageView, String uriString) {
        if (uriString == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            try {
                imageView.setImageURI(Uri.parse(uriString));
            } catch (RuntimeException ex) {
                AhaLog.d(ex, "Invalid uri specified.");
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All views must be filled before measure, because visibility and content decide the measured
     * height. The caller owns the returned bitmap.
     */
    public Bitmap createEventImage() {
        setText(dateTimeView, event.getFormattedPublishedTime());
        setText(nameView, event.getDisplayName());
        setText(titleView, event.getTitle());
        setImage(iconView, event.getSource().getIcon2());
        setImage(backgroundView, event.getProfileImageUri());
        setImage(imageView, event.getEventImageUri());

        String message = event.getMessage();

        if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
            message = message.substring(0, MAX_MESSAGE_LENGTH);
            message = message + "...";
        }

        setText(messageView, message);
        linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MAX_HEIGHT, View.MeasureSpec.AT_MOST));
        // Layout gives the view its real bounds. Without it, getWidth and getHeight below would
        // still be zero.
        linearLayout.layout(0, 0, MAX_WIDTH, linearLayout.getMeasuredHeight());
        int width = linearLayout.getWidth();
        int height = linearLayout.getHeight();
        // RGB_565 has no alpha channel, so the drawn layout lands on an opaque bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Tags the bitmap with DENSITY_DEFAULT (160 dpi) rather than the device density.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmap);
        linearLayout.draw(canvas);
        return bitmap;
    }
}
