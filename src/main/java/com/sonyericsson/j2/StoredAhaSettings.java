/*
 * Stores app-wide and per-extension settings in SharedPreferences and reports extension changes to
 * registered observers. The general file holds the event ids. The "extensions" file lists each
 * known extension's package name as a key. Each extension also has its own file named by that
 * package. getExtensionPreferences adds unknown packages to that list and attaches a shared change
 * listener. The listener maps the changed file back to its package and notifies observers about
 * two keys. Changes to the general file go to the abstract onGeneralSettingsChanged. App order is
 * handled by StoredSortSettings, and close detaches the listeners.
 */
package com.sonyericsson.j2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sonyericsson.j2.content.Aea;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class StoredAhaSettings implements AhaSettings {

    private static final String PREFS_NAME = "_preferences";
    /**
     * Name of the file that lists the extension packages; only its keys are read, and each value
     * is stored as true.
     */
    private static final String EXTENSION_PREFS_NAME = "extensions";
    /**
     * Old boolean notification key, read only by the upgrade to the string form.
     */
    private static final String OLD_NOTIFY_KEY = "notifyPref";
    private static final String LAST_FETCHED_EVENT_ID = "lastFetchedEventId";
    private static final String LAST_NOTIFIED_EVENT_ID = "lastNotifiedEventId";
    private static final String APP_ORDER_PREFS_NAME = "appOrderPref";

    /**
     * String values stored under NOTIFICATION_PREF_KEY: message, icon and disabled.
     */
    public static final String NOTIFY_ENABLED_MESSAGE = "0";
    public static final String NOTIFY_ENABLED_ICON = "1";
    public static final String NOTIFY_DISABLED = "2";

    /**
     * Maps each extension's preference file to its package name, so the shared listener can tell
     * which extension changed; removeAea deletes entries and close walks the keys.
     */
    private Map<SharedPreferences, String> pkgNamesByPreferences;
    protected final SharedPreferences settings;
    protected final Context context;
    private final StoredSortSettings appSortSettings;

    /**
     * Guarded by this object's monitor in addObserver and notifyExtensionSettingsObservers.
     */
    protected final LinkedList<AhaSettingsObserver> settingsObservers;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; a listener
     * created inline could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener extensionPreferencesChangeListener;

    /**
     * Keys loaded from string resources in the constructor; the listener and the getters compare
     * against them.
     */
    private final String ENABLE_AEA_PREF_KEY;
    private final String SHOW_IN_NEW_EVENT_FLOW_KEY;
    private final String NOTIFICATION_PREF_KEY;

    private final GeneralSettingsChangeListener mGeneralSettingsChangeListener;

    public StoredAhaSettings(Context context) {
        this.context = context;

        ENABLE_AEA_PREF_KEY = this.context.getString(R.string.enable_aea_pref_key);
        SHOW_IN_NEW_EVENT_FLOW_KEY = this.context.getString(R.string.show_in_new_event_flow_key);
        NOTIFICATION_PREF_KEY = this.context.getString(R.string.notify_pref_key2);

        // The file name is the app's package name plus "_preferences", so for package a.b the
        // file is a.b_preferences.
        this.settings = context.getSharedPreferences(context.getPackageName() + PREFS_NAME,
                Context.MODE_PRIVATE);

        // The map and the listener must exist before the loop below, because
        // addExtensionSettingsObserver uses both.
        pkgNamesByPreferences = new HashMap<SharedPreferences, String>();

        extensionPreferencesChangeListener = new ExtensionPreferencesChangeListener();

        // Attaches the listener for every extension already listed from earlier runs, so their
        // changes are reported from the start.
        for (String pkgName : getInstalledExtensionsPreferences().getAll().keySet()) {
            addExtensionSettingsObserver(pkgName);
        }

        settingsObservers = new LinkedList<AhaSettingsObserver>();

        appSortSettings = new StoredSortSettings(
                context.getSharedPreferences(APP_ORDER_PREFS_NAME, Context.MODE_PRIVATE));

        mGeneralSettingsChangeListener = new GeneralSettingsChangeListener();
        settings.registerOnSharedPreferenceChangeListener(mGeneralSettingsChangeListener);
    }

    private void addExtensionSettingsObserver(String extensionPackageName) {
        AhaLog.d("Adding extension settings observer for %s.", extensionPackageName);
        // getExtensionPreferences has already listed the package at this point, so it does not
        // call back here.
        SharedPreferences extensionSettings = getExtensionPreferences(extensionPackageName);
        pkgNamesByPreferences.put(extensionSettings, extensionPackageName);
        extensionSettings
                .registerOnSharedPreferenceChangeListener(extensionPreferencesChangeListener);
    }

    /**
     * Only the enable key and the new-event-flow key reach observers; changes to any other key in
     * an extension file are ignored here.
     */
    protected synchronized void notifyExtensionSettingsObservers(String pkgName, String key) {
        if (key.equals(ENABLE_AEA_PREF_KEY)) {
            for (AhaSettingsObserver observer : settingsObservers) {
                observer.onAeaEnabledDisabled(pkgName);
            }
        } else if (key.equals(SHOW_IN_NEW_EVENT_FLOW_KEY)) {
            for (AhaSettingsObserver observer : settingsObservers) {
                observer.onShowAeaInNewEventFlowChanged(pkgName);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#addObserver(com.sonyericsson.j2. AhaSettingsObserver)
     */
    @Override
    public synchronized void addObserver(AhaSettings.AhaSettingsObserver observer) {
        // Duplicates are skipped, so an observer gets each change only once.
        if (!settingsObservers.contains(observer)) {
            settingsObservers.add(observer);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isAeaEnabled(java.lang.String)
     */
    @Override
    public boolean isAeaEnabled(String packageName) {
        // With no stored value this returns true, so a new extension counts as enabled.
        return getExtensionPreferences(packageName).getBoolean(ENABLE_AEA_PREF_KEY, true);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#enableAea(java.lang.String, boolean)
     */
    @Override
    public void enableAea(String packageName, boolean enable) {
        Editor editor = getExtensionPreferences(packageName).edit();
        editor.putBoolean(ENABLE_AEA_PREF_KEY, enable);
        // commit writes at once and fires the extension listener, which calls onAeaEnabledDisabled
        // on each observer.
        editor.commit();
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#setAppOrder(java.lang.String, int)
     */
    @Override
    public void setAppOrder(String pkgName, int order) {
        appSortSettings.setOrder(pkgName, order);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#setAppOrder(java.util.List)
     */
    @Override
    public void setAppOrder(List<Aea> aeas) {
        appSortSettings.setOrder(aeas);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#removeAppOrder(java.lang.String)
     */
    @Override
    public void removeAppOrder(String pkgName) {
        appSortSettings.removeOrder(pkgName);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isNotificationEnabled(java.lang.String)
     */
    @Override
    public boolean isNotificationEnabled(String packageName) {
        // A missing value defaults to "0", and "1" (icon) also counts as enabled; only "2" turns
        // notifications off.
        boolean disabled = getExtensionPreferences(packageName)
                .getString(NOTIFICATION_PREF_KEY, NOTIFY_ENABLED_MESSAGE).equals(NOTIFY_DISABLED);
        return !disabled;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isNotificationMessageEnabled(java.lang.String)
     */
    @Override
    public boolean isNotificationMessageEnabled(String packageName) {
        // True only for "0"; "1" (icon) returns false here even though isNotificationEnabled
        // returns true for it.
        return getExtensionPreferences(packageName)
                .getString(NOTIFICATION_PREF_KEY, NOTIFY_ENABLED_MESSAGE)
                .equals(NOTIFY_ENABLED_MESSAGE);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isCallNotificationEnabled()
     */
    @Override
    public boolean isCallNotificationEnabled() {
        // Fixed answers at this level; the methods are not final, so subclasses can override them.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isTtsEnabled()
     */
    @Override
    public boolean isTtsEnabled() {
        return false;
    }

    @Override
    public void enableTts(boolean isEnabled) {
    }

    /**
     * Checks if extension can use tts.
     * @param packageName
     * @return true if extension can play TTS, false otherwise
     */
    @Override
    public boolean isTtsExtensionEnabled(String packageName) {
        return false;
    }

    /**
     * Get current language.
     * @return the language
     */
    @Override
    public String getTtsLanguage() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.j2.AhaSettings#setLastFetchedEventId(int)
     */
    @Override
    public void setLastFetchedEventId(int eventId) {
        Editor editor = settings.edit();
        editor.putInt(LAST_FETCHED_EVENT_ID, eventId);
        editor.commit();
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#getLastFetchedEventId()
     */
    @Override
    public int getLastFetchedEventId() {
        // Returns 0 when no id has been stored yet.
        return settings.getInt(LAST_FETCHED_EVENT_ID, 0);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#setLastNotifiedEventId(int)
     */
    @Override
    public void setLastNotifiedEventId(int eventId) {
        Editor editor = settings.edit();
        editor.putInt(LAST_NOTIFIED_EVENT_ID, eventId);
        editor.commit();
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#getLastNotifiedEventId()
     */
    @Override
    public int getLastNotifiedEventId() {
        return settings.getInt(LAST_NOTIFIED_EVENT_ID, 0);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#getDisabledAeaPackageNames()
     */
    @Override
    public List<String> getDisabledAeaPackageNames() {
        List<String> pkgNames = new LinkedList<String>();
        // Every listed package is already known, so the isAeaEnabled lookup adds nothing to the
        // list.
        for (String pkgName : getInstalledExtensionsPreferences().getAll().keySet()) {
            if (!isAeaEnabled(pkgName)) {
                pkgNames.add(pkgName);
            }
        }

        return pkgNames;
    }

    private SharedPreferences getInstalledExtensionsPreferences() {
        return context.getSharedPreferences(EXTENSION_PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getGeneralSettings() {
        return this.settings;
    }

    /**
     * Reading settings for an unknown package lists it as installed and attaches the listener, so
     * later lists and removeNonMatchingPackageNames include it.
     */
    protected SharedPreferences getExtensionPreferences(String pkgName) {
        if (!getInstalledExtensionsPreferences().contains(pkgName)) {
            AhaLog.d("Adding %s to list of extension settings.", pkgName);
            getInstalledExtensionsPreferences().edit().putBoolean(pkgName, true).commit();
            addExtensionSettingsObserver(pkgName);
        }

        return context.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
    }

    public void close() {
        // Only extension files still in the map are detached; removeAea has already detached the
        // files it cleared.
        settings.unregisterOnSharedPreferenceChangeListener(mGeneralSettingsChangeListener);
        for (SharedPreferences extensionSettings : pkgNamesByPreferences.keySet()) {
            extensionSettings
                    .unregisterOnSharedPreferenceChangeListener(extensionPreferencesChangeListener);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.j2.AhaSettings#removeAea(java.lang.String)
     */
    @Override
    public void removeAea(String pkgName) {
        // An unlisted package gets listed and registered here first, then removed again below.
        SharedPreferences extensionPreferences = getExtensionPreferences(pkgName);
        // Unregistered first: a clear reports a null key to the listeners.
        extensionPreferences
                .unregisterOnSharedPreferenceChangeListener(extensionPreferencesChangeListener);
        extensionPreferences.edit().clear().commit();

        // Removes the package from the list so later walks over the installed extensions skip it.
        getInstalledExtensionsPreferences().edit().remove(pkgName).commit();

        // Lookups use the same instance that was registered, so the entry removed here is the one
        // close would have walked.
        pkgNamesByPreferences.remove(extensionPreferences);

        // Also drops the package's place in the app order.
        appSortSettings.removeOrder(pkgName);

        AhaLog.d("Removed extension %s.", pkgName);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#removeNonMatchingPackageNames(java.util.Set)
     */
    @Override
    public void removeNonMatchingPackageNames(Set<String> installedPackages) {
        Set<String> preferenceNames = getInstalledExtensionsPreferences().getAll().keySet();

        for (String preferenceName : preferenceNames) {
            if (!installedPackages.contains(preferenceName)) {
                // Each listed package missing from the given set loses its settings file contents,
                // its list entry and its app order.
                removeAea(preferenceName);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#reset()
     */
    @Override
    public void reset() {
        // Clears the general file and the extensions list. The per-extension files and the app
        // order keep their values, and the extension listeners stay registered.
        reset(settings);
        reset(getInstalledExtensionsPreferences());
    }

    /**
     * All keys are removed through one editor and written with a single commit. Any listener on
     * that file gets a call for each removed key; on the general file this means a call to
     * onGeneralSettingsChanged per key.
     */
    public void reset(SharedPreferences settings) {
        Map<String, ?> preferences = settings.getAll();
        Editor editor = settings.edit();
        Set<String> keys = preferences.keySet();
        for (String key : keys) {
            editor.remove(key);
        }

        editor.commit();
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isAeaShownInNewEventFlow(java.lang. String)
     */
    @Override
    public boolean isAeaShownInNewEventFlow(String packageName) {
        // With no stored value this returns true, so an extension appears in the new-event flow by
        // default.
        return getExtensionPreferences(packageName).getBoolean(SHOW_IN_NEW_EVENT_FLOW_KEY, true);
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#getPackageNamesExcludedFromEventFlow()
     */
    @Override
    public List<String> getPackageNamesExcludedFromEventFlow() {
        List<String> pkgNames = new LinkedList<String>();
        for (String pkgName : getInstalledExtensionsPreferences().getAll().keySet()) {
            if (!isAeaShownInNewEventFlow(pkgName)) {
                pkgNames.add(pkgName);
            }
        }

        return pkgNames;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#getAppSortSettings()
     */
    @Override
    public SortSettings getAppSortSettings() {
        return appSortSettings;
    }

    /**
     * Upgrade the preferences of all installed extensions to the new
     * setting whether a notification, a message, or nothing should be shown.
     */
    protected void upgradeNotificationEnabledFromCheckboxToList() {
        // Writes the new value for every listed extension, even one that already has it. Running
        // this again replaces any later choice, including "1" (icon), with "0" or "2".
        for (String pkgName : getInstalledExtensionsPreferences().getAll().keySet()) {
            SharedPreferences preferences = getExtensionPreferences(pkgName);
            // A missing key defaults to true and becomes "0" (message), and false becomes "2"
            // (disabled).
            boolean notifyEnabled = preferences.getBoolean(OLD_NOTIFY_KEY, true);
            String notify;
            if (notifyEnabled) {
                notify = NOTIFY_ENABLED_MESSAGE;
            } else {
                notify = NOTIFY_DISABLED;
            }
            // This key is not one that notifyExtensionSettingsObservers handles, so no observer
            // hears about the upgrade.
            preferences.edit().putString(NOTIFICATION_PREF_KEY, notify).commit();
        }
    }

    /**
     * Called when the general settings has been changed.
     * @param sharedPrefs The changed preferences
     * @param key The preference key that has changed
     */
    protected abstract void onGeneralSettingsChanged(SharedPreferences sharedPrefs, String key);

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isWidgetEnabled(java.lang.String)
     */
    @Override
    public abstract boolean isWidgetEnabled(String packageName);

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#enableWidget(java.lang.String, boolean)
     */
    @Override
    public abstract void enableWidget(String packageName, boolean enable);

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#isWidgetEnabledSet(java.lang.String)
     */
    @Override
    public abstract boolean isWidgetEnabledSet(String packageName);

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#setWidgetOrder(java.lang.String, int)
     */
    @Override
    public abstract void setWidgetOrder(String packageName, int order);

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2.AhaSettings#setWidgetOrder(java.util.List)
     */
    @Override
    public abstract void setWidgetOrder(List<Aea> widgets);

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.j2. AhaSettings#removeWidgetOrder(java.lang.String)
     */
    @Override
    public abstract void removeWidgetOrder(String packageName);

    /**
     * One instance is shared by every extension file; the file passed in tells which package
     * changed.
     */
    private class ExtensionPreferencesChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        /*
         * (non-Javadoc)
         * @see
         * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged
         * (android.content.SharedPreferences, java.lang.String)
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
            // This is null for a file that is not in the map.
            String extensionPackageName = pkgNamesByPreferences.get(settings);
            // With no observers, the call skips the log line and the notify step.
            if (settingsObservers.size() != 0) {
                AhaLog.d("%s changed for %s, notifying observers.", key, extensionPackageName);
                notifyExtensionSettingsObservers(extensionPackageName, key);
            }
        }
    }

    // Hands changes to the general settings to the sub-classes instead of notifying
    // the settings observers directly.
    private class GeneralSettingsChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        /*
         * (non-Javadoc)
         * @see
         * android.content.SharedPreferences.OnSharedPreferenceChangeListener
         * #onSharedPreferenceChanged(android.content.SharedPreferences,
         * java.lang.String)
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
            AhaLog.d("%s changed.", key);
            // Every changed key is passed on, whatever its name.
            onGeneralSettingsChanged(sharedPrefs, key);
        }
    }
}
