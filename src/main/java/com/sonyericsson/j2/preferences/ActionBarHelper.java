/*
 * Turns on the action bar's up arrow only on Honeycomb or later, where Activity.getActionBar
 * exists; on older versions it does nothing.
 */
package com.sonyericsson.j2.preferences;

import android.app.Activity;
import android.os.Build;

public class ActionBarHelper {
    public static void setDisplayHomeAsUpEnabled(Activity activity, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
