package com.sonyericsson.j2;

/**
 * Sends intents to extensions (AEA:s), each addressed to the extension's package. Every intent
 * carries the extension key and the host app's package name, so the extension can answer.
 */
public interface AhaIntentSender {

    String INTENT_PREFIX = "com.sonyericsson.j2.intent.";

    /** Asks a widget extension to start sending widget images. */
    String ACTION_WIDGET_START_REFRESH_IMAGE = INTENT_PREFIX + "WIDGET_START_REFRESH_IMAGE";
    /** A touch on the extension's widget: EXTRA_ACTION, EXTRA_X, EXTRA_Y. */
    String ACTION_WIDGET_TOUCH = INTENT_PREFIX + "WIDGET_TOUCH";
    /** An action button of an event: EXTRA_EVENT_ID, EXTRA_ACTION_INDEX. */
    String ACTION_EVENT_ACTION = INTENT_PREFIX + "EVENT_ACTION";
    String ACTION_CONTROL_START = INTENT_PREFIX + "CONTROL_START";
    String ACTION_CONTROL_STOP = INTENT_PREFIX + "CONTROL_STOP";
    String ACTION_CONTROL_PAUSE = INTENT_PREFIX + "CONTROL_PAUSE";
    String ACTION_CONTROL_RESUME = INTENT_PREFIX + "CONTROL_RESUME";
    /** A touch on the extension's control screen: EXTRA_ACTION, EXTRA_X, EXTRA_Y. */
    String ACTION_CONTROL_TOUCH = INTENT_PREFIX + "CONTROL_TOUCH";
    /** A swipe on the extension's control screen: EXTRA_DIRECTION. */
    String ACTION_CONTROL_SWIPE = INTENT_PREFIX + "CONTROL_SWIPE";

    String EXTRA_EXTENSION_KEY = INTENT_PREFIX + "extra.EXTENSION_KEY";
    String EXTRA_AHA_PACKAGE_NAME = INTENT_PREFIX + "extra.AHA_PACKAGE_NAME";
    String EXTRA_ACTION = INTENT_PREFIX + "extra.ACTION";
    String EXTRA_X = INTENT_PREFIX + "extra.X";
    String EXTRA_Y = INTENT_PREFIX + "extra.Y";
    String EXTRA_DIRECTION = INTENT_PREFIX + "extra.DIRECTION";
    String EXTRA_EVENT_ID = INTENT_PREFIX + "extra.EVENT_ID";
    String EXTRA_ACTION_INDEX = INTENT_PREFIX + "extra.ACTION_INDEX";

    void sendWidgetStartRefreshImage(String packageName, String extensionKey);

    void sendWidgetTouch(String packageName, String extensionKey, int action, int x, int y);

    void sendEventAction(String packageName, String extensionKey, int eventId, int actionIndex);

    void sendControlStart(String packageName, String extensionKey);

    void sendControlStop(String packageName, String extensionKey);

    void sendControlPause(String packageName, String extensionKey);

    void sendControlResume(String packageName, String extensionKey);

    void sendControlTouch(String packageName, String extensionKey, int action, int x, int y);

    void sendControlSwipe(String packageName, String extensionKey, int direction);
}
