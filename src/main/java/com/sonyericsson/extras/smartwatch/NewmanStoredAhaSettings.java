/*
 * Adds watch-specific settings to StoredAhaSettings on top of Android SharedPreferences. Each
 * extension stores its own widget-enabled flag, and widget order is kept in a separate private
 * file called "widgetOrder". The clock type lives in the general settings, and a change to it is
 * passed to NewmanSettingsObservers. The constructor runs a versioned upgrade that moves stored
 * values from the old layout to PREFERENCE_VERSION.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.SortSettings;
import com.sonyericsson.j2.StoredAhaSettings;
import com.sonyericsson.j2.StoredSortSettings;
import com.sonyericsson.j2.content.Aea;

import java.util.LinkedList;
import java.util.List;

public class NewmanStoredAhaSettings extends StoredAhaSettings {

    /**
     * Target version of the stored layout; upgrade() runs each step above the stored version up to
     * this one.
     */
    private static final int PREFERENCE_VERSION = 2;
    public static final String SELECTED_CLOCK_INDEX = "ClockIndex";
    private static final String PERFERENCE_VERSION_KEY = "preferenceVersion";
    private static final String WIDGET_ORDER_PREFS_NAME = "widgetOrder";

    /**
     * Observers of clock type changes; they are called from onGeneralSettingsChanged in the order
     * they were added.
     */
    private final LinkedList<NewmanSettingsObserver> mNewmanSettingsObservers = new LinkedList<NewmanStoredAhaSettings.NewmanSettingsObserver>();

    /**
     * Read from a string resource at construction, so the key text comes from the app's resources.
     */
    private final String ENABLE_WIDGET_PREF_KEY;

    private final StoredSortSettings widgetSortSettings;

    public interface NewmanSettingsObserver {
        void onClockTypeChanged();
    }

    public NewmanStoredAhaSettings(Context context) {
        super(context);
        ENABLE_WIDGET_PREF_KEY = context.getString(R.string.enable_widget_pref_key);
        widgetSortSettings = new StoredSortSettings(context.getSharedPreferences(WIDGET_ORDER_PREFS_NAME, Context.MODE_PRIVATE));
        // Runs after the key and the sort settings are set up, so upgrade steps can use them.
        upgrade();
    }

    protected synchronized void notifyExtensionSettingsObservers(String packageName, final String key) {
        // A change to the widget-enabled key is sent to every settings observer as
        // onWidgetEnabledDisabled; any other key goes to the base class.
        if (key.equals(ENABLE_WIDGET_PREF_KEY)) {
            for (AhaSettings.AhaSettingsObserver observer : settingsObservers) {
                observer.onWidgetEnabledDisabled(packageName);
            }
        } else {
            super.notifyExtensionSettingsObservers(packageName, key);
        }
    }

    @Override
    public void enableWidget(String packageName, boolean enable) {
        SharedPreferences.Editor editor = getExtensionPreferences(packageName).edit();
        editor.putBoolean(ENABLE_WIDGET_PREF_KEY, enable);
        editor.commit();
    }

    @Override
    public boolean isWidgetEnabled(String packageName) {
        // Returns true when the flag was never stored; isWidgetEnabledSet tells "unset" apart from
        // an explicit true.
        return getExtensionPreferences(packageName).getBoolean(ENABLE_WIDGET_PREF_KEY, true);
    }

    @Override
    public boolean isWidgetEnabledSet(String packageName) {
        return getExtensionPreferences(packageName).contains(ENABLE_WIDGET_PREF_KEY);
    }

    @Override
    public void setWidgetOrder(String aeaPackageName, int order) {
        widgetSortSettings.setOrder(aeaPackageName, order);
    }

    public void setWidgetOrder(List<Aea> widgetList) {
        widgetSortSettings.setOrder(widgetList);
    }

    @Override
    public void removeWidgetOrder(String aeaPackageName) {
        widgetSortSettings.removeOrder(aeaPackageName);
    }

    @Override
    public void removeAea(String aeaPackageName) {
        super.removeAea(aeaPackageName);
        // Also drops the widget order, so a removed app leaves no order entry behind.
        widgetSortSettings.removeOrder(aeaPackageName);
    }

    @Override
    public SortSettings getWidgetSortSettings() {
        return widgetSortSettings;
    }

    public int getClockType() {
        // New installs default to clock type 8; the old default of 0 is used only during
        // migration.
        return getGeneralSettings().getInt(SELECTED_CLOCK_INDEX, 8);
    }

    /**
     * Returns 0 when nothing is stored, which was the default meaning under version 1.
     */
    private int getClockTypeOldDefault() {
        return getGeneralSettings().getInt(SELECTED_CLOCK_INDEX, 0);
    }

    public void setClockType(int type) {
        getGeneralSettings().edit().putInt(SELECTED_CLOCK_INDEX, type).commit();
    }

    public void addNewmanSettingsObserver(NewmanSettingsObserver observer) {
        mNewmanSettingsObservers.add(observer);
    }

    public void removeNewmanSettingsObserver(NewmanSettingsObserver observer) {
        mNewmanSettingsObservers.remove(observer);
    }

    @Override
    protected void onGeneralSettingsChanged(SharedPreferences preferances, String key) {
        // Only the clock index key notifies observers; other general keys are ignored here.
        if (key.equals(SELECTED_CLOCK_INDEX)) {
            for (NewmanSettingsObserver observer : mNewmanSettingsObservers) {
                observer.onClockTypeChanged();
            }
        }
    }

    private int getVersion() {
        // A missing version key is treated as version 1, the layout used before versioning.
        return getGeneralSettings().getInt(PERFERENCE_VERSION_KEY, 1);
    }

    private void setVersion(int version) {
        getGeneralSettings().edit().putInt(PERFERENCE_VERSION_KEY, version).commit();
    }

    private void upgrade() {
        // The counter is raised before the switch, so i names the step being applied. For example,
        // a stored version of 1 runs case 2, saves 2, then stops because 2 < 2 is false.
        for (int i = getVersion(); i < PREFERENCE_VERSION;) {
            i++;
            switch (i) {
                case 2:
                    upgradeClockTypeFrom1To2();
                    upgradeNotificationEnabledFromCheckboxToList();
                    break;
                default:
                    AhaLog.d("Preference upgrade version error " + i);
                    break;
            }
            // The version is saved after each step, so a later start continues from the next step.
            setVersion(i);
        }
    }

    /**
     * Convert deprecated item ids for clock type to new item ids
     */
    private void upgradeClockTypeFrom1To2() {
        // Using getClockTypeOldDefault to get right default value.
        switch (getClockTypeOldDefault()) {
            // Maps old ids to new ones: 0→0, 1→6, 2→7. Writing 0 explicitly keeps an upgraded user
            // who never chose a clock on clock 0 instead of the new default of 8.
            case 0:
                setClockType(0);
                break;
            case 1:
                setClockType(6);
                break;
            case 2:
                setClockType(7);
                break;

            // Any other stored value is left as it is and only logged.
            default:
                AhaLog.d("upgradeClockTypeFrom1To2 " + getClockType());
                break;
        }
    }

}
