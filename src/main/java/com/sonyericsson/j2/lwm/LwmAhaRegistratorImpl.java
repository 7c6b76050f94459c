/*
 * Writes a host app's accessory configuration into LWM's content provider through a
 * ContentResolver. registerAha first updates or inserts the host app row matched by package name.
 * It then deletes that host app's devices along with their display, sensor, input and LED rows.
 * Finally it inserts one new device and its child rows, each keyed by the new device id. queryIds
 * and insert are the shared helpers: one looks up ids, the other turns an inserted row's URI into
 * its id.
 */
package com.sonyericsson.j2.lwm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.config.DeviceConfig;
import com.sonyericsson.j2.config.DisplayConfig;
import com.sonyericsson.j2.config.HostAppConfig;
import com.sonyericsson.j2.config.KeyPadConfig;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.config.SensorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the host app and its accessory with LWM through LWM's provider. The host app row is
 * found by package name and updated on later registrations; its device and the device's display,
 * sensor, input and LED rows are replaced each time.
 */
public class LwmAhaRegistratorImpl {

    /**
     * Every query, insert, update and delete in this class goes through this resolver.
     */
    private final ContentResolver contentResolver;

    public LwmAhaRegistratorImpl(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Writes the configuration to LWM.
     *
     * @param config The host app's configuration.
     * @return true if every row was written.
     */
    public boolean registerAha(LwmAhaConfig config) {
        long hostAppId = registerHostApp(config.getHostAppConfig());
        // registerHostApp only returns -1 when its insert fails; nothing has been deleted yet at
        // this point, so stopping here leaves the old rows as they were.
        if (hostAppId == -1) {
            return false;
        }
        // Old devices are cleared before the new one is inserted, so a repeated registration does
        // not add a second device; if the device insert below fails, the old rows are already
        // gone.
        removeDevices(hostAppId);

        long deviceId = insert(LwmContract.Device.URI,
                createDeviceValues(hostAppId, config.getDeviceConfig()));
        // Without a device id the child rows have nothing to point to, so none of them are
        // written.
        if (deviceId == -1) {
            return false;
        }
        // From here on each insert is tried even after an earlier one fails, and &= turns the
        // result false if any of them returned -1.
        boolean success = insert(LwmContract.Display.URI,
                createDisplayValues(deviceId, config.getDisplayConfig())) != -1;
        for (SensorConfig sensor : config.getSensorConfig().getSensors()) {
            success &= insert(LwmContract.Sensor.URI, createSensorValues(deviceId, sensor)) != -1;
        }
        // One input row per key, holding only the device id.
        for (KeyPadConfig key : config.getInputConfig().getKeys()) {
            ContentValues values = new ContentValues();
            values.put(LwmContract.Input.DEVICE_ID, deviceId);
            success &= insert(LwmContract.Input.URI, values) != -1;
        }
        ContentValues ledValues = new ContentValues();
        ledValues.put(LwmContract.Led.DEVICE_ID, deviceId);
        ledValues.put(LwmContract.Led.COLORS, config.getLedConfig().getColors());
        success &= insert(LwmContract.Led.URI, ledValues) != -1;

        AhaLog.d("Registered host app %d with device %d: %s.", hostAppId, deviceId, success);
        return success;
    }

    /**
     * Updates the host app row of the package, or inserts it if there is none.
     *
     * @return The id of the row, or -1 if it could not be written.
     */
    private long registerHostApp(HostAppConfig hostApp) {
        String packageName = hostApp.getAhaPackageName();
        ContentValues values = new ContentValues();
        values.put(LwmContract.HostApp.PACKAGE_NAME, packageName);
        values.put(LwmContract.HostApp.VERSION, hostApp.getVersion());
        values.put(LwmContract.HostApp.ICON_WIDTH, hostApp.getIconWidth());
        values.put(LwmContract.HostApp.ICON_HEIGHT, hostApp.getIconHeight());
        values.put(LwmContract.HostApp.NOTIFICATION_API_VERSION,
                hostApp.usesNotificationApiVersion());
        values.put(LwmContract.HostApp.WIDGET_API_VERSION, hostApp.usesWidgetApiVersion());
        values.put(LwmContract.HostApp.CONTROL_API_VERSION, hostApp.usesControlApiVersion());
        values.put(LwmContract.HostApp.SENSOR_API_VERSION, hostApp.usesSensorApiVersion());

        // The package name is the lookup key: with no match the values are inserted, otherwise the
        // first matching row is updated, so the host app keeps the same id across registrations.
        List<Long> ids = queryIds(LwmContract.HostApp.URI, LwmContract.HostApp.PACKAGE_NAME,
                packageName);
        if (ids.isEmpty()) {
            return insert(LwmContract.HostApp.URI, values);
        }
        long hostAppId = ids.get(0);
        // Matched by _id rather than package name, so only the chosen row changes even if several
        // rows share the package name.
        contentResolver.update(LwmContract.HostApp.URI, values, LwmContract.ID + " = ?",
                new String[] {String.valueOf(hostAppId)});
        return hostAppId;
    }

    /**
     * Deletes the devices of a host app and the rows that belong to them.
     */
    private void removeDevices(long hostAppId) {
        // The device ids are read into a list first; each device's display, sensor, input and LED
        // rows are deleted by device id, then all device rows of the host app go in one statement.
        // With no devices the loop does nothing and the final delete matches no rows.
        for (long deviceId : queryIds(LwmContract.Device.URI, LwmContract.Device.HOST_APP_ID,
                String.valueOf(hostAppId))) {
            String[] args = new String[] {String.valueOf(deviceId)};
            contentResolver.delete(LwmContract.Display.URI,
                    LwmContract.Display.DEVICE_ID + " = ?", args);
            contentResolver.delete(LwmContract.Sensor.URI,
                    LwmContract.Sensor.DEVICE_ID + " = ?", args);
            contentResolver.delete(LwmContract.Input.URI,
                    LwmContract.Input.DEVICE_ID + " = ?", args);
            contentResolver.delete(LwmContract.Led.URI, LwmContract.Led.DEVICE_ID + " = ?", args);
        }
        contentResolver.delete(LwmContract.Device.URI, LwmContract.Device.HOST_APP_ID + " = ?",
                new String[] {String.valueOf(hostAppId)});
    }

    private ContentValues createDeviceValues(long hostAppId, DeviceConfig device) {
        ContentValues values = new ContentValues();
        // The host app id links the device row to the row written by registerHostApp.
        values.put(LwmContract.Device.HOST_APP_ID, hostAppId);
        values.put(LwmContract.Device.MODEL, device.getModel());
        values.put(LwmContract.Device.TYPE, device.getType());
        values.put(LwmContract.Device.SUB_TYPE, device.getSubType());
        values.put(LwmContract.Device.MARKETING_NAME, device.getMarketingName());
        values.put(LwmContract.Device.VENDOR, device.getVendor());
        values.put(LwmContract.Device.UID, device.getUid());
        values.put(LwmContract.Device.FIRMWARE_VERSION, device.getFirmwareVersion());
        values.put(LwmContract.Device.WIDGET_WIDTH, device.getWidgetWidth());
        values.put(LwmContract.Device.WIDGET_HEIGHT, device.getWidgetHeight());
        values.put(LwmContract.Device.VIBRATOR, device.hasVibrator());
        return values;
    }

    private ContentValues createDisplayValues(long deviceId, DisplayConfig display) {
        ContentValues values = new ContentValues();
        // The device id links this display row to the device inserted just before it.
        values.put(LwmContract.Display.DEVICE_ID, deviceId);
        values.put(LwmContract.Display.WIDTH, display.getDisplayWidth());
        values.put(LwmContract.Display.HEIGHT, display.getDisplayHeight());
        values.put(LwmContract.Display.COLORS, display.getColors());
        values.put(LwmContract.Display.REFRESH_RATE, display.getRefreshRate());
        values.put(LwmContract.Display.LATENCY, display.getLatency());
        values.put(LwmContract.Display.TAP_TOUCH, display.hasTapTouch());
        values.put(LwmContract.Display.MOTION_TOUCH, display.hasMotionTouch());
        return values;
    }

    private ContentValues createSensorValues(long deviceId, SensorConfig sensor) {
        ContentValues values = new ContentValues();
        values.put(LwmContract.Sensor.DEVICE_ID, deviceId);
        values.put(LwmContract.Sensor.SENSOR_ID, sensor.getSensorId());
        values.put(LwmContract.Sensor.TYPE, sensor.getType());
        values.put(LwmContract.Sensor.NAME, sensor.getName());
        values.put(LwmContract.Sensor.RESOLUTION, sensor.getResolution());
        values.put(LwmContract.Sensor.MINIMUM_DELAY, sensor.getMinimumDelay());
        values.put(LwmContract.Sensor.MAX_RANGE, sensor.getMaxRange());
        values.put(LwmContract.Sensor.INTERRUPT_MODE, sensor.supportsInterruptMode());
        return values;
    }

    /**
     * Returns the ids of the rows of a table whose column equals the value.
     */
    private List<Long> queryIds(Uri uri, String column, String value) {
        List<Long> ids = new ArrayList<Long>();
        // Selects only the _id column, so cursor.getLong(0) below reads the id.
        Cursor cursor = contentResolver.query(uri, new String[] {LwmContract.ID}, column + " = ?",
                new String[] {value}, null);
        // A null cursor yields an empty list, which registerHostApp treats as no row yet. Rows
        // come back in cursor order, e.g. ids 7 and 9 give [7, 9]; the cursor is closed in finally
        // even if reading throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Inserts a row and returns its id, or -1 if the provider refused it.
     */
    private long insert(Uri uri, ContentValues values) {
        // The provider returns the new row's URI, and ContentUris.parseId reads the id from its
        // last path segment, e.g. .../device/12 gives 12. A null URI becomes -1, the failure value
        // every caller checks.
        Uri rowUri = contentResolver.insert(uri, values);
        return rowUri != null ? ContentUris.parseId(rowUri) : -1;
    }
}
