package com.sonyericsson.j2.lwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;


import com.sonyericsson.extras.smartwatch.config.NewmanLwmConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registering with LWM twice leaves one host app row and one set of device rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LwmAhaRegistratorTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TableProvider.class, LwmContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void registerTwiceUpdatesInsteadOfAdding() {
        LwmAhaRegistratorImpl registrator = new LwmAhaRegistratorImpl(resolver);
        assertTrue(registrator.registerAha(new NewmanLwmConfig("1.0")));
        assertTrue(registrator.registerAha(new NewmanLwmConfig("1.1")));

        assertEquals(1, count(LwmContract.HostApp.URI));
        assertEquals(1, count(LwmContract.Device.URI));
        assertEquals(1, count(LwmContract.Display.URI));
        assertEquals(1, count(LwmContract.Sensor.URI));
        assertEquals(0, count(LwmContract.Input.URI));
        assertEquals(1, count(LwmContract.Led.URI));

        Cursor hostApp = resolver.query(LwmContract.HostApp.URI, null, null, null, null);
        hostApp.moveToFirst();
        assertEquals("1.1", hostApp.getString(hostApp.getColumnIndex(LwmContract.HostApp.VERSION)));
        assertEquals("com.sonyericsson.extras.smartwatch",
                hostApp.getString(hostApp.getColumnIndex(LwmContract.HostApp.PACKAGE_NAME)));
        long hostAppId = hostApp.getLong(hostApp.getColumnIndex(LwmContract.ID));
        hostApp.close();

        Cursor device = resolver.query(LwmContract.Device.URI, null, null, null, null);
        device.moveToFirst();
        assertEquals(hostAppId,
                device.getLong(device.getColumnIndex(LwmContract.Device.HOST_APP_ID)));
        long deviceId = device.getLong(device.getColumnIndex(LwmContract.ID));
        device.close();

        Cursor sensor = resolver.query(LwmContract.Sensor.URI, null, null, null, null);
        sensor.moveToFirst();
        assertEquals(deviceId, sensor.getLong(sensor.getColumnIndex(LwmContract.Sensor.DEVICE_ID)));
        assertEquals("Accelerometer",
                sensor.getString(sensor.getColumnIndex(LwmContract.Sensor.TYPE)));
        sensor.close();
    }

    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * In-memory tables, one per path; selections are "column = ?" or none.
     */
    public static class TableProvider extends ContentProvider {
        private final Map<String, List<ContentValues>> tables =
                new HashMap<String, List<ContentValues>>();
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> table(Uri uri) {
            String name = uri.getPathSegments().get(0);
            if (!tables.containsKey(name)) {
                tables.put(name, new ArrayList<ContentValues>());
            }
            return tables.get(name);
        }

        private static boolean matches(ContentValues row, String selection, String[] args) {
            if (selection == null) {
                return true;
            }
            String column = selection.substring(0, selection.indexOf(" = ?")).trim();
            return String.valueOf(row.get(column)).equals(args[0]);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            List<ContentValues> rows = new ArrayList<ContentValues>();
            for (ContentValues row : table(uri)) {
                if (matches(row, selection, args)) {
                    rows.add(row);
                }
            }
            String[] columns = projection;
            if (columns == null) {
                columns = rows.isEmpty() ? new String[] {LwmContract.ID}
                        : rows.get(0).keySet().toArray(new String[0]);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            long id = nextId++;
            row.put(LwmContract.ID, id);
            table(uri).add(row);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = 0;
            for (ContentValues row : table(uri)) {
                if (matches(row, selection, args)) {
                    row.putAll(values);
                    n++;
                }
            }
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = 0;
            for (Iterator<ContentValues> it = table(uri).iterator(); it.hasNext();) {
                if (matches(it.next(), selection, args)) {
                    it.remove();
                    n++;
                }
            }
            return n;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
