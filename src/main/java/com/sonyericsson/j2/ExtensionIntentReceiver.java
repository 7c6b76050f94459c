package com.sonyericsson.j2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.BaseAea;
import com.sonyericsson.j2.content.ControlImage;

/**
 * Receives the images extensions send to the host app: widget images and control level images.
 * The AEA is found by the package name extra; the image comes as PNG bytes.
 */
public class ExtensionIntentReceiver extends BroadcastReceiver {
    /** A new widget image; extras: package name and data. */
    public static final String ACTION_WIDGET_IMAGE = "com.sonyericsson.j2.intent.WIDGET_IMAGE";
    /** A control level image; extras: package name, data, x and y. */
    public static final String ACTION_CONTROL_IMAGE = "com.sonyericsson.j2.intent.CONTROL_IMAGE";
    /** String: the package name of the sending extension. */
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    /** byte[]: the image as PNG. */
    public static final String EXTRA_DATA = "data";
    /** int: horizontal offset of a control image; Integer.MIN_VALUE with y too fills the screen. */
    public static final String EXTRA_X = "x";
    /** int: vertical offset of a control image; Integer.MIN_VALUE with x too fills the screen. */
    public static final String EXTRA_Y = "y";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final AhaEngine engine = ((Aha) context.getApplicationContext()).getAhaEngine();
        final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        final byte[] data = intent.getByteArrayExtra(EXTRA_DATA);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            AhaLog.d("Undecodable image from %s.", packageName);
            return;
        }
        final Aea aea = engine.getAeaProvider().getAea(packageName);
        if (ACTION_WIDGET_IMAGE.equals(intent.getAction())) {
            if (aea instanceof BaseAea) {
                ((BaseAea) aea).setWidgetImage(bitmap);
            }
        } else if (ACTION_CONTROL_IMAGE.equals(intent.getAction())) {
            final ControlImage image = engine.getAhaImageFactory().createControlImage(bitmap,
                    intent.getIntExtra(EXTRA_X, Integer.MIN_VALUE),
                    intent.getIntExtra(EXTRA_Y, Integer.MIN_VALUE));
            if (image != null) {
                engine.getControlLevelAeaStack().addControlImage(aea, image);
            } else {
                AhaLog.d("Control image from %s is outside the screen.", packageName);
            }
        }
    }
}
