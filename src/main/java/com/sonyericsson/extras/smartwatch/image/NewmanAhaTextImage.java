package com.sonyericsson.extras.smartwatch.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.AhaTextImage;
import com.sonyericsson.j2.content.Event;

import java.util.ArrayList;

/**
 * Takes an {@link Event} and {@link Context} and creates an {@link AhaTextImage} where the image is
 * generated on construction and getBlock returns the correct blocks from this image
 */
public class NewmanAhaTextImage implements AhaTextImage {

    private ImageEncoder imageConverter;
    private final ArrayList<byte[]> blocks;
    private final static int BLOCK_HEIGHT = 110;
    private final int textHeight;

    /**
     * Creates a new AhaTextImage that will convert the {@link Event} passed in to bytes
     * 
     * @param event
     *            The {@link Event} to be converted
     */
    public NewmanAhaTextImage(Event event, Context context) {
        NewmanEventTextImageFactory textImageFactory = new NewmanEventTextImageFactory(context, event);
        Bitmap eventTextBitmap = textImageFactory.createEventImage();
        textHeight = eventTextBitmap.getHeight();
        imageConverter = new FourBitAlphaImageEncoder();
        blocks = getBlocks(eventTextBitmap, BLOCK_HEIGHT);
        eventTextBitmap.recycle();
    }

    private ArrayList<byte[]> getBlocks(Bitmap eventTextBitmap, int blockHeight) {

        long startTime = System.nanoTime();

        int totalBlockCount = (int)Math.ceil(eventTextBitmap.getHeight() * 1.0 / blockHeight);
        AhaLog.d("getBlocks(): totalBlockCount=%d.", totalBlockCount);

        ArrayList<byte[]> blockList = new ArrayList<byte[]>(totalBlockCount);
        for (int i = 0; i < totalBlockCount; i++) {
            blockList.add(i, imageConverter.convert(eventTextBitmap, i * blockHeight, blockHeight));
        }
        long totalTime = System.nanoTime() - startTime;
        AhaLog.d("Extraction of image took %d ms.", totalTime / 1000000);
        return blockList;
    }

    @Override
    public int getBlockCount() {
        return this.blocks.size();
    }

    @Override
    public int getTextHeight() {
        return textHeight;
    }

    @Override
    public byte[] getBlock(int textBlockIndex) {
        return this.blocks.get(textBlockIndex);
    }

    @Override
    public byte[] getFirstBlock() {
        return null;
    }

    @Override
    public int getBlockTextHeight(int blockIndex) {
        return Math.min(textHeight - blockIndex * BLOCK_HEIGHT, BLOCK_HEIGHT);
    }

    @Override
    public byte[] getMemSavingBlock() {
        return null;
    }
}
