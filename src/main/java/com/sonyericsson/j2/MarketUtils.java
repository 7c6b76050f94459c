package com.sonyericsson.j2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Use this class of functions to communicate with e.g. Google Play Market.
 */
public final class MarketUtils{
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    private MarketUtils() { }

    /**
     * Checks whether Google Play is installed on the device.
     * @return true if GooglePlay is installed
     */
    public static boolean isGooglePlayInstalled(Context androidContext) {
        boolean installed = false;

        PackageManager pm = androidContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so installed
            // only becomes true if the lookup succeeds. Flags 0 requests no extra package details.
            pm.getPackageInfo(GOOGLE_PLAY_PACKAGE_NAME, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    /**
     * Called to launch an url in a new task.
     * Only logs if the URL can't be parsed or no activity could be launched.
     */
    public static void openUrl(Context androidContext, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starting an activity from a non-Activity context, such as a service, throws unless
            // FLAG_ACTIVITY_NEW_TASK is set. The catch below turns that into a log line.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            androidContext.startActivity(intent);
        } catch (Exception e) {
            AhaLog.d("MarketUtils couldn't launch url: " + url);
        }
    }
}
