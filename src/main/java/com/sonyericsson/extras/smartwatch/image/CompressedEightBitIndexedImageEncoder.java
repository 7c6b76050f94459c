package com.sonyericsson.extras.smartwatch.image;

import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;

/**
 * Represents a compressed image, using raw deflate to compress the 8-bit
 * indexed image data.
 * 
 */
public class CompressedEightBitIndexedImageEncoder implements ImageEncoder {
    /**
     * Any other method value skips compression and returns the plain 8-bit indexed data.
     */
    public final int COMPRESSION_DEFLATE = 0;

    private EightBitIndexedImageEncoder eightBitIndexImageEncoder;
    private final int mCompressionMethod;

    public CompressedEightBitIndexedImageEncoder() {
        eightBitIndexImageEncoder = new EightBitIndexedImageEncoder();
        mCompressionMethod = COMPRESSION_DEFLATE;
    }

    public CompressedEightBitIndexedImageEncoder(int method) {
        eightBitIndexImageEncoder = new EightBitIndexedImageEncoder();
        mCompressionMethod = method;
    }

    @Override
    public byte[] convert(Bitmap bmp, int startRow, int numRows) {
        // Chunks are 128 bytes of index data.
        return (mCompressionMethod == COMPRESSION_DEFLATE) ?
                        compressLinesWithDeflate(128, eightBitIndexImageEncoder.convert(bmp, startRow,
                                        numRows))
                : eightBitIndexImageEncoder.convert(bmp, startRow, numRows);
    }

    /*
     * The returned data structure is as follows.
     * 
     * [ color palette : (PALETTE_SIZE bytes) ][ line start list : (#lines * 2
     * bytes) ][ line length list : (#lines * 1 byte) ][ compressed data ]
     * 
     * The returned array has the same length as the uncompressed data.
     */
    private byte[] compressLinesWithDeflate(int chunkSize, byte[] originalBytes) {

        /* Palette size in bytes */
        final int PALETTE_SIZE = 512;

        // nowrap=true produces raw deflate, with no zlib header or checksum.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);

        long startTime = System.nanoTime();

        /*
         * For each byte array chunk, the start index and index length is
         * stored. A last partial chunk counts too.
         */
        int chunkCount = (originalBytes.length - PALETTE_SIZE + chunkSize - 1) / chunkSize;
        // Chunk starts are two-byte little-endian offsets into the compressed data, and lengths
        // are one byte each. The cast keeps only the low 8 bits of a length.
        byte[] chunkStarts = new byte[chunkCount * 2];
        byte[] chunkLengths = new byte[chunkCount];

        ByteBuffer start = ByteBuffer.wrap(chunkStarts).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer length = ByteBuffer.wrap(chunkLengths);

        /* Compress line by line */
        ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize * chunkCount);

        // There is room for twice the chunk size, so one deflate call can finish a chunk even when
        // it expands. The assert checks that it did.
        byte[] buf = new byte[chunkSize * 2];
        // A short, so offsets wrap past 32767.
        short totalCount = 0;
        for (int i = PALETTE_SIZE; i < originalBytes.length; i += Math.min(chunkSize,
                (originalBytes.length - i))) {
            deflater.setInput(originalBytes, i, Math.min(chunkSize, originalBytes.length - i));
            // finish plus reset make each chunk a complete, independent deflate stream that can be
            // inflated alone.
            deflater.finish();
            start.putShort(totalCount);

            int count = deflater.deflate(buf);
            baos.write(buf, 0, count);

            assert deflater.finished() == true;
            length.put((byte) count);
            totalCount += count;
            deflater.reset();
        }
        // Releases the deflater's native memory.
        deflater.end();
        long compressTime = System.nanoTime() - startTime;

        byte[] compressedBytes = baos.toByteArray();

        /* Compile the results into one byte array */
        ByteBuffer zippedResult = ByteBuffer.allocate(originalBytes.length);
        zippedResult.put(originalBytes, 0, PALETTE_SIZE);
        zippedResult.put(chunkStarts);
        zippedResult.put(chunkLengths);
        zippedResult.put(compressedBytes);

        AhaLog.d("Compressed data size %d/%d (ratio %f). Time elapsed: %d ms.",
                compressedBytes.length, originalBytes.length,
                ((float)compressedBytes.length / originalBytes.length),
                compressTime / 1000000);

        // Returns the whole backing array, including the zero padding.
        return zippedResult.array();
    }
}
