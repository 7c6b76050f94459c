package com.sonyericsson.j2.content;

import android.content.Context;
import android.util.TimingLogger;

import com.sonyericsson.j2.AeaListObserver;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base for providers of AEA:s.
 */
public abstract class AeaProvider {

    private final AhaSettings ahaSettings;

    // All known AEAs, including the new events AEA.
    private ArrayList<Aea> lwmAeaList;

    /**
     * Derived from lwmAeaList by populateAndSortAeaLists and kept sorted by widget sort order. The
     * same list object is handed out by getWidgetList, so callers see every change.
     */
    private final List<Aea> widgetList;

    private final List<Aea> appList;

    private final List<Aea> notificationAeaList;

    /**
     * Hashtable with packageName->index in full list.
     */
    private final Hashtable<String, Integer> packageNames;

    /**
     * Can be null; every use checks for null first.
     */
    private final NewEventsAea newEventsAea;

    private final Context context;

    /**
     * Never placed in widgetList. getWidget and getWidgetIndex map it to index 0 when the list is
     * empty.
     */
    private final EmptyAea emptyWidget;

    private final List<AeaListObserver> mObservers;

    /**
     * Longest refresh() duration in milliseconds since construction.
     */
    int worstRefresh = 0;

    /**
     * The class should provide extensions (i.e. AEA:s).
     *
     * @param ahaSettings The AhaSettings to use for getting status
     * @param aeaFactory A factory to use for creating the AEA:s
     * @param context the Android context
     */
    public AeaProvider(AhaSettings ahaSettings, AeaFactory aeaFactory, Context context) {
        this.ahaSettings = ahaSettings;
        this.lwmAeaList = new ArrayList<Aea>();
        this.widgetList = new ArrayList<Aea>();
        this.appList = new ArrayList<Aea>();
        this.notificationAeaList = new ArrayList<Aea>();
        this.packageNames = new Hashtable<String, Integer>();
        this.context = context;
        this.newEventsAea = aeaFactory.createNewEventsWidget(this.context);
        // Receives this provider before the constructor has finished, so mObservers is still null
        // at this point. Field initializers such as settingsObserver and the comparators have
        // already run.
        this.emptyWidget = aeaFactory.createEmptyWidget(this);

        ahaSettings.addObserver(settingsObserver);

        this.mObservers = new LinkedList<AeaListObserver>();
    }

    /**
     * create the comparator used for sorting Widget List
     */
    private final Comparator<Aea> widgetComparator = new Comparator<Aea>() {
        @Override
        public int compare(Aea aea0, Aea aea1) {
            Integer order0 = aea0.getWidgetSortOrder();
            Integer order1 = aea1.getWidgetSortOrder();
            // Comparing as Integer avoids the overflow that subtracting two sort orders could
            // cause.
            return order0.compareTo(order1);
        }
    };

    /**
     * create the comparator used for sorting App List
     */
    private final Comparator<Aea> appComparator = new Comparator<Aea>() {
        @Override
        public int compare(Aea aea0, Aea aea1) {
            Integer order0 = aea0.getAppSortOrder();
            Integer order1 = aea1.getAppSortOrder();
            return order0.compareTo(order1);
        }
    };

    private final AhaSettings.AhaSettingsObserver settingsObserver = new AhaSettings.AhaSettingsObserver() {
        @Override
        public void onWidgetEnabledDisabled(String packageName) {
            // getAea returns null for an unknown package, and enableWidget only logs that. A null
            // package name throws, because Hashtable rejects null keys. A disabled extension shows
            // no widget.
            enableWidget(getAea(packageName), ahaSettings.isWidgetEnabled(packageName)
                    && ahaSettings.isAeaEnabled(packageName));
        }

        @Override
        public void onAeaEnabledDisabled(String packageName) {
            enableAea(getAea(packageName), ahaSettings.isAeaEnabled(packageName));
        }

        @Override
        public void onShowAeaInNewEventFlowChanged(String packageName) {
            // Not handled here.
        }

        @Override
        public void onCallNotificationChanged() {
            // Not handled here.
        }

        @Override
        public void onTtsLanguageChanged() {
            // Not relevant
        }
    };

