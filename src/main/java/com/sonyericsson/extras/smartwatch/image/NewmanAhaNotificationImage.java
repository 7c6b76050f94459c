/*
 * Renders an event's text and icon through NewmanNotificationImageFactory. The text bitmap is
 * split into 128-row blocks, each encoded as 4-bit alpha and kept in memory. The icon is encoded
 * as 8-bit indexed data. getMemSavingBlock packs the first text block, two zero bytes and the icon
 * into a single fixed-size buffer.
 */
package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.AhaTextImage;
import com.sonyericsson.j2.content.Event;

import java.util.ArrayList;

public class NewmanAhaNotificationImage implements AhaTextImage {

    /**
     * Number of text rows in each encoded block; getBlocks and getBlockTextHeight both depend on
     * it.
     */
    private static final int BLOCK_HEIGHT = 128;

    private final ArrayList<byte[]> blocks;

    private final int textHeight;
    private byte[] eightBitEncodedIcon = null;
    private ImageEncoder imageConverter;

    public NewmanAhaNotificationImage(Event event, Context c) {
        NewmanNotificationImageFactory notificationImageFactory = new NewmanNotificationImageFactory(c,
                event);
        Bitmap eventTextBitmap = notificationImageFactory.createNotificationImage();
        // The height is saved before the bitmap is recycled, because getBlockTextHeight needs it
        // later.
        textHeight = eventTextBitmap.getHeight();

        // The encoder must be assigned before getBlocks runs, because getBlocks calls it.
        imageConverter = new FourBitAlphaImageEncoder();
        blocks = getBlocks(eventTextBitmap, BLOCK_HEIGHT);
        // Safe to recycle here because every block has already been encoded from it.
        eventTextBitmap.recycle();

        Bitmap notificationIcon = notificationImageFactory.createNotificationIcon();
        eightBitEncodedIcon = new EightBitIndexedImage(notificationIcon).getImageData(1);
    }

    private ArrayList<byte[]> getBlocks(Bitmap b, int blockHeight) {
        long startTime = System.nanoTime();

        // Rounds up, so a partial last block counts. A height of 300 gives 3 blocks, and a height
        // of 0 gives none.
        int totalBlockCount = (int)Math.ceil(b.getHeight() * 1.0 / blockHeight);
        AhaLog.d("getBlocks(): totalBlockCount=%d.", totalBlockCount);

        ArrayList<byte[]> blockList = new ArrayList<byte[]>(totalBlockCount);

        for (int i = 0; i < totalBlockCount; i++) {
            // The last block also asks for the full blockHeight rows. Rows beyond the bitmap are
            // not read and stay zero, so every block has the same size.
            blockList.add(i, imageConverter.convert(b, i * blockHeight, blockHeight));
        }
        long totalTime = System.nanoTime() - startTime;
        AhaLog.d("Extraction of image took %d ms.", totalTime / 1000000);
        return blockList;
    }

    @Override
    public int getBlockCount() {
        return blocks.size();
    }

    @Override
    public int getTextHeight() {
        return textHeight;
    }

    @Override
    public byte[] getBlock(int textBlockIndex) {
        // There is no range check; an out-of-range index throws IndexOutOfBoundsException.
        return blocks.get(textBlockIndex);
    }

    /**
     * Returns the first encoded text block.
     * 
     * @return A byte buffer containing the first block.
     */
    @Override
    public byte[] getFirstBlock() {
        // Throws if the text bitmap had no rows, since the list is then empty.
        return blocks.get(0);
    }

    @Override
    public byte[] getMemSavingBlock() {
        /*
         * Packs the first 4-bit alpha text block, two zero bytes and the 8-bit
         * indexed icon into one buffer.
         */
        byte[] retVal = new byte[8192 + 2 + 1412];

        /* First, write the 4-bit alpha data: */
        byte[] textBlock = getFirstBlock();
        // 8192 is 128 rows times 64 bytes, which is a 128-pixel row at two pixels per byte. A
        // mismatch is only logged: a longer block overruns retVal, and a shorter one moves the
        // icon to a different offset.
        if (textBlock.length != 8192) {
            AhaLog.d("length of textBlock is wrong: " + textBlock.length);
        }

        int nextPos = 0;

        for (int i = 0; i < textBlock.length; i++, nextPos++) {
            retVal[nextPos] = textBlock[i];
        }
        // The array already starts zeroed; these writes move nextPos past the two separator bytes.
        retVal[nextPos++] = 0;
        retVal[nextPos++] = 0;

        /* Write the icon bitmap */
        if (eightBitEncodedIcon.length != 1412) {
            AhaLog.d("length of eightBitEncodedIcon is wrong: " + eightBitEncodedIcon.length);
        }
        // 1412 is the 512-byte palette plus 900 pixel bytes, following the 8-bit encoder's layout.
        for (int i = 0; i < eightBitEncodedIcon.length; i++, nextPos++) {
            retVal[nextPos] = eightBitEncodedIcon[i];
        }

        return retVal;
    }

    @Override
    public int getBlockTextHeight(int blockIndex) {
        // Returns the rows of real text in a block. For a text height of 300, blocks 0 and 1 give
        // 128 and block 2 gives 300 - 256 = 44. An index past the last block gives a negative
        // value.
        return Math.min(textHeight - blockIndex * BLOCK_HEIGHT, BLOCK_HEIGHT);
    }
}
