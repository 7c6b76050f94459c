package com.sonyericsson.j2.content;

import android.content.Intent;

/**
 * An accessory extension application (AEA): its metadata, the APIs it uses, its images, its
 * events and its sort orders. As a {@link ControlAea} it can be started on the control level.
 */
public interface Aea extends ControlAea {

    /**
     * @return The visible name.
     */
    String getName();

    /**
     * @return The package name.
     */
    String getPackageName();

    /**
     * @return The identifier of the extension in LWM.
     */
    int getLwmId();

    /**
     * @return The extension key, sent with the intents to the extension.
     */
    String getExtensionKey();

    /**
     * @return The class name of the configuration activity, or null if there is none.
     */
    String getConfigurationActivity();

    /**
     * @return The text of the configuration entry, or null.
     */
    String getConfigurationText();

    /**
     * @return An intent that starts the configuration activity.
     */
    Intent getConfigurationActivityIntent();

    /**
     * @return The URI of the icon shown in the phone's extension list.
     */
    String getIconUri();

    /**
     * @return The URI of the image shown on the accessory's application level.
     */
    String getAppLevelImageUri();

    /**
     * @return The application level icon for the accessory.
     */
    AhaImage getAppIconImage();

    /**
     * @return The name as an image for the accessory's application list.
     */
    AhaImage getNameImage();

    /**
     * @return True if the notification API is used.
     */
    boolean usesNotificationApi();

    /**
     * @return True if the widget API is used.
     */
    boolean usesWidgetApi();

    /**
     * @return True if the control API is used.
     */
    boolean usesControlApi();

    /**
     * @return The position in the widget list.
     */
    int getWidgetSortOrder();

    /**
     * @return The position in the application list.
     */
    int getAppSortOrder();

    /**
     * @return The sort order used until one is stored.
     */
    int getDefaultSortOrder();

    /**
     * @return The widget image, never null.
     */
    AhaImage getWidgetImage();

    /**
     * Sets the observer told about new widget images.
     *
     * @param observer The observer, or null for none.
     */
    void setWidgetImageUpdateObserver(WidgetImageUpdateObserver observer);

    /**
     * Rebuilds the widget image and tells the observer.
     */
    void refreshWidgetImage();

    /**
     * Asks the extension to start sending widget images.
     */
    void sendWidgetRefreshImageStartIntent();

    /**
     * Forwards a touch on the widget to the extension.
     *
     * @param action The touch action.
     * @param x X of the touch in the widget.
     * @param y Y of the touch in the widget.
     */
    void handleTouch(int action, int x, int y);

    /**
     * @return The number of events.
     */
    int getTotalEventCount();

    /**
     * @return The number of unread events.
     */
    int getUnreadEventCount();

    /**
     * Gets an event, newest first.
     *
     * @param index The index of the event.
     * @return The event.
     */
    Event getEvent(int index);

    /**
     * @return The index of the event to show first on the event level.
     */
    int getIndexOfFirstEventToShow();

    /**
     * @param event An event.
     * @return The index of the event, or 0 if it is not found.
     */
    int getIndexOfEvent(Event event);

    /**
     * Marks an event as read.
     *
     * @param event The event.
     */
    void markEventAsRead(Event event);

    /**
     * @return The first source of events, or null if there is none.
     */
    Source getFirstSource();

    /**
     * @return The control shown when there are no events.
     */
    NoEventsAea getNoEvents();

    /**
     * Takes over the metadata of another AEA of the same extension.
     *
     * @param other The other AEA.
     */
    void copy(Aea other);

    /**
     * Stops observing the events.
     */
    void removeEventObserver();
}