    /**
     * Enabling an AEA already in the list, or disabling one that is absent, returns without
     * re-sorting. Any real change re-sorts the whole list.
     */
    private synchronized void enableInList(List<Aea> list, Comparator<Aea> comparator, Aea aea, boolean enable) {
        if (aea == null) {
            AhaLog.d("Skipped %s null AEA.",  enable ? "enable" : "disable");
        } else {
            int index = list.indexOf(aea);
            if (enable) {
                if (index != -1) {
                    AhaLog.d("Already in list as %s", aea.getName());
                    return;
                }
                list.add(aea);
                AhaLog.d("Added %s to %s.", aea.getName(), getListName(list));
            } else {
                if (index == -1) {
                    AhaLog.d("Already disabled %s.", aea.getName());
                    return;
                }
                list.remove(index);
                AhaLog.d("Removed %s from %s.", aea.getName(), getListName(list));
            }
            Collections.sort(list, comparator);
        }
    }

    /**
     * Compares by identity, so only the three member lists get a name.
     */
    private String getListName(List<Aea> list) {
        return (list == widgetList) ? "WidgetList" : (list == appList) ? "AppList"
                : (list == notificationAeaList) ? "NotificationList" : "Unknown list";
    }

    private void enableWidget(Aea aea, boolean enable) {
        if (aea == null) {
            AhaLog.d("AeaProvider > enableWidget: Aea is null");
        } else if (isValidForWidgetList(aea)) {
            enableInList(widgetList, widgetComparator, aea, enable);
            // Runs even when enableInList made no change. The disabled AEA's stored order is
            // removed only after the remaining list is saved.
            saveWidgetOrder();

            if (!enable) {
                // remove the widget order from the AhaSettings for this Aea
                ahaSettings.removeWidgetOrder(aea.getPackageName());
                // Detached so a removed widget stops reporting image updates.
                aea.setWidgetImageUpdateObserver(null);
            } else {
                aea.setWidgetImageUpdateObserver(widgetImageUpdateObserver);
            }
        }
    }

    protected boolean isValidForAppList(Aea aea) {
        return aea.usesControlApi();
    }

    protected boolean isValidForWidgetList(Aea aea) {
        return aea.usesNotificationApi() || aea.usesWidgetApi();
    }

    protected boolean isValidForNotificationList(Aea aea) {
        // Excludes the new events AEA so it can never count toward keeping itself visible.
        return aea != newEventsAea && aea.usesNotificationApi();
    }

    private void enableApp(Aea aea, boolean enable) {
        if (aea == null) {
            AhaLog.d("AeaProvider > enableApp: Aea is null");
        } else if (isValidForAppList(aea)) {
            enableInList(appList, appComparator, aea, enable);
            saveAppOrder();
            if (!enable) {
                // remove the app order from the AhaSettings for this Aea
                ahaSettings.removeAppOrder(aea.getPackageName());
            }
        }
    }

    private void enableNotificationAea(Aea aea, boolean enable) {
        if (aea == null) {
            AhaLog.d("AeaProvider > enableNotificationAea: Aea is null");
        } else if (isValidForNotificationList(aea)) {
            enableInList(notificationAeaList, widgetComparator, aea, enable);
            enableNewEventsAea(enable);
            if (newEventsAea != null) {
                // The new events widget image reflects the notification sources, so it is redrawn
                // after every change to that list.
                newEventsAea.refreshWidgetImage();
            }
        }
    }

    private void enableNewEventsAea(boolean enable) {
        if (newEventsAea != null) {
            // Whether to add or remove is decided only by the state of the notification list. The
            // enable flag is passed unchanged to enableInList.
            if (isNotificationAeaListEmpty()) {
                // needs to be removed from the lists
                if (appList.contains(newEventsAea)) {
                    enableInList(appList, appComparator, newEventsAea, enable);
                    // remove original sort order in app list
                    ahaSettings.removeAppOrder(newEventsAea.getPackageName());
                }
                if (widgetList.contains(newEventsAea)) {
                    enableInList(widgetList, widgetComparator, newEventsAea, enable);
                    // remove original sort order in widget list
                    ahaSettings.removeWidgetOrder(newEventsAea.getPackageName());
                }
            } else if (ahaSettings.isAeaEnabled(newEventsAea.getPackageName())) {
                // needs to be added to lists
                if (!appList.contains(newEventsAea)) {
                    // set order to the default sort order
                    ahaSettings.setAppOrder(newEventsAea.getPackageName(), newEventsAea.getDefaultSortOrder());
                    // The default order is stored before insertion because enableInList sorts
                    // straight away.
                    enableInList(appList, appComparator, newEventsAea, enable);
                }
                // only re-adds this aea if it's widget list was enabled and we don't already have it
                if (!widgetList.contains(newEventsAea) && ahaSettings.isWidgetEnabled(newEventsAea.getPackageName())) {
                    // set order to the default sort order
                    ahaSettings.setWidgetOrder(newEventsAea.getPackageName(), newEventsAea.getDefaultSortOrder());
                    enableInList(widgetList, widgetComparator, newEventsAea, enable);
                }
            }
        }
    }

