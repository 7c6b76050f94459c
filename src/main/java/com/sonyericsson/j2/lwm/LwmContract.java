package com.sonyericsson.j2.lwm;

import android.net.Uri;

/**
 * The URIs and columns of LWM's content provider: the registration of host apps and their
 * accessory configuration, the extensions with their API usage per host app, and the sources
 * and events that extensions publish. Every table has an integer _id column.
 */
public final class LwmContract {

    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.provider";

    public static final String ID = "_id";

    private LwmContract() {
    }

    private static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    /** A host app, one row per package. */
    public static final class HostApp {
        public static final Uri URI = uri("hostapp");
        public static final String PACKAGE_NAME = "packageName";
        public static final String VERSION = "version";
        public static final String ICON_WIDTH = "iconWidth";
        public static final String ICON_HEIGHT = "iconHeight";
        public static final String NOTIFICATION_API_VERSION = "notificationApiVersion";
        public static final String WIDGET_API_VERSION = "widgetApiVersion";
        public static final String CONTROL_API_VERSION = "controlApiVersion";
        public static final String SENSOR_API_VERSION = "sensorApiVersion";
    }

    /** The accessory of a host app. */
    public static final class Device {
        public static final Uri URI = uri("device");
        public static final String HOST_APP_ID = "hostAppId";
        public static final String MODEL = "model";
        public static final String TYPE = "type";
        public static final String SUB_TYPE = "subType";
        public static final String MARKETING_NAME = "marketingName";
        public static final String VENDOR = "vendor";
        public static final String UID = "uid";
        public static final String FIRMWARE_VERSION = "firmwareVersion";
        public static final String WIDGET_WIDTH = "widgetWidth";
        public static final String WIDGET_HEIGHT = "widgetHeight";
        public static final String VIBRATOR = "vibrator";
    }

    /** The display of a device. */
    public static final class Display {
        public static final Uri URI = uri("display");
        public static final String DEVICE_ID = "deviceId";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String COLORS = "colors";
        public static final String REFRESH_RATE = "refreshRate";
        public static final String LATENCY = "latency";
        public static final String TAP_TOUCH = "tapTouch";
        public static final String MOTION_TOUCH = "motionTouch";
    }

    /** A sensor of a device. */
    public static final class Sensor {
        public static final Uri URI = uri("sensor");
        public static final String DEVICE_ID = "deviceId";
        public static final String SENSOR_ID = "sensorId";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String RESOLUTION = "resolution";
        public static final String MINIMUM_DELAY = "minimumDelay";
        public static final String MAX_RANGE = "maxRange";
        public static final String INTERRUPT_MODE = "interruptMode";
    }

    /** A key pad input of a device. */
    public static final class Input {
        public static final Uri URI = uri("input");
        public static final String DEVICE_ID = "deviceId";
    }

    /** The LED of a device. */
    public static final class Led {
        public static final Uri URI = uri("led");
        public static final String DEVICE_ID = "deviceId";
        public static final String COLORS = "colors";
    }

    /** An extension (AEA) registered in LWM. */
    public static final class Extension {
        public static final Uri URI = uri("extension");
        public static final String NAME = "name";
        public static final String PACKAGE_NAME = "packageName";
        public static final String APP_LEVEL_IMAGE_URI = "appLevelImageUri";
        public static final String APP_LEVEL_BW_IMAGE_URI = "appLevelBwImageUri";
        public static final String EXTENSION_KEY = "extensionKey";
        public static final String CONFIGURATION_ACTIVITY = "configurationActivity";
        public static final String CONFIGURATION_TEXT = "configurationText";
        public static final String ICON_URI = "iconUri";
    }

    /** The API versions an extension uses with a host app; 0 means not used. */
    public static final class ApiRegistration {
        public static final Uri URI = uri("apiregistration");
        public static final String EXTENSION_ID = "extensionId";
        public static final String HOST_APP_PACKAGE_NAME = "hostAppPackageName";
        public static final String NOTIFICATION_API_VERSION = "notificationApiVersion";
        public static final String WIDGET_API_VERSION = "widgetApiVersion";
        public static final String CONTROL_API_VERSION = "controlApiVersion";
        public static final String SENSOR_API_VERSION = "sensorApiVersion";
    }

    /** A source of events of an extension. */
    public static final class Source {
        public static final Uri URI = uri("source");
        public static final String PACKAGE_NAME = "packageName";
        public static final String ICON_1 = "icon1";
        public static final String ICON_2 = "icon2";
        /** The action texts, in order; a null or empty one ends the list. */
        public static final String[] ACTIONS = {"action1", "action2", "action3"};
    }

    /** An event of a source. Ids only grow. */
    public static final class Event {
        public static final Uri URI = uri("event");
        public static final String SOURCE_ID = "sourceId";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String PUBLISHED_TIME = "publishedTime";
        /** 1 is read, anything else unread. */
        public static final String READ_STATUS = "readStatus";
        public static final String EVENT_IMAGE_URI = "eventImageUri";
        public static final String PROFILE_IMAGE_URI = "profileImageUri";
        public static final String DISPLAY_NAME = "displayName";
        public static final String CONTACTS_REFERENCE = "contactsReference";
    }
}
