package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.ImageScaler;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Takes a Bitmap and provides its data as an {@link AhaImage}.
 */
public class NewmanImage implements AhaImage {

    private boolean includeAlpha;

    private int width;
    private int height;
    /**
     * Never recycled here. The extractors only recycle bitmaps derived from it.
     */
    protected Bitmap fullSizeBitmap;

    public NewmanImage(Bitmap bitmap) {
        this(bitmap, true);
    }

    public NewmanImage(Bitmap bitmap, boolean includeAlpha) {
        this.fullSizeBitmap = bitmap;
        this.includeAlpha = includeAlpha;
        // Width and height describe the full-size bitmap, not the scaled data returned by
        // getImageData.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    @Override
    public byte[] getImageData(int scale) {
        // Scale the image by the given scale factor.
        Bitmap bitmap = ImageScaler.scale(fullSizeBitmap, scale);
        // The path depends on whether the full-size bitmap has alpha. Both extractors recycle the
        // scaled bitmap when it is a new instance.
        return
                fullSizeBitmap.hasAlpha() ?
                        extractRgbFollwedByAlphaFromRgba8888Bitmap(bitmap, includeAlpha) :
                        extractRgbFollwedByAlphaFromRgb565Bitmap(bitmap, includeAlpha);
    }

    /**
     * Given a bitmap, extracts (RGB565 + A4) (i.e. RGB565 data followed directly by 4 bit
     * alpha plane).
     *
     * @param bitmap          The bitmap to extract the information from.
     * @param includeAlphaMap If true, a 4 bit alpha map will be included in the result.
     * @return The bitmap information in format RGB565+A4.
     */
    protected byte[] extractRgbFollwedByAlphaFromRgba8888Bitmap(Bitmap bitmap,
                                                                boolean includeAlphaMap) {
        // Colour takes 2 bytes per pixel. The alpha plane takes 4 bits per pixel, rounded up: a
        // 3x3 image needs 18 colour bytes plus 5 alpha bytes.
        int colorDataLength = bitmap.getWidth() * bitmap.getHeight() * 2;
        int alphaMapLength = 0;
        if (includeAlphaMap) {
            alphaMapLength = (int) Math.ceil(bitmap.getWidth() * bitmap.getHeight() / 2.0);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] rawRgb565ImageData = new byte[colorDataLength + alphaMapLength];
        int counter = 0;
        for (int p = 0; p < pixels.length; p++) {
            // Extract bgra from the current pixel
            int b = pixels[p] & 0xff;
            int g = pixels[p] >> 8 & 0xff;
            int r = pixels[p] >> 16 & 0xff;
            int a = 0;
            if (includeAlphaMap) {
                a = pixels[p] >>> 24 & 0xff;
            }
            // Keeps the top 5 red, 6 green and 5 blue bits. For example, r=255, g=128, b=0 gives
            // (31<<11)|(32<<5)|0 = 0xFC00.
            short colorData = (short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
            // Stored little-endian, low byte first.
            rawRgb565ImageData[counter++] = (byte) (colorData & 0xff); // Low byte
            rawRgb565ImageData[counter++] = (byte) (colorData >> 8); // High byte
            if (includeAlphaMap) {
                int fourBitAlpha = a >> 4;
                int alphaByteLocation = colorDataLength + p / 2;
                // Two pixels share each alpha byte, with the even pixel in the high nibble. The
                // array starts zeroed, so OR-ing is enough. Alphas 0xFF and 0x80 pack to 0xF8.
                rawRgb565ImageData[alphaByteLocation] |=
                        p % 2 == 0 ? fourBitAlpha << 4 : fourBitAlpha & 0x0f;
            }
        }

        // Recycling will do nothing if the bitmap is not scaled but we must recycle it if it is a
        // new bitmap instance to ensure that it can be GC:d without having a native layer memory
        // leak
        if (bitmap != fullSizeBitmap) {
            bitmap.recycle();
        }

        return rawRgb565ImageData;
    }


    /**
     * Given a bitmap, extracts (RGB565 + A4) (i.e. RGB565 data followed directly by 4 bit
     * alpha plane).
     *
     * @param originalBitmap  The bitmap to be processed.
     * @param includeAlphaMap If true, a fully opaque 4 bit alpha map will be included in the result.
     * @return The bitmap information in format RGB565+A4.
     */
    protected byte[] extractRgbFollwedByAlphaFromRgb565Bitmap(Bitmap originalBitmap,
                                                              boolean includeAlphaMap) {
        // Create RGB565 bitmap if it is not.
        Bitmap bitmap;
        // Converting to RGB_565 makes copyPixelsToBuffer write exactly 2 bytes per pixel, matching
        // colorDataLength.
        if (originalBitmap.getConfig() != Bitmap.Config.RGB_565) {
            bitmap = originalBitmap.copy(Bitmap.Config.RGB_565, false);
        } else {
            bitmap = originalBitmap;
        }

        // Allocate data
        int colorDataLength = bitmap.getWidth() * bitmap.getHeight() * 2;
        int alphaMapLength = 0;
        if (includeAlphaMap) {
            alphaMapLength = (int) Math.ceil(bitmap.getWidth() * bitmap.getHeight() / 2.0);
        }
        byte[] rawRgb565ImageData = new byte[colorDataLength + alphaMapLength];

        if (includeAlphaMap) {
            // Set the alpha map to all opaque.
            for (int i = colorDataLength; i < rawRgb565ImageData.length; i++) {
                // 0xff sets both nibbles to 15, fully opaque for two pixels.
                rawRgb565ImageData[i] = (byte) 0xff;
            }
        }

        // Copy the pixel data into the first colorDataLength bytes of the array.
        Buffer buf = ByteBuffer.wrap(rawRgb565ImageData);
        // Writes from the buffer's start, filling only the colour bytes and leaving the opaque
        // alpha plane after them untouched.
        bitmap.copyPixelsToBuffer(buf);

        // Cleanup
        // Recycling will do nothing if the bitmap is not scaled but we must recycle it if it is a
        // new bitmap instance to ensure that it can be GC:d without having a native layer memory
        // leak
        if (bitmap != originalBitmap) {
            bitmap.recycle();
        }
        // originalBitmap is the scaled bitmap from getImageData. It is recycled unless it is the
        // full-size bitmap itself.
        if (originalBitmap != fullSizeBitmap) {
            originalBitmap.recycle();
        }

        return rawRgb565ImageData;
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