    protected void enableAea(Aea aea, boolean enable) {
        if (aea == null) {
            AhaLog.d("AeaProvider > enableAea: Aea is null");
        } else {
            // The widget list is touched only when the widget setting is on. The app and
            // notification lists are always updated.
            if (enabledInSettingsToShowInWidgetList(aea)) {
                enableWidget(aea, enable);
            }
            enableApp(aea, enable);
            enableNotificationAea(aea, enable);
        }
    }

    protected boolean enabledInSettingsToShowInWidgetList(Aea aea) {
        return ahaSettings.isWidgetEnabled(aea.getPackageName());
    }

    /**
     * Add a new AEA to the internal list.
     */
    public void addAea(Aea aea) {
        lwmAeaList.add(aea);
        // The index is the last position unless an equal AEA is already listed, in which case
        // indexOf yields the earlier one. The lists are then fully rebuilt.
        packageNames.put(aea.getPackageName(), lwmAeaList.indexOf(aea));
        populateAndSortAeaLists();
        AhaLog.d("Added aea name=%s, package=%s", aea.getName(), aea.getPackageName());
    }

    /**
     * Synchronizes the given App list to the internal full list. This is
     * reduced to the enabled apps and updated across.
     *
     * @param newAeaList The new list of Apps.
     */
    public void syncAeaList(ArrayList<Aea> newAeaList) {
        // newAeaList is modified in place and becomes lwmAeaList, so the caller gives up ownership
        // of it.
        List<Aea> aeasWithoutInitialImage = new LinkedList<Aea>();
        int i = 0;
        for (Aea newAea : newAeaList) {
            Aea existingAea = getAea(newAea.getPackageName());

            // Existing non-LWM AEAs fall through. They are neither copied nor reported as added.
            if (existingAea instanceof LwmAea) {
                if (existingAea.getLwmId() == newAea.getLwmId()) {
                    // Just copy
                    AhaLog.d("  Updated aea, %s.", newAea.getPackageName());
                    existingAea.copy(newAea);
                    // Keeps the existing object so that references held by the lists and observers
                    // stay valid. Slot i must match this element, which is why i is advanced on
                    // every pass.
                    newAeaList.set(i, existingAea);
                    // Must remove the event listener to prevent events being
                    // received twice.
                    newAea.removeEventObserver();
                } else {
                    // A different LWM id means the new object replaces the old one. The old one is
                    // then treated as deleted below, because it is no longer in newAeaList.
                    AhaLog.d("  Replaced aea, %s.", newAea.getName());
                    if (newAea.usesWidgetApi()) {
                        aeasWithoutInitialImage.add(newAea);
                    }
                }
            } else if (existingAea == null) {
                // Not interested in any other ones than LWM or brand new.
                AhaLog.d(" Added aea, %s.", newAea.getName());
                // this is a new aea added
                if (newAea.usesNotificationApi()
                        && !ahaSettings.isWidgetEnabledSet(newAea.getPackageName())) {
                    //the widget setting has never been set for this aea
                    //set as disabled
                    ahaSettings.enableWidget(newAea.getPackageName(), false);
                }

                if (newAea.usesWidgetApi()) {
                    aeasWithoutInitialImage.add(newAea);
                }
                // Listeners are told about the addition before the lists are rebuilt.
                notifyAeaAdded(newAea);
            }
            i++;
        }

        // add the prebuilt
        if (this.newEventsAea != null) {
            // Inserted after the loop so the loop's indices stay valid. Its presence also keeps it
            // from being treated as deleted below.
            newAeaList.add(0, this.newEventsAea);
        }

        for (Aea oldAea : lwmAeaList) {
            if (!newAeaList.contains(oldAea)) {
                AhaLog.d("Deleted aea, %s.", oldAea.getName());
                // Must remove the event listener to prevent events being received twice.
                oldAea.removeEventObserver();
                notifyAeaRemoved(oldAea);
            }
        }

        // References previously returned by getLwmAeaList now point to the old list.
        this.lwmAeaList = newAeaList;
        this.packageNames.clear();
        i = 0;
        for (Aea aea : lwmAeaList) {
            // Rebuilt from positions. For a duplicated package name, the later index wins.
            this.packageNames.put(aea.getPackageName(), i);
            i++;
        }

        populateAndSortAeaLists();

        // set the image update observer on all widgets
        for (Aea widgetAea : widgetList) {
            // Attached here because populateAndSortAeaLists does not set the observer.
            widgetAea.setWidgetImageUpdateObserver(widgetImageUpdateObserver);
        }

        // request initial images for the new widget AEAs that are still known
        for (Aea aeaWithoutInitialImage : aeasWithoutInitialImage) {
            if (packageNames.containsKey(aeaWithoutInitialImage.getPackageName())) {
                // Requested only after the observer is attached, so the resulting image has
                // somewhere to go.
                aeaWithoutInitialImage.sendWidgetRefreshImageStartIntent();
            }
        }

        // Sent last, once the full list, the index map and the derived lists agree.
        notifyAeaListSynced();
    }

