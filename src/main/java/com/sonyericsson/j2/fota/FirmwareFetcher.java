package com.sonyericsson.j2.fota;

import android.content.Context;

import com.sonyericsson.j2.AhaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Serves the bundled accessory firmware, a raw resource, to the accessory: its size and its blocks.
 * The resource is read on the first request and kept. Each request is reported to the registered
 * observer, so the upgrade progress can follow the transfer.
 */
public class FirmwareFetcher {

    /**
     * Told about each step of the transfer, on the thread that handles the accessory's requests.
     */
    public interface ProgressObserver {
        /** The accessory has asked for the size, which starts the transfer. */
        public void onSizeDelivered();

        /**
         * A block has been handed out.
         *
         * @param progress the end of the block as a fraction (0..1) of the firmware size.
         */
        public void onFetched(float progress);

        /** The accessory has reported the transfer done. */
        public void onCompleted();
    }

    private final int mRawResId;
    private final Context mContext;
    private ProgressObserver mProgressObserver;
    private byte[] mFirmware;

    public FirmwareFetcher(int rawResId, Context context) {
        mRawResId = rawResId;
        mContext = context;
    }

    public void registerProgressObserver(ProgressObserver observer) {
        mProgressObserver = observer;
    }

    public int getFirmwareSize() {
        int size = getFirmware().length;
        AhaLog.d("Firmware size %d delivered", size);
        mProgressObserver.onSizeDelivered();
        return size;
    }

    /**
     * Returns size bytes of the firmware from offset; a block that reaches past the end is cut at
     * the end.
     */
    public byte[] getBlockData(int offset, int size) {
        byte[] firmware = getFirmware();
        int end = Math.min(offset + size, firmware.length);
        byte[] block = Arrays.copyOfRange(firmware, offset, end);
        mProgressObserver.onFetched((float) end / firmware.length);
        return block;
    }

    public void done() {
        AhaLog.d("Firmware transfer done");
        mProgressObserver.onCompleted();
    }

    private byte[] getFirmware() {
        if (mFirmware == null) {
            try {
                InputStream in = mContext.getResources().openRawResource(mRawResId);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    mFirmware = out.toByteArray();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Failed reading the bundled firmware", e);
            }
        }
        return mFirmware;
    }
}
