/*
 * Lays out one Event as a notification card and draws it into an RGB_565 bitmap that is 128 wide
 * and as tall as its content. The constructor inflates the notification layout and looks up its
 * icon, name, title and message views. createNotificationImage fills these views from the event
 * and measures, lays out and draws the layout. Title and message share a budget of five text
 * lines, so the title is laid out first and its line count is taken off the message.
 * createNotificationIcon separately loads the source's first icon, scaled to 30 by 30.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.ImageScaler;

public class NewmanNotificationImageFactory {

    private Context context = null;
    LinearLayout root = null;

    private Event event;

    private final LinearLayout linearLayout;
    private final ImageView imgView;
    private final TextView nameView;
    private final TextView titleView;
    private final TextView messageView;
    private final int MAX_WIDTH = 128;
    /**
     * Only an upper bound for the AT_MOST height measure; the bitmap height follows the measured
     * content.
     */
    private final int MAX_HEIGHT = 3840;
    private final int ICON_WIDTH = 30;
    private final int ICON_HEIGTH = 30;

    public NewmanNotificationImageFactory(Context context, Event event) {
        super();
        this.event = event;

        this.context = context;

        root = new LinearLayout(this.context);
        root.setLayoutParams(new ViewGroup.LayoutParams(MAX_WIDTH,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		// inflate with a root returns that root, so linearLayout and root are the same view, 128
		// wide.
		linearLayout = (LinearLayout)(LinearLayout.inflate(this.context,
                R.layout.notification,
                root));
        imgView = (ImageView)root.findViewById(R.id.notificationImgIcon);
        nameView = (TextView)root.findViewById(R.id.notificationNameView1);
        titleView = (TextView)root.findViewById(R.id.notificationTitleView);
        messageView = (TextView)root.findViewById(R.id.notificationMessageView);
    }


    /**
     * Sets the text into the text view and sets the visibility.
     * @param textView Text view.
     * @param text Text string.
     */
    private void setText(TextView textView, String text) {
        // A null text hides the view so it takes no space in the layout; an empty string keeps it
        // visible.
        if (text == null) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public Bitmap createNotificationIcon()
    {
        Bitmap bitmap = null;
        try {
            // Any exception while reading, parsing, loading or scaling is swallowed. The result is
            // then null, or the unscaled bitmap if only scaling threw.
            String uriString = event.getSource().getIcon1();
            bitmap= MediaStore.Images.Media.getBitmap(
                    context.getContentResolver(), Uri.parse(uriString));
            bitmap = ImageScaler.scaleIfNecessary(bitmap,ICON_WIDTH,ICON_HEIGTH);
        } catch (Exception e) {
        }
        return bitmap;
    }
    public Bitmap createNotificationImage() {
        // The title view is made visible again in case an earlier call on this instance hid it.
        titleView.setVisibility(View.VISIBLE);
        int lines = 5;
        setText(this.nameView, event.getDisplayName());
        String title = event.getTitle();
        // A null or empty title is hidden and leaves all five lines to the message.
        if ((title == null) || ("".equals(title))) {
            titleView.setVisibility(View.GONE);
        } else {
            title = stripBreaksAndTabs(title);
            setText(this.titleView, title);
            // The first layout pass lets getLineCount report how many lines the title wraps to at
            // 128 pixels.
            this.linearLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(MAX_HEIGHT, View.MeasureSpec.AT_MOST));
            this.linearLayout.layout(0, 0, MAX_WIDTH, this.linearLayout.getMeasuredHeight());
            // For example, a title that wraps to 2 lines leaves the message 3 lines.
            lines -= titleView.getLineCount();

        }

        // Setting both the exact and the maximum line count fixes the message height and truncates
        // longer text.
        messageView.setLines(lines);
        messageView.setMaxLines(lines);

        try {
            // Exceptions thrown by getSource or getIcon1 are logged and the card is drawn without
            // changing the icon; setImage itself hides the icon on a bad URI.
            setImage(this.imgView, event.getSource().getIcon1());
        }
        catch (Exception e) {
            AhaLog.d("Problem with image from aea ", e);
        }

        String message = event.getMessage();
        if (message!=null) {
            message = stripBreaksAndTabs(message);
        }
        else {
            // A null message becomes empty so the message view stays visible with its fixed number
            // of lines.
            message = "";
        }
        setText(this.messageView, message);


        // The final pass measures with all content set, so the bitmap size below matches what is
        // drawn.
        this.linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(MAX_HEIGHT, View.MeasureSpec.AT_MOST));
        this.linearLayout.layout(0, 0, MAX_WIDTH, this.linearLayout.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(this.linearLayout.getWidth(),
                this.linearLayout.getHeight(),
                Bitmap.Config.RGB_565);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        Canvas canvas = new Canvas(bitmap);

        this.linearLayout.draw(canvas);
        return bitmap;
    }


    /**
     * Sets the scaled image from path into the image view and sets the
     * visibility.
     *
     * @param imageView Image view.
     * @param path Image path.
     */
    private void setImage(ImageView imageView, String path) {
        if (path == null) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(), Uri.parse(path));
                bitmap = ImageScaler.scaleIfNecessary(bitmap, ICON_WIDTH, ICON_HEIGTH);

                imageView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                AhaLog.d(ex, "Invalid uri specified.");
                imageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Removes breaks and tabs from input text.
     *
     * @param text the text from where breaks and tabs are removed.
     * @return text without line breaks and tabs.
     */
    private String stripBreaksAndTabs(String text) {

        // Each tab, carriage return and newline becomes one space, so the length is unchanged; for
        // example, "a\r\nb" becomes "a  b".
        text = text.replace("\t", " ");
        text = text.replace("\r", " ");
        text = text.replace("\n", " ");
        return text;
    }


}
