package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.sonyericsson.extras.smartwatch.R;

/**
 * Helper class for NewmanWidget that should be extended to draw the contents within
 * the refresh frame.
 */
public class NewmanWidgetBitmap {

    /**
     * Opaque light grey (alpha 0xff) for subclasses to draw with.
     */
    protected static final int COLOR_GREY = 0xffe6e6e6;

    /**
     * Frame border width in pixels, used to inset mInnerFrame from mFrame.
     */
    protected static final int PX_FRAME_BORDER = 8;

    protected final Context mContext;

    /** Bitmap matching view resolution ({@link #mWidth}x{@link #mHeight}). */
    protected final Bitmap mBitmap;

    /** The width of view. */
    protected final int mWidth;

    /** The height of view. */
    protected final int mHeight;

    protected final Canvas mCanvas;

    protected final Paint mPaint;

    /** Resource id of frame to render in view. */
    protected final int mFrameResourceId;

    /** Util class to simplify drawing text onto a bitmap canvas. */
    protected final CanvasTextDrawer mCanvasTextDrawer;

    protected final TextPaint mTextPaint;

    protected final BitmapFactory.Options mBitmapOptions;

    /** The area where the frame is drawn */
    protected Rect mFrame;

    /** The area within the frame, not including the frame border. */
    protected Rect mInnerFrame;

    /** The area within the inner frame where text is drawn. */
    protected Rect mTextFrame;

    /**
     * Create a view bitmap with specified width and height. The frame is rendered when the
     * bitmap is drawn.
     *
     * @param context The application context used for creating bitmap and drawer.
     * @param width The view width.
     * @param height The view height.
     * @param frameResourceId The resource id of the frame to render on the view.
     */
    public NewmanWidgetBitmap(Context context, int width, int height,
            int frameResourceId) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The default density matches mBitmapOptions, so the frame decoded with those options is
        // drawn onto this canvas without density scaling.
        mBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        mCanvas = new Canvas(mBitmap);
        mPaint = new Paint();

        mFrameResourceId = frameResourceId;

        mCanvasTextDrawer = new CanvasTextDrawer();
        mTextPaint = new TextPaint(mPaint);
        mTextPaint.setColor(android.graphics.Color.WHITE);
        mTextPaint
                .setTextSize(mContext.getResources().getDimensionPixelSize(
                        R.dimen.text_size_widget_text));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Equal source and target density with inScaled off keeps decoded frame resources at their
        // stored pixel size, whatever the device density.
        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        mBitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        mBitmapOptions.inScaled = false;
    }

    /**
     * Decodes the frame and recomputes mFrame, mInnerFrame and mTextFrame on every call. The rects
     * are null until this has run, so subclasses must call it before using them.
     */
    protected void draw() {
        Bitmap frameBitmap = BitmapFactory.decodeResource(mContext.getResources(), mFrameResourceId, mBitmapOptions);
        // Centres the frame horizontally. An odd remainder rounds toward the left, e.g. width 128
        // and frame 121 give left 3.
        int left = (mWidth - frameBitmap.getWidth()) / 2;
        // Bottom-aligns the frame with a one-pixel gap. For example, height 128 and frame 100 give
        // top 27 and bottom 127.
        int top = mHeight - frameBitmap.getHeight() - 1;
        mFrame = new Rect(left, top, left + frameBitmap.getWidth(), top + frameBitmap.getHeight());
        mCanvas.drawBitmap(frameBitmap, mFrame.left, mFrame.top, mPaint);

        // Inset by the border on every side, except the top, which is inset one pixel less (7).
        mInnerFrame = new Rect(mFrame.left + PX_FRAME_BORDER, mFrame.top + PX_FRAME_BORDER - 1,
                mFrame.right - PX_FRAME_BORDER, mFrame.bottom - PX_FRAME_BORDER);

        // Text starts 3 px right of the inner frame and stops 4 px above its bottom.
        mTextFrame = new Rect(
                mInnerFrame.left + 3,
                mInnerFrame.top,
                mInnerFrame.right,
                mInnerFrame.bottom - 4);
    }

    /**
     * Draws onto the same mBitmap each time without clearing it first, and returns that shared
     * instance.
     */
    public Bitmap getBitmap() {
        draw();
        return mBitmap;
    }

}
