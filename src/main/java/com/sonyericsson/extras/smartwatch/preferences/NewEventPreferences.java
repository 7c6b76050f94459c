package com.sonyericsson.extras.smartwatch.preferences;

import android.preference.PreferenceActivity;

/**
 * Preferences for newevent
 */
public class NewEventPreferences extends PreferenceActivity {
}
