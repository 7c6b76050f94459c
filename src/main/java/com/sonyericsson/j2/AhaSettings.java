package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

import java.util.List;
import java.util.Set;

/**
 * Settings of the AHA.
 */
public interface AhaSettings {

    /**
     * Listener for Aha settings changes.
     */
    public interface AhaSettingsObserver {

        /**
         * Callback method for changes in TTS language.
         */
        void onTtsLanguageChanged();

        /**
         * Callback method for if the showing the call notification or not is changed.
         */
        void onCallNotificationChanged();

        /**
         * Callback method for enabling or disabling a Widget.
         * @param widgetPackageName The widget package name.
         */
        void onWidgetEnabledDisabled(String widgetPackageName);

        /**
         * Callback method for enabling or disabling an AEA.
         * @param aeaPackageName The AEA package name.
         */
        void onAeaEnabledDisabled(String aeaPackageName);
        
        /**
         * Callback method for when the show AEA in new event flow flag was changed.
         * @param aeaPackageName The AEA package name
         */
        void onShowAeaInNewEventFlowChanged(String aeaPackageName);
    }

    /**
     * Resets the settings.
     */
    void reset();

    /**
     * Returns the last fetched event id from the Event Provider.
     * @return the event id.
     */
    int getLastFetchedEventId();

    /**
     * Saves the last fetched event id from the Event Provider.
     * @param eventId the event id to be saved.
     */
    void setLastFetchedEventId(int eventId);

    /**
     * Returns the last notified event id.
     * @return the id of the latest showed event.
     */
    int getLastNotifiedEventId();

    /**
     * Saves the last notified event, i.e. last event showed as accessory notification.
     * @param eventId the last notified event id.
     */
    void setLastNotifiedEventId(int eventId);

    /**
     * Adds an observer for settings changes.
     * @param observer The observer.
     */
    void addObserver(AhaSettingsObserver observer);

    /**
     * Sets whether TTS is enabled.
     * @param isEnabled true to enable TTS, false to disable it.
     */
    void enableTts(boolean isEnabled);

    /**
     * Returns whether the tts engine is enabled or not.
     * @return true if the tts engine is enabled, false else.
     */
    boolean isTtsEnabled();

    /**
     * Gets the TTS language.
     * @return The language code.
     */
    String getTtsLanguage();

    /**
     * Gets the settings for Widget sorting and hiding.
     * @return SortSettings object containing the settings.
     */
    SortSettings getWidgetSortSettings();

    /**
     * Gets the settings for App sorting and hiding.
     * @return SortSettings object containing the settings.
     */
    SortSettings getAppSortSettings();

    /**
     * Save a new widget order.
     * @param pkgName The package name of the widget to assign order.
     * @param order The value of the order to be assigned to the specified widget.
     */
    void setWidgetOrder(String pkgName, int order);

    /**
     * Removes order of a widget.
     * @param pkgName The package name of the widget to remove order from.
     */
    void removeWidgetOrder(String pkgName);

    /**
     * Save a new app order.
     * @param pkgName The package name of the app to assign order.
     * @param order The value of the order to be assigned to the specified app.
     */
    void setAppOrder(String pkgName, int order);

    /**
     * Save a new app order.
     * @param aeas The List of Aeas to save the order of.
     */
    void setAppOrder(List<Aea> aeas);

    /**
     * Removes order of an AEA.
     * @param pkgName The package name of the AEA to remove order from.
     */
    void removeAppOrder(String pkgName);

    /**
     * Save a new widget order.
     * @param widgets The List of widgets to save the order of.
     */
    void setWidgetOrder(List<Aea> widgets);

    /**
     * Gets whether the enabled setting of a package has been set.
     * @param packageName the package to check.
     * @return true if the setting has been set, false if not.
     */
    boolean isWidgetEnabledSet(String packageName);

    /**
     * Gets whether a package is enabled or not.
     * @param packageName the package to check if it is enabled or not.
     * @return true if the package is enabled, false if not.
     */
    boolean isWidgetEnabled(String packageName);

    /**
     * Sets whether a package is enabled or not.
     * @param packageName the package to set if it is enabled or not.
     * @param isEnabled true if the package is enabled, false if not.
     */
    void enableWidget(String packageName, boolean isEnabled);

    /**
     * Gets whether an AEA is enabled or not.
     * @param packageName the package to check if it is enabled or not.
     * @return true if the AEA is enabled, false if not.
     */
    boolean isAeaEnabled(String packageName);

    /**
     * Sets whether an AEA is enabled or not.
     * @param packageName the package to set if it is enabled or not.
     * @param isEnabled true if the package is enabled, false if not.
     */
    void enableAea(String packageName, boolean isEnabled);

    /**
     * Removes the AEA with the given package name.
     * @param packageName The package name of the AEA or widget.
     */
    void removeAea(String packageName);

    /**
     * Checks whether a given package name's push notifications are enabled.
     * @param packageName The package name of the AEA or widget.
     * @return Returns if it is enabled or not.
     */
    boolean isNotificationEnabled(String packageName);
    
    /**
     * Checks whether a given package name's notification messages are enabled.
     * @param packageName The package name of the AEA or widget.
     * @return Returns if it is enabled or not.
     */
    boolean isNotificationMessageEnabled(String packageName);

    /**
     * Checks whether a given package name's tts extension is enabled.
     * @param packageName The package name of the AEA or widget.
     * @return Returns if it is enabled or not.
     */
    boolean isTtsExtensionEnabled(String packageName);

    /**
     * Iterates through all settings and removes those that are stored with a package name that matches none of a given set.
     * @param packageNames the set of names to match the settings against.
     */
    void removeNonMatchingPackageNames(final Set<String> packageNames);

    /**
     * Checks if the call notification is enabled or not.
     * @return true if the call notification is enabled, false else.
     */
    boolean isCallNotificationEnabled();

    /**
     * Returns if an AEA is to be shown in new event flow.
     * @param aeaPackageName The AEA package name.
     * @return Returns true if the AEA should be shown, else false.
     */
    boolean isAeaShownInNewEventFlow(String aeaPackageName);

    /**
     * Gets a list of AEA package names that should not be shown in the new event flow.
     * @return a list of the excluded AEA package names.
     */
    List<String> getPackageNamesExcludedFromEventFlow();

    /**
     * Gets a list of AEA package names disabled.
     * @return a list of the AEA package names disabled.
     */
    List<String> getDisabledAeaPackageNames();
    
}
