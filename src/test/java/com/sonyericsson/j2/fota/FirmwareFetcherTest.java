package com.sonyericsson.j2.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sonyericsson.extras.smartwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FirmwareFetcher serves the bundled firmware resource byte for byte and reports each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareFetcherTest {

    private final List<String> mCalls = new ArrayList<String>();
    private final List<Float> mProgress = new ArrayList<Float>();

    private final FirmwareFetcher.ProgressObserver mObserver = new FirmwareFetcher.ProgressObserver() {
        @Override
        public void onSizeDelivered() {
            mCalls.add("size");
        }

        @Override
        public void onFetched(float progress) {
            mCalls.add("fetched");
            mProgress.add(progress);
        }

        @Override
        public void onCompleted() {
            mCalls.add("completed");
        }
    };

    private static byte[] readFirmware(Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(R.raw.firmware);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void servesTheRawResourceInBlocksAndReportsProgress() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        byte[] firmware = readFirmware(context);
        assertTrue(firmware.length > 0);

        FirmwareFetcher fetcher = new FirmwareFetcher(R.raw.firmware, context);
        fetcher.registerProgressObserver(mObserver);

        assertEquals(firmware.length, fetcher.getFirmwareSize());
        assertEquals(Arrays.asList("size"), mCalls);

        // A block size that leaves a short last block, which the accessory may ask for in full.
        int blockSize = firmware.length / 3 + 1;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        int blocks = 0;
        for (int offset = 0; offset < firmware.length; offset += blockSize) {
            byte[] block = fetcher.getBlockData(offset, blockSize);
            assertEquals(Math.min(blockSize, firmware.length - offset), block.length);
            received.write(block);
            blocks++;
            assertEquals((float) Math.min(offset + blockSize, firmware.length) / firmware.length,
                    mProgress.get(mProgress.size() - 1), 0f);
        }
        assertArrayEquals(firmware, received.toByteArray());
        assertEquals(blocks, mProgress.size());
        assertEquals(1f, mProgress.get(blocks - 1), 0f);

        fetcher.done();
        assertEquals(1 + blocks + 1, mCalls.size());
        assertEquals("completed", mCalls.get(mCalls.size() - 1));
    }
}
