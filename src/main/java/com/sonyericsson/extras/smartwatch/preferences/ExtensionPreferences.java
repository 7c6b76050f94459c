/*
 * Shows the general settings of one extension, named by the "packageName" intent extra and looked
 * up through the engine's AeaProvider. The values live in a private shared-preferences file named
 * after that package. Preferences the extension cannot use are removed from the screen. The
 * notification summary follows the stored value through a change listener registered in onCreate
 * and unregistered in onDestroy.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

/**
 * General extension preferences
 */
public class ExtensionPreferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** Pointer to the notification preference */
    private Preference mNotificationPreference;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives null, which goes both to getAea and to setSharedPreferencesName.
        String packageName = getIntent().getStringExtra("packageName");
        AhaEngine engine = ((Aha) getApplication()).getAhaEngine();
        AeaProvider provider = engine.getAeaProvider();
        final Aea aea = provider.getAea(packageName);
        super.onCreate(savedInstanceState);

        // Set the name to the shared preferences correct name
        PreferenceManager prefMgr = getPreferenceManager();
        // The name and mode must be set before addPreferencesFromResource, so the inflated
        // preferences bind to this package's file.
        prefMgr.setSharedPreferencesName(packageName);
        prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.extension_general_preferences);
        // With no matching extension, a toast is shown and the general preferences stay on screen
        // unchanged.
        if (aea == null) {
            Toast.makeText(getApplicationContext(), "Loading failed: Unknown extension",
                    Toast.LENGTH_LONG).show();
            AhaLog.d("ExtensionPreferences: Aea is null");
        } else {
            // Changes the title of the page
            setTitle(aea.getName());
            // Names the enable preference after the extension
            Preference enableExtensionPref = findPreference(getString(R.string.enable_aea_pref_key));
            enableExtensionPref.setTitle(aea.getName());

            // Use custom preferences if present from the extension
            Preference customPreferences = findPreference("extensionGeneralCustomSettingsPref");
            mNotificationPreference = findPreference(getText(R.string.notify_pref_key2));
            Preference showInNewEventsPreference = findPreference(getText(
                    R.string.show_in_new_event_flow_key));
            Preference displayAsWidgetPreference = findPreference(getText(
                    R.string.enable_widget_pref_key));
            // Fills in the summary once here, since the listener only fires on later changes.
            setNotificationSummary(mNotificationPreference.getSharedPreferences());

            PreferenceScreen ps = getPreferenceScreen();
            SharedPreferences sp = ps.getSharedPreferences();
            sp.registerOnSharedPreferenceChangeListener(this);

            // Removes the menu if we are on newevents to prevent showing in new events for newevents
            if ("com.sonyericsson.j2.newevents".equals(packageName)) {
                ps.removePreference(mNotificationPreference);
                ps.removePreference(showInNewEventsPreference);
            }

            if (aea.getConfigurationActivity() == null) {
                ps.removePreference(customPreferences);
            }

            // These removals can repeat the newevents ones. Removing a preference that is already
            // gone has no effect.
            if (!aea.usesNotificationApi()) {
                ps.removePreference(mNotificationPreference);
                ps.removePreference(showInNewEventsPreference);
            }

            // The widget option stays if the extension uses either the widget or the notification
            // API.
            if(!aea.usesWidgetApi() && !aea.usesNotificationApi()) {
                ps.removePreference(displayAsWidgetPreference);
            }

            // Checks if the extension supports custom preferences
            if (customPreferences != null) {
                // If extension has a custom preferences title set that
                if (aea.getConfigurationText() != null && aea.getConfigurationText().length() > 0) {
                    customPreferences.setTitle(aea.getConfigurationText());
                }
                // Starts the correct intent when preference clicked
                customPreferences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            // If no activity handles the intent, the trace is printed and the
                            // click is still reported as handled.
                            startActivity(aea.getConfigurationActivityIntent());
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the notification key changes the summary; other keys are ignored.
        if (key.equals(getText(R.string.notify_pref_key2))) {
            setNotificationSummary(sharedPreferences);
        }
    }

    private void setNotificationSummary(SharedPreferences sharedPreferences) {
        // Falls back to "2" when the preference has never been stored.
        String valueString = sharedPreferences.getString(
                getString(R.string.notify_pref_key2),
                "2");
        // The stored string is parsed and used as an index into notificationChoices; with the
        // default "2", the third entry is shown. A non-numeric value throws NumberFormatException,
        // and an index past the array throws ArrayIndexOutOfBoundsException.
        int value = new Integer(valueString);
        String[] notifications = getResources().getStringArray(R.array.notificationChoices);
        mNotificationPreference.setSummary(notifications[value]);
    }

}
