package com.sonyericsson.j2.fota;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.R;

/**
 * Firmware update status screen, opened by FotaController.showFotaStatus and the FOTA
 * notifications. It shows one of the fota_* layouts for the controller's state: upgrade
 * recommended, make sure, progress, completed, interrupted or not needed. While shown it follows
 * the controller's progress. The buttons of the layouts call the public on*Click methods.
 */
public class FotaActivity extends Activity {

    /** Maximum of the determinate progress bar, as in the progress notification. */
    private static final int PROGRESS_MAX = 1000;

    private FotaController mFotaController;

    /** The layout now shown, so repeated progress events only update the views. */
    private int mShownLayoutResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fota_dialog_title);
        mFotaController = ((Aha) getApplication()).getAhaEngine().getFotaController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFotaController.addProgressObserver(mProgressObserver);
        showStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFotaController.removeProgressObserver(mProgressObserver);
    }

    /** fota_recommended: go on to the make-sure screen. */
    public void onStartClick(View view) {
        showLayout(R.layout.fota_make_sure);
        showAccessory();
    }

    /** fota_recommended: not now; hides the upgrade notification. */
    public void onIgnoreClick(View view) {
        mFotaController.ignoreUpgrade();
        finish();
    }

    /** fota_make_sure: start the upgrade; its onConnecting event shows the progress. */
    public void onConfirmClick(View view) {
        AhaLog.d("Firmware upgrade started by the user");
        mFotaController.startUpgrade();
    }

    /** fota_make_sure, fota_progress, fota_completed, fota_interrupted, fota_not_needed. */
    public void onCloseClick(View view) {
        finish();
    }

    private void showStatus() {
        if (mFotaController.isUpdateCompleted()) {
            showLayout(R.layout.fota_completed);
        } else if (mFotaController.isUpdateInterrupted()) {
            showLayout(R.layout.fota_interrupted);
        } else if (mFotaController.isUpdateOngoing()) {
            showProgress();
        } else if (mFotaController.isUpgradeRecommended()) {
            // A pause on the make-sure screen keeps it.
            if (mShownLayoutResId != R.layout.fota_make_sure) {
                showLayout(R.layout.fota_recommended);
                showAccessory();
            }
        } else {
            showLayout(R.layout.fota_not_needed);
        }
    }

    private void showLayout(int layoutResId) {
        if (mShownLayoutResId != layoutResId) {
            setContentView(layoutResId);
            mShownLayoutResId = layoutResId;
        }
    }

    /** Fills the accessory name and the offered version of fota_recommended and fota_make_sure. */
    private void showAccessory() {
        ((TextView) findViewById(R.id.fotaAccessoryName)).setText(((Aha) getApplication())
                .getLwmConfig().getDeviceConfig().getMarketingName());
        ((TextView) findViewById(R.id.fotaAccessoryVersion)).setText(mFotaController.getVersionText());
    }

    private void showProgress() {
        showLayout(R.layout.fota_progress);
        int statusTextResId = mFotaController.getStatusTextResId();
        ((TextView) findViewById(R.id.statusTextView)).setText(statusTextResId);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        // Determinate only while downloading, as in the progress notification.
        progressBar.setIndeterminate(statusTextResId != R.string.fota_downloading);
        progressBar.setMax(PROGRESS_MAX);
        progressBar.setProgress(Math.round(mFotaController.getProgressRatio() * PROGRESS_MAX));
    }

    /**
     * Connection events arrive on other threads, so every change goes through runOnUiThread. The
     * completed and interrupted events come before the controller's flags settle, so they pick
     * their layout themselves.
     */
    private final FotaController.ProgressObserver mProgressObserver = new FotaController.ProgressObserver() {

        private final Runnable mShowProgress = new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        };

        @Override
        public void onConnecting() {
            runOnUiThread(mShowProgress);
        }

        @Override
        public void onConnected() {
            runOnUiThread(mShowProgress);
        }

        @Override
        public void onPreparing() {
            runOnUiThread(mShowProgress);
        }

        @Override
        public void onDownloaded(float progress) {
            runOnUiThread(mShowProgress);
        }

        @Override
        public void onInterrupted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLayout(R.layout.fota_interrupted);
                }
            });
        }

        @Override
        public void onCompleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLayout(R.layout.fota_completed);
                }
            });
        }
    };
}
