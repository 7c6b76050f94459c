/*
 * Draws the empty-state event widget for an Aea and supplies only the lower-right icon that the
 * parent's draw places.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.ImageScaler;
import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.Source;

public class NewmanEmptyEventWidgetBitmap extends NewmanEmptyWidgetBitmap {
    private final Aea mAea;

    public NewmanEmptyEventWidgetBitmap(Context context, int width, int height, Aea aea) {
        super(context, width, height);
        mAea = aea;
    }

    /**
     * With no first source, the app-level image is decoded and passed through scaleIfNecessary for
     * a 30x30 cell. With a source, its icon1 is decoded unscaled. A null result makes the parent
     * skip the icon.
     */
    @Override
    protected Bitmap getIcon() {
        Bitmap sourceIcon;
        Source source = mAea.getFirstSource();
        if (source == null) {
            sourceIcon = PngDecoder.decodeUriString(mContext,
                    mAea.getAppLevelImageUri());
            final int cellWidth = 30;
            final int cellHeight = 30;
            sourceIcon = ImageScaler.scaleIfNecessary(sourceIcon, cellWidth, cellHeight);
        } else {
            sourceIcon = PngDecoder.decodeUriString(mContext, source.getIcon1());
        }
        return sourceIcon;
    }
}
