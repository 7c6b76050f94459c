/*
 * Draws the new-events widget on top of the base NewmanEventWidgetBitmap. The base draw runs
 * first, then the event source's second icon is drawn near the right edge of the inner frame. The
 * name and icon hooks are overridden to use the widget-name text size, a fixed position and the
 * all-events drawable.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextPaint;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.Source;

public class NewmanNewEventsWidgetBitmap extends NewmanEventWidgetBitmap {


        /**
         * Constructor.
         *
         * @param context
         *            the Android context.
         * @param width
         *            width of bitmap to create.
         * @param height
         *            height of bitmap to create.
         * @param event
         *            the Event to display details for.
         * @param nbrUnreadEvents
         *            the number of unread events to display.
         */
        public NewmanNewEventsWidgetBitmap(Context context, int width, int height, Event event,
                int nbrUnreadEvents) {
            // All drawing state, including the unread count, is handled by the superclass.
            super(context, width, height, event, nbrUnreadEvents);
        }

        @Override protected void draw()
        {
            // The base drawing runs first so the event icon lands on top of it.
            super.draw();
            drawEventIcon();
        }

      private void drawEventIcon() {

            Source source = mEvent.getSource();
            Bitmap eventIcon = PngDecoder.decodeUriString(this.mContext, source.getIcon2());
            // Nothing is drawn when the icon cannot be decoded.
            if (eventIcon!=null) {
                // The icon's right edge sits 2 pixels inside the inner frame, and its top is 41
                // (10 + 31) below the frame top. For example, a 20-wide icon with a frame right of
                // 118 is drawn at x 96.
                Point p = new Point(mInnerFrame.right - eventIcon.getWidth() - 2,
                        mInnerFrame.top + 10 + 31);

                mCanvas.drawBitmap(eventIcon, p.x, p.y, mPaint);
            }
        }


        /**
         * Draws the display name of the event.
         *
         * @see com.sonyericsson.extras.smartwatch.image.NewmanEventWidgetBitmap#drawName()
         */
        @Override
		protected void drawName() {
            String name = mEvent.getDisplayName();
            if (name != null) {
                // A copy is resized so that the shared mTextPaint keeps its own size for the other
                // text.
                TextPaint textPaint = new TextPaint(this.mTextPaint);
                textPaint.setTextSize(mContext.getResources().getDimensionPixelSize(
                        R.dimen.text_size_widget_name));
                // The name's y is mTextFrame.bottom minus 35 (10 + 7 + 10 + 8), and 71 is passed
                // as the width limit for the text drawer.
                mCanvasTextDrawer.drawText(mCanvas, name, mTextFrame.left, mTextFrame.bottom - 10 - 7-10-8, textPaint, 71);
            }
        }

        /**
         * @see com.sonyericsson.extras.smartwatch.image.NewmanEventWidgetBitmap#getIcon()
         */
        @Override
        protected Bitmap getIcon() {

            // Decoded with the base class's mBitmapOptions, like the other drawables of the
            // widget.
            return BitmapFactory.decodeResource(this.mContext.getResources(),
                    R.drawable.newman_all_events_widget_icn, mBitmapOptions);
        }
    }
