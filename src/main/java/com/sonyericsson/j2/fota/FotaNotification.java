/*
 * Posts a single system notification under id 3 that carries a status line and opens FotaActivity
 * when tapped; FotaController uses it for upgrade recommendations and final outcomes. Callers set
 * the text first and then call show, because the setters do not repost.
 */
package com.sonyericsson.j2.fota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;

public class FotaNotification {

    private static final int FOTA_NOTIFICATION_ID = 3;
    private Notification mNotification;
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Gates update, so posting happens only between show and hide.
     */
    private boolean isEnabled;
    private String mStatusText;

    public FotaNotification(Context context) {
        mContext = context;
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification createNotification(Context context) {
        Aha aha = (Aha) context.getApplicationContext();
        CharSequence notificationTitleText = context.getText(R.string.fota_dialog_title);
        // One Notification object is reused; each post only refreshes its event info and defaults.
        if (mNotification == null) {
            mNotification = new Notification(aha.getFotaIconResourceId(), notificationTitleText, System.currentTimeMillis());
        }

        // Create the content intent that will open FotaActivity
        Intent i = new Intent(Intent.ACTION_VIEW).setClass(mContext, FotaActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        mNotification.setLatestEventInfo(context, notificationTitleText, mStatusText, pi);
        // DEFAULT_ALL asks for the default sound, vibration and lights on every post.
        mNotification.defaults = Notification.DEFAULT_ALL;
        return mNotification;
    }

    public void update() {
        if (isEnabled) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(FOTA_NOTIFICATION_ID, createNotification(mContext));
        }
    }

    public void show() {
        isEnabled = true;
        update();
    }

    public void hide() {
        isEnabled = false;
        mNotificationManager.cancel(FOTA_NOTIFICATION_ID);
    }

    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    /**
     * Resolves the string now, so a later show posts that text.
     */
    public void setStatusTextResId(int statusTextResId) {
        mStatusText = mContext.getString(statusTextResId);
    }
}