    private int getAeaIndexForPackageNameInFullList(final String packageName) {
        Integer index = this.packageNames.get(packageName);
        return (index != null) ? index : -1;
    }

    /**
     * Get the AEA with the given package name from the internal list.
     *
     * @param packageName Package name to look for
     * @return The found AEA or null if not found
     */
    public Aea getAea(final String packageName) {
        int index = getAeaIndexForPackageNameInFullList(packageName);
        // The index is in range because packageNames is always rebuilt together with lwmAeaList.
        return (index > -1) ? this.lwmAeaList.get(index) : null;
    }

    /**
     * Getter to the complete AEA list available.
     *
     * @return The internal list
     */
    public List<Aea> getLwmAeaList() {
        return this.lwmAeaList;
    }

    /**
     * Getter to the widget list.
     *
     * @return The widget list
     */
    public List<Aea> getWidgetList() {
        return this.widgetList;
    }

    /**
     * Rebuilt from scratch. Only AEAs enabled in settings take part.
     */
    private synchronized void populateAndSortAeaLists() {
        TimingLogger tLogger = new TimingLogger("NewmanAhaTimings", "populateAndSortAeaLists");

        // remove all elements from the list
        widgetList.clear();
        appList.clear();
        notificationAeaList.clear();
        tLogger.addSplit("Clearing lists");

        // add all the enabled AEAs
        for (Aea aea : lwmAeaList) {
            if (ahaSettings.isAeaEnabled(aea.getPackageName())) {
                if (enabledInSettingsToShowInWidgetList(aea) && isValidForWidgetList(aea)) {
                    AhaLog.d("Adding %s to widget list.", aea.getName());
                    widgetList.add(aea);
                }

                if (isValidForAppList(aea)) {
                    AhaLog.d("Adding %s to control list.", aea.getName());
                    appList.add(aea);
                }

                if (isValidForNotificationList(aea)) {
                    AhaLog.d("Adding %s to notification list.", aea.getName());
                    notificationAeaList.add(aea);
                }
            }
        }
        tLogger.addSplit("Adding to lists.");

        // Must follow the filling of the notification list, because it depends on whether that
        // list is empty.
        enableNewEventsAea(!isNotificationAeaListEmpty());
        tLogger.addSplit("Enabling NewEvent.");

        sortAeaLists();
        tLogger.addSplit("Sorting lists.");

        // Saved after sorting so the stored orders match the list order.
        saveWidgetOrder();
        saveAppOrder();
        tLogger.addSplit("Saving orders.");

        // Writes output only when the tag is loggable at VERBOSE level.
        tLogger.dumpToLog();
    }

    private void sortAeaLists() {
        // sort the two lists
        Collections.sort(widgetList, widgetComparator);
        Collections.sort(appList, appComparator);
    }

    private synchronized void saveWidgetOrder() {
        // Stores the order of the whole list, not of a single AEA.
        ahaSettings.setWidgetOrder(widgetList);
    }

    private synchronized void saveAppOrder() {
        ahaSettings.setAppOrder(appList);
    }

    /**
     * Refreshes the images of the empty widget and the widgets in the widget list.
     */
    public void refreshGraphics() {
        if (emptyWidget != null) {
            // Refreshed even when widgets exist and the empty widget is not shown.
            emptyWidget.refreshWidgetImage();
        }
        for (Aea widgetAea : widgetList) {
            widgetAea.refreshWidgetImage();
        }
    }

    /**
     * Refreshes the widget list, app list and notification list archive
     */
    public void refresh() {
        long refreshStart = System.currentTimeMillis();

        ArrayList<Aea> newList = getExtensions();
        syncAeaList(newList);

        // clean up settings for packages that are no longer known
        ahaSettings.removeNonMatchingPackageNames(packageNames.keySet());

        int refresh = (int) (System.currentTimeMillis() - refreshStart);
        AhaLog.d("Refreshing AEA list took %d ms.", refresh);
        worstRefresh = Math.max(worstRefresh, refresh);
        AhaLog.d("Worst refresh took %d ms, last %d ms.", worstRefresh, refresh);
    }

