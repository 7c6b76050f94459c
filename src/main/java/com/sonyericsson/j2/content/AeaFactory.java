package com.sonyericsson.j2.content;

import android.content.Context;

import com.sonyericsson.j2.ApiUsageConfig;

/**
 * Factory for AEA:s.
 */
public interface AeaFactory {

    /**
     * Constant representing the Empty Widget's package name.
     */
    String EMPTY_WIDGET_PACKAGE_NAME = "com.sonyericsson.extras.smartwatch.emptywidget";

    /**
     * Constant representing the Empty Widget's widget name.
     */
    String EMPTY_WIDGET_NAME = "Empty Widget";

    /**
     * Creates a new AEA from the provided data.
     *
     * @param lwmId Identifier used by the LWM.
     * @param name The application's visible name as provided by the
     *            manifest.
     * @param packageName Package name of the AEA.
     * @param apiUsage Information on which API:s is used by the AEA.
     * @param appLevelImageUri Uri to the application level image.
     * @param appLevelBwImageUri Uri to the black & white application level image.
     * @param extensionKey The extension key, sent with the intents to the extension.
     * @param configurationActivity The configuration activity, or null if there is none.
     * @param configurationText Text of the configuration entry, or null.
     * @param iconUri Uri to the icon shown in the phone's extension list.
     * @return New AEA object.
     */
    Aea createNewAea(int lwmId, String name, String packageName, ApiUsageConfig apiUsage,
            String appLevelImageUri, String appLevelBwImageUri, String extensionKey,
            String configurationActivity, String configurationText, String iconUri);

    /**
     * Creates a new events widget
     *
     * @param context The context to use for string lookup
     * @return The new events widget
     */
    NewEventsAea createNewEventsWidget(Context context);

    /**
     * Creates an empty widget
     *
     * @param provider The provider requesting the widget. Used to find the
     * list of all known widgets.
     * @return The empty widget
     */
    EmptyAea createEmptyWidget(AeaProvider provider);
}
