/*
 * Draws a widget for one event over the frame that the parent draws. The layers go in order:
 * profile picture with a text gradient, published time, title or message, display name, source
 * icon in the lower right, then an unread badge at the top. Later layers paint over earlier ones.
 * Text rows are stacked upward from the bottom of the inherited text frame at fixed pixel offsets:
 * time at the bottom, title 17 pixels up, name 35 pixels up.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.ContactReader;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.Source;

public class NewmanEventWidgetBitmap extends NewmanWidgetBitmap {

    /**
     * Event and unread count are fixed at construction. draw reads them, and drawName,
     * drawProfileImage and getIcon can be overridden.
     */
    protected final Event mEvent;
    protected final int mUnreadEventCount;

    public NewmanEventWidgetBitmap(Context context, int width, int height, Event event,
            int numberOfUnreadEvents) {
        super(context, width, height, R.drawable.newman_widget_frame_icn);

        mEvent = event;
        mUnreadEventCount = numberOfUnreadEvents;
    }

    /**
     * The icon position is worked out before the text so the time row can stop short of it. The
     * icon itself is drawn after the text so it stays on top.
     */
    @Override
    protected void draw() {
        super.draw();
        drawProfileImage();
        // iconX stays 0 when there is no icon, which the time-width check below relies on. For a
        // 128-pixel widget with a 20-pixel icon, iconX = 107.
        int iconX = 0;
        int iconY = 0;
        Bitmap sourceIcon = getIcon();
        if (sourceIcon != null) {
            // Calculate position of lower right icon
            iconX = mWidth - sourceIcon.getWidth() - 1;
            iconY = mHeight - sourceIcon.getHeight() - 1;
        }
        String publishedTime = mEvent.getFormattedPublishedTime();
        if (publishedTime != null) {
            TextPaint paint = new TextPaint(mTextPaint);
            paint.setColor(COLOR_GREY);
            paint.setTextSize(mContext.getResources().getDimensionPixelSize(
                    R.dimen.text_size_widget_time));
            // The time have the width of the text frame if there is no icon
            // present in the bottom right corner.
            int timeWidth = mTextFrame.right - mTextFrame.left;
            if (iconX > 0) {
                // If an icon is present, then limit time width so it does not
                // overlap the icon.
                timeWidth = iconX - mTextFrame.left;
            }
            mCanvasTextDrawer.drawText(mCanvas, publishedTime, mTextFrame.left,
                    mTextFrame.bottom, paint, timeWidth);
        }
        // Without a title, the message is shown in the title row instead. If both are null, the
        // row is left empty.
        String title = mEvent.getTitle();
        if (title == null) {
            title = mEvent.getMessage();
        }
        if (title != null) {
            // Replace line breaks with a space
            title = title.replaceAll("\\r?\\n", " ");
            // The title baseline sits 17 pixels (10 + 7) above the text frame bottom and spans the
            // full frame width.
            mCanvasTextDrawer.drawText(mCanvas, title, mTextFrame.left,
                    mTextFrame.bottom - 10 - 7,
                    mTextPaint, mTextFrame.right - mTextFrame.left);
        }
        drawName();
        if (sourceIcon != null) {
            mCanvas.drawBitmap(sourceIcon, iconX, iconY, mPaint);
        }
        // The badge is drawn only for a positive count, so zero or a negative count shows none.
        if (mUnreadEventCount > 0) {
            drawBadge(mUnreadEventCount);
        }
    }

    /**
     * The name uses its own text size from resources. Its baseline is 35 pixels (10 + 7 + 10 + 8)
     * above the text frame bottom, one row above the title.
     */
    protected void drawName() {
        String name = mEvent.getDisplayName();
        if (name != null) {
            TextPaint paint = new TextPaint(mTextPaint);
            paint.setTextSize(mContext.getResources().getDimensionPixelSize(
                    R.dimen.text_size_widget_name));
            mCanvasTextDrawer.drawText(mCanvas, name, mTextFrame.left,
                    mTextFrame.bottom - 10 - 7 - 10 - 8, paint, mTextFrame.right
                            - mTextFrame.left);
        }
    }

    /**
     * A contact photo is tried first, and then the event's profile image URI. If neither decodes,
     * nothing is drawn and the frame background stays. The photo is stretched from its full bounds
     * into mInnerFrame, so its aspect ratio is not kept.
     */
    protected void drawProfileImage() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(mEvent.getContactsReference())) {
            // Read contact photo
            bitmap = ContactReader.readContactPhoto(mContext.getContentResolver(),
                    mEvent.getContactsReference());
        }
        if (bitmap == null) {
            // Read the profile image uri of the event
            bitmap = PngDecoder.decodeUriString(mContext, mEvent.getProfileImageUri());
        }

        if (bitmap != null) {
            AhaLog.d("Drawing profile picture.");
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Draw the image filling entire inner frame.
            mCanvas.drawBitmap(bitmap, src, mInnerFrame, mPaint);
            // Draw the text background covering the bottom of the inner
            // frame.
            Bitmap gradient = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.newman_widget_text_bg, mBitmapOptions);

            // Align bottom of background with bottom of inner frame.
            int y = mInnerFrame.bottom - gradient.getHeight();
            mCanvas.drawBitmap(gradient, mInnerFrame.left, y, mPaint);
        }
    }

    /**
     * Reads the event's source and decodes its icon1. draw skips the corner icon when this returns
     * null.
     */
    protected Bitmap getIcon() {
        Source source = mEvent.getSource();
        return PngDecoder.decodeUriString(mContext, source.getIcon1());
    }

    /**
     * The badge sits 8 pixels from the left, with its top one pixel above the frame top. The count
     * is centered horizontally with its baseline 14 pixels below the badge top, so a count of 12
     * draws "12" centered on the badge.
     */
    protected void drawBadge(int badge) {
        Bitmap badgeIcon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.newman_badge_icn, mBitmapOptions);
        int iconX = 8;
        int iconY = mFrame.top - 1;
        Rect badgeRect = new Rect(iconX, iconY, iconX + badgeIcon.getWidth(),
                iconY + badgeIcon.getHeight());
        mCanvas.drawBitmap(badgeIcon, badgeRect.left, badgeRect.top, mPaint);
        TextPaint paint = new TextPaint(mTextPaint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(mContext.getResources().getDimensionPixelSize(
                R.dimen.text_size_widget_badge));
        mCanvas.drawText(Integer.toString(badge), badgeRect.centerX(), badgeRect.top + 14, paint);
    }
}
