package com.sonyericsson.j2.content;

import android.content.Context;
import android.os.Handler;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The "new events" AEA: the unread events of all AEA:s that are enabled and shown in the new
 * event flow, newest first. Its widget shows the newest of them and their count.
 */
public class NewEventsAea extends BaseAea {

    private final AhaSettings ahaSettings;
    private final Handler handler;

    /**
     * Creates the new events AEA.
     *
     * @param name The visible name
     * @param packageName The package name
     * @param appLevelIconUri The Uri to the application level image
     * @param apiUsage The API usage config
     * @param imageFactory Image factory for the AEA
     * @param eventProvider Provider of the events
     * @param intentSender Intent sender used by the AEA
     * @param accessoryState The accessory state
     * @param context Context whose main looper runs the delayed widget image updates
     * @param iconUri The icon Uri
     * @param widgetSortSettings Sort orders of the widget list
     * @param appSortSettings Sort orders of the application list
     * @param ahaSettings Settings telling which AEA:s are disabled or left out of the flow
     */
    public NewEventsAea(final String name, final String packageName, final String appLevelIconUri,
            ApiUsageConfig apiUsage, AhaImageFactory imageFactory, EventProvider eventProvider,
            AhaIntentSender intentSender, AccessoryState accessoryState, Context context,
            final String iconUri, SortSettings widgetSortSettings, SortSettings appSortSettings,
            AhaSettings ahaSettings) {
        super(0, apiUsage, name, packageName, appLevelIconUri, null, null, null, null,
                imageFactory, intentSender, eventProvider, null, iconUri, widgetSortSettings,
                appSortSettings);
        this.ahaSettings = ahaSettings;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Rebuilds the widget image on any change of the events. The observer only reaches this
     * object when called, so it may be created before the fields are set.
     */
    @Override
    protected EventObserver createEventObserver() {
        return new EventObserver() {

            @Override
            public void onUnreadEventsAdded(Source source) {
                refreshWidgetImage();
            }

            @Override
            public void onOldEventsAddedOrDeleted(Source source) {
                refreshWidgetImage();
            }

            @Override
            public void onUnreadCountChanged(Source source) {
                refreshWidgetImage();
            }

            @Override
            public void onAllEventsDeleted(Source source) {
                refreshWidgetImage();
            }

            @Override
            public String toString() {
                return NewEventsAea.this.getName();
            }
        };
    }

    /**
     * The unread events of the packages neither disabled nor left out of the new event flow.
     */
    @Override
    protected List<Event> getEvents() {
        List<String> excluded = new ArrayList<String>(
                ahaSettings.getPackageNamesExcludedFromEventFlow());
        excluded.addAll(ahaSettings.getDisabledAeaPackageNames());
        return eventProvider.getUnreadEvents(excluded);
    }

    @Override
    public Source getFirstSource() {
        List<Event> events = getEvents();
        return events.isEmpty() ? null : events.get(0).getSource();
    }

    /**
     * Puts the new events AEA first.
     */
    @Override
    public int getDefaultSortOrder() {
        return Integer.MIN_VALUE;
    }

    @Override
    public AhaImage getWidgetImage() {
        if (widgetImage == null) {
            widgetImage = createNewEventsWidgetImage();
        }
        return widgetImage;
    }

    @Override
    public void refreshWidgetImage() {
        widgetImage = createNewEventsWidgetImage();
        AhaLog.d("New widget image was generated for %s.", name);
        notifyWidgetImageUpdated();
    }

    /**
     * Refreshes the widget image later on the main thread.
     */
    protected void delayedWidgetImageUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshWidgetImage();
            }
        });
    }

    private AhaImage createNewEventsWidgetImage() {
        List<Event> events = getEvents();
        Event firstUnread = events.isEmpty() ? null : events.get(0);
        return imageFactory.createWidgetImage(
                imageFactory.createNewEventsImage(firstUnread, events.size()));
    }
}
