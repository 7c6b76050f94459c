package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Draws one line of text onto a canvas, ellipsized at the end to a given width.
 */
public class CanvasTextDrawer {

    /**
     * Draws the text as one line with its baseline at y. x is the left edge, the centre or the
     * right edge of the line as the paint's text align says.
     *
     * @param maxWidth the widest the drawn line may be, in pixels; longer text ends in an ellipsis.
     */
    public void drawText(Canvas canvas, String text, int x, int y, TextPaint paint, int maxWidth) {
        CharSequence line = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
        canvas.drawText(line, 0, line.length(), x, y, paint);
    }
}
