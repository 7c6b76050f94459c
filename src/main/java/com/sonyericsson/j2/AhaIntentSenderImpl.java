/*
 * Builds intents for extensions and sends each one as a broadcast. Every public method picks its
 * action and gets a base intent from createIntent, which sets the target package, the extension
 * key and this app's package name. Some methods then add their own extras, either directly or
 * through createTouchIntent. The finished intent goes to send, which logs it and broadcasts it.
 * The only state is the context.
 */
package com.sonyericsson.j2;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the intents to extensions as broadcasts addressed to the extension's package.
 */
public class AhaIntentSenderImpl implements AhaIntentSender {

    /**
     * Supplies this app's package name for every intent and performs each broadcast.
     */
    private final Context context;

    public AhaIntentSenderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendWidgetStartRefreshImage(String packageName, String extensionKey) {
        send(createIntent(ACTION_WIDGET_START_REFRESH_IMAGE, packageName, extensionKey));
    }

    @Override
    public void sendWidgetTouch(String packageName, String extensionKey, int action, int x,
            int y) {
        send(createTouchIntent(ACTION_WIDGET_TOUCH, packageName, extensionKey, action, x, y));
    }

    /**
     * Beside the common extras, an event action carries which event it is for and which of its
     * action buttons was pressed.
     */
    @Override
    public void sendEventAction(String packageName, String extensionKey, int eventId,
            int actionIndex) {
        Intent intent = createIntent(ACTION_EVENT_ACTION, packageName, extensionKey);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_ACTION_INDEX, actionIndex);
        send(intent);
    }

    @Override
    public void sendControlStart(String packageName, String extensionKey) {
        send(createIntent(ACTION_CONTROL_START, packageName, extensionKey));
    }

    @Override
    public void sendControlStop(String packageName, String extensionKey) {
        send(createIntent(ACTION_CONTROL_STOP, packageName, extensionKey));
    }

    @Override
    public void sendControlPause(String packageName, String extensionKey) {
        send(createIntent(ACTION_CONTROL_PAUSE, packageName, extensionKey));
    }

    @Override
    public void sendControlResume(String packageName, String extensionKey) {
        send(createIntent(ACTION_CONTROL_RESUME, packageName, extensionKey));
    }

    @Override
    public void sendControlTouch(String packageName, String extensionKey, int action, int x,
            int y) {
        send(createTouchIntent(ACTION_CONTROL_TOUCH, packageName, extensionKey, action, x, y));
    }

    @Override
    public void sendControlSwipe(String packageName, String extensionKey, int direction) {
        // The swipe direction is passed on as given, with no check of its value.
        Intent intent = createIntent(ACTION_CONTROL_SWIPE, packageName, extensionKey);
        intent.putExtra(EXTRA_DIRECTION, direction);
        send(intent);
    }

    private Intent createIntent(String action, String packageName, String extensionKey) {
        Intent intent = new Intent(action);
        // Limits the broadcast to components of the extension's package, so other apps do not
        // receive it.
        intent.setPackage(packageName);
        intent.putExtra(EXTRA_EXTENSION_KEY, extensionKey);
        // This is the host app's own package name, not the target's.
        intent.putExtra(EXTRA_AHA_PACKAGE_NAME, context.getPackageName());
        return intent;
    }

    private Intent createTouchIntent(String action, String packageName, String extensionKey,
            int touchAction, int x, int y) {
        // Widget and control touches share these extras and differ only in their action.
        Intent intent = createIntent(action, packageName, extensionKey);
        intent.putExtra(EXTRA_ACTION, touchAction);
        intent.putExtra(EXTRA_X, x);
        intent.putExtra(EXTRA_Y, y);
        return intent;
    }

    private void send(Intent intent) {
        // getPackage returns the target package that createIntent set.
        AhaLog.d("Sending %s to %s.", intent.getAction(), intent.getPackage());
        context.sendBroadcast(intent);
    }
}
