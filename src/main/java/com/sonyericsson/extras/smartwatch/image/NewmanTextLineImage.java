/*
 * Keeps a rendered text-line bitmap only as the bytes produced once by FourBitAlphaImageEncoder,
 * along with the bitmap's width and height. The encoding happens in the constructor, so later
 * reads return the stored data without touching the bitmap.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.sonyericsson.j2.content.AhaImage;

public class NewmanTextLineImage
implements AhaImage {

    private final byte[] textLineData;
    private final int width, height;
    private final FourBitAlphaImageEncoder fourBitImageEncoder = new FourBitAlphaImageEncoder();

    public NewmanTextLineImage(Bitmap b) {
        // The encoder is given row range 0 to the full height, so the whole bitmap is converted.
        this.textLineData = fourBitImageEncoder.convert(b,0,b.getHeight());
        this.width = b.getWidth();
        this.height = b.getHeight();
    }

    @Override
    public byte[] getImageData(int scaleFactor) {
        // The same array is returned whatever scaleFactor is requested.
        return textLineData;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

}
