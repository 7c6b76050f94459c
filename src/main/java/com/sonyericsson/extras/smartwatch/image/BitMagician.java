package com.sonyericsson.extras.smartwatch.image;

/**
 * Simplifies packing values into a tighter format, 10 bits per value.
 */
public class BitMagician {

    /**
     * Transposes the bits from int array to byte array 10 bits per value, taken
     * from largest int value and down.
     * 
     * @param src
     *            The source int array.
     * @param dest
     *            The destination byte array.
     * @param offset
     *            The index in dest where writing starts.
     */
    public static void writeIntsAs10bitDataToArray(int[] src, byte[] dest, int offset) {
        // Values are packed high bits first, 10 bits each. Every 4 values fill exactly 5 bytes, so
        // localBitIndex cycles through 0, 2, 4, 6.
        int totalBitIndex = 0;
        int previousByte = 0;
        for (int i = 0; i < src.length; i++) {
            int pixel = src[i];

            int localBitIndex = totalBitIndex % 8;
            // firstMask covers the free low bits of the current byte. The high bits already hold
            // the tail of the previous value, which previousByte carries over.
            int firstMask = 0xff >>> localBitIndex;

            int byte1 = (firstMask & (pixel >>> (localBitIndex + 2)) | (~firstMask & previousByte)) & 0xff;
            // Only the lowest 10 bits of pixel are kept. Each value writes two bytes, and the next
            // value completes the second one.
            int byte2 = (pixel & 0xff) << (6 - localBitIndex) & 0xff;

            int byteIndex = totalBitIndex / 8;
            dest[offset + byteIndex] = (byte) byte1;
            dest[offset + byteIndex + 1] = (byte) byte2;

            previousByte = byte2;
            totalBitIndex += 10;
        }
    }

    /**
     * Transposes the bits from byte array to int array 10 bits per value,
     * starting from largest int value (highest bits).
     * 
     * @param src
     *            The source array containing (10 bit) compacted integer values.
     * @return An integer array containing the unpacked values.
     */
    public static int[] readIntsAs10bitDataFromArray(byte[] src) {
        // Trailing bits that do not fill a whole value are dropped; for example, 5 bytes give 4
        // values.
        int[] dest = new int[src.length * 8 / 10];
        for (int i = 0; i < dest.length; i++) {
            dest[i] = getIntFrom10bitData(src, i);
        }
        return dest;
    }

    private static int getIntFrom10bitData(byte[] pic, int index) {
        int totalBitIndex = index * 10;
        int position = totalBitIndex / 8;

        // Each value spans at most two bytes, so exactly two bytes are read per value.
        int byte1 = pic[position] & 0xff;
        int byte2 = pic[position + 1] & 0xff;

        int bitPosition = (totalBitIndex % 8);
        int firstMask = 0xff >>> bitPosition;
        int intValue = (byte1 & firstMask) << (bitPosition + 2);
        intValue |= (byte2 >>> (6 - bitPosition));

        return intValue;
    }

}
