/*
 * Draws one string as white, antialiased, centre-aligned text on an RGB_565 bitmap of the
 * requested size. The bitmap is then wrapped in a NewmanTextLineImage, which encodes it at once.
 * The short overload supplies default positions, so both entry points end in the same drawing
 * code.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;

public class NewmanTextLineImageFactory {

    private final CanvasTextDrawer canvasTextDrawer = new CanvasTextDrawer();


    public NewmanTextLineImageFactory(Context context){


    }


    public NewmanTextLineImage createTextLineImage(String stringToWrite, int width, int height,
            int textSize)
    {
      // Defaults put the text centre at the horizontal midpoint and use the text size as the
      // vertical position; for example, width 56 and size 12 give (28, 12).
      return  createTextLineImage(stringToWrite,
                                  width,
                                  height,
                                  textSize,
                                  width/2,
                                  textSize);
    }

    public NewmanTextLineImage createTextLineImage(String stringToWrite, int width, int height,
            int textSize, int left, int top)
    {

        Bitmap bitmap = Bitmap.createBitmap(width,
                                            height,
                                            Bitmap.Config.RGB_565);
        // The bitmap is all-zero RGB_565 when created, so the text is drawn on black.
        bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        // With CENTER alignment the x position is the middle of the text, which is why the
        // defaults pass width / 2.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // The whole canvas width is passed as the width limit for the text.
        canvasTextDrawer.drawText(canvas,
                                  stringToWrite,
                                  left,
                                  top,
                                  textPaint,
                                  canvas.getWidth());

        return new NewmanTextLineImage(bitmap);
    }

}
