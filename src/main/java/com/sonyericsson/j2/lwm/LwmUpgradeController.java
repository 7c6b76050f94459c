package com.sonyericsson.j2.lwm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.preferences.Extensions;

/**
 * Checks that LWM is installed in a version this host app works with, and offers its upgrade
 * otherwise.
 */
public class LwmUpgradeController {

    /**
     * The lowest LWM versionCode accepted: the first one whose provider holds the tables of
     * {@link LwmContract}.
     */
    public static final int MIN_LWM_VERSION_CODE = 1;

    /**
     * Returns whether LWM is installed with at least {@link #MIN_LWM_VERSION_CODE}.
     */
    public boolean isCompatibleLwmInstalled(Context context) {
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(Extensions.LWM_PACKAGE, 0);
            AhaLog.d("LWM version code %d installed.", info.versionCode);
            return info.versionCode >= MIN_LWM_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            AhaLog.d("LWM is not installed.");
            return false;
        }
    }

    /**
     * Shows the LWM upgrade dialog. It lives in its own activity, so it stays when the calling
     * activity finishes right away.
     */
    public void showLwmUpgradeDialog(Activity activity) {
        activity.startActivity(new Intent(activity, LwmUpgradeActivity.class));
    }
}
