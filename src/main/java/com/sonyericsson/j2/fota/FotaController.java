/*
 * Drives a firmware-over-the-air upgrade of the accessory and reports its state to registered
 * ProgressObserver instances and to two system notifications. A run starts through startUpgrade or
 * restartFailedUpgrade, which reset state, watch the connection and arm a three-minute abort
 * timer. FirmwareFetcher callbacks then move the status text from preparing to downloading to
 * completed, and each of those events rearms the timer. A connection drop, the timer or
 * abortUpgrade ends the run as interrupted. Every ending removes the connection observer, cancels
 * the timer, hides the progress notification and shows the general one with the final status.
 */
package com.sonyericsson.j2.fota;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.FotaReboot;
import com.sonyericsson.j2.connection.ConnectionController;

import java.util.LinkedList;
import java.util.List;

public class FotaController {
    /**
     * Callbacks are fired synchronously, in registration order, by the notify methods;
     * FotaProgressNotification registers one in its constructor.
     */
    public interface ProgressObserver {
        public void onConnecting();
        public void onConnected();
        public void onPreparing();
        public void onDownloaded(float progress);
        public void onInterrupted();
        public void onCompleted();
    }

    private final AccessoryState mAccessoryState;
    private final ConnectionController mConnectionController;
    private final FirmwareFetcher mFirmwareFetcher;
    private final String mBundledFirmwareVersion;
    private final List<ProgressObserver> mObservers;
    private FotaProgressNotification mFotaProgressNotification;
    private FotaNotification mFotaGeneralNotification;
    private int mStatusTextResId;
    private Context mContext;
    private boolean mUpdateStarted;
    private boolean mUpdateCompleted;
    private boolean mUpdateInterrupted;
    private boolean mDownloadStarted;
    /**
     * Last ratio from the fetcher, read by the progress notification as a fraction of 1, so 0.25
     * shows as 250 of 1000; reset sets it back to 0.
     */
    protected float mDownloadRatio;
    /**
     * Counts disconnects during a run; a run that has received no data aborts on a disconnect seen
     * while this is above 1.
     */
    private int mDisconnectCount;
    /**
     * Created on the constructing thread, so the abort runnable runs on that thread's looper.
     */
    Handler mHandler = new Handler();

    private static final long FOTA_ABORT_TIMEOUT_MS = 3 * 60 * 1000; // 3 min timeout

    public FotaController(final Context context, final AccessoryState accessoryState, FirmwareFetcher firmwareFetcher, ConnectionController connectionController) {
        mContext = context;
        mAccessoryState = accessoryState;
        mBundledFirmwareVersion = context.getResources().getString(R.string.bundled_firmare_version);
        mFirmwareFetcher = firmwareFetcher;
        // Created before the notifications below, because FotaProgressNotification's constructor
        // adds its observer to this list.
        mObservers = new LinkedList<ProgressObserver>();
        mConnectionController = connectionController;

        mFirmwareFetcher.registerProgressObserver(new FirmwareFetcher.ProgressObserver() {

            @Override
            public void onFetched(float progress) {
                mDownloadStarted = true;
                mDownloadRatio = progress;
                notifyDownloadProgress(progress);
            }

            @Override
            public void onCompleted() {
                // Observers run and the general notification shows before mUpdateCompleted is set,
                // so isUpdateCompleted still reads false inside their onCompleted; cleanup also
                // removes the connection observer before closeConnection is called.
                notifyCompleted();
                mUpdateCompleted = true;
                mUpdateStarted = false;
                mConnectionController.closeConnection();
            }

            @Override
            public void onSizeDelivered() {
                notifyPreparing();
            }
        });

        mFotaGeneralNotification = new FotaNotification(context);
        mFotaProgressNotification = new FotaProgressNotification(this, context);
    }

    private ConnectionController.AhaConnectionObserver mFotaConnectionObserver = new ConnectionController.AhaConnectionObserver() {

        @Override
        public void onDisconnected() {
            // A completed run reports completion again, a drop mid-download interrupts, and a run
            // with no data yet aborts only after repeated drops. Starting from a count of 0, the
            // drops seen at 0 and 1 pass and the one at 2 aborts; restartFailedUpgrade starts at
            // 1, so its second drop aborts.
            if (mUpdateCompleted || !mDownloadStarted) {
                if (mUpdateCompleted) {
                    notifyCompleted();
                } else if (mDisconnectCount > 1) {
                    abortUpgrade();
                }
            } else {
                notifyInterrupted();
            }
            mDisconnectCount++;
        }

        @Override
        public void onConnected() {
            notifyConnected();
        }
    };

    private void notifyConnecting() {
        for (ProgressObserver o : mObservers) {
            o.onConnecting();
        }
    }

    private void notifyConnected() {
        for (ProgressObserver o : mObservers) {
            o.onConnected();
        }
    }

    private void notifyPreparing() {
        // Each fetcher event pushes the abort deadline three minutes ahead, so only a stall of
        // that length aborts the run.
        resetFotaTimeout();
        mStatusTextResId = R.string.fota_preparing;

        for (ProgressObserver o : mObservers) {
            o.onPreparing();
        }
    }

