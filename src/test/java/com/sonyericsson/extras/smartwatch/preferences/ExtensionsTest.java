/*
 * Covers the Extensions list. Prelisted extensions that are not installed come first with a
 * download row, installed ones follow, and a click opens either a store page or the
 * ExtensionPreferences screen. An installed com.android.vending package decides between https and
 * market links, and whether the market search row exists at all. The search's category dialog
 * survives activity recreation. The list follows engine settings after a pause and resume, and it
 * picks up entries registered through the LWM content provider.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sonyericsson.extras.smartwatch.AppTestCase;
import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.lwm.LwmContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Extensions list (NewmanExtensions). */
public class ExtensionsTest extends AppTestCase {

    private static final String CALL = "com.sonyericsson.extras.liveware.extension.call";

    @Test
    public void listsPrelistedThenInstalledAndClicksOpenThem() throws Exception {
        connectWatch();
        NewmanExtensions screen = Robolectric.buildActivity(NewmanExtensions.class).setup().get();
        assertNull("no market search without Google Play", screen.findPreference("searchForAppsPrefKey"));
        PreferenceGroup apps = apps(screen);
        // Only Calls is not installed, so it alone reads Tap to download; the installed extensions
        // follow in the order shown.
        assertEquals("Calls: Tap to download, New events: Enabled, Messages: Enabled, "
                + "Weather: Enabled, Remote: Enabled", describe(apps));
        // Row 2 is Messages, and its icon bitmap must match the applications drawable.
        assertTrue("the extension's own icon", hasIcon(apps.getPreference(2), R.drawable.applications));

        click(apps.getPreference(0));
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // With no Play package installed, the download opens the web store page for the call
        // extension.
        assertEquals("https://play.google.com/store/apps/details?id=" + CALL,
                download.getDataString());

        click(apps.getPreference(2));
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExtensionPreferences.class.getName(), settings.getComponent().getClassName());
        assertEquals("com.example.messages", settings.getStringExtra("packageName"));
    }

    @Test
    public void marketSearchUsesTheChosenCategoryAfterRecreation() throws Exception {
        installGooglePlay();
        connectWatch();
        ActivityController<NewmanExtensions> controller =
                Robolectric.buildActivity(NewmanExtensions.class).setup();
        click(apps(controller.get()).getPreference(0));
        assertEquals("market://details?id=" + CALL,
                shadowOf(controller.get()).getNextStartedActivity().getDataString());

        click(controller.get().findPreference("searchForAppsPrefKey"));
        // Picks category 2 without confirming it, so the pending choice alone has to outlive
        // recreate().
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        controller.recreate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the category dialog comes back", dialog.isShowing());
        assertEquals("with the picked category", 2, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent search = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The query is the fixed quoted phrase, a space, then the category word; category 2 gives
        // clock.
        assertEquals("market://search?q='LiveWare extension for SmartWatch' clock",
                search.getDataString());
        assertFalse(dialog.isShowing());

        // A new search shows "All" checked, and searches it unless another is picked.
        click(controller.get().findPreference("searchForAppsPrefKey"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With category 0, All, nothing follows the space.
        assertEquals("market://search?q='LiveWare extension for SmartWatch' ",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void followsSettingsAndLwm() throws Exception {
        connectWatch();
        ActivityController<NewmanExtensions> controller =
                Robolectric.buildActivity(NewmanExtensions.class).setup();
        engine().getAhaSettings().enableAea("com.example.messages", false);
        idle();
        // The screen shows the engine-side change only after the pause and resume.
        controller.pause().resume();
        PreferenceGroup apps = apps(controller.get());
        assertEquals("Calls: Tap to download, New events: Disabled, Messages: Disabled, "
                + "Weather: Enabled, Remote: Enabled", describe(apps));
        // With Messages off, New events has no notification extension left, so its row is disabled
        // and also reads Disabled.
        assertFalse("new events has no notification extension left",
                apps.getPreference(1).isEnabled());

        // Registers an LWM extension for the call package, with a widget API registration for this
        // host app. The list picks it up without a pause and resume: the Calls download row is
        // dropped and Phone calls is appended at the end.
        Uri row = insert(LwmContract.Extension.URI, LwmContract.Extension.NAME, "Phone calls",
                LwmContract.Extension.PACKAGE_NAME, CALL);
        insert(LwmContract.ApiRegistration.URI, LwmContract.ApiRegistration.EXTENSION_ID,
                ContentUris.parseId(row), LwmContract.ApiRegistration.HOST_APP_PACKAGE_NAME,
                app.getPackageName(), LwmContract.ApiRegistration.WIDGET_API_VERSION, 1);
        apps = apps(controller.get());
        assertEquals("New events: Disabled, Messages: Disabled, Weather: Enabled, "
                + "Remote: Enabled, Phone calls: Enabled", describe(apps));
        // The inserted row has no icon URI, so the missing-source icon is shown instead.
        assertTrue("no icon URI", hasIcon(apps.getPreference(4), R.drawable.missing_source_icon));
    }

    private static PreferenceGroup apps(NewmanExtensions screen) {
        return (PreferenceGroup) screen.findPreference("myAppsPrefKey");
    }

    /**
     * Joins the rows as title, colon, summary, separated by commas and with no leading separator.
     */
    private static String describe(PreferenceGroup apps) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < apps.getPreferenceCount(); i++) {
            Preference p = apps.getPreference(i);
            sb.append(i == 0 ? "" : ", ").append(p.getTitle()).append(": ").append(p.getSummary());
        }
        return sb.toString();
    }

    /**
     * Inflates the preference's row view under a throwaway ListView parent and takes the image in
     * R.id.icon. Bitmap.sameAs then compares its size, config and pixels with the decoded
     * resource.
     */
    private static boolean hasIcon(Preference p, int drawable) {
        ListView parent = new ListView(p.getContext());
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) p.getView(null, parent)
                .findViewById(R.id.icon)).getDrawable();
        return icon.getBitmap().sameAs(
                BitmapFactory.decodeResource(p.getContext().getResources(), drawable));
    }

    private static void click(Preference p) {
        // A disabled row would ignore a real tap, so the helper refuses to click it before calling
        // the listener directly.
        assertTrue(p.isEnabled());
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    private void installGooglePlay() {
        // Registering a package named com.android.vending with the shadow package manager makes
        // the screen treat Google Play as present.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
    }
}
