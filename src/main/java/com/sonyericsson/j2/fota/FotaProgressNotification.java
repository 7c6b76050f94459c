/*
 * Shows a running upgrade as a system notification under id 2, separate from FotaNotification's id
 * 3, so both can be visible. It registers itself as a FotaController.ProgressObserver and rebuilds
 * the notification on each status event, reading the status resource and download ratio back from
 * the controller. Posting happens only while enabled by show, so events before show or after hide
 * change nothing.
 */
package com.sonyericsson.j2.fota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;

public class FotaProgressNotification {

    private static final int FOTA_NOTIFICATION_ID = 2;

    private Notification mNotification;
    private Context mContext;
    private FotaController mFotaController;
    private boolean isEnabled;
    NotificationManager mNotificationManager;

    public FotaProgressNotification(FotaController fotaController, Context context) {
        mContext = context;
        mFotaController = fotaController;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering here means the controller's observer list must already exist when this
        // object is built.
        mFotaController.addProgressObserver(mProgressObserver);
    }

    private Notification createNotification(Context context, FotaController fotaController) {
        Aha aha = (Aha) context.getApplicationContext();
        if (mNotification == null) {
            mNotification = new Notification(aha.getFotaIconResourceId(), context.getText(R.string.fota_dialog_title), System.currentTimeMillis());
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.fota_notification);

        contentView.setImageViewResource(R.id.image, aha.getFotaIconResourceId());

        // Only the downloading status has a known ratio, so a ratio of 0.375 rounds to 375 of
        // 1000.
        if (mFotaController.getStatusTextResId() == R.string.fota_downloading) {
            final int progressMaxValue = 1000; // Maximum of the determinate progress bar
            contentView.setProgressBar(R.id.progess, progressMaxValue, Math.round(mFotaController.getProgressRatio() * progressMaxValue), false);

        } else {
            // Make the progress bar infinite, the actual download progress is not known here
            contentView.setProgressBar(R.id.progess, 0, 0, true);
        }

        mNotification.contentView = contentView;

        // Create the content intent that will open FotaActivity
        Intent i = new Intent(Intent.ACTION_VIEW).setClass(mContext, FotaActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        mNotification.contentIntent = pi;
        // Marks the notification as ongoing, and ONLY_ALERT_ONCE stops each progress repost from
        // alerting the user again.
        mNotification.flags = mNotification.flags | Notification.FLAG_ONGOING_EVENT;
        mNotification.flags = mNotification.flags | Notification.FLAG_ONLY_ALERT_ONCE;

        return mNotification;
    }

    public void update() {
        if (isEnabled) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(FOTA_NOTIFICATION_ID, createNotification(mContext, mFotaController));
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

    private FotaController.ProgressObserver mProgressObserver = new FotaController.ProgressObserver() {

        @Override
        public void onConnecting() {
            update();
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onPreparing() {
            update();
        }

        @Override
        public void onDownloaded(float progress) {
            update();
        }

        @Override
        public void onInterrupted() {
            // For interrupted and completed, the controller hides this notification right after
            // the observers run, so this repost is cancelled at once.
            update();
        }

        @Override
        public void onCompleted() {
            update();
        };
    };
}