    private void notifyDownloadProgress(float ratio) {
        resetFotaTimeout();
        mStatusTextResId = R.string.fota_downloading;

        for (ProgressObserver o : mObservers) {
            o.onDownloaded(ratio);
        }
    }

    private void notifyCompleted() {
        mStatusTextResId = R.string.fota_completed;

        for (ProgressObserver o : mObservers) {
            o.onCompleted();
        }
        // Observers see the final status before cleanup hides the progress notification; the
        // general notification then carries that status.
        cleanUpStoppedFota();
        mFotaGeneralNotification.setStatusTextResId(mStatusTextResId);
        mFotaGeneralNotification.show();
    }

    private void notifyInterrupted() {
        mStatusTextResId = R.string.fota_interrupted;
        mUpdateInterrupted = true;

        for (ProgressObserver o : mObservers) {
            o.onInterrupted();
        }
        cleanUpStoppedFota();
        mFotaGeneralNotification.setStatusTextResId(mStatusTextResId);
        mFotaGeneralNotification.show();
    }

    private void cleanUpStoppedFota() {
        mConnectionController.removeConnectionObserver(mFotaConnectionObserver);
        mHandler.removeCallbacks(mAbortRunnable);
        mFotaProgressNotification.hide();
    }

    private void resetFotaTimeout() {
        // Removing first leaves at most one pending abort, so each call restarts the three-minute
        // window instead of stacking timers.
        mHandler.removeCallbacks(mAbortRunnable);
        mHandler.postDelayed(mAbortRunnable, FOTA_ABORT_TIMEOUT_MS);
    }

    private Runnable mAbortRunnable = new Runnable() {

        @Override
        public void run() {
            abortUpgrade();
        }
    };


    private boolean isBundledFirmwareVersionNewer(String accessoryFirmwareVersion) {
        // Plain String.compareTo compares character by character: bundled "1.2" against accessory
        // "1.1" gives a positive result and recommends an upgrade, while a null accessory version
        // never does.
        return (accessoryFirmwareVersion != null) && (mBundledFirmwareVersion.compareTo(accessoryFirmwareVersion) > 0);
    }

    public void checkIfUpgradeRecommended() {
        if (isUpgradeRecommended()) {
            // Shows the general notification with the bundled version text and opens FotaActivity
            // straight away.
            mFotaGeneralNotification.setStatusText(getVersionText());
            mFotaGeneralNotification.show();
            showFotaStatus(mContext);
        }
    }

    public FirmwareFetcher getFirmwareFetcher() {
        return mFirmwareFetcher;
    }

    public void addProgressObserver(ProgressObserver observer) {
        mObservers.add(observer);
    }

    public void removeProgressObserver(ProgressObserver observer) {
        mObservers.remove(observer);
    }

    private void startUpgrade(boolean sendFotaReboot) {
        // reset hides both notifications and sets the status to connecting, so the progress
        // notification stays hidden, and is not posted by onConnecting, until show at the end.
        reset();
        mUpdateStarted = true;
        mConnectionController.addConnectionObserver(mFotaConnectionObserver);
        if (sendFotaReboot) {
            notifyConnecting();
            mConnectionController.sendCommand(new FotaReboot());
        } else {
            // Without a reboot the link is treated as already up, and the disconnect count starts
            // at 1, so one fewer drop is tolerated.
            notifyConnected();
            mDisconnectCount = 1;
        }
        resetFotaTimeout();
        mFotaProgressNotification.show();
    }

    public void startUpgrade() {
        startUpgrade(true);
    }

    public void abortUpgrade() {
        notifyInterrupted();
    }

    public void showFotaStatus(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(context, FotaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void restartFailedUpgrade() {
        // Cleanup first clears the connection observer and pending abort left from the failed run
        // before startUpgrade adds them again.
        cleanUpStoppedFota();
        startUpgrade(false);
    }

    public void ignoreUpgrade() {
        mFotaGeneralNotification.hide();
    }

    public int getStatusTextResId() {
        return mStatusTextResId;
    }

    public float getProgressRatio() {
        return mDownloadRatio;
    }

    public boolean isUpdateOngoing() {
        return mUpdateStarted;
    }

    public boolean isUpgradeRecommended() {
        return isBundledFirmwareVersionNewer(mAccessoryState.getVersion());
    }

    public boolean isUpdateInterrupted() {
        return mUpdateInterrupted;
    }

    public boolean isUpdateCompleted() {
        return mUpdateCompleted;
    }

    /**
     * Clears run state only; observers, the connection observer and the timer are left as they
     * are.
     */
    public void reset() {
        mFotaProgressNotification.hide();
        mFotaGeneralNotification.hide();

        mUpdateStarted = false;
        mDownloadStarted = false;
        mUpdateCompleted = false;
        mUpdateInterrupted = false;
        mDownloadRatio = 0;
        mDisconnectCount = 0;
        mStatusTextResId = R.string.fota_connecting;
    }

    public String getVersionText() {
        // Joins the version label and the bundled version string with a single space.
        return String.format("%s %s", mContext.getString(R.string.fota_version), mContext.getString(R.string.bundled_firmare_version));
    }
}
