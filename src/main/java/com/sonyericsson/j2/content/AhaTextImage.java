package com.sonyericsson.j2.content;

/**
 * This interface is used to get access to an AhaImage's text image data
 */
public interface AhaTextImage {

    /**
     * Gets the first block of image data.
     *
     * @return the first block of pixel data
     */
    byte[] getFirstBlock();

    /**
     * Gets an image block.
     *
     * @param blockNumber the block number
     * @return the pixel-data for the image block
     */
    byte[] getBlock(int blockNumber);

    /**
     * Gets a memory saving image block.
     *
     * @return the pixel-data for the image block
     */
    byte[] getMemSavingBlock();

    /**
     * Get number of blocks in image
     *
     * @return number of blocks in image
     */
    int getBlockCount();

    /**
     * Counterpart to getBlockTextHeight, covering the image as a whole rather than a single block.
     */
    int getTextHeight();

    /**
     * gets the text height for a block
     *
     * @param index, index of the block
     * @return the height of the text in that block
     */
    int getBlockTextHeight(int index);
}
