package com.sonyericsson.j2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The AhaNotification is forwarded to the AhaService to keep the app running as a foreground service. It gives the
 * AhaService the opportunity to update its connection status information. Creating an instance of
 * AhaNotification leads to it being added to the notification tray.
 */
public class AhaNotification {

    /**
     * The same ID is used for startForeground and for notify. Status updates therefore replace the
     * foreground notification instead of adding a second one.
     */
    private final static int AHA_SERVICE_ID = 1;
    private boolean isDisabled;

    /**
     * Primary constructor.
     *
     * @param aha
     *            The calling aha extension
     * @param ahaService
     *            The AhaService to start in foreground.
     */
    public AhaNotification(Aha aha, AhaService ahaService) {
        // The service itself serves as the Context for building the notification.
        Notification notification = createAhaStartupNotification(aha, ahaService);
        ahaService.startForeground(AHA_SERVICE_ID, notification);
    }

    /**
     * Creates the AhaNotification to put up in the notification tray.
     *
     * @param aha
     *            The calling aha extension.
     * @param context
     *            The context.
     * @param tickerText
     *            The text that will be briefly displayed in the status bar when the notification arrives.
     * @param contentText
     *            The text that will be displayed in the expanded notifications area.
     * @return The constructed AHA notification.
     */
    private Notification createAhaNotification(Aha aha, Context context, String tickerText, String contentText) {
        String contentTitle = aha.getLwmConfig().getDeviceConfig().getMarketingName();
        // The icon reflects connection status at build time. Every update builds a new
        // notification, so the icon follows the current state.
        Notification n = new Notification(getResId(aha), tickerText, System.currentTimeMillis());
        Intent i = aha.getMainPreferencesActivityIntent();
        // An existing preferences activity on top of the task is reused instead of a new one being
        // stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                   Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
        n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Updates posted through notify carry the same foreground flag as the notification passed
        // to startForeground.
        n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return n;
    }

    /**
     * Returns the ID of the resource that represents the AhaNotification icon depending on the connection status.
     *
     * @param aha
     *            The calling aha extension.
     * @return The Id of the resource.
     */
    private int getResId(Aha aha) {
        // The icon follows the connection controller, while the ticker and content texts follow
        // AccessoryState.isConnected().
        boolean connected = aha.getAhaEngine().getConnectionController().isConnected();
        return connected ? aha.getIconResourceId() : aha.getDisconnectedIconResourceId();
    }

    /**
     * Creates an instance of the AhaNotification for the initial creation/launch of the AhaService.
     *
     * @param aha
     *            The calling aha extension.
     * @param context
     *            The context.
     * @return The constructed AHA startup notification.
     */
    private Notification createAhaStartupNotification(Aha aha, Context context) {
        AccessoryState state = aha.getAhaEngine().getAccessoryState();
        // The ticker format string takes the app name as its argument. At startup only the content
        // text depends on connection state.
        String tickerText = String.format(context.getString(R.string.started_ticker_text),
                context.getString(R.string.app_name));
        String contentText = context.getString(getConnectionStatusTextId(state));

        return createAhaNotification(aha, context, tickerText, contentText);
    }

    /**
     * Creates an instance of the AhaNotification for updating the status depending on whether AHA is connected or not.
     *
     * @param aha
     *            The calling aha extension.
     * @param context
     *            The context.
     * @return The constructed AHA notification.
     */
    private Notification createAhaConnectionUpdateNotification(Aha aha, Context context) {
        AccessoryState state = aha.getAhaEngine().getAccessoryState();
        String tickerText = getConnectionTickerText(context, state);
        String contentText = context.getString(getConnectionStatusTextId(state));

        return createAhaNotification(aha, context, tickerText, contentText);
    }

    /**
     * Returns the text that will be briefly displayed in the status bar when the notification arrives.
     *
     * @param context
     *            The context.
     * @param state
     *            The state of the accessory.
     * @return The ticker text.
     */
    private String getConnectionTickerText(Context context, AccessoryState state) {
        int tickerTextId = state.isConnected() ? R.string.connected_ticker_text : R.string.disconnected_ticker_text;
        return String.format(context.getString(tickerTextId), context.getString(R.string.app_name));
    }

    /**
     * Returns the text that will be displayed in the expanded notifications area.
     *
     * @param state
     *            The state of the accessory.
     * @return The ID of the resource that represents the content text.
     */
    private int getConnectionStatusTextId(AccessoryState state) {
        return (state.isConnected() ? R.string.connected_notification_content : R.string.disconnected_notification_content);
    }

    /**
     * Updates the AhaNotification according to the connection status, unless disabled.
     *
     * @param aha
     *            The calling aha extension.
     * @param context
     *            The context.
     */
    public void updateStatusText(Aha aha, Context context) {
        // After disable(), the last posted notification stays unchanged.
        if (!isDisabled) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(AHA_SERVICE_ID,
                    createAhaConnectionUpdateNotification(aha, context));
        }
    }

    /**
     * Sets the isDisabled flag to true.
     * When this flag is set, updateStatusText() does nothing.
     */
    public void disable() {
        // Nothing resets this flag, so disabling is permanent for this instance.
        isDisabled = true;
    }
}
