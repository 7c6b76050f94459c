package com.sonyericsson.j2.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images given by uri strings (android.resource, file and content uris) pixel-exact,
 * without density scaling.
 */
public final class PngDecoder {

    private PngDecoder() {
    }

    /**
     * Decodes the image at a uri.
     * @param context The context whose content resolver opens the uri.
     * @param uri The uri string, or null.
     * @return The bitmap, or null for a null uri or an image that cannot be read or decoded.
     */
    public static Bitmap decodeUriString(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inScaled = false;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            AhaLog.d(e, "Could not decode %s.", uri);
            return null;
        }
    }
}
