/*
 * Shows the LWM upgrade dialog as soon as the activity is created and finishes the activity when
 * the dialog goes away. The update button opens LWM's market details page through MarketUtils, and
 * cancel just closes the dialog.
 */
package com.sonyericsson.j2.lwm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.j2.MarketUtils;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.preferences.Extensions;

/**
 * A translucent activity that only shows the LWM upgrade dialog; the update button opens LWM's
 * market page. The activity finishes with the dialog.
 */
public class LwmUpgradeActivity extends Activity {

    /**
     * A market details URI built from the LWM package id.
     */
    private static final String LWM_DETAILS_URL = "market://details?id=" + Extensions.LWM_PACKAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.lwm_upgrade_title)
                .setMessage(R.string.lwm_upgrade_text)
                .setPositiveButton(R.string.popup_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The dialog dismisses itself after this click, which then finishes the
                        // activity through the dismiss listener.
                        MarketUtils.openUrl(LwmUpgradeActivity.this, LWM_DETAILS_URL);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dismiss listener runs however the dialog closes, whether by either button or by
        // back, so the activity does not stay behind without its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
