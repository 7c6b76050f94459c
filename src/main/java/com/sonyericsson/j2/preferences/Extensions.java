/*
 * Builds the extension list screen in one category: first, suggested downloadable extensions that
 * are not installed, then installed extensions with their icon, enabled state and a link to their
 * settings. reloadExtensions rebuilds that category on every resume and whenever the AeaProvider
 * reports a synced list, posting through a Handler. Store actions build view intents from fixed
 * market URI prefixes, or open an alternative link when Google Play is absent, in which case the
 * search entry is also removed. The list observer is added in onCreate and removed in onDestroy.
 */
package com.sonyericsson.j2.preferences;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;

import com.sonyericsson.j2.AeaListObserver;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.MarketUtils;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Extensions extends PreferenceActivity {

    public static final String LWM_PACKAGE = "com.sonyericsson.extras.liveware";
    public static final String CALL_EXTENSION_PACKAGE = "com.sonyericsson.extras.liveware.extension.call";
    public static final String CALL_LOG_EXTENSION_PACKAGE = "com.sonyericsson.extras.liveware.extension.call_log";

    /**
     * Key of the search entry; onKeyUp checks that the entry still exists, since onCreate removes
     * it when Google Play is absent.
     */
    private static final String SEARCH_PREF_KEY = "searchForAppsPrefKey";
    private static final String PACKAGE_DETAILS = "market://details?id=";
    private static final String ARBITRARY_SEARCH = "market://search?q=";

    /**
     * Device marketing name from the config, used in the store search text.
     */
    private String marketingName;
    private AhaEngine mAhaEngine;
    private AeaProvider mAeaProvider;
    private Handler mHandler;
    /**
     * Read once in onCreate; it selects both the suggested-list XML and what a click on a
     * suggestion opens.
     */
    private boolean mIsGooglePlayInstalled;

    private final Runnable mReloadListRunnable = new Runnable() {
        @Override
        public void run() {
            reloadExtensions();
        }
    };

    /**
     * Only full syncs reload the list; single additions and removals are ignored here.
     */
    private final AeaListObserver mAeaListObserver = new AeaListObserver() {

        @Override
        public void onAeaListSynced() {
            // Posts instead of reloading directly, so the reload runs on the handler's thread, the
            // one that ran onCreate.
            mHandler.post(mReloadListRunnable);
        }

        @Override
        public void onAeaRemoved(Aea app) {
        }

        @Override
        public void onAeaAdded(Aea app) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        addPreferencesFromResource(R.xml.extensions_preferences);
        marketingName = ((Aha)getApplicationContext()).getLwmConfig().getDeviceConfig().getMarketingName();

        mAhaEngine = ((Aha) getApplication()).getAhaEngine();
        mAeaProvider = mAhaEngine.getAeaProvider();
        // Paired with removeListener in onDestroy.
        mAeaProvider.addListener(mAeaListObserver);

        mIsGooglePlayInstalled = MarketUtils.isGooglePlayInstalled(this);
        Preference searchPref = findPreference(SEARCH_PREF_KEY);
        if (searchPref != null) {
            if (mIsGooglePlayInstalled) {
                searchPref.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        searchExtensions();
                        return true;
                    }
                });
            } else {
                getPreferenceScreen().removePreference(searchPref);
            }

        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Position 0 is treated as the search entry: center or enter on it starts the search, but
        // only while that entry is present.
        if (getSelectedItemPosition() == 0
                && isSelectKey(keyCode)
                && findPreference(SEARCH_PREF_KEY) != null) {
            searchExtensions();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    protected void onDestroy() {
        mAeaProvider.removeListener(mAeaListObserver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Rebuilds on each resume, so the list reflects the provider and the settings every time
        // the screen is shown.
        reloadExtensions();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void reloadExtensions() {
        AhaLog.d("Reloading extensions lists.");
        final List<Aea> aeaList = mAeaProvider.getLwmAeaList();

        // My Extensions
        PreferenceCategory myApplications = (PreferenceCategory) findPreference("myAppsPrefKey");
        // Cleared first, so each reload starts from an empty category and entries are not
        // repeated.
        myApplications.removeAll();

        // One counter orders the suggestions first and the installed extensions after them; e.g.
        // three suggestions take 0 to 2 and the first installed one gets 3.
        int order = 0;
        if (mIsGooglePlayInstalled) {
            // Inflates the suggested list into the screen on every reload; its category is removed
            // again below once its entries have been copied.
            addPreferencesFromResource(R.xml.prelisted_extensions);
        } else {
            addPreferencesFromResource(R.xml.prelisted_extensions_play_now);
        }

        PreferenceCategory prelistedApplications = (PreferenceCategory) findPreference("prelisted_extensions");
        // Drops suggestions whose key matches an installed extension's package name, so installed
        // items are not offered again.
        for (Aea app : aeaList) {
            IconPreference prelistedPreference = (IconPreference) prelistedApplications.findPreference(app.getPackageName());
            if (prelistedPreference != null) {
                prelistedApplications.removePreference(prelistedPreference);
            }
        }

        for (int i=0; i < prelistedApplications.getPreferenceCount(); i++) {
            final IconPreference pref = (IconPreference) prelistedApplications.getPreference(i);
            // A suggestion that has a filter is shown only when Build.MANUFACTURER contains that
            // filter.
            if (!isFilteredOut(pref.getFilter())) {
                pref.setOrder(order++);
                pref.setSummary(R.string.extension_download);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // With Google Play, the key is used as the package id for the store
                        // details page; otherwise the preference's alternative link is opened.
                        if (mIsGooglePlayInstalled) {
                            sendMarketExtensionDetailsIntent(preference.getKey());
                        } else {
                            if (preference instanceof IconPreference) {
                                openMarketUrl(((IconPreference)preference).getAlternativeLink());
                            } else {
                                AhaLog.d("Unexpected preference class");
                            }
                        }
                        return true;
                    }
                });
                myApplications.addPreference(pref);
            }
        }
        getPreferenceScreen().removePreference(prelistedApplications);

        for (final Aea aea : aeaList) {
            IconPreference pref = createPreference(aea.getName());
            pref.setOrder(order++);

            Drawable icon;
            // Any failure in reading or decoding the icon, including a null bitmap failing in
            // setDensity, falls back to the missing-icon drawable.
            try {
                icon = decodeAppIcon(aea.getIconUri());
            } catch (Exception e) {
                icon = getResources().getDrawable(R.drawable.missing_source_icon);
            }
            pref.setIcon(icon);

            if (isAeaEnabled(mAhaEngine, aea)) {
                pref.setSummary(R.string.extension_enabled);
            } else {
                pref.setSummary(R.string.extension_disabled);
            }
            // Extensions that are not clickable are shown greyed out; here every one is clickable
            // unless a subclass overrides isAeaClickable.
            if (isAeaClickable(mAhaEngine, aea)) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent =
                                ((Aha)getApplicationContext()).getExtensionPreferencesActivityIntent();
                        // The settings activity receives the extension's package name under the
                        // packageName extra.
                        intent.putExtra("packageName", aea.getPackageName());
                        startActivity(intent);
                        return true;
                    }
                });
            } else {
                pref.setEnabled(false);
            }
            myApplications.addPreference(pref);
        }
    }

    /**
     * True hides the item. A null filter keeps it; e.g. filter "abc" keeps it only if the
     * manufacturer string contains "abc".
     */
    private boolean isFilteredOut(String filter) {
        return filter != null && !Build.MANUFACTURER.contains(filter);
    }

    protected boolean isAeaClickable(AhaEngine ahaEngine, Aea aea) {
        return true;
    }

    protected boolean isAeaEnabled(AhaEngine ahaEngine, Aea aea) {
        AhaSettings ahaSettings = ahaEngine.getAhaSettings();
        return ahaSettings.isAeaEnabled(aea.getPackageName());
    }

    /**
     * Opens the URI through the content resolver and throws IOException if the stream cannot be
     * opened. DENSITY_NONE makes the bitmap draw at its pixel size without density scaling.
     */
    public BitmapDrawable decodeAppIcon(String uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return new BitmapDrawable(getResources(), bitmap);
    }

    private IconPreference createPreference(String name) {
        IconPreference pref = new IconPreference(this);
        pref.setTitle(name);
        return pref;
    }

    /**
     * The quoted marketing-name phrase comes first, then any extra terms joined by spaces; e.g.
     * name X with extras a and b searches 'LiveWare extension for X' a b.
     */
    public void sendMarketExtensionsSearchIntent(String... extraSearchStrings) {
        String search = "'LiveWare extension for " + marketingName + "'";
        if (extraSearchStrings.length > 0) {
            search += " " + join(" ", extraSearchStrings);
        }
        marketLaunch(ARBITRARY_SEARCH, search);
    }

    public void sendMarketExtensionDetailsIntent(final String key) {
        marketLaunch(PACKAGE_DETAILS, key);
    }

    public void openMarketUrl(String url) {
        MarketUtils.openUrl(this, url);
    }

    public void searchExtensions() {
        sendMarketExtensionsSearchIntent();
    }

    private void marketLaunch(final String method, final String argument) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the store activity start in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(method + argument);
        i.setData(uri);
        AhaLog.d("Newman extension launching " + uri);
        try {
            startActivity(i);
        } catch (RuntimeException e) {
            AhaLog.d("MarketUtils couldn't launch Market");
        }
    }

    /**
     * Returns an empty string for null or empty input and places the separator only between
     * elements; e.g. "-" with a, b, c gives a-b-c.
     */
    public static String join(final String separator, final String[] elements) {
        StringBuilder builder = new StringBuilder();
        if (elements != null) {
            Iterator<String> iter = Arrays.asList(elements).iterator();
            if (iter.hasNext()) {
                builder.append(iter.next());
                while (iter.hasNext()) {
                    builder.append(separator).append(iter.next());
                }
            }
        }
        return builder.toString();
    }

}
