package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.Source;

/**
 * Factory for creating standby images for Newman.
 */
public class NewmanStandbyImageFactory {

    private Context context;

    /**
     * Constructor
     * @param context This application context.
     */
    public NewmanStandbyImageFactory(Context context) {
        this.context = context;
    }

    /**
     * Create a standby image bitmap.
     *
     * @param source
     *            the Source whose icon is drawn.
     * @return the standby bitmap.
     */
    public Bitmap createStandbyBitmap(Source source) {
        // A 40 x 40 transparent canvas with the icon at 5,5, so a 30 x 30 icon leaves a 5-pixel
        // margin on every side. The icon is not scaled, so a larger one is clipped at the right
        // and bottom edges.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmap);
        Bitmap icon = PngDecoder.decodeUriString(this.context, source.getIcon1());
        canvas.drawBitmap(icon, 5, 5, null);
        return bitmap;
    }

}
