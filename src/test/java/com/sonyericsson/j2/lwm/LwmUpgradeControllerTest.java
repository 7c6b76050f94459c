package com.sonyericsson.j2.lwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;


import com.sonyericsson.j2.preferences.Extensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * LWM must be installed at the minimum version; the upgrade dialog gets its own activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LwmUpgradeControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void installLwm(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = Extensions.LWM_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void notCompatibleWhenMissing() {
        assertFalse(new LwmUpgradeController().isCompatibleLwmInstalled(context));
    }

    @Test
    public void notCompatibleWhenTooOld() {
        installLwm(LwmUpgradeController.MIN_LWM_VERSION_CODE - 1);
        assertFalse(new LwmUpgradeController().isCompatibleLwmInstalled(context));
    }

    @Test
    public void compatibleAtMinimumVersion() {
        installLwm(LwmUpgradeController.MIN_LWM_VERSION_CODE);
        assertTrue(new LwmUpgradeController().isCompatibleLwmInstalled(context));
    }

    @Test
    public void upgradeDialogStartsItsOwnActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LwmUpgradeController().showLwmUpgradeDialog(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LwmUpgradeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void upgradeActivityShowsTheDialog() {
        Robolectric.buildActivity(LwmUpgradeActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
