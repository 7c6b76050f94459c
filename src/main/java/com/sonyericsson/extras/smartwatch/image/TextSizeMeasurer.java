package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Util class to simplify measuring a text to be drawn on a Canvas.
 */
public class TextSizeMeasurer {

    /**
     * Measures how height text from a string breaks into lines if wrapped within the specified
     * width.
     *
     * @param string The string with text to measure height for.
     * @param width The width that text is wrapped within (in pixels).
     * @param paint The paint used when measuring.
     * @return The text height (in pixels) of the text from the specified string.
     */
    public int measureTextHeight(String string, int width, Paint paint) {
        // Each pass counts how many chars from begin fit within width and treats them as one line.
        // An empty string gives zero lines and height 0.
        int charsRemaining = string.length();
        int begin = 0;
        int charCount = string.length();
        int lines = 0;
        while (charsRemaining > 0) {
            int linesCharCount = paint.breakText(string, begin, charCount, true, width, null);
            charsRemaining -= linesCharCount;
            begin += linesCharCount;
            lines++;
        }
        // Line height comes from the tight glyph bounds of the whole string, not font metrics, so
        // it changes with the glyphs present (e.g. descenders).
        return getLineHeight(string, paint) * lines;
    }

    /**
     * Measures height of a string.
     *
     * @param string The string to measure.
     * @param paint The paint used when measuring.
     * @return The height in pixels of string.
     */
    public int getLineHeight(String string, Paint paint) {
        Rect bounds = new Rect();
        // getTextBounds gives the smallest rect that encloses the drawn glyphs.
        paint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.height();
    }

}