    /**
     * Getter to the control AEA list available.
     *
     * @return The internal list
     */
    public List<Aea> getAppList() {
        return this.appList;
    }

    /**
     * Getter to the notification AEA list available.
     *
     * @return The internal list
     */
    public List<Aea> getNotificationAeaList() {
        return this.notificationAeaList;
    }

    public NewEventsAea getNewEventsAea() {
        return this.newEventsAea;
    }

    /**
     * Gets whether or not the applist is empty.
     *
     * @return True if the applist is empty, false otherwise.
     */
    public boolean isAppListEmpty() {
        return this.appList.size() == 0;
    }

    /**
     * Gets whether or not the notification aea list is empty.
     *
     * @return True if the notification aea list is empty, false otherwise.
     */
    public boolean isNotificationAeaListEmpty() {
        return this.notificationAeaList.size() == 0;
    }

    /**
     * Gets a widget count which also counts the empty widget if empty.
     *
     * @return a value representing the count of widgets
     */
    public int getWidgetCount() {
        // With no widgets, getWidget(0) returns the empty widget, giving 1. With three widgets the
        // count is 3. The count is 0 only when the list is empty and the empty widget is null.
        Aea firstWidget = getWidget(0);
        return firstWidget != null ? firstWidget == emptyWidget ? 1 : this.widgetList.size() : 0;
    }

    /**
     * Gets whether or not the NewEventsAea widget should be visible.
     *
     * @return True if the NewEventsAea widget should be visible, false otherwise.
     */
    public boolean isNewEventsAeaWidgetVisible() {
        // Does not check settings, unlike the adding branch of enableNewEventsAea.
        return !isNotificationAeaListEmpty() && this.newEventsAea != null;
    }

    /**
     * Gets a certain widget from the list.
     *
     * @param widgetIndex the index of the desired widget
     * @return the widget found at the index, or the empty widget if index is 0 and the list is empty
     */
    public Aea getWidget(int widgetIndex) {
        // Throws IndexOutOfBoundsException for any other index outside the list, including index 1
        // on an empty list.
        return (widgetIndex == 0 && this.widgetList.size() == 0) ? this.emptyWidget : this.widgetList.get(widgetIndex);
    }

    /**
     * Gets the index of a widget.
     *
     * @param focusedAea the Aea we want to get the index of
     * @return a value with the index of the Aea, or -1 if the Aea wasn't found
     */
    public int getWidgetIndex(Aea focusedAea) {
        // Returns -1 for any other AEA that is not in the list.
        return (focusedAea == this.emptyWidget) ? 0 : this.widgetList.indexOf(focusedAea);
    }

    /**
     * Gets whether or not any widget other than the Empty Widget is in the
     * widget list.
     *
     * @return true if the widget count is larger than 0, false otherwise
     */
    public boolean isLwmWidgetCountNonZero() {
        // The empty widget never enters widgetList, so it is not counted here.
        return this.widgetList.size() > 0;
    }

    /**
     * The observer for widget image updates from the widget AEAs.
     */
    private WidgetImageUpdateObserver widgetImageUpdateObserver;

    /**
     * Set a new observer for the widget AEA image updates.
     *
     * @param observer The new observer.
     */
    public void setWidgetImageUpdateObserver(WidgetImageUpdateObserver observer) {
        // The observer is only attached to widgets on enable and on sync. Widgets already listed
        // keep the old observer until one of those happens.
        this.widgetImageUpdateObserver = observer;
    }

    public synchronized void addListener(AeaListObserver o) {
        mObservers.add(o);
    }

    public synchronized void removeListener(AeaListObserver o) {
        mObservers.remove(o);
    }

    private synchronized void notifyAeaAdded(Aea aea) {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside a callback.
        for (AeaListObserver o : mObservers) {
            o.onAeaAdded(aea);
        }
    }

    private synchronized void notifyAeaRemoved(Aea aea) {
        for (AeaListObserver o : mObservers) {
            o.onAeaRemoved(aea);
        }
    }

    private synchronized void notifyAeaListSynced() {
        for (AeaListObserver o : mObservers) {
            o.onAeaListSynced();
        }
    }

    /**
     * This method is where the actual extensions are retrieved.
     *
     * @return A list of extensions (i.e. AEA:s) to present to the user
     */
    protected abstract ArrayList<Aea> getExtensions();

}
