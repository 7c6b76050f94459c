/*
 * Wraps each run of text that matches a key in the static emoticons map in an ImageSpan showing
 * that key's drawable. The text is scanned left to right. At each position every map entry is
 * tried, and the first one that matches in HashMap iteration order wins, so there is no
 * longest-match rule when keys overlap.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles conversion of smileys.
 */
public class Smileyfier {
    private static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();

    /**
     * Returns the builder itself, so the result keeps the original characters with image spans
     * laid over the matched ranges.
     */
    public static Spannable getSmiledText(Context context, String text) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
                final int length = entry.getKey().length();
                if (i + length <= builder.length() &&
                        builder.subSequence(i, i + length).toString().equals(entry.getKey())) {
                    final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // Setting both densities to the display density, with scaling off, decodes the
                    // drawable at its stored pixel size.
                    bitmapOptions.inTargetDensity = dm.densityDpi;
                    bitmapOptions.inDensity = dm.densityDpi;
                    bitmapOptions.inScaled = false;
                    final Bitmap smiley = BitmapFactory.decodeResource(context.getResources(),
                            entry.getValue(), bitmapOptions);
                    builder.setSpan(new ImageSpan(context, smiley), i, i + length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Together with the loop's i++, this jumps past the whole match. Example: in
                    // "a:)b" with key ":)", a match at i=1 spans 1..3, i becomes 2, then 3, so the
                    // next check starts at "b".
                    i += length - 1;
                    break;
                }
            }
        }
        return builder;
    }
}
