/*
 * Checks LWM detection and the upgrade offer against Robolectric's package manager: with nothing
 * installed LWM counts as incompatible, and an install at exactly MIN_LWM_VERSION_CODE counts as
 * compatible. LwmUpgradeActivity's dialog leads to LWM's market page. The tests run with a plain
 * Application in place of the app's own Application class.
 */
package com.sonyericsson.j2.lwm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sonyericsson.j2.preferences.Extensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** LWM must be installed at the minimum version; else its upgrade is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LwmUpgradeControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void compatibleOnlyWhenInstalledAtTheMinimumVersion() {
        // The shadow package manager starts without the LWM package.
        assertFalse(new LwmUpgradeController().isCompatibleLwmInstalled(app));
        PackageInfo info = new PackageInfo();
        info.packageName = Extensions.LWM_PACKAGE;
        // A version code equal to the minimum is enough.
        info.versionCode = LwmUpgradeController.MIN_LWM_VERSION_CODE;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(new LwmUpgradeController().isCompatibleLwmInstalled(app));
    }

    @Test
    public void upgradeDialogOpensLwmsMarketPage() {
        LwmUpgradeActivity activity =
                Robolectric.buildActivity(LwmUpgradeActivity.class).setup().get();
        // The activity shows its dialog during setup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's handler has started the market activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market intent's data names the LWM package.
        assertEquals("market://details?id=" + Extensions.LWM_PACKAGE, market.getDataString());
    }
}
