package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.lwm.LwmContract;

import java.util.ArrayList;

/**
 * Reads the event sources from LWM's source table.
 */
public class LwmSourceProvider implements SourceProvider {

    private static final String[] PROJECTION = {
            LwmContract.ID, LwmContract.Source.PACKAGE_NAME, LwmContract.Source.ICON_1,
            LwmContract.Source.ICON_2, LwmContract.Source.ACTIONS[0],
            LwmContract.Source.ACTIONS[1], LwmContract.Source.ACTIONS[2]
    };

    private final ContentResolver contentResolver;

    private ContentObserver sourceObserver;

    /**
     * Creates a provider reading LWM's sources.
     * @param contentResolver The resolver to query LWM with.
     */
    public LwmSourceProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public Source getSource(int sourceId) {
        return querySource(LwmContract.ID + " = ?", new String[] {String.valueOf(sourceId)});
    }

    @Override
    public Source getFirstSource(String packageName) {
        return querySource(LwmContract.Source.PACKAGE_NAME + " = ?", new String[] {packageName});
    }

    @Override
    public void close() {
        if (sourceObserver != null) {
            contentResolver.unregisterContentObserver(sourceObserver);
            sourceObserver = null;
        }
    }

    /**
     * Runs the listener whenever LWM's source table changes, so that a cache of sources can
     * drop what it holds. The listener runs on the thread that delivers the change.
     * @param listener The listener.
     */
    void setChangeListener(final Runnable listener) {
        sourceObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                listener.run();
            }
        };
        contentResolver.registerContentObserver(LwmContract.Source.URI, true, sourceObserver);
    }

    /**
     * The first row matching the selection, lowest id first; null when none matches or LWM is
     * absent.
     */
    private Source querySource(String selection, String[] selectionArgs) {
        Cursor cursor = contentResolver.query(LwmContract.Source.URI, PROJECTION, selection,
                selectionArgs, LwmContract.ID + " ASC");
        if (cursor == null) {
            AhaLog.d("No source provider in LWM.");
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ArrayList<String> actionTexts = new ArrayList<String>();
            for (int i = 4; i < PROJECTION.length; i++) {
                String text = cursor.getString(i);
                if (text == null || text.length() == 0) {
                    break;
                }
                actionTexts.add(text);
            }
            return new Source(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), actionTexts);
        } finally {
            cursor.close();
        }
    }
}
