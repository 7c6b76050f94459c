package com.sonyericsson.j2.content;

import android.graphics.Bitmap;

/**
 * This interface contains all the functionality needed to create and manage
 * images for AEA:s.
 */
public interface AhaImageFactory {

    /**
     * Creates an application panel image.
     *
     * @param uri Uri of the application level image
     * @return The created image to be sent to the accessory
     */
    AhaImage createAppLevelImage(String uri);

    /**
     * Creates an image to be used at notification event (standby) level.
     *
     * @param uri Uri of the event's image
     * @return The created image to be sent to the accessory
     */
    AhaImage createEventImage(String uri);

    /**
     * Creates a notification standby image.
     *
     * @param source The source of the notification
     * @return The created image to be sent to the accessory
     */
    AhaImage createNotificationStandbyImage(Source source);

    /**
     * Creates the "no events" image.
     *
     * @return The created image to be sent to the accessory
     */
    ControlImage createNoEventsImage();

    /**
     * Create an icon image from the given uri.
     *
     * @param iconUri Uri of the image to create the icon from.
     * @return The icon AhaImage.
     */
    AhaImage createEventIcon(String iconUri);

    /**
     * Create a text image from the given event.
     *
     * @param event The event to create the text image from.
     * @return The text image.
     */
    AhaTextImage createEventTextImage(Event event);

    /**
     * Create a text image for an event action button.
     *
     * @param text The text of the button.
     * @return The text AhaImage.
     */
    AhaImage createEventActionButtonTextImage(String text);

    /**
     * Create an icon image from the given Source when used on standby view.
     *
     * @param source The source to create the icon from.
     * @return The icon AhaImage.
     */
    AhaImage createNotificationStatusbarIcon(Source source);

    /**
     * Create a text image from the given event when used on standby view.
     *
     * @param event The event to create the text image from.
     * @return The text image.
     */
    AhaTextImage createNotificationTextImage(Event event);

    /**
     * Creates a widget image of the provided image.
     *
     * @param image The image to put in the widget image
     * @return The created widget image
     */
    AhaImage createWidgetImage(Bitmap image);

    /**
     * Creates a widget image of the image at the given uri.
     *
     * @param uri Uri of the image to put in the widget image
     * @return The created widget image
     */
    AhaImage createWidgetImage(String uri);

    /**
     * Creates a widget image showing a text.
     *
     * @param textResourceId String resource id of the text
     * @return The created image
     */
    AhaImage createWidgetTextImage(int textResourceId);

    /**
     * Creates a text image with an application name for the app list.
     *
     * @param appName Name of the application
     * @return The created image
     */
    AhaImage createAppListNameTextImage(String appName);

    /**
     * Clears any cached resources.
     */
    void clearCachedResources();

    /**
     * Creates a profile image from the provided event.
     *
     * @param event The event to use in the profile
     * @return The created profile image
     */
    AhaImage createProfileImage(Event event);

    /**
     * Creates a widget image from the provided AEA.
     *
     * @param aea The AEA to use in the widget
     * @return The created widget image
     */
    AhaImage createWidgetImage(Aea aea);

    /**
     * Creates a control image from the provided bitmap.
     *
     * @return The created control image
     */
    ControlImage createControlImage(Bitmap background, int x, int y);

    /**
     * Creates a background-based image for the hub screen.
     *
     * @param background The background image to use
     * @return The created AhaImage to be sent to the accessory
     */
    AhaImage createBackgroundImage(Bitmap background);

    /**
     * Creates an image that presents both icon and text for "New events" screen
     *
     * @param event Event to create the widget image of.
     * @param numberOfEvents The number of events there are available
     * @return The created image to be sent to the accessory
     */
    Bitmap createNewEventsImage(Event event, int numberOfEvents);
}
